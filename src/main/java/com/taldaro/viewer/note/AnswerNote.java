/*
 * A sticky note tied to one answer on one page, which reports its lifecycle on the event bus.
 * Opening, closing, moving, adding content and deleting each post an Answers event carrying mPage
 * and mAnswerId, and open and move events also carry a screen point. setOrigin stores the position
 * and size of the note's icon. close later animates the note back to that position, and
 * onOpenedView uses it to post the icon's centre. Closing is put off while the soft keyboard is
 * still showing.
 */
package com.taldaro.viewer.note;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.taldaro.event.EventBus;
import com.taldaro.device.ScreenUtils;
import com.taldaro.viewer.events.Answers;
import com.taldaro.viewer.events.Locks;
import com.taldaro.viewer.res.R;

import com.squareup.otto.Subscribe;

public class AnswerNote extends StickyNote implements View.OnClickListener {
    public static final int NOTE_TYPE = 3;

    /**
     * Only setOrigin writes these, so they stay 0 until it is called, and close then animates the
     * note to the top-left corner.
     */
    public float mOriginX, mOriginY;
    public int mAnswerId;
    public int mIconWidth, mIconHeight;
    /**
     * Keeps the page passed to the superclass, because every event this class posts needs it.
     */
    public int mPage;

    public AnswerNote(Context context, long id, int page, int x, int y, int answer) {
        super(context, NOTE_TYPE, id, page, x, y);
        mPage = page;
        mAnswerId = answer;
    }

    @Override
    protected void askDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(true);
        builder.setTitle(R.string.memo_clear);
        builder.setMessage(R.string.memo_clear_sure);
        // All three ways out of the dialog (confirm, cancel, back or outside tap) call
        // restoreImmersive; only the positive button clears the note first.
        builder.setPositiveButton(R.string.okay, (dialog, which) -> {
            clear();
            restoreImmersive();
        });
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> restoreImmersive());
        builder.setOnCancelListener(dialog -> restoreImmersive());
        builder.show();
    }

    @Override
    public void close() {
        int height = ScreenUtils.getHeight(getContext());
        int immutableHeight = ScreenUtils.getImmutableHeight(getContext());

        // wait for the soft keyboard to hide before closing
        if (Math.abs(immutableHeight - height) > 30) {
            closeKeyboard();
            postDelayed(this::close, 120);
        } else {
            super.close();
            // The superclass close runs before the 280 ms animation that returns the note to its
            // icon position.
            animate().x(mOriginX).y(mOriginY).setInterpolator(new AccelerateInterpolator())
                    .setDuration(280);
        }
    }

    @Override
    public void delete() {
        super.delete();
        // Deleting also posts a close event with the current position, so listeners see a close
        // even though onStartClose is not called here.
        EventBus.post(new Answers.AnswerNoteDelete(mPage, mAnswerId));
        EventBus.post(new Answers.AnswerNoteClose(mPage, mAnswerId, getX(), getY()));
    }

    @Override
    public int getAnswerId() {
        return mAnswerId;
    }

    @Override
    public void insert(String path, int length, float x, float y, int id) {
        super.insert(path, length, x, y, id);
        EventBus.post(new Answers.AnswerNoteAdd(mPage, mAnswerId));
    }

    @Override
    public int getColor() {
        return 1000;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    @Override
    public void onOpenedView() {
        super.onOpenedView();
        // Posts the icon centre. For example, an origin of (100, 200) with a 40 by 60 icon gives
        // (120, 230); the halves use integer division, so a width of 41 adds 20.
        EventBus.post(new Answers.AnswerNoteOpen(mPage, mAnswerId,
                mOriginX + mIconWidth/2, mOriginY + mIconHeight/2));
    }

    @Override
    @Subscribe
    public void onPageChanged(Locks.PagePpv event) {
        // A page change closes only an opened note; a closed one is left alone.
        if (isOpened()) {
            close();
        }
    }

    @Override
    public void onStartClose() {
        EventBus.post(new Answers.AnswerNoteClose(mPage, mAnswerId, getX(), getY()));
    }

    @SuppressLint("InflateParams")
    @Override
    public void onStartOpen() {
        int layout = R.layout.viewer_note_answer;

        // The content is rebuilt on each open. Inflating with a null parent means the layout's
        // root layout parameters are not applied, which is what the lint suppression covers.
        removeAllViews();
        addView(LayoutInflater.from(getContext()).inflate(layout, null));
    }


    public void setOrigin(float x, float y, int width, int height) {
        mOriginX = x;
        mOriginY = y;
        mIconWidth = width;
        mIconHeight = height;
    }

    @Override
    public void setY(float y) {
        super.setY(y);
        // Every setY call posts the note's centre after moving it. For example, x 50 with width
        // 100 gives a centre x of 100.
        EventBus.post(new Answers.AnswerNoteMove(mPage, mAnswerId,
                getX() + getWidth()/2, getY()+getHeight()/2));
    }
}
