/*
 * Shows a list of place locations in a non-focusable popup and reports the one the user taps. The
 * constructor builds a ListView backed by the inner adapter, which reads the destinations field
 * that setDestinationList replaces. Layout changes on the list cap its height at a configured
 * dimension, and setDestinationList resets the height to wrap content first so that a shorter list
 * can shrink again. Tapping a row passes its PlaceLocation to the registered listener and then
 * dismisses the popup.
 */
package com.taldaro.watch.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taldaro.model.PlaceLocation;
import com.taldaro.travalloon.R;
import com.taldaro.device.ScreenUtils;

import java.util.ArrayList;

public class DestinationPopup extends PopupWindow implements View.OnLayoutChangeListener {

	public DestinationPopup(Context context) {
		super(context);
		// Not taking focus leaves keyboard input with the window underneath, and touches outside
		// the popup are delivered to it.
		super.setFocusable(false);
		super.setOutsideTouchable(true);
		this.context = context;

		Resources r = context.getResources();
		Drawable divider = r.getDrawable(R.drawable.dashboard_currency_list_divider);
		// Pixel height the list is clamped to once its content grows taller.
		listHeight = (int) r.getDimension(R.dimen.destination_list_height);

		inflater = LayoutInflater.from(context);
		destinations = new ArrayList<>();

		adapter = new DestinationAdapter();
		listView = new ListView(context);
		listView.setAdapter(adapter);
		listView.setDivider(divider);
		listView.setDividerHeight(1);
		listView.addOnLayoutChangeListener(this);

		// Width is fixed from the screen width, while height follows the content.
		setWidth(calculateWidth(context, r));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(r.getDrawable(R.drawable.destination_list_popup_bg));
		setContentView(listView);
	}


	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Cap the list height so the popup never grows beyond the configured size
		if(listView != null) {
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// The clamp runs only when the laid-out height exceeds the cap and the cap is not
			// already set, so setLayoutParams, which requests another layout, runs once instead of
			// on every pass. For example, with a cap of 300 px and content laid out at 500 px, the
			// height becomes 300, and the next layout is no longer over the cap.
			if (bottom - top > listHeight && params.height != listHeight) {
				params.height = listHeight;
				listView.setLayoutParams(params);
			}
		}
	}


	public void setDestinationList(ArrayList<PlaceLocation> destinations) {
		this.destinations = destinations;
		// params is null until the list has a parent. Once set, the earlier clamp would keep a
		// short list at the capped height, so the height goes back to WRAP_CONTENT before the
		// adapter refreshes.
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (params != null) {
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			listView.setLayoutParams(params);
		}
		adapter.notifyDataSetChanged();
	}


	public void setOnDestinationListener(OnDestinationListener listener) {
		this.listener = listener;
	}


	private static int calculateWidth(Context context, Resources r) {
		// Screen width minus the spacing dimension on both sides, for example 1080 - 2 * 48 = 984
		// pixels.
		return ScreenUtils.getWidth(context) - (int) r.getDimension(R.dimen.ask_register_activity_spacing) * 2;
	}


	private ArrayList<PlaceLocation> destinations;
	private LayoutInflater inflater;
	private Context context;
	private ListView listView;
	private final int listHeight;
	private DestinationAdapter adapter;
	private OnDestinationListener listener;


	public interface OnDestinationListener {
		void onDestinationSelected(PlaceLocation destination);
	}


	public class DestinationAdapter extends BaseAdapter implements View.OnClickListener {

		@Override
		public PlaceLocation getItem(int i) {
			// Returns null when no list has been set; getCount returns 0 in that case.
			return destinations != null ? destinations.get(i) : null;
		}


		@Override
		public long getItemId(int i) {
			return 0;
		}


		@Override
		public int getCount() {
			return destinations != null ? destinations.size() : 0;
		}


		@Override
		@SuppressLint("ViewHolder")
		public View getView(int position, View convertView, ViewGroup parent) {
			PlaceLocation destination = getItem(position);

			DestinationItemHolder holder;
			// A new row inflates the layout and gets a fresh holder; a recycled convertView brings
			// its holder back through its tag.
			if(convertView == null) {
				holder = new DestinationItemHolder();
				holder.wrapper = inflater.inflate(R.layout.destination_location_item, parent, false);
				holder.name = (TextView) holder.wrapper.findViewById(R.id.tv_location_name);
			}
			else {
				holder = (DestinationItemHolder) convertView.getTag();
			}

			holder.wrapper.setTag(holder);
			// The row's PlaceLocation rides on the text view's tag so that onClick can recover the
			// tapped destination without a position.
			holder.name.setTag(destination);
			holder.name.setText(getDisplayText(destination));
			holder.name.setOnClickListener(this);

			return holder.wrapper;
		}


		private String getDisplayText(PlaceLocation destination) {
			// Prefers the full address; without one, falls back to the formatted city and country
			// string.
			if(!TextUtils.isEmpty(destination.address))
				return destination.address;
			else
				return context.getString(R.string.destination_search_result, destination.cityName, destination.countryName);
		}


		@Override
		public void onClick(View view) {
			// A tap is reported only if a listener is set and the tag is a PlaceLocation; the
			// popup closes in either case.
			if(listener != null && view != null && view.getTag() != null && (view.getTag() instanceof PlaceLocation)) {
				PlaceLocation destination = (PlaceLocation) view.getTag();
				listener.onDestinationSelected(destination);
			}
			DestinationPopup.this.dismiss();
		}


		public class DestinationItemHolder {
			public View wrapper;
			public TextView name;
		}

	}

}
