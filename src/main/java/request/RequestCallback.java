/*
 * Carries an asynchronous request's outcome: a typed result on success, or a code and a message on
 * failure.
 */
package request;

public interface RequestCallback<T> {
    void onSuccess(T result);

    void onFailed(String code, String errorMsg);
}
