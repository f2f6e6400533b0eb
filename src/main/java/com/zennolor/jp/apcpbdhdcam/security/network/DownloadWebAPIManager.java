/*
 * Sends an HTTP POST for an HttpRequest and stores its reply, either on a single background thread
 * or on the caller's thread, then hands the finished request to a registered Callback.
 * executeRequest wraps the request in a DownloadRunnable. Its run loop calls execute once per
 * attempt and repeats while the request's transport allows another attempt. execute prepares the
 * default SSL factory, builds the URL, connects, writes headers and body, reads status and
 * headers, and then reads any error stream; each failing step stores a negative status code on the
 * request. A 200 reply of type video/mpeg is streamed into the public Downloads storage (through
 * MediaStore on Android Q and later, as a plain file before). Other 200 bodies are kept in memory
 * on the request. The cancelled flag and downloadedFile are shared between the manager and its
 * runnable, and shutdown stops the executor so later callbacks are skipped.
 */
package com.zennolor.jp.apcpbdhdcam.security.network;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;

import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.AppLog;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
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
 * Each instance owns at most one executor and remembers the last submitted runnable; the cancel
 * flag is a single field, so one flag covers whatever request is currently running.
 */
public class DownloadWebAPIManager {

    /**
     * Created lazily by executeRequest as a single-thread executor, so asynchronous requests run
     * one at a time in submission order; shutdown sets it back to null.
     */
    private ExecutorService executor = null;
    /**
     * Receives each finished request from callbackWebApi; it must be set before the request
     * completes, or that result is not delivered.
     */
    private Callback listener = null;
    private DownloadWebAPIManager.DownloadRunnable task = null;
    /**
     * Read by the runnable between attempts and between body chunks, so it is shared across
     * threads without synchronization.
     */
    private boolean cancelled = false;
    /**
     * Written only by the pre-Q video branch of receiveResponse, so after a MediaStore download it
     * still holds whatever an earlier download left there.
     */
    private File downloadedFile = null;
    /**
     * Returns the value just stored, so a caller can set and test the flag in one expression.
     */
    private boolean setCancelled(boolean cancel) {
        cancelled = cancel;
        return cancelled;
    }


    public DownloadWebAPIManager(){
        AppLog.info("REC022 download log start at DownloadWebAPIManager() func");
    }

    /**
     * モバイル端末メモリの残容量を確認
     * @param fileSize ﾌｧｲﾙｻｲｽﾞ
     * @return 容量不足のときtrue
     */
    private boolean hasInsufficientSpace(long fileSize){
        // StatFs reports the volume that holds external storage, which is also where the Downloads
        // folder written by receiveResponse lives.
        StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Free bytes are available blocks times block size, e.g. 1000 blocks of 4096 bytes gives
        // 4,096,000 bytes.
        long sizeFree = sf.getAvailableBlocksLong() * sf.getBlockSizeLong();
        AppLog.info("REC022 download fileSize MB : " + fileSize);
        AppLog.info("REC022 download getFreeBytes MB : " + sizeFree);

        // Equality counts as insufficient: a 4,096,000-byte body with exactly 4,096,000 free bytes
        // is rejected. A length of -1 (unknown) is never rejected here.
        if (sizeFree <= fileSize) {
            // 残り容量が少ないので中断失敗
            return true;
        }

        return false;
    }

    /**
     * Last step of DownloadRunnable.run. It forwards the request, with its status code, body and
     * cancelled mark, to the listener.
     */
    private void callbackWebApi(HttpRequest request) {
        AppLog.info("REC021 download [DownloadWebAPIManager] callbackWebAPI id=" + request.getRequestId());
        // A null executor means either shutdown was called or no asynchronous request was ever
        // made, so a synchronous executeRequest on a fresh manager does not reach the listener.
        if (executor == null || executor.isShutdown()) {
            AppLog.info("REC021 download [DownloadWebAPIManager] not callback when executor shutdown");
            return;
        }
        if (listener != null) {
            listener.onResponse(request);
        }
    }

    public interface Callback {
        void onResponse(HttpRequest request);
    }

    private boolean isCancelled() {
        return cancelled;
    }

