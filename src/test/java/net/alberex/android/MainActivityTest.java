/*
 * Checks the main screen right after start, with menu navigation and a startup dialog. Once spots
 * have loaded, the map must fill with car markers and territory polygons, the side menu must have
 * seven rows, and the camera must sit on the location provider's default position. Each menu row
 * opened here must swap the matching fragment into the container. The help, imprint and info rows
 * are WebView screens, so they are identified by the last URL their view loaded. The last test
 * waits for the service notification dialog and checks its title, message and banner image.
 */
package net.alberex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.alberex.android.fragment.HelpFragment;
import net.alberex.android.fragment.ImprintFragment;
import net.alberex.android.fragment.InfoFragment;
import net.alberex.android.fragment.LoginFragment;
import net.alberex.android.fragment.MainFragment;
import net.alberex.android.fragment.ReservationHistoryFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends AppTest {

    @Test
    public void startShowsMapWithCarsSpotsAndMenu() throws Exception {
        MainActivity activity = startApp();
        waitFor("spots", () -> CarSharingApplication.locationDataProvider().getSpotList().size() > 0);
        // The map's marker and polygon lists are read through the inherited field helper by their
        // field names, so these waits depend on those names in the map code.
        waitFor("markers", () -> field(map(activity), "markers", List.class).size() > 0);
        waitFor("territory", () -> field(map(activity), "polygons", List.class).size() > 0);
        ListView menu = (ListView) activity.findViewById(R.id.menu_list);
        assertEquals(7, menu.getAdapter().getCount());
        // No location is granted or simulated in this test, and the camera is expected to rest
        // exactly on the provider's default location.
        assertEquals(CarSharingApplication.locationDataProvider().defaultLocation(), map(activity).getCameraPosition().target);
    }

    private String loadedUrl(MainActivity activity) {
        // Only valid while the container holds a fragment whose root view is a WebView; on any
        // other screen the cast throws.
        return shadowOf((WebView) screen(activity, R.id.container).getView()).getLastLoadedUrl();
    }

    @Test
    public void menuRowsOpenTheirScreens() throws Exception {
        MainActivity activity = startApp();
        chooseMenuRow(activity, 1);
        assertTrue(screen(activity, R.id.container) instanceof ReservationHistoryFragment);
        chooseMenuRow(activity, 2);
        assertTrue(screen(activity, R.id.container) instanceof HelpFragment);
        assertEquals(app.getString(R.string.url_sub_web_help), loadedUrl(activity));
        chooseMenuRow(activity, 3);
        assertTrue(screen(activity, R.id.container) instanceof ImprintFragment);
        assertEquals(app.getString(R.string.url_sub_web_imprint), loadedUrl(activity));
        chooseMenuRow(activity, 4);
        assertTrue(screen(activity, R.id.container) instanceof LoginFragment);
        // Row 5 is not opened here; row 6 leads to the info page.
        chooseMenuRow(activity, 6);
        assertTrue(screen(activity, R.id.container) instanceof InfoFragment);
        assertEquals(app.getString(R.string.url_sub_web_info), loadedUrl(activity));
        // Going back to row 0 must bring back the map fragment, ending the walk on the start
        // screen.
        chooseMenuRow(activity, 0);
        assertTrue(screen(activity, R.id.container) instanceof MainFragment);
    }

    @Test
    public void serviceNotificationShowsWithItsImage() throws Exception {
        startApp();
        // The dialog shows asynchronously after start, so the test waits until it exists and is
        // showing before reading its views.
        waitFor("the notification", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Welcome to Alberex", ((TextView) dialog.findViewById(R.id.titleLabel)).getText().toString());
        assertEquals("New electric cars are waiting for you in Berlin Mitte.",
                ((TextView) dialog.findViewById(R.id.messageLabel)).getText().toString());
        ImageView banner = (ImageView) dialog.findViewById(R.id.bannerImage);
        // A bitmap 16 pixels high shows the banner received a decoded image rather than staying
        // empty.
        assertEquals(16, ((BitmapDrawable) banner.getDrawable()).getBitmap().getHeight());
    }
}
