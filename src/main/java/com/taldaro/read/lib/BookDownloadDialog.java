/*
 * Shows a store download dialog for a book and, when its button is pressed, posts one of three
 * purchase or access events on EventBus and closes. The redeem-code constructor only sizes the
 * window. The other constructor also fetches the download count for books whose download type
 * StoreHelper.isValloonCard accepts. For free books of that type it asks the server whether the
 * card was bought, then relabels the button. onClick chooses the event from redeemCode first, then
 * from the book's download type.
 */
package com.taldaro.read.lib;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.taldaro.container.model.BookInfo;
import com.taldaro.container.model2.DownloadModels;
import com.taldaro.api.ApiRequests;
import com.taldaro.api.JsonParser;
import com.taldaro.api.UserApi;
import com.taldaro.m.model.IntentHolders;
import com.taldaro.media.TextHelper;
import com.taldaro.media.ToastHelper;
import com.taldaro.db.DownloadStore;
import com.taldaro.event.EventBus;
import com.taldaro.read.adapter.StoreHelper;
import com.taldaro.store.DownloadDialog;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;
import com.taldaro.device.NetworkUtils;
import com.taldaro.device.ScreenUtils;

public class BookDownloadDialog extends DownloadDialog {

    private Context context;
    private BookInfo book;
    /**
     * Starts false and is set by the constructor, then replaced by the server answer in
     * checkValloonPurchase; updateCardButton reads it for the label and onClick passes it in the
     * ContentPurchase event.
     */
    private boolean valloonCardPurchased = false;
    private TextView countTV;
    private Button downloadBtn;
    /**
     * Only the redeem-code constructor sets this; while it is null or empty, onClick falls through
     * to the purchase branches.
     */
    private String redeemCode;

    /**
     * Dialog for a book opened with a redeem code
     */
    public BookDownloadDialog(Context context, BookInfo book, String coverUrl,
                              String redeemCode) {
        // In this constructor countTV and downloadBtn stay null and requestDownloadCount is never
        // called.
        super(context, book, coverUrl, redeemCode);

        // context must be stored before adjustWidth runs, because adjustWidth reads the field.
        this.context = context;
        this.book = book;
        this.redeemCode = redeemCode;

        adjustWidth();
    }

    public BookDownloadDialog(Context context, BookInfo book, String coverUrl,
                              boolean valloonCardPurchased) {
        // The parent is built without a redeem code, so redeemCode stays null here and onClick
        // takes one of the purchase branches.
        super(context, book, coverUrl);

        this.context = context;
        this.book = book;
        this.valloonCardPurchased = valloonCardPurchased;

        countTV = (TextView) findViewById(R.id.tv_download_count);
        // Read once here and captured by checkValloonPurchase's callbacks, so a download finishing
        // while the dialog is open does not change the label.
        final boolean isDownloaded = DownloadStore.getInstance(this.context)
                .isDownloaded(UserPrefs.get(this.context), book.bid);

        // downloadBtn and the download count are set up only for Valloon card books. Elsewhere
        // downloadBtn stays null, so updateCardButton is safe to call only inside this branch.
        if (StoreHelper.isValloonCard(book.downloadType)) {
            downloadBtn = (Button) findViewById(R.id.btn_download);

            if (book.isFree) {
                updateCardButton(isDownloaded);
                // The label is first drawn from the constructor's flag, then redrawn when the
                // server answers.
                checkValloonPurchase(context, book, isDownloaded);
            }

            requestDownloadCount();
        }

        adjustWidth();
    }

    private void updateCardButton(boolean isDownloaded) {
        // The price text is always set first; when the card is purchased it is replaced by a
        // download label, shown as downloaded if the book is already on the device.
        downloadBtn.setText(StoreHelper.getMileagePrice(context, book.credit));

        if (valloonCardPurchased) {
            downloadBtn.setText(isDownloaded ? R.string.btn_download_downloaded : R.string.btn_download);
        }
    }

    private void adjustWidth() {
        // When ScreenUtils.getSize returns 2 the window is widened to MATCH_PARENT; otherwise the
        // layout's width stays.
        if (ScreenUtils.getSize(context) == 2) {
            getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        }
    }

    private void requestDownloadCount() {
        // With no connection nothing is requested and the count view keeps its layout state.
        if (NetworkUtils.isConnected(context)) {
            UserApi.requestDownloadCount(context, book.bid, new ApiRequests.ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    // The count becomes visible only after a non-empty reply, with the parsed
                    // number comma-formatted; errors are ignored.
                    if (!TextUtils.isEmpty(response)) {
                        countTV.setText(context.getString(R.string.store_download_dialog_download,
                                TextHelper.formatCommaValue(JsonParser.parseDownloadCount(response))));
                        countTV.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onError(int code, String message) {

                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // A non-empty redeem code takes priority over the download type, so a redeemed card book
        // still posts AccessInfo.
        if (!TextUtils.isEmpty(redeemCode)) {
            EventBus.post(new DownloadModels.AccessInfo(book, redeemCode));
        } else if (StoreHelper.isValloonCard(book.downloadType)) {
            EventBus.post(new IntentHolders
                    .ContentPurchase(book, valloonCardPurchased));
        } else {
            EventBus.post(new DownloadModels.PurchaseInfo(book));
        }

        // Every branch closes the dialog after posting; the EventBus listener carries out the
        // download or purchase.
        dismiss();
    }

    /**
     * If purchased Valloon card, change button to Download
     */
    private void checkValloonPurchase(Context context, BookInfo book, final boolean isDownloaded) {
        if (NetworkUtils.isConnected(context)) {
            UserApi.checkValloonCardPurchase(context, UserPrefs.get(context), book.bid, new ApiRequests.ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    // The reply can arrive after the dialog was dismissed, so the button is
                    // updated only while it is showing.
                    if (isShowing() && !TextUtils.isEmpty(response)) {
                        valloonCardPurchased = JsonParser.isPurchasedValloonCard(response);
                        updateCardButton(isDownloaded);
                    }
                }

                @Override
                public void onError(int code, String message) {
                    // Only error code 1011 refreshes the button, and it uses the flag as it
                    // stands; any other error leaves the label alone.
                    if (code == 1011) {
                        if (isShowing()) {
                            updateCardButton(isDownloaded);
                        }
                    }
                }
            });
        } else {
            // Offline, only a toast appears and the label stays as drawn from the constructor's
            // flag.
            ToastHelper.networkError(context);
        }
    }

}
