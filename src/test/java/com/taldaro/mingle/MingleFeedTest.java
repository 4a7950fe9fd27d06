/*
 * Drives the Mingle feed end to end. It seeds more posts than one page holds and opens the Mingle
 * tab as the traveller, then checks the first page and the picks pager. It scrolls to the loading
 * row to pull the next page, taps the toolbar to get back to the top, and refreshes so that a
 * newer post comes first. The titles helper reads card titles from the laid-out rows and is also
 * used by other tests in this package.
 */
package com.taldaro.mingle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.taldaro.Backend;
import com.taldaro.Screens;
import com.taldaro.Wait;
import com.taldaro.container.ContainerActivity;
import com.taldaro.travalloon.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The feed in the Mingle tab: cards and editor's picks, endless paging, tap on the bar to the top, refresh. */
@RunWith(RobolectricTestRunner.class)
public class MingleFeedTest {

    @After
    public void close() {
        // Runs after every test, so screens opened by one test are not still open when the next
        // starts.
        Screens.closeAll();
    }

    @Test
    public void feedPagesGoesToTopAndRefreshes() {
        String author = Backend.newUser();
        // 21 posts is one more than the first page of 20 counted below, so a second page exists
        // for the paging step.
        for (int i = 0; i < 21; i++) {
            MingleRun.newPost(author, "T", "Feed tip " + i, "Tip number " + i, null);
        }
        // The posts belong to a fresh user; the session then switches to the traveller who reads
        // the feed.
        Backend.signIn(MingleRun.TRAVELLER);
        ContainerActivity main = MingleRun.openMingle();
        RecyclerView list = main.findViewById(R.id.mingle_card_list);
        // the picks header, a first page of 20 cards, and the row that loads the next page
        assertEquals(22, list.getAdapter().getItemCount());
        // The picks pager fills asynchronously, so the main looper is drained before its adapter
        // is read.
        MingleRun.idle();
        assertTrue(((ViewPager) main.findViewById(R.id.mingle_featured_list)).getAdapter().getCount() > 0);

        // Position 21 is the load row (header at 0, cards at 1 to 20); bringing it into view is
        // what pulls the next page, after which the count grows past 22.
        list.scrollToPosition(21);
        Wait.until(() -> list.getAdapter().getItemCount() > 22);
        // The toolbar tap returns the list to the top, so the first visible position becomes 0.
        main.findViewById(R.id.toolbar).performClick();
        Wait.until(() -> ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() == 0);

        // This post is made after the feed loaded, so it can only show up through the refresh,
        // which is called directly instead of by a swipe.
        MingleRun.newPost(author, "S", "Fresh show-off", "Sunrise from the castle", null);
        ((SwipeRefreshLayout.OnRefreshListener) MingleRun.mingle(main)).onRefresh();
        // Position 1 is the first card after the picks header, so the new post must lead; the
        // holder stays null until that row is laid out.
        Wait.until(() -> list.findViewHolderForAdapterPosition(1) != null && "Fresh show-off".equals(
                ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_card_title))
                        .getText().toString()));
    }

    /** The titles of the cards laid out in the feed. */
    static java.util.List<String> titles(ContainerActivity main) {
        // Idles first so pending layout lands. Only rows attached as children are read, so cards
        // scrolled off screen are missed, and rows without a title view are skipped.
        MingleRun.idle();
        RecyclerView list = main.findViewById(R.id.mingle_card_list);
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_card_title);
            if (title != null) {
                out.add(title.getText().toString());
            }
        }
        return out;
    }
}
