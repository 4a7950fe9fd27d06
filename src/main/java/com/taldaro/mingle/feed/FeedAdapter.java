/*
 * Drives the feed RecyclerView. Position 0 is always a header that holds the featured pager. Each
 * later position p shows cardItems at index p - 1, and that card's card_type chooses the row: 1 is
 * an image card, 2 is a text card, and any other value is a progress row. The setters only swap
 * the list references; they send no change notification. The refresh layout is handed to the
 * header so horizontal swipes in its pager can pause pull-to-refresh.
 */
package com.taldaro.mingle.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taldaro.model.MingleCard;
import com.taldaro.travalloon.R;

import java.util.ArrayList;

public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private SwipeRefreshLayout refreshLayout;

    private ArrayList<MingleCard> featuredItems;
    private ArrayList<MingleCard> cardItems;

    public FeedAdapter(Context context, SwipeRefreshLayout refreshLayout) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.refreshLayout = refreshLayout;
        this.featuredItems = new ArrayList<>();
        this.cardItems = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        // One extra slot for the featured header
        return cardItems != null ? cardItems.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            // View type 0 is reserved for the header. onCreateViewHolder maps card_type 1 and 2 to
            // card layouts and any other value to the progress layout.
            return 0;
        } else {
            return cardItems.get(position - 1).card_type;
        }
    }

    public boolean isBottom(int position) {
        // The last adapter position: with 10 cards this is position 10, which is the tenth card.
        return position == getItemCount() - 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by holder class. Each card holder receives position - 1 so that column
        // padding is worked out from the card index without counting the header: position 1
        // becomes index 0, the first column.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bind(featuredItems);
        } else if (holder instanceof ImageCardViewHolder) {
            ((ImageCardViewHolder) holder).bind(position - 1, cardItems.get(position - 1));
        } else if (holder instanceof CardViewHolder) {
            ((CardViewHolder) holder).bind(position - 1, cardItems.get(position - 1));
        } else {
            ((ProgressViewHolder) holder).bind(position - 1);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.mingle_card_header, parent, false);
            return new HeaderViewHolder(context, refreshLayout, view);
        } else if (viewType == 1) {
            View view = inflater.inflate(R.layout.mingle_image_card_item, parent, false);
            return new ImageCardViewHolder(context, view);
        } else if (viewType == 2) {
            View view = inflater.inflate(R.layout.mingle_card_item, parent, false);
            return new CardViewHolder(context, view);
        } else {
            // Covers every view type other than 0, 1 and 2, so any unrecognised card_type renders
            // as a progress row.
            View view = inflater.inflate(R.layout.mingle_progress_item, parent, false);
            return new ProgressViewHolder(context, view);
        }
    }

    public void setCardItems(ArrayList<MingleCard> cardItems) {
        // Stores the caller's list as is. The caller must notify the adapter for the change to be
        // drawn.
        this.cardItems = cardItems;
    }

    public void setFeaturedItems(ArrayList<MingleCard> featuredItems) {
        this.featuredItems = featuredItems;
    }

    public boolean isHeader(int position) {
        return position == 0;
    }
}
