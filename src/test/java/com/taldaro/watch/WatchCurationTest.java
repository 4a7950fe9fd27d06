/*
 * Lists all curations in WatchFeaturedMoreActivity and clicks the second. The started intent must
 * ask for a transition. WatchCurationActivity built from it shows the curation's title and, once
 * laid out, its two videos.
 */
package com.taldaro.watch;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldaro.Backend;
import com.taldaro.Wait;
import com.taldaro.travalloon.R;
import com.taldaro.watch.curation.WatchCurationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WatchCurationTest {

    /** All curations are listed; one opens with a transition asked for and loads its videos though none runs. */
    @Test
    public void curationsAndOneCuration() {
        Backend.signIn(WatchTests.TRAVELLER);
        WatchFeaturedMoreActivity more = Robolectric.buildActivity(WatchFeaturedMoreActivity.class).setup().get();
        final RecyclerView curations = more.findViewById(R.id.featured_list);
        // Curations arrive asynchronously; two rows are expected.
        Wait.until(() -> curations.getChildCount() == 2);
        curations.getChildAt(1).performClick();

        Intent intent = WatchTests.next(more, WatchCurationActivity.class);
        // The intent asks for a transition; no transition runs under the test runner.
        assertEquals(true, intent.getBooleanExtra("use-transition", false));
        WatchCurationActivity curation = Robolectric.buildActivity(WatchCurationActivity.class, intent).setup().get();
        assertEquals("Old Japan", ((TextView) curation.findViewById(R.id.tv_curation_title)).getText().toString());
        final RecyclerView videos = curation.findViewById(R.id.curation_list);
        // The adapter count is checked first because rows exist only after layout.
        Wait.until(() -> videos.getAdapter().getItemCount() == 2);
        // Without measure and layout the RecyclerView has no child views; 480 by 1600 leaves room
        // for the first row.
        videos.measure(0, 0);
        videos.layout(0, 0, 480, 1600);
        assertEquals("Kyoto temples", ((TextView) videos.getChildAt(0).findViewById(R.id.tv_video_title)).getText().toString());
    }
}
