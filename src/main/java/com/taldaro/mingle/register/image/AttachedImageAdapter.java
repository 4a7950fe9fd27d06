/*
 * Backs a grid of device images loaded from PhotoDb and keeps each image's selection state keyed
 * by its file path. getView reuses the ItemHolder stored in the cell's tag, shows the selection
 * overlay only for selected paths, and makes the cell square. It loads the PhotoDb thumbnail
 * registered for the image's id, or the full image when none is registered. refresh reloads only
 * the image list, and selections survive it because they are keyed by path rather than position.
 */
package com.taldaro.mingle.register.image;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.taldaro.db.ImageInfo;
import com.taldaro.db.PhotoDb;
import com.taldaro.ui.ViewAnimations;
import com.taldaro.travalloon.R;
import com.taldaro.wrapper.Baskia;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter for the selectable grid of device images
 */
public class AttachedImageAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ImageInfo> images;
    private SparseArray<String> thumbnails;
    private LayoutInflater inflater;
    /**
     * Maps an image path to its selection flag. A missing entry and an entry set to false both
     * read as unselected.
     */
    private HashMap<String, Boolean> selectedMap;

    private static class ItemHolder {

        public View wrapper;
        public ImageView thumbnail;
        public FrameLayout selected;

        /**
         * The holder stores itself as the inflated view's tag, so getView can recover it from a
         * recycled convertView.
         */
        private ItemHolder(LayoutInflater inflater, ViewGroup parent) {
            this.wrapper = inflater.inflate(R.layout.ask_register_sticky_image_item, parent, false);
            this.wrapper.setTag(this);

            this.thumbnail = (ImageView)this.wrapper.findViewById(R.id.iv_thumbnail_image);
            this.selected = (FrameLayout)this.wrapper.findViewById(R.id.image_select_wrapper);
        }
    }

    public AttachedImageAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.images = PhotoDb.getImages(context);
        this.thumbnails = PhotoDb.getThumbnails(context);
        this.selectedMap = new HashMap<>();
    }

    private void bindSelection(int position, ItemHolder holder) {
        String imagePath = getImagePath(position);
        boolean selected = isSelected(imagePath);
        holder.selected.setSelected(selected);
        // The overlay is removed from layout entirely when the image is not selected.
        holder.selected.setVisibility((selected) ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getCount() {
        int count = 0;

        if (images != null) {
            count = images.size();
        }

        return count;
    }

    /**
     * position must be in range. The result is null only when the image list is null.
     */
    public String getImagePath(int position) {
        String path = null;

        if (images != null) {
            path = images.get(position).path;
        }

        return path;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;

        if (convertView == null) {
            holder = new ItemHolder(inflater, parent);
        } else {
            holder = (ItemHolder)convertView.getTag();
        }

        bindSelection(position, holder);
        loadThumbnail(position, holder.thumbnail);
        ViewAnimations.squarize(holder.wrapper);

        return holder.wrapper;
    }

    /**
     * Returns false for a null or empty path or an unknown path. The null check on the boxed value
     * comes before unboxing.
     */
    public boolean isSelected(String path) {

        boolean selected = false;

        if (selectedMap != null && !TextUtils.isEmpty(path)) {

            if (selectedMap.get(path) != null) {
                selected = selectedMap.get(path);
            }
        }

        return selected;
    }

    /**
     * Thumbnails are not reloaded, so new images show their full file until a thumbnail mapping is
     * loaded by a new adapter.
     */
    public void refresh(Context context) {
        images = PhotoDb.getImages(context);
        notifyDataSetChanged();
    }

    public void select(String path, boolean flag) {
        if (selectedMap != null && !TextUtils.isEmpty(path)) {
            selectedMap.put(path, flag);
        }
    }

    /**
     * Example: an image with id 42 that has an entry in thumbnails yields the thumbnail path, and
     * one without an entry yields its own full path.
     */
    @Override
    public String getItem(int position) {
        String path = null;

        if (images != null && images.get(position) != null) {
            int id = images.get(position).id;
            path = (thumbnails.get(id) != null) ? thumbnails.get(id) : images.get(position).path;
        }

        return path;
    }

    private void loadThumbnail(int position, ImageView display) {
        Baskia.load(context, display, new File(getItem(position)), R.drawable.ask_register_grid_holder, 300);
    }

    /**
     * Ids are positions, so they change when refresh reorders the list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
