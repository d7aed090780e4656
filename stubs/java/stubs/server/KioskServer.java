package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the kiosk/publisher server, which can't be reached from here. It answers the app's
 * requests on this machine from what they ask, over the catalogue of titles it publishes. The app
 * is pointed at it with the setting {@code reader.server} (see {@link HostRedirect}).
 */
public class KioskServer {

    /** The titles this publisher serves, "customer/folder". */
    static final List<String> TITLES = List.of("nordby/dagblad", "nordby/podcast", "sydhavn/avis",
            "sydhavn/weekend", "kysten/ugeavis", "havemag/magasin");

    /** Customers whose articles open zoomed on a pinch. */
    static final List<String> ZOOM_OPEN_CUSTOMERS = List.of("nordby", "kysten");

    private final HttpServer server;

    private KioskServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/custom/service/pinch_open_titles.php", this::pinchOpenTitles);
        server.createContext("/external/getGraphics.ext.php", this::graphics);
        server.createContext("/custom/service/validate_user.php", ReaderService::validateUser);
        server.createContext("/custom/service/authenticate.php", ReaderService::authenticate);
        server.createContext("/consent/", ConsentData::consent);
        server.createContext("/custom/service/edition.php", EditionArchive::archive);
        server.createContext("/external/getEditions.ext.php", Editions::editions);
        server.createContext("/external/getTeasers.ext.php", Editions::teasers);
        server.createContext("/external/getImage.ext.php", Editions::image);
        server.start();
    }

    public static KioskServer start(int port) throws IOException {
        return new KioskServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        KioskServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Kiosk server stand-in on " + server.url());
    }

    /** The first folder of each zoom-open customer, as {"customer": ["folder"]}. */
    private void pinchOpenTitles(HttpExchange exchange) throws IOException {
        StringBuilder json = new StringBuilder("{");
        for (String customer : ZOOM_OPEN_CUSTOMERS) {
            String folder = TITLES.stream().filter(t -> t.startsWith(customer + "/")).findFirst().orElseThrow().substring(customer.length() + 1);
            json.append(json.length() > 1 ? "," : "").append('"').append(customer).append("\":[\"").append(folder).append("\"]");
        }
        send(exchange, 200, "application/json", json.append('}').toString().getBytes(StandardCharsets.UTF_8));
    }

    /** sub=hex: the customer's colour; sub=topgrafik|kategorigrafik: a PNG of the title at the scale. */
    private void graphics(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI());
        String customer = query.getOrDefault("prefix", "");
        String sub = query.getOrDefault("sub", "");
        if (TITLES.stream().noneMatch(t -> t.startsWith(customer + "/"))) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else if (sub.equals("hex")) {
            send(exchange, 200, "text/plain", (hex(customer) + "\n").getBytes(StandardCharsets.UTF_8));
        } else if ((sub.equals("topgrafik") || sub.equals("kategorigrafik")) && TITLES.contains(customer + "/" + query.get("folder"))) {
            int scale = Math.max(1, Integer.parseInt(query.getOrDefault("scale", "1")));
            int width = (sub.equals("topgrafik") ? 120 : 80) * scale;
            send(exchange, 200, "image/png", png(width, 30 * scale, Color.decode(hex(customer))));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /** A colour of the customer's own, from its name. */
    public static String hex(String customer) {
        return String.format("#%06X", (customer.hashCode() & 0x7F7F7F));
    }

    static byte[] png(int width, int height, Color color) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static Map<String, String> query(URI uri) {
        Map<String, String> result = new LinkedHashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    result.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return result;
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
