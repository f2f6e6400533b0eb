/*
 * Sends HTTP requests described by HttpRequest objects and passes each finished request to one
 * ResponseListener. executeRequest either runs a RequestTask on the caller's thread or queues it
 * on a lazily created single-thread executor, so queued requests run one after another. Each task
 * loops over attempts: execute builds the URL, opens the connection, writes method, headers and
 * body, then reads the response or error stream into the request. The WebApiRetryBase from
 * request.getTransport times each attempt, decides on retries and carries an aborted flag.
 * Failures before a status arrives are stored as negative status codes.
 */
package com.zennolor.jp.apcpbdhdcam.security.network;

import android.net.Uri;
import android.os.Build;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * HTTP通信クラス
 */
public class WebApiRequester {

    /** コールバックリスナー */
    public interface ResponseListener {
        /**
         * HTTPリクエストのレスポンス受信後、コールバックされます。
         */
        void onResponse(HttpRequest request);
    }

    /**
     * HTTPリクエスト処理
     */
    private class RequestTask implements Runnable {
        /** リクエスト情報 */
        private final HttpRequest request;
        /** 失敗時のリトライ処理 */
        private final WebApiRetryBase retry;
        /** 通信コネクション */
        private HttpURLConnection connection = null;

        /**
         * The retry object is fetched once, so every attempt of this task shares its delay, timing
         * and aborted flag.
         */
        RequestTask(HttpRequest request) {
            this.request = request;
            this.retry = request.getTransport();
        }

