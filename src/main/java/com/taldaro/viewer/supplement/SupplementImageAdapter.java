/*
 * Feeds a ViewPager with one zoomable, scrollable image page per supplement item. Each page is
 * inflated in instantiateItem and added to the container. An ImageLoadTask then loads that page's
 * bitmap off the main thread, choosing the source by the item's type, and sets it on the main
 * thread. destroyItem hands the page's ImageView to BitmapRecycler before removing the view, so a
 * task that finishes late must not set a recycled bitmap. The items list is kept by reference and
 * read by position from the background task.
 */
package com.taldaro.viewer.supplement;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.taldaro.ui.BitmapRecycler;
import com.taldaro.view.LockableScrollView;
import com.taldaro.view.PinchZoomLayout;
import com.taldaro.view.ZoomFrameLayout;
import com.taldaro.viewer.data.ContentImages;

import java.util.ArrayList;

public class SupplementImageAdapter extends PagerAdapter {
    /**
     * Kept as given, not copied; getCount and the load tasks both read it, and a null list counts
     * as zero pages.
     */
    private ArrayList<SupplementItem> items;
    private Context context;
    private AssetManager assets;

    public SupplementImageAdapter(Context context, ArrayList<SupplementItem> supplements){
        assets = context.getAssets();
        this.context = context;
        this.items = supplements;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        if (container != null && view != null) {
            ImageView imageView = view.findViewById(R.id.supplement_image);
            BitmapRecycler.recycle(imageView);
        }
        container.removeView(view);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.viewer_infl_supplement_image_item, null);
        LockableScrollView scroller = (LockableScrollView) view.findViewById(R.id.supplement_scroller);
        final ZoomFrameLayout zoomer = (PinchZoomLayout) view.findViewById(R.id.supplement_zoomer);
        final ImageView imageView = (ImageView) view.findViewById(R.id.supplement_image);
        // The image sits on a hardware layer while idle; the zoom listener drops the layer for the
        // length of a pinch and restores it when the zoom stops.
        imageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        zoomer.setOnZoomListener(new ZoomFrameLayout.ZoomListener() {
            @Override
            public void onStartZoom() {
                imageView.setLayerType(View.LAYER_TYPE_NONE, null);
            }

            @Override
            public void onStopZoom() {
                imageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            }
        });

        scroller.setScrollEnabled(true);

        // The page is attached before loading starts, so it shows at once and stays empty until
        // the task delivers its bitmap.
        container.addView(view);

        // The task looks the item up by this position in the background; the returned view is the
        // key the pager later passes back to isViewFromObject and destroyItem.
        new ImageLoadTask(imageView).execute(position);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as gone on notifyDataSetChanged, so all
        // pages are destroyed and re-instantiated with freshly loaded images.
        return POSITION_NONE;
    }

    class ImageLoadTask extends AsyncTask<Integer, Void, Void> {
        private ImageView imageView;
        /**
         * Written on the background thread in doInBackground and read on the main thread in
         * onPostExecute.
         */
        private Bitmap bitmap;

        public ImageLoadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Void doInBackground(Integer... position) {
            SupplementItem item = items.get(position[0]);
            // A type matching none of the three cases leaves bitmap null, and onPostExecute then
            // leaves the image empty.
            switch (item.type) {
                case SupplementItem.SUPPLEMENT_ANSWER_PAGE:
                    bitmap = ContentImages.getOriginalImage(item.page);
                    break;
                case SupplementItem.SUPPLEMENT_ANSWER_FILE:
                    bitmap = ContentImages.getAnswerSheetImage(item.path);
                    break;
                case SupplementItem.SUPPLEMENT_IMAGE:
                    bitmap = ContentImages.getImageResource(item.path);
                    break;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread after the load; the isRecycled check skips a bitmap that was
            // recycled before the load finished.
            if (imageView != null && bitmap != null && !bitmap.isRecycled()) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