    /**
     * shutdownNow interrupts the running download, which usually surfaces as an
     * InterruptedIOException inside execute. Clearing the field afterwards makes callbackWebApi
     * drop that request's result, and the next asynchronous request creates a new executor.
     */
    public synchronized void shutdown() {
        AppLog.debug("[DownloadWebAPIManager] shutdown");
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /**
     * Carries one request through all of its attempts. The connection field is per attempt, and
     * the file field points at the pre-Q download target.
     */
    private class DownloadRunnable implements Runnable {

        private final HttpRequest request;
        /**
         * Supplies the attempt bookkeeping (beginAttempt, markEnd), the aborted flag and the retry
         * decision that drive the loop in run.
         */
        private final WebApiRetryBase transport;
        /**
         * Must be null at the start of each attempt: execute only assigns it when
         * NetworkController returns a connection or the fallback succeeds, and then tests it for
         * null.
         */
        private HttpURLConnection mConnection;
        private File file = null;

        DownloadRunnable(HttpRequest request) {
            mConnection = null;
            this.request = request;
            this.transport = request.getTransport();
        }

        @Override
        public void run() {
            // 要求完了まで繰り返す
            do {
                // One attempt: mark its start, run it, release the connection, and mark its end.
                // Another attempt follows only if the manager is not cancelled, transport.retry
                // agrees and no step set the aborted flag. Insufficient space and interrupted I/O
                // set that flag, which ends the retries.
                transport.beginAttempt();
                try {
                    execute();
                } catch (InterruptedException e) {
                    // このタイプが発生すると、postDownloadされない
                    AppLog.warn("REC021 download [DownloadWebAPIManager] Does not call back.");
                    return;
                }
                // Disconnecting and nulling here is what lets the next attempt open a fresh
                // connection instead of reusing this one.
                if (mConnection != null) {
                    mConnection.disconnect();
                    mConnection = null;
                }
                transport.markEnd();
            } while (isCancelled() == false && transport.retry(request, true) && !transport.isAborted());

            AppLog.info("REC021 download [DownloadWebAPIManager] request end");
            // The cancellation is copied onto the request so the listener can tell it apart from a
            // failure. The manager flag is then reset so it does not leak into the next request.
            if(isCancelled()) {
                request.setCancelled(true);
                setCancelled(false);
            }
            callbackWebApi(request);
        }

        // 主体：ダウンロード処置実行
        private void execute() throws InterruptedException {
            // Every failure path below stores a status code and returns, or falls through to
            // readErrorResponse. No exception other than InterruptedException leaves this method,
            // so run always reaches its disconnect and retry logic.
            AppLog.info("REC021 download execute() with isCancel = " +isCancelled());

            // Transportからのデータを破棄
            request.clearResponse();

            // Runs on every attempt, but setupSsl returns early once the matching factory is
            // already the process-wide default.
            setupSsl();

            // Transportの状態を「実行中」に更新
            transport.setAborted(false);

            // URLを作成
            URL requestUrl = null;
            // createRequestUrl signals a missing URL, a missing or non-HTTP scheme, or a missing
            // host with IllegalArgumentException. Both exception kinds leave requestUrl null, and
            // the request gets status -2.
            try {
                requestUrl = createRequestUrl();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            if (requestUrl == null) {
                // URL形式のエラー
                request.setStatusCode(-2);
                return;
            }

            // HTTP接続のオブジェクトを生成
            AppLog.info("REC021 download [DownloadWebAPIManager] open connection url= " + requestUrl);
            try {
                // 接続要求先がwifiの場合はネットワーク制御を行う
                if (request.isCached()) {
                    // Only cached requests try NetworkController first; a null result from it, or
                    // a request that is not cached, falls through to the plain URL connection
                    // below.
                    mConnection = NetworkController.getInstance().openConnection(requestUrl);
                }
                if (null == mConnection) {
                    // 未接続失敗時、従来方式で接続する。
                    AppLog.info("[DownloadWebAPIManager] Wifi not found");
                    mConnection = (HttpURLConnection) requestUrl.openConnection();
                }
            } catch (IOException e) {
                AppLog.info("REC021 download IOException");
                e.printStackTrace();
            }

            // Reached when openConnection threw an IOException and nothing was assigned; status -4
            // is recorded and no request is written.
            if (null == mConnection) {
                AppLog.info("REC021 download mConnection null");
                request.setStatusCode(-4);
                return;
            }

            // HTTPS接続の場合
            if (mConnection instanceof HttpsURLConnection) {
                HttpsURLConnection https = (HttpsURLConnection) mConnection;
                // Per-request SSL settings override, for this connection only, the default factory
                // installed by setupSsl.
                if (request.getSslSocketFactory() != null) {
                    https.setSSLSocketFactory(request.getSslSocketFactory());
                }
                if (request.getHostnameVerifier() != null) {
                    https.setHostnameVerifier(request.getHostnameVerifier());
                }
            }

            // リクエストを送信
            try {
                // The catch order matters: SocketTimeoutException is a subclass of
                // InterruptedIOException, which is a subclass of IOException, so timeouts get -6
                // before the broader InterruptedIOException case can take them. Only a non-timeout
                // interruption marks the transport aborted and stops further attempts.
                writeRequest();
            } catch (IllegalStateException e) {
                AppLog.info("REC021 download mConnection IllegalStateException");
                e.printStackTrace();
                request.setStatusCode(-5);
                return;
            } catch (ProtocolException e) {
                AppLog.info("REC021 download mConnection ProtocolException");
                e.printStackTrace();
                request.setStatusCode(-3);
                return;
            } catch (SocketTimeoutException e) {
                AppLog.info("REC021 download mConnection SocketTimeoutException");
                e.printStackTrace();
                request.setStatusCode(-6);
                return;
            } catch (InterruptedIOException e) {
                AppLog.info("REC021 download mConnection InterruptedIOException");
                e.printStackTrace();
                transport.setAborted(true);
                request.setStatusCode(-7);
                return;
            } catch (IOException e) {
                AppLog.info("REC021 download mConnection IOException");
                e.printStackTrace();
                request.setStatusCode(-7);
                return;
            }

            // レスポンスを受信
            try {
                // A timeout returns at once, but every other failure here records -10 and still
                // goes on to readErrorResponse. That status overwrites any HTTP code
                // receiveResponse had already stored.
                receiveResponse();
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                AppLog.info("REC021 download receiveResponse SocketTimeoutException");
                request.setStatusCode(-6);
                return;
            } catch (FileNotFoundException e) {
                AppLog.info("REC021 download receiveResponse FileNotFoundException");
                request.setStatusCode(-10);
            } catch (InterruptedIOException e) {
                AppLog.info("REC021 download receiveResponse InterruptedIOException");
                e.printStackTrace();
                // ここではabortedを変更しない
                request.setStatusCode(-10);
            } catch (IOException e) {
                AppLog.info("REC021 download receiveResponse IOException");
                e.printStackTrace();
                request.setStatusCode(-10);
            }

            // エラーコードのときは、Bodyを読込む
            try {
                // Runs after successful and failed responses alike; for a reply with no error data
                // the error stream is null and the body already stored is left as it is.
                readErrorResponse();
            } catch (InterruptedIOException e) {
                AppLog.info("REC021 download readErrorResponse InterruptedIOException");
                e.printStackTrace();
                transport.setAborted(true);
            } catch (IOException e) {
                AppLog.info("REC021 download readErrorResponse IOException");
                e.printStackTrace();
            }
        }

        /**
         * Deletes every row in the given collection whose display name equals filename. The query
         * only decides whether to log the first match; the delete uses the same selection. If
         * nothing matches, it does nothing.
         */
        private void clearExistingFile(ContentResolver contentResolver, Uri uri, String filename){
            AppLog.info("DownloadWebAPIManager clearExistFile file = " + filename);
            String selection = MediaStore.MediaColumns.DISPLAY_NAME + " = ? ";
            String selection_args[] = new String[]{filename};
            Cursor cursor = contentResolver.query(uri,
                    null,
                    selection,
                    selection_args,
                    null);
            if (cursor != null && cursor.getCount() > 0) {
                AppLog.info("File exist !");
                int nameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                String fileFound = "";
                cursor.moveToFirst();
                fileFound = cursor.getString(nameIndex);
                AppLog.info("File delete " + fileFound);
                // The delete is not limited to the row read above, so several same-named entries
                // are all removed.
                contentResolver.delete(uri, selection, selection_args);
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        /**
         * Returns the DATA column of the first row the uri yields, or null for an empty
         * collection. The query has no selection, so filename appears only in the log line.
         */
        private String queryFilePath(ContentResolver contentResolver, Uri uri, String filename){
            AppLog.info("file = " + filename);
            Cursor cursor = null;
            String column = MediaStore.MediaColumns.DATA;
            String[] projection = {
                    column
            };
            try {
                // The finally block closes the cursor on both the return path and the exception
                // path.
                cursor = contentResolver.query(uri, projection, null,
                        null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int column_index = cursor.getColumnIndexOrThrow(column);
                    return cursor.getString(column_index);
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            return null;
        }

        /**
         * Installs a process-wide default SSL socket factory for old Android versions. Below Jelly
         * Bean it uses a TLSv1 context wrapped in Tls1SocketFactory; from Jelly Bean through
         * KitKat Watch it uses TLSv1.2 wrapped in TlsSocketFactory. Later versions keep the
         * platform default.
         */
        private void setupSsl(){
            AppLog.info("REC021 download setupSSL in");
            try {
                SSLContext sslContext;
                SSLSocketFactory sslSockFactory;
                // The instanceof checks make the setup idempotent: once the wrapper is the
                // default, later attempts return before building a new SSLContext.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    if(HttpsURLConnection.getDefaultSSLSocketFactory() instanceof Tls1SocketFactory) {
                        return;
                    }
                    AppLog.info("[WebAPI] SSL initialize TLSv1");
                    sslContext = SSLContext.getInstance("TLSv1");
                    sslContext.init(null, null, null);
                    sslSockFactory = new Tls1SocketFactory(sslContext.getSocketFactory());
                } else if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
                    if(HttpsURLConnection.getDefaultSSLSocketFactory() instanceof TlsSocketFactory){
                        return;
                    }
                    AppLog.info("[WebAPI] SSL initialize TLSv1.2");
                    sslContext = SSLContext.getInstance("TLSv1.2");
                    sslContext.init(null, null, null);
                    sslSockFactory = new TlsSocketFactory(sslContext.getSocketFactory());
                } else return;
                // Context creation failures are only logged, which leaves the previous default
                // factory in place.
                HttpsURLConnection.setDefaultSSLSocketFactory(sslSockFactory);
            } catch (KeyManagementException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        private URL createRequestUrl() throws MalformedURLException {
            AppLog.info("[WebAPI] createRequestURL");
            String tmpUrl = request.getUrl();
            if (tmpUrl == null || tmpUrl.isEmpty()) {
                throw new IllegalArgumentException("getRequestUrl is null");
            }

            Uri parseUri = Uri.parse(tmpUrl);

            String scheme = parseUri.getScheme();
            if (scheme == null) {
                throw new IllegalArgumentException("getScheme is null");
            }
            if (scheme.equals("http")) {
                AppLog.info("[WebAPI] HTTP");
            } else if (scheme.equals("https")) {
                AppLog.info("[WebAPI] HTTPS");
            } else {
                throw new IllegalArgumentException("getScheme is not http(s) > " + scheme);
            }

            String host = parseUri.getHost();
            if (host == null || host.isEmpty()) {
                throw new IllegalArgumentException("getHost is null");
            }
            // getPort returns -1 when the URL has no explicit port, so any value of 0 or more
            // means the URL's own port wins.
            if (parseUri.getPort() > -1) {
                // URLにポート指定が行われている場合には、ここでは無視（URLの指定）
            } else {
                int port = request.getPort();
                if (port != -1) {
                    // Inserts ":port" after the first text in the URL that matches the host, which
                    // for a normal URL is the authority part.
                    tmpUrl = tmpUrl.replaceFirst(host, host + ":" + port);
                }
            }

            return new URL(tmpUrl);
        }


        /**
         * Always sends POST. Headers come from the request map in iteration order, and the body is
         * written only when one exists, so a bodyless request opens no output stream.
         */
        private void writeRequest() throws IOException {
            AppLog.info("[DownloadWebAPIManager] sendRequest");

            // HTTPメソッドを設定
            mConnection.setRequestMethod("POST");
            // Logged before the connection is opened. Setting the method and headers must happen
            // before getOutputStream, because after that HttpURLConnection rejects further request
            // changes.
            AppLog.info("[DownloadWebAPIManager] POST " + request.getUrl());

            // ヘッダを追加
            AppLog.info("[DownloadWebAPIManager] set headers");
            Map<String, String> headers = request.getHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    mConnection.setRequestProperty(e.getKey(), e.getValue());
                    AppLog.info("[DownloadWebAPIManager] " + e.toString());
                }
            }

            // ボディを書き込み
            if (request.getRequestBody() != null) {
                AppLog.info("[DownloadWebAPIManager] requestMethod " + mConnection.getRequestMethod());
                AppLog.info("[DownloadWebAPIManager] write body");
                AppLog.info("[DownloadWebAPIManager] " + new String(request.getRequestBody(), "UTF-8"));

                // setDoOutput must be enabled before getOutputStream; closing the writer finishes
                // the body before getResponseCode is called in receiveResponse.
                mConnection.setDoOutput(true);
                DataOutputStream writer = new DataOutputStream(mConnection.getOutputStream());
                writer.write(request.getRequestBody());
                writer.flush();
                writer.close();
                AppLog.info("[DownloadWebAPIManager] write Successful");
            }
        }

        /**
         * Stores status, message, headers, content type, encoding and length on the request, then
         * handles the body. A length of 0 stops early, low storage stops with -9, and only status
         * 200 reads the body. Failures while reading are rethrown after the input stream is
         * closed.
         */
        private void receiveResponse() throws IOException {
            AppLog.info("[DownloadWebAPIManager] receiveResponse");

            // レスポンスコードを取得
            int status = -1;
            try {
                // getResponseCode sends the request if needed and blocks for the reply, so network
                // timeouts and interruptions surface here. Interruption also marks the transport
                // aborted so no further attempt is made.
                status = mConnection.getResponseCode();
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                throw e;
            } catch (InterruptedIOException e) {
                e.printStackTrace();
                transport.setAborted(true);
                throw e;
            } catch (IOException e) {
                AppLog.info("DownloadWebAPIManager IOException res code " + e.toString());
                e.printStackTrace();
                throw e;
            }

            // レスポンスメッセージを取得
            String message = mConnection.getResponseMessage();
            // メッセージにUnauthorizedが含まれる場合はコード401とする
            int loc = message.indexOf("Unauthorized");
            // Any reply message containing Unauthorized is stored as 401, whatever numeric code
            // the server sent.
            if (loc != -1) {
                status = 401;
            }
            AppLog.info("[DownloadWebAPIManager] response code=" + status + ", message=" + message);
            request.setStatusCode(status);
            request.setResponseMessage(message);

            // ヘッダを取得
            Map<String, List<String>> headers = mConnection.getHeaderFields();
            request.setResponseHeaders(headers);
            AppLog.info("[DownloadWebAPIManager] headers");
            AppLog.info(request.getResponseHeadersText());

            String strTmp = "";

            // Content-Typeヘッダを取得
            strTmp = mConnection.getContentType();
            AppLog.info("[DownloadWebAPIManager] contentType=" + strTmp);
            String contentType = strTmp;

            // Content-Encodingヘッダを取得
            strTmp = mConnection.getContentEncoding();
            AppLog.info("[DownloadWebAPIManager] contentEncoding=" + strTmp);
            String contentEncoding = strTmp;

            // Content-Lengthヘッダを参照
            final int contentLength = mConnection.getContentLength();
            AppLog.info("[DownloadWebAPIManager] contentLength=" + contentLength);

            // レスポンス結果をAPIに設定
            request.setContentType(contentType);
            // The Content-Encoding header value is what is stored as the charset.
            request.setCharset(contentEncoding);

            // getContentLength returns -1 when the header is missing or too large for an int. That
            // -1 is stored as is and skips both the space check and the short-download checks
            // below.
            request.setResponseLength(contentLength);
            if (0 == contentLength) {
                return;
            }

            // Aborted keeps run from retrying a download that cannot fit, and -9 overrides the
            // HTTP status stored above.
            if (hasInsufficientSpace(contentLength)) {
                AppLog.info("REC022 download full memory");
                transport.setAborted(true);
                request.setStatusCode(-9);
                return;
            }

            // ボディ受信
            BufferedInputStream input =  new BufferedInputStream(mConnection.getInputStream());
            byte[] buffer = new byte[1024];
            IOException exception = null;

            // 正常受信
            if (status == 200) {
                // Any IOException thrown from the branches below is caught at the end, where a
                // pre-Q partial file is deleted and the exception is rethrown after the input is
                // closed.
                try {
                    // Type video/mpeg type write via URI
                    if (contentType.equals("video/mpeg")) {
                        String fileName;
                        ContentResolver contentResolver;
                        Uri contentUri;

                        // Write video file
                        // 保存先ストレージの指定
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            // 保存するファイル名を取得
                            fileName = CameraSettings.getInstance().getDownloadFileName();
                            // MediaStore insert needs a display name, MIME type and relative path.
                            // The entry is stored under Downloads with the name from
                            // CameraSettings and type video/mp4, although the server reported
                            // video/mpeg.
                            String relativeLocation = Environment.DIRECTORY_DOWNLOADS;
                            ContentValues contentValues = new ContentValues();
                            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
                            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativeLocation);

                            contentResolver = ModelInterface.getInstance().getAppContext().getContentResolver();
                            contentUri = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
                            // Removing same-named entries first keeps MediaStore from storing the
                            // new download under a renamed copy.
                            clearExistingFile(contentResolver, contentUri, fileName);
                            // A null insert result would make openOutputStream fail, and that
                            // failure is caught by the outer IOException handler.
                            Uri insert = contentResolver.insert(contentUri, contentValues);
                            OutputStream output = contentResolver.openOutputStream(insert);
                            int read = 0;
                            int total = 0;
                            try {
                                while (true) {
                                    // Reads in 1024-byte chunks until end of stream. The cancel
                                    // flag is tested after each chunk is read and before it is
                                    // written, so a cancel loses at most the chunk in hand.
                                    if (((read = input.read(buffer, 0, 1024)) == -1)) {
                                        break;
                                    }
                                    // キャンセルされていた時はFileを破棄する
                                    if (isCancelled()) {
                                        // On cancel the partly written entry is deleted and the
                                        // method returns without changing the status code.
                                        input.close();
                                        output.flush();
                                        output.close();
                                        clearExistingFile(contentResolver, contentUri, fileName);
                                        return;
                                    }
                                    output.write(buffer, 0, read);
                                    total += read;
                                }
                                // queryFilePath returns the first row of the Downloads collection,
                                // which is not necessarily the entry just written.
                                AppLog.info("Scan to sync file: " + queryFilePath(contentResolver, contentUri, fileName));
                                MediaScannerConnection.scanFile(ModelInterface.getInstance().getAppContext(),
                                        new String[]{queryFilePath(contentResolver, contentUri, fileName)}, null, null);
                                // A short body is detected only when a length was sent. For
                                // example, 1,000,000 bytes announced and 600,000 received gives
                                // status -10, and the entry is deleted; a length of -1 never fails
                                // this test.
                                if (contentLength > total) {
                                    AppLog.info("File is error size ");
                                    request.setStatusCode(-10);
                                    output.flush();
                                    output.close();
                                    clearExistingFile(contentResolver, contentUri, fileName);
                                    return ;
                                }
                                output.flush();
                                output.close();
                            }catch (IOException e1) {
                                // A write or read failure deletes the partial entry and is
                                // remembered, so the finally block rethrows it after closing the
                                // input.
                                output.flush();
                                output.close();
                                clearExistingFile(contentResolver, contentUri, fileName);
                                AppLog.info("DownloadWebAPIManager IOException " + e1.toString());
                                e1.printStackTrace();
                                exception = e1;
                            }
                        } else {

                            // Before Q the file is written directly into the public Downloads
                            // directory, which is created if missing. mkdir creates only the last
                            // path level.
                            File sdCardDir = new File(String.valueOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)));
                            if (!sdCardDir.exists()) {
                                sdCardDir.mkdir();
                            }
                            fileName = CameraSettings.getInstance().getDownloadFileName();
                            file = new File(sdCardDir, fileName);
                            // Publishes the target so getDownloadedFile can return it even if the
                            // download later fails or is cancelled.
                            downloadedFile = file;
                            if (!file.exists()) {
                                file.createNewFile();
                            }
                            AppLog.info("DownloadWebAPIManager create video file start.");
                            // FileOutputStream truncates an existing file of the same name, so a
                            // previous download with that name is overwritten, not appended to.
                            FileOutputStream output = new FileOutputStream(file);
                            int read = 0;
                            AppLog.info("DownloadWebAPIManager read start");
                            while (true) {
                                if (((read = input.read(buffer, 0, 1024)) == -1)) {
                                    break;
                                }
                                // キャンセルされていた時はFileを破棄する
                                if (isCancelled()) {
                                    AppLog.info("DownloadWebAPIManager receiveResponse process cancel");
                                    input.close();
                                    output.close();
                                    if (file.exists()) {
                                        AppLog.info("DownloadWebAPIManager delete file while cancel");
                                        file.delete();

                                    }
                                    return;
                                }
                                output.write(buffer, 0, read);
                            }
                            AppLog.info("Scan to sync file: " + file.getAbsolutePath());
                            MediaScannerConnection.scanFile(ModelInterface.getInstance().getAppContext(),
                                    new String[]{file.getAbsolutePath()}, null, null);
                            AppLog.info("Length file output " + output.getChannel().size());
                            // The channel size is the number of bytes written so far. A shorter
                            // file than the announced length gets status -10 and is deleted, while
                            // the scan has already been requested.
                            if ( contentLength > output.getChannel().size()){
                                AppLog.info("File is error size ");
                                request.setStatusCode(-10);
                                file.delete();
                            }
                            output.close();
                        }
                    } else {

                        // Non-video bodies are collected fully in memory and stored on the
                        // request, so their size is limited by heap, not by the storage check
                        // above.
                        ByteArrayOutputStream output = new ByteArrayOutputStream();
                        byte[] buffer_str = new byte[1024];
                        int read = 0;
                        try {
                            while ((read = input.read(buffer_str)) > -1) {
                                output.write(buffer_str, 0, read);
                            }
                        } catch (IOException e) {
                            output.close();
                            exception = e;
                        }
                        // 成功では、レスポンスボディをAPIに設定（異常終了時には無視）
                        AppLog.info("DownloadWebAPIManager setResponseBody");
                        // After a read failure the bytes received so far are still stored, and the
                        // saved exception is then rethrown from the finally block.
                        request.setResponseBody(output.toByteArray());
                        output.close();
                    }
                }catch (IOException e){
                    exception = e;
                    AppLog.info("DownloadWebAPIManager IOException " + exception.toString());
                    exception.printStackTrace();
                    // file is set only by the pre-Q video branch, so this cleanup only affects
                    // that path; a MediaStore entry is removed by its own handler instead.
                    if( file != null && file.exists()){
                        file.delete();
                    }
                } finally {
                    // 入力ストリームを解放
                    input.close();

                    // 例外を投げる
                    if (exception != null) {
                        // Rethrowing after close lets execute map the failure to a status code;
                        // InterruptedIOException is an IOException, so it arrives there as -10.
                        throw exception;
                    }
                }
            }
        }

