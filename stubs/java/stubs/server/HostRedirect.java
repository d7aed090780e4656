package stubs.server;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Points the app's fixed https hosts at a stand-in server on this machine: sets the setting
 * {@code reader.server}, which the app's HTTP client honours, and sends plain {@code https} URL
 * connections there too.
 */
public class HostRedirect {

    private static boolean installed;

    public static synchronized void install(String serverUrl) {
        System.setProperty("reader.server", serverUrl);
        if (installed) {
            return;
        }
        installed = true;
        try {
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    return new URL(System.getProperty("reader.server") + url.getFile()).openConnection();
                }
            } : null);
        } catch (Error alreadySetInThisJvm) {
            // An earlier class loader of this JVM installed it; it reads the same setting.
        }
    }
}
