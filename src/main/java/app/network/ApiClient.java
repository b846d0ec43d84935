/*
 * Posts the payment gateway's JSON requests: each public method picks a path under the
 * connection's gateway URL and hands off to post, which runs the request on a new thread. The
 * outcome, meaning status, parsed body and any exception, goes to deliver, which switches to the
 * main thread and calls exactly one of the handler's methods. Calls share nothing but the
 * main-thread handler, so requests may overlap and their answers may arrive in any order.
 */
package app.network;

import android.os.Handler;
import android.os.Looper;

import app.model.CardReaderConnection;
import app.payment.core.PaymentLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

/**
 * The payment gateway's API: each call posts its fields as JSON on a thread of its own and hands
 * the answer to its handler on the main thread.
 */
public class ApiClient {

    /**
     * onSuccess for a 2xx answer; onFailure otherwise, with the error body when there is one.
     */
    public interface ResponseHandler {
        void onSuccess(int code, JSONObject jsonObject);

        void onFailure(int statusCode, Throwable throwable, JSONObject errorResponse);
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Tokenizes a swiped or typed-in card: the answer carries its credit_card_id. */
    public static void sendCardId(CardReaderConnection reader, Map<String, Object> fields, ResponseHandler handler) {
        post(reader, "credit_card/create", fields, handler);
    }

    /** Authorizes a chip card online: the answer carries the issuer's response for the card. */
    public static void sendAuthorization(CardReaderConnection reader, Map<String, Object> fields, ResponseHandler handler) {
        post(reader, "credit_card/authorize", fields, handler);
    }

    public static void sendReport(CardReaderConnection reader, Map<String, Object> fields, ResponseHandler handler) {
        post(reader, "transaction/report", fields, handler);
    }

    /** Stores the payer's signature with a checkout. */
    public static void sendSignature(CardReaderConnection reader, Map<String, Object> fields, ResponseHandler handler) {
        post(reader, "checkout/signature/create", fields, handler);
    }

    private static void post(final CardReaderConnection reader, final String path, final Map<String, Object> fields,
                             final ResponseHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status = 0;
                JSONObject body = null;
                Throwable failure = null;
                try {
                    // The path is appended as is, so the gateway URL needs its trailing slash for
                    // the two to join into one path.
                    HttpURLConnection http = (HttpURLConnection) new URL(reader.getGatewayUrl() + path).openConnection();
                    http.setRequestMethod("POST");
                    http.setDoOutput(true);
                    http.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = http.getOutputStream()) {
                        // The map becomes a JSON object, is written as UTF-8, and the stream
                        // closes before the status is read.
                        out.write(new JSONObject(fields).toString().getBytes(StandardCharsets.UTF_8));
                    }
                    status = http.getResponseCode();
                    // Statuses below 400 are read from the input stream, others from the error
                    // stream, which may be null when the server sent no body.
                    InputStream in = status < 400 ? http.getInputStream() : http.getErrorStream();
                    String text = in == null ? "" : read(in);
                    // An empty body leaves body null; text that is not JSON throws here, and the
                    // catch records it as the failure while keeping the status already read.
                    body = text.isEmpty() ? null : new JSONObject(text);
                } catch (Exception e) {
                    PaymentLog.log("gateway " + path + " failed: " + e);
                    failure = e;
                }
                deliver(status, body, failure, handler);
            }
        }).start();
    }

    private static void deliver(final int status, final JSONObject body, final Throwable failure, final ResponseHandler handler) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Success needs all three: no exception, a 2xx status and a parsed body, so a 204
                // with no content goes to onFailure; status 0 means the request failed before any
                // answer came.
                if (failure == null && status / 100 == 2 && body != null) {
                    handler.onSuccess(status, body);
                } else {
                    handler.onFailure(status, failure, body);
                }
            }
        });
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            // read blocks until at least one byte arrives or returns -1 at end of stream, so the
            // loop ends only at end of stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            // The stream is closed even when a read fails; the exception then reaches post's
            // catch.
            in.close();
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