        /**
         * Copies the error body into the request's response body. When there is no connection or
         * no error stream, the body already stored is left as it is.
         */
        private void readErrorResponse() throws IOException {
            AppLog.info("DownloadWebAPIManager download [DownloadWebAPIManager] readErrorResponse");
            if (mConnection == null) {
                AppLog.info("Dl. readErrorResponse mConnection is null");
                return;
            }
            // getErrorStream returns null when the server reported no error or sent no error body,
            // which is the normal case for a 200 reply.
            InputStream error = mConnection.getErrorStream();
            if(error == null){
                return;
            }
            BufferedInputStream inbuff =  new BufferedInputStream(error);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read = 0;

            IOException exception = null;
            try {
                while ((read = inbuff.read(buffer)) > -1) {
                    baos.write(buffer, 0, read);
                }
                AppLog.info("DownloadWebAPIManager dowload write output = "+baos);

            } catch (InterruptedIOException e) {
                e.printStackTrace();
                // An interrupted read marks the transport aborted but is not rethrown, so the
                // partial error body is still stored below.
                transport.setAborted(true);
            } catch (IOException e) {
                exception = e;
                exception.printStackTrace();
            }

            // Close failures are handled apart from read failures: interruption marks aborted, and
            // anything else is only logged.
            try {
                inbuff.close();
            } catch (InterruptedIOException e2) {
                e2.printStackTrace();
                transport.setAborted(true);
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            
            // 例外を投げる
            if (exception != null) {
                // On a plain read failure nothing is stored, so the request keeps any body stored
                // earlier.
                throw exception;
            }
            
            // 成功では、レスポンスボディをAPIに設定（異常終了時には無視）
            request.setResponseBody(baos.toByteArray());
        }

    }

