/*
 * Exercises the viewer's bottom function menu in three tests. The first covers contents, search
 * and sticky notes; the second covers sharing, the location map and the camera; the third saves a
 * drawing. Each test opens the book activity, clicks menu buttons, then idles the main looper or
 * uses Wait.until for work that finishes after the click. It then checks the slider's current
 * item, the intents started, the files written or the stores. currentPage returns the view the
 * slider adapter reports as shown, which the note and drawing steps use.
 */
package com.taldaro.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.facebook.internal.FacebookServer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.taldaro.AppConstants;
import com.taldaro.Wait;
import com.taldaro.db.BooksHost;
import com.taldaro.travalloon.R;
import com.taldaro.viewer.location.MyLocation;
import com.taldaro.viewer.main.slider.PageSliderAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BooksHost.DataPartition.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerBottomBarTest {

    @Test
    public void contentsSearchAndNotes() throws Exception {
        ActivityController<BookActivity> book = ServedBook.open();
        BookActivity viewer = book.get();
        ViewPager slider = viewer.findViewById(R.id.slider_wrapper);

        viewer.findViewById(R.id.function_menu_toc).performClick();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.toc_popup).getVisibility());
        ListView toc = viewer.findViewById(R.id.toc_list);
        // The first contents entry leads to slider item 2, and the slider moves there only once
        // the looper runs.
        toc.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(2, slider.getCurrentItem());

        viewer.findViewById(R.id.function_menu_search).performClick();
        EditText keyword = viewer.findViewById(R.id.search_keyword);
        ListView results = viewer.findViewById(R.id.search_result);
        // Setting the text filters the results with no looper idle; "page 1" gives exactly one
        // row, whose label starts with "p.1 - ".
        keyword.setText("page 1");
        assertEquals(1, results.getAdapter().getCount());
        assertTrue(((TextView) results.getAdapter().getView(0, null, results)).getText().toString().startsWith("p.1 - "));
        // The first result for "LIGHTHOUSE" also turns the book to item 2.
        keyword.setText("LIGHTHOUSE");
        results.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(2, slider.getCurrentItem());

        // a sticky note is added to the shown page
        ViewGroup notes = currentPage(slider).findViewById(R.id.note_layer);
        // Counts the notes already on the shown page so the check holds whatever that page carried
        // before.
        int before = notes.getChildCount();
        viewer.findViewById(R.id.function_menu_note).performClick();
        viewer.findViewById(R.id.note_sticky).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(before + 1, notes.getChildCount());
        book.pause().stop().destroy();
    }

    @Test
    public void shareLocationAndCameraPhoto() throws Exception {
        // a device's storage root stays for the process, where the capture file's path was fixed
        ShadowEnvironment.setExternalStorageDirectory(new File(AppConstants.SHARE_CAPTURE_FILE).getParentFile().toPath());
        ActivityController<BookActivity> book = ServedBook.open();
        BookActivity viewer = book.get();
        Application app = RuntimeEnvironment.getApplication();

        viewer.findViewById(R.id.function_menu_sns).performClick();
        viewer.findViewById(R.id.sns_facebook).performClick();
        // The Facebook button records a post, and the last entry in FacebookServer.getPosts() must
        // quote the book name.
        assertTrue(FacebookServer.getPosts().get(FacebookServer.getPosts().size() - 1).getString("quote")
                .contains("Tiny Seoul"));
        viewer.findViewById(R.id.function_menu_sns).performClick();
        viewer.findViewById(R.id.sns_public).performClick();
        // The share activity is not started within the click itself, so the test waits until one
        // is pending.
        Wait.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // The started intent is a chooser that wraps the share intent in EXTRA_INTENT: an image
        // with a content Uri, written to the capture file.
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", shared.getType());
        assertEquals("content", ((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        assertTrue(new File(AppConstants.SHARE_CAPTURE_FILE).length() > 0);

        // a long press on share e-mails a capture of the page
        new File(AppConstants.SHARE_CAPTURE_FILE).delete();
        // The capture file was deleted just before this, so the non-empty check below shows that
        // this long press wrote it again.
        viewer.findViewById(R.id.function_menu_sns).performLongClick();
        Wait.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertTrue(new File(AppConstants.SHARE_CAPTURE_FILE).length() > 0);

        // With both permissions granted, the location button starts MyLocation for a result, with
        // add_point set to true.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        viewer.findViewById(R.id.function_menu_location).performClick();
        Intent location = shadowOf(viewer).getNextStartedActivityForResult().intent;
        assertEquals(MyLocation.class.getName(), location.getComponent().getClassName());
        assertTrue(location.getBooleanExtra("add_point", false));
        // the map shows the book's places, page 1's among them: a tapped marker names its place
        ActivityController<MyLocation> map = Robolectric.buildActivity(MyLocation.class, location).setup();
        // A one-slot array lets the lambda hand the map out; getMapAsync's callback has run once
        // the looper idles.
        GoogleMap[] googleMap = new GoogleMap[1];
        ((SupportMapFragment) map.get().getSupportFragmentManager().findFragmentById(R.id.my_location))
                .getMapAsync(m -> googleMap[0] = m);
        ShadowLooper.idleMainLooper();
        List<String> places = new ArrayList<>();
        // Taps every marker and reads the first child of its info window, collecting each place
        // name on the map.
        for (Marker marker : googleMap[0].getMarkers()) {
            googleMap[0].getMarkerView(marker).performClick();
            places.add(((TextView) ((ViewGroup) googleMap[0].getInfoWindow()).getChildAt(0)).getText().toString());
        }
        // The collected list is the failure message, so a miss shows every name that was found.
        assertTrue(places.toString(), places.stream().anyMatch(place -> place.startsWith("Gyeongbokgung")));
        map.pause().stop().destroy();

        // a photo taken for the page shows the gallery button
        viewer.findViewById(R.id.function_menu_camera).performClick();
        Intent camera = shadowOf(viewer).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writes one byte to the path ShareUtils.getCurrentPicturePath() returns before delivering
        // RESULT_OK; after that result the gallery button is visible.
        java.nio.file.Files.write(new File(com.taldaro.util.ShareUtils.getCurrentPicturePath()).toPath(), new byte[]{1});
        shadowOf(viewer).receiveResult(camera, android.app.Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.photo_gallery).getVisibility());
        book.pause().stop().destroy();
    }

    @Test
    public void aDrawingIsSavedWithItsPage() throws Exception {
        ActivityController<BookActivity> book = ServedBook.open();
        BookActivity viewer = book.get();
        View draw = viewer.findViewById(R.id.function_menu_drawing);
        draw.performClick();
        // The drawing popup shows after the looper clock is advanced by 100 ms.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.drawing_popup).getVisibility());
        // The pen view is the first child of the current page's drawing canvas.
        View pen = ((ViewGroup) currentPage(viewer.findViewById(R.id.slider_wrapper)).findViewById(R.id.drawing_canvas)).getChildAt(0);
        // Drawing the pen view once onto an offscreen bitmap matches the screen showing the canvas
        // before it is touched.
        pen.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(pen.getWidth(), pen.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888)));  // the screen shows the canvas before it is touched
        long t = android.os.SystemClock.uptimeMillis();
        // Down at (20,20), move to (60,70) and up at (90,90), 10 ms apart, make one stroke with a
        // shared down time.
        pen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 20, 20, 0));
        pen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, 60, 70, 0));
        pen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, 90, 90, 0));

        // The second click on the drawing button leads to the page-0 drawing file being written
        // after the click; the test waits for the file, then expects DrawingStore to list page 0
        // for the book.
        draw.performClick();
        File drawing = new File(com.taldaro.viewer.data.NotePaths.getPageDrawingPath(viewer, 0));
        Wait.until(drawing::isFile);
        assertTrue(com.taldaro.db.DrawingStore.getInstance(viewer).pages(ServedBook.BID).contains(0));
        book.pause().stop().destroy();
    }

    /**
     * Returns PageSliderAdapter.getCurrentView(), which can still be null before the adapter has
     * built the shown page.
     */
    static View currentPage(ViewPager slider) {
        return ((PageSliderAdapter) slider.getAdapter()).getCurrentView();
    }
}
