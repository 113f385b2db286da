// Stand-in for Google Play services' Marker (not available here): a marker on the map, keeping
// its options' values and its alpha; remove() takes it off the map's list.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private final LatLng position;
    private final BitmapDescriptor icon;
    private final boolean draggable;
    private float alpha = 1.0f;

    /**
     * Called by the map, which passes the list it keeps its markers in.
     */
    public Marker(MarkerOptions options, List<Marker> owner) {
        this.owner = owner;
        this.position = options.position;
        this.icon = options.icon;
        this.draggable = options.draggable;
    }

    public void remove() {
        owner.remove(this);
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }
}
