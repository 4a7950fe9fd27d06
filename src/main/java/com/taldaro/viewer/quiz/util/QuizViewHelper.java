/*
 * Builds the small views that show quiz answers on a book page (the answer text view, the marker
 * image and the reveal image) and converts stored answer strings between their in-view and saved
 * forms. init must run once with a Context before the builders, because it replaces the pixel and
 * size defaults held in the static fields with values from resources and screen density. The app
 * package name decides whether an answer view's text size comes from getSpTextSize, from
 * computeAnswerTextSize or from neither. reformAnswer and restoreAnswer convert in opposite
 * directions for short-answer text and checkbox answers.
 */
package com.taldaro.viewer.quiz.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldaro.util.MathUtils;
import com.taldaro.device.ScreenUtils;
import com.taldaro.viewer.BookConfig;
import com.taldaro.viewer.PageLayout;
import com.taldaro.viewer.data.PageManager;
import com.taldaro.viewer.quizitem.CheckboxQuizView;
import com.taldaro.viewer.quizitem.ChoiceQuizView;
import com.taldaro.viewer.quizitem.MultipleChoiceQuizView;
import com.taldaro.viewer.quizitem.OpenAnswerView;
import com.taldaro.viewer.quizitem.QuizMarkView;
import com.taldaro.viewer.quizitem.ShortAnswerView;
import com.taldaro.viewer.res.R;

public class QuizViewHelper {
    /**
     * Upper bound in pixels for marker width and height; it stays -1 until init sets it to 21 dp.
     */
    public static int MAX_MARKER_SIZE = -1;
    /**
     * Read from a boolean resource in init, and false until then.
     */
    public static boolean MARK_ONLY_ANSWERED;
    /**
     * Length thresholds and divisors for computeAnswerTextSize: past the threshold, each
     * divisor-many extra units add one pixel to the base font size.
     */
    private static final int PORTRAIT_LENGTH_LIMIT = 20;
    private static final int LANDSCAPE_SINGLE_LENGTH_LIMIT = 30;
    private static final int LANDSCAPE_MULTI_LENGTH_LIMIT = 13;
    private static final int LANDSCAPE_SINGLE_STEP_DIVISOR = 7;
    private static final int LANDSCAPE_MULTI_STEP_DIVISOR = 3;
    private static final int PORTRAIT_STEP_DIVISOR = 3;
    /**
     * Cap on added pixels in the ORIENTATION_LANDSCAPE branch, used as raw pixels and never scaled
     * by init.
     */
    private static final int TABLET_MAX_FONT_STEP = 6;
    private static final int DEFAULT_FONT_STEP = 3;
    /**
     * Cap on added pixels in the portrait or undefined branch; it is 3 raw pixels until init
     * converts 3 dip to device pixels.
     */
    private static int MAX_FONT_STEP_PX = DEFAULT_FONT_STEP;
    /**
     * An answer view wider than this, after scaling by PageLayout.RATIO, gets end ellipsizing;
     * init replaces the default with a dimension resource.
     */
    private static float MIN_TRUNCATION_WIDTH = 120.0f;
    /**
     * Bounds in sp that getSpTextSize hands to MathUtils.range.
     */
    private static final int MIN_TEXT_SIZE_SP = 8;
    private static final int MAX_TEXT_SIZE_SP = 25;
    /**
     * Scaled height below which a woq answer view is kept on one line.
     */
    private static final int SINGLE_LINE_HEIGHT_LIMIT = 78;
    /**
     * Replaces each newline in a saved short answer; see reformAnswer and restoreAnswer.
     */
    private static final String ANSWER_NEWLINE_MARK = "&&";

