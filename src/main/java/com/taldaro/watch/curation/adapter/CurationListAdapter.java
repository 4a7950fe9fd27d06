/*
 * Feeds a curation's videos into a grid. Each cell is sized once from the screen width so
 * thumbnails fill their column at a 320:180 aspect. Clicking a cell opens the video detail with
 * the thumbnail and a placeholder view as shared elements, together with the curation title set by
 * the activity. setVideos only replaces the list reference, so the caller must call
 * notifyDataSetChanged afterwards.
 */
package com.taldaro.watch.curation.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldaro.device.ScreenUtils;
import com.taldaro.media.DateFormatter;
import com.taldaro.media.Navigator;
import com.taldaro.model.Video;
import com.taldaro.travalloon.R;
import com.taldaro.wrapper.Baskia;

import java.util.ArrayList;

public class CurationListAdapter extends RecyclerView.Adapter<CurationListAdapter.VideoViewHolder> {

  private Context context;
  private int itemWidth;
  private int itemHeight;
  private String curationTitle;
  private LayoutInflater inflater;
  /**
   * Stays null until setVideos is called; getItemCount treats null as an empty grid.
   */
  private ArrayList<Video> videos;

  public CurationListAdapter(Context context) {
    this.context = context;
    inflater = LayoutInflater.from(context);
    // Sizes are computed once, at construction, and reused for every holder.
    initItemSize();
  }

  @Override
  public int getItemCount() {
    return videos != null ? videos.size() : 0;
  }

  public void setCurationTitle(String curationTitle) {
    this.curationTitle = curationTitle;
  }

  public void setVideos(ArrayList<Video> videos) {
    this.videos = videos;
  }

  private void initItemSize() {
    int columns = context.getResources().getInteger(R.integer.watch_video_span_count);
    int dividerWidth = (int) context.getResources()
        .getDimension(R.dimen.watch_curation_list_item_padding);
    int windowWidth = ScreenUtils.getWidth(context);
    // Subtracts two dividers of outer padding plus two per column. For example, width 1080,
    // divider 8 and 2 columns give (1080-16-32)/2 = 516 wide and 516*180/320 = 290 high.
    this.itemWidth = (windowWidth - (dividerWidth * 2) - (dividerWidth * 2) * columns) / columns;
    this.itemHeight = (itemWidth * 180 / 320);
  }

  @Override
  public void onBindViewHolder(VideoViewHolder holder, int position) {
    // RecyclerView asks only for positions below getItemCount, so videos is non-null here.
    Video video = videos.get(position);
    holder.bind(video);
  }

  @Override
  public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View wrapper = inflater.inflate(R.layout.watch_curation_list_item, parent, false);
    return new VideoViewHolder(wrapper);
  }

  public class VideoViewHolder extends RecyclerView.ViewHolder {

    /**
     * Set in bind and read when the cell is clicked; it changes as the holder is recycled.
     */
    private Video video;
    public View mWrapper;
    public ImageView mThumbnail;
    public View mVideoDummy;
    public TextView mDuration;
    public TextView mTitle;

    public VideoViewHolder(View itemView) {
      super(itemView);
      this.mWrapper = itemView;
      this.mThumbnail = (ImageView) itemView.findViewById(R.id.iv_video_thumbnail);
      this.mVideoDummy = itemView.findViewById(R.id.video_dummy);
      this.mDuration = (TextView) itemView.findViewById(R.id.tv_video_duration);
      this.mTitle = (TextView) itemView.findViewById(R.id.tv_video_title);
      this.mWrapper.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) { openDetail(); }
      });
      // Every cell shares one size, so resizing once per holder is enough, even after recycling.
      resizeView(mThumbnail);
      resizeView(mVideoDummy);
    }

    private void openDetail() {
      // Casts context to Activity, so the adapter must be built with an Activity.
      Navigator.watchDetail((Activity) context,
          curationTitle,
          video.title, video.id,
          video.video_uid, video.video_thumbnail_url,
          mThumbnail, mVideoDummy);
    }

    public void bind(Video video) {
      this.video = video;
      Baskia.load(context, mThumbnail, video.video_thumbnail_url,
          R.drawable.loading_thumbnail);
      mDuration.setText(DateFormatter.getYouTubeDuration(video.video_duration));
      // A non-empty comments field is shown in place of the video title.
      String title = TextUtils.isEmpty(video.comments) ? video.title : video.comments;
      mTitle.setText(title);
    }

    private void resizeView(View view) {
      // The layout params are non-null because onCreateViewHolder inflates with the parent.
      ViewGroup.LayoutParams params = view.getLayoutParams();
      params.width = itemWidth;
      params.height = itemHeight;
      view.setLayoutParams(params);
    }

  }

}
