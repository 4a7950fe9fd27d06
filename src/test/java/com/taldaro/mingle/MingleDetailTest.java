/*
 * Tests the post detail screen: its header, images, tags, place and likes, and paging its comments
 * 20 at a time. Posts and comments are created on the server with MingleRun, then opened. The
 * static helpers text, comments, row and likers read the screen's views and are shared with
 * MingleCommentTest. Values that arrive after the first load, such as the place name, the second
 * page and the likers list, are waited on with Wait.until.
 */
package com.taldaro.mingle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.taldaro.Backend;
import com.taldaro.Screens;
import com.taldaro.Wait;
import com.taldaro.mingle.detail.MingleDetailActivity;
import com.taldaro.travalloon.R;
import com.taldaro.view.TvFlowLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Reading a post: its header, images, place, tags and likes, and its comments page by page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MingleDetailTest {

    @After
    public void close() {
        Screens.closeAll();
    }

    /**
     * One overload reads from a view tree; the other starts from a screen's decor view.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(android.app.Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static int comments(MingleDetailActivity detail) {
        ListView list = detail.findViewById(R.id.ask_detail_list);
        // The list has header views, so its adapter is a HeaderViewListAdapter. Counting the
        // wrapped adapter gives only the comment rows, not the headers.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void postShowsEverythingAndPagesItsComments() {
        Backend.signIn(MingleRun.TRAVELLER);
        String author = Backend.newUser();
        // The post has a place id and two images; the assertions below expect two pages of images
        // and one tag.
        int id = MingleRun.newPost(author, "T", "Read me", "Across the river at dusk", "p-louvre", "a.jpg", "b.jpg");
        // 21 comments, one more than the 20 shown at first, so the next page holds exactly one.
        for (int i = 0; i < 21; i++) {
            MingleRun.newComment(MingleRun.EDITOR, id, "Comment " + i);
        }
        MingleDetailActivity detail = MingleRun.openPost(id);

        assertEquals("Tip", text(detail, R.id.tv_ask_detail_category));
        assertEquals("Read me", text(detail, R.id.tv_ask_detail_title));
        assertEquals("Ana", text(detail, R.id.tv_ask_user_name));
        assertEquals("Just now", text(detail, R.id.tv_ask_created_time));
        assertEquals(2, ((ViewPager) detail.findViewById(R.id.ask_detail_image)).getAdapter().getCount());
        assertEquals(1, ((TvFlowLayout) detail.findViewById(R.id.ask_detail_tag_wrapper)).getChildCount());
        assertEquals("0", text(detail, R.id.tv_detail_question_good_count));
        assertEquals("21 comments", text(detail, R.id.tv_ask_detail_answer_count));
        // The place name is filled in after the post itself has loaded, so it is waited for.
        Wait.until(() -> "Louvre Museum".equals(text(detail, R.id.tv_ask_detail_location_name)));

        assertEquals(20, comments(detail));
        ListView list = detail.findViewById(R.id.ask_detail_list);
        // Selecting the last position scrolls to the end, which is expected to load the next page
        // and take the count from 20 to 21.
        list.setSelection(list.getCount() - 1);
        Wait.until(() -> comments(detail) == 21);
        assertEquals("21 comments", text(detail, R.id.tv_ask_detail_answer_count));
    }

    /** The row of comment i, laid out in the list. */
    static View row(MingleDetailActivity detail, int i) {
        ListView list = detail.findViewById(R.id.ask_detail_list);
        // A ListView's children are only its laid-out rows, so the child index is the header count
        // plus i minus the first visible position. With 1 header and first visible 0, comment 0 is
        // child 1.
        return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
    }

    @Test
    public void likeBookmarkAndLikers() {
        Backend.signIn(MingleRun.TRAVELLER);
        int id = MingleRun.newPost(MingleRun.EDITOR, "T", "Like me", "Worth a like", null);
        MingleRun.newComment(MingleRun.EDITOR, id, "And a comment");
        MingleDetailActivity detail = MingleRun.openPost(id);

        detail.findViewById(R.id.detail_function_good_wrapper).performClick();
        detail.findViewById(R.id.detail_function_bookmark_wrapper).performClick();
        Wait.until(() -> "1".equals(text(detail, R.id.tv_detail_question_good_count)));
        // Bookmarking is checked on the server's copy of the post, which must list 1002 among its
        // bookmark users.
        Wait.until(() -> MingleRun.detail(id).bookmark_users.contains(1002));

        // Tapping the like count opens the likers popup, which is dismissed before the comment's
        // own likers are opened.
        detail.findViewById(R.id.tv_detail_question_good_count).performClick();
        Wait.until(() -> likers() == 1);
        MingleRun.latestPopup().dismiss();

        View comment = row(detail, 0);
        comment.findViewById(R.id.answer_good_wrapper).performClick();
        // Row 0 is looked up again on each poll, since the row view may change after the like is
        // saved.
        Wait.until(() -> text(row(detail, 0), R.id.tv_ask_detail_answer_good_count).endsWith("1"));
        row(detail, 0).findViewById(R.id.tv_ask_detail_answer_good_count).performClick();
        Wait.until(() -> likers() == 1);
    }

    /** The number of users in the likers popup on show. */
    static int likers() {
        PopupWindow popup = MingleRun.latestPopup();
        // Returns -1 while no popup is showing or its list has no adapter yet, so a wait on a
        // count keeps polling until the list has loaded.
        RecyclerView list = popup == null || !popup.isShowing() ? null
                : (RecyclerView) popup.getContentView().findViewById(R.id.good_user_list);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }
}
