/*
 * Shows and changes an MTU level (0 low, 1 middle, 2 high) through a three-way radio group and an
 * HTTP round trip. The screen state held by screenController tells the reply handler which step a
 * reply belongs to. In SETTING_MTU_SETTING the reply carries the current level, which selects the
 * matching radio button. In SETTING_MTU_SETTING_REFLESH it confirms the save started by OK. Both
 * paths record the level with appState.setMtuSetting, and a confirmed save moves on to the Wi-Fi
 * settings screen.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingMtuSettingActivity extends SettingActivity implements View.OnClickListener {

    private RadioGroup selectGroup = null;
    private Button okButton = null;

    // 0: low, 1: middle, 2: high
    private int mtuSetting = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.setting_mtu_setting);
        setContentView(R.layout.setting_mtu_setting_activity);

        selectGroup = (RadioGroup) findViewById(R.id.selectGroup);
        okButton = (Button) findViewById(R.id.ok);
        okButton.setOnClickListener(this);

        // Middle stays shown until a reply selects the stored level.
        selectGroup.check(R.id.middle);
        // Skips the request step when the activity is already closing.
        if (isFinishing()) {
            return;
        }
        screenController.selectTab(UiEvent.HTTP_REQUEST);
    }

    private JSONObject buildMtuJson(int mtuSetting) throws JSONException {
        JSONObject settingsJson = new JSONObject();
        settingsJson.put("mtuSetting", mtuSetting);
        return settingsJson;
    }

    /**
     * Runs on handler through the public overload; a non-200 status or missing body shows a common
     * error and stops before any JSON is read.
     */
    private void handleResponse(final int HttpStatus, final JSONObject getResultJson) {
        if (HttpStatus != 200 || getResultJson == null) {
            screenController.showCommonErrorDialog(1, "HTTP Status Error:" + HttpStatus);
            return;
        }
        try {
            // getInt throws when "result" is missing; the catch below logs that instead of letting
            // it escape.
            int res = getResultJson.getInt("result");
            switch (screenController.getScreenState()) {
                case SETTING_MTU_SETTING:
                    String errorLog = "";
                    switch (res) {
                        case 0:
                            JSONObject settingsJson = getResultJson.getJSONObject("data");
                            // A missing key falls back to 1. Any value outside 0 to 2 is shown and
                            // stored as middle; e.g. 5 checks middle and saves 1.
                            mtuSetting = settingsJson.optInt("mtuSetting", 1);
                            switch (mtuSetting) {
                                case 0:
                                    selectGroup.check(R.id.low);
                                    break;
                                case 1:
                                    selectGroup.check(R.id.middle);
                                    break;
                                case 2:
                                    selectGroup.check(R.id.high);
                                    break;
                                default:
                                    selectGroup.check(R.id.middle);
                                    mtuSetting = 1;
                                    break;
                            }
                            appState.setMtuSetting(mtuSetting);
                            CameraLogger.logTrace("[MTU設定更新]" + HttpStatus);
                            return;
                        case 100:
                            screenController.showOtherUserAccessing();
                            // Another user holds the device, so after showing that, the screen
                            // runs backRunnable 2000 ms later.
                            handler.postDelayed(backRunnable, 2000);
                            return;
                        default:
                            errorLog = "JSON RESULT:" + res;
                            break;
                    }
                    // Only unknown result codes reach here, since success and 100 have already
                    // returned.
                    CameraLogger.logErrorTrace(errorLog);
                    return;

                case SETTING_MTU_SETTING_REFLESH:
                    switch (res) {
                        case 0:
                            // mtuSetting still holds the level chosen in onClick, which is the one
                            // that was sent.
                            appState.setMtuSetting(mtuSetting);
                            CameraLogger.logTrace("[MTU設定更新]" + HttpStatus);
                            screenController.setView(ScreenId.SETTING_WIFI_SETTING);
                            return;
                        case 100:
                            screenController.showOtherUserAccessing();
                            return;
                        default:
                            CameraLogger.logErrorTrace("JSON RESULT:" + res);
                            return;
                    }
                default:
                    return;
            }
        } catch (JSONException e) {
            CameraLogger.logErrorTrace("JSONException:"+e);
        }
    }

    @Override
    public void handleResponse(final int requestCode, final int httpStatus, final JSONObject getResultJson, final UiEvent event) {
        // super runs first on the calling thread; the screen-specific handling is posted to
        // handler.
        super.handleResponse(requestCode, httpStatus, getResultJson, event);
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleResponse(httpStatus, getResultJson);
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.ok:
                // Each radio id maps to the same 0 to 2 level the reply handler uses. With nothing
                // checked the id is -1, so it logs and sends nothing.
                int getRadioId = selectGroup.getCheckedRadioButtonId();
                switch (getRadioId){
                    case R.id.middle:
                        mtuSetting = 1;
                        break;
                    case R.id.low:
                        mtuSetting = 0;
                        break;
                    case R.id.high:
                        mtuSetting = 2;
                        break;
                    default:
                        CameraLogger.logErrorTrace("MTU 選択異常");
                        return;
                }
                try {
                    // The level is stored in settings, then the view key switches to REFLESH
                    // before the request, so the reply is routed to the save branch.
                    appState.saveSettings(buildMtuJson(mtuSetting));
                    screenController.setViewKey(ScreenId.SETTING_MTU_SETTING_REFLESH);
                    setHttpRequestCommand();
                } catch (JSONException e) {
                    //Do nothing
                }
                break;
            default:
                //Do nothing
        }
    }
}
