/*
 * Fetches reservations for the logged-in user, either one by id or the history list, whole or by
 * page, and parses the reply into Reservation objects. Each method gets the current user through
 * user(), puts the user id and any further id into the URL path, and calls executeRequest with
 * ReservationResponse as the reply class. customResponseSetup turns every element of the reply
 * array into a reservation, keeping array order. UserRequest calls requestReservation after a
 * reply whose account carries a reservation id.
 */
package net.alberex.android.communication.requests;

import java.util.ArrayList;

import net.alberex.android.CarSharingApplication;
import net.alberex.android.R;
import net.alberex.android.communication.HttpRequestBuilder;
import net.alberex.android.communication.responses.BaseResponse;
import net.alberex.android.communication.responses.ReservationResponse;
import net.alberex.android.model.Reservation;
import net.alberex.android.model.UserAccount;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONException;

public class ReservationRequest extends BaseRequest
{
    public ReservationRequest()
    {
        super();
    }

    /**
     * The reservation id comes from the caller rather than the account; user() still throws
     * IllegalStateException when nobody is logged in.
     */
    public void requestReservation(Integer reservationId)
    {
        String urlEndpoint = _context.getString(R.string.url_sub_reservation_detail);
        HttpRequestBase httpRequest = new HttpRequestBuilder(urlEndpoint, _context)
                .setOperationType(HttpRequestBuilder.HttpRequestOperationType.Get)
                .injectIdAsUrlSegment(_context.getString(R.string.url_param_key_userId), user().getUserId())
                .injectIdAsUrlSegment(_context.getString(R.string.url_param_key_reservationID), reservationId)
                .build();

        executeRequest(httpRequest, ReservationResponse.class, false);
    }

    public void requestReservationHistory()
    {
        String urlEndpoint = _context.getString(R.string.url_sub_reservation_history_list);
        HttpRequestBase httpRequest = new HttpRequestBuilder(urlEndpoint, _context)
                .setOperationType(HttpRequestBuilder.HttpRequestOperationType.Post)
                .injectIdAsUrlSegment(_context.getString(R.string.url_param_key_userId), user().getUserId())
                .build();

        executeRequest(httpRequest, ReservationResponse.class, true);
    }

    /**
     * Same as the unpaged history call but on the paged endpoint, with pageId placed in the path
     * after the user id.
     */
    public void requestReservationHistory(Integer pageId)
    {
        String urlEndpoint = _context.getString(R.string.url_sub_reservation_history_list_paget);
        HttpRequestBase httpRequest = new HttpRequestBuilder(urlEndpoint, _context)
                .setOperationType(HttpRequestBuilder.HttpRequestOperationType.Post)
                .injectIdAsUrlSegment(_context.getString(R.string.url_param_key_userId), user().getUserId())
                .injectIdAsUrlSegment(_context.getString(R.string.url_param_key_pageId), pageId)
                .build();

        executeRequest(httpRequest, ReservationResponse.class, true);
    }

    /**
     * Returns the current account from the user data provider or throws IllegalStateException, so
     * no request is built without a login.
     */
    private UserAccount user()
    {
        UserAccount user = CarSharingApplication.userDataProvider().getCurrentUser();
        if (user == null)
        {
            throw new IllegalStateException("User must be logged in to request reservations!");
        }

        return user;
    }

    @Override
    protected void customResponseSetup(BaseResponse response, ResponseBuilder responseBuilder)
            throws JSONException
    {
        if (response instanceof ReservationResponse)
        {
            ReservationResponse reservationResponse = (ReservationResponse) response;

            // Sized to the reply; an array of four objects gives four reservations in the same
            // order.
            reservationResponse.reservationList = new ArrayList<>(responseBuilder.responseData.length());
            for (Integer i = 0, count = responseBuilder.responseData.length(); i < count; i++)
            {
                reservationResponse.reservationList.add(Reservation.fromJSON(responseBuilder.responseData.getJSONObject(i)));
            }
        }
    }
}
