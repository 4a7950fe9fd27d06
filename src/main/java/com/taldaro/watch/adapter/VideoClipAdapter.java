/*
 * Lays out Video clips as equal 16:9 tiles sized from the screen width, each showing a thumbnail,
 * duration and title, and opens a detail screen when a tile is tapped. The tile size is computed
 * once in the constructor and applied by each holder as it is created. bind then fills in the text
 * and thumbnail and remembers the video. A tap checks connectivity and either navigates to the
 * detail screen with the video's fields and its thumbnail views or shows a network error toast.
 */
package com.taldaro.watch.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.taldaro.device.NetworkUtils;
import com.taldaro.device.ScreenUtils;
import com.taldaro.media.DateFormatter;
import com.taldaro.media.Navigator;
import com.taldaro.model.Video;
import com.taldaro.travalloon.R;
import com.taldaro.ui.ResizeAnimation;
import com.taldaro.watch.WatchTextFormatter;
import com.taldaro.wrapper.Baskia;

import java.util.ArrayList;

public class VideoClipAdapter extends RecyclerView.Adapter<VideoClipAdapter.VideoClipViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Video> videos;
    private int itemWidth;
    private int itemHeight;

    public VideoClipAdapter(Context context, ArrayList<Video> videos) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.videos = videos;
        calculateItemSize();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (videos != null) ? videos.size() : 0;
    }

    public void setVideos(ArrayList<Video> videos) {
        // Only the reference is replaced; no change notification is sent and the tile size is not
        // recomputed.
        this.videos = videos;
    }

    /**
     * Splits the screen width across spanCount columns after removing the list padding on both
     * sides and each item's padding on both sides. Example: width 1080, list padding 16, item
     * padding 8 and 2 spans give (1080 - 32 - 32) / 2 = 508px wide, and 508 * 180 / 320 = 285px
     * high after integer truncation.
     */
    private void calculateItemSize() {
        int spanCount = context.getResources().getInteger(R.integer.watch_video_span_count);
        int listPadding = (int) context.getResources().getDimension(R.dimen.watch_clips_list_padding);
        int itemPadding = (int) context.getResources().getDimension(R.dimen.watch_clips_item_padding);
        itemWidth = (ScreenUtils.getWidth(context) - (listPadding * 2) - (itemPadding * 2 * spanCount)) / spanCount;
        itemHeight = itemWidth * 180 / 320;
    }

    @Override
    public void onBindViewHolder(VideoClipViewHolder holder, int position) {
        holder.bind(videos.get(position));
    }

    @Override
    public VideoClipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.watch_clip_list_item, parent, false);
        return new VideoClipViewHolder(itemView);
    }

    public class VideoClipViewHolder extends RecyclerView.ViewHolder {

        public Video mVideo;
        public ImageView mThumbnail;
        public View mVideoDummy;
        public TextView mDuration;
        public TextView mTitle;

        public VideoClipViewHolder(View itemView) {
            super(itemView);
            mThumbnail = (ImageView) itemView.findViewById(R.id.iv_video_thumbnail);
            mVideoDummy = itemView.findViewById(R.id.video_dummy);
            mDuration = (TextView) itemView.findViewById(R.id.tv_video_duration);
            mTitle = (TextView) itemView.findViewById(R.id.tv_video_title);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDetail();
                }
            });
            // Resizing happens here rather than in bind because every tile has the same size.
            ResizeAnimation.resize(mThumbnail, itemWidth, itemHeight);
            ResizeAnimation.resize(mVideoDummy, itemWidth, itemHeight);
        }

        /**
         * Uses the mVideo set by the last bind, and the context must be an Activity for the cast.
         * The thumbnail and placeholder views are handed to the navigator along with the video's
         * ids and URL.
         */
        private void openDetail() {
            if (NetworkUtils.isConnected(context)) {
                Navigator.watchDetail((Activity) context, WatchTextFormatter.getDetailTitle(context, mVideo.city_name, mVideo.country_name),
                                      mVideo.title, mVideo.id, mVideo.video_uid, mVideo.video_thumbnail_url, mThumbnail, mVideoDummy);
            } else {
                Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
            }
        }

        public void bind(Video video) {
            mVideo = video;
            mDuration.setText(DateFormatter.getYouTubeDuration(video.video_duration));
            mTitle.setText(video.title);
            Baskia.load(context, mThumbnail, video.video_thumbnail_url, R.drawable.loading_thumbnail);
        }

    }

}
