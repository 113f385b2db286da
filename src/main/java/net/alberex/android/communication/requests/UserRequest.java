/*
 * Logs a user in with HTTP Basic credentials and fetches account details, turning the reply into a
 * UserAccount. login hashes the password with AlberexSaltyHash, sends email and hash in an
 * Authorization header and marks the instance as a login; requestUserDetail sends a GET with the
 * user id in the path. customResponseSetup decides success, builds the account, and when the
 * account has a reservation starts a ReservationRequest for it.
 */
package net.alberex.android.communication.requests;

import android.util.Base64;

import java.security.NoSuchAlgorithmException;

import net.alberex.android.R;
import net.alberex.android.communication.HttpRequestBuilder;
import net.alberex.android.communication.responses.BaseResponse;
import net.alberex.android.communication.responses.UserResponse;
import net.alberex.android.model.UserAccount;
import net.alberex.android.util.SCLog;
import net.alberex.android.util.AlberexSaltyHash;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONException;

public class UserRequest extends BaseRequest
{
    /**
     * Set only by login and never cleared, so a later detail request on the same instance also
     * reports didLogin as true.
     */
    private boolean _isLogin = false;

    public void login(String email, String password)
    {
        _isLogin = true;

        String hash = null;
        try
        {
            // The email is hashed as typed; only the copy in the credentials below is lower-cased.
            hash = AlberexSaltyHash.encrypt(email, password);
        } catch (NoSuchAlgorithmException e)
        {
            SCLog.e(e.getMessage());
        }
        String credentials = email.toLowerCase() + ":" + hash;
        // NO_WRAP keeps the Base64 text on one line, so the header value has no line breaks.
        String base64EncodedCredentials = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);

        String urlEndpoint = _context.getString(R.string.url_sub_user_login);
        HttpRequestBase httpRequest = new HttpRequestBuilder(urlEndpoint, _context)
                .setOperationType(HttpRequestBuilder.HttpRequestOperationType.Post)
                .appendParameter("grant_type", "client_credentials")
                .build();

        httpRequest.addHeader("Authorization", "Basic "+base64EncodedCredentials);

        executeRequest(httpRequest, UserResponse.class, true);
    }

    public void requestUserDetail(UserAccount user)
    {
        if (user == null)
        {
            throw new IllegalArgumentException("User argument must not be null");
        }

        String urlEndpoint = _context.getString(R.string.url_sub_user_detail);
        HttpRequestBase httpRequest = new HttpRequestBuilder(urlEndpoint, _context)
                .setOperationType(HttpRequestBuilder.HttpRequestOperationType.Get)
                .injectIdAsUrlSegment(_context.getString(R.string.url_param_key_userId), user.getUserId())
                .build();

        executeRequest(httpRequest, UserResponse.class, false);
    }

    @Override
    protected void customResponseSetup(BaseResponse response, ResponseBuilder responseBuilder)
            throws JSONException
    {
        if (response instanceof UserResponse)
        {
            UserResponse userResponse = (UserResponse)response;

            Boolean gotUserData = responseBuilder.responseData != null && responseBuilder.responseData.length() > 0;
            // Success needs both no error and at least one element in the reply.
            response.setSuccess(responseBuilder.error == null && gotUserData);
            if (gotUserData)
            {
                userResponse.user = UserAccount.fromJSON(responseBuilder.responseData.getJSONObject(0));
                // A reservation id of zero means no reservation; any other value starts a separate
                // request whose reply arrives on its own as a ReservationResponse.
                if (userResponse.user.getReservationId() != 0)
                {
                    // the logged in user has a reservation: request it
                    ReservationRequest reservationRequest = new ReservationRequest();
                    reservationRequest.requestReservation(userResponse.user.getReservationId());
                }
            }

            userResponse.didLogin = _isLogin;
        }
    }
}
