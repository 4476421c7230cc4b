/*
 * Builds one HTTP exchange from an Apache HttpRequest and sends it through HttpURLConnection.
 * perform builds the GET or POST, asks for gzip, and lets the subclass add headers in
 * onPrepareRequest. execute then copies the method, headers and body onto the connection, checks
 * the status, and hands the headers and then the body to the response parser. cancel may be called
 * from another thread at any point; the volatile canceled flag and connection field are what it
 * shares with the worker running perform.
 */
package com.d.net.request;

import com.toolkit.exception.RequestException;
import com.toolkit.exception.ResponseException;
import com.d.net.request.handler.EntityProvider;
import com.d.net.request.parser.ResponseParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicHttpRequest;
import org.json.JSONException;

/**
 * One request run by {@link RequestQueue}: a GET (method 1) or a POST (method 2) whose body comes
 * from the entity provider. The response body goes to the response parser, gzip bodies to its
 * parseGzip; the result or the failure reaches onResponse / onError on the main thread. Any status
 * outside 2xx fails with a ResponseException carrying the status.
 *
 * @param <T> result type of the parser
 */
public abstract class NetworkRequest<T> {

    /**
     * Only POST is tested for: any other method value, 1 or not, builds a GET without a body.
     */
    static final int GET = 1;
    static final int POST = 2;

    private final int method;
    private final URI uri;
    private final EntityProvider<T> entityProvider;
    /**
     * Must be set before the request is queued, because execute calls it for the headers and for
     * the body.
     */
    private ResponseParser<T> responseParser;
    /**
     * Handed unchanged to parse or parseGzip.
     */
    private ProgressCallback<?> progressCallback;

    /**
     * Written by cancel on the caller's thread and read by the worker in perform and execute,
     * hence volatile.
     */
    private volatile boolean canceled;
    /**
     * Set only while execute runs, so cancel has a live connection to disconnect; null before and
     * after.
     */
    private volatile HttpURLConnection connection;

    public NetworkRequest(int method, URI uri, EntityProvider<T> entityProvider) {
        this.method = method;
        this.uri = uri;
        this.entityProvider = entityProvider;
    }

    /**
     * Called on the worker thread before sending; headers added here are sent.
     */
    public abstract void onPrepareRequest(HttpRequest request);

    public abstract void onResponse(T response);

    public abstract void onError(RequestException error);

    public void setResponseParser(ResponseParser<T> responseParser) {
        this.responseParser = responseParser;
    }

    public void setProgressCallback(ProgressCallback<?> progressCallback) {
        this.progressCallback = progressCallback;
    }

    /**
     * A request not started yet fails without being sent; one under way is cut off.
     */
    void cancel() {
        canceled = true;
        // Read once into a local so that execute clearing the field between the null check and
        // disconnect cannot cause a NullPointerException.
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }

    /**
     * Runs the request on the calling thread and returns the parsed result.
     */
    T perform() throws RequestException {
        try {
            // Checked first so a request canceled while still queued never calls the entity
            // provider or opens a connection.
            if (canceled) {
                throw new IOException("canceled");
            }
            HttpRequest request;
            if (method == POST) {
                BasicHttpEntityEnclosingRequest post = new BasicHttpEntityEnclosingRequest("POST", uri.toString());
                if (entityProvider != null) {
                    // With a null provider a POST is sent without a body.
                    post.setEntity(entityProvider.createEntity());
                }
                request = post;
            } else {
                request = new BasicHttpRequest("GET", uri.toString());
            }
            // Asked for explicitly, so the body arrives as sent and gzip goes to parseGzip.
            request.addHeader("Accept-Encoding", "gzip");
            // Runs after the Accept-Encoding header is added, so the subclass sees it and can add
            // more.
            onPrepareRequest(request);
            return execute(request);
        } catch (IOException | JSONException e) {
            // A disconnect from cancel surfaces here as an IOException; reporting "canceled"
            // whenever the flag is set replaces that low-level message. A JSONException from the
            // provider or the parser also becomes a RequestException.
            throw new RequestException(canceled ? "canceled" : e.toString(), e);
        }
    }

    private T execute(HttpRequest request) throws IOException, RequestException {
        // openConnection does not connect yet. Storing the connection before the canceled check
        // means a cancel racing this point is either caught by the check or finds the connection
        // to disconnect.
        HttpURLConnection conn = (HttpURLConnection) uri.toURL().openConnection();
        connection = conn;
        try {
            if (canceled) {
                throw new IOException("canceled");
            }
            conn.setRequestMethod(request.getRequestLine().getMethod());
            for (Header header : request.getAllHeaders()) {
                // addRequestProperty, not set, so a header name added twice is sent with both
                // values.
                conn.addRequestProperty(header.getName(), header.getValue());
            }
            HttpEntity body = request instanceof HttpEntityEnclosingRequest
                    ? ((HttpEntityEnclosingRequest) request).getEntity() : null;
            if (body != null) {
                conn.setDoOutput(true);
                if (body.getContentType() != null) {
                    // The entity's own type and encoding replace any header of that name set in
                    // onPrepareRequest.
                    conn.setRequestProperty("Content-Type", body.getContentType().getValue());
                }
                if (body.getContentEncoding() != null) {
                    conn.setRequestProperty("Content-Encoding", body.getContentEncoding().getValue());
                }
                // An unknown length (-1) needs chunked mode, where 0 picks the default chunk size.
                // A known length, e.g. 512, is declared up front, and the entity must then write
                // exactly 512 bytes.
                if (body.isChunked() || body.getContentLength() < 0) {
                    conn.setChunkedStreamingMode(0);
                } else {
                    conn.setFixedLengthStreamingMode(body.getContentLength());
                }
                OutputStream out = conn.getOutputStream();
                try {
                    body.writeTo(out);
                } finally {
                    out.close();
                }
            }

            // Blocks until the status line arrives. Example: 204 passes on to parsing, while 301
            // or 404 fail here.
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                InputStream error = conn.getErrorStream();
                if (error != null) {
                    // The error body is closed unread; the ResponseException carries only the
                    // status.
                    error.close();
                }
                throw new ResponseException(status, null);
            }
            List<Header> headers = new ArrayList<Header>();
            for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
                if (field.getKey() == null) {
                    continue; // the status line
                }
                for (String value : field.getValue()) {
                    headers.add(new BasicHeader(field.getKey(), value));
                }
            }
            // The parser always gets the headers before parse or parseGzip is called.
            responseParser.processHeaders(headers.toArray(new Header[headers.size()]));

            InputStream in = conn.getInputStream();
            try {
                BasicHttpEntity entity = new BasicHttpEntity();
                entity.setContent(in);
                // getContentLength is -1 when the server sent no length.
                entity.setContentLength(conn.getContentLength());
                entity.setContentType(conn.getContentType());
                entity.setContentEncoding(conn.getContentEncoding());
                String encoding = conn.getContentEncoding();
                // Case-insensitive substring test: "gzip", "GZIP" and "x-gzip" all go to
                // parseGzip.
                if (encoding != null && encoding.toLowerCase().contains("gzip")) {
                    return responseParser.parseGzip(entity, progressCallback);
                }
                return responseParser.parse(entity, progressCallback);
            } finally {
                // The stream is closed as soon as the parser returns, so a parser must read all it
                // needs before returning rather than keep the entity.
                in.close();
            }
        } finally {
            // Cleared so a later cancel does not disconnect a finished connection; the connection
            // itself is not disconnected here.
            connection = null;
        }
    }
}
