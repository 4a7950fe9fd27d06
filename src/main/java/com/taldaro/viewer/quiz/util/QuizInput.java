/*
 * Shows an answer entry dialog that sits just above the soft keyboard and reports answers to a
 * listener. A global layout listener works out the keyboard height from the drop in screen height,
 * posts a keyboard state event and positions the dialog. Hiding posts a closed state and removes
 * the view from its parent. That removal runs onDetachedFromWindow, which hands the final answer
 * to onDismiss, removes the listeners and resets the popup's visible flag. onFinishInflate must
 * bind the answer field before attachment, because attaching focuses the field and installs its
 * callbacks.
 */
package com.taldaro.viewer.quiz.util;


import com.taldaro.travalloon.R;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.taldaro.event.EventBus;
import com.taldaro.device.KeyboardUtils;
import com.taldaro.device.ScreenUtils;
import com.taldaro.view.KeyboardDetectableEditText;
import com.taldaro.viewer.PageLayout;
import com.taldaro.viewer.events.Locks;
import com.taldaro.viewer.events.QuizState;

import com.squareup.otto.Subscribe;

public class QuizInput extends FrameLayout implements View.OnClickListener {
    private static int dialogMarginDp = 10;
    /**
     * Static, and reset to 150dp by each constructor; a drop in height larger than this counts as
     * the keyboard opening.
     */
    private static int keyboardThresholdPx;

    private Context context;

    private KeyboardDetectableEditText answerInput;

    private QuizPopup.AnswerListener answerListener;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    private boolean immersive;
    private float quizY;

    private int keyboardHeight = 0;
    /**
     * Holds a Configuration orientation constant, and 0 equals ORIENTATION_UNDEFINED, so the first
     * size change records an orientation without flagging a change.
     */
    private int orientation = 0; // An orientation was unspecified.
    private boolean orientationChanged = false;

    private boolean attached;
    /**
     * True while a text selection action mode is shown; the keyboard dismiss callback does not
     * hide the dialog while it is set.
     */
    private boolean actionModeActive = false;

