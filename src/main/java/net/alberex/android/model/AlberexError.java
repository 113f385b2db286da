/*
 * Represents an error reported by the backend or raised locally. It pairs a numeric code, a key
 * and a raw message with an Android string resource that the UI can show instead. The only
 * constructor looks that resource up from the code through getMessageResourceForCode, so fromJSON
 * gets it with no extra step. The UnexpectedError and IOError factories overwrite it afterwards
 * with their own resource, and codes with no case in the lookup fall back to the unknown-error
 * string.
 */
package net.alberex.android.model;

import net.alberex.android.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AlberexError {

    private int mCode;
    private String mKey;
    private String mMessage;
    /**
     * The constructor replaces this default straight away, so getMessageResource never returns
     * this initializer value.
     */
    private int mMessageResource = R.string.error_message_unknown;

    public AlberexError(int code, String key, String message) {
        mCode = code;
        mKey = key;
        mMessage = message;
        setMessageResource(getMessageResourceForCode(code));
    }

    public int getCode() {
        return mCode;
    }

    public String getKey() {
        return mKey;
    }

    public String getMessage() {
        return mMessage;
    }

    /**
     * The "error" text becomes the message, and "key" becomes the key, or "languageKey" when "key"
     * is absent, or an empty string when both are absent; because the constructor takes (code,
     * key, message), the arguments are passed in that order. A missing "error" or "code" makes the
     * getter throw JSONException.
     */
    public static AlberexError fromJSON(JSONObject json) throws JSONException {
        String error = json.getString("error");
        String message = json.optString("key", json.optString("languageKey"));
        int code = json.getInt("code");
        return new AlberexError(code, message, error);
    }


    /**
     * Get User-Friendly Message Resource
     * @return int
     */
    public int getMessageResource() {
        return mMessageResource;
    }

    /**
     * Protected so the static factories below can replace the code-derived resource after
     * construction.
     */
    protected void setMessageResource(int messageResource) {
        this.mMessageResource = messageResource;
    }

    public static AlberexError UnexpectedError() {
        // Create Error Object
        AlberexError error = new AlberexError(998, "Unexpected Error", "Something went wrong");
        // Code 998 has no case in the lookup, so the constructor first assigns the unknown-error
        // resource; this setter must run after construction to replace it.
        error.setMessageResource(R.string.error_message_unexpected);
        return error;
    }

    public static AlberexError IOError() {
        // Follows the same pattern as UnexpectedError: 999 also falls to the default case, and the
        // setter below then swaps in the I/O resource.
        AlberexError error = new AlberexError(999, "IO Error", "Something went wrong");
        error.setMessageResource(R.string.error_message_io_exception);
        return error;
    }

    /**
     * Get user readable meaning for error codes
     * @param code
     * @return int
     */
    public static int getMessageResourceForCode(int code) {

        int msg = R.string.error_message_car_not_found; // Kept by cases that don't set their own
        // Example: 10809 selects the close-windows string, 10102 and 10301 break without assigning
        // and keep the car-not-found string, and 42 hits default and returns the unknown string.
        // Several codes share a resource: 10810 and 10816 for open doors, 10503 and 10901 for a
        // missing reservation, and 1101 and 10803 for a reservation that is not running.
        switch(code) {
            case 10001:
                msg = R.string.error_message_unauthorized;
                break;

            case 10002:
                msg = R.string.error_message_credentials_invalid;
                break;

            case 10003:
                msg = R.string.error_message_forbidden;
                break;

            case 10102:
            case 10301:
                break;

            case 10101:
                msg = R.string.error_message_user_already_reserved_car;
                break;

            case 10104:
                msg = R.string.error_message_user_not_activated;
                break;

            case 10105:
                msg = R.string.error_message_license_unverified;
                break;

            case 10106:
                msg = R.string.error_message_user_blocked;
                break;

            case 10103:
                msg = R.string.error_message_not_reservable;
                break;

            case 10401:
                msg = R.string.error_message_user_not_found;
                break;

            case 10502:
                msg = R.string.error_message_pin_incorrect;
                break;

            case 10503:
                msg = R.string.error_message_reservation_not_found; // Could not find reservation
                break;

            case 10504:
                msg = R.string.error_message_reservation_doesnt_belong_to_user;
                break;

            case 1101:
                msg = R.string.error_message_reservation_not_running;
                break;

            case 10505:
                msg = R.string.error_message_car_is_being_opened;
                break;

            case 10803:
                msg = R.string.error_message_reservation_not_running;
                break;

            case 10804:
                msg = R.string.error_message_car_unreachable; // Car unreachable via API
                break;

            case 10805:
                msg = R.string.error_message_fuel_level; // Car Low on Fuel
                break;

            case 10806:
                msg = R.string.error_message_out_of_business_area; // Car not in Business Area
                break;

            case 10807:
                msg = R.string.error_message_car_key_misplaced; // Car Key Misplaced
                break;

            case 10808:
                msg = R.string.error_message_car_could_not_be_closed; // Car Could Not Be Closed
                break;

            case 10809:
                msg = R.string.error_message_close_windows; // Car windows are open
                break;

            case 10810:
                msg = R.string.error_message_close_doors; // Car doors are open
                break;

            case 10811:
                msg = R.string.error_message_key_not_in_place; // Keys not in place
                break;

            case 10812:
                msg = R.string.error_message_creditcard_not_in_place;
                break;

            case 10813:
                msg = R.string.error_message_car_not_in_business_area; // Car not in business area
                break;

            case 10814:
                msg = R.string.error_message_reservation_is_being_cancelled; // Reservation is being cancelled
                break;

            case 10815:
                msg = R.string.error_message_handbrake_not_activated; // Car hand break not activated
                break;

            case 10816:
                msg = R.string.error_message_close_doors; // Car doors are open
                break;

            case 10817:
                msg = R.string.error_message_ignition_is_on; // Ignition is On
                break;

            case 10901:
                msg = R.string.error_message_reservation_not_found; // Could not find reservation
                break;

            // Also catches 998 and 999 from the factories, which then override this result.
            default:
                msg = R.string.error_message_unknown;
                break;
        }

        return msg;
    }
}
