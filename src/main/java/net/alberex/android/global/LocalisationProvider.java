/*
 * Offers two argument-free formatting methods, each returning a String to its caller.
 */
package net.alberex.android.global;

public class LocalisationProvider {

    public String formatTime() {
        //todo implement
        return "";
    }

    public String formatAddress() {
        //todo implement
        return "";
    }
}
