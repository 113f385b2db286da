/*
 * Places markers in screen-space cells whose odd rows are shifted by half a cell, so each cell has
 * six neighbours. The grid is anchored at the screen point of the first marker added after a
 * clear. addMarker turns a marker's location into a cell and walks a spiral of cells outward until
 * one accepts it: an empty cell, or, when clustering is on, a cell whose markers are similar. draw
 * then lets each node show its single marker or a cluster. clear() empties every node but keeps
 * their shown markers, so clicks on markers just taken off the map can still be answered.
 */
package net.alberex.android.map;

import android.app.Activity;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.SparseArray;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;

import net.alberex.android.CarSharingApplication;
import net.alberex.android.R;

public class MapMarkerGrid implements MapMarkerContainer {
    /**
     * Cell sizes are in pixels: the configured value times the display density, so 40 at density
     * 2.0 gives 80.
     */
    final int _cellWidth;
    final int _cellHeight;
    final float _overstepThreshold;
    final float _minZoomForClustering;
    /**
     * Nodes are keyed by MapMarkerGridPosition.getHash().
     */
    private SparseArray<MapMarkerGridNode> _nodeList = new SparseArray<>();
    /**
     * Null after construction and after clear(); the first addMarker sets it, and positions
     * measure their offsets from it.
     */
    private Point _gridReferencePosition;
    private ArrayList<MapMarkerBase> _mapMarkerDiscardCacheList;

    public MapMarkerGrid() {
        Activity activity = CarSharingApplication.currentActivity();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();

        _cellWidth = (int) (CarSharingApplication.currentContext().getResources().getInteger(R.integer.config_map_marker_cell_width) * metrics.density);
        _cellHeight = (int) (CarSharingApplication.currentContext().getResources().getInteger(R.integer.config_map_marker_cell_height) * metrics.density);
        _overstepThreshold = Float.valueOf(CarSharingApplication.currentContext().getResources().getString(R.string.config_map_marker_overstep_threshold));
        _minZoomForClustering = Float.valueOf(CarSharingApplication.currentContext().getResources().getString(R.string.config_map_marker_min_zoom_for_clustering));
    }

    /**
     * Clustering needs both the resource flag and a zoom at or below its own threshold, the same
     * kind of test the controller uses for the grid.
     */
    private boolean isClusteringEnabled(MapMarkerController markerController) {
        return (CarSharingApplication.currentContext().getResources().getBoolean(R.bool.config_map_marker_clustering_enabled) && (markerController.map().getCameraPosition().zoom <= _minZoomForClustering));
    }

    @Override
    public void addMarker(MapMarkerController markerController, MapMarkerBase markerView) {
        LatLng markerLocation = markerView.getLocation();
        // The first marker's own screen point becomes the origin, so that marker lands in cell
        // (0,0).
        if (_gridReferencePosition == null)
            _gridReferencePosition = markerController.map().getProjection().toScreenLocation(markerLocation);

        MapMarkerGridPosition gridPosition = new MapMarkerGridPosition(markerController.map(), markerLocation, getGridReferencePosition());
        MapMarkerGridSpiralStepper stepper = new MapMarkerGridSpiralStepper(gridPosition);
        // At most 256 cells are tried; a marker no cell accepts within those steps is not placed
        // in any node.
        for (int i = 0; i < 256; ++i) {
            MapMarkerGridPosition spiralPosition = stepper.stepAndGetNextNodeInSpiral();

            int spiralPositionHash = spiralPosition.getHash();
            MapMarkerGridNode node = _nodeList.get(spiralPositionHash);
            // A node is created for every probed cell, even one that rejects the marker; an empty
            // node draws nothing.
            if (node == null) {
                node = new MapMarkerGridNode(spiralPosition);
                _nodeList.put(spiralPositionHash, node);
            }

            if (canAddToNode(markerController, markerView, node)) {
                node.add(markerView);
                // Cleared so a single marker keeps its true position; node.draw still snaps to the
                // cell when the node holds several markers.
                node.forceSnapLocation = false;

                break;
            }
        }
    }

    /**
     * An empty node accepts any marker; a filled one accepts only while clustering is on and the
     * marker and the node's first marker each call the other similar.
     */
    private boolean canAddToNode(MapMarkerController markerController, MapMarkerBase marker, MapMarkerGridNode node) {
        boolean canAdd = true;

        if (!node.isEmpty())
            if (isClusteringEnabled(markerController)) {
                // node is not empty; check if it's marker is similar
                MapMarkerBase sample = node.getMarkerSample();

                // check both directions (sample -> marker and marker -> sample) of similarity
                if (!marker.isSimilar(sample) || !sample.isSimilar(marker))
                    canAdd = false;
            } else
                canAdd = false;

        return canAdd;
    }

