package com.taldaro.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import com.squareup.otto.Subscribe;
import com.taldaro.event.EventBus;
import com.taldaro.travalloon.R;
import com.taldaro.viewer.events.States;
import com.taldaro.viewer.view.audio.AudioFragment;
import com.taldaro.viewer.widget.GameRuntimeActivity;
import com.taldaro.viewer.widget.WidgetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lib.xmlparser.LObject;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerHotspotTest {
    private static final String R4 = "\" Icon=\"0\" Rect=\"10,10,100,100\"";

    public static class Media {
        final List<Object> got = new ArrayList<>();
        @Subscribe public void onVideo(States.VideoRequest e) { got.add(e); }
        @Subscribe public void onImage(States.ImageSet e) { got.add(e); }
    }

    @Test
    public void eachHotspotOpensWhatItNames() throws Exception {
        File dir = ViewerBooks.write("orientation=\"portrait\"",
                "<pagelink Index=\"3" + R4 + "/><audio" + R4.substring(1) + "><file Path=\"a.mp3\"/></audio>"
                + "<video" + R4.substring(1) + "><file Path=\"v.mp4\"/></video>"
                + "<image" + R4.substring(1) + "><file Path=\"i.png\"/></image>"
                + "<widget dir=\"w1" + R4 + "><file Path=\"w1.zip\" Index=\"index.html\"/></widget>"
                + "<game content_id=\"g7" + R4 + "/><web" + R4.substring(1) + ">http://example.com/tour</web>");
        // a widget unpacked on an earlier visit (the unpacker's free-space check needs a device's /data)
        ViewerBooks.text(new File(dir, "widget/w1/index.html"), "<html>widget</html>");
        ActivityController<BookActivity> book = ViewerBooks.open(dir);
        Application app = RuntimeEnvironment.getApplication();
        Media media = new Media();
        EventBus.register(media);

        click(book, "audio");
        assertTrue(AudioFragment.getInstance().getSource().endsWith(dir.getPath() + "/a.mp3"));
        assertEquals(View.VISIBLE, book.get().findViewById(R.id.audio_layer).getVisibility());

        click(book, "video");
        click(book, "image");
        assertEquals(dir.getPath() + "/v.mp4", ((States.VideoRequest) media.got.get(0)).path);
        assertEquals(dir.getPath() + "/i.png", ((States.ImageSet) media.got.get(1)).images[0]);
        View supplements = book.get().findViewById(R.id.supplement_layer);
        assertEquals(View.VISIBLE, supplements.getVisibility());
        assertNotNull(supplements.findViewById(R.id.supplement_layer_image));

        click(book, "web");
        assertEquals("http://example.com/tour", shadowOf(app).getNextStartedActivity().getDataString());
        click(book, "game");
        Intent game = shadowOf(app).getNextStartedActivity();
        assertEquals(GameRuntimeActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("g7", game.getStringExtra("content_id"));

        click(book, "widget");
        Intent widget = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetActivity.class.getName(), widget.getComponent().getClassName());
        WidgetActivity page = Robolectric.buildActivity(WidgetActivity.class, widget).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.widget_view)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("w1/index.html"));
        assertTrue(new File(url.substring("file://".length())).isFile());

        click(book, "pagelink");
        ShadowLooper.idleMainLooper();
        assertEquals(2, ((ViewPager) book.get().findViewById(R.id.slider_wrapper)).getCurrentItem());
        EventBus.unregister(media);
        book.pause().stop().destroy();
    }

    /** Clicks the hotspot of the shown page whose content.xml element has this name. */
    static void click(ActivityController<BookActivity> book, String name) {
        ViewPager slider = book.get().findViewById(R.id.slider_wrapper);
        View page = ((com.taldaro.viewer.main.slider.PageSliderAdapter) slider.getAdapter()).getCurrentView();
        ViewGroup links = page.findViewById(R.id.link_layer);
        for (int i = 0; i < links.getChildCount(); i++) {
            View link = links.getChildAt(i);
            if (link.getTag() instanceof LObject && name.equals(((LObject) link.getTag()).name)) {
                link.performClick();
                ShadowLooper.idleMainLooper();
                ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
                return;
            }
        }
        throw new AssertionError("no hotspot " + name);
    }
}
