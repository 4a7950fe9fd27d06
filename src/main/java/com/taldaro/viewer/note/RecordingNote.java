/*
 * Implements a voice note that sits on a page as a draggable thumbnail. When opened it shows a
 * player if the note is synced or its audio file exists, and a recorder otherwise. Closing, or
 * detaching while open, saves a database row if one is missing; closing with no file deletes an
 * unsynced note. The cloud button uploads the file through RecordingUploader within a limit of 50
 * recordings, with a rotating spinner shown during the upload. Otto subscriptions react to
 * recording start, stop and prepare events, and to delete events carrying this note's id.
 */
package com.taldaro.viewer.note;


import com.taldaro.travalloon.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.taldaro.cache.FileHelper;
import com.taldaro.db.NoteDb;
import com.taldaro.device.NetworkUtils;
import com.taldaro.event.EventBus;
import com.taldaro.event.NoteEvents;
import com.taldaro.sync.RecordingUploader;
import com.taldaro.sync.SyncDialogs;
import com.taldaro.ui.ViewAnimations;
import com.taldaro.viewer.BookConfig;
import com.taldaro.viewer.events.RecordSource;

/**
 * This note can record a voice of user and attach a voice in the book contents. the voice can be
 * played back.
 */
public class RecordingNote extends AudioNote implements View.OnClickListener, NoteDragger.DragListener {
	private NoteDragger dragNote;
	private boolean synced = false;
	private ImageView syncSpinner;
	
	public RecordingNote(Context context, long noteId, int pageNumber, int x, int y, boolean isCloudMemo) {
		super(context, noteId, pageNumber);
		
		final int NOTE_WIDTH = (int) context.getResources().getDimension(R.dimen.syncable_record_note_width);
		final int NOTE_HEIGHT = (int) context.getResources().getDimension(R.dimen.record_note_height);
		
		// A note created as a cloud memo counts as synced, so it opens in player mode and deletes
		// through confirmDelete.
		synced = isCloudMemo;
		
		dragNote = new NoteDragger(context, this, pageNumber, noteId, x, y);
		dragNote.setOnDragListener(this);
		setBackgroundResource(isCloudMemo ? R.drawable.memo_sync_record : R.drawable.memo_record);
		setNoteSize(NOTE_WIDTH, NOTE_HEIGHT);
		setOnClickListener(this);
		
		if (RecordingUploader.isUploading(noteId)) {
			// Restores the spinner for a note whose upload was already running when the view was
			// built.
			onStartSyncRecording(true);
		}
	}
	
	private void showNetworkAlert(int message) {
		SyncDialogs.networkRequired(getContext(), message, null);
	}
	
	private ImageView getSpinner() {
		final LayoutParams PARAMS = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		final int PADDING_TOP = 2;
		final int PADDING_LEFT = 4;
		
		PARAMS.topMargin = PADDING_TOP;
		PARAMS.leftMargin = PADDING_LEFT;
		
		ImageView spinner = new ImageView(getContext());
		spinner.setImageResource(R.drawable.recording_sync_prepare);
		spinner.setLayoutParams(PARAMS);
		
		return spinner;
	}
	
	private void confirmDelete() {
		SyncDialogs.deleteRecording(getContext(), (dialog, which) -> {
			// The local row and file are removed first, and then RecordingUploader is asked to
			// delete its copy.
			delete();
			dialog.dismiss();
			
			RecordingUploader.delete(getContext(), BookConfig.BOOK_CODE, getNoteId(), null);
		});
	}
	
	private void saveRecording() {
		// Nothing is saved when a row already exists, or when the note is neither synced nor
		// backed by a file. A synced note without a local file is still inserted.
		if (isExist() || !(synced || FileHelper.exist(getPath()))) {
			return;
		}
		
		insert(getPath(), synced, dragNote.getNoteX(), dragNote.getNoteY());
	}
	
	private void removeSpinner() {
		if (syncSpinner != null) {
			syncSpinner.clearAnimation();
			removeView(syncSpinner);
			syncSpinner = null;
		}
	}
	
	@SuppressLint("ResourceType")
	private void startSpinnerAnimation() {
		if (syncSpinner != null) {
			syncSpinner.clearAnimation();
			syncSpinner.startAnimation(AnimationUtils.loadAnimation(getContext(),
					R.anim.recording_sync_rotate));
		}
	}
	
