/*
 * Holds a page's user notes: quiz answer hotspots from the book data, sticky and recording notes
 * stored in NoteDb, and connector lines that LineDrawer paints for open answer notes. updateLayer
 * rebuilds these for a new or cleared page, converting stored note coordinates into view pixels
 * with page margins added. While attached to a window the layer listens on the EventBus. Note
 * events create notes only on the layer showing PageManager's current page, and answer-note events
 * redraw lines only on the layer whose page matches the event. Opening a note closes the other
 * open notes and arms a one-shot touch listener, so the next touch on the layer closes them all.
 */
package com.taldaro.viewer.layer;


import com.taldaro.travalloon.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.taldaro.db.Note;
import com.taldaro.db.NoteDb;
import com.taldaro.event.EventBus;
import com.taldaro.event.NoteEvents;
import com.taldaro.view.LockableScrollView;
import com.taldaro.viewer.BookConfig;
import com.taldaro.viewer.PageLayout;
import com.taldaro.viewer.data.BookPageData;
import com.taldaro.viewer.data.PageManager;
import com.taldaro.viewer.events.Answers;
import com.taldaro.viewer.note.AnswerNote;
import com.taldaro.viewer.note.AudioNote;
import com.taldaro.viewer.note.RecordNote;
import com.taldaro.viewer.note.RecordingNote;
import com.taldaro.viewer.note.NoteView;
import com.taldaro.viewer.note.StickyNote;
import com.taldaro.viewer.note.StickyNoteView;

import java.util.ArrayList;

import lib.xmlparser.LObject;

@SuppressLint("ClickableViewAccessibility")
public class NoteLayer extends PageLayer implements View.OnClickListener, View.OnTouchListener {
    /**
     * Matched against Note.TYPE when stored notes are loaded, and other type values are not shown.
     */
    public static final int NOTE_TYPE_STICKY = 1;
    public static final int NOTE_TYPE_RECORDING = 2;

    private PageManager pageManager;
    private LineDrawer lineDrawer;
    /**
     * Read from the sync_user_data_enable resource. It chooses RecordingNote, which reports sync
     * progress, or RecordNote for recordings.
     */
    private boolean syncEnabled;
    /**
     * Static, so each new NoteLayer overwrites these sizes from the dimension resources.
     */
    public static int NOTE_THUMBNAIL_WIDTH;
    public static int NOTE_THUMBNAIL_HEIGHT;
    private Context context;

