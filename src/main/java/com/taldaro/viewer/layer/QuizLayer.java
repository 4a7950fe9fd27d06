/*
 * Builds the quiz views and their overlays for one page and reacts to bus events that grade,
 * clear, restore or reload them. updateLayer, or its focus-area variant, clears the layer and uses
 * loadQuizData to create a view for each quiz object the factory accepts, restoring saved answers,
 * and the page-mode path then posts the page's check state. Reveal, group and submit-bar methods
 * add or remove extra child views on top of those quizzes; the submit bar lives in the sibling
 * hover layer. The layer listens on the event bus only while attached, and clearing answers first
 * snapshots them into cachedAnswers so a snackbar undo can write them back.
 */
package com.taldaro.viewer.layer;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.snackbar.Snackbar;
import com.taldaro.db.AnsweredQuizStore;
import com.taldaro.db.QuizResult;
import com.taldaro.event.EventBus;
import com.taldaro.viewer.BookConfig;
import com.taldaro.viewer.PageLayout;
import com.taldaro.viewer.data.BookPageData;
import com.taldaro.viewer.data.PageManager;
import com.taldaro.viewer.events.Exercise;
import com.taldaro.viewer.events.QuizState;
import com.taldaro.viewer.focus.FocusArea;
import com.taldaro.viewer.focus.FocusHit;
import com.taldaro.viewer.layer.QuizRect.PageTransform;
import com.taldaro.viewer.quiz.util.QuizFactory;
import com.taldaro.viewer.quizitem.ExerciseItem;
import com.taldaro.viewer.quizitem.QuizView;
import com.taldaro.viewer.quizitem.RevealGroupButton;
import com.taldaro.viewer.quizitem.RevealSheetButton;
import com.taldaro.viewer.quizitem.RectOverlay;
import com.taldaro.viewer.quiz.submit.QuizSubmitBar;
import com.taldaro.viewer.quiz.submit.QuizSubmitHelper;

import java.util.ArrayList;

import lib.xmlparser.LObject;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Layer that lays out the quiz views of a page and handles their answers.
 */
public class QuizLayer extends PageLayer {

    /**
     * Check states posted by postQuizStatus: DISABLED when the page has no quiz objects,
     * UNCHECKABLE when no quiz is waiting to be checked, and DEFAULT when at least one checkable
     * quiz is unchecked.
     */
    public static final int CHECK_STATE_BACK = 2;
    public static final int CHECK_STATE_UNCHECKABLE = 3;
    public static final int CHECK_STATE_DEFAULT = 1;
    public static final int CHECK_STATE_DISABLED = -1;
    /**
     * Read once from a boolean resource in the constructor; decides whether clearAnswer offers an
     * undo snackbar.
     */
    private boolean undoEnabled;
    private PageManager pageState;
    /**
     * Maps quiz mode to a shown flag; showQuizGroup and hideQuizGroup set it, and a reload reads
     * it to put the current group back.
     */
    private SparseBooleanArray shownGroups;
    /**
     * Number of quiz objects in the last load, counted before the factory filters any out; zero
     * makes postQuizStatus report CHECK_STATE_DISABLED.
     */
    private int quizCount = 0;
    /**
     * The last bar shown in the hover layer; removeSubmitBar removes only this one.
     */
    private QuizSubmitBar submitBar;
    /**
     * Quiz index to answer text, filled just before answers are cleared and read by
     * restoreCachedAnswers on undo.
     */
    private SparseArray<String> cachedAnswers;
    /**
     * Set by the last updateLayer variant called; reveal sheet buttons take it, and bus-driven
     * reloads run only in PAGE_MODE.
     */
    private int layoutMode = PageLayer.PAGE_MODE;
    /**
     * Stays -1 until showQuizGroup runs, so shownGroups.get(-1, false) keeps a reload from
     * re-showing anything.
     */
    private int currentQuizMode = -1;

