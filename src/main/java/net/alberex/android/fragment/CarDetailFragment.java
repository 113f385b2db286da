/*
 * Shows the details of one car and adapts the bottom buttons to the car's state (free, reserved or
 * opened) and to whether the user is logged in. newInstance packs the car and a distance into the
 * arguments, and onCreateView reads them and fills the views. onAttach injects and registers the
 * event bus and starts a one-second tick. onResume connects the location client, after which
 * onConnected checks the location permission and onLocationChanged refreshes the distance. Clicks
 * act according to the car's state, and the results of reserve, lock and unlock requests come back
 * over the event bus to onCarReservationHandlingResponse. The host activity must implement
 * OnCarDetailFragmentInteractionListener.
 */
package net.alberex.android.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.Date;

import javax.inject.Inject;

import net.alberex.android.CarDetailActivity;
import net.alberex.android.CarSharingApplication;
import net.alberex.android.R;
import net.alberex.android.communication.requests.CarReservationHandlingRequest;
import net.alberex.android.communication.responses.CarReservationHandlingResponse;
import net.alberex.android.global.TimeManager;
import net.alberex.android.model.Car;
import net.alberex.android.model.Reservation;
import net.alberex.android.model.VehicleType;
import net.alberex.android.task.TimerTask;
import net.alberex.android.ui.carReservationDetail.CarReservationDetailBottomButtonView;
import net.alberex.android.util.Util;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.PermissionUtils;
import permissions.dispatcher.RuntimePermissions;

/**
 * The permission library builds CarDetailFragmentPermissionsDispatcher from this annotation, and
 * onConnected and onRequestPermissionsResult route requestLocationUpdate through that dispatcher.
 */
@RuntimePermissions
public class CarDetailFragment extends Fragment implements View.OnClickListener, GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, LocationListener {

	public static final String CAR_EXTRA_KEY = "car_extra";
	/**
	 * A negative distance under this key means "unknown"; getDistanceCalculated then computes it
	 * from the user's last location.
	 */
	public static final String CAR_EXTRA_DISTANCE = "car_extra_distance";



	/** Car object this fragment is about. Set in onCreateView. */
	private Car mCar;

	private int previousReservationState = 0;

	/**
	 * Set before the first permission check in onConnected so that reconnects do not ask again.
	 */
	boolean didAskLocationPermission = false;

	private TextView firstHeaderText;
	private TextView secondHeaderText;
	private TextView thirdHeaderText;

	private ImageView firstHeaderImage;
	private ImageView secondHeaderImage;
	private ImageView thirdHeaderImage;

	private TextView firstText;
	private TextView secondText;
	private TextView thirdText;

	private TextView licenseText;
	private TextView addressText;
	private ImageButton mHelpButton;
	private ImageView headerImageView;

	/** Created view. Stored for nested methods for performance and convenience. */
	private View rootView;

	/** Used for managing getting the user's location. */
	private LocationClient mLocationClient;
	private LocationRequest mLocationRequest;
	/** Constants for managing getting the user's location. */
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Both intervals are in milliseconds and are passed to the LocationRequest built in
	 * requestLocationUpdate.
	 */
	private static final long FASTEST_INTERVAL = 1000;
	public static final long UPDATE_INTERVAL = 5000;

	/**
	 * Exists only after the opened-state UI has been built, and is cancelled in onStop.
	 */
	private TimerTask mTimerTask;

	private CarReservationDetailBottomButtonView _bottomButtonView;

	/**
	 * Set to null in onDetach, which stops the self-rescheduling tick runnable.
	 */
	Handler tickHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Initialize location client
		mLocationClient = new LocationClient(getActivity(), this, this);

