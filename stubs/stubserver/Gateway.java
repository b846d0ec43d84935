// Stand-in for the payment gateway that the card-payment SDK (c.l.a.k through app.network.ApiClient)
// talks to at https://gateway.<domain>/v2/: it tokenizes cards read by a reader or typed in
// (credit_card/create), answers a chip card's online authorization as its issuer
// (credit_card/authorize), takes transaction reports and stores signatures with the checkouts of
// the card payments that the JSON API recorded. Served by StubServer.
package stubserver;

import static stubserver.JsonApi.send;
import static stubserver.JsonApi.string;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Gateway {
    /** Cards by credit_card_id; "chargeable" is false for a chip card its issuer declined. */
    public final Map<String, JsonObject> cards = new HashMap<>();
    public final List<JsonObject> reports = new ArrayList<>();
    /** Signature images (base64 PNG) by checkout id. */
    public final Map<String, String> signatures = new HashMap<>();
    private final StubServer server;

    Gateway(StubServer server) {
        this.server = server;
    }

    /** True for a card this gateway tokenized, or a chip card its issuer approved. */
    public synchronized boolean chargeable(String creditCardId) {
        JsonObject card = cards.get(creditCardId);
        return card != null && card.get("chargeable").getAsBoolean();
    }

    synchronized void handle(HttpExchange exchange, String path, byte[] body) {
        JsonObject in = body.length == 0 ? new JsonObject()
                : new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        if (path.equals("/v2/credit_card/create")) {
            String problem = problem(in);
            if (problem != null) {
                send(exchange, 400, error(problem));
            } else {
                send(exchange, 200, card(in, true));
            }
        } else if (path.equals("/v2/credit_card/authorize")) {
            if (string(in, "emv_data").isEmpty() || string(in, "ksn").isEmpty() || string(in, "encrypted_track").isEmpty()) {
                send(exchange, 400, error("Missing card data"));
                return;
            }
            // the issuer declines an expired card (54) and approves the others (00)
            String responseCode = problem(in) == null ? "00" : "54";
            JsonObject answer = card(in, responseCode.equals("00"));
            answer.addProperty("authorisation_code", String.format("%06d", server.random.nextInt(1000000)));
            answer.addProperty("authorisation_response_code", responseCode);
            answer.addProperty("issuer_authentication_data", String.format("%016X", server.random.nextLong())
                    + (responseCode.equals("00") ? "3030" : "3035"));
            send(exchange, 200, answer);
        } else if (path.equals("/v2/transaction/report")) {
            reports.add(in);
            send(exchange, 200, new JsonObject());
        } else if (path.equals("/v2/checkout/signature/create")) {
            if (!paymentExists(string(in, "checkout_id")) || string(in, "base64_img_data").isEmpty()) {
                send(exchange, 404, error("No such checkout"));
                return;
            }
            signatures.put(string(in, "checkout_id"), string(in, "base64_img_data"));
            JsonObject answer = new JsonObject();
            answer.addProperty("signature_id", "sig" + signatures.size());
            send(exchange, 200, answer);
        } else {
            send(exchange, 404, error("Not found: " + path));
        }
    }

    /** Why a card can't be used: an invalid number, an expiry that has passed, or missing data. */
    private static String problem(JsonObject in) {
        String expiry;
        if (in.has("cc_number")) {
            String number = string(in, "cc_number");
            if (!luhn(number) || !string(in, "cvv").matches("\\d{3,4}")) {
                return "Invalid credit card number";
            }
            String year = string(in, "expiration_year");
            expiry = (year.length() > 2 ? year.substring(year.length() - 2) : year) + String.format("%02d",
                    Integer.parseInt("0" + string(in, "expiration_month")));
        } else {
            if (string(in, "ksn").isEmpty() || string(in, "encrypted_track").isEmpty()) {
                return "Missing card data";
            }
            expiry = string(in, "expiration");
        }
        if (!expiry.matches("\\d{4}") || Integer.parseInt(expiry.substring(2)) < 1 || Integer.parseInt(expiry.substring(2)) > 12) {
            return "Invalid expiration date";
        }
        YearMonth expires = YearMonth.of(2000 + Integer.parseInt(expiry.substring(0, 2)), Integer.parseInt(expiry.substring(2)));
        return expires.isBefore(YearMonth.now()) ? "That credit card expiration date has already passed." : null;
    }

    private static boolean luhn(String number) {
        if (!number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (digit * 2 > 9 ? digit * 2 - 9 : digit * 2) : digit;
        }
        return sum % 10 == 0;
    }

    private JsonObject card(JsonObject in, boolean chargeable) {
        String id = String.valueOf(1000000 + cards.size() + 1);
        JsonObject card = new JsonObject();
        card.addProperty("user_name", string(in, "user_name"));
        card.addProperty("email", string(in, "email"));
        card.addProperty("input_source", string(in, "input_source"));
        card.addProperty("chargeable", chargeable);
        cards.put(id, card);
        JsonObject answer = new JsonObject();
        answer.addProperty("credit_card_id", Long.parseLong(id));
        answer.addProperty("state", "new");
        return answer;
    }

    private boolean paymentExists(String checkoutId) {
        for (Account account : server.accounts.values()) {
            for (JsonObject transaction : account.card.transactions) {
                if (transaction.get("id").getAsString().equals(checkoutId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Errors as the SDK reads them: error_code 1003 (invalid parameter) with a description. */
    private static JsonObject error(String description) {
        JsonObject error = new JsonObject();
        error.addProperty("error", "invalid_request");
        error.addProperty("error_code", 1003);
        error.addProperty("error_description", description);
        return error;
    }
}
