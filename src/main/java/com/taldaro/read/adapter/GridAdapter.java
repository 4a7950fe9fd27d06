/*
 * Binds a list of Book records to grid cells that show a cover, a download status text, a status
 * button, and either a download progress wheel or an unzip spinner. getView picks which of these
 * are visible from each book's STATUS, scales the downloaded size into thousandths for the wheel,
 * and records the wheel in progressWheels under the book's BID. Clicks on the status button come
 * back to onClick, which posts cancel or resume events on EventBus or starts unpacking. Outside
 * download code can then call updateDownloadedSize to change the stored book, and updateProgress
 * to move a live wheel without rebinding the cell.
 */
package com.taldaro.read.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.taldaro.event.BusEvents;
import com.taldaro.event.EventBus;
import com.taldaro.read.lib.GridViewStatusButton;
import com.taldaro.read.lib.ProgressWheel;
import com.taldaro.travalloon.R;
import com.taldaro.device.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class GridAdapter extends BookCoverAdapter implements View.OnClickListener {

    private Context context;

    private LayoutInflater inflater;

    private ArrayList<Book> dataList;

    /**
     * Maps a BID to the wheel last bound for it. Rows are recycled, so an entry can point at a
     * wheel that now shows another book, which is why updateProgress checks the wheel's tag.
     */
    private HashMap<String, ProgressWheel> progressWheels;

    public GridAdapter(Context context, ArrayList<Book> dataList) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.dataList = dataList;
        this.progressWheels = new HashMap<String, ProgressWheel>();
    }

    private static class GridViewHolder {
        public View wrapper;
        public TextView progress_state; // show download status text
        public ProgressWheel progresswheel; // show book download progress
        public ProgressBar unzipWheel; // show book unzip progress
        public RelativeLayout progress_wrapper; // wraps the download progress views
        public GridViewStatusButton statusBtn; // download button
        public ImageView thumbnail;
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

        GridViewHolder holder = null;
        // A row is inflated and its views cached in a holder only when there is no recycled row; a
        // recycled row already carries its holder as its tag.
        if (row == null) {
            row = inflater.inflate(R.layout.container_gridview_row, parent, false);

            holder = new GridViewHolder();
            holder.wrapper = row;
            holder.thumbnail = (ImageView) row.findViewById(R.id.iv_book_cover);
            holder.progress_wrapper = (RelativeLayout) row
                    .findViewById(R.id.download_progress_wrapper);
            holder.progress_state = (TextView) row.findViewById(R.id.tv_state_progress);
            holder.progresswheel = (ProgressWheel) row.findViewById(R.id.pw_download_progress);
            holder.unzipWheel = (ProgressBar) row.findViewById(R.id.pb_unzip_progress);
            holder.statusBtn = (GridViewStatusButton) row.findViewById(R.id.btn_grid_download);

            row.setTag(holder);
        }

        holder = (GridViewHolder) row.getTag();

        // Bind the download status text and button
        bindStatusCode(holder.progress_state, holder.statusBtn, item.BID, item.STATUS, position);

        loadCover(holder.thumbnail, item);

        // Each branch sets visibility explicitly because a recycled row may still show the state
        // of the book it held before.
        if (DownloadStatus.DONE.equal(item.STATUS)) {
            holder.progress_wrapper.setVisibility(View.GONE);
            holder.unzipWheel.setVisibility(View.GONE);
        } else if (DownloadStatus.UNPACKING.equal(item.STATUS)) {
            holder.progresswheel.setVisibility(View.GONE);
            holder.unzipWheel.setVisibility(View.VISIBLE);
        } else if (DownloadStatus.UNPACK.equal(item.STATUS)) {
            holder.progresswheel.setVisibility(View.GONE);
            holder.unzipWheel.setVisibility(View.GONE);
        } else {
            holder.progress_wrapper.setVisibility(View.VISIBLE);
            // bindWheel returns early when TOTAL_SIZE is 0, after tagging and zeroing the wheel.
            bindWheel(holder.progresswheel, item, position);
            holder.unzipWheel.setVisibility(View.GONE);
        }

        // Hide the status text for screen size class 2
        if (ScreenUtils.getSize(context) == 2) {
            // This runs after bindStatusCode, so it overrides the status text visibility that
            // bindStatus just set.
            holder.progress_state.setVisibility(View.GONE); 
        }

        return holder.wrapper;
    }

    @Override
    public void onClick(View v) {
        GridViewStatusButton btn = (GridViewStatusButton) v;
        String bid = btn.getBID();
        int position = btn.getPosition();

        // REQUEST and IN_PROGRESS have no break. They freeze the current progress as secondary
        // progress, matching how a canceled download is drawn, and then fall through to the
        // PENDING cancel.
        switch (btn.getStatus()) {
        case REQUEST:
        case IN_PROGRESS:
            ProgressWheel wheel = progressWheels.get(bid);
            if (wheel != null) {
                wheel.setSecondaryProgress(wheel.getProgress());
            }
        case PENDING:
            btn.setStatus(DownloadStatus.CANCELED);
            EventBus.post(new BusEvents.BidCancel(bid));
            break;
        case CANCELED:
        case FAILED:
            // getItem reads the list at click time, using the position that was stored on the
            // button when it was bound.
            EventBus.post(new BusEvents.ItemResume(getItem(position)));
            break;
        case UNPACK:
            // The position is used instead of the BID because bindStatus does not set a BID on an
            // unpack button.
            startUnpack(dataList.get(position));
            break;
        case DONE:
        default:
            break;
        }
    }

    public void setDataList(ArrayList<Book> dataList) {
        // Only the reference is swapped; cells show the new list only when getView is next called
        // for them.
        this.dataList = dataList;
    }

    public void updateDownloadedSize(String bid, long downloadedSize) {
        // Only the first book with a matching non-null BID is changed. The new size appears when
        // the cell is next bound, because bindWheel derives the wheel value from it.
        for (Book book : dataList) {
            if (book.BID != null && book.BID.equals(bid)) {
                book.DOWNLOADED_SIZE = downloadedSize;
                break;
            }
        }
    }

    public void updateProgress(String bid, int progress) {
        if (progressWheels != null && progressWheels.get(bid) != null) {
            ProgressWheel wheel = progressWheels.get(bid);
            Object tag = wheel.getTag();
            // The tag check skips a wheel that has been rebound to another book since it was
            // stored under this BID.
            if (tag != null && tag instanceof String && bid.equals(tag)) {
                wheel.setProgress(progress);
            }
        }
    }

    private void bindStatusCode(TextView status, GridViewStatusButton btn, String bid, int code,
            int position) {
        // DownloadStatus.get turns the stored integer STATUS into the enum that the rest of the
        // binding compares against.
        bindStatus(status, btn, bid, DownloadStatus.get(code), position);
    }

    // unzipWheel is visible when DownloadStatus is UNPACKING
    private void bindStatus(TextView status, GridViewStatusButton btn, String bid,
            DownloadStatus downloadStatus, int position) {
        // The button gets its status, its position and this adapter as click listener only in
        // UNPACK and the remaining states. For DONE and UNPACKING it is hidden and left as it was.
        if (downloadStatus.equal(DownloadStatus.DONE)) {
            // hide status text and button
            status.setVisibility(View.GONE);
            btn.setVisibility(View.GONE);
        } else if (downloadStatus.equal(DownloadStatus.UNPACKING)) {
            // show status text and hide button while unzipping
            status.setText(downloadStatus.getMessage());
            status.setVisibility(View.VISIBLE);
            btn.setVisibility(View.GONE);
        } else if (downloadStatus.equal(DownloadStatus.UNPACK)) {
            // show unpack button
            status.setVisibility(View.GONE);
            btn.setStatus(downloadStatus);
            btn.setPosition(position);
            btn.setOnClickListener(this);
            btn.setVisibility(View.VISIBLE);
        } else {
            status.setText(downloadStatus.getMessage());
            status.setVisibility(View.VISIBLE);
            btn.setStatus(downloadStatus);
            btn.setBID(bid);
            btn.setPosition(position);
            btn.setOnClickListener(this);
            btn.setVisibility(View.VISIBLE);
        }
    }

    private void setWheelProgress(ProgressWheel wheel, int progress, DownloadStatus downloadStatus) {
        // Only bindWheel calls this, and getView reaches bindWheel only for states other than
        // DONE, UNPACKING and UNPACK, so those cases leave the wheel unchanged.
        switch (downloadStatus) {
        case IN_PROGRESS:
            // clear secondary progress while downloading
            wheel.setSecondaryProgress(0);
            wheel.setProgress(progress);
            break;
        case PENDING:
        case CANCELED:
        case FAILED:
            // show downloaded part as secondary progress
            wheel.setProgress(0);
            wheel.setSecondaryProgress(progress);
            break;
        case DONE:
        case UNPACKING:
        case UNPACK:
        default:
            break;
        }
    }

    private void bindWheel(ProgressWheel wheel, Book item, int position) {
        // A zero total would divide by zero below, so the wheel is tagged, zeroed and mapped
        // without computing a fraction, and its visibility is left as it is.
        if (item.TOTAL_SIZE == 0) {
            wheel.setTag(item.BID);
            wheel.setProgress(0);
            wheel.setSecondaryProgress(0);
            progressWheels.put(item.BID, wheel);
            return;
        }

        // Downloaded size in thousandths of the total. For example, 3500000 of 10000000 gives
        // 3500000000 / 10000000 = 350. The 1000L keeps the multiplication in long.
        long size = (item.DOWNLOADED_SIZE * 1000L) / item.TOTAL_SIZE;

        wheel.setTag(item.BID);
        wheel.setVisibility(View.VISIBLE);

        setWheelProgress(wheel, (int) size, DownloadStatus.get(item.STATUS));

        progressWheels.put(item.BID, wheel);
    }

    private void loadCover(ImageView image, Book item) {
        // getCover returns a bitmap when one is ready. Otherwise loadImage is asked to load from
        // the cover path, and the default cover is set right away.
        Bitmap cover = getCover(item);
        if (cover == null) {
            String imagePath = getCoverPath(item);
            loadImage(image, false, item.BID, imagePath);
            cover = getDefaultCover();
        }
        image.setImageBitmap(cover);
    }
}
