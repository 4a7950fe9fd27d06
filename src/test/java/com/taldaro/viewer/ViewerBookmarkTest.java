/*
 * Checks the page bookmark toggle and the photo gallery of the book viewer. Before launch, a 40x30
 * JPEG is written into the directory ServedBook.download() returns and registered in PhotoDb for
 * page 0, so the gallery opened later has exactly one photo. The bookmark is checked in
 * BookmarkStore after each click, and the gallery layer's visibility is checked after each idle of
 * the main looper.
 */
package com.taldaro.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;

import androidx.viewpager.widget.ViewPager;

import com.taldaro.db.BooksHost;
import com.taldaro.db.BookmarkStore;
import com.taldaro.db.PhotoDb;
import com.taldaro.travalloon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BooksHost.DataPartition.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerBookmarkTest {

    @Test
    public void bookmarkThePageAndBrowseItsPhotos() throws Exception {
        File dir = ServedBook.download();
        File photo = new File(dir, "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A blank ARGB_8888 bitmap compressed at quality 90 gives a real, decodable JPEG file
            // for the gallery.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Registers the file for book ServedBook.BID, page 0, before the activity starts; the
        // adapter count checked below is this one entry.
        PhotoDb.getInstance(RuntimeEnvironment.getApplication()).insert(ServedBook.BID, 0, photo.getPath());
        ActivityController<BookActivity> book = ServedBook.launch();
        BookActivity viewer = book.get();
        BookmarkStore bookmarks = BookmarkStore.getInstance(viewer);

        // The portrait bookmark checkbox writes straight to BookmarkStore: one click adds page 0
        // and a second click removes it.
        CheckBox mark = viewer.findViewById(R.id.bookmark_port);
        mark.performClick();
        assertTrue(bookmarks.exist(ServedBook.BID, 0));
        mark.performClick();
        assertFalse(bookmarks.exist(ServedBook.BID, 0));

        viewer.findViewById(R.id.photo_gallery).performClick();
        // The gallery layer is visible only after the main looper has run the work the gallery
        // button posted.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.gallery_layer).getVisibility());
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.photos)).getAdapter().getCount());
        viewer.findViewById(R.id.photo_cancel).performClick();
        // Advances the looper clock by 500 ms so delayed work posted by the cancel button runs
        // before the layer is checked as gone.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, viewer.findViewById(R.id.gallery_layer).getVisibility());
        book.pause().stop().destroy();
    }
}
