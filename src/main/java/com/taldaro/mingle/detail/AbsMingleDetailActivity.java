/*
 * Base screen for mingle question details. loadDetail fetches a question through UserApi, parses
 * the question and its answers from the same JSON, and passes them to the subclass's
 * onDetailLoaded. Two flags gate user actions: a click lock that clears three seconds after
 * unlockClick, and actionInProgress, which beginLoading and endLoading set and clear around
 * paging. Helpers bind the author header and the tag chips, and start the answer and edit screens
 * with request codes whose results the subclasses handle.
 */
package com.taldaro.mingle.detail;

import static com.taldaro.mingle.MingleConstants.PARAM_POST;
import static com.taldaro.mingle.MingleConstants.PARAM_POST_ID;
import static com.taldaro.mingle.MingleConstants.REQ_EDIT_POST;
import static com.taldaro.mingle.MingleConstants.REQ_REGISTER_COMMENT;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.taldaro.api.ApiRequests;
import com.taldaro.api.ResultParser;
import com.taldaro.api.UserApi;
import com.taldaro.media.DateFormatter;
import com.taldaro.media.InputValidator;
import com.taldaro.model.Post;
import com.taldaro.model.QuestionItem;
import com.taldaro.mingle.detail.lib.TagSelectDialog;
import com.taldaro.mingle.register.MingleEditPostActivity;
import com.taldaro.mingle.register.MingleNewCommentActivity;
import com.taldaro.profile.ProfileHelper;
import com.taldaro.session.LaunchStarter;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;
import com.taldaro.util.ShareUtils;
import com.taldaro.device.NetworkUtils;
import com.taldaro.view.ImmersiveSpinnerDialog;
import com.taldaro.view.ProfileView;
import com.taldaro.view.TraceCompatActivity;
import com.taldaro.view.TvFlowLayout;
import com.taldaro.wrapper.Baskia;

import java.util.ArrayList;

abstract public class AbsMingleDetailActivity extends TraceCompatActivity {

