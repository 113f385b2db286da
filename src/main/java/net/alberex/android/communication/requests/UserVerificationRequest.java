/*
 * Uploads two Base64-encoded MP4 videos, one of the driver's licence and one of the face, and
 * reads the server's verdict. sendVerificationVideos posts both as parameters through
 * executeRequest; customResponseSetup turns a negative verdict into an error and then defers to
 * BaseRequest's setup.
 */
package net.alberex.android.communication.requests;

import android.support.annotation.NonNull;

import net.alberex.android.R;
import net.alberex.android.communication.HttpRequestBuilder;
import net.alberex.android.communication.responses.BaseResponse;
import net.alberex.android.communication.responses.UserVerificationResponse;
import net.alberex.android.model.AlberexError;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONException;

public class UserVerificationRequest extends BaseRequest
{
    public void sendVerificationVideos(@NonNull String base64Mp4License, @NonNull String base64Mp4Face)
    {
        String urlEndpoint = _context.getString(R.string.url_sub_user_verification);
        HttpRequestBase httpRequest = new HttpRequestBuilder(urlEndpoint, _context)
                .setOperationType(HttpRequestBuilder.HttpRequestOperationType.Post)
                .appendParameter("driversLicense", base64Mp4License)
                .appendParameter("faceVerification", base64Mp4Face)
                .build();

        executeRequest(httpRequest, UserVerificationResponse.class, true);
    }

    @Override
    protected void customResponseSetup(BaseResponse response, ResponseBuilder responseBuilder)
            throws JSONException
    {
        // Only the first reply element's success flag is read; a missing flag counts as false and
        // sets an IOError on the response.
        if ((response instanceof UserVerificationResponse) && responseBuilder.responseData.length() > 0)
        {
            boolean success = responseBuilder.responseData.getJSONObject(0).optBoolean("success", false);
            if (!success)
            {
                response.error = AlberexError.IOError();
            }
        }

        // The base setup runs after the verdict, with any error already set.
        super.customResponseSetup(response, responseBuilder);
    }
}
