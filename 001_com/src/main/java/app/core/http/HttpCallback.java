package app.core.http;

import app.http.client.PaymentCallback;

/**
 * The payments client's callback under the name the payment screens use.
 */
public interface HttpCallback<T> extends PaymentCallback<T> {
}
