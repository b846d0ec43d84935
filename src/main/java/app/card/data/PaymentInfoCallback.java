/*
 * Turns an authorisation response into controller state and passes the result on through
 * processAuthorisation. onResponse normalises the authorisation code and stores it along with two
 * issuer script templates on the controller. It then passes the issuer data, response code and
 * card id as arguments. onError stores the error and calls processAuthorisation with all nulls,
 * while onComplete clears the stored error and reports none.
 */
package app.card.data;

import app.payment.core.PaymentLog;
import app.payment.card.CardPaymentProcessor.CardPaymentListener;
import app.model.PaymentError;
import com.cardreader.sdk.util.ByteUtils;
import org.json.JSONObject;

class PaymentInfoCallback implements CardPaymentListener {
    final PaymentController controller;

    PaymentInfoCallback(PaymentController controller) {
        this.controller = controller;
    }

    @Override
    public void onResponse(JSONObject response) {

        // Zero-pads to twelve digits: "1234" becomes "000000001234", and a missing or empty code
        // becomes "000000000000". A code that is not all digits is sent as the hex of its
        // characters, as the reader takes text: "A1B2C3" becomes "413142324333".
        String authCode = response.isNull("authorisation_code") ? null : response.optString("authorisation_code");
        if (authCode != null && !authCode.isEmpty()) {
            // Only 1 to 18 digits count as numeric, so a 19-digit code goes through textToHex; a
            // 13 to 18 digit code keeps all its digits, because %012d only pads.
            controller.authorisationCode = authCode.matches("\\d{1,18}")
                    ? String.format("%012d", Long.parseLong(authCode)) : ByteUtils.textToHex(authCode);
        } else {
            controller.authorisationCode = String.format("%012d", Integer.parseInt("0"));
        }
        String issuerAuth = !response.isNull("issuer_authentication_data") ? response.optString("issuer_authentication_data") : null;
        String responseCode = response.isNull("authorisation_response_code") ? null : response.optString("authorisation_response_code");
        // A code of "217" is forwarded as null, the same as an absent one.
        if (responseCode != null && responseCode.equalsIgnoreCase("217")) {
            responseCode = null;
        }
        // A missing, zero or non-numeric id gives 0 and so a null card id, while 4521 becomes
        // "4521".
        long creditCardId = response.optLong("credit_card_id", 0);
        String cardId = creditCardId == 0 ? null : String.format("%d", creditCardId);
        controller.issuerScriptTemplate1 = response.isNull("issuer_script_template1")
                ? null : response.optString("issuer_script_template1");
        controller.issuerScriptTemplate2 = response.isNull("issuer_script_template2")
                ? null : response.optString("issuer_script_template2");
        controller.processAuthorisation(issuerAuth, responseCode, cardId);
    }

    @Override
    public void onError(PaymentError error) {
        // The error is stored before processAuthorisation runs with every argument null.
        controller.paymentError = error;
        controller.processAuthorisation(null, null, null);
        PaymentLog.log("handlePaymentInfo onFailure");
    }

    @Override
    public void onComplete() {
        controller.paymentError = null;
        controller.notifyError(null);
    }
}
