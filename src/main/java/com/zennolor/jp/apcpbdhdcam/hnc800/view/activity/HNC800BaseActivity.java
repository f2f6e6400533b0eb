/*
 * Abstract base activity for the HD camera and hub screens. It holds the shared manager singletons
 * (several are exposed under more than one field name) and builds the custom action bar. It
 * implements the view callbacks those managers invoke, mostly by showing dialogs: errors,
 * progress, firmware update, deregistration results and transition requests. Each dialog is kept
 * in a field, so a second request can be dropped or can replace the first. Lifecycle order
 * matters: onCreate and onResume register this activity with ViewManager, onPause dismisses the
 * progress dialog and blocks new ones, and onStop may start the home flow in the background. The
 * options menu is drawn as a ListPopupWindow fed by the nested adapter and menu wrapper.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.view.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.bluetooth.le.ScanResult;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.call.control.ControlManager;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.DataContract;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.GeneralSettingUtility;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamConnectionManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamRequestManager.CameraDisconnectedException;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.HNC800CameraSelectStartActivity;
import com.zennolor.jp.apcpbdhdcam.middle.DebugLog;
import com.zennolor.jp.apcpbdhdcam.model.CALL_LOG_STATUS;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.AppSession;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.dialog.HdcamDialogFragment;
import com.zennolor.jp.apcpbdhdcam.model.db.CallLog;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CallInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.PSTN_STATE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.camera.ScreenResult;
import com.zennolor.jp.apcpbdhdcam.security.controller.ConnectionEventHandler;
import com.zennolor.jp.apcpbdhdcam.security.firmware.UpdateStatus;
import com.zennolor.jp.apcpbdhdcam.security.settings.BaseInformation;
import com.zennolor.jp.apcpbdhdcam.security.settings.RecordItem;
import com.zennolor.jp.apcpbdhdcam.security.settings.SecurityResult;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.view.dialog.ErrorDialogFragment;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.PleaseWaitDialog;
import com.zennolor.jp.apcpbdhdcam.view.activity.AbstractBaseActivity;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;
import com.zennolor.jp.apcpbdhdcam.view.activity.RequestCode;
import com.zennolor.jp.apcpbdhdcam.view.activity.StartActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ErrorCode;
import com.zennolor.jp.apcpbdhdcam.view.manager.ErrorView;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Baseクラス
 */
public abstract class HNC800BaseActivity extends AbstractBaseActivity {

    /**
     * Created when the activity is constructed, so it posts to the looper of the thread that
     * builds the activity.
     */
    protected Handler handler = new Handler();

    /**
     * ログ用タグ
     */
    private final String logTag = getClass().getSimpleName();

    private final boolean enabled = true;

    /**
     * Cancelled and cleared by cancelCountDown, which grantPermission calls before every message
     * dialog is built, so a running countdown never outlives the dialog it was started for.
     */
    protected CountDownTimer countDownTimer;

    /**
     * Kept so denyPermission can return early while its dialog is still showing, giving at most
     * one camera error dialog at a time.
     */
    protected AlertDialog cameraErrorDialog;

    /**
     * 進捗ダイアログ
     */
    protected Dialog progressDialog = null;

    /**
     * 進捗ダイアログのタイプを保持する
     */
    protected int progressDialogype = 0;


    /**
     * 画面遷移用のマネージャ群
     */
    protected ViewManager uiController = ViewManager.getInstance();

    /**
     * HDCamera殻のマネージャ群
     **/
    protected HdCameraManager settings = HdCameraManager.getInstance();

    protected HdcamConnectionManager networkManager = HdcamConnectionManager.getInstance();

    protected ConnectionEventHandler hdcamStateManager = ConnectionEventHandler.getInstance();
    // The same objects under the names the subclasses use.
    protected ViewManager viewManager = uiController;
    protected HdCameraManager securityModel = settings;
    protected HdCameraManager hdCameraManager = settings;
    protected HdcamConnectionManager networkController = networkManager;
    protected HdCameraManager hdcamSettings = settings;
    protected ViewManager viewController = uiController;
    protected ModelInterface cameraRegistry = ModelInterface.getInstance();
    protected AppSession cameraState = AppSession.getInstance();

    /**
     * 別Activityの起動コード
     */
    protected RequestCode activityRequestCode = RequestCode.NONE;

    /**
     * メッセージダイアログ
     */
    protected AlertDialog messageDialog;

    /**
     * 一般ダイアログ
     */
    protected AlertDialog generalDialog;

    /**
     * Shared by handleTransition and notifyDataChanged; whichever built a dialog last owns this
     * field.
     */
    protected AlertDialog sdCardDialog;

    /**
     * ErrorDialog
     */
    protected ErrorDialogFragment commonErrorDialog;

    /**
     * Created by showFirmwareDialog and dismissed and cleared by openSettings; the isShowing check
     * in showFirmwareDialog keeps one on screen at a time.
     */
    protected Dialog firmwareProgressDialog;

    /**
     * Built by closeSettings and dismissed and cleared by enableControls.
     */
    protected AlertDialog firmwareConfirmDialog;

    /**
     * Built by disableControls and dismissed and cleared by refreshList; pressing its OK button
     * dismisses it but leaves the field set, and the isShowing check then lets a new one be built.
     */
    protected AlertDialog firmwareFailDialog;



    /**
     * メッセージダイアログ種別
     **/
    private int dialogId;

    /**
     * アクティビティ状態フラグ
     **/
    private boolean stopped = false;

    /**
     * Set true in onPause and false in onResume; setSelection refuses to show a progress dialog
     * while it is true.
     */
    private boolean paused = false;

    /**
     * Written by setSwitch and returned by isRecording; starts true. When it is true and
     * isStreaming is false, onUserLeaveHint finishes the activity.
     */
    private boolean canFinish = true;

    /**
     * Written by setChecked and returned by isStreaming; when true, onUserLeaveHint may start the
     * home flow in the background instead of finishing.
     */
    private boolean homeOnLeave = false;



    /**
     * onResume resets it to false on every resume; onUserLeaveHint only acts on an app switch
     * while it is false.
     */
    private boolean titleEnabled = true;


    /**
     * Reset to IDLE on every onResume.
     */
    protected PSTN_STATE pstnState = PSTN_STATE.IDLE;

    /**
     * Picks the deregistration title in updateBattery and is reset there straight away, so a true
     * value affects one completion dialog only.
     */
    protected boolean deregisterFlag = false;

    /**
     * Shared by updateBattery and updateSignal; each returns without building a new dialog while
     * this one is still showing.
     */
    private AlertDialog deregisterDialog;

    /**
     * Captured once in onCreate from the title view, in pixels, as TextView.getTextSize reports
     * it.
     */
    private float titleTextSize;

    private ListPopupWindow optionsPopup;

    /**
     * Background for the arrow button in mode 2; mode 1 uses pulldownUpIcon.
     */
    private int pulldownDownIcon = R.drawable.pulldown_down_bk;

    private int pulldownUpIcon = R.drawable.pulldown_up_bk;

    /**
     * Last mode passed to setArrowMode (0 hidden, 1 or 2 shown); it starts at 0, so the
     * setArrowMode(0) call in onCreate does not count as a change.
     */
    private int arrowState = 0;

    protected ModelInterface modelInterface = ModelInterface.getInstance();

    /**
     * Looked up once when the activity is constructed, not on each use.
     */
    protected CallInterface callInterface = ModelInterface.getInstance().getCallInterface();

    protected final int shortLimit = 10;

    protected final int longLimit = 20;

    /**
     * 入力変更を onInputChanged へ通知する
     */
    protected TextWatcher inputWatcher = new TextWatcher() {
        // Only afterTextChanged does work: it hands the final text to onInputChanged, which
        // screens override. The other two callbacks stay empty.
        @Override
        public void afterTextChanged(Editable editable) {
            onInputChanged(editable);
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        }
    };
    /**
     * The same watcher object as inputWatcher, so either name reaches onInputChanged.
     */
    protected TextWatcher searchTextWatcher = inputWatcher;

    @Override
    public void setCameraIndex(int index) {
    }

    @Override
    public void hideProgressDialog() {
    }

    /**
     * Default for screens that do not track a connection: always reports not connected.
     */
    @Override
    public boolean isConnected() {
        return false;
    }

    /**
     * showOptionsPopup uses the returned list both to feed the adapter and to map a clicked item
     * id back to its MenuItem. Entries start with iconResId 0.
     */
    protected MenuItemList wrapMenu(Menu menu) {
        return new MenuItemList(menu);
    }

    @Override
    public void refreshView() {

    }

    /** Called when the screen state changes; screens that follow it override this. */
    public void onScreenStateChanged(int state) {
    }

    /** Called before a settings page is shown. */
    protected void onBeforeSettingsShown() {
    }

    /** Called once a settings page has been shown. */
    protected void onSettingsShown() {
    }

    public void onCodeChanged(int code) {
    }

    /**
     * Calling finish does not return from this method, so on the START_HOME screen the branches
     * below still run on the finishing activity. With Viana target 2, nothing happens while the
     * connection state is HNC800_INITIAL; otherwise navigation is prepared and the security top
     * tab opens only if shouldOpenSecurityTop agrees.
     */
    @Override
    public void updateCounter(int index, int count) {
        if (uiController.getScreenState() == ScreenId.START_HOME) {
            finish();
        }
        if (networkManager.getVianaTarget() == 2) {
            if (hdcamStateManager.getCurrentState().getResult() == ScreenResult.HNC800_INITIAL) {
                return;
            }
            uiController.prepareNavigation();
            if (!settings.shouldOpenSecurityTop()) {
                return;
            }
            uiController.selectTab(UiEvent.START_HOMESECURITY_TOP);
        } else {
            // Any other target: on Viana state 0 or 4 with connect-type log 4, the base is
            // searched again and a Wi-Fi change is reported. The security home then opens unless
            // the camera-linking screen is active or the connection state is still HNC800_INITIAL.
            int vianaState = networkManager.getVianaState();

            if (vianaState == 0 || vianaState == 4) {
                if (settings.getConnectTypeLog() == 4) {
                    CameraLogger.logTrace("Viana切断完了受信 -> 親機再探査");
                    settings.researchBase();
                    ControlManager.getInstance().wifiStateChanged(true);
                }
            }

            if (uiController.getScreenState() == ScreenId.SETTING_CAMERA_LINKING) {
                return;
            }
            if (hdcamStateManager.getCurrentState().getResult() == ScreenResult.HNC800_INITIAL) {
                return;
            }
            uiController.openSecurityHome();
        }
    }

