/*
 * Runs one HTTP exchange with the device server on an AsyncTask worker thread. The exchange is
 * either a plain GET, which checks the version or starts the firmware after a fixed delay, or a
 * multipart POST that uploads a file from disk. doInBackground picks the path from its argument
 * and from the file type. sendGet or sendPost sets mErrorCode and returns the status code, and the
 * result goes to the BooleanResultListener or, as a Remote.DataState, to the HdvcmManager
 * singleton. The file type sits in a static field, so each new instance overwrites it for all
 * others.
 */
package com.zennolor.jp.apcpbdhdcam.middle;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Debug;
import android.text.TextUtils;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;

public class TransferHttpClient extends AsyncTask<String, Integer, String> {
    /**
     * Static, so every instance shares it: the last constructor call decides which branch and
     * which Content-Type any running task uses.
     */
    private static HdvcmManager.FileType fileType;
    /**
     * Argument to execute that selects the version-check GET; it is compared with equals, so any
     * other first argument, or none, takes the firmware path.
     */
    public static final String GET_VERSION = "get version";
    private static final int HTTP_RESULT_OK = HttpURLConnection.HTTP_OK;
    /**
     * Multipart delimiter used both in the Content-Type header and in the body; its text must not
     * occur inside the form values or the uploaded bytes.
     */
    private static final String BOUNDARY = "----------V2ymHFg03ehbqgZCaKO6jy";
    private static final int FIRM_UPLOAD_CONNECT_TIMEOUT = 30 * 1000;
    /**
     * Read timeout of 390 s bounds the wait for the upload response after the whole body has been
     * sent.
     */
    private static final int FIRM_UPLOAD_READ_TIMEOUT = 390 * 1000;
    /**
     * Pause of 20 s taken in doInBackground before the start-firmware GET.
     */
    private static final int FIRM_START_DELAY = 20 * 1000;
    private static final int FIRM_START_CONNECT_TIMEOUT =30 * 1000;
    private static final int FIRM_START_READ_TIMEOUT = 30 * 1000;
   private static final String TAG = "TransferHttpClient";
    private Context mContext;
    private String url;
    /**
     * Form fields written as separate parts ahead of the file part, in list order.
     */
    private List<NameValuePair> postData;
    /**
     * Form field name given to the file part, not the file's own name.
     */
    private String imageName;
    private String imagePath;
    /**
     * State reported when the status is not 200; both send methods reset it to TRANSFER_ERROR
     * first, so only the empty-path check in sendPost yields another value.
     */
    private Remote.DataState mErrorCode;
    private BooleanResultListener mBooleanListener;


    /**
     * Boolean type asynchronous result listener
     */
    public interface BooleanResultListener {
        void onComplete(boolean result);
    }

    /**
     * Only stores the arguments; no network work happens until execute runs doInBackground.
     */
    public TransferHttpClient(final Context context, final String url, final List<NameValuePair> postData, final String imageName, final String imagePath, final HdvcmManager.FileType fileType) {
        this.url = url;
        this.postData = postData;
        this.imageName = imageName;
        this.imagePath = imagePath;
        TransferHttpClient.fileType = fileType;
        this.mContext = context;
    }

    /**
     * Builds every multipart part up to the point where the file bytes begin; sendPost appends the
     * file bytes and the closing delimiter.
     */
    private String createBoundaryMessage(final String fileName) {

        final StringBuffer fileInfo = new StringBuffer();

        final String beginningBoundary = "--" + BOUNDARY + "\r\n";

        fileInfo.append(beginningBoundary);

        // Each field part is its header, a blank line and the value, followed by the delimiter
        // that opens the next part, so the file part always comes after a delimiter.
        for (NameValuePair obj : this.postData) {
            fileInfo.append("Content-Disposition: form-data; name=\"" + obj.getName() + "\"\r\n");
            fileInfo.append("\r\n");
            fileInfo.append(obj.getValue() + "\r\n");
            fileInfo.append("--" + BOUNDARY + "\r\n");
        }
        // The MIME subtype is the text after the last dot: "fw.bin" gives "image/bin", and a name
        // with no dot, such as "fw", gives "image/fw".
        String[] arr = fileName.split("\\.");
        String fileExt = "image/" + arr[arr.length - 1];
        // The header ends with an empty line, so the file bytes written next form the body of this
        // part.
        String boundaryMessage = fileInfo.append("Content-Disposition: form-data; name=\"").append(this.imageName).append("\"; filename=\"").append(fileName).append("\"\r\n").append("Content-Type: ").append(fileExt).append("\r\n\r\n").toString();
        Log.d("boundaryMessage = ", boundaryMessage);
        return boundaryMessage;
    }

