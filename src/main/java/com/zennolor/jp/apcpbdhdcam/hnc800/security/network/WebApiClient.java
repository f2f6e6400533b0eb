/*
 * Runs HTTP GET, POST and PUT requests described by HttpRequest objects, either on the caller's
 * thread or on one lazily created single-thread executor, and hands each completed request to an
 * optional listener. Each RequestTask repeats attempts: it builds the URL, opens a connection,
 * writes method, headers and body, reads status, headers and body back into the same HttpRequest,
 * then disconnects. It loops while the request's retry policy asks for another attempt and no
 * interruption has marked that policy finished. Failures are recorded as negative response codes
 * rather than thrown, and the listener runs once after the loop, unless an InterruptedException
 * ends the task first.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.network;

import android.net.Uri;
import android.os.Build;

import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest.HttpMethod;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.network.Tls1SocketFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class WebApiClient {

    public interface ResponseListener {
        void onResponse(HttpRequest request);
    }

    /**
     * Null by default, in which case finished requests are only logged; requests started before
     * setListener is called deliver to whichever value the worker reads at callback time.
     */
    private ResponseListener listener = null;
    /**
     * Created on the first forked request and cleared by shutdown, so a request made after
     * shutdown builds a fresh executor.
     */
    private ExecutorService executor = null;

    private void notifyCallback(HttpRequest request) {
        CameraLogger.logInfo("[WebAPI] callbackWebAPI id=" + request.getRequestCode());

        if (listener != null) {
            listener.onResponse(request);
        }
    }

    /**
     * shutdownNow drops queued tasks that have not started, so they never reach the listener, and
     * interrupts the task that is running.
     */
    public synchronized void shutdown() {
        CameraLogger.logInfo("[WebAPI] shutdown");

        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    public void setListener(ResponseListener listener) {
        this.listener = listener;
    }

    public synchronized boolean request(HttpRequest request) {
        return request(request, false);
    }

    /**
     * With isNoFork true the whole request, including retries, delays and the listener callback,
     * runs on the calling thread while this client's lock is held, so other synchronized calls
     * wait for it. The return value is false only when the executor rejects the task; true means
     * queued or completed, not that the HTTP exchange succeeded.
     */
    public synchronized boolean request(HttpRequest request, boolean isNoFork) {
        CameraLogger.logInfo("[WebAPI] requestWebAPI id=" + request.getRequestCode());

        if (isNoFork) {
            new RequestTask(request).run();
        } else {
            try {
                if (executor == null) {
                    CameraLogger.logTrace("[WebAPI] newSingleThreadExecutor");
                    executor = Executors.newSingleThreadExecutor();
                }

                executor.submit(new RequestTask(request));

            } catch (RejectedExecutionException e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    private class RequestTask implements Runnable {

        private final HttpRequest request;
        private HttpURLConnection connection = null;
        /**
         * Retry policy taken from the request itself; its finished flag is set here on
         * interruption and read by run to stop looping.
         */
        private final WebApiRetryBase retryPolicy;

        RequestTask(final HttpRequest request) {
            this.request = request;
            retryPolicy = request.getClient();
        }

        /**
         * Only on API levels up to KITKAT_WATCH (20) does this install a process-wide default
         * HTTPS socket factory wrapping a TLSv1 context, and only once, since later calls see the
         * wrapper already in place. Any failure is printed and the existing default stays.
         */
        private void configureSsl() {

            try {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH
                        || HttpsURLConnection.getDefaultSSLSocketFactory() instanceof Tls1SocketFactory) {
                    return;
                }

                CameraLogger.logTrace("[WebAPI] SSL initialize");

                final SSLContext sc = SSLContext.getInstance("TLSv1");
                // Null arguments make the context use the default key managers, trust managers and
                // random source.
                sc.init(null, null, null);
                HttpsURLConnection.setDefaultSSLSocketFactory(new Tls1SocketFactory(sc.getSocketFactory()));

            } catch (KeyManagementException e) {
                e.printStackTrace();
                return;
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return;
            }
        }

        /**
         * The URL text comes from request.getTag() and must be non-empty, use http or https, and
         * have a host; otherwise IllegalArgumentException is thrown, which performRequest maps to
         * code -2.
         */
        private URL createRequestUrl() throws MalformedURLException {

            CameraLogger.logTrace("[WebAPI] createRequestURL");

            final String urlString = request.getTag();

            if (urlString == null || urlString.isEmpty()) {
                throw new IllegalArgumentException("getRequestUrl is null");
            }

            final Uri uri = Uri.parse(urlString);

            final String scheme = uri.getScheme();
            if (scheme == null) {
                throw new IllegalArgumentException("getScheme is null");
            }

            if (scheme.equals("http")) {
                CameraLogger.logTrace("[WebAPI] HTTP");

            } else if (scheme.equals("https")) {
                CameraLogger.logTrace("[WebAPI] HTTPS");

            } else {
                throw new IllegalArgumentException("getScheme is not http(s) > " + scheme);
            }

            final String host = uri.getHost();
            if (host == null || host.isEmpty()) {
                throw new IllegalArgumentException("getHost is null");
            }

            final int port = uri.getPort();

            URL url = null;

            // Uri.getPort() returns -1 when the URL names no port.
            if (port > -1) { /* Port given in the URL */
                url = new URL(urlString);

            } else { /* Overwrite port number */
                final int portOver = request.getRetryCount();
                if (portOver != -1) {
                    final String portReplaced =
                            urlString.replaceFirst(host, host + ":" + portOver);
                    url = new URL(portReplaced);

                } else {
                    url = new URL(urlString);
                }
            }

            return url;
        }

        /**
         * Must run after the connection is opened and before readResponse, because the method and
         * request properties can only be set before the connection connects. An unknown method
         * raises ProtocolException, which performRequest maps to -3.
         */
        private void sendRequest() throws IOException {

            CameraLogger.logTrace("[WebAPI] sendRequest");

            final HttpRequest.HttpMethod method = request.getMethod();

            CameraLogger.logTrace("[WebAPI] set method=" + method);

            if (method == HttpMethod.GET) {
                connection.setRequestMethod("GET");
                CameraLogger.logTrace("[WebAPI] GET " + request.getTag());

            } else if (method == HttpMethod.POST) {
                connection.setRequestMethod("POST");
                CameraLogger.logTrace("[WebAPI] POST " + request.getTag());

            } else if (method == HttpMethod.PUT) {
                connection.setRequestMethod("PUT");
                CameraLogger.logTrace("[WebAPI] PUT " + request.getTag());

            } else {
                throw new ProtocolException("[WebAPI] invalid method");
            }

            CameraLogger.logTrace("[WebAPI] set headers");

            final Map<String, String> headers = request.getHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                    CameraLogger.logTrace("[WebAPI] " + entry.toString());
                }
            }

            // A body is written only for POST or PUT with a non-null body, so a POST without a
            // body opens no output stream.
            if (method == HttpMethod.POST || method == HttpMethod.PUT) {

                final byte[] body = request.getBody();
                if (body != null) {

                    CameraLogger.logTrace("[WebAPI] write body");
                    // Decodes the body with the platform default charset for logging only.
                    CameraLogger.logTrace("[WebAPI] " + new String(request.getBody()));

                    // Output must be enabled before getOutputStream, otherwise the connection
                    // refuses to provide one.
                    connection.setDoOutput(true);

                    final DataOutputStream oStream = //
                            new DataOutputStream(connection.getOutputStream());
                    oStream.write(request.getBody());
                    oStream.flush();
                    oStream.close();

                    CameraLogger.logTrace("[WebAPI] write Successful");
                }
            }
        }

        /**
         * A failure to read the status does not abort: it becomes code -1 and reading continues.
         * Because SocketTimeoutException is caught before its parent InterruptedIOException, only
         * other interruptions mark the policy finished and stop the retry loop.
         */
        private void readResponse() throws IOException {

            int code;
            try {
                code = connection.getResponseCode();
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                code = -1;
            } catch (InterruptedIOException e) {
                e.printStackTrace();
                retryPolicy.setFinished(true);
                code = -1;
            } catch (IOException e) {
                e.printStackTrace();
                code = -1;
            }

            String message = null;
            message = connection.getResponseMessage();
            // Any message containing Unauthorized forces code 401, even when the status read
            // failed and left -1.
            if (message.indexOf("Unauthorized") != -1) {
                code = 401;
            }

            CameraLogger.logTrace("[WebAPI] response code=" + code + ", message=" + message);

            request.setResponseCode(code);
            request.setResponseMessage(message);

            final Map<String, List<String>> headers = connection.getHeaderFields();
            request.setResponseHeaders(headers);

            CameraLogger.logTrace("[WebAPI] headers");
            CameraLogger.logTrace(request.formatResponseHeaders());

            final String contentType = connection.getContentType();
            CameraLogger.logTrace("[WebAPI] contentType=" + contentType);
            final String contentEncoding = connection.getContentEncoding();
            CameraLogger.logTrace("[WebAPI] contentEncoding=" + contentEncoding);
            final int contentLength = connection.getContentLength();
            CameraLogger.logTrace("[WebAPI] contentLength=" + contentLength);

            // The content type, encoding and length are stored through setContentEncoding,
            // setUserAgent and setMaxRetries respectively, so callers reading those getters see
            // these header values.
            request.setContentEncoding(contentType);
            request.setUserAgent(contentEncoding);
            request.setMaxRetries(contentLength);

            // Only an exact length of 0 skips the body; an unknown length of -1 still reads until
            // end of stream.
            if (contentLength == 0) {
                return;
            }

            // For error statuses HttpURLConnection typically throws here, for example
            // FileNotFoundException on 404, so no body is stored and performRequest goes on to
            // read the error stream.
            final BufferedInputStream inStream = //
                    new BufferedInputStream(connection.getInputStream());
            final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

            // A read failure is held so the stream can be closed first, then rethrown; in that
            // case a partial body is not stored.
            IOException exception = null;
            {
                byte[] data = new byte[1024];
                int readLength;
                try {
                    while ((readLength = inStream.read(data)) > -1) {
                        buffer.write(data, 0, readLength);
                    }
                } catch (IOException e) {
                    exception = e;
                }
            }
            try {
                inStream.close();
            } catch (InterruptedIOException e) {
                e.printStackTrace();
                retryPolicy.setFinished(true);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (exception != null) {
                throw exception;
            }

            request.setResponseBody(buffer.toByteArray());
        }

        /**
         * Runs after every attempt that reached the response stage, whatever readResponse did.
         * getErrorStream returns null when there is no error body, which keeps any body already
         * stored; otherwise these bytes replace it. Unlike readResponse, an interrupted read is
         * swallowed, so a partial error body is still stored.
         */
        private void readErrorStream() throws IOException {

            final InputStream errorStream = connection.getErrorStream();
            if (errorStream == null) {
                return;
            }

            final BufferedInputStream inStream = new BufferedInputStream(errorStream);
            final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

            IOException exception = null;
            {
                byte[] data = new byte[1024];
                int readLength;
                try {
                    while ((readLength = inStream.read(data)) > -1) {
                        buffer.write(data, 0, readLength);
                    }
                } catch (InterruptedIOException e) {
                    e.printStackTrace();
                    retryPolicy.setFinished(true);
                } catch (IOException e) {
                    exception = e;
                    e.printStackTrace();
                }
            }
            try {
                inStream.close();
            } catch (InterruptedIOException e) {
                e.printStackTrace();
                retryPolicy.setFinished(true);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (exception != null) {
                throw exception;
            }

            request.setResponseBody(buffer.toByteArray());
        }

        /**
         * Performs one attempt and records its outcome as a response code: -2 bad URL, -4 no
         * connection, -3 bad method, -5 illegal state, -6 timeout, -7 other send failure, -8 body
         * read failure, and -1 when the status could not be read. The attempt counter is
         * incremented first, so the retry policy sees a count that includes this attempt.
         */
        private void performRequest() throws InterruptedException {
            /* Increment Retry Count */
            request.incrementAttempts();

            configureSsl();

            // Reset on every attempt, so only an interruption during this attempt stops the loop
            // in run.
            retryPolicy.setFinished(false);

            /* Create a URL */
            URL url = null;
            try {
                url = createRequestUrl();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            if (url == null) {
                request.setResponseCode(-2);
                return;
            }

            /* Create Connection */
            CameraLogger.logTrace("[WebAPI] open connection");
            try {
                // The connection manager's connection is preferred; when it returns null, the
                // URL's own openConnection is used instead.
                connection = HdcamConnectionManager.getInstance().openUrlConnection(url);
                if (connection == null) {
                    CameraLogger.logTrace("[WebAPI] Wifi not found");
                    connection = (HttpURLConnection) url.openConnection();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (connection == null) {
                request.setResponseCode(-4);
                return;
            }

            /* When it is an SSL connection, set SSL information */
            if (connection instanceof HttpsURLConnection) {

                final HttpsURLConnection conn = (HttpsURLConnection) connection;

                // A per-request socket factory or hostname verifier overrides the defaults only
                // when the request supplies one.
                if (request.getSslSocketFactory() != null) {
                    conn.setSSLSocketFactory(request.getSslSocketFactory());
                }

                if (request.getHostnameVerifier() != null) {
                    conn.setHostnameVerifier(request.getHostnameVerifier());
                }
            }

            /* Timeout setting */
            try {
                // Negative timeouts throw IllegalArgumentException; that is caught, and the
                // platform default timeouts remain.
                connection.setConnectTimeout(request.getConnectTimeout());
                connection.setReadTimeout(request.getReadTimeout());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            try {
                sendRequest();

            } catch (IllegalStateException e) {
                e.printStackTrace();
                request.setResponseCode(-5);
                return;

            } catch (ProtocolException e) {
                e.printStackTrace();
                request.setResponseCode(-3);
                return;

            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                request.setResponseCode(-6);
                return;

            } catch (InterruptedIOException e) {
                e.printStackTrace();
                retryPolicy.setFinished(true);
                request.setResponseCode(-7);
                return;

            } catch (IOException e) {
                e.printStackTrace();
                request.setResponseCode(-7);
                return;
            }

            try {

                // A FileNotFoundException keeps the code readResponse set, and other IO errors
                // overwrite it with -8. A timeout returns early, so the error stream is then not
                // read.
                readResponse();

            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                request.setResponseCode(-6);
                return;

            } catch (FileNotFoundException e) {
                // Error responses have no input stream; their body is read from the error stream below

            } catch (InterruptedIOException e) {
                e.printStackTrace();
                retryPolicy.setFinished(true);

            } catch (IOException e) {
                e.printStackTrace();
                request.setResponseCode(-8);
            }

            try {
                readErrorStream();

            } catch (InterruptedIOException e2) {
                e2.printStackTrace();
                retryPolicy.setFinished(true);

            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }

        /**
         * Each iteration is one attempt timed by begin and end. The connection is disconnected and
         * cleared between attempts so the next one opens a new connection. Looping continues only
         * while runRetry reports a retry, after sleeping the policy delay, and no interruption
         * marked the policy finished.
         */
        @Override
        public void run() {

            do {
                retryPolicy.begin();

                try {
                    performRequest();

                } catch (InterruptedException e) {
                    CameraLogger.logWarn("[WebAPI] Does not call back.");

                    // The early exit unbinds the process network as the normal path does, but it
                    // skips the listener callback.
                    HdcamConnectionManager.getInstance().unbindProcessNetwork();

                    return; // Exit thread
                }

                if (connection != null) {
                    connection.disconnect();
                    connection = null;
                }

                retryPolicy.end();

            } while (retryPolicy.runRetry(request, true) && !retryPolicy.isFinished());
            CameraLogger.logTrace("request end");

            HdcamConnectionManager.getInstance().unbindProcessNetwork();

            notifyCallback(request);
        }

    }
}