    @Override
    public void updateRange(int index, int range, int alpha) {
    }

    @Override
    public void handleResponse(int type, int statusCode, JSONObject object, UiEvent origin) {
    }

    public void onDialogBuilding(int dialogId, AlertDialog.Builder builder) {
    }

    @Override
    public void showMessage(int type, String text) {
        // A pending suppression swallows exactly one message: it is cleared and initialisation is
        // reset, so the next call shows its dialog.
        if (uiController.isMessageSuppressed()) {
            uiController.clearMessageSuppression();
            uiController.resetInitialization();
            return;
        }
        CameraLogger.logTrace(text);

        // ホーム接続でない場合はエラー種別を置き換える
        if (type == 10001) {
            // Example: type 10001 while not home connected becomes 10017 before the gate and the
            // dialog see it; any other type passes through unchanged.
            if (!networkManager.isHomeConnected()) {
                type = 10017;
            }
        }
        // checkErrorDialogAllowed may refuse because an error dialog already exists, a call is
        // active or the app is suspended.
        if (!checkErrorDialogAllowed(type)) {
            return;
        }

        commonErrorDialog = ErrorDialogFragment.newInstance();
        commonErrorDialog.setDialogType(type);
        commonErrorDialog.setLabel(text);

        FragmentManager fm = this.getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // The "CommonErrDialog" tag is what checkErrorDialogAllowed looks up to refuse a second
        // error dialog. commitAllowingStateLoss lets the commit go through even after the activity
        // state has been saved, instead of throwing.
        fragmentTransaction.add(commonErrorDialog, "CommonErrDialog");
        fragmentTransaction.commitAllowingStateLoss();
        // Marks the next view item -3 and records that an error dialog is up;
        // startHomeInBackground clears that flag again.
        settings.setNextViewItem(-3);
        settings.setErrorDialogShowing(true);
    }

    /**
     * Called from the cancel listener in showTransition with the request type, for example when
     * the dialog is cancelled with the back key.
     */
    public void onDialogClicked(DialogInterface dialog, int dialogId) {
    }

    /*
     * Dialog button callbacks: screens override one of these names; each passes on to the next, and
     * the last one, applyDialogParams, does the default navigation.
     */
    public void onDialogResult(DialogInterface dialog, int which, int id, ViewManager.TransitionParams params) {
        // Default entry point for buttons built by showTransition; a screen that overrides any
        // link in this chain takes over from that link on.
        onDialogAction(dialog, which, id, params);
    }

    public void onDialogAction(DialogInterface dialog, int which, int id, ViewManager.TransitionParams params) {
        onDialogButtonPressed(dialog, which, id, params);
    }

    public void onDialogButtonPressed(DialogInterface dialog, int which, int id, ViewManager.TransitionParams params) {
        applyDialogParams(dialog, which, id, params);
    }

    /**
     * A null target ends the chain without navigating. Otherwise the security flag is set first
     * when params.flag is true, and then the view changes to params.target.
     */
    public void applyDialogParams(DialogInterface dialog, int viewId, int dialogId, ViewManager.TransitionParams params) {
        if (params.target == null) return;
        if (params.flag) {
            ViewManager.getInstance().setSecurityFlag(true);
        }
        uiController.setView(params.target);
    }

    /**
     * A null or NONE code is logged, resets the stored code to NONE and starts nothing. Otherwise
     * the code is stored before the activity starts, so getCurrentRequest reports it until
     * clearRequestCode or resetCamera resets it.
     */
    public void startActivityForRequest(Intent intent, RequestCode code) {
        if (code == null || code == RequestCode.NONE) {
            logError(new Throwable(), "startActivityForResult: mActivityRequestCode is none");
            activityRequestCode = RequestCode.NONE;
            return;
        }
        activityRequestCode = code;
        logDebug(new Throwable(), "startActivityForResult: mActivityRequestCode=" + activityRequestCode);
        super.startActivityForResult(intent, code.getCode());
    }

    protected void onInputChanged(Editable editable) {
    }

    /**
     * Puts the listener on the whole custom action bar view, not just the arrow; passing null
     * removes it. setArrowMode relies on this.
     */
    public void setActionBarClickListener(View.OnClickListener listener) {
        ActionBar bar = this.getActionBar();
        if (bar == null) return;
        View v = bar.getCustomView();
        if (v == null) return;
        v.setOnClickListener(listener);
    }

    @Override
    public void handleHnc800Command(HttpRequest request) {
    }

    @Override
    public void startTimer(TIMER_TYPE timerType) {
    }

    @Override
    public void applyCameraEvent(SecurityResult result) {
    }

    @Override
    public void applyCameraStatus(BaseInformation info) {
    }

    @Override
    public void applyWebSocketMessage(WebSocketMessage message) {

    }

    public void applyUpdateStatus(UpdateStatus status) {

    }

    @Override
    public void applyFirmwareStatus(UpdateStatus status) {

    }

    @Override
    public void showDialogType(HdcamerasDialogFactory.DialogType dialogType) {

    }

    @Override
    public void showPleaseWait(PleaseWaitDialog.PleaseWaitType pleaseWaitType) {

    }

