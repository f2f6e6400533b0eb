/*
 * Drives a mode-switching screen: a three-column grid of modes, a geofence toggle and edit button,
 * and a dialog for naming mode 0. onViewCreated binds the views, builds the grid from cached base
 * information and turns the edit state on or off. User actions send WebSocket requests through
 * getQualityLabel or sendCommand, and the replies come back through onSocketResult into
 * setDeviceInfo, keyed by request code. The fields switchingType, selectedMode,
 * pendingDialogAction, switchingOffRequested, awaitingLocation and awaitingModeCreate carry state
 * between these calls. A geofence toggle first gets a location; the 30601 request is sent either
 * on success in showEmpty or when the 59-second timer in startGeofenceTimer runs out.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.mode;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.BaseInformation;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.network.RequestDispatcher;
import com.zennolor.jp.apcpbdhdcam.security.util.LogUploadHelper;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.HdcamerasDialogBuilder;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.common.custom.ModeNameDialog;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The mode switching screen fragment
 */
public class HdcamerasModeSwitchFragment extends HdcamerasModeFragment implements ModeAdapter.ModeListener {
    /**
     * Static reference to the most recent fragment made by newInstance; it is replaced on every
     * call.
     */
    private static HdcamerasModeSwitchFragment instance;
    /**
     * Cached area mode indices. getInAreaMode and getOutOfAreaMode refresh them from the access
     * location JSON and keep the old value when that JSON is null.
     */
    private int inAreaMode = 0;
    private int outOfAreaMode = 0;
    /**
     * Set while a 30601 request is built, when a manual mode pick replaces geofence switching
     * (type 2). setDeviceInfo reads it on the 30601 reply to decide whether to show the auto
     * switch-off toast.
     */
    private boolean geofenceAutoOff = false;
    private RecyclerView scenarioList;
    private Button okButton;
    /**
     * Latitude or longitude equal to this value is treated as "no area position stored", which
     * sends the geofence flows into getting a location or showing DIA175.
     */
    private static final int GEOFENCE_DEFAULT_VALUE = 999;

    private ModeAdapter scenarioAdapter;
    private LinearLayout geofenceLayout;
    private TextView geofenceText;
    private ImageView geofenceEditButton;
    private ToggleButton geofenceToggle;
    /**
     * Tutorial dialog that refreshAll shows once per device kind.
     */
    private ModeTutorialDialogFragment warningDialog;
    private View scenarioLayout;
    private TextView notificationText;
    private TextView tutorialText;
    /**
     * Toolbar created in onCreateView. setGeofenceEnabled drives its editing state and a 30406
     * failure with code 100 disables its action.
     */
    private ModeToolbarFragment modeDialog;
    /**
     * One-shot location timeout. It is null when no acquisition is running, and only
     * startGeofenceTimer and resetGeofenceTimer change it.
     */
    private CountDownTimer locationTimeoutTimer = null;
    /**
     * Holds the edit state set by setGeofenceEnabled. When true the adapter is in edit mode, the
     * toggle is hidden and the edit button is shown.
     */
    private boolean geofenceEnabled = false;
    private boolean awaitingLocation = false; // Flag set during location acquisition at enable-geofence-button press.
    private Toast geofenceToast;
    /**
     * Set by onGeofenceToggled to mean a switching-type flip is pending. The next 30601 build
     * consumes it, and it also gates onLocationReceived, showEmpty and the timer's onFinish.
     */
    private boolean switchingOffRequested = false;
    /**
     * Records which dialog the next positive click answers; -1 means none. setProgress3 also
     * stores 3, which has no named constant and no case in onDialogClick.
     */
    private int pendingDialogAction;
    private static final int DIALOG_ADD_NEW_MODE = 0;
    private static final int DIALOG_TUTORIAL = 1;
    private static final int DIALOG_GEOFENCE = 2;
    private static final int DIALOG_FIRST_USE_GEOFENCE = 4;
    private static final int DIALOG_TUTORIAL_OFF_MODE = 5;
    /**
     * Set after a mode-name request (30604) is sent, so that its reply chains to a 30605 fetch
     * instead of rebuilding the list.
     */
    private boolean awaitingModeCreate = false;
    private ModeNameDialog modeNameDialog;

    /**
     * Creates the fragment with an empty argument bundle and records it in the static instance
     * field.
     */
    public static HdcamerasModeSwitchFragment newInstance() {
        Bundle args = new Bundle();
        HdcamerasModeSwitchFragment fragment = new HdcamerasModeSwitchFragment();
        fragment.setArguments(args);
        instance = fragment;
        return fragment;
    }

    /**
     * Looks up and wires every view this fragment uses. It must run before getQualityLabels,
     * returnHomeIfNeeded or setGeofenceEnabled, because they touch these fields. Clicks go to this
     * fragment's onClick.
     */
    private void bindViews(View view) {
        scenarioLayout = view.findViewById(R.id.list_scenario_layout);
        okButton = (Button) view.findViewById(R.id.btn_ok);
        notificationText = (TextView) view.findViewById(R.id.txt_notification);
        tutorialText = (TextView) view.findViewById(R.id.txt_mode_tutorial);
        okButton.setOnClickListener(this);
        scenarioList = (RecyclerView) view.findViewById(R.id.scenario_list);
        // Three columns, so modes are laid out three to a row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        scenarioList.setLayoutManager(layoutManager);
        scenarioList.setHasFixedSize(true);
        // The OK button starts hidden, so refreshView is reached through it only if something
        // shows it later.
        okButton.setVisibility(View.GONE);
        tutorialText.setText(appState.isCameraSelected() ? R.string.hdcameras_mode_tutorial_detection : R.string.hdcameras_mode_tutorial);
        geofenceLayout = (LinearLayout) view.findViewById(R.id.layout_geofence);
        geofenceText = (TextView) view.findViewById(R.id.tv_geofence);
        geofenceEditButton = (ImageView) view.findViewById(R.id.btn_geofence_edit);
        geofenceEditButton.setOnClickListener(this);
        geofenceToggle = (ToggleButton) view.findViewById(R.id.tg_geofence);
        geofenceToggle.setOnClickListener(this);
    }

