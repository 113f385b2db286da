/*
 * Posts a parameterless notification to the check-up-after-open endpoint named in string
 * resources; the reply arrives as an AfterCarOpenResponse on the event bus.
 */
package net.alberex.android.communication.requests;

import net.alberex.android.R;
import net.alberex.android.communication.HttpRequestBuilder;
import net.alberex.android.communication.responses.BaseResponse;

import org.apache.http.client.methods.HttpRequestBase;

public class AfterCarOpenRequest extends BaseRequest {

    public void sendNotification() {
        HttpRequestBase request = new HttpRequestBuilder(
                _context.getString(R.string.url_sub_car_check_up_after_open), _context)
                .setOperationType(HttpRequestBuilder.HttpRequestOperationType.Post)
                .build();
        // Returns at once because the request runs on its own thread, and true shows a toast if
        // the response carries an error.
        executeRequest(request, AfterCarOpenResponse.class, true);
    }

    // Static so that it can be created reflectively by buildResponse.
    public static class AfterCarOpenResponse extends BaseResponse {

    }

}
