// Stand-in for Google Play services' CameraUpdate (not available here): a camera move, either to
// a target and zoom or to fit bounds, resolved against the map view's size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = null;
        this.padding = 0;
    }

    CameraUpdate(LatLngBounds bounds, int padding) {
        this.target = null;
        this.zoom = 0;
        this.bounds = bounds;
        this.padding = padding;
    }

    /**
     * Bounds are centred, at the largest zoom that fits them into the view less the padding on
     * each side.
     */
    CameraPosition toCameraPosition(int width, int height, float density) {
        if (bounds == null) {
            return new CameraPosition(target, zoom);
        }
        double west = Projection.x(bounds.southwest.longitude);
        double east = Projection.x(bounds.northeast.longitude);
        double north = Projection.y(bounds.northeast.latitude);
        double south = Projection.y(bounds.southwest.latitude);
        LatLng center = new LatLng(Projection.latitude((north + south) / 2), Projection.longitude((west + east) / 2));

        double worldSize = Projection.worldSize(0, density);
        double zoomX = log2(Math.max(1, width - 2 * padding) / ((east - west) * worldSize));
        double zoomY = log2(Math.max(1, height - 2 * padding) / ((south - north) * worldSize));
        double fit = Math.min(zoomX, zoomY);
        float zoom = (float) fit;
        if (zoom > fit) {
            zoom = Math.nextDown(zoom);
        }
        return new CameraPosition(center, zoom);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