		// Cleared for each new fragment instance, so every instance asks for the location
		// permission once.
		didAskLocationPermission = false;


	}
	
	@Override
	public void onResume() {
		
		super.onResume();		

		getActivity().supportInvalidateOptionsMenu();

		// request the user location for distance display (only needed if this is not in reserved or opened state)

		if (mCar.getState() == Car.STATE_FREE | mCar.getState() == Car.STATE_RESERVED) {
			// The connection result arrives in onConnected, which then requests updates. In the
			// opened state no distance is shown, so no client is connected.
			mLocationClient.connect();
		}
	}

	@Override
	public void onStop() {
		// Releases the soft-clear exclusion that getDistanceCalculated sets for this car.
		CarSharingApplication.carDataProvider().clearSoftClearExclude();

		// Location updates are removed only while the client is connected, but disconnect runs
		// either way.
		if (mLocationClient.isConnected()) {
			mLocationClient.removeLocationUpdates(this);
		}
		mLocationClient.disconnect();

		if (mTimerTask != null) {
			mTimerTask.cancel(true);
		}

		super.onStop();

	}

	/** Creates a new instance of this fragment. */
	public static CarDetailFragment newInstance(Car car, int distanceInMeters) {
		// The car and the distance go into the arguments so they survive fragment recreation;
		// onCreateView and getDistanceCalculated read them back.
		CarDetailFragment fragment = new CarDetailFragment();
		Bundle args = new Bundle();
		args.putSerializable(CarDetailFragment.CAR_EXTRA_KEY, car);
		args.putInt(CarDetailFragment.CAR_EXTRA_DISTANCE, distanceInMeters);
		fragment.setArguments(args);
		
		
		return fragment;
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

		// mCar must be set here, because onResume, the click handler and the location callbacks
		// all read its state.
		mCar = (Car) getArguments().getSerializable(CarDetailFragment.CAR_EXTRA_KEY);

		// setting up all UI element references for easy and performant access in other functions
		setupUIElements(inflater, container);

		// updating the actual UI elements with data we already have
		updateUI();

		// Calls onCreateOptionsMenu() to only show specific menu entries for this fragment
		getActivity().supportInvalidateOptionsMenu();

    	return rootView;
    }

	private void setupUIElements(LayoutInflater inflater, ViewGroup container) {

		// Inflated without attaching to the container, because onCreateView returns rootView for
		// the framework to attach.
		rootView = inflater.inflate(R.layout.fragment_car_detail, container, false);
				
		licenseText = (TextView) rootView.findViewById(R.id.DetailLicensePlateText);
		addressText = (TextView) rootView.findViewById(R.id.DetailAddressText);
		_bottomButtonView = (CarReservationDetailBottomButtonView) rootView.findViewById(R.id.carReservationDetailBottomButtonView);
		// Set before any of the updateUI methods call setMode.
		_bottomButtonView.swapButtonsHorizontal = true;
		mHelpButton = (ImageButton) rootView.findViewById(R.id.DetailHelpButton);
		mHelpButton.setOnClickListener(this);

		// Getting references to correctly fill the value, text and image fields
		firstHeaderText = (TextView) rootView.findViewById(R.id.DetailFirstHeadlineText);
		secondHeaderText = (TextView) rootView.findViewById(R.id.DetailSecondHeadlineText);
		thirdHeaderText = (TextView) rootView.findViewById(R.id.DetailThirdHeadlineText);

		firstHeaderImage = (ImageView) rootView.findViewById(R.id.DetailFirstHeadlineImage);
		secondHeaderImage = (ImageView) rootView.findViewById(R.id.DetailSecondHeadlineImage);
		thirdHeaderImage = (ImageView) rootView.findViewById(R.id.DetailThirdHeadlineImage);

		firstText = (TextView) rootView.findViewById(R.id.DetailFirstText);
		secondText = (TextView) rootView.findViewById(R.id.DetailSecondText);
		thirdText = (TextView) rootView.findViewById(R.id.DetailThirdText);
		headerImageView = (ImageView) rootView.findViewById(R.id.DetailHeader);

		// Runs last because it needs headerImageView to be assigned.
		scaleHeaderImageView();
	}

	private void scaleHeaderImageView() {

		android.view.Display display = getActivity().getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics ();
		display.getMetrics(outMetrics);

		float scWidth = outMetrics.widthPixels;

		headerImageView.getLayoutParams().width = (int)scWidth;

		// The header height is a fixed fraction of the screen width; for example, a 1080 px wide
		// screen gives (int)(0.44375 × 1080) = 479 px.
		headerImageView.getLayoutParams().height = (int)(0.44375f * scWidth);

	}

	private void updateReservationState() {


	}
	/**
	 * updateUILoginButton runs last, so for a logged-out user its login button replaces whatever
	 * button the car-state step set up.
	 */
	private void updateUI() {
		updateUICleanState();
		updateUIVehicleType();
		updateUILicensePlate();
		updateUIAddressLine();
		updateUIFuelLevel();
		updateUICarState();
		updateUILoginButton();
	}

	private void updateUIVehicleType() {

		VehicleType vehicleType = CarSharingApplication.carDataProvider().getVehicleType(mCar);
		if (vehicleType != null) {
			// The vehicle image is cached in memory, so reopening the detail view does not load it
			// again.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.build();
			CarSharingApplication.imageLoader().displayImage(vehicleType.detailViewImageURL, headerImageView, options);
		}
	}

	private void updateUICarStateFree() {

		// Besides reading the distance, this call marks the car as excluded from soft clear until
		// onStop.
		int distance = getDistanceCalculated();

		_bottomButtonView.setMode(CarReservationDetailBottomButtonView.Mode.OneButton);

		_bottomButtonView.firstButton().setOnClickListener(this);
		_bottomButtonView.firstButton().setText(R.string.reserve_button_text);

		secondHeaderImage.setVisibility(View.VISIBLE);

		setDistanceTextViewValue(distance);

		_bottomButtonView.firstButton().setOnClickListener(this);
		// Re-enables the button, since confirming a reservation disables it until
		// onReservationBegin.
		_bottomButtonView.firstButton().setEnabled(true);
		_bottomButtonView.firstButton().setClickable(true);
	}

	private void updateUICarStateOpened() {
		try {


			// get the reservation open time
			Reservation reservation = Reservation.loadFromSharedPreferences(getActivity());

			// When no reservation is stored, reservation is null and the first use of it
			// (getOpenPin or getOpenCallSuccessfulTime) throws NullPointerException, which the
			// catch below handles.
			if (this.mCar.isActivatedByHardware) {
				_bottomButtonView.setMode(CarReservationDetailBottomButtonView.Mode.PinView);
				String pin = reservation.getOpenPin();
				_bottomButtonView.setOpenPin(pin);
			} else {
				_bottomButtonView.setMode(CarReservationDetailBottomButtonView.Mode.TwoButton);
				_bottomButtonView.firstButton().setText(R.string.leave_car_button);
				_bottomButtonView.firstButton().setOnClickListener(this);
			}

			firstHeaderText.setText(R.string.driven_distance);
			firstHeaderImage.setImageResource(R.drawable.icn_detail_driven_distance);


			// The first column is hidden in the opened state; onTick shows the run time in the
			// address line instead.
			firstHeaderImage.setVisibility(View.GONE);
			firstHeaderText.setVisibility(View.GONE);
			firstText.setVisibility(View.GONE);
			rootView.findViewById(R.id.DetailFirstDivider).setVisibility(View.GONE);

			// The timer starts from the time the open call succeeded and is cancelled in onStop.
			mTimerTask = new TimerTask();
			Util.executeAsyncTask(mTimerTask, reservation.getOpenCallSuccessfulTime());

			secondText.setText("");
			secondHeaderText.setText("");
			// Resource id 0 clears the image.
			secondHeaderImage.setImageResource(0);

			mHelpButton.setVisibility(View.INVISIBLE);

			secondHeaderImage.setVisibility(View.INVISIBLE);

			// In the opened state the fuel column also shows the refuel PIN when one is available.
			updateUIRefuelPINAddToFuelLevel();

			// The PIN view of a hardware-activated car has no lock button.
			if (!this.mCar.isActivatedByHardware) {
				setupButtonCarLockUnlock(false);
			}

		} catch (NullPointerException e) {
			e.printStackTrace();

			// Closes whichever activity is current when the opened-state data is missing.
			CarSharingApplication.currentActivity().finish();

		}
	}

	/**
	 * The event parameter is not read; the tick runnable passes null.
	 */
	protected void onTick(TimeManager.OnTick TickEvent) {

		Long runTime = TimeManager.getReservationRunTime();
		// Only in the opened state is the address line replaced by the formatted run time. If no run time
		// is available, the address stays.
		if(runTime != null && mCar != null && mCar.getState() == Car.STATE_OPENED) {
			// runTime is used as milliseconds for the Date that gets formatted.
			addressText.setText(TimeManager.getFormattedTime(new Date(runTime)));
		}
	}

	private void updateUICarStateReserved() {

		int distance = getDistanceCalculated();

		Reservation reservation = Reservation.loadFromSharedPreferences(getActivity());

		if (this.mCar.isActivatedByHardware) {
			// Existing button views are removed before switching to the PIN view.
			_bottomButtonView.removeAllViews();
			_bottomButtonView.setMode(CarReservationDetailBottomButtonView.Mode.PinView);
			// Unlike the opened state, a missing reservation here just leaves the PIN unset.
			if(reservation != null) {
				String pin = reservation.getOpenPin();
				_bottomButtonView.setOpenPin(pin);
			}

		} else {
			_bottomButtonView.setMode(CarReservationDetailBottomButtonView.Mode.OneButton);
			_bottomButtonView.firstButton().setText(R.string.car_open_button);
			_bottomButtonView.firstButton().setOnClickListener(this);
		}

		secondHeaderImage.setVisibility(View.VISIBLE);

		setDistanceTextViewValue(distance);

	}

	private void updateUICarState() {

		int distance = getDistanceCalculated();
		int state = mCar.getState();

		// Any other state leaves the bottom buttons as they were inflated.
		switch (state) {
			case Car.STATE_FREE:
				updateUICarStateFree();
				break;
			case Car.STATE_RESERVED:
				updateUICarStateReserved();
				break;

			case Car.STATE_OPENED:
				updateUICarStateOpened();
				break;
			default:
				break;
		}
	}

	private void setDistanceTextViewValue(int distance) {

		Util.setDistanceText(firstText, distance);
	}

	private int getDistanceCalculated() {

		// Side effect: keeps this car out of soft clear until onStop clears the exclusion.
		CarSharingApplication.carDataProvider().setCarExcludedFromSoftClear(mCar);

		int distance = getArguments().getInt(CarDetailFragment.CAR_EXTRA_DISTANCE);

		// A negative argument falls back to the last known user location; if none is known, the
		// negative value is returned unchanged.
		if (distance < 0) {
			LatLng myLocation = CarSharingApplication.locationDataProvider().locationUser();
			if (myLocation != null) {
				distance = Util.latLngDistance(myLocation, mCar.getPosition());
			}
		}
		return distance;
	}

	private void updateUICleanState() {

		if (mCar.isClean()) {
			secondText.setText(getString(R.string.car_condition_clean));
		} else {
			secondText.setText(getString(R.string.car_condition_dirty));
		}
	}

	private void updateUILicensePlate() {

		licenseText.setText(mCar.getLicensePlate());
	}

	private void updateUIAddressLine() {

		addressText.setText(mCar.getFormattedAddress());
	}

	private void updateUIFuelLevel() {

		// For example, a fuel level of 75 gives "75 %".
		String value = String.format("%d %%", mCar.getFuelLevel());
		thirdText.setText(value);
	}

	private void updateUIRefuelPINAddToFuelLevel() {

		// Format value text and add pin for refueling card if available
		String fuelValue = String.format("%d %%", mCar.getFuelLevel());
		String pin = mCar.getRefuelPin();

		// A PIN is appended only when it is exactly four characters long; for example, fuel 75 and
		// PIN "1234" give "75 % (PIN: 1234)".
		if (pin != null && pin instanceof String && pin.length() == 4) {// pin is 4 digits
			fuelValue = fuelValue + " (PIN: " + pin + ")";
		}

		thirdText.setText(fuelValue);

	}

	private void updateUILoginButton() {
		// For a logged-out user, this replaces the mode and listener set by the car-state step.
		if (!CarSharingApplication.userDataProvider().isLoggedIn()) {
			_bottomButtonView.setMode(CarReservationDetailBottomButtonView.Mode.OneButton);
			_bottomButtonView.firstButton().setText(R.string.login_button_text);
			_bottomButtonView.firstButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onLoginButtonClicked();
				}
			});
		}
	}

	/** Sets up the button to lock or unlock the car. */
	private void setupButtonCarLockUnlock(boolean locked) {

		// The grey background is applied in both the lock and the unlock case.
		_bottomButtonView.secondButton().setBackgroundColor(getResources().getColor(R.color.corporate_grey));

		// false shows the lock action. After a successful lock or unlock,
		// onCarReservationHandlingResponse calls this again with the new state.
		if (!locked) {
			_bottomButtonView.secondButton().setText(R.string.button_car_reservation_car_lock);
			_bottomButtonView.secondButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new CarReservationHandlingRequest().lockCar();
				}
			});
		} else {
			_bottomButtonView.secondButton().setText(R.string.button_car_reservation_car_unlock);
			_bottomButtonView.secondButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new CarReservationHandlingRequest().unlockCar();
				}
			});
		}
	}


	/** Called when the click listener for buttons is invoked */
	public void onClick(View v) {


		// start progress bar for click events

		CarDetailActivity activity = (CarDetailActivity)this.getActivity();
		// The cast requires the host to be a CarDetailActivity; any other host throws
		// ClassCastException here.
		if(activity != null) {
			activity.setSupportProgressBarVisibility(true);

		}

			// check if the help icon was clicked
			if (v.getId() == R.id.DetailHelpButton) {

				Util.openURL(getActivity(), getResources().getString(R.string.url_sub_web_help_fuel_card));

			} else {

				// Any click other than the help button is handled according to the car's current
				// state.
				switch (mCar.getState())
				{
					case Car.STATE_FREE:

						String message = String.format(getActivity().getString(R.string.reservation_confirmation_message), mCar.getName());
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

						AlertDialog alert = builder.setTitle(getActivity().getString(R.string.confirm_reservation_title))
								.setPositiveButton(getActivity().getString(R.string.confirm_reservation_button_text), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// The button stays disabled while the request is pending,
										// which prevents duplicate reservations;
										// onReservationBegin enables it again.
										_bottomButtonView.firstButton().setEnabled(false);
										_bottomButtonView.firstButton().setClickable(false);
										_bottomButtonView.firstButton().setText(R.string.reserving_car);
										// The result comes back as a
										// CarReservationHandlingResponse on the event bus and is
										// handled in onReservationBegin.
										new CarReservationHandlingRequest().createReservation(mCar);

										ActionBarActivity actionBarActivity = (ActionBarActivity)getActivity();
										if(actionBarActivity != null) {
											actionBarActivity.setSupportProgressBarVisibility(true);
										}
									}

								}).setNegativeButton(getActivity().getString(R.string.cancel_confirmation_button), null).setMessage(message).setCancelable(true).create();
						alert.show();

						break;

					case Car.STATE_RESERVED:


						// onReservationBegin sets the state to reserved, so this branch is also
						// reached right after a reservation succeeds in this fragment.
						mListener.onOpenButtonClicked();

						break;

					case Car.STATE_OPENED:


						mListener.onLeaveButtonClicked();
						break;
					default:
						break;
				}
			}
	}

    /* * * * * * * * * * * * * * * * * * * *
	 * Connection Callbacks
     * 	- onConnected
     * 	- onDisconnected
     * 	- onConnectionFailed
     * 	- onLocationChanged
	 */

    @Override
    public void onConnected(Bundle bundle) {

		// The check runs only on the first connect after onCreate. Later reconnects from onResume
		// do not ask again, but request the updates again when the permission is held.
		if(!didAskLocationPermission) {
			didAskLocationPermission = true;
			// The dispatcher calls requestLocationUpdate at once if the permission is held;
			// otherwise it asks the user.
			CarDetailFragmentPermissionsDispatcher.requestLocationUpdateWithCheck(this);
		} else if (PermissionUtils.hasSelfPermissions(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
			requestLocationUpdate();
		}
    }

	@NeedsPermission(Manifest.permission.ACCESS_FINE_LOCATION)
	protected void requestLocationUpdate() {
    	// Asks for balanced-power updates every 5 s, but accepts them no faster than once per
    	// second.
    	LocationRequest mLocationRequest = LocationRequest.create();
		mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
		mLocationRequest.setInterval(UPDATE_INTERVAL);
		mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
		mLocationClient.requestLocationUpdates(mLocationRequest, this);
		Log.d("Alberex", "Location listener connected");
	}

	// boilerplate code to forward the permission handling to the permission dispatcher lib
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The dispatcher calls requestLocationUpdate when the request code matches its own and the
		// permission was granted.
		CarDetailFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
	}

	@Override
    public void onDisconnected() {

		Log.d("Alberex", "Location listener disconnected");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

		Log.e("Alberex", "Unable to connect location client: " + connectionResult.toString());
    }

    @Override
    public void onLocationChanged(Location location) {

    	// Each update posts the user location on the event bus and refreshes the distance text for
    	// this car.
    	LatLng myLocation = new LatLng(location.getLatitude(), location.getLongitude());
		int distance = Util.latLngDistance(myLocation, mCar.getPosition());
		CarSharingApplication.eventBus().post(CarSharingApplication.locationDataProvider().new LocationUserUpdateEvent(myLocation));

		Log.d("Alberex", String.format("New distance to car: %d", distance));
		setDistanceTextViewValue(distance);
    }


	/**
	 * Delivered on the main thread because the handler updates views and shows toasts.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCarReservationHandlingResponse(CarReservationHandlingResponse theResponse) {

		switch(theResponse.requestType) {

			case LockCar:
				if (theResponse.didSucceed()) {
					Toast.makeText(getActivity(), R.string.notification_toast_finished_locking_car, Toast.LENGTH_SHORT).show();
					// After a successful lock, the second button switches to the unlock action; a
					// failure leaves the button unchanged.
					setupButtonCarLockUnlock(true);
				}
				break;
			case UnlockCar:
				if (theResponse.didSucceed()) {
					Toast.makeText(getActivity(), R.string.notification_toast_finished_unlocking_car, Toast.LENGTH_SHORT).show();
					setupButtonCarLockUnlock(false);
				}
				break;
			case CreateReservation:
				onReservationBegin(theResponse);
				break;
			default:
				break;

		}
	}

	public void onReservationUpdate(CarReservationHandlingResponse theResponse) {

	}

	public void onReservationBegin(CarReservationHandlingResponse theResponse) {

		if (theResponse.didSucceed()) {
			// On success, the first entry of reservationList is taken as the new reservation.
			Reservation reservation = theResponse.reservationList.get(0);

			// The reserved state is set locally so later clicks go to the open action without reloading the
			// car.
			mCar.setState(Car.STATE_RESERVED);
			if (mCar.isActivatedByHardware) {
				_bottomButtonView.setMode(CarReservationDetailBottomButtonView.Mode.PinView);
				String pin = reservation.getOpenPin();
				_bottomButtonView.setOpenPin(pin);
			} else {
				// Only the text changes; the existing listener is this fragment, which now sees
				// the reserved state and calls onOpenButtonClicked.
				_bottomButtonView.firstButton().setText(R.string.car_open_button);
			}


			// The listener is notified before the broadcast that refreshes the stored reservation.
			mListener.onCarReserved();

			// update the local reservation from sharedpreferences
			Reservation.sendReservationUpdatedBroadcast(getActivity());

		}
		else {

			_bottomButtonView.firstButton().setText(R.string.reserve_button_text);
		}
		// The button is enabled again whether the reservation succeeded or failed.
		_bottomButtonView.firstButton().setEnabled(true);
		_bottomButtonView.firstButton().setClickable(true);
	}

	/*
         * Activity Lifecycle callbacks
         */
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		try {
			// The host activity becomes the listener; any other host fails here with a descriptive
			// ClassCastException.
			mListener = (OnCarDetailFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnCarDetailFragmentInteractionListener");
		}

		// Injection must come first, because bus is an injected field that is null until then.
		CarSharingApplication.getComponent().inject(this);
		bus.register(this);

		// tick once per second to update the displayed reservation run time
		tickHandler = new Handler();

		// The runnable reschedules itself before each tick and stops once onDetach has set
		// tickHandler to null.
		Runnable tickRunnable = new Runnable() {
			@Override
			public void run() {
				if(tickHandler != null) {
					tickHandler.postDelayed(this, 1000);
					onTick(null);
				}
			}
		};
		tickHandler.post(tickRunnable);
	}

	@Override
	public void onDetach() {
		// Unregistering stops event delivery after detach, matching the registration in onAttach.
		bus.unregister(this);
		tickHandler = null;
		super.onDetach();
		// Cleared after detach so the host activity is no longer referenced.
		mListener = null;
	}
	
	/** Interface for Activity callback. */
	public interface OnCarDetailFragmentInteractionListener {
		/** Open or HU button clicked */
		public void onOpenButtonClicked();

		public void onLeaveButtonClicked();

		/** Called when the user clicked the log in button. */
		public void onLoginButtonClicked();

		/** Called when the car has been reserved. */
		public void onCarReserved();
	}
	
	/** Stores the assigned listener when created. */
	private OnCarDetailFragmentInteractionListener mListener;

	/**
	 * Filled in by the application component in onAttach before registration.
	 */
	@Inject
	protected EventBus bus;
}
