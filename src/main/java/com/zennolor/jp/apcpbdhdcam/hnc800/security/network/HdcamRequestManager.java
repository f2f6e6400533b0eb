/*
 * Builds, sends and interprets HTTPS requests to an HD camera through one shared instance.
 * Commands go out in one of two forms: a form body with a JSON command posted to a camera CGI
 * (sendJsonRequest), or a CGI query with Basic credentials (sendCgiRequest). Both forms pass
 * through buildRequest, which uses the home-AP check to make the request either LAN
 * (followRedirects true, full URL) or non-LAN (followRedirects false, path only, forced POST);
 * configureRequest then sets timeouts and a retry strategy, and sendRequest hands the request to
 * HdcamConnectionManager. Responses given to analyzeResponse reach analyzeHdcamResponse, which
 * drives the keep-alive thread, handles per-command results and maps camera result codes to UI
 * errors. The busy counter and the keep-alive thread are state shared across all calls.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.network;

import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.ExtDeviceInfoTable.ExtDeviceInfoEntry;

import android.util.Base64;
import android.util.SparseArray;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.AppPreferences;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.camera.ScreenResult;
import com.zennolor.jp.apcpbdhdcam.security.controller.ConnectionEventHandler;
import com.zennolor.jp.apcpbdhdcam.security.util.AesCrypto;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class HdcamRequestManager {

    /**
     * Created eagerly when the class loads, so the constructor runs then and reads the app version
     * name from HdCameraManager at that moment.
     */
    private static HdcamRequestManager instance = new HdcamRequestManager();

    /**
     * Number of busy (result 1) replies counted by handleBusyResponse. It only grows there and
     * returns to zero only in resetRetryState, so once ten busy replies have been counted, every
     * further busy reply takes the limit path until a reset.
     */
    private int busyRetryCount;
    /**
     * Keyed by request type, not by request code: getRequestPath looks up types 0 and 1 here, and
     * any other type except 3 finds no entry and yields an empty path.
     */
    private final SparseArray<String> cgiPaths;
    /**
     * Keyed by web-API request code and read only when the request type is 3; several codes share
     * one CGI and differ only in method and parameters.
     */
    private final SparseArray<String> webApiPaths;
    /**
     * Set through setServerAddress; getServerAddress ignores it while the vendor SSID is
     * connected.
     */
    private String serverAddress;
    private boolean retryEnabled;
    /**
     * The current keep-alive thread, or null. updateKeepAlive and stopKeepAlive interrupt the old
     * thread before replacing or clearing it, so the field refers to at most one pending runnable.
     */
    private Thread keepAliveThread;
    /**
     * Holds the app version name and is used only as a label in the request log line of
     * sendRequest.
     */
    private String deviceId;
    // Session of the logged-in camera; cleared on disconnect.
    private String sessionId;
    /**
     * Without the MULTILINE flag, ^ matches only at the start of the text. The pattern therefore
     * removes just the first line when that line starts with '#', which is the timestamp comment
     * that Properties.store always writes first.
     */
    private static final Pattern commentLinePattern = Pattern.compile("^#.*\\n");

    /**
     * Set as the "retryHandler" attribute for non-LAN cancel/disconnect, polling and 10314
     * requests, so that a transport IOException ends those requests at once instead of being
     * retried.
     */
    private HttpRequestRetryHandler noRetryHandler = new HttpRequestRetryHandler() {
        public boolean retryRequest(IOException ex, int executionCount, HttpContext context) {
            CameraLogger.logTrace("Not retry.");
            return false;
        }
    };

    // Constructor
    private HdcamRequestManager() {

        cgiPaths = new SparseArray<String>();
        webApiPaths = new SparseArray<String>();
        serverAddress = null;
        retryEnabled = false;
        keepAliveThread = null;
        deviceId = null;

        // HD camera CGI
        cgiPaths.put(0, "/cgi-bin/camera_request.cgi");
        // Type 1 is the cancel CGI, used by cancelHdcam and cancelQuietly with request code -1.
        cgiPaths.put(1, "/cgi-bin/camera_cancel.cgi");

        // Brickcom Webapi
        // wifi.cgi
        webApiPaths.put(100001, "/cgi-bin/wifi.cgi");
        // 100001 and 100002 share wifi.cgi; on LAN getHttpMethod sends 100002 as GET and 100001 as
        // POST.
        webApiPaths.put(100002, "/cgi-bin/wifi.cgi");

        // videoRecord.cgi
        webApiPaths.put(100003, "/cgi-bin/videoRecord.cgi");

        // camprofile.cgi
        webApiPaths.put(100004, "/cgi-bin/camprofile.cgi");

        // channels.cgi
        webApiPaths.put(100005, "/cgi-bin/channels.cgi");
        webApiPaths.put(100006, "/cgi-bin/channels.cgi");

        // Codes are added out of numeric order; SparseArray keeps its keys sorted, so the order of
        // insertion has no effect on lookups.
        webApiPaths.put(100009, "/cgi-bin/camprofile.cgi");
        webApiPaths.put(100010, "/cgi-bin/camprofile.cgi");
        webApiPaths.put(100014, "/cgi-bin/camprofile.cgi");
        webApiPaths.put(100007, "/cgi-bin/videoRecord.cgi");
        webApiPaths.put(100011, "/cgi-bin/camprofile.cgi");
        webApiPaths.put(100012, "/cgi-bin/channels.cgi");
        webApiPaths.put(100013, "/cgi-bin/videoRecord.cgi");

        // channels.cgi
        webApiPaths.put(100016, "/cgi-bin/channels.cgi");
        webApiPaths.put(100017, "/cgi-bin/channels.cgi");

        webApiPaths.put(100015, "/cgi-bin/system.cgi");

        deviceId = HdCameraManager.getInstance().getAppVersionName();
    }

    private static class AcceptAllHostnameVerifier implements HostnameVerifier {

        public boolean verify(String hostname, SSLSession session) {
            return true;
        }

    }

    /**
     * Raised for failures while building or sending a request: a camera disconnect, a missing or
     * undecryptable password, encoding or JSON errors, or a LAN send that reports failure.
     */
    public static class HdcamRequestException extends Exception {
        public HdcamRequestException() {
            super();
        }

        public HdcamRequestException(String detailMessage) {
            super(detailMessage);
        }

        public HdcamRequestException(Throwable throwable) {
            super(throwable);
        }
    }

    /** No HD camera is selected, so its state cannot be read. */
    public static class HdcamStateException extends Exception {
        public HdcamStateException(String message) {
            super(message);
        }
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Caught here around isHomeApConnected: buildRequest turns it into HdcamRequestException,
     * isCameraConnected into false, and checkCommonError and analyzeHdcamResponse fall back to
     * treating the link as LAN.
     */
    public static class CameraDisconnectedException extends Exception {
        public CameraDisconnectedException() {
        }

        public CameraDisconnectedException(String message) {
            super(message);
        }
    }

    /**
     * On the setup screen the request is treated as LAN without asking the connection manager. Off
     * LAN, the method is forced to POST whatever defaultMethod says, and followRedirects is set to
     * the LAN flag. Every later step reads isFollowRedirects() as "this request is on LAN": to
     * choose a full URL or a bare path, the retry strategy and timeouts, the send call, and
     * whether keep-alive is updated.
     */
    private HttpRequest buildRequest(int requestCode, String tag, HttpRequest.HttpMethod defaultMethod) throws HdcamRequestException {

        HdcamConnectionManager manager = HdcamConnectionManager.getInstance();
        boolean isLan = true;
        if (!HdCameraManager.getInstance().isHdcamSetupScreen()) {
            try {
                isLan = manager.isHomeApConnected();
            } catch (CameraDisconnectedException e) {
                e.printStackTrace();
                throw new HdcamRequestException("HD Camera disconnected!");
            }
        }

        HttpRequest.HttpMethod method = !isLan ? HttpRequest.HttpMethod.POST : defaultMethod;

        HttpRequest request = new HttpRequest(requestCode, tag, method);
        request.setFollowRedirects(isLan);

        return request;
    }

    /**
     * Type 3 looks up the web-API table by request id. Every other type looks up the CGI table by
     * the type itself and ignores requestId; for example (0, 10022) gives camera_request.cgi and
     * (3, 100015) gives system.cgi.
     */
    public String getRequestPath(int requestType, int requestId) {
        if (requestType == 3) {
            return getWebApiPath(requestId);
        } else {
            return getCgiPath(requestType);
        }

    }

    public String getServerAddress() {

        HdcamConnectionManager manager = HdcamConnectionManager.getInstance();

        // While the phone is on the vendor SSID, the camera is reached at a fixed address whatever
        // setServerAddress stored. Otherwise an address that was never set yields an empty string,
        // and buildUrl then produces a URL with no host.
        if (manager.connectWifiSsid("KX-HNC800_Vendor")) {
            return "192.168.20.1";
        }
        else if(serverAddress == null)
            return new String();
        else
            return serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public void setRetryEnabled(boolean enabled) {
        retryEnabled = enabled;
    }

    public boolean getRetryEnabled() { return retryEnabled; }

    public static HdcamRequestManager getInstance() {
        return instance;
    }

    private String getScheme() {
        return "https";
    }

    private int getPort() {
        return 443;
    }

    /**
     * Interrupting wakes the runnable from its sleep, and it then ends without sending; clearing
     * the field lets the next connect response create a fresh thread.
     */
    public void stopKeepAlive() {
        if (keepAliveThread != null) {
            CameraLogger.logInfo("HDcamera KEEP ALIVE end.");
            keepAliveThread.interrupt();
            keepAliveThread = null;
        }
    }

    /**
     * prepareHomeScreen runs before selectTab so the home view is ready when the top tab is
     * selected.
     */
    private void startHomeScreen() {
        ViewManager.getInstance().prepareHomeScreen();
        ViewManager.getInstance().selectTab(UiEvent.START_HOMESECURITY_TOP);
    }

    public String buildUrl(int requestType, int requestId) {
        return getScheme() + "://" + getServerAddress() + ":" + getPort() + getRequestPath(requestType, requestId);
    }

    /**
     * An unknown id gives an empty string rather than null, so the concatenations in buildUrl and
     * in the send methods never insert the text "null".
     */
    private String getCgiPath(int requestId) {

        String path = cgiPaths.get(requestId);
        if (path == null) {
            return new String();
        } else {
            return path;
        }
    }

    private String getWebApiPath(int requestId) {

        String path = webApiPaths.get(requestId);
        if (path == null) {
            return new String();
        } else {
            return path;
        }
    }

    /**
     * Each instance sends at most one keep-alive (10313) after 15 quiet seconds and does not loop.
     * Repetition comes from analyzeHdcamResponse: every non-LAN response, including a successful
     * keep-alive reply, reaches updateKeepAlive, which interrupts this thread and starts a new
     * one. The 15 seconds therefore restart from the latest response.
     */
    private class KeepAliveRunnable implements Runnable {

        @Override
        public void run() {

            try {
                // An interrupt during the sleep, from a newer response or a stop, lands in the
                // empty catch, and the thread ends without sending.
                Thread.sleep(15000);
                // A camera number of -1 is treated throughout as no camera selected; in that case
                // nothing is sent.
                if(HdCameraManager.getInstance().getHdcamNumber() != (-1)) {
                    // If the send fails, the exception is only printed, and no further thread is
                    // scheduled from here.
                    sendJsonCommand(10313, (JSONObject)null);
                }
            } catch (InterruptedException e){
            } catch (HdcamRequestException e) {
                e.printStackTrace();
            }

            return;
        }
    }

    /**
     * Non-LAN requests get a buffer size derived from the MTU setting, the Viana retry strategy,
     * write and connect timeouts, and an Apache retry handler attribute. LAN requests get the
     * Hdcam strategy and read and connect timeouts. Cancel/disconnect are shortest at 2 s and the
     * two polls get 5 s. 10314 gets 4 s only on the non-LAN side; on LAN it falls to the 13 s
     * default. The request code must be final before this runs.
     */
    private void configureRequest(HttpRequest request) {

        HdCameraManager manager = HdCameraManager.getInstance();

        if(request.isFollowRedirects() == false) {
            request.setBufferSize(manager.getResolutionWidth(manager.getHdcamMtuSetting()));

            request.setRetryStrategy(new VianaRetryStrategy());

            switch (request.getRequestCode()) {
                case -1:
                case 10023:     // Disconnect Request
                    request.setWriteTimeout(2000);
                    request.setConnectTimeout(2000);
                    request.setAttribute("retryHandler", this.noRetryHandler);
                    break;
                case 10307:     // polling camera state
                case 10106:     // polling camera information
                    request.setWriteTimeout(5000);
                    request.setConnectTimeout(5000);
                    request.setAttribute("retryHandler", this.noRetryHandler);
                    break;
                case 10314:
                    request.setWriteTimeout(4000);
                    request.setConnectTimeout(4000);
                    request.setAttribute("retryHandler", this.noRetryHandler);
                    break;
                default:        // other request
                    request.setWriteTimeout(15000);
                    request.setConnectTimeout(15000);
                    // Apache's default handler retries failed transport attempts on its own (three
                    // times by default), in addition to the retry strategy set above.
                    request.setAttribute("retryHandler", new DefaultHttpRequestRetryHandler());
                    break;
            }
        } else {
            request.setRetryStrategy(new HdcamRetryStrategy());

            switch (request.getRequestCode()) {
                case -1:
                case 10023:     // Disconnect Request
                    request.setReadTimeout(2000);
                    request.setConnectTimeout(2000);
                    break;
                case 10307:     // polling camera state
                case 10106:     // polling camera information
                    request.setReadTimeout(5000);
                    request.setConnectTimeout(5000);
                    break;
                default:        // other request
                    request.setReadTimeout(13000);
                    request.setConnectTimeout(13000);
                    break;
            }
        }

        // Both are created anew for each request, and the factory is set exactly as
        // createSslSocketFactory returns it, including null.
        request.setSslSocketFactory(createSslSocketFactory());
        request.setHostnameVerifier(createHostnameVerifier());
    }

    /**
     * Web-API codes start at 100000, and only those get Basic credentials in sendCgiRequest; for
     * example 100015 gets them and 10022 would not.
     */
    private boolean isWebApiRequestCode(int requestId) {
        return requestId >= 100000;
    }

    /**
     * Send WEB API request with given CGI properties
     * @param requestCode the request code
     * @param params parameter of the CGI
     */
    private void sendCgiRequest(int requestType, int requestCode, Properties params) throws HdcamRequestException {

        HdcamConnectionManager manager = HdcamConnectionManager.getInstance();

        // Tagged "hdcam_brickcom", the string analyzeHdcamResponse matches to pick
        // checkBrickcomError. The method from getHttpMethod holds only on LAN, because
        // buildRequest replaces it with POST otherwise.
        HttpRequest request = buildRequest(requestCode, "hdcam_brickcom", getHttpMethod(requestCode));
        byte[] content = null;
        // A LAN request carries the full https URL; a non-LAN one carries only the CGI path.
        String uri = request.isFollowRedirects() ? buildUrl(requestType, requestCode) : getRequestPath(requestType, requestCode);
        String query;
        try {
            // A null Properties yields a null query, so no query string or body is added.
            // Otherwise the properties are turned into key=value pairs joined by '&'.
            query = propertiesToQuery(params);
        }
        catch(IOException ex) {
            throw new HdcamRequestException(ex);
        }

        // Make Header
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "text/html");
        headers.put("Content-type", "text/html");

        // Make body
        if (query != null) {
            // For GET, the query is appended to the URI and no body or Content-Length is set; for
            // POST, it becomes the UTF-8 body.
            if (request.getMethod() == HttpRequest.HttpMethod.GET) {
                uri += "?" + query;
            } else {
                try {
                    content = query.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new HdcamRequestException(e);
                }
            }
        }

        if (content != null) {
            headers.put("Content-Length", String.valueOf(content.length));
        }

        // Set the authorization header.
        String authorization = null;
        
        if (isWebApiRequestCode(requestCode)) {
            // Make basic credentials
            String mac = manager.getMacAddress();
            // Throws if no camera record or password is stored or if decryption fails, so in that
            // case the request is never sent.
            String password = getDecryptedPassword();
            authorization = "Basic " + Base64.encodeToString((mac + ":" + password).getBytes(), Base64.NO_WRAP);
        }

        request.setTag(uri);
        if (authorization != null) {
            headers.put("Authorization", authorization);
        }
        request.setHeaders(headers);
        if (content != null) {
            request.setBody(content);
        }
        // Reads the followRedirects flag and the request code, both final by now, to choose
        // timeouts, retry strategy and TLS settings.
        configureRequest(request);

        sendRequest(requestType, requestCode, request);
    }

    /**
     * A LAN request goes through sendHdcamRequest, and a false result becomes an exception. A
     * non-LAN request goes through sendExtDeviceRequest with its type and code, and no result is
     * checked here.
     */
    private void sendRequest(int requestType, int requestCode, HttpRequest request) throws HdcamRequestException {

        HdcamConnectionManager manager = HdcamConnectionManager.getInstance();

        // Request!
        CameraLogger.logInfo("[ExtDevice][" + deviceId + "] requestWebApi RequestType:" + requestType + " RequestCode:" + requestCode);
        if(request.isFollowRedirects()) {
            if(!manager.sendHdcamRequest(request)) {
                throw new HdcamRequestException("Web API request faild.");
            }
        } else {
            manager.sendExtDeviceRequest(requestType, requestCode, request, null);
        }
    }

    /**
     * Matters only for CGI requests on LAN, since buildRequest forces POST otherwise. The listed
     * codes use GET; every other code, including 100001 and 100014, uses POST.
     */
    private HttpRequest.HttpMethod getHttpMethod(int requestCode) {
        switch (requestCode) {
            case 100002:
            case 100003:
            case 100011:
            case 100012:
            case 100013:
            case 100015:
            case 100016:
                return HttpRequest.HttpMethod.GET;
            default:
                return HttpRequest.HttpMethod.POST;
        }
    }

    /**
     * Returns true only after it has reported an error. A negative response code gives error 15,
     * and any status outside 200–299 other than 406 gives error 7. A 406 or any 2xx counts as no
     * error; for example 401 gives 7 and 406 returns false.
     */
    private boolean checkBrickcomError(HttpRequest request) {
        ViewManager manager = ViewManager.getInstance();

        int errorId = 0;

        if (request.getResponseCode() < 0) {
            CameraLogger.logErrorTrace("[HDCAM] checkBrickcomCommonError " + "Network error!" + " ResponseCode:"+request.getResponseCode());
            errorId = 15;
        } else if (request.getResponseCode() == 406) {
            return false;
        } else if (request.getResponseCode() < 200 || request.getResponseCode() > 299) {
            errorId = 7;
        }else{
            return false;
        }

        manager.onHdcamCommonError(errorId);
        return true;
    }

    /**
     * Returns true once it has handled the response as an error and updated the UI, and false when
     * the caller should carry on. The checks run in order: transport failure, JSON parse, the
     * deregistration screen, then the result code. A later check is never reached once an earlier
     * one has returned.
     */
    private boolean checkCommonError(HttpRequest request) {
        ViewManager manager = ViewManager.getInstance();
        HdcamConnectionManager connectionManager = HdcamConnectionManager.getInstance();

        int errId = 0;

        int reqCode = request.getRequestCode();

        try {
            if (request.getResponseCode() < 0) {
                CameraLogger.logErrorTrace("[HDCAM] checkCommonError " + "Network error!" + " ResponseCode:"+request.getResponseCode());

                // For 10001 or 10015 over a relay, a failure while on the home AP opens the login
                // screen instead of the generic error. The same happens when the AP check itself
                // throws, since isLan keeps its default of true.
                if ((reqCode == 10001 || reqCode == 10015) && connectionManager.isRelayConnected()) {
                    boolean isLan = true;

                    try {
                        isLan = connectionManager.isHomeApConnected();
                    } catch (CameraDisconnectedException e) {
                        e.printStackTrace();
                    }

                    if (isLan) {
                        manager.showHdcamLogin(1);
                        return true;
                    }
                }

                errId = 15;
                manager.onHdcamCommonError(errId);

                return true;
            }
            // these requests are not checked for a JSON result
            if (reqCode == 10001 || reqCode == 10002 || reqCode == 10003) {
                return false;
            }

            JSONObject json = request.parseResponseJson();

            if (json == null) {
                CameraLogger.logErrorTrace("[HDCAM] checkCommonError " + "JSONObject is null!");

                // Same login fallback as for transport failures; otherwise a missing or
                // unparseable JSON body gives error 11.
                if ((reqCode == 10001 || reqCode == 10015) && connectionManager.isRelayConnected()) {
                    boolean isLan = true;

                    try {
                        isLan = connectionManager.isHomeApConnected();
                    } catch (CameraDisconnectedException e) {
                        e.printStackTrace();
                    }

                    if (isLan) {
                        manager.showHdcamLogin(1);
                        return true;
                    }
                }

                errId = 11;
                manager.onHdcamCommonError(errId);

                return true;
            }

            // getInt throws JSONException when "result" is missing or not numeric, and the outer
            // catch reports that as error 15.
            int resultCode = json.getInt("result");
            // While the deregistration view is shown, any reply other than result 0 with HTTP 200
            // switches to the deregistration selection, except for 10002 and 10022. Because this
            // check comes before the switch, result 2 there never reaches error 7.
            if (!(resultCode == 0 && request.getResponseCode() == 200) && request.getRequestCode() != 10002 && request.getRequestCode() != 10022 && manager.isHnc800DeregistrationShowing()) {
                manager.showHnc800DeregistrationSelect();
                return true;
            }

            switch (resultCode) {
                case 1:                         // Busy
                    // Retry-able.
                    CameraLogger.logInfo("[HDCAM] checkCommonError "
                            + "Result Err Busy. "
                            + "Request ID : " + reqCode
                            + " , result : "+ resultCode);

                    // A busy reply on a request that matches the brickcom tag breaks out of the
                    // switch and returns false. Other busy replies go through handleBusyResponse.
                    if(request.matchesUrl("hdcam_brickcom")) {
                        CameraLogger.logTrace("[HDCAM] checkCommonError " + "Brickcom Request.");
                        break;
                    }

                    handleBusyResponse(reqCode);

                    return true;
                case 2:                         // Failuer.
                    CameraLogger.logInfo("[HDCAM] checkCommonError "
                            + "Result Err Failuer. "
                            + "Request ID : " + reqCode
                            + " , result : "+ resultCode);

                    errId = 7;
                    manager.onHdcamCommonError(errId);
                    return true;
                case 10:                        // Unauthorized Access
                    CameraLogger.logInfo("[HDCAM] checkCommonError "
                            + "Result Err Unauthorized Access. "
                            + "Request ID : " + reqCode
                            + " , result : "+ resultCode);

                    errId = 8;
                    manager.onHdcamCommonError(errId);
                    return true;
                case 302:
                    HdCameraManager.getInstance().putExtra("HdcamMaxDeviceRegistered", true);
                    manager.selectTab(UiEvent.INITIAL_HDCAM);
                    return true;

                // When port forwarding is set, 602 falls out of the switch and counts as no error;
                // otherwise the response is consumed with no error shown.
                case 602:
                    if(HdCameraManager.getInstance().isHdcamPortForwardingSetting())
                        break;

                    return true;
                case 10000:         // Internal
                case 10001:
                case 10002:
                    CameraLogger.logInfo("[HDCAM] checkCommonError "
                            + "Result Err Internal. "
                            + "Request ID : " + reqCode
                            + " , result : "+ resultCode);

                    // A failed camera-info poll starts both polling timers again, so polling goes
                    // on after the error.
                    if(reqCode == 10106) {
                        ModelInterface.getInstance().startTimer(TIMER_TYPE.HDCAM_CAMERA_INFO_UPDATE);
                        ModelInterface.getInstance().startTimer(TIMER_TYPE.HDCAM_CAMERA_STATE_UPDATE);
                    }

                    // Every internal code except 10001 is folded into 10000: results 10000 and
                    // 10002 show error 12, and 10001 shows error 13.
                    if (resultCode != 10001) {
                        resultCode = 10000;     // change for message
                    }

                    switch (resultCode) {
                        case 10000:         // Internal
                            errId = 12;
                            break;
                        case 10001:
                            errId = 13;
                            break;
                    }

                    manager.onHdcamCommonError(errId);
                    return true;
                case 300:
                    CameraLogger.logInfo("[HDCAM] checkCommonError "
                            + "Result Err In Use Other. "
                            + "Request ID : " + reqCode
                            + " , result : "+ resultCode);
                    // On the HD camera screen, the user gets a dedicated message in place of
                    // common error 9.
                    if (ConnectionEventHandler.getInstance().getCurrentState().getScreenResult() == ScreenResult.HNC800_HD_CAMERA) {
                        manager.hideOnMainThread();
                        manager.showMessageResId(R.string.other_user_accessing);
                        return true;
                    } else {
                        errId = 9;
                        manager.onHdcamCommonError(errId);
                        return true;
                    }
            }

            // Result 0, busy from a brickcom-tagged request, and any result not listed above count
            // as no error.
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
            errId = 15;
            manager.onHdcamCommonError(errId);

            return true;
        }
    }

    /**
     * Called only for non-LAN responses. With no camera selected, it only stops the thread.
     * Connect (10022) always starts a fresh thread, and disconnect or cancel stops it. Any other
     * response restarts the thread only if one exists, so keep-alive runs only between a connect
     * and a disconnect. A new Thread is always made before start, since a Thread can be started
     * only once.
     */
    private void updateKeepAlive(int requestCode) {
        if(HdCameraManager.getInstance().getHdcamNumber()== (-1)) {
            if(keepAliveThread != null) {
                CameraLogger.logInfo("HDcamera KEEP ALIVE in DISCONNECTED.");
                keepAliveThread.interrupt();
                keepAliveThread = null;
            }

            return;
        }

        switch (requestCode) {
            case 10022:     // Connect Request
                if(keepAliveThread == null) {
                    keepAliveThread = new Thread(new KeepAliveRunnable());
                } else {
                    keepAliveThread.interrupt();
                    keepAliveThread = new Thread(new KeepAliveRunnable());
                }

                CameraLogger.logInfo("HDcamera KEEP ALIVE START!!");
                break;
            case 10023:     // Disconnect Request
            case -1:
                if(keepAliveThread != null) {
                    keepAliveThread.interrupt();
                    keepAliveThread = null;

                    CameraLogger.logInfo("HDcamera KEEP ALIVE STOP!!");
                }
                return;
            default:
                if(keepAliveThread == null)
                    return;

                keepAliveThread.interrupt();
                keepAliveThread = new Thread(new KeepAliveRunnable());
                break;
        }

        keepAliveThread.start();
    }

    /**
     * Starts the timer paired with a busy request code and returns true. For codes with no paired
     * timer it returns false, which handleBusyResponse reports as error 15.
     */
    private boolean startPollingTimer(int reqCode) {
        switch (reqCode) {
            case 10109:
                ModelInterface.getInstance().startTimer(TIMER_TYPE.HDCAM_GET_RC_DT_LST_INT);
                break;
            case 10110:
                ModelInterface.getInstance().startTimer(TIMER_TYPE.HDCAM_GET_RSLT_RC_DT_LST_INT);
                break;
            case 10112:
                ModelInterface.getInstance().startTimer(TIMER_TYPE.HDCAM_RMV_ALL_RC_DT_LST_INT);
                break;
            case 10113:
                ModelInterface.getInstance().startTimer(TIMER_TYPE.HDCAM_RMV_INDIV_RC_DT_LST_INT);
                break;
            case 10114:
                ModelInterface.getInstance().startTimer(TIMER_TYPE.HDCAM_GET_RSLT_RMV_RC_DT_LST_INT);
                break;
            case 10116:
                ModelInterface.getInstance().startTimer(TIMER_TYPE.HDCAM_GET_RC_LST_INT);
                break;
            case 10117:
                ModelInterface.getInstance().startTimer(TIMER_TYPE.HDCAM_GET_RSLT_RC_LST_INT);
                break;
            case 10119:
                ModelInterface.getInstance().startTimer(TIMER_TYPE.HDCAM_RMV_ALL_RC_LIST_INT);
                break;
            case 10120:
                ModelInterface.getInstance().startTimer(TIMER_TYPE.HDCAM_RMV_INDIV_RC_LIST_INT);
                break;
            case 10121:
                ModelInterface.getInstance().startTimer(TIMER_TYPE.HDCAM_GET_RSLT_RMV_RC_LST_INT);
                break;
            default:
                return false;
        }

        return true;
    }

    /**
     * Runs once the busy limit is exceeded. For the recording-date requests (10109, 10110) and
     * recording-list requests (10116, 10117), it sets the cached list in AppPreferences to null
     * and redraws the matching screen; other codes change nothing.
     */
    private void handleRetryLimitReached(int reqCode) {
        CameraLogger.logInfo("[HDCAM] doRetryReqestMaxAfter Request ID = " + reqCode);

        switch (reqCode) {
            case 10109:
            case 10110:
                AppPreferences.getInstance().recordingDateList = null;
                ViewManager.getInstance().updateScreen(ScreenId.HNC800_HDCAM_RECORDING_DATE_LIST);
                return;
            case 10116:
            case 10117:
                AppPreferences.getInstance().recordingList = null;
                ViewManager.getInstance().refreshScreen(ScreenId.HNC800_HDCAM_RECORDING_LIST);
                return;
            default:
                return;
        }
    }

    /**
     * A missing result defaults to 2, so only an explicit result 0 marks the camera as logged in.
     * A null response or an unparseable body leaves the flag unchanged.
     */
    private void handleConnectResponse(HttpRequest response) {
        if(response == null)
            return;

        JSONObject json = response.parseResponseJson();

        if(json == null)
            return;

        int result = json.optInt("result", 2);

        if(result != 0) {
            return;
        }

        HdcamConnectionManager manager2 = HdcamConnectionManager.getInstance();
        manager2.setHdcamLoggedIn(true);

        return;
    }

    /**
     * Example: the first busy reply makes the count 1 and, for 10109, starts the recording-date
     * timer. The eleventh busy reply (count 11) clears the cached list and shows error 6. A busy
     * code with no timer shows error 15 while under the limit. 10107 also gets hideOnMainThread on
     * every busy reply.
     */
    private void handleBusyResponse(int reqCode) {

        busyRetryCount++;
        if(busyRetryCount <= 10) {
            if(startPollingTimer(reqCode) != true) {
                CameraLogger.logErrorTrace("[HDCAM] checkBusy Request ID : " + reqCode + " is not a retry request");
                ViewManager.getInstance().onHdcamCommonError(15);
            } else {
                CameraLogger.logTrace("[HDCAM] checkBusy Request ID : " + reqCode + " , Count : " + busyRetryCount);
            }
        } else {
            handleRetryLimitReached(reqCode);
            ViewManager.getInstance().onHdcamCommonError(6);
        }

        if (reqCode == 10107)
            ViewManager.getInstance().hideOnMainThread();

        return;
    }

    /**
     * Reads data.fastReConnect from a connect reply with result 0 and stores it only while a
     * camera is selected. A missing data object or field is ignored.
     */
    private void handleFastReconnect(HttpRequest response) {
        if(response == null)
            return;

        JSONObject json = response.parseResponseJson();

        if(json == null)
            return;

        int result = json.optInt("result", 2);

        if(result != 0) {
            return;
        }

        try {
            JSONObject data = json.getJSONObject("data");

            boolean fastReconnect = data.getBoolean("fastReConnect");
            if(HdCameraManager.getInstance().getHdcamNumber() != (-1))
                HdCameraManager.getInstance().setFastReconnectDb(fastReconnect);
        } catch (JSONException e) {
            return;
        }
    }

    /**
     * Retry policy for LAN requests and base class of VianaRetryStrategy. shouldRetry both decides
     * whether to retry and sets the delay for the next attempt, and waitDelay then sleeps for that
     * delay. request, setDelay, getDelay, isWaiting and getExecutionTime are inherited from
     * WebApiRetryBase.
     */
    public static class HdcamRetryStrategy extends WebApiRetryBase {

        /**
         * Eleven entries, indexed by attemptCount - 1. The cap of 12 attempts in shouldRetry keeps
         * that index at 10 or below, so attempt 11 waits 10000 ms.
         */
        private static final int[] retryDelaysMs = { 500, 500, 500, 500, 1000, 1000, 2000, 4000, 6000, 8000, 10000 };
        /**
         * Covers the first three attempts of 10011–10014; after that, retryDelaysMs is used at the
         * same index.
         */
        private static final int[] brickcomRetryDelaysMs = { 1000, 4000, 8000 };

        /**
         * Applies, in order: the special rule for 10117, the list of excluded codes, the waiting
         * or response-code test, the disconnect check, the cap of 12 attempts,
         * isRetryByExecutionTime2, and finally the delay choice. Subclasses change the result
         * through the two overridable helpers.
         */
        @Override
        protected boolean shouldRetry() {
            HdCameraManager manager = HdCameraManager.getInstance();

            // 10117 gets its own rule first: at most 12 attempts, and an empty body is retried
            // after 20 s without any of the checks below.
            if(request.getRequestCode() == 10117) {
                if (request.getAttemptCount() >= 12) {
                    String message = "[HdcamWebApiRetry]Reached the upper limit. RequestCode:" + request.getRequestCode()
                            + " TryCount:" + request.getAttemptCount();
                    CameraLogger.logWarn(message);
                    return false;
                }

                if(request.getResponseBody() == null || request.getResponseBody().length == 0) {
                    String message = "[HdcamWebApiRetry]Waiting time is 20 seconds. RequestCode:" + request.getRequestCode();
                    CameraLogger.logInfo(message);
                    setDelay(20000);
                    return true;
                }
            }

            switch (request.getRequestCode()) {
                // Cancel (-1) and the two polling requests are never retried here.
                case -1:
                case 10106:
                case 10307:

                    // Excluded retry request
                    String message = "[HdcamWebApiRetry]Excluded retry request. RequestCode:" + request.getRequestCode();
                    CameraLogger.logTrace(message);
                    return false;
                // 10313 is logged as excluded, but it returns false only from the third attempt
                // on; earlier attempts fall through into the default checks.
                case 10313:
                    message = "[HdcamWebApiRetry]Excluded retry request. RequestCode:" + request.getRequestCode();
                    CameraLogger.logTrace(message);

                    if (request.getAttemptCount() >= 3)
                        return false;
                default:
                    // Get delay
                    if (!isWaiting() && !isRetryByResponseCode2()) {
                        return false;
                    }

                    // Off the setup screen, a camera number of -1 stops retries.
                    if(manager.isHdcamSetupScreen() != true && manager.getHdcamNumber() == (-1)) {
                        message = "[HdcamWebApiRetry]HD Camera disconnected!"
                                + " RequestCode:" + request.getRequestCode();
                        CameraLogger.logTrace(message);

                        return false;
                    }

                    if (request.getAttemptCount() >= 12) {
                        message = "[HdcamWebApiRetry]Reached the upper limit. RequestCode:" + request.getRequestCode() +
                                " TryCount:" + request.getAttemptCount();
                        CameraLogger.logWarn(message);
                        return false;
                    }

                    // In this class the check ends retries from the third attempt on, so
                    // attemptCount is 1 or 2 when the delay is chosen; the Viana override allows
                    // more attempts.
                    if (!isRetryByExecutionTime2()) {
                        message = "[HdcamWebApiRetry]Retry abort. ExecutionTime:" + getExecutionTime();
                        CameraLogger.logWarn(message);
                        return false;
                    }

                    switch (request.getRequestCode()) {
                        case 10011:
                        case 10012:
                        case 10013:
                        case 10014:
                            // use brickcom delay time
                            if (request.getAttemptCount() <= brickcomRetryDelaysMs.length) {
                                setDelay(brickcomRetryDelaysMs[request.getAttemptCount() - 1]);
                            }
                            else {
                                setDelay(retryDelaysMs[request.getAttemptCount() - 1]);
                            }
                            break;
                        default:
                            // use http request retry delay time
                            setDelay(retryDelaysMs[request.getAttemptCount() - 1]);
                            break;
                    }
                    break;
            }

            return true;
        }

        /**
         * -8 is retried only when no body arrived, and -1 and -4 through -7 are always retried.
         * Any other code, including every HTTP status, is not retried.
         */
        protected boolean isRetryByResponseCode2() {
            String message = "[HdcamWebApiRetry]isRetryByResponseCode() ResponseCode:" + request.getResponseCode();
            CameraLogger.logTrace(message);

            switch (request.getResponseCode()) {
                case -8:
                    byte[] body = request.getResponseBody();
                    if (body == null || body.length <= 0) {
                        return true;
                    }
                    message = "[HdcamWebApiRetry]Body data is found. Not retry.";
                    break;
                case -6:
                case -7:
                case -4:
                case -5:
                case -1:
                    return true;

                default:
                    message = "[HdcamWebApiRetry]Excluded retry response code."
                            + " ResponseCode:" + request.getResponseCode()
                            + " RequestCode:" + request.getRequestCode();
                    break;
            }
            CameraLogger.logTrace(message);
            return false;
        }

        /**
         * Only the attempt count is checked here: both branches return false from the third
         * attempt on.
         */
        protected boolean isRetryByExecutionTime2() {
            String message = "[HdcamWebApiRetry]isRetryByExecutionTime()"
                    + " ExecutionTime:" + getExecutionTime();
            CameraLogger.logTrace(message);

            switch (request.getResponseCode()) {
                case -6:
                    if (request.getAttemptCount() >= 3) {
                        return false;
                    }
                    break;
                default:
                    if (request.getAttemptCount() >= 3) {
                        return false;
                    }
                    break;
            }
            return true;
        }

        /**
         * Sleeps for the delay chosen by shouldRetry. For 10011–10014 it then also blocks in
         * waitNetworkConnected before the next attempt. An interrupt during the sleep propagates
         * to the caller.
         */
        @Override
        public void waitDelay() throws InterruptedException {
            if (getDelay() != 0)
                Thread.sleep(getDelay());

            switch (request.getRequestCode()) {
                case 10011:
                case 10012:
                case 10013:
                case 10014:
                    HdcamConnectionManager manager = HdcamConnectionManager.getInstance();
                    manager.waitNetworkConnected();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Retry policy for non-LAN requests. It adds a gate before the base rules and overrides the
     * two helpers that the base shouldRetry calls, so the inherited flow runs with these
     * response-code and time limits.
     */
    public static class VianaRetryStrategy extends HdcamRetryStrategy {

        @Override
        protected boolean shouldRetry() {
            String message = null;

            // 10314 is capped at three attempts and skips the state gate; every other code is
            // retried only while getVianaState() returns 2.
            if(request.getRequestCode() == 10314) {
                if (request.getAttemptCount() >= 3) {
                    message = "[HdcamWebApiRetry]Reached the upper limit. RequestCode:" + request.getRequestCode() +
                            " TryCount:" + request.getAttemptCount();
                    CameraLogger.logWarn(message);
                    return false;
                }
            } else {
                HdcamConnectionManager manager = HdcamConnectionManager.getInstance();
                final int vianaState = manager.getVianaState();
                if (vianaState != 2) {
                    message = "[HdcamWebApiRetry]Retry abort. in viana state is " + vianaState;
                    CameraLogger.logWarn(message);
                    return false;
                }
            }

            return super.shouldRetry();
        }

        /**
         * Only -1 and -7 are retried; unlike the base class, -8 never is.
         */
        @Override
        protected boolean isRetryByResponseCode2() {
            String message = null;

            switch (request.getResponseCode()) {
                case -7:
                case -1:
                    return true;
                default:
                    message = "[HdcamWebApiRetry]Excluded retry response code."
                            + " ResponseCode:" + request.getResponseCode()
                            + " RequestCode:" + request.getRequestCode();
                    CameraLogger.logTrace(message);
                    return false;
            }
        }

        /**
         * Limits by elapsed time: no retry at or after 28 s. Between 8 s and 28 s, polling codes
         * stop at 10 attempts and all others at 5. Under 8 s only the base cap of 12 applies. For
         * example, a 10022 on its 5th attempt stops at 9 s but continues at 6 s.
         */
        @Override
        protected boolean isRetryByExecutionTime2() {
            String message = "[HdcamWebApiRetry]isRetryByExecutionTime()"
                    + " ExecutionTime:" + getExecutionTime();
            CameraLogger.logTrace(message);

            if (getExecutionTime() >= 28000L) {
                return false;
            }
            if (getExecutionTime() >= 8000L) {
                switch (request.getRequestCode()) {
                    case 10106:
                    case 10307:
                        if (request.getAttemptCount() >= 10) {
                            return false;
                        }
                        break;
                    default:
                        if (request.getAttemptCount() >= 5) {
                            return false;
                        }
                        break;
                }
            }
            return true;
        }
    }

    /**
     * The steps run in this order: keep-alive update, cancel short-circuit, handling per request
     * code, then the setup-screen bypass and the error check for the request's group. The boolean
     * is handed back through analyzeResponse.
     */
    public boolean analyzeHdcamResponse(HttpRequest value) {
        ViewManager viewManager = ViewManager.getInstance();
        HdCameraManager hdcam = HdCameraManager.getInstance();
        HdcamConnectionManager connection = HdcamConnectionManager.getInstance();

        int reqCode = value.getRequestCode();
        ScreenId currentScreenId = ViewManager.getInstance().getScreenState();
        int hdcamConnectState = hdcam.getConnectState();

        CameraLogger.logInfo("[HDCAM] analyzeResponseHdcam"
                            + " RequestCode:" + reqCode
                            + " ViewKey:" + currentScreenId
                            + " hdcamConnectState:" + hdcamConnectState);

        boolean analyzeNormalResponse = true;
        // Only non-LAN requests drive keep-alive. A keep-alive reply whose result is not 0, or
        // that has no JSON, does not restart the thread.
        if (!value.isFollowRedirects()) {
            if (reqCode == 10313) {
                JSONObject json = value.parseResponseJson();
                final int result = json != null ? json.optInt("result", -1) : -1;
                analyzeNormalResponse = result == 0;
            }

            if (analyzeNormalResponse) {
                updateKeepAlive(reqCode);
            }
        }

        // The switch value is 0 unless a cancel was requested, so states 1 and 2 are tested only
        // during a cancel; in that case the connection is torn down and the response is skipped.
        switch (connection.isCancelRequested() ? hdcamConnectState : 0) {
            case 1:
            case 2:
                // viana cancel
                CameraLogger.logInfo("[HDCAM] viana cancel. Skip analyze response.");
                connection.executeDisconnect();
                viewManager.prepareHomeScreen();
                return false;
        }

        switch (reqCode) {
            // -1 is the request code used by cancelHdcam, cancelQuietly and requestStop.
            case -1: {
                boolean isLan;
                try {
                    isLan = connection.isHomeApConnected();
                } catch (CameraDisconnectedException e) {
                    e.printStackTrace();
                    // If the AP check throws, the link is treated as LAN, so the home screen is
                    // chosen instead of a Viana disconnect.
                    isLan = true;
                }

                // If a common error dialog is stacked, the view leaves it at once and the HD
                // camera state is reset, whatever the current screen.
                if (viewManager.isCommonErrorDialogStack()) {
                    CameraLogger.logInfo("[HDCAM] isCommonErrorDialogStack:true");
                    if (connection.isVianaConnected() && !isLan) {
                        connection.disconnectViana();
                    } else {
                        startHomeScreen();
                    }
                    hdcam.resetHdcamState();
                    return false;
                }

                // Outside the listed HMDECT screens, the cancel reply only resets state, and only
                // on the setup screen. On those screens the view moves to Viana disconnect or
                // home.
                if (currentScreenId != ScreenId.INITIAL_HMDECT
                        && currentScreenId != ScreenId.ABORT_HMDECT
                        && currentScreenId != ScreenId.DISCONNECT_HMDECT
                        && currentScreenId != ScreenId.BACK_HMDECT
                        && currentScreenId != ScreenId.EXIT_HMDECT) {
                    if (HdCameraManager.getInstance().isHdcamSetupScreen()) {
                        hdcam.resetHdcamState();
                    }
                    return false;
                }

                if (connection.isVianaConnected() && !isLan) {
                    CameraLogger.logInfo("[HDCAM] Viana disconnect.");
                    viewManager.selectTab(UiEvent.VIANA_DISCONNECT);
                } else {
                    CameraLogger.logInfo("[HDCAM] Start home.");
                    startHomeScreen();
                }
                hdcam.resetHdcamState();
                return false;
            }
            // Returns true only while the HD camera screen is shown, and skips every error check.
            case 10101:
                return ViewManager.getInstance().getScreenState() == ScreenId.HNC800_HD_CAMERA;
            case 10022:
                handleConnectResponse(value);
                handleFastReconnect(value);
                break;
            case 10023:
                HdcamConnectionManager.getInstance().setHdcamLoggedIn(false);
                return true;
            case 10313:
                // On LAN, analyzeNormalResponse stays true, so this returns false. For a non-LAN
                // request it returns true only when the keep-alive result was not 0.
                return !analyzeNormalResponse;
            case 10106:
            case 10307: {
                // A non-200 status or a non-zero result starts the timer for the same poll again
                // and returns false. A 200 reply with no JSON goes on to checkCommonError.
                if (value.getResponseCode() != 200) {
                    ModelInterface interfaceAndroid;
                    TIMER_TYPE hdcamTimerType;
                    if (reqCode == 10106) {
                        interfaceAndroid = ModelInterface.getInstance();
                        hdcamTimerType = TIMER_TYPE.HDCAM_CAMERA_INFO_UPDATE;
                    } else {
                        interfaceAndroid = ModelInterface.getInstance();
                        hdcamTimerType = TIMER_TYPE.HDCAM_CAMERA_STATE_UPDATE;
                    }
                    interfaceAndroid.startTimer(hdcamTimerType);
                    CameraLogger.logInfo("[HDCAM] polling network error.");
                    return false;
                }
                JSONObject json = value.parseResponseJson();
                if (json != null && json.optInt("result", -1) != 0) {
                    ModelInterface interfaceAndroid;
                    TIMER_TYPE hdcamTimerType;
                    if (reqCode == 10106) {
                        interfaceAndroid = ModelInterface.getInstance();
                        hdcamTimerType = TIMER_TYPE.HDCAM_CAMERA_INFO_UPDATE;
                    } else {
                        interfaceAndroid = ModelInterface.getInstance();
                        hdcamTimerType = TIMER_TYPE.HDCAM_CAMERA_STATE_UPDATE;
                    }
                    interfaceAndroid.startTimer(hdcamTimerType);
                    CameraLogger.logInfo("[HDCAM] polling HDcamera error.");
                    return false;
                }
            }
            break;
        }

        // On the setup screen, no error check runs and the response is accepted.
        if (HdCameraManager.getInstance().isHdcamSetupScreen()) {
            return true;
        }

        // The group tag decides which checker runs, and a request matching neither tag is accepted
        // as is. After an error on a non-LAN request, the keep-alive thread is stopped as well.
        if(value.matchesUrl("hdcam")) {
            if (checkCommonError(value)) {
                CameraLogger.logErrorTrace("[HDCAM] checkCommonError:true");

                if (!value.isFollowRedirects())
                    stopKeepAlive();

                return false;
            }
        } else if(value.matchesUrl("hdcam_brickcom")){
            if(checkBrickcomError(value)){
                CameraLogger.logErrorTrace("[HDCAM]  checkBrickcomCommonError: true "
                        + "request code: " + value.getRequestCode()
                        + " result code : " +value.getResponseCode());

                if (!value.isFollowRedirects())
                    stopKeepAlive();

                return false;
            }
        }

        return true;
    }

    /**
     * Uses only whether isHomeApConnected throws and ignores its boolean, so being off the home AP
     * still counts as connected.
     */
    private boolean isCameraConnected() {
        try {
            HdcamConnectionManager.getInstance().isHomeApConnected();
        } catch (final CameraDisconnectedException error) {
            return false;
        }
        return true;
    }

    /**
     * The password comes encrypted from the selected camera record. A null record, a null or empty
     * password, or a null decrypt result each throw before any request is sent.
     */
    private String getDecryptedPassword() throws HdcamRequestException {

        final HdCameraManager manager = HdCameraManager.getInstance();
        final ExtDeviceInfoEntry record = manager.getSelectedHdcamRecord();
        if (record == null || record.loginPassword == null || record.loginPassword.isEmpty()) {
            throw new HdcamRequestException("Password is null");
        }

        String result = AesCrypto.decrypt(record.loginPassword);
        if (result == null) {
            throw new HdcamRequestException("Password decrypt faild.");
        }
        return result;
    }

    // Sends a cancel request to the HD camera
    public void cancelHdcam() throws HdcamRequestException {
        // Type 1 selects camera_cancel.cgi, and for this type the body holds only sipnum.
        sendJsonRequest(1, -1, (JSONObject) null);
    }

    /**
     * Sends the same request as cancelHdcam, but logs a failure instead of throwing it.
     */
    public void cancelQuietly() {
        try {
            sendJsonRequest(1, -1, (JSONObject) null);
        } catch (HdcamRequestException e) {
            CameraLogger.logErrorTrace("Cancel Hdcam Exception: " + e.getMessage());
        }
    }

    /**
     * Type 2 sends only sipnum, with a Connection: close header added by sendJsonRequest.
     */
    public void requestStop() throws HdcamRequestException {
        sendJsonRequest(2, -1, (JSONObject) null);
    }

    /**
     * Afterwards handleBusyResponse counts busy replies from zero again, allowing up to ten timer
     * retries.
     */
    public void resetRetryState() {
        busyRetryCount = 0;
        setRetryEnabled(false);
    }

    /**
     * A null response returns true with no handling. The body is logged as UTF-8 text at trace
     * level before routing, and responses from any other group are accepted as is.
     */
    public boolean analyzeResponse(HttpRequest response) {

        CameraLogger.logTrace("[ExtDevice] analyzeResponse");

        if (response == null) {
            CameraLogger.logWarn("[ExtDevice] data is null");
            return true;
        }
        CameraLogger.logTrace("[ExtDevice] output response strings");
        CameraLogger.logTrace(response.decodeBody("UTF-8"));
        CameraLogger.logTrace("[ExtDevice] Group=" + response.getUrl());
        CameraLogger.logTrace("[ExtDevice] reqCode is " + response.getRequestCode());

        if (response.matchesUrl("hdcam") || response.matchesUrl("hdcam_brickcom")) {
            return analyzeHdcamResponse(response);
        }
        CameraLogger.logTrace("[ExtDevice] different groups");
        return true;
    }

    public HostnameVerifier createHostnameVerifier() {
        return new AcceptAllHostnameVerifier();
    }

    /**
     * Any setup exception is printed, and null is returned instead of being thrown.
     */
    public SSLSocketFactory createSslSocketFactory() {
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(keyStore, null);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagerFactory.getKeyManagers(), new TrustManager[] {
                    new X509TrustManager() {
                        @Override
                        public void checkClientTrusted(X509Certificate[] chain, String authType) {
                        }

                        @Override
                        public void checkServerTrusted(X509Certificate[] chain, String authType) {
                        }

                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            return new X509Certificate[0];
                        }
                    }
            }, null);

            return sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (KeyManagementException e) {
            e.printStackTrace();
            return null;
        } catch (KeyStoreException e) {
            e.printStackTrace();
            return null;
        } catch (CertificateException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Example: properties a=1 and b=2 become "a=1\nb=2\n" after the header line is removed, then
     * "a=1&b=2&", and finally "a=1&b=2". Values use properties-file escaping, not URL encoding. It
     * assumes "\n" line endings, and at least one property must be present, because with none the
     * string is empty and substring(0, -1) throws.
     */
    public String propertiesToQuery(Properties properties) throws IOException {
        String str;
        String query = propertiesToString(properties);
        if (query == null) {
            return null;
        } else {
            str = query.replaceAll("\n", "&");
            return str.substring(0, str.length() - 1);
        }
    }

    /**
     * null maps to null so that callers can tell "no parameters" apart from an empty query;
     * otherwise the stored text is returned without its leading comment line.
     */
    public String propertiesToString(Properties properties) throws IOException {
        if (properties == null) {
            return null;
        } else {
            StringWriter writer = new StringWriter();
            properties.store(writer, null);
            return commentLinePattern.matcher(writer.toString()).replaceAll("");
        }
    }

    /**
     * Type 3 routes the path through webApiPaths by requestId, and codes of 100000 and above also
     * get Basic credentials.
     */
    public void sendCgiCommand(int requestId, Properties properties) throws HdcamRequestException {
        sendCgiRequest(3, requestId, properties);
    }

    public void sendCommand(int requestId) throws HdcamRequestException {
        // No params: RequestBuilder receives null for the command parameters.
        sendJsonCommand(requestId, (JSONObject)null);
    }

    /**
     * Type 0 posts to camera_request.cgi, with params wrapped by RequestBuilder into the request
     * field of the body.
     */
    public void sendJsonCommand(int requestId, JSONObject params) throws HdcamRequestException {
        sendJsonRequest(0, requestId, params);
    }

    private void sendJsonRequest(int requestType, int requestCode, JSONObject params) throws HdcamRequestException {

        HdcamConnectionManager manager = HdcamConnectionManager.getInstance();

        // Always tagged "hdcam" and built as POST, so replies are checked by checkCommonError.
        HttpRequest request = buildRequest(requestCode, "hdcam", HttpRequest.HttpMethod.POST);

        // Checked even on the setup screen, where buildRequest skips its own connection check.
        if(!isCameraConnected()) {
            throw new HdcamRequestException("HD Camera disconnected.");
        }

        byte[] content = null;
        String uri = request.isFollowRedirects() ? buildUrl(requestType, requestCode) : getRequestPath(requestType, requestCode);

        // Set sipnum
        String sipnum = manager.getMacAddress();

        // Make body
        try {
            // For example, MAC "0011" with type 0 gives "sipnum=0011&request={...}", where the
            // JSON comes from RequestBuilder; other types send only "sipnum=0011".
            String body = "sipnum=" + sipnum;
            if(requestType == 0) {
                JSONObject jsonRequest = RequestBuilder.getInstance().buildRequestWithInHouse(requestCode, params);
                body += "&request=" + jsonRequest.toString();
            }
            content = body.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new HdcamRequestException(e);
        } catch (JSONException e) {
            throw new HdcamRequestException(e);
        }

        // Make Header
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "application/json");
        headers.put("Content-type", "application/json");

        if (content != null) {
            headers.put("Content-Length", String.valueOf(content.length));
        }
        // Only the stop request (type 2) asks the server to close the connection.
        if (requestType == 2) {
            headers.put("Connection", "close");
        }

        request.setTag(uri);
        request.setHeaders(headers);
        // The body is always set, even when it holds only sipnum.
        request.setBody(content);
        configureRequest(request);

        sendRequest(requestType, requestCode, request);
    }

}
