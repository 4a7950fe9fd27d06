/*
 * Manages a finger-drawing canvas laid over the current page. attachCanvas adopts a container's
 * first child as the FingerPaintTool and, in curl mode, loads the page's saved drawing. The pen,
 * highlight, thickness and undo controls forward to that canvas and keep the pen choices in the
 * "DRAWER" preferences. onClosed asks the canvas for its state against the page's drawing file,
 * then deletes or writes the page's record, preview and drawing and discards the preview cache.
 * SaveDrawingTask runs that step off the main thread behind a spinner. Most canvas calls do
 * nothing while no canvas is attached.
 */
package com.taldaro.viewer.view;


import com.taldaro.travalloon.R;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taldaro.cache.FileHelper;
import com.taldaro.db.DrawingStore;
import com.taldaro.event.EventBus;
import com.taldaro.event.ViewEvents;
import com.taldaro.view.ImmersiveSpinnerDialog;
import com.taldaro.viewer.BookConfig;
import com.taldaro.viewer.data.NotePaths;
import com.taldaro.viewer.data.PageManager;
import com.taldaro.viewer.data.PagePreview;
import com.taldaro.viewer.events.Locks;
import com.taldaro.viewer.events.Rating;
import com.taldaro.viewer.pen.CanvasStorage;
import com.taldaro.viewer.pen.DrawingTool;
import com.taldaro.viewer.pen.FingerPaintTool;

import java.io.File;
import java.util.ArrayList;

public abstract class DrawingOverlay extends OrientedPanel implements DrawingTool.HistoryListener {
	private static final String PREFS_NAME = "DRAWER";
	/**
	 * Preference keys for the stored thickness, pen type and highlight type.
	 */
	private static final String KEY_THICKNESS = "thickness", KEY_PEN_TYPE = "pen_type", KEY_HLT_TYPE = "hlt_type";

	private FingerPaintTool canvas;
	private SharedPreferences prefs;
	private PageManager pageState;
	private ViewGroup canvas_container;
	/**
	 * Set only through setAliner and used only by SaveDrawingTask, which disables this view while
	 * saving.
	 */
	private View aligner;

