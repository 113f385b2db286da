/*
 * Loads the service notifications with a plain GET that carries no ids or parameters, and turns
 * each element of the JSON reply into a ServiceNotification. requestAll starts the call through
 * executeRequest, and customResponseSetup fills serviceNotificationList when the reply is parsed.
 */
package net.alberex.android.communication.requests;

import java.util.ArrayList;

import net.alberex.android.R;
import net.alberex.android.communication.HttpRequestBuilder;
import net.alberex.android.communication.responses.BaseResponse;
import net.alberex.android.communication.responses.ServiceNotificationResponse;
import net.alberex.android.model.ServiceNotification;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONException;

public class ServiceNotificationRequest extends BaseRequest
{
    public ServiceNotificationRequest()
    {
        super();
    }

    public void requestAll()
    {
        HttpRequestBase httpRequest = new HttpRequestBuilder(_context.getString(R.string.url_sub_service_notification_list), _context)
                .setOperationType(HttpRequestBuilder.HttpRequestOperationType.Get)
                .build();

        executeRequest(httpRequest, ServiceNotificationResponse.class, false);
    }

    @Override
    protected void customResponseSetup(BaseResponse response, ResponseBuilder responseBuilder)
            throws JSONException
    {
        if (response instanceof ServiceNotificationResponse)
        {
            ServiceNotificationResponse serviceNotificationResponse = (ServiceNotificationResponse) response;

            // Built fresh on every reply with the array length as capacity; an empty array gives
            // an empty list, and elements keep array order.
            serviceNotificationResponse.serviceNotificationList = new ArrayList<>(responseBuilder.responseData.length());
            for (Integer i = 0, count = responseBuilder.responseData.length(); i < count; i++)
            {
                serviceNotificationResponse.serviceNotificationList.add(ServiceNotification.fromJSON(responseBuilder.responseData.getJSONObject(i)));
            }
        }
    }
}
