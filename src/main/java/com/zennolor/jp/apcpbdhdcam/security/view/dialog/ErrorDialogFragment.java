/*
 * Shows one error or warning dialog chosen by an integer dialog type and, when a button is pressed
 * or the dialog is cancelled, moves the app to a follow-up screen. Types 1 to 38 use
 * DeviceRepository and NetworkController state, and types from 10001 use HdCameraManager and
 * HdcamConnectionManager state, with each pair sharing the same text. setDialogType must be called
 * before the dialog is shown, because onCreateDialog, buildMessage and the click handlers all read
 * dialogType. Each builder records in clickedButton the button a cancel stands for, and onCancel
 * replays it through onClick, which then routes through handleBackAction or the cancel-branch
 * switch.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.call.control.ControlManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamConnectionManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.notification.NotificationHelper;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.controller.ConnectionEventHandler;
import com.zennolor.jp.apcpbdhdcam.security.camera.ScreenResult;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.notification.SecurityNotifier;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceRepository;
import com.zennolor.jp.apcpbdhdcam.security.settings.HomeInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.ResourceControl;
import com.zennolor.jp.apcpbdhdcam.view.activity.StartActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

/**
 * Is both the dialog fragment and the click listener for every button it adds, so all button
 * presses arrive in onClick.
 */
