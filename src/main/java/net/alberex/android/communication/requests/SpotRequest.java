/*
 * Loads all spots with a parameterless GET and turns each element of the JSON reply into a Spot
 * via Spot.fromJSON. requestAll sends the request through executeRequest, and customResponseSetup
 * builds spotList once the reply is parsed.
 */
package net.alberex.android.communication.requests;

import java.util.ArrayList;

import net.alberex.android.R;
import net.alberex.android.communication.HttpRequestBuilder;
import net.alberex.android.communication.responses.BaseResponse;
import net.alberex.android.communication.responses.SpotResponse;
import net.alberex.android.model.Spot;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONException;

public class SpotRequest extends BaseRequest
{
    public SpotRequest()
    {
        super();
    }

    public void requestAll()
    {
        HttpRequestBase httpRequest = new HttpRequestBuilder(_context.getString(R.string.url_sub_spot_list), _context)
                .setOperationType(HttpRequestBuilder.HttpRequestOperationType.Get)
                .build();

        executeRequest(httpRequest, SpotResponse.class, false);
    }

    @Override
    protected void customResponseSetup(BaseResponse response, ResponseBuilder responseBuilder)
            throws JSONException
    {
        if (response instanceof SpotResponse)
        {
            SpotResponse spotResponse = (SpotResponse) response;

            // Replaces any previous list; a reply of n objects gives n spots in array order.
            spotResponse.spotList = new ArrayList<>(responseBuilder.responseData.length());
            for (Integer i = 0, count = responseBuilder.responseData.length(); i < count; i++)
            {
                spotResponse.spotList.add(Spot.fromJSON(responseBuilder.responseData.getJSONObject(i)));
            }
        }
    }
}
