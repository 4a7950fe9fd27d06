/*
 * Shows a card book's page thumbnails and can switch between all pages and bookmarked pages only.
 * getPageNumber maps an adapter position to a page index: directly in TYPE_ALL, and through the
 * sorted bookmark list in TYPE_BOOKMARK. The holder then binds that page's block, 1-based label,
 * bookmark badge and selection state. Tapping a thumbnail posts the page index on EventBus and
 * finishes the hosting Activity.
 */
package com.taldaro.vallooncard.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldaro.db.BookmarkStore;
import com.taldaro.event.EventBus;
import com.taldaro.model.ContentBlock;
import com.taldaro.m.model.IntentHolders;
import com.taldaro.travalloon.R;
import com.taldaro.vallooncard.ValloonCardConstants;
import com.taldaro.vallooncard.ValloonCardHelper;

import java.util.ArrayList;
import java.util.Collections;

public class ThumbnailAdapter extends BaseThumbnailAdapter {

  public static final int TYPE_ALL = 0;
  public static final int TYPE_BOOKMARK = 1;

  private Context context;
  private LayoutInflater inflater;
  private Bitmap placeholder;

  private String bookId;
  private int type;
  /**
   * 1-based, unlike the 0-based page indexes used everywhere else in this adapter.
   */
  private int currentPage;

  private ArrayList<ContentBlock> blocks;
  /**
   * Sorted bookmarked page indexes, read only while type is TYPE_BOOKMARK.
   */
  private ArrayList<Integer> pages;
  private BookmarkStore bookmarkStore;

  public ThumbnailAdapter(Context context, ArrayList<ContentBlock> blocks, String bookId, int currentPage) {
    super(context);

    this.context = context;
    this.inflater = LayoutInflater.from(context);
    this.bookmarkStore = BookmarkStore.getInstance(context);

    this.blocks = blocks;
    this.bookId = bookId;
    this.currentPage = currentPage;
    this.type = TYPE_ALL;

    pages = new ArrayList<>();

    placeholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.vc_thumbnail_placeholder);
  }

  @Override
  public int getItemCount() {

    int count = blocks != null ? blocks.size() : 0;
    if (type == TYPE_BOOKMARK) {
      count = pages != null ? pages.size() : 0;
    }

    return count;
  }

  /**
   * Changes only the data, so the caller must still notify the adapter before the list changes on
   * screen. Switching to TYPE_BOOKMARK reloads pages from BookmarkStore. Switching back to
   * TYPE_ALL keeps the old list, which getItemCount and getPageNumber then ignore.
   */
  public void setType(int type) {
    this.type = type;

    if (type == TYPE_BOOKMARK) {
      pages = BookmarkStore.getInstance(context).pages(bookId);
    }

    if (pages != null && pages.size() > 0) {
      // Sorting puts bookmarks in page order. For example, stored pages 5 and 2 become 2 and 5, so
      // position 1 shows page 5 with the label 6.
      Collections.sort(pages);
    }
  }

  private int getPageNumber(int position) {
    return type == TYPE_BOOKMARK ? pages.get(position) : position;
  }

  protected boolean hasBookmark(int pageNumber) {
    return bookmarkStore != null && bookmarkStore.exist(bookId, pageNumber);
  }

  @Override
  public void onBindViewHolder(ThumbnailViewHolder holder, int position) {
    int pageNumber = getPageNumber(position);
    // blocks is indexed by page number, so every bookmarked page must exist in blocks.
    holder.bind(blocks.get(pageNumber), pageNumber);
  }

  @Override
  public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = inflater.inflate(R.layout.vallooncard_thumbnail_item, parent, false);
    return new ThumbnailViewHolder((view));
  }

  public class ThumbnailViewHolder extends RecyclerView.ViewHolder {

    private ImageView thumbnailView;
    private ImageView bookmarkView;
    private TextView pageNumberView;
    private View container;
    private int position;

    public ThumbnailViewHolder(View itemView) {
      super(itemView);

      container = itemView.findViewById(R.id.vc_thumbnail_item_container);
      thumbnailView = itemView.findViewById(R.id.iv_page_thumbnail);
      bookmarkView = itemView.findViewById(R.id.iv_page_bookmark);
      pageNumberView = itemView.findViewById(R.id.tv_page_number);

      container.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // position holds the page index, not the adapter position, so in bookmark mode the event
          // carries the real page. The cast requires this adapter's context to be an Activity.
          EventBus.post(new IntentHolders.PageHolder(position));
          ((Activity) context).finish();
        }
      });
    }

    private boolean isCurrentPage(int pageNumber) {
      // For example, a currentPage of 3 selects page index 2.
      return currentPage == pageNumber + 1;
    }

    private void updateSelected(int pageNumber) {
      container.setSelected(isCurrentPage(pageNumber));
    }

    public void bind(ContentBlock contentBlock, int pageNumber) {
      String imagePath = String.format("%s/%s", ValloonCardConstants.BASE_DIR,
          ValloonCardHelper.getImagePath(contentBlock));
      // Set before loading, so loadThumbnail and the click listener both use this page.
      this.position = pageNumber;
      updateSelected(pageNumber);
      loadThumbnail(imagePath);
      // The label is 1-based, so page index 0 reads 1.
      pageNumberView.setText(String.valueOf(pageNumber + 1));
      bookmarkView.setVisibility(hasBookmark(pageNumber) ? View.VISIBLE : View.GONE);

    }


    private void loadThumbnail(String imagePath) {
      if (!TextUtils.isEmpty(imagePath)) {
        loadImage(thumbnailView, position, imagePath, placeholder);
      }
    }
  }
}
