/*
 * Holds one territory shape as an ordered list of latitude/longitude points with a cutout flag and
 * a bounding box that addCoordinate keeps up to date. fromJSON inserts points at their given
 * indexes, then reverses the list when isClockwise reports false. contains checks the bounding box
 * first and then runs an even-odd ray cast.
 */
package net.alberex.android.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Polygon {
    private boolean mIsCutout = false;
    private ArrayList<LatLng> mCoordinates;
    private int mId;
    /**
     * These hold the smallest and largest latitude and longitude, each taken separately, so they
     * form the corners of the bounding box; both stay null until a point is added.
     */
    private LatLng minCoord, maxCoord;

    public Polygon(int id)
    {
        mCoordinates = new ArrayList<LatLng>();
        mId = id;
    }

    public boolean isCutout() {
        return mIsCutout;
    }

    public void setCutout(boolean isCutout) {
        this.mIsCutout = isCutout;
    }

    /**
     * ArrayList insertion shifts later points, and an index above the current size throws, so a
     * JSON index must not exceed the count already added; for example 0 followed by 2 fails.
     */
    public void addCoordinate(int index, LatLng coordinate) {
        mCoordinates.add(index, coordinate);

        if (this.minCoord == null) {
            this.minCoord = coordinate;
        } else {
            this.minCoord = new LatLng(
                    Math.min(this.minCoord.latitude, coordinate.latitude),
                    Math.min(this.minCoord.longitude, coordinate.longitude));
        }

        if (this.maxCoord == null) {
            this.maxCoord = coordinate;
        } else {
            this.maxCoord = new LatLng(
                    Math.max(this.maxCoord.latitude, coordinate.latitude),
                    Math.max(this.maxCoord.longitude, coordinate.longitude));
        }
    }

    public List<LatLng> getCoordinates() {
        return mCoordinates;
    }

    public static Polygon fromJSON(JSONObject json) throws JSONException {
        int id = json.getInt("polygonId");
        boolean isCutout = json.getBoolean("isCutout");
        JSONArray coordinates = json.getJSONArray("coordinates");

        Polygon polygon = new Polygon(id);
        polygon.setCutout(isCutout);

        for (int i = 0; i < coordinates.length(); i++) {
            JSONObject coordinate = coordinates.getJSONObject(i);
            double lat = coordinate.getDouble("lat");
            double lng = coordinate.getDouble("lon");
            int index = coordinate.getInt("index");
            polygon.addCoordinate(index, new LatLng(lat, lng));
        }

        if (!polygon.isClockwise())
            polygon.invert();

        return polygon;
    }

    /**
     * Computes the signed shoelace sum with longitude as x and latitude as y, which is positive
     * when the points run counter-clockwise in that plane. For example, points (lat,lon)
     * (0,0),(0,1),(1,1),(1,0) sum to 2 and return true, and an empty list sums to 0 and returns
     * false.
     */
    public boolean isClockwise()
    {
        int count = mCoordinates.size();
        float area = 0;

        for (int i = 0; i < count; i++) {
            int j = (i + 1) % count;
            area += mCoordinates.get(i).longitude * mCoordinates.get(j).latitude;
            area -= mCoordinates.get(i).latitude * mCoordinates.get(j).longitude;
        }

        return area > 0;
    }

    public void invert() {
        Collections.reverse(mCoordinates);
    }

    /**
     * With no points the bounding box is null, and the first comparison throws
     * NullPointerException.
     */
    public boolean contains(LatLng coordinate)
    {
        if (coordinate.latitude < minCoord.latitude)
            return false;

        if (coordinate.latitude > maxCoord.latitude)
            return false;

        if (coordinate.longitude < minCoord.longitude)
            return false;

        if (coordinate.longitude > maxCoord.longitude)
            return false;

        boolean isInside = false;
        int count = mCoordinates.size();

        for (int i = 0, j = count - 1; i < count; j = i++) {
            double polyX1 = mCoordinates.get(i).longitude;
            double polyX2 = mCoordinates.get(j).longitude;
            double polyY1 = mCoordinates.get(i).latitude;
            double polyY2 = mCoordinates.get(j).latitude;
            double testx = coordinate.longitude;
            double testy = coordinate.latitude;

            // The flag toggles for each edge that straddles the test latitude and crosses it east
            // of the point; the division is safe because straddling edges have different
            // latitudes.
            if ( ((polyY1 > testy) != (polyY2 > testy)) && (testx < (polyX2 - polyX1) * (testy - polyY1) / (polyY2 - polyY1) + polyX1) )
                isInside = isInside ? false : true;
        }

        return isInside;
    }
}
