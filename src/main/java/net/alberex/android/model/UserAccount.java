/*
 * Holds the signed-in user's account and moves it between three forms: server JSON, one Gson
 * string in shared preferences, and an older layout with one preference key per field.
 * loadFromSharedPrefs reads the Gson string first and uses the per-field keys only when that
 * string is missing. persist writes only the Gson string, and delete removes both forms. fromJSON
 * works out the server time and the local clock offset. copyValuesFrom merges a fresh account into
 * this one and clears the cached verification-state array so that getVerificationStates splits the
 * string again.
 */
package net.alberex.android.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Date;

import net.alberex.android.util.Keys;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account of the signed-in user. It is stored as one Gson JSON string under "current_user" in
 * "alberex_shared_prefs"; older per-field keys are still read when that string is absent.
 */
public class UserAccount implements Serializable, IndexedModel {

    /**
     * Preference key for the Gson form; persist writes only this key, while delete also clears the
     * per-field keys.
     */
    private static final String SHARED_PREFS_CURRENT_USER = "current_user";

    private int userId;
    private Person person;
    private long reservationId = 0;
    private int tariff = 0;
    private boolean isAccountActive = true;
    private String accessToken = null;
    private long serverTime = 0;
    /**
     * Device clock minus server clock minus an assumed 3000 ms network delay, in milliseconds;
     * fromJSON sets it.
     */
    private long localTimeDifference = 0;
    private int vehicleCountActive = 0;
    private boolean isBlocked;
    private boolean isActive;
    private boolean isDriverLicenceVerified;
    private boolean isVerificationPending;
    private String verificationStates;

    /**
     * Transient, so Gson and Java serialization skip it and it is rebuilt on demand; anything that
     * replaces verificationStates must null it, as copyValuesFrom does.
     */
    private transient CharSequence[] cachedVerificationStateSegments;

    private float bonusMeters;

    /**
     * Splits on single spaces, so "a b" gives ["a","b"] and "a  b" gives ["a","","b"]; null or
     * empty gives a new empty array. Later calls return the same cached array, so changing its
     * elements changes what later calls see.
     */
    public CharSequence[] getVerificationStates() {
        if (TextUtils.isEmpty(verificationStates)) {
            return new String[0];
        } else {
            if (cachedVerificationStateSegments == null) {
                cachedVerificationStateSegments = verificationStates.split(" ");
            }

            return cachedVerificationStateSegments;
        }
    }

    /**
     * Linear scan with content equality; a null state never matches because split never yields
     * null segments.
     */
    public boolean hasState(CharSequence state) {
        boolean result = false;
        CharSequence[] states = getVerificationStates();
        for(int i=0, length = states.length; i < length; i++) {
            if (TextUtils.equals(state, states[i])) {
                result = true;
                break;
            }
        }

        return result;
    }

    public float bonusMeters() {
        return bonusMeters;
    }

    public Person getPerson() {
        return person;
    }

    public int getUserId() {
        return userId;
    }

