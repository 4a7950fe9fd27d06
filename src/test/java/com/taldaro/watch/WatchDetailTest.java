/*
 * Tests WatchDetailActivity against the test backend. The open helper builds the screen for a
 * video id and uid and waits until the provider's name has loaded. The first test checks the
 * player, the title and liking and bookmarking. It then checks the likers popup, the selected
 * state on a second visit, the map marker and the map screen, sharing, and a provider-less header
 * that opens nothing. The second test seeds 21 comments, pages them in 20 then 1, writes one
 * through the unsent-text dialog, edits it through the submit button and deletes it.
 */
package com.taldaro.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.taldaro.Backend;
import com.taldaro.Wait;
import com.taldaro.api.ApiRequests;
import com.taldaro.api.UserApi;
import com.taldaro.model.Comment;
import com.taldaro.model.Video;
import com.taldaro.travalloon.R;
import com.taldaro.watch.detail.WatchCommentActivity;
import com.taldaro.watch.detail.WatchDetailActivity;
import com.taldaro.watch.detail.WatchDetailHeader;
import com.taldaro.watch.detail.WatchDetailMapActivity;
import com.taldaro.watch.detail.lib.WatchDetailFacebookShareActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class WatchDetailTest {

    /**
     * Starts the detail with the extras it reads: video id, uid and a title.
     */
    private static WatchDetailActivity open(int videoId, String uid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WatchDetailActivity.class)
                .putExtra("video_id", videoId).putExtra("video_u_id", uid).putExtra("detail_title", "Watch");
        final WatchDetailActivity detail = Robolectric.buildActivity(WatchDetailActivity.class, intent).setup().get();
        final TextView provider = detail.findViewById(R.id.tv_watch_detail_provider);
        // A non-empty provider name shows the video's details have loaded; callers rely on that.
        Wait.until(() -> provider.length() > 0);
        return detail;
    }

    /** The player takes the video; like and bookmark reach the server; the likers, the map and share open; a missing provider opens nothing. */
    @Test
    public void playLikeBookmarkLikersMapShare() throws Exception {
        Backend.signIn(WatchTests.TRAVELLER);
        WatchDetailActivity detail = open(202, "dQw4w9WgXcQ");
        // In this setup the player fragment's view is a TextView that names the uid it was given.
        View player = detail.getFragmentManager().findFragmentById(R.id.f_watch_detail_video).getView();
        assertEquals("Playing dQw4w9WgXcQ", ((TextView) player).getText().toString());
        assertEquals("Paris in the rain", ((TextView) detail.findViewById(R.id.tv_watch_detail_title)).getText().toString());

        final TextView likes = detail.findViewById(R.id.tv_watch_detail_good_count);
        // The like count starts at "0" for video 202.
        assertEquals("0", likes.getText().toString());
        detail.findViewById(R.id.watch_detail_function_good_wrapper).performClick();
        // Both clicks go to the server; the like count shown afterwards is the one the server
        // returns.
        detail.findViewById(R.id.watch_detail_function_bookmark_wrapper).performClick();
        // the count comes back from the server once the held request is sent
        Wait.until(() -> "1".contentEquals(likes.getText()));

        // Clicking the count opens a popup listing the users who liked.
        likes.performClick();
        Wait.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        final RecyclerView likers = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.good_user_list);
        // The only liker is the signed-in traveller.
        Wait.until(() -> likers.getAdapter().getItemCount() == 1);

        // a second visit shows both as set, from the video's like and bookmark lists
        WatchDetailActivity again = open(202, "dQw4w9WgXcQ");
        // The second visit reads both states from the video's like and bookmark lists, not from
        // the first screen.
        assertTrue(again.findViewById(R.id.watch_detail_function_good_wrapper).isSelected());
        assertTrue(again.findViewById(R.id.watch_detail_function_bookmark_wrapper).isSelected());

        // A one-element array lets the anonymous callback hand the map out of the callback.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) again.getSupportFragmentManager().findFragmentById(R.id.f_detail_header_map))
                .getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        map[0] = googleMap;
                    }
                });
        // The map and its marker come asynchronously; the single marker is the video's place.
        Wait.until(() -> map[0] != null && map[0].getMarkers().size() == 1);
        // Latitude is compared with a tolerance of 0.001.
        assertEquals(48.8566, map[0].getMarkers().get(0).getPosition().latitude, 0.001);
        // Clicking the map's view starts the map screen with the video as a parcelable extra.
        again.getSupportFragmentManager().findFragmentById(R.id.f_detail_header_map).getView().performClick();
        Intent mapIntent = WatchTests.next(again, WatchDetailMapActivity.class);
        assertNotNull(mapIntent.getParcelableExtra("video"));

        // The menu item is passed in directly, so no menu needs inflating.
        again.onOptionsItemSelected(new RoboMenuItem(R.id.menu_watch_detail_share));
        WatchTests.next(again, WatchDetailFacebookShareActivity.class);

        // a video without a provider: its empty provider image opens nothing
        WatchDetailHeader header = (WatchDetailHeader) again.findViewById(R.id.tv_watch_detail_title).getParent();
        // This video JSON has only an id and a title, so there is no provider to open.
        header.set(new Video(new JSONObject("{\"id\":205,\"title\":\"Unsigned\"}")));
        header.findViewById(R.id.iv_watch_detail_provider_image).performClick();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /** Comments page in as the list scrolls; one is written (through the unsent-text dialog), edited and deleted. */
    @Test
    public void commentsPageWriteEditDelete() {
        Backend.signIn(WatchTests.TRAVELLER);
        // Counts successful posts from the callbacks. A failed post never counts, so the wait
        // below is never met.
        final int[] posted = {0};
        // Twenty-one comments are one more than the first page, so a second page is needed.
        for (int i = 0; i < 21; i++) {
            UserApi.registerVideoComment(RuntimeEnvironment.getApplication(), 204, WatchTests.TRAVELLER, "note " + i,
                    new ApiRequests.ResponseCallback() {
                        @Override
                        public void onSuccess(String json) {
                            posted[0]++;
                        }

                        @Override
                        public void onError(int code, String message) {
                        }
                    });
        }
        Wait.until(() -> posted[0] == 21);

        WatchDetailActivity detail = open(204, "ScMzIvxBSi4");
        final ListView list = detail.findViewById(R.id.watch_detail_list);
        // The adapter holds one leading row before the comments, so the first page of 20 gives a
        // count of 21.
        Wait.until(() -> list.getAdapter().getCount() == 1 + 20);
        // Selecting the last row reaches the list's end and pages in the 21st comment.
        list.setSelection(list.getAdapter().getCount() - 1);
        Wait.until(() -> list.getAdapter().getCount() == 1 + 21);

        // The answer button starts the comment screen.
        detail.findViewById(R.id.watch_detail_function_answer_wrapper).performClick();
        Intent write = WatchTests.next(detail, WatchCommentActivity.class);
        Comment written = comment(write, "Lovely alleys", true);
        // The result is handed straight to the detail. Position -1 marks a new comment, which
        // appears at adapter item 1, just after the leading row.
        shadowOf(detail).receiveResult(write, Activity.RESULT_OK, new Intent().putExtra("video_comment", written)
                .putExtra("video_comment_position", -1));
        assertEquals("Lovely alleys", ((Comment) list.getAdapter().getItem(1)).comments);

        // The row is built straight from the adapter, so no layout pass is needed.
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.iv_watch_detail_more).performClick();
        // Picks "modify" from the row's popup menu, which starts the comment screen with the
        // comment.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.watch_detail_more_modify, 0);
        Intent edit = WatchTests.next(detail, WatchCommentActivity.class);
        Comment edited = comment(edit, "Lovely alleys at night", false);
        // Comment position 0 is adapter item 1, because the leading row comes first.
        shadowOf(detail).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("video_comment", edited)
                .putExtra("video_comment_position", 0));
        assertEquals("Lovely alleys at night", ((Comment) list.getAdapter().getItem(1)).comments);

        list.getAdapter().getView(1, null, list).findViewById(R.id.iv_watch_detail_more).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.watch_detail_more_delete, 0);
        // Confirming the delete sends it; the count returns from 1+22 to 1+21.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> list.getAdapter().getCount() == 1 + 21);
        // With the written comment gone, the top comment is the last one seeded, "note 20".
        assertEquals("note 20", ((Comment) list.getAdapter().getItem(1)).comments);
    }

    /** Runs the comment screen: a new comment is sent from the unsent-text dialog, an edit by its button. */
    private static Comment comment(Intent intent, String text, boolean throughBackDialog) {
        // Builds the comment screen from the intent the detail started, so it opens on the comment
        // being written or edited.
        final WatchCommentActivity screen = Robolectric.buildActivity(WatchCommentActivity.class, intent).setup().get();
        EditText input = screen.findViewById(R.id.edit_watch_comment);
        input.setText(text);
        // With text typed, going back asks whether to send it; the positive button sends.
        if (throughBackDialog) {
            screen.onBackPressed();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            screen.findViewById(R.id.iv_watch_comment_submit).performClick();
        }
        // The screen finishes once the server has accepted the comment.
        Wait.until(screen::isFinishing);
        // The result intent carries the saved Comment, which the caller passes back to the detail.
        Comment saved = shadowOf(screen).getResultIntent().getParcelableExtra("video_comment");
        assertEquals(text, saved.comments);
        return saved;
    }
}
