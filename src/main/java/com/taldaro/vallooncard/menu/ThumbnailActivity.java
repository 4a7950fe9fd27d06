/*
 * Shows a four-column grid of card thumbnails from the intent, with two radio buttons that switch
 * the adapter between type 0 and type 1. onCreate builds ThumbnailAdapter from the cards, a bid
 * string and the current page number. onCheckedChanged changes the adapter's type and redraws the
 * grid.
 */
package com.taldaro.vallooncard.menu;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldaro.travalloon.R;
import com.taldaro.vallooncard.adapter.ThumbnailAdapter;
import com.taldaro.view.TraceCompatActivity;

import java.util.ArrayList;

public class ThumbnailActivity extends TraceCompatActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Built in onCreate and shared with onCheckedChanged, which changes its type.
     */
    private ThumbnailAdapter adapter;

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Only the newly checked button acts; the uncheck event from the other button is ignored,
        // so each switch triggers just one refresh.
        if (isChecked) {
            switch (compoundButton.getId()) {
                case R.id.rbtn_thumbnail_all:
                    adapter.setType(0);
                    break;
                case R.id.rbtn_thumbnail_bookmark:
                    adapter.setType(1);
                    break;
            }
            // Rebinds the whole grid after the type change, since no finer change information is
            // given.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vallooncard_thumbnail_activity);

        RadioButton allButton = (RadioButton) findViewById(R.id.rbtn_thumbnail_all);
        RadioButton bookmarkButton = (RadioButton) findViewById(R.id.rbtn_thumbnail_bookmark);
        allButton.setOnCheckedChangeListener(this);
        bookmarkButton.setOnCheckedChangeListener(this);

        if (getIntent() != null) {
            ArrayList cards = getIntent().getParcelableArrayListExtra("valloon_card");
            String bid = getIntent().getStringExtra("bid");
            // Falls back to page 0 when the extra is missing.
            int currentPage = getIntent().getIntExtra("page_num", 0);

            adapter = new ThumbnailAdapter(this, cards, bid, currentPage);
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.thumbnail_view);
            // Tells RecyclerView that adapter changes do not change its own size, which saves
            // relayouts of the view itself.
            recyclerView.setHasFixedSize(true);
            RecyclerView.LayoutManager layoutManager =
                    new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public String getScreenName() {
        return "ValloonCard-Thumbnail";
    }
}
