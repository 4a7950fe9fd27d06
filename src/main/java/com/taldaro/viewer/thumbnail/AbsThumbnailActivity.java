/*
 * Base activity for the thumbnail screen. When a filter radio button becomes checked, it maps that
 * button to an AbstractThumbnailAdapter filter type and passes it to the subclass through
 * applyFilterType. It also formats page labels counted from BookConfig.BEGINNING_PAGE. It sets the
 * orientation after creation and releases the shared PageBitmapCache on destroy. Subclasses supply
 * the scroll position, the checked type and the selection restore.
 */
package com.taldaro.viewer.thumbnail;


import com.taldaro.travalloon.R;
import android.os.Bundle;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

import com.taldaro.viewer.BookConfig;
import com.taldaro.viewer.data.PageBitmapCache;

import java.util.Locale;

/**
 * for Thumbnail view
 */

public abstract class AbsThumbnailActivity
        extends AppCompatActivity
        implements CompoundButton.OnCheckedChangeListener {
    // Callbacks
    abstract protected int getScrollPosition();

    abstract protected int getCheckedType();

    abstract protected void applyFilterType(final int type);

    abstract protected void restoreSelection();

    protected String getPageLabel(final int page) {
        // Pages before the first numbered page get "-". For example, with BEGINNING_PAGE 3, page 1
        // gives "-" and page 2 gives "1".
        return page + 1 >= BookConfig.BEGINNING_PAGE ?
                String.format(Locale.US, "%d", page + 2 - BookConfig.BEGINNING_PAGE) :
                "-";
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Switching radio buttons also reports the button that lost its check; only the newly
        // checked button applies a filter.
        if (isChecked == false) {
            return;
        }

        // An unrecognised button id falls back to showing every page.
        int type = AbstractThumbnailAdapter.TYPE_ALL;
        int buttonViewId = buttonView.getId();

        if (buttonViewId == R.id.thumbnail_menu_all) {
            type = AbstractThumbnailAdapter.TYPE_ALL;
        } else if (buttonViewId == R.id.thumbnail_menu_bookmark) {
            type = AbstractThumbnailAdapter.TYPE_BOOKMARK;
        } else if (buttonViewId == R.id.thumbnail_menu_photo) {
            type = AbstractThumbnailAdapter.TYPE_PHOTO;
        } else if (buttonViewId == R.id.thumbnail_menu_note) {
            type = AbstractThumbnailAdapter.TYPE_NOTE;
        }

        applyFilterType(type);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BookConfig.setOrientation(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PageBitmapCache.release();
    }
}
