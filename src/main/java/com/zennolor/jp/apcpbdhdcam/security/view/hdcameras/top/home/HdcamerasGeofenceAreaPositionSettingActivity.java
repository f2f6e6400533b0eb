/*
 * Runs the geofence area-position step of the camera setup, where the user can set the position
 * now, defer it, or open an explanatory overlay. Setting it now starts a chain in which each
 * successful response in applyDeviceInfo sends the next request: 30406, then location tracking,
 * then 30613, 30609 and 30407. A non-zero result at any step ends in the failure dialog. A
 * 60-second CountDownTimer bounds the wait for a location fix, and requestGpsUpdates cancels it.
 * currentDialog3 remembers the last dialog shown, so the dialog click handler can decide whether
 * to finish the initial setup.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.home;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.HdcamConnectBaseActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.LayoutHeightCalculator;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog3.DialogPresenter;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.DialogConfig;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory.DialogType;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import org.json.JSONException;
import org.json.JSONObject;

public class HdcamerasGeofenceAreaPositionSettingActivity extends HdcamConnectBaseActivity implements DialogInterface.OnClickListener, View.OnClickListener {
    /**
     * Set by setCameraEvent just before a dialog is shown. It is read by showDialog for logging
     * and by the dialog click handler to choose what happens next.
     */
    private DialogType currentDialog3;

    /**
     * Static, so the inflated overlay is shared across instances. It stays non-null after
     * hideOverlay detaches it from its parent.
     */
    private static View dialogView;
    private RelativeLayout overlayLayout;
    private LayoutHeightCalculator layoutHelper;
    /**
     * Filled in by the one-shot layout listener in onCreate, and stays 0 if recordUserInteraction
     * runs before the header has been measured.
     */
    private int headerHeight = 0; // ヘッダのTutoriallabel 部分の高さ
    /**
     * Non-null only while the one-minute wait for a location fix is running.
     */
    private CountDownTimer timeoutTimer = null;


    @Override
    public void verifyLink() {}

    /**
     * Builds the payload for a request code, sends it and waits for the reply. Codes without a
     * case, such as 30613, send an empty JSONObject.
     */
    private void sendRequest(int requestCode) {
        JSONObject paramJson = new JSONObject();
        try {
            switch (requestCode) {
                case 30406:
                    JSONObject dataGPSSetting = new JSONObject();
                    // put returns the same object, so paramJson becomes {"kind":1}; the 30407 case
                    // builds the same payload.
                    paramJson = dataGPSSetting.put("kind", 1);
                    break;
                case 30407:
                    JSONObject dataGPS = new JSONObject();
                    paramJson = dataGPS.put("kind", 1);
                    break;
                case 30609:
                    // If no stored access location info exists, the request is still sent,
                    // carrying the empty object.
                    if(appSettings.getAccessLocationInfo(true)!=null){
                        paramJson = appSettings.getAccessLocationInfo(true);
                        // setting area position
                        JSONObject geofenceDataAP = new JSONObject();
                        // Coordinates are sent as strings, not as JSON numbers.
                        geofenceDataAP.put("latitude", String.valueOf(appSettings.getLatitude()));
                        geofenceDataAP.put("longitude", String.valueOf(appSettings.getLongitude()));
                        paramJson.put("areaPosition", geofenceDataAP);

                        // setting smartphoneID
                        int vId = appSettings.getSelectedBaseNumber();

                        // When the selected base is not connected, the phone's own number in that
                        // base is appended to the existing smartphoneID array. getJSONArray throws
                        // JSONException if that array is absent, and nothing is then sent.
                        if (!appSettings.isBaseConnected(vId)) {
                            paramJson.getJSONArray("smartphoneID").put(ModelInterface.getInstance().getOwnNumberInBase(vId));
                        }
                    }
                    break;
            }
            CameraLogger.logTrace("requestCode:" + requestCode + " data:" + paramJson);
            appController.sendRequest(requestCode, paramJson);
            appController.waitForResponse();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Ends the flow after the completed, failed or deferred dialog: it stores false under the
     * setup property and switches to the home security top tab.
     */
    private void finishInitialSetup() {
        appSettings.putProperty("HdcamInitialSettingsCompleted", false);
        CameraLogger.logTrace("BaseStation Initial Setup Completed.");
        ViewManager.getInstance().selectTab(UiEvent.START_HOMESECURITY_TOP);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void showOverlay() {
        // Adds the overlay on top of the current content instead of replacing it. Each call
        // inflates a new view and overwrites dialogView.
        dialogView = View.inflate(this, R.layout.hdcameras_geofence_area_position_int_364, null);
        addContentView(dialogView, new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));

        View btnOK = dialogView.findViewById(R.id.bt_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraLogger.logTrace("btn_ok onClick.");
                hideOverlay();
            }
        });

        overlayLayout = dialogView.findViewById(R.id.hdcameras_night_vision_tutorial_layout);
        if (overlayLayout != null) {
            // Any touch on the overlay background dismisses it and consumes the event.
            overlayLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    hideOverlay();
                    return true;
                }
            });
        }
    }

    /**
     * Detaches the overlay but leaves dialogView set. A later call finds no parent and does
     * nothing further.
     */
    private void hideOverlay() {
        if (dialogView != null) {
            ViewGroup parent = (ViewGroup) dialogView.getParent();
            if (parent != null) {
                parent.removeView(dialogView);
            }
        }
    }

    //region Callback methods
    @Override
    public void onTemperatureHelpClick() {}
    @Override
    public void onGeofenceToggled() {}
    @Override
    public void onGeofenceEditClicked() {}
    //endregion

    private void setCameraEvent(DialogType dialogType){
        // Must be assigned before showDialog runs, because showDialog logs currentDialog3's name.
        currentDialog3 = dialogType;
        showDialog(new HdcamerasDialogFactory(dialogType));
    }

    @Override
    public void onLocationUpdated() {
        // The location has arrived, so the timeout is cancelled first to stop onFinish from
        // starting a second connect, and then the position is sent.
        requestGpsUpdates();
        startOutsideHouseConnect();
    }

    public void recordUserInteraction()
    {
        // Measures the icon, card and button views and lets layoutHelper compute the header height
        // that places the card. The header height itself comes from the onCreate listener.
        boolean isVirtualPresent = layoutHelper.hasNavigationBar(HdcamerasGeofenceAreaPositionSettingActivity.this);
        int actualHeight = layoutHelper.getContentHeight(isVirtualPresent);

        int icon_height = layoutHelper.getViewMeasuredHeight(R.id.img_card);
        int button_height = layoutHelper.getViewMeasuredHeight(R.id.btn_layout);
        int card_height = layoutHelper.getViewMeasuredHeight(R.id.layout_card);

        layoutHelper.setLayoutHeights(actualHeight, this.headerHeight, icon_height,
                card_height, button_height);

        int height_header = layoutHelper.calculateCardTop();
        // A zero result leaves the header height as it is; the else branch only reassigns the
        // unchanged params.
        if (height_header != 0) {
            LinearLayout headerLayout = findViewById(R.id.layout_header_int_363);
            LinearLayout.LayoutParams _para_set = (LinearLayout.LayoutParams) headerLayout.getLayoutParams();
            _para_set.height = height_header;
            headerLayout.setLayoutParams(_para_set);
        }else{
            LinearLayout headerLayout = findViewById(R.id.layout_header_int_363);
            LinearLayout.LayoutParams _para_set = (LinearLayout.LayoutParams) headerLayout.getLayoutParams();
            headerLayout.setLayoutParams(_para_set);
        }
    }

    public void startOutsideHouseConnect(){
        CameraLogger.logTrace("[Geofence] checkGeofencePosition" + appSettings.getBaseViannaId() + ".");
        // If either coordinate equals 999.0, the request is skipped and the failure dialog is
        // shown. For example, latitude 35.6 with longitude 999.0 fails.
        if(appSettings.getLatitude()!=999.0 && appSettings.getLongitude()!=999.0){
            sendRequest(30613);
        }else{
            setCameraEvent(DialogType.DIA189_GEOFENCE_FAILED);
        }
    }

    @Override
    public void applyDeviceInfo(WebSocketMessage response) {
        super.applyDeviceInfo(response);
        DialogType nextDialog;

        try {
            int requestCode = response.getRequestCode();
            JSONObject responseJsonData = response.getRequestJson();
            // A missing payload reports an error and returns without dismissing the progress or
            // showing a dialog.
            if(responseJsonData == null) {
                CameraLogger.logWarn("json no data");
                appController.showErrorMessage(1, "Response No All Data");
                return;
            }
            CameraLogger.logTrace("JSON_DATA = " + responseJsonData);

            int resultCode = responseJsonData.getInt("result");
            CameraLogger.logTrace("requestCode=" + requestCode + " deviceId=" + response.getDeviceId());
            // Each success advances the chain by one step and returns early. Only 30407 falls
            // through to show the completed dialog.
            if(resultCode == 0){
                switch (requestCode){
                    case 30609:
                        sendRequest(30407);
                        return;
                    case 30406:
                        // Location tracking takes over from the progress timer. The next step
                        // happens in onLocationUpdated, or in the timer's onFinish after 60
                        // seconds.
                        modelInterface.stopTimer(TIMER_TYPE.HDCAMERAS_LIMIT_PROGRESS_BAR_TIMER_IN);
                        createLocationCallback();
                        startLocationTracking();
                        return;
                    case 30613:
                        // The reply's data object is stored before 30609 is sent.
                        appSettings.setLastResponse(response.getRequestJson().optJSONObject("data"));
                        sendRequest(30609);
                        return;
                    case 30407:
                        appController.dismissProgress();
                        nextDialog = DialogType.DIA188_GEOFENCE_COMPLETED;
                        break;
                    // Unrecognised codes only dismiss the progress and show nothing.
                    default:
                        appController.dismissProgress();
                        return;
                }
            }else{
                // A non-zero result for any code ends in the failure dialog.
                appController.dismissProgress();
                nextDialog = DialogType.DIA189_GEOFENCE_FAILED;
            }
            setCameraEvent(nextDialog);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showDialog(DialogConfig dialog) {
        DialogPresenter presenter = new DialogPresenter(this, dialog);
        presenter.show();
        CameraLogger.logTrace("show dialog tag : " + currentDialog3.name().toString());
    }


    public void createLocationCallback(){
        requestGpsUpdates();
        //Start Timer
        timeoutTimer = new CountDownTimer(60000, 60000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // 1min timeout
                dismissProgressDialog();
                // On timeout, the timer reference is cleared and both location sources are
                // stopped. The connect is then attempted with whatever coordinates are stored, and
                // unset ones lead to the failure dialog.
                requestGpsUpdates();
                stopLocationUpdates();
                stopLocationManagerUpdates();
                startOutsideHouseConnect();
            }
        }.start();
    }
    /**
     * Cancels and drops the timeout timer; it has no effect when no timer is running.
     */
    public void requestGpsUpdates(){
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is cancelled on any button. DIA188, DIA189 and DIA134 end the setup, while
        // INT364 keeps the user on this screen.
        dialog.cancel();
        switch (currentDialog3){
            case DIA188_GEOFENCE_COMPLETED:
            case DIA189_GEOFENCE_FAILED:
            case DIA134_GEOFENCE_AFTER_SETTING:
                finishInitialSetup();
                break;
            case INT364_GEOFENCE_GEOFENCING:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The ready flag is set on every click, before the view id is checked.
        appSettings.setReadyFlag(true);
        DialogType nextDialog;
        switch (v.getId()){
            case R.id.setting_now:
                CameraLogger.logTrace("checkGpsMode() => " + String.valueOf(appSettings.getGpsMode()) + ".");
                // An empty or null GPS mode fails at once without sending anything to the device.
                if (!TextUtils.isEmpty(appSettings.getGpsMode())) {
                    sendRequest(30406);
                } else {
                    nextDialog = DialogType.DIA189_GEOFENCE_FAILED;
                    setCameraEvent(nextDialog);
                }
                break;
            case R.id.setting_after:
                nextDialog = DialogType.DIA134_GEOFENCE_AFTER_SETTING;
                setCameraEvent(nextDialog);
                break;
            case R.id.txt_more:
                showOverlay();
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new ActionBarFactory().createActionBar(this, ActionBarFactory.ActionBarScreen.ACTION_BAR_TRANSPARENT);
        setContentView(R.layout.hdcameras_geofence_area_position_setting_2);

        View btn3 = findViewById(R.id.setting_now);
        btn3.setOnClickListener(this);
        btn3 = findViewById(R.id.setting_after);
        btn3.setOnClickListener(this);

        // Underline text 
        TextView txtMore = findViewById(R.id.txt_more);
        txtMore.setOnClickListener(this);
        txtMore.setPaintFlags(txtMore.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        layoutHelper = new LayoutHeightCalculator(this);
        final LinearLayout header = findViewById(R.id.layout_header_int_363);

        // Runs once: the listener removes itself on the first layout pass, by which point the
        // header's measured height is known.
        header.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // SDK versions below 16 only offer the older method name.
                if (Build.VERSION.SDK_INT < 16)
                    header.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                else
                    header.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int width_header = header.getMeasuredWidth();
                headerHeight = header.getMeasuredHeight();
                CameraLogger.logTrace("width header = " + width_header);
                CameraLogger.logTrace("height header = " + headerHeight);
            }
        });

        View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener (new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Note that system bars will only be "visible" if none of the
                // LOW_PROFILE, HIDE_NAVIGATION, or FULLSCREEN flags are set.
                CameraLogger.logInfo("onSystemUiVisibilityChange: " + visibility);
                // Recomputes the header height whenever system bar visibility changes, because the
                // content height passed to layoutHelper depends on it.
                recordUserInteraction();
            }
        });
        appSettings.setEnabled(true);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event){
        CameraLogger.logTrace("keyCode:" + keyCode);
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                // Back is always consumed, so it never leaves this screen. It only hides the
                // overlay, and only if one was ever shown.
                if(dialogView!=null){
                    hideOverlay();
                }
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onUserLeaveHint() {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onUserLeaveHint");
        super.onUserLeaveHint();
        // Leaving the app from a screen that is not the top one closes all activities and records
        // initial setting state 3.
        if (!isTopScreen()){
            appController.clearCurrentActivity(this);
            appController.finishAllActivities();
            // write initial setting status
            CameraSettings.getInstance().writeInitialSettingState(3);
            CameraLogger.logTrace("BaseStation Initial Setup Completed.");
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // By the time the window gains focus the layout has been measured, so the view heights
        // read here are set.
        recordUserInteraction();
    }
}
