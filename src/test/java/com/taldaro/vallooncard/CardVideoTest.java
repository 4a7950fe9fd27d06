/*
 * Writes a one-card book, VC9002, at version 1.2 whose only card is a video, opens it and taps the
 * play mark on the pager's first child. VideoActivity must load the file from the book's folder.
 * The test fires the prepared listener by hand, after which the video must be in the started state
 * and the progress bar hidden.
 */
package com.taldaro.vallooncard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import com.taldaro.db.BooksHost;
import com.taldaro.downloader.AbsDownloadable;
import com.taldaro.travalloon.R;
import com.taldaro.vallooncard.menu.VideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
@Config(application = AbsDownloadable.class, shadows = BooksHost.DataPartition.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardVideoTest {

    /** A video card's play mark opens its video from the book's folder; it starts once prepared. */
    @Test
    public void playsTheCardsVideo() throws Exception {
        // videoFilePath is relative, and the viewer resolves it against BASE_DIR, which the
        // assertions below tie to the book folder.
        ActivityController<ValloonCardActivity> viewer = CardBooks.write("VC9002", "1.2", "{\"type\":\"video\","
                + "\"videoThumbPath\":\"img/0001.jpg\",\"videoFilePath\":\"video/0001.mp4\",\"linkData\":[],"
                + "\"etcList\":[]}");
        View play = ((ViewPager) viewer.get().findViewById(R.id.contents_pager)).getChildAt(0)
                .findViewById(R.id.iv_contents_video);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        VideoActivity video = CardBooks.next(VideoActivity.class).get();
        ShadowVideoView player = shadowOf((VideoView) video.findViewById(R.id.vc_video_view));
        assertEquals(ValloonCardConstants.BASE_DIR + "/video/0001.mp4", player.getVideoPath());
        // BASE_DIR equals base dir 0 plus the bid, the folder under which CardBooks.write put the
        // card file.
        assertEquals(ValloonCardConstants.BASE_DIR, com.taldaro.AppConstants.getBaseDir(0) + "VC9002");

        // The shadow does not prepare media by itself, so the listener is called directly, with
        // null for its player.
        player.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertEquals(View.GONE, video.findViewById(R.id.pb_video).getVisibility());
        viewer.pause().stop().destroy();
    }
}
