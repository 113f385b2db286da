/*
 * Models an area made of polygons, where cutout polygons remove parts of the area; contains tests
 * a coordinate against every polygon in the set.
 */
package net.alberex.android.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Territory implements IndexedModel {

    private int mId;
    private Set<Polygon> mPolygons;

    public Territory(int id, Set<Polygon> polygons) {
        mId = id;
        mPolygons = polygons;
    }

    public Set<Polygon> getPolygons() {
        return mPolygons;
    }

    public int getId() {
        return mId;
    }

    public static Territory fromJSON(JSONObject json) throws JSONException {
        int id = json.getInt("territoryId");
        JSONArray array = json.getJSONArray("polygons");
        Set<Polygon> polygons = new HashSet<>();
        for(int i = 0; i < array.length(); i++) {
            Polygon pol = Polygon.fromJSON(array.getJSONObject(i));
            polygons.add(pol);
        }
        return new Territory(id, polygons);
    }

    @Override
    public Integer getIndex() {
        return mId;
    }

    @Override
    public void copyValuesFrom(IndexedModel sourceModel) {
        Territory source = (Territory) sourceModel;
        // Replaces the polygon set by reference and keeps the existing id.
        this.mPolygons = source.mPolygons;
    }

    public boolean contains(LatLng coordinate) {
        // cutout polygons subtract from the count
        int containmentCount = 0;
        for (Polygon polygon : mPolygons) {
            if (polygon.contains(coordinate))
                containmentCount += polygon.isCutout() ? -1 : 1;
        }

        // True only for a positive count: a point inside one normal polygon and one cutout gives 0
        // and false, while a point inside two normal polygons and one cutout gives 1 and true.
        return !(containmentCount <= 0);
    }
}
