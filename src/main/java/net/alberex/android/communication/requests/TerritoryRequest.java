/*
 * Loads all territories with a parameterless GET and turns each element of the JSON reply into a
 * Territory via Territory.fromJSON. requestAll sends the request through executeRequest, and
 * customResponseSetup builds territoryList when the reply is parsed.
 */
package net.alberex.android.communication.requests;

import java.util.ArrayList;

import net.alberex.android.R;
import net.alberex.android.communication.HttpRequestBuilder;
import net.alberex.android.communication.responses.BaseResponse;
import net.alberex.android.communication.responses.TerritoryResponse;
import net.alberex.android.model.Territory;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONException;

public class TerritoryRequest extends BaseRequest
{
    public TerritoryRequest()
    {
        super();
    }

    public void requestAll()
    {
        HttpRequestBase httpRequest = new HttpRequestBuilder(_context.getString(R.string.url_sub_territory_list), _context)
                .setOperationType(HttpRequestBuilder.HttpRequestOperationType.Get)
                .build();

        executeRequest(httpRequest, TerritoryResponse.class, false);
    }

    @Override
    protected void customResponseSetup(BaseResponse response, ResponseBuilder responseBuilder)
            throws JSONException
    {
        if (response instanceof TerritoryResponse)
        {
            TerritoryResponse territoryResponse = (TerritoryResponse) response;

            // Replaces any previous list; a reply of n objects gives n territories in array order,
            // and an empty array gives an empty list.
            territoryResponse.territoryList = new ArrayList<>(responseBuilder.responseData.length());
            for (Integer i = 0, count = responseBuilder.responseData.length(); i < count; i++)
            {
                territoryResponse.territoryList.add(Territory.fromJSON(responseBuilder.responseData.getJSONObject(i)));
            }
        }
    }
}
