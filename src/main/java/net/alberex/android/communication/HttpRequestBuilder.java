package net.alberex.android.communication;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import net.alberex.android.CarSharingApplication;
import net.alberex.android.R;
import net.alberex.android.model.UserAccount;
import net.alberex.android.util.SCLog;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

/**
 * Basic HttpRequestBuilder to use as an utility class to easier build HttpRequests.
 */
public class HttpRequestBuilder {

    /**
     * The constructor also sets this field, so a builder created with new works without member
     * injection.
     */
    @Inject
    Context _context;
    /**
     * Defaults to GET, so a builder that never calls setOperationType builds a GET request.
     */
    private HttpRequestOperationType _operationType = HttpRequestOperationType.Get;
    private String _urlSegmentEndPoint = "";
    /**
     * Stays null until the first appendParameter call; both parameter writers check for null and
     * then add nothing.
     */
    private Map<String, Object> _requestParameters = null;

    public HttpRequestBuilder(String urlSegmentEndPoint, Context context) {
        this._urlSegmentEndPoint = urlSegmentEndPoint;
        _context = context;
    }

    /**
     * The passed key in the endpoint will be replaced with the passed idValue.
     * @param paramKey The key in the endpoint to replace.
     * @param idValue Ths replacement value.
     * @return itself.
     */
    public HttpRequestBuilder injectIdAsUrlSegment(CharSequence paramKey, Integer idValue) {
        // idValue must not be null, because it is unboxed here. Example: endpoint "cars/[id]/open"
        // with key "[id]" and value 42 becomes "cars/42/open".
        CharSequence intAsString = Integer.toString(idValue);
        // Replace paramKey in endpoint with idValue
        String endPointWithIdReplacement = _urlSegmentEndPoint.replace(paramKey, intAsString);

        // replace changes every occurrence of the key. An unchanged string means the key was
        // absent; the endpoint is then kept as it was and only an error is logged.
        if (!TextUtils.equals(_urlSegmentEndPoint, endPointWithIdReplacement)) {
            // update endpoint
            _urlSegmentEndPoint = endPointWithIdReplacement;
        } else {
            // this endpoint cannot be build correctly
            SCLog.e(_urlSegmentEndPoint + " does not contain key " + paramKey);
        }
        return this;
    }

    public HttpRequestBuilder setOperationType(HttpRequestOperationType operationType) {
        this._operationType = operationType;
        return this;
    }

    /**
     * A second call with the same key overwrites the earlier value. HashMap gives no fixed order
     * for query parameters.
     */
    public HttpRequestBuilder appendParameter(String paramKey, Object paramValue) {
        if (_requestParameters == null) {
            _requestParameters = new HashMap<>();
        }
        _requestParameters.put(paramKey, paramValue);
        return this;
    }

    public HttpRequestBase build() {
        // apiBase() is host plus optional path parts, without scheme. The first "/" part becomes
        // the authority: "host/v1" gives authority "host" and path "v1".
        String[] URL_BASE_COMPONENTS = apiBase().split("/");
        Uri.Builder uriBuilder = new Uri.Builder()
                .scheme(apiProtocol())
                .authority(URL_BASE_COMPONENTS[0]);
        int numComponents = URL_BASE_COMPONENTS.length;

        // Add all segments of apiBase()
        for(int i = 1; i < numComponents; ++i) {
            // Parts are appended as already encoded, so apiBase() and the endpoint must contain no
            // characters that need percent-encoding.
            uriBuilder.appendEncodedPath(URL_BASE_COMPONENTS[i]);
        }

        uriBuilder.appendEncodedPath(_urlSegmentEndPoint);
        // Only GET and PUT get parameters in the query; POST sends them as a JSON body in
        // createRequestPost.
        appendRequestParametersAsQuery(uriBuilder);
        Uri uri = uriBuilder.build();

        // Create Request.
        HttpRequestBase request = createRequest(uri);

        // Apply request headers.
        applyRequestHeaders(request);
        return request;
    }

    @NonNull
    public String apiProtocol() {
        return _context.getString(R.string.url_protocol_release);
    }

    /**
     * Returns the api base.
     *
     * @return api base url
     */
    @NonNull
    public String apiBase() {
        return _context.getString(R.string.url_api_release);
    }

    /**
     * Returns null for an operation type that has no case below.
     */
    @Nullable
    private HttpRequestBase createRequest(Uri uri) {
        HttpRequestBase request = null;
        String requestUri = uri.toString();
        switch (_operationType) {
            case Get:
                request = createRequestGet(requestUri);
                break;
            case Put:
                request = createRequestPut(requestUri);
                break;
            case Post:
                request = createRequestPost(requestUri);
                break;
        }
        return request;
    }

    // Creates a get request.
    private HttpGet createRequestGet(String uri) {
        return new HttpGet(uri);
    }

    // Creates a put request.
    private HttpPut createRequestPut(String uri) {
        return new HttpPut(uri);
    }

    // Creates a post request.
    private HttpPost createRequestPost(String uri) {
        HttpPost request = new HttpPost(uri);
        appendRequestParametersAsEntity(request);
        return request;
    }

    // Append all parameters to the http url
    private Uri.Builder appendRequestParametersAsQuery(Uri.Builder uriBuilder) {
        // Only get and put requests support url request parameters.
        if (_operationType != HttpRequestOperationType.Post &&
                _requestParameters != null) {

            Set<String> requestParameterKeys = _requestParameters.keySet();
            for (String key : requestParameterKeys) {
                // Each value is sent as its toString(), so values must not be null.
                uriBuilder.appendQueryParameter(key, _requestParameters.get(key).toString());
            }
        }
        return uriBuilder;
    }

    // Append all parameters as a JSON body to the post request
    private void appendRequestParametersAsEntity(HttpPost request) {
        if (_requestParameters != null) {
            try {
                // The body is one JSON object of all parameters, sent as UTF-8 bytes; the entity
                // itself carries no content type.
                JSONObject params = new JSONObject(_requestParameters);
                ByteArrayEntity paramEntity = new ByteArrayEntity(params.toString().getBytes("UTF-8"));
                request.setEntity(paramEntity);
            } catch (UnsupportedEncodingException e) {
                // If this runs, the POST is sent without a body.
                e.printStackTrace();
            }
        }
    }

    // Sets the authentication, accept and user agent headers.
    private void applyRequestHeaders(HttpRequestBase request) {
        applyAuthenticationHeader(request);
        request.addHeader("Accept", "application/json");
        request.addHeader("User-Agent", System.getProperty("http.agent"));
    }

    // Appends the bearer token of the current user.
    private void applyAuthenticationHeader(HttpRequestBase request) {
        // Adds the Authorization header to the header
        UserAccount userAccount = CarSharingApplication.userDataProvider().getCurrentUser();
        // With no current user, or an empty token, the request goes out without an Authorization
        // header.
        boolean shouldAddOAuth2TokenHeader = userAccount != null &&
                !TextUtils.isEmpty(userAccount.getAccessToken());
        if (shouldAddOAuth2TokenHeader) {
            request.addHeader("Authorization", "Bearer " + userAccount.getAccessToken());
        }
    }

    public enum HttpRequestOperationType {Get, Put, Post}
}
