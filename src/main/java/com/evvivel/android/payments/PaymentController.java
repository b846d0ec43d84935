/*
 * Runs one card payment at a time; a non-null `paymentContext` marks a payment in progress.
 * `start` registers on the event bus and starts the reader through `CardReaderController`. The
 * swipe or dip listener then builds a payment request, tracks an analytics action and sends the
 * request to the card app service with the shared `TransactionCallback`. That callback fetches the
 * invoice, and `InvoiceFetchCallback` decides the result and calls `finishPayment`.
 * `finishPayment` releases the reader, clears the callback and context, and unregisters from the
 * bus. The helper callbacks and loader hold this controller and read its package-visible fields
 * directly.
 */
package com.evvivel.android.payments;

import android.content.res.Resources;

import analytics.tracking.AnalyticsDispatcher;
import analytics.tracking.model.Action;
import app.task.ApiTask;
import app.http.client.ErrorKind;
import app.http.client.PaymentClient;
import app.http.client.PaymentException;
import app.model.CardIdResult;
import app.model.CardReadData;
import app.model.PaymentError;
import app.reader.core.types.SwipeMode;
import com.evvivel.client.EvviVelApi;
import com.evvivel.client.models.InvoiceModel;
import com.evvivel.services.entities.cardapp.Transaction;
import com.evvivel.services.http.CardAppHttp;
import com.evvivel.android.payments.wrappers.PaymentErrorEvent;
import com.squareup.otto.Bus;

import java.math.BigDecimal;

public class PaymentController {
    protected PaymentCallback callback;
    protected PaymentContext paymentContext;
    /**
     * Set when a request is sent; `TransactionCallback` records one result for it and then clears
     * it.
     */
    Action analyticsEvent;
    /**
     * The last dip and swipe requests are kept so `InvoiceFetchCallback` can resend them.
     */
    CardAppHttp.DipPaymentRequest dipRequest;
    CardAppHttp.SwipePaymentRequest swipeRequest;
    protected CardReaderController service;
    protected PaymentClient cardAppService;
    protected EvviVelApi client;
    AnalyticsDispatcher analytics;
    protected Bus eventBus;
    protected Resources resources;
    protected SwipeListener swipeListener;
    protected DipListener dipListener;
    protected app.http.client.PaymentCallback<Transaction[]> transactionCallback;
    protected ApiTask.Callback<InvoiceModel> invoiceCallback;
    protected InvoiceLoaderContract invoiceLoader;

    /**
     * Constructor
     *
     * @param cardAppService Payments API
     * @param client         EvviVel API
     * @param bus            event bus
     * @param resources      Context resources for accessing string literals
     */
    public PaymentController(CardReaderController service, PaymentClient cardAppService, EvviVelApi client, AnalyticsDispatcher analytics, Bus bus, Resources resources) {
        this.service = service;
        this.cardAppService = cardAppService;
        this.client = client;
        this.analytics = analytics;
        this.eventBus = bus;
        this.resources = resources;

        this.swipeListener = new SwipeListener();
        this.dipListener = new DipListener();
        // These are created once per controller, so `InvoiceFetchCallback`'s `retried` flag
        // carries over between payments on the same controller.
        this.transactionCallback = createTransactionCallback();
        this.invoiceCallback = createInvoiceCallback();
        this.invoiceLoader = createInvoiceLoader();
    }

    private app.http.client.PaymentCallback<Transaction[]> createTransactionCallback() {
        return new TransactionCallback(this);
    }

    private ApiTask.Callback<InvoiceModel> createInvoiceCallback() {
        return new InvoiceFetchCallback(this);
    }

    private InvoiceLoaderContract createInvoiceLoader() {
        return new InvoiceLoader(this);
    }

    @com.squareup.otto.Subscribe
    public void cardReadFailed(PaymentErrorEvent event) {
        // Otto delivers this only while the controller is registered, between start and
        // `finishPayment`.
        handleCardReadError(event.getPaymentError());
    }

    public void beginCardRead() {
        try {
            this.service.startReader(this.paymentContext, this.swipeListener, this.dipListener);

        } catch (com.evvivel.android.payments.PaymentException e) {
            // A reader start error is reported with a null error type.
            if (callback != null) {
                callback.onPaymentFailed(e.getMessage(), null);
            }
        }
    }

    public boolean isReady() {
        // True only after `start` or `startWithReader` has set both the context and the callback,
        // and while the reader is not started.
        return this.paymentContext != null && this.callback != null
                && !this.service.started;
    }

    public void stopCardReader() {
        this.service.stopReader();
    }

