/*
 * Drives the viewer's audio bar in one Robolectric test. Tapping the audio hotspot starts
 * playback, and the bar's buttons then pause and resume it, change the speed, set loop markers and
 * open the own-voice recording panel. Each step is checked through AudioFragment's getters or the
 * visibility of views in the activity. Later steps depend on the player state the earlier ones
 * left, so the clicks must stay in this order.
 */
package com.taldaro.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.taldaro.db.BooksHost;
import com.taldaro.travalloon.R;
import com.taldaro.viewer.player.AudioPlayer;
import com.taldaro.viewer.view.audio.AudioFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;


/**
 * Runs under Robolectric with BooksHost.DataPartition installed as a shadow and native graphics
 * mode, the same setup every viewer test here uses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BooksHost.DataPartition.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerAudioBarTest {

    @Test
    public void playPauseSpeedLoopAndOwnVoice() throws Exception {
        ActivityController<BookActivity> book = ServedBook.open();
        BookActivity viewer = book.get();
        ServedBook.click(book, "audio");
        AudioFragment audio = AudioFragment.getInstance();
        // AudioFragment.getInstance() returns the fragment the hotspot tap opened, and it is
        // already playing without a press on play.
        assertEquals(AudioPlayer.PlayerState.PLAYING, audio.getState());

        // The play button toggles: the first click pauses and the next one resumes.
        viewer.findViewById(R.id.audio_player_play).performClick();
        assertEquals(AudioPlayer.PlayerState.PAUSE, audio.getState());
        viewer.findViewById(R.id.audio_player_play).performClick();
        assertEquals(AudioPlayer.PlayerState.PLAYING, audio.getState());
        viewer.findViewById(R.id.audio_player_rewind).performClick();

        // One step faster moves the speed from 1.0 to 1.1, and the speed label shows it as "1.1x".
        viewer.findViewById(R.id.audio_player_faster).performClick();
        assertEquals("1.1x", ((TextView) viewer.findViewById(R.id.audio_player_speed)).getText().toString());
        assertEquals(1.1f, audio.getPlaySpeed(), 0.001f);
        // Tapping the speed label resets the speed to 1.0.
        viewer.findViewById(R.id.audio_player_speed).performClick();
        assertEquals(1.0f, audio.getPlaySpeed(), 0.001f);

        // A-B loop; a new clip starts without the old loop
        viewer.findViewById(R.id.audio_player_loop).performClick();
        // Marker B becomes visible only after the second loop click.
        viewer.findViewById(R.id.audio_player_loop).performClick();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.audio_marker_b).getVisibility());
        Thread.sleep(600);  // the audio bar ignores a second click within 500 ms (wall clock)
        // Tapping the audio hotspot again starts the clip anew, and marker A is gone; a single
        // loop click then shows A again.
        ServedBook.click(book, "audio");
        assertEquals(View.GONE, viewer.findViewById(R.id.audio_marker_a).getVisibility());
        viewer.findViewById(R.id.audio_player_loop).performClick();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.audio_marker_a).getVisibility());

        // own voice for this clip; closing the audio bar stops the recording
        viewer.findViewById(R.id.audio_record_open).performClick();
        // Opening the record panel and pressing record leaves the record panel visible until the
        // close button is pressed.
        viewer.findViewById(R.id.audio_record_recording).performClick();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.audio_panel_record).getVisibility());
        viewer.findViewById(R.id.menu_audio_close).performClick();
        // Runs the work the close button posted to the main thread before the panel and the player
        // are checked.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, viewer.findViewById(R.id.audio_panel_record).getVisibility());
        assertFalse(audio.isPlaying());
        // Drives the activity through pause, stop and destroy so each test ends with its viewer
        // destroyed.
        book.pause().stop().destroy();
    }
}
