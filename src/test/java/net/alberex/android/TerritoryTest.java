/*
 * Follows the business-territory switch in the side menu and UserLocationService. Granting
 * location starts the service, and tapping menu row 5 stops and restarts it while the row's
 * caption flips. During an active reservation, a location outside the territory makes the phone
 * vibrate. Robolectric only records started services, so the test builds the service itself from
 * the recorded intent.
 */
package net.alberex.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Vibrator;
import android.widget.ListView;
import android.widget.TextView;

import net.alberex.android.communication.requests.CarReservationHandlingRequest;
import net.alberex.android.map.UserLocationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class TerritoryTest extends AppTest {

    private String territoryRow(MainActivity activity) {
        ListView menu = (ListView) activity.findViewById(R.id.menu_list);
        // Builds row 5's view fresh from the adapter, with a null convertView, and reads its
        // caption.
        return ((TextView) menu.getAdapter().getView(5, null, menu).findViewById(R.id.MenuItemText)).getText().toString();
    }

    @Test
    public void territoryAlarmVibratesOutsideTheTerritoryDuringAReservation() throws Exception {
        MainActivity activity = startApp();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        grantLocation();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idleFor(100);
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        assertEquals(UserLocationService.class.getName(), serviceIntent.getComponent().getClassName());
        assertEquals(app.getString(R.string.main_menu_button_caption_inside_business_territory_enabled), territoryRow(activity));

        chooseMenuRow(activity, 5);
        assertEquals(UserLocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(app.getString(R.string.main_menu_button_caption_inside_business_territory_disabled), territoryRow(activity));
        chooseMenuRow(activity, 5);
        idleFor(100);
        assertEquals(UserLocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        login(activity, "anna@example.com", "secret1");
        new CarReservationHandlingRequest().createReservation(CarSharingApplication.carDataProvider().getCar(1));
        waitFor("the reservation", () -> CarSharingApplication.reservationDataProvider().getActiveReservation() != null);
        waitFor("the territory", () -> CarSharingApplication.locationDataProvider().getTerritoryList().size() > 0);
        // Created from the first recorded intent and started after the reservation and territory
        // are in place.
        Robolectric.buildService(UserLocationService.class, serviceIntent).create().startCommand(0, 1);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

        simulateLocation(52.5200, 13.4050);
        // A location at the city centre, inside the territory, must not vibrate.
        assertNull(shadowOf(vibrator).getPattern());
        idleFor(1500);
        simulateLocation(52.6500, 13.7000);
        // The pattern is wait 0 ms, vibrate 100, pause 100, vibrate 1000, given for the location
        // far outside.
        assertArrayEquals(new long[] {0, 100, 100, 1000}, shadowOf(vibrator).getPattern());
    }
}
