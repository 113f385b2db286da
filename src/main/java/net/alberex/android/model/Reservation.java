/*
 * Models one car reservation. fromJSON builds it from a backend object, persist and
 * loadFromSharedPreferences round-trip it through the app's shared preferences, and delete clears
 * it and broadcasts the change. Each construction path ends in updateSynchronizedTime, which
 * stores copies of the start, end and open-call times shifted by the current user's local time
 * difference. The public time getters prefer those shifted copies and fall back to the raw dates.
 * copyValuesFrom overwrites an existing instance from another and recomputes the shifted times.
 */
package net.alberex.android.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.alberex.android.CarSharingApplication;
import net.alberex.android.util.Keys;

import org.json.JSONException;
import org.json.JSONObject;

public class Reservation implements IndexedModel {

    private long id;
    private Date startTime;
    private Date openCallSuccessfulTime;
    private Date endTime;
    private int carId;
    private String licensePlate;
    private String fuelCardPin;
    private String openPin;
    private double cost;
    private int drivenDistance;
    private long usageTimeSeconds;
    /**
     * Holds one entry per line of damageDescriptionString; after fromJSON or loading it is never
     * null, since parseDamages returns an empty list for missing text.
     */
    private List<String> damageDescription;
    /**
     * The raw newline-separated text is kept alongside the list because persist stores this
     * string, not the list.
     */
    private String damageDescriptionString;
    private String startAddress;


    /**
     * Times shifted by the current user's local time difference,
     * used for display instead of the times received from the backend.
     */
    private Date _synchronizedEndTime;
    /**
     * These hold the very same Date objects as the raw fields when there is no current user or the
     * difference is zero, so the getters then return the raw values.
     */
    private Date _synchronizedStartTime;
    private Date _synchronizedOpenCallSuccessfulTime;


    public Reservation() {}

    public String getCostFormatted() {
        // Uses Double.toString formatting plus a trailing space: 4.5 becomes "4.5 " and 10 becomes
        // "10.0 ".
        return String.format("%s ", cost);
    }

    public double getCost() {
        return cost;
    }

