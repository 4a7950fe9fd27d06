/*
 * A full-screen dialog that lists link data and content blocks in a horizontally scrolling
 * RecyclerView through MapInfoAdapter. It is registered on the event bus only while attached to a
 * window, and a PageHolder event posted in that time dismisses it.
 */
package com.taldaro.vallooncard.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldaro.event.EventBus;
import com.taldaro.model.ContentBlock;
import com.taldaro.model.LinkData;
import com.taldaro.m.model.IntentHolders.PageHolder;
import com.taldaro.travalloon.R;
import com.taldaro.vallooncard.adapter.MapInfoAdapter;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class MapInfoDialog extends Dialog {
    public MapInfoDialog(Context context, ArrayList<LinkData> linkData,
                         ArrayList<ContentBlock> markerItems, double mPageRatio) {
        super(context, R.style.LTheme_Dialog_Fullscreen);
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(R.layout.vallooncard_map_info_activity);

        final MapInfoAdapter adapter = new MapInfoAdapter(context, linkData, markerItems, mPageRatio);

        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.map_info_view);
        // Tells RecyclerView that changes to the adapter's content do not change the view's own
        // size, so it can skip a full relayout.
        recyclerView.setHasFixedSize(true);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregister call in onDetachedFromWindow, so the bus stops delivering to
        // the dialog once it leaves the window.
        EventBus.register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.unregister(this);
    }

    /**
     * Otto picks this handler by its parameter type; the holder's contents are not read, and any
     * page jump simply closes the dialog.
     */
    @Subscribe
    public void onJumpToCardPage(PageHolder pageHolder) {
        dismiss();
    }
}
