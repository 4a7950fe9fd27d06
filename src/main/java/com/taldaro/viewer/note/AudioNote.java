/*
 * Holds the shared behaviour of notes backed by one audio file. bindViews creates a recording view
 * and a playback view, and switchToPlayer or switchToRecorder shows one while hiding the other;
 * both switch methods do nothing until bindViews has run. The note is registered on EventBus while
 * open and attached. It is unregistered on close, or on detach unless keepAlive is set. Deleting
 * removes the database row, releases both media views, detaches the view and deletes the audio
 * file.
 */
package com.taldaro.viewer.note;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.view.View;

import com.taldaro.cache.FileHelper;
import com.taldaro.event.EventBus;

import java.io.File;

/**
 * Base of audio note such as voice note, recording note
 */
public abstract class AudioNote extends NoteView {
	public static final int NOTE_TYPE = 2;
	
	private PlaybackNoteView player;
	private RecordingNoteView recorder;
	/**
	 * Audio file location. switchToRecorder may replace it, and insert, delete and the player all
	 * read it.
	 */
	private String path;
	
	private boolean allowOverwrite;
	private boolean editable = true;
	/**
	 * When true, detaching from the window keeps both media views and the EventBus registration.
	 */
	private boolean keepAlive = false;
	
	public AudioNote(Context context, long noteId, int pageNumber) {
		super(context, noteId, NOTE_TYPE, pageNumber);
		
		allowOverwrite = context.getResources().getBoolean(
											R.bool.allow_overwrite_record_note_while_opening);
	}
	
	protected void bindViews(View view) {
		recorder = new RecordingNoteView(view);
		recorder.prepare(path, getPageNumber());
		
		player = new PlaybackNoteView(view);
	}
	
	@Override
	public void close() {
		super.close();
		
		EventBus.unregister(this);
	}

	protected void finishOpening() {
		if (recorder != null) {
			recorder.setOpening(false);
		}
		
		// editable is private and is only ever cleared here, so once opening finishes isEditable
		// stays false for this instance.
		editable = false;
	}
	
	@Override
	public void delete() {
		super.delete();
		
		releaseMedia();
		detachFromParent();
		
		FileHelper.deleteFile(path);
	}
	
	protected boolean isEditable() {
		return allowOverwrite && editable;
	}
	
	protected boolean isRecording() {
		return recorder != null ? recorder.isRecording()
								: false;
	}
	
	protected void releaseMedia() {
		if (player != null) {
			player.release();
			player.disable();
		}
		
		if (recorder != null) {
			recorder.release();
			recorder.disable();
		}
	}
	
	/**
	 * @return	file path of the recording
	 */
	protected String getPath() {
		return path;
	}
	
	/**
	 * Change from recording view to playing back view.
	 */
	protected void switchToPlayer() {
		if (player == null || recorder == null) {
			return;
		}
		
		recorder.disable();
		
		player.enable();
		player.setNoteId(getNoteId());
		player.setDataSource(path);
		player.prepare();
	}
	
	/**
	 * Change from playing back view to recording view.
	 */
	protected void switchToRecorder() {
		if (player == null || recorder == null) {
			return;
		}
		
		player.disable();
		
		recorder.enable();
		recorder.prepare(path, getPageNumber());
		
		// The path reported by the recorder replaces the stored one, so later saves, playback and
		// deletion use the file it prepared.
		path = recorder.getPath();
	}
	
	public void insert(float x, float y) {
		// Inserts nothing unless the file exists, and skips a note already in the database so no
		// second row is written.
		if (path == null
				|| !new File(path).exists()
				|| isExist()) {
			return;
		}
		
		insert(path, x, y);
	}
	
	protected void enableKeepAlive() {
		keepAlive = true;
	}
	
	protected void disableKeepAlive() {
		keepAlive = false;
	}
	
	protected void stopPlayback() {
		if (player != null
				&& player.isPlaying()) {
			player.stop();
		}
	}
	
	protected void stopRecording() {
		if (recorder != null
				&& recorder.isRecording()) {
			recorder.stop();
		}
	}
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		if (keepAlive) {
			return;
		}
		
		releaseMedia();
		if (isOpened()) {
			EventBus.unregister(this);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (isOpened()) {
			EventBus.register(this);
		}
	}
	
	@Override
	public void open() {
		super.open();
		
		EventBus.register(this);
	}
	
	public void setPath(String path) {
		this.path = path;
	}
}
