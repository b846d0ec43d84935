/*
 * Receives the amount, currency and account from the token service and logs them. It then has the
 * controller validate them, and either reports the error or starts a transaction on the
 * controller's reader.
 */
package app.card.reader;

import app.payment.TokenService;
import app.payment.core.PaymentLog;
import app.model.PaymentError;
import app.payment.model.CurrencyCode;
import java.math.BigDecimal;

class AmountCallback implements TokenService.AmountListener {

    final PaymentController controller;

    AmountCallback(PaymentController controller) {
        this.controller = controller;
    }

    @Override
    public void onAmount(BigDecimal amount, CurrencyCode currency, long accountId) {
        PaymentLog.log(String.format("got amount:%.2f, currency:%s, accountId:%d", new Object[] { amount, currency.toString(), Long.valueOf(accountId) }));
        // When validateAmount returns a non-null error, the flow ends here with the status
        // listener's onError. No transaction begins.
        PaymentError error = this.controller.validateAmount(amount, currency, accountId);
        if (error != null)
        {
            this.controller.statusListener.onError(error);
        }
        else
        {
            // The flag is set before startTransaction is called, so the controller already counts
            // the transaction as started while the manager uses the reader and transaction
            // listener.
            this.controller.transactionStarted = true;
            this.controller.transactionManager.startTransaction(amount, currency.toString(), accountId, this.controller.reader, this.controller.transactionListener);
        }
    }
}