    /*
        * @param listener リスナ
        */
    public void setListener(Callback listener) {
        // Not synchronized with the worker thread; set the listener before sending a request,
        // because callbackWebApi reads the field when the request finishes.
        this.listener = listener;
        }

    /*
        * webAPI要求登録する
        * @param request 送信要求情報
        * @return 登録成功時にtrue、失敗時にfalse
        */
    public synchronized boolean sendRequest(HttpRequest request) {
        // Always asynchronous. The result only says whether the task was queued, not whether the
        // download succeeded.
        return executeRequest(request, false);
        }

    /**
     * Lets a caller delete same-named entries from MediaStore Downloads. Before Q it does nothing,
     * so a plain file saved on older versions is not removed by this method.
     */
    public void clearExistingFile(String filename){
        AppLog.info("DownloadWebAPIManager clearExistFile file = " + filename);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return;

        ContentResolver contentResolver;
        Uri contentUri;
        contentResolver = ModelInterface.getInstance().getAppContext().getContentResolver();
        contentUri = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
        String selection = MediaStore.MediaColumns.DISPLAY_NAME + " = ? ";
        String selection_args[] = new String[]{filename};
        Cursor cursor = contentResolver.query(contentUri,
                                              null,
                                              selection,
                                              selection_args,
                                              null);
        if (cursor != null && cursor.getCount() > 0) {
            AppLog.info("File exist !");
            int nameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
            String fileFound = "";
            cursor.moveToFirst();
            fileFound = cursor.getString(nameIndex);
            AppLog.info("File delete " + fileFound);
            // Deletes every same-named row, not only the one logged.
            contentResolver.delete(contentUri, selection, selection_args);
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /*
        * webAPI要求を実行する
        * @param request 送信要求情報
        * @param syncData 呼び出し元スレッドで同期実行する場合true
        * @return 実行成功時にtrue、失敗時にfalse
        */
    public synchronized boolean executeRequest(HttpRequest request, boolean syncData) {
        // Resetting the flag here means a cancel set for an earlier request does not stop this
        // one. The task field then points at the new runnable even while an older one is still
        // queued.
        AppLog.info("REC021 download [DownloadWebAPIManager] requestWebAPI id=" + request.getRequestId());

        // キャンセル状態を初期化
        setCancelled(false);
        // Each call gets its own runnable, so the connection and file fields are never shared
        // between requests.
        task = new DownloadWebAPIManager.DownloadRunnable(request);

        // 同期・非同期に応じて実行
        if (syncData) {
            // 呼び出し元で同期実行する場合
            task.run();
        } else {
            // スレッドを生成して、非同期実行する場合
            try {
                // Lazily created again after shutdown cleared it, so the manager can be reused
                // after shutting down.
                if (executor == null) {
                    AppLog.info("[DownloadWebAPIManager] newSingleThreadExecutor");
                    executor = Executors.newSingleThreadExecutor();
                }
                // If the executor is busy, the task waits in its unbounded queue and runs after
                // the earlier requests.
                executor.submit(task);
            } catch (RejectedExecutionException e) {
                e.printStackTrace();
                // Rejection, for example by an executor that is shutting down, is reported as
                // false, and no callback follows for this request.
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the file chosen by the latest pre-Q video download, or null if there has been none;
     * MediaStore downloads do not update it.
     */
    public File getDownloadedFile() { return downloadedFile; }
}
