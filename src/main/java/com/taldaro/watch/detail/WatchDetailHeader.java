/*
 * A video detail header that shows the title, the provider's picture and name, a like count and a
 * small static map with a pin at the video's location, and it holds the like/bookmark/comment row.
 * `set(video)` fills all of these and passes the video to that row. The map arrives
 * asynchronously, so whichever of `onMapReady` and `set()` runs second places the marker and moves
 * the camera. Tapping the map opens the full map screen, and tapping a positive like count opens a
 * popup of the users who liked it. The view assumes its context is a `WatchDetailActivity`.
 */
package com.taldaro.watch.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.taldaro.model.UserProfile;
import com.taldaro.model.Video;
import com.taldaro.media.TextHelper;
import com.taldaro.fcm.FcmRegistration;
import com.taldaro.profile.ProfileHelper;
import com.taldaro.travalloon.R;
import com.taldaro.view.ProfileView;
import com.taldaro.watch.detail.lib.GoodUserListPopup;
import com.taldaro.wrapper.Baskia;

public class WatchDetailHeader extends LinearLayout implements OnMapReadyCallback, View.OnClickListener
        , GoogleMap.OnMapClickListener {
    private Context context;
    private ProfileView providerImage;
    private TextView providerName;
    private TextView titleView;
    private TextView goodCountView;
    private Video video;
    private GoodUserListPopup likePopup;
    private GoogleMap googleMap;
    private WatchDetailFunctionView functionView;

    public WatchDetailHeader( Context context, AttributeSet attrs ) {
        super( context, attrs );
        this.context = context;
    }

    /**
     * Safe to call before any popup was created; it only acts on the most recent popup.
     */
    public void hidePopup() {
        if (likePopup != null && likePopup.isShowing()) {
            likePopup.dismiss();
        }
    }

    public boolean isShowingPopup() {
        return likePopup != null && likePopup.isShowing();
    }

    /**
     * Builds a north-up, untilted camera at zoom 8 centred on the given point.
     */
    private CameraUpdate buildCameraUpdate( double lat, double lng ) {
        return CameraUpdateFactory.newCameraPosition( new CameraPosition.Builder()
                .target( new LatLng( lat, lng ) )
                .zoom( 8 )
                .bearing( 0 )
                .tilt( 0 )
                .build() );
    }

    @Override
    public void onClick( View v ) {
        switch (v.getId()) {
            case R.id.iv_watch_detail_provider_image :
                // The profile opens only once a video with a provider is bound; earlier taps are
                // ignored.
                if (video != null && video.videoProvider != null) {
                    UserProfile provider = video.videoProvider;
                    ProfileHelper.showProfile( context, provider.id, provider.name );
                }
                break;

            // This case is reachable only when `setGoodCount` was given a count above zero, since
            // that is the only time the listener is attached.
            case R.id.tv_watch_detail_good_count :
                showLikeUsersPopup();
                break;

        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titleView = (TextView) findViewById( R.id.tv_watch_detail_title );

        providerImage = (ProfileView) findViewById( R.id.iv_watch_detail_provider_image );
        providerImage.setOnClickListener( this );
        providerName = (TextView) findViewById( R.id.tv_watch_detail_provider );
        goodCountView = (TextView) findViewById( R.id.tv_watch_detail_good_count );

        // Without Play services no map is requested, so `googleMap` stays null and `set()` skips
        // the marker and camera work.
        if (FcmRegistration.isPlayServicesAvailable( (Activity) context )) {
            // Casts the context to `WatchDetailActivity` to reach its fragment manager; the map
            // fragment lives in the activity layout, not in this view.
            SupportMapFragment mapFragment = (SupportMapFragment) ((WatchDetailActivity) context).getSupportFragmentManager().findFragmentById( R.id.f_detail_header_map );
            mapFragment.getMapAsync( this );
        }

        functionView = (WatchDetailFunctionView) findViewById( R.id.watch_detail_function_root );
    }

    @Override
    public void onMapClick( LatLng latLng ) {
        // Taps before a video is bound are ignored. The video goes in the "video" extra, the key
        // `WatchDetailMapActivity` reads.
        if (video != null) {
            Intent intent = new Intent( context, WatchDetailMapActivity.class );
            intent.putExtra( "video", video );
            context.startActivity( intent );
        }
    }

    @Override
    public void onMapReady( GoogleMap googleMap ) {
        if (googleMap != null) {
            this.googleMap = googleMap;
            // Gestures are off so the preview cannot be panned or zoomed; taps still reach
            // `onMapClick`.
            this.googleMap.getUiSettings().setAllGesturesEnabled( false );
            this.googleMap.setOnMapClickListener( this );
            if (video != null) {
                addVideoMarker();
                // Here the camera jumps with no animation, unlike the delayed animated move in
                // `set()`.
                this.googleMap.moveCamera( buildCameraUpdate( video.lat, video.lng ) );
            }
        }
    }

    private void addVideoMarker() {
        googleMap.addMarker( new MarkerOptions().position( new LatLng( video.lat, video.lng ) ).icon( BitmapDescriptorFactory.fromResource( R.drawable.watch_video_pin_off ) ) );
    }

    public void set( Video video ) {
        this.video = video;
        setTitle( video.title );
        bindProvider();

        setGoodCount( video.like_count );

        // Marker and camera move happen here if the map was ready before set() ran. Otherwise
        // onMapReady adds them.
        if (googleMap != null) {
            addVideoMarker();
            // The animated move starts 1600 ms later. It reads `this.video` when it runs, so a
            // newer `set()` within that delay changes the target.
            functionView.postDelayed( new Runnable() {
                @Override
                public void run() {
                    googleMap.animateCamera( buildCameraUpdate( WatchDetailHeader.this.video.lat, WatchDetailHeader.this.video.lng ) );
                }
            }, 1600 );
        }

        functionView.set( video );
    }

    /**
     * With a count of 0 the listener is cleared, so tapping the count does nothing.
     */
    public void setGoodCount( int goodCount ) {
        String likeCountText = TextHelper.formatCommaValue( goodCount );
        goodCountView.setText( likeCountText );

        goodCountView.setOnClickListener( goodCount > 0 ? this : null );
    }

    public void setTitle( String title ) {
        titleView.setText( title );
    }

    private void showLikeUsersPopup() {
        // A new popup replaces the reference each time, so `hidePopup` and `isShowingPopup` only
        // see the latest one.
        likePopup = new GoodUserListPopup( context, goodCountView, video.id );
        likePopup.show();
    }

    /**
     * With no provider the image and name are left unchanged. A non-empty `verify_type` adds the
     * crown border and the provider's badge.
     */
    private void bindProvider() {
        UserProfile userProfile = video.videoProvider;
        if (userProfile != null) {
            Baskia.load( context, providerImage, userProfile.profileImage, R.drawable.person_image_empty );
            if (!TextUtils.isEmpty( userProfile.verify_type )) {
                providerImage.setBorder( R.drawable.watch_user_crown );
                providerImage.setBadge( userProfile.verify_badge );
            }
            providerName.setText( userProfile.name );
        }
    }
}
