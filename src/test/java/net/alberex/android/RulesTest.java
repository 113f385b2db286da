/*
 * Checks rules the screens depend on, mostly against the app that AppTest's startApp and login
 * bring up. It covers request bookkeeping in RequestManager, the responses requests post on the
 * app's event bus, time formatting and the reservation countdown, and how reservation answers set
 * the car state and the active reservation. It also covers territory containment, the salted login
 * hash and marker clustering. Requests answer asynchronously, so tests poll with waitFor, and
 * Responses is registered on the bus to catch what they post. Private fields are reached through
 * field().
 */
package net.alberex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.alberex.android.communication.RequestManager;
import net.alberex.android.communication.requests.CarRequest;
import net.alberex.android.communication.requests.CarReservationHandlingRequest;
import net.alberex.android.communication.responses.CarResponse;
import net.alberex.android.communication.responses.CarReservationHandlingResponse;
import net.alberex.android.global.TimeManager;
import net.alberex.android.model.Car;
import net.alberex.android.model.Reservation;
import net.alberex.android.model.Territory;
import net.alberex.android.util.AlberexSaltyHash;

import org.apache.http.client.methods.HttpGet;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;

/** The rules that the screens rest on. */
public class RulesTest extends AppTest {

    @Test
    public void runningRequestsMatchTheirEndpointWhateverTheIds() {
        // Registers one GET carrying user 1 and reservation 1002, then unregisters a different URL
        // with user 7 and reservation 3. The last assertFalse holds only if running requests are
        // matched by the endpoint sub-path, not by the whole URL.
        RequestManager manager = new RequestManager();
        HttpGet open = new HttpGet("http://localhost:8089/api/users/1/reservations/1002/open");
        manager.registerRunningRequest(open);
        assertTrue(manager.isRequestRunning(app.getString(R.string.url_sub_car_open)));
        assertFalse(manager.isRequestRunning(app.getString(R.string.url_sub_reservation_end)));
        assertFalse(manager.isRequestRunning(app.getString(R.string.url_sub_reservation_begin)));
        manager.unregisterRunningRequest(new HttpGet("http://localhost:8089/api/users/7/reservations/3/open"));
        assertFalse(manager.isRequestRunning(app.getString(R.string.url_sub_car_open)));
    }

    /** Collects what the requests post on the app's bus. */
    public static class Responses {
        /**
         * Volatile so the test thread, polling in waitFor, sees a value set on whatever thread
         * posts the event.
         */
        volatile CarResponse car;
        volatile CarReservationHandlingResponse handling;

        @Subscribe
        public void onCar(CarResponse response) {
            car = response;
        }

        @Subscribe
        public void onHandling(CarReservationHandlingResponse response) {
            handling = response;
        }
    }

