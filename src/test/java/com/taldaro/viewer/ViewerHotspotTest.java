/*
 * Taps each kind of hotspot on a served book and checks what it opens. Audio plays the book's
 * a.wav in the audio layer. Video and image taps post events on the app's EventBus and show the
 * supplement layer. Web and game taps start activities, a widget opens a local page in
 * WidgetActivity, and a page link turns the book. Media is registered on the bus before any tap so
 * it records the events in arrival order, and it is unregistered at the end.
 */
package com.taldaro.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import com.squareup.otto.Subscribe;
import com.taldaro.Wait;
import com.taldaro.db.BooksHost;
import com.taldaro.event.EventBus;
import com.taldaro.travalloon.R;
import com.taldaro.viewer.data.ContentImages;
import com.taldaro.viewer.events.States;
import com.taldaro.viewer.view.audio.AudioFragment;
import com.taldaro.viewer.widget.GameRuntimeActivity;
import com.taldaro.viewer.widget.WidgetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BooksHost.DataPartition.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerHotspotTest {
    /**
     * Otto subscriber that keeps every VideoRequest and ImageSet it receives, in the order they
     * arrive.
     */
    public static class Media {
        final List<Object> got = new ArrayList<>();
        @Subscribe public void onVideo(States.VideoRequest e) { got.add(e); }
        @Subscribe public void onImage(States.ImageSet e) { got.add(e); }
    }

    @Test
    public void eachHotspotOpensWhatItNames() throws Exception {
        File dir = ServedBook.download();
        ActivityController<BookActivity> book = ServedBook.launch();
        Application app = RuntimeEnvironment.getApplication();
        Media media = new Media();
        EventBus.register(media);

        ServedBook.click(book, "audio");
        // The audio source must end with the downloaded book directory followed by /a.wav.
        assertTrue(AudioFragment.getInstance().getSource().endsWith(dir.getPath() + "/a.wav"));
        assertEquals(View.VISIBLE, book.get().findViewById(R.id.audio_layer).getVisibility());

        ServedBook.click(book, "video");
        ServedBook.click(book, "image");
        // Events are read by position, so index 0 must be the video tap's request and index 1 the
        // image tap's set.
        assertEquals(dir.getPath() + "/res/clip.mp4", ((States.VideoRequest) media.got.get(0)).path);
        // The image event carries the path after ContentImages.toLocalPath, not the raw res/a.png
        // path under the book directory.
        assertEquals(ContentImages.toLocalPath(dir.getPath() + "/res/a.png"), ((States.ImageSet) media.got.get(1)).images[0]);
        View supplements = book.get().findViewById(R.id.supplement_layer);
        assertEquals(View.VISIBLE, supplements.getVisibility());
        assertNotNull(supplements.findViewById(R.id.supplement_layer_image));

        ServedBook.click(book, "web");
        // The web hotspot starts an activity whose data string is the hotspot's address.
        assertEquals("http://example.com/tour", shadowOf(app).getNextStartedActivity().getDataString());
        ServedBook.click(book, "game");
        Intent game = shadowOf(app).getNextStartedActivity();
        assertEquals(GameRuntimeActivity.class.getName(), game.getComponent().getClassName());
        // The game hotspot starts GameRuntimeActivity and passes its id g7 in the content_id
        // extra.
        assertEquals("g7", game.getStringExtra("content_id"));

        ServedBook.click(book, "widget");
        // The widget activity is started some time after the tap, so the test waits until one is
        // pending.
        Wait.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent widget = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetActivity.class.getName(), widget.getComponent().getClassName());
        WidgetActivity page = Robolectric.buildActivity(WidgetActivity.class, widget).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.widget_view)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("w1/index.html"));
        assertTrue(new File(url.substring("file://".length())).isFile());

        // The page link turns the slider to item 2 once the looper runs.
        ServedBook.click(book, "pagelink");
        ShadowLooper.idleMainLooper();
        assertEquals(2, ((ViewPager) book.get().findViewById(R.id.slider_wrapper)).getCurrentItem());
        // Unregistering stops Media from collecting events after this test.
        EventBus.unregister(media);
        book.pause().stop().destroy();
    }
}
