/*
 * Base class for the function menu bar. It holds a TocPanel, a SearchPanel, a NoteOverlay, an
 * AlignedPanel, a ReadToMeOverlay, two DrawingOverlay panels and a ShareOverlay, plus a QuizMenu
 * that exists only when BookConfig.isEdu() is true. setupPopups must run first: it finds each
 * panel in the hosting activity's layout, binds the panel to its button inside this menu and
 * stores it, and leaves optional panels null when they are absent. The toggle helpers then hide a
 * panel or show it for the orientation last given to setMenuOrientation, and hasOpenedPopup
 * reports whether anything is open. Subclasses supply closePopups and wire their buttons to these
 * protected helpers.
 */
package com.taldaro.viewer.view.menu;


import com.taldaro.travalloon.R;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.taldaro.event.EventBus;
import com.taldaro.event.ViewEvents;
import com.taldaro.viewer.BookConfig;
import com.taldaro.viewer.data.PageManager;
import com.taldaro.viewer.events.Copyright;
import com.taldaro.viewer.events.QuizState;
import com.taldaro.viewer.events.Rating;
import com.taldaro.viewer.view.AlignedPanel;
import com.taldaro.viewer.view.DrawingOverlay;
import com.taldaro.viewer.view.NoteOverlay;
import com.taldaro.viewer.view.ReadToMeOverlay;
import com.taldaro.viewer.view.SearchPanel;
import com.taldaro.viewer.view.ShareOverlay;
import com.taldaro.viewer.view.TocPanel;

import com.squareup.otto.Subscribe;

public abstract class FunctionMenuView extends LinearLayout {
    /**
     * PageManager singleton for this context, used here only to initialise the share panel in
     * setupPopups.
     */
    private PageManager config;
    private SearchPanel searchPopup;
    private NoteOverlay notePopup;
    private TocPanel tocPopup;
    private AlignedPanel quizPopup;
    private ReadToMeOverlay readToMePopup;
    private DrawingOverlay drawingPopup;
    /**
     * Shares its type with drawingPopup but is bound to a different layout view and menu button.
     */
    private DrawingOverlay highlightPopup;

    private ShareOverlay snsPopup;
    /**
     * Built only when isEdu is true and both the check and answer buttons exist, and null
     * otherwise, so every use is null-guarded.
     */
    private QuizMenu checkHelper;

    /**
     * Orientation passed to each panel's show call. It starts as portrait and changes only through
     * setMenuOrientation.
     */
    private int menuOrientation = Configuration.ORIENTATION_PORTRAIT;

