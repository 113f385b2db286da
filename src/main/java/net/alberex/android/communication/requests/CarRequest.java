/*
 * Builds GET requests for car data and turns the JSON reply into a list of Car objects. Each
 * request method records its kind in _type, builds the URL from string resources in _context with
 * HttpRequestBuilder, and hands it to executeRequest with CarResponse as the reply class.
 * customResponseSetup later fills carList and copies _type into the response. The static checks
 * ask the application's request manager whether a request for a given endpoint string is running.
 */
package net.alberex.android.communication.requests;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;

import net.alberex.android.CarSharingApplication;
import net.alberex.android.R;
import net.alberex.android.communication.HttpRequestBuilder;
import net.alberex.android.communication.responses.BaseResponse;
import net.alberex.android.communication.responses.CarResponse;
import net.alberex.android.model.Car;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONException;

public class CarRequest extends BaseRequest
{
    public enum CarRequestType
    {
        CarWithId,
        CarListWithReferenceLocation,
        CarListWithhinLocationRectangle
    }

    /**
     * Kind of the latest request on this instance; the reply is tagged with whatever it holds when
     * customResponseSetup runs.
     */
    private CarRequestType _type;

    public CarRequest()
    {
        super();
    }

    public void requestCar(Integer carId)
    {
        this.requestCar(carId, false);
    }

    public void requestCar(Integer carId, boolean isForced)
    {
        _type = CarRequestType.CarWithId;
        String urlEndpoint = _context.getString(R.string.url_sub_car_detail);

        // The car id goes into the URL path under the carId key, and forceRefresh is sent as the
        // literal text true or false.
        HttpRequestBase httpRequest = new HttpRequestBuilder(urlEndpoint, _context)
                .setOperationType(HttpRequestBuilder.HttpRequestOperationType.Get)
                .injectIdAsUrlSegment(_context.getString(R.string.url_param_key_carId), carId)
                .appendParameter("forceRefresh", isForced ? "true" : "false")
                .build();

        // isForced is passed unchanged as executeRequest's third argument, the same flag sent to
        // the server.
        executeRequest(httpRequest, CarResponse.class, isForced);
    }

    public void requestCarList(LatLng referenceLocation)
    {
        _type = CarRequestType.CarListWithReferenceLocation;
        // Coordinates are sent via Double.toString, e.g. a latitude of 48.5 becomes lat=48.5.
        HttpRequestBase httpRequest = new HttpRequestBuilder(_context.getString(R.string.url_sub_car_list_for_ambit), _context)
                .setOperationType(HttpRequestBuilder.HttpRequestOperationType.Get)
                .appendParameter("lat", Double.toString(referenceLocation.latitude))
                .appendParameter("lon", Double.toString(referenceLocation.longitude))
                .build();
        executeRequest(httpRequest, CarResponse.class, false);
    }

    public void requestCarList(LatLngBounds locationRectangle)
    {
        _type = CarRequestType.CarListWithhinLocationRectangle;

        // Same endpoint as the reference-location query; only the parameter names lat1, lon1, lat2
        // and lon2 differ, each taken from the corner written below.
        HttpRequestBase httpRequest = new HttpRequestBuilder(_context.getString(R.string.url_sub_car_list_for_ambit), _context)
                .setOperationType(HttpRequestBuilder.HttpRequestOperationType.Get)
                .appendParameter("lat1", Double.toString(locationRectangle.southwest.latitude))
                .appendParameter("lon1", Double.toString(locationRectangle.northeast.longitude))
                .appendParameter("lat2", Double.toString(locationRectangle.northeast.latitude))
                .appendParameter("lon2", Double.toString(locationRectangle.southwest.longitude))
                .build();
        executeRequest(httpRequest, CarResponse.class, false);
    }

    @Override
    protected void customResponseSetup(BaseResponse response, ResponseBuilder responseBuilder)
            throws JSONException
    {
        if (response instanceof CarResponse)
        {
            CarResponse carResponse = (CarResponse)response;

            // Sized to the reply array and filled in array order; three objects give three Cars,
            // and an empty array gives an empty list.
            carResponse.carList = new ArrayList<>(responseBuilder.responseData.length());
            int count = responseBuilder.responseData.length();

            for (int i = 0; i < count; i++)
            {
                carResponse.carList.add(Car.fromJSON(responseBuilder.responseData.getJSONObject(i)));
            }

            carResponse.requestType = _type;
        }
    }

    public static boolean isAnyRequestRunning()
    {
        // Endpoints are compared by their resource strings, resolved through the current
        // application context.
        return isCarDetailRequestRunning()
                || CarSharingApplication.requestManager().isRequestRunning(CarSharingApplication.currentContext().getString(R.string.url_sub_car_list_for_ambit))
                || CarSharingApplication.requestManager().isRequestRunning(CarSharingApplication.currentContext().getString(R.string.url_sub_car_list_for_rectangle));
    }

    public static boolean isCarDetailRequestRunning()
    {
        return CarSharingApplication.requestManager().isRequestRunning(CarSharingApplication.currentContext().getString(R.string.url_sub_car_detail));
    }
}
