/*
 * Builds map markers for the cars and spots in and around the visible region and hands them to one
 * of two containers, chosen on each update() from a resource flag and the camera zoom: a pile that
 * shows every marker, or a grid that merges nearby markers. update() clears the old container,
 * replaces it only when the mode changes, refills it from the car and spot providers, then has it
 * draw. Drawing goes back through addMarker and removeMarker, which pass markers to the shared
 * animation handler. Marker clicks on the map are routed to whichever container is current.
 */
package net.alberex.android.map;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

import javax.inject.Inject;

import net.alberex.android.CarSharingApplication;
import net.alberex.android.R;
import net.alberex.android.global.LocationDataProvider;
import net.alberex.android.model.Car;
import net.alberex.android.model.Spot;

public class MapMarkerController {
    @Inject
    protected LocationDataProvider locationDataProvider;
    /**
     * Stays null until the first update(); the click listener set in the constructor reads it.
     */
    MapMarkerContainer _markerContainer;

    private MapMarkerImageCache _markerImageCache = new MapMarkerImageCache();
    /**
     * Starting at None makes the first update() always differ from the chosen mode, so a container
     * is created then.
     */
    private MarkerContainerMode _containerMode = MarkerContainerMode.None;
    private MapMarkerAnimationHandler _animationHandler = new MapMarkerAnimationHandler();
    final float _minZoomForGrid;
    private GoogleMap _map;

    /**
     * The grid is used only when the resource flag is set and the zoom is at or below the
     * threshold; with a threshold of 14, zoom 12 gives the grid and zoom 15 gives the pile.
     */
    private boolean isGridEnabled() {
        return (CarSharingApplication.currentContext().getResources().getBoolean(R.bool.config_map_marker_grid_enabled) && (_map.getCameraPosition().zoom <= _minZoomForGrid));
    }

    public GoogleMap map() {
        return _map;
    }

    public MapMarkerController(GoogleMap map) {
        // Injection runs first so that locationDataProvider is set before any update() refills
        // spots.
        CarSharingApplication.getComponent().inject(this);

        _map = map;
        _map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                return _markerContainer.receiveClick(marker);
            }
        });
        _map.setOnMarkerDragListener(null);

        // The threshold is stored as a string resource, so text that is not a number throws
        // NumberFormatException here.
        _minZoomForGrid = Float.valueOf(CarSharingApplication.currentContext().getResources().getString(R.string.config_map_marker_min_zoom_for_grid));
    }

    public MapMarkerImageCache markerImageCache() {
        return _markerImageCache;
    }

    public void update() {
        // Clearing comes before the mode check, so the old container's markers leave the map even
        // when that container is replaced below.
        if (_markerContainer != null)
            _markerContainer.clear(this);

        MarkerContainerMode newContainerMode = null;
        if (isGridEnabled()) {
            newContainerMode = MarkerContainerMode.Grid;
        } else {
            newContainerMode = MarkerContainerMode.Pile;
        }

        // When the mode is unchanged, the same container object is reused, already emptied by
        // clear().
        if (_containerMode != newContainerMode) {
            _containerMode = newContainerMode;

            switch (_containerMode) {
                case Pile:
                    _markerContainer = new MapMarkerPile();
                    break;
                case Grid:
                    _markerContainer = new MapMarkerGrid();
                    break;
            }
        }

        refillMarkerCollectionCars();
        refillMarkerCollectionSpots();

        // Drawing waits until both refills are done, so the container holds cars and spots
        // together before anything is shown.
        _markerContainer.draw(this);
    }

    /**
     * A new marker object is made for each car inside the expanded area on every update.
     */
    private void refillMarkerCollectionCars() {
        List<Car> carList = CarSharingApplication.carDataProvider().getAllCars();
        for (Car car : carList) {
            if (!isWithinVisibleArea(car.getPosition()))
                continue;

            MapMarkerBase marker = new MapMarkerCar(this, car);
            _markerContainer.addMarker(this, marker);
        }
    }

    private void refillMarkerCollectionSpots() {
        List<Spot> spotList = locationDataProvider.getSpotList();
        for (Spot spot : spotList) {
            if (!isWithinVisibleArea(spot.getPosition()))
                continue;

            MapMarkerSpot marker = new MapMarkerSpot(this, spot);
            _markerContainer.addMarker(this, marker);
        }
    }

    /**
     * Markers that report themselves as not visible never reach the animation handler, while
     * removeMarker has no such check.
     */
    public void addMarker(MapMarkerBase marker) {
        if (!marker.isVisibleOnMap())
            return;

        _animationHandler.addMarker(marker);
    }

    public void removeMarker(MapMarkerBase marker) {
        _animationHandler.removeMarker(marker);
    }

    /**
     * Each half-span of the visible bounds is stretched by 25% around the centre; with visible
     * latitudes 48.0 to 48.2, the centre is 48.1 and the half-span 0.1 becomes 0.125, so latitudes
     * from 47.975 to 48.225 are accepted.
     */
    public boolean isWithinVisibleArea(LatLng location) {
        // Get lat/lng bounds area
        LatLngBounds bounds = _map.getProjection().getVisibleRegion().latLngBounds;

        // Make bounds slightly larger (by 25%)
        LatLng center = bounds.getCenter();
        LatLng targetHalfSpan = new LatLng(
                Math.abs(bounds.northeast.latitude - center.latitude) * 1.25,
                Math.abs(bounds.northeast.longitude - center.longitude) * 1.25);
        // The builder's bounds span exactly the two corner points included below.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(new LatLng(
                center.latitude - targetHalfSpan.latitude,
                center.longitude - targetHalfSpan.longitude));
        builder.include(new LatLng(
                center.latitude + targetHalfSpan.latitude,
                center.longitude + targetHalfSpan.longitude));
        LatLngBounds expandedBounds = builder.build();

        // Check if marker position is within expanded bounds
        return expandedBounds.contains(location);
    }

    /**
     * None is only the starting value; update() never chooses it.
     */
    private enum MarkerContainerMode {
        Grid,
        Pile,
        None
    }

}
