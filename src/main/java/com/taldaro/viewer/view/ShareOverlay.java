/*
 * Captures the current page into AppConstants.SHARE_CAPTURE_FILE and either hands it to ShareUtils
 * for email or image sharing, or loads it into an ImageView. Capturing runs on new threads, with
 * an ImmersiveSpinnerDialog shown for the share paths. mainHandler chains a flow:
 * MSG_SAVE_USER_INFO shows progress and forwards to MSG_SEND_FB_FEED, which hides progress and
 * sends MSG_REQUEST_POPUP to reach the PopupListener. pageGenerator is set only by
 * setPageGenerator and is used directly by every capture and by getSubject.
 */
package com.taldaro.viewer.view;


import com.taldaro.travalloon.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.taldaro.AppConstants;
import com.taldaro.util.ShareUtils;
import com.taldaro.view.ImmersiveSpinnerDialog;
import com.taldaro.viewer.BookConfig;
import com.taldaro.viewer.data.PageCapture;
import com.taldaro.viewer.data.PageManager;

/**
 * Share UI Overlay.
 * 
 * <ul>
 * <li>call setPageGenerator() at creation time
 * <li>call setPopupListener() at creation time
 * </ul>
 * 
 */
@SuppressLint("HandlerLeak")
public abstract class ShareOverlay extends OrientedAlignedPanel {
	/**
	 * Called from mainHandler on MSG_REQUEST_POPUP.
	 */
	public interface PopupListener {
		void onRequestPopup();
	}

	public interface PostingListener {
		void onPostingDone();
	}

	public static final int MSG_REQUEST_POPUP = 5000;

	public static final int MSG_SAVE_USER_INFO = 5001;

	public static final int MSG_SEND_FB_FEED = 5002;

	/** Handle a capture image done. */
	public static final int MSG_CAPTURE_DONE = 5003;

	/**
	 * Used only when container_used is set, with the app_code string appended.
	 */
	private static final String SHARE_URL_PREFIX = "http://reader.example/apps/travel?id=";

	/**
	 * Kept apart from the 5000-range codes because these go to progressHandler instead of
	 * mainHandler.
	 */
	private static final int MSG_SHOW_PROGRESS = 10000, MSG_HIDE_PROGRESS = 10001;

	private PopupListener popupListener;
	private PageManager pageGenerator;
	private String shareText;
	private Context context;
	/**
	 * Response to Share flow by user flow.
	 */
	protected Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REQUEST_POPUP:
				if (popupListener != null) {
					popupListener.onRequestPopup();
				}
				break;

			// msg.obj must be an ImageView, and the image is reloaded from the capture file.
			case MSG_CAPTURE_DONE:
				((ImageView) msg.obj).setImageURI(Uri.parse(AppConstants.SHARE_CAPTURE_FILE));
				break;

			case MSG_SEND_FB_FEED:
				// Each stage hops through a new thread that posts the next message back, so the
				// stages run in turn.
				new Thread() {
					@Override
					public void run() {
						progressHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
						Message.obtain(mainHandler, MSG_REQUEST_POPUP).sendToTarget();
					}
				}.start();
				break;

