/*
 * Keeps the app's car and vehicle-type lists in memory and keeps car states in line with the
 * active reservation. It registers itself on the event bus it is given, and its subscriber methods
 * take car and vehicle-type responses and reservation and user update events. Car responses are
 * merged into an indexed container keyed by car id. After each car response, reservation change or
 * user change, updateCarData frees any reserved or opened car that is not the active reservation's
 * car and then posts a CarDataUpdateEvent. A car chosen with setCarExcludedFromSoftClear survives
 * softClearCars.
 */
package net.alberex.android.global;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

import net.alberex.android.CarSharingApplication;
import net.alberex.android.communication.requests.VehicleTypeRequest;
import net.alberex.android.communication.responses.CarResponse;
import net.alberex.android.communication.responses.VehicleTypeResponse;
import net.alberex.android.model.Car;
import net.alberex.android.model.Reservation;
import net.alberex.android.model.VehicleType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CarDataProvider {
    private EventBus _eventBus;
    /**
     * Car objects keyed by index; a car saved again is updated in place, so references handed out
     * by getCar stay current.
     */
    private IndexedModelContainer<Car> _carContainer = new IndexedModelContainer<>();
    private IndexedModelContainer<VehicleType> _vehicleTypeContainer = new IndexedModelContainer<>();
    /**
     * The one car that softClearCars puts back after emptying the container; null means none is
     * kept.
     */
    private Car _excludedCarFromSoftClear;

    //region Init
    public CarDataProvider(EventBus eventBus) {
        _eventBus = eventBus;
        // Registration makes the @Subscribe methods below receive events from this bus for the
        // whole life of the provider.
        _eventBus.register(this);
    }
    //endregion


// -------------------------------------------------------------------------------------------------
//  Public Methods
// -------------------------------------------------------------------------------------------------
//region Public Methods
    public VehicleType getVehicleType(Car car) {
        // Returns null while vehicle types are not loaded yet or when the car's type id is
        // unknown.
        return _vehicleTypeContainer.getForIndex(car.vehicleTypeId);
    }
    //endregion


// -------------------------------------------------------------------------------------------------
//  Subscribed Events
// -------------------------------------------------------------------------------------------------
//region Network Event Subscriptions
    @Subscribe
    public void receiveCarData(CarResponse carResponse) {
        // A null list still runs updateCarData, so states are rechecked and the update event is
        // posted.
        if (carResponse.carList != null)
            _carContainer.saveEntryList(carResponse.carList);
        updateCarData();
    }

    @Nullable
    public Car getCar(Integer carId) {
        // Null when no car with this id has been received since the last clear.
        return _carContainer.getForIndex(carId);
    }

    @NonNull
    public List<Car> getAllCars() {
        // The list is cached by the container and rebuilt only after a new car id is added or the
        // container is cleared.
        return _carContainer.modelList();
    }

    /**
     * Reserved or opened cars are set free unless they belong to the active reservation. The update
     * event is posted even when nothing changed.
     */
    private void updateCarData() {
        Reservation reservation = CarSharingApplication.reservationDataProvider().getActiveReservation();
        // Example: the active reservation is for car 7; car 7 in STATE_RESERVED keeps its state,
        // and car 9 in STATE_OPENED is set to STATE_FREE.
        List<Car> carList = getAllCars();

        for (Car car : carList) {
            boolean isCarReserved = false;
            if (reservation != null) {
                if (reservation.getCarId() == car.getCarId())
                    isCarReserved = true;
            }
            if (!isCarReserved && isActiveReservation(car)) {
                car.setState(Car.STATE_FREE);
            }
        }
        // Posted on the application's event bus rather than on the one given to the constructor.
        CarSharingApplication.eventBus().post(new CarDataUpdateEvent(this));
    }

    public void clearAllCars(Car ExcludedCar) {
        // Dropping the map and list invalidates the cached list from getAllCars; callers holding
        // the old list keep the old cars.
        _carContainer.clearEntries();
        // Puts the given car object back so it is still found by getCar after the clear.
        if (ExcludedCar != null)
            _carContainer.saveEntry(ExcludedCar);
    }
    public void softClearCars() {
        clearAllCars(_excludedCarFromSoftClear);
    }
    public void setCarExcludedFromSoftClear(Car car) {
        _excludedCarFromSoftClear = car;
    }
    public void clearSoftClearExclude() {
        setCarExcludedFromSoftClear(null);
    }

    public class CarDataUpdateEvent {
        private CarDataProvider _carDataProvider;
        public CarDataProvider carDataProvider() { return  _carDataProvider; }
        public CarDataUpdateEvent(CarDataProvider carDataProvider) {  _carDataProvider = carDataProvider; }
    }
    //endregion

    //region VehicleTypes
    @Subscribe
    public void onVehicleTypeResponse(VehicleTypeResponse response) {
        if (response.didSucceed()) {
            // The stored types are replaced only on success, so a failed response leaves the old
            // ones in place.
            _vehicleTypeContainer.clearEntries();
            _vehicleTypeContainer.saveEntryList(response.vehicleTypeList);
        }
        else
            _vehicleTypeRequestRetry.postDelayed(new Runnable() { @Override public void run() { new VehicleTypeRequest().requestAll(); } }, 3000);
    }
    /**
     * Created during field initialisation, so it is bound to the Looper of the thread that builds
     * the provider, and that thread must have one.
     */
    Handler _vehicleTypeRequestRetry = new Handler();
    //endregion

    //region Subscribed
    @Subscribe
    public void onActiveReservationUpdate(ReservationDataProvider.ReservationActiveUpdateEvent event) {
        updateCarData();
    }
    //endregion

    //region Subscribed
    @Subscribe
    public void onUserDataUpdate(UserDataProvider.UserDataUpdateEvent event) {
        updateCarData();
    }
    //endregion

    //region Utils

    public  boolean isActiveReservation(Car car) {
        // Reserved and opened count as holding a reservation; every other state is left alone by
        // updateCarData.
        return car.getState() == Car.STATE_RESERVED ||
                car.getState() == Car.STATE_OPENED;
    }

    //endregion

}
