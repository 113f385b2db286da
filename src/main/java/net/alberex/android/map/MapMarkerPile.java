package net.alberex.android.map;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;

/**
 * Container without clustering: every marker is drawn at its own position, with no overlap
 * handling.
 */
public class MapMarkerPile implements MapMarkerContainer {
    private ArrayList<MapMarkerBase> _markerList = new ArrayList<>();

    @Override
    public void addMarker(MapMarkerController markerController, MapMarkerBase markerView) {
        _markerList.add(markerView);
    }

    @Override
    public void draw(MapMarkerController markerController) {
        for (MapMarkerBase controller : _markerList) {
            markerController.addMarker(controller);
        }
    }

    @Override
    public void clear(MapMarkerController markerController) {
        // Markers come off the map and the list is dropped, so clicks find nothing until the pile
        // is refilled.
        for (MapMarkerBase marker : _markerList) {
            markerController.removeMarker(marker);
        }
        _markerList = new ArrayList<>();
    }

    @Override
    public boolean receiveClick(Marker consumer) {
        // The first marker that owns the clicked map marker handles it; false is returned when none
        // does, so the map handles it.
        for (MapMarkerBase markerController : _markerList) {
            if (markerController.isOwningMarker(consumer))
                return markerController.onClick();
        }

        // Let click pass if it was not handled
        return false;
    }
}
