/*
 * Signs in and starts the main container, then switches to the watch tab and waits for
 * WatchHomeFragment under the WATCH tag. It waits for the map, the two curations and the video
 * count digit to load, then checks that markers cluster into two. Clicking the Paris marker and
 * its info window starts the clips screen for Paris. The menu's search and contribute items start
 * their screens. Destroying the container leaves the fragment detached or removed.
 */
package com.taldaro.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.taldaro.Backend;
import com.taldaro.Wait;
import com.taldaro.container.ContainerActivity;
import com.taldaro.container.NavParams;
import com.taldaro.model.CityLocation;
import com.taldaro.travalloon.R;
import com.taldaro.watch.report.ReportGuideActivity;
import com.taldaro.watch.search.WatchSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class WatchHomeTest {

    /** From the main screen's drawer, the home shows the cities with videos, counts them on the board and
     * lists the curations; a city opens its clips, the menu the search and the contribute screens. */
    @Test
    public void citiesScoreboardCurationsAndClips() {
        Backend.signIn(WatchTests.TRAVELLER);
        ActivityController<ContainerActivity> main = Robolectric.buildActivity(ContainerActivity.class).setup();
        // The watch tab button swaps in the home fragment.
        main.get().findViewById(R.id.rbtn_watch).performClick();
        // The fragment transaction runs asynchronously, so the test waits for the fragment by its
        // tag.
        Wait.until(() -> main.get().getSupportFragmentManager()
                .findFragmentByTag(String.valueOf(NavParams.WATCH)) instanceof WatchHomeFragment);
        WatchHomeFragment home = (WatchHomeFragment) main.get().getSupportFragmentManager()
                .findFragmentByTag(String.valueOf(NavParams.WATCH));

        // A one-element array lets the map callback hand the map out.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) home.getChildFragmentManager().findFragmentById(R.id.f_map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        final RecyclerView featured = home.getView().findViewById(R.id.watch_home_featured_list);
        final TextView videoDigit = home.getView().findViewById(R.id.tv_video_count_digit_1);
        // Waits until the curations, the markers and the count digit "4" have all loaded; any of
        // them alone could arrive first.
        Wait.until(() -> featured.getAdapter().getItemCount() == 2 && map[0] != null
                && !map[0].getMarkers().isEmpty() && "4".contentEquals(videoDigit.getText()));

        // Seoul, Tokyo and Kyoto make one cluster at the first zoom; Paris stands alone
        Marker paris = null;
        // Paris is picked by latitude within 0.001, since marker order isn't fixed.
        for (Marker marker : map[0].getMarkers()) {
            if (Math.abs(marker.getPosition().latitude - 48.8566) < 0.001) {
                paris = marker;
            }
        }
        assertEquals(2, map[0].getMarkers().size());
        // Clicking the marker opens an info window titled with the city and country.
        map[0].getMarkerView(paris).performClick();
        TextView title = map[0].getInfoWindow().findViewById(R.id.tv_info_window_title);
        assertEquals("Paris, France", title.getText().toString());
        // Clicking the info window starts the clips screen for that city.
        map[0].getInfoWindow().performClick();

        Intent clips = WatchTests.next(main.get(), WatchClipsActivity.class);
        CityLocation city = clips.getParcelableExtra("video_stat");
        assertEquals("Paris", city.city_name);
        // The city travels as a parcelable "video_stat" extra with a video count of 1.
        assertEquals(1, city.count);

        // the menu's search and contribute items open their screens
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_watch_serach));
        WatchTests.next(main.get(), WatchSearchActivity.class);
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_watch_upload));
        WatchTests.next(main.get(), ReportGuideActivity.class);

        // Tearing down the container takes the home fragment with it.
        main.pause().stop().destroy();
        assertTrue(home.isDetached() || !home.isAdded());
    }
}
