/*
 * Hosts the car detail flow in a single container, driven by fragment callbacks and event bus
 * responses. It starts either from a car ID or from a serialized Car. The ID is fetched with a
 * tokened CarRequest, and the response attaches the detail fragment; the Car is attached at once.
 * Opening a car runs detail → legal questions → damage report → PIN (or a fixed PIN) → open
 * request, each step on the back stack. The open and cancel responses update the car state and set
 * the result for the main activity. A one-second tick, started in onCreate and stopped in
 * onDestroy, drives the progress spinner and periodic car refreshes.
 */
package net.alberex.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import net.alberex.android.communication.requests.AfterCarOpenRequest;
import net.alberex.android.communication.requests.BaseRequest;
import net.alberex.android.communication.requests.CarRequest;
import net.alberex.android.communication.requests.CarReservationHandlingRequest;
import net.alberex.android.communication.responses.CarReservationHandlingResponse;
import net.alberex.android.communication.responses.CarResponse;
import net.alberex.android.fragment.CarDetailFragment;
import net.alberex.android.fragment.DamageReportFragment;
import net.alberex.android.fragment.LegalQuestionsFragment;
import net.alberex.android.fragment.PinConfirmationFragment;
import net.alberex.android.model.Car;
import net.alberex.android.model.Questionnaire;
import net.alberex.android.util.Keys;
import net.alberex.android.util.SCLog;
import net.alberex.android.util.Util;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * An activity that displays relevant details about a car. It also allow the user to perform actions
 * with cars, for example "reserve" or "open"
 */
