/*
 * Drives a settings screen that links the selected base station or camera to an account on an
 * external server, with the server chosen by serverType from the fragment arguments. onCreateView
 * picks a usable device, fills a dropdown from buildServerItems, and calls isProcessing to show
 * either a login form or the linked account. Each server step is a numbered WebSocket request
 * built by sendRequest. onWebSocketResult handles a few special result codes and passes successes
 * to handleResponse, which chains the next request: 30805 leads to 30801, and a 30801 that fails
 * with 8401 leads to 30802 for a login URL. Login runs requestLogin on a worker thread, checks the
 * returned state against the one sent with 30802, then sends the auth code as 30803. The fields
 * userId, loginUrl, loginState and authCode carry state between these steps.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.cloud.manager.CloudManager;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.firmware.FirmwareUpdateManager;
import com.zennolor.jp.apcpbdhdcam.security.firmware.UpdateStatus;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.settings.BaseInformation;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.CameraListAdapter;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.firmupdate.FirmUpdateTarget;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerConnectionFragment extends BaseSettingFragment {

    /**
     * Set in onAttach from the "serverId" argument. It supplies the server code sent with most
     * requests and the per-server texts, dialogs and URLs, so it must be set before onCreateView
     * uses it.
     */
    private ServerConnectionType serverType;
    /**
     * When true, the next refreshServerList updates only the dropdown rows and selection, skips
     * the rest of its steps, and clears the flag. The four status callbacks near the end set it.
     */
    private boolean refreshSuppressed = false;

    private LinearLayout createIdLayout = null;
    private TextView selectDeviceText = null;
    private TextView createIdText = null;
    private TextView idEdit = null;
    private EditText passwordEdit = null;
    private CheckBox passwordCheckBox = null;
    private TextView cannotUseText = null;

    /**
     * Linked account ID, taken from the data of a 30801 response. Null or empty makes isProcessing
     * show the login form instead of the unlink view.
     */
    private String userId = null;
    /**
     * Taken from a 30802 response and passed to requestLogin.
     */
    private String loginUrl = null;
    /**
     * Sent with 30803. onAuthCodeResult replaces it with networkManager's code only after the
     * result and state checks both pass.
     */
    private String authCode = null;
    /**
     * Regenerated on every 30802 request and sent as clientId. onAuthCodeResult requires the state
     * returned by networkManager to equal it.
     */
    private String loginState = null;
    /**
     * Result of the last requestLogin. startLogin resets it to 500 so it counts as a failure until
     * the worker writes a result, and any non-zero value goes to showErrorDialog.
     */
    private int authResult = 500;
    /**
     * Set by getSettingItem so that a later successful 30407 response switches to the setting
     * list. The response handler clears it after use.
     */
    private boolean skipPending = false;
    private boolean passwordVisible = false;
    private View rootView;
    private LinearLayout accountArea;
    /**
     * Rebuilt from getAllBaseStations. It may hold null entries, which buildServerItems and
     * findCurrentServerIndex handle.
     */
    private List<BaseInformation> serverList;
    private DropdownController serverListAdapter;
    private TextView privacyPolicyLink;
    private FrameLayout showHidePwLayout;
    private ImageView showHidePwIcon;
    private TextView hintText;

    // Build list items from server list
    private List<CameraListAdapter.ListItem> buildServerItems() {
        List<CameraListAdapter.ListItem> items = new ArrayList<>();
        // Walks serverList by index so that a null entry can be matched by position to
        // ModelInterface's base infos. A camera-kind entry with no camera array is skipped, so the
        // result can be shorter than serverList.
        for (int i = 0; i < serverList.size(); i++) {
            BaseInformation info = serverList.get(i);
            CameraListAdapter.ListItem item;
            if (info != null) {
                int deviceKind = info.getDeviceKind();
                // A camera-kind entry is described by its first camera: that camera's name, its
                // device icon, and a camera firmware target with its camera number. Any other
                // entry uses the base name, the fixed access box icon, and a base firmware target
                // with camera number 0. Both kinds are greyed out by isUnavailable.
                if (settingsStore.isCameraKind(deviceKind)) {
                    NetworkController networkController = NetworkController.getInstance();
                    String vianaId = info.getBaseVianaId();
                    CameraInfo[] cameras = settingsStore.getBaseCameras(vianaId).getCameras();
                    if (cameras == null) {
                        continue;
                    }
                    CameraListAdapter.ListItem.Builder builder =
                            new CameraListAdapter.ListItem.Builder()
                                    .setTitle(cameras[0].getCameraName())
                                    .setDisabled(isUnavailable(info))
                                    .setResourceId(settingsStore.getDeviceIconRes(cameras[0].getDeviceKind()))
                                    .addCameraUpdate(new FirmUpdateTarget(
                                            cameras[0].getBaseVianaId(),
                                            cameras[0].getCameraNo(),
                                            false, true));
                    // The second enabled state is true when either the WebSocket is ready or the
                    // base of the first camera is connected. For example, a connected base with no
                    // ready WebSocket still gives true.
                    boolean enabled = networkController.isWebSocketReady()
                            || networkController.isBaseConnected(cameras[0].getBaseVianaId());
                    builder.setEnabled2(enabled);
                    item = builder.build();
                } else {
                    CameraListAdapter.ListItem.Builder builder =
                            new CameraListAdapter.ListItem.Builder()
                                    .setTitle(info.getBaseName())
                                    .setDisabled(isUnavailable(info))
                                    .setResourceId(R.drawable.accsess_box)
                                    .addBaseUpdate(new FirmUpdateTarget(
                                            info.getBaseVianaId(), 0,
                                            false, true));
                    item = builder.build();
                }

            } else {
                // A null entry gets only a title and the access box icon. Its title comes from the
                // base info at the same index in ModelInterface's list, so the two lists must stay
                // in the same order and length.
                String baseName = ModelInterface.getInstance().getBaseInfos(true).get(i).getName();
                CameraListAdapter.ListItem.Builder builder =
                        new CameraListAdapter.ListItem.Builder()
                                .setTitle(baseName)
                                .setResourceId(R.drawable.accsess_box);
                item = builder.build();
            }
            items.add(item);
        }
        return items;
    }

    /**
     * Returns the position of the first non-null entry whose vianaId equals the selected one. When
     * nothing matches it returns 0, so the dropdown falls back to its first row.
     */
    private int findCurrentServerIndex() {
        for (BaseInformation info : serverList) {
            if (info == null) continue;
            if (TextUtils.equals(settingsStore.getSelectedVianaId(), info.getBaseVianaId())) {
                return serverList.indexOf(info);
            }
        }
        return 0;
    }

    private boolean isCurrentServerValid() {
        // When the selected device is not ready, this sends 30406 and returns false. The 30406
        // success path in handleResponse then goes on to 30805 itself, so the caller sends its own
        // 30805 only for a ready device.
        boolean deviceReady = settingsStore.isDeviceReady(settingsStore.getSelectedVianaId());
        if (!deviceReady) {
            sendRequest(30406);
            return false;
        }
        return true;
    }

    private void refreshServerList() {
        // The list and adapter are refreshed before the suppression check, so the status callbacks
        // still update the dropdown rows even though they skip the rest.
        serverList = getAllBaseStations();
        if (serverListAdapter != null) {
            serverListAdapter.setItems(buildServerItems());
            serverListAdapter.setSelectedIndex(findCurrentServerIndex());
        }
        if (refreshSuppressed) {
            refreshSuppressed = false;
            return;
        }
        // The device selection label shows only when there are two or more entries; a single base
        // hides it.
        selectDeviceText.setVisibility(serverList.size() <= 1 ? View.GONE : View.VISIBLE);
        // Hides the soft keyboard before isProcessing rebuilds the account area, which can replace
        // the focused input fields.
        InputMethodManager inputMethodManager = (InputMethodManager) settingActivity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        isProcessing();
    }

    private void startLogin() {

        // Resets the auth fields before the attempt. The progress dialog is shown before
        // validation, and showErrorDialog dismisses it when either check fails.
        authCode = new String("authCode");
        authResult = 500;
        showPleaseWait();

        // ID check
        int resultId = validateEmail(idEdit.getText().toString().trim());
        // The ID is trimmed before validation and the password is not. A validation failure gives
        // 600 for an empty ID, 100 for a malformed or over-long ID, and 700 for an empty password.
        if (resultId != 0) {
            showErrorDialog(resultId);
            return;
        }

        // Password check
        int resultPw = validatePassword(passwordEdit.getText().toString());
        if (resultPw != 0) {
            showErrorDialog(resultPw);
            return;
        }

        // The login call runs on a new thread and stores its result in authResult.
        // onAuthCodeResult is then posted to handler so that the dialogs and the next request run
        // on the handler's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                authResult = networkManager.requestLogin(loginUrl, idEdit.getText().toString(), passwordEdit.getText().toString(), loginState);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onAuthCodeResult();
                    }
                });
            }
        }).start();
    }

    private void onAuthCodeResult() {
        CameraLogger.logTrace("getAuthCode result = " +authResult);
        CameraLogger.logTrace("getAuthCode stete = " +networkManager.getAuthState());
        // The auth code is logged only as **** when present, or as an empty string otherwise.
        CameraLogger.logTrace("getAuthCode AuthCode = " + (TextUtils.isEmpty(networkManager.getAuthCode()) ? "" : "****"));

        // A non-zero result goes straight to the error dialog. For example, 200 shows the
        // incorrect ID/password dialog.
        if (authResult != 0) {
            // Authorization fail
            showErrorDialog(authResult);
            return;
        }

        //state check
        if(TextUtils.equals(loginState, networkManager.getAuthState()) == false) {
            showErrorDialog(500);
            return;
        }

        // A successful 30803 shows the per-server success dialog, then fetches userId again with
        // 30801.
        authCode = networkManager.getAuthCode();
        sendRequest(30803);
    }

    /**
     * Flips passwordVisible together with the input type of the password field. Moving the
     * selection to the end keeps the cursor after the last character once the input type changes.
     */
    private void togglePasswordVisibility() {
        if (passwordVisible) {
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            passwordVisible = false;
        } else {
            passwordVisible = true;
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        passwordEdit.setSelection(passwordEdit.getText().length());
    }

    private boolean isUnavailable(BaseInformation info) {
        // An entry counts as unavailable on the first failing check: its camera number is not
        // listed for this server code, networkManager reports it not accessible, or
        // hasLocalAccount is true.
        List<Integer> supportedIds = settingsStore.getCameraNosForServer(serverType.code);
        if (!supportedIds.contains(settingsStore.getCameraNoByVianaId(info.getBaseVianaId()))) {
            return true;
        }
        if (!networkManager.isAccessible(info.getBaseVianaId())) {
            return true;
        }
        return hasLocalAccount(info.getBaseVianaId());
    }

    public static ServerConnectionFragment newInstance(int serverId) {
        // Stores serverId under the key that onAttach reads back. A fragment created without that
        // argument reads 0 from getInt.
        ServerConnectionFragment fragment = new ServerConnectionFragment();
        Bundle args = new Bundle();
        args.putInt("serverId", serverId);
        fragment.setArguments(args);
        return fragment;
    }

    private void sendRequest(int requestCode) {
        JSONObject jsonData = null;
        try {
            // 30406 and 30407 send kind 1. 30801 adds versionSmp 100, 30802 sends a fresh
            // loginState as clientId, and 30803 adds authCode. 30804 to 30806 send only serverId.
            // A code not listed here leaves jsonData null and is still sent.
            switch (requestCode) {
            case 30406:
                jsonData = new JSONObject().put("kind", 1);
                break;
            case 30407:
                jsonData = new JSONObject().put("kind", 1);
                break;
            case 30801:
                jsonData = new JSONObject().put("serverId", serverType.code);
                jsonData.put("versionSmp", 100);
                break;
            case 30802:
                // A new state is made on every login URL request, so only the state from the
                // latest 30802 passes the check in onAuthCodeResult.
                loginState = settingsStore.generateLoginState();
                CameraLogger.logTrace("getLoginUrl state = " +loginState);
                jsonData = new JSONObject().put("serverId", serverType.code);
                jsonData.put("clientId", loginState);
                break;
            case 30803:
                jsonData = new JSONObject().put("serverId", serverType.code);
                jsonData.put("authCode", authCode);
                break;
            case 30804:
                jsonData = new JSONObject().put("serverId", serverType.code);
                break;
            case 30805:
                jsonData = new JSONObject().put("serverId", serverType.code);
                break;
            case 30806:
                jsonData = new JSONObject().put("serverId", serverType.code);
                break;
            }

            // Every request shows the progress dialog. The response paths call
            // dismissProgressDialog where a chain ends.
            showPleaseWait();
            sendRequest(requestCode, jsonData);
        } catch (JSONException e) {
            // If building the JSON fails, a common error dialog is shown and no request is sent.
            viewController.showCommonErrorDialog(1, "Web Socket Request error");
            e.printStackTrace();
        }
    }

    /**
     * Reached only for result 0. Most cases either end the chain by refreshing the view or send
     * the next request.
     */
    private void handleResponse(WebSocketMessage response) {
        int requestCode = response.getRequestCode();
        switch (requestCode) {
        case 30802:
            // The 30802 data supplies the login URL. refreshServerList then rebuilds the form
            // through isProcessing.
            JSONObject dataOAuth = response.getRequestJson().optJSONObject("data");
            loginUrl = dataOAuth.optString("loginUrl");
            refreshServerList();
            dismissProgressDialog();
            break;
        case 30803:
            // Only ECHO_SHOW gets the DIA186 success dialog; every other server type gets DIA187.
            if (serverType == ServerConnectionType.ECHO_SHOW) {
                showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA186_AMAZON_ALEXA_LOGIN_SUCCESS));
            } else {
                showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA187_GOOGLE_HOME_LOGIN_SUCCESS));
            }

            sendRequest(30801);
            break;
        case 30801:
            // The 30801 data supplies userId. refreshServerList then reaches isProcessing, which
            // shows the unlink view when the ID is non-empty.
            JSONObject userIdOAuth = response.getRequestJson().optJSONObject("data");
            userId = userIdOAuth.optString("userId");

            refreshServerList();
            dismissProgressDialog();
            break;
        case 30806:
            // After the accept dialog's 30806 succeeds, this clears the warning text, rebuilds the
            // form and fetches userId again.
            cannotUseText.setVisibility(View.GONE);
            isProcessing();

            sendRequest(30801);
            dismissProgressDialog();
            break;
        case 30804:
            // userId is cleared before 30801 is sent again, so the form reflects the unlink even
            // before the new reply arrives.
            userId = null;

            sendRequest(30801);
            break;
        case 30805:
            // A successful 30805 clears any warning and moves on to fetching userId.
            cannotUseText.setVisibility(View.GONE);
            isProcessing();

            sendRequest(30801);
            break;
        case 30406:
            cannotUseText.setVisibility(View.GONE);
            isProcessing();
            // If CloudManager reports an account mismatch for the selected device, the chain stops
            // here with a message. Otherwise it continues with 30805.
            if (CloudManager.getInstance().isAccountMismatch(settingsStore.getSelectedVianaId())) {
                dismissProgressDialog();
                cannotUseText.setText(R.string.hdcameras_cloud_usage_device_account_unmatch_login);
                cannotUseText.setVisibility(View.VISIBLE);
            } else {
                sendRequest(30805);
            }
            break;
        case 30407:
            // 30407 responses act only when getSettingItem set skipPending.
            if (this.skipPending) {
                this.skipPending = false;
                changeSettingItem(HdcamerasSettingActivity.SettingScreen.HDCAMERAS_SETTING_LIST);
            }
            break;
        default:
            break;
        }
    }

    private void showErrorDialog(int code) {
        // Code 0 means no error and shows nothing. Any other code dismisses the progress dialog
        // and clears the password field before choosing the dialog.
        if (code == 0) {
            return;
        }
        dismissProgressDialog();
        passwordEdit.setText("");
        HdcamerasDialogFactory dialog;
        switch (code) {
        // 100 shows the invalid-address dialog, 600 the blank-ID dialog and 700 the blank-password
        // dialog. 200 and every other code, including 500, show the incorrect ID/password dialog.
        case 100:
            dialog = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA089_ECHO_GOOGLE_ERROR_EMAIL_ADDRESSES_INVALID);
            break;
        case 200:
            dialog = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA090_ECHO_GOOGLE_ERROR_ID_PASSWORD_INCORRECT);
            break;
        case 600:
            dialog = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA087_ECHO_GOOGLE_ERROR_ID_BLANK);
            break;
        case 700:
            dialog = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA088_ECHO_GOOGLE_ERROR_PASSWORD_BLANK);
            break;
        default:
            dialog = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA090_ECHO_GOOGLE_ERROR_ID_PASSWORD_INCORRECT);
            break;
        }
        showDialog(dialog);
    }

    private boolean hasLocalAccount(String vianaId) {
        // True when FirmwareUpdateManager has any status for this id. isUnavailable and
        // onCreateView treat such a device as not usable here.
        return FirmwareUpdateManager.getInstance().getStatus(vianaId) != null;
    }

    private void updateLinkView(String userId) {
        // Inflates the link layout first. With a non-empty userId it replaces that with the unlink
        // layout, which shows the ID, the per-server deregistration message and the per-server
        // unlink label. Otherwise it shows the create-ID section.
        accountArea.removeAllViews();
        LayoutInflater inflater = settingActivity.getLayoutInflater();
        inflater.inflate(R.layout.hdcameras_setting_server_connection_link, accountArea);
        if (!TextUtils.isEmpty(userId)) {
            accountArea.removeAllViews();
            inflater.inflate(R.layout.hdcameras_setting_server_connection_unlink, accountArea);
            createIdLayout.setVisibility(View.GONE);
            TextView idText = rootView.findViewById(R.id.text_regist_id);
            ((TextView) rootView.findViewById(R.id.text_id_title)).append(" ");
            idText.setText(userId);
            rootView.findViewById(R.id.divider_2);
            TextView unlinkText = rootView.findViewById(R.id.text_deregistration_msg);
            unlinkText.setText(serverType.deregistrationMsg);
            Button btn = rootView.findViewById(R.id.button_unlink);
            btn.setText(serverType.unlinkLabel);
            // The unlink button is handled by onClick(View), which opens the per-server unlinked
            // dialog.
            btn.setOnClickListener(this);
        } else {
            createIdLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns 600 when empty and 100 when longer than 254 characters or not matching the pattern.
     * For example, a 255-character input returns 100 before the pattern is tried.
     */
    private int validateEmail(String email) {
        final int RESULT_NONE = 0;
        final int RESULT_ERROR_EMAIL_LENGTH = 100;
        final int RESULT_ERROR_EMAIL_EMPTY  = 600;

        // ＜有効な文字＞
        // ・" "（空白／空文字）は不許可
        // ・ドットの連続は許可する
        // ＜メールアドレスの最大有効文字数＞
        // 最大長 254 とする。
        final int maxEmailLength = 254;

        if (email.length() == 0) {
            return RESULT_ERROR_EMAIL_EMPTY;
        }

        if (email.length() > maxEmailLength) {
            return RESULT_ERROR_EMAIL_LENGTH;
        }
        // The pattern needs a local part from the allowed symbol set, an "@", and domain
        // characters ending in at least one "." followed by alphanumerics. An ID with no dot after
        // the "@" therefore returns 100.
        String checkStr =  "^[a-zA-Z0-9!#$%&'_`/=~\\*\\+\\-\\?\\^\\{\\|\\}\\.]+@[a-zA-Z0-9\\-\\.]+(\\.[a-zA-Z0-9]+)+$";
        if (!email.matches(checkStr)) {
            return RESULT_ERROR_EMAIL_LENGTH;
        }
        return RESULT_NONE;
    }

    private int validatePassword(String password) {
        final int RESULT_NONE = 0;
        final int RESULT_ERROR_PASSWORD_EMPTY = 700;

        // Only an empty password is rejected, with 700. A single space passes, because the
        // password is not trimmed the way the ID is.
        if (password.length() == 0) {
            return RESULT_ERROR_PASSWORD_EMPTY;
        }
        return RESULT_NONE;
    }

    public void dismissDialogOnPause() {
        // Sets the per-server create-ID text. The privacy policy section shows only when
        // needsPrivacyConsent is set; in that case both privacy buttons are wired to onClick and
        // the new link is underlined.
        createIdText.setText(serverType.createIdMsg);

        if (serverType.needsPrivacyConsent) {
            rootView.findViewById(R.id.layout_privacy_policy).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.button_privacy_policy).setOnClickListener(this);
            privacyPolicyLink.setOnClickListener(this);
            privacyPolicyLink.setPaintFlags(privacyPolicyLink.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
        } else {
            rootView.findViewById(R.id.layout_privacy_policy).setVisibility(View.GONE);
        }
    }

    /**
     * Called from onCreateView, refreshServerList and several response paths to redraw the account
     * area for the current userId.
     */
    public void isProcessing() {
        dismissDialogOnPause();
        if (TextUtils.isEmpty(userId)) {
            accountArea.removeAllViews();
            LayoutInflater inflater = settingActivity.getLayoutInflater();
            inflater.inflate(R.layout.hdcameras_setting_server_connection_link, accountArea);
            // The fields and listeners are bound again on every call because each inflate creates
            // new views. Until this runs, passwordEdit and idEdit are null.
            passwordEdit = rootView.findViewById(R.id.text_password);
            passwordEdit.addTextChangedListener(passwordHintWatcher);
            idEdit = rootView.findViewById(R.id.text_id);
            idEdit.setOnFocusChangeListener(idFocusListener);
            passwordEdit.setOnFocusChangeListener(passwordFocusListener);
            passwordCheckBox = rootView.findViewById(R.id.checkbox_password);
            showHidePwLayout = rootView.findViewById(R.id.layout_show_hide_pw);
            showHidePwLayout.setOnClickListener(this);
            showHidePwIcon = rootView.findViewById(R.id.img_show_hide_pw);
            if (showHidePwIcon!= null) {
                showHidePwIcon.setOnClickListener(this);
                // The tag records which show/hide icon is displayed. onClick reads it to decide
                // the next state, so it starts at the hide icon.
                showHidePwIcon.setTag(R.drawable.hide_pasword);
            }
            hintText = rootView.findViewById(R.id.tv_hint);

            rootView.findViewById(R.id.button_login).setOnClickListener(this);
            rootView.findViewById(R.id.button_forgot_the_password).setOnClickListener(this);
            passwordCheckBox.setOnClickListener(this);
            idEdit.setHint(R.string.hdcameras_amazon_google_account_id);
            createIdLayout.setVisibility(View.VISIBLE);
        } else {
            updateLinkView(userId);
        }
    }

    @Override
    public HdcamerasSettingActivity.SettingScreen getSettingItem() {
        // When the device is ready, navigation waits for the 30407 response through skipPending.
        // Otherwise it changes to the setting list at once. Either way the login state is reset
        // and SKIP is returned.
        if (settingsStore.isDeviceReady(settingsStore.getSelectedVianaId())) {
            sendRequest(30407);
        } else {
            changeSettingItem(HdcamerasSettingActivity.SettingScreen.HDCAMERAS_SETTING_LIST);
        }
        settingsStore.resetLoginState();
        skipPending = true;
        return HdcamerasSettingActivity.SettingScreen.SKIP;
    }

    @Override
    public void onWebSocketResult(WebSocketMessage response, int result) {
        // Some non-zero results are handled here and end the call: 100 for 30406, 8401 for 30801,
        // any code other than 0 or -1 for 30804, and 8402 for 30805. Unknown request codes are
        // only logged.
        int requestCode = response.getRequestCode();
        switch (requestCode) {
        case 30406:
            // A 30406 with result 100 shows the in-use message and falls back to the login form.
            if (result == 100) {
                cannotUseText.setText(R.string.hdcameras_device_is_in_use);
                cannotUseText.setVisibility(View.VISIBLE);
                updateLinkView(null);
                dismissProgressDialog();
                return;
            }
            break;
        case 30407:
            break;
        case 30801:
            // For 30801, result 8401 starts the login URL request instead of error handling.
            if (result == 8401) {
                sendRequest(30802);
                return;
            }
            break;
        case 30802:
        case 30803:
        case 30806:
            break;
        case 30804:
            if ((result != 0) && (result != -1)) {
                HdcamerasDialogFactory dialog  = new HdcamerasDialogFactory(serverType.unlinkedAgainDialog);
                showDialog(dialog);
                return;
            }
            break;
        case 30805:
            // For 30805, result 8402 asks the user to accept through the per-server accept dialog.
            // Its buttons are handled in onClick(DialogInterface, int).
            if (result == 8402) {
                dismissProgressDialog();
                HdcamerasDialogFactory dialog = new HdcamerasDialogFactory(serverType.acceptDialog);
                showDialog(dialog);
                return;
            }
            break;
        default:
            // An unknown request code returns without dismissing the progress dialog.
            CameraLogger.logTrace("Invalid case.");
            return;
        }

        // Any other non-zero result dismisses the progress dialog and goes to checkResponse.
        // Result 0 continues the chain in handleResponse.
        if (result != 0) {
            dismissProgressDialog();
            checkResponse(response);
        } else {
            handleResponse(response);
        }
    }

    @Override
    protected void onTagEvent(String tag) {
    }

    @Override
    protected void onUpdateStatusChanged(UpdateStatus update) {
        super.onUpdateStatusChanged(update);
        // The flag limits the refresh to the dropdown rows, so the form and the keyboard are left
        // as the user had them. The same applies in the three callbacks below.
        refreshSuppressed = true;
        refreshServerList();
    }

    @Override
    protected void onStatusUpdate(UpdateStatus status) {
        super.onStatusUpdate(status);
        refreshSuppressed = true;
        refreshServerList();
    }

    @Override
    protected void onErrorText(String errorDisplay) {
        super.onErrorText(errorDisplay);
        refreshSuppressed = true;
        refreshServerList();
    }

    @Override
    protected void onDialogMessage(String errorDisplay) {
        super.onDialogMessage(errorDisplay);
        refreshSuppressed = true;
        refreshServerList();
    }

    @Override
    protected void handleDisconnect(String vianaId) {
        super.handleDisconnect(vianaId);
        // Losing the selected base shows common error 43. Losing any other base only rebuilds the
        // dropdown rows and their selection.
        if (TextUtils.equals(settingsStore.getSelectedVianaId(), vianaId)) {
            // Disconnected from current Base
            ViewManager.getInstance().showCommonErrorDialog(43, "base station disconnection.");
        } else {
            serverList = getAllBaseStations();
            if (serverListAdapter != null) {
                serverListAdapter.setItems(buildServerItems());
                serverListAdapter.setSelectedIndex(findCurrentServerIndex());
            }
        }
    }
    @Override
    public boolean canDialogDisplayed(String tag){
        CameraLogger.logTrace("Setting Server canDialogDisplayed check for " + tag);
        // Dialogs show only for a tag equal to the selected vianaId. When that is null, the
        // user-selected vianaId is used instead, and a null id allows no dialog.
        String inuseValid = settingsStore.getSelectedVianaId();
        if (inuseValid == null){
            inuseValid = settingsStore.getUserSelectedVianaId();
        }
        CameraLogger.logTrace("inuseVianaId " + settingsStore.getSelectedVianaId() + " UserSelected :" +settingsStore.getUserSelectedVianaId());
        if(inuseValid != null && TextUtils.equals(tag,inuseValid)){
            CameraLogger.logTrace("Setting Server canDialogDisplayed check for " + tag + " need show");
            return true;

        }
        CameraLogger.logTrace("Setting Server canDialogDisplayed check for " + tag + " no need show");
        return false;
    }

    protected TextWatcher passwordHintWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The hint shows only while the password is empty. For example, typing one character
            // hides it and deleting it shows it again.
            if (hintText != null) {
                hintText.setVisibility(s.length() == 0 ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    protected View.OnFocusChangeListener idFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            // Focus switches the ID text to the title colour, and losing focus switches it to the
            // disabled colour. The password listener below does the same.
            if(b) {
                idEdit.setTextColor(getResources().getColor(R.color.hdcameras_text_title));
            } else {
                idEdit.setTextColor(getResources().getColor(R.color.hdcameras_text_disable_improvement));
            }
        }
    };
    protected View.OnFocusChangeListener passwordFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            if(b) {
                passwordEdit.setTextColor(getResources().getColor(R.color.hdcameras_text_title));
            } else {
                passwordEdit.setTextColor(getResources().getColor(R.color.hdcameras_text_disable_improvement));
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreateView, so serverType is set before any view or request uses
        // it.
        serverType = ServerConnectionType.fromCode(getArguments().getInt("serverId"));
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int index) {
        // Acts only while the fragment tagged dialogTag is found and showing as a dialog.
        if (!TextUtils.isEmpty(dialogTag)) {
            DialogFragment dialog = (DialogFragment)getFragmentManager().findFragmentByTag(dialogTag);
            if (dialog != null && dialog.getShowsDialog()) {
                // The positive button on the unlinked dialog sends 30804.
                if (TextUtils.equals(dialogTag, serverType.unlinkedDialog.name()) && index == DialogInterface.BUTTON_POSITIVE) {
                    sendRequest(30804);
                }

                if (TextUtils.equals(dialogTag, serverType.acceptDialog.name())) {
                    // Accepting sends 30806. Declining shows the decline message and the login
                    // form.
                    if (index == DialogInterface.BUTTON_POSITIVE) {
                        sendRequest(30806);
                    } else {
                        cannotUseText.setText(R.string.hdcameras_decline_msg);
                        cannotUseText.setVisibility(View.VISIBLE);
                        updateLinkView(null);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        Intent intent;
        // The three URL cases fall through to startActivity with an ACTION_VIEW intent. Every
        // other handled case returns early.
        switch (id) {
            case R.id.button_register:
                Uri amazonId = Uri.parse(getString(R.string.hdcameras_amazon_google_create_id_url));
                intent = new Intent(Intent.ACTION_VIEW, amazonId);
                break;
            case R.id.button_forgot_the_password:
                Uri amazonPw =  Uri.parse(getString(R.string.hdcameras_amazon_google_fogot_password_url));
                intent = new Intent(Intent.ACTION_VIEW, amazonPw);
                break;
            case R.id.button_privacy_policy:
            case R.id.button_privacy_policy_new:
                Uri privacyPolicy = Uri.parse(getString(serverType.privacyPolicyUrlRes));
                intent = new Intent(Intent.ACTION_VIEW, privacyPolicy);
                break;
            case R.id.checkbox_password:
                togglePasswordVisibility();
                return;
            case R.id.layout_show_hide_pw:
            case R.id.img_show_hide_pw:
                // The icon's tag decides the next state. Hide swaps to showing the text with the
                // show icon, and the other branch masks it again. The cursor then moves to the
                // end.
                final int showHidePwIconRes = ((Integer)showHidePwIcon.getTag()).intValue();
                if (showHidePwIconRes == R.drawable.hide_pasword) {
                    passwordEdit.setTransformationMethod( HideReturnsTransformationMethod.getInstance() );
                    showHidePwIcon.setImageResource(R.drawable.show_pass);
                    showHidePwIcon.setTag(Integer.valueOf(R.drawable.show_pass));
                } else {
                    passwordEdit.setTransformationMethod( PasswordTransformationMethod.getInstance() );
                    showHidePwIcon.setImageResource(R.drawable.hide_pasword);
                    showHidePwIcon.setTag(Integer.valueOf(R.drawable.hide_pasword));
                }
                passwordEdit.setSelection(passwordEdit.getText().length());
                return;
            case R.id.button_unlink:
                showDialog(new HdcamerasDialogFactory(serverType.unlinkedDialog));
                return;
            case R.id.button_login:
                startLogin();
                return;
            default:
                return;
        }
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An in-use base number of -1 means no base is in use. Then the user-selected device is
        // kept only if it is accessible, has no local account and is listed for this server code;
        // otherwise the first base passing all three checks is selected, and if none passes, the
        // selection stays unchanged.
        int currentIndex = settingsStore.getInUseBaseNo();
        if (currentIndex == -1) {
            int userCameraNo = settingsStore.getCameraNoByVianaId(settingsStore.getUserSelectedVianaId());
            List<Integer> supportedIds = settingsStore.getCameraNosForServer(serverType.code);
            if (!networkManager.isAccessible(settingsStore.getUserSelectedVianaId())
                    || hasLocalAccount(settingsStore.getUserSelectedVianaId())
                    || !supportedIds.contains(userCameraNo)) {
                for (BaseInformation info : settingsStore.getAllBaseInfos()) {
                    int cameraNo = settingsStore.getCameraNoByVianaId(info.getBaseVianaId());
                    if (networkManager.isAccessible(info.getBaseVianaId())
                            && !hasLocalAccount(info.getBaseVianaId())
                            && supportedIds.contains(cameraNo)) {
                        settingsStore.selectCameraNo(cameraNo);
                        break;
                    }
                }
            } else {
                settingsStore.resetSelection();
            }
        }
        // アクションバー作成
        new ActionBarFactory().createActionBar(settingActivity, serverType.actionBarTitle);
        // The layout is inflated and the fields found before isProcessing, because isProcessing
        // uses rootView, accountArea, createIdText and createIdLayout.
        rootView = inflater.inflate(R.layout.hdcameras_setting_server_connection, container, false);
        serverList = getAllBaseStations();

        createIdLayout = (LinearLayout) rootView.findViewById(R.id.ll_create_id);
        selectDeviceText = (TextView) rootView.findViewById(R.id.text_select_divice);
        if (serverList.size() <= 1) {
            selectDeviceText.setVisibility(View.GONE);
        } else {
            selectDeviceText.setVisibility(View.VISIBLE);
        }
        createIdText = (TextView) rootView.findViewById(R.id.text_create_id);
        accountArea = (LinearLayout) rootView.findViewById(R.id.account_setting_area);
        cannotUseText = (TextView) rootView.findViewById(R.id.cannot_using_view);

        rootView.findViewById(R.id.button_register).setOnClickListener(this);
        privacyPolicyLink = (TextView) rootView.findViewById(R.id.button_privacy_policy_new);
        // Draws the account area before the dropdown is created.
        isProcessing();

        // Setup dropdown for server selection
        serverListAdapter = new DropdownController(
                settingActivity,
                buildServerItems(),
                new DropdownController.SelectionListener() {
                    @Override
                    public void onSelected(CameraListAdapter.ListItem item, int position) {
                        // A new choice first sends 30407 if the current device is ready, then
                        // clears userId. The listener's position indexes serverList to select the
                        // new camera number.
                        boolean deviceReady = settingsStore.isDeviceReady(settingsStore.getSelectedVianaId());
                        if (deviceReady) {
                            sendRequest(30407);
                        }
                        userId = null;
                        int baseIndex = settingsStore.getCameraNoByVianaId(serverList.get(position).getBaseVianaId());
                        settingsStore.selectCameraNo(baseIndex);
                        // A ready device goes straight to 30805. Otherwise isCurrentServerValid
                        // sends 30406, whose success response leads to 30805.
                        if (isCurrentServerValid()) {
                            sendRequest(30805);
                        }
                    }
                },
                2);
        // The dropdown is attached to the inflated view, and its selection is set to the current
        // server's row.
        serverListAdapter.setupDropdown(rootView);
        serverListAdapter.setSelectedIndex(findCurrentServerIndex());

        return rootView;
    }
}
