/*
 * Shows the read store: a banner above a grid of book contents, a category picker and a search
 * box. On view creation it reads launch arguments, sizes the banner from the screen width, wires
 * the grid and creates StoreBilling, whose setup callback starts loading store data; onDataReady
 * then shows the saved or requested category and asks billing for SKU details. Event bus
 * subscriptions bring purchase requests, download dialog requests, product information and back
 * presses into the fragment, and product information goes both to the grid adapter and to
 * StoreBilling for prices. Paid books go through in-app purchase, free ones straight to a download
 * request.
 */
package com.taldaro.read;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldaro.model.Category;
import com.taldaro.m.model.IntentHolders;
import com.taldaro.media.InputValidator;
import com.taldaro.media.ToastHelper;
import com.taldaro.container.model2.DownloadModels;
import com.taldaro.container.model.BookInfo;
import com.taldaro.event.EventBus;
import com.taldaro.read.adapter.StoreHelper;
import com.taldaro.read.lib.BookDownloadDialog;
import com.taldaro.read.lib.CategoryListDialog;
import com.taldaro.read.logocategory.ContentAdapter;
import com.taldaro.session.LaunchStarter;
import com.taldaro.store.CategoryDialog;
import com.taldaro.travalloon.R;
import com.taldaro.util.MathUtils;
import com.taldaro.util.ShareUtils;
import com.taldaro.device.NetworkUtils;
import com.taldaro.device.ScreenUtils;
import com.taldaro.ui.ResizeAnimation;
import com.taldaro.wrapper.Baskia;

import java.util.ArrayList;
import java.util.Locale;

public class StoreFragment extends BaseStoreFragment implements View.OnClickListener {
    private ProgressBar progressBar;
    private ImageView bannerView;
    private View bannerMargin;
    private TextView accessListView;
    private TextView titleView;
    private EditText accessCodeInput;
    private RecyclerView gridView;
    private ContentAdapter adapter;
    private int bannerHeight;
    private int minBannerHeight;
    private Context context;

    /**
     * Static, so it is shared by every instance and readable through isSearching; reset on each
     * view creation, on a category pick and when back leaves search.
     */
    private static boolean searching;
    protected StoreBilling storeBilling;

    /**
     * Set from the launch arguments; when true together with a category id other than -1,
     * onDataReady opens that category and the download dialog for bookId.
     */
    private boolean fromValloonCard = false;
    /**
     * -1 means no category was requested.
     */
    private int categoryId;
    private String bookId;

    public static boolean isSearching() {
        return searching;
    }

    public static StoreFragment newInstance(Bundle args) {
        StoreFragment f = new StoreFragment();
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.read_store_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            fromValloonCard = bundle.getBoolean("vallooncard", false);
            categoryId = bundle.getInt("category_id", -1);
            bookId = bundle.getString("bid");
        }

        searching = false;

        context = getActivity();

        // Keeps a 1200 to 570 width to height ratio; multiplying before dividing keeps integer
        // precision, e.g. a 1080 pixel wide screen gives 1080 * 570 / 1200 = 513.
        bannerHeight = getScreenWidth() * 570 / 1200;
        // Zero lets scrolling collapse the banner margin completely.
        minBannerHeight = 0;

        bannerView = (ImageView) view.findViewById(R.id.iv_store_banner);
        bannerView.setOnClickListener(this);
        bannerMargin = view.findViewById(R.id.store_banner_margin);
        // The margin view reserves the banner's space above the grid and is the view the scroll
        // listener resizes.
        ResizeAnimation.height(bannerMargin, bannerHeight);

        accessListView = (TextView) view.findViewById(R.id.tv_access_list);
        accessListView.setText(R.string.store_category);
        accessListView.setOnClickListener(this);

        titleView = (TextView) view.findViewById(R.id.tv_access_code);
        titleView.setVisibility(ScreenUtils.getSize(context) == 2 ? View.GONE : View.VISIBLE);

        Button searchView = (Button) view.findViewById(R.id.btn_access_code);
        searchView.setText(R.string.store_search);
        searchView.setOnClickListener(this);
        accessCodeInput = (EditText) view.findViewById(R.id.input_access_code);
        accessCodeInput.setHint(null);
        // Asks the input method to start in English input mode.
        accessCodeInput.setPrivateImeOptions("defaultInputmode=english;");

        GridLayoutManager layoutManager = new GridLayoutManager(context, context.getResources().getInteger(R.integer.read_grid_columns));
        adapter = new ContentAdapter(context);

        gridView = (RecyclerView) view.findViewById(R.id.read_store_grid);
        gridView.setHasFixedSize(true);
        gridView.setLayoutManager(layoutManager);
        gridView.setAdapter(adapter);

        progressBar = (ProgressBar) view.findViewById(R.id.pb_store_progress);
        // The spinner runs only while online; offline it is hidden and a network error toast
        // shown, while billing setup below still proceeds.
        if (NetworkUtils.isConnected(context)) {
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setIndeterminate(false);
            progressBar.setVisibility(View.GONE);
            ToastHelper.networkError(context);
        }
        addBidsFromContents();

