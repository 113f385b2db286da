/*
 * Fetches the full vehicle type list and turns the reply into a VehicleTypeResponse. requestAll
 * sends a GET to a URL from a string resource through executeRequest; customResponseSetup then
 * copies each JSON object of responseData into the response's list.
 */
package net.alberex.android.communication.requests;

import java.util.ArrayList;

import net.alberex.android.R;
import net.alberex.android.communication.HttpRequestBuilder;
import net.alberex.android.communication.responses.BaseResponse;
import net.alberex.android.communication.responses.VehicleTypeResponse;
import net.alberex.android.model.VehicleType;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONException;

public class VehicleTypeRequest extends BaseRequest {
    /**
     * Requests a list of all vehicle types.
     */
    public void requestAll() {
        final HttpRequestBase httpRequest = new HttpRequestBuilder(_context.getString(R.string.url_sub_vehicle_type_list), _context)
                .setOperationType(HttpRequestBuilder.HttpRequestOperationType.Get)
                .build();
        executeRequest(httpRequest, VehicleTypeResponse.class, false);
    }

    @Override
    protected void customResponseSetup(BaseResponse response, ResponseBuilder responseBuilder) throws JSONException {
        if (response instanceof  VehicleTypeResponse) {
            final VehicleTypeResponse vehicleTypeResponse = (VehicleTypeResponse)response;
            // With no response data, vehicleTypeList keeps the empty list it was created with.
            if (responseBuilder.responseData != null) {
                vehicleTypeResponse.vehicleTypeList = new ArrayList<>(responseBuilder.responseData.length());

                for (Integer i = 0, count = responseBuilder.responseData.length() ; i < count ; i++) {
                    // Entries follow the JSON array's order, so three objects give three entries
                    // in server order; an entry that is not an object makes getJSONObject throw
                    // JSONException out of the loop.
                    vehicleTypeResponse.vehicleTypeList.add(VehicleType.fromJSON(responseBuilder.responseData.getJSONObject(i)));
                }
            }
        }
    }
}
