/*
 * Walks the map screen of the card book. It opens the map from iv_map, waits for the GoogleMap and
 * clicks the single cluster marker. Then it reads the cluster's info window, opens the place list
 * dialog from it and picks the second place. Picking must finish MapActivity with RESULT_OK and
 * move the viewer's pager to index 1.
 */
package com.taldaro.vallooncard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.taldaro.db.BooksHost;
import com.taldaro.downloader.AbsDownloadable;
import com.taldaro.travalloon.R;
import com.taldaro.vallooncard.menu.MapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = AbsDownloadable.class, shadows = BooksHost.DataPartition.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardMapTest {

    /** The map shows the cards' places; a place's card in the info list takes the viewer back to that card. */
    @Test
    public void showsTheCardsPlacesAndGoesBackToACard() throws Exception {
        ActivityController<ValloonCardActivity> viewer = CardBooks.open();
        viewer.get().findViewById(R.id.iv_map).performClick();
        ActivityController<MapActivity> map = CardBooks.next(MapActivity.class);
        // A one-slot array lets the lambda hand the map out, because a captured local must be
        // effectively final.
        GoogleMap[] googleMap = new GoogleMap[1];
        ((SupportMapFragment) map.get().getSupportFragmentManager().findFragmentById(R.id.f_vc_map))
                .getMapAsync(m -> googleMap[0] = m);
        // Idling the main looper lets the getMapAsync callback run before googleMap[0] is read.
        ShadowLooper.idleMainLooper();

        // the two places lie close together: one cluster of two
        assertEquals(1, googleMap[0].getMarkers().size());
        Marker cluster = googleMap[0].getMarkers().get(0);
        googleMap[0].getMarkerView(cluster).performClick();
        TextView window = (TextView) ((android.view.ViewGroup) googleMap[0].getInfoWindow()).getChildAt(0);
        // The window names the first place and counts the others in the cluster: two places give
        // "place 1 + 1 places".
        assertEquals("Seoul Night Card place 1 + 1 places", window.getText().toString());
        googleMap[0].getInfoWindow().performClick();
        // Clicking the info window shows a dialog with the place list, and idling lets the
        // RecyclerView bind its rows before they are counted.
        RecyclerView places = ShadowDialog.getLatestDialog().findViewById(R.id.map_info_view);
        ShadowLooper.idleMainLooper();
        assertEquals(2, places.getAdapter().getItemCount());

        // Position 1 is the second place, which belongs to the card at pager index 1.
        places.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.map_info_wrapper).performClick();
        assertTrue(map.get().isFinishing());
        // The result code is read from the map activity's shadow while the activity is finishing.
        assertEquals(Activity.RESULT_OK, shadowOf(map.get()).getResultCode());
        assertEquals(1, ((ViewPager) viewer.get().findViewById(R.id.contents_pager)).getCurrentItem());
        viewer.pause().stop().destroy();
    }
}
