/*
 * Signs in, then opens WatchClipsActivity for a Kyoto CityLocation parsed from JSON. The network
 * is taken away before the first page loads. The test checks the city label, the one listed clip
 * and that the list still allows loading more. It then restores the network, clicks the clip and
 * checks the extras of the detail intent that follows.
 */
package com.taldaro.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;


import com.taldaro.Backend;
import com.taldaro.Wait;
import com.taldaro.model.CityLocation;
import com.taldaro.travalloon.R;
import com.taldaro.view.SensitiveRecyclerView;
import com.taldaro.watch.detail.WatchDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WatchClipsTest {

    /** A city's clips list its videos; a clip opens the video's detail; a see-more tried offline can be tried again. */
    @Test
    public void cityClipsOpenDetail() throws Exception {
        Backend.signIn(WatchTests.TRAVELLER);
        // The label later shows "Kyoto, Japan", built from the city and country names in this
        // JSON.
        CityLocation kyoto = new CityLocation(new JSONObject(
                "{\"c\":1,\"ct\":104,\"ctn\":\"Kyoto\",\"cr\":12,\"crn\":\"Japan\",\"lt\":35.0116,\"lg\":135.7681}"));
        // The activity reads its city from the "video_stat" extra.
        Intent intent = new Intent().putExtra("video_stat", kyoto);
        // Only create() runs here, so the network can be removed before the later lifecycle steps.
        ActivityController<WatchClipsActivity> controller = Robolectric.buildActivity(WatchClipsActivity.class,
                intent.setClassName("com.taldaro.travalloon", WatchClipsActivity.class.getName())).create();
        final WatchClipsActivity clips = controller.get();
        // the first page is asked for; the network goes before the list, at its end, asks for more
        ConnectivityManager network = (ConnectivityManager) clips.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the active network so it can be put back after the offline load.
        NetworkInfo wifi = network.getActiveNetworkInfo();
        // With no active network, the see-more request made at the list's end fails.
        shadowOf(network).setActiveNetworkInfo(null);
        controller.start().postCreate(null).resume().visible();
        assertEquals("Kyoto, Japan", ((TextView) clips.findViewById(R.id.tv_clips_label)).getText().toString());

        final SensitiveRecyclerView list = clips.findViewById(R.id.clips_list);
        // The list fills asynchronously, so the test waits for the single clip row.
        Wait.until(() -> list.getChildCount() == 1);
        assertEquals("Kyoto temples", ((TextView) list.getChildAt(0).findViewById(R.id.tv_video_title)).getText().toString());
        // A failed see-more leaves loading allowed, so the list can try again.
        assertTrue(list.canLoading());
        // Puts the saved network back before the clip is opened.
        shadowOf(network).setActiveNetworkInfo(wifi);
        list.getChildAt(0).performClick();

        Intent detail = WatchTests.next(clips, WatchDetailActivity.class);
        // The detail intent carries the clip's id and the city label as its title.
        assertEquals(203, detail.getIntExtra("video_id", -1));
        assertEquals("Kyoto, Japan", detail.getStringExtra("detail_title"));
    }
}
