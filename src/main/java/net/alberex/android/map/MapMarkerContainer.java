/*
 * Contract for holding map markers: add, clear and draw them through a controller, and route
 * marker clicks.
 */
package net.alberex.android.map;

import com.google.android.gms.maps.model.Marker;

public interface MapMarkerContainer {
  void addMarker(MapMarkerController controller, MapMarkerBase markerController);
  void clear(MapMarkerController controller);
  boolean receiveClick(Marker marker);
  void draw(MapMarkerController controller);
}
