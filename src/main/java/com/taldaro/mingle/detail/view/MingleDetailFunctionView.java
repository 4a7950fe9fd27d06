/*
 * Action row for a question offering like, comment and bookmark. setQuestion picks the like label,
 * icon and effect image by the item's type. It also selects the like and bookmark buttons when the
 * stored user id appears in the item's user lists. Each tap flips the button state at once and
 * queues a delayed message on a QuestionActionHandler, cancelling any pending message of the same
 * kind first, so rapid taps collapse into one message carrying the final state. Users for whom
 * isBrowsingUser is true are sent to LaunchStarter instead.
 */
package com.taldaro.mingle.detail.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldaro.media.InputValidator;
import com.taldaro.mingle.MingleCategoryUtil;
import com.taldaro.mingle.detail.lib.QuestionActionHandler;
import com.taldaro.mingle.register.MingleNewCommentActivity;
import com.taldaro.model.QuestionItem;
import com.taldaro.session.LaunchStarter;
import com.taldaro.travalloon.R;
import com.taldaro.tutorial.TutorialPrefs;
import com.taldaro.ui.ViewAnimations;
import com.taldaro.user.UserPrefs;

public class MingleDetailFunctionView extends LinearLayout implements View.OnClickListener {

    private Context context;
    private TextView        goodCountView;
    private RelativeLayout  goodWrapper, bookmarkWrapper;
    private ImageView       goodEffectView;
    /**
     * One handler serves both like and bookmark messages; they are told apart by what, so
     * cancelling one kind leaves the other pending.
     */
    private QuestionActionHandler likeHandler;
    /**
     * Must be set through setQuestion before any button is tapped, since every action reads its
     * id.
     */
    private QuestionItem questionItem;

    public MingleDetailFunctionView (Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.likeHandler = new QuestionActionHandler(context);
    }

    // Messages: what 20000 = like, 20001 = bookmark; arg1 1 = add, 3 = cancel
    private void toggleLike() {
        if (!InputValidator.isBrowsingUser(context)) {
            // Dropping the pending like message means a like and an unlike within 600 ms leave
            // only the unlike message, and the handler never receives the add.
            likeHandler.removeMessages(QuestionActionHandler.MSG_QUESTION_LIKE);

            if (goodWrapper.isSelected()) {
                goodWrapper.setSelected(false);
                // The local count changes together with the selection so the item matches the
                // shown state before the handler runs.
                questionItem.like_count--;
                // arg1 selects the action and arg2 carries the question id.
                Message msg = likeHandler.obtainMessage(QuestionActionHandler.MSG_QUESTION_LIKE,
                        3,
                        questionItem.id);
                likeHandler.sendMessageDelayed(msg, 600L);

            } else {
                goodWrapper.setSelected(true);
                questionItem.like_count++;
                playGoodEffect();

                Message msg = likeHandler.obtainMessage(QuestionActionHandler.MSG_QUESTION_LIKE,
                        1,
                        questionItem.id);
                likeHandler.sendMessageDelayed(msg, 600L);
            }
        } else {
            LaunchStarter.start(context);
        }
    }

    private void toggleBookmark(){
        if (!InputValidator.isBrowsingUser(context)) {
            likeHandler.removeMessages(QuestionActionHandler.MSG_QUESTION_BOOKMARK);

            if (bookmarkWrapper.isSelected()) {
                bookmarkWrapper.setSelected(false);

                Message msg = likeHandler.obtainMessage(QuestionActionHandler.MSG_QUESTION_BOOKMARK,
                        3,
                        questionItem.id);
                likeHandler.sendMessageDelayed(msg, 600L);
            } else {
                bookmarkWrapper.setSelected(true);

                Message msg = likeHandler.obtainMessage(QuestionActionHandler.MSG_QUESTION_BOOKMARK,
                        1,
                        questionItem.id);
                likeHandler.sendMessageDelayed(msg, 600L);

                showBookmarkMessage();
            }
        } else {
            LaunchStarter.start(context);
        }
    }

