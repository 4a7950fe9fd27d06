/*
 * Opens the main screen with a site link, then passes it two more links. Each link should make the
 * main screen start the matching detail screen once the server has replied. The private next
 * helper waits for a started screen of the wanted class, throwing away any other screens started
 * before it, and returns its intent so the extras can be checked.
 */
package com.taldaro.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.taldaro.Wait;
import com.taldaro.container.ContainerActivity;
import com.taldaro.mingle.detail.MingleDetailActivity;
import com.taldaro.model.Playlist;
import com.taldaro.stubserver.StubServer;
import com.taldaro.user.UserPrefs;
import com.taldaro.watch.curation.WatchCurationActivity;
import com.taldaro.watch.detail.WatchDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Site links reach the main screen, which opens a mingle post, a video and a curation loaded from the server. */
@RunWith(RobolectricTestRunner.class)
public class ToolsDeepLinkTest {
    /**
     * Each link is this address plus a fragment that names the kind of item and its id.
     */
    private static final String SITE = "https://www.travel-videos.example/";

    @Test
    public void linksOpenPostVideoAndCuration() {
        StubServer.start();
        UserPrefs.set(RuntimeEnvironment.getApplication(), "1002");
        ActivityController<ContainerActivity> main = Robolectric.buildActivity(ContainerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(SITE + "#m/mingle/7")));
        try {
            // setup takes the screen through create, start and resume, so it handles its launch
            // intent here.
            main.setup();
            assertEquals(7, next(main, MingleDetailActivity.class).getIntExtra("post_id", -1));

            // Later links reach the same screen through newIntent, not through a fresh screen.
            main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(SITE + "#watch/202")));
            Intent video = next(main, WatchDetailActivity.class);
            assertEquals(202, video.getIntExtra("video_id", -1));
            assertNotNull(video.getStringExtra("video_u_id"));

            main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(SITE + "#m/curation/302")));
            Playlist curation = next(main, WatchCurationActivity.class).getParcelableExtra("video_curation");
            assertEquals(302, curation.id);
            assertEquals("Old Japan", curation.title);
        } finally {
            // In finally, so the screen is torn down even when an assertion fails.
            main.pause().stop().destroy();
        }
    }

    /** The next screen of the given class the main screen starts, once the server's reply has come. */
    private static Intent next(ActivityController<ContainerActivity> main, Class<?> type) {
        Wait.until(() -> {
            Intent started = shadowOf(main.get()).peekNextStartedActivity();
            // A screen of another class is removed from the queue and polling goes on. For
            // example, if the main screen first starts something else, it is dropped and the
            // detail screen started after it is still found.
            if (started != null && !type.getName().equals(started.getComponent().getClassName())) {
                shadowOf(main.get()).getNextStartedActivity();
                return false;
            }
            return started != null;
        });
        // The queue head is now a screen of the wanted class; this takes it off the queue.
        return shadowOf(main.get()).getNextStartedActivity();
    }
}
