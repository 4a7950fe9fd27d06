/*
 * Shows the focus-mode regions tied to one tapped area: every entry of that page or its neighbours
 * that shares the group id, or that sits on the tapped page with the same rect. Each region is one
 * pager position. When there are several, radio indicators and arrow buttons track the position,
 * which is updated on every CursorPosition event. Check, reveal and clear act on the region
 * currently shown, through the pager adapter. The reveal button is a toggle whose selection is
 * undone whenever the region changes or answers are checked or cleared.
 */
package com.taldaro.viewer.focus;


import com.taldaro.travalloon.R;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.taldaro.event.EventBus;
import com.taldaro.viewer.BookConfig;
import com.taldaro.viewer.data.BookPageData;
import com.taldaro.viewer.events.Placeholders;
import com.taldaro.viewer.events.QuizState;
import com.taldaro.viewer.events.States;
import com.taldaro.viewer.quiz.util.QuizPopup;

import java.util.ArrayList;

import com.squareup.otto.Subscribe;
import lib.xmlparser.LObject;

public class FocusActivity extends AbsCropActivity implements View.OnClickListener {


  // resource/control //

  private FocusPagerAdapter pagerAdapter;

  /**
   * These intent values decide which entries matchesPage accepts; the group id defaults to 0.
   */
  private int page;
  private String rect;
  private int groupId;

  private CropSlider pager;
  private RadioGroup indicatorGroup;
  /**
   * Null when there is at most one region, because setupIndicators then creates nothing.
   */
  private RadioButton[] indicatorButtons;

  private ImageButton leftArrow;
  private ImageButton rightArrow;

  private View checkButton;
  private View revealButton;
  private View clearButton;


