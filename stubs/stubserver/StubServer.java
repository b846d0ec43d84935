// Stand-in for the app's two servers, which can't be had here: the XML API at
// https://<subdomain>.<domain>/... and the JSON sign-in and card-payment API at
// https://my.<domain>/service/. One HTTPS server on the loopback address serves both; its data
// lives in memory (Account). Started by the tests (src/test/java) and by README's start command.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    /** The server domain that runs and tests set (with the port) as the app's server_domain setting. */
    public static final String DOMAIN = "invoicing.example";

    public final Map<String, Account> accounts = new LinkedHashMap<>();
    /** Access and refresh tokens: token -> [account subdomain, user email]. */
    final Map<String, String[]> accessTokens = new ConcurrentHashMap<>();
    final Map<String, String[]> refreshTokens = new ConcurrentHashMap<>();
    final SecureRandom random = new SecureRandom();
    private final JsonApi json = new JsonApi(this);
    /** The card-payment SDK's gateway at https://gateway.<domain>/v2/. */
    public final Gateway gateway = new Gateway(this);
    private HttpsServer http;

    /**
     * Serves TLS with the key pair in the trust store named by javax.net.ssl.trustStore (made by
     * keytool at build time), on a free loopback port.
     */
    public static StubServer start() throws Exception {
        StubServer server = new StubServer();
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(kmf.getKeyManagers(), null, null);
        server.http = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
        server.http.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.http.createContext("/", server::handle);
        server.http.start();
        server.writeHosts();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The value of the app's server_domain setting that points it at this server. */
    public String domainSetting() {
        return DOMAIN + ":" + port();
    }

    /** A new account in trial for trialDays (negative: trial over), with its owner's sign-in. */
    public synchronized Account addAccount(String subdomain, String email, String password, int trialDays) {
        Account account = new Account(this, subdomain, email, password, trialDays);
        accounts.put(subdomain, account);
        writeHosts();
        return account;
    }

    /** Issues an access/refresh token pair for a user, as the password grant does. */
    public String[] issueTokens(Account account, String email) {
        String access = newToken(), refresh = newToken();
        accessTokens.put(access, new String[]{account.subdomain, email});
        refreshTokens.put(refresh, new String[]{account.subdomain, email});
        return new String[]{access, refresh};
    }

    String newToken() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    /** Ends every access token an account's users hold, as their expiry does. */
    public void expireAccessTokens(Account account) {
        accessTokens.values().removeIf(owner -> owner[0].equals(account.subdomain));
    }

    /**
     * Maps this server's names to 127.0.0.1 in the hosts file that the JVM reads
     * (-Djdk.net.hosts.file); names not listed there don't resolve, so nothing leaves the machine.
     */
    private void writeHosts() {
        String file = System.getProperty("jdk.net.hosts.file");
        if (file == null) {
            return;
        }
        StringBuilder hosts = new StringBuilder("127.0.0.1 localhost " + DOMAIN + " my." + DOMAIN + " gateway." + DOMAIN);
        for (String subdomain : accounts.keySet()) {
            hosts.append(' ').append(subdomain).append('.').append(DOMAIN);
        }
        try {
            Files.write(Paths.get(file), (hosts + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Account of a bearer token, or null. */
    Account accountOf(String authorization) {
        String[] owner = authorization == null || !authorization.startsWith("Bearer ") ? null
                : accessTokens.get(authorization.substring(7));
        return owner == null ? null : accounts.get(owner[0]);
    }

    private void handle(HttpExchange exchange) {
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String host = exchange.getRequestHeaders().getFirst("Host");
            String subdomain = host == null ? "" : host.split("[.:]")[0];
            String path = exchange.getRequestURI().getPath();
            if (subdomain.equals("my") && path.startsWith("/service/")) {
                json.handle(exchange, path.substring("/service".length()), body);
                return;
            } else if (subdomain.equals("gateway")) {
                gateway.handle(exchange, path, body);
                return;
            }
            Account account = accounts.get(subdomain);
            Account caller = accountOf(exchange.getRequestHeaders().getFirst("Authorization"));
            if (account == null || caller != account) {
                reply(exchange, 401, "application/xml", Account.error(401, "Not authorized", null));
                return;
            }
            Object[] answer = account.handle(exchange.getRequestHeaders().getFirst("Content-Type"), body,
                    userOf(exchange.getRequestHeaders().getFirst("Authorization")));
            reply(exchange, 200, (String) answer[0], (byte[]) answer[1]);
        } catch (Throwable e) {
            e.printStackTrace();
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    String userOf(String authorization) {
        return accessTokens.get(authorization.substring(7))[1];
    }

    static void reply(HttpExchange exchange, int status, String contentType, byte[] body) {
        try {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    /** README's start command: serves the account below until stopped. */
    public static void main(String[] args) throws Exception {
        StubServer server = start();
        server.addAccount("acme", "owner@acme.test", "secret", 14);
        System.out.println("stand-in server: server_domain=" + server.domainSetting()
                + ", account acme, owner@acme.test / secret (trial, 14 days)");
        Thread.currentThread().join();
    }
}
