/*
 * Shows the featured cards at the top of the feed in a ViewPager, with a row of radio-button dots
 * underneath. The constructor attaches a FeaturedPagerAdapter and a page listener. That listener
 * checks the dot for the selected page modulo the dot count, and turns pull-to-refresh on or off
 * according to the pager's scroll state. bind rebuilds the dots if needed, then gives the list to
 * the adapter and refreshes it. indicators stays null until the first bind with a non-empty list,
 * and onPageSelected depends on it.
 */
package com.taldaro.mingle.feed;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.taldaro.model.MingleCard;
import com.taldaro.travalloon.R;

import java.util.ArrayList;

public class HeaderViewHolder extends RecyclerView.ViewHolder {
    private Context context;
    private RadioGroup indicatorGroup;
    private ViewPager pager;
    private RadioButton[] indicators;
    private FeaturedPagerAdapter pagerAdapter;
    private SwipeRefreshLayout refreshLayout;

    public HeaderViewHolder(Context context, SwipeRefreshLayout refreshLayout, View itemView) {
        super(itemView);
        this.context = context;
        this.refreshLayout = refreshLayout;
        this.indicatorGroup = itemView.findViewById(R.id.mingle_featured_indicator);
        this.pagerAdapter = new FeaturedPagerAdapter(this.context);
        this.pager = itemView.findViewById(R.id.mingle_featured_list);
        this.pager.setAdapter(pagerAdapter);
        this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Maps the looped page number onto a dot: with 3 dots, page 7 checks dot 1.
                indicators[i % indicators.length].setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // Keep pull-to-refresh from stealing horizontal swipes
                if (refreshLayout != null) {
                    // Refresh is enabled only while the pager is idle, and disabled while it is
                    // being dragged or settling.
                    refreshLayout.setEnabled(i == ViewPager.SCROLL_STATE_IDLE);
                }
            }
        });
    }

    private void updateIndicators(int count) {
        // Dots are built on the first non-empty list and rebuilt when the list size changes.
        // Later binds with the same size keep the existing set.
        if (count > 0 && (indicators == null || indicators.length != count)) {
            indicatorGroup.removeAllViews();
            final RadioGroup.LayoutParams params = createIndicatorParams();
            // Read from the pager before the dots are replaced, so the checked dot matches the
            // page already on screen: page 5 with 3 items selects dot 2.
            final int selectedPage = pager.getCurrentItem() % count;
            indicators = new RadioButton[count];
            for (int i = 0 ; i < count ; i++) {
                indicators[i] = new RadioButton(context);
                // The dots only reflect the pager's position and cannot be used to change pages.
                indicators[i].setClickable(false);
                indicators[i].setButtonDrawable(R.drawable.mingle_featured_indicator);
                indicators[i].setLayoutParams(params);
                indicatorGroup.addView(indicators[i]);
            }
            // Checking a button inside the RadioGroup unchecks the others, so only one dot is lit
            // at a time.
            indicators[selectedPage].setChecked(true);
        }
    }

    private RadioGroup.LayoutParams createIndicatorParams() {
        final int indicatorSize = (int) context.getResources().getDimension(R.dimen.dashboard_banner_indicator_size);
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(indicatorSize, indicatorSize);
        // These margins are raw pixels, not dp.
        params.leftMargin = 5;
        params.rightMargin = 5;
        return params;
    }

    public void bind(ArrayList<MingleCard> items) {
        if (items != null) {
            // An empty list leaves the existing dots alone, while the adapter's page count drops
            // to 0.
            updateIndicators(items.size());
            pagerAdapter.setFeaturedItems(items);
            // Needed after setFeaturedItems so the pager reads the new getCount and rebuilds its
            // pages.
            pagerAdapter.notifyDataSetChanged();
        }
    }
}
