/*
 * Toolbar whose radio buttons each open a feature panel through inherited toggle methods, or start
 * an action such as location, camera or grading. Each button sends both its check changes and its
 * clicks here. onCheckedChanged routes state changes, and onClick with clickPending lets a second
 * tap on the checked button clear the group. When location or camera lack their permission on
 * newer Android versions, a permission request goes out on the event bus instead. The view is
 * registered on the bus only while attached, to get location grants and page-per-view changes.
 */
package com.taldaro.viewer.view.menu;


import com.taldaro.travalloon.R;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.taldaro.event.EventBus;
import com.taldaro.util.PermissionUtils;
import com.taldaro.util.ShareUtils;
import com.taldaro.viewer.BookConfig;
import com.taldaro.viewer.data.PageManager;
import com.taldaro.viewer.events.PermissionRequest;
import com.taldaro.viewer.events.QuizState;
import com.taldaro.viewer.events.Rating;
import com.taldaro.viewer.location.MyLocation;

/**
 * Radio-group toolbar in which at most one function is checked at a time. Location and camera act
 * as one-shot buttons and uncheck themselves at once; so does the edu check button.
 */
public class FunctionMenu extends FunctionMenuView
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * onClick sets this when a tap does not clear the group, and onCheckedChanged resets it after
     * every routed change; see onClick for the order of the calls.
     */
    private boolean clickPending = false;
    private Context context;
    private PageManager viewerSettings;
    private RadioGroup menuGroup;
    private Intent locationIntent;

    private RadioButton tocButton;
    private RadioButton searchButton;
    private RadioButton snsButton;
    private RadioButton drawingButton;
    private RadioButton noteButton;
    private RadioButton locationButton;
    private RadioButton cameraButton;
    private RadioButton quizButton;
    private RadioButton readToMeButton;
    private RadioButton checkButton;
    private RadioButton answerButton;

    public FunctionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.viewerSettings = PageManager.getInstance(context);
        locationIntent = new Intent();
    }

    @Override
    public void closePopups() {
        if (menuGroup != null)
            menuGroup.clearCheck();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        // Mirrors the checked state into the selected state, so drawables keyed on selection
        // follow the button.
        buttonView.setSelected(isChecked);

        if (id == R.id.function_menu_toc) {
            toggleToc();
        } else if (id == R.id.function_menu_search) {
            toggleSearch();
        } else if (id == R.id.function_menu_sns) {
            toggleSns();
        } else if (id == R.id.function_menu_note) {
            toggleNote();
        } else if (id == R.id.function_menu_drawing) {
            toggleDrawing();
        } else if (id == R.id.function_menu_quiz) {
            toggleQuiz();
        } else if (id == R.id.function_menu_readtome) {
            toggleReadToMe();
        } else if (id == R.id.function_menu_answer) {
            toggleAnswerSheet(isChecked);
        } else if (id == R.id.function_menu_check) {
            // A one-shot like location: each tap grades the page, or clears it once graded.
            toggleCheckState(isChecked);
            // The button is unchecked from inside its own listener, so the group never keeps check
            // selected.
            buttonView.setChecked(false);
        } else if (id == R.id.function_menu_location) {
            // Runtime permissions exist only from API 23, so on older versions this goes straight
            // to the launch. The activity starts only on the change that checked the button. After
            // a request, the same launch happens in onMyLocation when a LocationGranted event
            // arrives.
            if (!PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                EventBus.post(new PermissionRequest.PermissionRecord(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PermissionUtils.REQ_ACCESS_LOCATION));
            } else {
                if (isChecked) {
                    // setLocationData can swap in another intent, so the target class and the
                    // add_point extra are set again before every launch.
                    locationIntent.setClass(context, MyLocation.class);
                    locationIntent.putExtra("add_point", true);
                    ((Activity) context).startActivityForResult(locationIntent, 9000);
                }
            }
            buttonView.setChecked(false);
        } else if (id == R.id.function_menu_camera) {
            // The camera needs write access to external storage; it is requested the same way as
            // location.
            if (!PermissionUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                EventBus.post(new PermissionRequest.PermissionRecord(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PermissionUtils.REQ_WRITE_EXTERNAL_STORAGE));
            } else {
                if (isChecked) {
                    ShareUtils.takePicture(context);
                }
            }
            buttonView.setChecked(false);
        }

        // Resetting here means the onClick that follows a first tap sees false and marks the
        // button as tapped once while checked.
        clickPending = false;
    }

    /**
     * Trace: a tap on an unchecked button first checks it, which runs onCheckedChanged and resets
     * clickPending. The tap then reaches here with the flag false and sets it. A second tap on the
     * same checked button leaves it checked, so it arrives with the flag true. That clears the
     * group, which fires onCheckedChanged with false and closes the panel.
     */
    @Override
    public void onClick(View view) {
        if (menuGroup != null && menuGroup.getCheckedRadioButtonId() == view.getId() && clickPending) {
            menuGroup.clearCheck();
        } else {
            clickPending = true;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Matched by the unregister in onDetachedFromWindow.
        EventBus.register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the check before unregistering sends the open panel its unchecked toggle while
        // the view is still wired up.
        closePopups();
        EventBus.unregister(this);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // Each button below gets both listeners; onClick only acts on buttons inside this radio
        // group.
        menuGroup = (RadioGroup) findViewById(R.id.function_menu_radio_group);

        tocButton = (RadioButton) findViewById(R.id.function_menu_toc);
        tocButton.setOnCheckedChangeListener(this);
        tocButton.setOnClickListener(this);

        searchButton = (RadioButton) findViewById(R.id.function_menu_search);
        searchButton.setOnCheckedChangeListener(this);
        searchButton.setOnClickListener(this);

        snsButton = (RadioButton) findViewById(R.id.function_menu_sns);
        snsButton.setOnCheckedChangeListener(this);
        snsButton.setOnClickListener(this);
        // A long press e-mails a capture of the page.
        snsButton.setOnLongClickListener(v -> {
            closePopups();
            postCopyright(true);
            return true;
        });

        drawingButton = (RadioButton) findViewById(R.id.function_menu_drawing);
        drawingButton.setOnCheckedChangeListener(this);
        drawingButton.setOnClickListener(this);

        noteButton = (RadioButton) findViewById(R.id.function_menu_note);
        noteButton.setOnCheckedChangeListener(this);
        noteButton.setOnClickListener(this);

        locationButton = (RadioButton) findViewById(R.id.function_menu_location);
        locationButton.setOnCheckedChangeListener(this);
        locationButton.setOnClickListener(this);

        cameraButton = (RadioButton) findViewById(R.id.function_menu_camera);
        cameraButton.setOnCheckedChangeListener(this);
        cameraButton.setOnClickListener(this);

        quizButton = (RadioButton) findViewById(R.id.function_menu_quiz);
        quizButton.setOnCheckedChangeListener(this);
        quizButton.setOnClickListener(this);

        readToMeButton = (RadioButton) findViewById(R.id.function_menu_readtome);
        readToMeButton.setOnCheckedChangeListener(this);
        readToMeButton.setOnClickListener(this);

        checkButton = (RadioButton) findViewById(R.id.function_menu_check);
        checkButton.setOnCheckedChangeListener(this);
        checkButton.setOnClickListener(this);

        answerButton = (RadioButton) findViewById(R.id.function_menu_answer);
        answerButton.setOnCheckedChangeListener(this);
        answerButton.setOnClickListener(this);
    }

    /**
     * Check and answer show only in an edu book. Each box of the quiz panel shows (checked) or
     * hides its kind of quiz group on the page; its Answers box reveals or unreveals the page's
     * answers.
     */
    @Override
    protected void setupPopups(int isPortrait) {
        super.setupPopups(isPortrait);
        checkButton.setVisibility(BookConfig.isEdu() ? VISIBLE : GONE);
        answerButton.setVisibility(BookConfig.isEdu() ? VISIBLE : GONE);

        // The quiz groups are looked up in the activity layout, not in this view, so the loop
        // stops at once when they are absent.
        ViewGroup groups = (ViewGroup) ((Activity) context).findViewById(R.id.quiz_groups);
        // Each child must be a CompoundButton. Every box other than Answers needs a numeric string
        // tag, which is parsed as the group kind for postNavigation.
        for (int i = 0; groups != null && i < groups.getChildCount(); i++) {
            ((CompoundButton) groups.getChildAt(i)).setOnCheckedChangeListener((box, checked) -> {
                if (box.getId() == R.id.quiz_answers) EventBus.post(checked ? new QuizState.AnswersReveal() : new QuizState.AnswersUnreveal());
                else postNavigation(checked, Integer.parseInt((String) box.getTag()));
            });
        }
    }

    /**
     * Repeats the location launch from onCheckedChanged, using the same intent setup.
     */
    @com.squareup.otto.Subscribe
    public void onMyLocation(PermissionRequest.LocationGranted granted) {
        locationIntent.setClass(context, MyLocation.class);
        locationIntent.putExtra("add_point", true);
        ((Activity) context).startActivityForResult(locationIntent, 9000);
    }

    /**
     * Drawing is only available when one page is shown per view.
     */
    @com.squareup.otto.Subscribe
    @Override
    public void onPagePerViewChanged(Rating.PpvChange score) {
        super.onPagePerViewChanged(score);

        boolean applyPPV = viewerSettings.isOnePagePerView();
        // Unchecking first runs the drawing toggle with false, so the panel closes before the
        // button is disabled.
        if (!applyPPV) drawingButton.setChecked(false);

        drawingButton.setEnabled(applyPPV);
    }

    /**
     * A null intent keeps the current one; a new intent is reused for later launches.
     */
    public void setLocationData(Intent intent) {
        if (intent != null) {
            locationIntent = intent;
        }
    }

    @Override
    public void setMenuOrientation(int orientation) {
        super.setMenuOrientation(orientation);

        // Applies the one-page rule for drawing again; the null checks cover calls made before
        // construction or inflation has set these fields.
        if (viewerSettings != null && noteButton != null && drawingButton != null) {
            drawingButton.setEnabled(viewerSettings.isOnePagePerView());
        }
    }

}
