/*
 * Serves as the shared base for setting screens, adding confirmation and setting dialogs, ringtone
 * and volume pickers, back-key handling and a schedule-overlap check on top of
 * HdcamConnectBaseActivity. Dialog choices flow back either through overridable hooks such as
 * onConfirmed and recordUserInteraction, or as UiEvent values posted to appController.
 * checkScheduleConflict turns the edited schedule and each competing enabled schedule into per-day
 * TimeSlot lists with buildTimeSlots. It then stores the first overlapping range and the weekdays
 * involved in timeRangeText and repeatText, which setConflictDialogView later places into a dialog
 * layout. sendHttpRequest and setHttpRequestCommand start waiting, and handleResponse, onPause and
 * updateSession stop it.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.DspConfig;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceInfo;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.HdcamConnectBaseActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.dialog.SettingConfirmDialog;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;
import com.zennolor.jp.apcpbdhdcam.view.activity.RequestCode;
import com.zennolor.jp.apcpbdhdcam.view.activity.VolumeDialog;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 各種設定画面のActivity基底クラス
 *
 */
public class SettingActivity extends HdcamConnectBaseActivity implements
    AdapterView.OnItemClickListener {

    /**
     * 限定的な Context を保持するオブジェクト。
     * <p>
     * 現在その Context に依存するオブジェクトを管理するためのクラス。
     * </p>
     *
     */
    public class ContextHolder {

        /**
         * 依存している限定的な Context。
         */
        private Context context;

        /**
         * コンストラクタ。
         * 
         * @param context
         *            このオブジェクトが依存している限定的な Context
         */
        public ContextHolder(final Context context) {
            this.context = context;
        }
    }

    /**
     * 確認ダイアログ
     */
    protected AlertDialog confirmDialog2 = null;

    /**
     * context persistent.
     */
    protected ContextHolder contextHolder;

    /** 設定ダイアログ. */
    protected SettingConfirmDialog settingDialog;

    /** 戻る遷移を行うRunnable. */
    protected final Runnable backRunnable = new Runnable() {
        @Override
        public void run() {
            // When this runnable fires it posts BACK to appController; onDestroy removes it from
            // handler, so if it was posted and is still queued it does not fire after destruction.
            appController.postEvent(UiEvent.BACK);
        }
    };
    /** 着信音ヘルパー */
    protected RingtoneDialogHelper ringtoneHelper = null;
    /**
     * One slot is shared by the landline and intercom ringtone dialogs, so opening either closes
     * whichever was showing; createLocationCallback cancels the dialog and clears this slot.
     */
    private AlertDialog ringtoneDialog;

    /** カウンタリセット用タイマー */
    protected CountDownTimer timeoutTimer = null;

    /** タイマー終了時にリセットされるカウンタ */
    protected int pendingCount = 0;
    /** 重複していたスケジュールの期間（文字列） */
    protected String timeRangeText = null;
    /** 重複していたスケジュールの繰り返し（文字列） */
    protected String repeatText = null;

    /** 設定データ（appSettings の別名） */
    protected CameraSettings apiRequest = appSettings, ApiRequest = appSettings,
        requestModel = appSettings, featureCheck = appSettings,
        telephoneSettings = appSettings, SettingStore = appSettings,
        deviceRepository = appSettings;
    /** 画面制御（appController の別名） */
    protected ViewManager ScreenController = appController;
    /** UIスレッドのハンドラ（handler の別名） */
    protected Handler UiHandler = handler;

    /**
     * 時間の範囲。
     */
    public class TimeSlot {

        /**
         * 開始日の曜日ビット.
         */
        public int dayMask = 0;

        /**
         * 日またぎ時の終了日の曜日ビット.
         */
        public int overflowMask = 0;

        /**
         * 元の曜日ビット.
         */
        public int bit = 0;

        /**
         * 開始時間、hh:mm形式.
         */
        public String startTime = null;

        /**
         * 終了時間、hh:mm形式（日またぎ時は24時間加算）.
         */
        public String endTime = null;

        /**
         * 日またぎ時の終了時間、hh:mm形式.
         */
        public String overflowEndTime = null;
    }

    /**
     * 時間を変換する。
     * <p>
     * 渡された設定を TimeSlot のリストに変換する。
     * </p>
     * 
     * @param week
     *            曜日のビットマップ
     * @param startingTime
     *            開始時刻を hh:mm の形で
     * @param endingTime
     *            終了時刻を hh:mm の形で
     * @return TimeSlot のリスト
     */
    private List<TimeSlot> buildTimeSlots(final int week,
        final String startingTime, final String endingTime) {

        // Returns one TimeSlot per set bit of week, in bit order 0 to 6, and week 0 yields an
        // empty list. Both time strings need at least five characters, otherwise substring throws
        // StringIndexOutOfBoundsException.
        List<TimeSlot> list = new ArrayList<TimeSlot>();
        for (int i = 0; i < 7; i++) {

            // 各日についての判定
            if ((week & (1 << i)) == 0) {
                continue;
            }

            TimeSlot se = new TimeSlot();
            // Only the leading hh:mm is kept so that plain string comparison orders times
            // correctly; this depends on zero-padded two-digit hours and minutes.
            se.startTime = startingTime.substring(0, 5); // タイムスタンプの補正
            se.endTime = endingTime.substring(0, 5); // タイムスタンプの補正

            // 開始タイムスタンプと終了タイムスタンプと日のビットマップのデフォルトマッピング
            se.dayMask = 1 << i;
            // bit always keeps the weekday the schedule was configured for, while dayMask may be
            // moved to the previous day below; checkScheduleConflict builds its reported weekdays
            // from bit.
            se.bit = 1 << i;

            // 開始 &ge; 終了の場合、時間は日をまたいでいる
            if (se.startTime.compareTo(se.endTime) >= 0) {

                // 前日から始まり当日にあふれる時間帯として扱う
                se.dayMask = (i == 0) ? 64 : 1 << (i - 1);
                // A start at or after the end means the range crosses midnight, and equal start
                // and end count as crossing too. Example: bit i = 2 with 22:00 to 06:00 gives
                // dayMask 2, overflowMask 4, overflowEndTime 06:00 and endTime 30:00. For bit 0
                // the previous day wraps to bit 6 (64). An end of exactly 00:00 gets no overflow
                // part: 22:00 to 00:00 on bit 3 gives dayMask 4, overflowMask 0 and endTime 24:00.
                if (!se.endTime.equals("00:00")) {
                    se.overflowEndTime = endingTime.substring(0, 5);
                    se.overflowMask = (1 << i);
                }
                int timeStart =
                    Integer.parseInt(se.endTime.substring(0, 2));
                int timeEnd =
                    Integer.parseInt(se.endTime.substring(3, 5));
                // Adding 24 hours keeps endTime after startTime in string order, for example 06:00
                // becomes 30:00, so checkScheduleConflict can compare overnight ranges within a
                // single frame.
                se.endTime = String.format("%02d:%02d", timeStart + 24,
                    timeEnd);
            }
            list.add(se);
        }
        return list;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onGeofenceToggled() {
    }

    /**
     * サブクラスでオーバーライドするためのフック。
     */
    public void onGeofenceEditClicked() {
    }

    /**
     * 確認ダイアログでキャンセルが選択された場合の処理。
     */
    public void recordUserInteraction() {
    }

    /**
     * 確認ダイアログを表示する。
     * 
     * @param request
     *            遷移要求（確認ダイアログのテキストやイベント発行情報を含む）
     */
    public void showConfirmDialog(final ViewManager.TransitionRequest request) {
        // grantPermission runs before the dialog is built, whichever button the user later picks.
        grantPermission();
        // The title comes from request.arg and the message from request.code. The button listeners
        // only run when the user taps a button.
        confirmDialog2 =
            new AlertDialog.Builder(SettingActivity.this)
                .setTitle(request.arg).setMessage(request.code)
                .setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog,
                            final int which) {
                            // Without a target screen, OK just closes the dialog: no security flag
                            // is set, no HTTP_REQUEST is posted and onConfirmed is not called.
                            if (null == request.screen) {
                                return;
                            }

                            // A forced request sets the security flag on the ViewManager singleton
                            // before the HTTP request event is posted.
                            if (request.forced) {
                                ViewManager.getInstance()
                                    .setSecurityFlag(true);
                            }

                            appController.postEvent(UiEvent.HTTP_REQUEST);
                            // The subclass hook runs after postEvent(HTTP_REQUEST) has returned.
                            onConfirmed();
                        }
                    }).setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog,
                                final int which) {
                                // Cancel is routed to the overridable recordUserInteraction hook.
                                recordUserInteraction();
                            }
                        }).create();
        // Touches outside the dialog don't dismiss it. The back key still can, and in that case
        // neither button listener runs.
        confirmDialog2.setCanceledOnTouchOutside(false);
        confirmDialog2.show();
    }

    /**
     * ダイアログでOK（確定）が選択された場合の処理。
     * サブクラスでダイアログの結果を踏まえた処理を実装するときは、オーバーライドする。
     */
    public void onConfirmed() {
    }

    /**
     * 設定ダイアログを表示する。
     * <p>
     * 指定された設定ダイアログを表示する。
     * 一時停止中の場合は表示せず false を返す。
     * </p>
     * 
     * @param dialogId
     *            ダイアログの種別を表す値
     * @param listener
     *            ダイアログのリスナー
     * @return 設定ダイアログを表示できれば true
     */
    public boolean showSettingDialog(final int dialogId,
        final DialogInterface.OnClickListener listener) {
        // updateSession runs first: it stops waiting and dismisses any settingDialog already
        // shown, so at most one dialog is tracked in settingDialog.
        updateSession();
        // When paused, no fragment transaction is attempted and the caller gets false;
        // settingDialog is null at this point because updateSession cleared it.
        if (isPaused()) {
            CameraLogger.logWarn("Already onPaused!");
            return false;
        }

        settingDialog = SettingConfirmDialog.newInstance();
        settingDialog.setDialogListener(dialogId, listener);
        // The tag includes dialogId, for example settingDialog3 for id 3, so each dialog kind gets
        // its own fragment tag.
        settingDialog.show(getFragmentManager(), "settingDialog" + dialogId);
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onTemperatureHelpClick() {
        // The help click only closes any open ringtone dialog, through createLocationCallback.
        createLocationCallback();

    }

    /**
     * 表示中の着信音ダイアログを閉じる。
     */
    public void createLocationCallback() {
        // With no dialog open this does nothing. cancel() triggers the dialog's cancel handling
        // rather than a button listener.
        if (ringtoneDialog != null) {
            ringtoneDialog.cancel();
            ringtoneDialog = null;
        }
    }

    /**
     * 指定の機器種別が、接続中のハブのデータインターフェースバージョンで対応しているかを判定する。
     *
     * @param deviceKind
     *            機器種別
     * @param version
     *            その機器種別に対応する最初のデータインターフェースバージョン
     * @return 対応していれば true
     */
    protected boolean isSupportedKindAtVersion(final int deviceKind, final int version) {
        // Passes when the connected hub's data interface version is at least the given version; a
        // hub at version 5 accepts versions 3 and 5 but not 6.
        return appSettings.getDataInterfaceVersion() >= version;
    }

    /**
     * 5秒後にカウンタをリセットするタイマーを開始する。
     */
    protected void startResetTimer() {
        // Counts down 5000 ms in 1000 ms ticks. Only the finish matters: it clears timeoutTimer
        // and resets pendingCount to 0, so timeoutTimer stays non-null until the five seconds have
        // elapsed.
        timeoutTimer = new CountDownTimer(5000L, 1000L) {
            @Override
            public void onFinish() {
                timeoutTimer = null;
                pendingCount = 0;
            }

            @Override
            public void onTick(final long millisUntilFinished) {
            }
        }.start();
    }

    /**
     * 文字列が空白文字（全角空白を含む）のみで構成されているかを判定する。
     * 
     * @param text
     *            判定する文字列
     * @return 空白のみ（または空）であれば true
     */
    public boolean isBlank(final String text) {
        // Scans from the start while characters are at or below the space code point (32) or are
        // the ideographic space U+3000, and reports blank only if the scan reaches the end. An
        // empty string gives true, " a" gives false, and null text throws NullPointerException.
        char[] chars = text.toCharArray();
        int length = chars.length;
        int i;
        for (i = 0; i < length && (chars[i] <= ' ' || chars[i] == '\u3000'); i++) {
        }
        return i == length;
    }

    /**
     * 着信音を選択時のダイアログを挙げるためのhelper
     */
    public class RingtoneDialogHelper {
        private int selection;
        private VolumeDialog volumeDialog;
        // TODO: どうせ単に型が違うだけのcontextなので、１つのcontextにまとめたほうがよくね？
        private BaseActivity activity = null;
        private Context context = null;

        /**
         * コンストラクタ。
         * 
         * @param context
         *            Context
         */
        public RingtoneDialogHelper(final Context context) {
            // The context must be a BaseActivity, otherwise this cast throws ClassCastException.
            // The same object is kept as activity, for setSwitch and startActivityForRequest, and
            // as context, for strings and dialog building.
            activity = (BaseActivity) context;
            this.context = context;
        }

        /**
         * 固定着信音を選択時のダイアログを挙げる。
         */
        public void showLandlineRingtoneDialog() {
            // Choice 0 is the default ringtone and choice 1 a chosen one. A non-empty stored
            // landline URI preselects choice 1.
            CharSequence[] choices = new CharSequence[] {
                context.getString(R.string.default_ringtone),
                context.getString(R.string.select_ringtone) };
            int checkedItem = 0;
            if (!modelInterface.getLandlineRingtoneUri().toString()
                .equals("")) {
                checkedItem = 1;
            }
            this.selection = checkedItem;
            // Any ringtone dialog already open, whether landline or intercom, is cancelled before
            // the new one replaces it in the shared field.
            if (ringtoneDialog != null) {
                createLocationCallback();
            }
            ringtoneDialog =
                new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.ringtone))
                    .setSingleChoiceItems(choices, checkedItem,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog,
                                final int which) {
                                // This only remembers the radio choice; nothing is stored until OK
                                // is pressed.
                                selection = which;
                            }
                        }).setNegativeButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                    final DialogInterface dialog,
                                    final int which) {
                                    // OK is attached as the negative button. Choice 0 stores an
                                    // empty URI, which stands for the default ringtone and is what
                                    // the preselection check above tests.
                                    if (selection == 0) {
                                        modelInterface
                                            .setLandlineRingtoneUri(Uri
                                                .parse(""));
                                    }
                                    else {
                                        Uri uri =
                                            modelInterface
                                                .getLandlineRingtoneUri();
                                        // When the stored value is this marker string, the picker
                                        // opens with no existing selection because a null
                                        // EXTRA_RINGTONE_EXISTING_URI is passed.
                                        if (uri.toString().equals(
                                            "TGDECT_SPECIAL_STRING_SLT")) {
                                            uri = null;
                                        }
                                        // setSwitch(false) is called on the owning activity before
                                        // the picker launches. The intercom dialog below does not
                                        // make this call.
                                        activity.setSwitch(false);
                                        Intent intent =
                                            new Intent(
                                                RingtoneManager.ACTION_RINGTONE_PICKER);
                                        // Type 1 matches RingtoneManager.TYPE_RINGTONE.
                                        intent.putExtra(
                                            RingtoneManager.EXTRA_RINGTONE_TYPE,
                                            1); // 着信音タイプ
                                        intent.putExtra(
                                            RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT,
                                            true); // サイレントの表示
                                        intent.putExtra(
                                            RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT,
                                            false); // デフォルトの表示
                                        intent.putExtra(
                                            RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
                                            uri); // present device setting
                                        // The picker result returns to the activity under
                                        // RequestCode.SET_RINGTONE, which separates it from the
                                        // intercom picker's SET_INTERCOM_RINGTONE.
                                        activity.startActivityForRequest(
                                            intent,
                                            RequestCode.SET_RINGTONE);
                                    }
                                    // The dialog is closed in both branches. The ringtoneDialog
                                    // field keeps its reference until the next
                                    // createLocationCallback.
                                    dialog.cancel();
                                }
                            }).create();
            ringtoneDialog.show();
        }

        /**
         * 内線着信音を選択時のダイアログを挙げる。
         */
        public void showIntercomRingtoneDialog() {
            // Follows the same flow as the landline dialog, but reads and writes the intercom URI,
            // skips setSwitch and returns under RequestCode.SET_INTERCOM_RINGTONE.
            CharSequence[] choices =
                new CharSequence[] {
                    context.getString(R.string.default_ringtone),
                    context.getString(R.string.select_ringtone) };
            int checkedItem = 0;
            if (!modelInterface.getIntercomRingtoneUri().toString()
                .equals("")) {
                checkedItem = 1;
            }
            this.selection = checkedItem;
            if (ringtoneDialog != null) {
                createLocationCallback();
            }
            ringtoneDialog =
                new AlertDialog.Builder(context)
                    .setTitle(
                        context.getString(R.string.intercom_ringtone))
                    .setSingleChoiceItems(choices, checkedItem,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface dialog,
                                final int which) {
                                selection = which;
                            }
                        }).setNegativeButton(R.string.ok,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(
                                    final DialogInterface dialog,
                                    final int which) {
                                    // Choice 0 stores an empty URI, the value that means the
                                    // default intercom ringtone.
                                    if (selection == 0) {
                                        modelInterface
                                            .setIntercomRingtoneUri(Uri
                                                .parse(""));
                                    }
                                    else {
                                        Uri uri =
                                            modelInterface
                                                .getIntercomRingtoneUri();
                                        if (uri.toString().equals(
                                            "TGDECT_SPECIAL_STRING_SLT")) {
                                            uri = null;
                                        }
                                        Intent intent =
                                            new Intent(
                                                RingtoneManager.ACTION_RINGTONE_PICKER);
                                        intent.putExtra(
                                            RingtoneManager.EXTRA_RINGTONE_TYPE,
                                            1); // 着信音タイプ
                                        intent.putExtra(
                                            RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT,
                                            true); // サイレントの表示
                                        intent.putExtra(
                                            RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT,
                                            false); // デフォルトの表示
                                        intent.putExtra(
                                            RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
                                            uri); // present device setting
                                        activity.startActivityForRequest(
                                            intent,
                                            RequestCode.SET_INTERCOM_RINGTONE);
                                    }
                                    dialog.cancel();
                                }
                            }).create();
            ringtoneDialog.show();
        }

        /**
         * 音量変更のダイアログを開く.
         */
        public void showVolumeDialog() {
            // Any previous volume dialog is closed first, so volumeDialog references at most one.
            dismissVolumeDialog();
            volumeDialog =
                new VolumeDialog(context,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialog,
                            final int which) {
                            // The OK callback builds a fresh DspConfig from the dialog's current
                            // speaker and microphone values and saves both together.
                            DspConfig config = new DspConfig();
                            config.setSpeakerVolume(volumeDialog
                                .getSpeakerVolume());
                            config.setMicrophoneVolume(volumeDialog
                                .getMicrophoneVolume());
                            config.save(context);
                        }
                    });
            // Before showing, the saved config is loaded so the dialog opens at the stored
            // volumes.
            DspConfig config = new DspConfig();
            config.load(context);
            volumeDialog.setSpeakerVolume(config.getSpeakerVolume());
            volumeDialog.setMicrophoneVolume(config.getMicrophoneVolume());
            volumeDialog.show();
        }

        /**
         * volumeDialogを閉じる。
         */
        public void dismissVolumeDialog() {
            // Does nothing when no volume dialog is open.
            if (volumeDialog != null) {
                volumeDialog.dismiss();
                volumeDialog = null;
            }
        }
    }

    /**
     * バックキー（戻るキー）操作時の動作処理です.
     */
    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // The back key is always consumed here. BACK is sent to appController and the deregister
        // timer is cancelled, so super.onKeyUp only handles other keys.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (appController.getCurrentActivityClass() == SettingDeviceSelectActivity.class) {
                // On the BASE_SEARCH_AP screen of SettingDeviceSelectActivity, back starts
                // waiting, sets the Soft AP finish request that finishMaintenanceMode checks, and
                // stops both Soft AP timers.
                if (appController.getCurrentScreenId() == ScreenId.BASE_SEARCH_AP) {
                    appController.startWaiting();
                    appSettings.setSoftApFinishRequested(true);
                    modelInterface
                        .stopTimer(TIMER_TYPE.SOFTAP_MAINTENANCE_MODE);
                    modelInterface
                        .stopTimer(TIMER_TYPE.SOFTAP_RESCAN_TIMER);
                }
            }
            appController.sendEvent(UiEvent.BACK);
            cancelDeregisterTimer();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void verifyLink() {
    }

    /**
     * 特定シーケンスの処理完了時の動作処理.
     */
    @Override
    public void handleResponse(final int requestCode, final int errorCode,
        final JSONObject data, final UiEvent commandType) {
        // Runs the base handling first, then ends the waiting state started by sendHttpRequest or
        // setHttpRequestCommand, whatever errorCode is.
        super.handleResponse(requestCode, errorCode, data, commandType);
        appController.stopWaiting();
    }

    /**
     * コントローラを呼び出してコマンドを送信します.
     * 
     * @param cmd
     *            コマンド番号
     * @param local
     *            送信データのJSONオブジェクト
     */
    protected void sendHttpRequest(final int cmd, final JSONObject local)
        throws JSONException {
        CameraLogger.logTrace("send HTTP Request");

        // Waiting starts before the send and stays active until handleResponse calls stopWaiting.
        appController.startWaiting();
        networkManager
            .sendRequest(0, cmd, local, (UiEvent) null);
    }

    /**
     * HTTP要求イベントを発行します.
     */
    protected void setHttpRequestCommand() {
        CameraLogger.logTrace("set HTTP Request command");
        appController.startWaiting();
        // Unlike sendHttpRequest, this passes no payload; it only posts HTTP_REQUEST for
        // appController to act on.
        appController.postEvent(UiEvent.HTTP_REQUEST);
    }

    /**
     * 編集中の設定と他の有効な設定の時間帯の重複を調べ、
     * 重複があれば表示用の期間と繰り返しの文字列を設定する。
     * 
     * @return 重複があれば true
     */
    public boolean checkScheduleConflict() {

        // Results from an earlier run are cleared first, so after a false return both texts are
        // null.
        this.timeRangeText = null;
        this.repeatText = null;

        try {

            // 新しい設定をTimeSlotのリストに変換する
            JSONObject settings = appSettings.getSettingData();
            // Every key read here must exist in the edited data. A missing key raises
            // JSONException, which is printed and leads to a false result.
            String startingTime =
                settings.getString("startingTime");// hh:mm
            String endingTime =
                settings.getString("endingTime");// hh:mm
            int week = settings.getInt("week");
            int mimamoriNo = settings.getInt("mimamoriNo");
            int sensorNo = settings.getInt("sensorNo");
            int sensorKind = settings.getInt("sensorKind");
            List<TimeSlot> list =
                buildTimeSlots(week, startingTime, endingTime);

            // 各設定とのOverlapを探し、最初に見つかったOverlap部の[開始時刻：終了時刻]と曜日ビットマップ（OR）を設定する
            JSONObject mimamoriData =
                (JSONObject) appSettings
                    .getData("MimamoriData");
            JSONArray mimamoriList =
                mimamoriData.getJSONArray("mimamoriList");
            if (mimamoriList == null) {
                return false;
            }

            // startTime and endTime hold only the first overlap found across all entries, while
            // weekBitMap collects the configured weekday bit of every overlapping new slot.
            String startTime = null;
            String endTime = null;
            int weekBitMap = 0;
            for (int i = 0; i < mimamoriList.length(); i++) {

                JSONObject comMimamoriSetting = mimamoriList.getJSONObject(i);
                // Only enabled entries with the same sensorNo and sensorKind but a different
                // mimamoriNo are compared, so the edited entry is never checked against its own
                // stored copy.
                if (!comMimamoriSetting.getBoolean("enable")) {
                    continue;
                }
                if (mimamoriNo == comMimamoriSetting
                    .getInt("mimamoriNo")) {
                    continue;
                }
                if (sensorNo != comMimamoriSetting
                    .getInt("sensorNo")) {
                    continue;
                }
                if (sensorKind != comMimamoriSetting
                    .getInt("sensorKind")) {
                    continue;
                }

                String comStartingTime =
                    comMimamoriSetting
                        .getString("startingTime");// hh:mm
                String comEndingTime =
                    comMimamoriSetting.getString("endingTime");// hh:mm

                // 比較対象の設定をTimeSlotのリストに変換する
                int comWeek = comMimamoriSetting.getInt("week");
                List<TimeSlot> comlist =
                    buildTimeSlots(comWeek,
                        comStartingTime, comEndingTime);

                // 両方のリストからOverlapが発見された場合に設定します。
                for (TimeSlot nw : list) {
                    for (TimeSlot wl : comlist) {
                        // Adding the masks works like OR, because the two masks are distinct bits
                        // or overflowMask is 0. The result is the set of days the slot touches.
                        int nwDays = nw.dayMask + nw.overflowMask;
                        int wlDays = wl.dayMask + wl.overflowMask;
                        boolean isDayMatched = (nwDays & wlDays) != 0;
                        if (!isDayMatched) {
                            continue;
                        }
                        // When both slots touch the same days, they are compared in one frame, and
                        // the 24+ end times keep overnight ranges in order. The two tests cover
                        // the new slot starting inside the existing one and the reverse; the
                        // overlap ends at the earlier end. Example: new 22:00-30:00 against
                        // existing 23:00-25:00 gives 23:00 to 25:00, later shown as 01:00.
                        if (nwDays == wlDays) {
                            if (nw.startTime.compareTo(wl.startTime) >= 0
                                && nw.startTime.compareTo(wl.endTime) < 0) {
                                if (startTime == null) {
                                    startTime = nw.startTime;
                                    endTime =
                                        nw.endTime.compareTo(wl.endTime) <= 0
                                            ? nw.endTime
                                            : wl.endTime;
                                }
                                weekBitMap |= nw.bit;
                            }
                            if (nw.startTime.compareTo(wl.startTime) < 0
                                && nw.endTime.compareTo(wl.startTime) > 0) {
                                if (startTime == null) {
                                    startTime = wl.startTime;
                                    endTime =
                                        nw.endTime.compareTo(wl.endTime) <= 0
                                            ? nw.endTime
                                            : wl.endTime;
                                }
                                weekBitMap |= nw.bit;
                            }
                        }
                        else {
                            if (nw.overflowMask != 0 // 夜から次に続く時間
                                && wl.overflowMask == 0 // 1日内のみ
                                && nw.dayMask == wl.dayMask) {
                                // Only the first matching case of this else-if chain is checked
                                // for each pair. Here the new slot crosses midnight from the day
                                // an intraday existing slot occupies. They overlap when the new
                                // start is before the existing end, giving the later start up to
                                // the existing end. Example: new 22:00-30:00 against existing
                                // 20:00-23:00 gives 22:00 to 23:00.
                                if (nw.startTime.compareTo(wl.endTime) < 0) {
                                    if (startTime == null) {
                                        startTime =
                                            nw.startTime
                                                .compareTo(wl.startTime) >= 0
                                                ? nw.startTime
                                                : wl.startTime;
                                        endTime = wl.endTime;
                                    }
                                    weekBitMap |= nw.bit;
                                }
                            }
                            else if (nw.overflowMask == 0 // 1日内のみ
                                && wl.overflowMask != 0 // 夜から次に続く時間
                                && nw.dayMask == wl.dayMask) {
                                // This is the mirror case: the existing slot crosses midnight from
                                // the new slot's day. They overlap when the new end is after the
                                // existing start, running from the later start to the new end.
                                if (nw.endTime.compareTo(wl.startTime) > 0) {
                                    if (startTime == null) {
                                        startTime =
                                            nw.startTime
                                                .compareTo(wl.startTime) <= 0
                                                ? wl.startTime
                                                : nw.startTime;
                                        endTime = nw.endTime;
                                    }
                                    weekBitMap |= nw.bit;
                                }
                            }
                            else if (nw.overflowMask != 0 // 夜から次に続く時間
                                && wl.overflowMask == 0 // 1日内のみ
                                && nw.overflowMask == wl.dayMask) {
                                // The new slot's after-midnight part falls on the existing slot's
                                // day. They overlap when overflowEndTime is past the existing
                                // start. The range starts at the existing start and ends at either
                                // the new end, which is normalized below, or the existing end.
                                if (nw.overflowEndTime
                                    .compareTo(wl.startTime) > 0) {
                                    if (startTime == null) {
                                        startTime = wl.startTime;
                                        endTime =
                                            nw.overflowEndTime
                                                .compareTo(wl.endTime) <= 0
                                                ? nw.endTime : wl.endTime;
                                    }
                                    weekBitMap |= nw.bit;
                                }
                            }
                            else if (nw.overflowMask == 0 // 1日内のみ
                                && wl.overflowMask != 0 // 夜から次に続く時間
                                && wl.overflowMask == nw.dayMask) {
                                // The existing slot's after-midnight part falls on the new slot's
                                // day. They overlap when the new start is before overflowEndTime,
                                // and the range ends at the earlier of overflowEndTime and the new
                                // end.
                                if (nw.startTime
                                    .compareTo(wl.overflowEndTime) < 0) {
                                    if (startTime == null) {
                                        startTime = nw.startTime;
                                        endTime =
                                            wl.overflowEndTime
                                                .compareTo(nw.endTime) <= 0
                                                ? wl.overflowEndTime
                                                : nw.endTime;
                                    }
                                    weekBitMap |= nw.bit;
                                }
                            }
                        }

                    }
                }
            }
            // Every overlap case sets startTime on its first hit, so a non-null value means a
            // conflict was found.
            if (startTime != null) {

                // 24時以降の表記を元に戻す
                if (endTime.compareTo("24:00") >= 0) {
                    // End times carried past midnight are brought back under 24 hours for display,
                    // for example 25:30 becomes 01:30.
                    int timeStart = Integer.parseInt(endTime.substring(0, 2));
                    int timeEnd = Integer.parseInt(endTime.substring(3, 5));
                    endTime =
                        String.format("%02d:%02d", timeStart - 24, timeEnd);
                }

                // 時間の範囲を決める。
                timeRangeText =
                    CameraSettings.formatTimeDisplay(startTime)
                        + " - "
                        + CameraSettings.formatTimeDisplay(endTime);

                // ビット設定に基づいた曜日のリストを格納します。
                repeatText = DeviceInfo.getWeekdayNames(weekBitMap);
                // Both display strings are set only on this path; setConflictDialogView reads them
                // afterwards.
                return true;
            }
        }
        catch (JSONException e) {
            // Malformed or missing JSON ends the check as no conflict, leaving both texts null.
            e.printStackTrace();
        }

        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        super.onOptionsItemSelected(item);
        // The selection is always reported as handled, whatever super returned.
        return true;
    }

    /**
     * menuを生成して準備します.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The menu is always shown, whatever super returned.
        return true;
    }

    /**
     * 条件を満たす場合、メンテナンスモードを終了してトップ画面へ遷移する。
     */
    public void finishMaintenanceMode() {
        // Acts only when both the finish request (set by the back key on BASE_SEARCH_AP) and
        // maintenance mode are on. In that case both Soft AP timers stop and the top-screen event
        // is posted.
        if (appSettings.isSoftApFinishRequested()) {
            if (appSettings.isSoftApMaintenanceMode()) {
                modelInterface.stopTimer(TIMER_TYPE.SOFTAP_MAINTENANCE_MODE);
                modelInterface.stopTimer(TIMER_TYPE.SOFTAP_RESCAN_TIMER);
                appController
                    .postEvent(UiEvent.END_MAINTENANCE_MODE_TO_TOP_SCREEN);
                cancelDeregisterTimer();
                CameraLogger.logInfo("finishMantenanceModeToBackground success");
            }
        }
    }

    /**
     * コンフリクトの場合 通知メッセージ
     * 
     * @param setting
     *            設定値（未使用）
     * @param tsBuilder
     *            ビューを設定するダイアログビルダー
     */
    public void setConflictDialogView(final int setting,
        final AlertDialog.Builder tsBuilder) {

        LayoutInflater inflater =
            (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout =
            inflater.inflate(
                R.layout.dialog_multi_trigger_conflict_message, null);

        TextView header = (TextView) layout.findViewById(R.id.sentence);
        header.setText(getString(R.string.operating_overlap_message));

        TextView repeatIndex =
            (TextView) layout.findViewById(R.id.repeat_index);
        repeatIndex.setText(getString(R.string.repeat));

        // The mode row of the layout is hidden, and only the time range and repeat rows are
        // filled.
        View modeLayout = layout.findViewById(R.id.mode_layout);
        modeLayout.setVisibility(View.GONE);

        TextView time = (TextView) layout.findViewById(R.id.time);
        // timeRangeText and repeatText come from the last checkScheduleConflict call. If that call
        // found no overlap they are null, and the rows show empty text.
        time.setText(timeRangeText);

        TextView repeat = (TextView) layout.findViewById(R.id.repeat);
        repeat.setText(repeatText);

        tsBuilder.setView(layout);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // contextHolder and ringtoneHelper are created after super.onCreate and setSetupTitle, and
        // both keep this activity as their context.
        super.onCreate(savedInstanceState);
        setSetupTitle();
        contextHolder = new ContextHolder(this);
        ringtoneHelper = new RingtoneDialogHelper(this);
        if (getActionBarSubTitleView()) {

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (handler != null && backRunnable != null) {
            // Removes any still-queued backRunnable so BACK is not posted after destruction; the
            // deregister timer is cancelled as well.
            handler.removeCallbacks(backRunnable);
        }
        cancelDeregisterTimer();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view,
        final int position, final long id) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Ends any waiting state so it isn't left running while the screen is in the background.
        appController.stopWaiting();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateSession() {
        super.updateSession();
        // Each session update also ends waiting and dismisses the tracked setting dialog;
        // showSettingDialog relies on this to replace an earlier dialog.
        appController.stopWaiting();
        if( settingDialog != null ){
            settingDialog.dismiss();
            settingDialog = null;
        }
    }

    /**
     * 宅外接続は設定画面では開始しない。
     */
    public void startOutsideHouseConnect() {
    }

}
