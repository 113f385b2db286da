// Stand-in for Google Play services' GoogleApiClient (not available here): the app only declares
// a field of this type.
package com.google.android.gms.common.api;

public interface GoogleApiClient {
}
