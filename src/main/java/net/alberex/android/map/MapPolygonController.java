/*
 * Draws the business territories on a GoogleMap as polygons, and each update call first removes
 * every polygon this controller added before. update reads a boolean resource and runs two passes,
 * a fill pass and then a contour pass. When the resource is true, the fill pass builds one outline
 * around the whole world and makes each non-cutout territory polygon a hole in it, so the area
 * outside the territories is shaded. Otherwise each non-cutout polygon is filled on its own.
 */
package net.alberex.android.map;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

import net.alberex.android.CarSharingApplication;
import net.alberex.android.R;
import net.alberex.android.model.Territory;

public class MapPolygonController {
    /**
     * Every polygon either pass put on the map, kept so the next update can remove each one before
     * clearing the list.
     */
    private List<Polygon> mapPolygons;
    private GoogleMap _map;

    public MapPolygonController(GoogleMap map)
    {
        mapPolygons = new ArrayList<Polygon>();
        _map = map;
    }

    public void update()
    {
        /**
         * Remove all previous polygons
         */
        for (Polygon polygon : mapPolygons) {
            polygon.remove();
        }

        mapPolygons.clear();

        boolean drawBorders = CarSharingApplication.currentContext().getResources().getBoolean(R.bool.config_map_territory_invert_fill);

        if (drawBorders) {
            applyMapOverlayPass(true, true);
            applyMapOverlayPass(false, false);

        }
        else {
            applyMapOverlayPass(false, true);
            applyMapOverlayPass(false, false);
        }
    }

    /**
     * A shared options object gets the style, the world outline if asked for, and the holes;
     * polygons that are not holes go to the map separately. The shared options reach the map only
     * when they have outline points, so holes gathered without the world outline are dropped, for
     * example cutouts in any pass where drawBorders is false.
     */
    private void applyMapOverlayPass(boolean drawBorders, boolean isFill)
    {
        PolygonOptions options = new PolygonOptions();
        applyStyle(options, isFill);
        if (drawBorders) {
            applyOverlayBorders(options);
        }
        applyOverlayBusinessTerritory(options, drawBorders, isFill);

        if (options.getPoints().size() > 0) {
            mapPolygons.add(_map.addPolygon(options));
        }
    }

    private void applyStyle(PolygonOptions options, boolean isFill)
    {
        if (isFill) {
            options.fillColor(CarSharingApplication.currentContext().getResources().getColor(R.color.map_overlay_fill));
            // The fill pass draws no edges, so outlines come only from the contour pass below.
            options.strokeWidth(0.0f);
        } else {
            options.strokeColor(CarSharingApplication.currentContext().getResources().getColor(R.color.map_overlay_contour));
            options.strokeWidth(6.0f);
        }
    }

    private void applyOverlayBusinessTerritory(PolygonOptions options, boolean invertPolygons, boolean isFill)
    {
        List<Territory> territoryList = CarSharingApplication.locationDataProvider().getTerritoryList();

        for (Territory territory : territoryList) {
            for (net.alberex.android.model.Polygon polygon : territory.getPolygons()) {
                // This reverses the shared model polygon in place, so the new order stays in the
                // territory list.
                if (!polygon.isClockwise())
                    polygon.invert();

                boolean isHole = polygon.isCutout();

                // When inverted, territories become holes in the world outline and cutouts become
                // separate shapes.
                if (invertPolygons) {
                    isHole = (isHole) ? false : true;
                }

                if (isHole) {
                    options.addHole(polygon.getCoordinates());
                } else {
                    addSeparatePolygon(polygon, isFill);
                }
            }
        }
    }

    private void addSeparatePolygon(net.alberex.android.model.Polygon polygon, boolean isFill)
    {
        PolygonOptions options = new PolygonOptions();
        applyStyle(options, isFill);
        options.addAll(polygon.getCoordinates());
        mapPolygons.add(_map.addPolygon(options));
    }

    private void applyOverlayBorders(PolygonOptions options)
    {
        // Fourteen points on latitudes -89 and 89, spaced 60 degrees of longitude apart, so no
        // edge spans more than 60 degrees; this is the outer ring of the inverted fill.
        ArrayList<LatLng> coordinates = new ArrayList<LatLng>(14);

        coordinates.add(new LatLng(-89, -179.999999));
        coordinates.add(new LatLng(-89, -120));
        coordinates.add(new LatLng(-89, -60));
        coordinates.add(new LatLng(-89, 0));
        coordinates.add(new LatLng(-89, 60));
        coordinates.add(new LatLng(-89, 120));
        coordinates.add(new LatLng(-89, 180));
        coordinates.add(new LatLng(89, 180));
        coordinates.add(new LatLng(89, 120));
        coordinates.add(new LatLng(89, 60));
        coordinates.add(new LatLng(89, 0));
        coordinates.add(new LatLng(89, -60));
        coordinates.add(new LatLng(89, -120));
        coordinates.add(new LatLng(89, -179.999999));

        options.addAll(coordinates);
    }
}
