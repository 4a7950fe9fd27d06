// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap (play-services-maps). No map tiles
// can be had here: the map is a plain view in which each marker is a clickable image placed by a Web
// Mercator projection of the camera. It keeps the markers, camera, settings and listeners the code
// sets; a click on a marker view runs the marker-click listener (and, when that does not consume it,
// centres the marker and opens its info window from the InfoWindowAdapter), a click on the info window
// runs the info-window listener, clicks and long clicks on the map run the map listeners.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class GoogleMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private final Context context;
    private final float density;
    private final Surface surface;
    private final Map<Marker, View> markers = new LinkedHashMap<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private boolean myLocationEnabled;
    private float touchX = -1, touchY = -1;

    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;
    private View infoWindow;

    GoogleMap(Context context) {
        this.context = context;
        this.density = context.getResources().getDisplayMetrics().density;
        surface = new Surface(context);
        surface.setBackgroundColor(0xFFE8E4DA);
        surface.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchX = event.getX();
                touchY = event.getY();
                return false;
            }
        });
        surface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInfoWindow();
                if (mapClickListener != null) {
                    mapClickListener.onMapClick(touchedPoint());
                }
            }
        });
        surface.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mapLongClickListener == null) {
                    return false;
                }
                mapLongClickListener.onMapLongClick(touchedPoint());
                return true;
            }
        });
    }

    View getView() {
        return surface;
    }

    public Marker addMarker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        final Marker marker = new Marker(this, options);
        ImageView view = new ImageView(context);
        if (options.getIcon() != null) {
            options.getIcon().applyTo(view);
        } else {
            // The library draws its own default pin bitmap here; this draws a plain red circle 24
            // dp across.
            ShapeDrawable pin = new ShapeDrawable(new OvalShape());
            pin.getPaint().setColor(0xFFD32F2F);
            pin.setIntrinsicWidth(Math.round(24 * density));
            pin.setIntrinsicHeight(Math.round(24 * density));
            view.setImageDrawable(pin);
        }
        view.setContentDescription(options.getTitle());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMarkerClicked(marker);
            }
        });
        markers.put(marker, view);
        // Later children draw on top, so a marker added while an info window is open covers it;
        // the library always draws info windows above markers.
        surface.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return marker;
    }

    /** The markers now on the map, in the order they were added. */
    public ArrayList<Marker> getMarkers() {
        // Not a method of the library's GoogleMap, and neither are getMarkerView and
        // getInfoWindow.
        return new ArrayList<>(markers.keySet());
    }

    /** The view that stands for the marker on the map (click it to click the marker). */
    public View getMarkerView(Marker marker) {
        return markers.get(marker);
    }

    /**
     * The library's GoogleMap has no removeMarker; there a marker is removed with Marker.remove.
     */
    public void removeMarker(Marker marker) {
        if (marker == infoWindowMarker) {
            hideInfoWindow();
        }
        View view = markers.remove(marker);
        if (view != null) {
            surface.removeView(view);
        }
    }

    public void clear() {
        hideInfoWindow();
        for (View view : markers.values()) {
            surface.removeView(view);
        }
        markers.clear();
    }

    /**
     * The library's GoogleMap has no public showInfoWindow; there it is opened with
     * Marker.showInfoWindow.
     */
    public void showInfoWindow(final Marker marker) {
        hideInfoWindow();
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                View contents = infoWindowAdapter.getInfoContents(marker);
                if (contents != null) {
                    window = frame(contents);
                }
            }
        }
        if (window == null && !TextUtils.isEmpty(marker.getTitle())) {
            window = frame(defaultContents(marker));
        }
        if (window == null || !markers.containsKey(marker)) {
            return;
        }
        if (window.getParent() instanceof ViewGroup) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        infoWindowMarker = marker;
        infoWindow = window;
        // The library renders an info window as a static image, so views in it get no clicks; here
        // it is a live view that takes them.
        surface.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** The info window now open, or null. */
    public View getInfoWindow() {
        return infoWindow;
    }

    private void hideInfoWindow() {
        if (infoWindow != null) {
            surface.removeView(infoWindow);
        }
        infoWindow = null;
        infoWindowMarker = null;
    }

    private View frame(View contents) {
        FrameLayout frame = new FrameLayout(context);
        frame.setBackgroundColor(Color.WHITE);
        int pad = Math.round(8 * density);
        frame.setPadding(pad, pad, pad, pad);
        frame.addView(contents);
        return frame;
    }

    private View defaultContents(Marker marker) {
        LinearLayout contents = new LinearLayout(context);
        contents.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setTextColor(Color.BLACK);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setText(marker.getTitle());
        contents.addView(title);
        if (!TextUtils.isEmpty(marker.getSnippet())) {
            TextView snippet = new TextView(context);
            snippet.setTextColor(Color.DKGRAY);
            snippet.setText(marker.getSnippet());
            contents.addView(snippet);
        }
        return contents;
    }

    private void onMarkerClicked(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
            return;
        }
        // default action: centre the marker and open its info window
        animateCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition(marker.getPosition(), camera.zoom, camera.tilt, camera.bearing)));
        marker.showInfoWindow();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = positionFor(update);
        surface.requestLayout();
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    /** The stand-in has no animation: the camera is where it goes at once, then the callback finishes. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        // durationMs is ignored, even when zero or negative, which the library's animateCamera
        // rejects with IllegalArgumentException.
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only the flag is stored: no location dot or button appears and no permission is checked,
        // whereas the library throws SecurityException without location permission.
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        surface.requestLayout();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    // --- projection (Web Mercator, 256 px tiles scaled by density) ---

    private static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    private static double mercatorY(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double latitudeOf(double mercatorY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * mercatorY))));
    }

    private double worldSize(float zoom) {
        return 256 * density * Math.pow(2, zoom);
    }

    private int width() {
        // Before layout this falls back to the screen size, so a bounds update still works; the
        // library throws IllegalStateException for a bounds update on a map that has no size yet.
        return surface.getWidth() > 0 ? surface.getWidth() : context.getResources().getDisplayMetrics().widthPixels;
    }

    private int height() {
        return surface.getHeight() > 0 ? surface.getHeight() : context.getResources().getDisplayMetrics().heightPixels;
    }

    private float centerX() {
        return paddingLeft + (width() - paddingLeft - paddingRight) / 2f;
    }

    private float centerY() {
        return paddingTop + (height() - paddingTop - paddingBottom) / 2f;
    }

    private float screenX(LatLng point) {
        // Longitudes are not wrapped: the library's map repeats the world east and west, but here
        // a point just across the antimeridian from the camera lands about a world-width away.
        return (float) (centerX() + (mercatorX(point.longitude) - mercatorX(camera.target.longitude)) * worldSize(camera.zoom));
    }

    private float screenY(LatLng point) {
        return (float) (centerY() + (mercatorY(point.latitude) - mercatorY(camera.target.latitude)) * worldSize(camera.zoom));
    }

    private LatLng touchedPoint() {
        float x = touchX >= 0 ? touchX : centerX();
        float y = touchY >= 0 ? touchY : centerY();
        double size = worldSize(camera.zoom);
        double mx = mercatorX(camera.target.longitude) + (x - centerX()) / size;
        double my = mercatorY(camera.target.latitude) + (y - centerY()) / size;
        return new LatLng(latitudeOf(my), mx * 360.0 - 180.0);
    }

    private CameraPosition positionFor(CameraUpdate update) {
        CameraPosition position = update.position;
        if (position == null) {
            LatLngBounds bounds = update.bounds;
            double availableWidth = Math.max(1, width() - paddingLeft - paddingRight - 2 * update.padding);
            double availableHeight = Math.max(1, height() - paddingTop - paddingBottom - 2 * update.padding);
            double north = mercatorY(bounds.northeast.latitude);
            double south = mercatorY(bounds.southwest.latitude);
            double spanX = mercatorX(bounds.northeast.longitude) - mercatorX(bounds.southwest.longitude);
            double spanY = south - north;
            double zoom = MAX_ZOOM;
            if (spanX > 0) {
                zoom = Math.min(zoom, Math.log(availableWidth / (spanX * 256 * density)) / Math.log(2));
            }
            if (spanY > 0) {
                zoom = Math.min(zoom, Math.log(availableHeight / (spanY * 256 * density)) / Math.log(2));
            }
            LatLng target = new LatLng(latitudeOf((north + south) / 2),
                    (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
            position = new CameraPosition(target, (float) zoom, 0, 0);
        }
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        LatLng target = position.target != null ? position.target : camera.target;
        return new CameraPosition(target, zoom, position.tilt, position.bearing);
    }

    /** The map's view: lays each marker out at its projected point, its info window above it. */
    private final class Surface extends FrameLayout {
        Surface(Context context) {
            super(context);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int markerTop = 0;
            int markerX = 0;
            for (Map.Entry<Marker, View> entry : markers.entrySet()) {
                View view = entry.getValue();
                int x = Math.round(screenX(entry.getKey().getPosition()));
                int y = Math.round(screenY(entry.getKey().getPosition()));
                int w = view.getMeasuredWidth();
                int h = view.getMeasuredHeight();
                view.layout(x - w / 2, y - h, x - w / 2 + w, y);
                if (entry.getKey() == infoWindowMarker) {
                    markerTop = y - h;
                    markerX = x;
                }
            }
            if (infoWindow != null) {
                int w = infoWindow.getMeasuredWidth();
                int h = infoWindow.getMeasuredHeight();
                infoWindow.layout(markerX - w / 2, markerTop - h, markerX - w / 2 + w, markerTop);
            }
        }
    }
}
