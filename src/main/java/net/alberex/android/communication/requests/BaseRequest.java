package net.alberex.android.communication.requests;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.widget.Toast;

import java.io.IOException;

import javax.inject.Inject;

import net.alberex.android.CarSharingApplication;
import net.alberex.android.R;
import net.alberex.android.communication.responses.BaseResponse;
import net.alberex.android.model.AlberexError;
import net.alberex.android.util.SCLog;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Base class of all requests communicating to the Alberex server api.
 */

public abstract class BaseRequest {

    /**
     * Both fields are set by injection in the BaseRequest constructor, so subclass constructors
     * and methods can use them.
     */
    @Inject
    protected EventBus _eventBus;
    @Inject
    protected Context _context;
    /**
     * Copied into every response so that listeners can tell which caller started the request.
     */
    private Object _token;

    public void setToken(Object _token) {
        this._token = _token;
    }

    @SuppressWarnings("unused")
    public static <T extends BaseRequest> T requestWithToken(Class<T> clazz, Object token) {
        T request = null;
        try {
            request = clazz.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        request.setToken(token);
        return request;
    }

    public BaseRequest() {
        CarSharingApplication.getComponent().inject(this);
    }

    /**
     * Executes the request and builds a response object of the given responseType.
     * @param request The HttpRequestBase created by the HttpRequestBuilder.
     * @param responseType The responseType used to create the response.
     * @param showErrorToUser If true the request will post an Error Toast if one occurs.
     * @param <T> Subclass of BaseResponse.
     */
    protected final <T extends BaseResponse> void executeRequest(final HttpRequestBase request,
                                                                 final Class<T> responseType,
                                                                 final boolean showErrorToUser) {

        // Run the synchronous request in a an asynchronous thread.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                executeRequestAsync(request, responseType, showErrorToUser);
            }
        };
        // Starts a new thread on every call, with no pool or limit. The EventBus post happens on
        // that thread, not the main thread.
        new Thread(runnable).start();
    }

    /**
     * Performs a single request and processes/parses the response, creates error handling,
     * posts it to the EventBus and announces error events.
     * @param request The HttpRequestBase created by the HttpRequestBuilder.
     * @param responseType The responseType used to create the response.
     * @param showErrorToUser Show a Toast if the response has an error.
     * @param <T> Subclass of BaseResponse.
     */
    private <T extends BaseResponse> void executeRequestAsync(HttpRequestBase request,
                                                              Class<T> responseType,
                                                              boolean showErrorToUser) {
        // Registered before execution and unregistered in finally, so the entry is removed even
        // when the call fails.
        CarSharingApplication.requestManager().registerRunningRequest(request);
        ResponseBuilder responseBuilder = new ResponseBuilder();
        responseBuilder.uri = request.getURI().toString();

        try {
            HttpClient httpClient = getHttpClient();
            HttpResponse httpResponse = httpClient.execute(request);
            // The body is read before the status check because error responses are parsed too. A
            // status without a body, such as 204, reads as an empty body.
            String jsonString = httpResponse.getEntity() != null ? EntityUtils.toString(httpResponse.getEntity()) : "";
            int statusCode = httpResponse.getStatusLine().getStatusCode();

            // Only 200 and 201 count as success. Every other status, including other 2xx codes, is
            // parsed as a JSON error object.
            switch (statusCode) {
                case 200:
                case 201:
                    parseResponse(jsonString, responseBuilder);
                    break;
                default:
                    parseError(jsonString, responseBuilder);
                    break;
            }

        } catch (JSONException e) {
            // Covers invalid JSON in both success and error bodies.
            Timber.e(e);
            responseBuilder.error = AlberexError.UnexpectedError();
        } catch (IOException e) {
            Timber.e(e);
            responseBuilder.error = AlberexError.IOError();
        } finally {
            CarSharingApplication.requestManager().unregisterRunningRequest(request);
            // Building and posting here gives listeners one event per request, on success and on
            // failure.
            T response = buildResponse(responseBuilder, responseType);
            if (response != null) {
                if (showErrorToUser && response.error != null) {
                    postErrorToast(response.error);
                }
                // inform event listener
                _eventBus.post(response);
            }
        }
    }

    /**
     * Creates the response for the passed responseBuilder.
     * @param responseBuilder The ResponseBuilder of our app.
     * @param responseType The responseType used to create the response.
     * @param <T> Subclass of BaseResponse.
     * @return The created response with data from the responseBuilder.
     */
    @Nullable
    protected final <T extends BaseResponse> T buildResponse(ResponseBuilder responseBuilder,
                                                             Class<T> responseType) {
        T response = null;
        // Success needs parsed data and no error.
        boolean isReceivedDataJSON = responseBuilder != null && responseBuilder.responseData != null;
        try {
            response = responseType.newInstance();
            // set params and check if request was successful
            response.setSuccess(false);
            // Copied before customResponseSetup, which may replace it.
            response.error = responseBuilder.error;
            response.token = _token;
            customResponseSetup(response, responseBuilder);
        } catch (InstantiationException e) {
            if (response != null) {
                response.error = AlberexError.UnexpectedError();
            }
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            if (response != null) {
                response.error = AlberexError.UnexpectedError();
            }
            e.printStackTrace();
        } catch (JSONException e) {
            if (response != null) {
                response.error = AlberexError.UnexpectedError();
            }
            e.printStackTrace();
        } catch (NullPointerException e) {
            if (response != null) {
                response.error = AlberexError.UnexpectedError();
            }
            e.printStackTrace();
        } finally {
            if (response != null) {
                // Decided after customResponseSetup, so an error set there makes even a 200
                // response a failure.
                boolean success = isReceivedDataJSON && response.error == null;
                response.setSuccess(success);
                printResponseLog(responseBuilder, response, success);
            }
            // Returning here also swallows any other exception thrown above.
            return response;
        }
    }

    private <T extends BaseResponse> void printResponseLog(ResponseBuilder responseBuilder,
                                                           T response, boolean success) {
        // success is true only when responseData is non-null, so length() can be called.
        SCLog.d("Response " + (success ? "succeeded " : "failed ") +
                "for uri:" + responseBuilder.uri +
                (success ? " items:" + responseBuilder.responseData.length() :
                        " error:" + (response.error != null ? response.error.getMessage() : "no JSON data!")));
    }

    /**
     * This function will be called to create a sub class of the BaseResponse and extract specific
     * data from the passed JSONObject.
     * If there is an error during parsing please set the parameter 'response.error'.
     * @param response The Response to fill.
     * @param responseBuilder The response Builder to get raw data from.
     * @throws JSONException
     */
    protected void customResponseSetup(BaseResponse response, ResponseBuilder responseBuilder)
            throws JSONException {
    }

    /**
     * Parses the response into a JSONArray, wrapping a single object in an array.
     * @param jsonString The String to parse.
     * @param responseBuilder The ResponseBuilder.
     * @throws JSONException If the response does not contain valid JSON.
     */
    private void parseResponse(String jsonString, ResponseBuilder responseBuilder) throws JSONException {
        // "[...]" is used as is, and "{...}" becomes a one-element array. Anything else throws
        // from the JSONObject constructor.
        JSONArray jResponseArray;

        try {
            // Try to use as an array.
            jResponseArray = new JSONArray(jsonString);
        } catch (JSONException e) {
            // Did not work so embed the object in an array.
            jResponseArray = new JSONArray();
            jResponseArray.put(new JSONObject(jsonString));
        }
        responseBuilder.responseData = jResponseArray;
    }

    /**
     * Parses the error extracted from the json object.
     * @param jsonString The string to parse.
     * @param responseBuilder the response builder.
     * @throws JSONException If the response does not contain Valid JSON.
     */
    private void parseError(String jsonString, ResponseBuilder responseBuilder) throws JSONException {
        // The error body must be a JSON object; anything else throws and leads to UnexpectedError.
        JSONObject jError = new JSONObject(jsonString);
        AlberexError error = AlberexError.fromJSON(jError);
        responseBuilder.error = error;
    }

    // Creates a Toast with the error message.
    private void postErrorToast(AlberexError error) {
        if (error != null) {

            final AlberexError errorThreadSafe = error;
            // Posts to the main looper because this runs on the request thread, and the Toast is
            // shown from the main thread.
            Handler handler = new Handler(CarSharingApplication.currentContext().getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(CarSharingApplication.currentContext(),
                            errorThreadSafe.getMessageResource(), Toast.LENGTH_SHORT).show();
                }
            };
            handler.post(myRunnable);
        }
    }

    // Creates new DefaultHttpClient.
    private DefaultHttpClient getHttpClient() {
        HttpParams httpParameters = new BasicHttpParams();

        // Used for both connect and socket read timeout, in milliseconds. Each request gets a new
        // client, so no connections are shared.
        int timeout = _context.getResources().getInteger(R.integer.server_request_timeout);
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
        HttpConnectionParams.setSoTimeout(httpParameters, timeout);
        DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
        return httpClient;
    }

    /**
     * Builds a response object from the parsed data.
     */
    protected class ResponseBuilder {
        String uri;
        public JSONArray responseData = null;
        AlberexError error = null;
    }

}
