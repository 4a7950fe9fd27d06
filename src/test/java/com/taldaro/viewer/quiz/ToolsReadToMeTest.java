package com.taldaro.viewer.quiz;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.taldaro.Wait;
import com.taldaro.db.BooksHost;
import com.taldaro.travalloon.R;
import com.taldaro.viewer.BookActivity;
import com.taldaro.viewer.ServedBook;
import com.taldaro.viewer.data.PageManager;
import com.taldaro.viewer.player.AudioPlayer;
import com.taldaro.viewer.view.audio.AudioFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;


@RunWith(RobolectricTestRunner.class)
@Config(shadows = BooksHost.DataPartition.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolsReadToMeTest {

    @Test
    public void readToMeReadsThePageAndTurnsIt() throws Exception {
        // the store's Tiny Classroom: page 1 has nothing to read, page 2 a clip read out aloud
        ActivityController<BookActivity> book = ServedBook.open("B1005", "Tiny Classroom");
        BookActivity viewer = book.get();
        viewer.findViewById(R.id.function_menu_readtome).performClick();
        Wait.until(() -> viewer.findViewById(R.id.readtome_popup).getVisibility() == View.VISIBLE);

        viewer.findViewById(R.id.readtome_auto_turn).performClick();
        viewer.findViewById(R.id.readtome_enable).performClick();
        // the first page turns after a while, and the next one is read out
        Wait.until(() -> PageManager.getInstance(viewer).getPageNumber() == 1);
        Wait.until(() -> AudioFragment.getInstance() != null && AudioFragment.getInstance().getState() == AudioPlayer.PlayerState.PLAYING);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.audio_layer).getVisibility());
        // once its clip has been read, the page turns by itself
        Wait.until(() -> PageManager.getInstance(viewer).getPageNumber() == 2);
        book.pause().stop().destroy();
    }
}
