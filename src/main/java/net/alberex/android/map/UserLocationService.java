/*
 * Runs as a started Android service that registers for GPS and network location updates in
 * onCreate and removes them in onDestroy. Each fix reaches a listener that keeps a copy, passes
 * the location to the application's location data provider and reads a reservation id from shared
 * preferences. While that id is positive and the injected provider reports the user outside the
 * business area, the device vibrates once. The dependencies are injected in the constructor,
 * before onCreate runs.
 */
package net.alberex.android.map;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import javax.inject.Inject;

import net.alberex.android.CarSharingApplication;
import net.alberex.android.global.LocationDataProvider;
import net.alberex.android.util.Keys;
import net.alberex.android.util.SCLog;

import timber.log.Timber;

public class UserLocationService extends Service{
    private static final String TAG = "CAR_SHARING_LOCATION";
    private LocationManager mLocationManager = null;
    /**
     * These are the minimum time between updates in milliseconds and the minimum distance in
     * metres, as passed to requestLocationUpdates.
     */
    private static final int LOCATION_INTERVAL = 1000;
    private static final float LOCATION_DISTANCE = 10f;

    @Inject
    protected LocationDataProvider locationDataProvider;

    @Inject
    protected Context context;

    @Inject
    protected CarSharingApplication app;

    /**
     * Injection must come first so that app is set before the log line reads its provider; field
     * initializers such as mLocationListeners run even earlier.
     */
    public UserLocationService() {
        CarSharingApplication.getComponent().inject(this);
        SCLog.d("test " + app.getLocationDataProvider());
    }

    /**
     * There is one instance per provider; mLastLocation starts empty, tagged with the provider
     * name, and then mirrors the latest fix.
     */
    private class LocationListener implements android.location.LocationListener {
        Location mLastLocation;

        public LocationListener(String provider) {
            Log.e(TAG, "LocationListener " + provider);
            mLastLocation = new Location(provider);
        }

        @Override
        public void onLocationChanged(Location location) {
            Log.e(TAG, "onLocationChanged: " + location);
            mLastLocation.set(location);
            CarSharingApplication.locationDataProvider().setLocationUser(location);
            boolean hasReservation = false;
            SharedPreferences prefs = getSharedPreferences(Keys.SHARED_PREFS_FILE, MODE_PRIVATE);
            // Only a stored positive id counts: a stored 0 or -1 gives false, and a stored 42
            // gives true.
            if (prefs.contains(Keys.RESERVATION_ID)) {
                hasReservation = prefs.getLong(Keys.RESERVATION_ID, -1) > 0;
            }

            if (hasReservation) {
                // The location is set through the static application accessor above but checked
                // through the injected provider.
                if(!locationDataProvider.isUserWithinBusinessArea()){
                    notifyUserAboutOutsideTerritory();
                }
            }
            Timber.e("update location; has reservation: " + hasReservation);
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.e(TAG, "onProviderDisabled: " + provider);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.e(TAG, "onProviderEnabled: " + provider);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.e(TAG, "onStatusChanged: " + provider);
        }
    }

    /**
     * The vibrator comes from the injected context, and the whole pattern lasts 1200 ms.
     */
    private void notifyUserAboutOutsideTerritory() {
        Vibrator v = (Vibrator) context.getSystemService(VIBRATOR_SERVICE);
        // Start immediately
        // Vibrate for 100 milliseconds
        // Pause for 100 milliseconds, then vibrate for 1000 milliseconds
        long[] pattern = {0, 100, 100, 1000};

        // The '-1' here means to vibrate once, as '-1' is out of bounds in the pattern array
        v.vibrate(pattern, -1);
    }

    /**
     * No binder is returned, so clients that bind get nothing to call.
     */
    @Override
    public IBinder onBind(Intent arg0)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand");
        super.onStartCommand(intent, flags, startId);
        // With START_NOT_STICKY the system does not recreate the service after killing it unless
        // new start intents arrive.
        return START_NOT_STICKY;
    }

    /**
     * Index 0 is GPS and index 1 is network; onCreate and onDestroy both rely on this order.
     */
    LocationListener[] mLocationListeners = new LocationListener[] {
            new LocationListener(LocationManager.GPS_PROVIDER),
            new LocationListener(LocationManager.NETWORK_PROVIDER)
    };

    @Override
    public void onCreate()
    {
        Log.e(TAG, "onCreate");
        initializeLocationManager();

        // Each provider is requested in its own try, so a missing permission or an absent provider
        // for one still lets the other register.
        try {
            mLocationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, LOCATION_INTERVAL, LOCATION_DISTANCE,
                    mLocationListeners[1]);
        } catch (SecurityException ex) {
            Log.i(TAG, "fail to request location update, ignore", ex);
        } catch (IllegalArgumentException ex) {
            Log.d(TAG, "network provider does not exist, " + ex.getMessage());
        }
        try {
            mLocationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, LOCATION_INTERVAL, LOCATION_DISTANCE,
                    mLocationListeners[0]);
        } catch (SecurityException ex) {
            Log.i(TAG, "fail to request location update, ignore", ex);
        } catch (IllegalArgumentException ex) {
            Log.d(TAG, "gps provider does not exist " + ex.getMessage());
        }
    }

    @Override
    public void onDestroy()
    {
        Log.e(TAG, "onDestroy");
        super.onDestroy();
        if (mLocationManager != null) {
            for (int i = 0; i < mLocationListeners.length; i++) {
                try {
                    // TODO: Consider calling
                    //    ActivityCompat#requestPermissions
                    // here to request the missing permissions, and then overriding
                    //   public void onRequestPermissionsResult(int requestCode, String[] permissions,
                    //                                          int[] grantResults)
                    // to handle the case where the user grants the permission. See the documentation
                    // for ActivityCompat#requestPermissions for more details.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // This return leaves onDestroy entirely, so when neither permission is
                        // held no listener is removed.
                        return;
                    }
                    mLocationManager.removeUpdates(mLocationListeners[i]);
                } catch (Exception ex) {
                    Log.i(TAG, "fail to remove location listners, ignore", ex);
                }
            }
        }
    }

    /**
     * The manager is fetched once from the application context, and later calls reuse it.
     */
    private void initializeLocationManager()
    {
        Log.e(TAG, "initializeLocationManager");
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }
    }

}
