/*
 * Drives the book viewer's travel-info menus under Robolectric, against a stub server started once
 * for the whole class. The first test checks the weather popup. It then opens the location screen
 * from a simulated GPS fix, sets that place and expects the place's name back on the viewer. The
 * second test types an amount into the currency converter and expects the converted value. Each
 * test opens its own served book and ends by taking that activity controller through pause, stop
 * and destroy.
 */
package com.taldaro.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldaro.Wait;
import com.taldaro.db.BooksHost;
import com.taldaro.stubserver.StubServer;
import com.taldaro.travalloon.R;
import com.taldaro.viewer.activity.WeatherLocation;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BooksHost.DataPartition.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerTravelInfoTest {

    @BeforeClass
    public static void server() {
        // Runs once, before either test opens a book, and both tests read what it serves.
        StubServer.start();
    }

    @Test
    public void weatherForTheBooksCityThenForAPlacePickedOnTheMap() throws Exception {
        ActivityController<BookActivity> book = ServedBook.open();
        BookActivity viewer = book.get();
        LinearLayout days = viewer.findViewById(R.id.weather_item_wrapper);
        // The weather rows fill in asynchronously, so the popup is opened only after the first row
        // exists; the count of four is checked after that.
        Wait.until(() -> days.getChildCount() > 0);
        viewer.findViewById(R.id.menu_weather_wrapper).performClick();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.weather_popup).getVisibility());
        // Four day rows are expected, and the first one's reading must end in degrees Celsius.
        assertEquals(4, days.getChildCount());
        assertTrue(text(days.getChildAt(0), R.id.weather_info).endsWith("\u00B0C"));

        // the map screen starts at the device's place; its name comes from the geocoder
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.8566);
        here.setLongitude(2.3522);
        // The fix is fed to the shadowed LocationManager before the location screen is built, so
        // that screen can start from it.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE))
                .simulateLocation(here);
        viewer.findViewById(R.id.location_setting_wrapper).performClick();
        // The click only records the started intent. The test builds the location activity from
        // that intent and idles the main looper so the place-name lookup can finish before the
        // name is read.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WeatherLocation map = Robolectric.buildActivity(WeatherLocation.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        View set = map.findViewById(R.id.btn_location_set);
        assertTrue(set.isEnabled());
        String place = text(map.getWindow().getDecorView(), R.id.tv_location_name);
        set.performClick();
        // Setting the place finishes the location screen.
        assertTrue(map.isFinishing());

        TextView name = viewer.findViewById(R.id.tv_location_name);
        // The viewer shows the same name with each comma-space turned into a line break, so "A, B"
        // shows as "A" over "B". The update reaches the viewer later, hence the wait.
        Wait.until(() -> name.getText().toString().equals(place.replace(", ", "\n")));
        book.pause().stop().destroy();
    }

    @Test
    public void currencyConverterUsesTheRateOfTheTravelInfoService() throws Exception {
        ActivityController<BookActivity> book = ServedBook.open();
        BookActivity viewer = book.get();
        viewer.findViewById(R.id.menu_currency_wrapper).performClick();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.currency_popup).getVisibility());
        EditText base = viewer.findViewById(R.id.base_currency);
        EditText target = viewer.findViewById(R.id.krw_currency);
        // Focus and text are set again on every poll until the target field fills, so the test
        // does not depend on when the converter becomes ready. With 100 typed, the expected 900
        // means a rate of 9.
        Wait.until(() -> {
            base.requestFocus();
            base.setText("100");
            return target.getText().length() > 0;
        });
        assertEquals("900", target.getText().toString());
        book.pause().stop().destroy();
    }

    /**
     * Reads the text of the view with this id under root; it throws ClassCastException if that
     * view is not a TextView and NullPointerException if no view has the id.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
