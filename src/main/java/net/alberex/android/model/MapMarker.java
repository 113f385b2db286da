/*
 * Supplies a position, title, two float offsets and an icon resource for a marker.
 */
package net.alberex.android.model;

import com.google.android.gms.maps.model.LatLng;

public interface MapMarker {
    LatLng getPosition();

    String getTitle();

    float getXOffset();

    float getYOffset();

    int getIconResource();
}
