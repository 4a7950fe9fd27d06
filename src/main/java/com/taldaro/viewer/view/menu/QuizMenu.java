/*
 * Drives the quiz grade button and the answer-sheet button from per-page grading states that
 * arrive over the event bus. Each PageState event is stored by page and applied at once if that
 * page is current; onUpdate sets the buttons' enabled state and reapplies the stored state after a
 * page change. Pressing the grade button posts Graded or AnswersReset, behind a confirm dialog
 * when undo is off, and the sheet toggle posts SheetOpen or SheetClose. setCheckButton and
 * setSheetButton must be called before onUpdate or any event, and release must come last.
 */
package com.taldaro.viewer.view.menu;


import com.taldaro.travalloon.R;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewParent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.taldaro.event.EventBus;
import com.taldaro.viewer.data.BookPageData;
import com.taldaro.viewer.data.PageManager;
import com.taldaro.viewer.events.QuizState;

public class QuizMenu {
    public static final int CHECK_STATE_DISABLED = -1;
    public static final int CHECK_STATE_DEFAULT = 1;
    public static final int CHECK_STATE_BACK = 2;
    public static final int CHECK_STATE_UNCHECKABLE = 3;

    /**
     * Indexes into the drawables array: 0 is the idle grade icon and 1 the graded icon.
     */
    private static final int DRAWABLE_OFF = 0;
    private static final int DRAWABLE_ON = 1;

    private View checkButton;
    private View sheetButton;

    private TypedArray drawables;
    private PageManager pageManager;
    private SparseArray<Integer> checkStates; //보이는 페이지에 따른 index
    private boolean undoEnabled = false;
    private Context context;


    /**
     * Registers on the event bus at once, so the Subscribe methods can run as soon as a state is
     * posted. undoEnabled comes from a resource flag.
     */
    public QuizMenu(Context context, TypedArray drawables) {
        this.pageManager = PageManager.getInstance(context);
        this.checkStates = new SparseArray<>();
        this.drawables = drawables;
        this.context = context;
        this.undoEnabled = context.getResources().getBoolean(R.bool.quiz_undo_enable);
        EventBus.register(this);
    }

    private void putCheckState(int pageSeq, int state) {
        if (checkStates != null) {
            checkStates.put(pageSeq, state);
        }
    }

    /**
     * Returns CHECK_STATE_DISABLED (-1) when no state is stored for pageSeq. In a two-page view,
     * DEFAULT on either the left page pageSeq or the right page pageSeq + 1 wins. For example,
     * stored {4: UNCHECKABLE, 5: DEFAULT} gives DEFAULT for 4, while {5: DEFAULT} alone still
     * gives -1 because page 4 has no entry.
     */
    private int getCheckState(int pageSeq) {
        int state = -1;

        if (checkStates != null && checkStates.get(pageSeq) != null) {
            if (!pageManager.isOnePagePerView()) {
                Integer leftState = checkStates.get(pageSeq);
                Integer rightState = checkStates.get(pageSeq + 1);

                if ((leftState != null && leftState == QuizMenu.CHECK_STATE_DEFAULT)
                        || (rightState != null && rightState == QuizMenu.CHECK_STATE_DEFAULT)) {
                    return QuizMenu.CHECK_STATE_DEFAULT;
                }
            }

            state = checkStates.get(pageSeq);
        }

        return state;
    }

    /**
     * BookPageData is queried with the page number plus one. In a two-page view, each button is
     * enabled if either visible page has a quiz or an answer sheet.
     */
    private void updateEnabledState(int currentPageSeq) {
        if (pageManager != null) {
            if (pageManager.isOnePagePerView()) {
                checkButton.setEnabled(BookPageData.hasQuiz(currentPageSeq +1));
                sheetButton.setEnabled(BookPageData.hasAnswerSheet(currentPageSeq + 1));
            } else {
                int left = pageManager.getLeftPageNumber();
                int right = pageManager.getRightPageNumber();
                checkButton.setEnabled(BookPageData.hasQuiz(left +1) || BookPageData.hasQuiz(right +1));
                sheetButton.setEnabled(BookPageData.hasAnswerSheet(left+1)
                        || BookPageData.hasAnswerSheet(right+1));
            }
        }
    }

    public void onUpdate(int currentPageSeq) {
        updateEnabledState(currentPageSeq);
        // Runs after updateEnabledState, so the stored state can override the enabled flag:
        // DEFAULT and UNCHECKABLE force it on, DISABLED forces it off, and BACK keeps what the
        // page data gave.
        applyCheckState(getCheckState(currentPageSeq));
    }

    /**
     * Other states such as CHECK_STATE_BACK leave the icon and enabled flag as they are. The tag
     * is written in every case because toggleCheckState reads it back.
     */
    private void applyCheckState(int state) {
        switch (state) {
            case CHECK_STATE_DEFAULT:
                checkButton.setBackgroundDrawable(drawables.getDrawable(DRAWABLE_OFF));
                checkButton.setEnabled(true);
                break;
            case CHECK_STATE_UNCHECKABLE:
                checkButton.setBackgroundDrawable(drawables.getDrawable(DRAWABLE_ON));
                checkButton.setEnabled(true);
                break;
            case CHECK_STATE_DISABLED:
                checkButton.setBackgroundDrawable(drawables.getDrawable(DRAWABLE_OFF));
                checkButton.setEnabled(false);
                break;
        }

        checkButton.setTag(state);
    }

    public void setCheckButton(View checkButton) {
        this.checkButton = checkButton;
    }

