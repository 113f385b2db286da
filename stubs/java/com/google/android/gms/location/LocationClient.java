// Stand-in for Google Play services' LocationClient (not available here): connects at once (reported
// on the main looper) and hands location updates on to android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager locationManager;
    private final GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<LocationListener, List<android.location.LocationListener>> requests = new HashMap<>();
    private boolean connected;

    private final Runnable onConnect = new Runnable() {
        @Override
        public void run() {
            connected = true;
            connectionCallbacks.onConnected(null);
        }
    };

    // The connection never fails here, so the failure listener is never called.
    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks,
            GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.connectionCallbacks = connectionCallbacks;
    }

    public void connect() {
        if (connected) {
            return;
        }
        handler.removeCallbacks(onConnect);
        handler.post(onConnect);
    }

    public void disconnect() {
        handler.removeCallbacks(onConnect);
        for (LocationListener listener : new ArrayList<>(requests.keySet())) {
            removeLocationUpdates(listener);
        }
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Listens to each enabled provider (GPS and network) on the main looper. Without the location
     * permission nothing is delivered.
     */
    public void requestLocationUpdates(LocationRequest request, LocationListener listener) {
        if (!connected) {
            throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
        }
        removeLocationUpdates(listener);
        List<android.location.LocationListener> forwarders = new ArrayList<>();
        for (String provider : PROVIDERS) {
            if (!locationManager.isProviderEnabled(provider)) {
                continue;
            }
            Forwarder forwarder = new Forwarder(listener);
            try {
                // Each enabled provider is asked for updates at 0 ms and 0 m, and the
                // LocationRequest argument is ignored, unlike Play services, which applies the
                // request's priority and intervals.
                locationManager.requestLocationUpdates(provider, 0, 0, forwarder, Looper.getMainLooper());
                forwarders.add(forwarder);
            } catch (SecurityException e) {
                // No location permission: no updates.
            }
        }
        requests.put(listener, forwarders);
    }

    public void removeLocationUpdates(LocationListener listener) {
        List<android.location.LocationListener> forwarders = requests.remove(listener);
        if (forwarders != null) {
            for (android.location.LocationListener forwarder : forwarders) {
                locationManager.removeUpdates(forwarder);
            }
        }
    }

    /**
     * One per provider: LocationManager keeps a single registration per listener object.
     */
    private static class Forwarder implements android.location.LocationListener {
        private final LocationListener target;

        Forwarder(LocationListener target) {
            this.target = target;
        }

        @Override
        public void onLocationChanged(Location location) {
            target.onLocationChanged(location);
        }
    }
}
