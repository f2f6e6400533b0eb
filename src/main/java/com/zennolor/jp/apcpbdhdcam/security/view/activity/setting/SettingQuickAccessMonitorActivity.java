/*
 * Lets the user choose what the quick access monitor opens: nothing, screen 4, or one of four
 * camera slots. It saves that choice as two integer settings in the security database. onCreate
 * shows the stored choice and locks the camera buttons behind a placeholder label. It then issues
 * the HTTP command that fetches the camera list. handleResponse moves the reply onto the handler,
 * where handleCameraList labels and unlocks each camera that has a name. The OK button writes the
 * selection back, marks settings as changed and returns to the general settings screen.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityBaseInfoUtility;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingQuickAccessMonitorActivity extends SettingActivity implements View.OnClickListener {

    /* ----- variables ----- */

    /**
     * カメラ数
     */
    private final int CAMERA_COUNT = 4;

    /**
     * スロット1
     */
    private final int SLOT_1 = 1;

    /**
     * スロット2
     */
    private final int SLOT_2 = 2;

    /**
     * スロット3
     */
    private final int SLOT_3 = 3;

    /**
     * スロット4
     */
    private final int SLOT_4 = 4;

    /**
     * ラジオボタンのグループ
     */
    private RadioGroup radioGroup;

    /**
     * カメラボタン
     */
    private RadioButton[] cameraButtons = new RadioButton[CAMERA_COUNT];

    /**
     * 画面ボタン4
     */
    private RadioButton screen4Button;

    /**
     * 無効ボタン
     */
    private RadioButton disableButton;

    /**
     * OKボタン
     */
    private Button okButton;

    /**
     * カメラ名
     */
    private String[] cameraNames = null;

    /**
     * エリア名
     */
    private String[] areaNames = null;

    /**
     * エリア番号
     */
    private int[] areaNumbers = null;

    /**
     * index1
     */
    private int index1 = 0;

    /**
     * index2
     */
    private int index2 = 1;

    /**
     * index3
     */
    private int index3 = 2;

    /**
     * index4
     */
    private int index4 = 3;

    /* ----- methods ----- */

    /**
     * resolveQuickAccessIdメソッド
     * <p>クイックアクセス情報からIDを取得するメソッド</p>
     * @param なし
     * @return result id
     */
    private int resolveQuickAccessId() {
        // Any stored quick_access_setting other than 1 or 2 leaves this default, so the Disable
        // radio button is checked.
        int result = R.id.disable;
        // Stored encoding: 0 means disabled, 1 means screen 4, 2 means a camera whose slot is kept
        // separately in quick_access_camera_id. onClick writes the same values.
        int quickAccessSetting = SecurityBaseInfoUtility.getInt(
                getContentResolver(), appSettings.getDbOwnerId(), "quick_access_setting", 0);
        // スクリーン4
        if (quickAccessSetting == 1) {
            result = R.id.screen4;
        }
        else
            // カメラ
            if (quickAccessSetting == 2) {
            // The camera slot is read only when the mode is 2. A stored mode 2 with camera id 3
            // resolves to camera_no3.
            int cameraId = SecurityBaseInfoUtility.getInt(
                    getContentResolver(), appSettings.getDbOwnerId(), "quick_access_camera_id", 0);

                switch (cameraId) {
                    case SLOT_1:
                        result = R.id.camera_no1;
                        break;
                    case SLOT_2:
                        result = R.id.camera_no2;
                        break;
                    case SLOT_3:
                        result = R.id.camera_no3;
                        break;
                    case SLOT_4:
                        result = R.id.camera_no4;
                        break;
                    default:
                        // A camera mode whose slot is outside 1 to 4, including the default 0 when
                        // nothing is stored, shows as disabled.
                        result = R.id.disable;
                }
            }

        return result;
    }

    /**
     * handleCameraListメソッド
     * <p>カメラリストからレスポンス処理</p>
     * @param httpStatus
     * @param response
     * @return なし
     */
    private void handleCameraList(int httpStatus, JSONObject response) {
        // A null reply returns at once, without the trace logging below.
        if (response == null) {
            return;
        }
        else {
            // Only a 200 reply is parsed; other statuses skip straight to the trace log and leave
            // the buttons locked.
            if (httpStatus == 200) {
                try {
                    JSONObject dataObject = response.getJSONObject("data");
                    JSONArray cameraListArray = dataObject.getJSONArray("cameraArray");

                    // The arrays are rebuilt on every parsed reply, so names from an earlier reply
                    // do not carry over.
                    cameraNames = new String[CAMERA_COUNT];
                    areaNames = new String[CAMERA_COUNT];
                    areaNumbers = new int[CAMERA_COUNT];

                    // Element i of cameraArray fills cameraButtons[i], which onCreate bound to
                    // camera_no(i+1).
                    for(int i=0;i<cameraListArray.length();i++){
                        JSONObject cameraListArrayObject = cameraListArray.getJSONObject(i);

                        cameraNames[i] =  cameraListArrayObject.getString("deviceName");
                        areaNumbers[i] = cameraListArrayObject.getInt("deviceAreaNo");

                        // 未設定は不要
                        if (areaNumbers[i] != 31) {
                            // For any area number other than 31, the area name from appSettings
                            // becomes the label prefix. For 31 the prefix is empty, so the label
                            // is the camera name alone.
                            areaNames[i] = appSettings.getAreaName(areaNumbers[i]);
                        }
                        else {
                            areaNames[i] = "";
                        }

                        // A camera with no name keeps the placeholder text and stays unclickable.
                        if (cameraNames[i] != null && !cameraNames[i].isEmpty()) {
                            if (areaNames[i].isEmpty()) {
                                cameraButtons[i].setText(cameraNames[i]);
                            }
                            else {
                                // Example: area name "Hall" and device name "Cam" give the label
                                // "Hall:Cam".
                                cameraButtons[i].setText(areaNames[i] + ":" + cameraNames[i]);
                            }
                            cameraButtons[i].setClickable(true);
                        }
                    }
                }
                catch (JSONException e) {
                    // On a parse error the method returns before the trace logs. Buttons already
                    // labelled stay enabled.
                    e.printStackTrace();
                    return;
                }
            }
            // Reached after a successful parse and after a non-200 status.
            CameraLogger.logTrace("httpStatus:" + httpStatus);
            CameraLogger.logTrace("resResult:" + 10002);
        }
    }

    /**
     * setSettingメソッド
     * <p>DBに保存するメソッド</p>
     * @param key
     * @param value
     * @return なし
     */
    private void setSetting(String key, int value) {
        // Every write goes under the current database owner id from appSettings, the same id
        // resolveQuickAccessId reads with.
        SecurityBaseInfoUtility.setInt(getContentResolver(), appSettings.getDbOwnerId(), key, value);
    }

    /**
     * handleResponseメソッド
     * <p>レスポンス処理</p>
     * @param requestCode
     * @param httpStatus
     * @param response
     * @param uiEvent
     * @return なし
     */
    @Override
    public void handleResponse(int requestCode, final int httpStatus, final JSONObject response, UiEvent uiEvent) {
        super.handleResponse(requestCode, httpStatus, response, uiEvent);

        // The reply is handed to handler, so handleCameraList touches the radio buttons on the
        // handler's thread and not in the response callback.
        handler.post(new Runnable() {
            public void run() {
                handleCameraList(httpStatus, response);
            }
        });
    }

    /**
     * onClickメソッド
     * <p>設定を保存するメソッド</p>
     * @param view
     * @return なし
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ok:
                // 選択したラジオボタンID
                int checkRadioButtonId = radioGroup.getCheckedRadioButtonId();

                // A camera choice writes mode 2 first and then the slot number. Disable and screen
                // 4 leave the stored slot unchanged.
                switch (checkRadioButtonId) {
                    // 無効
                    case R.id.disable:
                        setSetting("quick_access_setting", 0);
                        break;
                    // スクリーン
                    case R.id.screen4:
                        setSetting("quick_access_setting", 1);
                        break;
                    // スロット1
                    case R.id.camera_no1:
                        setSetting("quick_access_setting", 2);
                        setSetting("quick_access_camera_id", 1);
                        break;
                    // スロット2
                    case R.id.camera_no2:
                        setSetting("quick_access_setting", 2);
                        setSetting("quick_access_camera_id", 2);
                        break;
                    // スロット3
                    case R.id.camera_no3:
                        setSetting("quick_access_setting", 2);
                        setSetting("quick_access_camera_id", 3);
                        break;
                    // スロット4
                    case R.id.camera_no4:
                        setSetting("quick_access_setting", 2);
                        setSetting("quick_access_camera_id", 4);
                        break;
                    // With nothing checked (the group returns -1) no value is written, but the
                    // settings are still marked changed and the screen still navigates.
                    default:
                        break;
                }
                // Flags the change for other screens and then switches to the general settings
                // view.
                appSettings.setSettingChanged(true);
                appController.setView(ScreenId.SETTING_GENERAL);
            // The ok case has no break and falls into default, which only breaks.
            default:
                break;
        }
    }

    /**
     * onCreateメソッド
     * <p>SettingQuickAccessMonitorActivityの作成するメソッド</p>
     * @param savedInstanceState
     * @return なし
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.setting_quick_access);
        setContentView(R.layout.setting_quick_access_monitoring_activity);

        // ViewにIDを割り振る
        radioGroup = (RadioGroup) findViewById(R.id.selectGroup);
        // The index fields fix the array order to camera_no1 to camera_no4, which handleCameraList
        // relies on.
        cameraButtons[index1] = (RadioButton) findViewById(R.id.camera_no1);
        cameraButtons[index2] = (RadioButton) findViewById(R.id.camera_no2);
        cameraButtons[index3] = (RadioButton) findViewById(R.id.camera_no3);
        cameraButtons[index4] = (RadioButton) findViewById(R.id.camera_no4);
        screen4Button = (RadioButton) findViewById(R.id.screen4);
        disableButton = (RadioButton) findViewById(R.id.disable);
        okButton = (Button) findViewById(R.id.ok);

        // カメラリスト取得後に表示する
        String invalidMessage = "(" + getResources().getString(R.string.setting_quick_access_invaild) + ")";

        // カメラボタンのテキストを無効設定
        for (RadioButton button :  cameraButtons){
            // Every camera button starts with the bracketed placeholder until the camera list
            // supplies a name.
            button.setText(invalidMessage);
        }

        // 現設定でチェック
        int quickAccessIdResolved = resolveQuickAccessId();
        // The stored choice is checked before the camera buttons are locked, so a saved camera
        // slot appears selected even before the list arrives.
        radioGroup.check(quickAccessIdResolved);

        // カメラリスト取得後に表示する
        cameraButtons[index1].setClickable(false);
        cameraButtons[index2].setClickable(false);
        cameraButtons[index3].setClickable(false);
        cameraButtons[index4].setClickable(false);

        // Only the OK button has this listener, so onClick sees only R.id.ok.
        okButton.setOnClickListener(this);

        // If the base onCreate has already finished the activity, the camera list request is
        // skipped.
        if (isFinishing()) {
            return;
        }

        // カメラリスト取得する
        setHttpRequestCommand();
    }
}
