/*
 * Shows the books returned by getFilteredList as either a list or a grid, keeping two adapters
 * that are fed the same item list and showing only one of them. The view type and sort order are
 * saved through inherited methods and read back when the view is created. Bus events for sorting,
 * view type, list updates, deletion and downloads either reload the list or forward to inherited
 * download helpers. Progress and status callbacks from the base class update only the adapter that
 * is currently visible. Tapping an item opens it according to its type, and a long press offers
 * deletion.
 */
package com.taldaro.read;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.taldaro.container.ActionBarHelper;
import com.taldaro.container.AbsContainerMainFragment;
import com.taldaro.container.NavConstants;
import com.taldaro.container.model2.ModelHolders;
import com.taldaro.db.Book;
import com.taldaro.downloader.DownloadBroadcasts;
import com.taldaro.downloader.DownloadStatus;
import com.taldaro.event.BusEvents;
import com.taldaro.read.adapter.GridAdapter;
import com.taldaro.read.adapter.ListAdapter;
import com.taldaro.read.lib.BookLauncher;
import com.taldaro.read.lib.DeleteBookDialog;
import com.taldaro.travalloon.R;
import com.taldaro.vallooncard.ValloonCardHelper;
import com.taldaro.wrapper.AnalyticsTracker;

import java.util.ArrayList;

