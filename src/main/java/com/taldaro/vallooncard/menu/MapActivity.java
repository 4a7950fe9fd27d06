/*
 * Shows map locations taken from a list of content blocks, grouping nearby points with
 * ClusterManager. onCreate reads the cards, an optional camera position, the zoom and a version
 * from the intent, collects the links that have coordinates and requests the map asynchronously.
 * onMapReady then installs cluster handling and either restores the given camera or fits all
 * located items. Tapping a cluster or a single marker installs an info-window adapter built from a
 * link and an item count, and tapping that window opens a MapInfoDialog. A PageHolder event
 * returns the current camera to the caller and closes the screen.
 */
package com.taldaro.vallooncard.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.taldaro.event.EventBus;
import com.taldaro.fcm.FcmRegistration;
import com.taldaro.media.CameraUtils;
import com.taldaro.model.ContentBlock;
import com.taldaro.model.LinkData;
import com.taldaro.m.model.IntentHolders.PageHolder;
import com.taldaro.travalloon.R;
import com.taldaro.vallooncard.ValloonCardHelper;
import com.taldaro.vallooncard.adapter.MapInfoWindowAdapter;
import com.taldaro.vallooncard.dialog.ClusterRenderer;
import com.taldaro.vallooncard.dialog.MapInfoDialog;
import com.taldaro.view.TraceCompatActivity;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class MapActivity extends TraceCompatActivity implements
        OnMapReadyCallback,
        ClusterManager.OnClusterClickListener<LinkData>,
        ClusterManager.OnClusterInfoWindowClickListener<LinkData>,
        ClusterManager.OnClusterItemClickListener<LinkData>,
        ClusterManager.OnClusterItemInfoWindowClickListener<LinkData>
{

    /**
     * Null until onMapReady supplies it; all map calls depend on that callback having run first.
     */
    private GoogleMap map;
    /**
     * Left at -500.0 when the intent lacks lat or lng, which sends onMapReady down the
     * fit-to-items path.
     */
    private double latitude, longitude;
    private float zoomLevel;
    private ArrayList<ContentBlock> cards;
    /**
     * Links whose coordinates pass ValloonCardHelper.hasLocation; these are the only items given
     * to the cluster manager and to the camera bounds.
     */
    private ArrayList<LinkData> locatedItems;
    private ClusterManager<LinkData> clusterManager;
    /**
     * Passed through unchanged to every MapInfoDialog.
     */
    private double version;

    /**
     * Posting defers the bounds animation to a later main-loop pass, because newLatLngBounds with
     * padding needs the map view to have been laid out.
     */
    private void animateToItems() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // With no located items the bounds builder would have no points to build from, so
                // the camera is left as it is.
                if (locatedItems != null && locatedItems.size() > 0) {
                    map.animateCamera(buildBoundsCamera());
                }
            }
        });
    }

    @Override
    public boolean onClusterClick(Cluster<LinkData> cluster) {
        // The window label uses only the first item's link. For example, a cluster of three items
        // shows that link with the count 3, and which link comes first depends on the cluster's
        // collection order.
        Collection<LinkData> items = cluster.getItems();

        int clusterSize = items.size();
        Iterator<LinkData> iteratorLocatedItem = items.iterator();
        String filteredLocation = iteratorLocatedItem.next().link;

        clusterManager.getClusterMarkerCollection().setOnInfoWindowAdapter(
                new MapInfoWindowAdapter(this, filteredLocation, clusterSize)
        );
        // Returning false lets default marker handling go on, so the info window opens using the
        // adapter installed just above.
        return false;
    }

    @Override
    public void onClusterInfoWindowClick(Cluster<LinkData> cluster) {
        ArrayList<LinkData> linkList = (ArrayList<LinkData>) cluster.getItems();
        // The dialog receives all links in the cluster together with the full card list and
        // version.
        MapInfoDialog dialog = new MapInfoDialog(this, linkList, cards, version);
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vallooncard_map_activity);

        // Created before the intent is parsed so that collectLocatedItems and setupClusters always
        // have a list to work with.
        locatedItems = new ArrayList<>();

        // Without Play services, no map setup or event registration takes place and only the bare
        // layout is shown.
        if(FcmRegistration.isPlayServicesAvailable(this)) {
            Intent intent = getIntent();
            if (intent != null) {
                cards = intent.getParcelableArrayListExtra("valloon_card");
                latitude = intent.getDoubleExtra("lat", -500.0);
                longitude = intent.getDoubleExtra("lng", -500.0);
                // The zoom default of 10 matters only when both lat and lng were supplied.
                zoomLevel = intent.getFloatExtra("zoom_level", 10.0F);
                version = intent.getDoubleExtra("version", 0);

                collectLocatedItems(cards);
                SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.f_vc_map);
                // getMapAsync calls onMapReady later with the map instance.
                mapFragment.getMapAsync(this);
            }
            EventBus.register(this);
        }
 }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
    }

    @Subscribe
    public void onJumpToCardPage(PageHolder pageHolder) {
        // Returns the live camera target and zoom under the same extra names onCreate reads, so
        // launching the map again with this result restores the view.
        CameraPosition cp = map.getCameraPosition();
        Intent intent = new Intent();
        intent.putExtra("lat", cp.target.latitude);
        intent.putExtra("lng", cp.target.longitude);
        intent.putExtra("zoom_level", cp.zoom);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        if(googleMap != null) {
            map = googleMap;

            UiSettings ui = map.getUiSettings();
            // Zoom buttons are turned on and the map toolbar is turned off.
            ui.setZoomControlsEnabled(true);
            ui.setMapToolbarEnabled(false);

            // Clusters are set up before the camera moves, so the manager, as the camera-change
            // listener, reclusters for the new position.
            setupClusters();

            // -500.0 means no camera position was passed in
            if (latitude != -500.0 && longitude != -500.0) {
                CameraUpdate update = CameraUtils.getCameraPosition(latitude, longitude, zoomLevel);
                map.moveCamera(update);
            } else {
                animateToItems();
            }
        }
    }

    private void collectLocatedItems(ArrayList<ContentBlock> cards) {
        if (cards != null) {
            for (ContentBlock block: cards) {
                // Each block's linkDatas is iterated directly, so every block must carry a
                // non-null list.
                for (LinkData data: block.linkDatas) {
                    if (ValloonCardHelper.hasLocation(data.lat, data.lng)) {
                        locatedItems.add(data);
                    }
                }
            }
        }
    }

    private CameraUpdate buildBoundsCamera() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for(LinkData data : locatedItems) {
            builder.include(data.getPosition());
        }
        // 250 is the padding in pixels kept around the bounding box of all located points.
        return CameraUpdateFactory.newLatLngBounds(builder.build(), 250);
    }

    private void setupClusters() {
        if (locatedItems != null) {
            clusterManager = new ClusterManager<>(this, map);
            // The manager becomes the map's camera, marker-click and info-window listener and its
            // info-window adapter, so map events reach the four callbacks registered below.
            clusterManager.setRenderer(new ClusterRenderer(this, map, clusterManager));
            map.setOnCameraChangeListener(clusterManager);
            map.setOnMarkerClickListener(clusterManager);
            map.setOnInfoWindowClickListener(clusterManager);
            map.setInfoWindowAdapter(clusterManager.getMarkerManager());
            clusterManager.setOnClusterClickListener(this);
            clusterManager.setOnClusterInfoWindowClickListener(this);
            clusterManager.setOnClusterItemClickListener(this);
            clusterManager.setOnClusterItemInfoWindowClickListener(this);

            clusterManager.addItems(locatedItems);
            // cluster() computes the first grouping of the items just added.
            clusterManager.cluster();
        }
    }

    @Override
    public boolean onClusterItemClick(LinkData linkData) {
        // A single marker gets an adapter on the plain marker collection with a count of 1, kept
        // apart from the cluster marker collection used in onClusterClick.
        clusterManager.getMarkerCollection().setOnInfoWindowAdapter(
                new MapInfoWindowAdapter(this, linkData.link, 1)
        );
        return false;
    }

    @Override
    public void onClusterItemInfoWindowClick(LinkData linkData) {
        ArrayList<LinkData> linkList = new ArrayList<>();
        // The single link is wrapped in a one-element list so the same dialog constructor serves
        // both clusters and lone markers.
        linkList.add(linkData);
        MapInfoDialog dialog = new MapInfoDialog(this, linkList, cards, version);
        dialog.show();
    }

    @Override
    public String getScreenName() {
        return "ValloonCard-Map";
    }
}