    public NoteLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources r = context.getResources();
        this.context = context;
        pageManager = PageManager.getInstance(context);
        lineDrawer = new LineDrawer(NoteLayer.this);
        syncEnabled = r.getBoolean(R.bool.sync_user_data_enable);
        NOTE_THUMBNAIL_WIDTH = (int) (r.getDimension(R.dimen.note_thumb_width));
        NOTE_THUMBNAIL_HEIGHT = (int) (r.getDimension(R.dimen.note_thumb_height));
    }

    /**
     * Quiz hotspots are offset by the page's left margin and MARGIN_TOP, and taps go to this
     * layer's onClick. A hotspot with non-numeric data is skipped.
     */
    private void addAnswerNotes(int pageNumber, int marginLeft) {
        ArrayList<LObject> links = BookPageData.getAnswerQuizData(pageNumber);
        if (links != null) {
            for (int i = 0, size = links.size(); i < size; i++) {
                LObject obj = links.get(i);
                try {
                    StickyMemo quiz = new StickyMemo(getContext());
                    quiz.setData(obj, pageNumber, new QuizRect.PageTransform(PageLayout.RATIO), marginLeft, PageLayout.MARGIN_TOP);
                    quiz.setOnClickListener(this);
                    addView(quiz);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The hotspot's width and height are passed as the note's origin, and the note is opened as
     * soon as it is added.
     */
    public void addAnswerNote(Note note, int answerWidth, int answerHeight) {
        AnswerNote answer = new AnswerNote(context, note.NOTE_ID, note.PAGE, note.X, note.Y, note.ANSWER_ID);
        answer.setText(note.TEXT);
        answer.setOrigin(note.X, note.Y, answerWidth, answerHeight);
        answer.open();
        addView(answer);
    }

    /**
     * New recording notes start open, and with sync enabled they start as not yet synced.
     */
    public void addRecordingNote(long noteId, int pageNumber, int x, int y) {
        AudioNote rec = (syncEnabled ? new RecordingNote(context, noteId, pageNumber, x, y, false) : new RecordNote(context, noteId, pageNumber, x, y));
        rec.open();
        addView(rec);
    }

    public void addStickyNote(long noteId, int pageNumber, int x, int y) {
        NoteView memo = new StickyNoteView(context, noteId, pageNumber, x, y, 1000);
        memo.open();
        addView(memo);
    }

    /**
     * Closes every open NoteView child, while quiz hotspots and other children are left alone.
     */
    public void closeNotes() {
        for (int i = 0; i < getChildCount(); i++) {
            if (!(getChildAt(i) instanceof NoteView)) {
                continue;
            }
            NoteView view = (NoteView) getChildAt(i);
            if (view.isOpened()) {
                view.close();
            }
        }
    }

    /**
     * Centres a thumbnail on the view: with VIEW_WIDTH 800 and a thumbnail width of 100, x is 400
     * − 50 = 350. When the page manager is sinked, y is pinned 50 below MARGIN_TOP. In landscape
     * only the left page adds MARGIN_LEFT. The parent's scroll offset is added last so the note
     * lands in the visible area.
     */
    public Point getCenter() {
        Point point = new Point();
        point.x = PageLayout.VIEW_WIDTH / 2 - NOTE_THUMBNAIL_WIDTH / 2;
        point.y = PageLayout.WINDOW_HEIGHT / 2 - NOTE_THUMBNAIL_HEIGHT / 2;
        if (pageManager.isSinked()) {
            point.y = PageLayout.MARGIN_TOP + 50;
        }

        if (pageManager.isLandscape()) {
            if (pageManager.getLeftPageNumber() == getPageNumber()) {
                point.x += PageLayout.MARGIN_LEFT;
            }
        }
        point.y += getParentScrollY();
        return point;
    }

    /**
     * In two-page view only one side gets the margin. With FIRST_PAGE_POSITION true even pages get
     * MARGIN_LEFT, and with it false odd pages do: page 3 gets MARGIN_LEFT and page 4 gets 0.
     * One-page view always uses MARGIN_LEFT.
     */
    public int getLeftMargin(int pageNumber) {
        return pageManager.isTwoPagePerView()
                ? (BookConfig.FIRST_PAGE_POSITION && pageNumber % 2 == 0) ? PageLayout.MARGIN_LEFT
						: (!BookConfig.FIRST_PAGE_POSITION && pageNumber % 2 == 1) ? PageLayout.MARGIN_LEFT : 0
                : PageLayout.MARGIN_LEFT;
    }

    /**
     * Uses the nearest enclosing LockableScrollView and returns 0 when there is none.
     */
    public int getParentScrollY() {
        int scroll = 0;
        ViewParent parent = getParent();
        while (parent != null) {
            if (parent instanceof LockableScrollView) {
                scroll = ((LockableScrollView) parent).getScrollY();
                break;
            }
            parent = parent.getParent();
        }
        return scroll;
    }

    /**
     * Reopens the saved answer for this page and answer id, or starts a new note whose id is the
     * current time. The position is always taken from the hotspot, so a stored X and Y are
     * replaced.
     */
    public void onAnswerNoteClicked(int pageNumber, int answerId, View view) {
        Note note = NoteDb.getInstance(context).getAnswerNote(BookConfig.BOOK_CODE, pageNumber, answerId);
        if (note == null) {
            note = new Note();
            note.NOTE_ID = System.currentTimeMillis();
            note.ANSWER_ID = answerId;
        }
        note.X = (int) view.getX();
        note.Y = (int) view.getY();
        note.PAGE = pageNumber;
        addAnswerNote(note, view.getWidth(), view.getHeight());
    }

    @com.squareup.otto.Subscribe
    public void onAnswerNoteClosed(Answers.AnswerNoteClose event) {
        // Each layer receives every event, so the page check keeps the lines of other pages
        // untouched.
        if (getPageNumber() == event.page) {
            lineDrawer.removeLine(event.answerId);
        }
    }

    @com.squareup.otto.Subscribe
    public void onAnswerNoteMoved(Answers.AnswerNoteMove event) {
        if (getPageNumber() == event.page) {
            lineDrawer.moveLine(event.answerId, event.x, event.y);
        }
    }

    @com.squareup.otto.Subscribe
    public void onAnswerNoteOpened(Answers.AnswerNoteOpen event) {
        if (getPageNumber() == event.page) {
            lineDrawer.addLine(event.answerId, event.x, event.y);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscribing only while attached keeps detached layers from receiving events;
        // onDetachedFromWindow undoes this.
        EventBus.register(this);
    }

    @Override
    public void onClick(View view) {
        try {
            // The hotspot's "Index" attribute is the answer id. Taps on an answer that is already
            // open are ignored so the same note is not added twice.
            int answerId = Integer.valueOf(((LObject) view.getTag()).getValue("Index"));
            if (!hasOpenAnswerNote(answerId)) {
                onAnswerNoteClicked(getPageNumber(), answerId, view);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.unregister(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // onDraw runs before the children are drawn, so the connector lines appear beneath the
        // note views.
        super.onDraw(canvas);
        lineDrawer.draw(canvas);
    }

    @com.squareup.otto.Subscribe
    public void onNewRecordingNote(NoteEvents.RecordNoteNew event) {
        // Only the layer showing the manager's current page reacts. The centre is computed and the
        // other notes are closed before the new, already open note is added.
        int pageNumber = pageManager.getPageNumber();
        if (getPageNumber() == pageNumber) {
            long noteId = System.currentTimeMillis();
            Point center = getCenter();
            closeNotes();
            addRecordingNote(noteId, pageNumber, center.x, center.y);
        }
    }

    @com.squareup.otto.Subscribe
    public void onNewStickyNote(NoteEvents.StickyNoteNew event) {
        int pageNumber = pageManager.getPageNumber();
        if (getPageNumber() == pageNumber) {
            long noteId = System.currentTimeMillis();
            Point center = getCenter();
            closeNotes();
            addStickyNote(noteId, pageNumber, center.x, center.y);
        }
    }

    @com.squareup.otto.Subscribe
    public void onNoteOpened(NoteEvents.NoteEdit event) {
        for (int i = 0; i < getChildCount(); i++) {
            if (!(getChildAt(i) instanceof NoteView)) {
                continue;
            }
            NoteView view = (NoteView) getChildAt(i);

            // The note being edited stays open and all other open notes close.
            if (view.isOpened() && view.getNoteId() != event.id) {
                view.close();
            }
        }
        // Arms onTouch so that the next touch on the layer's own area closes the open notes.
        setOnTouchListener(NoteLayer.this);
    }

    @com.squareup.otto.Subscribe
    public void onRecordNoteSyncFailed(NoteEvents.RecordNoteSyncFail event) {
        // Ignored when no RecordingNote with this id is on the layer, which is always the case
        // when sync is disabled and RecordNote is used.
        RecordingNote note = findRecordingNote(event.id);
        if (note != null) {
            note.onFailedSyncRecording();
        }
    }

    @com.squareup.otto.Subscribe
    public void onRecordNoteSyncFinished(NoteEvents.RecordNoteSyncFinish event) {
        RecordingNote note = findRecordingNote(event.id);
        if (note != null) {
            note.onFinishSyncRecording();
        }
    }

    @com.squareup.otto.Subscribe
    public void onRecordNoteSyncStart(NoteEvents.RecordNoteSyncStart event) {
        RecordingNote note = findRecordingNote(event.id);
        if (note != null) {
            note.onStartSyncRecording(false);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // One-shot: the listener removes itself on ACTION_DOWN, closes the notes and
                // consumes the touch. Other actions return false.
                setOnTouchListener(null);
                closeNotes();
                return true;
        }
        return false;
    }

    @Override
    public void updateLayer(int startPage) {
        if (getPageNumber() != startPage || isCleared()) {
            super.updateLayer(startPage);
            // Answer data is looked up with startPage + 1, while stored notes use startPage
            // itself.
            addAnswerNotes(startPage + 1, getLeftMargin(startPage));
            ArrayList<Note> notes = NoteDb.getInstance(context).selectNotes(BookConfig.BOOK_CODE, startPage);
            if (notes != null && notes.size() > 0) {

                for (Note note : notes) {
                    // Stored positions are in page units. They are divided by RATIO and then
                    // shifted by the page margins: with RATIO 2, a stored X of 400 becomes 200
                    // before the margin is added.
                    note.X = PageLayout.getMarginAddedX(context, startPage, (int) (note.X / PageLayout.RATIO));
                    note.Y = PageLayout.getMarginAddedY((int) (note.Y / PageLayout.RATIO));

                    // Notes of any other type are skipped.
                    switch (note.TYPE) {
                        case NoteLayer.NOTE_TYPE_STICKY:
                            addStickyNote(note);
                            break;
                        case NoteLayer.NOTE_TYPE_RECORDING:
                            addRecordingNote(note);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Restores the saved colour and text without opening the note, unlike the variant used for new
     * notes.
     */
    public void addStickyNote(Note note) {
        StickyNote memo = new StickyNoteView(context, note.NOTE_ID, note.PAGE, note.X, note.Y, note.COLOR);
        memo.setText(note.TEXT);
        addView(memo);
    }

    /**
     * Restores the saved sync flag and audio path, and the note stays closed.
     */
    public void addRecordingNote(Note note) {
        AudioNote rec = syncEnabled
                ? new RecordingNote(context, note.NOTE_ID, note.PAGE, note.X, note.Y, note.SYNCED)
                : new RecordNote(context, note.NOTE_ID, note.PAGE, note.X, note.Y);
        rec.setPath(note.PATH);
        addView(rec);
    }

    /**
     * Only an AnswerNote that is open and has the same answer id counts, so closed answer notes do
     * not block a new one.
     */
    private boolean hasOpenAnswerNote(int answerId) {
        for (int i = 0; i < getChildCount(); i++) {
            if (!(getChildAt(i) instanceof AnswerNote)) {
                continue;
            }
            AnswerNote note = (AnswerNote) getChildAt(i);
            if (note.isOpened() && note.getAnswerId() == answerId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first RecordingNote with the id, or null.
     */
    private RecordingNote findRecordingNote(long noteId) {
        for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
            if (!(getChildAt(i) instanceof RecordingNote)) {
                continue;
            }
            RecordingNote note = (RecordingNote) getChildAt(i);
            if (note != null && note.getNoteId() == noteId) {
                return note;
            }
        }
        return null;
    }
}
