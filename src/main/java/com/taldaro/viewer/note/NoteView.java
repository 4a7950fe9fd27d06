/*
 * Provides the frame every note is drawn in, with a small thumbnail state and a larger opened
 * state. open and close set the opened flag first and then animate the width between DEFAULT_WIDTH
 * and noteWidth. When the animator begins it calls onStartOpen or onStartClose, and when it ends
 * it calls onOpenedView or onClosedView, choosing by the flag. setNoteSize should run before open
 * or insert, because the animation target and the stored width and height come from it.
 * Persistence goes through NoteDb, keyed by BookConfig.BOOK_CODE and the note id.
 */
package com.taldaro.viewer.note;


import com.taldaro.travalloon.R;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taldaro.db.Note;
import com.taldaro.db.NoteDb;
import com.taldaro.event.EventBus;
import com.taldaro.event.NoteEvents;
import com.taldaro.viewer.BookConfig;
import com.taldaro.viewer.PageLayout;
import com.taldaro.viewer.data.PageManager;
import com.taldaro.viewer.events.Locks;
import com.taldaro.viewer.events.Rating;

/**
 * Base of note view.
 * The note is shown in two ways. One is thumbnail view. Another is opened view by tapping the
 * thumbnail view.
 */
public abstract class NoteView extends FrameLayout {
	/* size of note thumbnail */
	public static int DEFAULT_WIDTH;
	/**
	 * These are static, so every note shares them, and each constructor rewrites them from
	 * resources.
	 */
	public static int DEFAULT_HEIGHT;
	/* size of opened note */
	private int noteWidth = 0;
	private int noteHeight = 0;
	
	/**
	 * Height divided by width, set by setNoteSize and used to derive the animated height from the
	 * animated width.
	 */
	private float aspectRatio = 0f;
	
	private Context context;
	private long noteId;
	private int type;
	private boolean opened = false;
	private int pageNumber;
	/**
	 * Read once at construction; the animation keeps the note's bottom edge within this height.
	 */
	private int pageHeight;

	public NoteView(Context context, long noteId, int type, int pageNumber) {
		super(context);
		
		this.context = context;
		this.noteId = noteId;
		this.type = type;
		this.pageNumber = pageNumber;
		
		pageHeight = PageManager.getInstance(context).getPageHeight();
		DEFAULT_WIDTH = (int) context.getResources().getDimension(R.dimen.note_thumb_width);
		DEFAULT_HEIGHT = (int) context.getResources().getDimension(R.dimen.note_thumb_height);
		
		// Every note starts at thumbnail size until it is opened.
		setLayoutParams(new FrameLayout.LayoutParams(DEFAULT_WIDTH, DEFAULT_HEIGHT));
	}

	/**
	 * This view will no longer be used. so it's not needed to be attached at its parent.
	 */
	protected void detachFromParent() {
		ViewGroup parent = (ViewGroup) getParent();
		
		if (parent != null) {
			parent.removeView(this);
		}
	}

	/**
	 * Read only mode
	 */
	public void close() {
		// The flag is cleared before animating so that the listener takes the close branch both
		// when the animation starts and when it ends.
		opened = false;
		startAnimation(noteWidth, DEFAULT_WIDTH);
	}
	
	/**
	 * Delete from database
	 */
	public void delete() {
		if (isExist()) {
			NoteDb.getInstance(context).delete(BookConfig.BOOK_CODE, noteId);
		}
		
		// The flag is cleared without any animation, even when no database row existed.
		opened = false;
	}
	
	public long getNoteId() {
		return noteId;
	}
	
	public int getPageNumber() {
		return pageNumber;
	}
	
	public int getType() {
		return type;
	}
	
	public void insert(String path, int color, float pageX, float pageY, int answerNoteId) {
		Note note = new Note();
		final NoteDb DB = NoteDb.getInstance(context);
		
		// Page coordinates first lose the page margins and are then converted to absolute values
		// for storage.
		float x = PageLayout.getMarginRemovedX(context, pageNumber, pageX);
		float y = PageLayout.getMarginRemovedY(pageY); 
		
		note.BID       		= BookConfig.BOOK_CODE;
		note.NOTE_ID   		= noteId;
		note.PAGE      		= pageNumber;
		note.TYPE      		= type;
		note.TEXT      		= path;
		note.COLOR     		= color;
		// Width and height come from setNoteSize and are zero if it was never called.
		note.WIDTH     		= noteWidth;
		note.HEIGHT    		= noteHeight;
		note.X         		= PageLayout.getAbsoluteX(x);
		note.Y         		= PageLayout.getAbsoluteY(y);
		note.ANSWER_ID 		= answerNoteId;
		
		DB.insert(note);
	}

	public boolean isClosed() {
		return !opened;
	}
	
	/**
	 * Is data extsed at database
	 * @return	boolean
	 */
	public boolean isExist() {
		return NoteDb.getInstance(context).isExist(BookConfig.BOOK_CODE, noteId);
	}

