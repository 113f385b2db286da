/*
 * Follows the user from the map to the car list, sorted nearest first, into a car's detail and
 * back. It also checks the car detail and spot detail screens. With location granted and
 * simulated, the map centres on the user, and the list shows a header row followed by cars in
 * rising distance. The car detail tests open CarDetailActivity either with a car id or with a
 * whole Car extra. They check its texts, that location updates still reach it after a stop and
 * restart, and that it replaces its shown fragment after time passes while stopped. The spot test
 * taps a spot marker and checks the spot detail's texts.
 */
package net.alberex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import net.alberex.android.fragment.ListFragment;
import net.alberex.android.fragment.MainFragment;
import net.alberex.android.model.Car;
import net.alberex.android.model.Spot;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The map's markers, the car list, the car detail and the spot detail. */
public class MapAndListTest extends AppTest {

    /**
     * Reads the text of the view with the given id in any activity; a missing id or a view that is
     * not a TextView makes the test fail with an exception.
     */
    private String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsCarsNearestFirstAndOpensTheDetail() throws Exception {
        grantLocation();
        MainActivity activity = startApp();
        simulateLocation(52.5262, 13.3968);
        // The camera target must equal the simulated position exactly, which shows the map
        // recentres on the first location fix.
        assertEquals(new LatLng(52.5262, 13.3968), map(activity).getCameraPosition().target);
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.action_list));
        shadowOf(activity).clickMenuItem(R.id.action_list);
        // Idle time lets the list fragment replace the map before the container is read.
        idleFor(100);
        ListFragment list = (ListFragment) screen(activity, R.id.container);
        waitFor("the list", () -> list.getListView().getCount() > 2);

        ListView rows = list.getListView();
        // Row 0 is a header rather than a car: no address is resolved for the simulated position,
        // so it shows the address-not-found text, and the distance loop starts at row 1.
        assertEquals(app.getString(R.string.address_not_found), ((TextView) rows.getChildAt(0)).getText().toString());
        LatLng user = new LatLng(52.5262, 13.3968);
        int previous = -1;
        // Distances must never decrease; starting from -1 lets the first car pass. For example,
        // 120, 120, 340 passes, while 340 followed by 120 fails.
        for (int i = 1; i < rows.getCount(); i++) {
            int distance = net.alberex.android.util.Util.latLngDistance(user, ((Car) rows.getItemAtPosition(i)).getPosition());
            assertTrue(distance >= previous);
            previous = distance;
        }

        // A row recycled from an even to an odd position drops the even rows' background.
        ListAdapter cars = list.getListAdapter();
        // Row 0's view is built fresh and then passed as the convertView for row 1, so the adapter
        // must clear the background it gives even rows when it reuses the view for an odd row.
        assertNull(cars.getView(1, cars.getView(0, null, rows), rows).getBackground());

        Car nearest = (Car) rows.getItemAtPosition(1);
        // Position 1 and id 1 stand for a tap on the nearest car's row, which must start that
        // car's detail.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        CarDetailActivity detail = startedActivity(activity);
        assertEquals(nearest.getLicensePlate(), text(detail, R.id.DetailLicensePlateText));

        // The map menu item must switch the container back to the map fragment.
        shadowOf(activity).clickMenuItem(R.id.action_map);
        idleFor(100);
        assertTrue(screen(activity, R.id.container) instanceof MainFragment);
    }

    @Test
    public void carDetailShowsTheCarAndItsTypeImage() throws Exception {
        startApp();
        Car car = CarSharingApplication.carDataProvider().getCar(4);
        // Only the car id is passed here, so the detail must look the car up itself; that is why
        // the test waits for its views and for the type image.
        Intent intent = new Intent(app, CarDetailActivity.class).putExtra(CarDetailActivity.CAR_ID_EXTRA_KEY, 4);
        CarDetailActivity detail = Robolectric.buildActivity(CarDetailActivity.class, intent).setup().get();
        waitFor("the car", () -> detail.findViewById(R.id.DetailLicensePlateText) != null);
        waitFor("the type image", () -> ((ImageView) detail.findViewById(R.id.DetailHeader)).getDrawable() != null);

        assertEquals(car.getLicensePlate(), text(detail, R.id.DetailLicensePlateText));
        assertEquals(car.getFormattedAddress(), text(detail, R.id.DetailAddressText));
        assertEquals(car.getFuelLevel() + " %", text(detail, R.id.DetailThirdText));
        // For this car, the second text is asserted to show the dirty-condition string.
        assertEquals(app.getString(R.string.car_condition_dirty), text(detail, R.id.DetailSecondText));
    }

    @Test
    public void carDetailFollowsTheUserAgainAfterComingBack() throws Exception {
        grantLocation();
        startApp();
        Car car = CarSharingApplication.carDataProvider().getCar(1);
        Intent intent = new Intent(app, CarDetailActivity.class).putExtra(CarDetailActivity.CAR_EXTRA_KEY, car);
        ActivityController<CarDetailActivity> controller = Robolectric.buildActivity(CarDetailActivity.class, intent).setup();
        idleFor(100);
        // Pause, stop, restart, start and resume take the detail through a full background round
        // trip, and a new location fix must still update its distance text: standing on the car's
        // own position gives 0 m.
        controller.pause().stop().restart().start().resume();
        idleFor(100);
        simulateLocation(car.getPosition().latitude, car.getPosition().longitude);
        assertEquals("0 m", text(controller.get(), R.id.DetailFirstText));
    }

    @Test
    public void hardwareCarDetailRefreshesWhileTheUserIsAway() throws Exception {
        startApp();
        Intent intent = new Intent(app, CarDetailActivity.class)
                .putExtra(CarDetailActivity.CAR_EXTRA_KEY, CarSharingApplication.carDataProvider().getCar(3));
        ActivityController<CarDetailActivity> controller = Robolectric.buildActivity(CarDetailActivity.class, intent).setup();
        Fragment shown = screen(controller.get(), R.id.detail_container);
        // Saving instance state and stopping leaves the activity in the background. After five
        // seconds of idle time, the detail container must hold a different fragment instance than
        // the one captured before.
        controller.pause().saveInstanceState(new Bundle()).stop();
        idleFor(5000);
        waitFor("a refresh", () -> screen(controller.get(), R.id.detail_container) != shown);
    }

    @Test
    public void spotMarkerOpensTheSpot() throws Exception {
        MainActivity activity = startApp();
        waitFor("spots", () -> CarSharingApplication.locationDataProvider().getSpotList().size() > 0);
        Spot spot = CarSharingApplication.locationDataProvider().getSpotList().get(0);
        GoogleMap map = map(activity);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(spot.getPosition(), 17));
        // The tap is part of the waited condition, so it is tried again each time the condition is
        // checked, until an activity has been started; the marker may not be hit before the camera
        // move has taken effect.
        waitFor("the spot's marker", () -> tapMarker(map, spot.getPosition())
                && shadowOf(activity).peekNextStartedActivity() != null);

        SpotDetailActivity detail = startedActivity(activity);
        assertEquals(spot.getTitle(), text(detail, R.id.SpotTitleText));
        assertEquals(spot.getDescription(), text(detail, R.id.SpotDescriptionText));
        // The address text only has to start with the spot's address, leaving room for anything
        // the screen adds after it.
        assertTrue(text(detail, R.id.SpotAddressText).startsWith(spot.getAddress()));
    }
}
