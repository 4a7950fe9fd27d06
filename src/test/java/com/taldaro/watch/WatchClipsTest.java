package com.taldaro.watch;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldaro.Backend;
import com.taldaro.Wait;
import com.taldaro.model.CityLocation;
import com.taldaro.travalloon.R;
import com.taldaro.watch.detail.WatchDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WatchClipsTest {

    /** A city's clips list its videos; a clip opens the video's detail. */
    @Test
    public void cityClipsOpenDetail() throws Exception {
        Backend.signIn(WatchTests.TRAVELLER);
        CityLocation kyoto = new CityLocation(new JSONObject(
                "{\"c\":1,\"ct\":104,\"ctn\":\"Kyoto\",\"cr\":12,\"crn\":\"Japan\",\"lt\":35.0116,\"lg\":135.7681}"));
        Intent intent = new Intent().putExtra("video_stat", kyoto);
        final WatchClipsActivity clips = Robolectric.buildActivity(WatchClipsActivity.class,
                intent.setClassName("com.taldaro.travalloon", WatchClipsActivity.class.getName())).setup().get();
        assertEquals("Kyoto, Japan", ((TextView) clips.findViewById(R.id.tv_clips_label)).getText().toString());

        final RecyclerView list = clips.findViewById(R.id.clips_list);
        Wait.until(() -> list.getChildCount() == 1);
        assertEquals("Kyoto temples", ((TextView) list.getChildAt(0).findViewById(R.id.tv_video_title)).getText().toString());
        list.getChildAt(0).performClick();

        Intent detail = WatchTests.next(clips, WatchDetailActivity.class);
        assertEquals(203, detail.getIntExtra("video_id", -1));
        assertEquals("Kyoto, Japan", detail.getStringExtra("detail_title"));
    }
}
