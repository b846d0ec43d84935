package c.l.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import app.card.data.CardDataHandler;
import app.card.reader.PaymentController;
import app.model.CardIdResult;
import app.model.CardReadData;
import app.model.CardReaderConnection;
import app.model.PaymentError;
import app.network.ApiClient;
import app.network.RequestBuilder;
import app.payment.TokenService;
import app.payment.core.PaymentOptions;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The payment SDK: card reader sessions that tokenize swiped cards and authorize chip cards,
 * tokenizing of cards typed in, and signatures stored with a checkout, all through the gateway at
 * the given URL.
 */
public class k {
    private final CardReaderConnection connection;
    private PaymentController session;

    public k(Context context, String gatewayUrl) {
        this.connection = new CardReaderConnection(context, gatewayUrl);
    }

    /**
     * Starts a reader session: the handler hears of the reader and answers its questions, swiped
     * cards go to the tokenization listener with their token, chip cards to the authorization
     * listener.
     */
    public void a(TokenService handler, e_2 tokenizationListener, a_2 authorizationListener) {
        a();
        session = new PaymentController(connection, handler,
                new CardDataHandler(handler, tokenizationListener, authorizationListener), new PaymentOptions(true));
        session.setListener(PaymentOptions.CardInputMode.CARD_READER_FOR_TOKENIZING);
        session.connect();
    }

    /** Stops the reader session, if one runs. */
    public void a() {
        if (session != null) {
            session.release();
            session = null;
        }
    }

    /** Tokenizes a card typed in. */
    public void a(final CardReadData data, final e_2 listener) {
        // no reader read this card
        Map<String, Object> fields = RequestBuilder.buildAuthorization(data, null, null, null, null,
                System.currentTimeMillis(), true);
        ApiClient.sendCardId(connection, fields, new ApiClient.ResponseHandler() {
            @Override
            public void onSuccess(int code, JSONObject response) {
                listener.a(data, new CardIdResult(response.optString("credit_card_id")));
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                listener.a(data, errorResponse != null ? new PaymentError(errorResponse, throwable) : PaymentError.noResponse());
            }
        });
    }

    /** Stores the payer's signature (a PNG) with the checkout of a payment. */
    public void a(final Bitmap image, final String checkoutId, final d_2 listener) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("checkout_id", checkoutId);
        fields.put("base64_img_data", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        ApiClient.sendSignature(connection, fields, new ApiClient.ResponseHandler() {
            @Override
            public void onSuccess(int code, JSONObject response) {
                listener.a(checkoutId, response.optString("signature_id"));
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                listener.a(image, checkoutId, errorResponse != null ? new PaymentError(errorResponse, throwable) : PaymentError.noResponse());
            }
        });
    }
}
