// Stand-in for the app's JSON server at https://my.<domain>/service/: sign-in (OAuth password and
// refresh grants, email login, users/me, support key) under auth/, and the card-payment gateway
// (connections, KYC, invoice payments recorded on the invoice, receipts, card reader orders) under
// payments/. Answers come from the accounts kept by StubServer.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class JsonApi {
    /** An account's card-payment connection, its card reader orders and its transactions. */
    public static class CardState {
        public String gatewayId;
        public long accountId;
        public String accountState = "pending";
        public final List<JsonObject> orders = new ArrayList<>();
        public final List<JsonObject> transactions = new ArrayList<>();

        void connect(StubServer server) {
            if (gatewayId == null) {
                accountId = 1000 + server.random.nextInt(9000);
                gatewayId = "gw" + accountId;
            }
        }

        /** An order of card readers, as placed on the web. */
        public synchronized JsonObject order(String model, int quantity, String street, String city, String province,
                                             String country, String postalCode) {
            JsonObject order = new JsonObject();
            order.addProperty("id", orders.size() + 1);
            order.addProperty("model", model);
            order.addProperty("quantity", quantity);
            order.addProperty("street", street);
            order.addProperty("city", city);
            order.addProperty("province", province);
            order.addProperty("country", country);
            order.addProperty("postal_code", postalCode);
            order.addProperty("created_at", iso(new Date()));
            order.addProperty("updated_at", iso(new Date()));
            order.addProperty("status", "pending");
            orders.add(order);
            return order;
        }
    }

    private final StubServer server;
    private final Map<String, String[]> emailLogins = new HashMap<>();

    JsonApi(StubServer server) {
        this.server = server;
    }

    void handle(HttpExchange exchange, String path, byte[] body) throws Exception {
        String method = exchange.getRequestMethod();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        JsonObject in = body.length == 0 ? new JsonObject() : asObject(new JsonParser().parse(new String(body, StandardCharsets.UTF_8)));
        Account account = server.accountOf(exchange.getRequestHeaders().getFirst("Authorization"));
        synchronized (server) {
            if (path.equals("/auth/oauth/token") || path.equals("/auth/supers/oauth/token")) {
                token(exchange, path.startsWith("/auth/supers") ? null : in);
            } else if (path.equals("/auth/api/v1/users/email_login")) {
                emailLogin(exchange, method, query);
            } else if (path.startsWith("/payments/kyc/")) {
                kycDone(exchange, path.substring("/payments/kyc/".length()), query.get("redirect_uri"));
            } else if (account == null) {
                boolean auth = path.startsWith("/auth/");
                send(exchange, 401, error(auth, "The access token is invalid or has expired",
                        auth ? "invalid_token" : "unauthorized"));
            } else if (path.equals("/auth/api/v1/users/me")) {
                me(exchange, account, server.userOf(exchange.getRequestHeaders().getFirst("Authorization")));
            } else if (path.equals("/auth/api/v1/support_key")) {
                String pin = String.format("%06d", server.random.nextInt(1000000));
                account.outbox.add(new String[]{"support_key", query.get("user_agent"), pin, null});
                send(exchange, 200, wrap("response", wrap("pin", new JsonPrimitive(pin))));
            } else {
                payments(exchange, account, method, path.substring("/payments/gateway/fbpay".length()), in);
            }
        }
    }

    private void token(HttpExchange exchange, JsonObject in) {
        String[] owner = null;
        if (in != null && !string(in, "client_id").isEmpty()) {
            if ("password".equals(string(in, "grant_type"))) {
                for (Account account : server.accounts.values()) {
                    String password = account.passwords.get(string(in, "username"));
                    boolean system = string(in, "system").isEmpty() || string(in, "system").equals(account.subdomain);
                    if (system && password != null && password.equals(string(in, "password"))) {
                        owner = new String[]{account.subdomain, string(in, "username")};
                        break;
                    }
                }
            } else if ("refresh_token".equals(string(in, "grant_type"))) {
                owner = server.refreshTokens.remove(string(in, "refresh_token"));
            }
        }
        if (owner == null) {
            send(exchange, 401, error(true, "The email, password or refresh token is incorrect", "invalid_grant"));
            return;
        }
        send(exchange, 200, tokens(owner));
    }

    private JsonObject tokens(String[] owner) {
        String[] tokens = server.issueTokens(server.accounts.get(owner[0]), owner[1]);
        JsonObject out = new JsonObject();
        out.addProperty("access_token", tokens[0]);
        out.addProperty("refresh_token", tokens[1]);
        out.addProperty("token_type", "bearer");
        out.addProperty("expires_in", 7200);
        out.addProperty("subdomain", owner[0]);
        return out;
    }

    /** POST ?email= mails a one-time login token; PUT ?token= trades it for bearer tokens. */
    private void emailLogin(HttpExchange exchange, String method, Map<String, String> query) {
        if (method.equals("POST")) {
            for (Account account : server.accounts.values()) {
                if (account.passwords.containsKey(query.get("email"))) {
                    String token = server.newToken();
                    emailLogins.put(token, new String[]{account.subdomain, query.get("email")});
                    account.outbox.add(new String[]{"email_login", query.get("email"), token, null});
                    send(exchange, 200, new JsonPrimitive("sent"));
                    return;
                }
            }
            send(exchange, 404, error(true, "No user has this email", "not_found"));
        } else {
            String[] owner = query.get("client_id") == null ? null : emailLogins.remove(query.get("token"));
            if (owner == null) {
                send(exchange, 401, error(true, "The login link is invalid or was used", "invalid_grant"));
            } else {
                send(exchange, 200, wrap("response", tokens(owner)));
            }
        }
    }

    private void me(HttpExchange exchange, Account account, String email) {
        Map<String, String> staff = new HashMap<>();
        int staffId = 0;
        for (int id : account.ids("staff")) {
            org.w3c.dom.Element member = account.get("staff", id);
            if (email.equals(Account.text(member, "email"))) {
                staffId = id;
                staff.put("first_name", Account.text(member, "first_name"));
                staff.put("last_name", Account.text(member, "last_name"));
            }
        }
        JsonObject me = new JsonObject();
        JsonArray ids = new JsonArray();
        ids.add(new JsonPrimitive(staffId));
        me.add("id", ids);
        me.addProperty("first_name", staff.get("first_name"));
        me.addProperty("last_name", staff.get("last_name"));
        me.addProperty("email", email);
        JsonObject role = new JsonObject();
        role.addProperty("id", staffId);
        role.addProperty("accountid", String.valueOf(account.card.accountId));
        role.addProperty("role", staffId == account.ids("staff").get(0) ? "admin" : "staff");
        role.addProperty("userid", staffId);
        role.addProperty("systemid", new ArrayList<>(server.accounts.keySet()).indexOf(account.subdomain) + 1);
        role.addProperty("modern_system", account.modernSystem);
        JsonArray roles = new JsonArray();
        roles.add(role);
        me.add("roles", roles);
        send(exchange, 200, wrap("response", me));
    }

    private void payments(HttpExchange exchange, Account account, String method, String path, JsonObject in) {
        CardState card = account.card;
        String[] parts = path.split("/");
        if (path.isEmpty() && method.equals("GET")) {
            JsonArray connections = new JsonArray();
            if (card.gatewayId != null) {
                JsonObject connection = new JsonObject();
                connection.addProperty("id", card.gatewayId);
                connection.addProperty("state", card.accountState);
                connection.addProperty("user_state", card.accountState.equals("active") ? "registered" : "pending");
                connection.addProperty("account_state", card.accountState);
                connection.addProperty("card_reader_price", "49.00");
                connection.addProperty("card_reader_currency", "USD");
                connection.addProperty("account_id", card.accountId);
                connection.addProperty("tos_accepted", card.accountState.equals("active"));
                connections.add(connection);
            }
            send(exchange, 200, wrap("gateway_connections", connections));
        } else if (path.equals("/confirmation-email")) {
            account.outbox.add(new String[]{"confirmation-email", null, null, card.gatewayId});
            send(exchange, 200, new JsonObject());
        } else if (path.equals("/card-reader-order") && method.equals("GET")) {
            JsonArray orders = new JsonArray();
            card.orders.forEach(orders::add);
            send(exchange, 200, wrap("card-reader-orders", orders));
        } else if (parts.length == 3 && parts[1].equals("card-reader-order")) {
            for (JsonObject order : card.orders) {
                if (order.get("id").getAsString().equals(parts[2])) {
                    order.addProperty("status", string(in, "status"));
                    order.addProperty("updated_at", iso(new Date()));
                    send(exchange, 200, new JsonObject());
                    return;
                }
            }
            send(exchange, 404, error(false, "No such order", "not_found"));
        } else if (parts.length == 3 && card.gatewayId == null || parts.length == 3
                && !parts[1].equals(card.gatewayId) && !parts[1].equals(String.valueOf(card.accountId))) {
            send(exchange, 404, error(false, "No such gateway", "not_found"));
        } else if (parts.length == 3 && parts[2].equals("kyc-uri")) {
            JsonObject uri = new JsonObject();
            uri.addProperty("uri", "https://my." + server.domainSetting() + "/service/payments/kyc/" + card.gatewayId
                    + "?redirect_uri=" + URLEncoder.encode(string(in, "redirect_uri"), StandardCharsets.UTF_8));
            JsonArray uris = new JsonArray();
            uris.add(uri);
            send(exchange, 200, wrap("kyc-uris", uris));
        } else if (parts.length == 3 && parts[2].equals("invoice-payment")) {
            pay(exchange, account, in);
        } else if (parts.length == 3 && parts[2].equals("send-receipt")) {
            for (JsonObject transaction : card.transactions) {
                if (transaction.get("id").getAsString().equals(string(in, "transaction_id"))) {
                    account.outbox.add(new String[]{"send-receipt", string(in, "email"), string(in, "transaction_id"),
                            string(in, "invoice_id")});
                    send(exchange, 200, new JsonPrimitive("sent"));
                    return;
                }
            }
            send(exchange, 404, error(false, "No such transaction", "not_found"));
        } else {
            send(exchange, 404, error(false, "Not found: " + method + " " + path, "not_found"));
        }
    }

    /** Charges a card token or reader transaction for an invoice and records the payment on it. */
    private void pay(HttpExchange exchange, Account account, JsonObject in) {
        CardState card = account.card;
        org.w3c.dom.Element invoice = account.get("invoice", (int) in.get("invoiceid").getAsLong());
        BigDecimal amount = in.has("amount") ? in.get("amount").getAsBigDecimal() : BigDecimal.ZERO;
        String token = !string(in, "cc_token").isEmpty() ? string(in, "cc_token") : string(in, "transaction_token");
        String problem = !card.accountState.equals("active") ? "gateway_inactive"
                : invoice == null ? "invoice_not_found"
                : token.isEmpty() || !server.gateway.chargeable(in.has("cc_token") ? token : string(in, "token_id")) ? "invalid_card"
                : amount.signum() <= 0 || amount.compareTo(Account.decimal(Account.text(invoice, "amount_outstanding"))) > 0
                ? "invalid_amount" : null;
        if (problem != null) {
            send(exchange, 422, error(false, "The payment was refused: " + problem, problem));
            return;
        }
        String reference = String.format("%08d", server.random.nextInt(100000000));
        int paymentId = account.add("payment", "<invoice_id>" + Account.text(invoice, "invoice_id") + "</invoice_id>"
                + (Account.text(invoice, "client_id") == null ? "" : "<client_id>" + Account.text(invoice, "client_id") + "</client_id>")
                + "<amount>" + amount.toPlainString() + "</amount><currency_code>" + string(in, "currency")
                + "</currency_code><type>Credit Card</type><notes>Card payment " + reference + "</notes>");
        JsonObject transaction = new JsonObject();
        transaction.addProperty("id", paymentId);
        transaction.addProperty("status", "approved");
        transaction.addProperty("amount", amount);
        transaction.addProperty("currency", string(in, "currency"));
        transaction.addProperty("invoice_id", in.get("invoiceid").getAsLong());
        transaction.addProperty("created_at", iso(new Date()));
        transaction.addProperty("updated_at", iso(new Date()));
        transaction.addProperty("reference_number", reference);
        JsonObject source = new JsonObject();
        source.addProperty("credit_card_input_source", in.has("cc_token") ? "swipe" : "dip");
        transaction.add("fbpay", source);
        card.transactions.add(transaction);
        JsonArray transactions = new JsonArray();
        transactions.add(transaction);
        send(exchange, 200, wrap("transactions", transactions));
    }

    /** The KYC page that the kyc-uri points a browser at: finishing it activates card payments. */
    private void kycDone(HttpExchange exchange, String gatewayId, String redirect) {
        for (Account account : server.accounts.values()) {
            if (gatewayId.equals(account.card.gatewayId)) {
                account.card.accountState = "active";
                exchange.getResponseHeaders().set("Location", redirect == null ? "/" : redirect);
                StubServer.reply(exchange, 302, "text/plain", new byte[0]);
                return;
            }
        }
        send(exchange, 404, error(false, "No such gateway", "not_found"));
    }

    /** Errors as the clients parse them: auth {error, error_description}, payments {message, error_type}. */
    private static JsonObject error(boolean auth, String message, String type) {
        JsonObject error = new JsonObject();
        error.addProperty(auth ? "error" : "error_type", type);
        error.addProperty(auth ? "error_description" : "message", message);
        return error;
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject out = new JsonObject();
        out.add(key, value);
        return out;
    }

    private static JsonObject asObject(JsonElement element) {
        return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    static String string(JsonObject in, String key) {
        return in.has(key) && !in.get(key).isJsonNull() ? in.get(key).getAsString() : "";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    static String iso(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    static void send(HttpExchange exchange, int status, JsonElement body) {
        StubServer.reply(exchange, status, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }
}