			case MSG_SAVE_USER_INFO:
				final Object userInfo = msg.obj;
				new Thread() {
					@Override
					public void run() {
						progressHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
						Message.obtain(mainHandler, MSG_SEND_FB_FEED, userInfo).sendToTarget();
					}
				}.start();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Shows and hides the progress dialog on the main thread.
	 */
	private Handler progressHandler = new Handler() {
		// Holds the spinner from the latest MSG_SHOW_PROGRESS, which MSG_HIDE_PROGRESS dismisses.
		private ImmersiveSpinnerDialog spinnerImage;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_PROGRESS:
				spinnerImage = new ImmersiveSpinnerDialog(getContext(), getContext().getResources()
						.getBoolean(R.bool.immersive_used));
				spinnerImage.show();
				break;
			case MSG_HIDE_PROGRESS:
				if (spinnerImage != null)
					spinnerImage.dismiss();
				break;
			}
		}
	};

	public ShareOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Return URL for sharing BookLink
	 */
	public String getShareLinkUrl() {
		// With container_used set, the link is the prefix plus app_code; otherwise BookConfig
		// supplies it.
		if (context.getResources().getBoolean(R.bool.container_used)) {
			return SHARE_URL_PREFIX + context.getString(R.string.app_code);
		}
		return BookConfig.getShareLinkUrl();
	}

	/**
	 * Example: at page index 4 the subject ends in "p5", the page number plus one.
	 */
	protected String getSubject() {
		return BookConfig.BOOK_NAME + " for Android" + " ( " + getShareLinkUrl() + " ) p"
				+ (pageGenerator.getPageNumber() + 1);
	}

	/**
	 * Always passes the "sns_tag" id, and the PageManager argument is not kept, so
	 * setPageGenerator is still needed.
	 */
	public void init(PageManager pagePlayer, View alignSrc, int viewType) {
		super.init(alignSrc, viewType, R.id.sns_wrapper, findResourceId("sns_tag"));
	}

	protected void setPageGenerator(PageManager pageGenerator) {
		this.pageGenerator = pageGenerator;
	}

	protected void setPopupListener(PopupListener listener) {
		this.popupListener = listener;
	}

	/**
	 * Shows a cancelable spinner, then on a new thread writes the capture and passes the file to
	 * ShareUtils. translateMode goes to takeCapture.
	 */
	protected void shareEmail(final String subject, final String shareText, boolean translateMode) {
		final ImmersiveSpinnerDialog progressDialog = new ImmersiveSpinnerDialog(getContext(), getContext()
				.getResources().getBoolean(R.bool.immersive_used));
		progressDialog.show();
		progressDialog.setCancelable(true);

		new Thread(new Runnable() {
			@Override
			public void run() {
				// The capture file must be written before ShareUtils reads that same path.
				PageCapture.take(pageGenerator.takeCapture(translateMode), AppConstants.SHARE_CAPTURE_FILE);
				ShareUtils.shareEmail(getContext(), subject, shareText, AppConstants.SHARE_CAPTURE_FILE);
				progressDialog.dismiss();
			}
		}).start();

	}

	/**
	 * Same flow as shareEmail but sends the file through ShareUtils.shareImage.
	 */
	protected void shareImage(final String subject, final String shareText, boolean translateMode) {
		final ImmersiveSpinnerDialog progressDialog = new ImmersiveSpinnerDialog(getContext(), getContext()
				.getResources().getBoolean(R.bool.immersive_used));
		progressDialog.show();
		progressDialog.setCancelable(true);

		new Thread(new Runnable() {
			@Override
			public void run() {
				PageCapture.take(pageGenerator.takeCapture(translateMode), AppConstants.SHARE_CAPTURE_FILE);
				ShareUtils.shareImage(getContext(), subject, shareText, AppConstants.SHARE_CAPTURE_FILE);
				progressDialog.dismiss();
			}
		}).start();
	}

	/**
	 * The handler must handle MSG_CAPTURE_DONE as mainHandler does, which loads the file into
	 * target.
	 */
	protected void captureInto(final Handler handler, final ImageView target, boolean translateMode) {
		new Thread() {
			@Override
			public void run() {
				PageCapture.take(pageGenerator.takeCapture(translateMode), AppConstants.SHARE_CAPTURE_FILE);
				Message.obtain(handler, MSG_CAPTURE_DONE, target).sendToTarget();
			}
		}.start();
	}

	/**
	 * Runs on the calling thread, unlike the other capture methods.
	 */
	protected void captureScreen(boolean translateMode) {

		PageCapture.take(pageGenerator.takeCapture(translateMode), AppConstants.SHARE_CAPTURE_FILE);
	}
	
	
}