	private void uploadRecording() {
		int uploadedCount = NoteDb.getInstance(getContext()).countSyncedRecording(BookConfig.BOOK_CODE, 2);
		int uploadingCount = RecordingUploader.getConcurrentUploadingCount();

		// Synced rows plus running uploads are counted against 50. With 48 synced and 1 uploading,
		// 1 slot remains and the upload goes ahead; with 50 synced, 0 remain and the limit dialog
		// is shown.
		int remainedCount = 50 - (uploadedCount + uploadingCount);
		
		if (remainedCount > 0) {
			if (isOpened()) {
				// Closing only starts the close animation; media is released and the row saved
				// when it ends.
				close();
			}
			
			RecordingUploader.setTranscoderURL(getContext());
			RecordingUploader.upload(getContext(), BookConfig.BOOK_CODE, getPath(), getNoteId(), which -> {
				switch (which) {
					// upload failed
					case -2:
					case -1:
						EventBus.post(new NoteEvents.RecordNoteSyncFail(getNoteId()));
						
						// A retry reruns the whole quota check, and it does so only while a
						// network is connected.
						SyncDialogs.uploadRecordingRetry(getContext(), (dialog, retry) -> {
							if (NetworkUtils.isConnected(getContext())) {
								uploadRecording();
							} else {
								showNetworkAlert(R.string.sync_recording_upload_alert_message);
							}
						});
						
						break;
					
					// upload finished
					case 1:
						// Marks the note synced both in memory and in the database before
						// announcing the finish.
						synced = true;
						updateSyncState(true);
						
						EventBus.post(new NoteEvents.RecordNoteSyncFinish(getNoteId()));
						
						break;
					
					default:
						break;
				}
			});
			
			// Posted right after the upload call, before any result arrives.
			EventBus.post(new NoteEvents.RecordNoteSyncStart(getNoteId()));
			
		} else {
			SyncDialogs.exceedMaxRecording(getContext(), null);
		}
	}
	
	@Override
	protected void switchToPlayer() {
		super.switchToPlayer();
		
		findViewById(R.id.recording_note_save).setEnabled(true);
		// isEditable is false once finishOpening has run, and then the close and cloud buttons
		// replace save. Save stays only while overwriting is allowed and opening has not finished.
		findViewById(R.id.recording_note_save).setVisibility(isEditable() ? View.VISIBLE : View.GONE);
		findViewById(R.id.recording_note_close).setVisibility(isEditable() ? View.GONE : View.VISIBLE);
		findViewById(R.id.recording_cloud_divider).setVisibility(isEditable() ? View.GONE : View.VISIBLE);
		findViewById(R.id.recording_note_cloud).setVisibility(isEditable() ? View.GONE : View.VISIBLE);
	}
	
	@Override
	protected void switchToRecorder() {
		super.switchToRecorder();
		
		findViewById(R.id.recording_note_save).setEnabled(false);
		findViewById(R.id.recording_note_save).setVisibility(View.VISIBLE);
		findViewById(R.id.recording_note_close).setVisibility(View.GONE);
		findViewById(R.id.recording_cloud_divider).setVisibility(View.GONE);
		findViewById(R.id.recording_note_cloud).setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		
		if (viewId == R.id.recording_note_trash) {
			// Any running recording is stopped before a delete dialog appears.
			stopRecording();
			
			// A synced note also deletes its uploaded copy, so a network connection is required
			// first.
			if (synced) {
				if (NetworkUtils.isConnected(getContext())) {
					confirmDelete();
				} else {
					showNetworkAlert(R.string.sync_recording_delete_alert_message);
				}
				
			} else {
				askDelete();
			}
			
		} else if (viewId == R.id.recording_note_cloud) {
			if (NetworkUtils.isConnected(getContext())) {
				SyncDialogs.askReallyUpload(getContext(), (dialog, which) -> uploadRecording());
			
			} else {
				showNetworkAlert(R.string.sync_recording_upload_alert_message);
			}
			
		} else if (viewId == R.id.recording_note_save) {
			if (isRecording()) {
				stopRecording();
			}
			
			// finishOpening comes before switchToPlayer so that the player shows the close and
			// cloud buttons instead of save.
			finishOpening();
			switchToPlayer();
			
		} else if (viewId == R.id.recording_note_close) {
			close();
		
		} else if (isClosed()) {
			if (RecordingUploader.isUploading(getNoteId())) {
				// During an upload, a tap asks for two confirmations to cancel instead of opening.
				// Cancelling resets the sync state and the background.
				SyncDialogs.askCancelUpload(getContext(), (dialog, which) -> 
					SyncDialogs.askReallyCancelUpload(getContext(), (dialog1, which1) -> {
						synced = false;
						
						removeSpinner();
						updateSyncState(false);
						setBackgroundResource(R.drawable.memo_record);
	
						RecordingUploader.cancel(getContext(), BookConfig.BOOK_CODE, getNoteId());
				}));
				
			} else {
				open();
			}
		}
	}
	
