/*
 * Declares an abstract Activity made only of abstract methods, with no fields or shared state, so
 * a concrete screen subclass must implement every one before it can be created. The methods take
 * the app's model types: camera events as SecurityResult, base information, WebSocket messages,
 * firmware status, transition requests and Android BLE scan results. Alongside them are paired
 * calls such as show and hide, start and stop, and enable and disable. Nothing here fixes an order
 * of calls, so any sequencing lies in the subclasses and their callers.
 */
package com.zennolor.jp.apcpbdhdcam.view.activity;

import android.app.Activity;
import android.bluetooth.le.ScanResult;

import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.firmware.UpdateStatus;
import com.zennolor.jp.apcpbdhdcam.security.settings.BaseInformation;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory.DialogType;
import com.zennolor.jp.apcpbdhdcam.security.settings.RecordItem;
import com.zennolor.jp.apcpbdhdcam.security.settings.SecurityResult;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity.FirmwareDialogType;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.PleaseWaitDialog.PleaseWaitType;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionRequest;

import java.util.List;

import org.json.JSONObject;

/**
 *  画面クラスが実装する抽象メソッド群。
 */

public abstract class AbstractBaseActivity extends Activity
{
	/**
	 * Takes a plain int, and no range is enforced at this level, so each implementation decides
	 * what an out-of-range index does.
	 */
	public abstract void setCameraIndex(int index);

	public abstract void hideProgressDialog();

	/**
	 * One of the few boolean queries here, together with isRecording, isStreaming and
	 * hasPermission; the other methods return nothing.
	 */
	public abstract boolean isConnected();

	public abstract void refreshView();

	/**
	 * Passes the current count together with its maximum, so an implementation can show
	 * counterSeconds against counterMaxSeconds without keeping its own limit.
	 */
	public abstract void updateCounter(int counterSeconds, int counterMaxSeconds);

	public abstract void updateRange(int strMin, int strMax, int count);

	/**
	 * Single callback for a finished request, carrying the request identifier, an error code, the
	 * parsed JSON body and the UiEvent, so one implementation must branch on all four.
	 */
	public abstract void handleResponse(int request, int errorCode, JSONObject responseObject, UiEvent event);

	public abstract void showMessage(int resMsgId, String name);

	public abstract void handleHnc800Command(HttpRequest command);

	/**
	 * The timer is chosen by a TIMER_TYPE value, not by a duration.
	 */
	public abstract void startTimer(TIMER_TYPE timerType);

	public abstract void applyCameraEvent(SecurityResult cameraEvent);

	public abstract void applyCameraStatus(BaseInformation baseInformation);

	public abstract void applyWebSocketMessage(WebSocketMessage deviceInfo);

	/**
	 * Dialogs are picked through typed values (this DialogType, PleaseWaitType and
	 * FirmwareDialogType) rather than resource ids.
	 */
	public abstract void showDialogType(DialogType dialogType);

	public abstract void applyFirmwareStatus(UpdateStatus firmwareStatus);

	public abstract void showPleaseWait(PleaseWaitType pleaseWaitType);

	public abstract void showFirmwareDialog(FirmwareDialogType firmwareDialogType);

	public abstract void handleTransition(TransitionRequest transitionRequest);

	public abstract void applyScreenState(ScreenId screenState);

	public abstract void setTextValue(String key, int select);

	public abstract void setTextValueRange(String key, int rangeStart, int rangeEnd);

	/**
	 * Keyed setter: key names a setting and select is an index, here into the RecordItem array
	 * supplied with it.
	 */
	public abstract void setSettingItems(String key, int select, RecordItem[] items);

	public abstract void setEnabledFlag(boolean enabled);

	public abstract boolean isRecording();

	public abstract boolean isStreaming();

	public abstract void startPreview();

	public abstract void stopPreview();

	public abstract void resetCamera();

	public abstract void captureFrame();

	public abstract void openSettings();

	public abstract void closeSettings();

	public abstract void enableControls();

	public abstract void disableControls();

	public abstract void refreshList();

	public abstract void clearList();

	public abstract void startScan();

	public abstract void stopScan();

	public abstract void setSelection(int pos, int right);