        storeBilling = new StoreBilling(context);
        // This fragment is the setup listener, so the store data load in onInAppSetUpFinished
        // follows the end of billing setup.
        storeBilling.setup(getString(R.string.inapp_billing_key), this);

        EventBus.register(this);
    }

    // Shrinks the banner while the grid scrolls and restores it at the top.
    private void addBidsFromContents() {
        gridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Offset 0 means the grid is at its top, where the full banner is restored
                // whatever dy is.
                int offset = gridView.computeVerticalScrollOffset();
                // Half of each scroll step is taken off the margin, so the banner moves at half
                // the grid's speed; e.g. margin 513 and dy 40 give 493, while scrolling back with
                // a negative dy grows it.
                int height = bannerMargin.getHeight() - (dy / 2);

                // Bounds minBannerHeight and the full banner height are passed to MathUtils.range;
                // this local shadows the field, hence the qualified
                // StoreFragment.this.bannerHeight.
                int bannerHeight = MathUtils.range(minBannerHeight, height, StoreFragment.this.bannerHeight);

                if (offset == 0) {
                    ResizeAnimation.height(bannerMargin, StoreFragment.this.bannerHeight);
                    bannerView.setTranslationY(0);
                } else {
                    ResizeAnimation.height(bannerMargin, bannerHeight);
                    // The image is shifted up by the amount the margin shrank, e.g. 513 - 493 = 20
                    // pixels, so it moves instead of being resized.
                    bannerView.setTranslationY(-(StoreFragment.this.bannerHeight - bannerHeight));
                }
            }
        });
    }

    @Override
    public String getScreenName() {
        return "Read-store";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Disposing billing also unregisters it from the event bus; the fragment then unregisters
        // itself.
        storeBilling.dispose();

        EventBus.unregister(this);
    }

    @Override
    public void onInAppSetUpFinished() {
        // Called by StoreBilling once setup ends; this is where the store data load starts.
        loadStore(fromValloonCard);
    }

    // Displays contents when data are ready.
    @Override
    protected boolean onDataReady() {
        // Returns false when the fragment is detached, so no views are touched then.
        if (isAdded()) {
            setKeepData(true);

            // Defaults to the saved category; a found category id from the launch arguments
            // overrides it and is saved as the new last index.
            Category last = getSelectedCategory();
            if (fromValloonCard && categoryId != -1) {
                int index = indexOfCategory(categoryId);

                if (index != -1) {
                    ReadPrefs.setLastIndex(context, "store_last_category", index);
                    last = getCategory(index);

                    // findContent may return null, which showDownloadDialog ignores; prices may
                    // still be missing because SKU details are only requested below.
                    showDownloadDialog(findContent(categoryId, bookId), false);
                }
            }

            loadValloonCards();

            showBanner(last);
            showContents(last);

            // Product details arrive later through onProductInformationReady.
            storeBilling.loadSkuDetails(getBids());

            progressBar.setIndeterminate(false);
            progressBar.setVisibility(View.GONE);
            accessListView.setVisibility(View.VISIBLE);
            return true;
        } else {
            return false;
        }
    }

    @com.squareup.otto.Subscribe
    public void onBackPressed(final IntentHolders.ResultMarker marker) {
        // Only leaves search mode; otherwise back events are ignored here, and the grid returns to
        // the category saved in preferences.
        if (searching) {
            searching = false;

            Category category = getCategories().get(ReadPrefs.getLastIndex(context, "store_last_category"));

            showBanner(category);
            showContents(category);
        }
    }

    @Override
    protected void onSearchResults(String term, ArrayList<BookInfo> contents) {
        if (isAdded()) {
            // An empty result keeps the current grid and search state and only shows a toast.
            if (contents.size() > 0) {
                searching = true;

                Baskia.load(context, bannerView, "http://cdn.publisher.example/publisher/image/banner/android_default_banner.jpg", R.drawable.dashboard_banner_placeholder);
                // The tag holds the link that a banner click opens.
                bannerView.setTag("http://www.publisher.example/");
                adapter.setContents(contents);
                adapter.notifyDataSetChanged();

                titleView.setText(term);
                accessCodeInput.setText(null);
            } else {
                Toast.makeText(context, R.string.store_search_not_found, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void showBanner(Category category) {
        if (category != null) {
            // Categories without a banner image use the default banner; the link tag is set either
            // way, and an empty link is skipped on click.
            if (TextUtils.isEmpty(category.banner)) {
                Baskia.load(context, bannerView, "http://cdn.publisher.example/publisher/image/banner/android_default_banner.jpg", R.drawable.dashboard_banner_placeholder);
            } else {
                Baskia.load(context, bannerView, category.banner, R.drawable.dashboard_banner_placeholder);
            }
            bannerView.setTag(category.bannerLink);
        }
    }

    /**
     * The category must not be null here, unlike in showBanner, which checks.
     */
    private void showContents(Category category) {
        // show books.
        adapter.setContents(getContents(category.id));
        adapter.notifyDataSetChanged();

        titleView.setText(category.title);
    }

    // Handles store search, the category list and banner clicks.
    @Override
    public void onClick(View view) {
        // Read on every click, but used only by the search button.
        String keyword = accessCodeInput.getText().toString().trim();

        switch (view.getId()) {
            case R.id.btn_access_code:
                // No search starts for terms the validator rejects.
                if (InputValidator.isValidStoreSearchTerm(context, keyword)) {
                    searchStore(keyword);
                }
                break;
            case R.id.tv_access_list:
                // Opens the category picker dialog.
                clearAll();
                break;
            case R.id.iv_store_banner:
                String bannerUrl = (String) view.getTag();

                if (NetworkUtils.isConnected(context)) {
                    if (!TextUtils.isEmpty(bannerUrl)) {
                        ShareUtils.web(context, bannerUrl);
                    }
                } else {
                    Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    private void clearAll() {
        // Nothing opens until categories have loaded.
        if (getCategories() != null && getCategories().size() > 0) {
            int index = ReadPrefs.getLastIndex(context, "store_last_category");
            CategoryListDialog categoryDialog = new CategoryListDialog(context, getCategories(), index);
            categoryDialog.setOnSelectListener(new CategoryDialog.CategorySelectListener() {
                @Override
                public void onSelected(int index) {
                    // The pick is saved so leaving search and later data loads return to it.
                    ReadPrefs.setLastIndex(context, "store_last_category", index);

                    Category category = getCategory(index);

                    loadValloonCards();
                    showBanner(category);
                    showContents(category);

                    searching = false;
                }
            });

            categoryDialog.show();
        }
    }

    public void showDownloadDialog(BookInfo content, boolean isVCPurchased) {
        if (content != null) {
            // Lowercased with Locale.US, matching the case used when a purchase starts, before
            // looking up price and purchase state.
            String productId = content.bid.toLowerCase(Locale.US);

            // Until product information arrives the price is null and purchased is false.
            content.setPrice(storeBilling.getPrice(productId));
            content.purchased = storeBilling.isPurchased(productId);

            BookDownloadDialog dialog = new BookDownloadDialog(context, content, content.author, isVCPurchased);
            dialog.show();
        }
    }

    @com.squareup.otto.Subscribe
    public void onPurchaseRequest(DownloadModels.PurchaseInfo info) {
        // Browsing users are sent to LaunchStarter instead of buying or downloading.
        if (InputValidator.isBrowsingUser(context)) {
            LaunchStarter.start(context);
        } else {
            if (info != null) {
                BookInfo content = info.content;
                if (content.isFree) {
                    StoreHelper.requestDownloadAsync(context, content, content.bid);
                } else if (content.inAppId != null && content.version != null) {

                    // setContent must come before purchase, because the purchase callback
                    // downloads whatever content StoreBilling holds at that moment.
                    storeBilling.setContent(content);
                    storeBilling.purchase(content.inAppId, content.version);
                }
            }
        }
    }

    @Override
    @com.squareup.otto.Subscribe
    public void onShowDownloadDialog(IntentHolders.ContentVcPurchase v) {
        showDownloadDialog(v.content, v.isVCPurchased);
    }

    @Override
    @com.squareup.otto.Subscribe
    public void onProductInformationReady(DownloadModels.ProductInfoHolder holder) {
        if (adapter != null) {
            // The same map feeds the adapter and StoreBilling's getPrice and isPurchased lookups.
            adapter.setProductMap(holder.productInfo);
            adapter.notifyDataSetChanged();
        }

        storeBilling.setProductInfoMap(holder.productInfo);
    }

    @com.squareup.otto.Subscribe
    public void onRequestVCDownload(IntentHolders.ContentPurchase cp) {
        if (InputValidator.isBrowsingUser(context)) {
            LaunchStarter.start(context);
        } else {
            if (cp != null) {
                BookInfo content = cp.content;
                if (content.isFree) {
                    // Free content takes one of three paths: already purchased downloads by bid, a
                    // credit that StoreHelper reports as a free card requests a card download,
                    // otherwise the card is bought.
                    if (cp.isPurchased) {
                        StoreHelper.requestDownloadAsync(context, content, content.bid);
                    } else if (StoreHelper.isFreeValloonCard(content.credit)) {
                        StoreHelper.requestValloonCardDownload(context, content);
                    } else {
                        StoreHelper.purchaseValloonCard(context, content);
                    }
                } else if (content.inAppId != null && content.version != null) {
                    storeBilling.setContent(content);
                    storeBilling.purchase(content.inAppId, content.version);
                }
            }
        }
    }

    @Override
    public void onValloonCardsDataReady(ArrayList<String> vallooncards) {
        // A null list leaves the adapter's current cards unchanged.
        if (vallooncards != null) {
            adapter.setValloonCards(vallooncards);
            adapter.notifyDataSetChanged();
        }
    }
}
