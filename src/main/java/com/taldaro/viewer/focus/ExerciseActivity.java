/*
 * Shows one exercise, named by the exerciseUID extra, as cropped regions taken from the requested
 * page and its neighbours, and drives its submit, reveal and clear buttons. The buttons follow the
 * per-exercise state kept in GradebookStore. The quiz views those buttons judge are collected from
 * the pager each time a page posts PageReady, and button updates are skipped until then. Answer
 * edits that arrive on the event bus drop the stored state back to in progress unless answers were
 * revealed. The previous and next buttons step the slider and only appear when there is more than
 * one area.
 */
package com.taldaro.viewer.focus;


import com.taldaro.travalloon.R;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.taldaro.db.GradebookStore;
import com.taldaro.event.EventBus;
import com.taldaro.viewer.data.BookPageData;
import com.taldaro.viewer.events.Placeholders;
import com.taldaro.viewer.events.QuizState;
import com.taldaro.viewer.events.States;
import com.taldaro.viewer.quiz.util.QuizPopup;
import com.taldaro.viewer.quizitem.QuizView;
import com.taldaro.viewer.quiz.submit.QuizSubmitHelper;

import java.util.ArrayList;

import com.squareup.otto.Subscribe;
import lib.xmlparser.LObject;

public class ExerciseActivity extends AbsCropActivity implements View.OnClickListener {


  // control //

  private String exerciseUid;
  private FocusPagerAdapter pagerAdapter;
  private GradebookStore answerStore;

  private CropSlider cropSlider;
  private Button submitButton;
  private ImageButton revealButton;
  private ImageButton clearButton;
  private ImageButton previousButton;
  private ImageButton nextButton;

  /**
   * Quiz views from every pager slot. This is null until the first PageReady event, and every
   * button update returns early while it is null.
   */
  private ArrayList<QuizView> quizLinks;


  // life cycle //

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The layout is set before the base onCreate runs, so it already exists when that method
    // executes.
    setContentView(R.layout.activity_exercise);
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    exerciseUid = intent.getStringExtra("exerciseUID");
    answerStore = GradebookStore.getInstance(this);

    submitButton = findViewById(R.id.exercise_submit_answer);
    submitButton.setOnClickListener(this);

    revealButton = findViewById(R.id.exercise_reveal_answer);
    revealButton.setOnClickListener(this);

    clearButton = findViewById(R.id.exercise_clear_answer);
    clearButton.setOnClickListener(this);

    // Defaults to 0 when absent, so the neighbour lookups then ask for pages -1 and 1.
    int page = intent.getIntExtra("page", 0);
    
    // Areas are built from the page and both neighbours, then filtered by matchesPage.
    pagerAdapter = new FocusPagerAdapter(this, getPageFocusAreas(page));

    cropSlider = findViewById(R.id.focus_pages);
    cropSlider.init(pagerAdapter);

    int order = intent.getIntExtra("order", 0);
    // A position saved before recreation takes priority over the requested order.
    cropSlider.setCurrentItem(restorePosition(savedInstanceState, order));