	@Override
	public void onClosedView() {
		releaseMedia();
		// Drops the inflated opened layout. Any spinner is added back so that a running upload
		// stays visible on the thumbnail.
		removeAllViews();
		
		if (syncSpinner != null) {
			addView(syncSpinner);
		}
		
		if (dragNote != null) {
			dragNote.enable();
		}
		
		// A closed note with a file gets its row saved. Without a file, an unsynced note is
		// deleted while a synced one is kept.
		if (FileHelper.exist(getPath())) {
			saveRecording();
			
		} else if (!synced) {
			delete();
		}
		
		// Moves the view back to the position held by the dragger, because opening may have
		// shifted it to keep it inside the page.
		ViewAnimations.move(this, "x", 120, getX(), dragNote.getNoteX());
		ViewAnimations.move(this, "y", 120, getY(), dragNote.getNoteY());
	}
	
	@com.squareup.otto.Subscribe
	public void onDeleteRecording(NoteEvents.RecordNoteDelete event) {
		// The note deletes itself only when the id matches. Events are received only while the note
		// is open, because AudioNote registers in open() and unregisters in close().
		if (event == null) {
			return;
		}
		
		if (event.id == getNoteId()) {
			delete();
		}
	}
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		// The superclass has already released media unless keepAlive is set; only an opened note
		// saves here.
		if (!isOpened()) {
			return;
		}
		
		saveRecording();
	}
	
	@Override
	public void onDragStart() {
	}
	
	@Override
	public void onDragStop() {
		// Restarts the rotation; this does nothing when no spinner exists.
		startSpinnerAnimation();
	}
	
	public void onFailedSyncRecording() {
		removeSpinner();
		setBackgroundResource(R.drawable.memo_record);
	}

	public void onFinishSyncRecording() {
		removeSpinner();
		setBackgroundResource(R.drawable.memo_sync_record);
	}

	@Override
	public void onOpenedView() {
		if (dragNote != null) {
			dragNote.disable();
		}
	}
	
	@com.squareup.otto.Subscribe
	public void onPrepareRecording(RecordSource.RecordPrepare event) {
		// Stops any recording in this note when the prepare event comes from the record view
		// source.
		if (event.source == RecordSource.SRC_RECORD_VIEW) {
			stopRecording();
		}
	}
	
	@Override
	public void onStartClose() {
	}
	
	@Override
	public void onStartOpen() {
		if (syncSpinner != null) {
			syncSpinner.clearAnimation();
		}
		
		removeAllViews();
		
		View view = LayoutInflater.from(getContext())
									.inflate(R.layout.viewer_note_recording, this);

		view.findViewById(R.id.recording_note_trash).setOnClickListener(this);
		view.findViewById(R.id.recording_note_save).setOnClickListener(this);
		view.findViewById(R.id.recording_note_close).setOnClickListener(this);
		view.findViewById(R.id.recording_note_cloud).setOnClickListener(this);
		// Upload is offered only for a note that is neither synced nor uploading.
		view.findViewById(R.id.recording_note_cloud).setEnabled(!synced && !RecordingUploader.isUploading(getNoteId()));
		
		// Views are bound before a mode is chosen, because both switch methods return early
		// without a player and recorder.
		bindViews(view);

		if (synced || FileHelper.exist(getPath())) {
			finishOpening();
			switchToPlayer();
		
		} else {
			switchToRecorder();
		}
	}
	
	@com.squareup.otto.Subscribe
	public void onStartRecording(RecordSource.RecordStart event) {
		if (event.source == RecordSource.SRC_RECORD_NOTE) {
			switchToRecorder();
		}
		
		// Playback is stopped for every start event, whatever its source.
		stopPlayback();
	}

	@SuppressLint("ResourceType")
	public void onStartSyncRecording(boolean isViewAdded) {
		// A new spinner replaces any earlier reference. With isViewAdded false it is only kept
		// here, and onClosedView adds it when the note closes.
		syncSpinner = getSpinner();
		syncSpinner.startAnimation(AnimationUtils.loadAnimation(getContext(),
				R.anim.recording_sync_rotate));
		
		if (isViewAdded) {
			addView(syncSpinner);
		}
		
		// The plain background stays until onFinishSyncRecording or onFailedSyncRecording sets the
		// synced or unsynced one.
		setBackgroundResource(R.drawable.memo_plain);
	}
	
	@com.squareup.otto.Subscribe
	public void onStopRecording(RecordSource.PathSource event) {
		if (event.source == RecordSource.SRC_RECORD_NOTE
				&& TextUtils.equals(getPath(), event.path)) {
			switchToPlayer();
		}
	}
}