        /**
         * リトライループで呼ばれる送信要求実行メソッド
         */
        private void execute() throws InterruptedException {
            // Counted before any work, so attempts that fail early still raise the count that
            // retry logs.
            request.incrementAttemptCount();
            initSsl();
            // Cleared on each attempt; only the InterruptedIOException branches set it again, and
            // run stops looping once it is set.
            retry.setAborted(false);
            URL url = null;
            try {
                url = createRequestUrl();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            // createRequestUrl throws for empty, non-http(s), host-less or malformed strings; all
            // of these end here as status -2 with no connection opened.
            if (url == null) {
                request.setStatusCode(-2);
                return;
            }

            CameraLogger.logTrace("[WebAPI] open connection");
            try {
                // Cached requests first try NetworkController's Wi-Fi connection; if that gives
                // null, or the request is not cached, url.openConnection is used.
                if (request.isCached()) {
                    connection = NetworkController.getInstance().openWifiConnection(url);
                }
                if (connection == null) {
                    CameraLogger.logTrace("[WebAPI] Wifi not found");
                    connection = (HttpURLConnection) url.openConnection();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (connection == null) {
                request.setStatusCode(-4);
                return;
            }

            if (connection instanceof HttpsURLConnection) {
                HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
                // A per-request socket factory and hostname verifier override the process-wide
                // default set by initSsl; plain http connections skip this block.
                if (request.getSslSocketFactory() != null) {
                    httpsConnection.setSSLSocketFactory(request.getSslSocketFactory());
                }

                if (request.getHostnameVerifier() != null) {
                    httpsConnection.setHostnameVerifier(request.getHostnameVerifier());
                }
            }

            // Negative timeouts make these setters throw; the exception is only logged and the
            // connection keeps its default timeouts.
            try {
                connection.setConnectTimeout(request.getConnectTimeout());
                connection.setReadTimeout(request.getReadTimeout());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            // Write errors end the attempt: -5 for IllegalStateException, -3 for an unsupported
            // method, -6 for a timeout, -7 for other I/O. SocketTimeoutException is a subclass of
            // InterruptedIOException, so it must be caught first, or a timeout would set the
            // aborted flag instead of giving -6.
            try {
                writeRequest();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                request.setStatusCode(-5);
                return;
            } catch (ProtocolException e) {
                e.printStackTrace();
                request.setStatusCode(-3);
                return;
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                request.setStatusCode(-6);
                return;
            } catch (InterruptedIOException e) {
                e.printStackTrace();
                retry.setAborted(true);
                request.setStatusCode(-7);
                return;
            } catch (IOException e) {
                e.printStackTrace();
                request.setStatusCode(-7);
                return;
            }

            // A read timeout ends the attempt with -6. Other read failures fall through so
            // readErrorResponse still runs: FileNotFoundException, which getInputStream raises for
            // error statuses such as 404, keeps the status stored by readResponse, while other
            // IOExceptions overwrite it with -8.
            try {
                readResponse();
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                request.setStatusCode(-6);
                return;
            } catch (FileNotFoundException e) {
                // エラーレスポンスはエラーストリームから読み込む
            } catch (InterruptedIOException e) {
                e.printStackTrace();
                retry.setAborted(true);
            } catch (IOException e) {
                e.printStackTrace();
                request.setStatusCode(-8);
            }
            // Runs after every read outcome except a timeout; when the server sent an error body
            // it replaces any body readResponse stored.
            try {
                readErrorResponse();
            } catch (InterruptedIOException e) {
                e.printStackTrace();
                retry.setAborted(true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Changes the process-wide default socket factory used by later HttpsURLConnections that
         * set none of their own. Below API 16 it installs a TLSv1 context wrapped in
         * Tls1SocketFactory, from 16 through 20 a TLSv1.2 context wrapped in TlsSocketFactory, and
         * on newer versions nothing. The instanceof checks turn later calls into no-ops once
         * installed.
         */
        private void initSsl() {
            try {
                SSLContext sslContext = null;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();
                    if (factory instanceof Tls1SocketFactory) return;
                    CameraLogger.logTrace("[WebAPI] SSL initialize TLSv1");
                    sslContext = SSLContext.getInstance("TLSv1");
                    sslContext.init(null, null, null);
                    HttpsURLConnection.setDefaultSSLSocketFactory(new Tls1SocketFactory(sslContext.getSocketFactory()));
                } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
                    SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();
                    if (factory instanceof TlsSocketFactory) return;
                    CameraLogger.logTrace("[WebAPI] SSL initialize TLSv1.2");
                    sslContext = SSLContext.getInstance("TLSv1.2");
                    sslContext.init(null, null, null);
                    HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory(sslContext.getSocketFactory()));
                }
            } catch (KeyManagementException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        /**
         * 通信先URLの生成
         *
         * @throws MalformedURLException
         */
        private URL createRequestUrl() throws MalformedURLException {
            CameraLogger.logTrace("[WebAPI] createRequestURL");

            String url = request.getBody();

            if (url == null || url.isEmpty()) {
                throw new IllegalArgumentException("getRequestUrl is null");
            }

            // Only http and https pass; a null scheme means the string has no scheme part.
            Uri uri = Uri.parse(url);
            String protocol = uri.getScheme();
            if (protocol == null) {
                throw new IllegalArgumentException("getScheme is null");
            } else if (protocol.equals("http")) {
                CameraLogger.logTrace("[WebAPI] HTTP");
            } else if (protocol.equals("https")) {
                CameraLogger.logTrace("[WebAPI] HTTPS");
            } else {
                throw new IllegalArgumentException("getScheme is not http(s) > " + protocol);
            }

            String host = uri.getHost();
            if (host == null || host.isEmpty()) {
                throw new IllegalArgumentException("getHost is null");
            }

            int port = uri.getPort();
            if (port <= -1) {
                port = request.getPort();
                if (port != -1) {
                    url = url.replaceFirst(host, host + ":" + port);
                }
            }

            return new URL(url);
        }

        /**
         * 通信データ書き込み
         *
         * @throws IOException
         */
        private void writeRequest() throws IOException {
            CameraLogger.logTrace("[WebAPI] sendRequest");
            HttpRequest.HttpMethod m = request.getMethod();
            CameraLogger.logTrace("[WebAPI] set method=" + m);

            // Only GET, POST and PUT are mapped; any other method throws ProtocolException, which
            // execute stores as -3.
            if (m == HttpRequest.HttpMethod.GET) {
                connection.setRequestMethod("GET");
                CameraLogger.logTrace("[WebAPI] GET " + request.getBody());
            } else if (m == HttpRequest.HttpMethod.POST) {
                connection.setRequestMethod("POST");
                CameraLogger.logTrace("[WebAPI] POST " + request.getBody());
            } else if (m == HttpRequest.HttpMethod.PUT) {
                connection.setRequestMethod("PUT");
                CameraLogger.logTrace("[WebAPI] PUT " + request.getBody());
            } else {
                throw new ProtocolException("[WebAPI] invalid method");
            }

            CameraLogger.logTrace("[WebAPI] set headers");
            // Headers are applied before getOutputStream connects, since request properties cannot
            // be set once connected; that would throw IllegalStateException, stored as -5.
            Map<String, String> headers = request.getHeaders();
            if (headers != null) {
                Iterator<Map.Entry<String, String>> itr = headers.entrySet().iterator();
                while (itr.hasNext()) {
                    Map.Entry<String, String> entry = itr.next();
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                    CameraLogger.logTrace("[WebAPI] " + entry.getKey());
                }
            }

            // A body is written only for POST or PUT with a non-null body; setDoOutput must come
            // before getOutputStream.
            if ((m == HttpRequest.HttpMethod.POST || m == HttpRequest.HttpMethod.PUT) && request.getRequestBody() != null) {
                CameraLogger.logTrace("[WebAPI] write body");
                CameraLogger.logTrace("[WebAPI] body length=" + request.getRequestBody().length);
                connection.setDoOutput(true);
                DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                dos.write(request.getRequestBody());
                dos.flush();
                dos.close();
                CameraLogger.logTrace("[WebAPI] write Successful");
            }
        }

        /**
         * 通信データ読み込み
         *
         * @throws IOException
         */
        private void readResponse() throws IOException {
            // Starts at -1 so a failed getResponseCode still leaves a non-HTTP status to store; an
            // interrupted call also sets the aborted flag.
            int responseCode = -1;
            try {
                responseCode = connection.getResponseCode();
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
            } catch (InterruptedIOException e) {
                e.printStackTrace();
                retry.setAborted(true);
            } catch (IOException e) {
                e.printStackTrace();
            }

            String responseMessage = connection.getResponseMessage();
            // A message containing Unauthorized forces 401 whatever the numeric code was,
            // including a -1 left by a failed getResponseCode.
            if (responseMessage.indexOf("Unauthorized") != -1) {
                responseCode = 401;
            }

            CameraLogger.logTrace("[WebAPI] response code=" + responseCode +
                    ", message=" + responseMessage);
            request.setStatusCode(responseCode);
            request.setResponseMessage(responseMessage);

            Map<String, List<String>> headers = connection.getHeaderFields();
            request.setResponseHeaders(headers);
            CameraLogger.logTrace("[WebAPI] headers");
            CameraLogger.logTrace(request.formatResponseHeaders());

            String contentType = connection.getContentType();
            CameraLogger.logTrace("[WebAPI] contentType=" + contentType);
            String contentEncoding = connection.getContentEncoding();
            CameraLogger.logTrace("[WebAPI] contentEncoding=" + contentEncoding);
            int contentLength = connection.getContentLength();
            CameraLogger.logTrace("[WebAPI] contentLength=" + contentLength);

            request.setContentType(contentType);
            request.setCharset(contentEncoding);
            request.setResponseLength(contentLength);

            // getContentLength gives -1 when the length is unknown, so only an explicit 0 skips
            // the body; -1 reads until end of stream.
            if (contentLength == 0) {
                return;
            }
            BufferedInputStream bis = new BufferedInputStream(connection.getInputStream());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] byteArray = new byte[1024];
            int len;
            // A read failure is held until the stream is closed and then rethrown, so the stream
            // is always closed and a partial body is never stored.
            IOException canceld = null;
            try {
                while ((len = bis.read(byteArray)) > -1) {
                    baos.write(byteArray, 0, len);
                }
            } catch (IOException e) {
                canceld = e;
            }

            try {
                bis.close();
            } catch (InterruptedIOException e) {
                e.printStackTrace();
                retry.setAborted(true);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (canceld != null) {
                throw canceld;
            }
            request.setResponseBody(baos.toByteArray());
        }

        /**
         * Mirrors readResponse for the error stream, but an interrupted read only sets the aborted
         * flag and still stores what arrived. A null error stream means no error body, leaving any
         * earlier body in place.
         */
        private void readErrorResponse() throws IOException {
            InputStream is = connection.getErrorStream();
            if (is == null) {
                return;
            }

            BufferedInputStream bis = new BufferedInputStream(is);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] byteArray = new byte[1024];
            int len;
            IOException canceld = null;
            try {
                while ((len = bis.read(byteArray)) > -1) {
                    baos.write(byteArray, 0, len);
                }
            } catch (InterruptedIOException e) {
                e.printStackTrace();
                retry.setAborted(true);
            } catch (IOException e) {
                canceld = e;
                e.printStackTrace();
            }

            try {
                bis.close();
            } catch (InterruptedIOException e) {
                e.printStackTrace();
                retry.setAborted(true);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (canceld != null) {
                throw canceld;
            }
            request.setResponseBody(baos.toByteArray());
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void run() {
            // Each pass times one attempt, runs it, drops the connection so the next attempt opens
            // a fresh one, then asks retry, which sleeps for its delay before returning true. The
            // loop ends when retry returns false or an attempt set the aborted flag.
            do {
                retry.beginAttempt();
                try {
                    execute();
                } catch (InterruptedException e) {
                    CameraLogger.logWarn("[WebAPI] Does not call back.");
                    if (request.isCached()) {
                        NetworkController.getInstance().unbindProcessNetwork();
                    }
                    return;
                }
                if (connection != null) {
                    connection.disconnect();
                    connection = null;
                }
                retry.markEnd();
            } while (retry.retry(request, true) && !retry.isAborted());
            CameraLogger.logTrace("request end");

            // Cached requests went through NetworkController when opening, so its process network
            // is unbound after the last attempt and before the listener sees the result.
            if (request.isCached()) {
                NetworkController.getInstance().unbindProcessNetwork();
            }

            // Runs on the executor thread for queued requests and on the caller's thread for
            // immediate ones.
            notifyCallback(request);
        }

    }

    /** スレッドプール */
    private ExecutorService executor = null;
    /** レスポンスリスナー */
    private ResponseListener listener = null;

    /**
     * コンストラクタ
     */
    public WebApiRequester() {
        super();
    }

    /**
     * レスポンスリスナーセット
     *
     * @param listener
     */
    public void setListener(ResponseListener listener) {
        // Only one listener is held; a new one replaces the old for all later callbacks.
        this.listener = listener;
    }

    /**
     * コールバック
     *
     * @param request 送信キュー
     */
    private void notifyCallback(HttpRequest request) {
        CameraLogger.logInfo("[WebAPI] callbackWebAPI id=" + request.getRequestCode());
        // With no listener set, the finished request is only logged and dropped.
        if (listener != null) {
            listener.onResponse(request);
        }
    }

    /**
     * スレッドプール破棄
     */
    public synchronized void shutdown() {
        CameraLogger.logInfo("[WebAPI] shutdown");
        // shutdownNow tries to interrupt the running task and discards queued ones, which then
        // never call back; clearing the field lets the next send create a fresh executor.
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /**
     * HTTPリクエストを非同期で送信します。
     * @param request 送信するリクエスト内容
     * @return 送信に成功した場合はtrue、失敗した場合はfalse
     */
    public synchronized boolean sendRequest(HttpRequest request) {
        // Always queued, so the result reports only whether submission worked, not the HTTP
        // outcome.
        return executeRequest(request, false);
    }

    /**
     * HTTPリクエストを送信します。
     * @param request 送信するリクエスト内容
     * @param isImmediate 結果を即時取得したい場合はtrue、非同期でよい場合はfalse
     * @return 送信に成功した場合はtrue、失敗した場合はfalse
     */
    public synchronized boolean executeRequest(HttpRequest request, boolean isImmediate) {
        CameraLogger.logInfo("[WebAPI] requestWebAPI id=" + request.getRequestCode());
        // An immediate request runs with all its retries and delays on the calling thread while
        // this method's lock is held, so other sends and shutdown wait for it; this path always
        // returns true.
        if (isImmediate) {
            new RequestTask(request).run();
        } else {
            try {
                // Created on first use and again after shutdown; its single thread runs queued
                // requests strictly in submit order.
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
}
