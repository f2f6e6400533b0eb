/*
 * Sends the HTTP requests described by HttpRequest objects through HttpURLConnection, retries them
 * as each request's RetryPolicy decides and hands the finished request to one ApiCallback.
 * sendRequest wraps the request in a RequestTask and runs it inline or on a lazily created
 * single-thread executor, so queued requests run one at a time in submission order. Each attempt
 * builds the URL, opens a connection, sets up TLS, writes method, headers and body, then stores
 * status, headers and body in the same HttpRequest, using negative codes for local failures. The
 * task repeats while the policy approves a retry and nothing was interrupted.
 */
package com.zennolor.jp.apcpbdhdcam.cloud.events;

import android.net.Uri;
import android.os.Build;

import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.network.Tls1SocketFactory;
import com.zennolor.jp.apcpbdhdcam.security.network.TlsSocketFactory;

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
import javax.net.ssl.SSLSocketFactory;

/**
 * webApi実行は必ずこのクラスを経由すること
 *
 */
public class WebApiManager {
    private ExecutorService executor = null;
    /**
     * A single receiver; setCallback replaces any earlier one, and with none set a finished
     * request is only logged.
     */
    private ApiCallback callback = null;

    public synchronized void shutdown(){
        CameraLogger.logInfo("[CloudWebAPIManager] shutdown");
        if(executor!=null){
            // shutdownNow interrupts the running task and discards queued ones without running
            // them; the null lets the next sendRequest build a new executor.
            executor.shutdownNow();
            executor = null;
        }
    }

    private void notifyCallback(HttpRequest request){
        CameraLogger.logInfo("[CloudWebAPIManager] callbackWebAPI id=" + request.getRequestId());
        if(callback!=null){
            callback.onResponse(request);
        }
    }

    public void setCallback(ApiCallback callback){
        this.callback = callback;
    }

    public interface ApiCallback{
        void onResponse(HttpRequest request);
    }

    public synchronized boolean sendRequest(HttpRequest request){
        return sendRequest(request, false);
    }

