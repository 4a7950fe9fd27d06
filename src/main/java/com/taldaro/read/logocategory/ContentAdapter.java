/*
 * Binds BookInfo items to grid cells showing a cover, title, author and a state label. Store mode
 * (the product-map and context-only constructors) builds the label from price, purchase state,
 * download state and valloon-card status. List mode (the contents constructor) only shows
 * downloaded or not. Clicking a cell posts ContentVcPurchase with the bound item and whether its
 * bid was found in valloonCards. Column count and cell width are computed once in init and drive
 * the horizontal shift of each cover. The context must be an Activity, since getScreenWidth casts
 * it.
 */
package com.taldaro.read.logocategory;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldaro.container.billing.SkuDetailMap;
import com.taldaro.container.model.BookInfo;
import com.taldaro.db.DownloadStore;
import com.taldaro.device.ScreenUtils;
import com.taldaro.downloader.DownloadStatus;
import com.taldaro.event.EventBus;
import com.taldaro.m.model.IntentHolders;
import com.taldaro.read.adapter.StoreHelper;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;
import com.taldaro.wrapper.Baskia;

import java.util.ArrayList;
import java.util.Locale;

public class ContentAdapter extends RecyclerView.Adapter<ContentAdapter.ContentViewHolder> {

	/**
	 * Pixel width above which the full image is loaded instead of the thumbnail.
	 */
	private static final int THUMBNAIL_THRESHOLD = 180;

	private static final int MODE_DEFAULT = 1;
	private static final int MODE_LIST = 2;

	private ArrayList<BookInfo> contents;
	private Context context;
	private LayoutInflater inflater;
	private int columns = 0;
	private int cellWidth;
	private int coverWidth;
	private SkuDetailMap productMap;
	private ArrayList<String> valloonCards;
	private int mode = MODE_DEFAULT;
	/**
	 * init sets this to 100 dp in pixels: 200 at density 2 exceeds 180 and loads the image, while
	 * 150 at density 1.5 loads the thumbnail.
	 */
	private int thumbnailWidth = 100;


	public class ContentViewHolder extends RecyclerView.ViewHolder {
		public View root;
		public RelativeLayout wrapper;
		public TextView title;
		public TextView state;
		public ImageView thumbnail;
		public TextView author;
		private BookInfo item;
		/**
		 * Set by updateState when the card's bid is found in valloonCards, and sent with the click
		 * event.
		 */
		private boolean downloadRequested = false;

		public ContentViewHolder(View itemView) {
			super(itemView);
			root = itemView;

			wrapper = (RelativeLayout) itemView.findViewById(R.id.content_item_wrapper);
			title = (TextView) itemView.findViewById(R.id.tv_select_dest_title);
			state = (TextView) itemView.findViewById(R.id.tv_state);
			author = (TextView) itemView.findViewById(R.id.tv_author);
			thumbnail = (ImageView) itemView.findViewById(R.id.iv_thumbnail);

			// item is read when the click happens, so a recycled holder reports the book bound to
			// it at that time.
			root.setOnClickListener(view -> {
				EventBus.post(new IntentHolders.ContentVcPurchase(item, downloadRequested));
			});
		}

		/**
		 * Store mode for cards: free cards show the mileage price and others show the purchase
		 * text. If the bid is in valloonCards, the label is replaced by downloaded or download.
		 */
		private void updateState() {
			if (MODE_DEFAULT == mode) {
				if (StoreHelper.isValloonCard(item.downloadType)) {
					if (item.isFree) {
						state.setText(StoreHelper.getMileagePrice(context, item.credit));
					}
					else {
						state.setText(getButtonText(item.bid, item.isFree));
					}
					// The assignment inside the condition records the lookup in downloadRequested
					// as well as testing it; it is skipped when valloonCards is null.
					if (valloonCards != null && (downloadRequested = valloonCards.contains(item.bid))) {
						state.setText(isDownloaded(item.bid) ? R.string.btn_download_downloaded : R.string.btn_download);
					}
				}
				else {
					state.setText(getButtonText(item.bid, item.isFree));
				}
			}
			else {
				state.setText(DownloadStatus.getButtonText(context, isDownloaded(item.bid)));
			}
		}

