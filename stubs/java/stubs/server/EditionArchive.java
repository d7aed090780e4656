package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The kiosk server's edition archive: ?customer=c&catalog=id&token=t&purchased=b gives, for a token
 * the sign-in service issued, a zip of the edition ({@link Editions}): edition.json (title, date,
 * page files, the articles its teasers point at) and a PNG per page. The same edition always gives
 * the same bytes, so "Range: bytes=n-" continues an interrupted download (206).
 */
class EditionArchive {

    static void archive(HttpExchange exchange) throws IOException {
        Map<String, String> query = KioskServer.query(exchange.getRequestURI());
        String customer = query.getOrDefault("customer", "");
        int catalog = Integer.parseInt(query.getOrDefault("catalog", "0"));
        String title = KioskServer.TITLES.get(catalog % 10 % KioskServer.TITLES.size());
        if (!ReaderService.TOKENS.contains(query.get("token"))) {
            KioskServer.send(exchange, 403, "text/plain", new byte[0]);
        } else if (!title.startsWith(customer + "/")) {
            KioskServer.send(exchange, 404, "text/plain", new byte[0]);
        } else {
            byte[] zip = zip(customer, title, catalog, "true".equals(query.get("purchased")));
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            if (from > 0 && from < zip.length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (zip.length - 1) + "/" + zip.length);
                KioskServer.send(exchange, 206, "application/zip", Arrays.copyOfRange(zip, from, zip.length));
            } else {
                KioskServer.send(exchange, 200, "application/zip", zip);
            }
        }
    }

    private static byte[] zip(String customer, String title, int catalog, boolean purchased) throws IOException {
        LocalDate date = LocalDate.parse(String.valueOf(catalog / 10), DateTimeFormatter.BASIC_ISO_DATE);
        StringBuilder pages = new StringBuilder();
        StringBuilder articles = new StringBuilder();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            entry(zip, "pages/", new byte[0]);
            Color color = Color.decode(KioskServer.hex(customer));
            for (int section = 1; section <= Editions.SECTIONS; section++, color = color.darker()) {
                for (int page = Editions.firstPage(section); page < Editions.firstPage(section + 1); page++) {
                    pages.append(page > 1 ? "," : "").append("\"pages/page_").append(page).append(".png\"");
                    entry(zip, "pages/page_" + page + ".png", KioskServer.png(300, 420, color));
                }
                for (int n = 1; n <= section + 1; n++) {
                    int page = Editions.firstPage(section) + n - 1;
                    articles.append(articles.length() > 0 ? "," : "").append("{\"ref\":\"").append(Editions.articleRef(catalog, section, n))
                            .append("\",\"page\":").append(page)
                            .append(",\"title\":\"").append(title).append(" ").append(date).append(": nyhed ").append(n).append(" i sektion ").append(section)
                            .append("\",\"text\":\"<p>Artikel ").append(n).append(" fra side ").append(page).append(".</p>\"}");
                }
            }
            entry(zip, "edition.json", ("{\"title\":\"" + title + "\",\"publicationDate\":\"" + date + "\",\"purchased\":" + purchased
                    + ",\"pages\":[" + pages + "],\"articles\":[" + articles + "]}").getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static void entry(ZipOutputStream zip, String name, byte[] data) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        entry.setTime(0);
        zip.putNextEntry(entry);
        zip.write(data);
        zip.closeEntry();
    }
}