    /**
     * 自身でスレッド管理してwebApiを呼ぶ
     */
    public synchronized boolean sendRequest(HttpRequest request, boolean isNewThread){
        CameraLogger.logInfo("[CloudWebAPIManager] requestWebAPI id=" + request.getRequestId());
        Runnable apiTask = new RequestTask(request);
        // isNewThread true runs the task on the calling thread while this object's lock is held,
        // so the callback has fired before this returns and other sendRequest or shutdown calls
        // wait meanwhile.
        if (isNewThread){
            apiTask.run();
        }else {
            try {
                if (executor == null) {
                    CameraLogger.logTrace("[CloudWebAPIManager] newSingleThreadExecutor");
                    executor = Executors.newSingleThreadExecutor();
                }

                // Only rejection makes this return false, and then no callback is made for the
                // request.
                executor.submit(apiTask);
            } catch (RejectedExecutionException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * スレッド管理から実行される
     */
    private class RequestTask implements Runnable {

        /**
         * Every attempt writes its codes, headers and body into this same object, so after the
         * loop it holds the last attempt's result.
         */
        private final HttpRequest request;
        private final CloudSessionManager.RetryPolicy retryPolicy;
        /**
         * Opened in execute and disconnected and nulled in run after each attempt, so every
         * attempt uses a new connection.
         */
        private HttpURLConnection connection;

        RequestTask(HttpRequest request) {
            this.connection = null;
            this.request = request;
            this.retryPolicy = request.getSessionState();
        }

        /**
         * 実行本体
         */
        private void execute() throws InterruptedException {

            // Counting before the attempt makes the first attempt number 1, which RetryPolicy uses
            // as a one-based index into its delays; clearing stopped starts each attempt
            // unflagged.
            this.request.incrementRetryCount();
            retryPolicy.setStopped(false);

            URL url = null;
            try {
                // buildUrl reports bad input with IllegalArgumentException or
                // MalformedURLException; both leave url null and give -2, which RetryPolicy never
                // retries.
                url = buildUrl();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            if (url == null) {
                request.setResponseCode(-2);
                return;
            }

            CameraLogger.logTrace("[CloudWebAPIManager] open connection");
            try {
                if (connection == null) {
                    CameraLogger.logTrace("[CloudWebAPIManager] Wifi not found");
                    // openConnection only creates the connection object; an IOException leaves it
                    // null and gives -4, which is retried.
                    connection = (HttpURLConnection) url.openConnection();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Wifiが見つけられないとき
            if (connection == null) {
                request.setResponseCode(-4);
                return;
            }

            configureSsl();

            try {
                // A negative timeout throws IllegalArgumentException, which is only logged, so the
                // connection keeps its default timeouts.
                connection.setConnectTimeout(request.getConnectTimeout());
                connection.setReadTimeout(request.getReadTimeout());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            try {
                writeRequest();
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
                retryPolicy.setStopped(true);
                request.setResponseCode(-7);
                return;
            } catch (IOException e) {
                e.printStackTrace();
                request.setResponseCode(-7);
                return;
            }

            // readResponse stores the status before touching the body. A timeout gives -6 and ends
            // the attempt; FileNotFoundException, which getInputStream throws for some error
            // statuses, keeps the stored status; an interruption sets stopped and keeps it too;
            // any other failure replaces it with -8.
            try {
                readResponse();
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                request.setResponseCode(-6);
                return;
            } catch (FileNotFoundException ignored) {
                // 404 NOT FOUND  is okay.
            } catch (InterruptedIOException e) {
                e.printStackTrace();
                retryPolicy.setStopped(true);
            } catch (IOException e) {
                e.printStackTrace();
                request.setResponseCode(-8);
            }

            try {
                // Reached on every path that did not return above; for an error status this is
                // where the response body comes from.
                readErrorStream();
            } catch (InterruptedIOException e) {
                e.printStackTrace();
                retryPolicy.setStopped(true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * SSL設定
         * <p>
         * API実行前にセット必要
         */
        private void configureSsl() {
            // The default socket factory is process-wide, so a new one is built only when the
            // current default is not already of the wanted class: TLSv1 below Jelly Bean, TLSv1.2
            // on every later level, where both branches do the same work.
            final HttpsURLConnection httpsUrl = (HttpsURLConnection) connection;
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    //TLS1のセット
                    if (!(HttpsURLConnection.getDefaultSSLSocketFactory() instanceof Tls1SocketFactory)) {
                        CameraLogger.logTrace("[CloudWebAPIManager] SSL initialize TLSv1");
                        SSLContext sslContext = SSLContext.getInstance("TLSv1");
                        sslContext.init(null, null, null);

                        SSLSocketFactory factory = new Tls1SocketFactory(sslContext.getSocketFactory());
                        HttpsURLConnection.setDefaultSSLSocketFactory(factory);
                    }
                } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
                    //TLS1.2のセット
                    if (!(HttpsURLConnection.getDefaultSSLSocketFactory() instanceof TlsSocketFactory)) {
                        CameraLogger.logTrace("[CloudWebAPIManager] SSL initialize TLSv1.2");
                        SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                        sslContext.init(null, null, null);

                        SSLSocketFactory factory = new TlsSocketFactory(sslContext.getSocketFactory());
                        HttpsURLConnection.setDefaultSSLSocketFactory(factory);
                    }
                } else {// for OS 5.0 later
                    if (!(HttpsURLConnection.getDefaultSSLSocketFactory() instanceof TlsSocketFactory)) {
                        CameraLogger.logTrace("[CloudWebAPIManager] SSL initialize TLSv1.2");
                        SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                        sslContext.init(null, null, null);

                        SSLSocketFactory factory = new TlsSocketFactory(sslContext.getSocketFactory());
                        HttpsURLConnection.setDefaultSSLSocketFactory(factory);
                    }
                }

                httpsUrl.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
            } catch (KeyManagementException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        /**
         * URL作成
         *
         * @return URL
         * @throws MalformedURLException
         */
        private URL buildUrl() throws MalformedURLException {
            CameraLogger.logTrace("[CloudWebAPIManager] createRequestURL");
            // Each check below throws IllegalArgumentException, which execute turns into -2 like a
            // malformed URL.
            String endpoint = this.request.getEndpoint();
            if (endpoint == null || endpoint.isEmpty()) {
                throw new IllegalArgumentException("getRequestUrl is null");
            }

            //エンドポイントにcookieをつける
            if (request.getCookie() != null) {
                // The cookie text is appended to the endpoint as is, so it must bring its own
                // separator, such as ? or &.
                endpoint = endpoint.concat(request.getCookie());
            }
            Uri requestUrl = Uri.parse(endpoint);
            //scheme
            String scheme = requestUrl.getScheme();
            if (scheme == null) {
                throw new IllegalArgumentException("getScheme is null");
            }

            if (scheme.equals("http")) {
                CameraLogger.logTrace("[CloudWebAPIManager] HTTP");
            } else if (scheme.equals("https")) {
                CameraLogger.logTrace("[CloudWebAPIManager] HTTPS");
            } else {
                throw new IllegalArgumentException("getScheme is not http(s) > " + scheme);
            }

            //host
            String host = requestUrl.getHost();
            if (host == null || host.isEmpty()) {
                throw new IllegalArgumentException("getHost is null");
            }

            //port
            int port = requestUrl.getPort();
            if (port <= -1) {
                int errorCode = request.getErrorCode();
                if (errorCode != -1) {
                    endpoint = endpoint.replaceFirst(host, host +":"+errorCode);
                }
            }
            return new URL(endpoint);
        }

        /**
         * メソッド、ヘッダ、ボディを作成し、リクエスト送信する
         *
         * @throws IOException
         */
        private void writeRequest() throws IOException {
            CameraLogger.logTrace("[CloudWebAPIManager] sendRequest");
            HttpRequest.HttpMethod method = this.request.getMethod();
            CameraLogger.logTrace("[CloudWebAPIManager] set method=" + method);
            // Only GET, POST and PUT are sent; any other method throws ProtocolException, which
            // execute maps to -3, never retried.
            if (method == HttpRequest.HttpMethod.GET) {
                connection.setRequestMethod("GET");
                CameraLogger.logTrace("[CloudWebAPIManager] GET " + this.request.getEndpoint());
            } else if (method == HttpRequest.HttpMethod.POST) {
                connection.setRequestMethod("POST");
                CameraLogger.logTrace("[CloudWebAPIManager] POST " + this.request.getEndpoint());
            } else if (method == HttpRequest.HttpMethod.PUT) {
                connection.setRequestMethod("PUT");
                CameraLogger.logTrace("[CloudWebAPIManager] PUT " + this.request.getEndpoint());
            } else {
                throw new ProtocolException("[CloudWebAPIManager] invalid method");
            }

            Map<String, String> headers = this.request.getHeaders();
            CameraLogger.logTrace("[CloudWebAPIManager] set headers");
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    // Every header name and value is also written to the trace log.
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                    CameraLogger.logTrace("[CloudWebAPIManager] " + entry.toString());
                }
            }

            // Only POST and PUT with a non-null body write output. setDoOutput has to come before
            // getOutputStream, which connects, so the connect timeout applies here.
            if (method == HttpRequest.HttpMethod.POST || method == HttpRequest.HttpMethod.PUT) {
                byte[] requestBody = this.request.getRequestBody();
                if (requestBody != null) {
                    CameraLogger.logTrace("[CloudWebAPIManager] write body");
                    CameraLogger.logTrace("[CloudWebAPIManager] " + new String(requestBody, "UTF-8"));
                    connection.setDoOutput(true);
                    // basic request body
                    DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
                    outputStream.write(requestBody);
                    outputStream.flush();
                    outputStream.close();
                    CameraLogger.logTrace("[CloudWebAPIManager] write Successful");
                }
            }


        }

        /**
         * レスポンス読み取り
         */
        private void readResponse() throws IOException {
            // -1 remains when getResponseCode fails, and RetryPolicy retries that code; the
            // failure is only logged (an interruption also sets stopped) so headers are still
            // read.
            int code = -1;
            try {
                code = connection.getResponseCode();
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
            } catch (InterruptedIOException e) {
                e.printStackTrace();
                retryPolicy.setStopped(true);
            } catch (IOException e) {
                e.printStackTrace();
            }

            String message = connection.getResponseMessage();
            if (message.indexOf("Unauthorized") != -1) {
                code = 401;
            }
            CameraLogger.logTrace("[CloudWebAPIManager] response code=" + code + ", message=" + message);

            this.request.setResponseCode(code);
            this.request.setResponseContentType(message);

            //header
            Map<String, List<String>> headers = connection.getHeaderFields();
            this.request.setResponseHeaders(headers);
            CameraLogger.logTrace("[CloudWebAPIManager] headers");
            CameraLogger.logTrace(this.request.getResponseHeadersText());
            String contentType = connection.getContentType();
            CameraLogger.logTrace("[CloudWebAPIManager] contentType=" + contentType);
            String contentEncoding = connection.getContentEncoding();
            CameraLogger.logTrace("[CloudWebAPIManager] contentEncoding=" + contentEncoding);
            int contentLength = connection.getContentLength();
            CameraLogger.logTrace("[CloudWebAPIManager] contentLength=" + contentLength);

            // These setters store values other than their names say: the status message went to
            // setResponseContentType above, the content type goes to setCharset, the encoding to
            // setResponseMessage and the length to setStatusCode; read them back through the
            // matching getters.
            this.request.setCharset(contentType);
            this.request.setResponseMessage(contentEncoding);
            this.request.setStatusCode(contentLength);

            // Only a length of exactly 0 skips the body; -1, an unknown length, is read to end of
            // stream.
            if (contentLength == 0) {
                // no body data
                return;
            }

            int readByte;
            IOException ioException = null;
            InputStream raw = connection.getInputStream();
            InputStream stream = new BufferedInputStream(raw);
            ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // A read failure is held until the stream is closed and then rethrown, so no body is
            // stored and execute maps it: a timeout to -6, an interruption to stopped, anything
            // else to -8.
            try {
                while ((readByte = stream.read(buffer)) > -1) {
                    byteArray.write(buffer, 0, readByte);
                }
            } catch (IOException e) {
                ioException = e;
            }
            try {
                stream.close();
            } catch (InterruptedIOException e) {
                e.printStackTrace();
                retryPolicy.setStopped(true);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (ioException != null) {
                throw ioException;
            }
            byte[] body = byteArray.toByteArray();
            this.request.setResponseBody(body);
        }

        /**
         * エラーレスポンス読み取り
         */
        private void readErrorStream() throws IOException {
            // Null when there is no error body, leaving any body stored by readResponse.
            InputStream raw = connection.getErrorStream();
            if (raw == null) {
                return;
            }

            int readByte;
            IOException ioException = null;
            InputStream stream = new BufferedInputStream(raw);
            ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            try {
                while ((readByte = stream.read(buffer)) > -1) {
                    byteArray.write(buffer, 0, readByte);
                }
            } catch (InterruptedIOException e) {
                e.printStackTrace();
                retryPolicy.setStopped(true);
            } catch (IOException e) {
                ioException = e;
                e.printStackTrace();
            }
            try {
                stream.close();
            } catch (InterruptedIOException e) {
                e.printStackTrace();
                retryPolicy.setStopped(true);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (ioException != null) {
                throw ioException;
            }
            byte[] body = byteArray.toByteArray();
            this.request.setResponseBody(body);

        }


        /**
         * 実行
         */
        @Override
        public void run() {
            // Each pass is one attempt timed by the policy; the elapsed-time log comes from
            // stopTimer.
            do {
                retryPolicy.startTimer();
                try {
                    execute();
                } catch (InterruptedException e) {
                    CameraLogger.logWarn("[CloudWebAPIManager] Does not call back.");
                    return;
                }

                // disconnect
                if (connection != null) {
                    connection.disconnect();
                    connection = null;
                }
                // The loop condition calls retryRequest first, which sleeps the delay when it
                // approves, and checks isStopped after it.
                retryPolicy.stopTimer();

            } while (retryPolicy.retryRequest(this.request, true) && !retryPolicy.isStopped());
            //callback
            CameraLogger.logTrace("request end");
            notifyCallback(request);
        }
    }

}
