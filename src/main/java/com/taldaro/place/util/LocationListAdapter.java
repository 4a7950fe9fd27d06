/*
 * List adapter that shows each location string in a row with a single title text view. The search
 * dialog refills it by swapping in a new list and calling notifyDataSetChanged. A null list is
 * treated as empty.
 */
package com.taldaro.place.util;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;


import java.util.ArrayList;

public class LocationListAdapter extends BaseAdapter {

  private LayoutInflater inflater;
  private ArrayList<String> locations;
  private Context context;

  public LocationListAdapter( Context context, ArrayList<String> locations ) {
    this.context = context;
    inflater = LayoutInflater.from( context );
    this.locations = locations;
  }

  @Override
  public int getCount() {
    return ( locations != null ) ? locations.size() : 0;
  }

  @Override
  public Object getItem( int position ) {
    return ( locations != null ) ? locations.get( position ) : null;
  }

  @Override
  public long getItemId( int position ) {
    // Ids equal positions; the dialog's click handler relies on this to index its predictions.
    return position;
  }

  @Override
  public View getView( int position, View view, ViewGroup parent ) {
    String locationTitle = locations.get( position );

    if ( view == null ) {
      // Inflates a row only when no recycled view is offered; otherwise it reuses that view and
      // just resets its text.
      view = inflater.inflate( R.layout.location_list_item, null, false );
    }

    ( (TextView)view.findViewById( R.id.tv_location_title ) ).setText( locationTitle );

    return view;
  }

  public void setLocationList( ArrayList<String> locations ) {
    this.locations = locations;
  }

}