    public void setReservationId(long reservationId) {
        this.reservationId = reservationId;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public long getLocalTimeDifference() {
        return localTimeDifference;
    }

    public void setLocalTimeDifference(long localTimeDifference) {
        this.localTimeDifference = localTimeDifference;
    }

    /**
     * Narrowing cast keeps only the low 32 bits, so an id above Integer.MAX_VALUE wraps.
     */
    public int getReservationId() {
        return (int) reservationId;
    }

    public int getTariff() {
        return tariff;
    }

    public boolean isAccountActive() {
        return isAccountActive;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public UserAccount(int userId, Person person) {
        this.userId = userId;
        this.person = person;
    }

    /**
     * Used only by the per-field loader, which also sets tariff and the active flag.
     */
    private UserAccount(int userId, Person person, int tariff, boolean isAccountActive) {
        this.userId = userId;
        this.person = person;
        this.isAccountActive = isAccountActive;
        this.tariff = tariff;
    }

    /**
     * The id is set before persisting so that the stored account points at the reservation stored
     * next.
     */
    public void storeActiveReservation(Context context, Reservation reservation) {
        setReservationId(reservation.getId());

        UserAccount.persist(context, this);
        Reservation.persist(context, reservation);
    }

    public int getVehicleCountActive() {
        return vehicleCountActive;
    }

    /** BEGIN storing user account by using shared preferences */

    public static UserAccount get(Context context)
    {
        UserAccount account;

        account = loadFromSharedPrefs(context);

        return account;
    }

    private static UserAccount loadFromSharedPrefs(Context context) {
        UserAccount account;

        if (context == null) {
            throw new IllegalArgumentException("Context must not be null");
        }

        // Shared preferences file named in Keys; persist and delete use the same file.
        SharedPreferences prefs = context.getSharedPreferences(Keys.SHARED_PREFS_FILE, Context.MODE_PRIVATE);
        String serialized = prefs.getString(SHARED_PREFS_CURRENT_USER, null);

        // When the Gson string exists, it wins and any per-field keys are ignored.
        if (serialized != null) {
            account = new Gson().fromJson(serialized, UserAccount.class);
        } else {
            int id = prefs.getInt(Keys.USER_ID, -1);

            // -1 is the "no user stored" marker, so get returns null and callers must handle that.
            if (id == -1) {
                account = null;
            } else {
                // Missing keys default to empty names, a null mail address and token, zero times
                // and tariff, and an active account.
                String firstName = prefs.getString(Keys.USER_FIRST_NAME, "");
                String lastName = prefs.getString(Keys.USER_LAST_NAME, "");
                String mailAddress = prefs.getString(Keys.USER_MAIL_ADDRESS, null);
                String accessToken = prefs.getString(Keys.USER_ACCESS_TOKEN, null);
                long serverTime = prefs.getLong(Keys.USER_SERVER_TIME, 0);
                long localTimeDifference = prefs.getLong(Keys.USER_LOCAL_TIME_DIFFERENCE, 0);
                int tariff = prefs.getInt(Keys.USER_TARIFF, 0);
                boolean isAccountActive = prefs.getBoolean(Keys.USER_ACCOUNT_ACTIVE, true);
                long reservationId = prefs.getLong(Keys.USER_RESERVATION_ID, 0);

                Person person = new Person(firstName, lastName, mailAddress);
                account = new UserAccount(id, person, tariff, isAccountActive);
                account.setAccessToken(accessToken);
                account.setReservationId(reservationId);
                account.setServerTime(serverTime);
                account.setLocalTimeDifference(localTimeDifference);
                account
                        .bonusMeters = prefs.getFloat(Keys.USER_BONUS, 0);
            }
        }

        return account;
    }

    /**
     * Removes the stored account in both forms; commit writes synchronously, so the next get runs
     * against the cleared file.
     */
    public static void delete(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(Keys.SHARED_PREFS_FILE, Context.MODE_PRIVATE);

        SharedPreferences.Editor edit = prefs.edit();

        edit.remove(Keys.USER_ACCESS_TOKEN);
        edit.remove(Keys.USER_ACCOUNT_ACTIVE);
        edit.remove(Keys.USER_FIRST_NAME);
        edit.remove(Keys.USER_ID);
        edit.remove(Keys.USER_LAST_NAME);
        edit.remove(Keys.USER_MAIL_ADDRESS);
        edit.remove(Keys.USER_TARIFF);
        edit.remove(Keys.USER_RESERVATION_ID);
        edit.remove(Keys.USER_SERVER_TIME);
        edit.remove(Keys.USER_BONUS);
        edit.remove(SHARED_PREFS_CURRENT_USER);

        edit.commit();
    }

    public static void persist(Context context, UserAccount account) {
        // Either argument being null throws before anything is written.
        if (context == null | account == null) {
            throw new IllegalArgumentException("Context and account must not be null");
        }

        SharedPreferences prefs = context.getSharedPreferences(Keys.SHARED_PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();

        // Serializes every non-transient field, including the access token.
        String serialized = new Gson().toJson(account);

        edit.putString(SHARED_PREFS_CURRENT_USER, serialized);
        edit.commit();
    }

    /** END storing user account by using shared preferences */

    public static UserAccount fromJSON(JSONObject jsonAccount) throws JSONException {
        // currentTime arrives in seconds and is scaled to milliseconds, so 1700 becomes 1,700,000;
        // a missing key throws JSONException.
        long serverTime = jsonAccount.getLong("currentTime") * 1000;

        // Person is parsed from the same top-level object, so its fields come from the account's
        // own keys. It is then assigned explicitly, replacing whatever Gson built for the person
        // field.
        Person person = new Gson().fromJson(jsonAccount.toString(), Person.class);
        UserAccount account = new Gson().fromJson(jsonAccount.toString(), UserAccount.class);

        account.person = person;
        account.setServerTime(serverTime);
        
        long now = new Date().getTime();
        int requestNetworkDelay = 3000;
        // For example, now 1,000,010,000 and serverTime 1,000,000,000 give 10,000 - 3000 = 7000
        // ms.
        long localTimeDifference = now - serverTime - requestNetworkDelay;

        account.setLocalTimeDifference(localTimeDifference);

        return account;
    }

    @Override
    public Integer getIndex() {
        return getUserId();
    }

    @Override
    public void copyValuesFrom(IndexedModel indexedModel) {
        // Any other IndexedModel type throws ClassCastException here.
        UserAccount update = (UserAccount) indexedModel;

        userId = update.userId;
        person = update.person;
        reservationId = update.reservationId;
        tariff = update.tariff;
        isAccountActive = update.isAccountActive;

        // An update with a null or empty token keeps the current one.
        if (!TextUtils.isEmpty(update.accessToken)) {
            accessToken = update.accessToken;
        }

        serverTime = update.serverTime;
        localTimeDifference = update.localTimeDifference;

        isBlocked = update.isBlocked;
        isActive = update.isActive;
        isDriverLicenceVerified = update.isDriverLicenceVerified;
        isVerificationPending = update.isVerificationPending;
        verificationStates = update.verificationStates;
        // The new verificationStates must be split again on the next getVerificationStates call.
        cachedVerificationStateSegments = null;

        vehicleCountActive = update.vehicleCountActive;
    }
}
