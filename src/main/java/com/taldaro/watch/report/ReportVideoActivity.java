/*
 * Lets the user pick a video from the device's media store and returns its file path to the
 * caller. onCreate loads every video's path and duration into the videos list, which the
 * two-column grid adapter reads directly. Each row shows a placeholder until a ThumbnailLoader
 * thread builds a thumbnail and stores it on the VideoItem for later binds. The loader then posts
 * a ThumbnailSetter, which applies the thumbnail only if the row still shows that path. Tapping a
 * row finishes with RESULT_OK and the path in the "path" extra, while Back finishes with
 * RESULT_CANCELED.
 */
package com.taldaro.watch.report;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.taldaro.travalloon.R;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.io.IOUtils;

public class ReportVideoActivity extends AppCompatActivity {

	private RecyclerView videoList;
	private ArrayList<VideoItem> videos;

	@Override
	public void onBackPressed() {
		// Set before super, which finishes the activity.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.watch_report_video_activity);

		// Loaded before the adapter is attached, since getItemCount reads this field.
		videos = loadVideos();
		videoList = (RecyclerView) findViewById(R.id.video_list);
		videoList.setHasFixedSize(true);
		videoList.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
		videoList.setAdapter(new VideoListAdapter(this));

		if(videos == null || videos.size() == 0)
			findViewById(R.id.no_video).setVisibility(View.VISIBLE);
	}


	private ArrayList<VideoItem> loadVideos() {
		String [] columns = new String[]{ MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION};
		Cursor videoCursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);

		ArrayList<VideoItem> videos = new ArrayList<>();

		// getColumnIndexOrThrow throws IllegalArgumentException if a requested column is missing;
		// the cursor is closed quietly after every row is read.
		while(videoCursor.moveToNext()) {
			String path = videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
			long duration = videoCursor.getLong(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));

			videos.add(new VideoItem(path, duration));
		}
		IOUtils.closeQuietly(videoCursor);
		return videos;
	}


	public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoViewHolder> {

		private LayoutInflater inflater;
		private Context context;

		public VideoListAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getItemCount() {
			return videos != null ? videos.size() : 0;
		}

		@Override
		public void onBindViewHolder(VideoViewHolder holder, int position) {
			VideoItem item = videos.get(position);
			holder.bind(item);
		}


		@Override
		public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = inflater.inflate(R.layout.watch_report_video_list_item, parent, false);
			return new VideoViewHolder(view);
		}


		public class VideoViewHolder extends RecyclerView.ViewHolder {

			public VideoViewHolder(View itemView) {
				super(itemView);

				mThumbnail = (ImageView) itemView.findViewById(R.id.iv_video_thumbnail);
				mDuration = (TextView) itemView.findViewById(R.id.tv_video_duration);

				// Registered once per holder. The path is read from the thumbnail tag at click
				// time, so a click follows whichever item is bound now. putExtra returns the
				// activity's own intent, which is passed back as the result.
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The thumbnail's tag holds the path of the chosen video
						if (mThumbnail != null && mThumbnail.getTag() instanceof String) {
							String tag = (String) mThumbnail.getTag();
							setResult(RESULT_OK, getIntent().putExtra("path", tag));
							finish();
						}
					}
				});
			}


			public String beautifyDuration(long duration) {
				// Converts milliseconds to minutes and seconds, so 125500 gives "02:05". Minutes
				// are not folded into hours, so 3725000 gives "62:05".
				duration /= 1000;
				long min = duration / 60;
				long sec = duration % 60;

				return String.format(Locale.ENGLISH, "%02d:%02d", min, sec);
			}


			public void bind(VideoItem item) {
				mDuration.setText(beautifyDuration(item.duration));
				// The tag is set before any thumbnail load so that ThumbnailSetter can compare it
				// with the loaded item's path.
				mThumbnail.setTag(item.path);

				if(item.thumbnail != null)
					mThumbnail.setImageBitmap(item.thumbnail);
				else {
					mThumbnail.setImageResource(R.drawable.watch_video_placeholer);
					// An earlier failed attempt sets nopreview, so an item without a preview keeps
					// the placeholder and is not retried.
					if(!item.nopreview) {
						lazyBindThumbnail(item);
					}
				}
			}

			public void lazyBindThumbnail(VideoItem item) {
				new ThumbnailLoader(this, item).start();
			}

			public ImageView mThumbnail;
			public TextView mDuration;
		}

	}


	public static class VideoItem {
		public VideoItem(String path, long duration) {
			this.path = path;
			this.duration = duration;
		}

		/**
		 * Written from the loader thread; null until a thumbnail has been created.
		 */
		public Bitmap thumbnail;
		public String path;
		public long duration;
		public boolean nopreview = false;
	}

}
