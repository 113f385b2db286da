/*
 * Runs the reservation life cycle as taps from the app's start. It covers reserving a car from its
 * map marker, being refused a second car, and opening a car through the legal questions, the
 * damage report and the PIN. It also covers locking, unlocking and leaving the car, and calling
 * the hotline from the damage report. The private helpers form a chain in which each calls the one
 * before: carDetailFromMap, reserve, toDamageReport, toPinScreen, open and tripFromTheBar. A test
 * therefore starts at whichever stage it needs. Each step inside the car detail is checked through
 * the fragment its detail container holds after a short idle.
 */
package net.alberex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;

import net.alberex.android.communication.requests.CarRequest;
import net.alberex.android.fragment.DamageReportFragment;
import net.alberex.android.fragment.LegalQuestionsFragment;
import net.alberex.android.fragment.PinConfirmationFragment;
import net.alberex.android.model.Car;
import net.alberex.android.model.Reservation;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Reserve, open, lock, unlock and end, each from the app's start as a user does it.
 */
public class ReservationTest extends AppTest {

    /**
     * Set only by carDetailFromMap and read later by tripFromTheBar and endingTheTripFreesTheCar,
     * because those steps return to the main screen; it stays null in a test that never went
     * through that helper.
     */
    private MainActivity main;

    /**
     * Looks the car up by plate in the provider's current list on every call, so each state check
     * reads what the provider holds at that moment; an unknown plate fails the test with an
     * AssertionError.
     */
    private Car car(String plate) {
        for (Car car : CarSharingApplication.carDataProvider().getAllCars()) {
            if (plate.equals(car.getLicensePlate())) {
                return car;
            }
        }
        throw new AssertionError("no car " + plate);
    }

