/*
 * Feeds a ViewPager with square gallery images sized from the screen width, and opens a
 * full-screen viewer when one is tapped. instantiateItem inflates a new page on each call, loads
 * its URL through Baskia and records the page in one of three holder slots, chosen by position
 * modulo three. A tap reads the page position from the image tag and starts
 * MingleShowImageActivity with the whole URL list. The pager and any system bar backgrounds are
 * used as shared elements, so setViewPager must be called before any tap, and the context must be
 * an Activity.
 */
package com.taldaro.mingle.detail.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.taldaro.device.ScreenUtils;
import com.taldaro.mingle.detail.MingleShowImageActivity;
import com.taldaro.travalloon.R;
import com.taldaro.wrapper.Baskia;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter implements View.OnClickListener {
    /**
     * Size of the holder ring: positions three apart share a slot.
     */
    private static final int HOLDER_COUNT = 3;
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<String> imageUrls;

    private int galleryId;
    /**
     * Used as the modulus for picking a URL, separately from getCount, which counts imageUrls.
     */
    private int imageCount;

    /**
     * Each slot points only to the page most recently built for it.
     */
    private ImageHolder[] holders;
    private int itemSize;
    private ViewPager pager;

    public ImagePagerAdapter(Context context, ArrayList<String> imageUrls, int imageCount, int galleryId) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        this.imageUrls = imageUrls;

        this.imageCount = imageCount;
        // Computed once, and every page uses this side length.
        this.itemSize = calculateImageSize(this.context);
        this.galleryId = galleryId;

        holders = new ImageHolder[HOLDER_COUNT];
    }

    private void openImage(ImageView image, int position) {
        Intent intent = new Intent(context, MingleShowImageActivity.class);
        intent.putExtra("detail_images", imageUrls);
        intent.putExtra("detail_image_position", position);
        intent.putExtra("gallery_id", galleryId);

        List<Pair> sharedElements = new ArrayList<>();
        // On API 21 and later, the status and navigation bar backgrounds join the transition as
        // shared elements; each is added only if the Activity has it.
        if (Build.VERSION.SDK_INT >= 21 && context instanceof Activity) {
            View statusBar = ((Activity) context).findViewById(android.R.id.statusBarBackground);
            View navigationBar = ((Activity) context).findViewById(android.R.id.navigationBarBackground);
            if (statusBar != null) {
                sharedElements.add(Pair.create(statusBar, "android:status:background"));
            }

            if (navigationBar != null) {
                sharedElements.add(Pair.create(navigationBar, "android:navigation:background"));
            }
        }

        // The pager is always added, so it must already have been set through setViewPager.
        sharedElements.add(Pair.create(pager, "mingle_gallery"));

        // The cast requires the context to be an Activity.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                (Activity) context,
                sharedElements.toArray(new Pair[sharedElements.size()])
        );

        ContextCompat.startActivity(context, intent, options.toBundle());
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object view) {
        // Only View objects are removed, which matches what instantiateItem returns.
        if (view instanceof View) {
            container.removeView((View) view);
        }
    }

    @Override
    public int getCount() {
        return imageUrls != null ? imageUrls.size() : 0;
    }

    public ViewGroup.LayoutParams getLayoutParam(ImageView image) {
        ViewGroup.LayoutParams params = image.getLayoutParams();
        int size = itemSize;
        // Changes the image's existing params in place to a square and returns that same object.
        params.width = params.height = size;
        return params;
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int effectivePosition) {
        // Holders are reused in a small ring, indexed by page position.
        final int physicalPosition = effectivePosition % HOLDER_COUNT;
        // The URL index wraps on imageCount. For example, with an imageCount of 4, position 5
        // loads the second URL into holder slot 2. A null list gives an empty URL.
        String url = imageUrls != null ? imageUrls.get(effectivePosition % imageCount) : "";

        final View view = inflater.inflate(R.layout.mingle_detail_image_item, container, false);
        if (holders[physicalPosition] == null) {
            holders[physicalPosition] = new ImageHolder();
        }

        holders[physicalPosition].wrapper = view;

        holders[physicalPosition].image = (ImageView) view.findViewById(R.id.iv_ask_detail_image);
        // The page position is stored, not the wrapped index, and it is later sent as the viewer's
        // starting position.
        holders[physicalPosition].image.setTag(effectivePosition);
        holders[physicalPosition].image.setOnClickListener(this);
        holders[physicalPosition].image.setLayoutParams(getLayoutParam(holders[physicalPosition].image));
        Baskia.load(context, holders[physicalPosition].image, url, R.drawable.mingle_detail_image_placeholer);

        container.addView(holders[physicalPosition].wrapper);

        return holders[physicalPosition].wrapper;
    }

    @Override
    public void onClick(View view) {
        // Views without an Integer position tag are ignored.
        if (view != null && view.getTag() != null && view.getTag() instanceof Integer) {
            int position = (int) view.getTag();
            if (view instanceof ImageView) {
                openImage((ImageView) view, position);
            }
        }
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
    }

    private int calculateImageSize(Context context) {
        Resources resources = context.getResources();
        // Each cast applies before doubling, so a 16.5px spacing becomes 32. For example, a 1080px
        // screen minus 32, 16 and 8 gives a 1024px side.
        int spacing = (int) resources.getDimension(R.dimen.ask_detail_activity_spacing) * 2;
        int imagePagerPadding = (int) resources.getDimension(R.dimen.ask_detail_image_pager_padding) * 2;
        int itemPadding = (int) resources.getDimension(R.dimen.ask_detail_image_item_padding) * 2;

        return ScreenUtils.getWidth(context) - spacing - imagePagerPadding - itemPadding;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // A page is identified by its view, because instantiateItem returns the wrapper view
        // itself.
        return view == object;
    }

    private static class ImageHolder {
        View wrapper;
        ImageView image;
    }
}