    @Override
    public void draw(MapMarkerController markerController) {
        for (int i = 0; i < _nodeList.size(); ++i) {
            Integer key = _nodeList.keyAt(i);
            MapMarkerGridNode node = _nodeList.get(key);

            node.draw(markerController);
        }
    }

    /**
     * Clears all content from the marker grid and removes all map markers from the map
     */
    @Override
    public void clear(MapMarkerController markerController) {
        // Keep the currently shown markers so that clicks on removed markers can still be handled
        _mapMarkerDiscardCacheList = new ArrayList<>(_nodeList.size());
        // The shown marker is the node's only item, or else its cluster marker, which stays null
        // until the node has drawn more than one item.
        for (int i = 0; i < _nodeList.size(); ++i) {
            Integer key = _nodeList.keyAt(i);
            MapMarkerGridNode node = _nodeList.get(key);

            MapMarkerBase shownMarker = node.getShownMarker();
            if (shownMarker != null)
                _mapMarkerDiscardCacheList.add(shownMarker);

            node.clear(markerController);
        }

        // A fresh array and a null reference make the next addMarker anchor the grid anew.
        _nodeList = new SparseArray<>();
        _gridReferencePosition = null;
    }

    /**
     * Current nodes are searched before discarded markers, and false is returned when no marker
     * owns the click, so the map handles it.
     */
    @Override
    public boolean receiveClick(Marker consumer) {
        // Each node's shown marker is asked in turn, and the first owner's onClick result is
        // returned; a null marker skips this loop but still reaches the discard cache.
        if (consumer != null) {
            for (int i = 0; i < _nodeList.size(); ++i) {
                Integer key = _nodeList.keyAt(i);
                MapMarkerGridNode node = _nodeList.get(key);

                MapMarkerBase markerController = node.getShownMarker();
                if (markerController.isOwningMarker(consumer)) {
                    return markerController.onClick();
                }
            }
        }

        // Search cache list for non-current markers:
        if (_mapMarkerDiscardCacheList != null) {
            // These markers were on the map just before the last clear(), so a click racing the
            // redraw still finds its owner.
            for (MapMarkerBase markerController : _mapMarkerDiscardCacheList) {
                if (markerController.isOwningMarker(consumer))
                    return markerController.onClick();
            }
        }

        // Let click pass if it was not handled
        return false;
    }

    public Point getGridReferencePosition() {
        return _gridReferencePosition;
    }

    /**
     * Decides whether a marker lying near the edge of its cell points toward an occupied
     * neighbour. Example: cell width 80, marker 20 px right of the cell point; 20 exceeds 80/8 =
     * 10, so it counts as on the edge. The neighbour at offset {1,0} has direction (1,0), the
     * cosine is 1.0, and with a threshold of 0.7 the result is true.
     */
    private boolean isTooCloseToOccupiedCell(MapMarkerController markerController, MapMarkerBase marker) {
        LatLng markerLocation = marker.getLocation();
        // Get grid position at marker location
        MapMarkerGridPosition gridPosition = new MapMarkerGrid.MapMarkerGridPosition(markerController.map(), markerLocation, getGridReferencePosition());
        Projection projection = markerController.map().getProjection();
        Point markerScreenPosition = projection.toScreenLocation(markerLocation);
        Point cellCenterScreenPosition = gridPosition.getScreenPositionOnMapSnappedToCellCenter();
        float cellCenterToMarkerDeltaX = markerScreenPosition.x - cellCenterScreenPosition.x;
        float cellCenterToMarkerDeltaY = markerScreenPosition.y - cellCenterScreenPosition.y;

        // Select only markers near edges
        boolean isMarkerOnCellEdge = (Math.abs(cellCenterToMarkerDeltaX) > _cellWidth / 8 || Math.abs(cellCenterToMarkerDeltaY) > _cellHeight / 8);
        // Markers within an eighth of a cell of the point on both axes never count as too close.
        if (isMarkerOnCellEdge) // Cell is not too close if the marker is not really "overstepping"
        {
            // Adjacent cell offsets plus their directions from the cell center
            int[][] adjacentCellGridOffsetList =
                    {
                            {0, -1},
                            {1, -1},
                            {1, 0},
                            {1, 1},
                            {0, 1},
                            {-1, 0},
                    };
            // Each direction pairs by index with the offset above; 0.866025 is sin 60°, so the
            // vectors have length 1 and lie 60° apart.
            float[][] adjacentCellDirectionNormalList =
                    {
                            {-0.5F, -0.866025F}, // Use directions normalized to length 1 for fast dot product after
                            {0.5F, -0.866025F},
                            {1, 0},
                            {0.5F, 0.866025F},
                            {-0.5F, 0.866025F},
                            {-1, 0},
                    };

            // For each adjacent cell: Check if the selected marker oversteps by far enough to be put in that cell instead
            for (int i = 0; i < 6; i++) {
                // Calculate index of adjacent cell
                int nodeIdx = gridPosition.getMovedPosition(adjacentCellGridOffsetList[i][0], adjacentCellGridOffsetList[i][1]).getHash();

                // Keep next steps simpler by checking this first
                MapMarkerGridNode adjacentNode = _nodeList.get(nodeIdx);
                // Cells with no markers cannot be overstepped into.
                if (adjacentNode == null || adjacentNode.isEmpty())
                    continue;

                // Normalize calling-cell-to-marker-delta
                float cellCenterToMarkerDelta = (float) Math.sqrt(cellCenterToMarkerDeltaX * cellCenterToMarkerDeltaX + cellCenterToMarkerDeltaY * cellCenterToMarkerDeltaY);
                // The length is positive here because the edge test required a delta above zero on
                // at least one axis.
                float cellCenterToMarkerNormalX = cellCenterToMarkerDeltaX / cellCenterToMarkerDelta;
                float cellCenterToMarkerNormalY = cellCenterToMarkerDeltaY / cellCenterToMarkerDelta;

                // Dot product of cell-center-to-marker direction and direction to the adjacent cell (cosine of the angle between them)
                float markerToCellDirectionDotAdjecentCellDirection = adjacentCellDirectionNormalList[i][0] * cellCenterToMarkerNormalX + adjacentCellDirectionNormalList[i][1] * cellCenterToMarkerNormalY;
                // The dot product of two unit vectors is the cosine of their angle, so a higher
                // threshold demands closer alignment with the neighbour.
                if (markerToCellDirectionDotAdjecentCellDirection >= _overstepThreshold)
                    return true;
            }
        }

        return false;
    }

