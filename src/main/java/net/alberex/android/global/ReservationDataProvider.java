/*
 * Tracks the user's reservations and the single active one. Reservation responses are saved into
 * an indexed container, and any reservation that is still running becomes the active one. The
 * active reservation is tied to the current user's reservation id: setting it updates that id,
 * persists or deletes it locally and posts ReservationActiveUpdateEvent. getActiveReservation
 * drops it when it has ended or no longer matches the user. User updates and logout reset it.
 */
package net.alberex.android.global;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.alberex.android.CarSharingApplication;
import net.alberex.android.communication.requests.ReservationRequest;
import net.alberex.android.communication.responses.CarReservationHandlingResponse;
import net.alberex.android.communication.responses.ReservationResponse;
import net.alberex.android.model.Car;
import net.alberex.android.model.Reservation;
import net.alberex.android.model.UserAccount;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ReservationDataProvider {
    private EventBus _eventBus;
    private IndexedModelContainer<Reservation> _reservationContainer =
        new IndexedModelContainer<>();

    /**
     * Null means no active reservation; it is changed only through setActiveReservation.
     */
    private Reservation _activeReservation = null;

    //region Init
    public ReservationDataProvider(EventBus eventBus) {
        _eventBus = eventBus;
        _eventBus.register(this);
    }
    //endregion


// -------------------------------------------------------------------------------------------------
//  Public Functions
// -------------------------------------------------------------------------------------------------
// region Public Functions
    public Reservation getReservation(Integer reservationId) {
        return _reservationContainer.getForIndex(reservationId);
    }

    public List<Reservation> getReservationListHistory() {
        // Copies the cached list so removing active entries does not change the container's own
        // list.
        List<Reservation> historyList = new ArrayList<>(_reservationContainer.modelList());
        Iterator<Reservation> iter = historyList.iterator();
        while(iter.hasNext())
            if (isReservationActive(iter.next()))
                iter.remove();

        return historyList;
    }

    public Reservation getActiveReservation() {
        if (null != _activeReservation) {
            // Example: an end time of 10:00 read at 10:01 fails the active check, so the
            // reservation is cleared here.
            if (!isReservationActive(_activeReservation))
                setActiveReservation(null);

            UserAccount user = CarSharingApplication.userDataProvider().getCurrentUser();
            // Also cleared when nobody is logged in or the user's reservation id points at another
            // reservation.
            if (null != _activeReservation && (null == user || user.getReservationId() != _activeReservation.getId()))
                setActiveReservation(null);
        }
        return _activeReservation;
    }

    public boolean hasActiveReservation() {
        // Reads the field as it stands, without the expiry and user checks that
        // getActiveReservation runs.
        return null != _activeReservation;
    }

    private void setActiveReservation(Reservation res) {
        UserAccount user = CarSharingApplication.userDataProvider().getCurrentUser();
        // Without a user no reservation may be active, so any argument becomes null.
        if (null == user)
            res = null;

        // The check compares references, so passing the same object again causes no write and no
        // event.
        if (_activeReservation != res) {
            _activeReservation = res;
            if (null != user) {
                if (null != _activeReservation)
                    user.setReservationId(_activeReservation.getId());
                else
                    user.setReservationId(0L);
            }

            if (null != _activeReservation) {
                Reservation.persist(CarSharingApplication.currentContext(), _activeReservation);
            }
            else
                Reservation.delete(CarSharingApplication.currentContext());

            // CarDataProvider receives this event and resets the states of cars that are no longer
            // reserved.
            _eventBus.post(new ReservationActiveUpdateEvent(_activeReservation));
        }
    }

// endregion


// -------------------------------------------------------------------------------------------------
//  Event Handling
// -------------------------------------------------------------------------------------------------
//region Event Handling
    //region Request Subscribers
    @Subscribe
    public void onReservationResponse(ReservationResponse response) {
        if (response.didSucceed())
            receiveReservationData(response.reservationList);
    }

    @Subscribe
    public void onReservationHandlingResponse(CarReservationHandlingResponse response) {
        if (response.didSucceed()) {
            // Only the first reservation in the response decides which car changes state.
            Reservation res = response.reservationList.size() > 0 ? response.reservationList.get(0) : null;
            Car car = null != res ? CarSharingApplication.carDataProvider().getCar(res.getCarId()) : null;

            switch (response.requestType) {
                case CancelReservation:
                    setActiveReservation(null);
                    break;

                case CreateReservation:
                    // The car's state is changed right away, before the reservation data is saved.
                    if (null != car) {
                        car.setState(Car.STATE_RESERVED);
                    }
                    break;

                case OpenCar:
                    if (null != car) {
                        car.setState(Car.STATE_OPENED);
                    }
                    break;

                case LockCar:
                case UnlockCar:
                    break;

                default:
                    // Other request types return without saving the reservation list or posting an
                    // update.
                    return;
            }

            receiveReservationData(response.reservationList);
        }
    }
    //endregion

// region Data Management

    private void receiveReservationData(List<Reservation> reservationList) {
        for (Reservation reservation : reservationList) {
            // When several reservations are active, the last active one in the list ends up as the
            // active reservation.
            if (isReservationActive(reservation))
                setActiveReservation(reservation);
            _reservationContainer.saveEntry(reservation);
        }

        // Posted once per list, after all entries are saved, even when the list is empty.
        _eventBus.post(new ReservationDataUpdateEvent());
    }

    public class ReservationDataUpdateEvent { }
    public class ReservationActiveUpdateEvent {
        private Reservation _activeReservation = null;
        public Reservation activeReservation() { return _activeReservation; }
        public ReservationActiveUpdateEvent(Reservation activeReservation) {
            _activeReservation = activeReservation;
        }
    }
    //endregion


    //region User Data Changed
    @Subscribe
    public void onUserDataUpdated(UserDataProvider.UserDataUpdateEvent event) {
        if (null != event.user() && event.user().getReservationId() > 0) {
            Reservation reservation = getReservation(event.user().getReservationId());
            // An unknown id triggers a request for that reservation; the active reservation is not
            // changed until its data arrives.
            if (null == reservation)
                (new ReservationRequest()).requestReservation(event.user().getReservationId());
            else
                setActiveReservation(reservation);
        }
        else {
            // A missing user or an id of zero or less clears the active reservation.
            setActiveReservation(null);
        }
    }

    @Subscribe
    public void onUserLogOut(UserDataProvider.UserLogOutEvent event) {
        setActiveReservation(null);
    }
    //endregion

    //endregion

    //region Utils
    public boolean isReservationActive(Reservation reservation) {
        boolean isActive = false;
        if (null != reservation)  {
            // No end time counts as open-ended and therefore active.
            if (null == reservation.getEndTime())
                isActive = true;
            else {
                Date currentDate = new Date(System.currentTimeMillis());
                // The end moment itself still counts as active because equal dates compare as
                // zero.
                if (reservation.getEndTime().compareTo(currentDate) >= 0)
                    isActive = true;
            }
        }
        return isActive;
    }

    //endregion
}