    public void setSheetButton(View sheetButton) {
        this.sheetButton = sheetButton;
    }

    /**
     * Unchecks the sheet radio button, while hasOpenedPopup reads its selected flag, which
     * onAnswerSheetClosed clears.
     */
    public void closePopup() {
        if (sheetButton != null && sheetButton instanceof RadioButton) {
            ((RadioButton)sheetButton).setChecked(false);
        }
    }

    public boolean hasOpenedPopup() {
        return sheetButton != null && sheetButton.isSelected();
    }

    /**
     * Recycles the drawable array and stops receiving events. After this the icon code has no
     * drawables to use, so this must be the last call.
     */
    public void release() {
        if (drawables != null) {
            drawables.recycle();
            drawables = null;
        }
        EventBus.unregister(this);
    }

    @com.squareup.otto.Subscribe
    public void onUpdateCheckState(QuizState.PageState state) {
        // The state is stored even for pages not on screen, so onUpdate can apply it when that
        // page is shown.
        putCheckState(state.page, state.state);
        if (pageManager != null && pageManager.isCurrentPage(state.page)) {
            applyCheckState(state.state);
        }
    }

    @com.squareup.otto.Subscribe
    public void onSetCheckable(QuizState.Cleared e) {
        checkButton.setBackgroundDrawable(drawables.getDrawable(0));
        checkButton.setTag(CHECK_STATE_DEFAULT);
        checkButton.setEnabled(true);
    }

    @com.squareup.otto.Subscribe
    public void onAnswerSheetClosed(QuizState.SheetClose close) {
        if (sheetButton != null) {
            sheetButton.setSelected(false);
            ViewParent parent = sheetButton.getParent();
            // Clearing the group's check lets the sheet radio button be checked again on its next
            // press.
            if (parent != null && parent instanceof RadioGroup) {
                ((RadioGroup) parent).clearCheck();
            }
        }
    }

    public void toggleAnswerSheet(boolean visible) {
        if (visible) {
            int page = getAnswerSheetPage();
            EventBus.post(new QuizState.SheetOpen(page));
        } else {
            EventBus.post(new QuizState.SheetClose());
        }
    }

    /**
     * Defaults to the current page number, or -1 without a page manager. In a two-page view, the
     * left page is chosen if it has an answer sheet, otherwise the right page if it has one.
     */
    private int getAnswerSheetPage() {
        int page = -1;
        if (pageManager != null) {
            page = pageManager.getPageNumber();
            if (pageManager.isTwoPagePerView()) {
                if (BookPageData.hasAnswerSheet(pageManager.getLeftPageNumber() +1)) {
                    page = pageManager.getLeftPageNumber();
                } else if (BookPageData.hasAnswerSheet(pageManager.getRightPageNumber() +1)) {
                    page = pageManager.getRightPageNumber();
                }
            }
        }

        return page;
    }

    public void toggleCheckState(boolean pressed) {
        if (pressed) {
            // The tag must already hold an Integer written by applyCheckState or onSetCheckable. A
            // DISABLED tag matches no case and does nothing.
            int checkState = (int) checkButton.getTag();
            switch (checkState) {
                // DEFAULT moves to BACK with the graded icon and posts Graded. UNCHECKABLE posts
                // AnswersReset without changing the tag here, and BACK returns to DEFAULT before
                // posting AnswersReset.
                case CHECK_STATE_DEFAULT:
                    /**
                     * 채점 다른 아이콘으로 바꾸고 환경 설정에 따라서 되돌리기 가능하게
                     */
                    checkButton.setBackgroundDrawable(drawables.getDrawable(DRAWABLE_ON));
                    checkButton.setTag(CHECK_STATE_BACK);
                    EventBus.post(new QuizState.Graded());
                    break;
                case CHECK_STATE_UNCHECKABLE:
                    if (undoEnabled) {
                        //채점하고 풀 수 있게 하는 옵션
                        EventBus.post(new QuizState.AnswersReset());
                    } else {
                        showResetDialog(checkState);
                    }
                    break;
                case CHECK_STATE_BACK:
                    //원래 상태로 복원
                    if (undoEnabled) {
                        //되돌리기 옵션이 켜져 있으면 바로 처리
                        checkButton.setBackgroundDrawable(drawables.getDrawable(DRAWABLE_OFF));
                        checkButton.setTag(CHECK_STATE_DEFAULT);
                        EventBus.post(new QuizState.AnswersReset());
                    } else {
                        showResetDialog(checkState);
                    }
                    break;
            }

        }
    }

    /**
     * The OK button performs the same UNCHECKABLE or BACK step as the undo path in
     * toggleCheckState. Cancel, or backing out of the cancelable dialog, leaves the state
     * unchanged.
     */
    private void showResetDialog(int checkState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.reset_answer_title));
        builder.setMessage(context.getString(R.string.reset_answer_message))
        .setCancelable(true);
        builder.setPositiveButton(context.getString(R.string.okay), (dialog, which) -> {
            switch (checkState) {
                case CHECK_STATE_UNCHECKABLE:
                    EventBus.post(new QuizState.AnswersReset());
                    break;
                case CHECK_STATE_BACK:
                    checkButton.setBackgroundDrawable(drawables.getDrawable(DRAWABLE_OFF));
                    checkButton.setTag(CHECK_STATE_DEFAULT);
                    EventBus.post(new QuizState.AnswersReset());
                    break;
            }
            dialog.dismiss();
        });
        builder.setNegativeButton(context.getString(R.string.cancel), (dialog, which) -> {
            dialog.dismiss();
        });
        builder.show();
    }
}