    /**
     * Constructor called when inflate from layout xml.
     *
     * @param context calling context
     * @param attrs   Xml tag's attributes
     */
    public QuizLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        pageState = PageManager.getInstance(context);
        undoEnabled = getResources().getBoolean(R.bool.quiz_undo_enable);
        shownGroups = new SparseBooleanArray();
    }

    /**
     * Adds one reveal sheet button per answer-sheet object, placed through the given transform;
     * null or empty lists add nothing.
     */
    private void addQuizViews(ArrayList<LObject> quizLObjects, PageTransform transform) {
        if (quizLObjects != null && quizLObjects.size() > 0) {
            for (LObject sheetObject : quizLObjects) {
                RevealSheetButton sheetButton = new RevealSheetButton(getContext());
                sheetButton.setData(sheetObject, transform);
                sheetButton.setLayoutMode(layoutMode);
                addView(sheetButton);
            }
        }
    }

    private void addRevealViews(ArrayList<LObject> revealLObjects, PageTransform transform) {
        if (revealLObjects != null && revealLObjects.size() > 0) {
            for (LObject focusObject : revealLObjects) {
                // Only focus objects that carry a reveal group get a button.
                if (FocusHit.hasRevealGroup(focusObject)) {
                    RevealGroupButton groupButton = new RevealGroupButton(getContext());
                    groupButton.setData(focusObject, transform, getPaddingTop(), getPaddingLeft());
                    // Groups that are already all correct are still added, but GONE, so
                    // removeRevealViews still finds them.
                    if (groupButton.isAllCorrect(this)) {
                        groupButton.setVisibility(View.GONE);
                    }
                    addView(groupButton);
                }
            }
        }
    }

    /**
     * Always leaves a fresh empty map, so later get calls return null rather than failing.
     */
    private void resetAnswerCache() {
        if (cachedAnswers != null && cachedAnswers.size() > 0) {
            cachedAnswers.clear();
            cachedAnswers = null;
        }
        cachedAnswers = new SparseArray<>();
    }

    private void deselectExercises() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != null && child instanceof ExerciseItem) {
                child.setSelected(false);
            }
        }
    }

    /**
     * Page numbers here are one more than the value PageManager is asked about; a layer not yet
     * bound (page -1) asks about -2.
     */
    private boolean isCurrentPage() {
        return pageState != null && pageState.isCurrentPage(getPageNumber() - 1);
    }

    private void removeQuizViews() {
        removeViewsOfClass(RevealSheetButton.class);
    }

    private void removeRevealViews() {
        removeViewsOfClass(RevealGroupButton.class);
    }

    /**
     * Removes the bar from the hover layer, not from this layer; the field keeps its reference.
     */
    private void removeSubmitBar() {
        if (submitBar != null) {
            getHoverLayer().removeView(submitBar);
        }
    }

    private void revealChildAnswers() {
        // The reveals are wrapped in one store transaction, as in checkAnswer and clearAnswer.
        AnsweredQuizStore.getInstance(getContext()).beginTransaction();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof QuizView) {
                ((QuizView) getChildAt(i)).onRevealAnswer();
            }
        }
        AnsweredQuizStore.getInstance(getContext()).endTransaction(true);
    }

    private void showUndoSnackbar() {
        // Shows for 4500 ms; tapping undo posts the visible page bounds, which each attached layer
        // on those pages handles in restoreCachedAnswers.
        Snackbar.make(
                this
                , R.string.cancel_clear_message
                , 4500
        ).setAction(R.string.cancel_clear_undo, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With one page per view both bounds are the same page, so only that page's layer
                // matches.
                int leftPage = pageState.isOnePagePerView()
                        ? pageState.getPageNumber()
                        : pageState.getLeftPageNumber();
                int rightPage = pageState.isOnePagePerView()
                        ? pageState.getPageNumber()
                        : pageState.getRightPageNumber();
                EventBus.post(new QuizState.Bounds(leftPage, rightPage));
            }
        }).show();
        // Runs before clearAnswer loops over the quizzes, so the cache holds the answers as they
        // were before clearing.
        saveCachedAnswers();
    }

    private void unrevealChildAnswers() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof QuizView) {
                ((QuizView) getChildAt(i)).onUnrevealAnswer();
            }
        }
    }

    private void postQuizStatus() {
        // Example: page 5 with two quiz objects, one checkable and unchecked, posts PageState(4,
        // CHECK_STATE_DEFAULT); with no objects it posts PageState(4, CHECK_STATE_DISABLED).
        int checkState = CHECK_STATE_DISABLED;
        int leftPageIndex = getPageNumber() - 1;
        if (quizCount > 0) {
            // Starts as uncheckable and becomes DEFAULT as soon as one checkable quiz has not been
            // checked.
            checkState = CHECK_STATE_UNCHECKABLE;
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof QuizView) {
                    QuizView quiz = (QuizView) getChildAt(i);
                    if (quiz.isCheckable() && !quiz.isChecked()) {
                        checkState = CHECK_STATE_DEFAULT;
                    }
                    if (quiz.hasScorable()) {
                        boolean right = quiz.isScorable();
                    }
                }
            }
        }
        QuizState.PageState pageState = new QuizState.PageState(leftPageIndex, checkState);
        EventBus.post(pageState);
    }

    /**
     * Adds one overlay per object, built by the RectOverlay factory for the given mode and this
     * page; null or empty lists add nothing.
     */
    public void addQuizGroups(int mode, ArrayList<LObject> lObjects) {
        if (lObjects == null || lObjects.size() == 0) {
            return;
        }

        for (LObject object : lObjects) {
            addView(RectOverlay.Factory.create(
                    getContext(),
                    mode,
                    getPageNumber(),
                    object
            ));
        }
    }

    /**
     * Validate user's answers
     */
    public void checkAnswer() {
        // Each checkable quiz is graded and its checked state written to the store inside one
        // transaction, then the new page status is posted.
        AnsweredQuizStore.getInstance(getContext()).beginTransaction();
        for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
            if (getChildAt(i) instanceof QuizView) {
                QuizView quiz = ((QuizView) getChildAt(i));
                if (quiz.isCheckable()) {
                    quiz.checkAnswer();
                    quiz.updateDBCheckState(true);
                }
            }
        }
        AnsweredQuizStore.getInstance(getContext()).endTransaction(true);
        postQuizStatus();
    }

    /**
     * Clear all user's answer
     */
    public void clearAnswer() {
        AnsweredQuizStore.getInstance(getContext()).beginTransaction();
        // The snackbar path also snapshots the current answers, so it has to run before the loop
        // below clears them.
        if (undoEnabled) {
            showUndoSnackbar();
        }

        for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
            if (getChildAt(i) instanceof QuizView) {
                ((QuizView) getChildAt(i)).clearAnswer();
            }
        }
        AnsweredQuizStore.getInstance(getContext()).endTransaction(true);
        invalidate();
        // The check state is recomputed from the cleared views rather than set directly.
        postQuizStatus();
    }

    /**
     * Marks the group hidden so a later reload skips it, then removes the overlays whose class the
     * factory maps to this mode; mode 2 also takes down the submit bar.
     */
    public void hideQuizGroup(int quizMode) {
        shownGroups.put(quizMode, false);
        removeViewsOfClass(RectOverlay.Factory.getClassType(quizMode));
        if (quizMode == 2) {
            removeSubmitBar();
        }
    }

    /**
     * Invalidate whole page. recreate all child views.
     *
     * @param pageList List of loaded page numbers.
     */
    @com.squareup.otto.Subscribe
    public void invalidateLayer(QuizState.PageList pageList) {
        if (PAGE_MODE == layoutMode) {
            // Only layers whose page number is in the posted list reload.
            if (!ArrayUtils.contains(pageList.pages, getPageNumber())) {
                return;
            }
            // Clears the children, which marks the layer cleared, so the overridden updateLayer
            // reloads the quiz data for the same page.
            invalidateLayer();
            // The reload drops the group overlays, so the last shown group is added again.
            if (shownGroups.get(currentQuizMode, false)) {
                showQuizGroup(currentQuizMode);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscriber methods receive events only between attach and detach.
        EventBus.register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any undo snapshot, so an undo posted later finds no cached answers for this layer.
        resetAnswerCache();
        EventBus.unregister(this);
    }

    /**
     * Deselects all exercises and hides the submit bar.
     *
     * @param emitter the received event.
     */
    @com.squareup.otto.Subscribe
    public void onExerciseBarSelected(Exercise.ExerciseSelect emitter) {
        deselectExercises();
        removeSubmitBar();
    }

    /**
     * Posts a selection event, then shows a submit bar for the exercise.
     *
     * @param exerciseItem the selected exercise view.
     */
    public void onExerciseSelected(ExerciseItem exerciseItem) {
        // Every registered layer handles ExerciseSelect by deselecting its exercises and removing
        // its submit bar. The bar for this exercise is shown after that.
        EventBus.post(new Exercise.ExerciseSelect());
        showSubmitBar(exerciseItem);
    }

    @com.squareup.otto.Subscribe
    public void onRequestExerciseSelect(Exercise.ExerciseOrder exerciseOrder) {
        // Each layer clears its selection and bar; then only the item whose exercise id and order
        // both match gets a bar and is selected.
        deselectExercises();
        removeSubmitBar();

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ExerciseItem) {
                ExerciseItem exerciseItem = (ExerciseItem) child;
                // TextUtils.equals also treats two null ids as equal.
                if (TextUtils.equals(exerciseOrder.exerciseId, exerciseItem.getExerciseId())
                        && exerciseOrder.order == exerciseItem.getOrder()) {
                    showSubmitBar(exerciseItem);
                    exerciseItem.setSelected(true);
                }
            }
        }
    }

    @com.squareup.otto.Subscribe
    public void restoreCachedAnswers(QuizState.Bounds bounds) {
        // Bounds are compared with this layer's page number minus one.
        int page = getPageNumber() - 1;
        if ((page == bounds.left || page == bounds.right) && cachedAnswers != null) {
            AnsweredQuizStore.getInstance(getContext()).beginTransaction();
            for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
                if (getChildAt(i) instanceof QuizView) {
                    QuizView quiz = (QuizView) getChildAt(i);
                    String answerStored = cachedAnswers.get(quiz.getQuizIndex());
                    // Missing or empty cached answers are skipped, so those quizzes keep their
                    // cleared state.
                    if (quiz != null
                            && answerStored != null
                            && !answerStored.equals("")) {
                        // The answer is shown in the view and also written back to the store.
                        quiz.setStoredAnswer(answerStored);
                        quiz.updateDBAnswer(answerStored);
                    }
                }
            }
            AnsweredQuizStore.getInstance(getContext()).endTransaction(true);
        }
    }

    public void revealAnswers() {
        // Only the layer on the current page reveals; RATIO with zero offsets maps page
        // coordinates to the view.
        if (isCurrentPage()) {
            addRevealViews(
                BookPageData.getFocusMode(getPageNumber())
                , new PageTransform(PageLayout.RATIO)
            );
            addQuizViews(
                BookPageData.getRevealAnswerSheet(getPageNumber())
                , new PageTransform(PageLayout.RATIO)
            );
            revealChildAnswers();
        }
    }

    public void showQuizGroup(int quizMode) {
        // mode 0 shows focus groups, modes 1 and 2 show exercise boxes
        switch (quizMode) {
            case 0: {
                addQuizGroups(quizMode, BookPageData.getFocusMode(getPageNumber()));
                break;
            }
            // Case 1 falls through to case 2, so both modes load exercise boxes.
            case 1: {
            }
            case 2: {
                addQuizGroups(quizMode, BookPageData.getExerciseBox(getPageNumber()));
                break;
            }
            default:
                break;
        }
        // Recorded even for unknown modes, which add nothing.
        currentQuizMode = quizMode;
        shownGroups.put(quizMode, true);
    }

    public void unrevealAnswers() {
        if (isCurrentPage()) {
            unrevealChildAnswers();
            removeRevealViews();
            removeQuizViews();
        }
    }

    @Override
    public void updateLayer(int pageNumber) {
        // Reloads only when the page changes or the layer was cleared; an update for the same
        // loaded page only sets the mode.
        if (getPageNumber() != pageNumber || isCleared()) {
            super.updateLayer(pageNumber);
            loadQuizData(
                    pageNumber,
                    BookPageData.getQuizData(pageNumber),
                    new PageTransform(PageLayout.RATIO), PAGE_MODE
            );
            // Only this page-mode path posts the check state; the focus-area updateLayer does not.
            postQuizStatus();
        }
        layoutMode = PAGE_MODE;
    }

    public void revealAnswers(FocusArea focusArea) {
        // Unlike revealAnswers(), there is no current-page check, and coordinates come from the
        // focus area's offset and ratio.
        addRevealViews(
                BookPageData.getFocusMode(getPageNumber(), focusArea)
                , new PageTransform(focusArea)
        );
        addQuizViews(
                BookPageData.getRevealAnswerSheet(getPageNumber(), focusArea)
                , new PageTransform(focusArea)
        );
        revealChildAnswers();
    }

    /**
     * The focus area is not read; removal matches page mode but has no current-page check.
     */
    public void unrevealAnswers(FocusArea focusArea) {
        unrevealChildAnswers();
        removeRevealViews();
        removeQuizViews();
    }

    /**
     * Loads only the quiz objects for the focus area, shifted and scaled by it.
     */
    public void updateLayer(int pageNumber, FocusArea focusArea) {
        if (getPageNumber() != pageNumber || isCleared()) {
            super.updateLayer(pageNumber);
            loadQuizData(
                pageNumber
                , BookPageData.getQuizData(pageNumber, focusArea)
                , new PageTransform(focusArea)
                , FOCUS_MODE
            );
        }
        layoutMode = FOCUS_MODE;
    }

    private void loadQuizData(
        int pageNumber
        , ArrayList<LObject> quizObjects
        , PageTransform transform
        , int layoutMode
    ) {
        if (quizObjects != null && quizObjects.size() > 0) {
            // Saved results for the whole page are read once and matched to each object by its
            // factory index.
            SparseArray<QuizResult> results = AnsweredQuizStore.getInstance(getContext())
                    .selectPage(BookConfig.BOOK_CODE, pageNumber);
            for (LObject object : quizObjects) {
                QuizView quizView = QuizFactory.create(
                    getContext()
                    , this
                    , object
                    , pageNumber
                    , new QuizRect(object, transform)
                    , layoutMode
                );
                if (quizView != null) {
                    quizView.setQuizData(object, transform);
                }
                // addRestoredQuiz skips null views, but they still count toward quizCount below.
                addRestoredQuiz(quizView, results.get(QuizFactory.getIndex(object)));
            }
        }
        quizCount = quizObjects != null ? quizObjects.size() : 0;
    }

    private void saveCachedAnswers() {
        // Replaces any earlier snapshot, so only the latest clear can be undone.
        resetAnswerCache();
        for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof QuizView) {
                QuizView quiz = (QuizView) child;
                if (quiz != null) {
                    // Keyed by quiz index, so a later quiz with the same index overwrites an
                    // earlier entry.
                    cachedAnswers.put(quiz.getQuizIndex(), quiz.getAnswer());
                }
            }
        }
    }

    @com.squareup.otto.Subscribe
    public void checkAnswer(QuizState.Graded emitter) {
        // Bus events reach every attached layer; only the current page acts.
        if (isCurrentPage()) {
            checkAnswer();
        }
    }

    @com.squareup.otto.Subscribe
    public void clearAnswer(QuizState.AnswersReset emitter) {
        if (isCurrentPage()) {
            clearAnswer();
        }
    }

    private void addRestoredQuiz(QuizView quizView, QuizResult result) {
        if (quizView != null) {
            if (result != null) {
                // The saved result is restored into the view before it is attached.
                QuizFactory.restoreAnswer(quizView, result, false);
            }
            addView(quizView);
        }
    }

    private void showSubmitBar(ExerciseItem exerciseItem) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        ViewGroup hoverLayer = getHoverLayer();
        // Inflated with the hover layer as parent but not attached, so it gets that layer's layout
        // params and can be positioned before it is added.
        submitBar =
            (QuizSubmitBar) inflater.inflate(
                R.layout.viewer_infl_quiz_submit_bar
                , hoverLayer
                , false
            );
        // The bar receives the exercise plus the submits aggregated across this layer for the same
        // exercise id.
        submitBar.setQuizInRange(
            exerciseItem
            , QuizSubmitHelper.aggregateExerciseSubmits(exerciseItem.getExerciseId(), this)
        );
        submitBar.setX(exerciseItem.getBarX(submitBar, getPageNumber()));
        submitBar.setY(exerciseItem.getBarY());
        hoverLayer.addView(submitBar);
    }
}
