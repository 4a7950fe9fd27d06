/*
 * Shows one question with its answers, loading further pages of answers as the user scrolls. The
 * base class's loadDetail fetches the question, and onDetailLoaded binds it into a list header and
 * puts a CommentAdapter over the answers list. Scrolling to the end calls request, whose response
 * comes back through onSuccess or onError. The answers list and answerCount are shared by the
 * paging callbacks, the event-bus handlers and the edit results, and every change is pushed back
 * with setComments plus notifyDataSetChanged. onDetailLoaded must run first, because the handlers
 * that touch the adapter or the header views rely on what it binds.
 */
package com.taldaro.mingle.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.taldaro.api.ApiRequests;
import com.taldaro.api.ApiUrls;
import com.taldaro.api.RestfulListener;
import com.taldaro.api.ResultParser;
import com.taldaro.m.model.ContentHolders;
import com.taldaro.media.InputValidator;
import com.taldaro.media.TextHelper;
import com.taldaro.media.ToastHelper;
import com.taldaro.mingle.MingleConstants;
import com.taldaro.model.Post;
import com.taldaro.model.QuestionItem;
import com.taldaro.device.NetworkUtils;
import com.taldaro.event.EventBus;
import com.taldaro.mingle.MingleCategoryUtil;
import com.taldaro.mingle.detail.adapter.CommentAdapter;
import com.taldaro.mingle.detail.lib.MingleFacebookShareActivity;
import com.taldaro.mingle.detail.lib.QuestionDeleteDialog;
import com.taldaro.mingle.detail.view.MingleDetailContentsView;
import com.taldaro.mingle.detail.view.MingleDetailFunctionView;
import com.taldaro.mingle.detail.view.MingleDetailListView;
import com.taldaro.session.LaunchStarter;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class MingleDetailActivity extends AbsMingleDetailActivity
    implements View.OnClickListener,
    PopupMenu.OnMenuItemClickListener,
    RestfulListener {

  private Toolbar toolbar;
  private ImageView moreButton;
  private PopupMenu popupMenu;

  private MingleDetailListView listView;
  private View questionHeaderView;
  private View footerView;
  private TextView goodCountView;
  private TextView answerCountView;
  private LinearLayout answerCountWrapper;

  /**
   * Latest loaded question; the more menu, sharing and writing an answer read from it.
   */
  private QuestionItem question;
  /**
   * The same list instance is handed to the adapter, appended to by paging and edited in place by
   * the removal and edit handlers.
   */
  private ArrayList<Post> answers;

  /**
   * Comes from the "post_id" extra or from the parsed "arguments" string; -1 means no post was
   * given, so nothing is loaded.
   */
  private int postId;
  /**
   * Holds the server's total answer count; onRemoveAnswer decrements it locally and each page
   * response overwrites it.
   */
  private int answerCount;

  private CommentAdapter commentAdapter;
  private GoodUserPopup goodUserPopup;

  @Override public String getScreenName() {
    return "Mingle-detail";
  }

  /**
   * Also called again from applyModifiedQuestion, so every call rebuilds the menu, the header and
   * the adapter. A null question or answer list leaves the previous state untouched.
   */
  @Override protected void onDetailLoaded(QuestionItem question, ArrayList<Post> answers) {
    if (question == null || answers == null) {
      return;
    }

    this.question = question;
    this.answers = answers;

    answerCount = question.answers_count;

    updateMoreButtonIcon();

    // The menu is built here rather than in onCreate because its contents depend on the question
    // owner's user id.
    popupMenu = createMoreMenu(moreButton, question.user_id);
    popupMenu.setOnMenuItemClickListener(this);

    bindQuestion(question);

    updateAnswerCount(answerCount);

    // An empty first page marks paging as finished and shows the footer; for example, 0 answers
    // gives isLastPage true and the footer is added.
    isLastPage = answers.size() == 0;
    updateFooterVisibility(answers.size());

    setScrollListener();

    // A new adapter replaces any earlier one, so reloading after an edit starts from a fresh list
    // state.
    commentAdapter = new CommentAdapter(this, answers, question.id);
    listView.setAdapter(commentAdapter);
  }

  /**
   * The count label is hidden for zero or negative counts; for example, 3 shows the text while 0
   * collapses the wrapper.
   */
  private void updateAnswerCount(int answerCount) {
    if (answerCount > 0) {
      answerCountView.setText(getAnswerCountText(answerCount));
      answerCountWrapper.setVisibility(View.VISIBLE);
    } else {
      answerCountWrapper.setVisibility(View.GONE);
    }
  }

  /**
   * Besides filling the header, this caches goodCountView, answerCountView and answerCountWrapper.
   * updateGoodCount and updateAnswerCount read those fields, so this must run before them.
   */
  private void bindQuestion(QuestionItem question) {
    TextView categoryView =
        questionHeaderView.findViewById(R.id.tv_ask_detail_category);
    categoryView.setTextColor(MingleCategoryUtil.getCategoryColorRes(this, question.type));
    categoryView.setText(MingleCategoryUtil.getCategoryNameRes(question.type));

    TextView title = questionHeaderView.findViewById(R.id.tv_ask_detail_title);
    title.setVisibility(TextUtils.isEmpty(question.title) ? View.GONE : View.VISIBLE);
    title.setText(question.title);

    bindHeaderTop(questionHeaderView, question);

    MingleDetailContentsView contentsView =
        questionHeaderView.findViewById(R.id.ask_detail_contents_root);
    contentsView.set(question);

    bindHeaderBottom(questionHeaderView, question);

    goodCountView = questionHeaderView.findViewById(R.id.tv_detail_question_good_count);
    updateGoodCount(question.like_count);

    MingleDetailFunctionView functionView =
        questionHeaderView.findViewById(R.id.ask_detail_function_root);
    functionView.setQuestion(question);

    answerCountView = questionHeaderView.findViewById(R.id.tv_ask_detail_answer_count);
    answerCountWrapper =
        questionHeaderView.findViewById(R.id.ask_detail_answer_count_wrapper);
  }

  /**
   * The footer, the no-answer prompt whose button opens the answer editor, is shown only while the
   * list is empty. The footer-count check keeps it from being added twice, and it is added as
   * non-selectable.
   */
  private void updateFooterVisibility(int count) {
    if (count > 0) {
      listView.removeFooterView(footerView);
    } else {
      if (listView.getFooterViewsCount() == 0) {
        listView.addFooterView(footerView, null, false);
      }
    }
  }

  private void updateGoodCount(int count) {
    // A like-count event can arrive before bindQuestion has cached the view; in that case the
    // update is skipped.
    if (goodCountView != null) {
      goodCountView.setText(TextHelper.formatCommaValue(count));
      // Tapping the count opens the list of users who liked the post only when there is at least
      // one like.
      goodCountView.setOnClickListener(count > 0 ? this : null);
    }
  }

  private void setScrollListener() {
    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
          int totalItemCount) {
        // The next page's offset is the number of answers already held; for example, with 20
        // loaded the call is request(20, true).
        if (isScrolledToEnd(firstVisibleItem, visibleItemCount, totalItemCount) && canLoadMore()) {
          beginLoading();
          request(answers.size(), true);
        }
      }
    });
  }

  /**
   * When the stored user id equals the question's user_id, the viewer is the owner and sees the
   * more icon; anyone else sees the share icon.
   */
  private void updateMoreButtonIcon() {
    if (UserPrefs.get(this) != null && UserPrefs.get(this)
        .equals(Integer.toString(question.user_id))) {
      moreButton.setImageResource(
          R.drawable.ask_detail_more_bg);
    } else {
      moreButton.setImageResource(R.drawable.mingle_detail_share_bg);
    }
  }

  private void initViews() {
    toolbar = findViewById(R.id.ask_detail_toolbar);
    setSupportActionBar(toolbar);
    findViewById(R.id.iv_detail_back).setOnClickListener(this);
    moreButton = findViewById(R.id.iv_detail_more);
    moreButton.setOnClickListener(this);
  }

  private void showGoodUserPopup() {
    // The popup is kept in a field so that onBackPressed can dismiss it.
    goodUserPopup = new GoodUserPopup(this, goodCountView, postId);
    goodUserPopup.show(true);
  }

  @Override protected void shareQuestion() {
    // Browsing users are sent to the launch flow instead of sharing.
    if (InputValidator.isBrowsingUser(this)) {
      LaunchStarter.start(this);
    } else {
      Intent intent = new Intent(this, MingleFacebookShareActivity.class);
      intent.putExtra("question", question);
      // The first answer goes along if one exists; otherwise null is passed.
      intent.putExtra("answer", answers != null && answers.size() > 0 ? answers.get(0) : null);
      startActivity(intent);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case MingleConstants.REQ_REGISTER_COMMENT:
        // reload the answers from the first page
        if (resultCode == Activity.RESULT_OK) {
          // Resetting isLastPage lets paging continue. onSuccess appends only answers not already
          // in the list, so the reload adds just the new ones.
          isLastPage = false;
          request(0, true);
        }
        break;
      case MingleConstants.REQ_EDIT_POST:
        if (resultCode == Activity.RESULT_OK) {
          applyModifiedQuestion(data);
        }
        break;
      case MingleConstants.REQ_EDIT_COMMENT:
        if (resultCode == Activity.RESULT_OK) {
          applyModifiedAnswer(data);
        }
        break;
    }
  }

  /**
   * Back closes whatever popup is open first, in this order: the liked-users popup, then the
   * adapter's popup, and only then the activity.
   */
  @Override public void onBackPressed() {
    if (goodUserPopup != null && goodUserPopup.isShowing()) {
      goodUserPopup.dismiss();
    } else if (commentAdapter != null && commentAdapter.isShowingPopup()) {
      commentAdapter.hidePopup();
    } else {
      super.onBackPressed();
    }
  }

  @Subscribe public void onChangeCommentGood(ContentHolders.GoodCountView holder) {
    // Events posted while the activity is closing are ignored.
    if (isFinishing()) {
      return;
    }
    commentAdapter.setGoodCount(holder.goodCount, holder.count);
  }

  @Subscribe public void onChangePostGood(ContentHolders.LikeCount holder) {
    if (isFinishing()) {
      return;
    }
    updateGoodCount(holder.goodCount);
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tv_ask_detail_no_answer:
        if (question != null) {
          writeAnswer(question.id);
        }
        break;
      case R.id.tv_detail_question_good_count:
        showGoodUserPopup();
        break;
      case R.id.iv_detail_more:
        if (popupMenu != null) {
          popupMenu.show();
        }
        break;
      case R.id.iv_detail_back:
        finish();
        break;
      default:
        break;
    }
  }

  @SuppressLint("InflateParams") @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ask_detail_activity);

    initViews();

    listView = findViewById(R.id.ask_detail_list);
    listView.setToolbar(toolbar);

    questionHeaderView =
        getLayoutInflater().inflate(R.layout.ask_detail_question, null, false);
    footerView = getLayoutInflater().inflate(R.layout.ask_detail_footer, null, false);
    footerView.findViewById(R.id.tv_ask_detail_no_answer).setOnClickListener(this);

    listView.addHeaderView(questionHeaderView, null, false);

    if (getIntent() != null) {
      // Starts empty so that onSuccess has a list to append to even before onDetailLoaded replaces
      // it.
      answers = new ArrayList<Post>();

      String arguments = getIntent().getStringExtra("arguments");
      if (TextUtils.isEmpty(arguments)) {
        postId = getIntent().getIntExtra("post_id", -1);
      } else {
        postId = ResultParser.parseArguments(arguments);
      }

      if (postId != -1) {
        loadDetail(postId);
      }
    }

    // Registered only after the views are set up; onDestroy unregisters, so bus events stop once
    // the activity is gone.
    EventBus.register(this);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    EventBus.unregister(this);
  }

  @Override public void onError(int code, String msg) {
    // 1011 ends paging like an empty answer page
    if (code == 1011) {
      isLastPage = true;
    } else {
      ApiRequests.handleRESTError(getApplicationContext(), code);
    }

    // Runs in both branches so that the loading state always clears after a failed page.
    endLoading();
  }

  @Override public boolean onMenuItemClick(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.ask_detail_more_modify:
        modifyQuestion(question);
        return false;
      case R.id.ask_detail_more_delete:
        // The dialog handles the deletion itself; a confirmed removal comes back through
        // onRemoveQuestion.
        new QuestionDeleteDialog(this, postId).show();
        return true;
      case R.id.ask_detail_more_share_facebook:
        shareQuestion();
        return true;
      case R.id.ask_detail_more_share_link:
        shareLink(question.short_url);
        break;
      default:
        break;
    }

    return false;
  }

  /**
   * Position is an index into answers; for example, a count of 3 becomes 2 and the label updates
   * before the item is removed.
   */
  @Subscribe public void onRemoveAnswer(ContentHolders.PositionHolder holder) {
    updateAnswerCount(--answerCount);

    answers.remove(holder.position);
    updateFooterVisibility(answers.size());

    commentAdapter.setComments(answers);
    commentAdapter.notifyDataSetChanged();
  }

  @Subscribe public void onRemoveQuestion(ContentHolders.MingleHolder holder) {
    // RESULT_OK tells the screen that opened this one that the question was removed.
    setResult(Activity.RESULT_OK);
    finish();
  }

  @Override public void onSuccess(String result) {
    int answerCount = ResultParser.parseAnswerCount(result);
    ArrayList<Post> answers = ResultParser.parseAnswerList(result);

    // The server's total replaces the local count, including any decrements made by
    // onRemoveAnswer.
    this.answerCount = answerCount;

    updateAnswerCount(answerCount);

    // A response that fails to parse ends paging, as does a missing local list.
    if (answers == null || this.answers == null) {
      isLastPage = true;
    } else {
      isLastPage = answers.size() == 0;

      if (!isLastPage) {
        for (Post answer : answers) {
          // Duplicates are detected with Post.equals through contains, so overlapping pages don't
          // add the same answer twice.
          if (!this.answers.contains(answer)) {
            this.answers.add(answer);
          }
        }
      }

      updateFooterVisibility(this.answers.size());

      commentAdapter.setComments(this.answers);
      commentAdapter.notifyDataSetChanged();
    }

    endLoading();

    // Broadcasts the new answer count for this post so that other screens showing it can update.
    EventBus.post(new ContentHolders.CountHolder(postId, answerCount));
  }

  @Override public void request(int offset, boolean silently) {
    // When offline, only a toast is shown and no request is sent.
    if (NetworkUtils.isConnected(this)) {
      ApiUrls.with(this)
          .load(ApiUrls.Endpoints.QuestionEndpoints.answers(postId, offset))
          .listen(this)
          .silently(silently)
          .exe();
    } else {
      ToastHelper.networkError(this);
    }
  }

  private void applyModifiedAnswer(Intent data) {
    if (data != null) {
      String response = data.getStringExtra("modified_response");
      int position = data.getIntExtra("comment_position", -1);
      Post answer = ResultParser.parseAnswer(response);

      // Replaces the answer at the index the edit screen returned in "comment_position".
      answers.set(position, answer);

      commentAdapter.setComments(answers);
      commentAdapter.notifyDataSetChanged();
    }
  }

  /**
   * The edit response carries both the question and its answers, and both are rebound by running
   * onDetailLoaded again.
   */
  private void applyModifiedQuestion(Intent data) {
    if (data != null) {
      String response = data.getStringExtra("modified_response");
      QuestionItem question = ResultParser.parseQuestionDetail(response);
      ArrayList<Post> answers = ResultParser.parseAnswerList(response);
      onDetailLoaded(question, answers);
    }
  }
}
