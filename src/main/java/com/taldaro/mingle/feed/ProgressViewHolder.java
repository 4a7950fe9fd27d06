/*
 * A loading row in the feed grid that holds a progress bar. bind only applies the same column
 * padding the cards use, so the row lines up inside its grid cell.
 */
package com.taldaro.mingle.feed;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.taldaro.travalloon.R;

public class ProgressViewHolder extends RecyclerView.ViewHolder {
    private Context context;
    private int padding;
    private int halfPadding;
    /**
     * Starts at 2, but the constructor always replaces it with the span count resource.
     */
    private int spanCount = 2;

    public ProgressBar mProgress;
    public View mWrapper;

    public ProgressViewHolder(Context context, View itemView) {
        super(itemView);

        this.context = context;
        this.spanCount = context.getResources().getInteger(R.integer.mingle_card_span_count);
        this.padding = (int) context.getResources().getDimension(R.dimen.mingle_card_item_padding);
        this.halfPadding = padding / 2;

        this.mProgress = itemView.findViewById(R.id.mingle_progress);
        this.mWrapper = itemView;
    }

    public void bind(int pos) {
        // Grid spacing depends on the item's column
        if (pos % spanCount == 0) {
            // Uses the same column rule as the cards, fed the row's index with the header
            // excluded: with 2 columns, index 3 has remainder 1 and takes the last-column padding.
            mWrapper.setPadding(padding, padding, halfPadding, halfPadding);
        } else if (spanCount - pos % spanCount == 1) {
            mWrapper.setPadding(halfPadding, padding, padding, halfPadding);
        } else if (spanCount - pos % spanCount == 2) {
            mWrapper.setPadding(halfPadding, padding, halfPadding, halfPadding);
        }
    }
}
