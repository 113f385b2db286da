// Stand-in for Google Play services' Projection (not available here): Web Mercator around the
// camera target; the world is 256 px * density wide at zoom 0 and doubles with each zoom level.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final double centerX;
    private final double centerY;
    private final double worldSize;
    private final int width;
    private final int height;

    Projection(LatLng target, float zoom, int width, int height, float density) {
        this.centerX = x(target.longitude);
        this.centerY = y(target.latitude);
        this.worldSize = worldSize(zoom, density);
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng location) {
        return new Point(
                (int) Math.round(width / 2.0 + (x(location.longitude) - centerX) * worldSize),
                (int) Math.round(height / 2.0 + (y(location.latitude) - centerY) * worldSize));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(
                latitude(centerY + (point.y - height / 2.0) / worldSize),
                longitude(centerX + (point.x - width / 2.0) / worldSize));
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(
                fromScreenLocation(new Point(0, height)),
                fromScreenLocation(new Point(width, 0))));
    }

    static double worldSize(float zoom, float density) {
        return 256 * density * Math.pow(2, zoom);
    }

    // x and y are fractions of the world: 0 at the west / north edge, 1 at the east / south edge.
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double x) {
        return x * 360 - 180;
    }

    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh((0.5 - y) * 2 * Math.PI)));
    }
}
