/*
 * Builds the quiz view for one parsed quiz element and restores a saved result into it. create
 * picks the view class from the element name, then applies the rect's layout, size and view mode;
 * restoreAnswer later replays a stored answer and its check state.
 */
package com.taldaro.viewer.quiz.util;

import android.content.Context;

import com.taldaro.db.QuizResult;
import com.taldaro.viewer.quizitem.CheckboxQuizView;
import com.taldaro.viewer.quizitem.ConnectDotQuizView;
import com.taldaro.viewer.quizitem.CrossWordQuizView;
import com.taldaro.viewer.quizitem.ChoiceQuizView;
import com.taldaro.viewer.quizitem.DotToDotQuizView;
import com.taldaro.viewer.quizitem.MultipleChoiceQuizView;
import com.taldaro.viewer.quizitem.OpenAnswerView;
import com.taldaro.viewer.quizitem.QuizView;
import com.taldaro.viewer.quizitem.ShortAnswerView;
import com.taldaro.viewer.quizitem.TrueFalseView;
import com.taldaro.viewer.layer.QuizLayer;
import com.taldaro.viewer.layer.QuizRect;

import lib.xmlparser.LObject;

public class QuizFactory {

  private static final String CHOICE_TYPE_KEY = "ChoiceType";

  /**
   * Reads the element's Index attribute as an int, returning -1 when the element or value is
   * missing or empty; a non-numeric value throws NumberFormatException.
   */
  public static int getIndex(LObject obj) {
    if (obj != null && obj.getValue("Index") != null && !obj.getValue("Index").isEmpty()) {
      return Integer.parseInt(obj.getValue("Index"));
    }

    return -1;
  }

  public static QuizView create(Context context, QuizLayer base, LObject obj, int index,
      QuizRect quizRect, int viewMode) {
    QuizView quiz = null;

    // Unrecognised names, and cbq elements whose rect name is neither CheckRect nor Rect, leave
    // quiz null, so the method returns null before any layout is applied.
    switch (obj.name) {
      case "cwq":
        quiz = new CrossWordQuizView(context, index);
        break;
      case "cdq":
        quiz = new ConnectDotQuizView(context, index);
        break;
      case "ddq":
        quiz = new DotToDotQuizView(context, index);
        break;
      case "saq":
        quiz = new ShortAnswerView(context, index, quizRect.w, quizRect.h);
        break;
      case "woq":
        quiz = new OpenAnswerView(context, index, quizRect.w, quizRect.h);
        break;
      case "mcq":
        // Only a ChoiceType of "custom" selects the custom multiple-choice view; a missing or
        // different value falls back to the standard choice view.
        if (obj.getValue(CHOICE_TYPE_KEY) != null && obj.getValue(CHOICE_TYPE_KEY).equals("custom")) {
          quiz = new MultipleChoiceQuizView(context, index, quizRect.w, quizRect.h);
        } else {
          quiz = new ChoiceQuizView(context, index, quizRect.w, quizRect.h);
        }
        break;
      case "cbq":
        String rectName = QuizRect.getRectName(obj);
        if ("CheckRect".equals(rectName)) {
          quiz = new CheckboxQuizView(context, base, index);
        } else if ("Rect".equals(rectName)) {
          quiz = new TrueFalseView(context, index);
        }
        break;
    }

    if (quiz == null) {
      return null;
    }

    quizRect.setLayout(quiz);
    quiz.setSize(quizRect.w, quizRect.h);
    quiz.setLayoutMode(viewMode, quizRect.w, quizRect.h);
    return quiz;
  }

  /**
   * Loads the stored answer first so that checkAnswer grades it. When the result was not checked
   * but stateChecked is true, the check state is cleared instead. A null target or reply does
   * nothing.
   */
  public static void restoreAnswer(final QuizView target, final QuizResult reply,
      boolean stateChecked) {
    if (target != null && reply != null) {
      target.setStoredAnswer(reply.Q_ANSWER);
      if (reply.Q_IS_CHECKED) {
        target.checkAnswer();
      } else if (stateChecked) {
        target.clearCheckState();
      }
    }
  }
}
