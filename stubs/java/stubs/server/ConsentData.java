package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * The consent CDN's data for the OneTrust stand-in: GET /consent/{domainId}/{language} gives the
 * banner texts in that language and the consent groups; only C0001 is always active.
 */
class ConsentData {

    private static final List<String> GROUPS = List.of("C0001", "C0002", "C0003", "C0004", "C0005");

    /** Per language: banner title, banner text, accept all, reject all, confirm, group names. */
    private static final Map<String, List<String>> TEXTS = Map.of(
            "da", List.of("Vi bruger cookies", "Vælg hvilke cookies du vil tillade.", "Accepter alle", "Afvis alle", "Bekræft",
                    "Nødvendige", "Statistik", "Funktionelle", "Målretning", "Sociale medier"),
            "en", List.of("We use cookies", "Choose which cookies you allow.", "Accept all", "Reject all", "Confirm",
                    "Necessary", "Performance", "Functional", "Targeting", "Social media"));

    static void consent(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        List<String> texts = parts.length == 4 ? TEXTS.get(parts[3]) : null;
        if (texts == null) {
            KioskServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        StringBuilder groups = new StringBuilder();
        for (int i = 0; i < GROUPS.size(); i++) {
            groups.append(i > 0 ? "," : "").append("{\"id\":\"").append(GROUPS.get(i)).append("\",\"name\":\"").append(texts.get(5 + i))
                    .append("\",\"status\":").append(i == 0 ? 1 : 0).append(",\"alwaysActive\":").append(i == 0).append('}');
        }
        String json = "{\"domainId\":\"" + parts[2] + "\",\"language\":\"" + parts[3] + "\",\"bannerTitle\":\"" + texts.get(0)
                + "\",\"bannerText\":\"" + texts.get(1) + "\",\"acceptAll\":\"" + texts.get(2) + "\",\"rejectAll\":\"" + texts.get(3)
                + "\",\"preferenceCenterTitle\":\"" + texts.get(0) + "\",\"confirm\":\"" + texts.get(4) + "\",\"groups\":[" + groups + "]}";
        KioskServer.send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }
}