    /**
     * Takes a base font size in pixels from a dimension resource and grows it with length.
     * BookConfig.ORIENTATION picks the branch: portrait or undefined defers to PageManager's
     * landscape and one-page flags, landscape uses its own resource and cap, and any other value
     * returns 0. Example in portrait with MAX_FONT_STEP_PX at 3: a length of 35 adds min(3, (35 -
     * 20) / 3 = 5) = 3 pixels, and a length of 20 or less adds nothing.
     */
    private static int computeAnswerTextSize(Context context, int length) {
        int result;
        int resId;
        int extra;
        switch (BookConfig.ORIENTATION) {
            case Configuration.ORIENTATION_PORTRAIT:
            case Configuration.ORIENTATION_UNDEFINED:
                int adjustedStep;
                // In the landscape one-page layout growth starts later (past 30) and is slower
                // (one pixel per 7 units); with several pages per view it starts past 13 and adds
                // one pixel per 3.
                if (PageManager.getInstance(context).isLandscape()) {
                    if (PageManager.getInstance(context).isOnePagePerView()) {
                        resId = R.dimen.font_size_quiz_input_land_single;
                        adjustedStep = LANDSCAPE_SINGLE_LENGTH_LIMIT;
                        extra = LANDSCAPE_SINGLE_STEP_DIVISOR;
                    } else {
                        resId = R.dimen.font_size_quiz_input_land_multi;
                        adjustedStep = LANDSCAPE_MULTI_LENGTH_LIMIT;
                        extra = LANDSCAPE_MULTI_STEP_DIVISOR;
                    }
                } else {
                    resId = R.dimen.font_size_quiz_input;
                    adjustedStep = PORTRAIT_LENGTH_LIMIT;
                    extra = PORTRAIT_STEP_DIVISOR;
                }
                result = context.getResources().getDimensionPixelSize(resId);
                if (length > adjustedStep) {
                    // Integer division, so 21 or 22 against a limit of 20 adds 0 and 23 adds 1.
                    result += Math.min(MAX_FONT_STEP_PX, (length - adjustedStep) / extra);
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                result = context.getResources().getDimensionPixelSize(R.dimen.font_size_quiz_input_landscape);
                if (length > PORTRAIT_LENGTH_LIMIT) {
                    result += Math.min(TABLET_MAX_FONT_STEP, (length - PORTRAIT_LENGTH_LIMIT) / PORTRAIT_STEP_DIVISOR);
                }
                break;
            default:
                return 0;
        }
        return result;
    }

    /**
     * Builds the TextView that shows a saved answer, filling its FrameLayout parent. The question
     * type string (woq, saq or mcq; any other keeps the defaults) sets margins, line mode and
     * gravity, and then the app package name may override gravity, line mode and text size. The
     * height argument drives the text size, both through getSpTextSize and as the length input of
     * computeAnswerTextSize.
     */
    public static View getAnswerView(Context context, String questionType, int width, int height) {
        TextView view = new TextView(context);
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setTextColor(context.getResources().getColor(R.color.font_answer));
        view.setIncludeFontPadding(false);
        // Keeps the framework from saving or restoring this view's state across configuration
        // changes.
        view.setSaveEnabled(false);
        // Example: if RATIO is 0.5, a width of 300 scales to 150, which is above the default 120,
        // so the text is cut with an ellipsis at the end.
        if (width * PageLayout.RATIO > MIN_TRUNCATION_WIDTH) {
            view.setEllipsize(TextUtils.TruncateAt.END);
        }
        if ("woq".equals(questionType)) {
            // Height scaled like the width. Below 78 the view is single-line; otherwise the text
            // may wrap from the top-left corner, 2 dp in from the left edge.
            float viewHeight = height * PageLayout.RATIO;
            // The cast holds because the params were set as FrameLayout.LayoutParams above.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            layoutParams.setMargins(ScreenUtils.dpToPx(context, 2), 0, 0, 0);
            view.setLayoutParams(layoutParams);
            view.setSingleLine(viewHeight < SINGLE_LINE_HEIGHT_LIMIT);
            view.setGravity(Gravity.TOP | Gravity.LEFT);
        } else if ("saq".equals(questionType)) {
            view.setSingleLine(true);
            view.setGravity(Gravity.CENTER);
        } else if ("mcq".equals(questionType)) {
            view.setSingleLine(true);
            view.setGravity(Gravity.CENTER);
        }

        // The package-name checks run after the type branch and win over it. The first group
        // forces multi-line, top-left text with 2 px side padding and leaves the text size at the
        // TextView default.
        if (context.getPackageName().contains("oxford")) {
            view.setPadding(2, 0, 2, 0);
            view.setGravity(Gravity.TOP | Gravity.LEFT);
            view.setSingleLine(false);
        } else if (context.getPackageName().contains("tapas")
                || context.getPackageName().contains("spindlebooks")
                || context.getPackageName().contains("orc")) {
            // Size in sp from the view height; for example, a height of 60 dp gives 40 before
            // bounding.
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, getSpTextSize(context, height));
        } else {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, computeAnswerTextSize(context, height));
        }
        return view;
    }

    /**
     * Drawable for the answer input box, matching the page-turn mode: curl or slide.
     */
    public static int getBackground() {
        return BookConfig.isCurlMode() ?
                R.drawable.viewer_quiz_input_curl : R.drawable.viewer_quiz_input_slide;
    }

    /**
     * Builds an empty ImageView for an answer's marker, sized to its content. The answer view's
     * class chooses the placement, and MAX_MARKER_SIZE caps the size, only under one package name;
     * every other app puts the marker at the bottom center.
     */
    public static View getMarkerView(Context context, View answerView) {
        ImageView view = new ImageView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (context.getPackageName().contains("oxford.learners.bookshelf")) {
            view.setAdjustViewBounds(true);
            view.setMaxWidth(MAX_MARKER_SIZE);
            view.setMaxHeight(MAX_MARKER_SIZE);
            // The instanceof tests run in this order, so a view that passes an earlier test never
            // reaches a later one; unmatched classes get bottom center.
            if (answerView instanceof OpenAnswerView) {
                layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            } else if (answerView instanceof ShortAnswerView || answerView instanceof MultipleChoiceQuizView) {
                layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                layoutParams.topMargin = 2;
                layoutParams.bottomMargin = 1;
                layoutParams.leftMargin = 3;
                layoutParams.rightMargin = 3;
            } else if (answerView instanceof ChoiceQuizView) {
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                layoutParams.topMargin = 2;
                layoutParams.bottomMargin = 1;
                layoutParams.leftMargin = 3;
                layoutParams.rightMargin = 3;
            } else if (answerView instanceof CheckboxQuizView) {
                layoutParams.gravity = Gravity.CENTER;
            } else {
                layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            }
        } else {
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }
        view.setLayoutParams(layoutParams);
        return view;
    }

    /**
     * Builds the reveal icon: centered over the box for checkbox answers, and at the bottom center
     * for every other answer.
     */
    public static ImageView getRevealView(Context context, View answerView) {
        ImageView revealView = new ImageView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        if (answerView instanceof CheckboxQuizView) {
            layoutParams.gravity = Gravity.CENTER;
        } else {
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }
        revealView.setImageResource(R.drawable.viewer_quiz_reveal);
        revealView.setAdjustViewBounds(true);
        revealView.setLayoutParams(layoutParams);
        return revealView;
    }

    /**
     * Converts a pixel size to dp, takes two thirds with integer math and passes the result to
     * MathUtils.range with 8 and 25 as bounds. Example: 31 dp gives 62 / 3 = 20.
     */
    public static int getSpTextSize(Context context, int size) {
        return MathUtils.range(MIN_TEXT_SIZE_SP, ScreenUtils.pxToDp(context, size) * 2 / 3, MAX_TEXT_SIZE_SP);
    }

    /**
     * Returns true as soon as one entry is true; an empty array gives false, and a null array
     * throws.
     */
    public static boolean hasSelected(boolean[] users) {
        boolean isSelected = false;
        for (boolean user : users) {
            if (user) {
                isSelected = true;
                break;
            }
        }
        return isSelected;
    }

    /**
     * Must run before the view builders. It converts the font step to device pixels and loads the
     * truncation width, the marker size (21 dp) and the mark-only-answered flag; calling it again
     * overwrites these statics.
     */
    public static void init(Context context) {
        QuizViewHelper.MAX_FONT_STEP_PX = ScreenUtils.dipToPx(context, DEFAULT_FONT_STEP);
        MIN_TRUNCATION_WIDTH = context.getResources().getDimension(R.dimen.text_truncation_min_width);
        MAX_MARKER_SIZE = ScreenUtils.dpToPx(context, 21);
        MARK_ONLY_ANSWERED = context.getResources().getBoolean(R.bool.quiz_mark_only_answered);
    }

    /**
     * Converts an answer from its in-view form to its saved form, matching qType while ignoring
     * case. Short answers get each newline replaced by &&, and multiple choice loses one trailing
     * comma. Checkbox answers other than plain true or false are comma-separated index:checked
     * pairs that keep only the checked indices; for example, 0:true,1:false,2:true builds ,0,2,
     * and dropping the first comma gives 0,2.
     */
    public static String reformAnswer(String qType, String answer) {
        try {
            if ("saq".equalsIgnoreCase(qType)) {
                answer = answer.replaceAll("\n", ANSWER_NEWLINE_MARK);
            } else if ("mcq".equalsIgnoreCase(qType)) {
                if (answer.endsWith(",")) {
                    answer = answer.substring(0, answer.length() - 1);
                }
            } else if ("cbq".equalsIgnoreCase(qType) && !"true".equals(answer) && !"false".equals(answer)) {

                String[] ans = answer.split(",");
                StringBuilder sb = new StringBuilder();
                String[] data = null;
                if (ans != null && ans.length > 0) {

                    for (String s : ans) {
                        data = s.split(":");
                        if (data != null && data.length >= 2) {
                            // Anything but a case-insensitive true counts as unchecked; pairs with
                            // fewer than two parts are skipped.
                            boolean bchecked = Boolean.parseBoolean(data[1]);
                            if (bchecked && !"".equals(data[0])) {
                                sb.append(",");
                                // parseInt normalizes the index, so 03 is stored as 3; a
                                // non-numeric index throws.
                                sb.append(Integer.parseInt(data[0]));
                            }
                        }
                    }
                    answer = sb.toString().replaceFirst(",", "");
                }
            }
        } catch (NumberFormatException | NullPointerException e) {
            e.printStackTrace();
        }
        return answer;
    }

    /**
     * Reverses reformAnswer: && becomes a newline in short answers, and a checkbox list such as
     * 0,2 becomes 0:true,2:true. Unchecked indices were dropped when saving, so they do not come
     * back, and an empty list stays empty. Multiple-choice answers pass through unchanged.
     */
    public static String restoreAnswer(String qType, String answer) {
        try {
            if ("saq".equalsIgnoreCase(qType)) {
                answer = answer.replaceAll(ANSWER_NEWLINE_MARK,"\n");
            } else if ("cbq".equalsIgnoreCase(qType) && !"true".equals(answer) && !"false".equals(answer)) {
                StringBuilder sb = new StringBuilder();
                String[] ans = answer.split(",");
                if (ans != null && ans.length > 0 && !answer.isEmpty()) {
                    for (String s : ans) {
                        sb.append(s);
                        sb.append(":true");
                        sb.append(",");
                    }
                    // Drops the comma added after the last pair.
                    answer = sb.toString().substring(0, sb.length() - 1);
                }
            }
        } catch( NullPointerException e ) {
            e.printStackTrace();
        }
        return answer;
    }

    /**
     * Lets the user drag a view vertically; it turns half transparent while a finger is down and
     * opaque again when the finger lifts. The listener consumes every touch, so the view's own
     * touch handling never receives them.
     */
    public static void setDialogMovable(View dialogView) {
        dialogView.setOnTouchListener(new View.OnTouchListener() {
            private float touchDownY;
            private float viewStartY;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // event.getY is relative to the view, so after each move the view shifts
                        // under the finger and the next offset from touchDownY covers only the
                        // further drag. Example: down at y 40 with the view at 300, then a move
                        // reported at 55, sets the view to 315.
                        touchDownY = event.getY();
                        viewStartY = dialogView.getY();
                        dialogView.setAlpha(0.5f);
                        dialogView.setY(viewStartY);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        dialogView.setAlpha(1.0f);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float currentY = event.getY();
                        viewStartY = viewStartY + (currentY - touchDownY);
                        dialogView.setY(viewStartY);
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Unchecks each checked mark whose getIndex differs from position, so at most the mark at
     * position stays checked; null entries are skipped.
     */
    public static void uncheckMultiSelected(int position, QuizMarkView[] marks) {

        for (QuizMarkView mark : marks) {

            if (mark != null && mark.isChecked()) {

                if( mark.getIndex() != position ) {
                    mark.setChecked(false);
                }
            }
        }
    }

    /**
     * Returns true if any non-null mark is checked; QuizMarkView can be iterated as CheckBox
     * because it extends it.
     */
    public static boolean hasSelected(QuizMarkView[] marks) {

        boolean hasSelected = false;

        for (CheckBox cb : marks) {
            if (cb != null && cb.isChecked()) {
                hasSelected = true;
                break;
            }
        }

        return hasSelected;
    }

}
