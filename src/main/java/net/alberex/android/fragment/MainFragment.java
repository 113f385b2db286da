/*
 * Shows the car-sharing map: a Google map wrapped in a RelativeLayout, with a bar for the active
 * reservation pinned to its bottom, and car markers and territory polygons drawn by two
 * controllers. Cars are requested for the visible region on resume and on every camera move, and
 * onUpdateCarData redraws markers and hides the progress bar. Marker redraws from every source go
 * through _markerUpdater, whose call threshold is 500 ms. While a reservation is active, the bar
 * shows its data, the map is padded by the bar's height, and a TimerTask runs; when it reaches its
 * deadline, the reservation is deleted. Bus handlers are live only between onAttach and onDetach.
 */
package net.alberex.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Date;

import javax.inject.Inject;

import net.alberex.android.CarDetailActivity;
import net.alberex.android.CarSharingApplication;
import net.alberex.android.MainActivity;
import net.alberex.android.R;
import net.alberex.android.communication.requests.CarRequest;
import net.alberex.android.global.CarDataProvider;
import net.alberex.android.global.LocationDataProvider;
import net.alberex.android.global.ReservationDataProvider;
import net.alberex.android.global.TimeManager;
import net.alberex.android.global.UserDataProvider;
import net.alberex.android.map.MapMarkerBase;
import net.alberex.android.map.MapMarkerController;
import net.alberex.android.map.MapPolygonController;
import net.alberex.android.model.Car;
import net.alberex.android.model.Reservation;
import net.alberex.android.task.TimerTask;
import net.alberex.android.util.CallCollapser;
import net.alberex.android.util.SCLog;
import net.alberex.android.util.Util;
import net.alberex.android.view.ActiveReservationView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainFragment extends SupportMapFragment implements GoogleMap.OnMyLocationChangeListener,
        GoogleMap.OnCameraChangeListener, TimerTask.OnDeadlineReachedListener {

    // controller
    private MapMarkerController _markerController;
    private MapPolygonController _polygonController;

    private GoogleMap _map;
    /**
     * Makes the camera jump to the user only once; later location fixes leave the camera where it
     * is.
     */
    private boolean _didMoveToUserLocationOnce = false;

    private CallCollapser _markerUpdater = new CallCollapser() {
        @Override
        public void call() {
            // The null check covers events that arrive after attach but before onViewCreated
            // creates the controller.
            if (_markerController != null) {
                _markerController.update();
            }
        }
    };

    /**
     * Only one timer is kept; updateView cancels the previous one before starting another.
     */
    private TimerTask mTimerTask;
    @Inject
    protected EventBus bus;
    private ActiveReservationView mActiveReservationView;

    public static MainFragment newInstance() {
        MainFragment fragment = new MainFragment();
        fragment.setHasOptionsMenu(true);
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public MainFragment() {
        // Injection fills the bus field at construction, before any lifecycle method runs.
        CarSharingApplication.getComponent().inject(this);
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The map view from SupportMapFragment is wrapped so the reservation bar can overlay it.
        View mapFragmentView = super.onCreateView(inflater, container, savedInstanceState);
        RelativeLayout view = new RelativeLayout(getActivity());

        view.addView(mapFragmentView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mActiveReservationView = new ActiveReservationView(getActivity());
        mActiveReservationView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The reservation is read at click time; if it has ended meanwhile, the click does
                // nothing.
                Reservation reservation = CarSharingApplication.reservationDataProvider().getActiveReservation();
                if (reservation != null) {
                    Intent i = new Intent(getActivity(), CarDetailActivity.class);
                    i.putExtra(CarDetailActivity.CAR_ID_EXTRA_KEY, reservation.getCarId());
                    startActivity(i);
                }
            }
        });
        // Stays hidden until updateView finds an active reservation.
        mActiveReservationView.setVisibility(View.GONE);
        view.addView(mActiveReservationView);
        // addView without parameters gave the child RelativeLayout.LayoutParams from this parent,
        // so the cast holds and the bottom rule can be added afterwards.
        android.widget.RelativeLayout.LayoutParams relativeLayoutParams = (android.widget.RelativeLayout.LayoutParams) mActiveReservationView.getLayoutParams();
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mActiveReservationView.setLayoutParams(relativeLayoutParams);

        return view;
    }

    @Subscribe
    public void onTick(TimeManager.OnTick tick) {
        Long time = TimeManager.getReservationRunTime();
        // When the run time is null, the bar keeps its last shown time.
        if (time != null) {
            mActiveReservationView.setTime(time);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The map menu appears only when the user's position is known and no reservation is
        // active; supportInvalidateOptionsMenu elsewhere makes this check run again.
        if (CarSharingApplication.locationDataProvider().isUserLocationAvailable() &&
                !CarSharingApplication.reservationDataProvider().hasActiveReservation()) {
            inflater.inflate(R.menu.map, menu);
        }
    }

    @Subscribe
    public void onUserLocationUpdate(LocationDataProvider.LocationUserUpdateEvent e) {
        // Moves to the user at most once, then rebuilds the menu, which may now include the map
        // items because a location is known.
        moveToUserLocationOnce();
        MainActivity myActivity = getMainActivity();
        myActivity.supportInvalidateOptionsMenu();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both checks keep this from running before onViewCreated has set up the map; clear
        // removes everything drawn, so the polygons are drawn again and the padding uses the bar's
        // current height.
        if (_map != null) {
            if (_polygonController != null) {
                _map.setPadding(0, 0, 0, mActiveReservationView.getHeight());
                _map.clear();
                _polygonController.update();
            }
        }

        // load cars from server, to update the server cars
        loadCars();

        // update active reservation view
        updateView();
    }

    private void updateView() {

        // show active reservation view
        Reservation reservation = CarSharingApplication.reservationDataProvider().getActiveReservation();
        if (reservation != null) {
            // set view
            showActiveReservationView(reservation);

            // cancel old timer
            cancelTimerTask();

            // create timer task
            mTimerTask = new TimerTask();
            // The deadline calls onDeadlineReached below.
            mTimerTask.setOnDeadlineReachedListener(this);

            // Checked in this order, so an open-call time wins even when an end time is also set.
            if (reservation.getOpenCallSuccessfulTime() != null) {

                // stop at open call successful time
                Util.executeAsyncTask(mTimerTask, reservation.getOpenCallSuccessfulTime());

            } else if (reservation.getEndTime() != null) {

                // stop at the end time
                Util.executeAsyncTask(mTimerTask, reservation.getEndTime(), reservation.getStartTime());

            } else {

                // never stop
                Util.executeAsyncTask(mTimerTask, reservation.getStartTime());

            }

        } else {
            // With no reservation, the bar is hidden, the padding reset and any running timer
            // cancelled.
            hideActiveReservationView();
            cancelTimerTask();
        }

        // update menu bar
        MainActivity myActivity = getMainActivity();
        // getMainActivity casts the host to MainActivity, so this fragment expects to live in
        // MainActivity.
        myActivity.supportInvalidateOptionsMenu();

        // update car annotations
        updateMapMarkers();
    }

    private void updateMapMarkers() {
        // Every marker refresh passes through here so the CallCollapser can apply its threshold.
        _markerUpdater.run();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getMap returns the map synchronously here, and most map work below relies on _map being
        // set by this line.
        _map = this.getMap();
        _map.setMyLocationEnabled(true);

        // set listeners
        _map.setOnMyLocationChangeListener(this);
        _map.setOnCameraChangeListener(this);

        // create controller
        _markerController = new MapMarkerController(this.getMap());
        // The threshold is set before the first run so that first run already uses it.
        _markerUpdater.callThresholdMilliseconds = 500;
        updateMapMarkers();

        _polygonController = new MapPolygonController(this.getMap());
        _polygonController.update();

        // center map
        if (CarSharingApplication.locationDataProvider().isUserLocationAvailable()) {
            moveToUserLocationOnce();
        } else {
            moveToDefaultLocation();
        }
    }

    private void moveToDefaultLocation() {
        LatLng position = CarSharingApplication.locationDataProvider().defaultLocation();
        _map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 11.5f));
    }

    private void moveToUserLocationOnce() {
        if (CarSharingApplication.locationDataProvider().isUserLocationAvailable() &&
                !_didMoveToUserLocationOnce) {
            moveToUserLocation();
            _didMoveToUserLocationOnce = true;
        }
    }

    private void moveToUserLocation() {
        if (CarSharingApplication.locationDataProvider().isUserLocationAvailable()) {
            // Zoom 14 is closer than the 11.5 used for the default position.
            _map.animateCamera(CameraUpdateFactory.newLatLngZoom(CarSharingApplication.locationDataProvider().locationUser(), 14));
        }
    }

    private void moveToReservedCar(Reservation reservation) {
        Car car = CarSharingApplication.carDataProvider().getCar(reservation.getCarId());

        // Skipped if the car is not in the car data provider or the map is not ready.
        if (_map != null && car != null) {
            _map.animateCamera(CameraUpdateFactory.newLatLngZoom(car.getPosition(), 14));
        }
    }

    private void loadCars() {
        SCLog.d("Loading cars");
        // The progress bar stays on until onUpdateCarData hides it.
        showProgress();

        // Only cars inside the visible bounds are requested, so each camera move fetches the new
        // region.
        LatLngBounds rectange = _map.getProjection().getVisibleRegion().latLngBounds;
        new CarRequest().requestCarList(rectange);
    }

    private MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    private void showProgress() {
        MainActivity myActivity = this.getMainActivity();
        if (myActivity != null) {
            myActivity.setSupportProgressBarVisibility(true);
        }
    }

    private void hideProgress() {
        MainActivity myActivity = this.getMainActivity();
        if (myActivity != null) {
            myActivity.setSupportProgressBarVisibility(false);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // register to greenrobot/eventbus
        CarSharingApplication.eventBus().register(this);
    }

    @Override
    public void onDetach() {
        // unregister from greenrobot/eventbus
        CarSharingApplication.eventBus().unregister(this);
        // Removes the listeners so the map no longer calls back into a detached fragment.
        _map.setOnMyLocationChangeListener(null);
        _map.setOnCameraChangeListener(null);
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Stops the timer so onDeadlineReached cannot fire after destruction, and clears the
        // progress bar in case a car request is still pending.
        cancelTimerTask();
        hideProgress();
        super.onDestroy();
    }

    @Override
    public void onDeadlineReached() {
        // Runs when the TimerTask reaches its deadline and deletes the reservation through
        // Reservation.delete with the host activity.
        Reservation.delete(getActivity());
    }

    private void showActiveReservationView(Reservation reservation) {
        mActiveReservationView.setVisibility(View.VISIBLE);
        mActiveReservationView.setTitle(reservation.getLicensePlate());
        mActiveReservationView.setDistance(reservation.getDrivenDistance());
        // Two decimals plus the currency string, e.g. 7.5 becomes "7.50" followed by a space and
        // the currency; String.format uses the default locale, so the decimal mark may be a comma.
        mActiveReservationView.setCost(String.format("%.2f %s", reservation.getCost(),
                getContext().getResources().getString(R.string.currency)));

        // Posted so the height is read after the bar has been laid out; read right away, it can
        // still be 0 just after the bar becomes visible.
        mActiveReservationView.post(new Runnable() {
            @Override
            public void run() {
                _map.setPadding(0, 0, 0, mActiveReservationView.getHeight());
            }
        });
    }

    private void hideActiveReservationView() {
        mActiveReservationView.setVisibility(View.GONE);
        // Zero padding lets the map use the whole area again.
        _map.setPadding(0, 0, 0, 0);
    }

    private void cancelTimerTask() {
        if (mTimerTask != null) {
            mTimerTask.cancel(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateCarData(CarDataProvider.CarDataUpdateEvent e) {
        // update marker
        updateMapMarkers();
        hideProgress();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateActiveReservation(ReservationDataProvider.ReservationActiveUpdateEvent e) {
        // Centers on the reserved car first; updateView then refreshes the bar, the timer and the
        // menu, and it updates the markers a second time.
        Reservation activeReservation = e.activeReservation();
        // center on reserved car
        if (activeReservation != null) {
            this.moveToReservedCar(activeReservation);
        }

        // update marker
        updateMapMarkers();

        // update view
        updateView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateSpotData(LocationDataProvider.SpotDataUpdateEvent e) {
        updateMapMarkers();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateTerritoryData(LocationDataProvider.TerritoryDataUpdateEvent e) {
        // Polygons are redrawn only when territory data changes.
        _polygonController.update();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Each camera change logs the zoom, requests cars for the new visible region and refreshes
        // the markers.
        SCLog.d(String.format("Zoom: %f", cameraPosition.zoom));
        loadCars();
        updateMapMarkers();
    }

    @Override
    public void onMyLocationChange(Location location) {
        // Passes each location fix from the map to the location provider.
        CarSharingApplication.locationDataProvider().setLocationUser(location);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMapMarkerUpdate(MapMarkerBase.MapMarkerUpdateEvent e) {
        updateMapMarkers();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserUpdateEvent(UserDataProvider.UserDataUpdateEvent e) {
        updateMapMarkers();
    }
}
