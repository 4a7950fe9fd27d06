/*
 * Builds a crossword grid from parsed quiz data and scores it slot by slot. setQuizData reads the
 * grid size and turns each question child into a CrossWordSlot. It then lays out a rows-by-columns
 * table of TextView cells for the slots to claim, and adds one result ImageView per slot; each
 * step uses what the one before it filled in. Scoring, clearing and restoring all loop over the
 * shared slots array. Every answer edit in a slot calls back onAnswerChanged, which saves the
 * serialized answers of all slots and posts a Cleared event.
 */
package com.taldaro.viewer.quizitem;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.taldaro.event.EventBus;
import com.taldaro.viewer.events.QuizState;
import com.taldaro.viewer.layer.QuizRect;
import com.taldaro.viewer.quiz.util.QuizAnswers;

import java.util.ArrayList;

import lib.xmlparser.LObject;

/**
 * CrossWordQuizView is a quiz item view class that receives information about crossword quiz, such as position, size, and the correct answer from parsing XML.
 * It coordinates and performs quiz results and inserts/shows/clears answers.
 */

public class CrossWordQuizView extends QuizView implements CrossWordSlot.AnswerChangeListener {
    public static final String TAG = "cwq";

    /**
     * Kept so slots, cells and result images can be created after construction.
     */
    private Context context21;
    /**
     * Null until loadQuestions finds at least one question child; most methods treat null as
     * having no slots.
     */
    private CrossWordSlot[] slots;

    // ------------------------------------------------------------------------
    // - constructor
    // ------------------------------------------------------------------------
    public CrossWordQuizView(Context context, int pageIndex) {
        super(context, pageIndex);
        setPadding(0, 0, 0, 0);
        this.context21 = context;
        // Correctness is shown by each slot's own result image, so the shared check view is
        // hidden.
        getCheckView().setVisibility(GONE);
    }

    // ------------------------------------------------------------------------
    // - private methods
    // ------------------------------------------------------------------------
    private void loadQuestions(LObject parentChildLObj) {
        // Each question child becomes one slot in document order; with no children, slots is left
        // as it was.
        ArrayList<LObject> array = parentChildLObj.getChildArray("question");
        if (array != null && array.size() > 0) {
            slots = new CrossWordSlot[array.size()];
            for (int i = 0; i < array.size(); i++) {
                slots[i] = new CrossWordSlot(context21, array.get(i));
            }
        }
    }