	/**
	 * Takes the same SecurityResult type as applyCameraEvent, showConnectionState and showState,
	 * and each is a separate abstract method, so a subclass must implement all four.
	 */
	public abstract void setCameraEvent(SecurityResult cameraEvent);

	public abstract void setBaseInformation(BaseInformation baseInformation);

	/**
	 * WebSocketMessage is also taken by applyWebSocketMessage, showDeviceInfo, showInfo and
	 * showDetail, giving five separate methods for one type.
	 */
	public abstract void setDeviceInfo(WebSocketMessage deviceInfo);

	public abstract void setFirmwareStatus(UpdateStatus firmwareStatus);

	public abstract void setTransitionRequest(TransitionRequest transitionRequest);

	public abstract void setFlagByKey(String key, boolean value);

	/**
	 * Receives a list of Android BLE ScanResult objects; startScan and stopScan take no arguments
	 * and return nothing.
	 */
	public abstract void showScanResults(List<ScanResult> scanResults);

	public abstract void showError();

	public abstract void hideError();

	public abstract void showLoading();

	public abstract void hideLoading();

	public abstract void updateBattery();

	public abstract void updateSignal();

	public abstract void updateStorage();

	public abstract void showRecordingState();

	public abstract void showStoppedState();

	public abstract void showPairingDialog();

	public abstract void dismissPairingDialog();

	public abstract void showWifiSettings();

	public abstract void closeWizard();

	public abstract void showHelp();

	public abstract void hideHelp();

	public abstract void refreshStatusBar();

	public abstract void resetView();

	public abstract void notifyDataChanged();

	/**
	 * hasPermission is the only query among the four permission methods, and the other three
	 * return nothing.
	 */
	public abstract boolean hasPermission();

	public abstract void requestPermission();

	public abstract void grantPermission();

	public abstract void denyPermission();

	/**
	 * Returns a RequestCode value; code that turns a raw int into one goes through
	 * RequestCode.fromCode, which gives NONE for any unknown int.
	 */
	public abstract RequestCode getCurrentRequest();

	public abstract void stopCapture();

	public abstract void showPreviewFrame();

	public abstract void onGeofenceToggled();

	public abstract void showIndex(int counter);

	public abstract void showRange(int min, int max);

	public abstract void showConnectionState(SecurityResult cameraEvent);

	public abstract void showDeviceInfo(WebSocketMessage deviceInfo);

	public abstract void showTransition(TransitionRequest transitionRequest);

	public abstract void setVisibleFlag(boolean value);

	public abstract void loadHistory();

	public abstract void saveState();

	public abstract void showSavedState();

	public abstract void clearHistory();

	public abstract void showMenu();

	public abstract void hideMenu();

	public abstract void enableMenu();

	public abstract void disableMenu();

	public abstract void onGeofenceEditClicked();

	public abstract void setRange(int min, int level);

	public abstract void showState(SecurityResult cameraEvent);

	public abstract void showInfo(WebSocketMessage deviceInfo);

	public abstract void showTitle(String buttonName);

	public abstract void onTemperatureHelpClick();

	public abstract void showDetail(WebSocketMessage deviceInfo);

	public abstract void showSubtitle(String notice);

	public abstract void showName(String name);

	public abstract void setSwitch(boolean checked);

	public abstract void showConnecting();

	public abstract void showAddress(String address);

	public abstract void setChecked(boolean checked);

	public abstract void showDisconnected();

	public abstract void showPassword(String password);

	public abstract void setEnabledCheck(boolean value);

	public abstract void showUser(String key);

	public abstract void setLocked(boolean value);

	public abstract void showEmpty();

	public abstract void showCount(int level);

	public abstract void showLabel(String text);

	public abstract void showNotice(String text);

	public abstract void setVisibleState(boolean value);

	public abstract void showWarning(String message);

	public abstract void setBlocked(boolean value);

	public abstract void setRecordEnabled(boolean enable);

	public abstract void showSpinner();

	public abstract void setSpinner(boolean value);

	public abstract void showBusy();

	public abstract void setBusy(boolean value);

	public abstract void showTip(String tip);

	public abstract void showHint(String item);

	public abstract void updateSession();

	public abstract void refreshAll();

	public abstract void verifyLink();

	public abstract void validateInput();
}
