/*
 * Passes the token service's pass/fail check result to the controller's onCheckPassed or
 * onCheckFailed.
 */
package app.card.reader;

import app.payment.TokenService;

class CardCheckCallback implements TokenService.CheckCallback {
    final PaymentController controller;

    CardCheckCallback(PaymentController controller) {
        this.controller = controller;
    }

    @Override
    public void onCheck(boolean passed) {
        if (passed)
            this.controller.onCheckPassed();
        else
            this.controller.onCheckFailed();
    }
}
