// Stand-in for Google Play services' GoogleMap (not available here): keeps the camera, markers,
// polygons, padding and listeners, and reports the user's location from LocationManager.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private static final float MIN_ZOOM = 2.0f;
    private static final float MAX_ZOOM = 21.0f;
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    private boolean myLocationEnabled;
    private Location myLocation;
    private final List<android.location.LocationListener> locationListeners = new ArrayList<>();

    private OnCameraChangeListener onCameraChangeListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMarkerDragListener onMarkerDragListener;
    private OnMyLocationChangeListener onMyLocationChangeListener;

    GoogleMap(View view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options, polygons);
        polygons.add(polygon);
        return polygon;
    }

    public void clear() {
        markers.clear();
        polygons.clear();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update);
    }

    /**
     * There is no animation: the camera is at its new position when this returns.
     */
    public void animateCamera(CameraUpdate update) {
        setCamera(update);
    }

    public Projection getProjection() {
        return new Projection(cameraPosition.target, cameraPosition.zoom, width(), height(), density());
    }

    /**
     * Padding is only stored here, and neither getProjection nor setCamera reads it, while the
     * library shifts the camera's center and its bounds fitting by the padding.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    /**
     * While enabled, the map listens to the enabled GPS and network providers on the main looper.
     * Without the location permission no fix arrives.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) {
            return;
        }
        myLocationEnabled = enabled;
        LocationManager locationManager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (enabled) {
            for (String provider : PROVIDERS) {
                if (!locationManager.isProviderEnabled(provider)) {
                    continue;
                }
                // One listener per provider: LocationManager keeps a single registration per listener.
                MyLocationListener listener = new MyLocationListener();
                // The library's setMyLocationEnabled throws SecurityException without the location
                // permission; here a provider that refuses is skipped and the call returns
                // normally.
                try {
                    locationManager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
                    locationListeners.add(listener);
                } catch (SecurityException e) {
                    // No location permission: no fixes.
                }
            }
        } else {
            for (android.location.LocationListener listener : locationListeners) {
                locationManager.removeUpdates(listener);
            }
            locationListeners.clear();
            myLocation = null;
        }
    }

    /**
     * Returns the latest fix, or null before the first one.
     *
     * @throws IllegalStateException if the my-location layer is not enabled
     */
    public Location getMyLocation() {
        if (!myLocationEnabled) {
            throw new IllegalStateException("My Location layer not enabled");
        }
        return myLocation;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    /**
     * The click listener and the drag listener are only stored, and nothing here calls them,
     * unlike the library, which calls them on marker taps and drags.
     */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        onMarkerDragListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        onMyLocationChangeListener = listener;
    }

    /**
     * Sets the camera at once and reports it to the camera listener later on the main looper,
     * as the real map does after layout.
     */
    private void setCamera(CameraUpdate update) {
        CameraPosition position = update.toCameraPosition(width(), height(), density());
        // Zoom is clamped to fixed limits here, while the library's limits vary with the map type
        // and the place shown.
        final CameraPosition newPosition = new CameraPosition(position.target,
                Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom)));
        cameraPosition = newPosition;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onCameraChangeListener != null) {
                    onCameraChangeListener.onCameraChange(newPosition);
                }
            }
        });
    }

    // Until the view is laid out, the display's size stands in for it.
    private int width() {
        // The library throws IllegalStateException when a bounds update is applied before layout,
        // but here the display's size is used instead.
        return view.getWidth() > 0 ? view.getWidth() : displayMetrics().widthPixels;
    }

    private int height() {
        return view.getHeight() > 0 ? view.getHeight() : displayMetrics().heightPixels;
    }

    private float density() {
        return displayMetrics().density;
    }

    private DisplayMetrics displayMetrics() {
        return view.getResources().getDisplayMetrics();
    }

    private class MyLocationListener implements android.location.LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            myLocation = location;
            if (onMyLocationChangeListener != null) {
                onMyLocationChangeListener.onMyLocationChange(location);
            }
        }
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }
}
