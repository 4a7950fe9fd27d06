/*
 * Drives the have-been flow under Robolectric for a signed-in user with a saved Seoul → Paris
 * trip. It opens the dashboard, closes the first-trip guide, checks the visited count on the
 * dashboard and on the full map, and marks one more city visited in the add list. It then shares
 * the collage. Each screen the dashboard starts is caught by open() from the application's queue
 * of started intents and built by hand, because Robolectric records started activities without
 * running them.
 */
package com.taldaro.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldaro.Backend;
import com.taldaro.Wait;
import com.taldaro.container.ContainerActivity;
import com.taldaro.container.NavParams;
import com.taldaro.dashboard.activity.DashboardHaveBeenAddActivity;
import com.taldaro.dashboard.activity.DashboardHaveBeenGuideActivity;
import com.taldaro.dashboard.activity.DashboardHaveBeenMapActivity;
import com.taldaro.dashboard.activity.DashboardHaveBeenShareActivity;
import com.taldaro.model.Destination;
import com.taldaro.travalloon.R;
import com.taldaro.tutorial.TutorialPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/** Have-been: the dashboard's mini map and count, its guide, full map, add list and share collage. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSpinner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardHaveBeenTest {
    private final Application app = RuntimeEnvironment.getApplication();


    /**
     * Polls until an intent for the given activity class has been started, then builds that
     * activity from it and runs only create(), so its onCreate work happens but it is never
     * resumed.
     */
    private <T extends Activity> T open(Class<T> type) {
        Intent[] intent = new Intent[1];
        // The one-element array lets the lambda hand out the intent it found. started() discards
        // intents of other classes ahead of the match, so the match is left at the head of the
        // queue.
        Wait.until(() -> (intent[0] = DashboardSectionsTest.started(type)) != null);
        // started() only peeks at the match, so it is taken off the queue here, and a later lookup
        // starts after it.
        shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent[0]).create().get();
    }

    @Test
    public void addingAVisitedCityCountsItAndSharesTheCollage() throws Exception {
        // on a device the public picture folders lie in the storage root
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // A saved home and destination make the dashboard open on a trip rather than on the
        // destination picker.
        Backend.signIn("1001", "Editor");
        // Clearing the tutorial flags makes this a first trip, so the dashboard starts the
        // have-been guide and its popup flag reads as set until the guide is closed.
        TutorialPrefs.clear(app);
        DashboardPrefs.setLocation(app, DashboardTest.place("Seoul", "KR", null, 37.5665, 126.978), DashboardPrefs.HOME);
        DashboardPrefs.setLocation(app, DashboardTest.place("Paris", "FR", null, 48.8566, 2.3522), DashboardPrefs.DESTINATION);
        ActivityController<ContainerActivity> controller = Robolectric.buildActivity(ContainerActivity.class).setup();
        ContainerActivity main = controller.get();
        main.findViewById(R.id.rbtn_dashboard).performClick();

        // The guide shows on the first trip, until it is closed.
        DashboardHaveBeenGuideActivity guide = open(DashboardHaveBeenGuideActivity.class);
        assertTrue(TutorialPrefs.get(app, TutorialPrefs.GO_HAVEBEEN_POPUP));
        guide.findViewById(R.id.btn_havebeen_guide_close).performClick();
        assertFalse(TutorialPrefs.get(app, TutorialPrefs.GO_HAVEBEEN_POPUP));

        // The dashboard fragment is found by the tag built from NavParams.DASHBOARD, and its own
        // view hosts the mini map clicked below.
        DashboardFragment dashboard = (DashboardFragment) main.getSupportFragmentManager()
                .findFragmentByTag(String.valueOf(NavParams.DASHBOARD));
        TextView inform = main.findViewById(R.id.tv_havebeen_inform);
        // The count is filled in asynchronously, so the test polls until it reads three cities in
        // three countries.
        Wait.until(() -> inform.getText().toString().startsWith("3 cities 3 countries"));

        dashboard.getView().findViewById(R.id.f_havebeen_map).performClick();
        DashboardHaveBeenMapActivity map = open(DashboardHaveBeenMapActivity.class);
        assertEquals("3 cities in 3 countries",
                ((TextView) map.findViewById(R.id.tv_havebeen_map_inform)).getText().toString());

        main.findViewById(R.id.tv_add_havebeen_city).performClick();
        DashboardHaveBeenAddActivity add = open(DashboardHaveBeenAddActivity.class);
        ListView list = add.findViewById(R.id.lv_havebeen_list);
        // Waits for the add list to load its six destinations before any rows are looked at.
        Wait.until(() -> list.getAdapter().getCount() == 6);
        // Measuring and laying the list out in tall bounds creates a child view for each row from
        // position 0, so getChildAt(row) below matches adapter position row.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        // Skips rows already marked visited (ihavebeen == 1) to reach the first unvisited city.
        int row = 0;
        while (((Destination) list.getAdapter().getItem(row)).ihavebeen == 1) row++;
        list.getChildAt(row).findViewById(R.id.tv_have_been).performClick();
        // One more city raises the count to four. The share text below still says three countries,
        // so the added city is in a country already counted.
        Wait.until(() -> inform.getText().toString().startsWith("4 cities"));

        main.findViewById(R.id.iv_havebeen_share).performClick();
        DashboardHaveBeenShareActivity share = open(DashboardHaveBeenShareActivity.class);
        ImageView collage = share.findViewById(R.id.iv_havebeen_share_image);
        // The collage is rendered in the background, so the share text is checked only after the
        // image has a drawable.
        Wait.until(() -> collage.getDrawable() != null);
        assertTrue(((TextView) share.findViewById(R.id.tv_havebeen_share_text)).getText().toString()
                .contains("has been to 4 cities in 3 countries."));

        // the collage goes to the chosen app as a content URI it can read, not as a file URI
        share.findViewById(R.id.btn_havebeen_share).performClick();
        // The started intent carries the real send intent in EXTRA_INTENT, as a chooser does, and
        // that intent carries the collage in EXTRA_STREAM.
        Intent sent = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // Reading one byte through the content resolver shows that the URI opens. read() returns
        // -1 only for an empty stream, so the collage has data.
        assertTrue(app.getContentResolver().openInputStream(stream).read() >= 0);
        // Ends the container's lifecycle so its screens are torn down before the next test.
        controller.pause().stop().destroy();
    }
}
