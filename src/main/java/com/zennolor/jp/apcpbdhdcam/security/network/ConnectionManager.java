/*
 * Tracks the connection state of each base station, keyed by its vianaId, and drives that state
 * from incoming WebSocket messages. Entries live in a HashSet whose equality uses only vianaId, so
 * each id has at most one entry. updateConnectionState decides from each message whether to
 * disconnect, reconnect or mark a base connected. Reconnection always goes through
 * sendConnectRequest, which queues request code 30201. An accepted 30201 reply then reaches
 * connect. Disconnect paths report the change to ConnectionEventHandler and ViewManager only when
 * a base was actually connected before.
 */
package com.zennolor.jp.apcpbdhdcam.security.network;

import android.text.TextUtils;

import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.BaseUnitData;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.controller.ConnectionEventHandler;
import com.zennolor.jp.apcpbdhdcam.security.controller.NetworkState.Status2;
import com.zennolor.jp.apcpbdhdcam.security.notification.SecurityNotifier;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

class ConnectionManager {

	/**
	 * vianaId and connectionStatus.
	 */
	private Set<BaseConnection> connections = new HashSet<BaseConnection>();

	/**
	 * Equality and hash use only vianaId, so two entries with the same id are equal whatever their
	 * state.
	 */
	private static class BaseConnection {
		private enum ConnectionStatus {
			CONNECTED,
			DISCONNECTED,
		}

		private String vianaId;

		private ConnectionStatus state;
		public BaseConnection(String id) {
			state = ConnectionStatus.DISCONNECTED;
			vianaId = id;
		}
		public String getVianaId() {
			return vianaId;
		}
		public void setConnected() {
			state = ConnectionStatus.CONNECTED;
		}
		public void setDisconnected() {
			state = ConnectionStatus.DISCONNECTED;
		}
		public boolean isConnected() {
			return state == ConnectionStatus.CONNECTED;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (o == null || getClass() != o.getClass()) {
				return false;
			}
            BaseConnection that = (BaseConnection) o;
			if (vianaId != null ? !vianaId.equals(that.vianaId) : that.vianaId != null) {
				return false;
			}
			return true;
		}

		@Override
		public int hashCode() {
			int result = vianaId != null ? vianaId.hashCode() : 0;
			return result;
		}
	}

	/**
	 * Seeds the set with one disconnected entry per registered base that has a base number string;
	 * bases without one are skipped.
	 */
	ConnectionManager() {

		CameraLogger.logTrace("[BaseConnection]Create instance.");
		CameraSettings settings = CameraSettings.getInstance();
		for (BaseUnitData baseUnitData : ModelInterface.getInstance().getBaseInfos(true)) {
			String vianaId = settings.getBaseNumberString(baseUnitData.getId());
			if (vianaId == null) {
				continue;
			}
			replaceConnection(new BaseConnection(vianaId));
		}
	}

	/**
	 * HashSet.add keeps an existing equal element, so the old entry is removed first to make the
	 * new object, with its fresh DISCONNECTED state, the one stored.
	 */
	private BaseConnection replaceConnection(BaseConnection baseConnection) {
		connections.remove(baseConnection);
		connections.add(baseConnection);
		return baseConnection;
	}

	/**
	 * add returns false when an entry with the same vianaId already exists; the stored entry is
	 * then returned, so its state is kept and the argument is dropped.
	 */
	private BaseConnection getOrAddConnection(BaseConnection baseConnection) {
		if (connections.add(baseConnection)) {
			return baseConnection;
		}
		else {
			return findConnection(baseConnection.getVianaId());
		}
	}


	private void disconnectViana(String vianaId, boolean needsCameraSelectView,
			boolean isNeedBaseSelectView) {
		CameraLogger.logTrace("[BaseConnection]Disconnect [vianaId:" + vianaId + "]");
		// For an unknown id this is a detached, disconnected entry, so no events fire and the
		// remove below has nothing to take out.
		BaseConnection connection = findConnection(vianaId);
		// The previous state is read before it is reset, so notifications fire only on a real
		// connected-to-disconnected transition.
		boolean isConnected = connection.isConnected();
		connection.setDisconnected();
		if (isConnected) {
			ConnectionEventHandler.getInstance().onCameraNetworkStateChanged(vianaId,
					Status2.DISCONNECT);
			if (ViewManager.getInstance().isRegistered(vianaId)) {
				ViewManager.getInstance().notifyListenersResume();
			}
			// With both flags true the base-selection disconnect is sent; with only
			// needsCameraSelectView true ViewManager.notifyActivityCe is called instead.
			if (needsCameraSelectView) {
				if (isNeedBaseSelectView) {
					ConnectionEventHandler.getInstance().sendBsDisconnect(connection.getVianaId());
				}
				else {
					ViewManager.getInstance().notifyActivityCe();
				}
			}
		}
		synchronized (connections) {
			connections.remove(connection);
		}
	}