  // life cycle //

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.activity_focus);
    super.onCreate(savedInstanceState);

    page = getIntent().getIntExtra("page", 0);
    rect = getIntent().getStringExtra("rect");
    groupId = getIntent().getIntExtra("group_id", 0);

    checkButton = findViewById(R.id.focus_check_answer);
    checkButton.setOnClickListener(this);

    revealButton = findViewById(R.id.focus_reveal_answer);
    revealButton.setOnClickListener(this);

    clearButton = findViewById(R.id.focus_clear_answer);
    clearButton.setOnClickListener(this);

    pagerAdapter = new FocusPagerAdapter(this, getPageFocusAreas(page));

    pager = findViewById(R.id.focus_pages);
    pager.init(pagerAdapter);

    setupIndicators();
    // A saved position takes priority; otherwise the requested page maps to the first region on
    // it, or to 0.
    int position = restorePosition(savedInstanceState, page);
    pager.setCurrentItem(position);
    // setupIndicators checks the first radio and disables the left arrow, so both are corrected
    // here for the restored position. For example, position 2 of 3 checks the third radio, enables
    // left and disables right.
    if (indicatorButtons != null && indicatorButtons.length > position) {
      indicatorButtons[position].setChecked(true);
      leftArrow.setEnabled(position != 0);
      rightArrow.setEnabled((position + 1) != indicatorButtons.length);
    }
    // The buttons reflect the region actually shown, not the first one.
    updateAreaButtons(pagerAdapter.getFocusArea(position));
    EventBus.register(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Posted only when the activity is really finishing, not when it is recreated.
    if (isFinishing()) {
      EventBus.post(new QuizState.PageList(pagerAdapter.getPages()));
    }
    EventBus.unregister(this);
  }


  // implementation : AbsCropActivity //

  @Override
  protected ArrayList<FocusArea> getPageFocusAreas(final int page) {
    return collectFocusAreas(new SparseArray<ArrayList<LObject>>() {{
      append(page - 1, BookPageData.getFocusMode(page - 1));
      append(page, BookPageData.getFocusMode(page));
      append(page + 1, BookPageData.getFocusMode(page + 1));
    }});
  }

  @Override
  protected boolean matchesPage(LObject entry, int page) {
    int entryGroupId;
    try {
      // Integer.parseInt also throws NumberFormatException for a missing Group, so such entries
      // and non-numeric ones fall to MIN_VALUE and can match only through the rect test.
      entryGroupId = Integer.parseInt(entry.getValue("Group"));
    }
    catch (NumberFormatException e) {
      entryGroupId = Integer.MIN_VALUE;
      e.printStackTrace();
    }

    // The page parameter is the entry's page and this.page is the requested one. For example, with
    // groupId 4 an entry with Group 4 on any of the three pages matches, while an entry with Group
    // 7 matches only on the requested page with an equal Rect, ignoring case.
    return (groupId == entryGroupId) || (this.page == page && rect.equalsIgnoreCase(entry.getValue("Rect")));
  }


  // implementation : View.OnClickListener //

  @Override
  public void onClick(View v) {
    super.onClick(v);

    int viewId = v.getId();
    if (viewId == R.id.focus_check_answer) {
      checkAnswer();
    }
    else if (viewId == R.id.focus_reveal_answer) {
      // Reveal is a toggle. When it is selected, answers are hidden with false so the selection is
      // left alone, and the flip below is the only change. Passing true would clear the selection,
      // and the flip would then set it back to selected.
      if (v.isSelected()) {
        resetRevealState(false);
      }
      else {
        revealAnswer();
      }
      v.setSelected(!v.isSelected());
    }
    else if (viewId == R.id.focus_clear_answer) {
      confirmClearAnswers();
    }
    else if (viewId == R.id.focus_arrow_left) {
      pager.previousPage();
    }
    else if (viewId == R.id.focus_arrow_right) {
      pager.nextPage();
    }
  }


  // event receiver //

  @Subscribe
  public void onPageChanged(Placeholders.CursorPosition cursorPosition) {
    if (indicatorButtons != null && indicatorButtons.length > cursorPosition.position) {
      indicatorButtons[cursorPosition.position].setChecked(true);
    }

    leftArrow.setEnabled(cursorPosition.position != 0);
    rightArrow.setEnabled((cursorPosition.position + 1) != indicatorButtons.length);

    // Each new region starts with answers hidden and reveal unselected, and its buttons are
    // recomputed because regions differ in quiz content.
    resetRevealState(true);
    updateAreaButtons(pagerAdapter.getFocusArea(cursorPosition.position));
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


  // page position/interactivity //

  private int restorePosition(Bundle savedInstanceState, int requestedPage) {
    int lastPosition = -1;
    if (savedInstanceState != null) {
      lastPosition = savedInstanceState.getInt("last-position", -1);
    }

    int restoredPosition = lastPosition;
    if (restoredPosition < 0) {
      // Used only when nothing was saved; a page with no region gives index 0.
      restoredPosition = pagerAdapter.getIndexFromPage(requestedPage);
    }

    return restoredPosition;
  }

  @Override
  protected void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);

    if (pager != null) {
      savedInstanceState.putInt("last-position", pager.getCurrentItem());
    }
  }

  private void setupIndicators() {
    int pageCount = pagerAdapter.getCount();
    // A single region gets no indicators or arrows, so those fields stay null.
    if (pageCount > 1) {
      indicatorGroup = findViewById(R.id.focus_pages_indicator);
      indicatorGroup.setVisibility(View.VISIBLE);
      indicatorGroup.removeAllViews();

      indicatorButtons = new RadioButton[pagerAdapter.getCount()];
      for (int i = 0; i < pageCount; i++) {
        indicatorButtons[i] = new RadioButton(this);
        // The radio's id is the region's index.
        indicatorButtons[i].setId(i);
        indicatorButtons[i].setChecked(i == 0);
        indicatorButtons[i].setButtonDrawable(R.drawable.ic_focus_mode_indicator);
        indicatorButtons[i].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        indicatorGroup.addView(indicatorButtons[i]);
      }

      leftArrow = findViewById(R.id.focus_arrow_left);
      leftArrow.setVisibility(View.VISIBLE);
      leftArrow.setOnClickListener(this);
      // These arrow states assume position 0; onCreate corrects them afterwards for a restored
      // position.
      leftArrow.setEnabled(false);

      rightArrow = findViewById(R.id.focus_arrow_right);
      rightArrow.setVisibility(View.VISIBLE);
      rightArrow.setOnClickListener(this);
      rightArrow.setEnabled(true);
    }
  }


  // helper method: answer reset/reveal //

  private void checkAnswer() {
    pagerAdapter.checkAnswer(pager.getCurrentItem());
    // Checking also hides any revealed answers and unselects the reveal toggle.
    resetRevealState(true);
  }

  private void clearAnswer() {
    pagerAdapter.clearAnswer(pager.getCurrentItem());
    resetRevealState(true);
  }

  private void revealAnswer() {
    if (QuizPopup.isShowing()) {
      QuizPopup.hide(this);
      pager.setLayerParams(-1);
    }
    pagerAdapter.revealAnswer(pager.getCurrentItem());
  }


  // helper method: button state updates //

  private void updateAreaButtons(FocusArea focusArea) {
    // Quiz data is looked up with page + 1, the same offset that getPages and getIndexFromPage
    // apply between an area's page and outside page numbers.
    ArrayList<LObject> entries = BookPageData.getQuizData(focusArea.page + 1, focusArea);
    boolean hasCorrectAnswers = BookPageData.hasScorable(entries);
    boolean hasQuiz = entries != null && entries.size() > 0;
    boolean revealAnswerSheet = BookPageData.hasRevealAnswerSheet(focusArea.page + 1, focusArea);

    // Check needs scorable entries and clear needs any quiz entry. Reveal needs scorable entries
    // or an answer sheet, and additionally BookConfig.CPT_SUPPORT.
    checkButton.setEnabled(hasCorrectAnswers);
    clearButton.setEnabled(hasQuiz);
    revealButton.setEnabled((hasCorrectAnswers || revealAnswerSheet) && BookConfig.CPT_SUPPORT);
  }

  private void resetRevealState(boolean resetSelected) {
    // Hides revealed answers in all three adapter slots, not only in the current one.
    pagerAdapter.unrevealAnswer();
    if (resetSelected) {
      revealButton.setSelected(false);
    }
  }


  // helper method: confirm panel //

  private void confirmClearAnswers() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    String title = getString(R.string.reset_answer_title);
    String message = getString(R.string.reset_answer_focus_message);
    builder.setTitle(title);
    builder.setMessage(message).setCancelable(true);

    builder.setPositiveButton(R.string.okay, (dialog, which) -> {
      clearAnswer();
      dialog.dismiss();
    });

    builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
    builder.show();
  }

}
