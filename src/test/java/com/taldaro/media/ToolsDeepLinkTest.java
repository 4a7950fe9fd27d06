package com.taldaro.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.taldaro.container.ContainerActivity;
import com.taldaro.mingle.detail.MingleDetailActivity;
import com.taldaro.model.Playlist;
import com.taldaro.stubserver.StubServer;
import com.taldaro.user.UserPrefs;
import com.taldaro.watch.curation.WatchCurationActivity;
import com.taldaro.watch.detail.WatchDetailActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/** Site links reach the main screen, which opens a mingle post, a video and a curation loaded from the server. */
@RunWith(RobolectricTestRunner.class)
public class ToolsDeepLinkTest {
    private static final String SITE = "https://www.travel-videos.example/";

    @Test
    public void linksOpenPostVideoAndCuration() {
        StubServer.start();
        UserPrefs.set(RuntimeEnvironment.getApplication(), "1002");
        ActivityController<ContainerActivity> main = Robolectric.buildActivity(ContainerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(SITE + "#m/mingle/7")));
        try {
            main.setup();
            assertEquals(7, next(main, MingleDetailActivity.class).getIntExtra("post_id", -1));

            main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(SITE + "#watch/202")));
            Intent video = next(main, WatchDetailActivity.class);
            assertEquals(202, video.getIntExtra("video_id", -1));
            assertNotNull(video.getStringExtra("video_u_id"));

            main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(SITE + "#m/curation/302")));
            Playlist curation = next(main, WatchCurationActivity.class).getParcelableExtra("video_curation");
            assertEquals(302, curation.id);
            assertEquals("Old Japan", curation.title);
        } finally {
            main.pause().stop().destroy();
        }
    }

    /** The next screen of the given class the main screen starts, waiting (bounded) for the server's reply. */
    private static Intent next(ActivityController<ContainerActivity> main, Class<?> type) {
        long until = System.currentTimeMillis() + 20000;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (System.currentTimeMillis() < until) {
            Intent started = shadowOf(main.get()).getNextStartedActivity();
            if (started != null && type.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
            for (int i = 0; i < 500 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            if (started == null) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " opened");
    }
}