    public int getDrivenDistance() {
        return drivenDistance;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public Date getStartTime() {
        return _synchronizedStartTime != null
                ? _synchronizedStartTime
                : startTime;
    }

    public Date getOriginalStartTime() {
        return startTime;
    }

    public  Date getOriginalOpenCallSuccessfulTime(){
        return openCallSuccessfulTime;
    }

    public Date getEndTime() {
        return _synchronizedEndTime != null
                ? _synchronizedEndTime
                : endTime;
    }

    public Date getOriginalEndTime() {
        return endTime;
    }

    public Date getLatestStartTime() { // from open call or start time
        // Both candidates come through the shifted getters, so the result is already in display
        // time; it is null only when both the open-call time and the start time are null.
        Date latestStartTime = getOpenCallSuccessfulTime();

        if(latestStartTime == null){
            latestStartTime = getStartTime();
        }

        return latestStartTime;
    }

    public Date getOpenCallSuccessfulTime(){
        return _synchronizedOpenCallSuccessfulTime != null
                ? _synchronizedOpenCallSuccessfulTime
                : openCallSuccessfulTime;
    }

    public int getCarId() {
        return carId;
    }

    public long getId() {
        return id;
    }

    public String getFuelCardPin() {
        return fuelCardPin;
    }

    public String getOpenPin() {
        return openPin;
    }

    public void setFuelCardPin(String fuelCardPin) {
        this.fuelCardPin = fuelCardPin;
    }

    public void setOpenPin(String openPin) {
        this.openPin = openPin;
    }

    public List<String> getDamageDescription() {
        return damageDescription;
    }

    public void setDamageDescription(List<String> damageDescription) {
        this.damageDescription = damageDescription;
    }

    public long getUsageTimeSeconds() { return usageTimeSeconds; }

    public static Reservation fromJSON(JSONObject json) throws JSONException {
        Reservation ret = new Reservation();
        // getString, getInt and getDouble throw JSONException when a key is missing, while the
        // optString calls give an empty string for absent pins.
        ret.startAddress = json.getString("startAddress");
        ret.fuelCardPin = json.optString("fuelCardPin");
        ret.openPin = json.optString("openPin");
        ret.carId = json.getInt("carId");
        ret.cost = json.getDouble("cost");
        ret.drivenDistance = json.getInt("drivenDistance");
        // Read with getInt, so ids parsed here stay within int range even though the field is a
        // long.
        ret.id = json.getInt("reservationId");

        // parse timestamps (seconds -> millis)
        ret.startTime = getDateFromJSON(json, "startTime");
        ret.openCallSuccessfulTime = getDateFromJSON(json, "openCallSuccessfulTime");
        ret.endTime = getDateFromJSON(json, "endTime");
        ret.licensePlate = json.getString("licencePlate");
        ret.damageDescriptionString = json.getString("damageDescription");
        ret.damageDescription = parseDamages(ret.damageDescriptionString);
        ret.usageTimeSeconds = json.optLong("usageTime", 0L);

        // Must come after the timestamps are parsed, since it shifts the raw dates that were just
        // set.
        updateSynchronizedTime(ret);

        return ret;
    }

    @Nullable
    private static Date getDateFromJSON(JSONObject json, String key) throws JSONException {
        // A missing key, JSON null and the literal text null all give null; any other value is
        // taken as seconds, so 1500 becomes new Date(1500000).
        return json.has(key) && json.get(key) != null && (!"null".equals(json.get(key).toString()))
                ? new Date(json.getLong(key) * 1000L)
                :   null;
    }

    public static void updateSynchronizedTime(Reservation reservation){
        // The current user is looked up on every call, so the shift uses whoever is current at
        // that moment; with no user, all three shifted dates equal the raw ones.
        UserAccount user = CarSharingApplication.userDataProvider().getCurrentUser();

        reservation._synchronizedEndTime = getRelativeTime(reservation.endTime, user);
        reservation._synchronizedStartTime = getRelativeTime(reservation.startTime, user);
        reservation._synchronizedOpenCallSuccessfulTime = getRelativeTime(reservation.openCallSuccessfulTime, user);
    }

    public static Date getRelativeTime(Date inputDate, UserAccount usr) {
        long localTimeDifference = usr != null ? usr.getLocalTimeDifference() : 0L;

        // Example: an input of 1000000 ms with a difference of 3600000 gives 4600000 ms. The
        // difference is added as milliseconds and may be negative.
        if (usr == null || localTimeDifference == 0 || inputDate == null) {
            return inputDate; //noop
        } else {
            long mills = inputDate.getTime() + localTimeDifference;
            Date out = new Date(mills);
            return out;
        }

    }

    private static ArrayList<String> parseDamages(String damageString) {
        ArrayList<String> damageList = new ArrayList<>();

        // Null or empty text gives an empty list. String.split drops trailing empty pieces, so
        // "dent\nscratch\n" gives two entries, while a blank line in the middle stays as an empty
        // entry.
        if(damageString != null && !damageString.equals("")) {
            String[] lines = damageString.split("\n");
            for (String line : lines)
                damageList.add(line);
        }

        return damageList;
    }

    /**
     * The unshifted times are stored, since loading shifts them again. The start time must be
     * non-null or this throws; cost is narrowed to float.
     */
    public static void persist(Context context, Reservation reservation) {
        if (context == null | reservation == null)
            throw new IllegalArgumentException("Context and account must not be null");

        // Retrieve preferences
        SharedPreferences sharedPreferences = context.getSharedPreferences(Keys.SHARED_PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Store the values into the preferences
        editor.putLong(Keys.RESERVATION_ID, reservation.getId());
        // End and open-call times are written only when present; loadFromSharedPreferences checks
        // for these keys, so an absent time round-trips as null.
        if (reservation.getOriginalEndTime() != null)
            editor.putLong(Keys.RESERVATION_END_TIME, reservation.getOriginalEndTime().getTime());
        if (reservation.getOriginalOpenCallSuccessfulTime() != null)
            editor.putLong(Keys.RESERVATION_OPEN_CALL_SUCCESSFUL_TIME, reservation.getOriginalOpenCallSuccessfulTime().getTime());
        editor.putLong(Keys.RESERVATION_START_TIME, reservation.getOriginalStartTime().getTime());

        // startAddress is not among the stored values, so a reloaded reservation has a null start
        // address.
        editor.putString(Keys.RESERVATION_LICENSE_PLATE, reservation.getLicensePlate());
        editor.putString(Keys.RESERVATION_PIN, reservation.getFuelCardPin());
        editor.putString(Keys.RESERVATION_OPEN_PIN, reservation.getOpenPin());
        editor.putInt(Keys.RESERVATION_DISTANCE, reservation.getDrivenDistance());
        // Loading widens this back to double, so 12.3 reloads as 12.300000190734863.
        editor.putFloat(Keys.RESERVATION_COST, (float) reservation.getCost());
        editor.putInt(Keys.RESERVATION_CAR_ID, reservation.getCarId());
        editor.putString(Keys.RESERVATION_DAMAGE_DESCRIPTION, reservation.damageDescriptionString);
        editor.putLong(Keys.RESERVATION_USAGE_TIME, reservation.usageTimeSeconds);

        // commit writes synchronously and returns only after the preferences are saved.
        editor.commit();

    }

    public static void delete(Context context) {
        // Retrieve preferences
        SharedPreferences sharedPreferences = context.getSharedPreferences(Keys.SHARED_PREFS_FILE, Context.MODE_PRIVATE);

        // With no stored id, nothing is removed and no broadcast is sent.
        boolean reservationIdExists = sharedPreferences.contains(Keys.RESERVATION_ID);
        if (reservationIdExists) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Remove the stored values from the preferences
            editor.remove(Keys.RESERVATION_CAR_ID);
            editor.remove(Keys.RESERVATION_END_TIME);
            editor.remove(Keys.RESERVATION_ID);
            editor.remove(Keys.RESERVATION_LICENSE_PLATE);
            editor.remove(Keys.RESERVATION_OPEN_CALL_SUCCESSFUL_TIME);
            editor.remove(Keys.RESERVATION_START_TIME);
            editor.remove(Keys.RESERVATION_PIN);
            editor.remove(Keys.RESERVATION_DISTANCE);
            editor.remove(Keys.RESERVATION_COST);
            editor.remove(Keys.RESERVATION_DAMAGE_DESCRIPTION);
            editor.remove(Keys.RESERVATION_USAGE_TIME);
            // This key is reset to 0 rather than removed, unlike the reservation keys above.
            editor.putLong(Keys.USER_RESERVATION_ID, 0);
            editor.commit();
            // Sent only after the commit, so a receiver that reads the preferences sees the
            // cleared state.
            sendReservationUpdatedBroadcast(context);
        }
    }

    public static Reservation loadFromSharedPreferences(Context context) {
        if (context == null)
            throw new IllegalArgumentException("Context must not be null");

        // Retrieve preferences
        SharedPreferences sharedPreferences = context.getSharedPreferences(Keys.SHARED_PREFS_FILE,
                Context.MODE_PRIVATE);

        // Get all stored values, with default values where needed
        long id = sharedPreferences.getLong(Keys.RESERVATION_ID, -1);

        // If there is no stored reservation id, there is no reservation
        if (id == -1) {
            return null;
        }


        // Unlike the end and open-call times, there is no presence check here: a missing key
        // yields a Date at the epoch, not null.
        Date startTime = new Date(sharedPreferences.getLong(Keys.RESERVATION_START_TIME, 0L));

        Date endTime = null;
        if (sharedPreferences.contains(Keys.RESERVATION_END_TIME)) {
            endTime = new Date(sharedPreferences.getLong(Keys.RESERVATION_END_TIME, 0L));
        }

        Date openCallSuccessfulTime = null;
        if (sharedPreferences.contains(Keys.RESERVATION_OPEN_CALL_SUCCESSFUL_TIME)) {
            openCallSuccessfulTime = new Date(sharedPreferences.getLong(Keys.RESERVATION_OPEN_CALL_SUCCESSFUL_TIME, 0L));
        }

        int carId = sharedPreferences.getInt(Keys.RESERVATION_CAR_ID, 0);
        String licensePlate = sharedPreferences.getString(Keys.RESERVATION_LICENSE_PLATE, null);
        String pin = sharedPreferences.getString(Keys.RESERVATION_PIN, null);
        String openPin = sharedPreferences.getString(Keys.RESERVATION_OPEN_PIN, null);
        float cost = sharedPreferences.getFloat(Keys.RESERVATION_COST, 0.0F);
        // Distance defaults to -1 when absent, while carId and cost default to 0.
        int distance = sharedPreferences.getInt(Keys.RESERVATION_DISTANCE, -1);
        String damage = sharedPreferences.getString(Keys.RESERVATION_DAMAGE_DESCRIPTION, null);

        // Create and return the Reservation object
        Reservation out = new Reservation();
        out.id = id;
        out.startTime = startTime;
        out.openCallSuccessfulTime = openCallSuccessfulTime;
        out.endTime = endTime;
        out.carId = carId;
        out.licensePlate = licensePlate;
        out.fuelCardPin = pin;
        out.openPin = openPin;
        out.cost = cost;
        out.drivenDistance = distance;
        out.damageDescriptionString = damage;
        out.usageTimeSeconds = sharedPreferences.getLong(Keys.RESERVATION_USAGE_TIME, 0L);
        out.damageDescription = parseDamages(damage);
        // Must run after the raw dates are assigned, because it reads them.
        updateSynchronizedTime(out);

        return out;
    }


    public static void sendReservationUpdatedBroadcast(Context context) {
        final Intent intent = new Intent();
        intent.setAction(Keys.BROADCAST_RESERVATION_UPDATED);
        // The intent carries only the action and no extras, so it signals a change without
        // carrying any reservation data.
        context.sendBroadcast(intent);
    }

    @Override
    public Integer getIndex() {
        // Narrows the long id to int; ids outside int range would wrap, although fromJSON only
        // produces int-range ids.
        return (int) getId();
    }

    @Override
    public void copyValuesFrom(IndexedModel sourceModel) {
        // Throws ClassCastException if the source is not a Reservation.
        Reservation source = (Reservation) sourceModel;
        this.id = source.id;
        this.startTime = source.startTime;
        this.openCallSuccessfulTime = source.openCallSuccessfulTime;
        this.endTime = source.endTime;
        this.carId = source.carId;
        this.licensePlate = source.licensePlate;
        this.fuelCardPin = source.fuelCardPin;
        this.openPin = source.openPin;
        this.cost = source.cost;
        this.drivenDistance = source.drivenDistance;
        this.damageDescriptionString = source.damageDescriptionString;
        // The damage list is shared with the source rather than duplicated, and startAddress keeps
        // the target's own value.
        this.damageDescription = source.damageDescription;
        this.usageTimeSeconds = source.usageTimeSeconds;
        // The shifted times are recomputed rather than copied, so the target uses the current
        // user's difference.
        updateSynchronizedTime(this);
    }

}
