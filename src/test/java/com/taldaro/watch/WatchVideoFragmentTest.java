/*
 * Robolectric test that opens the mingle YouTube screen with a video id extra. It then waits for
 * the hosted VideoFragment to report playback of that id and checks that the thumbnail is hidden.
 */
package com.taldaro.watch;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.taldaro.Wait;
import com.taldaro.mingle.detail.MingleShowYoutubeActivity;
import com.taldaro.travalloon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WatchVideoFragmentTest {

    /** A mingle post's video plays in the watch player fragment, which hides the thumbnail. */
    @Test
    public void minglePostVideoPlays() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MingleShowYoutubeActivity.class)
                .putExtra("video_id", "M7lc1UVf-VE");
        MingleShowYoutubeActivity activity = Robolectric.buildActivity(MingleShowYoutubeActivity.class, intent).setup().get();
        // The fragment is found through the framework FragmentManager by its container id. Its
        // root view is then treated as a TextView whose text shows the player state.
        final VideoFragment fragment = (VideoFragment) activity.getFragmentManager().findFragmentById(R.id.f_ask_youtube_video);
        // Wait.until polls until the text names exactly the id put in the intent.
        Wait.until(() -> "Playing M7lc1UVf-VE".contentEquals(((TextView) fragment.getView()).getText()));
        assertEquals(View.GONE, activity.findViewById(R.id.iv_ask_youtube_video_thumbnail).getVisibility());
    }
}