    @Test
    public void requestsParseSuccessAndServerAndNetworkErrors() throws Exception {
        MainActivity activity = startApp();
        Responses responses = new Responses();
        CarSharingApplication.eventBus().register(responses);

        // Asking for car 3 must give a successful response whose list holds exactly that one car.
        new CarRequest().requestCar(3);
        waitFor("car 3", () -> responses.car != null);
        assertTrue(responses.car.didSucceed());
        assertEquals(1, responses.car.carList.size());
        assertEquals(3, responses.car.carList.get(0).getCarId());

        login(activity, "anna@example.com", "secret1");
        // The server refuses car 5, and error code 10103 must map to the not-reservable message
        // resource.
        new CarReservationHandlingRequest().createReservation(CarSharingApplication.carDataProvider().getCar(5));
        waitFor("the refusal", () -> responses.handling != null);
        assertFalse(responses.handling.didSucceed());
        assertEquals(10103, responses.handling.error.getCode());
        assertEquals(R.string.error_message_not_reservable, responses.handling.error.getMessageResource());

        // With AppTest's server stopped, the next request fails in transport and is reported as
        // code 999 with the IO message.
        server.stop();
        // Reset first, or waitFor would pass at once on the earlier refusal.
        responses.handling = null;
        new CarReservationHandlingRequest().createReservation(CarSharingApplication.carDataProvider().getCar(1));
        waitFor("the network error", () -> responses.handling != null);
        assertEquals(999, responses.handling.error.getCode());
        assertEquals(R.string.error_message_io_exception, responses.handling.error.getMessageResource());

        // An answer without a body, such as 204, is a failure that reaches the listeners.
        int port = Uri.parse(app.getString(R.string.url_protocol_release) + "://" + app.getString(R.string.url_api_release)).getPort();
        // Bound on loopback at the port taken from the release URL resources, so the app's next
        // request reaches this server.
        HttpServer noContent = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        noContent.createContext("/", exchange -> {
            // A length of -1 tells HttpServer there is no body, and the app must turn this answer
            // into error 998.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        noContent.start();
        responses.handling = null;
        new CarReservationHandlingRequest().createReservation(CarSharingApplication.carDataProvider().getCar(1));
        waitFor("the empty answer", () -> responses.handling != null);
        // stop(0) closes at once, without waiting for exchanges to finish.
        noContent.stop(0);
        assertEquals(998, responses.handling.error.getCode());
        server.start();
    }

    @Test
    public void formattedTimeAndReservationRunTime() throws Exception {
        // 90061000 ms is 86400000 + 3600000 + 60000 + 1000, one of each unit. Seconds are padded
        // to two digits, and each part ends in a space.
        assertEquals("1d 1h 1min 01s ", TimeManager.getFormattedTime(new Date(90061000L)));
        // 3900000 ms is 1 h and 5 min. With the flag set, this value prints no seconds part, and
        // the zero days are left out.
        assertEquals("1h 5min ", TimeManager.getFormattedTime(new Date(3900000L), true));
        // 9000 ms prints minutes even at zero but leaves out zero hours and days.
        assertEquals("0min 09s ", TimeManager.getFormattedTime(new Date(9000L)));

        MainActivity activity = startApp();
        // Before login there is no active reservation, so the run time is null rather than zero.
        assertNull(TimeManager.getReservationRunTime());
        login(activity, "anna@example.com", "secret1");
        new CarReservationHandlingRequest().createReservation(CarSharingApplication.carDataProvider().getCar(1));
        waitFor("the reservation", () -> CarSharingApplication.reservationDataProvider().getActiveReservation() != null);
        // A reservation held for 15 minutes counts down from there.
        long remaining = TimeManager.getReservationRunTime();
        // 900000 ms is the full hold. The lower bound allows up to a minute to have passed, and
        // the upper one allows 5000 ms above the hold.
        assertTrue(remaining > 14 * 60000 && remaining <= 15 * 60000 + 5000);
    }

    /**
     * Builds a Reservation through fromJSON, with times in seconds. A null end is written as
     * JSONObject.NULL, which gives an open end. Car 2 gets the plate "B-AX 102".
     */
    private Reservation reservation(int id, int carId, long startSeconds, Long endSeconds) throws Exception {
        return Reservation.fromJSON(new JSONObject()
                .put("reservationId", id).put("carId", carId).put("startAddress", "Street 1")
                .put("cost", 1.5).put("drivenDistance", 0).put("licencePlate", "B-AX 10" + carId)
                .put("damageDescription", "").put("startTime", startSeconds)
                .put("endTime", endSeconds == null ? JSONObject.NULL : endSeconds));
    }

    /**
     * A successful answer of the given type holding one reservation, handed to the provider
     * directly instead of coming over the network.
     */
    private CarReservationHandlingResponse handled(CarReservationHandlingRequest.CarReservationHandlingType type,
                                                   Reservation reservation) {
        CarReservationHandlingResponse response = new CarReservationHandlingResponse();
        response.setSuccess(true);
        response.requestType = type;
        // Copied out of Arrays.asList, whose list is fixed-size, so the receiver can change it.
        response.reservationList = new java.util.ArrayList<>(Arrays.asList(reservation));
        return response;
    }

    @Test
    public void reservationHandlingSetsTheCarStateAndTheActiveReservation() throws Exception {
        MainActivity activity = startApp();
        login(activity, "anna@example.com", "secret1");
        // Away from the map no car list comes in that could overwrite the states below.
        chooseMenuRow(activity, 3);
        // Reads RequestManager's private list by reflection and waits until it is empty, so no
        // answer still in flight changes the states checked below.
        waitFor("no requests", () -> field(CarSharingApplication.requestManager(), "_runningRequestList", List.class).isEmpty());
        Car car = CarSharingApplication.carDataProvider().getCar(2);
        // In seconds, matching the startTime and endTime the helper writes.
        long now = System.currentTimeMillis() / 1000;

        // Ending 900 s from now, the reservation is active: car 2 turns reserved and nothing goes
        // into the history yet.
        Reservation held = reservation(501, 2, now, now + 900);
        CarSharingApplication.reservationDataProvider().onReservationHandlingResponse(
                handled(CarReservationHandlingRequest.CarReservationHandlingType.CreateReservation, held));
        assertEquals(Car.STATE_RESERVED, car.getState());
        assertEquals(501, CarSharingApplication.reservationDataProvider().getActiveReservation().getId());
        assertTrue(CarSharingApplication.reservationDataProvider().getReservationListHistory().isEmpty());

        // The same id with an end one second ago clears the active reservation and moves it into
        // the history. The car only has to not be left opened.
        Reservation ended = reservation(501, 2, now, now - 1);
        CarSharingApplication.reservationDataProvider().onReservationHandlingResponse(
                handled(CarReservationHandlingRequest.CarReservationHandlingType.CancelReservation, ended));
        assertNotEquals(Car.STATE_OPENED, car.getState());
        assertNull(CarSharingApplication.reservationDataProvider().getActiveReservation());
        assertEquals(1, CarSharingApplication.reservationDataProvider().getReservationListHistory().size());

        // A reservation that isn't the user's current one is not active.
        Reservation other = reservation(502, 3, now, null);
        CarSharingApplication.reservationDataProvider().onReservationHandlingResponse(
                handled(CarReservationHandlingRequest.CarReservationHandlingType.OpenCar, other));
        // The current user now points at reservation 7, not 502, so the open-ended 502 is not
        // reported as active.
        CarSharingApplication.userDataProvider().getCurrentUser().setReservationId(7);
        assertNull(CarSharingApplication.reservationDataProvider().getActiveReservation());
    }

    @Test
    public void territoryCutoutIsOutside() throws Exception {
        MainActivity activity = startApp();
        // Territories load asynchronously after start, so the test waits for at least one.
        waitFor("the territory", () -> CarSharingApplication.locationDataProvider().getTerritoryList().size() > 0);
        Territory territory = CarSharingApplication.locationDataProvider().getTerritoryList().get(0);
        // The city-centre point lies inside. The second point is expected to fall in a cutout and
        // the third lies far to the north, and both count as outside.
        assertTrue(territory.contains(new LatLng(52.5200, 13.4050)));
        assertFalse(territory.contains(new LatLng(52.5380, 13.4300)));
        assertFalse(territory.contains(new LatLng(52.6000, 13.4050)));
    }

    @Test
    public void saltedHashIgnoresCaseOfTheMailAndSaltsWithIt() throws Exception {
        startApp();
        String hash = AlberexSaltyHash.encrypt("Anna@Example.com", "secret1");
        // The hash is forty lowercase hex digits. The mail's case must not change it, while a
        // different mail or password must.
        assertTrue(hash.matches("[0-9a-f]{40}"));
        assertEquals(hash, AlberexSaltyHash.encrypt("anna@example.com", "secret1"));
        assertNotEquals(hash, AlberexSaltyHash.encrypt("ben@example.com", "secret1"));
        assertNotEquals(hash, AlberexSaltyHash.encrypt("anna@example.com", "secret2"));
    }

    @Test
    public void zoomedOutSimilarCarsClusterZoomedInEachHasItsMarker() throws Exception {
        MainActivity activity = startApp();
        waitFor("spots", () -> CarSharingApplication.locationDataProvider().getSpotList().size() > 0);
        GoogleMap map = map(activity);
        // Every car and spot could have its own marker, so fewer markers than items at zoom 10
        // means some were grouped.
        int items = CarSharingApplication.carDataProvider().getAllCars().size()
                + CarSharingApplication.locationDataProvider().getSpotList().size();

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(52.52, 13.405), 10));
        // Lets the main looper run for 2 s after the camera move, so the markers can be redrawn.
        idleFor(2000);
        waitFor("clusters", () -> {
            // Reads the map's private markers list by reflection.
            int markers = field(map, "markers", List.class).size();
            return markers > 0 && markers < items;
        });

        Car car = CarSharingApplication.carDataProvider().getCar(1);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(car.getPosition(), 18));
        idleFor(2000);
        // At zoom 18 over car 1, tapping its position must hit a marker, which means the car is
        // shown on its own, not inside a cluster.
        waitFor("the car's own marker", () -> tapMarker(map, car.getPosition()));
    }
}