	/**
	 * Returns true only for a message whose WebSocket result is 0 and whose JSON carries a
	 * "response" or "notify" key.
	 */
	private boolean isResponseOrNotify(WebSocketMessage message) {
		if (message.getWebsocketResult() != 0) {
			return false;
		}
		JSONObject json = message.getRequestJson();
		if (json != null && (json.has("response") || json.has("notify"))) {
			return true;
		}
		else {
			return false;
		}
	}

	private void sendConnectRequest(String vianaId) {
		if (!NetworkController.getInstance().isWebSocketReady()) {
			CameraLogger.logTrace("WebSocket is not connected.");
			return;
		}
		// Skips sending when a 30201 request for this id is already queued, so repeated triggers
		// do not stack duplicate requests.
		if (NetworkController.getInstance().isRequestQueued(vianaId, 30201)) {
			CameraLogger.logTrace("has request queue.");
			return;
		}
		try {
			if (!findConnection(vianaId).isConnected()) {
				ConnectionEventHandler.getInstance().onCameraNetworkStateChanged(vianaId,
						Status2.CONNECTING);
			}
			// The result of syncing the registration id decides the shallSendAlert flag placed in
			// the device-info JSON.
			boolean shallSendAlert = SecurityNotifier.getInstance().syncRegistrationId(
					ModelInterface.getInstance().getAppContext(),
					CameraSettings.getInstance().getBaseVianaId(vianaId));
			ViewManager.getInstance().createRequestWithData(vianaId, 30201,
					NetworkJsonBuilder.getInstance().buildDeviceInfoJson(shallSendAlert, vianaId));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private boolean isConnectResultOk(WebSocketMessage message) {
		if (message.getRequestCode() == 30201) {
			JSONObject json = message.getRequestJson();
			if (json == null) {
				return false;
			}
			else {
				// A missing "result" defaults to 2 and so counts as a failure. For example
				// {"result":613} is accepted, while {} is rejected.
				int result = json.optInt("result", 2);
				if (result == 0
						|| result == 613
						|| result == 900) {
					return true;
				}
				else {
					return false;
				}
			}
		}
		else {
			return false;
		}
	}

	/**
	 * Connect to BaseStation with vianaId
	 */
	private void connect(String vianaId) {
		CameraLogger.logTrace("[BaseConnection]Connect [vianaId:" + vianaId + "]");
		// For an unknown id findConnection returns a detached entry. getOrAddConnection then adds
		// it to the set, so connect also registers new ids.
		BaseConnection connection = findConnection(vianaId);
		boolean isConnected = connection.isConnected();
		getOrAddConnection(connection).setConnected();
		// The activity message is shown only on the first transition to connected, not on repeated
		// 30201 replies.
		if (!isConnected) {
			ViewManager.getInstance().showActivityMessage(vianaId);
		}
	}

	/**
	 * BaseStatonに対して切断処理が必要なメッセージか判定
	 */
	private boolean needsDisconnect(WebSocketMessage message) {
		// Order matters here. Codes 31001 and 31002 always force a disconnect, whatever their
		// result. Otherwise a result of 0 keeps the connection. A failed 30004 is tolerated, and
		// any other failed message forces a disconnect.
		if (message.getRequestCode() == 31001
				|| message.getRequestCode() == 31002) {
			CameraLogger.logTrace("[BaseConnection]notify [notifyId:" + message.getRequestCode()
					+ "]");
			return true;
		}
		else if (message.getWebsocketResult() == 0) {
			return false;
		}
		else if (message.getRequestCode() == 30004) {
			CameraLogger.logTrace("[BaseConnection]request by push. [request:"
					+ message.getRequestCode() + "]");
			return false;
		}
		else {
			return true;
		}
	}

	/**
	 * Get {@link BaseConnection} with camera vianaId
	 */
	private BaseConnection findConnection(String vianaId) {
		// Linear scan; TextUtils.equals also matches two null ids. When nothing matches, a new
		// disconnected entry is returned without being added, so callers see isConnected false and
		// changes to it do not reach the set.
		for (BaseConnection connection : connections) {
			if (TextUtils.equals(connection.getVianaId(), vianaId)) {
				return connection;
			}
		}
		CameraLogger.logWarn("[BaseConnection]Invalid Viana ID. [" + vianaId + "]");
		return new BaseConnection(vianaId);
	}

	void disconnectAll() {
		// Read once before the loop, so every entry is judged by the same network value.
		final boolean isNetDisconnecting = NetworkController.getInstance().isNetworkConnecting();
		for (Iterator<BaseConnection> i = connections.iterator(); i.hasNext();) {
			BaseConnection connection = i.next();
			CameraLogger.logTrace("[BaseConnection]Disconnect [vianaId:" + connection.getVianaId()
					+ "]");
			boolean isConnected = connection.isConnected();
			connection.setDisconnected();
			if (isConnected) {
				ConnectionEventHandler.getInstance().onCameraNetworkStateChanged(
						connection.getVianaId(), Status2.DISCONNECT);
				if (ViewManager.getInstance().isRegistered(connection.getVianaId())) {
					ViewManager.getInstance().notifyListenersResume();
				}
				if (isNetDisconnecting) {
					ViewManager.getInstance().notifyActivityCe();
				}
			}
			// Removing through the iterator deletes entries safely during iteration; the set is
			// empty afterwards.
			i.remove();
		}
		// When isNetworkConnecting was false and ConnectionEventHandler is not in its Hnc800
		// state, ViewManager.notifyActivityCe is called once here instead of once per connection.
		if (!isNetDisconnecting && !ConnectionEventHandler.getInstance().isHnc800State()) {
			CameraLogger.logTrace("Network change?");
			ViewManager.getInstance().notifyActivityCe();
		}
	}

	/**
	 * WebSocketからのメッセージを元にアプリの接続状態を更新する
	 */
	void updateConnectionState(WebSocketMessage message) {
		// Messages without a device id are ignored, because every branch below looks up the
		// connection by that id.
		if (message == null || message.getDeviceId() == null || message.getDeviceId().isEmpty()) {
			CameraLogger.logTrace("[BaseConnection]updateConnectionState data not found.");
			return;
		}
		if (findConnection(message.getDeviceId()).isConnected()) {
			if (needsDisconnect(message)) {
				disconnectViana(message.getDeviceId(), true, true);
				// After a forced disconnect caused by notify 31001 or 31002, a new connect request
				// is sent straight away.
				if (message.getRequestCode() == 31002
						|| message.getRequestCode() == 31001) {
					sendConnectRequest(message.getDeviceId());
				}
			}
			else {
				if (message.getRequestCode() == 30201) {
					ConnectionEventHandler.getInstance().onCameraNetworkStateChanged(message.getDeviceId(),
							Status2.CONNECTED);
				}
			}
		}
		else {
			if (isResponseOrNotify(message)) {
				if (message.getWebsocketResult() != 0) {
					return;
				}
				// For a base that is not connected, any successful response or notify other than
				// 30201 and 31001 triggers a connect request.
				if (message.getRequestCode() != 30201) {
					if (message.getRequestCode() != 31001) {
						sendConnectRequest(message.getDeviceId());
					}
				}
				else {
					// CONNECTED is reported for every 30201 reply that reaches here. The entry
					// itself is marked connected only when isConnectResultOk accepts the result.
					ConnectionEventHandler.getInstance().onCameraNetworkStateChanged(
							message.getDeviceId(), Status2.CONNECTED);
					if (isConnectResultOk(message)) {
						connect(message.getDeviceId());
					}
				}
			}
			else if (message.getRequestCode() == 30201) {
				// A failed 30201 for a base that is not connected is reported as DISCONNECT.
				if (message.getWebsocketResult() != 0) {
					ConnectionEventHandler.getInstance().onCameraNetworkStateChanged(
							message.getDeviceId(), Status2.DISCONNECT);
				}
			}
		}
	}

	void disconnect(String vianaId, boolean needsCameraSelectView, boolean IsNeedBaseSelectView) {
		disconnectViana(vianaId, needsCameraSelectView, IsNeedBaseSelectView);
	}

	boolean isConnected(String vianaId) {
		return findConnection(vianaId).isConnected();
	}

	void sendBroadcast() {
		CameraLogger.logInfo("[BaseConnection]Send broadcast.");
		CameraSettings settings = CameraSettings.getInstance();
		// Ensures each registered base has an entry; existing entries keep their current state
		// because getOrAddConnection does not replace them.
		for (BaseUnitData baseUnit : ModelInterface.getInstance().getBaseInfos(true)) {
			BaseConnection conn = new BaseConnection(settings.getBaseNumberString(baseUnit.getId()));
			getOrAddConnection(conn);
		}
		String vianaId = settings.getBaseVianaId();
		if (!TextUtils.isEmpty(vianaId)) {
			// The currently selected base is contacted first, and the loop below skips it so it is
			// not requested twice.
			sendConnectRequest(vianaId);
		}
		synchronized (connections) {
			for (Iterator<BaseConnection> i=connections.iterator(); i.hasNext();) {
				BaseConnection conn = i.next();
				try {
					if (TextUtils.equals(conn.getVianaId(), vianaId)) {
						continue;
					}
					sendConnectRequest(conn.getVianaId());
				} catch (Exception e) {
					CameraLogger.logWarn("catch Exception.");
					// Any exception stops the loop, so the bases not yet reached get no request in
					// this broadcast.
					break;
				}
			}
		}
	}

	void notifySuccess(String vianaId) {
		CameraLogger.logTrace("[BaseConnection]Notyfi Success [vianaId:" + vianaId + "]");
		// A connect request is sent only when the base is not already connected.
		if (!findConnection(vianaId).isConnected()) {
			sendConnectRequest(vianaId);
		}
	}

}
