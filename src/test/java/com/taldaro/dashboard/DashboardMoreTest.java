/*
 * Checks three dashboard behaviours on a saved Seoul → Paris trip: the time-zone slider with its
 * clocks, the two choices of the invite dialog, and the redeem banner. Each test calls open()
 * itself, which signs in, marks the have-been guide as seen, saves both places, builds the
 * container and switches to the dashboard tab. close() tears the container down after every test,
 * so each test must call open() first.
 */
package com.taldaro.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.internal.FacebookServer;
import com.taldaro.Backend;
import com.taldaro.Wait;
import com.taldaro.container.ContainerActivity;
import com.taldaro.container.NavParams;
import com.taldaro.dashboard.activity.DashboardInvitationFacebookActivity;
import com.taldaro.destination.DestnationPickActivity;
import com.taldaro.model.PlaceLocation;
import com.taldaro.travalloon.R;
import com.taldaro.tutorial.TutorialPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** The dashboard's clocks, invitations and redeem banner, for a saved Seoul → Paris trip. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSpinner.class)
public class DashboardMoreTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by open() and ended by close(), so it holds one test's container at a time.
     */
    private ActivityController<ContainerActivity> controller;
    private ContainerActivity main;


    private void open() {
        Backend.signIn("1001", "Editor");
        // With the have-been popup marked as seen, the guide activity is not started on top of the
        // dashboard.
        TutorialPrefs.set(app, TutorialPrefs.GO_HAVEBEEN_POPUP, false);
        DashboardPrefs.setLocation(app, DashboardTest.place("Seoul", "KR", null, 37.5665, 126.978), DashboardPrefs.HOME);
        DashboardPrefs.setLocation(app, DashboardTest.place("Paris", "FR", null, 48.8566, 2.3522), DashboardPrefs.DESTINATION);
        controller = Robolectric.buildActivity(ContainerActivity.class).setup();
        main = controller.get();
        main.findViewById(R.id.rbtn_dashboard).performClick();
        // The fragment is attached after the tab click, so the test polls for it by its NavParams
        // tag.
        Wait.until(() -> main.getSupportFragmentManager().findFragmentByTag(
                String.valueOf(NavParams.DASHBOARD)) instanceof DashboardFragment);
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void theSliderMovesBothClocksAndASideTapPicksIt() {
        open();
        // Both clock labels are filled in asynchronously, so the test waits until each has text
        // before asserting.
        Wait.until(() -> text(R.id.tv_dest_time).length() > 0 && text(R.id.tv_home_time).length() > 0);
        assertEquals("Paris", text(R.id.tv_dest_name));
        // The screen is drawn once: both clocks draw their face and hands.
        Wait.until(() -> main.findViewById(R.id.home_clock).getWidth() > 0);
        // Drawing the whole window into an off-screen 480×800 bitmap runs the clocks' draw code.
        // The bitmap is only a target and is never read back.
        main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        ((SeekBar) main.findViewById(R.id.sb_timezone_slider)).setProgress(720 + 90);
        // Progress 810 is 720 + 90, and the label shows the offset from 720 in minutes, so 90
        // minutes reads +01:30.
        assertEquals("+01:30", text(R.id.tv_timezone_slider));
        // The expected Paris time is now plus the same 90 minutes, in the app's own date pattern
        // and the Europe/Paris zone. It is upper-cased and then has AM/PM lowered to match the
        // label.
        SimpleDateFormat format = new SimpleDateFormat(main.getString(R.string.dashboard_date_format), Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
        String paris = format.format(new Date(System.currentTimeMillis() + 90 * 60000L)).toUpperCase(Locale.US);
        assertEquals(paris.replace("AM", "am").replace("PM", "pm"), text(R.id.tv_dest_time));

        // Tapping the home side starts the destination picker with no home passed and Paris as the
        // destination, so only home is chosen again.
        main.findViewById(R.id.home_timezone_wrapper).performClick();
        Intent picker = shadowOf(app).getNextStartedActivity();
        assertEquals(DestnationPickActivity.class.getName(), picker.getComponent().getClassName());
        assertNull(picker.getParcelableExtra("home"));
        assertEquals("Paris", ((PlaceLocation) picker.getParcelableExtra("destination")).cityName);
    }

    @Test
    public void friendsAreInvitedByFacebookOrSms() {
        open();
        // The invitation section appears after the fragment is attached, so the test waits for its
        // view before tapping it.
        Wait.until(() -> main.findViewById(R.id.dashboard_invitation_wrapper) != null);
        main.findViewById(R.id.dashboard_invitation_wrapper).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Item 0 of the invite dialog starts the Facebook invitation activity.
        Intent facebook = shadowOf(app).getNextStartedActivity();
        assertEquals(DashboardInvitationFacebookActivity.class.getName(), facebook.getComponent().getClassName());
        // The test server's posts are counted before and after, so posts left by other tests don't
        // matter. Creating the activity alone adds exactly one post, and that post carries the
        // invitation link.
        int posts = FacebookServer.getPosts().size();
        Robolectric.buildActivity(DashboardInvitationFacebookActivity.class, facebook).create();
        assertEquals(posts + 1, FacebookServer.getPosts().size());
        assertEquals(main.getString(R.string.dashboard_invitation_link),
                FacebookServer.getPosts().get(posts).getString("link"));

        // Item 1 of the same dialog starts an ACTION_SENDTO intent with the invitation message in
        // sms_body.
        main.findViewById(R.id.dashboard_invitation_wrapper).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 0);
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(main.getString(R.string.dashboard_invitation_sms_message), sms.getStringExtra("sms_body"));
    }

    @Test
    public void theRedeemBannerSaysTheCodeIsRefused() {
        // The device model is set before open(), so the dashboard is built with it, and the banner
        // is then expected to be visible.
        ShadowBuild.setModel("SM-T815");
        open();
        Wait.until(() -> main.findViewById(R.id.dashboard_redeem_wrapper) != null);
        assertTrue(main.findViewById(R.id.dashboard_redeem_wrapper).isShown());
        main.findViewById(R.id.dashboard_redeem_wrapper).performClick();
        // The refusal arrives asynchronously, so the test waits for the toast before reading its
        // text.
        Wait.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(main.getString(R.string.access_code_invalid), ShadowToast.getTextOfLatestToast());
    }
}
