/*
 * Represents one crossword entry: its expected answer, direction, start cell, length and index
 * come from a question object, and it holds the player's answer. The quiz view offers every grid
 * cell to filter, which keeps the cells this entry covers in order from its start. init then
 * supplies the result image, the popup offset and the listener. Tapping a covered cell opens the
 * input popup, whose text is written letter by letter into the cells and reported to the listener.
 * checkAnswer and clearAnswer update the result image and the checked flag.
 */
package com.taldaro.viewer.quizitem;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldaro.util.MathUtils;
import com.taldaro.viewer.quiz.util.QuizPopup;

import lib.xmlparser.LObject;

public class CrossWordSlot implements View.OnClickListener, QuizView.InputDialogListener {
    private static final int DIRECTION_VERTICAL   = 1;
    private static final int DIRECTION_HORIZONTAL = 2;

    private Context context;
    private String  answer;

    private int     direction;
    private int     length;
    private int     index;
    private int     startColumn;
    private int     startRow;
    private boolean hint;
    private boolean checked;

    private String userAnswer;
    private ImageView resultImage;
    private TextView[] cells;
    private float yOffset;
    private AnswerChangeListener listener;

    public interface AnswerChangeListener {
        void onAnswerChanged(String answer);
    }

    public CrossWordSlot(Context context, LObject obj) {
        this.context = context;
        this.answer = obj.getValue("answer");
        // Only exactly "V" makes the slot vertical; any other value, including a missing one,
        // makes it horizontal.
        direction = "V".equals(obj.getValue("direction")) ? DIRECTION_VERTICAL : DIRECTION_HORIZONTAL;

        // Parsing stops at the first bad number, leaving that field and every later one at its
        // default; a bad start_row, for example, leaves length 0, so no cells array is made.
        try {
            startColumn = Integer.parseInt(obj.getValue("start_column").trim());
            startRow = Integer.parseInt(obj.getValue("start_row").trim());
            length = Integer.parseInt(obj.getValue("length").trim());
            index = Integer.parseInt(obj.getValue("index").trim());
            hint = Boolean.parseBoolean(obj.getValue("hint").trim());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (length > 0) {
            cells = new TextView[length];
        }
    }

    /**
     * Needs the result image from init. The slot is marked checked whether the answer is right or
     * wrong.
     */
    public boolean checkAnswer() {
        boolean correct = isCorrect();
        if (correct) {
            resultImage.setImageResource(R.drawable.viewer_quiz_correct);
        } else {
            resultImage.setImageResource(R.drawable.viewer_quiz_wrong);
        }
        checked = true;
        return correct;
    }

    public void clearAnswer() {
        // keepEmpty false blanks every cell, including cells shared with crossing slots.
        setAnswer("", false);
        resultImage.setImageResource(R.drawable.transparent);
        checked = false;
    }

    public void clearHint() {
        if (hint) {
            for (int i = 0; i < length; i++) {
                cells[i].setHint("");
            }
        }
    }

    /**
     * For a vertical slot starting at row 2, a cell at row 4 in the same column becomes cells[2];
     * horizontal slots do the same with columns. Cells outside the slot are ignored.
     */
    public void filter(TextView cell, int column, int row) {
        switch(direction) {
            case DIRECTION_VERTICAL:
                if (startColumn == column && MathUtils.inRange(startRow, row, startRow + length - 1)) {
                    cells[row - startRow] = cell;
                    styleCell(cell);
                }
                break;
            case DIRECTION_HORIZONTAL:
                if (startRow == row && MathUtils.inRange(startColumn, column, startColumn + length - 1)) {
                    cells[column - startColumn] = cell;
                    styleCell(cell);
                }
                break;
        }
    }

    public String getAnswer() {
        return userAnswer;
    }

    public int getIndex() {
        return index;
    }

    public int getStartColumn() {
        return startColumn;
    }

    public int getStartRow() {
        return startRow;
    }

    public void init(ImageView iv, float yOffset, AnswerChangeListener listener) {
        resultImage = iv;
        this.yOffset = yOffset;
        this.listener = listener;
        setHint();
    }

    public boolean isCheckable() {
        // Hint slots, and slots without an expected answer, are left out of checking.
        return !TextUtils.isEmpty(answer) && !hint;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isCorrect() {
        // The comparison ignores case; an empty or missing answer is never correct.
        return !TextUtils.isEmpty(userAnswer) && userAnswer.equalsIgnoreCase(answer);
    }

    @Override
    public void onClick(View view) {
        showInputDialog();
        // A tap on any covered cell highlights the whole entry and removes any earlier result
        // mark; setAnswer clears the highlight later.
        for (TextView cell : cells) {
            cell.setSelected(true);
        }
        if (resultImage != null) {
            resultImage.setImageResource(R.drawable.transparent);
            checked = false;
        }
    }

    public void setAnswer(String answer, boolean keepEmpty) {
        this.userAnswer = answer;
        for (int i = 0; i < length; i++) {
            // Characters past the slot length are not shown but stay in userAnswer. For a slot of
            // length 5 and the answer "CAT", cells 0 to 2 get C, A and T; cells 3 and 4 are
            // blanked unless keepEmpty is true, in which case they keep their text.
            if (i < answer.length()) {
                cells[i].setText(String.valueOf(answer.charAt(i)));
            } else if (!keepEmpty) {
                cells[i].setText("");
            }
            cells[i].setSelected(false);
        }
    }

    public void setHint() {
        if (hint) {
            for (int i = 0; i < length; i++) {
                // Hint slots show the expected letters as TextView hint text, which appears only
                // while a cell is empty; the expected answer must be at least as long as the slot.
                cells[i].setHint(String.valueOf(answer.charAt(i)));
            }
        }
    }

    @Override
    public void showInputDialog() {
        // The popup gets the current answer and yOffset. However it closes, whether by moving to
        // another quiz, answering or dismissing, the returned text replaces the answer and the
        // listener is notified.
        QuizPopup.show(context, userAnswer, yOffset, new QuizPopup.AnswerListener() {
            @Override
            public void onAnotherQuizFocused(String answer) {
                CrossWordSlot.this.setAnswer(answer, false);
                CrossWordSlot.this.notifyAnswerChanged();
            }

            @Override
            public void onAnswered(String answer) {
                CrossWordSlot.this.setAnswer(answer, false);
                CrossWordSlot.this.notifyAnswerChanged();
            }

            @Override
            public void onDismiss(String answer) {
                CrossWordSlot.this.setAnswer(answer, false);
                CrossWordSlot.this.notifyAnswerChanged();
            }
        });
    }

    private void styleCell(TextView cell) {
        if (cell == null)
            return;
        cell.setPadding(0, 0, 0, 0);
        cell.setGravity(Gravity.CENTER);
        cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        cell.setBackgroundResource(R.drawable.viewer_cross_word_quiz_bg);
        // Every cell this slot claims opens the slot's popup when tapped.
        cell.setOnClickListener(this);
    }

    private void notifyAnswerChanged() {
        if (listener != null) {
            // Passes the expected answer, not the player's answer; the crossword view ignores this
            // argument.
            listener.onAnswerChanged(answer);
        }
    }
}
