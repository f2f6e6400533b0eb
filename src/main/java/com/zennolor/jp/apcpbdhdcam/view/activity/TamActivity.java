/*
 * Drives the answering-machine screen, switching between a start view that shows new and saved
 * message counts and a playback view with skip, repeat, stop and erase controls. Button taps
 * arrive in onClick and most become UiEvent values passed to appController.selectTab. The answer
 * ON/OFF taps instead record the button id and send command 932, but only while call 0 exists.
 * Each redraw goes through selectView, which queues updateView on handler, and is started by
 * onStart, verifyLink and stopThrottle with the screen state from appController. The dialog field
 * holds at most one confirm dialog: its buttons reset it to null, onResume shows it again and
 * onDestroy cancels it.
 */
package com.zennolor.jp.apcpbdhdcam.view.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.middle.DebugLog;
import com.zennolor.jp.apcpbdhdcam.security.settings.ApiJsonStore;
import com.zennolor.jp.apcpbdhdcam.security.settings.EventJsonStore;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TAM操作画面
 */
public class TamActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    // 開始画面レイアウト
    private LinearLayout startLayout;
    // 再生画面レイアウト
    private LinearLayout playLayout;
    // 「新しいメッセージ」ラベル
    private TextView newMessageText;
    // 「保存済メッセージ」ラベル
    private TextView totalMessageText;
    // 音声切替ボタン
    private Button speakerButton;
    // スピーカー画像
    private ImageView speakerImage;
    // スピーカーラベル
    private TextView speakerText;
    // 「再生」ボタン
    private Button playButton;
    // 「すべて消去」ボタン
    private Button eraseAllButton;
    // 「ON」ボタン
    private Button answerOnButton;
    // 「OFF」ボタン
    private Button answerOffButton;
    // 「送り」ボタン
    private Button skipButton;
    // 「リピート」ボタン
    private Button repeatButton;
    // 「再生停止」ボタン
    private Button stopButton;
    // 「再生中のメッセージ消去」ボタン
    private Button eraseButton;
    // 「終了」ボタン
    private Button endButton;
    // 確認ダイアログ
    private AlertDialog dialog;

    /**
     * The button id is stored as pending on appController before the request is sent, so whatever
     * handles the reply can tell ON from OFF. If there is no call at index 0, nothing is stored or
     * sent.
     */
    private void requestTamInfo(int buttonId) {
        if (callInterface.getCallInfo(0) == null) {
            // コールが無ければ処理しない
            return;
        }
        appController.setPendingIndex(buttonId);
        try {
            // Command 932 carries no payload. A JSONException from sendCommand is only printed.
            sendCommand(932, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps networkManager.notifyCodeWithData, always passing 0 first and null last, so callers
     * supply only the command id and an optional payload.
     */
    private void sendCommand(int id, JSONObject json) throws JSONException {
        networkManager.notifyCodeWithData(0, id, json, null);
    }

    /** 確認ダイアログを表示 */
    private void showConfirmDialog(final UiEvent openingTab, final int messageId) {

        // Only one confirm dialog is kept. Cancelling an older one fires its cancel listener, so a
        // pending single-message erase is released with PAUSE_ERASE_RELEASE before the new dialog
        // replaces it.
        if (dialog != null) {
            dialog.cancel();
        }
        dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.dialog_title)
            .setMessage(messageId)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // OK sends the caller's event: ERASE after the single-message confirm, or
                    // ERASE_ALL_MESSAGES after erase-all. Clearing the field afterwards keeps
                    // onResume from showing the dialog again.
                    appController.selectTab(openingTab);
                    TamActivity.this.dialog = null;
                }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Back, a touch outside the dialog and cancel() all end here. Only the
                    // single-message erase needs a follow-up, because onClick already sent
                    // PAUSE_ERASE before opening it.
                    if (messageId == R.string.confirm_erase_message) {
                        appController.selectTab(UiEvent.PAUSE_ERASE_RELEASE);
                    }
                    TamActivity.this.dialog = null;
                }
            })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The Cancel button repeats the cancel path, so every way of declining ends
                    // the erase pause.
                    if (messageId == R.string.confirm_erase_message) {
                        appController.selectTab(UiEvent.PAUSE_ERASE_RELEASE);
                    }
                    TamActivity.this.dialog = null;
                }
            }).create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

    }

    // 画面選択
    private void selectView(final ScreenId screenId) {
        DebugLog.d(new Throwable(), new Object[]{
            "selectView called. key:" + screenId
        });
        // The redraw is queued on handler rather than run inline, so updateView runs on the
        // handler's thread after the caller returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateView(screenId);
            }
        });
    }

    // 画面情報更新
    private void updateView(ScreenId screenId) {
        // The speaker image and label refresh on both screens. The speaker button stays disabled
        // while throttleReady is false, which onClick sets after a manual speaker/receiver switch.
        updateSpeakerState(speakerImage, speakerText);
        speakerButton.setEnabled(throttleReady);
        switch (screenId) {
        case TAM_START: {
            // 含まれるボタンの情報を更新
            startLayout.setVisibility(View.VISIBLE);
            playLayout.setVisibility(View.GONE);
            // 情報更新
            int newNum = callInterface.getTamMessageNew();
            int totalNum = callInterface.getTamMessageTotal();
            // 表示メッセージ
            newMessageText.setText(getString(R.string.message_new) + " " + newNum);
            totalMessageText.setText(getString(R.string.message_total) + " " + totalNum);
            // Returning to the start screen drops any open confirm dialog. dismiss does not fire
            // the cancel listener, so no PAUSE_ERASE_RELEASE is sent from here.
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            break;
        }
        case TAM_PLAY:
            // 含まれるボタンの情報を更新
            startLayout.setVisibility(View.GONE);
            playLayout.setVisibility(View.VISIBLE);
            // 情報更新
            int num = callInterface.getTamMessageNum();
            // 表示メッセージ
            if (num == 0) {
                // メッセージがなければ再生しない
                newMessageText.setText("");
                // With no current message, the four playback buttons lose their listener and taps
                // on them do nothing. For example, num 0 leaves an empty label and inert controls.
                skipButton.setOnClickListener(null);
                repeatButton.setOnClickListener(null);
                stopButton.setOnClickListener(null);
                eraseButton.setOnClickListener(null);
            } else {
                newMessageText.setText(getString(R.string.message) + " " + num);
                // Listeners are attached again whenever a message exists, because an earlier
                // TAM_PLAY pass with num 0 may have removed them.
                skipButton.setOnClickListener(this);
                repeatButton.setOnClickListener(this);
                stopButton.setOnClickListener(this);
                eraseButton.setOnClickListener(this);
            }
            totalMessageText.setText("");
            break;
        // Screen states other than the two TAM ones are only logged, and the views keep their last
        // state.
        default:
            logError(new Throwable(), "Illegal View: key=" + screenId);
            break;
        }
    }

    /**
     * isOnがtrueの場合はON/OFF画面を選択し、falseの場合は切替ダイアログを表示する。
     * 
     * @param isOn
     *            Switchを押す前のステータス
     */
    private void applyAnswerState(boolean isOn) {
        // On ON, the tab comes from appController's stored code: if it equals the ON button id,
        // ANSWER_ON is selected; any other value selects ANSWER_OFF.
        if (isOn) {
            int errorCode = appController.getErrorCode();
            // ON画面は表示
            appController.selectTab(errorCode == R.id.tam_answer_on ? UiEvent.ANSWER_ON : UiEvent.ANSWER_OFF);
        } else {
            // When answering is off, the toggle dialog opens with its switch unchecked.
            showAnswerDialog(isOn);
        }
    }

    /**
     * The switch inside the answer dialog. Each showAnswerDialog replaces it, and both the
     * dialog's OK button and onCheckedChanged read it.
     */
    ToggleButton answerOnOffSwitch;

    private void showAnswerDialog(boolean isChecked) {
        LayoutInflater factory = this.getLayoutInflater();
        View answerOnOffView = factory.inflate(R.layout.dialog_answer_on_off, null);
        this.answerOnOffSwitch = (ToggleButton) answerOnOffView.findViewById(R.id.answer_on_off_switch);
        this.answerOnOffSwitch.setChecked(isChecked);
        this.answerOnOffSwitch.setOnCheckedChangeListener(this);
        // This dialog is a local variable, not the dialog field, so onResume does not show it
        // again and onDestroy does not cancel it.
        Dialog dialog = new AlertDialog.Builder(this)
            .setTitle(getString(R.string.dialog_title_answer_on_off)).setView(answerOnOffView)
            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // OK with the switch still off only shows the answer-off message and sends
                    // nothing.
                    if (!answerOnOffSwitch.isChecked()) {
                        appController.showDialogById(R.string.dialog_message_answer_off);
                        return;
                    }
                    ApiJsonStore apiJsonStore = ApiJsonStore.getInstance();
                    try {
                        JSONObject json = new JSONObject();
                        json.put("answer", true);
                        json.put("answeringDevice", true);
                        // The payload is stored in ApiJsonStore.backupJson first, and that same
                        // stored object is what command 933 sends. resetSetupIfNeeded runs between
                        // the two steps, as it does before the answer buttons' request in onClick.
                        apiJsonStore.backupJson = json;
                        appController.resetSetupIfNeeded();
                        sendCommand(933, apiJsonStore.backupJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).create();

        dialog.show();
    }

    /**
     * Refreshes all state, then opens settings, in that order. onTemperatureHelpClick is its
     * caller here.
     */
    private void stopBlinkTimer() {
        refreshAll();
        openSettings();
    }

    @Override
    public void stopCapture() {
        EventJsonStore eventJsonStore = EventJsonStore.getInstance();
        boolean isOn = true;
        try {
            // Reads data.answeringDevice from the stored track JSON. A missing data object or key
            // throws JSONException and is treated as off, so the toggle dialog opens.
            isOn = eventJsonStore.trackJson.getJSONObject("data").getBoolean("answeringDevice");
        } catch (JSONException e) {
            e.printStackTrace();
            // EventJsonStoreから取得できない場合はOFF時と判断
            isOn = false;
        }
        // appController is told the state is loaded before the tab or the dialog is chosen.
        appController.onAnswerStateLoaded();
        applyAnswerState(isOn);
    }

    @Override
    protected void stopThrottle() {
        super.stopThrottle();
        // After the base class finishes, the screen is redrawn so updateView re-reads
        // throttleReady and the speaker state.
        selectView(appController.getScreenState());
    }

    @Override
    public void onGeofenceToggled() {
        logDebug(new Throwable(), "setDialog");
    }

    @Override
    public void onGeofenceEditClicked() {
    }

    @Override
    public void onTemperatureHelpClick() {
        stopBlinkTimer();
    }

    /**
     * Answerのオンオフ状態が変わった場合に呼ばれる。
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // スイッチを変更後の状態にして表示する
        this.answerOnOffSwitch.setChecked(isChecked);
    }

    @Override
    // ボタン選択
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tam_end:
            appController.selectTab(UiEvent.DISCONNECT); // 接続を終了
            break;
        case R.id.tam_play:
            appController.selectTab(UiEvent.PLAY_MESSAGES);
            break;
        case R.id.tam_answer_off:
            // Both answer buttons reset setup first. With no active call, the reset still happens
            // but requestTamInfo sends nothing.
            appController.resetSetupIfNeeded();
            requestTamInfo(R.id.tam_answer_off);
            break;
        case R.id.tam_answer_on:
            appController.resetSetupIfNeeded();
            requestTamInfo(R.id.tam_answer_on);
            break;
        case R.id.tam_skip:
            appController.selectTab(UiEvent.SKIP);
            break;
        case R.id.tam_erase_all:
            showConfirmDialog(UiEvent.ERASE_ALL_MESSAGES, R.string.confirm_erase_all_messages);
            break;
        case R.id.tam_repeat:
            appController.selectTab(UiEvent.REPEAT);
            break;
        case R.id.tam_stop:
            appController.selectTab(UiEvent.STOP);
            break;
        case R.id.tam_erase:
            // PAUSE_ERASE goes out before the confirm opens. Declining sends PAUSE_ERASE_RELEASE,
            // while OK sends ERASE.
            appController.selectTab(UiEvent.PAUSE_ERASE);
            showConfirmDialog(UiEvent.ERASE, R.string.confirm_erase_message);
            break;
        case R.id.tam_speaker:
            // With a Bluetooth headset present, the output chooser is built and shown. Otherwise
            // the route flips to whichever of speaker or receiver is not currently on.
            if (modelInterface.isDetectBluetoothHeadset()) { // Bluetoothヘッドセットがある場合
                showAudioOutputDialog();
                audioOutputDialog.show();
            } else { // スピーカー、レシーバーを手動切替する場合
                appController.selectTab(modelInterface.isSpeakerOn() ? UiEvent.RECEIVER : UiEvent.SPEAKER);
                // Clearing throttleReady disables the speaker button on the next redraw until
                // something sets it back.
                throttleReady = false;
                startThrottle();
            }
            break;
        default:
            logError(new Throwable(), "Illegal view id: id=" + v.getId());
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPhoneTitle();
        // FLAG_SHOW_WHEN_LOCKED lets this screen appear above the lock screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.tam);
        startLayout = (LinearLayout) findViewById(R.id.layout_tam_start);
        playLayout = (LinearLayout) findViewById(R.id.layout_tam_play);
        newMessageText = (TextView) findViewById(R.id.message1);
        totalMessageText = (TextView) findViewById(R.id.message2);
        playButton = (Button) findViewById(R.id.tam_play);
        eraseAllButton = (Button) findViewById(R.id.tam_erase_all);
        answerOnButton = (Button) findViewById(R.id.tam_answer_on);
        answerOffButton = (Button) findViewById(R.id.tam_answer_off);
        skipButton = (Button) findViewById(R.id.tam_skip);
        repeatButton = (Button) findViewById(R.id.tam_repeat);
        stopButton = (Button) findViewById(R.id.tam_stop);
        eraseButton = (Button) findViewById(R.id.tam_erase);
        speakerButton = (Button) findViewById(R.id.tam_speaker);
        speakerImage = (ImageView) findViewById(R.id.tam_image_speaker);
        speakerText = (TextView) findViewById(R.id.tam_text_speaker);
        endButton = (Button) findViewById(R.id.tam_end);
        playButton.setOnClickListener(this);
        eraseAllButton.setOnClickListener(this);
        answerOnButton.setOnClickListener(this);
        answerOffButton.setOnClickListener(this);
        // The playback buttons start with listeners; updateView removes them while there is no
        // message.
        skipButton.setOnClickListener(this);
        repeatButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        eraseButton.setOnClickListener(this);
        speakerButton.setOnClickListener(this);
        endButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel() fires the cancel listener, so an open single-message erase confirm sends
        // PAUSE_ERASE_RELEASE as the screen goes away.
        if (dialog != null) {
            dialog.cancel();
        }
    }

    // ハードウェアキー通知
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on key down here and on key up below, so the system never handles it.
        // The End button, through DISCONNECT, is the way out.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    // ハードウェアキー通知
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If appController reports another activity as current, it is asked to show the view for
        // the screen state, and nothing else here runs. Otherwise the view is refreshed and any
        // confirm dialog still held is shown again.
        if (appController.getCurrentActivityClass().equals(this.getClass())) {
            verifyLink();
            if (dialog != null) {
                dialog.show();
            }
        } else {
            appController.setView(appController.getScreenState());
            return;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart queues a redraw, and onResume queues another through verifyLink, so a normal
        // start redraws twice.
        selectView(appController.getScreenState());
    }

    @Override
    public void verifyLink() {
        logDebug(new Throwable(), "refleshView");
        selectView(appController.getScreenState());
    }
}
