/*
 * Pages through a list of Photo records, each page showing the full photo decoded on a background
 * task with an optional drawing overlay from the photo's preview file. Overlay image views sit in
 * three slots chosen by position modulo three. Each slot's view id is set to its page position, so
 * hidePreview and showPreview only touch a slot that still holds the requested page. A photo whose
 * content URI no longer resolves to a file is deleted from PhotoDb and a toast reports it.
 */
package com.taldaro.viewer.adapter;


import com.taldaro.travalloon.R;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.taldaro.db.Photo;
import com.taldaro.db.PhotoDb;
import com.taldaro.util.MediaUtils;
import com.taldaro.viewer.BookConfig;
import com.taldaro.viewer.data.NotePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;

public class GalleryPagerAdapter extends PagerAdapter {

	private Context context;
	private ContentResolver contentResolver;
	private BitmapFactory.Options decodeOptions;

	private ArrayList<Photo> items;

	private LayoutInflater inflater;
	// Preview views are kept in slots indexed by position % 3
	private ImageView[] previewViews;

	public GalleryPagerAdapter(Context context, ArrayList<Photo> photoList) {
		this.context = context;
		this.contentResolver = context.getContentResolver();

		inflater = LayoutInflater.from(context);

		this.items = photoList;
		this.decodeOptions = new BitmapFactory.Options();
		this.decodeOptions.inPurgeable = true;
		this.decodeOptions.inPreferQualityOverSpeed = true;

		previewViews = new ImageView[3];
	}

	public void hidePreview(int index) {
		// Example: pages 1, 4 and 7 share slot 1; once page 4 is instantiated the slot's id is 4,
		// so hidePreview(1) leaves it alone.
		if (previewViews[index % 3] != null && previewViews[index % 3].getId() == index) {
			previewViews[index % 3].setVisibility(View.GONE);
		}
	}
	
	public void showPreview(int index) {
		// Decodes the preview file on the calling thread; index must be a valid list position or
		// items.get throws.
		String previewPath = NotePaths.getPhotoPreviewPath(context, items.get(index).uri);
		if (previewViews[index % 3] != null && previewViews[index % 3].getId() == index) {
			previewViews[index % 3].setVisibility(View.VISIBLE);
			previewViews[index % 3].setImageBitmap(BitmapFactory.decodeFile(previewPath));
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged.
		return POSITION_NONE;
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object instantiateItem(ViewGroup viewGroup, int position) {
		View view = null;
		// A position past the list end adds nothing and returns null.
		if (items != null && items.size() > position) {
			String photoPath = items.get(position).uri;
			view = inflater.inflate(R.layout.viewer_infl_photo_gallery_item, null);

			ImageView imageView = (ImageView) view.findViewById(R.id.gallery_item_photo);
			new PhotoLoadTask(imageView).execute(photoPath);

			String previewPath = NotePaths.getPhotoPreviewPath(context, photoPath);
			// The slot is filled only when a preview file exists, so a page without one leaves the
			// slot pointing at an earlier page's view.
			if (previewPath != null && new File(previewPath).exists()) {
				previewViews[position % 3] = (ImageView) view.findViewById(R.id.gallery_item_drawing);
				previewViews[position % 3].setImageURI(Uri.parse(previewPath));
				previewViews[position % 3].setId(position);
			}

			viewGroup.addView(view);
		}
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

	class PhotoLoadTask extends AsyncTask<String, Void, Void> {

		private ImageView imageView;
		private Bitmap bitmap;

		public PhotoLoadTask(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected Void doInBackground(String... params) {
			String path = params[0];

			loadBitmap(path);
			return null;
		}

		private void loadBitmap(String path) {
			Uri uri;
			InputStream inputStream;

			try {
				inputStream = null;
				uri = Uri.parse(path);
				if (path.startsWith("content")) {
					// Content URIs are mapped to a file path first; a null result sends the photo
					// to the delete branch.
					path = NotePaths.getFilePathFromContentUri(uri, contentResolver);
				}

				if (path != null) {
					if (path.startsWith("content")) {
						inputStream = contentResolver.openInputStream(uri);
					}
					else {
						inputStream = new FileInputStream(path);
					}

					// First pass reads only the bounds to pick a sample size
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(inputStream, null, options);
					// The bounds pass consumes the stream, so it is closed here and reopened below
					// for the real decode.
					inputStream.close();

					options.inSampleSize = calculateInSampleSize(options);
					options.inJustDecodeBounds = false;
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;

					int rotateDegrees = MediaUtils.getPhotoOrientation(path);

					if (path.startsWith("content")) {
						inputStream = contentResolver.openInputStream(uri);
					}
					else {
						inputStream = new FileInputStream(path);
					}
					bitmap = BitmapFactory.decodeStream(inputStream, null, options);
					bitmap = MediaUtils.rotatedBitmap(bitmap, rotateDegrees);
				}
				else {
					// Runs on the background thread and removes, under BookConfig.BOOK_CODE, every
					// Photo whose uri matches; bitmap stays null, so onPostExecute shows the
					// deleted toast.
					for (Photo photo : items) {
						if (uri.toString().equals(photo.uri)) {
							PhotoDb.getInstance(context).delete(BookConfig.BOOK_CODE, photo.page, photo.uri);
						}
					}
				}
				if (inputStream != null) {
					inputStream.close();
				}
			}
			catch (MalformedURLException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Halves the image until both sides are at most 2000 pixels
		private int calculateInSampleSize(BitmapFactory.Options options) {
			int height = options.outHeight;
			int width = options.outWidth;
			int scale = 1;

			// Example: a 4500 x 3000 image gives scale 4, since 4500/2 is still 2250 but 4500/4 is
			// 1125.
			while (height / scale > 2000 || width / scale > 2000) {
				scale *= 2;
			}
			return scale;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			if (imageView != null && bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
			else {
				// The same toast appears for any load that leaves bitmap null, including one ended
				// by a caught IOException.
				Toast.makeText(context, "Photo has been deleted.", Toast.LENGTH_LONG).show();
			}
		}
	}
}
