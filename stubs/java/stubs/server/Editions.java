package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;

/**
 * The kiosk server's editions and teasers, computed from the request over the catalogue
 * ({@link KioskServer#TITLES}). A title's editions come out at its rhythm (magazines every four
 * weeks, weekly papers and weekend supplements every week, the rest daily) back from today, newest
 * first. An edition's catalog id is its date (yyyyMMdd) times ten plus the title's place in the
 * catalogue; it has three sections of eight pages, and section s has s + 1 teasers.
 */
class Editions {

    static final int EDITIONS = 12;
    static final int SECTIONS = 3;
    static final int SECTION_PAGES = 8;
    private static final String[] CATEGORIES = {"Lokalt", "Sport", "Kultur"};

    /** ?prefix=customer&folder=folder: the title's editions as a JSON list. */
    static void editions(HttpExchange exchange) throws IOException {
        Map<String, String> query = KioskServer.query(exchange.getRequestURI());
        String title = query.get("prefix") + "/" + query.get("folder");
        if (!KioskServer.TITLES.contains(title)) {
            KioskServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        StringBuilder json = new StringBuilder("[");
        LocalDate date = LocalDate.now();
        for (int i = 0; i < EDITIONS; i++, date = date.minusDays(interval(title))) {
            int catalog = Integer.parseInt(date.format(DateTimeFormatter.BASIC_ISO_DATE)) * 10 + KioskServer.TITLES.indexOf(title);
            json.append(i > 0 ? "," : "").append("{\"customer\":\"").append(query.get("prefix"))
                    .append("\",\"catalog\":").append(catalog)
                    .append(",\"folderId\":\"").append(query.get("folder"))
                    .append("\",\"publicationDate\":\"").append(date)
                    .append("\",\"topStory\":\"").append(articleRef(catalog, 1, 1)).append("\",\"frontPages\":[");
            for (int section = 1; section <= SECTIONS; section++) {
                int page = firstPage(section);
                json.append(section > 1 ? "," : "").append("{\"pageNumber\":").append(page)
                        .append(",\"imageUrl\":\"").append(image(query.get("prefix"), 300, 420, page)).append("\"}");
            }
            json.append("]}");
        }
        KioskServer.send(exchange, 200, "application/json", json.append(']').toString().getBytes(StandardCharsets.UTF_8));
    }

    /** ?prefix=customer&folder=folder&catalog=id: the edition's teasers as a JSON list. */
    static void teasers(HttpExchange exchange) throws IOException {
        Map<String, String> query = KioskServer.query(exchange.getRequestURI());
        String customer = query.get("prefix");
        int catalog = Integer.parseInt(query.getOrDefault("catalog", "0"));
        String title = customer + "/" + query.get("folder");
        if (!KioskServer.TITLES.contains(title) || catalog % 10 != KioskServer.TITLES.indexOf(title)) {
            KioskServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        LocalDate date = LocalDate.parse(String.valueOf(catalog / 10), DateTimeFormatter.BASIC_ISO_DATE);
        StringBuilder json = new StringBuilder("[");
        for (int section = 1; section <= SECTIONS; section++) {
            for (int n = 1; n <= section + 1; n++) {
                int page = firstPage(section) + n - 1;
                json.append(json.length() > 1 ? "," : "").append("{\"customer\":\"").append(customer)
                        .append("\",\"catalogId\":").append(catalog)
                        .append(",\"folder\":\"").append(query.get("folder"))
                        .append("\",\"articleRef\":\"").append(articleRef(catalog, section, n))
                        .append("\",\"section\":").append(section)
                        .append(",\"priority\":").append(n)
                        .append(",\"page\":").append(page)
                        .append(",\"title\":\"").append(title).append(" ").append(date).append(": nyhed ").append(n).append(" i sektion ").append(section)
                        .append("\",\"category\":\"").append(CATEGORIES[section - 1])
                        .append("\",\"text\":\"<p>Artikel ").append(n).append(" fra side ").append(page).append(".</p>")
                        .append("\",\"imageUrl\":\"").append(image(customer, 320, 180, page))
                        .append("\",\"imageWidth\":320,\"imageHeight\":180")
                        .append(",\"topArticle\":").append(n == 1).append('}');
            }
        }
        KioskServer.send(exchange, 200, "application/json", json.append(']').toString().getBytes(StandardCharsets.UTF_8));
    }

    /** ?prefix=customer&w=width&h=height&page=n: a PNG of that size in the customer's colour, darker on later pages. */
    static void image(HttpExchange exchange) throws IOException {
        Map<String, String> query = KioskServer.query(exchange.getRequestURI());
        Color color = Color.decode(KioskServer.hex(query.getOrDefault("prefix", "")));
        for (int page = 1; page < Integer.parseInt(query.getOrDefault("page", "1")); page += SECTION_PAGES) {
            color = color.darker();
        }
        KioskServer.send(exchange, 200, "image/png", KioskServer.png(Integer.parseInt(query.getOrDefault("w", "100")), Integer.parseInt(query.getOrDefault("h", "100")), color));
    }

    static int interval(String title) {
        return title.endsWith("/magasin") ? 28 : title.endsWith("/ugeavis") || title.endsWith("/weekend") ? 7 : 1;
    }

    static int firstPage(int section) {
        return (section - 1) * SECTION_PAGES + 1;
    }

    static String articleRef(int catalog, int section, int n) {
        return "art-" + catalog + "-" + section + "-" + n;
    }

    private static String image(String customer, int width, int height, int page) {
        return "https://app.publisher.example/external/getImage.ext.php?prefix=" + customer + "&w=" + width + "&h=" + height + "&page=" + page;
    }
}
