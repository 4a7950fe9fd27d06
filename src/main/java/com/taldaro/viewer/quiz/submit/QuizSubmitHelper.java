/*
 * Static helpers behind the submit bar. They find the quiz views that lie inside an exercise's
 * on-screen bounds by walking the view tree. They test those views for answered, checked and
 * correct states and compute neighbouring exercise orders. They also apply submit, reveal and
 * clear to the views and the GradebookStore, posting an Exercise event where the bar's listeners
 * need one.
 */
package com.taldaro.viewer.quiz.submit;

import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.taldaro.db.GradebookStore;
import com.taldaro.event.EventBus;
import com.taldaro.viewer.events.Exercise;
import com.taldaro.viewer.layer.QuizLayer;
import com.taldaro.viewer.main.BookContainer;
import com.taldaro.viewer.quizitem.ExerciseItem;
import com.taldaro.viewer.quizitem.QuizView;

import java.util.ArrayList;

public class QuizSubmitHelper {

    // Checks every checkable quiz, stores the check state and returns the total score.
    private static int checkAndSumScores(ArrayList<QuizView> quizItems) {
        int score = 0;
        boolean checked = true;
        for (QuizView quizItem : quizItems) {
            if (quizItem.isCheckable()) {
                quizItem.checkAnswer();
            }
            quizItem.updateDBCheckState(checked);
            score += quizItem.getScore();
        }
        return score;
    }

    // Walks up the view tree until the book container is found.
    public static ArrayList<ExerciseItem> aggregateExerciseSubmits(String exerciseId, ViewGroup pageView) {
        // Returns null when no ancestor is a BookContainer, for example when the view is not
        // attached to one.
        while (pageView != null && pageView instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) pageView.getParent();
            if (parent instanceof BookContainer) {
                return ((BookContainer) parent).getExerciseSubmitsFromPages(exerciseId);
            }
            pageView = parent;
        }

