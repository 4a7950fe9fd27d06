/*
 * Shows place search results as a non-focusable dropdown list and reports the row the user taps.
 * setLocationList swaps the backing list, resets the list height to wrap its rows, and refreshes
 * the adapter. After each layout, onLayoutChange caps the list at a height taken from a dimension
 * resource. A tapped row passes its PlaceLocation to the registered LocationSelectListener and
 * then dismisses the popup. The width is the screen width minus twice a spacing dimension.
 */
package com.taldaro.profile.lib;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taldaro.device.ScreenUtils;
import com.taldaro.model.PlaceLocation;
import com.taldaro.travalloon.R;

import java.util.ArrayList;

public class LocationSearchPopup extends PopupWindow implements View.OnLayoutChangeListener {

    private LayoutInflater inflater;
    private LocationAdapter adapter;
    private LocationSelectListener listener;
    private ListView listView;
    /**
     * Read by LocationAdapter on every getCount and getItem call; setLocationList replaces it by
     * reference.
     */
    private ArrayList<PlaceLocation> locations;
    /**
     * Height cap in pixels, read from destination_list_height and applied in onLayoutChange.
     */
    private final int maxHeight;

    public LocationSearchPopup(Context context){
        super(context);
        // Not focusable, so the view under the popup keeps focus and keyboard input while results
        // are shown; touches outside dismiss it.
        super.setFocusable(false);
        super.setOutsideTouchable(true);
        Resources res = context.getResources();
        maxHeight = (int)res.getDimension(R.dimen.destination_list_height);
        inflater = LayoutInflater.from(context);
        locations = new ArrayList<>();
        adapter = new LocationAdapter();
        listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setDivider(res.getDrawable(R.drawable.ask_location_search_result_list_divider));
        listView.setDividerHeight(1);
        // Registers the popup for the list's layout callbacks, so the height cap runs after every
        // layout of the list.
        listView.addOnLayoutChangeListener(this);
        setWidth(computeWidth(context, res));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(res.getDrawable(R.drawable.ask_location_search_list_popup_bg));
        setContentView(listView);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if(listView!=null){
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Caps the list height, e.g. a 900 px list with a 600 px cap becomes 600 px. New data
            // resets the height to wrap its rows, see setLocationList.
            if (bottom - top > maxHeight && params.height != maxHeight) {
                // Because of the height != maxHeight check, params are set only once per cap, so
                // this call does not trigger a new layout each time.
                params.height = maxHeight;
                listView.setLayoutParams(params);
            }
        }
    }

    public void setLocationList(ArrayList<PlaceLocation> locations){
        this.locations = locations;
        // Params can be null before the list has been laid out inside the popup; in that case no
        // earlier cap needs undoing.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (params != null) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            listView.setLayoutParams(params);
        }
        // The adapter rereads the new list, and the layout that follows applies the cap again if
        // the new rows are taller.
        adapter.notifyDataSetChanged();
    }

    public void setOnLocationListener(LocationSelectListener listener){
        this.listener = listener;
    }

    /**
     * Example: a 1080 px wide screen with 16 px spacing gives 1080 - 16*2 = 1048 px.
     */
    private final int computeWidth(Context context, Resources res){
        return ScreenUtils.getWidth(context)- ((int)res.getDimension(R.dimen.ask_register_activity_spacing)*2);
    }

    public interface LocationSelectListener {
        void onLocationSelected(PlaceLocation location);
    }

    public class LocationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as empty, so setLocationList(null) shows no rows.
            return locations!=null? locations.size():0;
        }

        @Override
        public PlaceLocation getItem(int position) {
            return locations!=null? locations.get(position):null;
        }

        @Override
        public long getItemId(int position) {
            // The row position also serves as its id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LocationViewHolder viewHolder = null;
            final PlaceLocation location = getItem(position);

            // A new row inflates the item layout and caches its views in a holder; a recycled row
            // gets its holder back from the tag set just below.
            if(convertView==null){
                convertView = inflater.inflate(R.layout.ask_register_tag_list_item, parent, false);
                viewHolder = new LocationViewHolder();
                viewHolder.wrapperView = convertView;
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_tag_name);
            }else{
                viewHolder = (LocationViewHolder) convertView.getTag();
            }

            viewHolder.wrapperView.setTag(viewHolder);
            // The click listener is rebuilt on each bind so it captures this row's location. With
            // no listener registered, a tap does nothing and the popup stays open.
            viewHolder.wrapperView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        listener.onLocationSelected(location);
                        dismiss();
                    }
                }
            });

            // getItem returns null only when the list is null, and then getCount is 0, so no row
            // is bound with a null location.
            viewHolder.nameView.setText(location.address);

            return viewHolder.wrapperView;
        }

        public class LocationViewHolder {
            public View wrapperView;
            public TextView nameView;
        }
    }
}
