/*
 * Sends the calls that change a logged-in user's reservation or car state: start, end and refresh
 * a reservation, open the car after a questionnaire, and lock or unlock it. Each call gets the
 * current user through user(), puts the user id and usually the reservation id into the URL path,
 * records the action in _type and passes the request to executeRequest with
 * CarReservationHandlingResponse as the reply class. customResponseSetup reads at most one
 * reservation from the reply and tags the response with _type. The static checks report whether
 * these endpoints are running in the application's request manager.
 */
package net.alberex.android.communication.requests;

import java.util.ArrayList;
import java.util.Arrays;

import net.alberex.android.CarSharingApplication;
import net.alberex.android.R;
import net.alberex.android.communication.HttpRequestBuilder;
import net.alberex.android.communication.responses.BaseResponse;
import net.alberex.android.communication.responses.CarReservationHandlingResponse;
import net.alberex.android.model.Car;
import net.alberex.android.model.Questionnaire;
import net.alberex.android.model.Reservation;
import net.alberex.android.model.UserAccount;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONException;

public class CarReservationHandlingRequest extends BaseRequest
{
    public enum CarReservationHandlingType
    {
        CreateReservation,
        CancelReservation,
        OpenCar,
        LockCar,
        UnlockCar,
        UpdateReservation
    }

    /**
     * Action of the latest call on this instance; customResponseSetup copies whatever it holds at
     * parse time into the reply.
     */
    private CarReservationHandlingType _type;

    public CarReservationHandlingRequest()
    {
        super();
    }

    public void createReservation(Car car)
    {
        // Precondition: Request was made by currently logged in user

        if (car == null)
        {
            // A null car is rejected before _type changes or any request is built.
            throw new IllegalArgumentException();
        }

        _type = CarReservationHandlingType.CreateReservation;

        HttpRequestBase httpRequest = new HttpRequestBuilder(_context.getString(R.string.url_sub_reservation_begin), _context)
                .setOperationType(HttpRequestBuilder.HttpRequestOperationType.Post)
                .injectIdAsUrlSegment(_context.getResources().getString(R.string.url_param_key_userId), user().getUserId())
                .appendParameter("carId", car.getCarId())
                .build();

        executeRequest(httpRequest, CarReservationHandlingResponse.class, true);
    }

    public void cancelReservation()
    {
        _type = CarReservationHandlingType.CancelReservation;

        // Fetched once, so the user and reservation ids in the path come from the same account
        // object.
        UserAccount user = user();
        // Ending a reservation is a PUT that names both user and reservation in the path and sends
        // nothing else.
        HttpRequestBase httpRequest = new HttpRequestBuilder(_context.getString(R.string.url_sub_reservation_end), _context)
                .setOperationType(HttpRequestBuilder.HttpRequestOperationType.Put)
                .injectIdAsUrlSegment(_context.getResources().getString(R.string.url_param_key_userId), user.getUserId())
                .injectIdAsUrlSegment(_context.getResources().getString(R.string.url_param_key_reservationID), user.getReservationId())
                .build();

        executeRequest(httpRequest, CarReservationHandlingResponse.class, true);
    }

    public void updateReservation()
    {
        _type = CarReservationHandlingType.UpdateReservation;

        UserAccount user = user();
        // Refreshing uses GET on the reservation detail endpoint, the same endpoint
        // ReservationRequest uses for a single reservation.
        HttpRequestBase httpRequest = new HttpRequestBuilder(_context.getString(R.string.url_sub_reservation_detail), _context)
                .setOperationType(HttpRequestBuilder.HttpRequestOperationType.Get)
                .injectIdAsUrlSegment(_context.getResources().getString(R.string.url_param_key_userId), user.getUserId())
                .injectIdAsUrlSegment(_context.getResources().getString(R.string.url_param_key_reservationID), user.getReservationId())
                .build();
        httpRequest.getURI();
        executeRequest(httpRequest, CarReservationHandlingResponse.class, true);
    }

