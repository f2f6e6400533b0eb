/*
 * Base for the mode screens inside HdcamerasModeControlActivity. It builds the list of mode items
 * from the cached base information and then fills in per-mode camera flags from the saved scenario
 * list. It sends commands for the in-use base through ViewManager and turns WebSocket results into
 * error dialogs or log lines. It also owns a please-wait dialog and a tagged dialog, and closes
 * both on pause and when the view is destroyed. Subclasses override the empty hooks, which the
 * activity calls when its callbacks arrive. Device-kind checks read the cached deviceKind each
 * time they are called.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.mode;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.cache.CacheCategory;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog3.DialogPresenter;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.DialogConfig;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.PleaseWaitDialog;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HdcamerasModeFragment extends Fragment implements View.OnClickListener {


    /**
     * These three are process-wide singletons read at construction, so every mode fragment shares
     * the same settings and request state.
     */
    protected CameraSettings appState = CameraSettings.getInstance();
    protected ViewManager uiManager = ViewManager.getInstance();
    protected NetworkController networkManager3 = NetworkController.getInstance();
    protected List<ModeAdapter.ModeItem> modeItems;
    protected String dialogTag3;
    protected View rootView;
    protected int selectedMode;
    protected int switchingType;
    protected JSONObject modeCache;
    private DialogFragment progressDialog3;
    private String modeOneInitial, modeTwoInitial, modeThreeInitial, modeFourInitial, modeFiveInitial;
    private boolean modeOneSilent = false;
    private boolean modeTwoProtect = false;
    /**
     * Static, so the 500 ms click guard spans all mode fragments, not just one screen.
     */
    private static long lastClickTime = 0;
    private String toolbarTag = "mode_toolbar";

    /**
     * With needDialog, shows common error dialog 1 with the message; otherwise only logs it.
     */
    private void reportResult(boolean needDialog, String message) {
        if (needDialog) {
            uiManager.showCommonErrorDialog(1, message);
        } else {
            CameraLogger.logTrace(message);
        }
    }

    // Rejects a click that follows the previous accepted one within 500 ms.
    protected static boolean stopBlinkTimer() {
        long currentTime = System.currentTimeMillis();
        long interval = currentTime - lastClickTime;
        CameraLogger.logTrace("interval time between clicking: " + interval + " ms");
        if (interval < 500L) {
            return false;
        }
        // Only accepted clicks move the timestamp. Example: clicks at 1000 and 1300 ms; the second
        // is rejected (300 < 500), and a click at 1600 ms is accepted because the gap is still
        // measured from 1000.
        lastClickTime = currentTime;
        return true;

    }

    /**
     * Cuts the string before the first character that would push the UTF-8 total past maxBytes.
     * Null gives null, and maxBytes 0 with a non-empty string gives "".
     */
    public String setTextValue(String initialString, int maxBytes) {

        if (initialString == null) {
            return null;
        }

        int byte_sum = 0;

        for (int i = 0, length = initialString.length(); i < length; i++) {

            byte[] utf8 = new byte[0];
            try {
                // Each char is encoded on its own. UTF-8 is a charset every Java runtime must
                // support, so the catch does not run.
                utf8 = initialString.substring(i, i + 1).getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            byte_sum += utf8.length;


            // Example: "aあb" with maxBytes 3. 'a' makes 1 byte and 'あ' adds 3 to make 4, which is
            // over 3, so "a" is returned.
            if (byte_sum > maxBytes) {
                return initialString.substring(0, i);
            }
        }

        return initialString;
    }

    /**
     * Builds the mode list from the cached base information for the in-use base. Modes with
     * nonzero modeID come first in array order and are marked settable. The modeID 0 mode follows
     * and is not settable. With needAdd, an "add new" row comes last.
     */
    protected List<ModeAdapter.ModeItem> setEnabledFlag(boolean needAdd) {
        List<ModeAdapter.ModeItem> tmp = new ArrayList<>();
        String tempBaseVianaId = appState.getBaseVianaId();
        modeCache = appState.readBaseInformationJson(tempBaseVianaId);
        String name0 = "";
        // A missing cache or a missing deviceKind both give 0.
        int deviceKind = modeCache != null ? modeCache.optInt("deviceKind", 0) : 0;
        if (modeCache != null) {
            try {
                // These fields, and the selected mode copied into appState, are set before the
                // array is read, so they stay updated even if parsing fails later.
                switchingType = modeCache.optInt("switchingType");
                ModeAdapter.ModeItem item;
                selectedMode = modeCache.optInt("selectedMode");
                appState.setSelectedMode(selectedMode);
                JSONArray array = modeCache.getJSONArray("mode");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject data = array.getJSONObject(i);
                    int index = data.getInt("modeID");
                    // The modeID 0 entry only supplies a name here. Its item is built after the
                    // loop, so it always sits after the numbered modes.
                    if (index == 0) {
                        name0 = data.optString("name");
                        continue;
                    }
                    item = new ModeAdapter.ModeItem();
                    item.setName(data.optString("name"));
                    item.setIndex(index);
                    item.setSettingEnabled(true);
                    item.setModeType(deviceKind);
                    tmp.add(item);
                }
                item = new ModeAdapter.ModeItem();
                // The stored name is used for modeID 0 only when isModeNameSupported allows it for
                // this device kind; otherwise the fixed "off" label is used.
                if (appState.isModeNameSupported(deviceKind)) {
                    item.setName(name0);
                } else {
                    item.setName(getResources().getString(R.string.hdcameras_mode_off_name));
                }
                item.setIndex(0);
                item.setSettingEnabled(false);
                item.setModeType(deviceKind);
                tmp.add(item);
                // The extra row has no index set and starts checked.
                if (needAdd) {
                    item = new ModeAdapter.ModeItem();
                    item.setName(getResources().getString(R.string.hdcameras_mode_addnew));
                    item.setChecked(true);
                    tmp.add(item);
                }

            } catch (JSONException e) {
                // A missing "mode" array or modeID stops parsing, and the items built so far are
                // returned.
                CameraLogger.logErrorTrace(e.getMessage());
            }
        } else {
            // With no cache, error dialog 1 is shown and an empty list is returned.
            uiManager.showCommonErrorDialog(1, "Cache null.");
        }
        return tmp;
    }

    public abstract void refreshView();

    public void onStatusCode(int iStatusCode) {
    }

    /**
     * Requests always target the base id currently in appState, with data passed through as given,
     * null included.
     */
    protected void sendCommand(int commandIdentifier, JSONObject data) {

        String baseVianaId = appState.getBaseVianaId();
        uiManager.createRequestWithData(baseVianaId, commandIdentifier, data);
    }

    public void onDialogClick(DialogInterface dialogInterface, int button) {

    }

    public void onLocationReceived(Location location) {

    }

    protected void onSocketResult(WebSocketMessage websocketMessage, int currentResult) {

    }

    /**
     * The title is kept as the tag that showConnecting later looks up to close this dialog.
     */
    protected void applyCameraStatus(DialogConfig config) {
        dialogTag3 = config.getTitle();
        new DialogPresenter(getModeActivity(), config).show();
        CameraLogger.logTrace("show dialog tag : " + dialogTag3);
    }

    protected void applyAdapterItem(HdcamerasModeFragment f) {
        replaceFragment(f, false);
    }

    /**
     * Does nothing when the fragment is not attached to HdcamerasModeControlActivity.
     */
    protected void replaceFragment(HdcamerasModeFragment f, boolean isBack) {
        HdcamerasModeControlActivity activity = getModeActivity();
        if (activity != null) {
            activity.showFragment(f, isBack);
        }
    }

    public void showToolbar(ModeToolbarFragment mode) {
        if (mode == null) {
            return;
        }
        FragmentManager mgr = getFragmentManager();
        FragmentTransaction ft = mgr.beginTransaction();
        try {
            ft.replace(R.id.mode_toolbar, mode, toolbarTag);
        } finally {
            // Commits allowing state loss, so a replacement requested after the state is saved is
            // not rejected.
            ft.commitAllowingStateLoss();
        }
    }

    protected void getContactPhones(String tag) {
    }

    protected boolean applyDeviceInfo(WebSocketMessage websocketMessage) {
        return handleSocketResult(websocketMessage, true);
    }

    /**
     * Returns true when the message is an error and false only when the connection result is 0 and
     * the request's "result" is 0. notify chooses between an error dialog and a log line.
     */
    protected boolean handleSocketResult(WebSocketMessage websocketMessage, boolean notify) {
        if (websocketMessage.getWebsocketResult() == 0) {
            // Starts as an error value, so a missing request JSON or a missing "result" key is
            // also treated as a request error.
            int errorResult = 2;

            JSONObject request = websocketMessage.getRequestJson();
            if (request != null) {
                try {
                    errorResult = request.getInt("result");
                } catch (JSONException e) {
                    CameraLogger.logError("[result] not found in JSON.", e);
                }
            }

            // Example: connection result 0 with {"result":3} reports "Web Socket request error.
            // [Result:3]" and returns true.
            if (errorResult != 0) {
                // Something went wrong in the camera side. Notify the user.
                String message = "Web Socket request error. [Result:" + errorResult + "]";
                reportResult(notify, message);
                return true;
            }
        } else {
            String message = "Web Socket connection error. " + "[WebSocketResult:" + websocketMessage.getWebsocketResult() + "]";
            reportResult(notify, message);

            return true;
        }
        return false;
    }

    // Checks whether the initial of the given name clashes with the initial of an existing mode.
    protected boolean isTargetMode(List<ModeAdapter.ModeItem> modeItems, int index, boolean silent, String s) {

        // First pass: record the lowercase first letter of the names of modes 1 to 5. Mode 1's
        // name is also checked for "silent" and mode 2's for "protect". Modes 1 and 2 are skipped
        // when silent is true. These are instance fields, so values from an earlier call stay if a
        // mode is absent now.
        if (modeItems != null) {
            for (int i = 0; i < modeItems.size(); i++) {


                if (!silent) {
                    if (modeItems.get(i).getIndex() == 1) {
                        String str = modeItems.get(i).getName().toLowerCase();
                        modeOneInitial = str.substring(0, 1);

                        if (modeItems.get(i).getName().toLowerCase().contains("silent")) {
                            modeOneSilent = true;
                        } else {
                            modeOneSilent = false;
                        }
                    }
                    if (modeItems.get(i).getIndex() == 2) {
                        String str = modeItems.get(i).getName().toLowerCase();
                        modeTwoInitial = str.substring(0, 1);
                        if (modeItems.get(i).getName().toLowerCase().contains("protect")) {
                            modeTwoProtect = true;
                        } else {
                            modeTwoProtect = false;
                        }
                    }

                }

                if (modeItems.get(i).getIndex() == 3) {
                    String str = modeItems.get(i).getName().toLowerCase();
                    modeThreeInitial = str.substring(0, 1);
                }
                if (modeItems.get(i).getIndex() == 4) {
                    String str = modeItems.get(i).getName().toLowerCase();
                    modeFourInitial = str.substring(0, 1);
                }
                if (modeItems.get(i).getIndex() == 5) {
                    String str = modeItems.get(i).getName().toLowerCase();
                    modeFiveInitial = str.substring(0, 1);
                }
            }
        }


        // A name of one character or less never clashes.
        if (s.length() <= 1) {
            return false;
        } else {
            String changeModeInitial = s.substring(0, 1).toLowerCase();
            // Second pass: the new name's initial for mode N is compared with the recorded
            // initials of lower-numbered modes. Modes 1 and 2 are left out when silent is set, and
            // also when their names contain "silent" or "protect". Example: mode 1 "Away", index
            // 3, new name "Alpha", silent false: "a" equals "a", so true.
            if (index == 2 && !silent && (modeOneInitial != null || modeTwoInitial != null) && changeModeInitial.equals(modeOneInitial) && !modeOneSilent) {
                return true;
            }

            if (index == 3 && !silent) {
                if ((modeThreeInitial != null || modeOneInitial != null) && changeModeInitial.equals(modeOneInitial) && !modeOneSilent) {
                    return true;
                }

                if ((modeThreeInitial != null || modeTwoInitial != null) && changeModeInitial.equals(modeTwoInitial) && !modeTwoProtect) {
                    return true;
                }

            }

            if (index == 4) {
                if (!silent) {
                    if (modeFourInitial != null && modeOneInitial != null && changeModeInitial.equals(modeOneInitial) && !modeOneSilent) {
                        return true;
                    }

                    if (modeFourInitial != null && modeTwoInitial != null && changeModeInitial.equals(modeTwoInitial) && !modeTwoProtect) {
                        return true;
                    }
                }

                // The mode 3 comparison does not depend on silent, unlike the comparisons with
                // modes 1 and 2.
                if (((modeThreeInitial != null) || (modeFourInitial != null)) && changeModeInitial.equals(modeThreeInitial)) {
                    return true;
                }

            }

            if (index == 5) {
                if (!silent) {
                    if (modeFiveInitial != null && modeOneInitial != null && changeModeInitial.equals(modeOneInitial) && !modeOneSilent) {
                        return true;
                    }

                    if (modeFiveInitial != null && modeTwoInitial != null && changeModeInitial.equals(modeTwoInitial) && !modeTwoProtect) {
                        return true;
                    }
                }

                // For mode 5, a clash with mode 4 or mode 3 counts whatever the silent flag is.
                if (((modeFourInitial != null) || (modeFiveInitial != null)) && changeModeInitial.equals(modeFourInitial)) {
                    return true;
                }

                if (((modeThreeInitial != null) || (modeFiveInitial != null)) && changeModeInitial.equals(modeThreeInitial)) {
                    return true;
                }
            }
        }

        return false;
    }

    protected void canDialogDisplayed(String currentFragment) {

    }

    /**
     * Copies per-mode camera flags from data.scenarioList into the existing modeItems, which must
     * already be built. The keys read depend on whether a camera is selected in appState.
     */
    protected void applyScenarioList(JSONObject websocketMessage) {
        if (websocketMessage != null) {
            try {
                JSONArray data = websocketMessage.getJSONObject("data").getJSONArray("scenarioList");
                if (appState.isCameraSelected()) {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject json = data.getJSONObject(i);
                        int index = json.getInt("modeID");
                        // When a camera is selected, the modeID 0 entry only renames the matching
                        // item. A missing name falls back to the "off" label.
                        if (index == 0) {
                            String title0 = json.optString("name", getResources().getString(R.string.hdcameras_mode_off_name));
                            for (ModeAdapter.ModeItem item : modeItems) {
                                if (item.getIndex() == index) {
                                    item.setName(title0);
                                    break;
                                }
                            }
                        } else {
                            // A flag is set if any camera in the mode has it. For example,
                            // cameraArray [{isRecording:0},{isRecording:1}] gives recordingEnabled
                            // true.
                            JSONArray array = json.getJSONArray("cameraArray");
                            boolean recordingEnabled = false;
                            boolean notificationEnabled = false;
                            boolean isSoundEnabled = false;
                            boolean isPrivacyEnabled = false;
                            boolean isLampEnabled = false;
                            boolean autoSwitch = false;
                            for (int j = 0; j < array.length(); j++) {
                                JSONObject temp = array.getJSONObject(j);
                                if (temp.optInt("isRecording") != 0) {
                                    recordingEnabled = true;
                                }
                                if (temp.optInt("notifyMotion") != 0) {
                                    notificationEnabled = true;
                                }
                                if (temp.optInt("motionAlertNewcamera") != 0) {
                                    isSoundEnabled = true;
                                }

                                // Privacy, lighting and 24-hour flags count only when the value is
                                // exactly 1, while the three flags above count for any nonzero
                                // value.
                                if (temp.optInt("isPrivacyShutter", 0) == 1) {
                                    isPrivacyEnabled = true;
                                }
                                if (temp.optInt("isLighting", 0) == 1) {
                                    isLampEnabled = true;
                                }

                                if (temp.optInt("is24hRecording", 0) == 1) {
                                    autoSwitch = true;
                                }

                            }
                            // Every item with this index is updated, because there is no break
                            // after a match, and each is marked not settable.
                            for (ModeAdapter.ModeItem item : modeItems) {
                                if (item.getIndex() == index) {
                                    item.setSettingEnabled(false);
                                    item.setRecordingEnabled(recordingEnabled);
                                    item.setNotificationEnabled(notificationEnabled);
                                    item.setSoundEnabled(isSoundEnabled);
                                    item.setPrivacyEnabled(isPrivacyEnabled);
                                    item.setLampEnabled(isLampEnabled);
                                    item.setAutoSwitch(autoSwitch);
                                }
                            }
                        }

                    }
                } else {
                    // Without a selected camera, modeID 0 is skipped and only three flags are set.
                    // Sound comes from "motionAlert" rather than "motionAlertNewcamera".
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject json = data.getJSONObject(i);
                        int index = json.getInt("modeID");
                        if (index == 0) {
                            continue;
                        }
                        JSONArray array = json.getJSONArray("cameraArray");
                        boolean recordingEnabled = false;
                        boolean notificationEnabled = false;
                        boolean isSoundEnabled = false;
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject temp = array.getJSONObject(j);
                            if (temp.optInt("isRecording") != 0) {
                                recordingEnabled = true;
                            }
                            if (temp.optInt("notifyMotion") != 0) {
                                notificationEnabled = true;
                            }
                            if (temp.optInt("motionAlert") != 0) {
                                isSoundEnabled = true;
                            }
                        }
                        for (ModeAdapter.ModeItem item : modeItems) {
                            if (item.getIndex() == index) {
                                item.setSettingEnabled(false);
                                item.setRecordingEnabled(recordingEnabled);
                                item.setNotificationEnabled(notificationEnabled);
                                item.setSoundEnabled(isSoundEnabled);
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                // A parse error stops part-way, so items handled before it keep their new values.
                CameraLogger.logErrorTrace(e.getMessage());
            }
        }
    }

    protected void sendCommand(int commandIdentifier) {
        sendCommand(commandIdentifier, null);
    }

    /**
     * A null camera array gives an empty list, never null.
     */
    protected List<CameraInfo> getCameraList(String tag) {
        List<CameraInfo> result = new ArrayList<>();
        CameraInfo[] l = appState.getCameraArray(tag);
        if (l != null) {
            Collections.addAll(result, l);
        }
        CameraLogger.logTrace("result.size():" + result.size());
        return result;
    }

    public void setProgress3(int settingStatus) {

    }

    protected void showTitle(String id) {
    }

    /**
     * modeItems must be set before this is called.
     */
    protected boolean showIndex(int key) {
        for (ModeAdapter.ModeItem item : modeItems) {
            if (item.getIndex() == key) {
                return true;
            }
        }
        return false;
    }

    protected void showSubtitle(String id) {
        // An in-use index of -1 means the user-selected id is compared; otherwise the base id is.
        String usIdCp = appState.getInUseIndex() == -1 ? appState.getUserSelectedVianaId() : appState.getBaseVianaId();
        if (TextUtils.equals(id, usIdCp)) {
            // Error dialog 43 is shown only when the disconnected id is the one this screen is
            // working on.
            uiManager.showCommonErrorDialog(43, "base station dissconnection.");
        }
    }

    /** 名前をUTF-8でlimitバイト以内に切り詰める (BaseActivity.truncateUtf8) */
    protected String truncateUtf8(String name, int limit) {
        // Delegates to the hosting activity, so it can only be used while attached to
        // HdcamerasModeControlActivity.
        return getModeActivity().truncateUtf8(name, limit);
    }

    /**
     * Returns null when the fragment is detached or hosted by another activity, and logs which
     * case occurred.
     */
    protected HdcamerasModeControlActivity getModeActivity() {
        Activity activity = getActivity();
        if (activity instanceof HdcamerasModeControlActivity) {
            CameraLogger.logTrace("activity found.");
            return (HdcamerasModeControlActivity) activity;
        }

        CameraLogger.logTrace("activity not found.");
        return null;
    }

    /**
     * Closes the dialog opened by applyCameraStatus. The tag is cleared only after a dismiss, so a
     * dialog not found yet can still be closed later.
     */
    protected void showConnecting() {
        if (TextUtils.isEmpty(dialogTag3)) {
            return;
        }
        FragmentManager mgr = getFragmentManager();
        DialogFragment f = (DialogFragment) mgr.findFragmentByTag(dialogTag3);
        if (f != null && f.getShowsDialog()) {
            f.dismissAllowingStateLoss();
            CameraLogger.logTrace("dismiss dialog tag : " + dialogTag3);
            dialogTag3 = "";
        }
    }

    /**
     * Shows a new please-wait dialog only when none is held or the held one is not visible, so
     * repeated calls do not stack dialogs.
     */
    protected void showDisconnected() {
        if (progressDialog3 == null || !progressDialog3.isVisible()) {
            PleaseWaitDialog info = new PleaseWaitDialog(PleaseWaitDialog.PleaseWaitType.COM008_PLEASE_WAIT);
            progressDialog3 = new DialogPresenter(getActivity(), info).show();
        }
    }

    /**
     * The reference is dropped only when the dialog was dismissed here.
     */
    protected void hideProgress() {
        if (progressDialog3 != null) {
            if (progressDialog3.getShowsDialog()) {
                progressDialog3.dismissAllowingStateLoss();
                progressDialog3 = null;
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onDestroyView() {
        // Hides the soft keyboard and the progress dialog before the view is torn down, so neither
        // outlives the screen.
        InputMethodManager imm = (InputMethodManager) getModeActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getView() != null) {
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
        hideProgress();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen closes the tagged dialog and the progress dialog.
        showConnecting();
        hideProgress();

    }

    public void showEmpty() {

    }

    /**
     * Called through the activity's recordUserInteraction, and goes straight to the security home.
     */
    public void onNormalLayout() {
        showBusy();
    }

    public void onRefresh() {

    }

    /**
     * Returns true only when it had to ask the base for mode settings. That happens when the cache
     * and a non-empty list exist but the saved mode settings have no "data". Saved data is applied
     * directly, and false is returned.
     */
    protected boolean onOptionsHidden() {
        if (modeCache == null) {
            return false;
        } else {
            if (modeItems != null) {
                if (modeItems.isEmpty()) {
                    return false;
                } else {
                    String tempBaseVianaId = appState.getBaseVianaId();
                    JSONObject res = appState.readModeSettingsJson(tempBaseVianaId);
                    if (res != null && res.has("data")) {
                        applyScenarioList(res);
                        return false;
                    } else {
                        // Shows the please-wait dialog and sends request 30605; the reply comes
                        // back through onSocketResult.
                        onBackToTopHook();
                        return true;
                    }
                }
            } else {
                return false;
            }
        }
    }

    protected void onBackToTopHook() {
        showDisconnected();
        sendCommand(30605);
    }

    protected void showSpinner() {
        showDisconnected();
        sendCommand(30613);
    }

    /**
     * Marks the app as going home and resets the state. It clears base, camera, phone-list and
     * network settings caches and closes open camera dialogs before opening the security home.
     */
    protected void showBusy() {
        CameraLogger.logTrace("startHomeFromTapHome");
        appState.setGoingHome(true);
        appState.resetState();
        appState.clearCache(CacheCategory.BASE_SETTINGS);
        appState.clearCache(CacheCategory.CAMERA_SETTINGS);
        appState.clearCache(CacheCategory.SMART_PHONE_LIST);
        appState.clearCache(CacheCategory.NETWORK_IP_SETTING);
        ViewManager.getInstance().dismissHdcamDialogs();
        ViewManager.getInstance().openSecurityHome();
    }

    public void getActionBarIcon() {

    }

    /**
     * True when deviceKind is 5. A local variable is read here, so the modeCache field is left
     * unchanged.
     */
    public boolean getActionBarTitleView() {

        String tempBaseVianaId = appState.getBaseVianaId();
        JSONObject modeCache = appState.readBaseInformationJson(tempBaseVianaId);
        // With no cache, the default is 5, which returns true. A cache without deviceKind gives 0,
        // which returns false.
        int deviceKind = 5;
        if (modeCache != null) {
            deviceKind = modeCache.optInt("deviceKind", 0);
        }
        boolean isDeviceKindPSS = false;
        if (deviceKind == 5) {
            isDeviceKindPSS = true;
        } else {
            isDeviceKindPSS = false;
        }
        return isDeviceKindPSS;
    }

    public void getActionBarSubTitleView() {

    }


    /**
     * True only when the cached deviceKind is 6. With no cache or no key, the value is 0, so
     * false.
     */
    public boolean onTouchDown() {

        String tempBaseVianaId = appState.getBaseVianaId();
        JSONObject modeCache = appState.readBaseInformationJson(tempBaseVianaId);


        int deviceKind = 0;
        if (modeCache != null) {
            deviceKind = modeCache.optInt("deviceKind", 0);
        }
        boolean isDeviceKindHT = false;
        if (deviceKind == 6) {
            isDeviceKindHT = true;
        } else {
            isDeviceKindHT = false;
        }
        return isDeviceKindHT;
    }

    /**
     * True only when the cached deviceKind is 7, read fresh on each call in the same way as the
     * two checks above.
     */
    public boolean updateSession() {

        String tempBaseVianaId = appState.getBaseVianaId();
        JSONObject modeCache = appState.readBaseInformationJson(tempBaseVianaId);


        int deviceKind = 0;
        if (modeCache != null) {
            deviceKind = modeCache.optInt("deviceKind", 0);
        }
        boolean isDeviceKindSBS = false;
        if (deviceKind == 7) {
            isDeviceKindSBS = true;

        } else {
            isDeviceKindSBS = false;
        }
        return isDeviceKindSBS;
    }

}
