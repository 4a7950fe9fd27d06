/*
 * A draggable note that saves its position. At construction it limits dragging to the note's page,
 * using the page layout from PageManager. On each release it turns the view's screen position into
 * page coordinates, writes them to NoteDb for the book, and posts NoteDragEnd; a drag start posts
 * NoteDragStart.
 */
package com.taldaro.viewer.note;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.taldaro.db.NoteDb;
import com.taldaro.event.EventBus;
import com.taldaro.event.NoteEvents;
import com.taldaro.viewer.BookConfig;
import com.taldaro.viewer.PageLayout;
import com.taldaro.viewer.data.PageManager;

public class NoteDragger extends DraggableNote {

    private Context context;
    private long itemId;
    private int pageNumber;

    private DragListener dragListener;

    public NoteDragger(Context context, View noteView, int pageNumber, long itemId, int x, int y) {
        super(noteView, x, y);
        this.context = context;
        this.itemId = itemId;
        this.pageNumber = pageNumber;

        // The area is computed once here, so a later change of page layout is not picked up.
        applyDraggableArea(context);
    }

    private void applyDraggableArea(Context context) {
        PageManager pageManager = PageManager.getInstance(context);
        int leftPage = pageManager.getLeftPageNumber();

        // In single-page mode setDraggableArea ignores this flag.
        boolean isLeft = leftPage == this.pageNumber;
        setDraggableArea(isLeft, pageManager.getPagePerView(),
                pageManager.getPageWidth(), pageManager.getPageHeight());
    }

    @Override
    public void onDragEnd(MotionEvent motionEvent) {
        super.onDragEnd(motionEvent);

        // First removes the page margins from the screen position, then converts the result to
        // absolute coordinates; only that converted pair is stored.
        int rawX = PageLayout.getMarginRemovedX(context, pageNumber, getNoteX());
        int rawY = PageLayout.getMarginRemovedY(getNoteY());

        int noteX = PageLayout.getAbsoluteX(rawX);
        int noteY = PageLayout.getAbsoluteY(rawY);

        // The listener runs before the database write and before NoteDragEnd is posted.
        if (dragListener != null)
            dragListener.onDragStop();

        // Written on every release that ends a drag, even one within the touch slop.
        NoteDb.getInstance(context).updatePosition(BookConfig.BOOK_CODE, this.itemId, noteX, noteY);
        EventBus.post(new NoteEvents.NoteDragEnd());
    }

    @Override
    public void onDragStart(View view, MotionEvent motionEvent) {
        // The listener runs before the base class records the start and brings the view to front.
        // NoteDragStart is posted last.
        if (dragListener != null)
            dragListener.onDragStart();

        super.onDragStart(view, motionEvent);
        EventBus.post(new NoteEvents.NoteDragStart());
    }

    public void setOnDragListener(DragListener dl) {
        this.dragListener = dl;
    }

    public interface DragListener {
        void onDragStart();

        void onDragStop();
    }
}
