/*
 * Signs in and drives the contribute flow from ReportGuideActivity. A submit with nothing filled
 * in is refused with a toast. The video is then picked through ReportVideoActivity from a fake
 * media store, a place is searched and chosen from a popup, and a length is set in DurationDialog.
 * The final submit uploads, registers and finishes the guide with a done toast, and the local file
 * is still there afterwards.
 */
package com.taldaro.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldaro.Backend;
import com.taldaro.MediaStoreProvider;
import com.taldaro.Wait;
import com.taldaro.travalloon.R;
import com.taldaro.watch.report.DurationDialog;
import com.taldaro.watch.report.ReportGuideActivity;
import com.taldaro.watch.report.ReportVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class WatchReportTest {

    /** A video is picked from the device, given its place and length, uploaded and registered; nothing goes without them. */
    @Test
    public void pickPlaceDurationUploadRegister() throws Exception {
        Context context = Backend.signIn(WatchTests.TRAVELLER);
        // The picker needs a real file in the cache, here 4096 bytes long.
        File file = new File(context.getCacheDir(), "harbour.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[4096]);
        }
        final ReportGuideActivity guide = Robolectric.buildActivity(ReportGuideActivity.class).setup().get();
        guide.findViewById(R.id.tv_report_submit).performClick();
        // Submitting before a video, place and length are set only shows the missing-input toast.
        assertEquals(guide.getString(R.string.watch_report_missing_input), ShadowToast.getTextOfLatestToast());

        guide.findViewById(R.id.tv_report_video).performClick();
        Intent pick = WatchTests.next(guide, ReportVideoActivity.class);
        // The static path is set before the provider is registered, because query reads it on each
        // call.
        DeviceVideos.path = file.getPath();
        // Registers the fake under the media store's authority, so the picker's queries reach it.
        Robolectric.setupContentProvider(DeviceVideos.class, MediaStore.AUTHORITY);
        ReportVideoActivity picker = Robolectric.buildActivity(ReportVideoActivity.class, pick).setup().get();
        final RecyclerView videos = picker.findViewById(R.id.video_list);
        // The picker lists the single device video asynchronously.
        Wait.until(() -> videos.getChildCount() == 1);
        videos.getChildAt(0).performClick();
        // The picker's result is handed back to the guide, which shows the file name.
        shadowOf(guide).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("harbour.mp4", ((TextView) guide.findViewById(R.id.tv_report_video)).getText().toString());

        final EditText place = guide.findViewById(R.id.edit_report_place);
        place.setText("Kyo");
        // Searching "Kyo" opens a popup list of matching places; the test waits until it is
        // showing.
        guide.findViewById(R.id.tv_report_place_search).performClick();
        Wait.until(() -> shadowOf(guide.getApplication()).getLatestPopupWindow() != null
                && shadowOf(guide.getApplication()).getLatestPopupWindow().isShowing());
        PopupWindow popup = shadowOf(guide.getApplication()).getLatestPopupWindow();
        ListView places = (ListView) popup.getContentView();
        // Picking the first row fills the place field with "Kyoto, Japan".
        places.getAdapter().getView(0, null, places).findViewById(R.id.tv_location_name).performClick();
        assertEquals("Kyoto, Japan", place.getText().toString());

        guide.findViewById(R.id.tv_report_duration).performClick();
        DurationDialog duration = (DurationDialog) ShadowDialog.getLatestDialog();
        ((EditText) duration.findViewById(R.id.duration_minute)).setText("2");
        ((EditText) duration.findViewById(R.id.duration_second)).setText("5");
        duration.dismiss();
        final TextView length = guide.findViewById(R.id.tv_report_duration);
        // 2 and 5 are shown zero-padded as "02:05".
        Wait.until(() -> "02:05".contentEquals(length.getText()));

        guide.findViewById(R.id.tv_report_submit).performClick();
        // The guide finishes once upload and registration have gone through.
        Wait.until(guide::isFinishing);
        assertEquals(guide.getString(R.string.watch_report_done), ShadowToast.getTextOfLatestToast());
        // The uploaded file is left in place.
        assertTrue(file.exists());
    }

    /** The device's media store, holding one video of 2:05. */
    public static class DeviceVideos extends MediaStoreProvider {
        /**
         * Static because Robolectric creates the provider instance; the test sets the path before
         * registering it.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The cursor takes the caller's column list, and the row is filled by position: the
            // path first, then 125000 ms, which is 125 s, or 2:05. MatrixCursor.addRow throws when
            // the caller asks for a number of columns other than two.
            MatrixCursor videos = new MatrixCursor(columns);
            videos.addRow(new Object[] {path, 125000L});
            return videos;
        }
    }
}
