/*
 * Serves a ViewPager of popup images from an array of paths; each page inflates a layout and fills
 * its image on a background task through ContentImages.getImageResource.
 */
package com.taldaro.viewer.adapter;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.taldaro.viewer.data.ContentImages;

public class ImagePopupAdapter extends PagerAdapter {

    private Context context;
    private String[] photoPaths;

    public ImagePopupAdapter(Context context, String[] photoPaths) {
        // Keeps the application context, which is all the inflater in instantiateItem needs.
        this.context = context.getApplicationContext();
        this.photoPaths = photoPaths;
    }

    @Override
    public int getCount() {
        // photoPaths must not be null; its length is the page count.
        return photoPaths.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated view itself as the page key, so comparing the two
        // is enough.
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.viewer_infl_image_popup, null);
        ImageView imageView = (ImageView)view.findViewById(R.id.popup_image);
        new ImageLoadTask(imageView).execute(photoPaths[position]);
        viewGroup.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int position, Object object) {
        // Removes the page view only when a container exists and the key is a View.
        if (object instanceof View && viewGroup != null) {
            viewGroup.removeView((View)object);
        }
    }

    @Override
    public void finishUpdate(View view) {
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager destroy and recreate all pages whenever the data
        // set changes.
        return POSITION_NONE;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View view) {
    }

    class ImageLoadTask extends AsyncTask<String, Void, Void> {

        private ImageView imageView;
        private Bitmap bitmap;

        public ImageLoadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Void doInBackground(String... params) {
            String path = params[0];
            bitmap = ContentImages.getImageResource(path);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A null bitmap leaves the page's image view as the layout inflated it.
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