public class ErrorDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    private String label;
    private int dialogType;
    /**
     * Holds the button that a cancel (back key or outside touch) is treated as. Its initial 0
     * equals none of the DialogInterface BUTTON_ constants, so a cancel does nothing until a
     * builder has set it.
     */
    private int clickedButton = 0;

    /**
     * Single OK-style dialog whose message goes through buildMessage, so an error code may be
     * appended. A cancel counts as the positive button, which gives it the same routing as
     * pressing OK.
     */
    private Dialog buildDialog(final int titleId, final int msgId, final int yesId){
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(ErrorDialogFragment.this.getActivity());
        dlgBuilder.setTitle(getString(titleId));
        dlgBuilder.setMessage(buildMessage(msgId));
        dlgBuilder.setPositiveButton(getString(yesId), this);
        clickedButton = DialogInterface.BUTTON_POSITIVE;
        return dlgBuilder.create();
    }
    /**
     * Two-button dialog in which a cancel counts as the negative button. onClick then takes its
     * non-positive branch, which acts only for types 4, 25, 10004 and 10025.
     */
    private Dialog buildDialogWithCancel(final int titleId, final int msgId, final int okId, final int cancelId){
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(ErrorDialogFragment.this.getActivity());
        dlgBuilder.setTitle(getString(titleId));
        dlgBuilder.setMessage(buildMessage(msgId));
        dlgBuilder.setPositiveButton(getString(okId), this);
        dlgBuilder.setNegativeButton(getString(cancelId), this);
        clickedButton = DialogInterface.BUTTON_NEGATIVE;
        return dlgBuilder.create();
    }

    /**
     * Takes an already formatted message and does not call buildMessage, so no error code suffix
     * is added. Types 21, 10021, 28 and 10028 rely on this.
     */
    private Dialog buildDialogWithMessage(final int titleId, final String msg, final int yesId){
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(ErrorDialogFragment.this.getActivity());
        dlgBuilder.setTitle(getString(titleId));
        dlgBuilder.setMessage(msg);
        dlgBuilder.setPositiveButton(getString(yesId), this);
        clickedButton = DialogInterface.BUTTON_POSITIVE;
        return dlgBuilder.create();
    }

    /**
     * Creates the fragment with an empty arguments bundle; the dialog type is set afterwards
     * through setDialogType, not read from the arguments.
     */
    public static ErrorDialogFragment newInstance(){
        ErrorDialogFragment inst = new ErrorDialogFragment();
        Bundle args = new Bundle();
        inst.setArguments(args);
        return inst;
    }
    /**
     * Returns an empty string for a null context. Otherwise it appends "(E5-06)" with no newline,
     * the same suffix buildMessage adds for types 1 and 19 outside the setup screen.
     */
    public static String getErrorCodeText(final Context cont){
        if(cont == null) return "";
        return cont.getString(R.string.error_string_18)+ "(E5-06)";
    }

    /**
     * True only for 21, 23 and 24. In handleBackAction all three fall in the group that just calls
     * returnToTop.
     */
    public static boolean isKnownErrorType(final int errorType) {
        switch (errorType) {
            case 21:
            case 23:
            case 24:
                return true;
            default:
                return false;
        }
    }

    // ダイアログ種別に応じてエラーコードをメッセージに付加する
    private String buildMessage(final int orgMessage){
        // Resolves the resource text first; the suffix, if any, depends only on dialogType and,
        // for some types, on whether a setup screen is active.
        String message = getString(orgMessage);
        switch(dialogType){
            case 1:
            case 19: {
                // For types 1 and 19 the code depends on DeviceRepository: on its setup screen the
                // result is the message, a newline and "(E5-04)"; otherwise "(E5-06)" is attached
                // directly.
                if (DeviceRepository.getInstance().isHdcamSetupScreen()) {
                    return message + "\n(E5-04)";
                } else {
                    return message + "(E5-06)";
                }
            }

            // These types always get a newline and "(E5-04)". For example, type 26 with text "X"
            // yields "X\n(E5-04)". Types 37 and 38 get their text from hdcam_communication_error
            // in onCreateDialog.
            case 26:
            case 32:
            case 37:
            case 38:
            case 10032:
            {
                return message + "\n(E5-04)";
            }

            case 10001:
            case 10019: {
                // Mirrors the type 1/19 case but asks HdCameraManager whether its setup screen is
                // active.
                if (HdCameraManager.getInstance().isHdcamSetupScreen()) {
                    return message + "\n(E5-04)";
                } else {
                    return message +"(E5-06)";
                }
            }

            case 10026:
            case 10037:
            case 10038: {
                return message + "\n(E5-04)";
            }
        }
        // Any type not listed, for example 2, returns the plain resource text.
        return message;
    }

    /**
     * The layout is inflated with no parent view because AlertDialog.Builder.setView attaches it,
     * and the annotation silences the lint warning for that null root.
     */
    @SuppressLint("InflateParams")
    private Dialog createKakinWarningDialog() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate( R.layout.dialog_kakin_warning, null, false);
        TextView messageTextView = (TextView) dialogView.findViewById(R.id.message_text);
        TextView hubIdLabelView = (TextView) dialogView.findViewById(R.id.hub_id_label);
        TextView hubIdTextView = (TextView) dialogView.findViewById(R.id.hub_id_text);

        messageTextView.setText(R.string.kakin_service_stop_alert);
        hubIdLabelView.setText(getString(R.string.kakin_hub_id) + " :");

        String hubId = null;

        // Type 10024 reads the hub id from HdCameraManager's base info and type 24 from
        // DeviceRepository's home info. Any other type leaves hubId null, so the fallback text is
        // shown.
        if (dialogType == 10024) {
            //HdCameraManager
            HomeInfo homeInfo = HdCameraManager.getInstance().getHdcamBaseInfo();
            hubId = homeInfo.getContractHubId();

        } else if (dialogType == 24) {
            //DeviceRepository
            HomeInfo homeInfo = DeviceRepository.getInstance().getHomeInfo();
            hubId = homeInfo.getContractHubId();
        }

        // A null or empty hub id is replaced by the kakin_hub_id_get_fail text, so the value field
        // is never left blank.
        if (hubId == null || hubId.isEmpty()) {
            hubId = getString(R.string.kakin_hub_id_get_fail);
        }

        hubIdTextView.setText(hubId);

        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(ErrorDialogFragment.this.getActivity());

        dlgBuilder.setTitle(getString(R.string.title_note));
        dlgBuilder.setPositiveButton(getString(R.string.ok), this);
        dlgBuilder.setView(dialogView);

        // Only an OK button exists, so a cancel is replayed as OK.
        clickedButton = DialogInterface.BUTTON_POSITIVE;

        return dlgBuilder.create();
    }

    /**
     * Clears label on every call, so setLabel has to come after setDialogType for a label to
     * survive.
     */
    public void setDialogType(final int dialogType){
        this.dialogType = dialogType;
        this.label = null;
    }

    public void setLabel(final String label) {
        this.label = label;
    }


    public int getDialogType(){
        return this.dialogType;
    }


    /**
     * Routes the positive button for the current dialogType. The cases starting at 10001 mirror
     * the low-numbered ones but use HdCameraManager and HdcamConnectionManager state, and
     * navigateAfterError where the low cases use returnToTop. Types with no case, such as 30 to
     * 37, do nothing here.
     */
    public void handleBackAction() {
        ViewManager vMgr = ViewManager.getInstance();
        final NetworkController netCnt = NetworkController.getInstance();
        final DeviceRepository devRep = DeviceRepository.getInstance();
        final HdcamConnectionManager cManager = HdcamConnectionManager.getInstance();
        final HdCameraManager hManager = HdCameraManager.getInstance();
        final ModelInterface mInterface = ModelInterface.getInstance();
        switch (dialogType) {
            case 1:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 38:
                // The connect type log picks the path. 0, 4 and 5 fall through to returnToTop. 1
                // and 2 go to the disconnect screen only when relay mode is active and the network
                // is ready, and otherwise fall through. 3 always goes to the disconnect screen.
                // Any other value returns without navigating.
                switch (devRep.getConnectTypeLog()) {
                    case 0:
                        break;
                    case 1:
                        CameraLogger.error("CommunicationErr:宅外・Viana未接続");
                        // The return skips the returnToTop call after the switch, so the app does
                        // not also go back to the top screen.
                        if (netCnt.isRelayModeActive() && netCnt.isNetworkReady()) {
                            vMgr.resetSetupIfNeeded();
                            vMgr.setViewKey(ScreenId.DISCONNECT_HMDECT);
                            vMgr.selectTab(UiEvent.EXIT_HMDECT);
                            return;
                        }
                        break;
                    case 2:
                        CameraLogger.error("CommunicationErr:宅外・Viana接続中");
                        if (netCnt.isRelayModeActive() && netCnt.isNetworkReady()) {
                            vMgr.resetSetupIfNeeded();
                            vMgr.setViewKey(ScreenId.DISCONNECT_HMDECT);
                            vMgr.selectTab(UiEvent.EXIT_HMDECT);
                            return;
                        }
                        break;
                    case 3:
                        CameraLogger.error("CommunicationErr:宅外・ログイン中");
                        vMgr.resetSetupIfNeeded();
                        vMgr.setViewKey(ScreenId.DISCONNECT_HMDECT);
                        vMgr.selectTab(UiEvent.EXIT_HMDECT);
                        return;
                    case 4:
                    case 5:
                        CameraLogger.error("CommunicationErr:宅内");
                        break;
                    default:
                        return;
                }
                // Reached only through a break: log value 0, 4 or 5, or 1 or 2 when the relay
                // condition failed.
                this.returnToTop();
                break;

            case 2:
            case 5:
            case 7:
            case 8:
            case 13:
            case 21:
            case 23:
            case 24:
                this.returnToTop();
                break;

            case 3:
            case 4:
                // If the home connection is up, this returns to the top screen; otherwise setup is
                // reset and the abort screen is shown under the EXIT_HMDECT tab.
                if (netCnt.isConnectedHome()) {
                    this.returnToTop();
                } else {
                    vMgr.resetSetupIfNeeded();
                    vMgr.setViewKey(ScreenId.ABORT_HMDECT);
                    vMgr.selectTab(UiEvent.EXIT_HMDECT);
                }
                break;

            case 6:
            case 12:
                this.suspendHmdect();
                break;

            case 11:
            case 10011:
                ConnectionEventHandler.getInstance().postEvent(UiEvent.INITIAL);
                break;

            case 14:
                SecurityNotifier.getInstance().openNotificationSettings(getActivity(),
                        DeviceRepository.getInstance().getNotificationTarget(), "other");
                break;

            case 25:
            case 10025:
                // Sets camera list mode 1 before selecting the live-start tab, so the list screen
                // opens in that mode.
                ViewManager.getInstance().setCameraListMode(1);
                vMgr = ViewManager.getInstance();
                vMgr.selectTab(UiEvent.CAMERA_LIST_START_LIVE);
                break;

            case 26:
                vMgr.switchScreen(ScreenId.HDCAM_COUNTRY_REGION);
                break;

            case 27:
            case 28:
            case 29:
                // Picks the first screen that has data: with at least one base info it opens the
                // home security top; else, with HD cameras, the camera select top. With neither,
                // the initial flag is set before the initial select tab is opened.
                if (mInterface.getBaseInfoCount(true) > 0) {
                    vMgr.selectTab(UiEvent.START_HOMESECURITY_TOP);
                } else if (devRep.hasHdCameras()) {
                    vMgr.selectTab(UiEvent.START_CAMERA_SELECT_TOP);
                } else {
                    mInterface.setInitial(true);
                    vMgr.selectTab(UiEvent.INITIAL_SELECT);
                }
                break;

            case 10001:
            case 10015:
            case 10016:
            case 10017:
            case 10018:
            case 10019:
            case 10038:
                // Same decision table as the low-numbered communication errors, but it reads
                // HdCameraManager's connect log and HdcamConnectionManager's relay and network
                // flags, and ends in navigateAfterError.
                switch (hManager.getConnectTypeLog()) {
                    case 0:
                        break;
                    case 1:
                        CameraLogger.error("CommunicationErr:宅外・Viana未接続");
                        if (cManager.isRelayModeActive() && cManager.isNetworkReady()) {
                            vMgr.resetSetupIfNeeded();
                            vMgr.setViewKey(ScreenId.DISCONNECT_HMDECT);
                            vMgr.selectTab(UiEvent.EXIT_HMDECT);
                            return;
                        }
                        break;
                    case 2:
                        CameraLogger.error("CommunicationErr:宅外・Viana接続中");
                        if (cManager.isRelayModeActive() && cManager.isNetworkReady()) {
                            vMgr.resetSetupIfNeeded();
                            vMgr.setViewKey(ScreenId.DISCONNECT_HMDECT);
                            vMgr.selectTab(UiEvent.EXIT_HMDECT);
                            return;
                        }
                        break;
                    case 3:
                        CameraLogger.error("CommunicationErr:宅外・ログイン中");
                        vMgr.resetSetupIfNeeded();
                        vMgr.setViewKey(ScreenId.DISCONNECT_HMDECT);
                        vMgr.selectTab(UiEvent.EXIT_HMDECT);
                        return;
                    case 4:
                    case 5:
                        CameraLogger.error("CommunicationErr:宅内");
                        break;
                    default:
                        return;
                }
                this.navigateAfterError();
                break;

            case 10002:
            case 10005:
            case 10007:
            case 10008:
            case 10013:
            case 10021:
            case 10023:
            case 10024:
                this.navigateAfterError();
                break;

            case 10003:
            case 10004:
                // Same split as types 3 and 4, checked against HdcamConnectionManager.
                if (cManager.isConnectedHome()) {
                    this.navigateAfterError();
                } else {
                    vMgr.resetSetupIfNeeded();
                    vMgr.setViewKey(ScreenId.ABORT_HMDECT);
                    vMgr.selectTab(UiEvent.EXIT_HMDECT);
                }
                break;

            case 10006:
            case 10012:
                this.suspendHmdectHnc800();
                break;

            case 10014:
                NotificationHelper.getInstance().openNotificationSettings(getActivity(),
                        HdCameraManager.getInstance().getNotificationTarget(), "other");
                break;

            case 10026:
                // During HD camera setup, this clears the setup state before restarting at the
                // first search screen. Outside setup it opens the home security top.
                if (hManager.isHdcamSetupScreen()) {
                    HdCameraManager.getInstance().resetHdcamSetup();
                    vMgr.switchScreen(ScreenId.HNC800_HDCAM_SEARCH_FIRST);
                } else {
                    vMgr.selectTab(UiEvent.START_HOMESECURITY_TOP);
                }
                break;

            case 10027:
            case 10028:
            case 10029:
                // Unlike 27 to 29, the home security top is chosen when either base infos or HD
                // cameras exist. The initial select screen is used only when both are absent.
                if (mInterface.getBaseInfoCount(true) <= 0 && !hManager.hasHdCameras()) {
                    mInterface.setInitial(true);
                    vMgr.selectTab(UiEvent.INITIAL_SELECT);
                } else {
                    vMgr.selectTab(UiEvent.START_HOMESECURITY_TOP);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 最初の画面に戻る
     */
    public void returnToTop() {
        // The resource lock is released before any navigation, so the next screen starts without
        // it.
        ResourceControl.getInstance().clearResourceLock();
        ViewManager vMgr = ViewManager.getInstance();
        // From StartActivity the activity is told to move on; from any other activity the
        // reset-home tab is selected instead.
        if ( vMgr.getCurrentActivityClass() == StartActivity.class ) {
            vMgr.notifyActivityNext();
        } else {
            vMgr.selectTab(UiEvent.HDCAMERAS_START_HOME_RESET_SCREEN);
        }
    }

    /**
     * 一旦画面を切断
     */
    public void suspendHmdect() {
        ResourceControl.getInstance().clearResourceLock();
        ViewManager viewManager = ViewManager.getInstance();
        DeviceRepository deviceRep = DeviceRepository.getInstance();
        CameraLogger.debug("SuspendHmdect-Start!");
        // Pending setup is reset before the Viana check, so it happens whether or not the suspend
        // is deferred.
        viewManager.resetSetupIfNeeded();
        // VIANA接続中の場合
        if (NetworkController.getInstance().getVianaConnectState() == 1) {
            CameraLogger.debug("VIANA接続中につき、接続完了後に切断処理");
            deviceRep.setNextViewItemAfterLogin2(-4);
            return;
        }
        viewManager.setViewKey(ScreenId.SUSPEND_HMDECT);
        viewManager.selectTab(UiEvent.EXIT_HMDECT);
        // Only for connect type log 4, and only after the suspend screen is selected, does it
        // rerun the firmware search and report a Wi-Fi state change to ControlManager.
        if (deviceRep.getConnectTypeLog() == 4) {
            CameraLogger.debug("親機探査開始");
            deviceRep.researchFirmware();
            // 親機検索開始
            ControlManager.getInstance().wifiStateChanged(true);
        }
    }

    /**
     * エラー画面復帰処理SECURITYアプリ
     */
    public void navigateAfterError() {
        ViewManager viewManager = ViewManager.getInstance();
        // If the connection handler's current state has the HOME result, the activity is told to
        // advance; any other result opens the security home.
        if(ConnectionEventHandler.getInstance().getCurrentState().getResult() == ScreenResult.HOME) {
            viewManager.notifyActivityNext();
            return;
        }
        viewManager.openSecurityHome();
    }

    /**
     * 一旦画面を切断
     */
    public void suspendHmdectHnc800() {
        // Unlike suspendHmdect, this does not clear the resource lock and starts no search for
        // connect type 4. It only defers through HdCameraManager or shows the suspend screen.
        ViewManager viewManager = ViewManager.getInstance();
        HdCameraManager manager = HdCameraManager.getInstance();
        CameraLogger.debug("SuspendHmdect-Start!");
        viewManager.resetSetupIfNeeded();
        // VIANA接続中の場合
        if (HdcamConnectionManager.getInstance().getVianaState() == 1) {
            CameraLogger.debug("VIANA接続中につき、接続完了後に切断処理");
            manager.setNextViewItem(-4);
            return;
        }
        viewManager.setViewKey(ScreenId.SUSPEND_HMDECT);
        viewManager.selectTab(UiEvent.EXIT_HMDECT);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        CameraLogger.debug("Dialog cancel. CancelButton:" + clickedButton);
        // Replays the button chosen when the dialog was built. For example, a type 4 dialog set
        // NEGATIVE, so a cancel reaches onClick's non-positive branch and calls suspendHmdect.
        // While clickedButton is still 0, nothing runs.
        switch (clickedButton){
            case DialogInterface.BUTTON_NEGATIVE:
            case DialogInterface.BUTTON_NEUTRAL:
            case DialogInterface.BUTTON_POSITIVE:
                onClick(dialog, clickedButton);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final ViewManager vMgr = ViewManager.getInstance();
        // Runs for every button, before the branch: resets the view item switch and turns off the
        // GPS flag in both repositories.
        vMgr.switchViewItemReset();

        DeviceRepository deviceRep = DeviceRepository.getInstance();
        deviceRep.setGpsEnabled(false);
        HdCameraManager.getInstance().setGpsEnabled(false);

        switch(which){
            case DialogInterface.BUTTON_POSITIVE:
                // Maintenance mode takes priority over dialogType: notification is turned back on,
                // both SoftAP maintenance timers are stopped, and the view goes back instead of
                // running handleBackAction.
                if (DeviceRepository.getInstance().isMaintenanceMode()) {
                    DeviceRepository.getInstance().setNotifyEnabled(true);
                    ModelInterface.getInstance().stopTimer(TIMER_TYPE.SOFTAP_MAINTENANCE_MODE);
                    ModelInterface.getInstance().stopTimer(TIMER_TYPE.SOFTAP_MAINTENANCE_RANGE_CHECK);
                    vMgr.switchViewItem(UiEvent.BACK);
                } else {
                    handleBackAction();
                }
                break;
            default:
                // The negative or neutral button acts for only four types; 4 and 10004 suspend the
                // connection, 25 returns to the top and 10025 uses navigateAfterError. Any other
                // type just closes the dialog.
                switch(dialogType){
                    case 4:
                        suspendHmdect();
                        break;

                    case 25:
                        this.returnToTop();
                        break;

                    case 10004:
                        suspendHmdectHnc800();
                        break;

                    case 10025:
                        this.navigateAfterError();
                        break;

                    default:
                        break;
                }
                break;
        }
    }

    // 10000番台はHNC800用の同種ダイアログ
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Maps each dialog type to its builder. Most low and 10000-range types share a case and
        // the same strings. Types with no case, such as 9, 10, 20 or 22, get null.
        Dialog result;
        switch (dialogType) {
            case 1:
            case 26:
            case 10001:
            case 10026:
                result = buildDialog(R.string.error, R.string.error_string_18, R.string.ok);
                break;

            case 2:
            case 10002:
                result = buildDialog( R.string.disconnected, R.string.base_unit_interrupting, R.string.ok);
                break;

            case 3:
            case 10003:
                result = buildDialog( R.string.disconnected, R.string.time_out, R.string.ok);
                break;

            case 4:
            case 10004:
                result =  buildDialogWithCancel(R.string.disconnected, R.string.time_out,
                        R.string.retry, R.string.cancel);
                break;

            case 5:
            case 10005:
                result =  buildDialog(R.string.disconnected, R.string.other_user_accessing, R.string.ok);
                break;

            case 6:
            case 10006:
                result =  buildDialog(R.string.disconnected, R.string.another_user_connected, R.string.ok);
                break;

            case 7:
            case 8:
            case 10007:
            case 10008:
                result = buildDialog(R.string.error, R.string.other_user_accessing, R.string.ok);
                break;

            case 11:
            case 10011:
                result = buildDialog( R.string.error, R.string.deregistered_by_other_user, R.string.ok);
                break;

            case 12:
            case 10012:
                result = buildDialog( R.string.error, R.string.error_string_08, R.string.ok);
                break;

            case 13:
            case 10013:
                result = buildDialog(R.string.error, R.string.base_unit_interrupting, R.string.ok);
                break;

            case 14:
            case 10014:
                result = buildDialog( R.string.warning, R.string.display_notification_limit_message, R.string.ok);
                break;

            case 15:
            case 10015:
                result = buildDialog(R.string.viana_error_title, R.string.upnp_error_message, R.string.ok);
                break;

            case 16:
            case 10016:
                result = buildDialog(R.string.viana_error_title, R.string.viana_error_message_hot_spot, R.string.ok);
                break;

            case 17:
            case 10017:
                result = buildDialog(R.string.viana_error_title, R.string.viana_error_message_in_mobile, R.string.ok);
                break;

            case 18:
            case 10018:
                result = buildDialog(R.string.viana_error_title, R.string.viana_error_message_in_home, R.string.ok);
                break;

            case 19:
            case 10019:
                result = buildDialog(R.string.viana_error_title, R.string.error_string_18, R.string.ok);
                break;

            case 21: {
                // The retry count is passed as the format argument of kakin_system_alert, so the
                // text is formatted before buildDialogWithMessage.
                Object[] prm = {DeviceRepository.getInstance().getRetryCountValue()};
                result = buildDialogWithMessage(R.string.error, getString(R.string.kakin_system_alert, prm), R.string.ok);
                break;
            }

            case 10021: {
                // Same alert text, but the format argument is HdCameraManager's selected count.
                Object[] prm = {HdCameraManager.getInstance().getSelectedCount()};
                result = buildDialogWithMessage(R.string.error, getString(R.string.kakin_system_alert, prm), R.string.ok);
                break;
            }

            case 23:
            case 10023:
                result = buildDialog(R.string.dialog_title_notice,R.string.kakin_payment_overdue_alert, R.string.ok);
                break;

            case 24:
            case 10024:
                result = createKakinWarningDialog();
                break;

            case 25:
            case 10025:
                result = buildDialogWithCancel(R.string.disconnected,
                        R.string.kakin_reconnect_message, R.string.kakin_reconnect_button, R.string.cancel);
                break;

            case 27:
            case 10027:
                result = buildDialog(R.string.error, R.string.hdcam_common_not_responding_error, R.string.ok);
                break;

            case 28:
            case 10028: {
                // Two messages joined by a blank line; built as a plain string, so no error code
                // is appended.
                StringBuilder sb = new StringBuilder();
                sb.append(getString(R.string.hdcam_first_setting_not_found))
                        .append("\n\n")
                        .append(getString(R.string.hdcam_add_phone_regist_not_found));
                result = buildDialogWithMessage(R.string.warning, sb.toString(), R.string.ok);
                break;
            }

            case 29:
            case 10029:
                result = buildDialog(R.string.disconnected, R.string.hdcam_common_aborted_error, R.string.ok);
                break;

            case 30:
            case 10030:
                result = buildDialog( R.string.error, R.string.hdcam_setting_general_no_sdcard, R.string.ok);
                break;

            case 31:
            case 10031:
                result = buildDialog( R.string.error, R.string.hdcam_failed_to_read, R.string.ok);
                break;

            case 32:
            case 10032:
                result = buildDialog( R.string.error, R.string.hdcam_communication_error, R.string.ok);
                break;

            case 33:
            case 10033:
                result = buildDialog( R.string.error, R.string.hdcam_recording_cannot_change, R.string.ok);
                break;

            case 34:
            case 10034:
                result = buildDialog(R.string.viana_error_title,
                        R.string.hdcam_viana_error_message_hot_spot, R.string.ok);
                break;

            case 35:
            case 10035:
                result = buildDialog(R.string.viana_error_title, R.string.hdcam_viana_error_message_in_home, R.string.ok);
                break;

            case 36:
            case 10036:
                result = buildDialog(R.string.viana_error_title, R.string.hdcam_viana_error_message_in_mobile, R.string.ok);
                break;

            case 37:
            case 38:
            case 10037:
            case 10038:
                result = buildDialog(R.string.viana_error_title, R.string.hdcam_communication_error, R.string.ok);
                break;

            default:
                result = null;
                break;
        }
        // A dialog that is not cancelable is also kept from closing on an outside touch. The null
        // check skips this for unmapped types.
        if (!isCancelable() && result != null) {
            result.setCanceledOnTouchOutside(false);
        }
        return result;
    }
}
