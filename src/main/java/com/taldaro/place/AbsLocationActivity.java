/*
 * Base activity that works out a selected location, either from the device's location providers or
 * from a search dialog, and stores its coordinates, country and address. It calls the subclass
 * hook onLocationResolved once a value is set. Provider fixes are turned into an address by
 * querying a geocoding web service, and the stored coordinates feed a camera update for a map. The
 * activity registers itself as the LocationListener and unregisters in onDestroy.
 */
package com.taldaro.place;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.taldaro.place.dialog.LocationSearchDialog;
import com.taldaro.place.util.UrlDownloader;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsLocationActivity extends FragmentActivity implements LocationListener {
	protected static final String SEARCH_RESULT = "Search Result";
	
	private LatLng  selectedLatLng;
	/**
	 * Set only by a search-dialog selection; provider fixes leave it unchanged.
	 */
	private String  selectedCountry;
	/**
	 * Starts as an empty string, but reverseGeocode can later store null here.
	 */
	private String  selectedAddress    = "";
	
	protected String getCountry() {
		return selectedCountry;
	}
	
	protected LatLng getLatLng() {
		return selectedLatLng;
	}
	
	protected String getAddress() {
		return selectedAddress;
	}
	
	@Override
	protected void onDestroy() {
		((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
		super.onDestroy();
	}

	protected void requestLocationFromProviders() {
		LocationManager locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);
		
		List<String> providers = locationManager.getAllProviders();
		// Removes each provider from the returned list as it goes. For each one it asks for a
		// single fresh update and also passes the last known fix straight to onLocationChanged, so
		// the first non-null last-known fix wins and later ones are ignored.
		while ( providers != null && providers.size() > 0 ) {
			String provider =  providers.remove( 0 );
			locationManager.requestSingleUpdate( provider, this, null );
			
			Location location = locationManager.getLastKnownLocation( provider );
			onLocationChanged( location );
		}
	}
	
	protected void showLocationSearch() {
		LocationSearchDialog dialog = new LocationSearchDialog( this );
		dialog.setOnSelectLocationListener( new LocationSearchDialog.OnSelectLocationListener() {
			@Override
			public void onSelect( LatLng latLng, String country, String address ) {
				// A dialog selection overwrites any earlier fix, unlike onLocationChanged, which
				// only fills an empty selection.
				selectedLatLng   = latLng;
				selectedCountry  = country;
				selectedAddress  = address;
				
				onLocationResolved();
			}
		});
		dialog.show();
	}
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
	}
	
	protected abstract void onLocationResolved();
	

	/**
	 * LocationListener implementation.
	 */
	
	@Override
	public void onLocationChanged( Location location ) {
		// Only the first non-null fix is accepted; later updates, including the requested single
		// updates, are ignored until setLatLng(null) clears the selection.
		if ( location != null && selectedLatLng == null ) {
			selectedLatLng   = new LatLng( location.getLatitude(), location.getLongitude() );
			selectedAddress  = reverseGeocode( selectedLatLng.latitude, selectedLatLng.longitude );
			
			onLocationResolved();
		}
	}

	@Override
	public void onProviderDisabled( String provider ) {
	}

	@Override
	public void onProviderEnabled( String provider ) {
	}

	@Override
	public void onStatusChanged( String provider, int status, Bundle extras ) {
	}
	
	/**
	 * Reads selectedLatLng's fields, so a location must be resolved first; the camera is centred
	 * on it at zoom 12.5, bearing 0 and tilt 25.
	 */
	protected CameraUpdate buildCameraUpdate() {
		float zoomLevel    = 12.5f;
		
		LatLng latLng      = selectedLatLng;
		CameraPosition cp  = new CameraPosition.Builder()
									.target( new LatLng( latLng.latitude, latLng.longitude) )
									.zoom( zoomLevel )
									.bearing( (float)0 )
									.tilt( 25 )
									.build();  
			
		return CameraUpdateFactory.newCameraPosition( cp );
	}
	
	protected void setLatLng( LatLng latLng ) {
		selectedLatLng = latLng;
	}
	
	protected void setAddress( String address ) {
		selectedAddress = address;
	}
	
	protected String reverseGeocode( double lat, double lng ) {
		StringBuilder url = new StringBuilder( "http://maps.googleapis.com/maps/api/geocode/json?latlng=" );
		// For lat 1.5 and lng 2.0 the query ends in latlng=1.5,2.0&sensor=false.
		url.append( lat ).append( "," ).append( lng ).append( "&sensor=false" );
		
		String result = UrlDownloader.downloadUrl( url.toString() );
		
		String formattedAddress  = null;
		JSONObject jsonObject = null;
		try {
			// A failed download yields an empty string, which fails to parse here and makes the
			// method return null.
			jsonObject = new JSONObject( result );
			
			JSONArray jsonArray = jsonObject.getJSONArray( "results" );
			// Takes the formatted_address of the first result only, and returns null when results
			// is empty.
			if ( jsonArray != null && jsonArray.length() > 0 ) {
				formattedAddress = jsonArray.getJSONObject( 0 ).getString( "formatted_address" );
			}
			
		} catch ( JSONException e ) {
			e.printStackTrace();
		}
		
		return formattedAddress;
	}
	
}
