/*
 * Shows and edits geofence settings: a radius picked from a list, a mode for inside the radius and
 * one for outside it, and a stored area position that can be opened in Google Maps. Values are
 * read from and written back to the appState geofence settings JSON. Each edit is put into the
 * getGeofenceSettings(true) object and sent with request code 30609 through applySettings. The
 * same change is then copied into the getGeofenceSettings(false) object and saved. Replies arrive
 * in onSocketResult, which refreshes the labels, shows toasts for the current-location flow and,
 * when exitTarget is set, leaves the screen.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.mode;

import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.mode.ModeAdapter.ModeItem;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.util.applaunch.AppLauncher;
import com.zennolor.jp.apcpbdhdcam.model.db.AREA_CODE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.StringPickerDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes appState, modeItems, dialogTag3, uiManager and the dialog and socket plumbing from its
 * base class; onClick, onDialogClick and onSocketResult are the entry points for user and network
 * events.
 */
public class GeofenceSettingFragment extends HdcamerasModeFragment  {

    /**
     * Set just before a leave-time send so that the 30609 reply in onSocketResult knows where to
     * navigate; NO_EXIT keeps the screen open.
     */
    private enum ExitTarget {
        NO_EXIT,
        EXIT_TO_MODE_CONTROL,
        EXIT_TO_HOME
    }

    /**
     * Tells refreshAll and onDialogClick which of the two mode settings the mode picker is
     * editing.
     */
    private enum AreaMode {
        MODE_WHEN_IN_RADIUS,
        MODE_WHEN_OUT_OF_RADIUS
    }

    // UI
    private TextView checkText, inRadiusText, outOfAreaText, rangeText;
    /**
     * Holds the picker created last, by verifyLink or refreshAll; onDialogClick reads its selected
     * position, so only one picker may be open at a time.
     */
    StringPickerDialog selectionDialog;

    // State
    private boolean awaitingResult = false;
    /**
     * Copy of the settings last sent with code 30609; the 30609 reply checks its keys to decide
     * which labels to redraw, then clears it.
     */
    private JSONObject lastSettings = null;
    private ExitTarget exitTarget = ExitTarget.NO_EXIT;
    /**
     * Position in the range string array, not the stored range; the stored value is (rangeIndex +
     * 1) * 100.
     */
    private int rangeIndex = 0;
    /**
     * Holds the mode id (ModeItem.getIndex), not the picker position; getQualityLabel converts the
     * id to a position.
     */
    private int inAreaMode = 0;
    private int outOfAreaMode = 0;
    /**
     * Both coordinates start at 999, the same value refreshView and onNormalLayout compare stored
     * coordinates against; bindViews or a 30613 reply replaces them.
     */
    private double latitude = (double) 999;
    private double longitude = (double) 999;
    /**
     * Must be set before refreshAll runs, because onDialogClick writes the picked mode to
     * whichever setting this names.
     */
    private AreaMode modeTarget = AreaMode.MODE_WHEN_IN_RADIUS;

    // Timers
    private CountDownTimer locationTimer = null;
    /**
     * Reloads outOfAreaMode from the stored settings, defaulting to 0 when the key is absent; with
     * no settings, the current field value is returned unchanged.
     */
    private int returnHomeIfNeeded() {
        if (appState.getGeofenceSettings(false) != null) {
            outOfAreaMode = appState.getGeofenceSettings(false).optInt("outOfAreaMode", 0);
        }
        return outOfAreaMode;
    }

    /**
     * Same pattern as returnHomeIfNeeded, but for the inAreaMode key.
     */
    private int getQualityLabels() {
        if (appState.getGeofenceSettings(false) != null) {
            inAreaMode = appState.getGeofenceSettings(false).optInt("inAreaMode", 0);
        }
        return inAreaMode;
    }

