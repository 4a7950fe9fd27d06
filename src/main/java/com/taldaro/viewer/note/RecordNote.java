/*
 * An audio note shown as an icon that opens into a recorder or a player. The note is its own drag
 * handle through a NoteDragger, which keeps the note alive while it is dragged. On close the media
 * is released. The note is then inserted at the dragged position if its recording file exists, or
 * deleted if it does not, and it animates back to that position. Record events from the bus stop,
 * switch or reset the recorder and player.
 */
package com.taldaro.viewer.note;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.taldaro.cache.FileHelper;
import com.taldaro.ui.ViewAnimations;
import com.taldaro.viewer.events.RecordSource;
import com.taldaro.viewer.res.R;

import com.squareup.otto.Subscribe;

public class RecordNote extends AudioNote implements View.OnClickListener {
    private NoteDragger dragger;

    public RecordNote(Context context, long noteId, int pageNumber, int x, int y) {
        super(context, noteId, pageNumber);

        int width = (int) context.getResources().getDimension(R.dimen.record_note_width);
        int height = (int) context.getResources().getDimension(R.dimen.record_note_height);
        // Passing this view as the header makes touching the closed note drag it; the dragger also
        // sets the starting x and y.
        dragger = new NoteDragger(context, this, pageNumber, noteId, x, y);
        dragger.setOnDragListener(new NoteDragger.DragListener() {
            @Override
            public void onDragStart() {
                enableKeepAlive();
            }

            @Override
            public void onDragStop() {
                disableKeepAlive();
            }
        });

        setBackgroundResource(R.drawable.memo_record);
        setNoteSize(width, height);
        // Trash and done buttons get this listener in onStartOpen; any other click lands in the
        // final branch.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int resId = view.getId();
        if (resId == R.id.recording_note_trash) {
            // Recording is stopped before the delete dialog appears.
            stopRecording();
            askDelete();
        } else if (resId == R.id.recording_note_done) {
            close();
        } else { // it's open btn
            // Opens only a closed note, so other clicks on an open note do nothing.
            if (isClosed()) {
                open();
            }
        }
    }

    @Override
    public void onClosedView() {
        releaseMedia();
        // A note that never got a recording file is deleted rather than saved.
        if (FileHelper.exist(getPath())) {
            insert(dragger.getNoteX(), dragger.getNoteY());
        } else {
            delete();
        }

        removeAllViews();
        // Over 120 ms, the note slides from where the open view left it back to the stored drag
        // position.
        ViewAnimations.move(this, "x", 120, getX(), dragger.getNoteX());
        ViewAnimations.move(this, "y", 120, getY(), dragger.getNoteY());
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching while open inserts at the drag position, without the file check that
        // onClosedView makes.
        if (isOpened())
            insert(dragger.getNoteX(), dragger.getNoteY());
    }

    @Subscribe
    public void onPrepareRecording(RecordSource.RecordPrepare event) {
        // Only a recording prepared from the record view stops this note's recording.
        if (event.source == RecordSource.SRC_RECORD_VIEW) {
            stopRecording();
        }
    }

    @Override
    public void onOpenedView() {

    }

    @Override
    public void onStartClose() {

    }

    @Override
    public void onStartOpen() {
        View view;
        int layout = R.layout.viewer_note_recording;

        removeAllViews();
        // With this as the root, the layout is attached directly, and the returned view is this
        // note, so the lookups below search it.
        view = LayoutInflater.from(getContext()).inflate(layout, this);
        int id = R.id.recording_note_trash;
        if (view.findViewById(id) != null)
            view.findViewById(id).setOnClickListener(this);

        id = R.id.recording_note_done;
        if (view.findViewById(id) != null)
            view.findViewById(id).setOnClickListener(this);

        bindViews(view);
        // An existing file means something was already recorded, so the player is shown; otherwise
        // the recorder is.
        if (FileHelper.exist(getPath()))
            switchToPlayer();
        else
            switchToRecorder();
    }

    @Subscribe
    public void onStartRecording(RecordSource.RecordStart event) {
        // Only a start from a record note switches to the recorder, but any start stops playback.
        if (event.source == RecordSource.SRC_RECORD_NOTE) {
            switchToRecorder();
        }

        stopPlayback();
    }

    @Subscribe
    public void onStopRecording(RecordSource.PathSource event) {
        // Both the source and the file path must match, so another note's recording ending does
        // not switch this one.
        if (event.source == RecordSource.SRC_RECORD_NOTE
                && TextUtils.equals(getPath(), event.path)) {
            switchToPlayer();
        }
    }
}
