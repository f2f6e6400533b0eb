/*
 * Shows camera setup instructions and, on entry, requests the list of all cameras so it can warn
 * when the hub already holds 16 or more. onCreate picks the instruction text by whether
 * appSettings is initialized and raises UiEvent.GET_ALL_CAMERA_LIST. The reply reaches
 * handleResponse and is processed on the handler's thread. When the count reaches 16,
 * hasMaxCameras is set and a warning dialog with id 1 is shown, whose confirmation leads to the
 * registration screen. The Next button opens the camera login password screen.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingCameraPeerExplanation extends SettingActivity implements View.OnClickListener {

    /**
     * Once set, it stays true for the life of this screen; it also makes dialog id 2 repeat the
     * warning.
     */
    private boolean hasMaxCameras = false;

    private void handleCameraListResponse(int requestCode, final int httpStatus, JSONObject response) throws JSONException {
        if (response != null) {
            // getInt throws JSONException when result is missing or not an integer, which leaves
            // the method before the switch; handleResponse catches it and only prints it.
            response.getInt("result");
        } else {
            CameraLogger.logInfo("[HD_CAMERA_LOG]refleshViewReal request data is null");
        }
        switch (requestCode) {
            case 356:
                // Only request code 356 with result 0 is examined; optInt would give 0 for a
                // missing result too, but that case has already thrown above.
                if (response != null && response.optInt("result") == 0) {
                    try {
                        JSONObject result = response.getJSONObject("data");
                        JSONArray commandJSONArray = result.optJSONArray("hdCameraArray");
                        // The threshold is 16 entries: 15 cameras leave the flag false, while 16
                        // or more set it; a missing hdCameraArray counts as not full.
                        if (commandJSONArray != null && commandJSONArray.length() >= 16) {
                            hasMaxCameras = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                CameraLogger.logErrorTrace("invalid case:" + requestCode);
                break;
        }
        // Checked after the switch, so once the flag is set, any later reply, including one with
        // an unknown request code, shows the warning again.
        if (hasMaxCameras) {
            ViewManager.TransitionRequest request = new ViewManager.TransitionRequest(1, R.string.warning, R.string.hdcam_max_registered_in_hub,
                    new TransitionParams(R.string.ok));
            showConfirmDialog(request);
        }
    }

    @Override
    public void handleResponse(final int requestCode, final int httpStatus, final JSONObject response, UiEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    handleCameraListResponse(requestCode, httpStatus, response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void applyTransitionParams(DialogInterface dialog, int which, int id, TransitionParams tag) {
        switch (id) {
            case 1:
                // Id 1 is the max-cameras warning; confirming it leaves for the registration
                // screen instead of continuing setup.
                appController.setView(ScreenId.SETTING_REGISTRATION);
                break;
            case 2:
                if (hasMaxCameras) {
                    ViewManager.TransitionRequest request = new ViewManager.TransitionRequest(1, R.string.warning, R.string.hdcam_max_registered_in_hub,
                            new TransitionParams(R.string.ok));
                    showConfirmDialog(request);
                }
                break;
            default:
        }
    }

    @Override
    public void onDialogCanceled(DialogInterface dialog, int which) {
        // Switches on the which argument rather than a dialog id; values 1 and 2 both return to
        // the registration screen.
        switch (which) {
            case 1:
                appController.setView(ScreenId.SETTING_REGISTRATION);

                break;

            case 2:
                appController.setView(ScreenId.SETTING_REGISTRATION);
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        switch (resId) {
            case R.id.buttonNext:
                appController.setView(ScreenId.SETTING_CAMERA_LOGIN_PASSWORD);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hdcam_peer_explanation);
        setActionBarTitle(R.string.hdcam_hd_camera_setup);

        TextView setupText = (TextView) findViewById(R.id.hdcam_setup_no_1_text);
        TextView setupNote = (TextView) findViewById(R.id.hdcam_setup_note_text);
        if (!appSettings.isInitialized()) {
            setupText.setText(R.string.hdcam_initialization_procedure_1);
            // The note heading is wrapped in a red font tag and parsed by Html.fromHtml together
            // with the body string.
            final String noteHead = "<font color=#FF0000>" + getString(R.string.title_note) + "</font>";
            final String noteContent = getString(R.string.hdcam_initialization_procedure_2);
            setupNote.setText(Html.fromHtml(noteHead + noteContent));
            setupNote.setVisibility(View.VISIBLE);
        }
        ((Button) findViewById(R.id.buttonNext)).setOnClickListener(this);
        // The camera list request starts as soon as the screen is created, before the user taps
        // Next.
        appController.resetSetupIfNeeded();
        appController.selectTab(UiEvent.GET_ALL_CAMERA_LIST);
        setSwitch(false);
    }
}
