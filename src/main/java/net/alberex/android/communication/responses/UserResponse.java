package net.alberex.android.communication.responses;

import net.alberex.android.model.UserAccount;

public class UserResponse extends BaseResponse {
    /**
     * Null until assigned. Unlike the list responses, this field has no empty default.
     */
    public UserAccount user;
    /** Whether the server request was made to log the user into the application */
    public boolean didLogin;
}
