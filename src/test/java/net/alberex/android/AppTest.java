package net.alberex.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.Callable;

import net.alberex.apiserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Base of the app's tests: a fresh API server stand-in per test, at the address the app's
 * resources name, native graphics (the map markers measure and draw text), and helpers that let the main looper run while requests come back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    protected Application app;
    protected ApiServer server;

    @Before
    public void startServer() {
        app = RuntimeEnvironment.getApplication();
        String[] peppers = {
                app.getString(R.string.url_encoding_sha1_pepper_0),
                app.getString(R.string.url_encoding_sha1_pepper_1),
                app.getString(R.string.url_encoding_sha1_pepper_2),
                app.getString(R.string.url_encoding_sha1_pepper_3)};
        int port = Uri.parse(app.getString(R.string.url_protocol_release) + "://"
                + app.getString(R.string.url_api_release)).getPort();
        server = new ApiServer(port, peppers);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper, its clock keeping pace with real time, until the condition holds;
     * fails after ten seconds.
     */
    protected void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idleFor(20);
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Lets the given time pass on the main looper's clock. */
    protected void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    protected void grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.VIBRATE);
    }

    /** A GPS fix, as the device reports it. */
    protected void simulateLocation(double lat, double lon) {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
