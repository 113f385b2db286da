package net.alberex.android.communication.responses;

import net.alberex.android.communication.requests.CarReservationHandlingRequest;

/**
 * Inherits reservationList. requestType tells which handling operation produced this result.
 */
public class CarReservationHandlingResponse extends ReservationResponse {
    //region public Members
    /** Specifies which reservation handling request type this is a response to. */
    public CarReservationHandlingRequest.CarReservationHandlingType requestType;
    //endregion
}
