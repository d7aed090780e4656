package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the video side of the ad server (ad library com.ixridor.sdk), plain
 * com.sun.net.httpserver: VAST documents, their media files and their tracking, all under one
 * context. Register it on a server with {@code server.createContext(VastHandler.CONTEXT, new VastHandler())}.
 * <ul>
 * <li>{@code GET /vast/ad?id=7&duration=20&skip=5&wrappers=1}: a VAST 3.0 document for ad 7. With
 * wrappers=n above 0 it is a Wrapper whose VASTAdTagURI asks for the same ad with n-1 wrappers;
 * otherwise an InLine ad with one linear creative of that duration in seconds (default 10), an
 * MP4 media file, tracking events for every event the player reports, a click-through and, when
 * skip is given (seconds or a percentage), a skip offset and a custom skip tracking event.</li>
 * <li>{@code GET /vast/media/7.mp4?duration=20}: an MP4 file (ftyp and movie header) of that duration.</li>
 * <li>{@code GET /vast/track?id=7&event=start}: counted per event.</li>
 * <li>{@code GET /vast/landing?id=7}: the click-through page.</li>
 * </ul>
 */
public class VastHandler implements HttpHandler {

    public static final String CONTEXT = "/vast/";

    static final String[] EVENTS = {"creativeView", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete",
            "pause", "resume", "mute", "unmute", "close", "skip", "fullscreen", "exitFullscreen"};

    private final Map<String, AtomicInteger> counts = new ConcurrentHashMap<>();
    private final List<String> tracked = new CopyOnWriteArrayList<>();

    /**
     * How often the tracking URL of this event was called.
     */
    public int getCount(String event) {
        AtomicInteger count = counts.get(event);
        return count == null ? 0 : count.get();
    }

    /**
     * The tracked events in the order they arrived.
     */
    public List<String> getTracked() {
        return tracked;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(CONTEXT.length());
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + CONTEXT;
        String id = query.getOrDefault("id", "1");
        if (path.equals("ad")) {
            int wrappers = Integer.parseInt(query.getOrDefault("wrappers", "0"));
            String vast = wrappers > 0 ? wrapper(base, query, id, wrappers) : inLine(base, query, id);
            send(exchange, 200, "application/xml", vast.getBytes(StandardCharsets.UTF_8));
        } else if (path.matches("media/[^/]+\\.mp4")) {
            send(exchange, 200, "video/mp4", mp4(Integer.parseInt(query.getOrDefault("duration", "10")) * 1000));
        } else if (path.equals("track") && query.containsKey("event")) {
            counts.computeIfAbsent(query.get("event"), e -> new AtomicInteger()).incrementAndGet();
            tracked.add(query.get("event"));
            send(exchange, 200, "text/plain", "tracked".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("landing")) {
            send(exchange, 200, "text/html", ("<html><body>Landing page of ad " + id + "</body></html>").getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "text/plain", ("Unknown: " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String url(String url) {
        return "<![CDATA[" + url + "]]>";
    }

    private static String track(String base, String id, String event) {
        return url(base + "track?id=" + id + "&event=" + event);
    }

    private static String wrapper(String base, Map<String, String> query, String id, int wrappers) {
        Map<String, String> next = new HashMap<>(query);
        next.put("wrappers", String.valueOf(wrappers - 1));
        StringBuilder uri = new StringBuilder(base + "ad?");
        next.forEach((key, value) -> uri.append(key).append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8)).append('&'));
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><VAST version=\"3.0\"><Ad id=\"" + id + "\"><Wrapper>"
                + "<AdSystem>stand-in</AdSystem><VASTAdTagURI>" + url(uri.substring(0, uri.length() - 1)) + "</VASTAdTagURI>"
                + "<Impression>" + track(base, id, "wrapper-impression-" + wrappers) + "</Impression>"
                + "<Creatives><Creative><Linear><TrackingEvents><Tracking event=\"start\">"
                + track(base, id, "wrapper-start-" + wrappers) + "</Tracking></TrackingEvents></Linear></Creative></Creatives>"
                + "</Wrapper></Ad></VAST>";
    }

    private static String inLine(String base, Map<String, String> query, String id) {
        int duration = Integer.parseInt(query.getOrDefault("duration", "10"));
        String skip = query.get("skip");
        StringBuilder events = new StringBuilder();
        for (String event : EVENTS) {
            events.append("<Tracking event=\"").append(event).append("\">").append(track(base, id, event)).append("</Tracking>");
        }
        // One progress event at a third of the duration.
        events.append("<Tracking event=\"progress\" offset=\"").append(time(duration / 3)).append("\">")
                .append(track(base, id, "progress")).append("</Tracking>");
        String skipOffset = skip == null ? "" : " skipoffset=\"" + (skip.endsWith("%") ? skip : time(Integer.parseInt(skip))) + "\"";
        String extensions = skip == null ? "" : "<Extensions><Extension type=\"skip\"><CustomTracking><Tracking event=\"skip\">"
                + track(base, id, "customSkip") + "</Tracking></CustomTracking></Extension></Extensions>";
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><VAST version=\"3.0\"><Ad id=\"" + id + "\" sequence=\"1\"><InLine>"
                + "<AdSystem version=\"1\">stand-in</AdSystem><AdTitle>Video " + id + "</AdTitle>"
                + "<Error>" + track(base, id, "error") + "</Error>"
                + "<Impression id=\"" + id + "\">" + track(base, id, "impression") + "</Impression>"
                + "<Creatives><Creative id=\"" + id + "\" sequence=\"1\"><Linear" + skipOffset + ">"
                + "<Duration>" + time(duration) + "</Duration><TrackingEvents>" + events + "</TrackingEvents>"
                + "<VideoClicks><ClickThrough>" + url(base + "landing?id=" + id) + "</ClickThrough>"
                + "<ClickTracking>" + track(base, id, "click") + "</ClickTracking></VideoClicks>"
                + "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\">"
                + url(base + "media/" + id + ".mp4?duration=" + duration) + "</MediaFile></MediaFiles>"
                + "</Linear></Creative></Creatives>" + extensions + "</InLine></Ad></VAST>";
    }

    private static String time(int seconds) {
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * An ISO media file: its file type box and a movie box holding the movie header (time scale
     * 1000, the duration in milliseconds, unit rate, volume and matrix).
     */
    static byte[] mp4(int durationMillis) {
        ByteBuffer file = ByteBuffer.allocate(24 + 8 + 108);
        file.putInt(24).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200)
                .put("isommp41".getBytes(StandardCharsets.US_ASCII));
        file.putInt(8 + 108).put("moov".getBytes(StandardCharsets.US_ASCII));
        file.putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII)).putInt(0).putInt(0).putInt(0)
                .putInt(1000).putInt(durationMillis).putInt(0x00010000).putShort((short) 0x0100).put(new byte[10]);
        int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        for (int value : matrix) {
            file.putInt(value);
        }
        file.put(new byte[24]).putInt(1);
        return file.array();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