	public DrawingOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);

		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		pageState = PageManager.getInstance(context);
		// Prepares the photo-note and page-note directories through FileHelper at construction,
		// ahead of any save.
		FileHelper.createNoMediaDirectory(BookConfig.getPhotoNoteDir());
		FileHelper.createNoMediaDirectory(BookConfig.getPageNoteDir());
	}

	/**
	 * Every way out of the dialog (yes, no, cancel) posts Rating.ImmersiveRestore when
	 * immersive_used is set. Only "yes" clears the canvas.
	 */
	private void showDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMessage(getContext().getString(R.string.delete_drawing_confirm)).setCancelable(true);
		builder.setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				// clearDrawing trashes the canvas and then calls the subclass hook onCleared.
				clearDrawing();

				if (getContext().getResources().getBoolean(R.bool.immersive_used))
					EventBus.post(new Rating.ImmersiveRestore());
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(getContext().getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (getContext().getResources().getBoolean(R.bool.immersive_used))
					EventBus.post(new Rating.ImmersiveRestore());
				dialog.dismiss();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (getContext().getResources().getBoolean(R.bool.immersive_used))
					EventBus.post(new Rating.ImmersiveRestore());
			}
		});
		builder.show();
	}

	public abstract void init(View canvasContainer, int viewType);

	public abstract void attachCanvas(ViewGroup parent);

	/**
	 * Attaches with a null history listener.
	 */
	public boolean attachCanvas(ViewGroup parent, FrameLayout content) {
		return attachCanvas(parent, content, null);
	}
	/**
	 * True only when a canvas is attached and it reports an undoable step.
	 */
	protected boolean hasUndo() {
		return (canvas != null && canvas.canUndo()) ? true : false;
	}
	protected boolean canUndoNow() {
		return (canvas != null && canvas.canUndo())? true : false;
	}

	protected boolean hasRedo() {
		return (canvas != null && canvas.canRedo()) ? true : false;
	}
	protected void clearDrawing() {
		if (canvas != null) {
			canvas.trash();
			onCleared();
		}
	}

	/**
	 * Slide mode only disables the canvas. Curl mode calls onDetached, removes every view from the
	 * recorded container and drops that reference.
	 */
	public void detachCanvas() {
		if (BookConfig.isSlideMode() && canvas != null)
			canvas.setViewEnabled(false);

		if (BookConfig.isCurlMode()) {
			if (canvas != null) {
				canvas.onDetached();
			}
			if (canvas_container != null) {
				canvas_container.removeAllViews();
				canvas_container = null;
			}
		}
	}
	protected void redo() {
		if (canvas != null) {
			canvas.reDo();
		}
	}

	/**
	 * Asks for confirmation only when there is something to undo, and otherwise does nothing.
	 */
	protected void clearWithConfirm() {
		if (canvas != null && canvas.canUndo()) {
			showDeleteDialog();
		}
	}
	public abstract void onCleared();
	protected void undo() {
		if (canvas != null) {
			canvas.unDo();
		}
	}

	protected int getLastHighlight() {
		// default highlight color (translucent)
		return getSavedHighlight(0x50FC9DCE);
	}

	protected ArrayList<CanvasStorage.PathPoint> getLastLine() {
		if (canvas != null)
			return canvas.getLastLine();
		return null;
	}

	protected int getLastPen() {
		return getSavedPen(Color.BLACK);
	}

	/**
	 * The default of 13 is the middle step of the 5, 13, 25 cycle in nextThickness.
	 */
	protected float getLastThickness() {
		if (prefs != null) {
			return prefs.getFloat(KEY_THICKNESS, 13f);
		}
		return 13f;
	}

	protected int getPageNumber() {
		return pageState.getPageNumber();
	}

	/**
	 * Returns Color.TRANSPARENT when no canvas is attached.
	 */
	protected int getPen() {
		return (canvas != null) ? canvas.getPenType() : Color.TRANSPARENT;
	}

	/**
	 * ERROR with no canvas falls into onClosed's default branch, so no files or records change.
	 */
	public DrawingTool.CanvasState getState(String drawingPath) {
		if (canvas != null) {
			return canvas.getCanvasState(drawingPath);
		}
		return DrawingTool.CanvasState.ERROR;
	}

	protected float getThickness() {
		return (canvas != null) ? canvas.getThickness() : 0f;
	}

	public boolean isDrawn() {
		if (canvas != null)
			return canvas.isDrawn();
		return false;
	}

	/**
	 * DrawingLoadEvent is posted even when no canvas is attached.
	 */
	public void loadDrawing(String drawingPath) {
		if (canvas != null) {
			canvas.loadDrawing(drawingPath);
		}
		EventBus.post(new ViewEvents.DrawingLoadEvent());
	}

	public void onClosed() {
		// Locks on this panel so that a call from SaveDrawingTask's background thread and one from
		// onDetachedFromWindow cannot overlap.
		synchronized (this) {
			int pageNumber = pageState.getPageNumber();
			String pagePreviewPath = NotePaths.getPagePreviewPath(getContext(), pageNumber);
			String pageDrawingPath = NotePaths.getPageDrawingPath(getContext(), pageNumber);
			// ERASED removes the page's store entry, preview and drawing file. DRAWED records the
			// page, then writes the preview and the drawing. Any other state changes nothing.
			switch (getState(pageDrawingPath)) {
			case ERASED:
				DrawingStore.getInstance(getContext()).delete(BookConfig.BOOK_CODE, pageNumber);
				FileHelper.deleteFile(pagePreviewPath);
				FileHelper.deleteFile(pageDrawingPath);
				PagePreview.discardDrawingCache();
				break;
			case DRAWED:
				DrawingStore.getInstance(getContext()).insert(BookConfig.BOOK_CODE, pageNumber);
				savePreviewImage(pagePreviewPath);
				saveDrawing(pageDrawingPath);
				PagePreview.discardDrawingCache();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Hook called at the end of SaveDrawingTask, empty by default.
	 */
	public void onSaved() {
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Only a showing panel saves on detach, and the canvas gets onPreDetached before onClosed
		// reads its state.
		if (isShowing()) {
			if (canvas != null) {
				canvas.onPreDetached();
			}
			onClosed();
		}
	}

	public void onOpened() {
		String drawingPath = NotePaths.getPageDrawingPath(getContext(), pageState.getPageNumber());
		File saved = new File(drawingPath);
		// Loads only when a drawing file already exists for the page, so a page with no file posts
		// no DrawingLoadEvent.
		if (saved.exists()) {
			loadDrawing(drawingPath);
		}
	}

	public void saveDrawing(String drawingPath) {
		if (canvas != null) {
			canvas.saveDrawing(drawingPath);
		}
	}

	public void savePreviewImage(String previewPath) {
		if (canvas != null) {
			canvas.savePreview(previewPath);
		}
	}
	public void setAliner(View aliner) {
		this.aligner = aliner;
	}

	/**
	 * Stores under hlt_type but sets the same canvas pen type that setPen sets.
	 */
	protected void setHighlight(int penType) {
		if (prefs != null) {
			prefs.edit().putInt(KEY_HLT_TYPE, penType).apply();
		}
		if (canvas != null) {
			canvas.setPenType(penType);
		}
	}

	protected void setPen(int penType) {
		if (prefs != null) {
			prefs.edit().putInt(KEY_PEN_TYPE, penType).apply();
		}
		if (canvas != null) {
			canvas.setPenType(penType);
		}
	}

	/**
	 * The value is saved to preferences and applied to the canvas if one is attached.
	 */
	protected void setThickness(float th) {
		if (prefs != null) {
			prefs.edit().putFloat(KEY_THICKNESS, th).apply();
		}
		if (canvas != null) {
			canvas.setThickness(th);
		}
	}
	/**
	 * Cycles 5 to 13 to 25 and back to 5. nextThickness(13f) gives 25f, while 25f or any other
	 * value such as 7f gives 5f.
	 */
	protected float nextThickness(float thick) {

		if (thick == 5f) {
			thick = 13f;
		}

		else if (thick == 13f) {
			thick = 25f;
		}

		else {
			thick = 5f;
		}
		return thick;
	}

	protected int getSavedHighlight(int defaultValue) {
		if (prefs != null) {
			defaultValue = prefs.getInt(KEY_HLT_TYPE, defaultValue);
		}
		return defaultValue;
	}

	/**
	 * The first child is adopted only when it is a DrawingTool, and it must then be a
	 * FingerPaintTool for the cast to succeed. Otherwise the previous canvas is kept. The container
	 * is always recorded, Locks.PagingInterrupt is always posted, and the result is always true.
	 */
	public boolean attachCanvas(ViewGroup parent, FrameLayout content, DrawingTool.HistoryListener listener) {
		if (parent.getChildAt(0) instanceof DrawingTool) {
			canvas = (FingerPaintTool) parent.getChildAt(0);
			canvas.setViewEnabled(true);
			canvas.setCanvasListener(listener);
		}
		this.canvas_container = parent;

		// 저장된 필기내용의 불러오기
		if (BookConfig.isCurlMode()) {
			// Curl mode loads the saved page drawing here, while slide mode does not.
			onOpened();
		}
		// ReadToMeOverlay handles this event by blocking its automatic page turns until its next
		// onNewPage.
		EventBus.post(new Locks.PagingInterrupt());
		return true;
	}
	protected int getSavedPen(int defaultValue) {
		if (prefs != null) {
			defaultValue = prefs.getInt(KEY_PEN_TYPE, defaultValue);
		}
		return defaultValue;
	}

	protected void applyPenColor(DrawingTool.PenColor color, int alpha) {
		if (null != canvas) {
			canvas.setPenColor(color, alpha);
		}
	}

	/**
	 * Use this AsyncTask from child classes to save drawing.
	 */
	public class SaveDrawingTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Created in onPreExecute and dismissed in onPostExecute.
		 */
		private ImmersiveSpinnerDialog progressDialog;

		@Override
		protected Void doInBackground(Void... arg0) {
			// Runs onClosed's file and database writes off the main thread.
			onClosed();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (progressDialog != null)
				progressDialog.dismiss();
			// The aligner, disabled in onPreExecute, is re-enabled 700 ms after the save finishes.
			if(aligner != null)
				aligner.postDelayed(new Runnable() {
					@Override
					public void run() {
						aligner.setEnabled(true);
					}
				}, 700);
			if (isShowing())
				hide();
			onSaved();
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ImmersiveSpinnerDialog(getContext(), getContext().getResources()
							.getBoolean(R.bool.immersive_used));
			progressDialog.show();
			// onPreDetached runs on the main thread before doInBackground reads the canvas state.
			if(canvas != null)
				canvas.onPreDetached();
			if(aligner != null)
				aligner.setEnabled(false);
		}

	}

}
