/*
 * Holds one car as parsed from a JSON object, serves as a map marker and exposes its car id as the
 * index. fromJSON requires lat, lon, carId, fuelLevel and reservationState and fills the other
 * fields from optional keys with defaults. Java serialization stores the fields by default except
 * the position, which writeObject appends as two doubles and readObject rebuilds. copyValuesFrom
 * lets an existing instance take over another car's values in place.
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

public class Car implements Serializable, MapMarker, IndexedModel {

    /**
     * These are the values for mState as read from reservationState; setState accepts any int
     * without checking this range.
     */
    public final static int STATE_FREE = 0;
    public final static int STATE_NOT_RESERVABLE = 1;
    public final static int STATE_RESERVED = 2;
    public final static int STATE_OPENED = 3;

    /**
     * This id is returned as the index and is kept unchanged by copyValuesFrom.
     */
    private int carId;
    /**
     * Marked transient, so default serialization skips it and the two methods below carry it
     * instead.
     */
    transient private LatLng mLocation;
    private String mName;
    private String licensePlate;
    private String refuelPin;
    private String address;
    private String city;
    public Integer vehicleTypeId;
    private String zipCode;
    private int fuelLevel;
    private boolean isClean, isDamaged;
    private int mState = STATE_FREE;
    public boolean isActivatedByHardware = false;

    /**
     * Sets only the position and the name; every other field keeps its default until set, for
     * example fuelLevel 0 and address null.
     */
    public Car(LatLng Location, String name) {
        mLocation = Location;
        mName = name;
    }

    @Override
    public String toString() {
        return getName();
    }

    /**
     * Latitude is written before longitude after the default fields, so readObject must read them
     * in that order; a null position throws here.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeDouble(mLocation.latitude);
        out.writeDouble(mLocation.longitude);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        mLocation = new LatLng(
                in.readDouble(),
                in.readDouble());
    }

    /**
     * A missing lat, lon, carId, fuelLevel or reservationState throws JSONException, while the
     * other keys fall back to defaults.
     */
    public static Car fromJSON(JSONObject o) throws JSONException {
        LatLng position = new LatLng(
                o.getDouble("lat"),
                o.getDouble("lon"));

        // The licence plate also serves as the name passed to the constructor.
        String licensePlate = o.optString("licencePlate",  "EIN_SC13");

        Car car = new Car(position, licensePlate);
        car.setLicensePlate(licensePlate);
        car.setCarId(o.getInt("carId"));
        car.setFuelLevel(o.getInt("fuelLevel"));
        car.setRefuelPin(o.optString("fuelCardPin"));
        car.setState(o.getInt("reservationState"));
        car.setAddress(o.optString("address", "Straße 1"));
        car.setZipCode(o.optString("zipCode", "10625"));
        car.setCity(o.optString("city", "Berlin"));
        car.setClean(o.optBoolean("isClean", true));
        car.setDamaged(o.optBoolean("isDamaged", false));
        // optInt gives 0 for a missing key, so vehicleTypeId is never null after parsing.
        car.vehicleTypeId = o.optInt("vehicleTypeId");
        car.isActivatedByHardware = o.optBoolean("isActivatedByHardware", false);

        return car;
    }

    @Override
    public LatLng getPosition() {
        return mLocation;
    }

    @Override
    public String getTitle() {
        return getName();
    }

    @Override
    public float getXOffset() {
        return 0.5f;
    }

    @Override
    public float getYOffset() {
        return 1.0f;
    }

    @Override
    public int getIconResource() {
        return R.drawable.poi_car;
    }

    public void setPosition(LatLng latLng) {
        mLocation = latLng;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public int getState() {
        return mState;
    }

    public void setState(int newState) {
        mState = newState;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public int getFuelLevel() {
        return fuelLevel;
    }

    public String getRefuelPin() {
        return refuelPin;
    }

    public void setFuelLevel(int fuelLevel) {
        this.fuelLevel = fuelLevel;
    }

    public void setRefuelPin(String refuelPin) {
        this.refuelPin = refuelPin;
    }

    public int getCarId() {
        return carId;
    }

    public void setCarId(int carId) {
        this.carId = carId;
    }

    public boolean isClean() {
        return isClean;
    }

    public void setClean(boolean isClean) {
        this.isClean = isClean;
    }

    public boolean isDamaged() {
        return isDamaged;
    }

    public void setDamaged(boolean isDamaged) {
        this.isDamaged = isDamaged;
    }

    /**
     * With the JSON defaults this gives "Straße 1" on one line and "10625 Berlin" on the next;
     * null parts print as null.
     */
    public String getFormattedAddress() {
        return String.format("%s\n%s %s", getAddress(), getZipCode(), getCity());
    }

    /**
     * carId is autoboxed, so cars with equal ids give equal indexes.
     */
    @Override
    public Integer getIndex() {
        return carId;
    }

    /**
     * Copies everything except carId, name, refuelPin and isActivatedByHardware; the position is
     * copied, so a car that was moved shows where it is now. A source that is not a Car changes
     * nothing.
     */
    @Override
    public void copyValuesFrom(IndexedModel source) {
        if (source instanceof Car) {
            Car car = (Car) source;
            setLicensePlate(car.getLicensePlate());
            setPosition(car.getPosition());
            setFuelLevel(car.getFuelLevel());
            setState(car.getState());
            setAddress(car.getAddress());
            setZipCode(car.getZipCode());
            setCity(car.getCity());
            setClean(car.isClean());
            setDamaged(car.isDamaged());
            // This copies the boxed reference; Integer is immutable, so the two cars stay
            // independent.
            vehicleTypeId = car.vehicleTypeId;
        }
    }
}