public class CarDetailActivity extends ActionBarActivity
        implements LegalQuestionsFragment.OnLegalQuestionsFragmentInteractionListener,
        CarDetailFragment.OnCarDetailFragmentInteractionListener,
        PinConfirmationFragment.OnPinConfirmationFragmentInteractionListener,
        DamageReportFragment.OnDamageReportFragmentInteractionListener {

    private static final String BACKSTACK_NAME = "car_detail_backstack";

    public static final String CAR_EXTRA_KEY         = "car_extra";
    public static final String CAR_EXTRA_DISTANCE    = "car_extra_distance";
    public static final String CAR_ID_EXTRA_KEY      = "car_id_extra";

    /**
     * Sent as the request token and checked in onCarResponse; only a response carrying it triggers
     * attachFragment.
     */
    private static final int CAR_REQUEST_FORCES_ATTACH_FRAGMENT = 1;

    private Car mCar;
    private Questionnaire mQuestionnaire;
    /**
     * Set from the extras and defaulting to -1 when absent; it is passed unchanged to every new
     * CarDetailFragment.
     */
    private int mCarDistance;

    private static final int REQUEST_CODE_LOGIN = 9;

    public static final int RESULT_CODE_LOGIN = 1;

    /**
     * Set after a reservation, after a successful open or cancel, and when the user leaves the
     * car, so the calling activity can refresh.
     */
    public static final int RESULT_CODE_RESERVATION_PROCESS_FINISHED = 2;

    /**
     * This holds a resource ID, not a distance; onOpenButtonClicked turns it into the limit with
     * getInteger.
     */
    private static final int MAXIMUM_DISTANCE_TO_OPEN_CAR = R.integer.config_car_maximum_distance_to_open_vehicle;

    /**
     * this is a reference of car state, so if we change it from something to 0, notification should be shown
     */
    int vehicleStatePrevious = 0;

    /**
     * Cleared in onDestroy. The runnable checks it before ticking and re-posting, which ends the
     * loop.
     */
    private Handler _tickHandler;
    private long _tickInterval = 1000;
    /**
     * Starts at 1, and the first run in onCreate raises it to 2, so the first refresh comes on the
     * fifth tick, about four seconds in.
     */
    private long _tickCounter = 1;

    private Runnable _tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (_tickHandler != null) {
                onTick();
                _tickHandler.postDelayed(this, _tickInterval);
            }
        }
    };

    /**
     * The car-ID branch sends a request and attaches nothing yet. The car-object branch attaches
     * the fragment only on a fresh start, because after recreation the fragment manager restores
     * it. Without either extra the activity throws. Registration on the event bus here is undone
     * in onDestroy.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_car_detail);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.transparent_launcher);
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey(CAR_ID_EXTRA_KEY)) {
            // If car ID is provided a car request will be sent to make sure
            // we are up to date and forces attaching of the fragment once the Request is received
            int carId = extras.getInt(CAR_ID_EXTRA_KEY);
            mCarDistance = extras.getInt(CAR_EXTRA_DISTANCE, -1);

            // The token makes the matching response attach the fragment in onCarResponse.
            BaseRequest.requestWithToken(CarRequest.class, CAR_REQUEST_FORCES_ATTACH_FRAGMENT).requestCar(carId);

        } else if (extras != null && extras.containsKey(CAR_EXTRA_KEY)) {
            // Assume we got a car object in as part of the activity / fragment lifecycle.
            mCar = (Car) extras.getSerializable(CAR_EXTRA_KEY);
            mCarDistance = extras.getInt(CAR_EXTRA_DISTANCE, -1);
            supportInvalidateOptionsMenu();

            if (savedInstanceState == null) {
                // Only one fragment, will be added on top
                attachFragment();
            }
        } else {
            throw new IllegalArgumentException("Either car ID or the car object itself need to be provided as arguments.");
        }

        CarSharingApplication.eventBus().register(this);

        _tickHandler = new Handler();
        // Calling run directly ticks once right away; the runnable then re-posts itself every
        // _tickInterval milliseconds.
        _tickRunnable.run();

    }


    /**
     * The spinner shows while any reservation request or car-detail request is running. Refreshes
     * wait while a reservation request runs, but the counter keeps climbing, so a refresh fires as
     * soon as that request ends if the counter has passed 5. Otherwise, after a reset to 0, the
     * counter goes 1 to 6, so the next refresh comes six ticks later.
     */
    private void onTick() {

        _tickCounter++;

        boolean needsIndicateActivity = CarReservationHandlingRequest.isAnyRequestRunning() || CarRequest.isCarDetailRequestRunning();
        setSupportProgressBarIndeterminateVisibility(needsIndicateActivity);

        if (!CarReservationHandlingRequest.isAnyRequestRunning()) {

            if (_tickCounter > 5) {
                _tickCounter = 0;
                // Refresh

                if (mCar != null) {
                        // Only cars with isActivatedByHardware set are refreshed. This call passes
                        // false, where the menu refresh passes true.
                        if (mCar.isActivatedByHardware) {
                            new CarRequest().requestCar(mCar.getCarId(), false);
                        }

                } else {
                    SCLog.e("Can't refresh; mCar is null!");
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the handler stops the tick: the run already posted sees null and neither ticks
        // nor re-posts.
        _tickHandler = null;

        super.onDestroy();
        CarSharingApplication.eventBus().unregister(this);
    }

    private void attachFragment() {
        // Skips attaching while the activity is finishing; the state-loss commit lets it run after
        // the state was saved.
        if (!isFinishing()) {
            CarDetailFragment carDetailFragment = CarDetailFragment.newInstance(mCar, mCarDistance);

            // The response may come after the state was saved, when the user has left the app.
            getSupportFragmentManager().beginTransaction()
                    .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .add(R.id.detail_container, carDetailFragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        // Bring the home activity up on top of the stack.
        Intent upIntent = new Intent(this, MainActivity.class);
        // Back always starts MainActivity and finishes this activity, instead of popping the
        // fragment back stack.
        startActivity(upIntent);
        finish();
    }

    /**
     * A reserved or opened car gets its own menu; other states inflate nothing but still return true,
     * and a null car returns false, so no menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        boolean success = false;

        if (mCar != null) {
            switch (mCar.getState()) {
                case Car.STATE_RESERVED:
                    getMenuInflater().inflate(R.menu.car_detail_reserved_topbar_buttons, menu);
                    break;
                case Car.STATE_OPENED:
                    getMenuInflater().inflate(R.menu.car_detail_opened_topbar_buttons, menu);
                    break;
            }
            success = true;
        }

        return success;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = true;

        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_refresh:
                // Assume the car already was requested, refill the card.
                CarRequest carRequest = new CarRequest();
                // Relies on mCar already being set. The true flag differs from the false passed by
                // the periodic tick.
                carRequest.requestCar(mCar.getCarId(), true);
                break;
            case R.id.action_cancel:
                onLeaveButtonClicked();
                break;
            default:
                processed = super.onOptionsItemSelected(item);
        }

        return processed;
    }

    @Override
    public void onLegalQuestionsAnswered(Questionnaire questionnaire) {
        // Kept until the PIN step, where onPinConfirmed sends it along with the open request.
        mQuestionnaire = questionnaire;

        // Show the damage report fragment and add this transaction to back stack
        getSupportFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(BACKSTACK_NAME)
                .replace(R.id.detail_container, DamageReportFragment.newInstance())
                .commit();
    }

    @Override
    public void onDamageReportRead() {
        if (getResources().getBoolean(R.bool.config_show_car_open_code_pin_view)) {
            getSupportFragmentManager().beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(BACKSTACK_NAME)
                    .replace(R.id.detail_container, PinConfirmationFragment.newInstance())
                    .commit();
        } else {
            // With the PIN view turned off, the flow goes straight to the open request with this
            // fixed PIN string.
            onPinConfirmed("1234");
        }
    }

    @Override
    public void onCarReserved() {
        // The car is marked reserved; the menu is rebuilt to match.
        mCar.setState(Car.STATE_RESERVED);
        supportInvalidateOptionsMenu();
        // Lets the calling activity learn that the reservation state changed, even if this
        // activity stays open.
        setReservationProcessFinishedResult();

    }

    /**
     * Callback from {@link net.alberex.android.fragment.CarDetailFragment.OnCarDetailFragmentInteractionListener}.
     * Occurs whenever the user clicks the open button in car detail fragment.
     */
    @Override
    public void onOpenButtonClicked() {

        // The user can't continue without a location, nor while a request is running
        boolean carReservationStateAlteringRequestIsRunning = CarReservationHandlingRequest.isReservationStateAlteringRequestRunning();
        if (!carReservationStateAlteringRequestIsRunning) {
            final LatLng userPosition = CarSharingApplication.locationDataProvider().locationUser();
            // Without a known user position, only an informational dialog is shown and the flow
            // does not advance.
            if (userPosition == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                AlertDialog dialog = builder.setTitle(getString(R.string.location_warning_title))
                                            .setPositiveButton("OK", null)
                                            .setMessage(getString(R.string.location_warning_message))
                                            .setCancelable(true)
                                            .create();
                dialog.show();
            } else {
                boolean carOpenDistanceConfirmationEnabled = getResources().getBoolean(R.bool.config_car_open_distance_check);

                int carDistance = Util.latLngDistance(userPosition, mCar.getPosition());
                // When config_car_open_distance_check is true, a negative distance is treated as
                // too far, just like one above the configured maximum. For example, with a maximum
                // of 50 and a distance of 80, the toast shows and the flow stops there.
                if (carOpenDistanceConfirmationEnabled && (carDistance < 0 | carDistance > getResources().getInteger(MAXIMUM_DISTANCE_TO_OPEN_CAR))) {
                    Toast.makeText(this, getString(R.string.step_closer_warning), Toast.LENGTH_SHORT).show();
                } else {
                    getSupportFragmentManager().beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .addToBackStack(BACKSTACK_NAME)
                            .replace(R.id.detail_container, LegalQuestionsFragment.newInstance())
                            .commit();
                }
            }
        }
    }

    @Override
    public void onLeaveButtonClicked() {

        // The user once more can't do an action when a reation processing is running
        boolean carReservationStateAlteringRequestIsRunning = CarReservationHandlingRequest.isReservationStateAlteringRequestRunning();
        if (!carReservationStateAlteringRequestIsRunning) {

            AlertDialog dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.confirm_leave_car_title)
            .setPositiveButton(getString(R.string.confirm_leave_car_button),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only action when the request is still valid
                    boolean carReservationStateAlteringRequestIsRunning = CarReservationHandlingRequest.isReservationStateAlteringRequestRunning();
                    // Checked again on click, because a state-altering request may have started
                    // while the dialog was open.
                    if (!carReservationStateAlteringRequestIsRunning) {

                        new CarReservationHandlingRequest().cancelReservation();

                        // Pass result to the parent activity
                        Intent resultIntent = new Intent();
                        // The activity finishes right after sending the cancel request, without
                        // waiting for its response.
                        setResult(RESULT_CODE_RESERVATION_PROCESS_FINISHED, resultIntent);
                        finish();

                    }
                }
            })
                    .setNegativeButton(R.string.confirm_leave_car_cancel_button, null)
                    .setMessage(String.format(getString(R.string.confirm_leave_car_message), mCar.getName()))
                    .setCancelable(true)
                    .create();
            dialog.show();
        }
    }

    @Override
    public void onLoginButtonClicked() {
        // Starts an activity that can bring the user to sign up. The result can be catched back

        Intent loginIntent = new Intent(this, LoginActivity.class);
        // The result arrives in onActivityResult under REQUEST_CODE_LOGIN.
        startActivityForResult(loginIntent, REQUEST_CODE_LOGIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case(REQUEST_CODE_LOGIN):
                // Only RESULT_CODE_LOGIN rebuilds the detail fragment from mCar; any other result
                // code leaves the current fragment in place.
                if (resultCode == RESULT_CODE_LOGIN) {
                    // Update the car
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.detail_container, CarDetailFragment.newInstance(mCar, mCarDistance))
                            .commitAllowingStateLoss();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onPinConfirmed(String pin) {
        // Uses the questionnaire stored by onLegalQuestionsAnswered. The answer comes back as a
        // CarReservationHandlingResponse and is handled in onCarOpen.
        new CarReservationHandlingRequest().openCar(pin, mQuestionnaire);
    }

    @SuppressWarnings("unused")
    private void showTripEndToast() {
        Toast.makeText(this, R.string.reservation_end, Toast.LENGTH_LONG).show();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCarResponse(CarResponse response) {
        // Responses of other types, and failed ones, change nothing. A successful car-by-ID
        // response replaces mCar, shows the trip-end toast on a state change from 3 to 0, and
        // attaches the fragment if it carries the attach token. It then always replaces the
        // fragment with a fresh one and records the new state.
        boolean needToShowEndNotificaiton = false;

        if ((response.requestType == CarRequest.CarRequestType.CarWithId) && response.didSucceed()) {

            mCar = response.carList.get(0);
            int vehicleStateNew = response.carList.get(0).getState();

            // vehicleStatePrevious starts at 0, so the first response never shows the toast.
            if (vehicleStatePrevious == 3 && vehicleStateNew == 0)
                needToShowEndNotificaiton = true;

            if (needToShowEndNotificaiton)
                showTripEndToast();

        }

        if ((response.requestType == CarRequest.CarRequestType.CarWithId) && response.didSucceed() && response.token != null && response.token.equals(CAR_REQUEST_FORCES_ATTACH_FRAGMENT)) {

            mCar = response.carList.get(0);
            // This adds the first fragment, which the block below replaces straight away with
            // another fresh instance.
            attachFragment();

        }
        if ((response.requestType == CarRequest.CarRequestType.CarWithId) && response.didSucceed()) {

            // A car with the current ID was updated, update the fragment. The tick keeps refreshing
            // after the user has left the app and the state was saved.
            CarDetailFragment carDetailFragment = CarDetailFragment.newInstance(mCar, mCarDistance);

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.detail_container, carDetailFragment)
                    .commitAllowingStateLoss();
            // Stored after the comparison above, so the next response is compared against this
            // one.
            vehicleStatePrevious = mCar.getState();
        }

    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCarReservationHandlingResponse(CarReservationHandlingResponse response) {

        // Request types other than OpenCar and CancelReservation are ignored.
        switch (response.requestType) {
            case OpenCar:
                onCarOpen(response);
                break;

            case CancelReservation:
                onCancelReservation(response);
                break;
        }
    }

    /**
     * The car is marked opened, and the stored reservation end time is dropped.
     */
    private void onCarOpen(CarReservationHandlingResponse response) {
        if (response.didSucceed()) {

            mCar.setState(Car.STATE_OPENED);
            // Remove the time!

            SharedPreferences preferences = getSharedPreferences(Keys.SHARED_PREFS_FILE, MODE_PRIVATE);
            SharedPreferences.Editor edit = preferences.edit();
            edit.remove(Keys.RESERVATION_END_TIME);
            // commit writes the removal synchronously, before the dialog or finish below.
            edit.commit();

            setReservationProcessFinishedResult();

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            // set title
            alertDialogBuilder.setTitle(getString(R.string.notification_check_after_open));

            // set list
            final CharSequence[] strings = {getString(R.string.notification_check_after_option_1),
                    getString(R.string.notification_check_after_option_2),
                    getString(R.string.notification_check_after_option_3)};

            // When config_show_car_open_alert is false, the activity just finishes. Otherwise each
            // of the three options ends in finish: the second also sends the after-open
            // notification, and the third also sends it and cancels the reservation.
            if (getResources().getBoolean(R.bool.config_show_car_open_alert)) {
                alertDialogBuilder.setItems(strings,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // the user clicked on the option

                                switch (which) {
                                    case(0):
                                        finish();
                                        break;
                                    case(1):
                                        new AfterCarOpenRequest().sendNotification();
                                        finish();
                                        break;
                                    case(2):
                                        new AfterCarOpenRequest().sendNotification();
                                        new CarReservationHandlingRequest().cancelReservation();
                                        finish();
                                        break;
                                }
                            }
                        });


                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } else {
                finish();
            }
        } else {
            // Open car request failed
            if (response.error.getCode() == 10502) {
                // Open pin error was returned
                getSupportFragmentManager().beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .replace(R.id.detail_container, PinConfirmationFragment.newInstance())
                        .commit();
            }
        }
    }

    private void onCancelReservation(CarReservationHandlingResponse response) {
        // A failed cancellation shows nothing and leaves the activity result unchanged.
        if (response.didSucceed()) {
            Toast.makeText(this, R.string.reservation_end, Toast.LENGTH_SHORT).show();
            setReservationProcessFinishedResult();
        }
    }

    public void setReservationProcessFinishedResult() {
        // set result to finish to the main activity in order for it to update
        Intent resultIntent = new Intent();
        setResult(RESULT_CODE_RESERVATION_PROCESS_FINISHED, resultIntent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Keeps a static count of started activities on MainActivity; onStop undoes it, so the two
        // must stay paired.
        MainActivity.runningActivities++;
    }

    @Override
    public void onStop() {
        super.onStop();
        MainActivity.runningActivities--;
    }


}
