/*
 * Offers the log upload dialog when the home activity shows its TOP container, then pushes the
 * user's answer to the base station before handing off to PushNoticeSequence. run() checks the
 * base connection, supported area, container and upload policy, and either shows
 * CustomerRequestDialog or returns the next sequence. onClick() stores the answer in
 * logUploadSetting and starts a request chain: an optional 30406 lock, then the 30402 setting,
 * then the 30407 unlock. onRequestSucceeded() and onRequestFailed() each send the next step, and
 * most paths finish in moveToPushNotice().
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.sequence;

import android.content.DialogInterface;

import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.BaseInformation;
import com.zennolor.jp.apcpbdhdcam.security.util.LogUploadHelper;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog2.CustomerRequestDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.PleaseWaitDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasHomeActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LogUploadSequence extends Sequence implements DialogInterface.OnClickListener {
    /**
     * Singletons: requestManager builds and sends the requests, and uploadPolicy decides whether
     * the dialog is shown and whether the chain starts.
     */
    private ViewManager requestManager = ViewManager.getInstance();
    private LogUploadHelper uploadPolicy = LogUploadHelper.instance();
    /**
     * Dialog button last pressed (the which value from onClick), or 0 when none has been pressed
     * since run(); sendRequest(30402) reads it, and onRequestSucceeded(30406) treats 0 as no
     * answer yet.
     */
    private int logUploadSetting = 0;
    /**
     * Value returned by send() for the last request; run() treats any value above 0 as an
     * overlapping request and stops with NEXT_DIALOG instead of showing the dialog again.
     */
    private int pendingRequestCount = 0;

    /**
     * コンストラクタ
     *
     * @param activity 呼び出し元のHome画面Activity
     */
    public LogUploadSequence(HdcamerasHomeActivity activity) {
        super(activity);
        CameraLogger.logTrace("(LogUpLoadSequence) LogUpLoadSequence constructor.");
    }

    /**
     * ログアップロードを利用できるエリアかチェックする
     *
     * @param cariantId check する基地局
     * @return 基地局が接続されていて、対応エリアの場合 true
     */
    private boolean isLogUploadSupported(String cariantId) {
        // A disconnected base, or one with no BaseInformation, is unsupported, so run() skips the
        // dialog; otherwise the base's forwarding place decides through isSupportedArea.
        if (!networkClient.isConnected(cariantId)) {
            return false;
        }
        BaseInformation base = settings.getBaseInformationData(cariantId);
        if (base == null) {
            return false;
        }
        return settings.isSupportedArea(base.getForwardingPlace());
    }

    // 30402: ログアップロード設定, 30406: ロック, 30407: ロック解除
    private void sendRequest(int requestCode) {
        CameraLogger.logTrace("(LogUpLoadSequence) requestCode: " + requestCode);
        JSONObject param = new JSONObject();

        try {
            CameraLogger.logTrace(" (LogUpLoadSequence) send" + requestCode + "|" + logUploadSetting);
            switch (requestCode) {
                // Lock and unlock send the same body, kind 3; only the request code tells them
                // apart.
                case 30406:
                    CameraLogger.logTrace(" (LogUpLoadSequence) send lock");
                    param.put("kind", 3);
                    break;
                case 30407:
                    CameraLogger.logTrace(" (LogUpLoadSequence) send unlock");
                    param.put("kind", 3);
                    break;

                case 30402:
                    CameraLogger.logTrace(" (LogUpLoadSequence) send setting log upload");
                    JSONObject paramSystem = new JSONObject();
                    //先ほど記憶したものを利用する
                    paramSystem.put("logUpload", logUploadSetting == DialogInterface.BUTTON_POSITIVE ? 2 : 1);
                    param.put("System", paramSystem);
                    break;
                default:
                    //このコードにくるとは不正
                    CameraLogger.logTrace(" (LogUpLoadSequence) send invalid request + show tutorial");
                    moveToPushNotice();
                    return;
            }
        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());
            CameraLogger.logTrace(" (LogUpLoadSequence) received invalid request + show tutorial");
            moveToPushNotice();
            return;
        }
        // Reached only for the three known codes; the reply comes back through onRequestSucceeded
        // or onRequestFailed, which send the next step.
        pendingRequestCount = requestManager.createRequest(requestCode, param).send();
    }

    private void showLogUploadDialog() {
        if (getActivity() != null) {
            CameraLogger.logTrace(" (LogUpLoadSequence) showDialogLogUpload");

            //ログアップロード表示
            CustomerRequestDialog dialog = new CustomerRequestDialog();
            getActivity().showDialog(dialog);
        }
    }

    /**
     * Starts a new pass of the activity's runner at PushNoticeSequence; if the activity or its
     * runner is missing, it returns without touching state.
     */
    private void moveToPushNotice() {
        CameraLogger.logTrace(" (LogUpLoadSequence) next to startPushNoticeSequence.");
        if (getActivity() == null || getActivity().getSequenceRunner() == null) {
            return;
        }
        state = Sequence.Transition.NEXT_SEQUENCE;
        getActivity().getSequenceRunner().run(new PushNoticeSequence(getActivity()));
    }

    public int getPendingRequestCount() {
        return pendingRequestCount;
    }

    @Override
    public void onRequestFailed(int requestCode, JSONObject response) {
        super.onRequestFailed(requestCode, response);
        CameraLogger.logTrace("LogUploadSequenceCallback failed requestCode=" + requestCode);

        // Failure still leads to an unlock: a failed lock always sends 30407, and a failed setting
        // sends it only when the selected base is registered; a failed setting on an unregistered
        // base moves on without dismissing the wait dialog.
        switch (requestCode) {
            case 30402:
                if (settings.isRegistered(settings.getSelectedBaseId())) {
                    sendRequest(30407);
                    return;
                }
                break;
            case 30407:

                // Without an activity the chain stops here, and no hand-off to PushNoticeSequence
                // happens.
                if (getActivity() == null) {
                    return;
                }
                getActivity().dismissPleaseWaitDialog();
                CameraLogger.logTrace(" (LogUpLoadSequence) failed unlock + show tutorial");
                break;
            case 30406:
                if (getActivity() == null) {
                    return;
                }
                getActivity().dismissPleaseWaitDialog();
                sendRequest(30407);
                return;
            default:
                CameraLogger.logTrace(" (LogUpLoadSequence) received invalid request + show tutorial");
                break;
        }
        moveToPushNotice();
    }

    @Override
    public Sequence run() {
        // Cleared on every run so that an answer from an earlier pass is not reused by
        // onRequestSucceeded(30406) or sendRequest(30402).
        logUploadSetting = 0;
        CameraLogger.logTrace("run.");

        // When the model is enabled and the setup_after_first_top extra is true, the dialog is
        // skipped entirely.
        if (settings.isEnabledForModel(settings.getSelectedBaseId())) {
            Boolean setup_after_first_top = (Boolean) settings.getExtra2("setup_after_first_top");
            if (setup_after_first_top != null && setup_after_first_top && getActivity() != null) {
                //Sequence の間はジャンプするために NEXT_SEQUENCE
                CameraLogger.logTrace("(LogUpLoadSequence) Sequence continue next PushNoticeSequence.");
                state = Sequence.Transition.NEXT_SEQUENCE;
                return new PushNoticeSequence(getActivity());
            }
        }

        // Any of these ends the check: an unsupported base, a missing activity, or a container
        // other than TOP.
        if (!isLogUploadSupported(settings.getSelectedBaseId()) || getActivity() == null || getActivity().getCurrentContainer() != HdcamerasHomeActivity.ContainerType.TOP) {
            //ログアップロードが利用できない場合
            if (getActivity() != null) {
                CameraLogger.logTrace("(LogUpLoadSequence) Sequence continue next PushNoticeSequence.");
                state = Sequence.Transition.NEXT_SEQUENCE;
                return new PushNoticeSequence(getActivity());
            }
            state = Sequence.Transition.TERMINATED;
            return null;
        }
        // Checked before the dialog, so a run made while a request is still counted pauses instead
        // of offering the dialog again.
        if (pendingRequestCount > 0) {
            //リクエストがオーバーラップ
            CameraLogger.logWarn("(LogUpLoadSequence) Sequence is Overlap !!");
            state = Sequence.Transition.NEXT_DIALOG;
            return null;
        }

        // With base-station upload off, the dialog is shown and null is returned without setting
        // state; the smartphone branch below also sets NEXT_DIALOG so the runner pauses on this
        // sequence.
        if (uploadPolicy.isBaseStationUploadOff()) {
            CameraLogger.logTrace("(LogUpLoadSequence) Sequence continue next TOP024 : AP log upload");
            //ログアップロードを表示する
            showLogUploadDialog();
            return null;
        } else if (uploadPolicy.isSmartphoneUploadDisabled()) {
            CameraLogger.logTrace("(LogUpLoadSequence) Sequence continue next TOP024 : mobile log upload");
            //ログアップロードを表示する
            showLogUploadDialog();

            state = Sequence.Transition.NEXT_DIALOG;
            return null;
        }

        if (getActivity() != null) {
            //Sequence の間はジャンプするために NEXT_SEQUENCE
            CameraLogger.logTrace("(LogUpLoadSequence) Sequence continue next PushNoticeSequence.");
            state = Sequence.Transition.NEXT_SEQUENCE;
            return new PushNoticeSequence(getActivity());
        }
        state = Sequence.Transition.TERMINATED;
        return null;
    }

    @Override
    public void onRequestSucceeded(int requestCode, JSONObject response) {
        super.onRequestSucceeded(requestCode, response);
        CameraLogger.logTrace("LogUploadSequenceCallback success requestCode=" + requestCode);
        switch (requestCode) {
            case 30406:
                // 0 means no dialog answer is stored; with a base-info count other than 1, or with
                // smartphone upload disabled, the dialog is shown and the chain waits for onClick,
                // and otherwise the setting goes out next.
                if (logUploadSetting == 0) {
                    boolean notSingleBase = ModelInterface.getInstance().getBaseInfoCount(true) != 1;
                    if (notSingleBase || uploadPolicy.isSmartphoneUploadDisabled()) {
                        showLogUploadDialog();
                        return;
                    }
                }
                sendRequest(30402);
                return;
            // A successful unlock ends the chain: the wait dialog is dismissed and
            // PushNoticeSequence follows.
            case 30407:
                if (getActivity() == null) {
                    return;
                }
                getActivity().dismissPleaseWaitDialog();
                break;
            // After the setting succeeds, the base is always unlocked before moving on.
            case 30402:
                sendRequest(30407);
                return;
            default:
                CameraLogger.logTrace(" (LogUpLoadSequence) received invalid request + show tutorial");
                break;
        }
        moveToPushNotice();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Stored first so that sendRequest(30402) can read it later in the chain.
        logUploadSetting = which;
        // Smartphone upload mode is saved even when the container check below stops the chain.
        if (uploadPolicy.isSmartphoneUploadDisabled()) {
            uploadPolicy.setLogUploadMode(logUploadSetting == DialogInterface.BUTTON_POSITIVE);
        }
        // Leaving the TOP container ends here, with no request and no hand-off.
        if (getActivity() == null || getActivity().getCurrentContainer() != HdcamerasHomeActivity.ContainerType.TOP) {
            return;
        }
        CameraLogger.logTrace(" (LogUpLoadSequence) onClick" + logUploadSetting);
        if (uploadPolicy.isBaseStationUploadOff()) {

            //ログアップロードの設定を行う
            getActivity().showPleaseWait(PleaseWaitDialog.PleaseWaitType.COM008_PLEASE_WAIT_SEQUENCE);
            // An available base gets the setting directly; otherwise it is locked first and
            // onRequestSucceeded(30406) sends the setting. Example: a positive tap on an
            // unavailable base runs 30406, then 30402 with logUpload 2, then 30407, then dismisses
            // the wait dialog and starts PushNoticeSequence.
            if (settings.isAvailable(settings.getSelectedBaseId())) {
                sendRequest(30402);
                return;
            }

            sendRequest(30406);

        } else {
            //プッシュ通知シーケンスへ
            moveToPushNotice();
        }
    }
}
