/*
 * Holds the cars a server reply returned, with the CarRequest type that produced it; carList
 * starts empty, not null.
 */
package net.alberex.android.communication.responses;

import java.util.ArrayList;

import net.alberex.android.communication.requests.CarRequest;
import net.alberex.android.model.Car;

public class CarResponse extends BaseResponse {
    //region Public Members
    public CarRequest.CarRequestType requestType;

    public ArrayList<Car> carList = new ArrayList<>();
    //endregion
}