        return null;
    }

    public static void clearAnswers(String exerciseId, GradebookStore answerStore, ArrayList<QuizView> quizItems) {
        // This resets the stored state before the views. Re-enabling insertion reverses the
        // disableInsert done by revealAnswers.
        answerStore.update(exerciseId, 0);
        for (QuizView quizItem : quizItems) {
            quizItem.clearAnswer();
            quizItem.enableInsert();
        }
    }

    public static ArrayList<ExerciseItem> filterExerciseFromQuizLayer(String exerciseId, QuizLayer quizLayer) {
        ArrayList<ExerciseItem> exerciseItems = new ArrayList<>();

        // Only direct children of the layer are examined. A null layer or a null exerciseId gives
        // an empty list, never null.
        if (quizLayer != null) {
            for (int i = 0; i < quizLayer.getChildCount(); i++) {
                View item = quizLayer.getChildAt(i);
                if (item != null && item instanceof ExerciseItem) {
                    ExerciseItem exerciseItem = (ExerciseItem) item;
                    if (exerciseId != null && exerciseId.equals(exerciseItem.getExerciseId())) {
                        exerciseItems.add(exerciseItem);
                    }
                }
            }
        }

        return exerciseItems;
    }

    public static ArrayList<QuizView> filterQuizInRange(ArrayList<ExerciseItem> exerciseItems) {
        ArrayList<QuizView> quizItems = new ArrayList<>();
        QuizLayer quizLayer;

        // Items with no QuizLayer ancestor contribute nothing. Results are appended without
        // removing duplicates, so a quiz view inside two items' bounds appears twice.
        for (ExerciseItem exerciseItem : exerciseItems) {
            quizLayer = getQuizLayer(exerciseItem);
            if (quizLayer != null) {
                quizItems.addAll(filterQuizInRange(quizLayer, exerciseItem));
            }
        }

        return quizItems;
    }

    /**
     * This finds the smallest order strictly greater than currOrder. For orders {1, 3, 5} and
     * currOrder 3 it returns 5. With currOrder 5 nothing qualifies and Integer.MAX_VALUE is
     * returned.
     */
    public static int getNextOrder(int currOrder, ArrayList<ExerciseItem> exerciseInQuizLayer) {
        int nextOrder = Integer.MAX_VALUE;
        for (ExerciseItem exerciseItem: exerciseInQuizLayer) {
            if (currOrder < exerciseItem.getOrder() && nextOrder > exerciseItem.getOrder()) {
                nextOrder = exerciseItem.getOrder();
            }
        }

        return nextOrder;
    }

    /**
     * This is the mirror of getNextOrder. For orders {1, 3, 5} and currOrder 3 it returns 1. If no
     * order is lower, Integer.MIN_VALUE is returned.
     */
    public static int getPreviousOrder(int currOrder, ArrayList<ExerciseItem> exerciseInQuizLayer) {
        int prevOrder = Integer.MIN_VALUE;
        for (ExerciseItem exerciseItem: exerciseInQuizLayer) {
            if (currOrder > exerciseItem.getOrder() && prevOrder < exerciseItem.getOrder()) {
                prevOrder = exerciseItem.getOrder();
            }
        }

        return prevOrder;
    }

    public static QuizLayer getQuizLayer(ExerciseItem exerciseItem) {
        ViewParent parent = exerciseItem;

        // The parent is fetched before the test, so the item itself is never returned. The result
        // is null if no ancestor is a QuizLayer.
        while (parent != null) {
            parent = parent.getParent();
            if (parent != null && parent instanceof QuizLayer) {
                return (QuizLayer) parent;
            }
        }

        return null;
    }

    /**
     * Returns true at the first item that is checkable or has an answer. An empty list gives
     * false.
     */
    public static boolean hasAnswered(ArrayList<QuizView> quizItems) {
        for (QuizView quizItem : quizItems) {
            if (quizItem.isCheckable() || quizItem.hasAnswered()) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasExerciseInQuizLayer(String exerciseId, int order, QuizLayer quizLayer) {
        if (quizLayer == null) {
            return false;
        }

        for (int i = 0; i < quizLayer.getChildCount(); i++) {
            View item = quizLayer.getChildAt(i);
            if (item != null && item instanceof ExerciseItem) {
                ExerciseItem exerciseItem = (ExerciseItem) item;
                // TextUtils.equals is null-safe, so a null exerciseId matches an item whose id is
                // also null.
                if (TextUtils.equals(exerciseId, exerciseItem.getExerciseId()) && order == exerciseItem.getOrder()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The comparison is strict, so currItem itself and items with the same order never count as
     * next.
     */
    public static boolean hasNext(ExerciseItem currItem, ArrayList<ExerciseItem> exercisesInRange) {
        for (ExerciseItem exerciseItem: exercisesInRange) {
            if (currItem.getOrder() < exerciseItem.getOrder()) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasPrevious(ExerciseItem currItem, ArrayList<ExerciseItem> exercisesInRange) {
        for (ExerciseItem exerciseItem: exercisesInRange) {
            if (currItem.getOrder() > exerciseItem.getOrder()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Quiz views that are not scorable are ignored, so an empty list or one with no scorable items
     * returns true.
     */
    public static boolean isAllAnswered(ArrayList<QuizView> quizItems) {
        for (QuizView quizItem : quizItems) {
            if (quizItem.isScorable() && !quizItem.isSubmittable()) {
                return false;
            }
        }
        return true;
    }

    public static boolean isAllChecked(ArrayList<QuizView> quizItems) {
        for (QuizView quizItem : quizItems) {
            // A scorable item that is not checkable can never count as checked. So any such item
            // keeps the submit bar from showing the submitted label.
            if ((quizItem.isCheckable() && !quizItem.isChecked()) || (quizItem.isScorable() && !quizItem.isCheckable())) {
                return false;
            }
        }
        return true;
    }

    public static boolean isAllCorrect(ArrayList<QuizView> quizItems) {
        for (QuizView quizItem : quizItems) {
            // Only scorable items decide the result. An empty list counts as all correct.
            if (quizItem.isScorable() && !quizItem.isCorrect()) {
                return false;
            }
        }
        return true;
    }

    public static boolean isIncluded(ArrayList<QuizView> quizItems, QuizView quizView) {
        if (quizItems == null || quizItems.size() <= 0) {
            return false;
        }

        for (QuizView quizItem : quizItems) {
            // This compares references, so only the same view instance matches, not an equal one.
            if (quizItem == quizView) {
                return true;
            }
        }

        return false;
    }

    public static void revealAnswers(String exerciseId, GradebookStore answerStore, ArrayList<QuizView> quizItems) {
        // The store is marked revealed first. Then each view has its check state cleared both in
        // the view and in the DB before its correct answer is shown and insertion is disabled. One
        // RevealedExercise event follows the whole loop.
        answerStore.revealed(exerciseId);
        for (QuizView quizItem : quizItems) {
            quizItem.setSelected(true);
            quizItem.clearCheckState();
            quizItem.updateDBCheckState(false);
            quizItem.onRevealCorrectAnswer(false);
            quizItem.setSelected(false);
            quizItem.disableInsert();
        }
        EventBus.post(new Exercise.RevealedExercise(exerciseId));
    }

    public static void submitAnswers(String exerciseId, GradebookStore answerStore, ArrayList<QuizView> quizItems) {
        // The store is marked submitted before scoring. The isRevealed flag is read after that
        // write, and scores come from checkAndSumScores, which also checks the answers.
        answerStore.submitted(exerciseId);
        EventBus.post(new Exercise.ScoredExercise(exerciseId, QuizSubmitHelper.checkAndSumScores(quizItems), answerStore.isRevealed(exerciseId)));
    }

    public static ArrayList<QuizView> filterQuizInRange(QuizLayer quizLayer, ExerciseItem exerciseItem) {
        ArrayList<QuizView> quizViews = new ArrayList<>();

        // The bounds come from the item's position and size in its parent's coordinates. For
        // example, x=100, y=200, width 300 and height 150 give the rect (100, 200, 400, 350).
        RectF exerciseBounds = new RectF(
                exerciseItem.getX(),
                exerciseItem.getY(),
                exerciseItem.getX() + exerciseItem.getWidth(),
                exerciseItem.getY() + exerciseItem.getHeight());

        for (int i = 0; i < quizLayer.getChildCount(); i++) {
            View quiz = quizLayer.getChildAt(i);
            if (quiz != null && quiz instanceof QuizView) {
                QuizView quizView = (QuizView) quiz;
                // Inclusion is decided by each quiz view's own isInRect test against these bounds.
                if (quizView.isInRect(exerciseBounds)) {
                    quizViews.add(quizView);
                }
            }
        }

        return quizViews;
    }
}
