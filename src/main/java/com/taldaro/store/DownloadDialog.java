/*
 * Details dialog for one book. It fills title, author, description, icons, size, credit, ISBN,
 * thumbnail and screenshots from BookInfo, then sets up a download button. The button's look
 * depends on whether the book is already downloaded for the current user and whether an access
 * code was given. A click posts an AccessInfo event when there is an access code and a
 * PurchaseInfo event otherwise, then closes the dialog. One constructor shows a category line; the
 * other shows an updated line and stores the access code, which must be set before init because
 * updateDownloadButton reads it.
 */
package com.taldaro.store;


import com.taldaro.travalloon.R;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.taldaro.container.model2.DownloadModels;
import com.taldaro.container.model.BookInfo;
import com.taldaro.db.DownloadStore;
import com.taldaro.downloader.DownloadStatus;
import com.taldaro.event.EventBus;
import com.taldaro.user.UserPrefs;
import com.taldaro.device.ScreenUtils;
import com.taldaro.wrapper.Baskia;

import java.net.URLEncoder;

public class DownloadDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private BookInfo book;
    private TextView titleView;
    private TextView authorView;
    private TextView descriptionView;
    private Button downloadButton;
    private TextView categoryView;
    private TextView updatedView;
    private String accessCode;

    public DownloadDialog(Context context, BookInfo book, String category) {
        super(context);
        init(context, book, category, null);
    }

    public DownloadDialog(Context context, BookInfo book, String updated, String accessCode) {
        super(context);
        this.accessCode = accessCode;
        init(context, book, null, updated);
    }

    protected void init(Context context, BookInfo book, String category, String updated) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.drawable.store_download_dialog_bg);

        setContentView(R.layout.store_download_dialog);

        this.context = context;
        this.book = book;

        // Downloaded state is looked up by the current user id and the book id, and it chooses the
        // button branch later on.
        boolean downloaded = DownloadStore.getInstance(context).isDownloaded(UserPrefs.get(this.context), book.bid);

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(book.title);
        authorView = (TextView) findViewById(R.id.tv_author);
        authorView.setText(book.author);
        descriptionView = (TextView) findViewById(R.id.tv_description);
        descriptionView.setText(book.desc);

        // Only the constructor given a category fills this view; the other passes null.
        if (category != null) {
            categoryView = (TextView) findViewById(R.id.tv_category);
            categoryView.setText(category);
        }

        if (updated != null) {
            updatedView = (TextView) findViewById(R.id.tv_updated);
            updatedView.setText("Updated " + updated);
        }

        if (book.type == 1) {
            findViewById(R.id.iv_type_epub).setVisibility(View.VISIBLE);
        }

        if (book.hasAudio) {
            findViewById(R.id.iv_audio_resource).setVisibility(View.VISIBLE);
        }

        if (book.hasVideo) {
            findViewById(R.id.iv_video_resource).setVisibility(View.VISIBLE);
        }

        if (book.size != null && !book.size.equals("")) {
            TextView tv = (TextView) findViewById(R.id.tv_size);
            // book.size is rewritten in place, so 12 becomes 12 MB, while a value that already
            // contains MB is left alone even if the dialog is built again for the same book.
            if (!book.size.contains("MB"))
                book.size = book.size + " MB";
            tv.setText(book.size);
            findViewById(R.id.info_size).setVisibility(View.VISIBLE);
        }

        if (book.credit != null && !book.credit.equals("")) {
            TextView tv = (TextView) findViewById(R.id.tv_credit);
            tv.setText(book.credit);
            findViewById(R.id.info_credit).setVisibility(View.VISIBLE);
        }

        if (book.isbn != null && !book.isbn.equals("")) {
            TextView tv = (TextView) findViewById(R.id.tv_isbn);
            tv.setText(book.isbn);
            findViewById(R.id.info_isbn).setVisibility(View.VISIBLE);
        }

        if (book.image != null && !book.image.equals("")) {
            ImageView iv = (ImageView) findViewById(R.id.iv_thumbnail);
            Baskia.load(context, iv, book.image);
        }

        loadScreenshots(book.screenshots);

        updateDownloadButton(downloaded);

        adjustWidth();
    }

    /**
     * Starts from the generic downloaded or not-downloaded label, then picks one of three states.
     * Downloaded books get a disabled button, books without an access code get the price-based
     * purchase label, and books with an access code get the plain download label.
     */
    protected void updateDownloadButton(boolean downloaded) {
        downloadButton = (Button) findViewById(R.id.btn_download);
        downloadButton.setTextColor(context.getResources().getColor(R.color.white));
        downloadButton.setText(getDownloadText(downloaded));
        if (downloaded) {
            downloadButton.setBackgroundResource(R.drawable.container_btn_downloaded);
            downloadButton.setEnabled(false);
        } else if (TextUtils.isEmpty(accessCode)) {
            downloadButton.setText(DownloadStatus.getButtonText(context, book.isFree, book.purchased, book.price));
            downloadButton.setTextSize(14);
            downloadButton.setPaintFlags(downloadButton.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
            downloadButton.setTextColor(context.getResources().getColor(R.color.white));
            downloadButton.setBackgroundResource(R.drawable.container_btn_empty);
            downloadButton.setOnClickListener(this);
        } else {
            downloadButton.setText(DownloadStatus.getButtonText(context, downloaded));
            downloadButton.setBackgroundResource(R.drawable.container_btn_download);
            downloadButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // This uses the same empty-or-null test as updateDownloadButton, so the posted event
        // matches the label shown.
        if (this.accessCode != null && !this.accessCode.equals("")) {
            EventBus.post(new DownloadModels.AccessInfo(book, this.accessCode));
        } else {
            EventBus.post(new DownloadModels.PurchaseInfo(book.inAppId,book.version,book.isFree));
        }
        dismiss();
    }

    // Narrows the dialog to three quarters of the display width unless the screen size class is 2
    private void adjustWidth() {
        // For example, a display 1080 pixels wide gives a scroll view 810 pixels wide; size class
        // 2 keeps the layout's own width.
        int size = ScreenUtils.getSize(context);
        if (size != 2) {
            WindowManager wm = getWindow().getWindowManager();
            Display display = wm.getDefaultDisplay();
            int width = (display.getWidth());
            ScrollView sv = (ScrollView) findViewById(R.id.root);
            ViewGroup.LayoutParams lp = sv.getLayoutParams();
            lp.width = width * 3 / 4;
            sv.setLayoutParams(lp);
        }
    }

    protected void loadScreenshots(String[] screenshots) {
        int width = (int) context.getResources().getDimension(R.dimen.store_screenshot_width);
        int height = (int) context.getResources().getDimension(R.dimen.store_screenshot_height);
        // A null or empty array hides the whole screenshot area.
        if (screenshots == null || screenshots.length == 0) {
            findViewById(R.id.screenshot_wrapper).setVisibility(View.GONE);
        } else {
            LinearLayout llScreenshots = (LinearLayout) findViewById(R.id.ll_screenshots);
            // i is advanced inside the body, so screenshots[i - 1] is the current item and every
            // image but the last gets a right margin of 20. With three screenshots, the first two
            // get margins.
            for (int i = 0; i < screenshots.length; ) {
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(width, height);
                ImageView iv = new ImageView(context);
                if (++i < screenshots.length)
                    llp.rightMargin = 20;
                iv.setAdjustViewBounds(true);
                iv.setLayoutParams(llp);
                Baskia.load(context, iv, encodeUrl(screenshots[i - 1]), R.drawable.container_thumbnail_book_cover);
                llScreenshots.addView(iv);
            }
        }
    }

    protected String getDownloadText(boolean downloaded) {
        return DownloadStatus.getButtonText(context, downloaded, false, false, null);
    }

    /**
     * Encodes only the text after the last slash, so folder/my pic.png becomes
     * folder/my%20pic.png; URLEncoder writes spaces as +, hence the replace. A URL ending in a
     * slash is returned unchanged, one without any slash is encoded whole, and null is returned as
     * null.
     */
    protected String encodeUrl(String url) {
        if (url != null) {
            int segment = url.lastIndexOf("/") + 1;
            if (segment < url.length())
                url = url.substring(0, segment) + URLEncoder.encode(url.substring(segment)).replace("+", "%20");
        }
        return url;
    }
}
