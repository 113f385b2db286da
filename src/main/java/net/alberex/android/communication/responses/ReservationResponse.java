package net.alberex.android.communication.responses;

import java.util.ArrayList;

import net.alberex.android.model.Reservation;

/**
 * Starts as an empty list rather than null, so an empty result reads as zero reservations.
 */
public class ReservationResponse extends BaseResponse {
    //region Public Members
    /** The list of fetched reservations. */
    public ArrayList<Reservation> reservationList = new ArrayList<>();
    //endregion
}