    /**
     * Rebuilds the mode grid. It takes the mode items from setEnabledFlag, refreshes the geofence
     * controls for base-station-only setups, then either requests 30406 (unregistered base) or
     * calls onOptionsHidden. Finally it hands the items, the grid position of selectedMode,
     * switchingType, the item count and the edit state to a new adapter.
     */
    private void getQualityLabels() {
        String baseNo = appState.getBaseVianaId();
        modeItems = setEnabledFlag(true);
        // This is a count, not a position: four items give 4, and a null list gives 0.
        int selectedItem = (modeItems == null) ? 0 : modeItems.size();
        verifyLink();
        if (!appState.isRegistered(baseNo)) {
            getQualityLabel(30406);
        } else {
            onOptionsHidden();
        }
        appState.setFilteredCameras(modeItems);
        // The adapter receives the list position of selectedMode, not the mode index. For example,
        // with indices [0,2,5] and selectedMode 5 it receives 2.
        scenarioAdapter = new ModeAdapter(getActivity(), modeItems, mapQualityToDevice(selectedMode), switchingType, selectedItem, geofenceEnabled);
        scenarioAdapter.setModeListener(this);
        scenarioList.setAdapter(scenarioAdapter);
    }

    /**
     * Opens the name dialog pre-filled with mode 0's name. The pending action is set to
     * DIALOG_TUTORIAL first, so a positive click sends the rename. If base information is missing,
     * no dialog appears but the pending action is still set.
     */
    private void showTutorialIfNeeded() {
        pendingDialogAction = DIALOG_TUTORIAL;
        BaseInformation baseInformation = appState.getBaseInformationData(appState.getBaseVianaId());
        if (baseInformation != null) {
            modeNameDialog = new ModeNameDialog(getString(R.string.hdcameras_edit_mode_name),
                    baseInformation.getModeName(0), getString(R.string.hdcameras_ok));
            applyCameraStatus(modeNameDialog);
        }
    }

    /**
     * Shows the tutorial dialog only while the flag for the base's device kind is "0". Kinds 0 and
     * 1 share the entrance flag, and kinds 4 and 8 share the shelf flag. Missing base information,
     * any other flag value or an unlisted kind returns without a dialog.
     */
    public void refreshAll() {
        String baseNo = appState.getBaseVianaId();
        BaseInformation baseInformation = appState.getBaseInformationData(baseNo);
        if (baseInformation == null) {
            CameraLogger.logInfo("baseInformation is null");
            return;
        }
        int deviceKind = baseInformation.getDeviceKind();
        CameraLogger.logInfo("device Kind = " + deviceKind);
        switch (deviceKind) {
            case 0:
            case 1:
                String tutorialEntranceChecked = appState.getTutorialEntranceChecked();
                if (!tutorialEntranceChecked.equals("0")) return;
                break;
            case 2:
                String tutorialPetChecked = appState.getPetTutorialChecked();
                if (!tutorialPetChecked.equals("0")) return;
                break;
            case 3:
                String tutorialFloorChecked = appState.getFloorTutorialChecked();
                if (!tutorialFloorChecked.equals("0")) return;
                break;
            case 4:
            case 8:
                String tutorialShelfChecked = appState.getTutorialShelfChecked();
                if (!tutorialShelfChecked.equals("0")) return;
                break;
            case 5:
                String tutorialWindowChecked = appState.getTutorialWindowChecked();
                if (!tutorialWindowChecked.equals("0")) return;
                break;
            case 6:
                String tutorialPet2Checked = appState.getTutorialPet2Checked();
                if (!tutorialPet2Checked.equals("0")) return;
                break;
            case 7:
                String tutorialBabyChecked = appState.getTutorialBabyChecked();
                if (!tutorialBabyChecked.equals("0")) return;
                break;
            default:
                return;
        }
        // Reached only when the matching tutorial flag equals "0".
        warningDialog = ModeTutorialDialogFragment.newInstance();
        warningDialog.show(warningDialog, getActivity().getFragmentManager());
    }

    /**
     * Sends a 30604 request carrying the entered name with modeID 0, which names mode 0.
     */
    private void getQualityLabel(String modeName) {
        JSONObject object = new JSONObject();
        try {
            object.put("name", modeName);
            object.put("modeID", 0);
            sendCommand(30604, object);
            // Set after the send; setDeviceInfo reads it when the 30604 reply arrives and then
            // requests 30605.
            awaitingModeCreate = true;
            showDisconnected();
        } catch (JSONException e) {
            // A JSON failure reports error 1 with the exception message, and nothing is sent.
            uiManager.notifyError(1, e.getMessage());
            CameraLogger.logErrorTrace(e.getMessage());
        }
    }

