/*
 * Shows place predictions in a non-focusable dropdown so the search field keeps receiving
 * keystrokes. The ListView is built in code and used as the whole content view. setDestinationList
 * swaps the places reference that the inner PlaceAdapter reads and refreshes it. A row tap passes
 * its PlacePrediction to the listener and dismisses, but only when a listener was set.
 */
package com.taldaro.mingle.register.popup;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taldaro.model.PlacePrediction;
import com.taldaro.travalloon.R;
import com.taldaro.device.ScreenUtils;

import java.util.ArrayList;

public class PlaceSearchPopup extends PopupWindow {

    /**
     * Kept as a field so the adapter can inflate rows with it.
     */
    private LayoutInflater inflater;
    private ListView list;
    private PlaceAdapter adapter;
    private PlaceSelectListener listener;
    /**
     * Shared with PlaceAdapter; starts empty and may be replaced by null, which the adapter treats
     * as zero rows.
     */
    private ArrayList<PlacePrediction> places;

    public PlaceSearchPopup(Context context) {
        super(context);

        super.setFocusable(false); // not to get input event

        super.setOutsideTouchable(true); // when touch outside, dismiss

        Resources resources = context.getResources();
        inflater = LayoutInflater.from(context);

        places = new ArrayList<>();
        adapter = new PlaceAdapter();
        list = new ListView(context);
        list.setAdapter(adapter);
        list.setDivider(resources.getDrawable(R.drawable.ask_location_search_result_list_divider));
        // Draws a one-pixel line between rows.
        list.setDividerHeight(1);

        setWidth(calculateWidth(context, resources));
        // WRAP_CONTENT lets the popup grow and shrink with the number of predictions.
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(resources.getDrawable(R.drawable.ask_location_search_list_popup_bg));
        setContentView(list);
    }

    /**
     * Screen width minus the register spacing on both sides; e.g. 1080 with spacing 24 gives 1032.
     */
    private int calculateWidth(Context context, Resources resources){
        return ScreenUtils.getWidth(context) - (int)(resources.getDimension(R.dimen.ask_register_activity_spacing)) * 2;
    }

    /**
     * Keeps the caller's list reference, so later edits to that list appear on the next refresh.
     */
    public void setDestinationList(ArrayList<PlacePrediction> places){
        this.places = places;
        adapter.notifyDataSetChanged();
    }

    public void setOnLocationListener(PlaceSelectListener listener){
        this.listener = listener;
    }

    public interface PlaceSelectListener {
        void onPlaceSelected(PlacePrediction place);
    }

    public class PlaceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return places != null ? places.size() : 0;
        }

        @Override
        public PlacePrediction getItem(int position) {
            return places != null ? places.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final PlacePrediction place = getItem(position);

            View wrapper;
            final PlaceViewHolder viewHolder;
            // First use of a row inflates it and fills a holder; a reused row gets its holder back
            // from the tag.
            if (convertView == null) {
                wrapper = inflater.inflate(R.layout.ask_register_location_place_list_item, parent, false);

                viewHolder = new PlaceViewHolder();
                viewHolder.wrapper = wrapper;
                viewHolder.name = (TextView)wrapper.findViewById(R.id.tv_location_name);
                viewHolder.detail = (TextView)viewHolder.wrapper.findViewById(R.id.tv_location_detail_name);
            } else {
                wrapper = convertView;
                viewHolder = (PlaceViewHolder)wrapper.getTag();
            }

            // Tag is set on every call, for reused rows too, where it rewrites the same holder.
            wrapper.setTag(viewHolder);
            // Rebound on each call so the click reports the place now shown in this row; with no
            // listener the tap does nothing and the popup stays open.
            wrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onPlaceSelected(place);
                        dismiss();
                    }
                }
            });
            viewHolder.name.setText(place.name);
            viewHolder.detail.setText(place.description);

            return wrapper;
        }

        public class PlaceViewHolder {
            public View wrapper = null;
            public TextView name = null;
            public TextView detail = null;
        }
    }
}
