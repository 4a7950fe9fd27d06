/*
 * Builds one grid cell per filtered page, labels it with the book's page number, tags its image
 * view with the page and hands it to the base class's loader. The placeholder bitmap is decoded
 * once in the constructor and shared by every cell.
 */
package com.taldaro.viewer.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldaro.viewer.BookConfig;
import com.taldaro.viewer.R;

public class ThumbnailAdapter extends AbstractThumbnailAdapter {
    private LayoutInflater inflater;
    private Bitmap placeholderBitmap;

    public ThumbnailAdapter(final Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        placeholderBitmap = BitmapFactory.decodeResource(context
                .getResources(), R.drawable.viewer_thumb_default);
    }

    @Override
    public View getView(final int position, View convertView,
                        final ViewGroup parent) {
        final int pageNumber = getPageNumber(position);

        int displayPage = pageNumber + 2;
        // For example, with BEGINNING_PAGE 3, page 1 gives displayPage 3 and an empty label, and
        // page 2 gives "1". The numbering matches getPageLabel, but pages before the first
        // numbered page get an empty label instead of "-".
        String pageLabel = displayPage > BookConfig.BEGINNING_PAGE ? "" + (displayPage - BookConfig.BEGINNING_PAGE) : "";

        if (convertView == null) {
            // A null convertView means the grid has no cell to reuse, so a new one is inflated;
            // otherwise the recycled cell is refilled.
            convertView = inflater.inflate(R.layout.viewer_infl_thumbnail_item, parent, false);
        }

        ImageView thumbnailView = (ImageView) convertView.findViewById(R.id.thumbnail_image);
        TextView pageTextView = (TextView)convertView.findViewById(R.id.thumbnail_page);

        pageTextView.setText(pageLabel);

        // The tag must be set before loading, because a load task compares it with its key. The
        // page number, not the grid position, is that key, and it is also the thumbnail cache key.
        thumbnailView.setTag(pageNumber);
        loadThumbnail(pageNumber, thumbnailView, placeholderBitmap);

        return convertView;
    }
}