    /** Logged in as Anna and standing at the car, the user zooms in and taps its marker. */
    private CarDetailActivity carDetailFromMap(String plate) throws Exception {
        grantLocation();
        main = startApp();
        login(main, "anna@example.com", "secret1");
        Car car = car(plate);
        // The user is placed on the car's exact position so that later open steps are not refused
        // for distance, as openingFromAfarAsksToStepCloser shows they are from farther away.
        simulateLocation(car.getPosition().latitude, car.getPosition().longitude);
        GoogleMap map = map(main);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(car.getPosition(), 17));
        // The tap is retried as part of the waited condition until the main activity has started
        // something, since the marker may not be hittable right after the camera move.
        waitFor("the car's marker", () -> tapMarker(map, car.getPosition())
                && shadowOf(main).peekNextStartedActivity() != null);
        return startedActivity(main);
    }

    private String firstButtonText(CarDetailActivity detail) {
        return ((Button) detail.findViewById(R.id.first_button)).getText().toString();
    }

    /**
     * The first button reserves and a dialog confirms it; the reservation counts as made once the
     * same button changes to the open label.
     */
    private CarDetailActivity reserve(String plate) throws Exception {
        CarDetailActivity detail = carDetailFromMap(plate);
        detail.findViewById(R.id.first_button).performClick();
        confirmDialog();
        waitFor("the reservation", () -> app.getString(R.string.car_open_button).equals(firstButtonText(detail)));
        return detail;
    }

    /**
     * Gives pending work in the detail half a second of idle time, then returns whatever fragment
     * the detail container holds, so each caller sees the step that followed its last tap.
     */
    private Fragment step(CarDetailActivity detail) {
        idleFor(500);
        return screen(detail, R.id.detail_container);
    }

    private void typePin(CarDetailActivity detail, String pin) {
        View view = step(detail).getView();
        ((EditText) view.findViewById(R.id.PinConfirmationText)).setText(pin);
        // The PIN fragment is fetched anew on every call, so a second call types into whichever
        // PIN screen has replaced the first.
        view.findViewById(R.id.PinConfirmationButton).performClick();
    }

    /** Reserves, then answers the legal questions. */
    private CarDetailActivity toDamageReport(String plate) throws Exception {
        CarDetailActivity detail = reserve(plate);
        // With a reservation held, the first button now starts opening, which shows the legal
        // questions first.
        detail.findViewById(R.id.first_button).performClick();
        View questions = step(detail).getView();
        ((RadioGroup) questions.findViewById(R.id.LegalQuestionsQuestion1)).check(R.id.LegalQuestionsRadioPositive);
        ((RadioGroup) questions.findViewById(R.id.LegalQuestionsQuestion2)).check(R.id.LegalQuestionsRadioPositive);
        questions.findViewById(R.id.LegalQuestionsButton).performClick();
        assertTrue(step(detail) instanceof DamageReportFragment);
        return detail;
    }

    /** Reserves, answers the legal questions and reads the damage report. */
    private CarDetailActivity toPinScreen(String plate) throws Exception {
        CarDetailActivity detail = toDamageReport(plate);
        // Continuing from the damage report must lead to the PIN confirmation screen.
        step(detail).getView().findViewById(R.id.DamageReportButtonContinue).performClick();
        assertTrue(step(detail) instanceof PinConfirmationFragment);
        return detail;
    }

    private CarDetailActivity open(String plate) throws Exception {
        CarDetailActivity detail = toPinScreen(plate);
        // The correct PIN is the open PIN saved with the reservation in shared preferences when it
        // was made.
        typePin(detail, Reservation.loadFromSharedPreferences(app).getOpenPin());
        // A successful open ends with a question dialog, and the helper waits until it is showing
        // before handing the detail back.
        waitFor("the after-open question", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return detail;
    }

    @Test
    public void reserveMarksCarReservedAndShowsTheBar() throws Exception {
        CarDetailActivity detail = reserve("B-AX 101");

        Reservation reservation = CarSharingApplication.reservationDataProvider().getActiveReservation();
        assertEquals(car("B-AX 101").getCarId(), reservation.getCarId());
        assertEquals(Car.STATE_RESERVED, car("B-AX 101").getState());
        // Reserving already sets the finished result code on the detail, before the user leaves
        // it.
        assertEquals(CarDetailActivity.RESULT_CODE_RESERVATION_PROCESS_FINISHED, shadowOf(detail).getResultCode());
        // The stored copy keeps the server's times, however far the device clock is off.
        assertEquals(reservation.getOriginalEndTime(), Reservation.loadFromSharedPreferences(app).getOriginalEndTime());

        // Going back from the detail starts another activity. After that, the current activity is
        // expected to be a MainActivity whose container shows the active reservation bar for the
        // car.
        detail.onBackPressed();
        startedActivity(detail);
        MainActivity again = (MainActivity) CarSharingApplication.currentActivity();
        View bar = screen(again, R.id.container).getView();
        assertEquals("B-AX 101", ((TextView) bar.findViewById(R.id.ActiveReservationTitle)).getText().toString());
        idleFor(1000);
        assertTrue(((TextView) bar.findViewById(R.id.ActiveReservationTime)).getText().toString().startsWith("14min"));
    }

    @Test
    public void reservingASecondCarIsRefused() throws Exception {
        reserve("B-AX 101");
        // The second detail is built straight from an intent rather than through the map, since
        // the user already holds a reservation.
        CarDetailActivity second = startedActivityFor(car("B-AX 102"));
        second.findViewById(R.id.first_button).performClick();
        confirmDialog();
        waitFor("the refusal", () -> app.getString(R.string.error_message_user_already_reserved_car)
                .equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal, the second car's first button must still offer reserving.
        assertEquals(app.getString(R.string.reserve_button_text), firstButtonText(second));
    }

    /**
     * Builds and fully sets up a car detail for the given car without going through the map; the
     * whole car object travels in the intent extra.
     */
    private CarDetailActivity startedActivityFor(Car car) throws Exception {
        android.content.Intent intent = new android.content.Intent(app, CarDetailActivity.class)
                .putExtra(CarDetailActivity.CAR_EXTRA_KEY, car);
        return org.robolectric.Robolectric.buildActivity(CarDetailActivity.class, intent).setup().get();
    }

    @Test
    public void openWalksQuestionsDamagesAndPin() throws Exception {
        CarDetailActivity detail = open("B-AX 102");

        assertNotNull(CarSharingApplication.reservationDataProvider().getActiveReservation().getOpenCallSuccessfulTime());
        assertEquals(Car.STATE_OPENED, car("B-AX 102").getState());
        AlertDialog afterOpen = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the after-open dialog is the answer that must close the detail.
        shadowOf(afterOpen).clickOnItem(0);
        assertTrue(detail.isFinishing());

        // The user said the car is clean, and the server was told so.
        RulesTest.Responses responses = new RulesTest.Responses();
        CarSharingApplication.eventBus().register(responses);
        new CarRequest().requestCar(car("B-AX 102").getCarId());
        waitFor("the car", () -> responses.car != null && responses.car.requestType == CarRequest.CarRequestType.CarWithId);
        assertTrue(responses.car.carList.get(0).isClean());
    }

    @Test
    public void openingFromAfarAsksToStepCloser() throws Exception {
        CarDetailActivity detail = reserve("B-AX 101");
        idleFor(1500);
        // The simulated position lies away from the car, so tapping open must only warn with a
        // toast and must not advance to the legal questions.
        simulateLocation(52.5400, 13.3600);
        detail.findViewById(R.id.first_button).performClick();
        assertEquals(app.getString(R.string.step_closer_warning), ShadowToast.getTextOfLatestToast());
        assertFalse(step(detail) instanceof LegalQuestionsFragment);
    }

    @Test
    public void wrongPinBringsThePinScreenBack() throws Exception {
        CarDetailActivity detail = toPinScreen("B-AX 101");
        Fragment pinScreen = step(detail);
        // An empty PIN is sent first, then a wrong one. The checks that follow are a fresh PIN
        // fragment, the incorrect-PIN toast, no successful open time and the car still reserved.
        typePin(detail, "");
        typePin(detail, "0000");
        waitFor("the PIN screen again", () -> step(detail) != pinScreen && step(detail) instanceof PinConfirmationFragment);
        assertEquals(app.getString(R.string.error_message_pin_incorrect), ShadowToast.getTextOfLatestToast());
        assertNull(CarSharingApplication.reservationDataProvider().getActiveReservation().getOpenCallSuccessfulTime());
        assertEquals(Car.STATE_RESERVED, car("B-AX 101").getState());
    }

    /** After opening, the user comes back to the car through the map's reservation bar. */
    private CarDetailActivity tripFromTheBar(String plate) throws Exception {
        open(plate);
        // Closes the after-open dialog with its first item, then uses the main screen's active
        // reservation button to get back to the car.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        main.findViewById(R.id.ActiveReservationButton).performClick();
        CarDetailActivity detail = startedActivity(main);
        // The wait ends once the detail shows a second button, which is part of the opened-car
        // layout.
        waitFor("the opened car", () -> detail.findViewById(R.id.second_button) != null);
        return detail;
    }

    // The car detail swaps its two buttons: the lock button is first_button, leaving second_button.
    private String lockButtonText(CarDetailActivity detail) {
        return firstButtonText(detail);
    }

    @Test
    public void lockAndUnlockDuringTheTrip() throws Exception {
        CarDetailActivity detail = tripFromTheBar("B-AX 104");
        assertEquals(app.getString(R.string.button_car_reservation_car_lock), lockButtonText(detail));

        detail.findViewById(R.id.first_button).performClick();
        // Each tap flips the first button between the lock and unlock labels and shows the
        // matching finished toast; the wait covers the asynchronous round trip.
        waitFor("locked", () -> app.getString(R.string.button_car_reservation_car_unlock).equals(lockButtonText(detail)));
        assertEquals(app.getString(R.string.notification_toast_finished_locking_car), ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.first_button).performClick();
        waitFor("unlocked", () -> app.getString(R.string.button_car_reservation_car_lock).equals(lockButtonText(detail)));
        assertEquals(app.getString(R.string.notification_toast_finished_unlocking_car), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void endingTheTripFreesTheCar() throws Exception {
        CarDetailActivity detail = tripFromTheBar("B-AX 102");
        Button leave = (Button) detail.findViewById(R.id.second_button);
        assertEquals(app.getString(R.string.leave_car_button), leave.getText().toString());

        leave.performClick();
        // Leaving asks for confirmation; once confirmed, the detail sets the finished result code
        // and closes.
        confirmDialog();
        assertEquals(CarDetailActivity.RESULT_CODE_RESERVATION_PROCESS_FINISHED, shadowOf(detail).getResultCode());
        assertTrue(detail.isFinishing());
        // The trip counts as ended once the current user's reservation id drops to zero.
        waitFor("the end", () -> CarSharingApplication.userDataProvider().getCurrentUser().getReservationId() == 0);
        assertNull(CarSharingApplication.reservationDataProvider().getActiveReservation());

        // The detail's result does not reach the main activity on its own here, so
        // onActivityResult is called by hand with the finished code before waiting for the car to
        // show as free.
        main.onActivityResult(0, CarDetailActivity.RESULT_CODE_RESERVATION_PROCESS_FINISHED, null);
        waitFor("the free car", () -> car("B-AX 102").getState() == Car.STATE_FREE);
        // The check passes if the bar title is either not visible or not on screen, so it holds
        // whether the title itself or a parent of it was hidden.
        assertTrue(main.findViewById(R.id.ActiveReservationTitle).getVisibility() != View.VISIBLE
                || !main.findViewById(R.id.ActiveReservationTitle).isShown());
    }

    /** The user's answer to the last permission request, delivered as the system does it. */
    private void answerPermission(CarDetailActivity detail, int result) {
        // Fakes the system's answer by dispatching an activity result under the key the platform
        // uses for permission requests, carrying the requested names and a result. The results
        // array has one entry, so it matches only a request for a single permission.
        ShadowActivity.PermissionsRequest request = shadowOf(detail).getLastRequestedPermission();
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {result});
        shadowOf(detail).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, answer);
    }

    @Test
    public void damageReportCallsTheHotlineOncePermitted() throws Exception {
        CarDetailActivity detail = toDamageReport("B-AX 106");
        View report = step(detail).getView();
        // The empty-list text is gone, so this car must have damages listed.
        assertEquals(View.GONE, report.findViewById(R.id.DamageReportEmptyListText).getVisibility());
        report.findViewById(R.id.DamageReportButtonCall).performClick();
        idleFor(100);
        // The first tap on call must ask for the phone-call permission rather than dialling.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);

        // Refused once, the next tap asks again.
        answerPermission(detail, PackageManager.PERMISSION_DENIED);
        idleFor(100);
        report.findViewById(R.id.DamageReportButtonCall).performClick();
        idleFor(100);
        // The permission is granted in the shadow application before the granted answer is
        // delivered, so a permission check made while placing the call also passes.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        answerPermission(detail, PackageManager.PERMISSION_GRANTED);

        // The call intent is taken from the application's queue of started activities, and its
        // data must equal the hotline string with the tel scheme.
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel", call.getData().getScheme());
        assertEquals(app.getString(R.string.tel_service_hotline), call.getData().toString());
    }
}
