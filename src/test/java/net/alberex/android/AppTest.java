package net.alberex.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import net.alberex.android.fragment.MainFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.alberex.apiserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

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
        // The app-wide providers come into being here, on the main thread, before a request
        // thread left over from an earlier test can reach this test's application.
        CarSharingApplication.userDataProvider();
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

    /** Lets the given real time pass, the main looper running along. */
    protected void runFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idleFor(20);
            Thread.sleep(20);
        }
    }

    /** Lets the given time pass on the main looper's clock. */
    protected void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** The app's start: MainActivity with the map, once the server's cars are in. */
    protected MainActivity startApp() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("cars", () -> CarSharingApplication.carDataProvider().getAllCars().size() > 0);
        return activity;
    }

    /** A tap on a row of the side menu. */
    protected void chooseMenuRow(MainActivity activity, int row) {
        ListView menu = (ListView) activity.findViewById(R.id.menu_list);
        menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The map stand-in of the map screen, which the app shows in R.id.container. */
    protected GoogleMap map(MainActivity activity) {
        return ((MainFragment) screen(activity, R.id.container)).getMap();
    }

    protected Fragment screen(FragmentActivity activity, int containerId) {
        return activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    /** Logs in through the menu's login screen, as a user types it. */
    protected void login(MainActivity activity, String email, String password) throws Exception {
        chooseMenuRow(activity, 4);
        View form = screen(activity, R.id.container).getView();
        ((EditText) form.findViewById(R.id.LoginEmailText)).setText(email);
        ((EditText) form.findViewById(R.id.LoginPasswordText)).setText(password);
        form.findViewById(R.id.LoginButton).performClick();
        waitFor("the login answer", () -> form.findViewById(R.id.LoginButton).isEnabled());
    }

    /** A tap on the positive button of the dialog shown last. */
    protected void confirmDialog() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity that the given one started last, created and shown. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T startedActivity(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A tap on the newest map marker at the given position; false when there is none. */
    protected boolean tapMarker(GoogleMap map, LatLng position) throws Exception {
        List<?> markers = new ArrayList<>(field(map, "markers", List.class));
        for (int i = markers.size() - 1; i >= 0; i--) {
            if (position.equals(field(markers.get(i), "position", LatLng.class))) {
                field(map, "onMarkerClickListener", GoogleMap.OnMarkerClickListener.class)
                        .onMarkerClick((Marker) markers.get(i));
                return true;
            }
        }
        return false;
    }

    /** The map stand-in keeps its state private, as the real map does. */
    protected static <T> T field(Object owner, String name, Class<T> type) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return type.cast(field.get(owner));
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
