/*
 * Clicks the book's "image" link and checks that the supplement layer shows. The layer holds a
 * two-sheet ViewPager and a two-button radio indicator that follows the current sheet. A move
 * event on the handle grows the layer's height by the event's y, and the close button takes the
 * image content out of the layer.
 */
package com.taldaro.viewer.supplement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.taldaro.db.BooksHost;
import com.taldaro.travalloon.R;
import com.taldaro.viewer.BookActivity;
import com.taldaro.viewer.ServedBook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
@Config(shadows = BooksHost.DataPartition.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolsSupplementTest {

    @Test
    public void imageLinkOpensAPagedResizablePanelThatCloses() throws Exception {
        ActivityController<BookActivity> book = ServedBook.open();
        BookActivity activity = book.get();

        ServedBook.click(book, "image");
        SupplementLayer layer = activity.findViewById(R.id.supplement_layer);
        assertEquals(View.VISIBLE, layer.getVisibility());
        ViewPager sheets = layer.findViewById(R.id.supplement_sheets);
        RadioGroup dots = layer.findViewById(R.id.supplement_indicator);
        // The pager's adapter and the indicator agree on two sheets.
        assertEquals(2, sheets.getAdapter().getCount());
        assertEquals(2, dots.getChildCount());
        // Moving to sheet 1 checks the second radio button.
        sheets.setCurrentItem(1);
        assertTrue(((RadioButton) dots.getChildAt(1)).isChecked());

        int height = layer.getLayoutParams().height;
        long now = SystemClock.uptimeMillis();
        // One ACTION_MOVE at y=40 on the handle adds 40 to the layout height, so 300 would become
        // 340.
        layer.findViewById(R.id.supplement_handle).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0, 40, 0));
        assertEquals(height + 40, layer.getLayoutParams().height);

        layer.findViewById(R.id.supplement_close).performClick();
        // Lets the removal posted by the close click run before the check.
        ShadowLooper.idleMainLooper();
        // The layer view is kept, but its image content is gone.
        assertNull(layer.findViewById(R.id.supplement_layer_image));
        book.pause().stop().destroy();
    }
}
