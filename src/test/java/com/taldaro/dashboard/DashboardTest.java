/*
 * Tests the dashboard tab of ContainerActivity. With no saved trip it starts the destination
 * picker. With a saved Seoul → Paris trip it fills the weather, voltage, currency and unit
 * sections, and a unit chosen in the spinner is stored and selected again on a fresh screen. Every
 * test signs in first, and openDashboard() builds the container, taps the tab and waits for the
 * fragment. place() builds the PlaceLocation values that the other dashboard tests save as home
 * and destination.
 */
package com.taldaro.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.taldaro.Backend;
import com.taldaro.Wait;
import com.taldaro.container.ContainerActivity;
import com.taldaro.destination.DestnationPickActivity;
import com.taldaro.model.PlaceLocation;
import com.taldaro.travalloon.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The "Go" dashboard, opened from the main screen's drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSpinner.class)
public class DashboardTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        Backend.signIn("1001", "Editor");
    }

    /**
     * Returns the controller rather than the activity, so callers can end the lifecycle
     * themselves.
     */
    private ActivityController<ContainerActivity> openDashboard() {
        ActivityController<ContainerActivity> controller = Robolectric.buildActivity(ContainerActivity.class).setup();
        ContainerActivity main = controller.get();
        main.findViewById(R.id.rbtn_dashboard).performClick();
        Wait.until(() -> main.getSupportFragmentManager().findFragmentByTag(
                String.valueOf(com.taldaro.container.NavParams.DASHBOARD)) instanceof DashboardFragment);
        return controller;
    }

    /**
     * Sets only the fields the dashboard tests use. The country name may be null where a test does
     * not need it.
     */
    static PlaceLocation place(String city, String code, String country, double lat, double lng) {
        PlaceLocation place = new PlaceLocation();
        place.cityName = city;
        place.countryCode = code;
        place.countryName = country;
        place.lat = lat;
        place.lng = lng;
        return place;
    }

    @Test
    public void firstVisitOpensThePicker() {
        ActivityController<ContainerActivity> controller = openDashboard();
        // No trip is saved in this test, so the dashboard starts the picker. The head of the
        // started queue is checked without being removed.
        Wait.until(() -> shadowOf(app).peekNextStartedActivity() != null
                && DestnationPickActivity.class.getName().equals(
                        shadowOf(app).peekNextStartedActivity().getComponent().getClassName()));
        // Its sections leave the app-wide event bus as the screen goes.
        controller.pause().stop().destroy();
    }

    @Test
    public void theTripShowsWeatherMoneyPlugAndUnits() {
        DashboardPrefs.setLocation(app, place("Seoul", "KR", "South Korea", 37.5665, 126.978), DashboardPrefs.HOME);
        DashboardPrefs.setLocation(app, place("Paris", "FR", "France", 48.8566, 2.3522), DashboardPrefs.DESTINATION);
        ContainerActivity main = openDashboard().get();

        // Weather, voltage and currency load separately, so one wait covers all three, including
        // their views being present at all.
        Wait.until(() -> {
            ViewGroup weather = main.findViewById(R.id.dashboard_weather_wrapper);
            TextView voltage = main.findViewById(R.id.tv_voltage_value);
            EditText target = main.findViewById(R.id.target_currency);
            return weather != null && weather.getChildCount() > 0 && voltage != null
                    && voltage.getText().length() > 0 && target != null && target.getText().length() > 0;
        });
        // The Big Mac price of Paris fills the euro side, converted to won on the other.
        assertEquals("5.10", ((EditText) main.findViewById(R.id.target_currency)).getText().toString());
        assertTrue(((EditText) main.findViewById(R.id.base_currency)).getText().length() > 0);
        // The unit converter list has rows once units have loaded.
        assertTrue(((ViewGroup) main.findViewById(R.id.unit_converter_list)).getChildCount() > 0);
    }

    @Test
    public void theChosenUnitIsKeptOnReturn() {
        DashboardPrefs.setLocation(app, place("Seoul", "KR", "South Korea", 37.5665, 126.978), DashboardPrefs.HOME);
        DashboardPrefs.setLocation(app, place("Paris", "FR", "France", 48.8566, 2.3522), DashboardPrefs.DESTINATION);
        ActivityController<ContainerActivity> controller = openDashboard();
        // selected_unit is written to DashboardPrefs once the spinner settles on its first unit,
        // and the test waits for that value before changing it.
        Wait.until(() -> controller.get().findViewById(R.id.sp_unit_list) != null
                && DashboardPrefs.get(app, "selected_unit") != null);
        String first = DashboardPrefs.get(app, "selected_unit");
        ((Spinner) controller.get().findViewById(R.id.sp_unit_list)).setSelection(1);
        // With DeviceSpinner, the listener hears of position 1 on the next layout rather than
        // inside setSelection, so the test polls for the stored value to change.
        Wait.until(() -> !first.equals(DashboardPrefs.get(app, "selected_unit")));
        String chosen = DashboardPrefs.get(app, "selected_unit");
        // The first screen is torn down before a new one is built, so the second screen starts
        // from the stored pref.
        controller.pause().stop().destroy();

        ActivityController<ContainerActivity> back = openDashboard();
        ContainerActivity again = back.get();
        Wait.until(() -> again.findViewById(R.id.unit_converter_list) != null
                && ((ViewGroup) again.findViewById(R.id.unit_converter_list)).getChildCount() > 0);
        // The new spinner is back on position 1, and reopening leaves the stored unit unchanged.
        assertEquals(1, ((Spinner) again.findViewById(R.id.sp_unit_list)).getSelectedItemPosition());
        assertEquals(chosen, DashboardPrefs.get(app, "selected_unit"));
        back.pause().stop().destroy();
    }
}
