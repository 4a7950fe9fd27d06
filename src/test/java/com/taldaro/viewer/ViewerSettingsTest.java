/*
 * Covers the page-curl setting and Facebook sharing in the book viewer. The curl test reaches
 * Preferences through a long press on help and toggles paging_animation. It checks that the viewer
 * swaps its ViewPager for a CurlView and back, and that a swipe on the curl turns a page. The two
 * sharing tests both use openFacebookShare to reach ViewerShareActivity. One completes the
 * Facebook login and checks the recorded post; the other cancels the login and checks that the
 * progress dialog closes.
 */
package com.taldaro.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.facebook.internal.FacebookServer;
import com.taldaro.Wait;
import com.taldaro.db.BooksHost;
import com.taldaro.travalloon.R;
import com.taldaro.viewer.activity.Preferences;
import com.taldaro.viewer.activity.ViewerShareActivity;
import com.taldaro.viewer.data.PageManager;
import com.taldaro.viewer.main.curl.CurlView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BooksHost.DataPartition.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerSettingsTest {

    @Test
    public void pageCurlSettingTurnsPagesWithTheCurlView() throws Exception {
        ActivityController<BookActivity> book = ServedBook.open();
        BookActivity viewer = book.get();
        // A long press on the help button starts Preferences, which the test builds from the
        // started intent.
        viewer.findViewById(R.id.menu_help).performLongClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Preferences settings = Robolectric.buildActivity(Preferences.class, intent).setup().get();
        ((CheckBoxPreference) settings.findPreference("paging_animation")).setChecked(true);

        // Once paging_animation is on, the viewer holds a CurlView and no longer has the slider.
        CurlView curl = viewer.findViewById(R.id.curl);
        assertNull(viewer.findViewById(R.id.slider_wrapper));
        // The swipe waits until the curl view has a drawable to turn.
        Wait.until(() -> curl.getDrawable() != null);
        long t = SystemClock.uptimeMillis();
        // A swipe from 5 px inside the right edge to x = 5 on the same row turns from index 0 to
        // 1, so the counter reads "2".
        curl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, curl.getWidth() - 5, 100, 0));
        curl.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 100, 0));
        Wait.until(() -> PageManager.getInstance(viewer).getPageNumber() == 1);
        assertEquals("2", ((TextView) viewer.findViewById(R.id.menu_page_current)).getText().toString());

        ((CheckBoxPreference) settings.findPreference("paging_animation")).setChecked(false);
        // Turning the setting off brings the slider back.
        assertNotNull(viewer.findViewById(R.id.slider_wrapper));
        book.pause().stop().destroy();
    }

    /** A long press on the menu's Facebook button opens the share screen, which starts a login at once. */
    private static ViewerShareActivity openFacebookShare(ActivityController<BookActivity> book) {
        // The plain click opens the share menu so the Facebook button in it can be long pressed.
        book.get().findViewById(R.id.function_menu_sns).performClick();
        book.get().findViewById(R.id.sns_facebook).performLongClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(ViewerShareActivity.class, intent).setup().get();
    }

    @Test
    public void aPagePhotoIsPostedToFacebook() throws Exception {
        ActivityController<BookActivity> book = ServedBook.open();
        ViewerShareActivity share = openFacebookShare(book);
        // The message box is prefilled, starting with the book name.
        assertTrue(((EditText) share.findViewById(R.id.edt_message)).getText().toString().startsWith("Tiny Seoul"));

        // The share screen starts the login for a result, and the test runs that login in a
        // FacebookActivity built from its intent.
        ShadowActivity.IntentForResult login = shadowOf(share).getNextStartedActivityForResult();
        Activity facebook = Robolectric.buildActivity(FacebookActivity.class, login.intent).setup().get();
        ((EditText) facebook.getWindow().getDecorView().findViewWithTag("email")).setText("ann@example.com");
        ((EditText) facebook.getWindow().getDecorView().findViewWithTag("first_name")).setText("Ann");
        // Fills the login form, found by view tags, and presses continue; the FacebookActivity's
        // result code and intent are then handed back to the share screen.
        facebook.getWindow().getDecorView().findViewWithTag("continue").performClick();
        shadowOf(share).receiveResult(login.intent, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        // The user's name appears on the share screen once the login result has been handled.
        Wait.until(() -> ((TextView) share.findViewById(R.id.tv_my_name)).getText().length() > 0);

        share.findViewById(R.id.btn_share).performClick();
        // The share screen finishes after posting, so the test waits for isFinishing before
        // reading the last recorded post.
        Wait.until(share::isFinishing);
        Bundle post = FacebookServer.getPosts().get(FacebookServer.getPosts().size() - 1);
        // The post's name starts with the book title, and its picture holds at least one byte.
        assertTrue(post.getString("name").startsWith("Tiny Seoul"));
        assertTrue(post.getByteArray("picture").length > 0);
        book.pause().stop().destroy();
    }

    @Test
    public void aCancelledFacebookLoginTakesTheSpinnerDown() throws Exception {
        ActivityController<BookActivity> book = ServedBook.open();
        ViewerShareActivity share = openFacebookShare(book);
        // The share screen shows a dialog while the login is pending.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        ShadowActivity.IntentForResult login = shadowOf(share).getNextStartedActivityForResult();
        // A RESULT_CANCELED with no data must dismiss that dialog.
        shadowOf(share).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        book.pause().stop().destroy();
    }
}
