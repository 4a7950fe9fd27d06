/*
 * Clicks the book's "video" link, which loads the clip into the supplement layer's VideoView. The
 * test fakes the player's preparation, then checks the English subtitles and that script lines set
 * the subtitle text. It switches to Korean through the private subtitle popup. Maximizing starts
 * VideoActivity with the position and language. Closing that screen finishes it and removes the
 * inline video from the layer.
 */
package com.taldaro.viewer.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.taldaro.db.BooksHost;
import com.taldaro.travalloon.R;
import com.taldaro.viewer.BookActivity;
import com.taldaro.viewer.ServedBook;
import com.taldaro.viewer.supplement.SupplementLayer;
import com.taldaro.viewer.supplement.SupplementVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BooksHost.DataPartition.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolsVideoTest {

    @Test
    public void inlineVideoShowsSubtitlesAndScriptAndGoesFullScreen() throws Exception {
        // the clip, its English and Korean subtitles come with the book
        ActivityController<BookActivity> book = ServedBook.open();

        ServedBook.click(book, "video");
        SupplementLayer layer = book.get().findViewById(R.id.supplement_layer);
        SupplementVideoView video = layer.findViewById(R.id.supplement_layer_video);
        VideoView player = video.findViewById(R.id.supplement_video);
        // The player's path points at the clip shipped with the book.
        assertTrue(shadowOf(player).getVideoPath().endsWith("res/clip.mp4"));
        // The shadow never prepares media by itself, so the duration is set and onPrepared is
        // fired by hand; playback starts from that callback.
        shadowOf(player).setDuration(4000);
        shadowOf(player).getOnPreparedListener().onPrepared(null);
        assertTrue(video.isPlaying());

        Button language = video.findViewById(R.id.video_subtitle_chooser);
        assertEquals("ENG", language.getText().toString());
        ViewGroup script = video.findViewById(R.id.script_flow);
        assertEquals(5, script.getChildCount());
        script.getChildAt(3).performClick();
        TextView subtitle = video.findViewById(R.id.video_subtitle);
        assertEquals("Good bye", subtitle.getText().toString());

        language.performClick();
        // The language popup is reached through a private field by reflection, so the field name
        // must match subtitlePopup exactly.
        Field chooser = SupplementVideoView.class.getDeclaredField("subtitlePopup");
        chooser.setAccessible(true);
        ((PopupWindow) chooser.get(video)).getContentView().findViewById(R.id.subtitle_korean).performClick();
        assertEquals("KOR", language.getText().toString());
        script.getChildAt(0).performClick();
        assertEquals("안녕", subtitle.getText().toString());

        video.findViewById(R.id.video_maximize).performClick();
        Intent full = shadowOf(book.get()).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), full.getComponent().getClassName());
        // The -1 default tells a missing "current" extra apart from the 0 it carries.
        assertEquals(0, full.getIntExtra("current", -1));
        ActivityController<VideoActivity> screen = Robolectric.buildActivity(VideoActivity.class, full).setup();
        // The full-screen player opens with the inline player's chosen language.
        assertEquals("KOR", ((Button) screen.get().findViewById(R.id.video_subtitle_chooser)).getText().toString());
        screen.get().findViewById(R.id.supplement_close).performClick();
        // Runs the posted work of the close click before checking both screens.
        ShadowLooper.idleMainLooper();
        assertTrue(screen.get().isFinishing());
        // Closing full screen also removes the inline video from the supplement layer.
        assertNull(layer.findViewById(R.id.supplement_layer_video));
        screen.pause().stop().destroy();
        book.pause().stop().destroy();
    }
}
