/*
 * Feeds a RecyclerView from a list of MingleCard objects and uses each card's card_type as the
 * view type that picks one of three layouts and holders. onCreateViewHolder inflates a row by that
 * type, and onBindViewHolder passes the card at the position to whichever holder was created. The
 * list is shared by reference through setMinglings and starts out null, which getItemCount treats
 * as an empty list.
 */
package com.taldaro.mingle.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.taldaro.model.MingleCard;
import com.taldaro.mingle.feed.CardViewHolder;
import com.taldaro.mingle.feed.ImageCardViewHolder;
import com.taldaro.mingle.feed.ProgressViewHolder;
import com.taldaro.travalloon.R;

import java.util.ArrayList;

public class MingleCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<MingleCard> items;

    public MingleCardAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // card_type is used directly as the view type: 1 maps to the image card layout, 2 to the
        // plain card layout, and any other value to the progress row.
        return items.get(position).card_type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class shows which layout was made for this position; progress holders are
        // bound with the position alone and get no card.
        if (holder instanceof ImageCardViewHolder)
            ((ImageCardViewHolder) holder).bind(position, items.get(position));
        else if (holder instanceof CardViewHolder)
            ((CardViewHolder) holder).bind(position, items.get(position));
        else
            ((ProgressViewHolder) holder).bind(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if(viewType == 1) {
            itemView = inflater.inflate(R.layout.mingle_image_card_item, parent, false);
            return new ImageCardViewHolder(this.context, itemView);
        } else if(viewType == 2) {
            itemView = inflater.inflate(R.layout.mingle_card_item, parent, false);
            return new CardViewHolder(this.context, itemView);
        } else {
            itemView = inflater.inflate(R.layout.mingle_progress_item, parent, false);
            return new ProgressViewHolder(this.context, itemView);
        }
    }

    /**
     * The list is stored by reference and no notify call is made here, so the RecyclerView shows
     * the new data only after a notify call on this adapter.
     */
    public void setMinglings(ArrayList<MingleCard> items) {
        this.items = items;
    }
}