    public FunctionMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        config = PageManager.getInstance(context);
    }

    /**
     * Each hide helper does nothing when setupPopups left that panel null.
     */
    protected void hideHighlightPopup() {
        if (highlightPopup != null) {
            highlightPopup.hide(true);
        }
    }

    protected void hideNotePopup() {
        if (notePopup != null) {
            notePopup.hide(true);
        }
    }

    protected void hideQuizPopup() {
        if (quizPopup != null) {
            quizPopup.hide(true);
        }
    }

    protected void hideReadToMePopup() {
        if (readToMePopup != null) {
            readToMePopup.hide(true);
        }
    }

    protected void hideSearchPopup() {
        if (searchPopup != null) {
            searchPopup.hide(true);
        }
    }

    protected void hideSnsPopup() {
        if (snsPopup != null) {
            snsPopup.hide(true);
        }
    }

    protected void hideTocPopup() {
        if (tocPopup != null) {
            tocPopup.hide(true);
        }
    }

    /**
     * True if any of the eight panels is showing, or if the QuizMenu reports an open popup of its
     * own. Panels that were never found count as closed.
     */
    public boolean hasOpenedPopup() {
        if ((tocPopup != null && tocPopup.isShowing()) ||
          (searchPopup != null && searchPopup.isShowing()) ||
          (notePopup != null && notePopup.isShowing()) ||
          (quizPopup != null && quizPopup.isShowing()) ||
          (drawingPopup != null && drawingPopup.isShowing()) ||
          (highlightPopup != null && highlightPopup.isShowing()) ||
          (readToMePopup != null && readToMePopup.isShowing()) ||
          (snsPopup != null && snsPopup.isShowing())) {
            return true;
        }
        if (checkHelper != null && checkHelper.hasOpenedPopup()) {
            return true;
        }
        return false;
    }

    protected boolean isQuizShowing() {
        return (quizPopup != null && quizPopup.isShowing());
    }

    public boolean isDrawing() {
        return (drawingPopup != null && drawingPopup.isShowing());
    }

    /**
     * DrawingStartEvent is posted only when the overlay is shown, never when it is hidden.
     */
    protected void toggleDrawing() {
        if (drawingPopup != null) {
            if (drawingPopup.isShowing()) {
                drawingPopup.hide(true);
            } else {
                drawingPopup.show(menuOrientation);
                EventBus.post(new ViewEvents.DrawingStartEvent(drawingPopup));
            }
        }
    }

    protected void toggleHighlight() {
        if (highlightPopup != null) {
            if (highlightPopup.isShowing()) {
                highlightPopup.hide(true);
            } else {
                highlightPopup.show(menuOrientation);
                // The highlight panel posts the same start event type as drawing, carrying the
                // highlight overlay instead.
                EventBus.post(new ViewEvents.DrawingStartEvent(highlightPopup));
            }
        }
    }

    protected void toggleNote() {
        if (notePopup != null) {
            if (notePopup.isShowing()) {
                notePopup.hide(true);
            } else {
                notePopup.show(menuOrientation);
            }
        }
    }

    protected void toggleQuiz() {
        if (quizPopup != null) {
            if (quizPopup.isShowing()) {
                quizPopup.hide(true);
            } else {
                quizPopup.show(menuOrientation);
            }
        }
    }

    protected void toggleReadToMe() {
        if (readToMePopup != null) {
            if (readToMePopup.isShowing()) {
                readToMePopup.hide(true);
            } else {
                readToMePopup.show(menuOrientation);
            }
        }
    }

    protected void toggleSearch() {
        if (searchPopup != null) {
            if (searchPopup.isShowing()) {
                searchPopup.hide(true);
            } else {
                searchPopup.show(menuOrientation);
            }
        }
    }
    /**
     * A back press only closes popups, and which popups that covers depends on the subclass's
     * closePopups.
     */
    public void onBackPressed() {
        closePopups();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the QuizMenu that setupPopups created, when this view leaves the window.
        if (checkHelper != null) {
            checkHelper.release();
        }
    }

    @Subscribe
    protected void onPagePerViewChanged(Rating.PpvChange event) {
        // Any value other than exactly 1 hides the drawing and highlight panels if they are
        // showing. At 1 they are left as they are.
        if (event.ppv != 1) {
            if (drawingPopup != null && drawingPopup.isShowing()) {
                drawingPopup.hide(true);
            }
            if (highlightPopup != null && highlightPopup.isShowing()) {
                highlightPopup.hide(true);
            }
        }
    }

    @Subscribe
    protected void onEventReceived(QuizState.Blank event) {
    }

    public void onUpdate(int pageNumber) {
        // Page updates reach only the QuizMenu, and only when isEdu is true.
        if (BookConfig.isEdu()) {
            if (checkHelper != null) {
                checkHelper.onUpdate(pageNumber);
            }
        }
    }

    protected void postCopyright(boolean closeFunction) {
        if (closeFunction) {
            String copyright = getContext().getString(R.string.email_copylight);
            EventBus.post(new Copyright(copyright));
        }
    }

    abstract public void closePopups();

    /**
     * A checked group toggle posts QuizGroupShow and an unchecked one QuizGroupHide, both with the
     * same group.
     */
    protected void postNavigation(boolean checked, int group) {
        if (checked) {
            EventBus.post(new QuizState.QuizGroupShow(group));
        } else {
            EventBus.post(new QuizState.QuizGroupHide(group));
        }
    }

    /**
     * isPortrait is forwarded unchanged to every panel's init.
     */
    protected void setupPopups(int isPortrait) {
        // The context must be an Activity. The panels are looked up in the activity's layout,
        // while their buttons are looked up inside this menu.
        Activity activity = (Activity) getContext();
        if (BookConfig.isEdu()) {
            // getIdentifier returns 0 for an id not defined in this package. The QuizMenu is
            // therefore built only when both ids are defined and both buttons are found in this
            // menu.
            int resCheck = getResources().getIdentifier("function_menu_check", "id", getContext().getPackageName());
            int resAnswer = getResources().getIdentifier("function_menu_answer", "id", getContext().getPackageName());
            if (!(resCheck == 0 || resAnswer == 0 || findViewById(R.id.function_menu_check) == null
              || findViewById(R.id.function_menu_answer) == null)) {
                // These two theme attributes are resolved from the current theme and handed to the
                // QuizMenu.
                int[] sets = new int[]{R.attr.buttonMenuCheck, R.attr.buttonMenuCheckBack};
                TypedArray theme = getContext().obtainStyledAttributes(sets);
                checkHelper = new QuizMenu(getContext(), theme);
                checkHelper.setCheckButton(findViewById(R.id.function_menu_check));
                checkHelper.setSheetButton(findViewById(R.id.function_menu_answer));
            }
        }

        // The toc and search panels are cast and initialised directly, so the activity layout has
        // to contain both under these ids with these types.
        tocPopup = (TocPanel) activity.findViewById(R.id.toc_popup);
        tocPopup.init(findViewById(R.id.function_menu_toc), isPortrait);

        searchPopup = (SearchPanel) activity.findViewById(R.id.search_popup);
        searchPopup.init(findViewById(R.id.function_menu_search), isPortrait);

        // Each optional panel is stored only if its view exists and has the expected type.
        // Otherwise the field stays null and its helpers do nothing.
        if (activity.findViewById(R.id.note_popup) != null
          && activity.findViewById(R.id.note_popup) instanceof NoteOverlay) {
            notePopup = (NoteOverlay) activity.findViewById(R.id.note_popup);
            notePopup.init(findViewById(R.id.function_menu_note), isPortrait);
        }

        if (activity.findViewById(R.id.quiz_popup) != null
          && activity.findViewById(R.id.quiz_popup) instanceof AlignedPanel) {
            quizPopup = (AlignedPanel) activity.findViewById(R.id.quiz_popup);
            quizPopup.init(findViewById(R.id.function_menu_quiz), isPortrait);
        }

        if (activity.findViewById(R.id.readtome_popup) != null
          && activity.findViewById(R.id.readtome_popup) instanceof ReadToMeOverlay) {
            readToMePopup = (ReadToMeOverlay) activity.findViewById(R.id.readtome_popup);
            readToMePopup.init(findViewById(R.id.function_menu_readtome), isPortrait);
        }

        if (activity.findViewById(R.id.drawing_popup) != null
          && activity.findViewById(R.id.drawing_popup) instanceof DrawingOverlay) {
            drawingPopup = (DrawingOverlay) activity.findViewById(R.id.drawing_popup);
            drawingPopup.init(findViewById(R.id.function_menu_drawing), isPortrait);
        }
        if (activity.findViewById(R.id.highlight_popup) != null
          && activity.findViewById(R.id.highlight_popup) instanceof DrawingOverlay) {
            highlightPopup = (DrawingOverlay) activity.findViewById(R.id.highlight_popup);
            highlightPopup.init(findViewById(R.id.function_menu_highlight), isPortrait);
        }

        // The share panel additionally requires the sns_popup id to be defined, and it is the only
        // panel given the PageManager.
        int resId = getResources().getIdentifier("sns_popup", "id", getContext().getPackageName());
        if (!(resId == 0 || activity.findViewById(R.id.sns_popup) == null)
          && activity.findViewById(R.id.sns_popup) instanceof ShareOverlay) {
            snsPopup = (ShareOverlay) activity.findViewById(R.id.sns_popup);
            snsPopup.init(config, findViewById(R.id.function_menu_sns), isPortrait);
        }
    }

    protected void toggleSns() {
        if (snsPopup != null) {
            if (snsPopup.isShowing()) {
                snsPopup.hide(true);
            } else {
                snsPopup.show(menuOrientation);
            }
        }
    }

    protected void toggleToc() {
        if (tocPopup != null) {
            if (tocPopup.isShowing()) {
                tocPopup.hide(true);
            } else {
                tocPopup.show(menuOrientation);
            }
        }
    }

    /**
     * yieldDrawing and yieldHighlight forward yield to their overlay and do nothing when it is
     * absent.
     */
    protected void yieldDrawing() {
        if (drawingPopup != null) {
            drawingPopup.yield();
        }
    }

    protected void yieldHighlight() {
        if (highlightPopup != null) {
            highlightPopup.yield();
        }
    }

    /**
     * The new orientation only affects the next show call. Panels that are already open are not
     * touched.
     */
    public void setMenuOrientation(int orientation) {
        menuOrientation = orientation;
    }

    /**
     * This helper and toggleCheckState do nothing whenever checkHelper is null, that is, when
     * isEdu is false or either button is missing.
     */
    protected void toggleAnswerSheet(boolean useAltAnswer) {
        if (checkHelper != null) {
            checkHelper.toggleAnswerSheet(useAltAnswer);
        }
    }

    protected void toggleCheckState(boolean useAltAnswer) {
        if (checkHelper != null) {
            checkHelper.toggleCheckState(useAltAnswer);
        }
    }

    protected void hideDrawingPopup() {
        if (drawingPopup != null) {
            drawingPopup.hide(true);
        }
    }
}
