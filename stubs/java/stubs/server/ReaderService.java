package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The kiosk server's sign-in service: validates users and authenticates them for the download of
 * an edition. The form fields username and password carry the credentials.
 */
class ReaderService {

    /** The one known test user, and the password it signs in with. */
    static final Map<String, String> USERS = Map.of("test@zenlaren.example", "kiosk");

    /** The download tokens handed out. */
    static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();

    /** A known user is granted, with a live session id that changes every five minutes; any other gets 401 and no body. */
    static void validateUser(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        if (!known(form)) {
            KioskServer.send(exchange, 401, "text/plain", new byte[0]);
            return;
        }
        String user = form.get("username");
        String id = hash(user).substring(0, 12);
        String json = "{\"access_granted\":true,\"user_data\":{\"jfm_session_id\":\"" + hash(user + ":" + System.currentTimeMillis() / 300_000)
                + "\",\"user_id\":\"" + id + "\",\"email\":\"" + user + "\",\"subscription_id\":\"S-" + id
                + "\",\"custom_tns_user_id\":\"" + id + "\"}}";
        KioskServer.send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A known user gets a download token for an edition of a title the server publishes; the token
     * is the same for the same edition unless forcenew=true asks for a new one.
     */
    static void authenticate(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        Map<String, String> query = KioskServer.query(exchange.getRequestURI());
        String customer = query.getOrDefault("customer", "");
        if (!known(form)) {
            KioskServer.send(exchange, 401, "text/plain", "Log ind for at hente udgaven".getBytes(StandardCharsets.UTF_8));
        } else if (KioskServer.TITLES.stream().noneMatch(t -> t.startsWith(customer + "/"))) {
            KioskServer.send(exchange, 403, "text/plain", "Du har ikke adgang til denne udgave".getBytes(StandardCharsets.UTF_8));
        } else {
            String fresh = "true".equals(query.get("forcenew")) ? ":" + System.nanoTime() : "";
            String token = hash(form.get("username") + ":" + customer + ":" + query.get("catalog") + fresh);
            TOKENS.add(token);
            KioskServer.send(exchange, 200, "application/json", ("{\"token\":\"" + token + "\"}").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static boolean known(Map<String, String> form) {
        String password = USERS.get(form.getOrDefault("username", ""));
        return password != null && password.equals(form.get("password"));
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        return KioskServer.query(URI.create("?" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
    }

    static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%064x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
