/*
 * Holds string constants only: the name of the shared-preferences file, one broadcast action
 * string, and key names for stored user and reservation values. Nothing here reads or writes
 * preferences. The literal values are what matter, because entries written under one string are
 * not found under another, so changing a value orphans whatever was stored under the old one.
 */
package net.alberex.android.util;

/**
 * Contains the keys for the access to the shared preferences.
 */
public class Keys {

    public static final String SHARED_PREFS_FILE = "alberex_shared_prefs";
    /**
     * A package-qualified action name rather than a preference key.
     */
    public static final String BROADCAST_RESERVATION_UPDATED = "net.alberex.android.RESERVATION_UPDATED";

    /**
     * User keys are lowercase with a user_ prefix, while the reservation keys below repeat their
     * own constant names in uppercase.
     */
    public static final String USER_ACCESS_TOKEN = "user_access_token";
    public static final String USER_ACCOUNT_ACTIVE = "user_is_account_active";
    public static final String USER_BONUS = "user_bonus";
    public static final String USER_FIRST_NAME = "user_first_name";
    public static final String USER_ID = "user_id";
    public static final String USER_LAST_NAME = "user_last_name";
    public static final String USER_MAIL_ADDRESS = "user_mail_address";
    public static final String USER_RESERVATION_ID = "user_reservation_id";
    public static final String USER_SERVER_TIME = "user_server_time";
    public static final String USER_LOCAL_TIME_DIFFERENCE = "user_local_time_difference";
    public static final String USER_TARIFF = "user_tariff";

    public static final String RESERVATION_CAR_ID = "RESERVATION_CAR_ID";
    public static final String RESERVATION_DISTANCE = "RESERVATION_DISTANCE";
    public static final String RESERVATION_ID = "RESERVATION_ID";
    public static final String RESERVATION_LICENSE_PLATE = "RESERVATION_LICENSE_PLATE";
    public static final String RESERVATION_PIN = "RESERVATION_PIN";
    public static final String RESERVATION_OPEN_PIN = "RESERVATION_OPEN_PIN";
    public static final String RESERVATION_START_TIME = "RESERVATION_START_TIME";
    public static final String RESERVATION_END_TIME = "RESERVATION_END_TIME";
    public static final String RESERVATION_COST = "RESERVATION_COST";
    public static final String RESERVATION_USAGE_TIME = "RESERVATION_USAGE_TIME";
    public static final String RESERVATION_OPEN_CALL_SUCCESSFUL_TIME = "RESERVATION_OPEN_CALL_SUCCESSFUL_TIME";

    public static final String RESERVATION_DAMAGE_DESCRIPTION = "RESERVATION_DAMAGE_DESCRIPTION";
}
