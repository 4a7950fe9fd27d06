/*
 * Hosts the book's page views and decides how they move and resize in response to touches and bus
 * events. Touches pass through one of two detectors, which capture a thumbnail on a pinch, post a
 * tap event or forward a double tap to the active paging controller. Both a curl and a slide
 * controller are built in onFinishInflate, and setPagingAnimation picks the one that receives
 * image updates, taps, scrolling and capture requests. Opening a panel sinks the page by raising
 * its top margin and shrinking its height, while a quiz or search keyboard shrinks the height
 * instead. The controller's sinked and rised flags record which change is in place so the restore
 * methods can undo it.
 */
package com.taldaro.viewer.main;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import com.taldaro.event.EventBus;
import com.taldaro.util.ShareUtils;
import com.taldaro.device.ScreenUtils;
import com.taldaro.viewer.BookConfig;
import com.taldaro.viewer.PageLayout;
import com.taldaro.viewer.data.PageManager;
import com.taldaro.viewer.data.PagingHandler;
import com.taldaro.viewer.events.Copyright;
import com.taldaro.viewer.events.Flag;
import com.taldaro.viewer.events.QuizState;
import com.taldaro.viewer.events.Search;
import com.taldaro.viewer.events.States;
import com.taldaro.viewer.main.curl.CurlController;
import com.taldaro.viewer.main.slider.PageSlider;
import com.taldaro.viewer.quizitem.ExerciseItem;
import com.taldaro.viewer.share.ScreenCaptureTask;
import com.taldaro.viewer.supplement.SupplementView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class BookContainer extends FrameLayout
{
	/**
	 * Subtracted in getSinkTo, so the page sinks 60 pixels less than the supplement panel's
	 * default height minus the page top margin.
	 */
	public static final int SINK_PADDING = 60;
	/**
	 * Milliseconds for the ValueAnimator; a sink requested without animation uses 0 instead.
	 */
	public static final int SINK_ANIMATION_DURATION = 320;
	public static final int RISE_ANIMATION_DURATION = 320;

	private Context context;
	private PageSlider slidePaging;
	private CurlController curlPaging;
	/**
	 * Either curlPaging or slidePaging, and null until setPagingAnimation runs; that call must
	 * come before quiz, search, panel-close and capture events arrive, since those paths call this
	 * field directly.
	 */
	private PagingController pagingController;

	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;

	public BookContainer(Context context, AttributeSet ats)
	{
		super(context, ats);
		this.context = context;

		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
		{
			private float scaleThreshold = 0.96f;
			private long lastCaptureTime = 0;

			@Override
			public void onScaleEnd(ScaleGestureDetector detector)
			{
				int currentPageNumber = PageManager.getInstance(context).getPageNumber();
				// Only a shrinking scale below 0.96, meaning fingers moving together, triggers a
				// capture.
				if (detector.getScaleFactor() < scaleThreshold && System.currentTimeMillis() > lastCaptureTime) {
					lastCaptureTime = System.currentTimeMillis() + 500;
					ShareUtils.thumbnail(context, currentPageNumber, BookConfig.ORIENTATION);
				}
			}
		});

		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e)
			{
				// A single tap becomes a Flag.SingleTap event only when BookConfig.isTravle() is
				// true, but the tap is consumed either way.
				if(BookConfig.isTravle()){
					EventBus.post(new Flag.SingleTap());
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e)
			{
				// Forwarded only outside landscape and only while the screen height equals
				// PageLayout.WINDOW_HEIGHT; returning false leaves the double tap unconsumed.
				if(BookConfig.ORIENTATION != Configuration.ORIENTATION_LANDSCAPE && pagingController != null) {
					if (ScreenUtils.getHeight(context) == PageLayout.WINDOW_HEIGHT) {
						pagingController.onDoubleTab(e.getX(), e.getY());
					}
				}
				return false;
			}
		});

		// A loaded bitmap goes to whichever controller is active when it arrives, and one arriving
		// before setPagingAnimation is dropped.
		PagingHandler.getInstance(context).addOnImageLoadListener((pageNumber, body) -> {
			if(pagingController != null){
				pagingController.onUpdate(pageNumber, body);
			}
		});
	}

	public ArrayList<ExerciseItem> getExerciseSubmitsFromPages(String key){
		return pagingController.getExerciseSubmitsFromPages(key);
	}

	/**
	 * Needs both controllers from onFinishInflate. The sinked and rised flags live in each
	 * controller, so after a switch the restore methods see the new controller's flags.
	 */
	public void setPagingAnimation(int mode){
		BookConfig.setPagingAnimation(mode);
		// 1000 selects the curl animation
		if(mode == BookConfig.PAGING_ANIMATION_CURL){
			slidePaging.disable();
			curlPaging.enable();
			pagingController = curlPaging;
		} else {
			curlPaging.disable();
			slidePaging.enable();
			pagingController = slidePaging;
		}
	}

	/**
	 * Container height captured when a sink starts; restoreLayout puts it back.
	 */
	private int savedHeight = 0;
	// One hex digit per open panel; the layout is restored only when all are closed
	private int stateFlags = 0;

	/**
	 * Only the first panel to open sinks the page, because each open handler sets its bit after
	 * this call, so a second panel finds stateFlags non-zero. The margin animates from 0 to
	 * getSinkTo() while the height becomes savedHeight minus that margin, keeping their sum at
	 * savedHeight.
	 */
	private void animateSink(boolean animate){
		if(stateFlags == 0) {
			if (pagingController != null && !pagingController.isSinked()) {
				ValueAnimator animator = ValueAnimator.ofInt(0, getSinkTo());
				savedHeight = getHeight();

				animator.addUpdateListener(animation -> {
					// Frames arriving after the controller stops being sinked are ignored, so a
					// restore during the animation is not overwritten.
					if (pagingController != null && pagingController.isSinked()) {
						int value = (int) animation.getAnimatedValue();
						setLayoutMargins(value, savedHeight - value);
					}
				});

				animator.setDuration(animate ? SINK_ANIMATION_DURATION : 0).start();
				pagingController.setSinked(true);
				PageManager.getInstance(context).setSinked(true);
			}
		}
	}

	/**
	 * Shrinks the height over RISE_ANIMATION_DURATION, e.g. from 1200 to 700 for a 500-pixel
	 * keyboard; a call while already risen does nothing.
	 */
	private void animateRise(int keyboardHeight){
		if(!pagingController.isRised()){
			ValueAnimator animator = ValueAnimator.ofInt(getHeight(), getHeight() - keyboardHeight);

			animator.addUpdateListener(animation-> setLayoutParam((int)animation.getAnimatedValue()));
			animator.setDuration(RISE_ANIMATION_DURATION).start();

			pagingController.setKeyboardHeight(keyboardHeight);
			pagingController.setRised(true);
		}
	}

	/**
	 * With the image and the sheet both open, stateFlags is 0x11; closing the image leaves 0x10,
	 * so the page stays sunk until the sheet closes too.
	 */
	private void restoreLayout(){
		if(stateFlags == 0) {
			if (pagingController.isSinked()) {
				setLayoutMargins(0, savedHeight);
				pagingController.setSinked(false);
				PageManager.getInstance(context).setSinked(false);
			}
			// The block above clears sinked, so this reset to WINDOW_HEIGHT with zero margin runs
			// after an undone sink unless a keyboard rise is still in place.
			if(!pagingController.isSinked() && !pagingController.isRised()){
				setLayoutMargins(0, PageLayout.WINDOW_HEIGHT);
			}
		}
	}

	/**
	 * Adds the given height back at once without animation, so 700 plus 500 returns to 1200; this
	 * relies on the caller passing the height animateRise used.
	 */
	private void restoreFromRise(int keyboardHeight){
		if(pagingController.isRised()) {
			setLayoutParam(getHeight() + keyboardHeight);
			pagingController.setRised(false);
		}
		if(!pagingController.isSinked() && !pagingController.isRised()){
			setLayoutMargins(0, PageLayout.WINDOW_HEIGHT);
		}
	}
	
	/**
	 * Negative heights clamp to 0, and nothing happens before layout params exist.
	 */
	private void setLayoutParam(int height){
		LayoutParams params = (LayoutParams) getLayoutParams();
		if(params != null){
			params.height = Math.max(0, height);
			setLayoutParams(params);
		}
	}

	/**
	 * Top margin and height change in one setLayoutParams call.
	 */
	private void setLayoutMargins(int sink, int height){
		LayoutParams params = (LayoutParams) getLayoutParams();
		if(params != null){
			params.topMargin = sink;
			params.height = Math.max(0, height);
			setLayoutParams(params);
		}
	}

	private void scrollPage(int y){
		pagingController.scrollTo(y);
	}

	private int getSinkTo()
	{
		return SupplementView.getDefaultHeight(context) - PageLayout.MARGIN_TOP - SINK_PADDING;
	}

	/**
	 * Rises first, then scrolls the page so the quiz at quizY stays in view.
	 */
	@Subscribe public void onAnsweringQuiz(QuizState.KeyboardState state){
		if(state.isAnswering){
			animateRise(state.keyboardHeight);
			scrollPage(state.quizY);
		} else {
			restoreFromRise(state.keyboardHeight);
		}
	}

	/**
	 * In curl mode the task captures the full page through PageManager; otherwise it captures the
	 * active controller's current view.
	 */
	@Subscribe public void onCaptureCurrentPage(Copyright event){
		String copyRight = event.copyright;
		if(BookConfig.isCurlMode()){
			new ScreenCaptureTask(context, true).setCopyRight(copyRight).execute();
		} else {
			new ScreenCaptureTask(context, pagingController.getCurrentView()).setCopyRight(copyRight).execute();
		}
	}

	@Subscribe public void onCloseAnswerSheet(QuizState.SheetClose event){
		// Clears the second hex digit, which holds the 0x10 set by onOpenAnswerSheet, so 0x11
		// becomes 0x01.
		stateFlags = stateFlags & 0x11111101;
		restoreLayout();
	}

	@Subscribe public void onCloseReferenceImage(States.ImageClose event){
		// Clears the lowest hex digit, the 0x1 set by onOpenReferenceImage.
		stateFlags = stateFlags & 0x11111110;
		restoreLayout();
	}

	@Subscribe public void onCloseReferenceVideo(States.AnimateState event){
		// Clears the third hex digit, the 0x100 set by onOpenReferenceVideo.
		stateFlags = stateFlags & 0x11111011;
		restoreLayout();
	}

	/**
	 * Takes no Configuration, so it is not the View callback and the owner must call it; the
	 * controller is rebuilt by disable and enable, then the height is reset.
	 */
	public void onConfigurationChanged(){
		if(pagingController != null){
			pagingController.disable();
			pagingController.enable();
			setLayoutParam(PageLayout.WINDOW_HEIGHT);
		}
	}

	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		if(pagingController != null) { pagingController.disable(); }
		// Pairs with registration in onAttachedToWindow, so the @Subscribe handlers receive events only
		// while attached.
		EventBus.unregister(this);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		EventBus.register(this);
	}

	@Override
	public void onFinishInflate()
	{
		super.onFinishInflate();
		// Built once the children are inflated, each given this container.
		curlPaging = new CurlController(context, this);
		slidePaging = new PageSlider(context, this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event){
		// One pointer goes to tap detection and two are ignored; three or more feed the scale
		// detector, so the thumbnail pinch needs at least three fingers.
		switch(event.getPointerCount()){
			case 1:{
				gestureDetector.onTouchEvent(event);
				break;
			}
			case 2:{
				break;
			}
			default:{
				scaleDetector.onTouchEvent(event);
			}
		}
		// Never intercepts, so children still get every touch while the detectors only observe.
		return false;
	}

	/**
	 * animateSink runs before the bit is set, so it sees only panels that were already open.
	 */
	@Subscribe public void onOpenAnswerSheet(QuizState.SheetOpen event){
		animateSink(event.animate);
		stateFlags = stateFlags | 0x10;
	}

	@Subscribe public void onOpenReferenceImage(States.ImageSet event){
		animateSink(event.animate);
		stateFlags = stateFlags | 0x1;
	}

	@Subscribe public void onOpenReferenceVideo(States.VideoRequest event){
		animateSink(event.animate);
		stateFlags = stateFlags | 0x100;
	}

	/**
	 * The owner forwards lifecycle calls here; they reach the active controller only.
	 */
	public void onPause(){
		if(pagingController != null){
			pagingController.onPause();
		}
	}

	public void onResume(){
		if(pagingController != null) {
			pagingController.onResume();
		}
	}

	/**
	 * Handled like the quiz keyboard, but without scrolling.
	 */
	@Subscribe public void onWordSearching(Search.SearchState state){
		if(state.searching){
			animateRise(state.keyboardHeight);
		} else {
			restoreFromRise(state.keyboardHeight);
		}
	}
}
