/*
 * A drop-down popup lists places, and tapping a row reports that place to a listener and closes
 * the popup. The constructor builds a ListView backed by the inner adapter and sets a fixed width
 * derived from the screen width. setDestinationList swaps the backing list and resets the list
 * height to wrap its rows. onLayoutChange then caps that height at listMaxHeight once the rows lay
 * out taller. The adapter reads the outer destinations, context, inflater and listener fields
 * directly, so a new list or listener takes effect on the next getView or click.
 */
package com.taldaro.destination;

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

  public interface OnDestinationListener {
    public void onDestinationSelected(PlaceLocation place);
  }

  /** Maximum list height in pixels */
  private final int listMaxHeight;
  private LayoutInflater inflater;
  private Context context;
  private ArrayList<PlaceLocation> destinations;
  private ListView listView;
  private DestinationAdapter adapter;
  private OnDestinationListener listener;

  public DestinationPopup(Context context) {
    super(context);
    // Not focusable, so the popup does not take input focus from the window beneath it. Outside
    // touches, together with the background set below, let a tap outside close it.
    super.setFocusable(false);
    super.setOutsideTouchable(true);

    this.context = context;

    Resources resource = context.getResources();
    final Drawable divider = resource.getDrawable(R.drawable.dashboard_currency_list_divider);
    // Read once from a dimension resource, and the cast to int drops any fraction of a pixel.
    listMaxHeight = (int) resource.getDimension(R.dimen.destination_list_height);

    inflater = LayoutInflater.from(context);
    destinations = new ArrayList<PlaceLocation>();

    adapter = new DestinationAdapter();
    listView = new ListView(context);
    listView.setAdapter(adapter);
    listView.setDivider(divider);
    // One pixel between rows, whatever the divider drawable's own height.
    listView.setDividerHeight(1);
    // The popup listens to its own list, which is what drives the height cap in onLayoutChange.
    listView.addOnLayoutChangeListener(this);

    // The width is computed only here, at construction, from the screen width at that moment.
    setWidth(computeWidth(context, resource));
    setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    setBackgroundDrawable(resource.getDrawable(R.drawable.destination_list_popup_bg));
    setContentView(listView);
  }

  /**
   * Callback for when a layout is changed
   */
  @Override
  public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                             int oldTop, int oldRight, int oldBottom) {
    if (listView != null) {
      ViewGroup.LayoutParams params = listView.getLayoutParams();
      // Caps the height. For example, with a cap of 300 and content laid out to 450, the height
      // becomes 300. Setting the params lays the list out again and fires this listener again.
      // After that, the height is at the cap, so the value no longer changes. New data resets
      // the height to wrap its rows, see setDestinationList.
      if (bottom - top > listMaxHeight && params.height != listMaxHeight) {
        params.height = listMaxHeight;
        listView.setLayoutParams(params);
      }
    }
  }

  /**
   * Set data in adapter and update ListView.
   */
  public void setDestinationList(ArrayList<PlaceLocation> list) {
    // The caller's list is kept by reference. A null list is allowed and shows no rows, because
    // the adapter's getCount returns 0 for it.
    destinations = list;
    ViewGroup.LayoutParams params = listView.getLayoutParams();
    // Params are null until the list has been attached to the popup, and the reset is skipped in
    // that case.
    if (params != null) {
      // Clearing a previous cap lets a short result shrink the popup. For example, a list capped
      // at 300 now holding two rows wraps to those two rows.
      params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      listView.setLayoutParams(params);
    }
    adapter.notifyDataSetChanged();
  }

  /**
   * Set listener for when a item in the ListView has been selected.
   */
  public void setOnDestinationListener(OnDestinationListener listener) {
    this.listener = listener;
  }

  /**
   * @return popup width
   */
  private final int computeWidth(Context context, Resources res) {

    final int w = ScreenUtils.getWidth(context);
    // The cast applies before doubling, so a 16.5px margin gives 16 * 2 = 32.
    final int mSide = (int)res.getDimension(R.dimen.destination_margin_side) * 2;
    final float etW = res.getDimension(R.dimen.destination_field_width);
    final float etM = res.getDimension(R.dimen.destination_field_left_margin);
    final int clearBtnW = ScreenUtils.dpToPx(context,12);

    // Screen width minus both side margins, the field's width and left margin, and 12dp. For
    // example, 1080 - 32 - (600 + 40) - 36 gives 372.
    return w - mSide - (int)(etW + etM) - clearBtnW;
  }

  /**
   * Rows come from the outer destinations list. Each row's name view carries its PlaceLocation as
   * a tag, and onClick turns that tag into a selection.
   */
  public class DestinationAdapter extends BaseAdapter implements View.OnClickListener {

    public class ViewHolder {
      public View wrapper;
      public TextView name;
    }

    /**
     * Uses the place's address when it has one. Otherwise it formats the city and country names
     * into a string resource.
     */
    private String getDisplayAddress(PlaceLocation dest) {
      if (TextUtils.isEmpty(dest.address)) {
        return context.getString(R.string.destination_search_result, dest.cityName, dest.countryName);
      } else {
        return dest.address;
      }
    }

    @Override
    public int getCount() {
      return (destinations != null) ? destinations.size() : 0;
    }

    @Override
    public PlaceLocation getItem(int position) {
      return (destinations != null) ? destinations.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
      // All rows report id 0, so the adapter provides no stable ids.
      return 0;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      final PlaceLocation dest = getItem(position);

      // A new row is inflated when nothing is recycled. A recycled row gets its holder back from
      // the tag set on the line after this branch during an earlier call.
      if (convertView == null) {
        holder = new ViewHolder();
        holder.wrapper = inflater.inflate(R.layout.destination_location_item, parent, false);
        holder.name = (TextView) holder.wrapper.findViewById(R.id.tv_location_name);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }

      holder.wrapper.setTag(holder);

      // Tags the name view with the place, so the click handler can recover which place was
      // tapped.
      holder.name.setTag(dest);
      holder.name.setText( getDisplayAddress(dest) );
      holder.name.setOnClickListener(this);

      return holder.wrapper;
    }

    /**
     * Implement OnClickListener
     */
    @Override
    public void onClick(View v) {
      // The listener is called only when the tapped view carries a PlaceLocation tag. The popup is
      // dismissed in every case, even with no listener.
      if (listener != null && v != null && v.getTag() != null && (v.getTag() instanceof PlaceLocation)) {
        final PlaceLocation dest = (PlaceLocation) v.getTag();
        listener.onDestinationSelected(dest);
      }
      dismiss();
    }
  }
}
