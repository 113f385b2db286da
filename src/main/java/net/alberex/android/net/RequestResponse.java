package net.alberex.android.net;

import net.alberex.android.model.AlberexError;

import org.apache.http.StatusLine;

/**
 * Basic holder that boxes an actual result (i.e. parsed from a JSON response) together with
 * the associated response status. This holder is agnostic of its (parsed) result value in regards of
 * a collection or plain object.
 *
 * @param <T> type of the response object
 */
public class RequestResponse<T> {
    /**
     * Only one side is set by a constructor: responseObject stays null on the error path, and
     * mError stays null on the success path unless setError is called.
     */
    private T responseObject;
    private StatusLine responseStatus;
    private AlberexError mError = null;

    public RequestResponse(StatusLine responseStatus, T responseObject) {
        this.responseObject = responseObject;
        this.responseStatus = responseStatus;
    }

    /**
     * With this constructor getResponseObject returns null.
     */
    public RequestResponse(StatusLine responseStatus, AlberexError error) {
        this.responseStatus = responseStatus;
        mError = error;
    }

    public T getResponseObject() {
        return responseObject;
    }

    public StatusLine getResponseStatus() {
        return responseStatus;
    }

    public AlberexError getError() {
        return mError;
    }

    public void setError(AlberexError error) {
        mError = error;
    }
}
