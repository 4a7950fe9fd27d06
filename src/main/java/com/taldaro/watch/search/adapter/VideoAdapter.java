/*
 * Lists video search results as cards with a thumbnail, duration and title, sizing every thumbnail
 * from the screen width, span count and paddings. computeItemSize runs in the constructor, so
 * itemWidth and itemHeight exist before any holder is created, and each holder applies them to
 * both the thumbnail and the dummy view. Videos and the search title are set from outside. A tap
 * passes the bound video's fields, the search title and both views to Navigator.watchDetail, or
 * shows a long network error toast when offline.
 */
package com.taldaro.watch.search.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.taldaro.model.Video;
import com.taldaro.media.DateFormatter;
import com.taldaro.media.Navigator;
import com.taldaro.device.NetworkUtils;
import com.taldaro.device.ScreenUtils;
import com.taldaro.travalloon.R;
import com.taldaro.wrapper.Baskia;

import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {

    private LayoutInflater inflater;
    private ArrayList<Video> videos;
    /**
     * Read at click time, so a later setSearchTitle also affects holders that already exist.
     */
    private String searchTitle;
    private Context context;

    /**
     * Pixel size shared by every thumbnail, computed only in the constructor.
     */
    private int itemWidth;
    private int itemHeight;


    public VideoAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        computeItemSize();
    }


    @Override
    public int getItemCount() {
        return videos != null ? videos.size() : 0;
    }

    public void setSearchTitle(String searchTitle) {
        this.searchTitle = searchTitle;
    }


    public void setVideos(ArrayList<Video> videos) {
        this.videos = videos;
    }


    private void computeItemSize() {
        int SPAN_COUNT = context.getResources().getInteger(R.integer.watch_video_span_count);
        int paddingSize = (int) context.getResources().getDimension(R.dimen.watch_search_result_list_padding);
        int margin = (int) context.getResources().getDimension(R.dimen.watch_search_result_list_item_padding);

        // Example with a 1080 px screen, padding 16, margin 8 and two spans: totalWidth is 1080 -
        // 32 = 1048, itemWidth is (1048 - 8 * 2 * 2) / 2 = 508, itemHeight is 508 * 180 / 320 =
        // 285. The margin is counted on both sides of each item.
        int totalWidth = ScreenUtils.getWidth(context) - paddingSize * 2;
        itemWidth = (totalWidth - margin * 2 * SPAN_COUNT) / SPAN_COUNT;
        // The 180 by 320 ratio keeps a 16:9 thumbnail; multiplying before dividing avoids losing
        // precision in integer math.
        itemHeight = itemWidth * 180 / 320;
    }


    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        holder.bind(videos.get(position));
    }


    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.watch_search_result_list_item, parent, false);
        return new VideoViewHolder(v);
    }


    /**
     * View holder
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {

        public ImageView mThumbnail;
        /**
         * Set in bind and read by onItemClicked; null until the holder is first bound.
         */
        public Video mVideo;
        public TextView mDuration;
        public TextView mTitle;
        public View wrapper;

        public View mVideoDummy;

        public VideoViewHolder(View v) {
            super(v);

            wrapper = v;

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClicked();
                }
            });


            mThumbnail = (ImageView) v.findViewById(R.id.iv_video_thumbnail);

            mVideoDummy = v.findViewById(R.id.video_dummy);

            mDuration = (TextView) v.findViewById(R.id.tv_video_duration);
            mTitle = (TextView) v.findViewById(R.id.tv_video_title);

            // Thumbnail and dummy view get the same size, so they cover the same area in the card.
            setItemSize(mThumbnail);
            setItemSize(mVideoDummy);
        }


        private void onItemClicked() {
            if (NetworkUtils.isConnected(context)) {
                // The thumbnail and dummy views go along with the video's title, id, uid and
                // thumbnail URL.
                Navigator.watchDetail((Activity) context,
                        searchTitle,
                        mVideo.title,
                        mVideo.id,
                        mVideo.video_uid,
                        mVideo.video_thumbnail_url,
                        mThumbnail,
                        mVideoDummy
                );
            } else {
                Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
            }
        }


        public void bind(Video video) {
            mVideo = video;

            Baskia.load(context, mThumbnail, mVideo.video_thumbnail_url, R.drawable.loading_thumbnail);

            // The raw video_duration is converted by DateFormatter before it is shown.
            String readableDuration = DateFormatter.getYouTubeDuration(video.video_duration);
            mDuration.setText(readableDuration);
            mTitle.setText(video.title);
        }


        private void setItemSize(View v) {
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.width = itemWidth;
            params.height = itemHeight;
            v.setLayoutParams(params);
        }
    }

}
