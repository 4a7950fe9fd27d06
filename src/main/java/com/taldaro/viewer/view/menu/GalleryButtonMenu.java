/*
 * Shows a photo-gallery button only on pages that have photos, and opens the gallery layer on that
 * page's photos when a gallery click arrives. The gallery is looked up from the host activity in
 * initGallery, so until that runs, gallery clicks are ignored and no popup counts as open.
 */
package com.taldaro.viewer.view.menu;


import com.taldaro.travalloon.R;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.taldaro.viewer.view.DrawingView;
import com.taldaro.viewer.view.PhotoGallery;

/**
 * Gallery button
 */
public class GalleryButtonMenu extends BookmarkMenu {
    private PhotoGallery gallery;
    private Context context29;
    private ImageButton galleryButton;


    /**
     * The context must be an Activity, because initGallery later casts it to find the gallery
     * layer. The button registers this instance as its click listener.
     */
    public GalleryButtonMenu(Context context, View root) {

        super(context, root);

        this.context29 = context;
        galleryButton = (ImageButton) root.findViewById(R.id.photo_gallery);
        galleryButton.setOnClickListener(this);
    }

    public void closePopups() {
        if (gallery != null && gallery.isOpened()) {
            gallery.hide();
        }
    }

    public boolean hasOpenedPopup() {
        return gallery != null && gallery.isOpened();
    }

    public void initGallery(DrawingView drawingView) {
        this.gallery = (PhotoGallery) ((Activity) context29).findViewById(R.id.gallery_layer);
        gallery.init(drawingView);
    }

    @Override
    public void onGalleryClicked(int pageSeq, int startIndex) {
        if (gallery == null) {
            return;
        }

        gallery.show(startIndex, getPhotos(pageSeq));
    }

    @Override
    public void onUpdate(int currentPageSeq) {
        super.onUpdate(currentPageSeq);

        if (galleryButton != null) {
            galleryButton.setVisibility(hasPhoto(currentPageSeq) ? View.VISIBLE : View.GONE);
        }
    }
}