    /**
     * Builds a maps search URL from the coordinates, for example 35.5 and 139.7 give
     * "...query=35.5,139.7", and limits the intent to the Google Maps package.
     */
    private void launchGoogleMap(double latitude, double longitude) {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        String mapURL = "https://www.google.com/maps/search/?api=1&query=" + latitude + "," + longitude;
        CameraLogger.logWarn("[Geofence] GoogleMAP launch url : " + mapURL);

        intent.setData(Uri.parse(mapURL));
        intent.setPackage("com.google.android.apps.maps");

        Context context = ModelInterface.getInstance().getAppContext().getApplicationContext();
        if (context != null) {
            // resolveActivity is checked first, so startActivity runs only when some activity can
            // take the intent; otherwise the call only logs.
            ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
            if (resolveInfo != null) {
                startActivity(intent);
            } else {
                CameraLogger.logTrace("resolveActivityInfo is null!");
            }
        }
    }

    /**
     * Binds the labels and click targets, then loads the area position into latitude and
     * longitude; onTemperatureHelpClick relies on these views being bound.
     */
    private void bindViews(View view) {
        rangeText            = view.findViewById(R.id.txt_geofence_setting_range);
        inRadiusText         = view.findViewById(R.id.txt_in_radius);
        outOfAreaText        = view.findViewById(R.id.txt_geofence_setting_mode_outhouse);

        rangeText.setOnClickListener(this);

        view.findViewById(R.id.txt_geofence_setting_check).setOnClickListener(this);
        view.findViewById(R.id.ll_geofence_setting_mode_when_inhouse) .setOnClickListener(this);
        view.findViewById(R.id.ll_geofence_setting_mode_when_inhouse).setOnClickListener(this);
        view.findViewById(R.id.ll_out_of_radius).setOnClickListener(this);
        view.findViewById(R.id.ll_geofence_setting_target_terminal_selection).setOnClickListener(this);
        view.findViewById(R.id.txt_use_current_location).setOnClickListener(this);
        view.findViewById(R.id.ll_radius).setOnClickListener(this);

        checkText            = view.findViewById(R.id.txt_geofence_setting_check);

        // Add underline under the string
        checkText.setPaintFlags(checkText.getPaintFlags()
                | Paint.UNDERLINE_TEXT_FLAG);

        // The map check link works only when the maps app is installed, because launchGoogleMap
        // targets that package alone.
        if(!AppLauncher.isAppInstalled(getActivity(), "com.google.android.apps.maps")){
            CameraLogger.logTrace("[Geofence] GoogleMAP is not Installed.");
            view.findViewById(R.id.txt_geofence_setting_check).setEnabled(false);
        }else {
            view.findViewById(R.id.txt_geofence_setting_check).setEnabled(true);
        }

        if (appState.getGeofenceSettings(false) != null){
            try {
                JSONObject mySettings = appState.getGeofenceSettings(false);
                // With no stored position, the appState coordinates are saved as the area
                // position. Both are stored as strings, which is why the else branch reads them
                // with Double.parseDouble.
                if (!mySettings.has("areaPosition")) {
                    latitude = appState.getLatitude();
                    longitude = appState.getLongitude();
                    JSONObject areaPosition = new JSONObject();
                    areaPosition.put("latitude", String.valueOf(latitude));
                    areaPosition.put("longitude", String.valueOf(longitude));
                    mySettings.put("areaPosition", areaPosition);
                    appState.setGeofenceSettings(mySettings);
                } else {
                    JSONObject areaPosition = mySettings.getJSONObject("areaPosition");
                    latitude = Double.parseDouble(areaPosition.getString("latitude"));
                    longitude = Double.parseDouble(areaPosition.getString("longitude"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    public static GeofenceSettingFragment newInstance() {
        return new GeofenceSettingFragment();
    }
    /**
     * Only 30609 sends are recorded in lastSettings, because only that reply reads it back.
     */
    private void applySettings(int requestCode, JSONObject settings) {
        if (requestCode == 30609) {
            lastSettings = settings;
        }
        sendCommand(requestCode, settings);
        showDisconnected();
    }
    /**
     * Scans every item, so the last item with a matching id wins; an empty string means the id
     * matches no item, and callers then show the red unselected text.
     */
    private String reverseQualityIndex(int qualityCode) {
        String qualityName = "";
        for (ModeItem item : modeItems) {
            if (item.getIndex() == qualityCode) {
                qualityName = item.getName();
            }
        }
        return qualityName;
    }

    /**
     * Refreshes the mode list and all three labels from the stored settings. It runs after
     * bindViews and again after a 30613 reply. If there are no mode items, it logs and leaves the
     * labels as they are.
     */
    private void onTemperatureHelpClick() {
        modeItems = setEnabledFlag(false);
        onOptionsHidden();
        if(modeItems == null){
            CameraLogger.logErrorTrace("[Geofence] not regist scenario.");
            return;
        }
        // Each of these calls also updates its own field, so the assignments here only repeat that
        // result.
        rangeIndex = validateInput();
        inAreaMode = getQualityLabels();
        outOfAreaMode = returnHomeIfNeeded();

        rangeText.setText(disablePermanentMenuKey()[rangeIndex].toString());
        if (reverseQualityIndex(inAreaMode).isEmpty()) {
            inRadiusText.setTextColor(getResources().getColor(R.color.hmdect_text_red));
            inRadiusText.setText(R.string.hdcameras_unselected);
        } else {
            inRadiusText.setText(reverseQualityIndex(inAreaMode));
            inRadiusText.setTextColor(getResources().getColor(R.color.hdcameras_blue_solid));
        }
        if (reverseQualityIndex(outOfAreaMode).isEmpty()) {
            outOfAreaText.setTextColor(getResources().getColor(R.color.hmdect_text_red));
            outOfAreaText.setText(R.string.hdcameras_unselected);
        } else {
            outOfAreaText.setText(reverseQualityIndex(outOfAreaMode));
            outOfAreaText.setTextColor(getResources().getColor(R.color.hdcameras_blue_solid));
        }
    }

    /**
     * Returns the list position of the first item whose id matches, or 0 when none matches, so the
     * picker then opens on the first entry. For example, with ids 3, 5 and 7, id 5 gives 1 and id
     * 9 gives 0.
     */
    private int getQualityLabel(int qualityID) {
        for (int i = 0; i < modeItems.size(); i++) {
            if (modeItems.get(i).getIndex() == qualityID) {
                return i;
            }
        }
        return 0;
    }
    /**
     * Opens the mode picker with every item name, preselecting the mode currently stored for
     * modeTarget.
     */
    private void refreshAll() {
        selectionDialog = new StringPickerDialog(getModeActivity(), StringPickerDialog.PickerMode.MOD043_MODE_SELECTION);
        int initial = 0;
        if (modeTarget == AreaMode.MODE_WHEN_IN_RADIUS) {
            initial = getQualityLabel(inAreaMode);
        } else if(modeTarget == AreaMode.MODE_WHEN_OUT_OF_RADIUS) {
            initial = getQualityLabel(outOfAreaMode);
        }
        String[] qualityNames = new String[modeItems.size()];
        for (int i = 0; i < modeItems.size(); i++) {
            qualityNames[i] = modeItems.get(i).getName();
        }
        selectionDialog.setValues(qualityNames);
        selectionDialog.setSelectedPosition(initial);
        applyCameraStatus(selectionDialog);
    }
    /**
     * Opens the radius picker, preselecting the position derived from the stored range.
     */
    private void verifyLink() {
        selectionDialog = new StringPickerDialog(getModeActivity(), StringPickerDialog.PickerMode.MOD042_SELECT_RADIUS);
        selectionDialog.setValues(disablePermanentMenuKey());
        selectionDialog.setSelectedPosition(validateInput());
        applyCameraStatus(selectionDialog);
    }

    /**
     * Chooses yard labels when the model's area code is the USA code, and meter labels otherwise;
     * both arrays are indexed by rangeIndex.
     */
    private String[] disablePermanentMenuKey() {
        if (ModelInterface.getInstance().getAreaCode() == AREA_CODE.USA.getCode()) {
            return getResources().getStringArray(R.array.hdcameras_geofence_range_setting_unit_yard);
        } else {
            return getResources().getStringArray(R.array.hdcameras_geofence_range_setting_unit_meter);
        }
    }

    /**
     * Converts the stored range back to a list position, for example 300 / 100 - 1 = 2; integer
     * division drops any remainder.
     */
    private int validateInput() {
        if (appState.getGeofenceSettings(false) != null) {
            rangeIndex = appState.getGeofenceSettings(false).optInt("range") / 100 - 1;
        }
        return rangeIndex;
    }

    /**
     * When the stored per-base coordinates equal 999, the settings are sent first and the 30609
     * reply moves to the mode switch screen; otherwise it moves there at once. The local longitude
     * hides the field, so the field is untouched.
     */
    @Override
    public void refreshView() {
        final int uid = appState.getInUseBaseNo();
        double prevLatitude = appState.getLatitude(uid);
        double longitude = appState.getLongitude(uid);

        if (prevLatitude == 999 || longitude == 999) {
            exitTarget = ExitTarget.EXIT_TO_MODE_CONTROL;
            applySettings(30609, appState.getGeofenceSettings(true));
        } else {
            appState.prepareModeControl(appState.getCurrentDevice());
            replaceFragment(HdcamerasModeSwitchFragment.newInstance(), true);
        }
    }

    @Override
    public void onDialogClick(DialogInterface dialog, int which) {
        JSONObject mySettings;
        // A negative button leaves every setting as it was; any other button applies the dialog
        // named by dialogTag3.
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            return;
        }
        try {
            if (StringPickerDialog.PickerMode.MOD042_SELECT_RADIUS.name().equals(dialogTag3)) {
                rangeIndex = selectionDialog.getSelectedPosition();
                if (appState.getGeofenceSettings(true) != null) {
                    mySettings = appState.getGeofenceSettings(true);
                    // Position 0 is stored as 100 and position 2 as 300; the inverse of
                    // validateInput.
                    mySettings.put("range", (rangeIndex + 1) * 100);
                    applySettings(30609, mySettings);
                    mySettings = appState.getGeofenceSettings(false);
                    mySettings.put("range", (rangeIndex + 1) * 100);
                    appState.setGeofenceSettings(mySettings);
                }
            } else if (StringPickerDialog.PickerMode.MOD043_MODE_SELECTION.name().equals(dialogTag3)) {
                // The picker position is mapped back to a mode id, because the settings store ids
                // and not positions.
                int modeID = modeItems.get(selectionDialog.getSelectedPosition()).getIndex();
                CameraLogger.logTrace("modeId selected = " + modeID);

                if (appState.getGeofenceSettings(true) != null) {
                    mySettings = appState.getGeofenceSettings(true);
                    String targetString = null;
                    if (AreaMode.MODE_WHEN_IN_RADIUS == modeTarget) {
                        inAreaMode = modeID;
                        targetString = "inAreaMode";
                    } else {
                        outOfAreaMode = modeID;
                        targetString = "outOfAreaMode";
                    }
                    mySettings.put(targetString, modeID);
                    // Sent before the field copy is updated, so lastSettings holds this key when
                    // the reply arrives and the matching label is redrawn.
                    applySettings(30609, mySettings);
                    mySettings = appState.getGeofenceSettings(false);
                    if (AreaMode.MODE_WHEN_IN_RADIUS == modeTarget) {
                        targetString = "inAreaMode";
                        mySettings.put(targetString, inAreaMode);
                    } else {
                        targetString = "outOfAreaMode";
                        mySettings.put(targetString, outOfAreaMode);
                    }
                    appState.setGeofenceSettings(mySettings);
                }
            } else if (HdcamerasDialogFactory.DialogType.DIA190_CONFIRM_SET_LOCATION.name().equals(dialogTag3)) {
                // Starts the current-location flow: the timer is started before tracking, and
                // awaitingResult is set only here, so the success and failure toasts for 30609
                // appear only for this flow.
                showDisconnected();
                onGeofenceToggled();
                getModeActivity().startLocationTracking();
                awaitingResult = true;
            } else if (HdcamerasDialogFactory.DialogType.DIA159_LAUNCH_GOOGLE_MAP.name().equals(dialogTag3)) {
                launchGoogleMap(latitude, longitude);
                // Marks the current device as having launched an external app.
                appState.setExternalAppLaunched(appState.getCurrentDevice());
            }
        } catch (JSONException exc) {
            exc.printStackTrace();
        }
    }

    @Override
    protected void onSocketResult(WebSocketMessage msg, int errCode) {

        // On any error the progress view is hidden and the flag is cleared; the failure toast
        // appears only for a 30609 reply during the current-location flow.
        if(errCode != 0){
            hideProgress();
            if (awaitingResult && msg.getRequestCode() == 30609){
                uiManager.showToast(R.string.hdcameras_failed);
            }
            awaitingResult = false;
            return;
        }

        // A 30605 reply updates the scenario list and the device settings; the spinner stays up
        // while that device still has a request pending.
        if (msg.getRequestCode() == 30605) {
            applyScenarioList(msg.getRequestJson());
            appState.setDeviceSettings(msg.getDeviceId(), msg.getRequestJson());
            if(appState.isRequestPending(appState.getCurrentDevice())){
                showSpinner();
            }else{
                hideProgress();
            }
        }else if(msg.getRequestCode() == 30613){
            // A 30613 reply replaces the stored geofence settings with its data object, reloads
            // the coordinates when an area position is present, and redraws the labels.
            if(msg.getRequestJson() != null){
                appState.setGeofenceSettings(msg.getRequestJson().optJSONObject("data"));
                JSONObject geoSettings = msg.getRequestJson().optJSONObject("data");
                if (geoSettings != null) {
                    JSONObject jsonObject = geoSettings.optJSONObject("areaPosition");
                    if (jsonObject != null) {
                        latitude = Double.parseDouble(jsonObject.optString("latitude"));
                        longitude = Double.parseDouble(jsonObject.optString("longitude"));
                    }
                }
            }
            onTemperatureHelpClick();
            hideProgress();
        }else if (msg.getRequestCode() == 30609) {
            hideProgress();

            if (awaitingResult) {
                uiManager.showToast(R.string.hdcameras_completed);
            }
            awaitingResult = false;

            // Only labels whose keys were in the sent settings are redrawn, using the field values
            // set before sending.
            if (lastSettings.has("range")) {
                rangeText.setText(disablePermanentMenuKey()[rangeIndex].toString());
            }
            if (lastSettings.has("inAreaMode")) {
                if (reverseQualityIndex(inAreaMode).isEmpty()) {
                    inRadiusText.setTextColor(getResources().getColor(R.color.hmdect_text_red));
                    inRadiusText.setText(R.string.hdcameras_unselected);
                } else {
                    inRadiusText.setText(reverseQualityIndex(inAreaMode));
                    inRadiusText.setTextColor(getResources().getColor(R.color.hdcameras_blue_solid));
                }
            }
            if (lastSettings.has("outOfAreaMode")) {
                if (reverseQualityIndex(outOfAreaMode).isEmpty()) {
                    outOfAreaText.setTextColor(getResources().getColor(R.color.hmdect_text_red));
                    outOfAreaText.setText(R.string.hdcameras_unselected);
                } else {
                    outOfAreaText.setText(reverseQualityIndex(outOfAreaMode));
                    outOfAreaText.setTextColor(getResources().getColor(R.color.hdcameras_blue_solid));
                }
            }

            lastSettings = null;
            // The exit runs only after the reply, so leaving waits until the send has completed.
            if (exitTarget == ExitTarget.EXIT_TO_HOME) {
                super.showBusy();
            } else if (exitTarget == ExitTarget.EXIT_TO_MODE_CONTROL) {
                appState.prepareModeControl(appState.getCurrentDevice());
                replaceFragment(HdcamerasModeSwitchFragment.newInstance(), true);
            }
        }
    }

    // Timeout for getting the current location
    protected void onGeofenceToggled() {
        onGeofenceEditClicked();
        locationTimer = new CountDownTimer(10000, 10000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                CameraLogger.logTrace("[Geofence] Stop Get Location. (TIME OUT)");
                hideProgress();
                onGeofenceEditClicked();
                getModeActivity().stopLocationUpdates();
                getModeActivity().resetLocationState();
                uiManager.showToast(R.string.hdcameras_failed);
                awaitingResult = false;
            }
        }.start();
    }

    @Override
    public void setProgress3(int setting) {
        getModeActivity().stopLocationUpdates();
        onGeofenceEditClicked();
        getModeActivity().resetLocationState();
        switch (setting){
            case 0:
            case 1:
                applyCameraStatus(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA182_GEOFENCE_OFF));
                break;
            case -1:
                getModeActivity().startLocationTracking();
                break;
            default:
                break;
        }
    }

    /**
     * Cancels and drops the timeout so that a later onFinish cannot report failure; calling it
     * with no timer does nothing.
     */
    protected void onGeofenceEditClicked() {
        if(locationTimer != null){
            locationTimer.cancel();
            locationTimer = null;
        }
    }

    @Override
    public void showEmpty() {
        onGeofenceEditClicked();
        latitude = appState.getLatitude();
        longitude = appState.getLongitude();
        try {
            if (appState.getGeofenceSettings(true) != null) {
                JSONObject mySettings = appState.getGeofenceSettings(true);
                JSONObject areaPosition = new JSONObject();
                areaPosition.put("latitude", String.valueOf(latitude));
                areaPosition.put("longitude", String.valueOf(longitude));
                mySettings.put("areaPosition", areaPosition);
                applySettings(30609, mySettings);
                mySettings = appState.getGeofenceSettings(false);
                mySettings.put("areaPosition", areaPosition);
                appState.setGeofenceSettings(mySettings);
            }
        } catch (JSONException exc) {
            exc.printStackTrace();
        }
    }

    @Override
    public void onNormalLayout() {
        CameraLogger.logTrace("[Geofence] onClickHome.");
        final int uid = appState.getInUseBaseNo();
        double prevLatitude = appState.getLatitude(uid);
        double longitude = appState.getLongitude(uid);
        if (prevLatitude != 999 && longitude != 999) {
            super.showBusy();
        } else {
            exitTarget = ExitTarget.EXIT_TO_HOME;
            applySettings(30609, appState.getGeofenceSettings(true));
        }
    }

    @Override
    public void onClick(View view) {
        // The base handler runs first for every view; the switch then opens the matching dialog,
        // picker or screen.
        super.onClick(view);
        HdcamerasDialogFactory factory;
        switch (view.getId()) {
            case R.id.txt_geofence_setting_check:
               factory = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA159_LAUNCH_GOOGLE_MAP);
               applyCameraStatus(factory);
                break;
            case R.id.txt_use_current_location:
                factory = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA190_CONFIRM_SET_LOCATION);
                applyCameraStatus(factory);
                break;
            case R.id.txt_geofence_setting_range:
            case R.id.ll_radius:
                verifyLink();
                break;
            // modeTarget is set before refreshAll, because both the preselection and the later
            // save depend on it.
            case R.id.ll_geofence_setting_mode_when_inhouse:
                modeTarget = AreaMode.MODE_WHEN_IN_RADIUS;
                refreshAll();
                break;
            case R.id.ll_out_of_radius:
                modeTarget = AreaMode.MODE_WHEN_OUT_OF_RADIUS;
                refreshAll();
                break;
            case R.id.ll_geofence_setting_target_terminal_selection:
                replaceFragment(GeofenceDeviceSelectFragment.newInstance(), false);
                break;
            default:
                CameraLogger.logErrorTrace("[Geofence] invalid id clicked.");
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hdcameras_geofence_setting_fragment_2, container, false);
        ActionBarFactory factory = new ActionBarFactory();
        factory.createActionBar(getActivity(), ActionBarFactory.ActionBarScreen.MODE_CONTROL_GEOFENCE_SETTING);
        return view;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().getWindow().getDecorView().setBackground(getResources().getDrawable(R.drawable.hdcameras_background_03_drawable));
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        bindViews(view);
        onTemperatureHelpClick();
    }
}
