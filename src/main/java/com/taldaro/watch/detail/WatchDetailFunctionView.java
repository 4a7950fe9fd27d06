/*
 * A like, bookmark and comment button row for one video. `set()` marks the like and bookmark
 * buttons as selected when the current user id appears in the video's like or bookmark user list,
 * and only then attaches the click listener. Clicks flip the selection at once and queue a delayed
 * message on a `VideoCommentHandler`; any pending message of the same kind is removed first, so
 * rapid taps collapse into one. `onFinishInflate` must run before `set()`, because it fills the
 * view fields that `set()` and the toggles use.
 */
package com.taldaro.watch.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.taldaro.model.Video;
import com.taldaro.tutorial.TutorialPrefs;
import com.taldaro.media.InputValidator;
import com.taldaro.session.LaunchStarter;
import com.taldaro.travalloon.R;
import com.taldaro.ui.ViewAnimations;
import com.taldaro.user.UserPrefs;
import com.taldaro.watch.WatchConstants;
import com.taldaro.watch.detail.lib.VideoCommentHandler;

public class WatchDetailFunctionView extends LinearLayout implements View.OnClickListener {
    private Context context;
    private VideoCommentHandler handler;
    private Video video;
    private ImageView goodEffect;
    private RelativeLayout goodWrapper;
    private RelativeLayout bookmarkWrapper;
    private RelativeLayout answerWrapper;

    /**
     * Two-argument constructor used for XML inflation; the handler is created here, so it exists
     * before any click can arrive.
     */
    public WatchDetailFunctionView( Context context, AttributeSet attrs ) {
        super( context, attrs );
        this.context = context;
        handler = new VideoCommentHandler(context);
    }

    /**
     * When `InputValidator.isBrowsingUser` reports true, nothing changes and `LaunchStarter.start`
     * is called instead. Requires `set()` to have given a non-null video, since `video.id` is
     * read.
     */
    private void toggleLike() {
        // Example: two taps within 600 ms first queue a message with 1, then remove it and queue
        // one with 3, so only the 3 reaches the handler.
        if (!InputValidator.isBrowsingUser( context )) {
            // Only the last toggle within the delay is sent
            handler.removeMessages( VideoCommentHandler.MSG_VIDEO_LIKE );

            // The selected state of the wrapper is the source of truth for the current like state,
            // not `isLiked()`.
            if (goodWrapper.isSelected()) {
                goodWrapper.setSelected( false );
                // The local `like_count` is adjusted immediately, ahead of the delayed message, so
                // later reads of this video see the new count.
                video.like_count--;
                handler.sendMessageDelayed(
                        handler.obtainMessage(
                                VideoCommentHandler.MSG_VIDEO_LIKE
                                , 3
                                , video.id )
                        , 600 );
            } else {
                goodWrapper.setSelected( true );
                video.like_count++;
                // The heart animation plays only when turning a like on.
                playGoodEffect();

                handler.sendMessageDelayed(
                        handler.obtainMessage(
                                VideoCommentHandler.MSG_VIDEO_LIKE
                                , 1
                                , video.id )
                        , 600 );
            }
        } else {
            LaunchStarter.start( context );
        }
    }

    /**
     * Works like `toggleLike`, but it does not touch any count and shows a one-time hint when a
     * bookmark is added.
     */
    private void toggleBookmark() {
        if (!InputValidator.isBrowsingUser( context )) {
            // Only the last toggle within the delay is sent
            handler.removeMessages( VideoCommentHandler.MSG_VIDEO_BOOKMARK );

            if (bookmarkWrapper.isSelected()) {
                bookmarkWrapper.setSelected( false );

                handler.sendMessageDelayed(
                        handler.obtainMessage(
                                VideoCommentHandler.MSG_VIDEO_BOOKMARK
                                , 3
                                , video.id )
                        , 600 );
            } else {
                bookmarkWrapper.setSelected( true );

                handler.sendMessageDelayed(
                        handler.obtainMessage(
                                VideoCommentHandler.MSG_VIDEO_BOOKMARK
                                , 1
                                , video.id )
                        , 600 );

                showBookmarkToast();
            }
        } else {
            LaunchStarter.start( context );
        }
    }

