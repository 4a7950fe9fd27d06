/*
 * RecyclerView adapter for the images attached to a post. It keeps a path list and a name list
 * that must stay index-aligned, matching the parallel lists that uploadAttachedImage takes. Paths
 * starting with "http" load through Baskia, and other paths go through the base class cache and
 * BitmapLoadTask with a default placeholder. The remove button deletes the entry at its tagged
 * position from both lists, refreshes, and posts an ImageHolder with the removed path.
 */
package com.taldaro.mingle.register.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldaro.event.EventBus;
import com.taldaro.m.model.ContentHolders;
import com.taldaro.media.PictureManager;
import com.taldaro.cache.UrlUtils;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;
import com.taldaro.wrapper.Baskia;

import java.util.ArrayList;

public class ImageAdapter extends BaseImageAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<String> imagePaths;
    private ArrayList<String> imageNames;

    public ImageAdapter(Context context) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.imagePaths = new ArrayList<>();
        this.imageNames = new ArrayList<>();
    }

    /**
     * Stores the filename part of the path. An empty path adds nothing, so it must be paired with
     * addImagePathList to keep the two lists aligned.
     */
    public void addImageNameList(String path) {
        if (imageNames != null && !TextUtils.isEmpty(path)) {
            String filename = UrlUtils.getFilename(path);
            imageNames.add(filename);
        }
    }

    public void addImagePathList(String path) {
        if (imagePaths != null && !TextUtils.isEmpty(path)) {
            imagePaths.add(path);
        }
    }

    public ArrayList<String> getImageNameList() {
        return imageNames;
    }

    public ArrayList<String> getImagePathList() {
        return imagePaths;
    }

    @Override
    public int getItemCount() {
        int itemCount = 0;

        if (imagePaths != null) {
            itemCount = imagePaths.size();
        }

        return itemCount;
    }

    /**
     * Removes by index and leaves the path list unchanged; an index out of range throws.
     */
    public void removeImageNameList(int position) {
        if (imageNames != null) {
            imageNames.remove(position);
        }
    }

    /**
     * Removes only the first equal path and leaves the name list unchanged.
     */
    public void removeImagePathList(String path) {
        if (imagePaths != null && imagePaths.contains(path)) {
            imagePaths.remove(path);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(imagePaths.get(position), position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.ask_register_image_list_item, parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * Builds salt, user id, "_", current millis, ".", then the value from
     * PictureManager.getExtension. Example: salt "a", user id "7", time 1000 and an extension of
     * "jpg" give "a7_1000.jpg". An empty salt adds nothing.
     */
    public void addImageNameList(String path, String salt) {
        if (imageNames != null && !TextUtils.isEmpty(salt)) {
            String filename = PictureManager.getExtension(path);
            String userId = UserPrefs.get(context);
            String timestamp = Long.toString(System.currentTimeMillis());
            String renamed = String.format("%s%s_%s.%s", salt, userId, timestamp, filename);
            imageNames.add(renamed);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView mImage;
        public ImageView mRemove;

        public ViewHolder(View itemView) {
            super(itemView);
            mImage = (ImageView)itemView.findViewById(R.id.iv_attach_image);
            mRemove = (ImageView)itemView.findViewById(R.id.iv_remove_image);

            mRemove.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The tag holds the position set in bind. notifyDataSetChanged rebinds every
                    // row, so the remaining buttons get their shifted positions.
                    int postion = (int)v.getTag();
                    String imagePath = imagePaths.get(postion);
                    imagePaths.remove(imagePath);
                    imageNames.remove(imageNames.get(postion));
                    notifyDataSetChanged();

                    ContentHolders.ImageHolder holder = new ContentHolders.ImageHolder(imagePath);
                    EventBus.post(holder);
                }
            });
        }

        public void bind(String path, int position) {

            mRemove.setTag(position);
            // Dropping the view's pending key makes any earlier BitmapLoadTask for this view
            // discard its result, unless loadImage registers a new key.
            pendingKeys.remove(mImage);

            if (path.startsWith("http")) {
                Baskia.load(context, mImage, path, R.drawable.ask_attached_image_default);
            } else {
                loadImage(mImage, path);
            }
        }

        /**
         * On a cache hit the bitmap is set at once. On a miss the default image shows until the
         * task, keyed by the path itself, finishes and the key still matches.
         */
        private void loadImage(ImageView imageView, String path) {

            if (path != null) {
                Bitmap bitmap = ImageAdapter.this.getCachedBitmap(path);

                if (bitmap == null) {
                    new BitmapLoadTask(imageView, path, path).execute();

                    imageView.setImageBitmap(ImageAdapter.this.getDefaultBitmap());
                } else {
                    imageView.setImageBitmap(bitmap);
                }
            } else {
                imageView.setImageBitmap(ImageAdapter.this.getDefaultBitmap());
            }
        }
    }

}
