/*
 * Asynchronous result listener for PaymentClient calls, which receives either a value or a
 * PaymentException.
 */
package app.http.client;

public interface PaymentCallback<T> {
    public void onSuccess(T result);
        
    public void onFailure(PaymentException error);
}
