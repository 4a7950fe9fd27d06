/*
 * An editable sticky note view opens into an edit layout, saves its text through the NoteView base
 * on done or close, and deletes itself when closed empty. A NoteDragger built in the constructor
 * supplies its position, and a KeyboardScroller adjusts it while measuring. The text is held in
 * the text field while the note is closed and is copied into the EditText found in onOpenedView,
 * so editText is null until the first open. Event bus registration follows the open state: it
 * registers on open and on reattach while open, and unregisters on close and on detach while open.
 */
package com.taldaro.viewer.note;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.Scroller;

import com.taldaro.device.KeyboardUtils;
import com.taldaro.event.EventBus;
import com.taldaro.viewer.events.Locks;
import com.taldaro.viewer.view.NoteEditText;

import com.squareup.otto.Subscribe;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class StickyNote extends NoteView implements View.OnClickListener {

    private static final Pattern URL_PATTERN = Pattern
            .compile("(www\\.|(https?:\\/\\/))(?:[\\w_]+\\.){1,3}[a-zA-Z]{2,4}(\\/(?:[^\\s]+)?|)",
                    Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
    /**
     * Every constructor call overwrites these static sizes from the dimension resources, so all
     * notes share the last values read.
     */
    public static int STICKY_WIDTH;
    public static int STICKY_HEIGHT;
    private EditText editText;
    private NoteDragger positionHelper;
    private KeyboardScroller measureHelper;
    private String text;
    private Context context;

    public StickyNote(Context context, int type, long noteID, int page, int x, int y) {
        super(context, noteID, type, page);

        STICKY_WIDTH = (int) context.getResources().getDimension(R.dimen.sticky_note_width);
        STICKY_HEIGHT = (int) context.getResources().getDimension(R.dimen.sticky_note_height);
        this.context = context;

        positionHelper = new NoteDragger(context, this, page, noteID, x, y);
        measureHelper = new KeyboardScroller(context, this, STICKY_HEIGHT);
        setNoteSize(STICKY_WIDTH, STICKY_HEIGHT);
        setOnClickListener(this);
    }

    /**
     * Writes the EditText contents only when they are non-empty. An existing note is updated, and
     * a new one is inserted at the dragger's position with the subclass's answer id. Empty text is
     * never written here; onClosedView deletes the note instead.
     */
    private void saveText(final int color) {
        if (editText != null) {
            text = editText.getText().toString();

            if (text != null && !text.equals("")) {
                if (isExist()) {
                    update(text, color);
                } else {
                    insert(text, color, positionHelper.getNoteX(), positionHelper.getNoteY(), getAnswerId());
                }
            }
        }
    }

    /**
     * A note that was never opened has no EditText yet, so it counts as empty.
     */
    private boolean isTextEmpty() {
        return editText == null || editText.getText().length() == 0;
    }

    public void clear() {
        text = null;
        if (editText != null) {
            editText.setText(null);
        }
    }

    @Override
    public void close() {
        super.close();
        KeyboardUtils.close(context, editText);
    }

    public void closeKeyboard() {
        KeyboardUtils.close(context, editText);
    }

    public abstract int getAnswerId();

    public abstract int getColor();

    @Override
    public void delete() {
        super.delete();
        KeyboardUtils.close(context, editText);
        detachFromParent();
    }

    /**
     * Turns current and future text into clickable links. The movement method lets spans receive
     * taps, and the watcher runs spanEditView again after each edit. Nothing happens before the
     * note has been opened.
     */
    public void enableLinkify() {
        if (editText != null) {

            if (editText instanceof NoteEditText) {
                ((NoteEditText) editText).setLinky(true);
            }

            editText.setMovementMethod(LinkMovementMethod.getInstance());
            editText.addTextChangedListener(new TextWatcher() {
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void afterTextChanged(Editable s) {
                    spanEditView(s);
                }
            });

            // Spans the text already present, because the watcher fires only on later edits.
            spanEditView(editText.getText());
        }
    }

    public float getNoteX() {
        return positionHelper.getNoteX();
    }

    public float getNoteY() {
        return positionHelper.getNoteY();
    }

    /**
     * Done saves with the subclass colour and then closes. Delete goes through askDelete. A tap
     * anywhere else opens a closed note.
     */
    public void onClick(final View v) {

        final int id = v.getId();
        if (id == R.id.sticky_done) {

            saveText(getColor());
            close();

        } else if (id == R.id.sticky_delete) {

            askDelete();

        } else {

            if (!isOpened()) {
                open();
            }
        }
    }

    @Override
    public void onClosedView() {
        // delete when empty, otherwise save, then remove.
        if (isTextEmpty()) {
            delete();
        } else {
            saveText(getColor());
        }

        removeAllViews();
        KeyboardUtils.close(context, editText);
        // Balances the register call made in onOpenedView.
        EventBus.unregister(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Only an open note was registered in onOpenedView or onAttachedToWindow, so only then is
        // its text saved and its registration dropped.
        if (isOpened()) {
            saveText(getColor());
            EventBus.unregister(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // An open note attached again listens for page events again.
        if (isOpened()) {
            EventBus.register(this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Skips the keyboard adjustment until the constructor has created both helpers. After that
        // the scroller receives the view's current Y and the note's stored Y.
        if (measureHelper != null && positionHelper != null) {
            measureHelper.measure(getY(), positionHelper.getNoteY());
        }
    }

    @Override
    public void onOpenedView() {
        // The done and delete buttons are optional in the layout; each one present gets this note
        // as its click listener.
        View view = findViewById(R.id.sticky_wrapper);
        if (view != null) {
            if (view.findViewById(R.id.sticky_done) != null) {
                view.findViewById(R.id.sticky_done)
                        .setOnClickListener(this);
            }

            if (view.findViewById(R.id.sticky_delete) != null) {
                view.findViewById(R.id.sticky_delete)
                        .setOnClickListener(this);
            }

            // Each open copies the cached text, set by setText or by the last save, into the
            // field.
            editText = (EditText) view.findViewById(R.id.sticky_text);
            editText.setPrivateImeOptions("defaultInputmode=english;");
            editText.setScroller(new Scroller(context));
            editText.setVerticalScrollBarEnabled(true);
            editText.setText(text);
        }

        EventBus.register(this);
    }

    @Subscribe
    public abstract void onPageChanged(Locks.PagePpv event);

    /**
     * Only updates the cached text. An EditText that is already showing is not changed until the
     * next onOpenedView.
     */
    public void setText(final String text) {
        this.text = text;
    }

    /**
     * Rebuilds the link spans from scratch. Every LinkOptionSpan is removed first so that edited
     * or deleted URLs leave no stale span, then each regex match across the whole text gets a new
     * span. The cast requires the Editable to be a SpannableStringBuilder.
     */
    public void spanEditView(Editable s) {
        final SpannableStringBuilder point = (SpannableStringBuilder) s;

        final LinkOptionSpan[] spans = point.getSpans(0, point.length(), LinkOptionSpan.class);
        final Matcher matcher = URL_PATTERN.matcher(point.toString());

        for (LinkOptionSpan span : spans) {
            point.removeSpan(span);
        }

        while (matcher.find()) {
            point.setSpan(new LinkOptionSpan(matcher.group()), matcher.start(), matcher.end(), 0);
        }
    }
}
