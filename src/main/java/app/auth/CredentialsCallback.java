/*
 * Reports a credentials request outcome: payment extra data and order number on success, or an
 * error message on failure.
 */
package app.auth;

public interface CredentialsCallback {
    void onCredentialsRequestSuccess(String paymentExtraData,String paymentOrderNumber);
    void onCredentialsRequestFailed(String errorMessage);
}
