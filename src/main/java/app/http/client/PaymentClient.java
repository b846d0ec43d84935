/*
 * Wraps the CardAppHttp Retrofit interface for the payments service. gatewayConnections and
 * cardReaderOrders block and rethrow a RetrofitError as a checked PaymentException. Every other
 * method starts an asynchronous call, and its adapter callback turns the typed response into the
 * value the PaymentCallback expects. In those methods a RetrofitError thrown while starting the
 * call goes to cb.onFailure, and when cb is null every outcome is silently dropped.
 */
package app.http.client;

import com.evvivel.services.entities.cardapp.CardReaderOrder;
import com.evvivel.services.entities.cardapp.GatewayConnection;
import com.evvivel.services.entities.cardapp.Transaction;
import com.evvivel.services.http.CardAppHttp;
import com.evvivel.services.http.CardReaderOrderStatus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PaymentClient {
    
    protected CardAppHttp http;
    
    public PaymentClient(CardAppHttp http) {
        this.http = http;
    }
    
    /**
     * On success, SwipePaymentCallback hands cb the transactions array from the payment response.
     */
    public void swipePayment(String gatewayAccountId, CardAppHttp.SwipePaymentRequest request, PaymentCallback<Transaction[]> cb) {
        try {
            http.swipePayment(gatewayAccountId, request, new SwipePaymentCallback(this, cb));
        } catch (RetrofitError error) {
            if (cb != null) {
                cb.onFailure(new PaymentException(error));
            }
        }
    }
    
    /**
     * Returns the array from the response as is, so it is null if the field is absent.
     * fetchAccountStatus uses the callback overload of getConnections instead.
     */
    public GatewayConnection[] gatewayConnections() throws PaymentException {
        try {
            return http.getConnections().gatewayConnections;
        } catch (RetrofitError error) {
            throw new PaymentException(error);
        }
    }
    
    public void dipPayment(String gatewayAccountId, CardAppHttp.DipPaymentRequest request, PaymentCallback<Transaction[]> cb) {
        try {
            http.dipPayment(gatewayAccountId, request, new DipPaymentCallback(this, cb));
        } catch (RetrofitError error) {
            if (cb != null) {
                cb.onFailure(new PaymentException(error));
            }
        }
    }
    
    /**
     * On success, cb gets the String that the converter produced from the response body.
     */
    public void sendReceipt(String gatewayAccountId, CardAppHttp.SendReceiptRequest request, PaymentCallback<String> cb) {
        try {
            http.sendReceipt(gatewayAccountId, request, new SendReceiptCallback(this, cb));
        } catch (RetrofitError error) {
            if (cb != null) {
                cb.onFailure(new PaymentException(error));
            }
        }
    }
    
    /**
     * redirectUri is wrapped in a RedirectURIRequest body, and on success cb gets the URI that
     * RedirectUriCallback reads from the response.
     */
    public void gatewayKycUri(String provider, String redirectUri, PaymentCallback<String> cb) {
        try {
            CardAppHttp.RedirectURIRequest req = new CardAppHttp.RedirectURIRequest(redirectUri);
            http.getGatewayKYCURI(provider, req, new RedirectUriCallback(this, cb));
        } catch (RetrofitError error) {
            if (cb != null) {
                cb.onFailure(new PaymentException(error));
            }
        }
    }
    
    /**
     * Asks for the gateway connections again; the callback, when given, gets the first one's
     * account state.
     */
    public void fetchAccountStatus(final PaymentCallback<String> cb) {
        try {
            // An inline callback is used here because the result is reduced to one field of the
            // first connection rather than passed through.
            http.getConnections(new Callback<CardAppHttp.GetConnectionsResponse>() {
                @Override
                public void success(CardAppHttp.GetConnectionsResponse result, Response response) {
                    if (cb != null) {
                        GatewayConnection[] connections = result.gatewayConnections;
                        // An absent or empty array gives null. With connections [a, b], only
                        // a.accountState is reported and b is ignored.
                        cb.onSuccess(connections != null && connections.length > 0 ? connections[0].accountState : null);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    if (cb != null) {
                        cb.onFailure(new PaymentException(error));
                    }
                }
            });
        } catch (RetrofitError error) {
            if (cb != null) {
                cb.onFailure(new PaymentException(error));
            }
        }
    }

    /**
     * On success cb gets null, and the response body is not forwarded.
     */
    public void sendKycConfirmationEmail(PaymentCallback<Void> cb) {
        try {
            http.sendKYCConfirmationEmail(new KycEmailCallback(this, cb));
        } catch (RetrofitError error) {
            if (cb != null) {
                cb.onFailure(new PaymentException(error));
            }
        } 
    }
    
    
    /**
     * Blocks, then returns the response's cardReaderOrders array unchanged, null included.
     */
    public CardReaderOrder[] cardReaderOrders() throws PaymentException {
        try {
            return http.getCardReaderOrders().cardReaderOrders;
        } catch (RetrofitError error) {
            throw new PaymentException(error);
        }
    }
    
    /**
     * When this client comes from ApiClientFactory, status is serialized by
     * CardReaderOrderStatusAdapter, so the request carries its lower-case constant name.
     */
    public void updateCardReaderOrderStatus(long orderId, CardReaderOrderStatus status, PaymentCallback<Void> cb) {
        try {
            CardAppHttp.UpdateCardReaderOrderRequest request = new CardAppHttp.UpdateCardReaderOrderRequest(status);
            http.updateCardReaderOrderStatus(orderId, request, new CardReaderOrderUpdateCallback(this, cb));
        } catch (RetrofitError error) {
            if (cb != null) {
                cb.onFailure(new PaymentException(error));
            }
        }
    }
    
}
