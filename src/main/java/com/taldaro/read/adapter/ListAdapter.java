/*
 * Binds Book records to list rows with a cover, title, author, updated and expiry dates, a status
 * text, a status button and a horizontal progress bar. getView chooses the visible parts from each
 * book's STATUS. The bar shows download progress in thousandths, turns indeterminate while
 * unpacking, and is hidden when the book is done or waiting to unpack. Bars are stored in
 * progressBars by BID so that updateProgress can move them directly, while updateDownloadedSize
 * changes the stored book for the next bind. Button clicks return to onClick, which posts cancel
 * or resume events on EventBus or starts unpacking.
 */
package com.taldaro.read.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldaro.container.cover.BookCoverAdapter;
import com.taldaro.db.Book;
import com.taldaro.downloader.DownloadStatus;
import com.taldaro.downloader.StatusButton;
import com.taldaro.event.BusEvents;
import com.taldaro.event.EventBus;
import com.taldaro.travalloon.R;
import com.taldaro.device.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ListAdapter extends BookCoverAdapter implements View.OnClickListener {

    private Context context;

    private LayoutInflater inflater;

    private ArrayList<Book> dataList;

    /**
     * Maps a BID to the bar last bound for it. A recycled row's bar can remain under an earlier
     * BID, so updateProgress compares the bar's tag before writing.
     */
    private HashMap<String, ProgressBar> progressBars;

    public ListAdapter(Context context, ArrayList<Book> dataList) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.dataList = dataList;
        this.progressBars = new HashMap<String, ProgressBar>();
    }

    // These views are shown by each list item.
    private static class ListViewHolder {
        public View wrapper;
        public ProgressBar progress;
        public ImageView thumbnail;
        public TextView title;
        public TextView updated;
        public TextView publisher;
        public TextView expired;
        public TextView status;
        public StatusButton statusBtn;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Book getItem(int position) {
        return dataList == null ? null : dataList.get(position);
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        Book item = dataList.get(position);

        ListViewHolder holder = null;
        // Views are looked up once per inflated row and kept in a holder, which is set as the
        // row's tag for reuse.
        if (row == null) {
            row = inflater.inflate(R.layout.container_listview_row, parent, false);

            holder = new ListViewHolder();
            holder.wrapper = row;
            holder.thumbnail = (ImageView) row.findViewById(R.id.iv_book_cover);
            holder.progress = (ProgressBar) row.findViewById(R.id.pb_download_progress);
            holder.title = (TextView) row.findViewById(R.id.tv_title);
            holder.publisher = (TextView) row.findViewById(R.id.tv_publisher);
            holder.updated = (TextView) row.findViewById(R.id.tv_updated);
            holder.expired = (TextView) row.findViewById(R.id.tv_expired);
            holder.status = (TextView) row.findViewById(R.id.tv_status);
            holder.statusBtn = (StatusButton) row.findViewById(R.id.btn_download);
            row.setTag(holder);
        }

        holder = (ListViewHolder) row.getTag();

        holder.title.setText(item.TITLE);
        holder.publisher.setText(item.AUTHOR);

        loadCover(holder.thumbnail, item);

        // Each date line is hidden when its string is null or empty, and otherwise shown with a
        // label.
        showUpdatedDate(holder.updated, item.UPDATED);
        showExpiredDate(holder.expired, item.EXPIRED);

        // Bind the download status text and button
        bindStatusCode(holder.status, holder.statusBtn, item.BID, item.STATUS, position);

        // The progress bar is shown while downloading or unpacking.
        if (DownloadStatus.DONE.equal(item.STATUS)) {
            // Indeterminate mode is reset before hiding, so that a bar left spinning by an
            // unpacking book does not keep that mode when the row is reused.
            holder.progress.setIndeterminate(false);
            holder.progress.setVisibility(View.GONE);
        } else if (DownloadStatus.UNPACKING.equal(item.STATUS)) {
            // Unpacking has no measured amount, so the bar spins instead of showing a value.
            holder.progress.setIndeterminate(true);
            holder.progress.setVisibility(View.VISIBLE);
        } else if (DownloadStatus.UNPACK.equal(item.STATUS)) {
            holder.progress.setVisibility(View.GONE);
        } else {
            holder.progress.setIndeterminate(false);
            holder.progress.setVisibility(View.VISIBLE);
            // bindBar returns early when TOTAL_SIZE is 0, after tagging, zeroing and mapping the bar.
            bindBar(holder.progress, item, position);
        }

        // On screen size class 2, show the dates only for downloaded books
        if (ScreenUtils.getSize(context) == 2) {
            // This runs after showUpdatedDate and showExpiredDate and overrides the visibility
            // they set, so it must stay after them.
            if (DownloadStatus.DONE.equal(item.STATUS)) {
                holder.updated.setVisibility(View.VISIBLE);
                holder.expired.setVisibility(View.VISIBLE);
            } else {
                holder.updated.setVisibility(View.GONE);
                holder.expired.setVisibility(View.GONE);
            }
        }

        return holder.wrapper;
    }

    @Override
    public void onClick(View v) {
        StatusButton btn = (StatusButton) v;
        String bid = btn.getBID();
        int position = btn.getPosition();

        // REQUEST and IN_PROGRESS have no break. They copy the current progress into secondary
        // progress and then fall through to the PENDING cancel, which marks the button CANCELED
        // and posts BidCancel.
        switch (btn.getStatus()) {
        case REQUEST:
        case IN_PROGRESS:
            ProgressBar progress = progressBars.get(bid);
            if (progress != null) {
                progress.setSecondaryProgress(progress.getProgress());
            }
        case PENDING:
            btn.setStatus(DownloadStatus.CANCELED);
            EventBus.post(new BusEvents.BidCancel(bid));
            break;
        case CANCELED:
        case FAILED:
            EventBus.post(new BusEvents.ItemResume(getItem(position)));
            break;
        case UNPACK:
            // The book is found by position because bindStatus never gives an unpack button a BID.
            Book book = getItem(position);
            startUnpack(book);
            break;
        case DONE:
        default:
            break;
        }
    }

    public void setDataList(ArrayList<Book> dataList) {
        this.dataList = dataList;
    }

    public void updateDownloadedSize(String bid, long downloadedSize) {
        // Stops at the first book with this non-null BID. The bar reflects the new size only when
        // the row is bound again through bindBar.
        for (Book book : dataList) {
            if (book.BID != null && book.BID.equals(bid)) {
                book.DOWNLOADED_SIZE = downloadedSize;
                break;
            }
        }
    }

    public void updateProgress(String bid, int progress) {
        if (progressBars != null && progressBars.get(bid) != null) {
            ProgressBar progressBar = progressBars.get(bid);
            Object tag = progressBar.getTag();
            // Writes only if the bar is still tagged with this BID, that is, if it has not been
            // rebound to another book since it was stored.
            if (tag != null && tag instanceof String && bid.equals(tag)) {
                progressBar.setProgress(progress);
            }
        }
    }

    private void showExpiredDate(TextView tv, String expired) {
        if (expired == null || expired.equals("") || tv == null) {
            tv.setVisibility(View.GONE);
        } else {
            // The raw string is inserted unchanged after the label.
            tv.setText(String.format("Expired on : %s", expired));
            tv.setVisibility(View.VISIBLE);
        }
    }

    private void showUpdatedDate(TextView tv, String updated) {
        if (updated == null || updated.equals("") || tv == null) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setText(String.format("Updated : %s", updated));
            tv.setVisibility(View.VISIBLE);
        }
    }

    private void bindStatusCode(TextView status, StatusButton btn, String bid, int code,
            int position) {
        bindStatus(status, btn, bid, DownloadStatus.get(code), position);
    }

    private void bindStatus(TextView status, StatusButton btn, String bid,
            DownloadStatus downloadStatus, int position) {
        // Each state sets its own button text. UNPACK uses the unpack string resource, the other
        // visible states use setStatusText, and DONE and UNPACKING hide the button.
        if (downloadStatus.equals(DownloadStatus.DONE)) {
            // hide status text and button
            status.setVisibility(View.GONE);
            btn.setVisibility(View.GONE);
        } else if (downloadStatus.equal(DownloadStatus.UNPACKING)) {
            // show status text and hide button while unzipping
            status.setText(downloadStatus.getMessage());
            status.setVisibility(View.VISIBLE);
            btn.setVisibility(View.GONE);
        } else if (downloadStatus.equal(DownloadStatus.UNPACK)) {
            status.setVisibility(View.GONE);
            btn.setStatus(downloadStatus);
            btn.setText(R.string.btn_status_unpack);
            btn.setPosition(position);
            btn.setOnClickListener(this);
            btn.setVisibility(View.VISIBLE);
        } else {
            status.setText(downloadStatus.getMessage());
            status.setVisibility(View.VISIBLE);
            btn.setStatus(downloadStatus);
            btn.setStatusText(downloadStatus);
            btn.setBID(bid);
            btn.setPosition(position);
            btn.setOnClickListener(this);
            btn.setVisibility(View.VISIBLE);
        }
    }

    private void setBarProgress(ProgressBar bar, int progress, DownloadStatus downloadStatus) {
        // Only bindBar calls this, and getView reaches bindBar only for states other than DONE,
        // UNPACKING and UNPACK, so those cases never change the bar here.
        switch (downloadStatus) {
        case IN_PROGRESS:
            // clear secondary progress while downloading
            bar.setSecondaryProgress(0);
            bar.setProgress(progress);
            break;
        // Stopped or waiting downloads show the fetched part as secondary progress, with primary
        // progress at 0.
        case PENDING:
        case CANCELED:
        case FAILED:
            // show downloaded part as secondary progress
            bar.setProgress(0);
            bar.setSecondaryProgress(progress);
            break;
        case DONE:
        case UNPACKING:
        case UNPACK:
        default:
            break;
        }
    }

    private void bindBar(ProgressBar bar, Book item, int position) {
        // A zero total would divide by zero below, so the bar is tagged, zeroed and mapped with no
        // layout change and no setMax.
        if (item.TOTAL_SIZE == 0) {
            bar.setTag(item.BID);
            bar.setProgress(0);
            bar.setSecondaryProgress(0);
            progressBars.put(item.BID, bar);
            return;
        }

        // For example, 250 downloaded of 1000 total gives 250000 / 1000 = 250, which is a quarter
        // of the bar once setMax(1000) below applies.
        long size = (item.DOWNLOADED_SIZE * 1000L) / item.TOTAL_SIZE;
        // The cast requires the bar's parent in the row layout to be a RelativeLayout.
        RelativeLayout.LayoutParams progressLayout = (RelativeLayout.LayoutParams) bar
                .getLayoutParams();

        // getDimension returns pixels as a float, and the cast truncates them. The top margin
        // converts 4 dp to pixels, for example 8 px at a density of 2.
        progressLayout.height = (int) context.getResources().getDimension(
                R.dimen.progress_bar_height);
        progressLayout.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                context.getResources().getDisplayMetrics());

        bar.setTag(item.BID);
        // A maximum of 1000 matches the thousandths computed above, so a value of 1000 fills the
        // bar.
        bar.setMax(1000);
        bar.setLayoutParams(progressLayout);
        bar.setVisibility(View.VISIBLE);

        setBarProgress(bar, (int) size, DownloadStatus.get(item.STATUS));

        progressBars.put(item.BID, bar);
    }

    private void loadCover(ImageView image, Book item) {
        // When getCover has no bitmap, loadImage is asked to load from the cover path, and the
        // default cover is set right away.
        Bitmap cover = getCover(item);
        if (cover == null) {
            String imagePath = getCoverPath(item);
            loadImage(image, item.BID, imagePath);
            cover = getDefaultCover();
        }
        image.setImageBitmap(cover);
    }
}
