/*
 * Checks where a post's media leads. Tapping the first image opens a full-screen viewer, and its
 * counter and paging follow back to the post's gallery. Tapping the place opens a map with one
 * marker at the post's latitude, and tapping the video opens Watch with the video id, while the
 * Navigator call opens the YouTube player screen. Each screen is opened from the intent the
 * previous one started, read through its Robolectric shadow, on a 2000dp-tall screen.
 */
package com.taldaro.mingle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.taldaro.Backend;
import com.taldaro.Screens;
import com.taldaro.Wait;
import com.taldaro.api.UserApi;
import com.taldaro.media.Navigator;
import com.taldaro.mingle.detail.MingleDetailActivity;
import com.taldaro.mingle.detail.MingleShowImageActivity;
import com.taldaro.mingle.detail.MingleShowLocationActivity;
import com.taldaro.mingle.detail.MingleShowYoutubeActivity;
import com.taldaro.mingle.register.MingleRegisterParams;
import com.taldaro.api.ResultParser;
import com.taldaro.travalloon.R;
import com.taldaro.watch.VideoFragment;
import com.taldaro.watch.detail.WatchDetailActivity;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** From a post: its images full screen, its place on the map, its video. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MingleMediaTest {

    @After
    public void close() {
        Screens.closeAll();
    }

    @Test
    public void imagesFullScreenFollowBackAndPlaceShowsOnTheMap() {
        Backend.signIn(MingleRun.TRAVELLER);
        // The editor's post carries two image names and the place id p-louvre; newPost adds the
        // coordinates only when a place id is given, and the marker check below relies on that.
        int id = MingleRun.newPost(MingleRun.EDITOR, "S", "Two views", "From the bridge", "p-louvre", "a.jpg", "b.jpg");
        MingleDetailActivity detail = MingleRun.openPost(id);

        ViewPager gallery = detail.findViewById(R.id.ask_detail_image);
        // The tap lands on the gallery's first page, so the viewer starts on image 1 of 2.
        gallery.getChildAt(0).findViewById(R.id.iv_ask_detail_image).performClick();
        Intent images = shadowOf(detail).getNextStartedActivity();
        MingleShowImageActivity viewer = Screens.open(MingleShowImageActivity.class, images);
        // The counter reads position over total.
        assertEquals("1/2", MingleDetailTest.text(viewer, R.id.tv_show_image_count));
        ((ViewPager) viewer.findViewById(R.id.ask_show_image_pager)).setCurrentItem(1);
        MingleRun.idle();
        assertEquals("2/2", MingleDetailTest.text(viewer, R.id.tv_show_image_count));
        // Paging in the viewer moves the post's own gallery as well, so its current item becomes
        // index 1.
        assertEquals(1, gallery.getCurrentItem());

        // The place name appears only once the place has loaded, so the test waits before tapping
        // it.
        Wait.until(() -> detail.findViewById(R.id.tv_ask_detail_location_name).isShown());
        detail.findViewById(R.id.tv_ask_detail_location_name).performClick();
        MingleShowLocationActivity map = Screens.open(MingleShowLocationActivity.class,
                shadowOf(detail).getNextStartedActivity());
        // One-slot array so the lambda can hand the map out; it stays null until idle() runs the
        // callback.
        GoogleMap[] shown = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.location_map))
                .getMapAsync(m -> shown[0] = m);
        MingleRun.idle();
        assertEquals(1, shown[0].getMarkers().size());
        // Matches the 48.8606 latitude that newPost sends, within 0.0001.
        assertEquals(48.8606, shown[0].getMarkers().get(0).getPosition().latitude, 0.0001);
    }

    @Test
    public void videoOpensInWatchOrThePlayer() {
        Backend.signIn(MingleRun.TRAVELLER);
        // Registered directly because newPost passes no video; here the last argument carries the
        // video id that the assertions below expect.
        String[] body = new String[1];
        UserApi.registerQuestion(RuntimeEnvironment.getApplication(), MingleRegisterParams.getJSONParams(true, "T",
                MingleRun.EDITOR, "Night walk", "Seoul after dark", null, new ArrayList<String>(), new ArrayList<String>(),
                "aqz-KE-bpKQ"), Backend.reply(body));
        Wait.until(() -> body[0] != null);
        // The post id is taken from the parsed registration reply.
        MingleDetailActivity detail = MingleRun.openPost(ResultParser.parseQuestionDetail(body[0]).id);

        detail.findViewById(R.id.ask_detail_video_thumbnail_wrapper).performClick();
        Intent watch = shadowOf(detail).getNextStartedActivity();
        // A tap on the thumbnail goes to the Watch detail screen, with the id under video_u_id.
        assertEquals(WatchDetailActivity.class.getName(), watch.getComponent().getClassName());
        assertEquals("aqz-KE-bpKQ", watch.getStringExtra("video_u_id"));

        // a video that is not one of Watch's plays in the YouTube screen
        Navigator.mingleVideo(detail, "aqz-KE-bpKQ", watch.getStringExtra("video_thumbnail_url"),
                (ImageView) detail.findViewById(R.id.iv_ask_detail_video), detail.findViewById(R.id.ask_detail_video_dummy));
        // The Navigator call starts the player screen, and that started intent is opened to
        // inspect its fragment.
        MingleShowYoutubeActivity player = Screens.open(MingleShowYoutubeActivity.class,
                shadowOf(detail).getNextStartedActivity());
        assertNotNull(player.getFragmentManager().findFragmentById(R.id.f_ask_youtube_video));
        // Beyond being present, the fragment in the player slot must be the app's VideoFragment.
        assertEquals(VideoFragment.class, player.getFragmentManager().findFragmentById(R.id.f_ask_youtube_video).getClass());
    }
}