    /**
     * An inner class, so it reads the enclosing grid's cell size and reference point.
     */
    public class MapMarkerGridPosition {
        public int x;
        public int y = 0;

        public MapMarkerGridPosition(int x, int y) {
            this.x = x;
            this.y = y;
        }

        /**
         * Example: with 80x60 cells and a relative offset of (100, 70), the row is 70/60 = 1,
         * which is odd, so x becomes 140 and the column is 140/80 = 1, giving (1,1). Integer
         * division truncates toward zero, so a relative y of -30 still falls in row 0.
         */
        public MapMarkerGridPosition(GoogleMap map, LatLng locationOnMap, Point referenceScreenPosition) {
            Projection projection = map.getProjection();
            Point screenPositionOnMap = projection.toScreenLocation(locationOnMap);
            Point relativeScreenPosition = new Point();
            relativeScreenPosition.x = screenPositionOnMap.x - referenceScreenPosition.x;
            relativeScreenPosition.y = screenPositionOnMap.y - referenceScreenPosition.y;

            y = relativeScreenPosition.y / _cellHeight;
            if (isOdd(y))
                relativeScreenPosition.x += _cellWidth / 2;
            x = relativeScreenPosition.x / _cellWidth;
        }

        public MapMarkerGridPosition(MapMarkerGridPosition nodeIndex) {
            this.x = nodeIndex.x;
            this.y = nodeIndex.y;
        }

        /**
         * Moving an odd number of rows shifts x by one to keep the staggered layout: from (2,0) an
         * offset of (0,1) gives (3,1), and from (2,1) it gives (1,2).
         */
        public MapMarkerGridPosition getMovedPosition(int x, int y) {
            if (y != 0 && isOdd(y)) {
                // Whenever moving an odd number of rows, shift x based on parity
                if (isOdd(this.y)) // From odd
                    x += -1;
                else // From even
                    x += 1;
            }

            return new MapMarkerGridPosition(this.x + x, this.y + y);
        }

        /**
         * Reverses the constructor's offset: for (1,1) with 80x60 cells and the reference at
         * (0,0), y is 60 and x is 80 - 40 = 40.
         */
        public Point getScreenPositionOnMapSnappedToCellCenter() {
            Point referenceScreenPosition = getGridReferencePosition();
            Point screenPositionOnMap = new Point();
            screenPositionOnMap.y = y * _cellHeight + referenceScreenPosition.y;
            screenPositionOnMap.x = x * _cellWidth + referenceScreenPosition.x;
            if (isOdd(y))
                screenPositionOnMap.x -= _cellWidth / 2;

            return screenPositionOnMap;
        }

        public LatLng getLocationOnMapSnappedToCellCenter(GoogleMap map) {
            Projection projection = map.getProjection();
            Point screenPositionOnMap = getScreenPositionOnMapSnappedToCellCenter();

            return projection.fromScreenLocation(screenPositionOnMap);
        }

        /**
         * Example: (3,-2) gives 53 + 48*1000 = 48053; keys stay distinct only while x + 50 stays
         * between 0 and 999.
         */
        public Integer getHash() {
            return x + 50 + (y + 50) * 1000;
        }

        private boolean isOdd(int n) {
            // Works for negative rows in two's complement as well: -3 & 1 is 1.
            return (n & 1) > 0;
        }
    }
}