    public void openCar(String pin, Questionnaire questions)
    {
        // Precondition: Request was made by currently logged in user

        if (questions == null)
        {
            // The questionnaire is checked first because its three answers are sent as parameters
            // below.
            throw new NullPointerException("Needs Questionnaire for open car request!");
        }

        _type = CarReservationHandlingType.OpenCar;

        HttpRequestBase httpRequest = new HttpRequestBuilder(_context.getString(R.string.url_sub_car_open), _context)
                .setOperationType(HttpRequestBuilder.HttpRequestOperationType.Post)
                .injectIdAsUrlSegment(_context.getResources().getString(R.string.url_param_key_userId), user().getUserId())
                .injectIdAsUrlSegment(_context.getResources().getString(R.string.url_param_key_reservationID), user().getReservationId())
                .appendParameter("pin", pin)
                .appendParameter("isCarClean", questions.isCarClean)
                .appendParameter("isCarDamaged", questions.isCarDamaged)
                .appendParameter("isDriversLicenceWithUser", questions.isDriversLicenceWithUser)
                .build();

        executeRequest(httpRequest, CarReservationHandlingResponse.class, true);
    }

    public void lockCar()
    {
        _type = CarReservationHandlingType.LockCar;
        this.setLockState(true);
    }

    public void unlockCar()
    {
        _type = CarReservationHandlingType.UnlockCar;
        this.setLockState(false);
    }

    /**
     * Shared by lockCar and unlockCar: true selects the lock-begin endpoint and false the lock-end
     * endpoint; otherwise both send the same POST with user and reservation ids in the path.
     */
    private void setLockState(boolean locked)
    {
        int locSubUrl    = locked ? R.string.url_sub_car_lock_begin : R.string.url_sub_car_lock_end;
        HttpRequestBase httpRequest = new HttpRequestBuilder(_context.getString(locSubUrl), _context)
                .setOperationType(HttpRequestBuilder.HttpRequestOperationType.Post)
                .injectIdAsUrlSegment(_context.getResources().getString(R.string.url_param_key_userId), user().getUserId())
                .injectIdAsUrlSegment(_context.getResources().getString(R.string.url_param_key_reservationID), user().getReservationId())
                .build();

        executeRequest(httpRequest, CarReservationHandlingResponse.class, true);
    }

    /**
     * Returns the account from the application's user data provider and turns a missing login into
     * IllegalStateException, which each request method here relies on before building a URL.
     */
    private UserAccount user()
    {
        UserAccount user = CarSharingApplication.userDataProvider().getCurrentUser();
        if (user == null)
        {
            throw new IllegalStateException("User must be logged in to handle their reservations!");
        }

        return user;
    }

    @Override
    protected void customResponseSetup(BaseResponse response, ResponseBuilder responseBuilder)
            throws JSONException
    {
        if (response instanceof CarReservationHandlingResponse)
        {
            CarReservationHandlingResponse carReservationHandlingResponse = (CarReservationHandlingResponse) response;

            // A null or empty reply array means no reservation; reservationList is then left as it
            // was and only requestType is set.
            boolean gotReservation = responseBuilder.responseData != null && responseBuilder.responseData.length() > 0;
            if (gotReservation)
            {
                // Only the first element is read, so a reply of two reservations gives a list of
                // one.
                Reservation reservation = Reservation.fromJSON(responseBuilder.responseData.getJSONObject(0));
                carReservationHandlingResponse.reservationList = new ArrayList<>(Arrays.asList(reservation));
            }

            carReservationHandlingResponse.requestType = _type;
        }
    }

    public static boolean isAnyRequestRunning()
    {
        return isReservationStateAlteringRequestRunning()
                || isLockRequestRunning();
    }

    public static boolean isReservationStateAlteringRequestRunning()
    {
        // Covers the begin, end and open endpoints; the refresh endpoint is not part of this
        // check.
        return CarSharingApplication.requestManager().
                isRequestRunning(CarSharingApplication.currentContext().getString(R.string.url_sub_reservation_begin))
                || CarSharingApplication.requestManager().
                isRequestRunning(CarSharingApplication.currentContext().getString(R.string.url_sub_reservation_end))
                || CarSharingApplication.requestManager().
                isRequestRunning(CarSharingApplication.currentContext().getString(R.string.url_sub_car_open));
    }

    public static boolean isLockRequestRunning()
    {
        // Covers the two endpoints that setLockState chooses between.
        return CarSharingApplication.requestManager().
                isRequestRunning(CarSharingApplication.currentContext().getString(R.string.url_sub_car_lock_begin))
                || CarSharingApplication.requestManager().
                isRequestRunning(CarSharingApplication.currentContext().getString(R.string.url_sub_car_lock_end));
    }
}