    /**
     * Builds the payload for a request code and sends it. 30406 and 30407 carry {"kind":1}. 30601
     * either flips the switching type (geofence toggle pending) or selects the tapped mode. Any
     * other code is sent with a null payload.
     */
    private void getQualityLabel(int command) {
        JSONObject object = null;
        try {
            switch (command) {
                case 30406: {
                    object = new JSONObject();
                    object = object.put("kind", 1);
                    break;
                }
                case 30407: {
                    object = new JSONObject();
                    object = object.put("kind", 1);
                    break;
                }
                case 30601: {
                    // Captured before switchingType is changed, so the manual branch can tell
                    // whether geofence switching was just left.
                    int previousSwitchingType = switchingType;
                    geofenceAutoOff = false;
                    // Consumes the pending toggle so that a later mode tap goes down the selection
                    // branch.
                    if (switchingOffRequested) {
                        switchingOffRequested = false;
                        // Toggle between geofence switching (2) and manual mode switching (1).
                        if (switchingType == 2) {
                            switchingType = 1;
                            object = new JSONObject().put("switchingType", switchingType);
                            object.put("selectedMode", selectedMode);
                        } else {
                            // Turning geofence switching on sends only switchingType; the server
                            // is not sent a selectedMode in this case.
                            switchingType = 2;
                            object = new JSONObject().put("switchingType", switchingType);
                        }
                    } else {
                        // Get the selected mode index
                        int selectedIndex = modeItems.get(scenarioAdapter.getSelectedPosition()).getIndex();
                        // If the mode selected is same with current mode, then return directly.
                        if (selectedIndex == selectedMode && switchingType != 2) {
                            // Returning here skips both sendCommand and showDisconnected.
                            // Re-tapping the current mode under geofence switching still sends,
                            // because that moves switching to manual.
                            CameraLogger.logInfo("The same mode was selected, no change execute.");
                            return;
                        }
                        // Example: switchingType 2 and a tapped item with index 3 and selectedMode
                        // 1 give the payload {"switchingType":1,"selectedMode":3} and set
                        // geofenceAutoOff to true.
                        switchingType = 1;
                        selectedMode = selectedIndex;
                        object = new JSONObject().put("switchingType", switchingType);
                        object.put("selectedMode", selectedMode);
                        // Since switchingType is now 1, this is true exactly when the previous
                        // type was 2.
                        if (previousSwitchingType != switchingType && previousSwitchingType == 2) {
                            geofenceAutoOff = true;
                        }
                    }
                    CameraLogger.logTrace("Geo-fence turn off is " + geofenceAutoOff);
                    break;
                }

            }
            // For codes not listed in the switch, object is still null here.
            sendCommand(command, object);
            showDisconnected();
        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());
            uiManager.notifyError(1, "Web Socket Request error");
        }
    }

    /**
     * Linear search for the list position whose item index equals deviceQuality. If there is no
     * match it returns the list size. Example: indices [0,2,5] give 2 for 5 and 3 for 4.
     */
    private int mapQualityToDevice(int deviceQuality) {
        int i = 0;
        for (ModeAdapter.ModeItem item : modeItems) {
            if (item.getIndex() == deviceQuality) {
                return i;
            }
            i++;
        }
        return i;
    }

    /**
     * Reads inAreaMode with optInt default 0. A null access location JSON keeps the previously
     * cached value instead of resetting it.
     */
    private int getInAreaMode() {
        if (appState.getAccessLocationInfo(false) != null) {
            inAreaMode = appState.getAccessLocationInfo(false).optInt("inAreaMode", 0);
        }
        return inAreaMode;
    }

    private int getOutOfAreaMode() {
        if (appState.getAccessLocationInfo(false) != null) {
            outOfAreaMode = appState.getAccessLocationInfo(false).optInt("outOfAreaMode", 0);
        }
        return outOfAreaMode;
    }

    /**
     * Sets the geofence row's enabled state from the stored data. The checks run in order and stop
     * at the first that fails: at least three modes, at least one camera record, then a non-empty
     * smartphoneID array. The toggle's checked state always mirrors switchingType first.
     */
    protected void returnHomeIfNeeded() {
        int selectedItem = (modeItems == null) ? 0 : modeItems.size();
        geofenceLayout.setVisibility(View.VISIBLE);
        geofenceToggle.setChecked(switchingType == 2);

        // if under minimum conditions, disable all geofence controls.
        if (selectedItem < 3) {
            geofenceText.setEnabled(false);
            geofenceEditButton.setEnabled(false);
            geofenceToggle.setEnabled(false);
            return;
        }

        // if smartphone not selected, disable geofence toggle only.
        if (CameraSettings.getInstance().getCameraRecordArray() == null
                || CameraSettings.getInstance().getCameraRecordArray().length() == 0) {
            // This branch and the smartphoneID branch leave the edit button's enabled state
            // unchanged and make the text unclickable rather than disabled.
            geofenceText.setClickable(false);
            geofenceToggle.setEnabled(false);
            geofenceToggle.setChecked(false);
            return;
        }
        JSONObject accessLocationInfo = CameraSettings.getInstance().getAccessLocationInfo(false);
        if (accessLocationInfo != null) {
            try {
                // getJSONArray throws when the key is absent. The catch below then lets execution
                // fall through and enable all three controls.
                if (accessLocationInfo.getJSONArray("smartphoneID") != null &&
                        accessLocationInfo.getJSONArray("smartphoneID").length() < 1) {
                    geofenceText.setClickable(false);
                    geofenceToggle.setEnabled(false);
                    geofenceToggle.setChecked(false);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // if above minimum conditions are met
        geofenceText.setEnabled(true);
        geofenceEditButton.setEnabled(true);
        geofenceToggle.setEnabled(true);
    }

    @Override
    public void refreshView() {
        if (geofenceEnabled) {
            setGeofenceEnabled(false);
            return;
        } else if (appState.isRegistered(appState.getBaseVianaId())) {
            CameraLogger.logTrace("isHdcamerasBbicLocked true");
            getQualityLabel(30407);
            showDisconnected();
        } else {
            CameraLogger.logTrace("isHdcamerasBbicLocked false");
            uiManager.changeScreen(ScreenId.START_HOME);
        }
        appState.clearModeSettings(appState.getBaseVianaId());
    }

    @Override
    public void onDialogClick(DialogInterface dialog, int which) {
        super.onDialogClick(dialog, which);
        if (DialogInterface.BUTTON_POSITIVE != which) {
            pendingDialogAction = -1;
            return;
        }

        switch (pendingDialogAction) {
            // Three outcomes. An empty GPS mode while in edit state starts a dummy acquisition,
            // and awaitingLocation is set only when both coordinates are stored. Missing
            // coordinates start a real acquisition. Otherwise the settings screen opens without
            // getting a location.
            case DIALOG_FIRST_USE_GEOFENCE:
                int baseNo = appState.getInUseBaseNo();
                final String gpsMode = appState.getGpsMode();
                if (TextUtils.isEmpty(gpsMode) && geofenceEnabled) {
                    CameraLogger.logTrace("[Geofence] Start Get Location(dummy).");
                    if ((appState.getLatitude(baseNo) != GEOFENCE_DEFAULT_VALUE) && (appState.getLongitude(baseNo) != GEOFENCE_DEFAULT_VALUE)) {
                        // With awaitingLocation set, showEmpty or setProgress3 tears the
                        // acquisition down without opening the settings screen.
                        awaitingLocation = true;
                    }
                } else if ((appState.getLatitude(baseNo) == GEOFENCE_DEFAULT_VALUE) || (appState.getLongitude(baseNo) == GEOFENCE_DEFAULT_VALUE)) {
                    CameraLogger.logTrace("[Geofence] Start Get Location.");
                }
                else
                {
                    applyAdapterItem(GeofenceSettingFragment.newInstance());
                    break;
                }
                // Shared by both acquisition branches: the 59-second timeout starts before
                // tracking, so a location that never arrives still ends the wait.
                startGeofenceTimer();
                getModeActivity().startLocationTracking();
                showDisconnected();
                break;
            case DIALOG_GEOFENCE:
                pendingDialogAction = -1;
                onGeofenceEditClicked();
                return;
            // Sends the rename only when the name has something besides ASCII and ideographic
            // spaces; otherwise it shows the empty-name notice.
            case DIALOG_TUTORIAL:
                String modeName = modeNameDialog.getText();
                if (!isNameEmpty()) {
                    getQualityLabel(modeName);
                } else {
                    applyCameraStatus(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA037_MODE_NAME_EMPTY_NOTICE));
                }
                break;
            // Refills the name dialog with mode 0's current name and points dialogTag3 at the
            // off-mode name editor.
            case DIALOG_TUTORIAL_OFF_MODE:
                pendingDialogAction = DIALOG_TUTORIAL;
                dialogTag3 = ModeNameDialog.Key.MOD028_OFF_MODE_NAME_EDIT.name();
                BaseInformation baseInfo = appState.getBaseInformationData(appState.getBaseVianaId());
                modeNameDialog.setText(baseInfo.getModeName(0));

                break;
            default:
                break;
        }
        pendingDialogAction = -1;
    }

    @Override
    public void onLocationReceived(Location location) {
        if ((switchingOffRequested) && (switchingType != 2)) {
            RequestDispatcher
                    .getInstance()
                    .checkGeofences(location);
        }
    }

    @Override
    protected void onSocketResult(WebSocketMessage response, int responseCode) {
        super.onSocketResult(response, responseCode);
        switch (response.getRequestCode()) {
            case 30402:
            case 30601:
            case 30613:
            case 30406:
            case 30407:
            case 30604:
            case 30605:
            case 30606:
                break;
            default:
                CameraLogger.logTrace("Invalid case.");
                return;
        }

        if (response.getRequestCode() == 30407) {
            CameraLogger.logTrace("on back");
            uiManager.changeScreen(ScreenId.START_HOME);
            return;
        }

        if (responseCode == 0) {
            // getSensorLabel runs only when onOptionsHidden returns true, the reply is 30605 and
            // the activity holds modeData.
            if (onOptionsHidden()) {
                if (response.getRequestCode() == 30605) {
                    if (getModeActivity().modeData != null) {
                        getSensorLabel(getModeActivity().modeData);
                    }
                }
            }
            setDeviceInfo(response);
        } else {
            showDisconnected();
            if (responseCode != 100) {
                applyDeviceInfo(response);
            } else if (response.getRequestCode() == 30406) {
                scenarioLayout.setVisibility(View.VISIBLE);
                notificationText.setVisibility(View.VISIBLE);
                modeDialog.setActionEnabled(false);
            }
        }
    }

    @Override
    protected void getContactPhones(String baseNo) {
        super.getContactPhones(baseNo);
        if (TextUtils.equals(appState.getBaseVianaId(), baseNo)) {
            getQualityLabels();
        }
    }

    /**
     * Calls the superclass version directly, so the grid rebuild in this class's override does not
     * run. The result of the equals check is discarded.
     */
    public void onBaseInfoChanged(String baseNo) {
        super.getContactPhones(baseNo);
        TextUtils.equals(appState.getBaseVianaId(), baseNo);
    }

    /**
     * Cases that break fall through to showDisconnected at the end. Cases that return skip it,
     * except 30601, which calls it itself.
     */
    private void setDeviceInfo(WebSocketMessage response) {
        switch (response.getRequestCode()) {
            // When onOptionsHidden returns true the grid is not refreshed and the trailing
            // showDisconnected is skipped.
            case 30406:
                if (onOptionsHidden()) {
                    return;
                }
                scenarioAdapter.notifyDataSetChanged();
                break;
            case 30604:
                // The first 30604 reply after a rename fetches the full mode settings with 30605.
                // A 30604 reply with the flag clear rebuilds the grid instead.
                if (awaitingModeCreate) {
                    awaitingModeCreate = false;
                    sendCommand(30605);
                    return;
                }
                getQualityLabels();
                return;
            case 30605:
                // Stores the reply both in app state for the device and as the activity's
                // pendingJson, which getSensorLabel later compares against as the previous
                // settings.
                applyScenarioList(response.getRequestJson());
                appState.saveModeSettings(response.getDeviceId(), response.getRequestJson());
                getModeActivity().pendingJson = response.getRequestJson();
                if (appState.isBaseStationOnly(appState.getBaseVianaId())) {
                    showSpinner();
                    return;
                } else if (appState.isGuidanceShown()) {
                    return;
                }
                scenarioAdapter.notifyDataSetChanged();
                break;
            case 30613:
                // Saves the reply's "data" object as the last response before refreshing the
                // geofence controls, so returnHomeIfNeeded sees the new access location data.
                if (response.getRequestJson() != null) {
                    appState.setLastResponse(response.getRequestJson().optJSONObject("data"));
                    returnHomeIfNeeded();
                }
                if (appState.isGuidanceShown()) {
                    return;
                }
                scenarioAdapter.notifyDataSetChanged();
                break;
            case 30601:
                // The order matters. The grid refresh is skipped only when the guidance and
                // protection flags are both set. A pending guidance or protection notice sends
                // 30402 and returns, so in that call the auto-off toast and the geofence dialogs
                // are not reached.
                CameraLogger.logTrace("changedMode mSwitchingType = " + switchingType);
                if (!appState.isGuidanceShown() || !appState.isProtectionNoticeNeeded()) {
                    scenarioAdapter.notifyDataSetChanged();
                }
                String switching = switchingType == 2 ? "ON" : "OFF";
                LogUploadHelper.instance().logGeofenceSetting(switching, getActivity());
                if (checkGeofenceSwitchOff()) return;
                if (checkProtectionSwitchOff()) return;
                if (geofenceAutoOff) {
                    reverseQualityIndex(R.string.hdcameras_toast_geofence_auto_switch_off);
                }
                if (switchingType == 2) {
                    // Geofence switching is now on. An unset area mode asks the user with DIA247
                    // and arms DIALOG_FIRST_USE_GEOFENCE; otherwise the Wi-Fi accuracy notice
                    // appears while the stored setting equals 0.
                    if (!isGeofenceSet()) {
                        showDisconnected();
                        pendingDialogAction = DIALOG_FIRST_USE_GEOFENCE;
                        applyCameraStatus(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA247_NOTICE_SWITCHING_MODE_GEOFENCE_NOT_SET));
                        return;
                    } else if (SecuritySettingUtility.getInt(ModelInterface.getInstance().getAppContext().getContentResolver(),
                            "wifi_on_geofence_accuracy_dont_show", Integer.parseInt("0")) == Integer.parseInt("0")) {
                        showDisconnected();
                        HdcamerasDialogBuilder dialogLogTransfer;
                        dialogLogTransfer = new HdcamerasDialogBuilder(HdcamerasDialogBuilder.DialogType.MOD003_WIFI_ON_GEOFENCE_ACCURACY);
                        applyCameraStatus(dialogLogTransfer);
                        return;
                    }
                }
                showDisconnected();
                return;
            case 30402:
                // Reply to the 30402 sent by checkGeofenceSwitchOff or checkProtectionSwitchOff.
                // Each notice shown here is followed by clearing its flag, and both notices can
                // appear in one reply.
                CameraLogger.logTrace("MOD031 callback success bs all setting");
                if (appState.isGuidanceShown()) {
                    applyCameraStatus(new HdcamerasDialogBuilder(HdcamerasDialogBuilder.DialogType.MOD031_24_HOUR_RECORDING));
                    appState.setFlagAw(false);
                }
                if (appState.isProtectionNoticeNeeded()) {
                    applyCameraStatus(new HdcamerasDialogBuilder(HdcamerasDialogBuilder.DialogType.MOD032_PROTECTION));
                    appState.setFlagDS(false);
                }

                break;
            default:
                return;
        }
        showDisconnected();
    }

    /**
     * True only when both area mode indices stored in the access location JSON pass showIndex. A
     * missing key reads as 0 through optInt, and a null JSON gives false.
     */
    private boolean isGeofenceSet() {
        boolean result = false;
        JSONObject accessInfo = appState.getAccessLocationInfo(false);
        if (accessInfo != null) {
            int inAreaMode = accessInfo.optInt("inAreaMode");
            int outOfAreaMode = accessInfo.optInt("outOfAreaMode");
            if (showIndex(inAreaMode)) {
                if (showIndex(outOfAreaMode)) {
                    result = true;
                }
            }
        }
        return result;
    }

    private boolean isNameEmpty() {
        String buf = modeNameDialog.getText();
        char[] chars = buf.toCharArray();
        StringBuilder sb = new StringBuilder(buf.length());
        for (char c : chars) {
            if ((c == ' ') || (c == '　')) {
                sb.append("");
            } else {
                sb.append(c);
            }
        }
        CameraLogger.logTrace("isEdtNameEmpty buf = " + sb.toString());
        return sb.toString().isEmpty();
    }

    /**
     * When the guidance flag is set, sends 30402 with no payload and returns true, telling the
     * caller to stop its own flow.
     */
    private boolean checkGeofenceSwitchOff() {
        if (appState.isGuidanceShown()) {
            showDisconnected();
            sendCommand(30402, null);
            return true;
        }
        return false;
    }

    /**
     * Same contract as checkGeofenceSwitchOff, keyed on the protection notice flag.
     */
    private boolean checkProtectionSwitchOff() {
        if (appState.isProtectionNoticeNeeded()) {
            showDisconnected();
            sendCommand(30402, null);
            return true;
        }
        return false;
    }

    /**
     * Compares is24hRecording in the first camera of the new mode data with the cached
     * pendingJson. If it is off now, modeData is cleared. If it is on and the mode equals
     * getCountdown2, the flag is raised only when the cached copy had it off or lacks that mode. A
     * JSON error is printed and nothing else changes.
     */
    private void getSensorLabel(JSONObject child) {
        try {
            int sensorChild = child.getJSONArray("cameraArray").getJSONObject(0).getInt("is24hRecording");
            if (sensorChild == 0) {
                getModeActivity().modeData = null;
                return;
            }
            int parent = child.getInt("modeID");
            if (parent == appState.getCountdown2()) {
                JSONObject cacheChild = getModeActivity().pendingJson;
                CameraLogger.logTrace("MOD031 mode changed = " + child);
                CameraLogger.logTrace("MOD031 mode current cache = " + cacheChild);
                if (cacheChild != null) {
                    JSONArray parentArr = cacheChild.getJSONObject("data").getJSONArray("scenarioList");
                    // The counter ends equal to the list length either when no entry matches or
                    // when the matching cached entry had recording off. Example: for three entries
                    // with a match at position 1 and recording on, value is 1 and no flag is
                    // raised.
                    int value = 0;
                    for (int i = 0; i < parentArr.length(); i++) {
                        JSONObject parentObj = parentArr.getJSONObject(i);
                        int parentMode = parentObj.getInt("modeID");
                        if (parentMode == parent) {
                            int onValue = parentObj.getJSONArray("cameraArray").getJSONObject(0).getInt("is24hRecording");
                            if (onValue == 0) {
                                value = parentArr.length();
                            }
                            break;
                        } else {
                            value++;
                        }
                    }
                    // Sets the flag before checkGeofenceSwitchOff so the 30402 reply can show the
                    // 24-hour recording notice.
                    if (value == parentArr.length()) {
                        appState.setFlagAw(true);
                        checkGeofenceSwitchOff();
                        getModeActivity().modeData = null;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onModeSettingClicked(int index) {
        String baseNo = appState.getBaseVianaId();
        BaseInformation baseInformation = appState.getBaseInformationData(baseNo);
        if (index == 0 && appState.isCameraSelected()) {
            showTutorialIfNeeded();
            return;
        }
        if (index == 6 && appState.isCameraSelected()) {
            applyAdapterItem(GeofenceSettingFragment.newInstance());
            return;
        }
        HdcamerasModeFragment fragment;
        if (baseInformation.getDataInterfaceVer() >= 200) {
            if (appState.isCameraSelected()) {
                fragment = ModeSettingFragment.updateCounter(index, 1);
            } else {
                fragment = HdcamerasModeEditFragment.newInstance(index, 1);
            }
        } else {
            if (index == selectedMode) {
                pendingDialogAction = DIALOG_ADD_NEW_MODE;
                applyCameraStatus(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA001_MODE_EDIT_SETTINGS));
                return;
            }
            if (appState.isCameraSelected()) {
                fragment = ModeSettingFragment.updateCounter(index, 1);
            } else {
                fragment = HdcamerasModeEditFragment.newInstance(index, 1);
            }
        }
        replaceFragment(fragment, false);
    }

    @Override
    public void onModeSelected() {
        getQualityLabel(30601);
    }

    @Override
    public void onAddNewMode(int index) {
        HdcamerasModeFragment fragment;
        if (appState.isCameraSelected()) {
            fragment = ModeSettingFragment.updateCounter(index, 0);
        } else {
            fragment = HdcamerasModeEditFragment.newInstance(index, 0);
        }
        replaceFragment(fragment, false);
    }

    /**
     * Switches the edit state. The adapter, the toggle and edit button visibility, the toolbar and
     * the app-state expanded flag all follow it. scenarioAdapter and modeDialog must already
     * exist.
     */
    private void setGeofenceEnabled(boolean enabled) {
        if (!enabled) {
            geofenceEnabled = false;
            scenarioAdapter.setEditMode(false);
            geofenceToggle.setVisibility(View.VISIBLE);
            geofenceEditButton.setVisibility(View.GONE);
        } else {
            geofenceEnabled = true;
            scenarioAdapter.setEditMode(true);
            geofenceToggle.setVisibility(View.GONE);
            geofenceEditButton.setVisibility(View.VISIBLE);
        }
        modeDialog.setEditing(enabled);
        scenarioAdapter.notifyDataSetChanged();
        appState.setExpanded(enabled);
    }

    @Override
    public void onGeofenceToggled() {
        if (switchingType != 2) {
            int cameraID = appState.getInUseBaseNo();

            if (appState.getLatitude(cameraID) == GEOFENCE_DEFAULT_VALUE || appState.getLongitude(cameraID) == GEOFENCE_DEFAULT_VALUE) {
                pendingDialogAction = DIALOG_GEOFENCE;
                applyCameraStatus(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA175_PLEASE_SET_AREA_POSITION));
                return;
            }

            inAreaMode = getInAreaMode();
            outOfAreaMode = getOutOfAreaMode();

            if (!showIndex(inAreaMode) || !showIndex(outOfAreaMode)) {
                pendingDialogAction = DIALOG_FIRST_USE_GEOFENCE;
                applyCameraStatus(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA247_NOTICE_SWITCHING_MODE_GEOFENCE_NOT_SET));
                return;
            }
            appState.setFlagDU(true);

        }
        switchingOffRequested = true;
        showDisconnected();
        startGeofenceTimer();
        getModeActivity().startLocationTracking();
    }

    @Override
    public void setProgress3(int result) {
        if (awaitingLocation) {
            getModeActivity().stopLocationUpdates();
            resetGeofenceTimer();
            getModeActivity().resetLocationState();
            awaitingLocation = false;
        }
        switch (result) {
            case DialogInterface.BUTTON_POSITIVE:
                int cameraID = appState.getInUseBaseNo();
                if (switchingOffRequested) {
                    getQualityLabel(30601);
                } else if ((appState.getLatitude(cameraID) == GEOFENCE_DEFAULT_VALUE)
                        || (appState.getLongitude(cameraID) == GEOFENCE_DEFAULT_VALUE)) {
                    CameraLogger.logTrace("[Geofence] Start Get Location.");
                    showDisconnected();
                    startGeofenceTimer();
                    getModeActivity().startLocationTracking();
                } else {
                    applyAdapterItem(GeofenceSettingFragment.newInstance());
                }
                break;
            case 0:
            case 1:
                pendingDialogAction = 3;
                awaitingLocation = false;
                ((HdcamerasModeControlActivity) getActivity()).showConfigDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA182_GEOFENCE_OFF));
                break;
            default:
                break;
        }
    }

    @Override
    public void onGeofenceEditClicked() {
        if (appState.isPaymentRequired()) {
            int cameraID = appState.getInUseBaseNo();
            final String gpsMode = appState.getGpsMode();
            if (TextUtils.isEmpty(gpsMode)) {
                CameraLogger.logTrace("[Geofence] Start Get Location(dummy).");
                if (((appState.getLatitude(cameraID) != GEOFENCE_DEFAULT_VALUE)
                        && (appState.getLongitude(cameraID) != GEOFENCE_DEFAULT_VALUE))) {
                    // With both coordinates stored, showEmpty clears this flag instead of opening
                    // settings. With a coordinate missing, a successful fix opens the settings
                    // screen.
                    awaitingLocation = true;
                }
                startGeofenceTimer();
                getModeActivity().startLocationTracking();
                showDisconnected();
                return;
            } else {
                inAreaMode = getInAreaMode();
                outOfAreaMode = getOutOfAreaMode();

                if (!showIndex(inAreaMode) || !showIndex(outOfAreaMode)) {
                    pendingDialogAction = DIALOG_FIRST_USE_GEOFENCE;
                    applyCameraStatus(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA247_NOTICE_SWITCHING_MODE_GEOFENCE_NOT_SET));
                    return;
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (SecuritySettingUtility.getInt(ModelInterface.getInstance().getAppContext().getContentResolver(),
                                "access_location_dont_show", Integer.parseInt("0")) == Integer.parseInt("0")) {
                            showDisconnected();
                            applyCameraStatus(new HdcamerasDialogBuilder(HdcamerasDialogBuilder.DialogType.MOD004_ACCESS_LOCATION));
                            return;
                        }
                    } else {
                        if (appState.getLatitude(cameraID) == GEOFENCE_DEFAULT_VALUE || appState.getLongitude(cameraID) == GEOFENCE_DEFAULT_VALUE) {
                            startGeofenceTimer();
                            getModeActivity().startLocationTracking();
                            showDisconnected();
                            return;
                        }
                    }
                    applyAdapterItem(GeofenceSettingFragment.newInstance());
                }
                return;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ((HdcamerasModeControlActivity) getActivity()).showConfigDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA191_LOCATION_DISABLE));
        } else {
            ((HdcamerasModeControlActivity) getActivity()).showConfigDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA170_GPS_PERMISSION_DENIED));
        }
    }

    /**
     * Shows the given string as a long toast only for base-station-only setups; otherwise it does
     * nothing. A 3-second CountDownTimer cancels the toast early, and its one-second ticks only
     * log.
     */
    public void reverseQualityIndex(int tstROffGeofence) {
        CameraLogger.logTrace("Show TST020 showToastTurnOffGeofence");
        CountDownTimer toastTst020;
        if (appState.isBaseStationOnly(appState.getBaseVianaId())) {
            geofenceToast = Toast.makeText(getModeActivity(), tstROffGeofence, Toast.LENGTH_LONG);
            toastTst020 = new CountDownTimer(3000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    CameraLogger.logTrace("Timer TST020 onTick before Toast.LENGTH_LONG");
                }

                @Override
                public void onFinish() {
                    CameraLogger.logTrace("Timer TST020 finish before Toast.LENGTH_LONG");
                    geofenceToast.cancel();
                }
            };
            TextView toastTv = (TextView) geofenceToast.getView().findViewById(android.R.id.message);
            if (toastTv != null) {
                toastTv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            }
            float toastOffset = getResources().getDimension(R.dimen.hdpet2_baby_dl_toast_complete_offset);
            // Bottom gravity with the offset from the dimension resource; the message text itself
            // is centered both ways.
            geofenceToast.setGravity(Gravity.BOTTOM, 0, (int) toastOffset);
            geofenceToast.show();
            toastTst020.start();
        } else {
            return;
        }
    }

    @Override
    public void showEmpty() {
        CameraLogger.logTrace("[Geofence] Stop Get Location. (Success)");
        if (switchingOffRequested) {
            resetGeofenceTimer();
            getQualityLabel(30601);
        } else {
            showDisconnected();
            resetGeofenceTimer();
            if (!awaitingLocation)
                applyAdapterItem(GeofenceSettingFragment.newInstance());
            awaitingLocation = false;
        }
    }

    @Override
    public void onRefresh() {
        pendingDialogAction = -1;
        if (!TextUtils.isEmpty(dialogTag3)) {
            DialogFragment dialog = (DialogFragment) getFragmentManager().findFragmentByTag(dialogTag3);
            if (dialog == null) {
                return;
            }
            if (dialog.getShowsDialog()) {
                if (ModeNameDialog.Key.MOD028_OFF_MODE_NAME_EDIT.name().equals(dialogTag3)) {
                    String modeName = modeNameDialog.getText();
                    if (!isNameEmpty()) {
                        getQualityLabel(modeName);
                        dialog.dismiss();
                        return;
                    } else {
                        pendingDialogAction = DIALOG_TUTORIAL_OFF_MODE;
                        applyCameraStatus(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA037_MODE_NAME_EMPTY_NOTICE));
                    }
                }
            }
        }
    }

    @Override
    public void getActionBarIcon() {
        super.getActionBarIcon();
        startGeofenceTimer();
        getModeActivity().startLocationTracking();
        showDisconnected();
    }

    @Override
    public void getActionBarSubTitleView() {
        super.getActionBarSubTitleView();
        if (ModeNameDialog.Key.MOD028_OFF_MODE_NAME_EDIT.name().equals(dialogTag3)) {
            pendingDialogAction = DIALOG_TUTORIAL;
            dialogTag3 = ModeNameDialog.Key.MOD028_OFF_MODE_NAME_EDIT.name();
            BaseInformation baseInfo2 = appState.getBaseInformationData(appState.getBaseVianaId());
            modeNameDialog.setText(baseInfo2.getModeName(0));
        }
    }

    /**
     * For base-station-only setups, refreshes the geofence row's enabled state through
     * returnHomeIfNeeded.
     */
    protected void verifyLink() {
        if (appState.isBaseStationOnly(appState.getBaseVianaId())) {
            ModeAdapter.ModeItem item = new ModeAdapter.ModeItem();
            item.setSwitching(true);
            ModeAdapter.ModeItem item2 = new ModeAdapter.ModeItem();
            item2.setGeofenceMode(true);
            returnHomeIfNeeded();
        }
    }

    /**
     * Cancels any running timer first, so only one timeout is ever active. Because the tick
     * interval equals the duration, onFinish after 59 seconds is the only callback that matters.
     */
    protected void startGeofenceTimer() {
        resetGeofenceTimer();
        locationTimeoutTimer = new CountDownTimer(59 * 1000, 59 * 1000) {
            @Override
            public void onTick(long l) {
                // Do nothing.
            }

            @Override
            public void onFinish() {

                CameraLogger.logTrace("[Geofence] Stop Get Location. (TIME OUT)");
                showDisconnected();
                resetGeofenceTimer();

                // getModeActivity can be null if the fragment has detached before the timeout.
                if (getModeActivity() != null) {
                    getModeActivity().stopLocationUpdates();
                    getModeActivity().resetLocationState();
                }
                // A pending toggle is still sent on timeout, so the switching-type flip does not
                // depend on getting a location.
                if (switchingOffRequested) {
                    getQualityLabel(30601);
                }
            }
        }.start();
    }

    /**
     * Safe to call repeatedly: it cancels and clears the timer only when one exists.
     */
    protected void resetGeofenceTimer() {
        if (locationTimeoutTimer != null) {
            locationTimeoutTimer.cancel();
            locationTimeoutTimer = null;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_mode_action:
            case R.id.txt_mode_action:
            case R.id.txt_edit:
                if (!geofenceEnabled) {
                    setGeofenceEnabled(true);
                } else {
                    setGeofenceEnabled(false);
                }
                break;
            case R.id.btn_geofence_edit:
                onGeofenceEditClicked();
                break;
            case R.id.tg_geofence:
                if (geofenceToggle.isChecked()) {
                    geofenceToggle.setChecked(false);
                }
                onGeofenceToggled();
                break;
            case R.id.img_home:
                onNormalLayout();
                break;
            case R.id.btn_ok:
                refreshView();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        CameraLogger.logTrace("onCreateView");
        View view = inflater.inflate(R.layout.hdcameras_mode_control_switching_screen_fragment_2, container, false);
        ActionBarFactory actionBarFactory = new ActionBarFactory();
        actionBarFactory.createActionBar(getActivity(),
                ActionBarFactory.ActionBarScreen.MODE_CONTROL_SELECT);
        // The toolbar reports clicks to this fragment, so its edit controls land in onClick.
        modeDialog = ModeToolbarFragment.createForDisplay(1);
        showToolbar(modeDialog);
        modeDialog.setClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CameraLogger.logTrace("onViewCreated");
        getActivity().getWindow().getDecorView().setBackground(getResources().getDrawable(R.drawable.hdcameras_background_04));
        getActivity().getWindow().getDecorView().setSystemUiVisibility(0);
        bindViews(view);
        String baseNo = appState.getBaseVianaId();
        modeCache = appState.readBaseInformationJson(baseNo);
        if (modeCache != null) {
            getQualityLabels();
        } else {
            uiManager.notifyError(1, "base info cache was null");
        }
        refreshAll();
        if (!appState.isVianaSupported()) {
            setGeofenceEnabled(false);
        } else {
            setGeofenceEnabled(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        appState.setFlagAw(false);
    }
}
