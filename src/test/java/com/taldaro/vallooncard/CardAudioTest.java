/*
 * Opens the card book through CardBooks.open and drives the first card's audio button against the
 * shared CardAudioPlayer singleton. The taps alternate between playing and pausing, and the audio
 * bar is checked through the slider's parent. Changing the page while the sound plays must stop
 * it. The sound file is registered with the MediaPlayer shadow before the first click.
 */
package com.taldaro.vallooncard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.taldaro.db.BooksHost;
import com.taldaro.downloader.AbsDownloadable;
import com.taldaro.travalloon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = AbsDownloadable.class, shadows = BooksHost.DataPartition.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardAudioTest {

    /** The audio button plays the open card's sound in the audio bar and pauses it; another card stops it. */
    @Test
    public void playsAndPausesTheCardsSound() throws Exception {
        ActivityController<ValloonCardActivity> viewer = CardBooks.open();
        // BASE_DIR is the opened book's folder, so this confirms the first card's sound was
        // unpacked there before its length is registered.
        String sound = ValloonCardConstants.BASE_DIR + "/sound/0001.wav";
        assertTrue(new File(sound).isFile());
        // the host's part: Robolectric's player needs to be told the length of the file
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(1000, 0));
        View play = viewer.get().findViewById(R.id.iv_audio);

        play.performClick();
        assertTrue(CardAudioPlayer.getInstance().isPlaying());
        // The slider's parent is the view that is shown or hidden, so its visibility stands for
        // the audio bar's.
        assertEquals(View.VISIBLE, ((View) viewer.get().findViewById(R.id.audio_slider).getParent()).getVisibility());
        play.performClick();
        assertFalse(CardAudioPlayer.getInstance().isPlaying());
        // The third tap starts the sound again, so the page change below has something playing to
        // stop.
        play.performClick();
        ((ViewPager) viewer.get().findViewById(R.id.contents_pager)).setCurrentItem(1);
        assertFalse(CardAudioPlayer.getInstance().isPlaying());
        // Tearing the activity down keeps its subscribers and player from outliving the test;
        // CardBooks.reset also clears them for tests that skip this.
        viewer.pause().stop().destroy();
    }
}