	/**
	 * is opened view to modify original text.
	 * @return	boolean
	 */
	public boolean isOpened() {
		return opened;
	}
	
	public abstract void onClosedView();
	public abstract void onOpenedView();
	public abstract void onStartClose();
	public abstract void onStartOpen();
	
	/**
	 * Edit mode
	 */
	public void open() {
		opened = true;
		startAnimation(DEFAULT_WIDTH, noteWidth);
		
		EventBus.post(new Locks.PagingInterrupt());
	}
	
	/**
	 * This size is applied in opened view.
	 * @param width		width in pixel
	 * @param height	height in pixel
	 */
	public void setNoteSize(int width, int height) {
		noteWidth = width;
		noteHeight = height;
		
		// For example, 300 wide by 150 high gives 0.5.
		aspectRatio = (float) height / width;
	}
	
	/**
	 * Animate the note width from start to end, keeping the note inside the page.
	 * @param start	original
	 * @param end	destination
	 */
	public void startAnimation(int start, int end) {
		ValueAnimator animator = ValueAnimator.ofInt(start, end);
		animator.setDuration(320L);
		animator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animator) {
				// opened is read when the animation fires, not when it was created, so the hooks
				// follow the flag's current value.
				if (opened) {
					onStartOpen();
					EventBus.post(new NoteEvents.NoteEdit(noteId));
					
				} else {
					onStartClose();
				}
			}
			
			@Override
			public void onAnimationRepeat(Animator animator) {
			}
			
			@Override
			public void onAnimationEnd(Animator animator) {
				if (opened) {
					onOpenedView();
					
				} else {
					onClosedView();
				}
			}
			
			@Override
			public void onAnimationCancel(Animator animator) {
			}
		});
		
		animator.addUpdateListener(valueAnimator -> {
				int size = (Integer) valueAnimator.getAnimatedValue();
				
				int width = size;
				// With a ratio of 0.5, an animated width of 200 gives a height of 100.
				int height = (int) (size * aspectRatio);
				
				float x = getX();
				
				// Shifts the note left when its right edge would pass the view. With VIEW_WIDTH
				// 1000, x 900 and width 300, x becomes 700.
				if (x + width > PageLayout.VIEW_WIDTH) {
					x = PageLayout.VIEW_WIDTH - width;
					setX(x);
				}
				
				float y = getY();
				
				if (y + height > pageHeight) {
					y = pageHeight - height;
					setY(y);
				}
				
				setLayoutParams(new FrameLayout.LayoutParams(width,
					height > DEFAULT_HEIGHT ? height : DEFAULT_HEIGHT));
			});
		
		animator.start();
	}
	
	/**
	 * update data
	 * @param path		note content
	 * @param color		color of note
	 */
	public void update(String path, int color) {
		NoteDb.getInstance(context).updateText(BookConfig.BOOK_CODE, noteId, path, color);
	}

	/**
	 * Update data to be synced state.
	 */
	public void updateSyncState(boolean synced) {
		NoteDb.getInstance(context).updateSyncState(BookConfig.BOOK_CODE, noteId, synced);
	}
	
	protected void restoreImmersive() {
		if (getContext().getResources().getBoolean(R.bool.immersive_used)) {
			EventBus.post(new Rating.ImmersiveRestore());
		}
	}

	protected void askDelete() {
		new AlertDialog.Builder(context)
				.setCancelable(true)
				.setTitle(R.string.memo_delete)
				.setMessage(R.string.memo_delete_sure)
				.setPositiveButton(R.string.okay, (dialog1, which) -> {
					delete();
					restoreImmersive();
		        })
				.setNegativeButton(R.string.cancel, (dialog12, which) -> {
		        	restoreImmersive();
				})
				.setOnCancelListener(dialog13 -> restoreImmersive())
				.show();
	}
	
	public void insert(String text, float x, float y) {
		// Rows inserted through this overload start out unsynced.
		insert(text, false, x, y);
	}
	
	public void insert(String path, boolean synced, float pageX, float pageY) {
		final Note NOTE = new Note();
		final NoteDb DB = NoteDb.getInstance(context);
		float x = PageLayout.getMarginRemovedX(context, pageNumber, pageX);
		float y = PageLayout.getMarginRemovedY(pageY); 
		
		NOTE.BID       		= BookConfig.BOOK_CODE;
		NOTE.NOTE_ID   		= noteId;
		NOTE.PAGE      		= pageNumber;
		NOTE.TYPE      		= type;
		// The colour overload stores its string as TEXT; this one stores it as PATH, together with
		// the sync flag.
		NOTE.PATH      		= path;
		NOTE.SYNCED    		= synced;
		NOTE.WIDTH     		= noteWidth;
		NOTE.HEIGHT    		= noteHeight;
		NOTE.X         		= PageLayout.getAbsoluteX(x);
		NOTE.Y         		= PageLayout.getAbsoluteY(y);
		
		DB.insert(NOTE);
	}
}
