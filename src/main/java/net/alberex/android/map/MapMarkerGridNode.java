package net.alberex.android.map;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * One grid cell. It shows its single marker, or one cluster marker when it holds several.
 */
public class MapMarkerGridNode {
    // May be set to true to make this marker be positioned exactly in the grid
    public boolean forceSnapLocation;
    private ArrayList<MapMarkerBase> _clusterItems = new ArrayList<>();
    private MapMarkerGrid.MapMarkerGridPosition _gridPosition;
    private MapMarkerCluster _clusterMarker;

    public MapMarkerGridNode(MapMarkerGrid.MapMarkerGridPosition gridPosition) {
        _gridPosition = gridPosition;
    }

    public List<MapMarkerBase> getMarkersToCluster() {
        return _clusterItems;
    }

    public MapMarkerGrid.MapMarkerGridPosition getGridPosition() {
        return _gridPosition;
    }

    /**
     * Returns null when the node is empty, or when it holds several items and draw has not yet
     * built a cluster marker.
     */
    public MapMarkerBase getShownMarker() {
        if (_clusterItems.size() == 1)
            // Return the first available model marker
            return _clusterItems.get(0);
        else
            // Otherwise return cluster marker
            return _clusterMarker;
    }

    public void add(MapMarkerBase markerController) {
        _clusterItems.add(markerController);
    }

    public void draw(MapMarkerController markerController) {
        int count = _clusterItems.size();
        if (count == 0)
            return;

        MapMarkerBase representativeMarker;
        // A single marker keeps its own position unless forceSnapLocation is set; a cluster always
        // snaps to the cell center.
        boolean snap = forceSnapLocation;

        // A cluster marker from an earlier draw is replaced below, so it leaves the map first.
        if (_clusterMarker != null)
            markerController.removeMarker(_clusterMarker);

        if (count == 1) {
            // Only one marker
            _clusterMarker = null;
            representativeMarker = _clusterItems.get(0);
        } else {
            // Multiple markers: show a cluster marker snapped to the cell center
            _clusterMarker = createClusterMarker(markerController, _clusterItems);
            representativeMarker = _clusterMarker;
            snap = true;
        }

        if (snap)
            representativeMarker.setOverridePosition(_gridPosition.getLocationOnMapSnappedToCellCenter(markerController.map()));
        else
            representativeMarker.clearPositionOverride();

        // Hide no longer used markers
        hide(markerController, representativeMarker);

        // Add representative marker to map
        markerController.addMarker(representativeMarker);
    }

    /**
     * Takes every marker except the representative off the map, so each cell shows at most one
     * marker.
     */
    private void hide(MapMarkerController markerController, MapMarkerBase representativeMarker) {
        if (_clusterMarker != null && _clusterMarker != representativeMarker) {
            markerController.removeMarker(_clusterMarker);
            _clusterMarker = null;
        }

        for (MapMarkerBase item : _clusterItems) {
            if (item != representativeMarker)
                markerController.removeMarker(item);
        }
    }

    public void clear(MapMarkerController markerController) {
        // Passing null removes all items and the cluster marker before the list is reset.
        hide(markerController, null);
        _clusterItems = new ArrayList<>();
    }

    public boolean isEmpty() {
        return (_clusterItems.size() == 0);
    }

    @Nullable
    private MapMarkerCluster createClusterMarker(MapMarkerController markerController, List<MapMarkerBase> markersToCluster) {
        if (markersToCluster == null || markersToCluster.size() == 0)
            return null;

        return new MapMarkerCluster(markerController, this);
    }

    /**
     * Throws on an empty node, so callers check isEmpty first.
     */
    public MapMarkerBase getMarkerSample() throws IndexOutOfBoundsException {
        return _clusterItems.get(0);
    }
}