    public void finishPayment() {
        // The guard makes repeat calls harmless and matches each bus registration with one
        // unregistration.
        if (this.paymentContext != null) {
            this.service.release();
            this.callback = null;
            this.paymentContext = null;
            this.eventBus.unregister(this);
        }
    }

    public void start(PaymentContext context, PaymentCallback callback) {
        // Ignored while a payment is in progress, so an earlier payment's context and callback are
        // not replaced.
        if (this.paymentContext == null) {
            this.callback = callback;
            this.paymentContext = context;

            this.eventBus.register(this);
            beginCardRead();
        }
    }

    public void startWithReader(PaymentContext context, CardReadData data, PaymentCallback callback) {
        // Registers only when no payment is active, avoiding a second registration; the context
        // and callback below are overwritten regardless.
        if (this.paymentContext == null) {
            this.eventBus.register(this);
        }

        this.paymentContext = context;
        this.callback = callback;
        try {
            this.service.startVirtualTerminal(this.paymentContext, data, this.swipeListener);

        } catch (com.evvivel.android.payments.PaymentException e) {
            if (callback != null) {
                callback.onPaymentFailed(e.getMessage(), null);
            }
        }
    }

    public void resetReader() {
        this.service.release();
    }

    void handleTransactionError(PaymentException ex) {
        // Kinds are compared by their string form. A network error leaves the outcome unknown, so
        // the invoice is checked, not reported as failed.
        if (ErrorKind.NETWORK.toString().equals(ex.getKind().toString())) {
            invoiceLoader.load(paymentContext.invoiceId, client, invoiceCallback);

        } else if (callback != null) {
            int errorId = PaymentErrorMessages.getCardAppErrorResId(ex);

            // Uses the API error type when present, otherwise the HTTP status code as text.
            String errorType = ex.getError() != null ? ex.getError().errorType : ex.getStatusCode().toString();
            callback.onPaymentFailed(resources.getString(errorId), errorType);
        }
    }

    /**
     * Set the given card read error on the payment callback
     *
     * @param error
     */
    private void handleCardReadError(PaymentError error) {
        if (callback != null) {
            int errorId = PaymentErrorMessages.getWepayErrorResId(error);
            // The error code is sent as text for the error type.
            callback.onPaymentFailed(resources.getString(errorId), error.getCode().toString());
        }
    }

    protected interface InvoiceLoaderContract {
        void load(int invoiceId, EvviVelApi client, ApiTask.Callback<InvoiceModel> callback);
    }

    protected class SwipeListener implements c.l.a.e_2 {

        @Override
        public void a(CardReadData data, CardIdResult result) {
            BigDecimal amount = paymentContext.amount;
            String description = paymentContext.currencyCode;
            long invoiceId = paymentContext.invoiceId;
            String cardToken = result.getCreditCardId();

            // Only swipe and manual reads submit a payment; any other mode is ignored here.
            switch (data.getSwipeMode()) {
                case SWIPE:
                case MANUAL:
                    analyticsEvent = new Action("ProcessPayment", "ProcessPayment");
                    analyticsEvent.setAttribute("payment_type", data.getSwipeMode().toString());
                    analytics.trackAction(analyticsEvent);

                    // Built from the context's amount, currency code and invoice id plus the card
                    // token, and stored for a possible resend.
                    swipeRequest = new CardAppHttp.SwipePaymentRequest(amount, description, invoiceId, cardToken);
                    cardAppService.swipePayment(service.getGatewayId(), swipeRequest, transactionCallback);
                    break;

                default:
                    break;
            }
        }

        @Override
        public void a(CardReadData data, PaymentError error) {
            handleCardReadError(error);
        }
    }

    protected class DipListener implements c.l.a.a_2 {

        @Override
        public void a(CardReadData data, c.l.a.c.a_2 result) {
            BigDecimal amount = paymentContext.amount;
            String description = paymentContext.currencyCode;
            long invoiceId = paymentContext.invoiceId;
            String iccData = result.b();
            String key = result.a();

            // Every successful dip is tracked and submitted, with no mode check.
            analyticsEvent = new Action("ProcessPayment", "ProcessPayment");
            analyticsEvent.setAttribute("payment_type", SwipeMode.DIP.toString());
            analytics.trackAction(analyticsEvent);

            dipRequest = new CardAppHttp.DipPaymentRequest(amount, description, invoiceId, iccData, key);
            cardAppService.dipPayment(service.getGatewayId(), dipRequest, transactionCallback);
        }

        @Override
        public void a(CardReadData data, PaymentError error) {
            handleCardReadError(error);
        }
    }
}