    setupNavButtons();
    // quizLinks is still null here, so this call returns at once; the buttons get their real state
    // from onPageReady.
    updateButtons(answerStore.getState(exerciseUid));
    EventBus.register(this);
  }

  @Override
  protected void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);

    if (cropSlider != null) {
      savedInstanceState.putInt("last-position", cropSlider.getCurrentItem());
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The current page and the page numbers of all areas are posted only when the activity is
    // really closing, not when it is being recreated.
    if (isFinishing()) {
      EventBus.post(new QuizState.PageList(cropSlider.getCurrentPage(), pagerAdapter.getPages()));
    }
    EventBus.unregister(this);
  }


  // implementation : AbsCropActivity //

  @Override
  protected ArrayList<FocusArea> getPageFocusAreas(final int page) {
    return collectFocusAreas(new SparseArray<ArrayList<LObject>>() {{
      append(page - 1, BookPageData.getExerciseBox(page - 1));
      append(page, BookPageData.getExerciseBox(page));
      append(page + 1, BookPageData.getExerciseBox(page + 1));
    }});
  }

  @Override
  protected boolean matchesPage(LObject entry, int page) {
    String uid = entry.getValue("UniqueID");
    return uid != null && uid.equals(exerciseUid);
  }


  // implementation : View.OnClickListener //

  @Override
  public void onClick(View v) {
    super.onClick(v);

    int viewId = v.getId();
    if (viewId == R.id.exercise_submit_answer) {
      submitAnswers();
    }
    else if (viewId == R.id.exercise_reveal_answer) {
      revealAnswers();
    }
    else if (viewId == R.id.exercise_clear_answer) {
      confirmClearAnswers();
    }
    else if (viewId == R.id.exercise_nav_previous) {
      cropSlider.previousPage();
    }
    else if (viewId == R.id.exercise_nav_next) {
      cropSlider.nextPage();
    }
  }


  // event receiver //

  @Subscribe
  public void onPageChanged(Placeholders.CursorPosition cursorPosition) {
    // The arrows follow the slider's bounds after every cursor move.
    previousButton.setEnabled(cropSlider.hasPreviousPage());
    nextButton.setEnabled(cropSlider.hasNextPage());
  }

  @Subscribe
  public void onPageReady(Placeholders.PageReady event) {
    // Collected again on each PageReady, because pages instantiated later fill further slots with
    // their quiz views.
    quizLinks = pagerAdapter.getQuizLinks();
    updateButtons(answerStore.getState(exerciseUid));
  }

  @Subscribe
  public void onAnswerChanged(QuizState.AnswerChange linkHolder) {
    if (quizLinks == null || null == submitButton) {
      return;
    }

    // state 3: answers revealed
    if (3 != answerStore.getState(exerciseUid)) {
      submitButton.setText(R.string.exercise_bar_submit);
      submitButton.setEnabled(QuizSubmitHelper.isAllAnswered(quizLinks));
      clearButton.setEnabled(QuizSubmitHelper.hasAnswered(quizLinks));

      answerStore.update(exerciseUid, 0);
    }
  }

  @Override
  @Subscribe
  public void onAudioPlayRequested(States.FileState event) {
    super.onAudioPlayRequested(event);
  }

  @Override
  @Subscribe
  public void onFlyinCloseRequested(States.ImageClose event) {
    super.onFlyinCloseRequested(event);
  }

  @Override
  @Subscribe
  public void onFlyinRequested(States.ImageState event) {
    super.onFlyinRequested(event);
  }

  @Override
  @Subscribe
  public void onFlyinVideoCloseRequested(States.AnimateState event) {
    super.onFlyinVideoCloseRequested(event);
  }

  @Override
  @Subscribe
  public void onQuizAnswering(QuizState.KeyboardState event) {
    super.onQuizAnswering(event);
  }

  @Override
  @Subscribe
  public void onVideoPlayRequested(States.VideoState event) {
    super.onVideoPlayRequested(event);
  }


  // button/state update //

  // state: 0 = in progress, 1 = submitted, 3 = revealed
  private void updateButtons(int state) {
    if (quizLinks == null || submitButton == null || revealButton == null) {
      return;
    }

    // A state value not listed below leaves the buttons as they are.
    switch (state) {
      // Submit needs every quiz answered, reveal needs a submission recorded in the store, and
      // clear needs at least one answer.
      case GradebookStore.STATE_DEFAULT:
        submitButton.setText(R.string.exercise_bar_submit);
        submitButton.setEnabled(QuizSubmitHelper.isAllAnswered(quizLinks));
        revealButton.setEnabled(answerStore.isSubmitted(exerciseUid));
        clearButton.setEnabled(QuizSubmitHelper.hasAnswered(quizLinks));
        break;

      case GradebookStore.STATE_SUBMITTED:
        // After a submission, submit stays locked as submitted only while every quiz is checked.
        // Otherwise it goes back to a plain submit that again needs every quiz answered.
        if (QuizSubmitHelper.isAllChecked(quizLinks)) {
          submitButton.setText(R.string.exercise_bar_submitted);
          submitButton.setEnabled(false);
          revealButton.setEnabled(true);
        }
        else {
          submitButton.setText(R.string.exercise_bar_submit);
          submitButton.setEnabled(QuizSubmitHelper.isAllAnswered(quizLinks));
          revealButton.setEnabled(true);
        }
        clearButton.setEnabled(true);
        break;

      // Reveal stays available only while some answer is wrong, and each quiz view stops accepting
      // input.
      case GradebookStore.STATE_REVEALED:
        submitButton.setText(R.string.exercise_bar_revealed);
        submitButton.setEnabled(false);
        revealButton.setEnabled(!QuizSubmitHelper.isAllCorrect(quizLinks));

        if (quizLinks != null && quizLinks.size() > 0) {
          for (QuizView view : quizLinks) {
            view.disableInsert();
          }
        }
        clearButton.setEnabled(true);
        break;
    }
  }


  // page navigation //

  private void setupNavButtons() {
    previousButton = findViewById(R.id.exercise_nav_previous);
    nextButton = findViewById(R.id.exercise_nav_next);
    // With one area or none, the arrows are hidden and get no click listener, so onClick never
    // sees their ids.
    if (pagerAdapter.getCount() > 1) {
      previousButton.setOnClickListener(this);
      previousButton.setVisibility(View.VISIBLE);
      previousButton.setEnabled(cropSlider.hasPreviousPage());

      nextButton.setOnClickListener(this);
      nextButton.setVisibility(View.VISIBLE);
      nextButton.setEnabled(cropSlider.hasNextPage());
    }
    else {
      previousButton.setVisibility(View.GONE);
      nextButton.setVisibility(View.GONE);
    }
  }


  // helper method: cursor/position //

  private int restorePosition(Bundle savedInstanceState, int requestedOrder) {
    int lastPosition = -1;
    if (savedInstanceState != null) {
      lastPosition = savedInstanceState.getInt("last-position", -1);
    }

    int restoredPosition = lastPosition;
    // A negative value means nothing was saved, so the intent's order is mapped to an index; an
    // order that no area has falls back to index 0. For example, a saved 2 gives 2, while no save
    // and order 5 gives the index of the area whose order is 5.
    if (restoredPosition < 0) {
      restoredPosition = pagerAdapter.getIndexFromOrder(requestedOrder);
    }

    return restoredPosition;
  }


  // helper method: answer reset/reveal //

  private void revealAnswers() {
    QuizSubmitHelper.revealAnswers(exerciseUid, answerStore, quizLinks);
    // The button layout is forced to revealed here rather than read back from the store.
    updateButtons(GradebookStore.STATE_REVEALED);

    if (QuizPopup.isShowing()) {
      // Any open quiz popup is closed once the answers are shown.
      QuizPopup.hide(this);
    }
  }

  private void submitAnswers() {
    QuizSubmitHelper.submitAnswers(exerciseUid, answerStore, quizLinks);
    updateButtons(GradebookStore.STATE_SUBMITTED);
  }

  private void resetAnswers() {
    QuizSubmitHelper.clearAnswers(exerciseUid, answerStore, quizLinks);
    // After clearing, the buttons return to the in-progress layout.
    updateButtons(GradebookStore.STATE_DEFAULT);
  }


  // helper method: confirm panel //

  private void confirmClearAnswers() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);

    String title = getString(R.string.reset_answer_title);
    String message = getString(R.string.reset_answer_focus_message);

    builder.setTitle(title);
    builder.setMessage(message).setCancelable(true);

    // Answers are cleared only after the user confirms; cancel, back or tapping outside leaves
    // them untouched.
    builder.setPositiveButton(R.string.okay, (dialog, which) -> {
      resetAnswers();
      dialog.dismiss();
    });

    builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
    builder.show();
  }

}
