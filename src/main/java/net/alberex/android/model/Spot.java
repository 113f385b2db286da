/*
 * Describes a point of interest on the map, such as a store or a gas station, parsed from backend
 * JSON by fromJSON. It implements MapMarker by supplying a title, a position and a type-based
 * icon. It implements IndexedModel by using its location id as the index and copying text fields
 * in copyValuesFrom. Because the LatLng position is transient, custom writeObject and readObject
 * hooks serialize its two coordinates by hand.
 */
package net.alberex.android.model;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import net.alberex.android.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Spot implements MapMarker, Serializable, IndexedModel {

    public enum Type {
        alberexStore, gasStation, none
    }

    private String mAddress;
    private String mCity;
    private String mDescription;
    private String mImageURL;
    private String mTitle;
    private String mZipCode;
    private Type mType;
    private int mId;
    private transient LatLng mPosition;

    public Spot(LatLng position, Type type) {
        mPosition = position;
        mType = type;
    }

    private void writeObject (ObjectOutputStream out) throws IOException {
        // Default fields are written first, then latitude and longitude; readObject must read them
        // in exactly this order. A null position throws NullPointerException here.
        out.defaultWriteObject();
        out.writeDouble(mPosition.latitude);
        out.writeDouble(mPosition.longitude);
    }

    private void readObject (ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Java evaluates arguments left to right, so the first double read becomes the latitude,
        // matching writeObject.
        mPosition = new LatLng(in.readDouble(), in.readDouble());
    }



    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        this.mAddress = address;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        this.mCity = city;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public String getImageURL() {
        return mImageURL;
    }

    public void setImageURL(String imageURL) {
        this.mImageURL = imageURL;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public float getXOffset() {
        // This offset is the same constant for every spot, whatever its type.
        return 0.5f;
    }

    @Override
    public float getYOffset() {
        return 1f;
    }

    @Override
    public int getIconResource() {
        int iconResource;

        // none falls to default and yields -1 instead of a drawable id; a null type makes the
        // switch throw NullPointerException.
        switch(getType()) {
            case alberexStore:
                iconResource = R.drawable.poi_hq;
                break;
            case gasStation:
                iconResource = R.drawable.poi_gas_station;
                break;
            default:
                iconResource = -1;
        }

        return iconResource;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getZipCode() {
        return mZipCode;
    }

    public void setZipCode(String zipCode) {
        this.mZipCode = zipCode;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        this.mPosition = position;
    }

    public Type getType() {
        return mType;
    }

    public void setType(Type type) {
        this.mType = type;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public static Spot fromJSON(JSONObject json) throws JSONException {
        double lat = json.getDouble("lat");
        double lng = json.getDouble("lon");
        LatLng position = new LatLng(lat, lng);

        // Matching is exact and case-sensitive, so any other string, such as GasStation, leaves
        // the type as none.
        String t = json.getString("type");
        Type type = Type.none;
        if(t.equals("alberexStore"))
            type = Type.alberexStore;
        else if(t.equals("gasStation"))
            type = Type.gasStation;
        // Type and position go through the constructor and the remaining fields through setters;
        // each getString throws JSONException if its key is absent.
        Spot spot = new Spot(position, type);
        spot.setAddress(json.getString("address"));
        spot.setCity(json.getString("city"));
        spot.setDescription(json.getString("description"));
        spot.setImageURL(json.getString("imageURL"));
        spot.setTitle(json.getString("title"));
        spot.setZipCode(json.getString("zipCode"));
        // The id comes from the locationId key, and getIndex then returns it.
        spot.setId(json.getInt("locationId"));
        return spot;
    }

    @Override
    public Integer getIndex() {
        return getId();
    }

    @Override
    public void copyValuesFrom(IndexedModel sourceModel) {
        // Throws ClassCastException for a non-Spot source. Only the text fields are copied; id,
        // type and position keep the target's values.
        Spot source = (Spot) sourceModel;
        this.setAddress(source.getAddress());
        this.setCity(source.getCity());
        this.setDescription(source.getDescription());
        this.setImageURL(source.getImageURL());
        this.setTitle(source.getTitle());
        this.setZipCode(source.getZipCode());
    }
}