    /**
     * create HttpUrlConncetiom with some parameters
     *
     * @param url_s
     * @return return HttpURLConnection instance
     */
    private HttpURLConnection getHttpURLConnection(final String url_s) {
        URL url;
        try {
            url = new URL(url_s);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // A null return makes the caller's next call on conn throw NullPointerException, which
            // its generic catch turns into response code 0.
            return null;
        }

        HttpURLConnection conn;
        try {
            conn = (HttpURLConnection) url.openConnection();

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return conn;
    }

    /**
     * Send HTTP GET request
     *
     * @return HTTP Response code
     */
    private int sendGet() {
        // 0 stays the result for every exception, and doInBackground treats it as a non-200
        // failure.
        int responseCode = 0;
        HttpURLConnection conn = null;
        mErrorCode = Remote.DataState.TRANSFER_ERROR;

        // Setting http.keepAlive to false is process-wide: it stops connection reuse for every
        // HttpURLConnection in the app, not only this one.
        try {
            // Connect HTTP Server
            System.setProperty("http.keepAlive", "false");
            conn = getHttpURLConnection(this.url);
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(FIRM_START_CONNECT_TIMEOUT);
            conn.setReadTimeout(FIRM_START_READ_TIMEOUT);
            conn.setRequestProperty("User-Agent", "Android");
            Log.d("TransferHttpClient",
                    "HTTP GET: connect to " + this.url);
            conn.connect();
            // Blocks until the status line arrives or the 30 s read timeout fires.
            responseCode = conn.getResponseCode();
            Log.d("responseCode=",String.valueOf(responseCode));
            Log.d("responseCode=",conn.getResponseMessage());
        } catch (SocketTimeoutException e) {
            Log.w(TAG, "SocketTimeout error");
            e.printStackTrace();
            mErrorCode = Remote.DataState.TRANSFER_ERROR;
        } catch (ConnectException e) {
            Log.w(TAG, "ConnectException error");
            e.printStackTrace();
            mErrorCode = Remote.DataState.TRANSFER_ERROR;
        } catch (SocketException e) {
            Log.w(TAG, "SocketException error");
            e.printStackTrace();
            mErrorCode = Remote.DataState.TRANSFER_ERROR;
        } catch (Exception e) {
            Log.w(TAG, "Exception error");
            e.printStackTrace();
            mErrorCode = Remote.DataState.TRANSFER_ERROR;
        } finally {
            // Disconnecting in finally releases the connection on success and on every failure.
            if (conn != null) {
                conn.disconnect();
            }

        }

        return responseCode;
    }

    /**
     * Send HTTP POST request
     */
    private int sendPost() {
        int responseCode = 0;

        HttpURLConnection conn = null;

        mErrorCode = Remote.DataState.TRANSFER_ERROR;

        // An empty or null path is rejected before any connection is made: it returns -1 with
        // TRANSFER_ERROR_FILE_ACCESS, which doInBackground passes on as the state.
        if (TextUtils.isEmpty(this.imagePath)) {
            mErrorCode = Remote.DataState.TRANSFER_ERROR_FILE_ACCESS;
            return -1;
        }
        try {
            // Connect HTTP Server
            System.setProperty("http.keepAlive", "false");
            conn = getHttpURLConnection(this.url);
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(FIRM_UPLOAD_CONNECT_TIMEOUT);
            conn.setReadTimeout(FIRM_UPLOAD_READ_TIMEOUT);
            // Required before getOutputStream; without it HttpURLConnection refuses to give a
            // request body stream.
            conn.setDoOutput(true);
            conn.setRequestProperty("User-Agent", "Android");

            // The boundary in this header must match the delimiters that createBoundaryMessage
            // writes into the body.
            conn.setRequestProperty("Content-Type", fileType.toString()
                    + "; boundary=" + BOUNDARY);
            Log.d("TransferHttpClient",
                    "HTTP POST: get output stream to " + this.url);
            // Image Information.
            File file = new File(this.imagePath);

            // getOutputStream connects implicitly, so no explicit connect call is needed here.
            DataOutputStream dos =  new DataOutputStream(conn.getOutputStream());

            // Body order: field parts and file-part header, then the raw file bytes, then the
            // closing delimiter.
            dos.write(createBoundaryMessage(file.getName()).getBytes());
            // the image body
            writeStream(dos, file);
            // The leading CRLF ends the file bytes, and the trailing "--" marks the last part.
            dos.write(("\r\n--"+BOUNDARY+"--\r\n").getBytes());
            dos.flush();
            dos.close();

            // The status is read only after the body stream is closed, so the read timeout covers
            // the server's handling of the whole upload.
            responseCode = conn.getResponseCode();
            Log.d("responseCode=",String.valueOf(responseCode));
            Log.d("responseCode=", conn.getResponseMessage());
        } catch (SocketTimeoutException e) {
            Log.w(TAG, "SocketTimeout error");
            e.printStackTrace();
            mErrorCode = Remote.DataState.TRANSFER_ERROR;
        } catch (ConnectException e) {
            Log.w(TAG, "ConnectException error");
            e.printStackTrace();
            mErrorCode = Remote.DataState.TRANSFER_ERROR;
        } catch (SocketException e) {
            Log.w(TAG, "SocketException error");
            e.printStackTrace();
            mErrorCode = Remote.DataState.TRANSFER_ERROR;
        } catch (IOException e) {
            Log.w(TAG, "IOException error");
            e.printStackTrace();
            mErrorCode = Remote.DataState.TRANSFER_ERROR;
        } catch (Exception e) {
            Log.w(TAG, "Exception error");
            e.printStackTrace();
            mErrorCode = Remote.DataState.TRANSFER_ERROR;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return responseCode;
    }

    /**
     * Copies the file in chunks of at most 1 MiB, sizing each read by available(). A 2.5 MiB file
     * is sent as 1 MiB, 1 MiB and 0.5 MiB; then available() gives 0, a read of length 0 returns 0
     * and the loop ends. I/O errors are only logged, so sendPost still writes the closing
     * delimiter.
     */
    private void writeStream(OutputStream out, File file) {
        FileInputStream in = null;
        long totalMemory = 0;
        try {
            // Heap and runtime memory figures are logged in KiB for diagnostics and do not affect
            // the copy.
            android.util.Log.d(TAG, "NativeHeapAllocatedSize=" + Long.toString(Debug.getNativeHeapAllocatedSize() / 1024));
            android.util.Log.d(TAG, "NativeHeapFreeSize    =" + Long.toString(Debug.getNativeHeapFreeSize() / 1024));
            android.util.Log.d(TAG, "NativeHeapSize        =" + Long.toString(Debug.getNativeHeapSize() / 1024));
            android.util.Log.d(TAG, "freeMemory            =" + (Runtime.getRuntime().freeMemory() / 1024));
            android.util.Log.d(TAG, "maxMemory             =" + (Runtime.getRuntime().maxMemory() / 1024));
            android.util.Log.d(TAG, "totalMemory           =" + (Runtime.getRuntime().totalMemory() / 1024));

            in = new FileInputStream(file);
            int avail = in.available();
            final int BUF_SIZE = 1 * 1024 * 1024;
            // An empty file gives a zero-length buffer, the first read returns 0, and nothing is
            // written.
            int bufferSize = Math.min(avail, BUF_SIZE);
            byte[] buffer = new byte[bufferSize];

            // write stream
            int len = in.read(buffer, 0, bufferSize);

            while (len > 0) {
                out.write(buffer, 0, bufferSize);
                avail = in.available();
                bufferSize = Math.min(avail, BUF_SIZE);
                len = in.read(buffer, 0, bufferSize);
            }
            android.util.Log.d(TAG, "totalMemory=" + totalMemory);
        } catch (FileNotFoundException e) {
            Log.w("TransferHttpClient:", e.getMessage());
        } catch (IOException e) {
            Log.w("TransferHttpClient:", e.getMessage());
        } finally {
            // Close and the gc requests run only when the file was opened; a close failure is
            // ignored.
            if (in != null) {
                try {
                    in.close();
                    Log.d(TAG, "System.gc() called.");
                    System.gc();
                    System.gc();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    @Override
    protected String doInBackground(String... arg) {
        // This runs on the worker thread, so the listener's onComplete is also called there, with
        // true only for status 200; the task always returns null.
        if (arg.length > 0 && arg[0].equals(GET_VERSION)) {
            int responseCode = sendGet();

            // Handle response
            if (this.mBooleanListener != null) {
                this.mBooleanListener.onComplete(HTTP_RESULT_OK == responseCode);
            }
            return null;
        } else {

            int responseCode;

            // FILE_TYPE_BASE_FIRMWARE uploads by POST; any other type waits FIRM_START_DELAY and
            // then sends a GET to url.
            if (fileType == HdvcmManager.FileType.FILE_TYPE_BASE_FIRMWARE) {
                responseCode = sendPost();
            } else {
                // wait before starting firmware
                try {
                    Thread.sleep(FIRM_START_DELAY);
                } catch (InterruptedException e) {
                    // An interrupt only cuts the wait short; the GET is still sent.
                    e.printStackTrace();
                }

                responseCode = sendGet();
            }

            Remote.DataState state = Remote.DataState.TRANSFER_ERROR;
            // A 200 after the upload maps to TRANSFER_END and a 200 after the GET maps to
            // TRANSFER_FIRMWARE_START; any other code, such as 500, 0 or -1, reports mErrorCode.
            if (HTTP_RESULT_OK == responseCode) {

                if (fileType == HdvcmManager.FileType.FILE_TYPE_BASE_FIRMWARE) {
                    state = Remote.DataState.TRANSFER_END;
                } else {
                    state = Remote.DataState.TRANSFER_FIRMWARE_START;
                }
            } else {
                state = mErrorCode;
            }
            // The manager is notified from the worker thread, not the UI thread.
            HdvcmManager.getInstance().onDataTransferNotifiedForManager(state);

            return null;
        }
    }

    /**
     * Only the GET_VERSION path reads the listener, so it must be set before execute to receive
     * that result.
     */
    public void setListener(final BooleanResultListener booleanResultListener) {
        this.mBooleanListener = booleanResultListener;
    }

}
