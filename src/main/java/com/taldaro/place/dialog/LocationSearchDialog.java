/*
 * Full-screen dialog that searches places as the user types. Each non-empty edit fetches
 * autocomplete predictions and shows their descriptions in a list. A tapped row triggers a
 * place-details request, whose coordinates and country go to the selection listener before the
 * dialog closes. The predictions from the latest search are kept so that a tapped row's index can
 * find the reference for the details request.
 */
package com.taldaro.place.dialog;


import com.taldaro.travalloon.R;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.taldaro.device.NetworkUtils;
import com.taldaro.place.util.LocationListAdapter;
import com.taldaro.place.util.UrlDownloader;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationSearchDialog extends Dialog {

  public interface OnSelectLocationListener {
    public void onSelect( LatLng latLng, String country, String address );
  }

  private static final String AUTOCOMPLETE_URL =
      "https://maps.googleapis.com/maps/api/place/autocomplete/json";
  private static final String API_KEY = "YOUR_API_KEY";

  /**
   * Raw predictions from the latest successful search; row positions index into it, so it must
   * stay aligned with the rows the adapter shows.
   */
  private JSONArray predictions;
  private OnSelectLocationListener selectListener;
  /**
   * Country and coordinates are filled in by parsePlaceDetails and read by the row click handler.
   */
  private String country;
  private LatLng latLng;
  private Context context;

  public LocationSearchDialog( Context context ) {
    super( context, android.R.style.Theme_Black_NoTitleBar_Fullscreen );
    // Stored before initViews runs, because the adapter and the search callbacks created there use
    // it.
    this.context = context;
    initViews();
  }

  /**
   * Returns one description per prediction, in order, or null when offline or when encoding,
   * download or parsing fails. When offline it also shows a toast.
   */
  public ArrayList<String> parseLocationList( String location ) {
    ArrayList<String> locationList = null;

    if ( NetworkUtils.isConnected( context ) ) {
      try {
        StringBuilder url = new StringBuilder();
        url.append( AUTOCOMPLETE_URL )
            .append( "?sensor=false" )
            .append( "&key=" ).append( API_KEY )
            .append( "&input=" ).append( URLEncoder.encode( location, "utf8" ) );

        String jsonString = UrlDownloader.downloadUrl( url.toString() );

        JSONObject jsonObject = new JSONObject( jsonString );
        predictions = jsonObject.getJSONArray( "predictions" );

        locationList = new ArrayList<String>( predictions.length() );
        for ( int i = 0; i < predictions.length(); i++ ) {
          locationList.add( predictions.getJSONObject( i ).getString( "description" ) );
        }

      } catch ( JSONException e ) {
        e.printStackTrace();
      } catch ( IOException e ) {
        e.printStackTrace();
      }
    } else {
      Toast.makeText( context, context.getString( R.string.network_connection_error ), Toast.LENGTH_LONG ).show();
    }

    return locationList;
  }

  public void setOnSelectLocationListener( OnSelectLocationListener onSelectLocationListener ) {
    this.selectListener = onSelectLocationListener;
  }

  private void initViews() {
    requestWindowFeature( Window.FEATURE_NO_TITLE );
    setContentView( R.layout.location_search_dialog );

    ListView locationListView = (ListView)findViewById( R.id.location_list );

    // Starts with no rows; each search swaps in a new list.
    final LocationListAdapter adapter = new LocationListAdapter( context, null );
    locationListView.setAdapter( adapter );
    locationListView.setOnItemClickListener( new OnItemClickListener() {
          @Override
          public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
            TextView titleTextView = ( (TextView)view.findViewById( R.id.tv_location_title ) );

            // The adapter's item id equals the row position, so id indexes predictions directly.
            String response = fetchPlaceDetails( (int)id );
            parsePlaceDetails( response );

            // If no coordinates have been parsed, no selection is reported, yet the dialog still
            // closes.
            if ( latLng != null ) {
              // The reported address is the row's displayed text, that is, the prediction
              // description.
              selectListener.onSelect( latLng, country, titleTextView.getText().toString() );
            }
            dismiss();
          }
        } );

    ( (EditText)findViewById( R.id.edit_location_name ) ).addTextChangedListener( new  TextWatcher() {
      @Override
      public void onTextChanged( CharSequence text, int start, int lengthBefore, int lengthAfter ) {
        String location = text.toString().trim();
        // Whitespace-only input runs no search and leaves the previous rows on screen.
        if ( !TextUtils.isEmpty( location ) ) {
          ArrayList<String> locationList = parseLocationList( location );
          adapter.setLocationList( locationList );
          adapter.notifyDataSetChanged();
        }
      }

      @Override
      public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
      }

      @Override
      public void afterTextChanged( Editable s ) {
      }
    } );
  }

  private String fetchPlaceDetails( int position ) {
    long start = System.currentTimeMillis();
    StringBuilder url = new StringBuilder( "https://maps.googleapis.com/maps/api/place/details/json?" );

    JSONObject predictionObject = null;
    String response = null;
    try {
      predictionObject = predictions.getJSONObject( position );
      // The prediction's reference identifies the place for the details request, and English is
      // requested for the returned names.
      url.append( "reference=" ).append( predictionObject.getString( "reference" ) );
      url.append( "&sensor=false" )
          .append( "&key=" ).append( API_KEY )
          .append( "&language=en" );

      response = UrlDownloader.downloadUrl( url.toString() );

    } catch ( JSONException e ) {
      e.printStackTrace();
    }
    // Logs the elapsed milliseconds of the details lookup.
    Log.e( "SearchLocationDialog", "getLocationDetailsUrl() time : " + ( System.currentTimeMillis() - start ) );

    return response;
  }

  protected void parsePlaceDetails( String response ) {
    double lat  = 0d;
    double lng  = 0d;

    // A null response comes from a failed reference lookup; country and latLng are then left as
    // they were.
    if ( response == null ) {
      return;
    }

    try {
      JSONObject jObject = new JSONObject( response );

      JSONArray jArray = jObject.getJSONObject( "result" ).getJSONArray( "address_components" );

      for ( int i = 0; i < jArray.length(); i++ ) {
        JSONObject jsonObject = jArray.getJSONObject( i );
        // The types array is matched as JSON text, so a component typed ["country","political"]
        // sets country; with several matches, the last one wins.
        if ( jsonObject.getJSONArray( "types" ).toString().contains( "\"country\"" ) ) {
          country = jsonObject.getString( "long_name" );
        }
      }

      // Casts the coordinate values to Double; a missing key throws JSONException, and latLng is
      // then not assigned.
      lat = (Double)jObject.getJSONObject( "result" ).getJSONObject( "geometry" ).getJSONObject ( "location" ).get( "lat" );
      lng = (Double)jObject.getJSONObject( "result" ).getJSONObject( "geometry" ).getJSONObject ( "location" ).get( "lng" );
      latLng = new LatLng( lat,lng );

    } catch ( JSONException e ) {
      e.printStackTrace();
    }
  }

}
