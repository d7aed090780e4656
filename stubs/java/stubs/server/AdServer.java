package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * Stand-in for the ad server of the ad library (com.ixridor.sdk), plain com.sun.net.httpserver.
 * A contract request (POST adx/mobile/api/) is answered from its body: a banner for its master tag
 * and first creative dimension, or a VAST document for a master tag added as a video tag.
 * Impressions are counted; pictures are drawn from their name. Point the library at it with
 * NetworkSettings.setAdxDomain(host) and setHttpsEnabled(false).
 */
public class AdServer {

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<Integer, AtomicInteger> impressions = new ConcurrentHashMap<>();
    private final Set<Integer> videoTags = ConcurrentHashMap.newKeySet();
    private final CopyOnWriteArrayList<JsonObject> contractRequests = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<String> contractQueries = new CopyOnWriteArrayList<>();
    private volatile int refreshInterval = 30;

    private AdServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/adx/mobile/api/", this::contract);
        server.createContext("/impression", this::impression);
        server.createContext("/picture/", this::picture);
        server.createContext(VastHandler.CONTEXT, new VastHandler());
        server.setExecutor(executor);
        server.start();
    }

    /** Starts on the port (0: a free one). */
    public static AdServer start(int port) throws IOException {
        return new AdServer(port);
    }

    public static void main(String[] args) throws IOException {
        AdServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Ad server stand-in on " + server.getHost());
    }

    public String getHost() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Refresh interval in seconds sent with every banner; 0 tells the library to stop polling. */
    public void setRefreshInterval(int seconds) {
        refreshInterval = seconds;
    }

    /** Contract requests for this master tag get a VAST document. */
    public void addVideoTag(int masterTagId) {
        videoTags.add(masterTagId);
    }

    /** Bodies of the contract requests received, oldest first. */
    public CopyOnWriteArrayList<JsonObject> getContractRequests() {
        return contractRequests;
    }

    /** Url queries of the contract requests received (GDPR settings), oldest first; "" for none. */
    public CopyOnWriteArrayList<String> getContractQueries() {
        return contractQueries;
    }

    public int getImpressionCount(int masterTagId) {
        AtomicInteger count = impressions.get(masterTagId);
        return count == null ? 0 : count.get();
    }

    private void contract(HttpExchange exchange) throws IOException {
        JsonObject request;
        try {
            // Lenient: the library writes some keys without quotes.
            request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", "Body is no JSON object".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod()) || !request.has("master_tag_id")) {
            send(exchange, 400, "text/plain", "No master tag".getBytes(StandardCharsets.UTF_8));
            return;
        }
        contractQueries.add(exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery());
        contractRequests.add(request);
        int masterTag = request.get("master_tag_id").getAsInt();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String impressionUrl = base + "/impression?master_tag_id=" + masterTag;
        int[] size = firstDimension(request);
        if (videoTags.contains(masterTag)) {
            send(exchange, 200, "application/xml", vast(masterTag, size, impressionUrl, base).getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject tagData = new JsonObject();
        tagData.addProperty("src", markup(masterTag, size, request.get("keywords")));
        tagData.addProperty("impression_url", impressionUrl);
        JsonObject ad = new JsonObject();
        ad.addProperty("refresh_interval", refreshInterval);
        if (size != null) {
            JsonObject bannerSize = new JsonObject();
            bannerSize.addProperty("width", size[0]);
            bannerSize.addProperty("height", size[1]);
            ad.add("banner_size", bannerSize);
        }
        ad.add("tag_data", tagData);
        JsonObject answer = new JsonObject();
        answer.addProperty("master_tag_id", masterTag);
        answer.add("ad", ad);
        send(exchange, 200, "application/json", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    /** The first "WxH" of creative_dimensions; null when none is asked for (smart size). */
    private static int[] firstDimension(JsonObject request) {
        JsonElement dimensions = request.get("creative_dimensions");
        if (dimensions == null || !dimensions.isJsonArray() || dimensions.getAsJsonArray().isEmpty()) {
            return null;
        }
        String[] parts = dimensions.getAsJsonArray().get(0).getAsString().split("x");
        return new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1])};
    }

    private static String markup(int masterTag, int[] size, JsonElement keywords) {
        String box = size == null ? "width:100%;height:100%" : "width:" + size[0] + "px;height:" + size[1] + "px";
        StringBuilder words = new StringBuilder();
        if (keywords != null && keywords.isJsonArray()) {
            for (JsonElement word : (JsonArray) keywords) {
                words.append(' ').append(word.getAsString().replace("<", "&lt;"));
            }
        }
        return "<html><head><meta name=\"viewport\" content=\"width=device-width\"><script src=\"mraid.js\"></script></head>"
                + "<body style=\"margin:0\"><div id=\"ad\" style=\"" + box + ";background:#1565c0;color:#ffffff;"
                + "font:14px sans-serif;display:flex;align-items:center;justify-content:center\">Ad " + masterTag
                + (size == null ? "" : " " + size[0] + "x" + size[1]) + words + "</div></body></html>";
    }

    private static String vast(int masterTag, int[] size, String impressionUrl, String base) {
        int width = size == null ? 640 : size[0];
        int height = size == null ? 360 : size[1];
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><VAST version=\"2.0\"><Ad id=\"" + masterTag + "\"><InLine>"
                + "<AdSystem>stand-in</AdSystem><AdTitle>Video " + masterTag + "</AdTitle>"
                + "<Impression><![CDATA[" + impressionUrl + "]]></Impression><Creatives><Creative><Linear>"
                + "<Duration>00:00:10</Duration><MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\""
                + width + "\" height=\"" + height + "\"><![CDATA[" + base + "/vast/media/" + masterTag + ".mp4]]></MediaFile>"
                + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    private void impression(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String tag = query == null ? "" : query.replaceAll(".*master_tag_id=(\\d+).*", "$1");
        if (!tag.matches("\\d+")) {
            send(exchange, 400, "text/plain", "No master tag".getBytes(StandardCharsets.UTF_8));
            return;
        }
        impressions.computeIfAbsent(Integer.parseInt(tag), t -> new AtomicInteger()).incrementAndGet();
        send(exchange, 200, "text/plain", "counted".getBytes(StandardCharsets.UTF_8));
    }

    /** A 16x16 PNG in a colour taken from the picture's name. */
    private void picture(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/picture/".length());
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(name.hashCode() & 0x7f7f7f).getRGB();
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