    private static final int ANSWER_TYPE = 2;
    private static final int DEFAULT_TYPE = 3;
    /**
     * Delay in milliseconds between unlockClick and the click lock actually clearing.
     */
    private static final int DEBOUNCE_DELAY_MILLIS = 3000;
    protected boolean actionInProgress = false;
    protected boolean isLastPage;
    private boolean clickLocked = false;
    private ImmersiveSpinnerDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ImmersiveSpinnerDialog(this);
    }

    protected boolean isActionAllowed() {
        // An action may run only when neither the click lock nor a load in progress is active.
        return !clickLocked && !actionInProgress;
    }

    protected void lockClick() {
        clickLocked = true;
    }

    protected void unlockClick() {
        // The lock clears only after the delay, so clicks in the next three seconds are still
        // refused.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                clickLocked = false;
            }
        }, DEBOUNCE_DELAY_MILLIS);
    }

    protected void showProgress() {
        // The checks stop the dialog from being shown twice or dismissed when it is not showing;
        // progressDialog is null until onCreate runs.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    protected void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected boolean isScrolledToEnd(int firstVisibleItem, int visibleItemCount, int changedFilterSize) {
        // True once the last visible row reaches the list size: first 15, visible 5 and size 20
        // gives 20 >= 20. An empty list is never at its end.
        return changedFilterSize > 0 && (firstVisibleItem + visibleItemCount) >= changedFilterSize;
    }

    abstract protected void shareQuestion();

    protected boolean canLoadMore() {
        // Paging needs another page to exist and no click lock or load in progress.
        return !isLastPage && isActionAllowed();
    }

    protected void beginLoading() {
        // Setting this also makes isActionAllowed false until endLoading, which blocks other
        // actions during the load.
        actionInProgress = true;
    }

    protected void endLoading() {
        actionInProgress = false;
    }

    protected PopupMenu createMoreMenu(View clickedView, int userId) {
        final PopupMenu popupMenu = new PopupMenu(this, clickedView);
        popupMenu.inflate(R.menu.ask_detail_more_menu);
        // When a stored user id exists and differs from the author, the menu items at indexes 2
        // and 3 are hidden. With no stored id, all items stay visible. The indexes depend on the
        // order in the menu resource.
        if (UserPrefs.get(this) != null && !UserPrefs.get(this).equals(Integer.toString(userId))) {
            MenuItem editMenu = popupMenu.getMenu().getItem(3);
            popupMenu.getMenu().getItem(2).setVisible(false);
            editMenu.setVisible(false);
        }
        return popupMenu;
    }

    protected void bindHeaderTop(View rootView, final QuestionItem question) {
        final ProfileView profile = (ProfileView) rootView.findViewById(R.id.iv_user_image);
        final TextView authorName = (TextView) rootView.findViewById(R.id.tv_ask_user_name);
        final TextView createdTime = (TextView) rootView.findViewById(R.id.tv_ask_created_time);
        // Tapping the author area opens that user's profile, using the user id as a string and the
        // name.
        rootView.findViewById(R.id.ask_detail_question_user_inform_wrapper)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProfileHelper.showProfile(
                                AbsMingleDetailActivity.this,
                                Integer.toString(question.user_id),
                                question.name
                        );
                    }
                });

        Baskia.load(this, profile, question.profile_image, R.drawable.person_image_empty);
        authorName.setText(question.first_name);
        createdTime.setText(DateFormatter.getCreatedTime(this, question.created_date));
        // A non-empty verify_type marks a verified author, who gets the crown border and the
        // badge.
        if (!TextUtils.isEmpty(question.verify_type)) {
            profile.setBorder(R.drawable.ask_user_crown);
            profile.setBadge(question.verify_badge);
        }
    }

    protected Spanned getAnswerCountText(int count) {
        // Chooses the singular or the plural string, then runs it through Html.fromHtml so markup
        // in the resource is rendered.
        return Html.fromHtml(InputValidator.isSingular(count) ?
                this.getString(R.string.ask_detail_answer, count) :
                this.getString(R.string.ask_detail_answers, count));
    }

    protected void loadDetail(final int postId) {
        // Without a connection only a toast is shown and no request is made.
        if (NetworkUtils.isConnected(this)) {
            showProgress();
            UserApi.requestQuestionDetail(
                    this, postId,
                    new ApiRequests.ResponseCallback() {
                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            //deleted contents message and close
                            if (errorCode == 1011) {
                                Toast.makeText(
                                        getApplicationContext(),
                                        R.string.ask_detail_question_delete,
                                        Toast.LENGTH_LONG
                                ).show();
                                finish();
                            } else {
                                ApiRequests.handleRESTError(getApplicationContext(), errorCode);
                            }
                            hideProgress();
                        }

                        @Override
                        public void onSuccess(String rawJSON) {
                            // Both parsers read the same raw response: one gets the question and
                            // the other the answer list.
                            QuestionItem question = ResultParser.parseQuestionDetail(rawJSON);
                            ArrayList<Post> answerList = ResultParser.parseAnswerList(rawJSON);
                            onDetailLoaded(question, answerList);
                            hideProgress();
                        }
                    });
        } else {
            Toast.makeText(
                    this,
                    R.string.network_connection_error,
                    Toast.LENGTH_LONG
            ).show();
        }
    }

    abstract protected void onDetailLoaded(QuestionItem question, ArrayList<Post> answerList);

    protected void writeAnswer(int postId) {
        // Browsing users are sent to LaunchStarter instead of the answer editor; a written answer
        // comes back under REQ_REGISTER_COMMENT.
        if (!InputValidator.isBrowsingUser(this)) {
            Intent intent = new Intent(this, MingleNewCommentActivity.class);
            intent.putExtra(PARAM_POST_ID, postId);
            startActivityForResult(intent, REQ_REGISTER_COMMENT);
        } else {
            LaunchStarter.start(this);
        }
    }

    protected void modifyQuestion(QuestionItem question) {
        Intent intent = new Intent(this, MingleEditPostActivity.class);
        // The whole question is passed as the PARAM_POST extra, and the edit result comes back
        // under REQ_EDIT_POST.
        intent.putExtra(PARAM_POST, question);
        startActivityForResult(intent, REQ_EDIT_POST);
    }

    protected void bindHeaderBottom(View rootView, final QuestionItem question) {
        TvFlowLayout tagWrapper = (TvFlowLayout) rootView.findViewById(R.id.ask_detail_tag_wrapper);
        // Old chips are removed first so that binding again does not duplicate the tags.
        tagWrapper.removeAllViews();
        for (final String tag : question.tags) {
            addTagView(tagWrapper, tag);
        }
    }

    private void addTagView(TvFlowLayout container, final String tag) {
        TextView tagTextView = (TextView) LayoutInflater.from(this)
                .inflate(R.layout.ask_detail_question_tag_text, container, false);
        tagTextView.setText(tag);
        tagTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Members get the tag dialog for that tag; browsing users are sent to
                // LaunchStarter.
                if (!InputValidator.isBrowsingUser(getApplicationContext())) {
                    new TagSelectDialog(AbsMingleDetailActivity.this, tag).show();
                } else {
                    LaunchStarter.start(AbsMingleDetailActivity.this);
                }
            }
        });
        container.addView(tagTextView);
    }

    protected void shareLink(String link) {
        ShareUtils.shareLink(this, link);
    }
}