    /**
     * Compares the stored user id string with each bookmark user id written in decimal, so id 42
     * matches only "42". A null video or null list means not bookmarked.
     */
    private boolean isBookmarked() {
        if (video == null || video.bookmark_users == null) {
            return false;
        }

        for (int userId : video.bookmark_users) {
            if (UserPrefs.get( context ).equals( Integer.toString( userId ) )) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same matching as `isBookmarked`, over `like_users`.
     */
    private boolean isLiked() {
        if (video == null || video.like_users == null) {
            return false;
        }

        for (int userId : video.like_users) {
            if (UserPrefs.get( context ).equals( Integer.toString( userId ) )) {
                return true;
            }
        }

        return false;
    }

    /**
     * The toast appears only while the tutorial flag is true and then clears it, so it is seen
     * once until the flag is set again.
     */
    private void showBookmarkToast() {
        if (TutorialPrefs.get( context, "watch_bookmark_message" )) {
            Toast.makeText(context, R.string.watch_detail_register_bookmark, Toast.LENGTH_LONG).show();
            TutorialPrefs.set( context, "watch_bookmark_message", false );
        }
    }

    /**
     * Assumes the view's context is an `Activity`. The result comes back to that activity's
     * `onActivityResult` under `REQ_VIDEO_COMMENTS`, with the video id in the "video_id" extra.
     */
    private void openAnswer() {
        if (!InputValidator.isBrowsingUser( context )) {
            Intent intent = new Intent( context, WatchCommentActivity.class );
            intent.putExtra( "video_id", video.id );
            ((Activity) context).startActivityForResult( intent, WatchConstants.REQ_VIDEO_COMMENTS );
        } else {
            LaunchStarter.start( context );
        }
    }

    /**
     * The effect image is visible only while the animation runs: the listener shows it on start
     * and hides it on end.
     */
    private void playGoodEffect() {
        Animation good_effect_animation = AnimationUtils.loadAnimation( context, R.anim.good_effect );
        goodEffect.setAnimation( good_effect_animation );

        good_effect_animation.setAnimationListener( new Animation.AnimationListener() {
            @Override
            public void onAnimationStart( Animation animation ) {
                goodEffect.setVisibility( VISIBLE );
            }

            @Override
            public void onAnimationEnd( Animation animation ) {
                goodEffect.setVisibility( INVISIBLE );
            }

            @Override
            public void onAnimationRepeat( Animation animation ) {

            }
        } );
        good_effect_animation.start();
    }

    @Override
    public void onClick( View v ) {
        // The like and bookmark buttons get the jelly animation before their toggle; the comment
        // button opens the screen directly.
        switch (v.getId()) {
            case R.id.watch_detail_function_good_wrapper :
                ViewAnimations.jelly( goodWrapper );
                toggleLike();
                break;

            case R.id.watch_detail_function_bookmark_wrapper :
                ViewAnimations.jelly( bookmarkWrapper );
                toggleBookmark();
                break;

            case R.id.watch_detail_function_answer_wrapper :
                openAnswer();
                break;

        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Until this runs these fields are null, so `set()` called before inflation finishes would
        // fail.
        goodWrapper = (RelativeLayout) findViewById( R.id.watch_detail_function_good_wrapper );
        bookmarkWrapper = (RelativeLayout) findViewById( R.id.watch_detail_function_bookmark_wrapper );
        answerWrapper = (RelativeLayout) findViewById( R.id.watch_detail_function_answer_wrapper );
        goodEffect = (ImageView) findViewById( R.id.iv_watch_detail_good_effect );
    }

    /**
     * Listeners are attached here rather than at inflation, so taps before a video is bound do
     * nothing.
     */
    public void set( Video video ) {
        this.video = video;

        goodWrapper.setSelected( isLiked() );
        bookmarkWrapper.setSelected( isBookmarked() );

        goodWrapper.setOnClickListener( this );
        bookmarkWrapper.setOnClickListener( this );
        answerWrapper.setOnClickListener( this );
    }
}
