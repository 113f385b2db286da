/*
 * Adds no fields; only BaseResponse's success flag, error and token apply.
 */
package net.alberex.android.communication.responses;

public class UserVerificationResponse extends BaseResponse {
}
