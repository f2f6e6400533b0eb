/*
 * Runs a singleton HTTP request pipeline for a base unit and an extension device. Public send
 * methods package each request as a HashMap record and push it onto a queue owned by one
 * background RequestThread, starting that thread if needed. The thread executes records one at a
 * time, either directly over HTTP/HTTPS on the home network or through the HTTPc switcher. It maps
 * failures to negative result codes, retries with delays, and reports results to
 * HdcamConnectionManager or to a per-record ResponseHandler. When the queue is idle, the thread
 * posts a delayed keep-alive through an Android Handler and waits on queueLock until onRequestDone
 * notifies it. pause() detaches and stops the thread, and the next send or resumeThread() creates
 * a new one.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.network;

import android.os.Handler;
import android.text.format.Time;

import com.zennolor.avc.cng.imageapp.HttpSwitch.HTTPcSwitcher;
import com.zennolor.avc.cng.imageapp.Httpc.HTTPcDefaultHttpClient;
import com.zennolor.avc.cng.imageapp.Httpc.HTTPcHttpGet;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HmdectRequester {

	/**
	 * Static record of which timeout and retry profile applyFastConnect last applied to an HTTPc
	 * client, so the params are rewritten only when the requested profile changes; clearing a
	 * client does not reset it.
	 */
	private static boolean fastConnectParam = false;
	/**
	 * Created eagerly at class initialization, so getInstance normally returns this object without
	 * building another.
	 */
	private static HmdectRequester instance = new HmdectRequester();

	/**
	 * Path that getCgiPath returns for request type 7; executeRequest also switches to the fast
	 * timeout profile for this type.
	 */
	private final String reconnectPath = "/cgi-bin/devm_reconnect.cgi";

	/**
	 * Bound to the Looper of the thread that constructs the singleton, so keepAliveTask runs there
	 * rather than on RequestThread.
	 */
	private Handler handler = new Handler();
	// 要求処理
	private RequestThread requestThread = null;
	/**
	 * Count of consecutive failed keep-alives while the connect state is 2 or 3. It is reset by a
	 * successful keep-alive, by sending any non-keep-alive request, and by pause().
	 */
	private int keepAliveErrors = 0;

	/**
	 * MTU handed to the HTTPc switcher whenever a switched client is built; changing it affects
	 * only clients created afterwards.
	 */
	private int mtu = 1280;
	// 排他制御
	private final Object lock = new Object();

	// コンストラクタ
    private HmdectRequester() {
    }

    //インスタンス取得
    public static synchronized HmdectRequester getInstance() {
        // Never true in the shown code, because the field is initialized statically and never
        // cleared.
        if (instance == null) {
            instance = new HmdectRequester();
        }
        return instance;
    }

    //リクエストスレッド開始
    private void startRequestThread() {

    	// すでに生成済み
        if (requestThread != null) return;

        // 要求処理スレッドを開始
        requestThread = new RequestThread();
        // running must be true before start() or the loop in run() exits at once; fastConnect is
        // cleared so the loop does not break before its first request.
        requestThread.running = true;
        requestThread.setFastConnect(false);

        requestThread.start();

        requestThread.setName("HmdectRequestThread");
    }

	/**
	 * 本体接続されているか否か
	 *
	 * @return
	 */
    private boolean isBaseUnitConnected() {
		// Connect states 5, 2 and 3 count as connected, and every other value counts as
		// disconnected. Example: state 3 with no remote hdcam connection gives true, while the
		// same state during a remote connection gives false because of the check below.
		boolean ret = false;
		switch (HdCameraManager.getInstance().getConnectTypeLog()) {
		case 5:	// 接続!!
		case 2:
		case 3:
			ret = true;
			break;
		default:
			ret = false;
			break;
		}
		// 本体接続中に拡張デバイスが接続された場合は本体未接続にする
		if( isExtDeviceConnected() )
		{
			CameraLogger.logTrace( "Ext device connection, change to the base unit unconnected." );
			ret = false;
		}

		return ret;
    }

	/**
	 * 外出先で拡張デバイス接続中であるか否か
	 *
	 * @return
	 */
    private boolean isExtDeviceConnected() {
    	// Reports only the connection manager's remote-hdcam flag; while it is set, sendRequest,
    	// cancel and abort discard base-unit requests.
    	HdcamConnectionManager connectionManager = HdcamConnectionManager.getInstance();

		// 外出先接続中の場合
    	return connectionManager.isRemoteHdcamConnection();
    }

    /**
     * Read only when an HTTPc route is next set up, so an existing switched client keeps the old
     * MTU.
     */
    public void setMtu(int mtu) {
    	this.mtu = mtu;
    }

    /**
     * 拡張デバイスへの接続要求送信
     *
     * @param requestType			要求種別
     * @param extDeviceReqType		拡張デバイス要求種別
     * @param requestCode			要求コード
     * @param webApiData			拡張デバイスとのリクエストデータ
     * @synchronized
     */
    public synchronized void sendExtDeviceRequest(int requestType, int extDeviceReqType, int requestCode, HttpRequest webApiData, UiEvent viewItem) {

        // 作業用
        HashMap<String, Object> tempRequestData = new HashMap<String, Object>();
        // Only type 9 is accepted. The throw happens before the try block, so the caller gets the
        // exception and no callback is sent.
        if( requestType != 9 ) {
        	throw new IllegalArgumentException("Request type is invalid. reqType:" + requestType);
        }
        // Type 9 records carry no "jsonObj"; run() reads "extDeviceReqType" and "WebAPIData" from
        // them instead.
        tempRequestData.put("request", requestType);
        tempRequestData.put("extDeviceReqType", extDeviceReqType);
        tempRequestData.put("WebAPIData", webApiData);
        tempRequestData.put("viewItem", viewItem);

        try {
			// 要求処理スレッド生成・起動依頼
        	startRequestThread();
			// 要求処理スレッドのキューに要求を追加
			requestThread.onRequestDone(tempRequestData, null);
			// Clears any pending pause flag so the loop keeps running, and drops a scheduled
			// keep-alive because real traffic is now queued.
			requestThread.setFastConnect(false);
			requestThread.cancelKeepAlive();

        } catch (Exception e) {
        	// Any failure while starting or queuing is reported once as response code -1 through
        	// the extension-device callback.
        	e.printStackTrace();
        	webApiData.setResponseCode(-1);
        	HdcamConnectionManager.getInstance().sendHttpRequestExtDeviceCallback(webApiData);
        }
    }

    /**
     * 要求処理指示
     *
     * @param requestType			要求種別
     * @param requestCode			要求コード（HTTP要求のみ）
     * @param jsonObj				送信データ（HTTP要求のみ）
     * @throws JSONException
     * @synchronized
     */
    public synchronized void sendRequest(int requestType, int requestCode, JSONObject jsonObj, UiEvent viewItem) throws JSONException {

    	// While an extension device is connected, the request is refused synchronously: the caller
    	// receives -1 through notifyHttpResult and nothing is queued.
    	if (isExtDeviceConnected()) {
			CameraLogger.logTrace("Request discarded. Ext device is in connection.");
			HdcamConnectionManager.getInstance().notifyHttpResult(-1, requestType, requestCode, null, viewItem);
    		return;
    	}

        // 作業用
        HashMap<String, Object> tempRequestData = new HashMap<String, Object>();
        // The record keeps the built JSON. The request code is later read back from it through
        // RequestBuilder.getRequest or getInt("request"), so buildRequest must embed the code.
        tempRequestData.put("request", requestType);

        RequestBuilder requestBuilder = new RequestBuilder();
       	tempRequestData.put("jsonObj", requestBuilder.buildRequest(requestCode, jsonObj));
        tempRequestData.put("viewItem", viewItem);//パラメータ保持

        // 通常要求の場合：結果確認要求(devm_confirm_result)も送信
        HashMap<String, Object> tempConfirmData = null;
        // A normal request (type 0) is paired with a type 1 confirm record that has the same code
        // and no data. Both go to the queue head in onRequestDone, request first, and polling
        // takes from the tail. Example: queue [X] becomes [C, R, X], so X is sent, then R, then
        // its confirm C.
        if( requestType == 0 ) {
            tempConfirmData = new HashMap<String, Object>();
            tempConfirmData.put("request", 1);
            tempConfirmData.put("jsonObj", requestBuilder.buildRequest(requestCode, null));
            tempConfirmData.put("viewItem", viewItem);//パラメータ保持
        }

        try {
			// 要求処理スレッド生成・起動依頼
        	startRequestThread();
			// 要求処理スレッドのキューに要求を追加
			requestThread.onRequestDone(tempRequestData, tempConfirmData);
			requestThread.setFastConnect(false);
			requestThread.cancelKeepAlive();

        } catch (Exception e) {
        	// Queuing failures reach the caller as -1; exceptions thrown while building the JSON
        	// above propagate instead.
        	HdcamConnectionManager.getInstance().notifyHttpResult(-1, requestType, requestCode, null, viewItem);
        }
    }

    /**
     * Queueの中に同じコマンドが存在するかどうかのチェック
     * @param type
     * @param code
     * @return true 重複している
     * @synchronized
     */
    public synchronized boolean isRequestQueued(int type, int code) {
    	// No thread means nothing can be queued, so the answer is false without creating one.
    	if( requestThread == null) return false;
    	return requestThread.isRequestQueued(type, code);
    }

	/**
	 * Wi-Fiの接続切り替え
	 *
	 * @param isHome true:宅内
	 * 				 false:宅外
	 * @return		成功/失敗
	 */
    public boolean switchConnection(boolean isHome) {

    	// Stays 0 when no switch is needed, so an already matching mode also counts as success.
    	int result = 0;
    	HTTPcSwitcher switcher = HTTPcSwitcher.getInstance();

    	int mode = switcher.isMode();
		// Going home from mode 1 first clears the source and destination addresses and then runs
		// execute(0). Leaving home from mode 0 runs execute(1). Any other combination does
		// nothing.
		if (isHome == true && mode == 1) {
			//接続状態設定を初期化
			switcher.setSrcAddress(null, 0);
			switcher.setDstAddress(null, 0);
			//接続状態に設定
			result = switcher.execute(0);
		} else if (isHome == false && mode == 0){
			//接続状態に設定
			result = switcher.execute(1);
		}

		// A switcher result of 0 means success; every other value maps to false.
		if (result == 0) {
			return true;
		}

		return false;
    }

    /**
     * 要求種別からCGIのパスに変換
     *
     * @param type	要求種別
     * @return		CGIパス
     */
	public String getCgiPath(int type) {
    	// Maps a request type to its CGI path. Types 0 and 8 share the same path, and any unlisted
    	// type, including 9, yields an empty string.
    	StringBuilder builder = new StringBuilder();
    	switch (type){
	    case 0:
	    	builder.append("/cgi-bin/devm_request.cgi");
	    	break;
	    case 2:
	    	builder.append("/cgi-bin/devm_cancel.cgi");
	    	break;
	    case 3:
	    	builder.append("/cgi-bin/devm_keepalive.cgi");
	    	break;
	    case 1:
	    	builder.append("/cgi-bin/devm_confirm_result.cgi");
	    	break;
	    case 4:
	    	builder.append("/cgi-bin/devm_ap_setting_done.cgi");
	    	break;
	    case 5:
	    	builder.append("/cgi-bin/devm_download.cgi");
	    	break;
	    case 6:
	    	builder.append("/cgi-bin/devm_abort.cgi");
	    	break;
	    case 7:
	    	builder.append(reconnectPath);
	    	break;
	    case 8:
	    	builder.append("/cgi-bin/devm_request.cgi");
	    	break;
    	}
    	return new String(builder);
    }

	/**
	 * スレッドポーズ
     * @synchronized
	 */
	public synchronized void pause() {
    	// Holds both this object's monitor and lock, so pause cannot interleave with sends,
    	// resumeThread or the other synchronized entry points.
    	CameraLogger.logVerbose("pauseThread");

    	// ロック開始
    	synchronized (lock) {

    		// Thread未生成
    		if (requestThread == null) return;

    		// スレッドが生きていない
    		if (!requestThread.isAlive()) return;

    		// Setting fastConnect makes the loop break at its next check, and cancelling the
    		// keep-alive stops the Handler from queuing into the thread being stopped.
    		requestThread.setFastConnect(true);
    		requestThread.cancelKeepAlive();

	    	// Thread生成のチェック
    		if(requestThread == null) return;

    		// Stops the loop and any retry, aborts the in-flight HTTP call, and clears the queue.
    		// The interrupt then wakes a queueLock wait or retry sleep so the thread can reach
    		// shutdownThread.
    		requestThread.running = false;
        	requestThread.retrying = false;
    		requestThread.abortRequest();
    		requestThread.interrupt();
    		// Once the field is null, dispatchResult on the old thread sees a stopped thread and
    		// suppresses most error results, and the next send starts a fresh thread.
    		requestThread = null;//停止したらすぐnull化する

    		// The sleep runs while both monitors are still held, so no new request can start a
    		// thread during those 100 ms.
    		keepAliveErrors = 0;
    		try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * スレッド再開: pause() で止めた要求スレッドを起こし直す
	 */
	public synchronized void resumeThread() {
		// Creates a new thread only when pause() has cleared the field; an existing thread is left
		// alone.
		synchronized (lock) {
			startRequestThread();
		}
	}

	/**
	 * キャンセル・終了要求(CANCEL)送信
     * @synchronized
	 */
	public synchronized void cancel() {
    	// Same refusal rule as sendRequest, but silent: no result is reported.
    	if (isExtDeviceConnected()) {
			CameraLogger.logTrace("Request discarded. Ext device is in connection.");
    		return;
    	}

		// pause() discards the queue and the in-flight request first. The CANCEL (type 2, code -1)
		// then runs on a newly created thread as the only queued item. Type 2 adds no confirm
		// record.
		pause();
		try {
			sendRequest(2, -1, null, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 異常終了要求(ABORT)送信
     * @synchronized
	 */
	public synchronized void abort() {
    	// Refused silently while an extension device is connected.
    	if (isExtDeviceConnected()) {
			CameraLogger.logTrace("Request discarded. Ext device is in connection.");
    		return;
    	}

		// Flow matches cancel() but sends type 6. Type 6 is not retried and still reports its
		// result when the original thread has been detached.
		pause();
		try {
			sendRequest(6, -1, null, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * MTUの取得
	 *
	 * @return MTU
	 */
    public int getMtu() {
    	// Read by both the base-unit and the extension-device switch setup paths.
    	return mtu;
    }

    /**
     * キューのクリア
     */
    public void clearQueue() {
    	// Without a thread there is no queue to clear.
    	if (requestThread == null) return;
		requestThread.clearQueue();
    }

    /**
     * 要求処理・応答処理を行う。HTTPシーケンスをControlする、スレッド。
     */
    private class RequestThread extends Thread {

    	/** HTTP-Post 送信用 */
        private HttpRequestBase currentRequest = null;
        /** HTTPクライアント */
        private HttpClient httpClient = null;
        /** メインループ走行フラグ */
        private boolean running = true;
        /** 要求キュー排他制御 */
        private final Object queueLock = new Object();
        /** 中断処理排他制御 */
        private final Object abortLock = new Object();

        /**
         * Set by pause(); checked once per loop pass after a record is obtained, so the polled
         * record is dropped without a result.
         */
        private boolean fastConnect = false;
        /**
         * When true, the next pass sends the same pendingRequest again after a delay instead of
         * polling the queue.
         */
        private boolean retrying = false;
        /**
         * Number of retries already scheduled for the current record. It selects the delay and is
         * capped by the limit in retryOrFail.
         */
        private int retryCount = 0;

        /**
         * Indexed by retryCount - 1, clamped to the table bounds. Example: retryCount 1 waits 500
         * ms, 5 waits 1000 ms, 8 waits 4000 ms, and 11 or more waits 10000 ms.
         */
        private final int[] retryDelays = { 500, 500, 500, 500, 1000, 1000,
        		2000, 4000, 6000, 8000, 10000 };
        // アクティブ/次の要求
        private int requestType = -1;
        /**
         * Code of the record being processed, reset to -1 before each poll and used in log lines
         * and for type 9.
         */
        private int requestCode = -1;
        private UiEvent viewItem = null;
        private int extDeviceReqType = -1;
        /**
         * Extension-device request currently in progress; it is read again on retries and returned
         * through returnExtDeviceData.
         */
        private HttpRequest webApiData = null;
        /**
         * Record currently being processed. The previous record's map is cleared before the next
         * poll, which is why lastRequest is stored as a clone.
         */
        private HashMap<String, Object>	pendingRequest = null;
        /**
         * Last type 0 record that returned result 0, kept so redoIfSameRequest can resend it when
         * its confirm answers 10000 or 10002.
         */
        private HashMap<String, Object>	lastRequest = null;
        // 送受信時刻
        private Time sendTime = new Time();
        /**
         * Both times are captured for each attempt, so the retry time budget and keep-alive
         * scheduling measure from the latest send, not the first.
         */
        private Time receiveTime = new Time();
        // 停止中
        private boolean stopped = false;

        /**
         * Each RequestThread owns its own queue, so pause() discards pending records along with
         * the thread.
         */
        private RequestQueue requestQueue = new RequestQueue();
        private RequestBuilder requestBuilder = new RequestBuilder();

        /**
         * Kind of the current client: 1 is direct home, 2 is switched base unit, 3 is extension
         * device, and -1 means none yet. A mismatch forces the client to be rebuilt.
         */
        private int clientType = -1;
        /**
         * Connect timeout last applied to the extension-device client, compared on each type 9
         * send to decide whether new params are needed.
         */
        private int timeoutMs = 0;

        // インナークラス
        private class RequestQueue {
        	// 要求キュー
            private LinkedList<HashMap<String, Object>> requests = new LinkedList<HashMap<String, Object>>();

            /**
             * リクエストがあるか否か
             *
             * @return true 有り
             * @synchronized
             */
            private synchronized boolean hasRequests() {
            	// Returns false only for an empty list.
            	return requests.size() == 0 ? false : true;
            }

            /**
             * 指定したリクエストがキューの中にいるか確認する
             *
             * @param type		要求種別
             * @param code		要求コード
             * @return			true 待機中
             * @synchronized
             */
            private synchronized boolean containsRequest(int type, int code) {

                // Matches records by type and by the code stored in their JSON. Extension-device
                // records have no JSONObject and are skipped, as are records whose JSON cannot be
                // read.
                if (requests.size() == 0) {
                	CameraLogger.logTrace("Queueにアイテム無し");
                    return false;
                }

                // Index access on a LinkedList is linear per step, but the 20-entry cap bounds the
                // total work.
                for (int i = 0; i < requests.size(); i++) {
                	HashMap<String, Object> requestM = requests.get(i);
                	if (!(requestM.get("jsonObj") instanceof JSONObject)) {
                        continue;
                    }
                	try {
                		if(!(((Integer) requestM.get("request")).intValue() == type)) continue;
                		if(requestBuilder.getRequest((JSONObject) requestM.get("jsonObj")) == code) {
                			CameraLogger.logTrace("対象reqCode発見:" + code);
                			return true;
                		} else {
                			continue;
                		}
                	} catch (JSONException jsone) {
                		continue;
                	}
                }

                CameraLogger.logTrace("対象reqCode見つからず");
                return false;
            }

            /**
            * キューの先頭にリクエストを追加
            *
            * @param reqData
            * @return							true：成功
            * @synchronized
            */
            private synchronized boolean addFirst(HashMap<String, Object> reqData) {

            	// リクエスト数が20個以上のとき
            	if (requests.size() >= 20) {
            		// キューがいっぱいのときはキューに追加せず、呼び出し元で処理する
            		CameraLogger.logTrace(reqData +  "を追加しようとしましたがキューがいっぱいです。");
            		// At 20 entries the new record is rejected and the caller must report the
            		// failure.
            		CameraLogger.logErrorTrace("RequestQueue MAX = " + requests.size());
            		return false;
            	} else {
            		// キューへ追加
            		requests.addFirst(reqData);
            		CameraLogger.logTrace(reqData +  "をキューに追加しました。");
            		return true;
            	}
            }

            /**
             * キューから1つのリクエストを取り出す。
             *
             * @return ひとつのリクエストデータ(キューの末尾から取り出す)
             */
            private synchronized HashMap<String, Object> pollRequest() {
                if (requests.size() == 0) {
                    return null;
                }
                // Taking from the tail is what makes addFirst behave as FIFO and addLast behave as
                // jump-the-line.
                HashMap<String, Object> reqData = requests.removeLast();
                CameraLogger.logTrace(reqData + "をキューから取り出しました。");
                return reqData;
            }

            /**
             * キューの末尾にリクエストを追加
             *
             * @param reqData
             * @return							true：成功
             * @synchronized
             */
            private synchronized boolean addLast(HashMap<String, Object> reqData) {

            	// リクエスト数が20個以上のとき
            	if (requests.size() >= 20) {
            		// キューがいっぱいのときはキューに追加せず、呼び出し元で処理する
            		CameraLogger.logTrace(reqData +  "を追加しようとしましたがキューがいっぱいです。");
            		// Same 20-entry cap as addFirst.
            		CameraLogger.logErrorTrace("RequestQueue MAX = " + requests.size());
            		return false;
            	} else {
            		// キューへ追加
            		requests.addLast(reqData);
            		CameraLogger.logTrace(reqData +  "をキューに追加しました。");
            		return true;
            	}
            }

            /**
             * キューのクリア
             * @synchronized
             */
            private synchronized void clear() {
            	// Used by abortRequest, clearQueue and shutdownThread; discarded records get no
            	// result.
            	requests.clear();
            }
        }

		/**
		 * スレッドメイン処理
		 */
        @Override
		public void run() {

            // Each pass either retries the current record, polls a new one, or waits. It then
            // handles the record on one of two paths: type 9 for the extension device, and
            // everything else for the base unit.
            CameraLogger.logInfo("Thread Start");
            logState(0);

			while (running) {
				// Retry delay: type 9 uses the client's own waitDelay, and other types sleep from
				// retryDelays. An interrupt skips straight back to the loop condition, which lets
				// pause() end the thread.
				if (retrying) {
					// 再送前の待機
					try {
						if (requestType == 9) {
							webApiData.getClient().waitDelay();
						} else {
							int idx = Math.max(0,
									Math.min(retryCount - 1,
											retryDelays.length - 1));
							CameraLogger.logTrace(retryDelays[idx] + " msec wait");
							Thread.sleep(retryDelays[idx]);
						}
					} catch (InterruptedException e) {
						continue;
					}

				} else {
					// Clears the previous record's identity before polling, so log lines and
					// dispatchResult do not mix up records.
					requestType = -1;
					requestCode = -1;
					viewItem = null;

					if (pendingRequest != null) {
						pendingRequest.clear();
					}

					// When the queue is empty, a keep-alive is scheduled and the thread waits up
					// to 20 s or until onRequestDone notifies it. It then goes back to the top to
					// poll again.
					pendingRequest = requestQueue.pollRequest();
					if (pendingRequest == null) {
						synchronized (queueLock) {
							try {
								scheduleKeepAlive();
								CameraLogger.logTrace("Queueが空の為、Waitします");
								queueLock.wait(20000);
							} catch (InterruptedException ie) {
								ie.printStackTrace();
							}
							continue;
						}
					}
				}

				// 通信スレッドの一時停止有りの場合は抜ける
				if (isFastConnect()) {
					break;
				}

				requestType = (Integer) pendingRequest.get("request");

				// Extension-device path. begin() and end() bracket one attempt on the request's
				// client. An IOException discards the HTTP client and forces a retry. Other
				// exceptions and null responses return an error code to the caller at once.
				if (requestType == 9) {
					extDeviceReqType = (Integer) pendingRequest.get(
							"extDeviceReqType");
					webApiData = (HttpRequest) pendingRequest
							.get("WebAPIData");
					requestCode = webApiData.getRequestCode();

					webApiData.getClient().begin();

					boolean isForceRetry = false;
					HttpResponse response = null;
					try {
						response = executeExtDeviceRequest();
					} catch (IOException e) {
						e.printStackTrace();

						clearHttpClient();

						CameraLogger
								.logWarn("catch IOException. isForceRetry:true");
						isForceRetry = true;
						response = null;

					} catch (Exception e) {
						// Non-IO failures are mapped by reportError and returned without a retry.
						reportError(e);
						returnExtDeviceData();
						continue;
					}

					if (!isForceRetry) {
						if (response == null) {
							CameraLogger
									.logErrorTrace("sendExtDeviceRequest response is null...");
							// A null response here means executeExtDeviceRequest stopped at a
							// check. The caller receives -1 and the client is dropped so the next
							// attempt rebuilds it.
							reportError(null);
							returnExtDeviceData();
							clearHttpClient();
							continue;
						}
						handleExtDeviceResponse(response);
					}

					webApiData.getClient().end();
					// The forced-retry flag goes to the client before runRetry, which decides
					// whether to retry; in the retry case the next pass waits through waitDelay.
					webApiData.getClient().setWaiting(isForceRetry);
					retrying = webApiData.getClient().runRetry(
							webApiData, false);
					if (retrying) {
						retryCount++;
						continue;
					}

					returnExtDeviceData();
					continue;
				}

				HttpResponse response;
				try {
					// The code must be readable from the record's JSON before sending; failure
					// reports -1 without any network call.
					requestCode = requestBuilder.getRequest((JSONObject) pendingRequest
							.get("jsonObj"));
				} catch (JSONException e) {
					handleFailure(pendingRequest, e);
					continue;
				}

				try {
					// Exceptions from the send are mapped to negative status codes in
					// handleFailure and then follow the normal retry rules.
					response = executeRequest(pendingRequest);
				} catch (Exception e) {
					handleFailure(pendingRequest, e);
					continue;
				}

				// executeRequest returns null when one of its checks fails. This counts as status
				// -1 and may be retried.
				if (response == null) {
					CameraLogger.logErrorTrace("sendRequest response is null...");
					handleFailure(pendingRequest, null);
					continue;
				}
				handleHttpResponse(response);
			}

			// Reached only after running is cleared or a pause break. It aborts the last request
			// and discards the client and queue.
			shutdownThread();

			CameraLogger.logInfo("Thread End");
		}

        /**
         * Values other than 0 and 1 log nothing.
         */
        private void logState(int state) {
        	switch (state) {
        	case 1:
				CameraLogger.logTrace("実行中...");
				break;
			case 0:
				CameraLogger.logTrace("待機中...");
				break;
        	}
        }
        
        /**
         * リクエスト送信
         *
         * @param reqData
         * @return
         */
        private HttpResponse executeRequest(HashMap<String, Object> reqData) throws Exception {
        	String url = null;
        	JSONObject jsonObj = null;
        	HdcamConnectionManager connectionManager = HdcamConnectionManager.getInstance();

    		// Returning null makes the caller record status -1 for this record.
    		if(!(reqData.get("request") instanceof Integer)){
            	CameraLogger.logErrorTrace("HashMap err!");
                return null;
            }

            int reqType = (Integer) reqData.get("request");
            url = getCgiPath(reqType);

        	if(reqData.get("jsonObj") instanceof JSONObject){
        		jsonObj = (JSONObject) reqData.get("jsonObj");
        	}

        	if(jsonObj == null) {
            	CameraLogger.logErrorTrace("jsonObj is null!");
                return null;
        	}

            // Stored in currentRequest before the host checks so abortRequest can cancel whatever
            // request is current.
            currentRequest = new HttpPost(url);

            String hostIPAddr = connectionManager.getLocalIpAddress();
            if (hostIPAddr == null) {
            	CameraLogger.logErrorTrace("hostIPAddr is null!");
                return null;
            }

            int port = connectionManager.getWifiPort();
            String scheme = "http";

            // jsonからリクエスト取得
            int request = requestBuilder.getRequest(jsonObj);
            // Special request codes need HTTPS. The flag has effect only on the home path, because
            // targetIsHttps and the scheme both require isHome.
            boolean isContainingPassword = RequestBuilder.isSpecialRequest(request);
            // canSend may join a via SSID as a side effect, and the loop below tries the same
            // SSIDs again.
            boolean isHome = canSend(reqType, request);

            HdCameraManager camera = HdCameraManager.getInstance();
            String vianaId = new String();
            // sipnumにvianaIdを付加するか否か
            boolean withVianaId = false;
            if (isHome == true) {
            	// For region 1 or above with a non-empty cached id, HTTPS is forced and "@id" is
            	// appended to sipnum. vianaId is assigned only when the region test passes.
            	if (camera.getRegionByBase() >= 1 && !(vianaId = camera.getVianaIdCached()).isEmpty()) {
            		isContainingPassword = true;
            		withVianaId = true;
            	}

				boolean connected = false;
				for (String ssid : HdCameraManager.getInstance().getViaSsidList(1)) {
					if (connectionManager.connectWifiSsid(ssid)) {
						connected = true;
						break;
					}
				}
            	// On a via SSID, codes 101 to 104 are sent without the "@id" suffix, but they keep
            	// HTTPS.
            	if (connected == true
            			&& (request == 101 || request == 102 || request == 103 || request == 104)) {
            		withVianaId = false;
            	}
            }

			// 初期設定中の為、無条件にhttps
			if (camera.getHdcamInitialSettingState() < 2) {
				isContainingPassword = true;
			}

			CameraLogger.logTrace("isContainingPassword:" + isContainingPassword + ", isHome:" + isHome + ", requestNo:" + request);

        	if (httpClient != null) {

                // An existing client whose registry has an "https" scheme is discarded when the
                // target is plain HTTP, and the reverse also holds. Example: a previous special
                // request followed by a keep-alive sent home rebuilds the client as HTTP.
                boolean targetIsHttps = isHome & isContainingPassword;
            	boolean currentIsHttps = isPrevHttps();
        		if ((currentIsHttps && !targetIsHttps) || (!currentIsHttps && targetIsHttps)) {

					CameraLogger.logTrace( "Switching Communication:" +
							(targetIsHttps ? "Http > Https" : "Https > Http"));

					clearHttpClient();
        		}
        	}

           	// An extension-device client (type 3) is never reused for base-unit traffic.
           	if (httpClient != null && (clientType != 1 && clientType != 2)) {
           		CameraLogger.logTrace("Clear HTTP Clinet. mHttpClinetType:" + clientType);
           		clearHttpClient();
           	}

           	// A relay drops any client and sends plain HTTP on the home path. Since clientType is
           	// set to 1 on that path, the next request also passes the check above.
           	if (connectionManager.isRelayActive()) {
                CameraLogger.logTrace("[Relay] clearHttpClient for Relay");
                clearHttpClient();
                isHome = true;
                isContainingPassword = false;
            }

            if (isHome) {

            	// Runs on every home send, including when an existing client is reused.
            	connectionManager.openUrlConnection(null);

            	// HTTPS always uses port 443 instead of the Wi-Fi port, and the same port goes
            	// into both the scheme and the HttpHost.
            	if (isContainingPassword) {
            		scheme = "https";
            		port = 443;
            	}

            	// A new home client gets 10 s connect and read timeouts. HTTP sockets go through
            	// ReuseAddressSocketFactory and HTTPS through TrustAllSslSocketFactory.
            	if (httpClient == null) {
					HttpParams httpParams = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
					HttpConnectionParams.setSoTimeout(httpParams, 10000);

					SchemeRegistry schemeRegistry = new SchemeRegistry();
					Scheme s;

					if (isContainingPassword) {
						KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
						trustStore.load(null, null);

						SSLSocketFactory sf = new TrustAllSslSocketFactory(trustStore);
						sf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);

						s = new Scheme(scheme, sf, port);
					} else {
						s = new Scheme(scheme, new ReuseAddressSocketFactory(), port);
					}
					schemeRegistry.register(s);

					clientType = 1;
					httpClient = new DefaultHttpClient(
							new ThreadSafeClientConnManager(httpParams, schemeRegistry), httpParams);
				}

            } else { //VIA HTTPC
            	if (httpClient == null) {
					HttpParams httpParams = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
					HttpConnectionParams.setSoTimeout(httpParams, 10000);

					SchemeRegistry schemeRegistry = new SchemeRegistry();
					Scheme s;

					s = new Scheme("http",
							PlainSocketFactory.getSocketFactory(), port);
					schemeRegistry.register(s);

					// The switched path requires viana state 2, except for types 6 and 7.
					// Returning here leaves no client, so the check runs again on the next
					// attempt.
					if (connectionManager.getVianaState() != 2 && reqType != 6 && reqType != 7) {
                		CameraLogger.logErrorTrace("viana is not connected!");
                		return null;
                	}

                	HTTPcSwitcher switcher = HTTPcSwitcher.getInstance();

                	// Only the first entry of each port array is used for the switch route.
                	int[] localPort = connectionManager.getLocalPorts();
                	int[] remotePort = connectionManager.getRemotePorts();

                	int ret0 = switcher.setSrcAddress(connectionManager.getLocalAddress(), localPort[0]);
                    CameraLogger.logTrace("switcher.setSrcAddress" + " localAddr=" + connectionManager.getLocalAddress() + " localPort=" + localPort[0] + " result is " + ret0);
                    int ret1 = switcher.setDstAddress(connectionManager.getRemoteAddress(), remotePort[0]);
                    CameraLogger.logTrace("switcher.setDstAddress" + " remoteAddr=" + connectionManager.getRemoteAddress() + " remotePort=" + remotePort[0] + " result is " + ret1);

                    // execute(1) selects the switched mode, as in switchConnection. The MTU is
                    // applied only when it returns 0, but the client is created either way.
                    int ret2 = switcher.execute(1);
        			CameraLogger.logInfo("switcher.execute result is " + ret2);

        			if(ret2 == 0){
                        try {
                        	switcher.setMtu(getMtu());
                        	CameraLogger.logTrace("switcher.setMtu SUCCESS:" + getMtu());
                		} catch (IllegalArgumentException e) {
                			CameraLogger.logErrorTrace("switcher.setMtu error");
                			return null;
                		} catch (IllegalStateException e) {
                			CameraLogger.logErrorTrace("switcher.setMtu error");
                			return null;
                		}
        			}

        			clientType = 2;
					httpClient = new HTTPcDefaultHttpClient(
							new ThreadSafeClientConnManager(httpParams, schemeRegistry), httpParams);
				}
            	scheme = "http";
            }

            // The host is the local base-unit address on either path; only the port and scheme
            // differ.
            HttpHost host = new HttpHost(hostIPAddr, port, scheme);

            // This local builder shadows the thread's field; both are used only for building and
            // parsing.
            RequestBuilder requestBuilder = new RequestBuilder();
            boolean fastRetry = false;

        	// KeepAlive TimeUpdate
            if(reqType == 3) {
            	CameraLogger.logTrace("KeepAlive time ReNew!");

            	jsonObj = requestBuilder.buildRequest(1001, requestBuilder.buildTimeOnly());
            // TimeUpdate
            } else if(reqType == 0) {
                // DEVICE_SET_TIME
                int reqCode = requestBuilder.getRequest(jsonObj);
                // Code 623 with setType 0 is rebuilt with fresh time settings for this send only.
                // Code 105 has a timestamp added to its data, or gets a time-only data object,
                // directly in the record's JSON.
                if (reqCode == 623) {
                	int setType = jsonObj.getJSONObject("data").getInt("setType");
                	if (setType == 0) {
                		CameraLogger.logTrace("DEVICE_SET_TIME ReNew!");
                		jsonObj = requestBuilder.buildRequest(
                    			623,
                    			requestBuilder.buildTimeSetting());
                	}
                } else if (reqCode == 105) {
                	JSONObject data = jsonObj.optJSONObject("data");
                	if (data != null) {
                		requestBuilder.addTimestamp(data);
                	} else {
                		jsonObj.put("data", requestBuilder.buildTimeOnly());
                	}
                }
                
            } else if (reqType == 7) {
                // Reconnect requests use the fast profile: 5 s timeouts and no automatic retries
                // on HTTPc clients.
                fastRetry = true;
            }
            
        	// Has an effect only on HTTPc clients, and only when the profile differs from the last
        	// one applied.
        	applyFastConnect(httpClient, fastRetry);

			// Real traffic resets the keep-alive error count, so only consecutive keep-alive
			// failures count.
			if (reqType != 3) {
				keepAliveErrors = 0;
			}

			// Body format is "sipnum=<mac>[@id]&request=<JSON indented by 4>", encoded as UTF-8.
			StringBuilder builder = new StringBuilder();
			builder.append("sipnum=");
			builder.append(connectionManager.getMacAddress());
			if(withVianaId) {
				builder.append("@");
				builder.append(vianaId);
			}
			builder.append("&request=");
			builder.append(jsonObj.toString(4));

            CameraLogger.logTrace("req is " + builder);
            CameraLogger.logTrace("path is " + url);

			StringEntity stringEntity = new StringEntity(
					builder.toString(), "UTF-8");

            // リクエストヘッダ
            ((HttpPost) currentRequest).setEntity(stringEntity);
            currentRequest.setHeader("Accept", "application/json");
            currentRequest.setHeader("Content-type", "application/json");

            // リクエストの実行
            sendTime.setToNow();
			// Local-time milliseconds used only for the duration log; sendTime itself is what the
			// retry and keep-alive checks read later.
			long firstTime = sendTime.toMillis(false);

            logState(1);
            CameraLogger.logTrace("[HttpHost] getHostName=" + host.getHostName() + " getPort=" + host.getPort());
            CameraLogger.logTrace("[HttpPost] getMethod=" + currentRequest.getMethod() + " getURI.getPath=" + currentRequest.getURI().getPath() + " getURI.getPort=" + currentRequest.getURI().getPort());
            CameraLogger.logInfo("execute type=" + reqType + " request=" + request);
			HttpResponse httpResponse = httpClient.execute(host, currentRequest);
			logState(0);

            receiveTime.setToNow();
			long secondTime = receiveTime.toMillis(false);

			// Reached only when execute returns normally; an exception leaves this method before
			// the unbind.
			HdcamConnectionManager.getInstance().unbindProcessNetwork();

			// Integer division logs whole seconds, so a 2500 ms exchange logs 2.
			CameraLogger.logInfo("execute time is " + (secondTime - firstTime) / 1000 + " sec");
			return httpResponse;
        }

        /**
         * 宅内(本体と直接)で送信するか否か
         *
         * @param reqType	要求種別
         * @param request	要求コード
         * @return			true：宅内
         */
        private boolean canSend(int reqType, int request) {
        	// AP-setting-done (type 4) always goes directly, with no SSID attempt.
        	if (reqType == 4) {
        		return true;
        	}

        	HdcamConnectionManager connectionManager = HdcamConnectionManager.getInstance();
        	boolean connected = false;
        	// Tries each via SSID in order and stops at the first that connects.
        	for (String ssid : HdCameraManager.getInstance().getViaSsidList(1)) {
        		if (connectionManager.connectWifiSsid(ssid)) {
        			connected = true;
        			break;
        		}
        	}

        	// On a via SSID, codes 101 to 104 go directly, and so do 5, 6 and 113 to 116 in secure
        	// mode. Everything else falls back to whether the home network is connected.
        	if (connected) {
        		if (request == 101 || request == 102 || request == 103) {
        			return true;
        		}
        		if (request == 104) {
        			return true;
        		}
        		if (HdCameraManager.getInstance().isSecureMode()
        				&& (request == 5 || request == 6 || request == 113 || request == 114 || request == 115 || request == 116)) {
        			return true;
        		}
        	}

        	return connectionManager.isHomeNetworkConnected();
        }
        
		/**
		 * レスポンス結果後処理、結果の出力を行う。
		 *
		 * @param resultCode			レスポンス結果
		 * @param requestType			要求種別
		 * @param requestCode 			要求コード（HTTP要求のみ）
		 * @param jsonObj				応答データ
		 * @param requestViewItem		カスタムデータ
		 * @param responseListener		コールバック
		 */
		private void dispatchResult(int resultCode, int requestType, int requestCode,
        					JSONObject jsonObj, UiEvent requestViewItem, ResponseHandler responseListener) {

			// 再送状態をリセット
    		retrying = false;
    		// Every delivered result ends the retry cycle for the current record.
    		retryCount = 0;

            // A null outer field means pause() detached this thread. Then only login/FW-update
            // results, abort and reconnect results, and successful 200 responses with a body still
            // reach the caller.
            if (requestThread == null) {
            	//要求処理スレッドが停止している場合

                if (HdCameraManager.getInstance().isLoginRequired() ||
					requestCode == 618 ||
					requestCode == 619) {
                	CameraLogger.logTrace("FWUpdate中もしくはFWUpdate関係のリクエストはThread停止中でも返却する");
                } else if( requestType == 6 || requestType == 7) {
                    CameraLogger.logTrace("Abort・高速再接続確認リクエストはThread停止中でも返却する");
                } else {

					if (resultCode != 200 || jsonObj == null) {
						CameraLogger.logTrace("Thread停止中の通信エラーは返却しない");

						return;
					}
				}
            }

            // A per-record listener takes precedence; without one the result goes to the
            // connection manager.
            if( responseListener != null ) {
            	responseListener.onResponse(resultCode, requestType, requestCode, jsonObj, requestViewItem);
            } else {
            	HdcamConnectionManager.getInstance().notifyHttpResult(resultCode, requestType, requestCode, jsonObj, requestViewItem);
            }
        }
        
        
        private void reportError(Exception aException) {

			int responseCode;
			if (aException != null) {
				aException.printStackTrace();
				// ClientProtocolException is an IOException, so it must be tested first to get -3.
				// Other IO failures give -7, and anything else or a null exception gives -1. These
				// codes differ from handleFailure's mapping.
				if (aException instanceof ClientProtocolException) {
					responseCode = -3;
				} else if (aException instanceof IOException) {
					responseCode = -7;
				} else {
					responseCode = -1;
				}
			} else {
				responseCode = -1;
			}

			// Written into the current extension request; returnExtDeviceData delivers it
			// afterwards.
			webApiData.setResponseCode(responseCode);
        }

        /**
         * 例外から結果コードを決めて応答処理を行う
         *
         * @param reqData
         * @param exception
         */
        private void handleFailure(HashMap<String, Object> reqData, Exception exception) {

        	int statusCode;
        	// The first matching type wins. Example: an UnknownHostException maps to -7, and a
        	// JSONException or a null exception maps to -1.
        	if (exception != null) {
        		exception.printStackTrace();
        		if (exception instanceof ConnectTimeoutException) {
        			statusCode = -2;
        		} else if (exception instanceof SocketTimeoutException) {
        			statusCode = -3;
        		} else if (exception instanceof NoHttpResponseException) {
        			statusCode = -4;
        		} else if (exception instanceof HttpException) {
        			statusCode = -5;
        		} else if (exception instanceof HttpHostConnectException) {
        			statusCode = -6;
        		} else if (exception instanceof UnknownHostException) {
        			statusCode = -7;
        		} else if (exception instanceof IllegalArgumentException) {
        			statusCode = -8;
        		} else {
        			statusCode = -1;
        		}
        	} else {
        		statusCode = -1;
        	}

        	// With no JSON, handleResponse treats the result as 1, so the status code alone
        	// decides between retrying and reporting.
        	handleResponse(reqData, statusCode, null);
        }

        /**
         * 要求をキューの先頭に追加し、スレッドを再開させる
         *
         * @param requestData
         * @param requestData2
         * @synchronized
         */
        private synchronized void onRequestDone(HashMap<String, Object> requestData, HashMap<String, Object> requestData2) {

        	// Runs on the caller's thread. Any failure handling below, including retry decisions,
        	// happens there rather than on RequestThread.
        	boolean success = false;
        	// 要求をキューに追加
        	if (requestData != null) {
        		if (requestQueue.addFirst(requestData)) {
        			success = true;
        		}
        	}

        	if (requestData2 != null) {
        		// With a confirm record present, success reflects only the confirm's insertion.
        		success = requestQueue.addFirst(requestData2);
        	}

        	// A rejected type 9 is returned through the extension callback as -1. Other types go
        	// through handleFailure, which does nothing when requestData is null.
        	if (!success) {
        		int request = -1;
        		if (requestData != null) {
        			request = (Integer) requestData.get("request");
        		}
        		if (request != 9) {
        			handleFailure(requestData, null);
        		} else {
					reportError(null);
					returnExtDeviceData();
        		}
        	}

        	try {
        		CameraLogger.logTrace("再開します");
        		// Wakes the loop if it is in its empty-queue wait; notifying while the thread is
        		// busy has no effect.
        		synchronized (queueLock) {
        			queueLock.notifyAll();
				}
        	} catch (Exception e) {
        	}
        }

        private void handleHttpResponse(HttpResponse httpResponse) {

            CameraLogger.logTrace(">>> Came the response! <<<");

            int statusCode = httpResponse.getStatusLine().getStatusCode();
            CameraLogger.logInfo("RequestType:" + requestType +
            									  "/RequestCode:" + requestCode +
            									  "/mRequestViewItem:" + viewItem +
            									  "/statusCode:" + statusCode);

            // For keep-alives, only the status code matters. The body is logged and consumed, and
            // null JSON is passed on.
            if( requestType == 3 ) {
            	try {
            		CameraLogger.logTrace("KeepAlive : " + EntityUtils.toString(httpResponse.getEntity()));
            	} catch (Exception e1) {
    			}

            	try {
            		httpResponse.getEntity().consumeContent();
            	} catch (IOException ie) {
            	}
            	// keep aliveのレスポンスはステータスコードだけ見る
            	// なので jsonObj は null
                handleResponse(pendingRequest, statusCode, null);
                return;
            }

            // 以下KeepAliveではない場合
            Header contentType = httpResponse.getEntity().getContentType();
            // A response without a content type counts as status -1 after its body is drained.
            if (contentType == null) {
                CameraLogger.logErrorTrace("Response ContentType is null");

                try {
    				httpResponse.getEntity().consumeContent();
    			} catch (IOException e3) {
    			}

                handleFailure(pendingRequest, null);
                return;
            }

            String contentTypeValue = contentType.getValue();
            CameraLogger.logTrace("ContentType:" + contentTypeValue);
            CameraLogger.logTrace("ContentLength:" + httpResponse.getEntity().getContentLength());

			JSONObject jsonResponse = null;
			Exception exception = null;
			try {
				// JSON bodies are parsed and passed on with the HTTP status.
				if (contentTypeValue.startsWith("application/json")) {

					String entityString = EntityUtils.toString(httpResponse
							.getEntity());

					jsonResponse = new JSONObject(entityString);
					CameraLogger.logTrace("response data: "
							+ jsonResponse.toString(4));

				} else if (contentTypeValue.startsWith("text/html")) {

					String entityString = EntityUtils.toString(httpResponse
							.getEntity());

					jsonResponse = new JSONObject(entityString);

					entityString = EntityUtils.toString(httpResponse
							.getEntity());
					CameraLogger.logTrace("response data: "
							+ jsonResponse.toString(4));

					httpResponse.getEntity().consumeContent();

					handleFailure(pendingRequest, null);
					return;
				} else {
					// Any other content type is read fully as bytes. It is wrapped as
					// {"result":0,"data":{"binary":bytes}} so it passes the result-0 success path.
					InputStream is = httpResponse.getEntity().getContent();

					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] readBuffer = new byte[1024];
					while (true) {
						int readLength = is.read(readBuffer);
						if (readLength <= 0) {
							break;
						}
						baos.write(readBuffer, 0, readLength);
					}
					byte[] binarybytes = baos.toByteArray();
					baos.close();
					is.close();

					JSONObject binaryMapper = new JSONObject();
					binaryMapper.put("binary", binarybytes);

					jsonResponse = new JSONObject();
					jsonResponse.put("result", 0);
					jsonResponse.put("data", binaryMapper);
				}

				httpResponse.getEntity().consumeContent();

				handleResponse(pendingRequest, statusCode, jsonResponse);
				return;

			} catch (JSONException e) {
				exception = e;
				try {
					httpResponse.getEntity().consumeContent();
				} catch (IOException e2) {
				}

			} catch (IOException e) {
				exception = e;

				try {
					httpResponse.getEntity().consumeContent();
				} catch (IOException ie) {
				}

				// IO and state errors while reading discard the client, and the next send builds a
				// new connection.
				clearHttpClient();

			} catch (IllegalStateException e) {
				exception = e;

				try {
					httpResponse.getEntity().consumeContent();
				} catch (IOException ie) {
				}

				clearHttpClient();
			}

			handleFailure(pendingRequest, exception);
        }

        /**
         * addLast places items at the tail, which is polled next. The confirm goes in first and
         * the request second, so the request is sent before its confirm, ahead of everything else
         * queued.
         */
        private synchronized boolean enqueueRequest(HashMap<String, Object> reqData, HashMap<String, Object> reqData2) {
            boolean success = false;

            if (reqData2 != null) {
                success = requestQueue.addLast(reqData2);
            }

            if (reqData != null) {
            	success = requestQueue.addLast(reqData);
            }

            return success;
        }

        /**
         * Resends the last successful type 0 request and a new confirm when a confirm answered
         * 10000 or 10002 for the same code. It returns false if there is no stored request, its
         * JSON cannot be read, or the code differs.
         */
        private boolean redoIfSameRequest(HashMap<String, Object> reqData, int requestCode) throws JSONException {
            int reqType;
            int reqCode;
			UiEvent viewItem = null;
			ResponseHandler listener = null;

            if (reqData == null) {
            	return false;
            }

            try {
            	reqType = (Integer) reqData.get("request");
                reqCode = requestBuilder.getRequest((JSONObject) reqData.get("jsonObj"));
            } catch (Exception e) {
            	e.printStackTrace();
            	return false;
            }

            if( reqData.containsKey("viewItem") ) {
				viewItem = (UiEvent) reqData.get("viewItem");
			}

			if (reqData.containsKey("listener")) {
				listener = (ResponseHandler) reqData.get("listener");
			}

			if (reqType != 0) {
				return false;
			}
			if (reqCode != requestCode) {
				return false;
			}
			
			// Code 311 is never resent this way, so its confirm result is delivered instead.
			if (reqCode == 311) {
				return false;
			}

			HashMap<String, Object> confirmData = new HashMap<String, Object>();
			confirmData.put("request", 1);
			confirmData.put("jsonObj", requestBuilder.buildRequest(reqCode, null));
			confirmData.put("viewItem", viewItem);
			confirmData.put("listener", listener);

			// Returns false if the queue is full, and the caller then delivers the confirm result
			// as is.
			boolean success = enqueueRequest(reqData, confirmData);

			return success;
        }

		/**
		 * Main decision point for base-unit results: retry, suppress, or dispatch to the caller. A
		 * JSON read error here is only logged.
		 */
		private void handleResponse(HashMap<String, Object> reqData,
				int statusCode, JSONObject jsonResponse) {

			if (reqData == null) {
				return;
			}

			try {
				int reqType = (Integer) reqData.get("request");
				int requestCode = ((JSONObject) reqData.get("jsonObj"))
						.getInt("request");

				UiEvent viewItem = null;
				if (reqData.containsKey("viewItem")) {
					viewItem = (UiEvent) reqData.get("viewItem");
				}

				ResponseHandler listener = null;
				if (reqData.containsKey("listener")) {
					listener = (ResponseHandler) reqData.get("listener");
				}

				// A missing body counts as result 1, which is the retry result for 200 responses.
				int result = jsonResponse != null ? jsonResponse
						.getInt("result") : 1;

				// Keep-alives in states 2 or 3 report only after 4 consecutive failures or when 28
				// s have passed since the send. Example: a third failure 10 s after sending stays
				// silent, and a fourth is dispatched. Successes are never reported.
				if (reqType == 3) {
					// KeepAliveは一定回数以上のエラーまたは一定時間経過でのみ結果を返す
					int cameraState = HdCameraManager.getInstance().getConnectTypeLog();
					if ((cameraState == 3)
							|| (cameraState == 2)) {
						if (statusCode != 200) {

							keepAliveErrors++;
							Time now = new Time();
							now.setToNow();
							long difftime = now.toMillis(false)
									- sendTime.toMillis(false);
							CameraLogger.logInfo("keepalive error count="
									+ keepAliveErrors + " diffTime="
									+ difftime);

							if ((keepAliveErrors >= 4)
									|| (difftime > 28000)) {

								dispatchResult(statusCode, reqType, requestCode,
										jsonResponse, viewItem, listener);
								return;
							}
						} else {
							keepAliveErrors = 0;
						}
					}
					return;
				} else if (reqType == 7) {
					dispatchResult(statusCode, reqType, requestCode, jsonResponse,
							viewItem, listener);
					return;
				}

				// A non-200 status goes to retryOrFail. On the EXIT and BACK screens it is
				// delivered immediately instead.
				if (statusCode != 200) {
					ScreenId currentScreen = ViewManager.getInstance().getCurrentScreen();
					if (currentScreen != ScreenId.EXIT_HMDECT
							&& currentScreen != ScreenId.BACK_HMDECT) {
						retryOrFail(reqData, statusCode, jsonResponse);
						return;
					}
				} else if (result == 10000
						|| result == 10002) {
					// Only confirm results can trigger a redo; if nothing is redone, the 10000 or
					// 10002 result is delivered.
					if (reqType == 1) {

						if (redoIfSameRequest(lastRequest, requestCode)) {
							CameraLogger.logInfo("redoRequest reqCode=" + requestCode);
							return;
						}
					}
				} else {
					switch (result) {
					// Result 0 ends retries. A type 0 request reports nothing itself and leaves
					// its confirm to deliver. Code 101 holds this thread for 6 s before the
					// confirm is sent.
					case 0:
						retrying = false;
						retryCount = 0;

						switch (reqType) {
						case 0:
							if (requestCode == 101) {
								CameraLogger.logTrace("6sec waiting...");
								Thread.sleep(6000);
								CameraLogger.logTrace("start");
							}
							// Cloned because the loop clears pendingRequest's map before the next
							// poll.
							lastRequest = (HashMap<String, Object>) reqData
									.clone();
							return;
						case 1:
						case 4:
						case 5:
						case 6:
						case 8:
							break;
						// A successful cancel holds the thread 1.5 s before delivering.
						case 2:
							Thread.sleep(1500);
							break;
						// Types not listed, such as 3, get no delivery on success.
						default:
							return;
						}

						break;
					// Result 1 goes through the retry rules; other non-zero results are delivered
					// as they are.
					case 1:

						retryOrFail(reqData, statusCode, jsonResponse);
						return;

					default:
						break;
					}
				}

				dispatchResult(statusCode, reqType, requestCode, jsonResponse,
						viewItem, listener);

			} catch (JSONException | InterruptedException e) {
				CameraLogger.logErrorTrace("e is " + e);
			}
		}

        private void retryOrFail(HashMap<String, Object> reqData, int statusCode, JSONObject jsonResponse) throws JSONException {

        	int reqType = (Integer) reqData.get("request");
            // The code is read directly from the record's "request" key. This is the same key that
            // getRequest is expected to read elsewhere.
            int requestCode = ((JSONObject) reqData.get("jsonObj")).getInt("request");

            int result = -1;
            if (jsonResponse != null) {
            	result = jsonResponse.getInt("result");
            }
            
			UiEvent viewItem = null;
        	if( reqData.containsKey("viewItem") ) {
        		viewItem = (UiEvent) reqData.get("viewItem");
			}

			ResponseHandler listener = null;
			if (reqData.containsKey("listener")) {
				listener = (ResponseHandler) reqData.get("listener");
			}

			CameraLogger.logInfo("### error! 要求種別:" + reqType
					+ " / リクエストコード:" + requestCode + " / リクエスト結果:" + statusCode
					+ " / VIEW_ITEM:" + viewItem + " / 親機状態:" + result + " / 繰り返し回数:"
					+ (retryCount + 1));

			// For 505, 512 and 746: a connected state ends the cycle without any delivery. Result
			// 500 is delivered at once. Result 1 retries without raising retryCount, so the delay
			// index stays the same.
			if (requestCode == 505
					|| requestCode == 512
					|| requestCode == 746) {
				if (HdCameraManager.getInstance().isConnectedState()) {
					retrying = false;
					retryCount = 0;
					return;
				}
				if (result == 500) {
					retrying = true;
					dispatchResult(statusCode, reqType, requestCode,
							jsonResponse, viewItem, listener);
					return;
				}
				if (result == 1) {
					retrying = true;
					return;
				}
			}

			if ((requestCode == 506 || requestCode == 513) && result == 500) {
				retrying = true;
				dispatchResult(statusCode, reqType, requestCode, jsonResponse,
						viewItem, listener);
				return;
			}

			int retry;
			// A 200 that reached this point, with result 1 or a 505/512/746 case, always asks for
			// a retry, limited only by the cap below.
			if (statusCode == 200) {
				retry = 1;
			} else {

				// Non-200 responses require an "inHouse" boolean in the request JSON. If it is
				// missing, the exception ends handling in handleResponse with no delivery.
				boolean inHouse = ((JSONObject) reqData.get("jsonObj")).getBoolean("inHouse");

				Time now = new Time();
				now.setToNow();
				long diffTime = now.toMillis(false) - sendTime.toMillis(false);

				// In-house, timeouts (-2, -3) stop once retryCount exceeds 1, giving 2 retries;
				// other errors stop after 3 retries.
				if (inHouse) {
					if ((statusCode == -2) || (statusCode == -3)) {
						retry = retryCount > 1 ? 0 : 1;
					} else {
						retry = retryCount > 2 ? 0 : 1;
					}
				} else {
					// Outside, the request stops when the last attempt took over 28 s, or over 8 s
					// once retryCount is past 4 (past 9 for code 311). Example: code 315, a 9 s
					// attempt and retryCount 5 stops.
					boolean stop = diffTime > 28000
							|| diffTime > 8000 && (requestCode == 315 ? retryCount > 4
									: requestCode == 311 ? retryCount > 9
											: retryCount > 4);
					retry = stop ? 0 : 1;
				}

				// Login/FW-update cases and aborts (type 6) never retry on non-200.
				if (HdCameraManager.getInstance().isLoginRequired() ||
						requestCode == 618 || requestCode == 619) {
					retry = 0;
				}

				if (reqType == 6) {
					retry = 0;
				}

				if (retry == 0) {
					CameraLogger.logInfo("<<Stop Retry!!>>inHouse:" + inHouse
							+ " count:" + retryCount + " diffTime:" + diffTime);
				}
			}

			// Eleven retries is the overall ceiling regardless of the rules above.
			if (retry != 0 && retryCount < 11) {
				retrying = true;
				retryCount++;
				return;
			}

			// リトライしない場合は応答を返す
			retrying = false;
			retryCount = 0;
			dispatchResult(statusCode, reqType, requestCode, jsonResponse,
					viewItem, listener);
        }

        /**
         * 拡張デバイスのレスポンス処理
         *
         * @param resposnse
         */
        private void handleExtDeviceResponse(HttpResponse resposnse) {

            CameraLogger.logTrace("[EXT_DEVICE]>>> Came the response! <<<");
            int statusCode = resposnse.getStatusLine().getStatusCode();
            // The HTTP status is stored first, so it is kept even if reading the body fails.
            webApiData.setResponseCode(statusCode);
            
            CameraLogger.logInfo("[EXT_DEVICE]RequestType:" + requestType +
                                                   "/extDeviceReqType:" + extDeviceReqType +
									  "/RequestCode:" + requestCode +
									  "/mRequestViewItem:" + viewItem +
									  "/statusCode:" + statusCode);

            Header contentType = resposnse.getEntity().getContentType();
            if( contentType == null ) {
                CameraLogger.logErrorTrace("[EXT_DEVICE]Response ContentType is null");

                try {
    				resposnse.getEntity().consumeContent();
    			} catch (IOException e3) {
    			}

                // This goes through handleFailure with the extension record, which has no JSON;
                // the loop then sends the stored status back through the extension callback.
                handleFailure(pendingRequest, null);
            } else {

                CameraLogger.logTrace("[EXT_DEVICE]ContentType:" + contentType.getValue());
                CameraLogger.logTrace("[EXT_DEVICE]ContentLength:" + resposnse.getEntity().getContentLength());

                Exception exception = null;
				try {
					// The body is stored as raw bytes whatever the content type.
					webApiData.setResponseBody(EntityUtils.toByteArray(resposnse
							.getEntity()));

					resposnse.getEntity().consumeContent();
					return;

				} catch (IOException e) {
					exception = e;

					try {
						resposnse.getEntity().consumeContent();
					} catch (IOException ie) {
					}

					// Read failures discard the client and overwrite the stored status with the
					// code from reportError.
					clearHttpClient();

				} catch (IllegalStateException e) {
					exception = e;

					try {
						resposnse.getEntity().consumeContent();
					} catch (IOException ie) {
					}

					clearHttpClient();
				}

                reportError(exception);
            }
        }

        /**
         * Non-HTTPc clients are left unchanged.
         */
        private void applyFastConnect(HttpClient httpC, boolean isRequestFast) {

        	if (!(httpC instanceof HTTPcDefaultHttpClient)) {
        		return;
        	}
        	
        	if (fastConnectParam == isRequestFast) return;
    		CameraLogger.logTrace("FastConnectParam : " + isRequestFast);
        	
        	fastConnectParam = isRequestFast;
        	
        	HTTPcDefaultHttpClient httpClient = (HTTPcDefaultHttpClient) httpC;
            HttpParams params = httpClient.getParams();

            // Fast mode uses 5 s timeouts with no automatic retries. Normal mode uses 10 s
            // timeouts with the default retry handler, which replaces any handler previously set
            // on the client.
            int timeout = isRequestFast ? 5000 : 10000;
			// 接続・応答待ちのタイムアウトを設定
			HttpConnectionParams.setConnectionTimeout(params, timeout);
			HttpConnectionParams.setSoTimeout(params, timeout);
			httpClient.setParams(params);
			
			// 再送対策
			HttpRequestRetryHandler requestRetryHandler = isRequestFast ? fastRetryHandler : new DefaultHttpRequestRetryHandler();
			httpClient.setHttpRequestRetryHandler(requestRetryHandler);
        }

        private void setFastConnect(boolean fastConnect) {
        	this.fastConnect = fastConnect;
        }
        
        /**
         * Refuses every automatic retry, so a failed reconnect attempt goes straight to the result
         * handling.
         */
        private HttpRequestRetryHandler fastRetryHandler = new HttpRequestRetryHandler () {
			@Override
			public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
				CameraLogger.logTrace("Retryしない");
				return false;
			}
        };
        
        private synchronized boolean isRequestQueued(int type, int code) {
        	// The queue field is never null in shown code, so this just delegates under the
        	// thread's monitor.
        	if( requestQueue == null ) return false;
        	return requestQueue.containsRequest(type, code);
        }

        
        private boolean isFastConnect() {
        	return fastConnect;
        }
        
        private void shutdownThread() {

			CameraLogger.logInfo("shutdown");
        	// Setting stopped under abortLock makes later abortRequest calls return without
        	// aborting.
        	synchronized (abortLock) {
				stopped = true;
				if (currentRequest != null) {
					CameraLogger.logTrace("mHttpPost.abort");
					currentRequest.abort();
					currentRequest = null;
				}
        	}

        	clearHttpClient();
        	requestQueue.clear();
        }

        private boolean sendKeepAlive() {

            try {
    			// Goes through the outer field. If pause() has detached this thread, or a newer
    			// one exists, the keep-alive targets that field's thread or is skipped.
    			if ((requestThread == null) || (requestThread.requestQueue == null))  {
    	        	CameraLogger.logTrace("Thread未生成");
    	        	return false;
    			}

        		// Queues a keep-alive (type 3, code 1001) only when the queue is empty;
        		// onRequestDone then wakes the loop.
        		if(!requestThread.requestQueue.hasRequests()) {

    	    		// hashMapインスタンス作成
    	            HashMap<String, Object> tempRequestData = new HashMap<String, Object>();
    	            tempRequestData.put("request", 3);

    	            RequestBuilder builder = new RequestBuilder();
		            tempRequestData.put("jsonObj", builder.buildRequest(1001, null));

		            // 要求処理スレッドのキューに要求を追加
		            requestThread.onRequestDone(tempRequestData, null);
		        	return true;
        		} else {
        			CameraLogger.logTrace("リクエストキューが空でないのでPushしない");
        			return false;
        		}
            } catch (Exception e) {
            	return false;
            }
        }

		/**
		 * True only when a client exists and its connection manager's registry contains an "https"
		 * scheme; each missing link logs why.
		 */
		private boolean isPrevHttps() {

			String message = null;
			do {
				if (httpClient == null) {
					message = "HttpClient is null";
					break;
				}

				ClientConnectionManager clientConnectionManager = httpClient
						.getConnectionManager();
				if (clientConnectionManager == null) {
					message = "ClientConnectionManager is null";
					break;
				}

				SchemeRegistry schemeRegistry = clientConnectionManager
						.getSchemeRegistry();
				if (schemeRegistry == null) {
					message = "SchemeRegistry is null";
					break;
				}

				Scheme schemeHttps = schemeRegistry.get("https");
				if (schemeHttps == null) {
					message = "HttpsScheme is null";
					break;
				}

				CameraLogger.logTrace("isPrevHttps:true");
				return true;
			} while (false);

			CameraLogger.logTrace(message);
			return false;
		}

        private void scheduleKeepAlive() {

			// No keep-alive is scheduled unless isBaseUnitConnected() is true.
			if (!isBaseUnitConnected()) {
				CameraLogger.logTrace("親機と切断中の為KeepAlive予約無し");
				return;
			}

			if (!requestQueue.hasRequests()) {

				CameraLogger.logTrace("次のリクエストが登録されていないのでKeepAliveを[予約]");
				Time now = new Time();
				now.setToNow();
				// Delay since the last send: up to 15 s gives 15000 minus the elapsed time, 15 to
				// 30 s gives 0, and over 30 s gives 7500. Example: a send 4 s ago waits 11 s.
				long delay = 0;
				long difftime = now.toMillis(false) - sendTime.toMillis(false);
				if (difftime > 15000) {
					CameraLogger.logTrace("KeepAlive force! difftime="
							+ difftime);
					if (difftime > 30000) {
						delay = 7500;
					}
				} else {
					delay = Math.max(
							0,
							15000
									- difftime);
				}

				// Each idle pass (at most every 20 s) posts again without removing earlier posts;
				// keepAliveTask rechecks the queue before sending.
				handler.postDelayed(keepAliveTask, delay);
			}
        }

        /**
         * KeepAlive
         */
        private Runnable keepAliveTask = new Runnable() {
        	public void run() {
				// Runs on the Handler's thread and repeats the connection and empty-queue checks,
				// because a real request may have been queued since the post.
				if (isBaseUnitConnected() && !requestQueue.hasRequests()) {
					CameraLogger.logTrace("次のリクエストが登録されていないのでKeepAliveを[登録]");
					sendKeepAlive();
				}
        	}
        };

        private void cancelKeepAlive() {
        	CameraLogger.logTrace("KeepAlive登録削除");
        	// Removes callbacks posted with the current thread's task; sendRequest,
        	// sendExtDeviceRequest and pause call this right after using the same field.
        	handler.removeCallbacks(requestThread.keepAliveTask);
        }

        /**
         * 拡張デバイスへのリクエスト送信
         *
         * @return
         */
        private HttpResponse executeExtDeviceRequest() throws IOException {

        	String url = null;
        	HdcamConnectionManager connectionManager = HdcamConnectionManager.getInstance();

        	// Single-pass block: each failed check stores an error message in url and breaks to
        	// the log-and-return-null tail.
        	do {
                if (webApiData == null) {
                	url = "[EXT_DEVICE]mWebApiData is null!";
                	break;
                }

                // Counted on every call, including retries, before any validation.
                webApiData.incrementAttempts();

                if (!webApiData.matchesUrl("hdcam")
					&& !webApiData.matchesUrl("hdcam_brickcom")) {
					url = "[EXT_DEVICE]Invalid group! Ext device group:" + webApiData.getUrl();
                	break;
                }

        		String hostName = connectionManager.getHdcamIpAddress();
        		if (hostName == null) {
        			url = "[EXT_DEVICE]hostIPAddr is null!";
        			break;
        		}

        		byte[] sendData = webApiData.getBody();

        		// The tag serves as the request URI, and the host and port come from the hdcam
        		// address and Wi-Fi port.
        		url = webApiData.getTag();
        		if (webApiData.getMethod() == HttpRequest.HttpMethod.GET) {
	        		CameraLogger.logTrace("[EXT_DEVICE] method is GET");
        			currentRequest = new HTTPcHttpGet(url);
        		} else {
	        		CameraLogger.logTrace("[EXT_DEVICE] method is POST");
	        		currentRequest = new HttpPost(url);
        		}

                CameraLogger.logTrace("[EXT_DEVICE]path is " + url);

                int port = connectionManager.getWifiPort();

                // A base-unit client (type 1 or 2) is discarded before extension traffic.
                if (httpClient != null && clientType != 3) {
                	CameraLogger.logTrace("[EXT_DEVICE]Clear HTTP Client.");

                	clearHttpClient();
                }


                // 初回作成
                if (httpClient == null) {

					// A new client needs viana state 2, unless this is code 10314 for the two
					// accepted groups.
					if (connectionManager.getVianaState() != 2
							&& !((webApiData.matchesUrl("hdcam")
							|| webApiData.matchesUrl("hdcam_brickcom"))
							&& (webApiData.getRequestCode() == 10314))) {
						String str = "viana is not connected!";
						CameraLogger.logErrorTrace(str);
						return null;
					}

					HttpParams httpParams = new BasicHttpParams();

					HTTPcSwitcher switcher = HTTPcSwitcher.getInstance();

					// Connect and socket timeouts come from the request itself; the connect
					// timeout is remembered so a later change can be detected.
					HttpConnectionParams.setConnectionTimeout(httpParams, webApiData.getConnectTimeout());
					HttpConnectionParams.setSoTimeout(httpParams, webApiData.getWriteTimeout());
					timeoutMs = webApiData.getConnectTimeout();
					SchemeRegistry schemeRegistry = new SchemeRegistry();
					Scheme s = new Scheme("http", PlainSocketFactory.getSocketFactory(), port);
					schemeRegistry.register(s);

					// With an hdcam relay, a plain DefaultHttpClient is used and the switcher is
					// not touched.
					if (connectionManager.isHdcamRelayActive()) {
						clientType = 3;
						httpClient = new DefaultHttpClient(
								new ThreadSafeClientConnManager(httpParams, schemeRegistry), httpParams);

					} else {
						int[] viaLocalPort = connectionManager.getLocalPorts();
						int[] viaRemotePort = connectionManager.getRemotePorts();

						int ret = switcher.setSrcAddress(connectionManager.getLocalAddress(), viaLocalPort[0]);
						CameraLogger.logTrace("[EXT_DEVICE]" + "switcher.setSrcAddress" + " localAddr=" + connectionManager.getLocalAddress() + " localPort=" + viaLocalPort[0] + " result is " + ret);
						int ret1 = switcher.setDstAddress(connectionManager.getRemoteAddress(), viaRemotePort[0]);
						CameraLogger.logTrace("[EXT_DEVICE]" + "switcher.setDstAddress" + " remoteAddr=" + connectionManager.getRemoteAddress() + " remotePort=" + viaRemotePort[0] + " result is " + ret1);

						// Runs execute(0) and then execute(1) to restart the switched route with
						// the new addresses; the MTU is set only if the second call returns 0.
						int ret2 = switcher.execute(0);
						CameraLogger.logInfo("[EXT_DEVICE]switcher.execute result is " + ret2);

						int ret3 = switcher.execute(1);
						CameraLogger.logInfo("[EXT_DEVICE]switcher.execute result is " + ret3);

						if (ret3 == 0) {
							try {
								switcher.setMtu(getMtu());
								CameraLogger.logTrace("[EXT_DEVICE]switcher.setMtu SUCCESS. MTU:" + getMtu());
							} catch (IllegalArgumentException e) {
								CameraLogger.logErrorTrace("[EXT_DEVICE]switcher.setMtu error");
								return null;
							} catch (IllegalStateException e) {
								CameraLogger.logErrorTrace("[EXT_DEVICE]switcher.setMtu error");
								return null;
							}
						}

						clientType = 3;
						httpClient = new HTTPcDefaultHttpClient(
								new ThreadSafeClientConnManager(httpParams, schemeRegistry), httpParams);
					}
				}

				// A different connect timeout replaces the client's params instead of rebuilding
				// the client. Example: a last value of 5000 and a new value of 10000 installs
				// fresh params with both new timeouts.
				if (timeoutMs != webApiData.getConnectTimeout()) {
					CameraLogger.logInfo("[EXT_DEVICE]" + "Clear HTTP Client." +
							" [Change timeout.]" +
							" Last time out ms:" + timeoutMs +
							" New time out ms:" + webApiData.getConnectTimeout());

					HttpParams httpParams = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParams, webApiData.getConnectTimeout());
					HttpConnectionParams.setSoTimeout(httpParams, webApiData.getWriteTimeout());

					if (httpClient instanceof HTTPcDefaultHttpClient) {
						HTTPcDefaultHttpClient httpClient = (HTTPcDefaultHttpClient) this.httpClient;
						httpClient.setParams(httpParams);
					} else {
						DefaultHttpClient httpClient = (DefaultHttpClient) this.httpClient;
						httpClient.setParams(httpParams);
					}
					timeoutMs = webApiData.getConnectTimeout();
				}

				HttpHost host = new HttpHost(hostName, port, "http");

                if (currentRequest instanceof HttpPost) {
                    StringEntity stringEntity = null;
                    // Body bytes are turned into a String with the platform charset and re-encoded
                    // as UTF-8; an empty or missing body sends an empty entity.
                    if( sendData != null && sendData.length != 0 ) {
                        CameraLogger.logTrace("[EXT_DEVICE]SendData is " + new String(sendData));
        				stringEntity = new StringEntity(new String(sendData), "UTF-8");
                    } else {
                        CameraLogger.logTrace("[EXT_DEVICE]SendData is null");
        				stringEntity = new StringEntity(new String(""), "UTF-8");
                    }

                    // リクエストヘッダ
                    ((HttpPost)currentRequest).setEntity(stringEntity);
                }

                CameraLogger.logTrace("[EXT_DEVICE]set headers");
                Map<String, String> headers = webApiData.getHeaders();
                if(headers!=null){
                	for (Map.Entry<String, String> header : headers.entrySet()) {
                		// DefaultHttpClientの場合はContent-Lengthヘッダを設定しない
                		if (header.getKey().equals("Content-Length") && (httpClient instanceof DefaultHttpClient)) {
	                    	continue;
                		}
                		currentRequest.setHeader(header.getKey(), header.getValue());
                		CameraLogger.logTrace("[EXT_DEVICE]" + header.toString());
                	}
                }

                // A per-request retry handler is applied only to HTTPc clients and stays on the
                // client for later requests.
                if ((httpClient instanceof HTTPcDefaultHttpClient) && webApiData.hasAttribute("retryHandler")) {
                    HTTPcDefaultHttpClient httpClient = (HTTPcDefaultHttpClient) this.httpClient;
                	httpClient.setHttpRequestRetryHandler((HttpRequestRetryHandler) webApiData.getAttribute("retryHandler"));
                }

                logState(1);
                CameraLogger.logTrace("[EXT_DEVICE][HttpHost] getHostName=" + host.getHostName() + " getPort=" + host.getPort());
                CameraLogger.logTrace("[EXT_DEVICE][HttpPost/HTTPcHttpGet] getMethod=" + currentRequest.getMethod() + " getURI.getPath=" + currentRequest.getURI().getPath() + " getURI.getPort=" + currentRequest.getURI().getPort());
                CameraLogger.logInfo("[EXT_DEVICE]execute type=" + requestType + " extDeviceReqType=" + extDeviceReqType + " request=" + requestCode);
				HttpResponse httpResponse = httpClient.execute(host, currentRequest);
				logState(0);

				return httpResponse;
        	} while (false);

        	CameraLogger.logErrorTrace(url);
            return null;
        }

        /**
         * Hands the request, with its stored status and body, back to the connection manager.
         */
        private void returnExtDeviceData() {
        	HdcamConnectionManager.getInstance().sendHttpRequestExtDeviceCallback(webApiData);
        }

        /**
         * リクエスト中断
         */
        public void abortRequest() {

        	// Called by pause() from another thread. abortLock keeps it from racing
        	// shutdownThread, and the queue is cleared even if shutdown already ran.
        	CameraLogger.logInfo("abort");

        	// Thread打ち切り・Queue削除の排他制御
        	synchronized (abortLock) {

	            // 既に中断処理がなされている場合
        		if (stopped) return;
				if (currentRequest != null) {
					CameraLogger.logTrace("mHttpPost.abort");
					currentRequest.abort();
				}
        	}

        	// キューのクリーンアップ
            requestQueue.clear();
    	}

		/**
		 * キューのクリア
		 */
    	public void clearQueue() {
    		// Pending records are dropped without any result being sent.
    		CameraLogger.logInfo("clearQueue");
    		requestQueue.clear();
    	}

    	/**
    	 * Shuts down the connection manager and, for HTTPc clients, the client itself, then nulls
    	 * the field so the next send builds a new client of the right type.
    	 */
    	public void clearHttpClient() {

    		CameraLogger.logInfo("clearHttpClient");

        	if (httpClient != null) {

    			ClientConnectionManager clientConnectionManager = httpClient.getConnectionManager();
				if (clientConnectionManager != null) {
					CameraLogger.logTrace("ClientConnectionManager.shutdown");
					clientConnectionManager.shutdown();
				}

    			if (httpClient instanceof HTTPcDefaultHttpClient) {
    				try {
    					CameraLogger.logInfo("HTTPcDefaultHttpClient.shutdown");
    					((HTTPcDefaultHttpClient) httpClient).shutdown();
    				} catch (Exception e) {
    					CameraLogger.logErrorTrace("HTTPcDefaultHttpClient.shutdown err:" + e);
    				}
    			}

    			CameraLogger.logTrace("mHttpClient = null");
    			httpClient = null;
        	}

    	}

    	/**
    	 * Creates sockets from its own TLS SSLContext rather than the parent's. Unconnected
    	 * sockets are marked SO_REUSEADDR before they are returned.
    	 */
    	public class TrustAllSslSocketFactory extends SSLSocketFactory {

    	    SSLContext _sctx;
    	    X509TrustManager _xtm = new X509TrustManager() {
    	        @Override
				public void checkClientTrusted(X509Certificate[] chain, String authType) {
    	        }
    	        @Override
				public void checkServerTrusted(X509Certificate[] chain, String authType) {
    	        }

    	        @Override
				public X509Certificate[] getAcceptedIssuers() {
					return null;
    	        }
    	    };

    	    public TrustAllSslSocketFactory(KeyStore truststore)
    	        throws NoSuchAlgorithmException, KeyManagementException,
    	        KeyStoreException, UnrecoverableKeyException {
    	        super(truststore);

    	        _sctx = SSLContext.getInstance("TLS");
    	        _sctx.init(null, new TrustManager[] { _xtm }, null);
    	    }

    	    @Override
			public Socket createSocket() throws IOException {
    	        // Unconnected sockets come from this class's own SSLContext factory, not the
    	        // parent's.
    	        Socket s = _sctx.getSocketFactory().createSocket();
    	        CameraLogger.logTrace("createSocket getReuseAddress()="
                        + s.getReuseAddress());
    	        s.setReuseAddress(true);
   	        	return s;
    	    }

    	    @Override
			public Socket createSocket(Socket socket, String host, int port,
                    boolean autoClose) throws IOException {
    	        // Layered sockets, wrapping an existing connection, also come from the TLS context
    	        // built in the constructor.
    	        return _sctx.getSocketFactory().createSocket(socket, host, port,
    	            autoClose);
    	    }
    	}
    	
    	/**
    	 * Delegates to the plain socket factory and sets SO_REUSEADDR on each socket it creates or
    	 * connects; it is used for plain HTTP home clients.
    	 */
    	private final class ReuseAddressSocketFactory implements SocketFactory {
    		PlainSocketFactory s = PlainSocketFactory.getSocketFactory();
    		 
    		ReuseAddressSocketFactory() {
    		 
    		}
    		
    		@Override
			public Socket connectSocket(Socket paramSocket, String paramString, int paramInt1, InetAddress paramInetAddress, int paramInt2, HttpParams paramHttpParams) throws IOException
			{
				// The delegate connects first, and the flag is set on the socket it returns.
				Socket socket = s.connectSocket(paramSocket, paramString, paramInt1, paramInetAddress, paramInt2, paramHttpParams);
				CameraLogger.logTrace("connectSocket getReuseAddress()="+ socket.getReuseAddress());
				socket.setReuseAddress(true);
				return socket;
			}

			@Override
			public Socket createSocket() throws IOException {
				Socket socket = s.createSocket();
				CameraLogger.logTrace("createSocket getReuseAddress()="+ socket.getReuseAddress());
				socket.setReuseAddress(true);
				return socket;
			}

			@Override
			public boolean isSecure(Socket paramSocket) {
				// Security status comes from the plain delegate.
				return s.isSecure(paramSocket);
			}
		}
    }
}