    public QuizInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attached = false;
        this.context = context;
        this.immersive = context.getResources().getBoolean(R.bool.immersive_used);
        keyboardThresholdPx = ScreenUtils.dpToPx(context, 150);
    }

    private String getAnswer() {
        return answerInput.getText().toString().trim();
    }

    private int getDialogHeight() {
        LinearLayout quizDialog = (LinearLayout) findViewById(R.id.answer_dialog);
        return quizDialog != null ? quizDialog.getHeight() : 0;
    }

    /**
     * Places the dialog's top at the window height minus the keyboard and dialog heights. Example:
     * window 1920, keyboard 800 and dialog 200 give y 920.
     */
    private void setPosition(int keyboardHeight) {
        LinearLayout quizDialog = (LinearLayout) findViewById(R.id.answer_dialog);
        if (quizDialog != null) {
            quizDialog.setY(PageLayout.WINDOW_HEIGHT - keyboardHeight - getDialogHeight());
            quizDialog.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hands the current trimmed text to the listener before another quiz takes over this input.
     */
    public void onAnotherQuizFocused() {
        if (answerListener != null) {
            if (answerInput != null) {
                answerListener.onAnotherQuizFocused(getAnswer());
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        this.attached = true;

        // Focus the answer field and open the keyboard once it has been laid out.
        this.answerInput.requestFocus();
        this.answerInput.post(() -> KeyboardUtils.open(getContext(), answerInput));

        this.answerInput.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Below API 21, raise the dialog by the action bar height while the action mode is shown.
                if (Build.VERSION.SDK_INT < 21) {
                    LinearLayout quizDialog = findViewById(R.id.answer_dialog);
                    int actionBarHeight = ScreenUtils.getActionBarHeight(context);
                    quizDialog.setY(PageLayout.WINDOW_HEIGHT - keyboardHeight - getDialogHeight() - actionBarHeight);
                }

                actionModeActive = true;
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Restore a position because we did in onCreateActionMode()
                if (Build.VERSION.SDK_INT < 21) {
                    LinearLayout quizDialog = findViewById(R.id.answer_dialog);
                    quizDialog.setY(PageLayout.WINDOW_HEIGHT - keyboardHeight - getDialogHeight());
                }

                actionModeActive = false;
            }
        });

        this.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // Keeps the open branch from firing again on later layout passes until the view is
            // back at full height.
            private boolean keyboardOpen = false;

            private boolean isKeyboardOpening(int actualHeight) {
                // Example: a VIEW_HEIGHT of 1920 and a measured height of 1100 give an 820 px
                // drop, which exceeds the threshold, so keyboardHeight becomes 820 and the dialog
                // is shown.
                return !keyboardOpen && ((PageLayout.VIEW_HEIGHT - actualHeight) > keyboardThresholdPx);
            }

            private boolean isFullHeight(int actualHeight) {
                return (keyboardOpen) && (PageLayout.VIEW_HEIGHT == actualHeight);
            }

            @Override
            public void onGlobalLayout() {
                int actualHeight = ScreenUtils.getHeight(context);

                if (isKeyboardOpening(actualHeight)) {
                    keyboardHeight = PageLayout.VIEW_HEIGHT - actualHeight;
                    keyboardOpen = true;

                    showDialog(keyboardHeight);
                } else if (isFullHeight(actualHeight)) {
                    keyboardOpen = false;
                } else if (orientationChanged) {
                    keyboardHeight = PageLayout.VIEW_HEIGHT - actualHeight;
                    orientationChanged = false;

                    KeyboardUtils.close(getContext(), answerInput);
                    hideDialog(keyboardHeight);
                }
            }
        };

        // Added on each attach and removed on detach, so re-adding the view does not stack
        // listeners.
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        EventBus.register(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.quiz_input) {
            if (answerListener != null) {
                // Submits the trimmed text without hiding the dialog here.
                answerListener.onAnswered(getAnswer());
            }
        } else if (id == R.id.close_keyboard) {
            KeyboardUtils.close(getContext(), answerInput);
            hideDialog(keyboardHeight);
        } else if (id == R.id.quiz_input_clear) {
            answerInput.setText(null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (answerInput != null) {
            // Drops the selection callback, which refers to this view, once the view leaves the
            // window.
            answerInput.setCustomSelectionActionModeCallback(null);
        }

        // The dismiss callback is skipped while the activity is finishing.
        if (answerListener != null) {
            if (!isActivityFinishing()) {
                answerListener.onDismiss(getAnswer());
                answerListener = null;
            }
        }

        // API 16 introduced removeOnGlobalLayoutListener, so older versions use the deprecated
        // name.
        if (Build.VERSION.SDK_INT >= 16) {
            getViewTreeObserver()
                    .removeOnGlobalLayoutListener(this.layoutListener);
        } else {
            getViewTreeObserver()
                    .removeGlobalOnLayoutListener(this.layoutListener);
        }

        this.attached = false;
        // However the input left its layer, QuizPopup no longer shows it.
        QuizPopup.init(getContext());

        // Matches the register call in onAttachedToWindow, so page change events stop reaching a
        // detached input.
        EventBus.unregister(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        answerInput = findViewById(R.id.quiz_answer);
        answerInput.setOnKeyboardDismissListener(() -> {
            if (!actionModeActive) {
                hideDialog(keyboardHeight);
            }
        });
        findViewById(R.id.quiz_input).setOnClickListener(this);
        findViewById(R.id.close_keyboard).setOnClickListener(this);

        // The clear button is optional in the layout.
        if (findViewById(R.id.quiz_input_clear) != null) {
            findViewById(R.id.quiz_input_clear).setOnClickListener(this);
        }
    }

    public void onKeyboardHide() {
        hideDialog(keyboardHeight);
    }

    @Subscribe
    public void onPageChanged(Locks.PagePpv e) {
        // Only an attached input reacts, so a page change while no dialog is shown does nothing.
        if (attached) {
            if (answerInput != null) {
                KeyboardUtils.close(context, answerInput);
                hideDialog(keyboardHeight);
            }
        }
    }

    /**
     * Tracks orientation changes, so that the next layout pass closes the keyboard
     * and hides the dialog.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Derives the orientation from the new size, with a square size counting as landscape.
        int orientation = (h > w) ? Configuration.ORIENTATION_PORTRAIT :
                Configuration.ORIENTATION_LANDSCAPE;
        if (this.orientation != orientation) {
            if (this.orientation != Configuration.ORIENTATION_UNDEFINED) {
                this.orientationChanged = true;
            }
            this.orientation = orientation;
        }
    }

    public void setOnAnswerListener(QuizPopup.AnswerListener listener) {
        this.answerListener = listener;
    }

    public void setQuizY(float quizY) {
        this.quizY = quizY;
    }

    public void setStoredAnswer(String answer) {
        if (answerInput != null) {
            answerInput.setText(answer);
            // Puts the cursor at the end of the text; a null answer clears the field and puts the
            // cursor at 0.
            answerInput.setSelection(answer == null ? 0 : answer.length());
            answerInput.requestFocus();
        }
    }

    private void removeFromParent() {
        ViewParent parent = getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(QuizInput.this);
        }
    }

    private boolean isActivityFinishing() {
        Context context = getContext();
        return context != null && context instanceof Activity && ((Activity) context).isFinishing();
    }

    /**
     * Posts a closed state with a zero offset and then removes this view; the removal runs
     * onDetachedFromWindow, which reports onDismiss. Immersive mode casts the context to an
     * Activity.
     */
    private void hideDialog(int keyboardHeight) {
        EventBus.post(new QuizState.KeyboardState(
                keyboardHeight + getDialogHeight(),
                0,
                false
        ));

        removeFromParent();

        if (immersive) {
            ScreenUtils.hideSystemUI((Activity) context);
        }
    }

    /**
     * Posts an open state whose offset is the quiz's y plus a 10dp margin, then moves the dialog
     * above the keyboard.
     */
    private void showDialog(int keyboardHeight) {
        EventBus.post(new QuizState.KeyboardState(
                keyboardHeight + getDialogHeight(),
                (int) (quizY + ScreenUtils.dpToPx(context, dialogMarginDp)),
                true
        ));

        setPosition(keyboardHeight);
    }
}
