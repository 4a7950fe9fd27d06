/*
 * Robolectric test of the watch search flow with a user signed in through Backend. It builds the
 * search screen, checks that tapping a featured keyword or submitting a typed query starts the
 * results screen with the expected extras, and checks that an empty query is refused with a toast.
 * It then replays the captured intent into results screens twice: once for a query with a single
 * match, and once with the query swapped for one that matches nothing, to check the empty message.
 */
package com.taldaro.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldaro.Backend;
import com.taldaro.Wait;
import com.taldaro.travalloon.R;
import com.taldaro.watch.search.WatchSearchActivity;
import com.taldaro.watch.search.WatchSearchResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WatchSearchTest {

    /** Keywords are offered; a keyword or a typed query (not an empty one) opens its results. */
    @Test
    public void keywordsTypedQueryAndResults() {
        // The sign-in must come before the activity is built, since the screen loads its keywords
        // while being set up.
        Backend.signIn(WatchTests.TRAVELLER);
        WatchSearchActivity search = Robolectric.buildActivity(WatchSearchActivity.class).setup().get();
        final RecyclerView keywords = search.findViewById(R.id.featured_keyword_list);
        // The keyword list fills asynchronously, so clicking before a child exists would fail.
        Wait.until(() -> keywords.getChildCount() > 0);
        keywords.getChildAt(0).performClick();
        // The first featured keyword served is expected to be Seoul, and its tap alone starts the
        // results screen.
        assertEquals("Seoul", WatchTests.next(search, WatchSearchResultActivity.class).getStringExtra("search_query"));

        // With the field still empty, the search button must show the length error toast and start
        // nothing.
        search.findViewById(R.id.tv_watch_serach).performClick();
        assertEquals(search.getString(R.string.watch_search_query_length_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());
        ((EditText) search.findViewById(R.id.edit_watch_search)).setText(" kyoto ");
        search.findViewById(R.id.tv_watch_serach).performClick();
        Intent typed = WatchTests.next(search, WatchSearchResultActivity.class);
        assertEquals("kyoto", typed.getStringExtra("search_query"));
        assertEquals("keywords", typed.getStringExtra("search_type"));

        // Building the results screen from the captured intent gives it exactly the extras the
        // search screen sent.
        WatchSearchResultActivity results = Robolectric.buildActivity(WatchSearchResultActivity.class, typed).setup().get();
        final RecyclerView list = results.findViewById(R.id.watch_search_result_list);
        Wait.until(() -> list.getChildCount() == 1);
        assertEquals("Kyoto temples", ((TextView) list.getChildAt(0).findViewById(R.id.tv_video_title)).getText().toString());

        // Copying the intent keeps search_type and the other extras and replaces only the query.
        WatchSearchResultActivity none = Robolectric.buildActivity(WatchSearchResultActivity.class,
                new Intent(typed).putExtra("search_query", "zanzibar")).setup().get();
        final TextView empty = none.findViewById(R.id.tv_watch_search_result_empty);
        Wait.until(() -> empty.getVisibility() == View.VISIBLE);
        // The empty message is the format string filled with the query that matched nothing.
        assertEquals(none.getString(R.string.watch_search_empty_message, "zanzibar"), empty.getText().toString());
    }
}
