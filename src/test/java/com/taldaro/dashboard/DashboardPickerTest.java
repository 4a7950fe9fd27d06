/*
 * Tests the destination picker in its newbie mode, with a stub server started before each test to
 * answer its lookups. One test subscribes a RouteListener to the app's event bus, taps Skip, and
 * waits for the route event, then checks that the picker finishes and that both places have names.
 * The other test types partial names into each field and picks the first autocomplete row. It then
 * types text with no match and expects the no-result toast.
 */
package com.taldaro.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.squareup.otto.Subscribe;
import com.taldaro.Wait;
import com.taldaro.destination.DestnationPickActivity;
import com.taldaro.event.EventBus;
import com.taldaro.m.model.ViewSettings;
import com.taldaro.stubserver.StubServer;
import com.taldaro.travalloon.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The destination picker: autocomplete from the backend, and Skip filling the trip from the featured places. */
@RunWith(RobolectricTestRunner.class)
public class DashboardPickerTest {

    /**
     * Catches the RouteHolder posted on the Otto-based event bus. Only the latest one is kept, and
     * the field stays null until a route arrives.
     */
    public static class RouteListener {
        ViewSettings.RouteHolder route;
        @Subscribe public void onRoute(ViewSettings.RouteHolder holder) { route = holder; }
    }

    @Before
    public void startServer() {
        // The picker's place lookups go to this stub server, so it must be running before any
        // picker is built.
        StubServer.start();
    }

    private DestnationPickActivity newbiePicker() {
        // Each picker in these tests is built with newbie set to true.
        Intent intent = new Intent().putExtra("newbie", true);
        return Robolectric.buildActivity(DestnationPickActivity.class, intent).setup().get();
    }

    @Test
    public void skipFillsTheTripFromFeaturedPlaces() {
        RouteListener listener = new RouteListener();
        EventBus.register(listener);
        DestnationPickActivity picker = newbiePicker();
        picker.findViewById(R.id.destination_skip).performClick();
        Wait.until(() -> listener.route != null);
        // Unregistered as soon as the route has arrived, so the listener does not stay on the
        // shared bus for later tests.
        EventBus.unregister(listener);
        assertTrue(picker.isFinishing());
        assertTrue(listener.route.home.cityName.length() > 0);
        assertTrue(listener.route.destination.cityName.length() > 0);
    }

    @Test
    public void typedPlacesAreLookedUpAndChosen() {
        DestnationPickActivity picker = newbiePicker();
        choose(picker, R.id.destination_from_name, "Seo");
        choose(picker, R.id.destination_to_name, "Par");
        assertEquals(View.VISIBLE, picker.findViewById(R.id.destination_go).getVisibility());
        assertEquals("Paris", ((EditText) picker.findViewById(R.id.destination_to_name)).getText().toString());

        EditText to = picker.findViewById(R.id.destination_to_name);
        // The field is emptied first, then given text for which the stub server returns no places.
        to.setText("");
        to.setText("zzzz");
        Wait.until(() -> ShadowToast.getLatestToast() != null);
        // The expected toast is destination_no_result formatted with the typed query.
        assertEquals(picker.getString(R.string.destination_no_result, "zzzz"), ShadowToast.getTextOfLatestToast());
    }

    private static android.widget.PopupWindow latestPopup() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Focuses the field, types the text, waits for the autocomplete popup to show, lays out its
     * list so rows exist, and clicks the name in the first row. It then drains the main looper so
     * the choice is applied before the next field is used.
     */
    private void choose(DestnationPickActivity picker, int field, String typed) {
        EditText input = picker.findViewById(field);
        input.requestFocus();
        input.setText(typed);
        Wait.until(() -> latestPopup() != null
                && latestPopup().isShowing());
        ListView list = (ListView) latestPopup().getContentView();
        list.measure(0, 0);
        // The 480×400 bounds are enough to create a view for row 0, the only row clicked.
        list.layout(0, 0, 480, 400);
        list.getChildAt(0).findViewById(R.id.tv_location_name).performClick();
        ShadowLooper.idleMainLooper();
    }
}