		public void bind(BookInfo bookInfo, int position) {
			applyColumnOffset(position, bookInfo);

			item = bookInfo;
			// Titles of the form "subtitle_title" are split into both parts
			if (bookInfo != null && bookInfo.title != null && bookInfo.title.indexOf("_") > 0) {
				String[] titles = bookInfo.title.split("_", -1);
				bookInfo.subtitle = titles[0];
				bookInfo.title = titles[1];
			}

			// With a null or empty bid only the column shift is applied; text, label and image
			// keep what the view showed before.
			if (bookInfo != null && bookInfo.bid != null && !bookInfo.bid.equals("")) {
				String imageUrl = thumbnailWidth > THUMBNAIL_THRESHOLD ? bookInfo.image : bookInfo.thumbnail;

				updateState();
				// The label is disabled once the book is downloaded.
				state.setEnabled(!isDownloaded(bookInfo.bid));

				title.setText(bookInfo.title);
				author.setText(bookInfo.author);
				// Download thumbnail from URL
				Baskia.load(context, thumbnail, imageUrl, R.drawable.container_thumbnail_book_cover);
			}
		}

		// Shifts the cover horizontally depending on its column
		private void applyColumnOffset(int position, BookInfo book) {
			// Example with 3 columns, cellWidth 360 and coverWidth 240: extra is 60, column 0
			// shifts +30, column 1 stays and column 2 shifts -30. With 2 columns the shift is
			// ±extra/3, and other column counts get no shift.
			int col = position % columns;
			int extra = getHorizontalMargin();

			if (columns == 3) {
				if (col == 0) {
					wrapper.setTranslationX(extra / 2);
				}
				else {
					if (col == 1) {
						wrapper.setTranslationX(0);
					}
					else {
						wrapper.setTranslationX(-extra / 2);
					}
				}
			}
			else {
				if (columns == 2) {
					if (col == 0) {
						wrapper.setTranslationX(extra / 3);
					}
					else {
						if (col == 1) {
							wrapper.setTranslationX(-extra / 3);
						}
					}
				}
			}
		}
	}

	/**
	 * Store mode with a product map for prices.
	 */
	@Deprecated
	public ContentAdapter(Context context, ArrayList<BookInfo> contents, SkuDetailMap map) {
		init(context, contents);
		this.productMap = map;
		this.mode = MODE_DEFAULT;
	}

	/**
	 * Store mode; contents and product map arrive later through the setters.
	 */
	public ContentAdapter(Context context) {
		init(context, null);
		this.mode = MODE_DEFAULT;
	}

	/**
	 * List mode: labels show only download state.
	 */
	public ContentAdapter(Context context, ArrayList<BookInfo> contents) {
		init(context, contents);
		this.mode = MODE_LIST;
	}

	public void setContents(ArrayList<BookInfo> contents) {
		this.contents = contents;
	}

	public void setProductMap(SkuDetailMap productMap) {
		this.productMap = productMap;
	}

	public void setValloonCards(ArrayList<String> valloonCards) {
		this.valloonCards = valloonCards;
	}

	@Override
	public int getItemCount() {
		return contents != null ? contents.size() : 0;
	}

	private void init(Context context, ArrayList<BookInfo> contents) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.contents = contents;
		this.thumbnailWidth = ScreenUtils.dipToPx(context, 100);

		columns = this.context.getResources().getInteger(R.integer.read_grid_columns);
		// Integer division, e.g. 1080 px over 3 columns gives 360.
		cellWidth = getScreenWidth() / columns;
		// getDimension returns pixels; the cast truncates the fraction.
		float coverCellWidthDp = this.context.getResources().getDimension(R.dimen.store_content_cover_width);
		coverWidth = (int) coverCellWidthDp;
	}

	private int getScreenWidth() {
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	@Override
	public void onBindViewHolder(ContentViewHolder holder, int position) {
		holder.bind(contents.get(position), position);
	}

	@Override
	public ContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View root = inflater.inflate(R.layout.store_content_item, parent, false);
		return new ContentViewHolder(root);
	}

	/**
	 * Download state is stored per user, keyed by UserPrefs.get(context) and bid.
	 */
	protected boolean isDownloaded(String bid) {
		return DownloadStore.getInstance(context).isDownloaded(UserPrefs.get(context), bid);
	}

	/**
	 * Product lookups use the bid lowercased with Locale.US. Without a product map, price is null
	 * and purchased is false, and download state uses the bid as given.
	 */
	protected String getButtonText(String bid, boolean isFree) {
		String lowerBid = bid.toLowerCase(Locale.US);
		String price = null;
		if (productMap != null) {
			price = productMap.getPrice(lowerBid);
		}
		boolean isWeb = false;
		if (productMap != null) {
			isWeb = productMap.purchased(lowerBid);
		}
		boolean isZip = isDownloaded(bid);

		return DownloadStatus.getButtonText(context, isZip, isFree, isWeb, price);
	}

	private int getHorizontalMargin() {
		// Half of the spare width in a cell; it is negative when the cover is wider than the cell.
		return (cellWidth - coverWidth) / 2;
	}
}
