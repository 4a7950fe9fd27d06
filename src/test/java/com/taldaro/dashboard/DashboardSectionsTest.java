/*
 * Tests the dashboard's banner, notice, weather and currency sections for a signed-in user with a
 * saved Seoul → Paris trip. Before each test the trip is saved and open() builds the container and
 * switches to the dashboard tab. After each test the current container is torn down. The notice
 * test calls open() again mid-test to see what a fresh dashboard shows. started() is also used by
 * DashboardHaveBeenTest to find a started activity's intent in Robolectric's queue.
 */
package com.taldaro.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taldaro.Backend;
import com.taldaro.Wait;
import com.taldaro.container.ContainerActivity;
import com.taldaro.container.NavParams;
import com.taldaro.dashboard.activity.DashboardNoticeDetailActivity;
import com.taldaro.profile.ProfileActivity;
import com.taldaro.travalloon.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The dashboard's banner, notices, weather and currency sections, for a saved Seoul → Paris trip. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSpinner.class)
public class DashboardSectionsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<ContainerActivity> controller;
    private ContainerActivity main;

    @Before
    public void openTrip() {
        Backend.signIn("1001", "Editor");
        DashboardPrefs.setLocation(app, DashboardTest.place("Seoul", "KR", "South Korea", 37.5665, 126.978), DashboardPrefs.HOME);
        DashboardPrefs.setLocation(app, DashboardTest.place("Paris", "FR", "France", 48.8566, 2.3522), DashboardPrefs.DESTINATION);
        open();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    private void open() {
        controller = Robolectric.buildActivity(ContainerActivity.class).setup();
        main = controller.get();
        main.findViewById(R.id.rbtn_dashboard).performClick();
        Wait.until(() -> main.getSupportFragmentManager().findFragmentByTag(
                String.valueOf(NavParams.DASHBOARD)) instanceof DashboardFragment);
    }


    /** Drops started activities until one of the given class, which it returns; null if none. */
    static Intent started(Class<?> type) {
        Application app = RuntimeEnvironment.getApplication();
        // peek reads the head without removing it. The update step removes the head only when it
        // did not match, so a matching intent stays at the head for the caller. An empty queue
        // ends the loop and yields null.
        for (Intent i; (i = shadowOf(app).peekNextStartedActivity()) != null; shadowOf(app).getNextStartedActivity()) {
            if (type.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void tappingTheDistributorOpensTheProfile() {
        // The distributor banner is shown only once its data has loaded, so the test polls its
        // visibility.
        View distributor = main.findViewById(R.id.dashboard_banner_distributor_wrapper);
        Wait.until(() -> distributor.getVisibility() == View.VISIBLE);
        assertTrue(text(R.id.dashboard_banner_distributor).length() > 0);
        main.findViewById(R.id.dashboard_banner_distributor_profile).performClick();
        // started() drops unrelated intents while polling, so the profile intent is found even
        // behind others.
        Wait.until(() -> started(ProfileActivity.class) != null);
    }

    @Test
    public void aNoticeOpensItsDetailAndClosesForAWeek() {
        ViewGroup pager = main.findViewById(R.id.notice_image_pager);
        Wait.until(() -> pager.getChildCount() > 0);
        // Tapping the first notice page starts its detail screen. That screen is built from the
        // intent to read the notice title.
        pager.getChildAt(0).performClick();
        Intent detail = started(DashboardNoticeDetailActivity.class);
        DashboardNoticeDetailActivity screen = Robolectric.buildActivity(DashboardNoticeDetailActivity.class, detail)
                .create().get();
        assertEquals("Welcome to Travalloon",
                ((TextView) screen.findViewById(R.id.tv_notice_detail_title)).getText().toString());

        // Closing the notice hides the section's first child at once.
        main.findViewById(R.id.iv_notice_close).performClick();
        View notice = main.findViewById(R.id.dashboard_notice);
        assertEquals(View.GONE, ((ViewGroup) notice).getChildAt(0).getVisibility());
        // Opened again, the dashboard asks no notice: the weather comes, the notice stays hidden.
        controller.pause().stop().destroy();
        // A fresh container is built. Its weather rows show that the dashboard has loaded, after
        // which the notice pager is expected to be empty.
        open();
        Wait.until(() -> ((ViewGroup) main.findViewById(R.id.dashboard_weather_wrapper)) != null
                && ((ViewGroup) main.findViewById(R.id.dashboard_weather_wrapper)).getChildCount() > 0);
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.notice_image_pager)).getChildCount());
    }

    @Test
    public void fahrenheitChangesTheTemperatures() {
        // The temperature reads as a "low~high°C" range. The wait ends once the Celsius text is
        // shown.
        Wait.until(() -> main.findViewById(R.id.weather_temp) != null
                && text(R.id.weather_temp).endsWith("°C"));
        String celsius = text(R.id.weather_temp);
        // The low end is parsed from the text before '~', so it must be a plain integer.
        long low = Long.parseLong(celsius.substring(0, celsius.indexOf('~')));
        main.findViewById(R.id.dashboard_weather_temp_fahr).performClick();
        // Fahrenheit is C × 9/5 + 32, rounded. For example, a low of 12 gives 108 / 5.0 + 32 =
        // 53.6, shown as 54.
        assertTrue(text(R.id.weather_temp), text(R.id.weather_temp).startsWith(Math.round(low * 9 / 5.0 + 32) + "~"));
        assertTrue(text(R.id.weather_temp).endsWith("°F"));
    }

    @Test
    public void currencyConvertsBothWaysAndPicksACountry() {
        Wait.until(() -> main.findViewById(R.id.target_currency) != null
                && text(R.id.target_currency).length() > 0);
        EditText base = main.findViewById(R.id.base_currency);
        EditText target = main.findViewById(R.id.target_currency);
        // Each field is focused before its text is set, as when a user types in it, and the other
        // field then shows the converted amount.
        base.requestFocus();
        base.setText("1000");
        // Typed input is regrouped with thousands separators, and 1,000 won converts to 0.681
        // euros at the stub server's rates.
        assertEquals("1,000", base.getText().toString());
        assertEquals("0.681", target.getText().toString());
        target.requestFocus();
        target.setText("10");
        // Converting back, 10 euros is 10 / 0.681 × 1000 ≈ 14,684 in the base currency. Only the
        // prefix is checked, leaving room for rounding in the last digits.
        assertTrue(base.getText().toString(), base.getText().toString().startsWith("14,68"));

        // The currency button opens a popup list of countries, and the loop below finds the row
        // whose currency is THB.
        main.findViewById(R.id.btn_base_currency).performClick();
        ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        int thb = 0;
        while (!"THB".equals(((com.taldaro.model.CountryInfo) list.getAdapter().getItem(thb)).currency)) thb++;
        list.performItemClick(null, thb, 0);
        Wait.until(() -> "194.02".equals(base.getText().toString())); // 5.10 EUR at the server's THB rate
        // After THB is picked, the button label and flag change, and the target goes back to 5.10
        // euros.
        assertEquals("THB", text(R.id.btn_base_currency));
        assertTrue(((android.widget.ImageView) main.findViewById(R.id.iv_base_currency)).getDrawable() != null);
        assertEquals("5.10", target.getText().toString());
    }
}
