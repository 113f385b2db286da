package net.alberex.android.communication.responses;

import net.alberex.android.model.AlberexError;

/**
 * Common result of a server request. didSucceed stays false until setSuccess is called, and error
 * describes what went wrong.
 */
public class BaseResponse {

    /**
     * Returns true if the request succeeded.
     */
    public boolean didSucceed() {
        return _didSucceed;
    }

    /**
     * Sets whether the request completed successfully.
     * @param didSucceed whether the request succeeded
     */
    public void setSuccess(boolean didSucceed) { _didSucceed = didSucceed; }

    //region Members
    boolean _didSucceed;

    public Object token;
    //endregion

    //region Public Members
    /** Specifies the details of what went wrong during the request, if it failed */
    public AlberexError error;
    //endregion
}
