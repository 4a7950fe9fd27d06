/*
 * Shows featured Playlist curations in a RecyclerView as cards whose width is derived from the
 * list height, and opens a curation when its card is tapped. setCurations supplies the list, and
 * onBindViewHolder reads it through getCuration and hands each playlist to the holder's bind. bind
 * sets the title at an adaptive pixel size and loads the thumbnail. On a tap, the holder navigates
 * with the bound playlist and its image and title views when connected, and otherwise shows a long
 * network error toast.
 */
package com.taldaro.watch.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.taldaro.device.NetworkUtils;
import com.taldaro.media.Navigator;
import com.taldaro.model.Playlist;
import com.taldaro.travalloon.R;
import com.taldaro.wrapper.Baskia;
import com.taldaro.watch.ui.TextSizeUtils;

import java.util.ArrayList;

public class HomeFeaturedAdapter extends RecyclerView.Adapter<HomeFeaturedAdapter.HomeFeaturedViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private int titleTextSize;
    private ArrayList<Playlist> curations;

    public HomeFeaturedAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // getDimension returns pixels, which is why bind later applies the size with
        // COMPLEX_UNIT_PX.
        titleTextSize = (int) context.getResources().getDimension(R.dimen.watch_home_featured_title_text_size);
    }

    public Playlist getCuration(int position) {
        // This throws if no list has been set or the position is out of range, and getItemCount
        // keeps RecyclerView positions within range.
        return curations.get(position);
    }

    @Override
    public int getItemCount() {
        return (curations != null) ? curations.size() : 0;
    }

    public void setCurations(ArrayList<Playlist> curations) {
        this.curations = curations;
    }

    @Override
    public void onBindViewHolder(HomeFeaturedViewHolder holder, int position) {
        holder.bind(getCuration(position));
    }

    @Override
    public HomeFeaturedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.watch_home_featured_list_item, parent, false);
        return new HomeFeaturedViewHolder(itemView);
    }

    public class HomeFeaturedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public View mWrapper;
        public ImageView mImage;
        public TextView mTitle;
        private Playlist curation;

        public HomeFeaturedViewHolder(View wrapper) {
            super(wrapper);
            mWrapper = wrapper;
            wrapper.setOnClickListener(this);
            mImage = (ImageView) wrapper.findViewById(R.id.iv_featured_image);
            mTitle = (TextView) wrapper.findViewById(R.id.tv_featured_item_title);
            // This runs once per holder at creation, so each recycled card keeps the width
            // computed here.
            adjustWidth();
        }

        /**
         * Sizes the card from the height the list gives it: card height is list height minus
         * padding above and below, and width keeps width:height at 1536:826. Example: list height
         * 200px and padding 10px give 180, and 180 * 1536 / 826 = 276480 / 826 = 334px.
         * Multiplying before dividing keeps the integer result precise.
         */
        private void adjustWidth() {
            ViewGroup.LayoutParams layoutParams = mWrapper.getLayoutParams();
            int itemPadding = (int) context.getResources().getDimension(R.dimen.watch_home_featured_item_padding);
            int height = ((int) context.getResources().getDimension(R.dimen.watch_home_featured_list_height)) - (itemPadding * 2);
            layoutParams.width = height * 1536 / 826;
            // Setting the params again is what makes the new width take effect.
            mWrapper.setLayoutParams(layoutParams);
        }

        public void bind(Playlist curation) {
            int textSize = TextSizeUtils.getAdaptiveFontSize(curation.title, titleTextSize);
            this.curation = curation;
            mTitle.setText(curation.title);
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            Baskia.load(context, mImage, this.curation.thumbnail_image, R.drawable.dashboard_banner_placeholder);
        }

        @Override
        public void onClick(View view) {
            if (NetworkUtils.isConnected(context)) {
                // The context is cast to Activity, so the adapter must be created with an Activity
                // context.
                Navigator.curation((Activity) context, curation, mImage, mTitle);
            } else {
                Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
            }
        }

    }

}
