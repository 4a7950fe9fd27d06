/*
 * Shows Playlist curations as rows in a RecyclerView, each with a cover image and a title, and
 * opens the curation when a row is tapped. The owner supplies the list through setVideoCurations.
 * onCreateViewHolder inflates a row and its holder, and onBindViewHolder passes the playlist at
 * that position to the holder's bind. A tap checks connectivity first, then either navigates with
 * the bound playlist or shows a network error toast.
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

import androidx.recyclerview.widget.RecyclerView;

import com.taldaro.device.NetworkUtils;
import com.taldaro.media.Navigator;
import com.taldaro.media.ToastHelper;
import com.taldaro.model.Playlist;
import com.taldaro.travalloon.R;
import com.taldaro.wrapper.Baskia;
import com.taldaro.watch.ui.TextSizeUtils;

import java.util.ArrayList;

public class FeaturedMoreAdapter extends RecyclerView.Adapter<FeaturedMoreAdapter.FeaturedMoreViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private int titleTextSize;
    private ArrayList<Playlist> curations;

    public FeaturedMoreAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // getDimension returns pixels, so the base title size is kept in px and later applied with
        // COMPLEX_UNIT_PX, which avoids scaling it a second time.
        titleTextSize = (int) context.getResources().getDimension(R.dimen.watch_home_featured_title_text_size);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView can be attached before any data
        // arrives.
        return (curations != null) ? curations.size() : 0;
    }

    public void setVideoCurations(ArrayList<Playlist> curations) {
        // Only the reference is stored and no change notification is sent, so rows refresh only
        // when the adapter is notified elsewhere.
        this.curations = curations;
    }

    @Override
    public void onBindViewHolder(FeaturedMoreViewHolder holder, int position) {
        holder.bind(curations.get(position));
    }

    @Override
    public FeaturedMoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.watch_featured_more_list_item, parent, false);
        return new FeaturedMoreViewHolder(itemView);
    }

    public class FeaturedMoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView mImage;
        public TextView mTitle;
        private Playlist curation;

        public FeaturedMoreViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mImage = (ImageView) itemView.findViewById(R.id.iv_featured_cover_image);
            mTitle = (TextView) itemView.findViewById(R.id.tv_featured_title);
        }

        public void bind(Playlist curation) {
            int textSize = TextSizeUtils.getAdaptiveFontSize(curation.title, titleTextSize);
            // The playlist is kept on the recycled holder so that onClick opens whatever was bound
            // last.
            this.curation = curation;
            mTitle.setText(curation.title);
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            Baskia.load(context, mImage, this.curation.thumbnail_image, R.drawable.dashboard_banner_placeholder);
        }

        @Override
        public void onClick(View view) {
            // The context is cast to Activity, so this adapter must be built with an Activity
            // context for taps to navigate.
            if (NetworkUtils.isConnected(context)) {
                Navigator.curation((Activity) context, curation, mImage, mTitle);
            } else {
                ToastHelper.networkError(context);
            }
        }

    }

}
