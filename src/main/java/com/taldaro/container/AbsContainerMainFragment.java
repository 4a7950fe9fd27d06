/*
 * Base fragment for a download list. It keeps the sort and view choices in the "SETTING"
 * preferences, loads books from the download store, and turns download requests into event-bus
 * posts. onCreate must run first, because it sets the context and preferences that the receiver,
 * list and download helpers use. Status and progress broadcasts reach the abstract updateStatus
 * and updateProgress through a receiver that subclasses register and unregister themselves. The
 * fragment stays on the event bus from onCreate to onDestroy.
 */
package com.taldaro.container;


import com.taldaro.travalloon.R;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.taldaro.container.model2.ModelHolders.ItemHolder;
import com.taldaro.container.model2.ModelHolders.SortHolder;
import com.taldaro.container.model2.ModelHolders.TypeHolder;
import com.taldaro.db.Book;
import com.taldaro.db.DownloadStore;
import com.taldaro.device.NetworkUtils;
import com.taldaro.device.StorageUtils;
import com.taldaro.downloader.DownloadStatus;
import com.taldaro.event.BusEvents.BidCancel;
import com.taldaro.event.BusEvents.BidListUpdate;
import com.taldaro.event.BusEvents.ItemResume;
import com.taldaro.event.BusEvents.ItemContextEvent;
import com.taldaro.event.BusEvents.ItemPending;
import com.taldaro.event.BusEvents.ItemStart;
import com.taldaro.event.EventBus;

import java.util.ArrayList;

public abstract class AbsContainerMainFragment extends Fragment {
    protected abstract void updateStatus(String bid, int status);

    protected abstract void updateProgress(String bid, int percent, long bytes);

    public abstract void onDownloadReady(ItemContextEvent event);

    public abstract void onDeleteRequest(ItemHolder holder);

    public abstract void onListUpdate(BidListUpdate event);

    public abstract void onDownloadResume(ItemResume event);

    public abstract void onDownloadCanceled(BidCancel event);

    public abstract void setSortType(SortHolder holder);

    public abstract void setViewType(TypeHolder holder);

    private Context activity;
    private SharedPreferences preferences;
    /**
     * Missing extras read as 0, so a status intent without "status" reports status 0 and a bare
     * progress intent reports 0 percent and 0 bytes; bid may be null.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String bid = intent.getStringExtra("bid");
            if ("UPDATE_STATUS".equals(action)) {
                final int status = intent.getIntExtra("status", 0);
                AbsContainerMainFragment.this.updateStatus(bid, status);
            } else if ("UPDATE_PROGRESS".equals(action)) {
                // The int "progress" extra fills the percent parameter, and the long "downloaded"
                // extra fills the bytes parameter.
                int total = intent.getIntExtra("progress", 0);
                long progress = intent.getLongExtra("downloaded", 0L);
                AbsContainerMainFragment.this.updateProgress(bid, total, progress);
            }
        }
    };

    protected int getViewType() {
        // Before onCreate has loaded preferences, this falls back to list view.
        return this.preferences != null ? this.preferences.getInt("view_type", NavConstants.VIEW_BY_LIST) : NavConstants.VIEW_BY_LIST;
    }

    protected void registerStatusReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("UPDATE_STATUS");
        filter.addAction("UPDATE_PROGRESS");
        // Android 14 refuses an app's own actions to a receiver that doesn't say whether others may send them.
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            this.activity.registerReceiver(this.statusReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.activity.registerReceiver(this.statusReceiver, filter);
        }
    }

    protected void unregisterStatusReceiver() {
        // Must follow a matching registerStatusReceiver, because Android throws
        // IllegalArgumentException when unregistering a receiver that is not registered.
        this.activity.unregisterReceiver(this.statusReceiver);
    }

    protected void postPendingDownloads(ArrayList<Book> list) {
        // A null or empty list posts nothing. Each PENDING book becomes an ItemPending event,
        // which ContainerApplication sends to the download service or to its queue.
        if ((list != null) && (list.size() > 0)) {
            for (Book book : list) {
                if (DownloadStatus.PENDING.equal(book.STATUS)) {
                    EventBus.post(new ItemPending(book));
                }
            }
        }
    }

    protected void saveSortType(int type) {
        if (this.preferences != null) {
            // apply writes to disk in the background, but getSortType sees the new value at once.
            this.preferences.edit().putInt("sort_type", type).apply();
        }
    }

    protected void saveViewType(int type) {
        if (this.preferences != null) {
            this.preferences.edit().putInt("view_type", type).apply();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.activity = getActivity();
        this.preferences = activity.getSharedPreferences("SETTING", Context.MODE_PRIVATE);
        EventBus.register(this);
    }

    public void onDestroy() {
        super.onDestroy();

        EventBus.unregister(this);
    }

    protected ArrayList<Book> getFilteredList() {
        // The store returns rows in the saved sort order.
        ArrayList<Book> list = DownloadStore.getInstance(this.activity).select(getSortType());
        // While external storage is not mounted, books whose STORAGE is 1 are left out of the
        // returned list.
        if ((!StorageUtils.isExternalStorageMounted()) && (list != null)) {
            for (int i = 0; i < list.size(); i++) {
                if (1 == list.get(i).STORAGE) {
                    list.remove(i);
                    // Stepping i back re-checks the slot the removal shifted into. With [A(1),
                    // B(1), C(0)], A is removed at 0, i comes back to 0 and B is removed, then C
                    // is kept.
                    i--;
                }
            }
        }
        return list;
    }

    protected int getSortType() {
        // Sort type 0 is used when preferences are not loaded.
        return this.preferences != null ? this.preferences.getInt("sort_type", 0) : 0;
    }

    protected void requestDownload(final Book book) {
        // Wi-Fi starts the download at once, mobile data asks first, and no network only shows a
        // toast; a state without a case does nothing.
        switch (NetworkUtils.getState(this.activity)) {
            case WIFI:
                EventBus.post(new ItemStart(book));
                break;
            case MOBILE:
                AlertDialog.Builder alert = new AlertDialog.Builder(this.activity);
                // Closing the dialog with back posts neither event, so the book is neither started
                // nor canceled.
                alert.setCancelable(true);
                alert.setMessage(R.string.recommend_wifi_connection);
                alert.setPositiveButton(R.string.download, (dialog, which) -> EventBus.post(new ItemStart(book)));
                // Choosing cancel posts BidCancel, which ContainerApplication handles by marking
                // the book CANCELED.
                alert.setNegativeButton(R.string.cancel, (dialog, which) -> EventBus.post(new BidCancel(book.BID)));
                alert.show();
                break;
            case NONE:
                Toast.makeText(this.activity, getString(R.string.network_connection_error), Toast.LENGTH_LONG).show();
                break;
        }
    }
}
