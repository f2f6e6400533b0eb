package com.zennolor.jp.apcpbdhdcam.security.controller;

import android.os.HandlerThread;
import com.zennolor.jp.apcpbdhdcam.call.control.ControlManager;
import com.zennolor.jp.apcpbdhdcam.cloud.events.ResultListener;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.WifiListener;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.OtherEventListener;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CallEventListener;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.ScreenChangeListener;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.network.WifiNetworkListener;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewCallback;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

/**
 * Reacts to network state changes by resetting or switching the network mode and moving the screen
 * to match. The state codes are those listed above handleStateTransition.
 */
public class ConnectionEventHandler
			implements ResultListener, WifiListener, OtherEventListener, CallEventListener, ScreenChangeListener, WifiNetworkListener, ViewCallback {

	public UiEvent screen;

	private NetworkController networkManager = NetworkController.getInstance();
	private CameraSettings settings = CameraSettings.getInstance();
	private ViewManager screenManager = ViewManager.getInstance();
	private HandlerThread handlerThread = null;

	private boolean paused = false;

	// 状態: 0=ネットワーク切断 1=宅外VIANA未接続 2=宅外VIANA接続中 3=宅外ログイン 4=宅内切断 5=宅内接続
	private void handleStateTransition(int prevState, int nowState) {
		// A repeated state does nothing at all, and finishTransition and flushPendingState are not
		// called either. Every pair of different states reaches them, even unknown codes.
		if (prevState == nowState) {
			return;
		}

		CameraSettings set = CameraSettings.getInstance();
		ViewManager viewManager = ViewManager.getInstance();

		// Read once, before any reset runs. It only suppresses the screen handling for inside
		// connected to inside disconnected; every other transition still goes ahead.
		boolean isFirmwareWaiting = false;
		if (settings.isWaitingFirmware()) {
			CameraLogger.logInfo("FWアップデート中の為処理しない");
			isFirmwareWaiting = true;
		}

		// Each early break below leaves only the inner switch. It skips the remaining screen steps
		// but never the closing finishTransition and flushPendingState.
		switch (prevState) {
			case 0: // ネットワーク切断
				// Runs for every exit from state 0, whatever the target, and before the target's
				// reset.
				if ((set.isLoaded()) && (networkManager.isVianaInitialState())) {
					CameraLogger.logInfo("VIANA切断予約実行");
					viewManager.selectTab(UiEvent.VIANA_DISCONNECT);
				}
				switch (nowState) {
					case 1:
						CameraLogger.logInfo("[Base connect] ネットワーク切断->宅外VIANA未接続");
						networkManager.resetNetwork(nowState);
						break;
					case 2: // 想定外
						CameraLogger.logInfo("[Base connect] ネットワーク切断->宅外VIANA接続中 想定外");
						// The network is not reset here; the jump is answered by switching to mode
						// 2.
						networkManager.switchNetworkMode(2);
						break;
					case 3: // 想定外
						CameraLogger.logInfo("[Base connect] ネットワーク切断->宅外ログイン 想定外");
						networkManager.switchNetworkMode(2);
						break;
					case 4:
						CameraLogger.logInfo("[Base connect] ネットワーク切断->宅内切断");
						networkManager.resetNetwork(nowState);
						CameraLogger.logInfo("親機探査開始");
						set.researchFirmware();
						// While the base UI is changing, the search still starts but the Wi-Fi
						// change is not reported.
						if(!ModelInterface.getInstance().isUiChangeBase()){
							ControlManager.getInstance().wifiStateChanged(true);
						}
						break;
					case 5:
						CameraLogger.logInfo("[Base connect] ネットワーク切断->宅内接続");
						networkManager.resetNetwork(nowState);
						break;
					default:
						CameraLogger.logInfo("[Base connect] other");
						break;
				}
				break;

			case 1: // 宅外VIANA未接続
				switch (nowState) {
					case 0:
						CameraLogger.logInfo("[Base connect] 宅外VIANA未接続->ネットワーク切断");
						networkManager.resetNetwork(nowState);
						break;
					case 2:
						CameraLogger.logInfo("[Base connect]宅外VIANA未接続->宅外VIANA接続中");
						// With base 1 current and fast connect info present, the reset is skipped
						// so the live connection is kept.
						if ((networkManager.isCurrentBase(1))
								&& (networkManager.getFastConnectInfo())) {
							CameraLogger.logTrace("Fast connect !");
						} else {
							networkManager.resetNetwork(nowState);
						}
						break;
					case 3:
						CameraLogger.logInfo("[Base connect] 宅外VIANA未接続->宅外ログイン");
						networkManager.setOutsideLogin(true);
						networkManager.switchNetworkMode(2);
						break;
					case 4: {
						CameraLogger.logInfo("[Base connect] 宅外VIANA未接続->宅内切断");
						networkManager.resetNetwork(nowState);
						CameraLogger.logInfo("親機探査開始");
						set.researchFirmware();

						// The base search above always runs; only the Wi-Fi report below can be
						// skipped.
						if (ModelInterface.getInstance().isUiChangeBase() || set.isWifiReady()) {
							break;
						}
						// A missing entry counts as false. A stored value that is not a Boolean
						// throws ClassCastException at the cast.
						Boolean fromHubListFlag = (Boolean)settings.getExtra2("HubListDeregistrationNoBack");
						if (null != fromHubListFlag && fromHubListFlag) {
							break;
						}
						ControlManager.getInstance().wifiStateChanged(true);
						break;
					}
					case 5: // 想定外
						CameraLogger.logInfo("[Base connect] 宅外VIANA未接続->宅内接続 想定外");
						networkManager.resetNetwork(nowState);
						networkManager.switchNetworkMode(1);
						break;
					default:
						CameraLogger.logInfo("[Base connect] other");
						break;
				}
				break;

			case 2: // 宅外VIANA接続中
				switch (nowState) {
					case 0:
						CameraLogger.logInfo("[Base connect] 宅外VIANA接続中->ネットワーク切断");
						networkManager.resetNetwork(nowState);
						// Leaving the add-hub screen takes priority over returning to the top tab.
						if (screenManager.getScreenState() == ScreenId.ADD_HUB) {
							screenManager.setView(ScreenId.BASE_SEARCH_FIRST);
						} else if (!settings.isWifiReady()) {
							viewManager.selectTab(UiEvent.START_HOMESECURITY_TOP);
						}
						break;
					case 1: {
						CameraLogger.logInfo("[Base connect] 宅外VIANA接続中->宅外VIANA未接続");
						networkManager.resetNetwork(nowState);

						ScreenId screenState = screenManager.getScreenState();
						if (screenState == ScreenId.ADD_HUB) {
							screenManager.setView(ScreenId.BASE_SEARCH_FIRST);
							break;
						}
						if ((screenState != ScreenId.HOME_DEREGISTRATION_FROM_HUB)
								&& (screenState != ScreenId.HOME_DEREGISTRATION_FROM_HUB)
								&& !ModelInterface.getInstance().isUiChangeBase()
								&& !settings.isWifiReady()) {
							Boolean fromHubListFlag = (Boolean)settings.getExtra2("HubListDeregistrationNoBack");
							if ((null == fromHubListFlag || !fromHubListFlag)
									&& viewManager.getScreenState() != ScreenId.CAMERA_SELECT) {
								viewManager.selectTab(UiEvent.START_HOMESECURITY_TOP);
							}
						}
						break;
					}
					case 3:
						CameraLogger.logInfo("[Base connect] 宅外VIANA接続中->宅外ログイン");
						// Cleared before the login flag is set and mode 2 is selected.
						ModelInterface.getInstance().setUiChangeBase(false);
						networkManager.setOutsideLogin(true);
						networkManager.switchNetworkMode(2);
						break;
					case 4:
						CameraLogger.logInfo("[Base connect] 宅外VIANA接続中->宅内切断");
						networkManager.resetNetwork(nowState);
						if (screenManager.getScreenState() == ScreenId.ADD_HUB) {
							screenManager.setView(ScreenId.BASE_SEARCH_FIRST);
							break;
						}

						viewManager.selectTab(UiEvent.START_HOMESECURITY_TOP);

						CameraLogger.logInfo("親機探査開始");
						set.researchFirmware();

						if(!ModelInterface.getInstance().isUiChangeBase()){
							ControlManager.getInstance().wifiStateChanged(true);
						}
						break;
					case 5: { // 想定外
						CameraLogger.logInfo("[Base connect] 宅外VIANA接続中->宅内接続 想定外");
						networkManager.resetNetwork(nowState);

						if (ModelInterface.getInstance().isUiChangeBase() || settings.isWifiReady()) {
							break;
						}
						Boolean fromHubListFlag = (Boolean)settings.getExtra2("HubListDeregistrationNoBack");
						if (null != fromHubListFlag && fromHubListFlag) {
							break;
						}
						viewManager.selectTab(UiEvent.START_HOMESECURITY_TOP);
						break;
					}
					default:
						CameraLogger.logInfo("[Base connect] other");
						break;
				}
				break;

			case 3: // 宅外ログイン
				// Runs for every exit from outside login, including unknown targets, before the
				// target's reset.
				networkManager.setOutsideLogin(false);
				networkManager.setInsideConnected(false);

				switch (nowState) {
					case 0: {
						CameraLogger.logInfo("[Base connect] 宅外ログイン->ネットワーク切断");
						networkManager.resetNetwork(nowState);
						if (screenManager.getScreenState() == ScreenId.ADD_HUB) {
							screenManager.setView(ScreenId.BASE_SEARCH_FIRST);
							break;
						}
						if (ModelInterface.getInstance().isUiChangeBase()) {
							break;
						}
						Boolean fromHubListFlag = (Boolean)settings.getExtra2("HubListDeregistrationNoBack");
						if (null != fromHubListFlag && fromHubListFlag
								|| screenManager.getScreenState() == ScreenId.SETTING_CAMERA_LINKING) {
							break;
						}
						viewManager.selectTab(UiEvent.START_HOMESECURITY_TOP);
						break;
					}
					case 1: {
						CameraLogger.logInfo("[Base connect] 宅外ログイン->宅外VIANA未接続");
						networkManager.resetNetwork(nowState);
						if (screenManager.getScreenState() == ScreenId.ADD_HUB) {
							screenManager.setView(ScreenId.BASE_SEARCH_FIRST);
							break;
						}

						// 連動設定時は除く
						if (isTransitionSuppressed()
								|| screenManager.getScreenState() == ScreenId.SETTING_CAMERA_LINKING) {
							break;
						}

						// Null takes the normal path. False does nothing more. True acts only on
						// the login deregistration screen.
						Boolean loginFlag = (Boolean)settings.getExtra2("DeregistrationMyDevice");
						if(null == loginFlag){
							if (settings.isWifiReady()) {
								break;
							}
							Boolean fromHubListFlag = (Boolean)settings.getExtra2("HubListDeregistrationNoBack");
							if (null != fromHubListFlag && fromHubListFlag
									|| viewManager.getScreenState() == ScreenId.CAMERA_SELECT
									|| viewManager.getScreenState() == ScreenId.HDCAM_DEREGISTRATION) {
								break;
							}
							viewManager.selectTab(UiEvent.START_HOMESECURITY_TOP);
							break;
						}

						// Safe to unbox here because null has already been handled above.
						if(loginFlag && screenManager.getScreenState() == ScreenId.HOME_DEREGISTRATION_FROM_HUB_LOGIN){
							int bitrate = settings.getBitrate();
							// Bitrate -5 or -6 gives next item -6; any other value, such as 0,
							// gives -7.
							if(bitrate != -5 && bitrate != -6){
								settings.setNextViewItemAfterLogin2(-7);
							}else{
								settings.setNextViewItemAfterLogin2(-6);
							}

							viewManager.setView(settings.isWifiReady()
									? ScreenId.HUBLIST_DEREGISTRATION_FROM_HUB
									: ScreenId.HOME_DEREGISTRATION_FROM_HUB);
						}
						break;
					}
					case 2:
						CameraLogger.logInfo("[Base connect] 宅外ログイン->宅外VIANA接続中");
						// The error code is cleared before the reset and before the disconnect tab
						// is chosen.
						viewManager.resetErrorCode();
						networkManager.resetNetwork(nowState);
						viewManager.selectTab(UiEvent.VIANA_DISCONNECT);
						break;
					case 4: {
						CameraLogger.logInfo("[Base connect] 宅外ログイン->宅内切断");
						networkManager.resetNetwork(nowState);
						if (screenManager.getScreenState() == ScreenId.ADD_HUB) {
							screenManager.setView(ScreenId.BASE_SEARCH_FIRST);
							break;
						}

						Boolean fromHubListFlag = (Boolean)settings.getExtra2("HubListDeregistrationNoBack");
						if (!ModelInterface.getInstance().isUiChangeBase()
								&& (null == fromHubListFlag || !fromHubListFlag)) {
							viewManager.selectTab(UiEvent.START_HOMESECURITY_TOP);
						}

						CameraLogger.logInfo("親機探査開始");
						set.researchFirmware();
						if(!ModelInterface.getInstance().isUiChangeBase()){
							ControlManager.getInstance().wifiStateChanged(true);
						}
						break;
					}
					case 5: // 想定外
						CameraLogger.logInfo("[Base connect] 宅外ログイン->宅内接続 想定外");
						networkManager.resetNetwork(nowState);
						if (!ModelInterface.getInstance().isUiChangeBase()
								&& !settings.isWifiReady()) {
							viewManager.selectTab(UiEvent.START_HOMESECURITY_TOP);
						}
						break;
					default:
						CameraLogger.logInfo("[Base connect] other");
						break;
				}
				break;

			case 4: // 宅内切断
				switch (nowState) {
					case 0:
						CameraLogger.logInfo("[Base connect] 宅内切断->ネットワーク切断");
						// No reset here; only the two flags are cleared.
						networkManager.setOutsideLogin(false);
						networkManager.setInsideConnected(false);
						break;
					case 1:
						CameraLogger.logInfo("[Base connect] 宅内切断->宅外VIANA未接続");
						networkManager.resetNetwork(nowState);
						break;
					case 2: // 想定外
						CameraLogger.logInfo("[Base connect] 宅内切断->宅外VIANA接続中 想定外");
						networkManager.switchNetworkMode(2);
						break;
					case 3: // 想定外
						CameraLogger.logInfo("[Base connect] 宅内切断->宅外ログイン 想定外");
						networkManager.switchNetworkMode(2);
						break;
					case 5:
						CameraLogger.logInfo("[Base connect] 宅内切断->宅内接続");
						networkManager.setOutsideLogin(false);
						networkManager.setInsideConnected(false);
						networkManager.switchNetworkMode(1);
						break;
					default:
						CameraLogger.logInfo("[Base connect] other");
						break;
				}
				break;

			case 5: // 宅内接続
				switch (nowState) {
					case 0:
						CameraLogger.logInfo("[Base connect] 宅内接続->ネットワーク切断");
						// History is cleared before the reset, so the lost-connection handling
						// starts from an empty history.
						viewManager.resetScreenHistory();
						networkManager.resetNetwork(nowState);
						onInsideConnectionLost();
						break;
					case 1:
						CameraLogger.logInfo("[Base connect] 宅内接続->宅外VIANA未接続");
						networkManager.resetNetwork(nowState);
						onInsideConnectionLost();
						break;
					case 2:
						CameraLogger.logInfo("[Base connect] 宅内接続->宅外VIANA接続中 想定外");
						break;
					case 3:
						CameraLogger.logInfo("[Base connect] 宅内接続->宅外ログイン 想定外");
						break;
					case 4: {
						CameraLogger.logInfo("[Base connect] 宅内接続->宅内切断");
						// With Wi-Fi ready, the screen history is kept.
						if (!settings.isWifiReady()) {
							screenManager.resetScreenHistory();
						}
						networkManager.onInsideDisconnected();
						// Past this point only the error dialog remains. Each check below can
						// prevent it.
						if (isFirmwareWaiting
								|| ModelInterface.getInstance().isUiChangeBase()
								|| settings.isWifiReady()) {
							break;
						}
						Boolean fromHubListFlag = (Boolean)settings.getExtra2("HubListDeregistrationNoBack");
						if (null != fromHubListFlag && fromHubListFlag
								|| screenManager.getScreenState() == ScreenId.SETTING_CAMERA_LINKING
								|| (Boolean)settings.getExtra2("DeregistrationMyDevice") != null
								|| networkManager.isRegistrationPending()
								|| networkManager.isDeregistrationPending()) {
							break;
						}
						// The dialog is not shown while the first base search screen is active.
						if (screenManager.getScreenState() == ScreenId.BASE_SEARCH_FIRST) {
							CameraLogger.logTrace("[Base connect] in Add Hub. ");
							break;
						}
						// Shown only after an inside-to-outside drop that none of the checks above
						// accounted for.
						screenManager.showCommonErrorDialog(12, "INS to OUS (RegistError)");
						break;
					}
					default:
						CameraLogger.logInfo("[Base connect] other");
						break;
				}
				break;

			default:
				CameraLogger.logInfo("[Base connect] other");
				break;
		}

		// Ends the transition before any pending state is flushed, on every path.
		networkManager.finishTransition();
		networkManager.flushPendingState();
	}

}