    private void placeSlots(QuizRect rect, int rowSize, int columnSize) {
        if (slots != null && slots.length > 0) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Integer division gives the cell size: a 300-pixel-wide rect with 10 columns gives
            // 30-pixel cells, so a slot starting at column 3 puts its image at x 90. row_size and
            // column_size must be nonzero here.
            int w = rect.w / columnSize;
            int h = rect.h / rowSize;
            for (CrossWordSlot slot : slots) {
                ImageView img = new ImageView(context21);
                img.setX(w * slot.getStartColumn());
                img.setY(h * slot.getStartRow());
                img.setLayoutParams(layoutParams);
                addView(img);
                // The y offset is the page y of the bottom edge of the slot's start row, that is
                // rect.y plus one row height plus startRow rows, and the slot passes it to the
                // input popup. init also writes hint letters, so buildGrid must already have
                // handed the slot its cells.
                slot.init(img, rect.y + h + h * slot.getStartRow(), this);
            }
        }
    }

    // ------------------------------------------------------------------------
    // - public methods
    // ------------------------------------------------------------------------
    /**
     * clearAnswer clears the user's answer.
     */
    @Override
    public void clearAnswer() {
        super.clearAnswer();
        if (slots != null && slots.length > 0) {
            for (CrossWordSlot slot : slots) {
                slot.clearAnswer();
            }
        }
    }

    /**
     * isCorrect returns if the user's answer is correct
     *
     * @return Correct : return true
     * Wrong : return false
     */
    @Override
    public boolean isCorrect() {
        boolean isCorrect = true;
        if (slots == null) {
            return isCorrect;
        }
        // Every checkable slot is checked without stopping at the first wrong one, because
        // checkAnswer also sets each slot's right or wrong image; with no slots the quiz counts as
        // correct.
        for (CrossWordSlot slot : slots) {
            if (slot.isCheckable()) {
                boolean correct = slot.checkAnswer();
                if (!correct) {
                    isCorrect = false;
                }
            }
        }
        return isCorrect;
    }

    @Override
    public boolean isCheckable() {
        boolean isCheckable = false;
        if (slots == null) {
            return false;
        }
        // Checkable as soon as one slot has an expected answer and is not a hint slot.
        for (CrossWordSlot slot : slots) {
            if (slot.isCheckable()) {
                isCheckable = true;
                break;
            }
        }
        return isCheckable;
    }

    @Override
    public void setCorrectAnswer() {
        // nop
    }

    /**
     * hasCorrectAnswer returns if this quiz has the correct answer
     *
     * @return if has answer : return true
     */
    @Override
    public boolean hasCorrectAnswer() {
        return true;
    }

    @Override
    public void onRevealAnswer() {
        // nop
    }

    @Override
    public void onRevealCorrectAnswer(boolean lock) {

    }

    @Override
    public void onUnrevealAnswer() {
        // nop
    }

    @Override
    public void setLayoutMode(int mode, int margin, int qPadding) {
        // nop
    }

    @Override
    public String getAnswer() {
        // The same all-slots string is saved on every change in onAnswerChanged.
        return QuizAnswers.serializeCWQ(slots);
    }

    @Override
    public boolean hasAnswered() {
        if (slots != null && slots.length > 0) {
            for (CrossWordSlot slot : slots) {
                // Any slot with non-empty text counts as answered.
                if (!TextUtils.isEmpty(slot.getAnswer())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void enableInsert() {
        // nop
    }

    @Override
    public void disableInsert() {
        // nop
    }

    /**
     * setQuizData receives the quiz information
     *
     * @param rInfo     routing(screen display) information
     * @param transform page transform used to place the quiz
     */
    @Override
    public void setQuizData(LObject rInfo, QuizRect.PageTransform transform) {
        super.setQuizData(rInfo, transform);
        try {
            QuizRect rect = new QuizRect(rInfo, transform);
            // Both sizes must parse as integers; a NumberFormatException stops setup before any
            // slot is loaded, leaving the view with neither grid nor slots.
            int rowSize = Integer.parseInt(rInfo.getValue("row_size").trim());
            int columnSize = Integer.parseInt(rInfo.getValue("column_size").trim());
            // Order matters: buildGrid offers each cell to every loaded slot, and placeSlots calls
            // slot init, which writes hint letters into the cells that buildGrid assigned.
            loadQuestions(rInfo);
            buildGrid(rect, rowSize, columnSize);
            placeSlots(rect, rowSize, columnSize);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setStoredAnswer(String ans) {
        if (slots == null) {
            return;
        }
        // Each entry holds the slot index, the answer text and a checked flag, in positions 0, 1
        // and 2.
        ArrayList<String[]> answers = QuizAnswers.deserializeCWQ(ans);
        for (String[] answer : answers) {
            try {
                int index = Integer.parseInt(answer[0]);
                for (CrossWordSlot slot : slots) {
                    if (index == slot.getIndex()) {
                        // keepEmpty true leaves cells past this answer's length untouched, so
                        // letters already restored by crossing slots survive; a slot saved as
                        // checked is checked again to restore its result image.
                        slot.setAnswer(answer[1], true);
                        if (Boolean.parseBoolean(answer[2])) {
                            slot.checkAnswer();
                        }
                    }
                }
            } catch (NumberFormatException e) {
                // An entry whose index is not an integer is skipped, and the remaining entries are
                // still restored.
                e.printStackTrace();
            }
        }
    }

    /**
     * isInRect returns if the quiz view is in the rect that is selected by user
     *
     * @param rect selected by user
     * @return if quiz is inside of rect : return true
     */
    @Override
    public boolean isInRect(RectF rect) {
        // True only when the whole view, from its top-left to its bottom-right corner, lies inside
        // the selection.
        return rect.contains(getX()            , getY()             ,
                             getX() + getWidth(), getY() + getHeight());
    }

    @Override
    public void onAnswerChanged(String answer) {
        // The argument is not used; the answers of all slots are serialized again and saved, then
        // Cleared is posted.
        updateDBAnswer(QuizAnswers.serializeCWQ(slots));
        EventBus.post(new QuizState.Cleared());
    }

    // builds the rows x columns grid of cells
    private void buildGrid(QuizRect rect, int rows, int columns) {
        TableLayout table = new TableLayout(context21);
        TextView cell[][] = new TextView[rows][columns];
        TableRow[] row = new TableRow[rows];
        // The weight sum equals the row count, and each row gets weight 1 with zero height, so
        // rows split the table height evenly; cells split each row's width the same way.
        table.setWeightSum(rows);
        table.setLayoutParams(new FrameLayout.LayoutParams(rect.w, rect.h));
        for (int r = 0; r < rows; r++) {
            row[r] = new TableRow(context21);
            for (int c = 0; c < columns; c++) {
                cell[r][c] = new TextView(context21);
                cell[r][c].setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 1));
                for (CrossWordSlot slot : slots) {
                    // Every slot sees every cell, so a cell where a horizontal and a vertical slot
                    // cross is stored by both and shows whichever slot last wrote to it.
                    slot.filter(cell[r][c], c, r);
                }
                row[r].addView(cell[r][c]);
            }
            row[r].setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, 0, 1));
            table.addView(row[r]);
        }
        // The quiz view itself moves to the rect's page position, so the table and the slot images
        // are placed relative to it.
        setX(rect.x);
        setY(rect.y);
        addView(table);
    }
}
