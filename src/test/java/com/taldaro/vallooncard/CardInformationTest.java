/*
 * Opens card information from the viewer's iv_inform button in both forms it comes in. The first
 * test uses VC2001, whose first card opens InformationActivity with a two-row list. The second
 * writes a one-card book at version 1.0 with a time object, which opens OldInformationActivity
 * instead. The screen that opens depends on the card data, so each test asks CardBooks.next for
 * the class it expects.
 */
package com.taldaro.vallooncard;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taldaro.db.BooksHost;
import com.taldaro.downloader.AbsDownloadable;
import com.taldaro.travalloon.R;
import com.taldaro.vallooncard.menu.InformationActivity;
import com.taldaro.vallooncard.menu.OldInformationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = AbsDownloadable.class, shadows = BooksHost.DataPartition.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardInformationTest {

    /** A card of the newer form lists its opening time and its other items (here the ticket). */
    @Test
    public void showsTheNewForm() throws Exception {
        ActivityController<ValloonCardActivity> viewer = CardBooks.open();
        viewer.get().findViewById(R.id.iv_inform).performClick();
        InformationActivity inform = CardBooks.next(InformationActivity.class).get();
        ListAdapter list = ((ListView) inform.findViewById(R.id.inform_list)).getAdapter();
        assertEquals(2, list.getCount());
        // Row 0 holds the opening time, and each later row holds a title and contents, here the
        // ticket in row 1.
        assertEquals("10:00 - 22:00", text(list.getView(0, null, null), R.id.tv_information_time));
        View ticket = list.getView(1, null, null);
        assertEquals("Tickets", text(ticket, R.id.tv_information_title));
        assertEquals("5000 won", text(ticket, R.id.tv_information_contents));
        viewer.pause().stop().destroy();
    }

    /** An older card shows the hours of each day (closed where it has none), the note and the ticket. */
    @Test
    public void showsTheOldForm() throws Exception {
        // Only monS and monE are given, so every other day has no hours, while etc and ticket fill
        // the note and the message.
        ActivityController<ValloonCardActivity> viewer = CardBooks.write("VC9001", "1.0", "{\"type\":\"image\","
                + "\"imagePath\":\"img/0001.jpg\",\"linkData\":[],\"time\":{\"monS\":\"09:00\",\"monE\":\"18:00\","
                + "\"etc\":\"Last entry 17:00\",\"ticket\":\"Adults 3,000 won\"}}");
        viewer.get().findViewById(R.id.iv_inform).performClick();
        OldInformationActivity inform = CardBooks.next(OldInformationActivity.class).get();
        View root = inform.findViewById(R.id.vc_inform_root);
        // The card holds only "09:00" and "18:00", and the screen joins them with an en dash. The
        // newer form's time uses a hyphen instead.
        assertEquals("09:00 – 18:00", text(root, R.id.tv_opening_mon));
        // The card has no tueS or tueE, so Tuesday reads Closed.
        assertEquals("Closed", text(root, R.id.tv_opening_tue));
        assertEquals("Last entry 17:00", text(root, R.id.tv_opening_hour_etc));
        assertEquals("Adults 3,000 won", text(root, R.id.vc_inform_msg));
        viewer.pause().stop().destroy();
    }

    /**
     * Finds the view by id under parent and returns its text. It throws ClassCastException if that
     * view is not a TextView and NullPointerException if the id is absent.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