    private void showBookmarkMessage(){
        // The toast shows only while the preference is true, and the flag is then cleared, so
        // later bookmarks stay silent.
        if(TutorialPrefs.get(context, "mingle_bookmark_message")){
            Toast.makeText(context, R.string.mingle_detail_register_bookmark, Toast.LENGTH_LONG).show();
            TutorialPrefs.set(context, "mingle_bookmark_message", false);
        }
    }

    private void openCommentActivity(){
        if(!InputValidator.isBrowsingUser(context)){
            Intent intent = new Intent(context, MingleNewCommentActivity.class);
            // The question id goes under post_id, and because the context is cast to Activity, the
            // result returns to the hosting activity's onActivityResult.
            intent.putExtra("post_id", questionItem.id);
            ((Activity) context).startActivityForResult(intent,
                    5002);
        } else {
            LaunchStarter.start(context);
        }
    }

    private void playGoodEffect() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.good_effect);
        goodEffectView.setAnimation(animation);
        // The effect image is visible only while the animation runs; the listener hides it again
        // when it ends.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                goodEffectView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                goodEffectView.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animation.start();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detail_function_good_wrapper:
                // The jelly animation runs on every tap, including for browsing users who are then
                // redirected.
                ViewAnimations.jelly(goodWrapper);
                toggleLike();
                break;
            case R.id.detail_function_answer_wrapper:
                openCommentActivity();
                break;
            case R.id.detail_function_bookmark_wrapper:
                ViewAnimations.jelly(bookmarkWrapper);
                toggleBookmark();
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        goodWrapper     = (RelativeLayout)  findViewById(R.id.detail_function_good_wrapper);
        goodWrapper.setOnClickListener(this);
        goodCountView   = (TextView)        findViewById(R.id.tv_question_good);
        bookmarkWrapper = (RelativeLayout)  findViewById(R.id.detail_function_bookmark_wrapper);
        bookmarkWrapper.setOnClickListener(this);
        // The answer button needs no field because it only forwards clicks.
        findViewById(R.id.detail_function_answer_wrapper).setOnClickListener(this);
        goodEffectView  = (ImageView)       findViewById(R.id.iv_ask_detail_good_effect);
    }

    public void setQuestion(QuestionItem item) {
        questionItem = item;
        goodCountView.setText(MingleCategoryUtil.getGoodTextRes(item.type));
        goodCountView.setCompoundDrawablesWithIntrinsicBounds(
                MingleCategoryUtil.getGoodDrawableRes(item.type),
                0, 0, 0);
        goodEffectView.setImageResource(MingleCategoryUtil.getGoodEffectRes(item.type));

        // Selection comes from the item's user lists, not from earlier taps, so setting a new item
        // resets both buttons.
        goodWrapper.setSelected(isLiked(item));
        bookmarkWrapper.setSelected(isBookmarked(item));
    }

    private boolean isBookmarked(QuestionItem item) {

        if (item != null) {
            // Ids are compared as strings, so a stored user id of 42 matches a list entry of 42; a
            // null stored id, a null or empty list, or a null item all give false.
            if (item.bookmark_users != null && item.bookmark_users.size() > 0) {
                String userId = UserPrefs.get(context);
                for (int bookmarkUserId : item.bookmark_users) {
                    if (userId != null && userId.equals(Integer.toString(bookmarkUserId))){
                        return true;
                    }
                }
            }
        }

        return false;
    }

    private boolean isLiked(QuestionItem item) {

        if (item != null) {
            // Uses the same string comparison as isBookmarked, applied to like_users.
            if (item.like_users != null && item.like_users.size() > 0) {
                String userId = UserPrefs.get(context);
                for (int bookmarkUserId : item.like_users) {
                    if (userId != null && userId.equals(Integer.toString(bookmarkUserId))){
                        return true;
                    }
                }
            }
        }

        return false;
    }
}