    @Override
    public void handleTransition(final ViewManager.TransitionRequest request) {
        // grantPermission dismisses the current message dialog and cancels the countdown first.
        grantPermission();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(request.arg);
        // The resource message wins unless code is -1 and text is set. Example: code -1 and text
        // "x" shows "x"; code -1 and text null still takes the resource branch.
        if (request.code != -1 || request.text == null) {
            builder.setMessage(request.code);
        } else {
            builder.setMessage(request.text);
        }
        // OK runs handleRequestClick, which may leave maintenance mode before navigating to
        // request.screen.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handleRequestClick(request, dialog, which);
            }
        });
        addFaqButton(builder, request);
        // Because && binds tighter than ||, the key listener is added when a first-search screen
        // is requested while the current screen is HNC800_HDCAM_SEARCH_AP, or whenever the message
        // is error_string_08, whatever the screen.
        if ((request.screen == ScreenId.HNC800_HDCAM_SEARCH_FIRST || request.screen == ScreenId.HDN105_HDCAM_SEARCH_FIRST)
                && uiController.getScreenState() == ScreenId.HNC800_HDCAM_SEARCH_AP || request.code == R.string.error_string_08) {

            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Any key released, not only back, runs the OK handling with the key code
                    // passed as which; returning false leaves the dialog's own key handling in
                    // place.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        handleRequestClick(request, dialog, keyCode);
                    }
                    return false;
                }
            });
        }

        sdCardDialog = builder.create();
        sdCardDialog.setCanceledOnTouchOutside(false);
        try {
            // A dialog shown on a window that is no longer valid throws BadTokenException; it is
            // only logged, so the dialog stays in sdCardDialog without being shown.
            sdCardDialog.show();
        } catch (WindowManager.BadTokenException e) {
            CameraLogger.logErrorTrace(e.getMessage());
        }
    }

    /**
     * ダイアログのOKボタン押下時の処理
     */
    public void handleRequestClick(ViewManager.TransitionRequest request, DialogInterface dialog, int which) {
        // In maintenance mode, e_no_fan and other_user_accessing leave maintenance and return
        // without navigating. error_string_08 also leaves maintenance but then falls through to
        // setView below.
        if (settings.isMaintenanceMode()) {
            if (request.code == R.string.e_no_fan ||
                    request.code == R.string.other_user_accessing) {
                uiController.selectTab(UiEvent.FINISH_MAINTENANCE_MODE_NO_FAN);
                return;
            } else if (request.code == R.string.error_string_08) {
                settings.setTopViewFlag(true);
                uiController.selectTab(UiEvent.FINISH_MAINTENANCE_MODE_TO_TOP_SCREEN);

            } else {
                // For any other message the two maintenance timers stop. On the device-select
                // screen the view goes back only when the request is not the base first search and
                // its title is first_setting_setup_failed.
                settings.setTopViewFlag(true);
                modelInterface.stopTimer(TIMER_TYPE.SOFTAP_MAINTENANCE_MODE);
                modelInterface.stopTimer(TIMER_TYPE.SOFTAP_MAINTENANCE_RANGE_CHECK);

                if (uiController.getScreenState() == ScreenId.SETTING_DEVICE_SELECT) {
                    if (request.screen != ScreenId.BASE_SEARCH_FIRST && request.arg == R.string.first_setting_setup_failed) {
                        uiController.switchViewItem(UiEvent.BACK);
                    }
                }
            }
        }
        // Outside maintenance mode this is the whole behaviour: without a screen nothing happens;
        // otherwise a forced request sets the security flag, then navigates.
        if (request.screen == null) {
            return;
        }
        if (request.forced) {
            ViewManager.getInstance().setSecurityFlag(true);
        }
        uiController.setView(request.screen);
    }

    @Override
    public void showFirmwareDialog(BaseActivity.FirmwareDialogType dialogType) {
        // An already visible progress dialog wins, so calling this again with UPDATING while
        // SENDING shows keeps the sending layout.
        if (firmwareProgressDialog != null && firmwareProgressDialog.isShowing()) {
            return;
        }
        firmwareProgressDialog = new Dialog(this);
        firmwareProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        switch (dialogType) {
            case SENDING:
                Log.d(logTag, "Formware Updating S3: \"Sending\" dialog is shown.");
                firmwareProgressDialog.setContentView(R.layout.hnc800_dialog_progress_firmware_sending);
                break;
            case UPDATING:
                Log.d(logTag, "Formware Updating S4: \"Updating\" dialog is shown.");
                firmwareProgressDialog.setContentView(R.layout.hnc800_dialog_progress_firmware_updating);
                break;
            // Any other type is only logged; the untitled dialog is still shown, without a content
            // layout.
            default:
                logDebug(new Throwable(), "showFirmwareDialog() invalid parameter. dialogType=" + dialogType);
                break;
        }

        // Neither touch nor back closes it; in this class only openSettings dismisses it.
        firmwareProgressDialog.setCanceledOnTouchOutside(false);
        firmwareProgressDialog.setCancelable(false);
        firmwareProgressDialog.show();
    }

    @Override
    public void setTextValue(String tag, int code) {
    }

    @Override
    public void setTextValueRange(String tag, int progress, int range) {
    }

    @Override
    public void setSettingItems(String tag, int type, RecordItem[] info) {
    }

    protected void logDebug(Throwable throwable, String text) {
        // Every message is tagged with the concrete subclass's simple name, taken from logTag,
        // together with the Throwable the caller passes.
        DebugLog.d(logTag, throwable, text);
    }

    @Override
    public void setEnabledFlag(boolean on) {
    }

    public void setActionBarLayout(boolean hasIcon, boolean fontColor) {
        // hasIcon shows the icon and sets the left padding to 0 px; without an icon the title and
        // subtitle get 10 px on the left. All padding here is in raw pixels.
        ImageView icon = getIconView();
        if (icon != null) {
            icon.setVisibility(hasIcon ? View.VISIBLE : View.GONE);
        }

        int baseMargin = hasIcon ? 0 : 10;
        TextView subtitle = getSubTitleView();
        if (subtitle != null) {
            subtitle.setVisibility(fontColor ? View.VISIBLE : View.GONE);
            subtitle.setPadding(baseMargin, 0, 10, 0);
        }

        TextView title = getTitleView();
        if (title != null) {
            title.setPadding(baseMargin, 0, 10, 0);
            // fontColor also shows the subtitle: true gives a one-line title under a visible
            // subtitle, false hides the subtitle and lets the title wrap to two lines.
            if (fontColor) {
                title.setSingleLine(true);
                title.setMaxLines(1);
            } else {
                title.setSingleLine(false);
                title.setMaxLines(2);
            }
        }
    }

    /**
     * Key hook for dialogs from showTransition. Returning false leaves the key to the dialog, so
     * back cancels it and reaches onDialogClicked.
     */
    protected boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean isRecording() {
        // Returns the flag written by setSwitch, which onUserLeaveHint uses to decide whether to
        // finish.
        return canFinish;
    }

    @Override
    public boolean isStreaming() {
        // Returns the flag written by setChecked, which onUserLeaveHint checks first.
        return homeOnLeave;
    }

    public boolean isStopped() {
        return stopped;
    }

    public boolean isPaused() {
        return paused;
    }

    @Override
    public void startPreview() {
    }

    @Override
    public void stopPreview() {
        // Same consumeTransferPending call as the firmware confirmation's cancel path.
        uiController.consumeTransferPending();
    }

    @Override
    public void resetCamera() {
        // Resets the stored request code to NONE.
        clearRequestCode();
    }

    @Override
    public void captureFrame() {
    }

    /**
     * @return true: ホームへの遷移を行わない
     */
    public boolean shouldSkipStartHome() {
        // Screens return true to make returnHomeIfNeeded skip startHomeInBackground when they
        // stop.
        return false;
    }


    /**
     * 自アプリケーションが最上部に表示されているか否か
     *
     * @return true:自アプリケーションが最上部
     */
    public boolean isTopAppSelf() {
        String topApplocationName;

        // Above KITKAT_WATCH (API 20) the answer comes from HdCameraManager's foreground state,
        // with no logging. Older platforms read the base activity of the single top running task
        // and compare its package with the app package.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            return settings.isAppInForeground();
        } else {
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfos = activityManager.getRunningTasks(1);
            ActivityManager.RunningTaskInfo taskInfo = taskInfos.get(0);
            String topApplication = taskInfo.baseActivity.getPackageName();

            if (topApplication.equals("com.zennolor.jp.apcpbdhdcam")) {
                return true;
            } else {
                topApplocationName = topApplication;
            }
        }
        // Reached only on the older path when another package is on top; that package name is
        // logged before returning false.
        CameraLogger.logTrace(
                "[BASE] [" + this.getClass().getSimpleName() + "]" +
                        "TopApp:" + topApplocationName);
        return false;
    }

    protected boolean isOwnHandset() {
        // Used by checkErrorDialogAllowed: while a call is in TALK state on this handset, error
        // dialogs are held back.
        return (callInterface.getOwnerHandsetNumber() == modelInterface.getOwnNumber());
    }

    protected void stopProgressTimers() {
        // Stops all four progress timers so startProgressTimer can start exactly one fresh timer
        // and refreshAll leaves none running.
        modelInterface.stopTimer(TIMER_TYPE.LIMIT_PROGRESS_BAR_TIMER_IN);
        modelInterface.stopTimer(TIMER_TYPE.LIMIT_PROGRESS_BAR_TIMER_OUT);
        modelInterface.stopTimer(TIMER_TYPE.HDCAM_LIMIT_PROGRESS_BAR_TIMER_IN);
        modelInterface.stopTimer(TIMER_TYPE.HDCAM_LIMIT_PROGRESS_BAR_TIMER_OUT);
    }


    public void startHomeInBackground() {
        CameraLogger.logInfo("[BASE] startHomeInBack");
        // Suspend state 0 is what returnHomeIfNeeded checks, so once this has run, later onStop
        // calls return early instead of repeating it.
        uiController.createSuspendState();
        uiController.getSuspendState().setState(0);
        settings.setErrorDialogShowing(false);
        settings.setCbFlag(false);
        // With connect-type log 5 the app is marked on top and the firmware-update flag is cleared
        // before the background flag is reset.
        if (settings.getConnectTypeLog() == 5) {
            CameraLogger.logInfo("[FW_Update]ホームキー押下されたので次回FWアップデートチェック");
            settings.isAppOnTop(true);
            settings.setFirmwareUpdateNeeded(false);
        }
        settings.setBackgroundFlag(false);
    }

    /**
     * 停止時、条件を満たす場合はバックグラウンドでホームを開始する
     */
    private void returnHomeIfNeeded() {
        // Called from onStop. Each guard below returns without action: a transition in progress,
        // this app still on top, StartActivity current, a registered HD camera while another
        // activity has the camera-select start activity current, suspend state already 0, or a
        // screen that opts out.
        if (uiController.isInTransition()) {
            return;
        }
        if (isTopAppSelf()) {
            return;
        }
        CameraLogger.logInfo("[BASE] getClass:" + String.valueOf(getClass()) + " getActivity:"
                + uiController.getCurrentActivityClass());
        if (uiController.getCurrentActivityClass() == StartActivity.class) {
            return;
        }
        // Example: with an HD camera registered, a settings screen stopping while
        // HNC800CameraSelectStartActivity is current returns here, but the camera-select activity
        // itself continues to the next checks.
        if (HdCameraManager.getInstance().hasHdcamRegistered() && getClass() != HNC800CameraSelectStartActivity.class
                && uiController.getCurrentActivityClass() == HNC800CameraSelectStartActivity.class) {
            return;
        }
        if (uiController.getSuspendState() != null && uiController.getSuspendState().state == 0) {
            return;
        }
        if (shouldSkipStartHome()) {
            return;
        }
        startHomeInBackground();
    }

    @Override
    public void openSettings() {
        // Dismisses the firmware progress dialog and clears the field so showFirmwareDialog can
        // build a new one.
        if (firmwareProgressDialog != null) {
            firmwareProgressDialog.dismiss();
            firmwareProgressDialog = null;
        }
    }

    @Override
    public void closeSettings() {
        // A visible confirmation is reused, not stacked.
        if (firmwareConfirmDialog != null && firmwareConfirmDialog.isShowing()) {
            return;
        }
        Log.d(logTag, "Formware Updating S2: Firmware updating confirmation  dialog is shown.");
        firmwareConfirmDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dialog_title_firmware_update))
                .setMessage(getString(R.string.dialog_message_firmware_update))
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        uiController.consumeTransferPending();
                    }
                })
                .setPositiveButton(getString(R.string.dialog_button_update), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        uiController.selectTab(UiEvent.DIALOG_FW_UPDATE);
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                            uiController.consumeTransferPending();
                        }
                        return false;
                    }
                })
                .create();
        firmwareConfirmDialog.setCanceledOnTouchOutside(false);
        firmwareConfirmDialog.show();
    }

    @Override
    public void enableControls() {
        // FW更新の確認ダイアログを閉じる
        if (firmwareConfirmDialog != null) {
            firmwareConfirmDialog.dismiss();
            firmwareConfirmDialog = null;
        }
    }

    @Override
    public void disableControls() {
        // FWアップデート失敗ダイアログの表示状態をチェック
        if (firmwareFailDialog != null && firmwareFailDialog.isShowing()) {
            return;
        }

        // 更新失敗時のアラートダイアログを表示
        firmwareFailDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dialog_title))
                .setMessage(getString(R.string.dialog_message_firmware_update_fail))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                            refreshList();
                        }
                        return false;
                    }
                })
                .create();
        firmwareFailDialog.setCanceledOnTouchOutside(false);
        firmwareFailDialog.show();
    }

    @Override
    public void refreshList() {
        // 更新失敗時のアラートを閉じる
        if (firmwareFailDialog != null) {
            firmwareFailDialog.dismiss();
            firmwareFailDialog = null;
        }
    }

    @Override
    public void clearList() {
        // Dismisses and clears generalDialog; onDestroy calls this so the dialog does not outlive
        // the activity.
        if (generalDialog != null) {
            generalDialog.dismiss();
            generalDialog = null;
        }
    }

    @Override
    public void startScan() {
    }

    @Override
    public void stopScan() {
    }

    /**
     * 進捗ダイアログ表示
     * title: -1 タイトルなし, -2 VIANA接続, -3 登録解除
     */
    @Override
    @SuppressLint("InflateParams")
    public void setSelection(int title, int msg) {
        // Nothing is shown while the activity is finishing or paused, so a progress request during
        // pause is dropped rather than deferred.
        if (isFinishing()) {
            CameraLogger.logTrace("isFinishing:true");
            return;
        }
        if (isPaused()) {
            CameraLogger.logTrace("isPaused:true");
            return;
        }

        // The same title type as the dialog already up only restarts its timer. Example: two calls
        // with -1 keep one dialog and one fresh timer. A different type dismisses the old dialog
        // first through refreshAll.
        if (progressDialog != null) {
            if (title == progressDialogype) {
                CameraLogger.logTrace("isShowing");
                startProgressTimer(title);
                return;
            } else {
                // 進捗ダイアログ表示中は、一旦表示を解除
                refreshAll();
            }
        }

        // -2 and -3 get the connecting layout with a cancel button; -3 adds the deregistration
        // title and a visible message, -2 the connecting title and no message.
        if (title == -2 || title == -3) {
            CameraLogger.logTrace("showProgressDialog(DialogParameter.VIANA, " + msg + ")");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // 接続進捗
            View content = getLayoutInflater().inflate(R.layout.hnc800_progress_now_communicating, null);

            TextView msgText = (TextView) content.findViewById(R.id.message);
            if (title == -3) {
                // 登録解除の場合
                builder.setTitle(R.string.deregistration_from_hub);
                msgText.setText(R.string.message_progress_connecting);
                msgText.setVisibility(View.VISIBLE);
            } else {
                // 接続中の場合
                builder.setTitle(R.string.title_connecting_to_hub);
                msgText.setVisibility(View.GONE);
            }
            builder.setView(content);

            // 動作中の親機をテキスト表示
            TextView name = (TextView) content.findViewById(R.id.name);
            // The selected base's number appears only when more than one base exists. Example: two
            // bases with the selected number "12" show "[12]"; one base, or a missing or empty
            // number, hides the label.
            if (modelInterface.getBaseInfoCount(true) > 1) {
                // 親機が複数ある場合
                int nCurrent = settings.getUserSelectedBaseNumber();
                DataContract.SettingsContract.BaseInfoTable.BaseInfo info = modelInterface.getBaseInfo(nCurrent);
                if (info != null && !TextUtils.isEmpty(info.number)) {
                    name.setText(String.format("[%s]", info.number));
                    name.setVisibility(View.VISIBLE);
                } else {
                    name.setVisibility(View.GONE);
                }
            } else {
                // 親機1つ以下の場合
                name.setVisibility(View.GONE);
            }

            // 回転アニメーションのスタート
            ImageView image = (ImageView) content.findViewById(R.id.progress);
            // The layout's progress image must hold an AnimationDrawable, or this cast throws.
            AnimationDrawable frameAnimation = (AnimationDrawable) image.getDrawable();
            frameAnimation.start();

            // キャンセルボタン
            Button button = (Button) content.findViewById(R.id.button_cancel);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button disables itself on the first tap, so the cancel reaches
                    // reserveCancel once per dialog; the dialog itself stays up.
                    v.setEnabled(false);
                    networkManager.reserveCancel();
                }
            });
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            progressDialog = dialog;

        } else {
            // 進捗ダイアログを生成
            progressDialog = new Dialog(this);
            // -1 means no title; any other value is used as a string resource id for the title. A
            // msg of -1 keeps the layout's own text.
            if (title == -1) {
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            } else {
                progressDialog.setTitle(title);
            }
            progressDialog.setContentView(R.layout.hnc800_dialog_progress_please_wait);
            if (msg != -1) {
                TextView text = (TextView) progressDialog.findViewById(R.id.dialogtext);
                text.setText(msg);
            }
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // 戻るキーのみ禁止
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
        }

        // Recorded before showing, so the next call can compare against this dialog's type.
        progressDialogype = title;

        progressDialog.show();
        startProgressTimer(title);
    }

    public void onDialogCreated(int dialogId, AlertDialog dialog) {
    }

    @Override
    public void setCameraEvent(SecurityResult state) {
    }

    @Override
    public void setBaseInformation(BaseInformation event) {
    }

    @Override
    public void setDeviceInfo(WebSocketMessage state) {
    }

    @Override
    public void setFirmwareStatus(UpdateStatus info) {
    }

    @Override
    public void setTransitionRequest(final ViewManager.TransitionRequest request) {

        grantPermission();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(request.arg);

        if (request.code != -1 || request.text == null) {
            builder.setMessage(request.code);
        } else {
            builder.setMessage(request.text);
        }

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (request.forced) {
                    ViewManager.getInstance().setSecurityFlag(true);
                }
                if (request.screen == null) return;
                uiController.setView(request.screen);
            }
        });

        addFaqButton(builder, request);

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int key, KeyEvent event) {

                // Released back navigates to request.screen only on HNC800_HDCAM_SEARCH_ADD.
                // Returning true for every key keeps the dialog from being cancelled by back.
                if (event.getAction() == KeyEvent.ACTION_UP && key == KeyEvent.KEYCODE_BACK) {
                    if (request.screen != null && uiController.getScreenState() == ScreenId.HNC800_HDCAM_SEARCH_ADD) {
                        uiController.setView(request.screen);
                    }
                }
                return true;
            }
        });

        // Replaces any earlier messageDialog; grantPermission at the top has already dismissed it.
        dialogId = request.type;
        messageDialog = builder.create();
        messageDialog.setCanceledOnTouchOutside(false);
        messageDialog.show();
    }

    private void addFaqButton(AlertDialog.Builder builder, final ViewManager.TransitionRequest request) {
        // The FAQ button appears only when request.tag is non-empty. It moves the view to
        // START_HOME and finishes all activities before opening the tag as a URL.
        if (!TextUtils.isEmpty(request.tag)) {
            builder.setNegativeButton(R.string.hnc800_faq, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    uiController.setView(ScreenId.START_HOME);
                    uiController.finishAllActivities();
                    openUrl(request.tag);
                }
            });
        }
    }

    private int getDimensionByName(String name, int defaultValue) {
        // Null or empty names return the default. Otherwise the name is looked up among the
        // platform's "android" dimens; an unknown name gives id 0, whose lookup throws
        // NotFoundException, which also yields the default.
        if (name != null) {
            if (name.length() == 0) {
                return defaultValue;
            }
            Resources resources = getResources();
            try {
                return resources.getDimensionPixelSize(resources.getIdentifier(name, "dimen", "android"));
            } catch (Resources.NotFoundException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    @Override
    public void setFlagByKey(String key, boolean on) {
    }

    protected void logError(Throwable throwable, String text) {
        // Same tag and form as logDebug, at error level.
        DebugLog.e(logTag, throwable, text);
    }

    @Override
    public void showScanResults(List<ScanResult> results) {
    }

    public void setMovieTitle() {
        // The movie and login title presets differ only in their text: camera background colour,
        // icon shown, single-line title with hidden subtitle, gray text.
        setActionBarBackgroundRes(R.color.hmdect_action_bar_hdcam);
        setActionBarLayout(true, false);
        setTitleTextColor(getResources().getColor(R.color.hmdect_text_gray));
        setTitleText(R.string.movie);
    }


    public void setLoginTitle() {
        setActionBarBackgroundRes(R.color.hmdect_action_bar_hdcam);
        setActionBarLayout(true, false);
        setTitleTextColor(getResources().getColor(R.color.hmdect_text_gray));
        setTitleText(R.string.login);
    }

    @Override
    public void showError() {
    }

    @Override
    public void hideError() {
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    public boolean isTitleEnabled() {
        return titleEnabled;
    }

    @Override
    public void updateBattery() {
        // An open deregistration dialog makes this return before anything changes, so the progress
        // dialog stays up too.
        if (deregisterDialog != null && deregisterDialog.isShowing()) return;

        refreshAll();

        settings.setNextViewItem(0);
        // A true deregisterFlag gives the deregistration title, otherwise the telephone device
        // title; the flag is reset at once.
        int title = deregisterFlag ? R.string.deregistration_from_hub : R.string.setting_device_kind_telephone;
        deregisterFlag = false;

        deregisterDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(R.string.setting_completed)
                .setPositiveButton(R.string.ok, null)
                .create();
        deregisterDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs however the dialog is closed. With no bases left, setInitial is called only
                // if no HD camera is registered, but the INITIAL event is sent either way.
                settings.setDeregistrationMode(false);
                settings.putExtra("HubListDeregistrationNoBack", null);

                int len = modelInterface.getBaseInfoCount(true);
                if (len == 0) {
                    // 親機一台も無い場合 親機登録画面へ遷移
                    if (!HdCameraManager.getInstance().hasHdcamRegistered()) {
                        modelInterface.setInitial(true);
                    }
                    hdcamStateManager.onEventHandled(UiEvent.INITIAL);
                } else {
                    int number = settings.getUserSelectedBaseNumber();
                    // A selected base number of 0 is replaced by the first base by name before the
                    // security top tab opens.
                    if (number == 0) {
                        settings.selectFirstBaseByName();
                    }
                    uiController.selectTab(UiEvent.START_HOMESECURITY_TOP);

                }
            }
        });
        deregisterDialog.setCanceledOnTouchOutside(false);
        deregisterDialog.show();
    }

    /**
     * 他ユーザによる登録解除ダイアログ表示
     */
    @Override
    public void updateSignal() {
        CameraLogger.logInfo("showDeregisteredByOtherUserDialog()");

        // Shares deregisterDialog with updateBattery, so either dialog blocks the other while it
        // shows.
        if (deregisterDialog != null && deregisterDialog.isShowing()) return;

        deregisterDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.error)
                .setMessage(R.string.deregistered_by_other_user)
                .setPositiveButton(R.string.ok, null)
                .create();
        deregisterDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // With no bases: no HD camera means initial setup and the INITIAL event, otherwise
                // the security top tab. With bases left, the first base by name is set as pending
                // before SELECT_BASE_ITEM, with onDeregisterCallback running in between.
                if (modelInterface.getBaseInfoCount(true) == 0) {
                    if (!settings.hasHdcamRegistered()) {
                        modelInterface.setInitial(true);
                        hdcamStateManager.onEventHandled(UiEvent.INITIAL);

                    } else {
                        uiController.selectTab(UiEvent.START_HOMESECURITY_TOP);
                    }
                } else {
                    int number = settings.getFirstBaseIdByName();
                    uiController.resetSetupIfNeeded();
                    onDeregisterCallback();
                    uiController.setPendingTime(number);
                    uiController.selectTab(UiEvent.SELECT_BASE_ITEM);

                }
            }
        });
        deregisterDialog.setCanceledOnTouchOutside(false);
        deregisterDialog.show();
    }

    protected void onDeregisterCallback() {
    }

    @Override
    public void updateStorage() {

    }

    protected boolean isOptionsMenuVisible() {
        // Requires the custom action bar view from onCreate with an options_menu child; with no
        // action bar this dereferences null.
        View actionView = getActionBarCustomViewOrNull();
        View menu = actionView.findViewById(R.id.options_menu);
        return menu.getVisibility() == View.VISIBLE;
    }


    public boolean isOptionsPopupShowing() {
        return optionsPopup != null && optionsPopup.isShowing();
    }

    public void dismissOptionsPopup() {
        if (optionsPopup != null && optionsPopup.isShowing()) {
            optionsPopup.dismiss();
        }
    }

    protected void showOptionsPopup() {
        if (isOptionsPopupShowing()) return;
        // The PopupMenu is used only to obtain an empty Menu; it is filled through
        // onCreateOptionsMenu and onPrepareOptionsMenu and never shown itself.
        View actionView = getActionBarCustomViewOrNull();
        View anchor = actionView.findViewById(R.id.options_menu);
        PopupMenu popup = new PopupMenu(this, anchor);
        Menu menu = popup.getMenu();
        onCreateOptionsMenu(menu);
        onPrepareOptionsMenu(menu);
        final MenuItemList items = wrapMenu(menu);
        optionsPopup = new ListPopupWindow(this);
        OptionsMenuAdapter adapter = new OptionsMenuAdapter(this, items);
        optionsPopup.setAdapter(adapter);
        optionsPopup.setAnchorView(anchor);
        optionsPopup.setModal(true);
        optionsPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        optionsPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter reports each row's MenuItem id, so findById maps the click back to
                // the item before onOptionsItemSelected; closeOptionsMenu then dismisses the
                // popup.
                MenuItemEntry item = items.findById((int) id);
                onOptionsItemSelected(item.menuItem);
                closeOptionsMenu();
            }
        });
        // Width is half the screen, raised to the platform's config_prefDialogWidth dimen if that
        // is larger, then capped at the widest row. Example: 1080 px screen, dimen 0, rows 400 px
        // wide gives 400; rows 700 px wide gives 540.
        int dialogWidth = getResources().getDisplayMetrics().widthPixels / 2;
        dialogWidth = Math.max(dialogWidth, getDimensionByName("config_prefDialogWidth", 0));
        int menuWidth = adapter.measureWidth();
        optionsPopup.setContentWidth(Math.min(dialogWidth, menuWidth));
        optionsPopup.show();
    }

    @Override
    public void showRecordingState() {
    }

    @Override
    public void showStoppedState() {
    }

    @Override
    public void showPairingDialog() {
    }

    @Override
    public void dismissPairingDialog() {
    }

    @Override
    public void showWifiSettings() {
    }

    @Override
    public void closeWizard() {
    }

    @Override
    public void showHelp() {
    }

    @Override
    public void hideHelp() {
    }

    @Override
    public void refreshStatusBar() {
    }

    @Override
    public void resetView() {
    }

    @Override
    public void notifyDataChanged() {
        // Also returns while a handleTransition dialog is showing, since both use sdCardDialog.
        if (sdCardDialog != null && sdCardDialog.isShowing()) {
            return;
        }
        // OK resets the data transfer and sets the security flag before moving to START_MORE.
        sdCardDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_message_sd_none)
                .setMessage(R.string.dialog_message_sd_inserted)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ViewManager.getInstance().resetDataTransfer();
                        ViewManager.getInstance().setSecurityFlag(true);
                        uiController.setView(ScreenId.START_MORE);
                    }
                })
                .create();
        sdCardDialog.setCanceledOnTouchOutside(false);
        sdCardDialog.show();
    }

    /**
     * タイマーのキャンセル
     */
    public void cancelCountDown() {
        if (countDownTimer == null) return;
        // Safe to call with no timer running; the field is cleared so a second call returns early.
        countDownTimer.cancel();
        countDownTimer = null;
    }

    /**
     * Suspend中の場合はSuspend処理を行う
     *
     * @return false: Suspend処理を行った
     */
    @Override
    public boolean hasPermission() {

        if (uiController.checkSuspend()) {
            // HMDECT用 SUSPEND
            CameraLogger.logInfo("SuspendHmdect-Start!");
            // The suspend view key is set before EXIT_HMDECT is selected, and initialisation is
            // reset afterwards; false tells the caller the suspend handling replaced its normal
            // flow.
            uiController.resetSetupIfNeeded();
            uiController.setViewKey(ScreenId.SUSPEND_HMDECT);
            uiController.selectTab(UiEvent.EXIT_HMDECT);
            uiController.resetInitialization();
            CameraLogger.logTrace("Suspend. Do not display error dialog.");
            return false;
        }
        return true;
    }

    @Override
    public void requestPermission() {
        // Only a fragment tagged "notificationAlertDialog" that is a DialogFragment is dismissed;
        // anything else under that tag is left alone.
        Fragment notificationAlertDialog = getFragmentManager().findFragmentByTag("notificationAlertDialog");
        if (notificationAlertDialog != null && notificationAlertDialog instanceof DialogFragment) {
            ((DialogFragment) notificationAlertDialog).dismiss();
        }

    }

    @Override
    public void grantPermission() {
        // handleTransition, setTransitionRequest and showTransition call this first, so a new
        // message dialog always replaces the old one and cancels its countdown.
        if (messageDialog != null) {
            messageDialog.dismiss();
            messageDialog = null;
        }
        cancelCountDown();
    }

    @Override
    public void denyPermission() {
        // A visible camera error dialog is kept; the message joins the error text and, on a new
        // line in parentheses, the label for error code E5_08.
        if (cameraErrorDialog != null && cameraErrorDialog.isShowing()) {
            return;
        }
        cameraErrorDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.error_string_17)
                .setMessage(getString(R.string.error_string_27) + "\n(" + ErrorView.getCodeLabel(ErrorCode.E5_08) + ")")
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ViewManager.getInstance().resetDataTransfer();
                        uiController.setView(ScreenId.START_MORE);
                    }
                })
                .create();
        cameraErrorDialog.setCanceledOnTouchOutside(false);
        cameraErrorDialog.show();
    }

    protected void clearRequestCode() {
        activityRequestCode = RequestCode.NONE;
        // Logs with a fresh Throwable, like each request-code change.
        logDebug(new Throwable(), "clearActivityRequestCode: mActivityRequestCode=" + activityRequestCode);
    }

    @Override
    public RequestCode getCurrentRequest() {
        logDebug(new Throwable(), "getActivityRequestCode: mActivityRequestCode=" + activityRequestCode);
        // A null field is reported as NONE, so callers never receive null.
        return activityRequestCode == null ? RequestCode.NONE : activityRequestCode;
    }

    @Override
    public void stopCapture() {
    }

    @Override
    public void showPreviewFrame() {
    }

    public View getActionBarCustomViewOrNull() {
        // Null when there is no action bar or it has no custom view; callers in this class that
        // dereference the result skip this check.
        ActionBar bar = getActionBar();
        if (bar != null) {
            return bar.getCustomView();
        } else {
            return null;
        }
    }

    public void applyTitleFont() {
        // The font and 5 px title padding apply only when a title view exists. The bar gets 24 dp
        // of top padding, for example 72 px at density 3.0; getActionBar is assumed non-null here.
        float density = getResources().getDisplayMetrics().density;
        TextView title = getTitleView();
        View actionBarView = getActionBar().getCustomView();
        if (title != null) {
            Typeface typeface = ResourcesCompat.getFont(this, R.font.roboto_condensed_medium);
            title.setTypeface(typeface);
            title.setPadding(0, 5, 0, 0);
            actionBarView.setPadding(0, (int) ((24) * density), 0, 0);
        }
    }


    public int getArrowState() {
        return arrowState;
    }

    public void onArrowHidden() {
    }

    public void onArrowShown() {
    }

    protected void setOptionsMenuOverlayIcon(int imageRes) {
        // Does nothing when the action bar, its custom view or the overlay icon is absent.
        View actionBarCustomView = getActionBarCustomViewOrNull();
        if (actionBarCustomView == null) return;
        ImageView optionMenuOverlayIcon = (ImageView) actionBarCustomView.findViewById(R.id.options_menu_overlay_icon);
        if (optionMenuOverlayIcon == null) return;
        optionMenuOverlayIcon.setImageResource(imageRes);
    }

    public void showActionBar() {
        ActionBar bar = getActionBar();
        if (bar != null) {
            bar.show();
        }
    }

    public void hideActionBar() {
        ActionBar bar = getActionBar();
        if (bar != null) {
            bar.hide();
        }
    }

    public void setCameraTitleBar() {
        // Background resource 0 clears the bar background. The camera and setup presets empty the
        // title and subtitle and differ in colour and in whether the subtitle is shown.
        setActionBarBackgroundRes(0);
        setActionBarLayout(false, true);

        setTitleTextColor(getResources().getColor(R.color.hmdect_text_camera));
        setTitle2("");

        setSubTitleColor(getResources().getColor(R.color.hmdect_text_camera));
        setSubTitle("");
    }

    public void setSetupTitleBar() {
        setActionBarBackgroundRes(0);
        setActionBarLayout(false, false);

        int color = getResources().getColor(R.color.hmdect_text_setup);
        setTitleTextColor(color);
        setTitle2("");

        setSubTitleColor(color);
        setSubTitle("");
    }

    public void setSetupTitleBarVisible() {
        setActionBarBackgroundRes(0);
        setActionBarLayout(false, true);

        int color = getResources().getColor(R.color.hmdect_text_setup);
        setTitleTextColor(color);
        setTitle2("");

        setSubTitleColor(color);
        setSubTitle("");
    }

    /**
     * Unlike the gray variant below, this preset uses the HD camera colours and applies the
     * condensed title font with its extra top padding.
     */
    public void setHdCameraTitle() {
        setActionBarBackgroundRes(R.color.hdcameras_text_disable);
        setActionBarLayout(true, false);
        setTitleIcon(R.drawable.hdcam_title_hdcam_non);
        setTitleTextColor(getResources().getColor(R.color.hdcameras_text));
        setTitleText(R.string.hdcam_hd_camera);
        applyTitleFont();
    }

    public void setRecordingListTitle() {
        setActionBarBackgroundRes(R.color.hmdect_action_bar_hdcam);
        setActionBarLayout(true, false);
        setTitleIcon(R.drawable.hdcam_title_recording_list);
        setTitleTextColor(getResources().getColor(R.color.hmdect_text_gray));
        setTitleText(R.string.hdcam_videos);
    }

    public void setEraseTitle() {
        // The bar background is set twice; the camera colour set last is the one that remains.
        setActionBarBackgroundRes(0);
        setActionBarLayout(false, false);
        setTitleTextColor(getResources().getColor(R.color.hmdect_text_gray));
        setTitleText(R.string.erase_selected_items);
        setActionBarBackgroundRes(R.color.hmdect_action_bar_hdcam);
    }

    public void setHdCameraTitleGray() {
        setActionBarBackgroundRes(R.color.hmdect_action_bar_hdcam);
        setActionBarLayout(true, false);
        setTitleIcon(R.drawable.hdcam_title_hdcam_non);
        setTitleTextColor(getResources().getColor(R.color.hmdect_text_gray));
        setTitleText(R.string.hdcam_hd_camera);
    }

    public void setSetThumbnailTitle() {
        setActionBarBackgroundRes(R.color.hmdect_action_bar_hdcam);
        setActionBarLayout(false, false);
        setTitleTextColor(getResources().getColor(R.color.hmdect_text_gray));
        setTitleText(R.string.hdcam_set_thumbnail);
    }

    public void setSensorLogTitle() {
        setActionBarBackgroundRes(R.color.hmdect_action_bar_hdcam);
        setActionBarLayout(true, false);
        setTitleTextColor(getResources().getColor(R.color.hmdect_text_gray));
        setTitleText(R.string.hdcam_setting_sensor_log);
    }

    public void setProgress3(int num) {
    }

    @Override
    public void setRange(int range, int progress) {

        // Only logs the progress value; the range is ignored.
        CameraLogger.logInfo("connect is " + progress);
    }

    @Override
    public void showConnectionState(SecurityResult state) {
    }

    @Override
    public void showDeviceInfo(WebSocketMessage info) {
    }

    @Override
    public void showTransition(final ViewManager.TransitionRequest request) {
        // Builds the general message dialog from the request: a title only when arg is not -1, a
        // resource message when code is not -1, else text if present, else no message.
        grantPermission();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (request.arg != -1) {
            builder.setTitle(request.arg);
        }
        if (request.code != -1) {
            builder.setMessage(request.code);
        } else if (request.text != null) {
            builder.setMessage(request.text);
        }

        // Each button is added only when its params exist and have an id other than -1: params
        // gives the negative button, secondParams the neutral one and pendingParams the positive
        // one. A click enters onDialogResult with that button's params.
        if (request.params != null && request.params.id != -1) {
            builder.setNegativeButton(request.params.id, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onDialogResult(dialog, which, request.type, request.params);
                }
            });
        }

        if (request.secondParams != null && request.secondParams.id != -1) {
            builder.setNeutralButton(request.secondParams.id, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onDialogResult(dialog, which, request.type, request.secondParams);
                }
            });
        }

        if (request.pendingParams != null && request.pendingParams.id != -1) {
            builder.setPositiveButton(request.pendingParams.id, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onDialogResult(dialog, which, request.type, request.pendingParams);
                }
            });
        }

        // The hook runs before the key and cancel listeners are set, so any key or cancel listener
        // it puts on the builder is replaced by the two below.
        onDialogBuilding(request.type, builder);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return onDialogKey(dialog, keyCode, event);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onDialogClicked(dialog, request.type);
            }
        });
        // The dialog stays cancellable by back, unlike setTransitionRequest's; onDialogCreated
        // receives it only after show.
        dialogId = request.type;
        messageDialog = builder.create();
        messageDialog.setCanceledOnTouchOutside(false);
        messageDialog.show();
        onDialogCreated(request.type, messageDialog);
    }

    @Override
    public void setVisibleFlag(boolean on) {
    }

    /**
     * 8～16文字の英数字で、英字と数字を両方含むか
     */
    protected boolean checkErrorDialogAllowed2(String username) {

        // Null fails; the length must be 8 to 16 inclusive; at least one letter and one digit are
        // needed and nothing else is allowed. Example: "abc12345" passes, "abcdefgh" fails (no
        // digit), "abc_1234" fails (underscore).
        if (username == null) {
            return false;
        }
        int minLength = 8;
        int maxLength = 16;
        int length = username.length();
        if (length < minLength || length > maxLength) {
            return false;
        }

        final Pattern p1 = Pattern.compile("[a-zA-Z]");
        final Pattern p2 = Pattern.compile("[0-9]");
        final Pattern p3 = Pattern.compile("[^a-zA-Z0-9]");

        if (p1.matcher(username).find() && p2.matcher(username).find() && !p3.matcher(username).find()) {
            return true;
        } else {
            return false;
        }
    }



    @Override
    public void loadHistory() {
    }

    @Override
    public void saveState() {
    }

    @Override
    public void showSavedState() {
    }

    @Override
    public void clearHistory() {
    }

    @Override
    public void showMenu() {
    }

    @Override
    public void hideMenu() {
    }


    @Override
    public void enableMenu() {
    }

    @Override
    public void disableMenu() {
    }

    @Override
    public void closeOptionsMenu() {
        // Also dismisses the custom options popup, which the platform menu close does not know
        // about.
        super.closeOptionsMenu();
        if (optionsPopup != null) {
            optionsPopup.dismiss();
        }
    }

    @Override
    public void showIndex(int index) {
    }

    @Override
    public void showRange(int range, int progress) {
    }

    @Override
    public void showState(SecurityResult state) {
    }

    @Override
    public void showInfo(WebSocketMessage info) {
    }

    @Override
    public void showTitle(String title) {
    }

    @Override
    public void showDetail(WebSocketMessage info) {
    }

    @Override
    public void showSubtitle(String subtitle) {
    }

    @Override
    public void showName(String name) {
    }

    @Override
    public void setSwitch(boolean on) {
        // The only writer of canFinish, read through isRecording.
        canFinish = on;
    }

    @Override
    public void showConnecting() {
    }

    public void showNoticeResource(int id) {
    }

    @Override
    public void showAddress(String uri) {
    }

    @Override
    public void setChecked(boolean on) {
        // The only writer of homeOnLeave, read through isStreaming.
        homeOnLeave = on;
    }

    @Override
    public void showDisconnected() {
    }

    @Override
    public void showPassword(String password) {
    }

    @Override
    public void setEnabledCheck(boolean on) {
    }

    @Override
    public void showUser(String username) {
    }

    @Override
    public void setLocked(boolean on) {
    }

    @Override
    public void invalidateOptionsMenu() {
        // A showing popup is dismissed and rebuilt so it reflects the new menu state; the adapter
        // copies visible items only when it is built.
        super.invalidateOptionsMenu();
        if (isOptionsPopupShowing()) {
            dismissOptionsPopup();
            showOptionsPopup();
        }
    }

    @Override
    public void showEmpty() {
    }

    @Override
    public void showCount(int count) {
        // Navigation is prepared before connecting to the HD camera at the given count.
        uiController.prepareNavigation();
        uiController.connectHdcam(count);
    }

    @Override
    public void showLabel(String label) {
    }

    public void setTitleEnabled(boolean on) {
        // Cleared on every resume; while false, onUserLeaveHint reacts to app switches.
        this.titleEnabled = on;
    }

    @Override
    public void showNotice(String message) {
    }

    @Override
    public void setVisibleState(boolean on) {
    }


    @Override
    public void showWarning(String message) {
    }

    @Override
    public void setBlocked(boolean on) {
    }

    public void setTitle2(String title) {
        TextView titleTextView = getTitleView();
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
    }

    @Override
    public void setRecordEnabled(boolean on) {
    }

    @Override
    public void showSpinner() {
    }

    public void setSubTitle(String subTitle) {
        TextView subTitleTextView = getSubTitleView();
        if (subTitleTextView != null) {
            subTitleTextView.setText(subTitle);
        }
    }

    @Override
    public void setSpinner(boolean active) {
        CameraLogger.logInfo("result: " + active);
    }

    @Override
    public void showBusy() {
    }

    @Override
    public void setBusy(boolean on) {
    }

    public boolean openUrl(String url) {
        Intent intent;
        try {
            // Returns true once startActivity accepts the intent. A NullPointerException or no app
            // to handle the VIEW intent is printed and gives false.
            Uri uri = Uri.parse(url);
            intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            return true;
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }

    private ImageView getIconView() {
        // The three view getters return null when there is no action bar or custom view, so the
        // setters that use them quietly do nothing.
        ActionBar bar = getActionBar();
        if (bar == null) return null;

        View actionBarView = bar.getCustomView();
        if (actionBarView == null) return null;

        return (ImageView) actionBarView.findViewById(R.id.imageIcon);
    }

    private TextView getTitleView() {
        ActionBar bar = getActionBar();
        if (bar == null) return null;

        View actionBarView = bar.getCustomView();
        if (actionBarView == null) return null;

        return (TextView) actionBarView.findViewById(R.id.textTitle);
    }

    protected TextView getSubTitleView() {
        ActionBar bar = getActionBar();
        if (bar == null) return null;

        View actionBarView = bar.getCustomView();
        if (actionBarView == null) return null;

        return (TextView) actionBarView.findViewById(R.id.textSubTitle);
    }

    private void disablePermanentMenuKey() {
        ViewConfiguration config = ViewConfiguration.get(this);

        try {
            // Reflection sets the private sHasPermanentMenuKey field to false on this context's
            // ViewConfiguration, so it reports no permanent menu key; any failure is only printed.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                try {
                    menuKeyField.setBoolean(config, false);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();

                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logDebug(new Throwable(), "onCreate");

        // The "eulaagreed" setting is set to 1 if it is not 1 already, before super.onCreate.
        boolean flag = GeneralSettingUtility.getInt(this.getContentResolver(), "eulaagreed", 0) == 1;
        if (!flag) {
            GeneralSettingUtility.setInt(this.getContentResolver(), "eulaagreed", 1);
        }

        super.onCreate(savedInstanceState);

        ViewManager controller = ViewManager.getInstance();
        // Registers this activity with ViewManager; onResume repeats it and onDestroy clears it.
        controller.setCurrentActivity(this);

        ActionBar bar = getActionBar();
        if (bar != null) {
            bar.setDisplayShowCustomEnabled(true);
            bar.setDisplayHomeAsUpEnabled(false);
            bar.setDisplayShowHomeEnabled(false);
            bar.setDisplayShowTitleEnabled(false);
            bar.setDisplayUseLogoEnabled(false);
            // Everything else in this class that edits the title bar depends on this custom
            // layout; without an action bar only an error is logged.
            bar.setCustomView(R.layout.hnc800_title_hmdect);
        } else {
            CameraLogger.logErrorTrace("ActionBar is null");
        }
        // Runs after the custom view is set, so the arrow button exists and is hidden with its
        // click listener removed.
        setArrowMode(0);
        controller.registerScreenReceiver();
        controller.registerHomeButtonReceiver();
        TextView titleTextView = getTitleView();
        if (titleTextView != null) {
            titleTextSize = titleTextView.getTextSize();
        }
        disablePermanentMenuKey();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        logDebug(new Throwable(), "onCreateOptionsMenu");

        super.onCreateOptionsMenu(menu);

        boolean handled;
        MenuInflater mi = getMenuInflater();
        if (mi != null) {
            mi.inflate(R.menu.action, menu);
            // The menu is inflated even when false is returned, so showOptionsPopup still gets the
            // items; false only stops the platform from showing its own menu while the custom
            // options button is visible.
            handled = true;
        } else {
            handled = false;
        }
        if (isOptionsMenuVisible()) {
            return false;
        }
        return handled;

    }


    @Override
    protected void onDestroy() {
        logDebug(new Throwable(), "onDestroy");

        // Clears ViewManager's current activity and closes the general dialog before
        // super.onDestroy.
        uiController.clearCurrentActivity(this);
        clearList();

        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        logDebug(new Throwable(), "onKeyUp");
        // Back, power, home and the volume keys are each forwarded to ViewManager as the matching
        // UiEvent when released; super.onKeyUp still runs for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) { // BACK
            uiController.switchViewItem(UiEvent.BACK);
        } else if (keyCode == KeyEvent.KEYCODE_POWER) { // POWER
            logDebug(new Throwable(), "POWER");
            uiController.switchViewItem(UiEvent.POWER);
        } else if (keyCode == KeyEvent.KEYCODE_HOME) { // HOME
            uiController.switchViewItem(UiEvent.HOME);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) { // Vol+
            uiController.switchViewItem(UiEvent.VOLUME_UP);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) { // Vol-
            uiController.switchViewItem(UiEvent.VOLUME_DOWN);
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // show menu
            invalidateOptionsMenu();
            if (isOptionsMenuVisible()) {
                if (optionsPopup != null && optionsPopup.isShowing()) {
                    optionsPopup.dismiss();
                } else {
                    showOptionsPopup();
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        logDebug(new Throwable(), "onOptionsItemSelected");

        super.onOptionsItemSelected(item);

        // The two test items insert a test call log or delete call logs in four statuses; every
        // item reports as handled.
        switch (item.getItemId()) {
            case R.id.action_test_insert_log:
                CallLog callLog1 = new CallLog();
                callLog1.setContext(this);
                callLog1.createTestCallLog();
                break;
            case R.id.action_test_delete_log:
                CallLog callLog2 = new CallLog();
                callLog2.setContext(this);
                callLog2.deleteCallLog(CALL_LOG_STATUS.INCOMING_CALL);
                callLog2.deleteCallLog(CALL_LOG_STATUS.OUTGOING_CALL);
                callLog2.deleteCallLog(CALL_LOG_STATUS.MISSED_CALL_CHECKED);
                callLog2.deleteCallLog(CALL_LOG_STATUS.MISSED_CALL_NOT_CHECKED);
                break;
        }
        return true;
    }

    @Override
    protected void onPause() {
        logDebug(new Throwable(), "onPause");

        super.onPause();
        // Set before refreshAll dismisses the progress dialog, so no new progress dialog can
        // appear until onResume clears it.
        paused = true;
        refreshAll();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        logDebug(new Throwable(), "onPrepareOptionsMenu");

        // Assumes the inflated menu contains action_debug and action_test_voice_quality_alarm;
        // findItem returns null otherwise.
        menu.findItem(R.id.action_debug).setVisible(false);
        menu.findItem(R.id.action_test_voice_quality_alarm).setVisible(false);

        super.onPrepareOptionsMenu(menu);

        // False suppresses the platform menu while the custom options button is visible.
        return !isOptionsMenuVisible();
    }


    @Override
    protected void onRestart() {
        logDebug(new Throwable(), "onRestart");

        super.onRestart();
    }

    @Override
    protected void onResume() {
        logDebug(new Throwable(), "onResume");

        super.onResume();

        ViewManager controller = ViewManager.getInstance();
        // Re-registers this activity and refreshes ViewManager's state, dialogs, timers and
        // notifications before resetting the call state and paused flag.
        controller.setCurrentActivity(this);
        controller.refreshState();
        controller.refreshDialogs();
        controller.refreshTimers();
        controller.refreshNotifications();
        pstnState = PSTN_STATE.IDLE;
        paused = false;

        setTitleEnabled(false);

        int vianaState = networkManager.getVianaState();
        // Viana state 1 with target 2 passes the home AP result to setVisibleFlag, false if the
        // camera is disconnected. Any other target with connect-type log 1, away from the hub
        // deregistration screen, shows the Viana progress again.
        if (vianaState == 1) {
            int mode = networkManager.getVianaTarget();
            if (mode == 2) {
                boolean flag = false;
                try {
                    flag = networkManager.isHomeApConnected();
                } catch (CameraDisconnectedException e) {
                    e.printStackTrace();
                }
                setVisibleFlag(flag);
            } else {
                if (settings.getConnectTypeLog() == 1) {
                    if (controller.getScreenState() != ScreenId.HUBLIST_DEREGISTRATION_FROM_HUB) {
                        CameraLogger.logInfo("VIANA connection request. Redisplay the Progress dialog.");
                        controller.showVianaProgress();
                        return;
                    }
                }
            }
        }
    }

    @Override
    protected void onStart() {
        logDebug(new Throwable(), "onStart");

        // The non-operation timer starts before super.onStart on every start.
        settings.startNonOperationTimer();
        super.onStart();
        stopped = false;
    }

    @Override
    protected void onStop() {
        logDebug(new Throwable(), "onStop");

        super.onStop();
        // The stopped flag is set before returnHomeIfNeeded decides whether to start the home
        // flow.
        stopped = true;
        returnHomeIfNeeded();
    }

    @Override
    protected void onUserLeaveHint() {
        logDebug(new Throwable(), "onUserLeaveHint");

        // With isStreaming true and the title flag clear, switching to another app starts the home
        // flow in the background, while a move within this app is only logged. Otherwise a true
        // isRecording finishes the activity.
        if (isStreaming()) {
            if (!isTitleEnabled()) {
                if (isTopAppSelf()) {
                    CameraLogger.logTrace("アプリ内で画面遷移中です");
                } else {
                    CameraLogger.logInfo("アプリ切り替わりをキャッチしました");
                    startHomeInBackground();
                }
            }
        } else if (isRecording()) {
            finish();
        }
        super.onUserLeaveHint();
    }

    protected void startProgressTimer(int title) {
        // Any timer left from an earlier dialog is stopped first; titles other than -1, -2 and -3
        // start nothing.
        stopProgressTimers();

        if (title == -1 || title == -3) {
            TIMER_TYPE timerType;
            // With a relay or home connection, the HDCAM IN timer runs when the home AP check is
            // true or throws, otherwise the HDCAM OUT timer. Without either, the plain IN or OUT
            // timer follows a second home-connection check.
            if (networkManager.isRelayConnected() || networkManager.isHomeConnected()) {
                boolean flag = true;

                try {
                    flag = networkManager.isHomeApConnected();
                } catch (CameraDisconnectedException e) {
                    e.printStackTrace();
                }

                if (flag) {
                    timerType = TIMER_TYPE.HDCAM_LIMIT_PROGRESS_BAR_TIMER_IN;
                } else {
                    timerType = TIMER_TYPE.HDCAM_LIMIT_PROGRESS_BAR_TIMER_OUT;
                }

            } else {
                if (networkManager.isHomeConnected()) {
                    timerType = TIMER_TYPE.LIMIT_PROGRESS_BAR_TIMER_IN;
                } else {
                    timerType = TIMER_TYPE.LIMIT_PROGRESS_BAR_TIMER_OUT;
                }
            }
            modelInterface.startTimer(timerType);

        } else if (title == -2) {
            CameraLogger.logTrace("VIANA do not use timer");
        }
    }

    @Override
    public void showTip(String label) {
    }

    @Override
    public void showHint(String message) {
    }

    public boolean checkErrorDialogAllowed(int type) {
        // An existing "CommonErrDialog" fragment blocks a new one unless this activity's own
        // dialog is showing with type 10025; that one is dismissed and the checks go on.
        FragmentManager fm = this.getFragmentManager();

        Fragment fr = fm.findFragmentByTag("CommonErrDialog");
        if (fr != null) {
            if (commonErrorDialog != null && commonErrorDialog.getShowsDialog() && commonErrorDialog.getDialogType() == 10025) {
                commonErrorDialog.dismiss();
            } else {
                return false;
            }
        }

        String label = null;

        // Incoming or TAM call state refuses with a log, as does TALK on this handset.
        if (callInterface.getPstnState() == PSTN_STATE.INCOM || callInterface.getPstnState() == PSTN_STATE.TAM) { // call Incom or TAM
            label = "PSTN_STATE:" + callInterface.getPstnState();
        } else if (callInterface.getPstnState() == PSTN_STATE.TALK && isOwnHandset() && callInterface.getPstnState() != PSTN_STATE.HOLD) {
            label = "PSTN_STATE:Owner";
        } else {
            // While suspended a fresh error fragment is created, never added here, so it can run
            // suspendHmdectHnc800 with the type; initialisation is reset and false is returned.
            if (uiController.checkSuspend()) {
                commonErrorDialog = ErrorDialogFragment.newInstance();
                commonErrorDialog.setDialogType(type);
                commonErrorDialog.suspendHmdectHnc800();

                uiController.resetInitialization();

                label = "Suspend中の為、エラーダイアログは表示せず処理する";

            } else {
                return true;
            }
        }

        CameraLogger.logTrace(label);
        return false;
    }

    public void setActionBarBackgroundRes(int colorRes) {
        ActionBar bar = getActionBar();
        if (bar != null) {
            View v = bar.getCustomView();
            if (v != null) {
                // Resource 0 removes the bar background, which the setup and camera presets rely
                // on.
                v.setBackgroundResource(colorRes);
            }
        }
    }

    public void setTitleIcon(int iconRes) {
        ImageView iconView = getIconView();
        if (iconView != null) {
            iconView.setImageResource(iconRes);
        }
    }

    public void setTitleText(int textRes) {
        TextView titleView = getTitleView();
        if (titleView != null) {
            titleView.setText(textRes);
        }
    }

    @Override
    public void updateSession() {
    }

    public void setSubTitleText(int textRes) {
        TextView subtitleView = getSubTitleView();
        if (subtitleView != null) {
            subtitleView.setText(textRes);
        }
    }

    public void setTitleTextColor(int colorId) {
        TextView titleView = getTitleView();
        if (titleView != null) {
            titleView.setTextColor(colorId);
        }
    }

    @Override
    public void refreshAll() {
        // Dismisses the progress dialog and stops its timers. setSelection calls this before
        // switching type, and onPause and updateBattery call it too.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
            stopProgressTimers();
        }
    }

    public void setSubTitleColor(int color) {
        TextView subtitleView = getSubTitleView();
        if (subtitleView != null) {
            subtitleView.setTextColor(color);
        }
    }

    public void setArrowMode(int mode) {
        ImageView btnArrow;
        // Mode 0 hides the arrow, calls onArrowHidden and removes the bar listener. Other modes
        // show it with the up (1) or down (2) icon; tapping the bar while in mode 2 switches to
        // mode 1.
        View view = getActionBarCustomViewOrNull();
        if (view != null) {
            btnArrow = (ImageView) view.findViewById(R.id.button_arrow);
        } else {
            btnArrow = null;
        }
        if (btnArrow != null) {
            if (mode == 0) {
                btnArrow.setVisibility(View.GONE);
                onArrowHidden();
                setActionBarClickListener(null);
            } else {
                btnArrow.setVisibility(View.VISIBLE);
                setActionBarClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getArrowState() == 2)
                            setArrowMode(1);
                    }
                });

                if (mode == 1) {
                    btnArrow.setBackgroundResource(pulldownUpIcon);
                } else if (mode == 2) {
                    btnArrow.setBackgroundResource(pulldownDownIcon);
                }
            }
        }

        // Callbacks fire only on a change. Example: 0 to 2 gives onArrowHidden; a tap then goes 2
        // to 1 and gives onArrowShown. 1 to 0 calls onArrowHidden twice, once above and once here.
        if (arrowState != mode) {
            switch (mode) {
                case 1:
                    onArrowShown();
                    break;
                case 0:
                case 2:
                    onArrowHidden();
                    break;
            }
            arrowState = mode;
        }
    }

    public void setSubTitleSize(int sp) {
        // Unlike the other title helpers, this assumes an action bar with a custom view holding
        // textSubTitle; the size is in sp.
        ActionBar bar = getActionBar();
        TextView subTitle = (TextView) bar.getCustomView().findViewById(R.id.textSubTitle);
        subTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    @Override
    public void validateInput() {

    }

    /**
     * Wraps a MenuItemList for the ListPopupWindow and keeps only the items visible when it is
     * built; later visibility changes need a new adapter.
     */
    private static final class OptionsMenuAdapter extends BaseAdapter {

        private ViewGroup measureParent;

        List<MenuItemEntry> menuItems = new ArrayList<>();

        Activity activity;

        public OptionsMenuAdapter(Activity activity, MenuItemList list) {
            this.activity = activity;
            List<MenuItemEntry> original = list.getEntries();
            final int N = original.size();
            for (int i = 0; i < N; i++) {
                MenuItemEntry e = original.get(i);
                if (e.menuItem.isVisible()) {
                    menuItems.add(e);
                }
            }
        }

        public int measureWidth() {
            // Each row is measured unconstrained inside a throwaway FrameLayout parent, reusing
            // one row view while the view type is unchanged; the widest measured row is returned,
            // 0 for an empty menu.
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int max = 0;
            int N = getCount();
            View convertView = null;
            int previousItemType = 0;
            for (int i = 0; i < N; i++) {
                int itemType = getItemViewType(i);
                if (itemType != previousItemType) {
                    convertView = null;
                    previousItemType = itemType;
                }
                if (measureParent == null) {
                    measureParent = new FrameLayout(activity);
                }
                convertView = getView(i, convertView, measureParent);
                convertView.measure(spec, unspecified);
                max = Math.max(max, convertView.getMeasuredWidth());
            }
            return max;
        }

        public MenuItemEntry getEntry(int position) {
            return menuItems.get(position);
        }

        @Override
        public int getCount() {
            return menuItems.size();
        }

        @Override
        public Object getItem(int position) {
            return getEntry(position);
        }

        @Override
        public long getItemId(int position) {
            return getEntry(position).menuItem.getItemId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when none is passed in for reuse, then sets the title, enabled
            // state and right icon; iconResId 0 clears the icon background.
            if (convertView == null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                convertView = inflater.inflate(R.layout.hnc800_options_menu_item, parent, false);
            }
            MenuItemEntry e = getEntry(position);
            if (e == null) {
                return convertView;
            }
            TextView title = (TextView) convertView.findViewById(R.id.title);
            title.setText(e.menuItem.getTitle());
            title.setEnabled(e.menuItem.isEnabled());

            ImageView iconRight = (ImageView) convertView.findViewById(R.id.icon_right);
            iconRight.setBackgroundResource(e.iconResId);

            return convertView;
        }
    }

    /**
     * Snapshot of every item of a Menu in menu order, visible or not; findById returns the first
     * entry with that item id, or null.
     */
    public static final class MenuItemList {

        private ArrayList<MenuItemEntry> entries = new ArrayList<>();

        MenuItemList(Menu menu) {
            final int N = menu.size();
            for (int i = 0; i < N; i++) {
                MenuItemEntry e = new MenuItemEntry();
                e.menuItem = menu.getItem(i);
                entries.add(e);
            }
        }

        public MenuItemEntry findById(int id) {
            for (MenuItemEntry e : entries) {
                if (e.menuItem.getItemId() == id) {
                    return e;
                }
            }
            return null;
        }

        ArrayList<MenuItemEntry> getEntries() {
            return entries;
        }
    }

    /**
     * Pairs a MenuItem with the icon the options popup shows to its right; iconResId stays 0
     * unless set.
     */
    public static final class MenuItemEntry {

        public MenuItem menuItem;

        public int iconResId;

        protected MenuItemEntry() {
        }
    }

    @Override
    public void applyScreenState(ScreenId screenState) {
        // DO NOTHING
    }

    @Override
    public void onGeofenceToggled() {
        // DO NOTHING
    }

    @Override
    public void onGeofenceEditClicked() {
        // DO NOTHING
    }

    @Override
    public void onTemperatureHelpClick() {
        // DO NOTHING
    }

    @Override
    public void verifyLink() {
        // DO NOTHING
    }

    /** Shows the HD camera dialog with this id (its content comes from HdcamDialogFragment). */
    public void showDialogById(int dialogId) {
        // Each call adds a new HdcamDialogFragment with an empty tag, so repeated calls can stack
        // dialogs.
        HdcamDialogFragment dialog = HdcamDialogFragment.newInstance();
        dialog.setDialogId(dialogId);
        dialog.show(getFragmentManager(), "");
    }

    /** The HD camera action bar: camera colour, icon, gray title (the title text is set by the caller). */
    protected void setupActionBar() {
        setActionBarBackgroundRes(R.color.hmdect_action_bar_hdcam);
        setActionBarLayout(true, false);
        setTitleTextColor(getResources().getColor(R.color.hmdect_text_gray));
    }

    public void setActionBarBackground(int colorRes) {
        setActionBarBackgroundRes(colorRes);
    }

    public void setActionBarTitleColor(int color) {
        setTitleTextColor(color);
    }

    public void dismissProgress() {
        // Delegates to hideProgressDialog, which is empty in this class.
        hideProgressDialog();
    }

    public void notifyCode(int dialogId) {
        // Same as handleBusyResponse and showError(int): each shows the HD camera dialog with the
        // given id.
        showDialogById(dialogId);
    }

    public void handleBusyResponse(int dialogId) {
        showDialogById(dialogId);
    }

    /** Hooks the setup screens override; nothing to do by default. */
    public void onConnectionError() {
    }

    public void onConnectionRestored() {
    }

    public void onStatusUpdate() {
    }

    public void showRequest(ViewManager.TransitionRequest request) {
        // Both request helpers are aliases for showTransition.
        showTransition(request);
    }

    public void showMessageDialog(ViewManager.TransitionRequest request) {
        showTransition(request);
    }

    /** A login password: 8 to 16 letters and digits, with both kinds. */
    protected boolean isValidPassword(String password) {
        // Same rule as checkErrorDialogAllowed2.
        return checkErrorDialogAllowed2(password);
    }

    /** Shows the HD camera error dialog with this id. */
    public void showError(int dialogId) {
        showDialogById(dialogId);
    }
}
