/*
 * Runs one HTTP call on an AsyncTask background thread and reports the result on the main thread.
 * A subclass supplies the server url, signs the request and turns the HttpResponse into a
 * NetworkResponse. The helpers responseToRawString and parseJsonResponseBody let it read the body
 * into mRawStringResponse and parse it with the parser set through setParser. The parser,
 * listeners and json entity are plain fields read while the task runs, so they are set before
 * execute. onPostExecute then sends a response with an error to the error listener and any other
 * response to the success listener.
 */
package com.ixridor.sdk.network.network;

import android.os.AsyncTask;

import com.ixridor.sdk.network.exceptions.AdParseException;
import com.ixridor.sdk.network.utils.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Makes one HTTP call off the main thread (server url + request url, a POST carries the json
 * entity) and hands the handled response to the success or the error listener on the main thread.
 */
public abstract class NetworkTask<T> extends AsyncTask<Void, Void, NetworkResponse<T>> {

    /**
     * https over the platform's TLS sockets with its host name check (httpclient's own TLS factory
     * clashes with the platform's older org.apache.http classes).
     */
    private static final LayeredConnectionSocketFactory TLS = new LayeredConnectionSocketFactory() {
        // Returns an unconnected plain socket; connectSocket connects it first and only then
        // layers TLS on top.
        @Override
        public Socket createSocket(HttpContext context) {
            return new Socket();
        }

        @Override
        public Socket connectSocket(int timeout, Socket socket, HttpHost host, InetSocketAddress remote,
                                    InetSocketAddress local, HttpContext context) throws IOException {
            // Binds to a local address only when httpclient asks for one.
            if (local != null) {
                socket.bind(local);
            }
            socket.connect(remote, timeout);
            // Passes the host name and not the resolved address, so the TLS layer can check the
            // certificate against that name.
            return createLayeredSocket(socket, host.getHostName(), remote.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
            // autoClose true makes closing the TLS socket also close the plain socket under it.
            SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
            SSLParameters parameters = ssl.getSSLParameters();
            // Turns on the platform's host name check during the handshake; without it any valid
            // certificate would be accepted for any host.
            parameters.setEndpointIdentificationAlgorithm("HTTPS");
            ssl.setSSLParameters(parameters);
            // Handshakes at once, so certificate and name failures surface as IOException while
            // connecting and end in a NETWORK error.
            ssl.startHandshake();
            return ssl;
        }
    };

    private final NetworkRequest request;
    private final Class<T> responseClass;
    private NetworkResponseParser<T> parser;
    private SuccessListener<T> successListener;
    private ErrorListener errorListener;
    private String jsonEntity;
    /**
     * Filled by subclasses from the body and read by parseJsonResponseBody; it stays null until a
     * subclass sets it.
     */
    protected String mRawStringResponse;

    public NetworkTask(NetworkRequest.Method method, String url, Class<T> responseClass) {
        this.request = new NetworkRequest(method, url);
        this.responseClass = responseClass;
    }

    protected abstract String getServerUrl();

    protected abstract void signRequest(HttpRequest request);

    protected abstract NetworkResponse<T> handleResponse(HttpResponse response);

    @Override
    protected NetworkResponse<T> doInBackground(Void... params) {
        // The two parts are joined with no separator, so one of them must carry the slash between
        // host and path.
        String url = getServerUrl() + request.getUrl();
        // Each task builds its own client and single-connection manager, and try-with-resources
        // closes both when the call ends.
        try (CloseableHttpClient client = HttpClients.custom().setConnectionManager(new BasicHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory()).register("https", TLS).build())).build()) {
            HttpRequestBase httpRequest;
            if (request.getMethod() == NetworkRequest.Method.POST) {
                HttpPost post = new HttpPost(url);
                // A POST with no json entity is sent with an empty body.
                if (jsonEntity != null) {
                    post.setEntity(new StringEntity(jsonEntity, ContentType.APPLICATION_JSON));
                }
                httpRequest = post;
            } else {
                httpRequest = new HttpGet(url);
            }
            // Signing runs after the method, url and body are final, so it sees the request
            // exactly as it is sent.
            signRequest(httpRequest);
            // The response is closed as soon as handleResponse returns, so the body has to be read
            // inside handleResponse.
            try (CloseableHttpResponse response = client.execute(httpRequest)) {
                return handleResponse(response);
            }
        } catch (IOException | IllegalArgumentException e) {
            // IllegalArgumentException covers a url that cannot be made into a request. Status 0
            // means no HTTP status was received.
            return createResponseWithError(NetworkError.Type.NETWORK, 0, "Error loading (" + url + "): " + e.getMessage());
        }
    }

    @Override
    protected void onPostExecute(NetworkResponse<T> response) {
        // An error takes precedence over any entity; with no matching listener set, the result is
        // dropped.
        if (response.getError() != null) {
            if (errorListener != null) {
                errorListener.onError(this, response.getError());
            }
        } else if (successListener != null) {
            successListener.onSuccess(this, response);
        }
    }

    /**
     * Parses {@link #mRawStringResponse} with the parser set through {@link #setParser}; null without one.
     */
    @SuppressWarnings("unchecked")
    protected NetworkResponse<T> parseJsonResponseBody() throws AdParseException {
        if (parser == null) {
            return null;
        }
        try {
            return parser.parse(mRawStringResponse, responseClass);
        } catch (IOException e) {
            // Keeps only the message, so a parser's I/O failure reaches the caller as a parse
            // failure.
            throw new AdParseException(e.getMessage());
        }
    }

    protected String responseToRawString(HttpResponse response) {
        try {
            // UTF-8 is used only when the entity declares no charset of its own; a read failure is
            // logged and gives null.
            return EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (IOException e) {
            Log.e(e.getMessage());
            return null;
        }
    }

    protected NetworkResponse<T> createResponseWithError(NetworkError.Type type, int statusCode, String message) {
        return new NetworkResponse<>(new NetworkError(type, statusCode, message));
    }

    public NetworkRequest getRequest() {
        return request;
    }

    public void setParser(NetworkResponseParser<T> parser) {
        this.parser = parser;
    }

    public void setSuccessListener(SuccessListener<T> successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setJsonEntity(String jsonEntity) {
        this.jsonEntity = jsonEntity;
    }
}