public class ShelfFragment extends AbsContainerMainFragment implements AdapterView.OnItemClickListener,
AdapterView.OnItemLongClickListener {

    private Context context;
    /**
     * A single list shared by both adapters and used by the click handlers, so a position from
     * either view indexes it directly.
     */
    private ArrayList<Book> items;
    /**
     * Either NavConstants.VIEW_BY_LIST or NavConstants.VIEW_BY_GRID; it decides which adapter is
     * notified and which view is shown.
     */
    private int viewType;

    /* Views */
    private ListView listView;
    private GridView gridView;
    private View emptyView;
    private ListAdapter listAdapter;
    private GridAdapter gridAdapter;

    /**
     * The view type is flipped before anything else, so the notify and visibility steps act on the
     * newly chosen view. Both adapters receive the current list, so the one now shown holds fresh
     * data.
     */
    private void refreshViews() {
        this.toggleViewType();
        this.saveViewType(this.viewType);
        this.listAdapter.setDataList(this.items);
        this.gridAdapter.setDataList(this.items);
        if (this.viewType == NavConstants.VIEW_BY_LIST) {
            this.listAdapter.notifyDataSetChanged();
        } else {
            this.gridAdapter.notifyDataSetChanged();
        }
        this.updateListVisibility();
    }

    private void updateEmptyView() {
        if (this.items.size() > 0) {
            this.emptyView.setVisibility(View.GONE);
        } else {
            this.emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any value other than VIEW_BY_GRID shows the list.
     */
    private void updateListVisibility() {
        if (this.viewType == NavConstants.VIEW_BY_GRID) {
            this.listView.setVisibility(View.GONE);
            this.gridView.setVisibility(View.VISIBLE);
        } else {
            this.gridView.setVisibility(View.GONE);
            this.listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any value other than VIEW_BY_LIST becomes VIEW_BY_LIST.
     */
    private void toggleViewType() {
        if (this.viewType == NavConstants.VIEW_BY_LIST) {
            this.viewType = NavConstants.VIEW_BY_GRID;
        } else {
            this.viewType = NavConstants.VIEW_BY_LIST;
        }
    }

    /**
     * Reads the list again, gives it to both adapters, notifies only the visible one and updates
     * the empty view, so deletions or additions show up.
     */
    private void reloadItems() {
        this.items = this.getFilteredList();
        this.listAdapter.setDataList(this.items);
        this.gridAdapter.setDataList(this.items);
        if (this.viewType == NavConstants.VIEW_BY_LIST) {
            this.listAdapter.notifyDataSetChanged();
        } else {
            this.gridAdapter.notifyDataSetChanged();
        }
        this.updateEmptyView();
    }

    public static ShelfFragment newInstance(Bundle args) {
        ShelfFragment fragment = new ShelfFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void updateProgress(final String bid, final int percent, final long bytes) {
        if (this.viewType == NavConstants.VIEW_BY_LIST) {
            this.listAdapter.updateProgress(bid, percent);
            this.listAdapter.updateDownloadedSize(bid, bytes);
        } else {
            this.gridAdapter.updateProgress(bid, percent);
            this.gridAdapter.updateDownloadedSize(bid, bytes);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.screen(this.getActivity(), "Read-shelf");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu icon reflects the view type loaded in onViewCreated.
        this.getActivity().getMenuInflater().inflate(R.menu.container_shelf_menu, menu);
        ActionBarHelper.setViewTypeIcon(menu.findItem(R.id.menu_view_mode), this.viewType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both views share the same click and long-click listeners. The status receiver registered
        // here is unregistered in onDestroyView.
        View root = inflater.inflate(R.layout.read_shelf_fragment, container, false);
        this.context = this.getActivity();
        this.listView = (ListView) root.findViewById(R.id.list_view);
        this.listView.setOnItemClickListener(this);
        this.listView.setOnItemLongClickListener(this);
        this.gridView = (GridView) root.findViewById(R.id.container_main_grid_view);
        this.gridView.setOnItemClickListener(this);
        this.gridView.setOnItemLongClickListener(this);
        this.emptyView = root.findViewById(R.id.empty_container_wrapper);
        this.setHasOptionsMenu(true);
        this.registerStatusReceiver();
        return root;
    }

    @com.squareup.otto.Subscribe
    @Override
    public void onDeleteRequest(ModelHolders.ItemHolder itemHolder) {
        (new DeleteBookDialog(this.context, itemHolder.item)).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.setHasOptionsMenu(false);
        this.unregisterStatusReceiver();
    }

    @com.squareup.otto.Subscribe
    @Override
    public void onDownloadCanceled(BusEvents.BidCancel bid) {
        // Cancelling only broadcasts a CANCELED status for the bid; updateStatus then receives it
        // through the base class.
        DownloadBroadcasts.updateStatus(this.context, bid.bid, DownloadStatus.CANCELED);
    }

    @com.squareup.otto.Subscribe
    @Override
    public void onDownloadReady(BusEvents.ItemContextEvent itemContextEvent) {
        this.requestDownload(itemContextEvent.item);
    }

    @com.squareup.otto.Subscribe
    @Override
    public void onDownloadResume(BusEvents.ItemResume bidHolder) {
        Book info = bidHolder.item;
        // A resume event with a null item is ignored.
        if (info != null) {
            this.requestDownload(info);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Books whose TYPE is Book.C_TYPE open through ValloonCardHelper, and all others through
        // BookLauncher.
        Book item = this.items.get(position);
        if (item.TYPE == Book.C_TYPE) {
            ValloonCardHelper.start(this.context, item);
        } else {
            BookLauncher.start(this.context, item);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Book item = this.items.get(position);
        (new DeleteBookDialog(this.context, item)).show();
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    @com.squareup.otto.Subscribe
    @Override
    public void onListUpdate(BusEvents.BidListUpdate event) {
        this.reloadItems();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.menu_view_mode) {
            return super.onOptionsItemSelected(item);
        } else {
            // refreshViews flips the type, and the icon is then set to match the new value.
            this.refreshViews();
            ActionBarHelper.setViewTypeIcon(item, this.viewType);
            return true;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Depends on the context and views set in onCreateView. Pending downloads are posted for
        // the freshly loaded items after the views are set up.
        this.viewType = this.getViewType();
        this.items = this.getFilteredList();
        this.listAdapter = new ListAdapter(this.context, this.items);
        this.listView.setAdapter(this.listAdapter);
        this.gridAdapter = new GridAdapter(this.context, this.items);
        this.gridView.setAdapter(this.gridAdapter);
        this.updateEmptyView();
        this.updateListVisibility();
        this.postPendingDownloads(this.items);
    }

    @com.squareup.otto.Subscribe
    @Override
    public void setSortType(ModelHolders.SortHolder sortHolder) {
        // The sort order is saved before the list is read again. Only the visible adapter gets the
        // new list; the other receives it at the next refreshViews or setViewType, since both of
        // those set data on both adapters.
        this.saveSortType(sortHolder.sortBy);
        this.items = this.getFilteredList();
        if (this.viewType == NavConstants.VIEW_BY_LIST) {
            this.listAdapter.setDataList(this.items);
            this.listAdapter.notifyDataSetChanged();
        } else {
            this.gridAdapter.setDataList(this.items);
            this.gridAdapter.notifyDataSetChanged();
        }
    }

    @com.squareup.otto.Subscribe
    @Override
    public void setViewType(ModelHolders.TypeHolder typeHolder) {
        // The type from the event is saved and applied directly, with no toggling.
        this.saveViewType(typeHolder.type);
        this.viewType = typeHolder.type;
        this.listAdapter.setDataList(this.items);
        this.gridAdapter.setDataList(this.items);
        if (this.viewType == NavConstants.VIEW_BY_LIST) {
            this.listAdapter.notifyDataSetChanged();
        } else {
            this.gridAdapter.notifyDataSetChanged();
        }
        this.updateListVisibility();
    }

    @Override
    protected void updateStatus(String bid, int status) {
        // Only the first item whose BID equals bid is updated. Null items and null BIDs are
        // skipped, and an unknown bid changes nothing.
        for (Book info : this.items) {
            if (info != null) {
                if (info.BID != null && info.BID.equals(bid)) {
                    info.STATUS = status;
                    if (this.viewType == NavConstants.VIEW_BY_LIST) {
                        this.listAdapter.notifyDataSetChanged();
                    } else {
                        this.gridAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
    }
}
