/*
 * Lets the user name the selected base unit and the mobile device during setup, then sends both
 * names to the unit as a chain of ApiClient requests. onCreate picks a layout by whether the
 * current state is HDCAM18_INITIAL. It then fills the form from a stored Boolean flag, or first
 * sends request 20004 and fills the form when setSettings gets the reply. Pressing OK stores the
 * cleaned names locally and sends 20012 or 20007 with the base name, or 20008 directly when the
 * base field is hidden. Each good reply in setSettings sends the next request, and the 20008 reply
 * triggers sendConfirm once, guarded by isVianaExchanged. WebSocket messages, disconnection and
 * failed top-info notices for the selected base move on to the completion or battery-check screen.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.setup;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.DataContract;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.controller.ConnectionEventHandler;
import com.zennolor.jp.apcpbdhdcam.security.controller.NetworkState;
import com.zennolor.jp.apcpbdhdcam.security.controller.PairNetworkStateAlt;
import com.zennolor.jp.apcpbdhdcam.security.camera.ScreenResult;
import com.zennolor.jp.apcpbdhdcam.security.network.ApiClient;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkJsonBuilder;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.PleaseWaitDialog;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基地局、モバイル端末名称設定画面
 */
public class HdcamerasSetNameActivity extends BaseActivity
        implements View.OnClickListener {

    private TextView setNameMessage;
    private TextView bsNameLabel;
    private EditText bsNameEdit;
    private TextView mobileNameLabel;
    private EditText mobileNameEdit;
    private Button okButton;
    /**
     * Mobile name captured when OK is pressed and read later by sendRequestSetMobileDeviceName. It
     * stays null until onClick has run.
     */
    private String mobileDeviceName;
    /**
     * Reused by the keyboard listener each time it changes the bottom margin of the button row.
     */
    private LinearLayout.LayoutParams buttonLayoutParams;

    /**
     * Set after the 20008 reply has led to sendConfirm. From then on both name requests and any
     * repeat confirm are skipped, so a late or duplicate reply cannot restart the chain.
     */
    private boolean isVianaExchanged = false;

    /**
     * Handles each HTTP reply for this screen. checkResponse first filters out a non-200 status,
     * an unparsable body and a non-zero result. Each code that passes either sends the next
     * request and returns, or breaks to the shared error path after the switch when saveResponse
     * fails. Unknown codes are ignored.
     */
    @Override
    public void setSettings(final HttpRequest data) {
        CameraLogger.logTrace("notifyWebAPICallback");
        if (checkResponse(data)) {
            return;
        }
        CameraLogger.logTrace("VIEW_KEY = " + appController.getScreenState()
                + ", data.getId() = " + data.getRequestCode());

        switch (data.getRequestCode()) {
            // The base name was accepted under either request code (20012 in the HDCAM18 flow,
            // 20007 otherwise), so the mobile name is sent next.
            case 20012:
                sendRequestSetMobileDeviceName();
                return;
            case 20007: {
                sendRequestSetMobileDeviceName();
                return;
            }
            case 20008: {
                // This guard keeps sendConfirm to a single call even if the mobile-name reply
                // arrives twice.
                if (isVianaExchanged) {
                    return;
                }
                ApiClient.getInstance().sendConfirm();
                this.isVianaExchanged = true;
                return;
            }
            case 20009: {
                // Only a 20009 reply that saveResponse stores opens the network connection. If
                // saving fails, the break leads to the error path below.
                if (ApiClient.getInstance().saveResponse(data)) {
                    NetworkController.getInstance().connect(NetworkController.ConnectMode.CONNECT_AND_REQUEST);
                    return;
                }
                break;
            }
            case 20004: {
                // レスポンスから情報取得
                dismissProgressDialog();
                if (ApiClient.getInstance().saveResponse(data)) {
                    final String selectedKey;
                    // Same key choice as onCreate: the HDCAM18 flow reads the isCamera1SetName
                    // flag and other flows read isBSSetName.
                    if (homeNavigator.getCurrentState().getResult() == ScreenResult.HDCAM18_INITIAL) {
                        selectedKey = "isCamera1SetName";
                    } else {
                        selectedKey = "isBSSetName";
                    }

                    final Boolean isBSSetName = (Boolean) appSettings.getExtra2(selectedKey);
                    CameraLogger.logTrace("isBSSetName= " + isBSSetName);
                    // A flag that is still missing after the fetch is treated as a communication
                    // error, which also sends the cancel request.
                    if (isBSSetName == null) {
                        showCommError();
                        return;
                    }
                    setViewItem2(isBSSetName);
                    return;
                }
                break;
            }
            default:
                return;
        }
        // Reached only through a break, that is when saveResponse returned false for 20009 or
        // 20004.
        CameraLogger.logErrorTrace("Response save error.");
        showCommError();
    }

    /**
     * Drops messages for any base other than the selected one by comparing device ids with
     * TextUtils.equals, which also treats two nulls as equal. Request code 30201 ends this screen:
     * the HDCAM18 flow goes to setup complete and other flows go to the battery check. All other
     * codes are ignored.
     */
    @Override
    public void applyDeviceInfo(final WebSocketMessage info) {
        CameraLogger.logTrace("notifyWebSocketCallback " + info.getDeviceId() + " request code" + info.getRequestCode());
        final String currentBaseVianaId = appSettings.getBaseNumberString(appSettings.getSelectedBaseNumber());
        CameraLogger.logTrace("notifyWebSocketCallback currentBaseVianaId" + currentBaseVianaId);
        if (!TextUtils.equals(info.getDeviceId(), currentBaseVianaId)) {
            return;
        }
        switch (info.getRequestCode()) {
            case 30201: {
                if (ConnectionEventHandler.getInstance().getCurrentState().currentStatus() == ScreenResult.HDCAM18_INITIAL) {
                    ViewManager.getInstance().setView(ScreenId.HDCAM18_SETUP_COMPLETE);
                } else {
                    ViewManager.getInstance().setView(ScreenId.HDCAMERAS_CHECK_BATTERY);
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Moves on from this screen only when the selected base has a number string. In the HDCAM18
     * flow it goes to setup complete unless the WSS network state is still CONNECTING, in which
     * case nothing happens. Other flows always go to the battery check.
     */
    @Override
    public void startPreview() {
        CameraLogger.logTrace("notifyWebSocketDisconnection");
        final String currentBaseVianaId = appSettings.getBaseNumberString(appSettings.getSelectedBaseNumber());
        CameraLogger.logTrace("notifyWebSocketDisconnection" + currentBaseVianaId);
        if (currentBaseVianaId == null) {
            return;
        }
        if (ConnectionEventHandler.getInstance().getCurrentState().currentStatus() == ScreenResult.HDCAM18_INITIAL) {
            // The cast requires the WSS state object to be a PairNetworkStateAlt; any other type
            // would throw ClassCastException here.
            final PairNetworkStateAlt wssState = (PairNetworkStateAlt) ConnectionEventHandler.getInstance()
                    .getNetworkState(NetworkState.NetworkType.WSS_NETWORK);
            if (wssState.currentStatus() == NetworkState.Status2.CONNECTING) {
                return;
            }
            ViewManager.getInstance().setView(ScreenId.HDCAM18_SETUP_COMPLETE);
        } else {
            ViewManager.getInstance().setView(ScreenId.HDCAMERAS_CHECK_BATTERY);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate so that it applies to the views inflated
        // afterwards. In the HDCAM18 flow it is skipped and the activity keeps the theme it
        // already has.
        if (ConnectionEventHandler.getInstance().getCurrentState().currentStatus() != ScreenResult.HDCAM18_INITIAL) {
            setTheme(R.style.HdcamerasTheme);
        }
        super.onCreate(savedInstanceState);
        final ActionBarFactory actionBarFactory = new ActionBarFactory();
        actionBarFactory.createActionBar(this, ActionBarFactory.ActionBarScreen.ACTION_BAR_TRANSPARENT_FOR_EDIT_TEXT);
        if (ConnectionEventHandler.getInstance().getCurrentState().currentStatus() == ScreenResult.HDCAM18_INITIAL) {
            setContentView(R.layout.hdcam18_base_unit_set_name_2);
        } else {
            setContentView(R.layout.hdcameras_base_unit_set_name_2);

        }

        setNameMessage = (TextView) findViewById(R.id.tv_set_name_massage);

        bsNameLabel = (TextView) findViewById(R.id.tv_bs_name);
        bsNameEdit = (EditText) findViewById(R.id.edit_bs_name);

        bsNameEdit.addTextChangedListener(textWatcher);
        mobileNameLabel = (TextView) findViewById(R.id.tv_mobile_name);
        mobileNameEdit = (EditText) findViewById(R.id.edit_mobile_name);
        mobileNameEdit.addTextChangedListener(textWatcher);
        okButton = (Button) findViewById(R.id.ok);
        okButton.setOnClickListener(this);
        // OK starts disabled. onInputTextChanged and setViewItem2 enable it once both fields hold
        // text.
        okButton.setEnabled(false);
        appSettings.writeInitialSettingState(2);

        // スクリーンON固定設定
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // ＢＳ設定取得判定
        final String selectedKey;
        // A null flag means the base information has not been fetched yet. Request 20004 is sent,
        // and its response fills the form through setSettings.
        if (homeNavigator.getCurrentState().getResult() == ScreenResult.HDCAM18_INITIAL) {
            selectedKey = "isCamera1SetName";
        } else {
            selectedKey = "isBSSetName";
        }
        final Boolean isBSSetName = (Boolean) appSettings.getExtra2(selectedKey);
        CameraLogger.logTrace("IsBSSetName= " + isBSSetName);
        if (isBSSetName == null) {
            // 基地局情報未取得時
            sendRequestGetBsInformation();
        } else {
            // 表示項目のセット
            setViewItem2(isBSSetName);
        }
        // Installs the layout listener that moves the OK button row when the keyboard opens or
        // closes.
        setupKeyboardListener();
    }

    /**
     * Converts density-independent pixels to whole pixels using the display density, dropping any
     * fraction. For example, at density 2.0, 5 dp gives 10 px and -7 dp gives -14 px.
     */
    private int dpToPx(final int dp) {
        final DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    /**
     * Changes only views whose layout params support margins; any other view is left as it is
     * without error.
     */
    private void setViewMargins(final View view, final int left, final int top, final int right, final int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            final ViewGroup.MarginLayoutParams p = (android.view.ViewGroup.MarginLayoutParams) view
                    .getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * Detects the soft keyboard by reading the visible window height on every global layout pass
     * of the decor view.
     */
    private void setupKeyboardListener() {
        final View decorView = this.getWindow().getDecorView();
        // キーボード表示/非表示とみなす高さの変化量
        final int keyboardThreshold = 150;

        final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect visibleFrame = new Rect();
            // Zero means nothing has been measured yet, so the first pass only records the height.
            private int previousHeight = 0;

            @Override
            public void onGlobalLayout() {
                decorView.getWindowVisibleDisplayFrame(this.visibleFrame);
                final int newHeight = this.visibleFrame.height();

                if (this.previousHeight != 0) {
                    // A drop of more than 150 px counts as the keyboard opening. For example, 1800
                    // to 1000 sets a -7 dp bottom margin. A change of 150 px or less, such as 1800
                    // to 1700, leaves the margins as they are.
                    if ((this.previousHeight > (newHeight + keyboardThreshold))) {
                        // Keyboard is shown
                        buttonLayoutParams = (LinearLayout.LayoutParams) findViewById(R.id.btn_layout)
                                .getLayoutParams();
                        buttonLayoutParams.setMargins(dpToPx(0), 0,
                                dpToPx(0), dpToPx(-7));
                        // The changed params are set back on the view so that the new margin is
                        // applied on the next layout.
                        findViewById(R.id.btn_layout)
                                .setLayoutParams(buttonLayoutParams);
                    } else if ((this.previousHeight + keyboardThreshold) < newHeight) {
                        // Keyboard is hidden
                        buttonLayoutParams = (LinearLayout.LayoutParams) findViewById(R.id.btn_layout)
                                .getLayoutParams();

                        buttonLayoutParams.setMargins(dpToPx(0), 0,
                                dpToPx(0), dpToPx(5));
                        findViewById(R.id.btn_layout)
                                .setLayoutParams(buttonLayoutParams);
                    }
                }
                // Updated on every pass, so each comparison is against the previous layout rather
                // than the first one.
                this.previousHeight = newHeight;
            }
        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    /**
     * リクエストを送信
     */
    private void sendRequestGetBsInformation() {
        // Sends 20004 with the interface-version JSON and shows the long wait dialog. The reply is
        // handled in setSettings, which calls dismissProgressDialog before reading it.
        CameraLogger.logTrace("sendRequestGetBsInformation()");

        try {
            JSONObject param = NetworkJsonBuilder.getInstance().buildInterfaceVersionJson();
            ApiClient.getInstance().sendRequest(20004, param);

            appController.showPleaseWait(PleaseWaitDialog.PleaseWaitType.COM008_PLEASE_WAIT_LONG_TIME);

        } catch (JSONException | ApiClient.ApiException e) {
            // A failure to build or send the request shows the communication error, which also
            // sends 20011.
            e.printStackTrace();
            showCommError();
        }
    }

    /**
     * 表示項目を設定する2
     *
     * @param isBsSetName 端末設定動作:true
     */
    private void setViewItem2(final Boolean isBsSetName) {
        // Fills both fields and chooses which of them stay visible. A true flag hides the
        // base-name input. A non-empty stored smartphone name hides the mobile-name input and
        // replaces the message chosen for the flag, because that message is set second.
        CameraLogger.logTrace("setViewItem()");
        final int selectedBaseNO = modelInterface.getUserSelectedBaseNumber();
        final DataContract.SettingsContract.BaseInfoTable.BaseInfo baseInfo = modelInterface.getBaseInfo(selectedBaseNO);
        final boolean isSetName;
        // A null flag is treated as false, so the base-name input stays shown.
        if (isBsSetName == null) {
            isSetName = false;
        } else {
            isSetName = isBsSetName;
        }
        CameraLogger.logTrace("isBSSetName= " + isSetName);
        final String mobileDeviceName = appSettings.getSmartphoneName(false);
        final String bsName;
        // The base's name is held in its number field; when there is no base info the field starts
        // empty.
        if (baseInfo != null) {
            bsName = baseInfo.number;
        } else {
            bsName = "";
        }

        setupTextField(bsNameEdit, bsName);
        setupDeviceNameField(mobileNameEdit, mobileDeviceName);

        if (ConnectionEventHandler.getInstance().getCurrentState().currentStatus() == ScreenResult.HDCAM18_INITIAL) {
            if (isSetName) {
                setNameMessage.setText(R.string.hdcamera_set_mobile_device_message);
                bsNameLabel.setVisibility(View.GONE);
                bsNameEdit.setVisibility(View.GONE);
            }
            if (mobileDeviceName != null && !mobileDeviceName.isEmpty()) {
                // モバイル端末名設定済みのため入力欄を非表示
                setNameMessage.setText(R.string.hdcamera_set_camera_message);
                mobileNameLabel.setVisibility(View.GONE);
                mobileNameEdit.setVisibility(View.GONE);
            }
        } else {
            if (isSetName) {
                setNameMessage.setText(R.string.hdcameras_set_mobile_name_message);
                bsNameLabel.setVisibility(View.GONE);
                bsNameEdit.setVisibility(View.GONE);
                // The non-HDCAM18 layout also has a layout_bs_name container, which is hidden
                // together with its contents.
                this.findViewById(R.id.layout_bs_name).setVisibility(View.GONE);
            }

            if (mobileDeviceName != null && !mobileDeviceName.isEmpty()) {
                // モバイル端末名設定済みのため入力欄を非表示
                setNameMessage.setText(R.string.hdcameras_set_access_point_name_message);
                mobileNameLabel.setVisibility(View.GONE);
                mobileNameEdit.setVisibility(View.GONE);
                final View relativeLayout3 = this.findViewById(R.id.layout_bs_name);
                // Removes the container's margins when the mobile-name input is hidden.
                setViewMargins(relativeLayout3, 0, 0, 0, 0);
            }
        }

        // Enables OK only when both fields already have text, whether they are shown or hidden.
        // This method never disables the button.
        if (bsNameEdit.getText().length() > 0
                && mobileNameEdit.getText().length() > 0) {
            okButton.setEnabled(true);
        }

        // コントロールを表示
        this.findViewById(R.id.set_name_contents).setVisibility(View.VISIBLE);
        this.findViewById(R.id.ok).setVisibility(View.VISIBLE);
    }

    /**
     * 取得したレスポンスが今の画面に合っているかを判定する
     *
     * @param data response data
     * @return true :一致しない場合<br>
     * false:一致する場合
     */
    private boolean checkResponse(final HttpRequest data) {
        // Returns true when the caller must stop. An HTTP status other than 200, or a body that
        // does not parse, shows the communication error. A missing result field counts as 2, so it
        // fails the same way as any non-zero result.
        CameraLogger.logTrace("checkResponse");

        final JSONObject json = data.parseResponseJson();
        // Error check
        if ((data.getStatusCode() != 200)
                || (json == null)) {
            CameraLogger.logErrorTrace("checkResponse error. HTTP Status:" + data.getStatusCode());
            CameraLogger.logTrace("checkResponse error. JSON:" + json);
            showCommError();
            return true;
        }
        final int code = json.optInt("result", 2);

        switch (code) {
            case 0:
                break;
            default:
                CameraLogger.logTrace("data.getId() = " + data.getRequestCode());
                // For every request except 20009, a non-zero result ends in the communication
                // error.
                if (data.getRequestCode() != 20009) {
                    showCommError();
                    CameraLogger.logErrorTrace("Error. RequestCode:" + data.getRequestCode() + " ResultCode:" + code);
                    return true;
                }
                // A failed 20009 instead clears the initial setting info and returns to the first
                // search screen of the current flow.
                dismissProgressDialog();
                CameraSettings.getInstance().clearInitialSettingInfo();
                if (ConnectionEventHandler.getInstance().getCurrentState().currentStatus() == ScreenResult.HDCAM18_INITIAL) {
                    appController.setView(ScreenId.HDCAM18_SEARCH_FIRST);
                } else {
                    appController.setView(ScreenId.BASE_SEARCH_FIRST);
                }
                return true;
        }
        return false;
    }

    @Override
    protected void onInputTextChanged(final Editable editable) {
        CameraLogger.logTrace("onDecideInput");
        boolean enabled = (editable != null) && (bsNameEdit.getText().length() > 0)
                && (mobileNameEdit.getText().length() > 0);
        okButton.setEnabled(enabled);
    }

    /**
     * 基地局名を設定
     */
    private void sendRequestSetBaseStationName2(final String baseStationName) {
        CameraLogger.logTrace("sendRequestSetBaseStationName()");
        if (isVianaExchanged) {
            CameraLogger.logTrace("exchanged viana info.");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", baseStationName);
            if (ConnectionEventHandler.getInstance().getCurrentState().currentStatus() == ScreenResult.HDCAM18_INITIAL) {
                ApiClient.getInstance().sendRequest(20012, jsonObject);
            } else {
                ApiClient.getInstance().sendRequest(20007, jsonObject);
            }
        } catch (JSONException | ApiClient.ApiException e) {
            e.printStackTrace();
        }
    }

    /**
     * モバイル端末名を設定
     */
    private void sendRequestSetMobileDeviceName() {
        CameraLogger.logTrace("sendRequestSetMobileDeviceName()");
        if (isVianaExchanged) {
            CameraLogger.logTrace("exchanged viana info.");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            // Reads the field rather than a parameter, so onClick must set it before this request
            // is sent.
            jsonObject.put("name", mobileDeviceName);
            // The reply is handled in setSettings, where it leads to sendConfirm.
            ApiClient.getInstance().sendRequest(20008, jsonObject);
        } catch (JSONException | ApiClient.ApiException e) {
            e.printStackTrace();
        }
    }

    /**
     * 設定キャンセル
     */
    private void sendRequestCancel() {
        // Sends 20011 with no body; a send failure is only printed.
        try {
            ApiClient.getInstance().sendRequest(20011, (JSONObject) null);
        } catch (ApiClient.ApiException e) {
            e.printStackTrace();
        }
    }

    /**
     * 本画面をOnUserLeaveHintから処理すべき画面かを判定する
     *
     * @return 処理すべき画面場合 : true<br>
     * それ以外 : false
     */
    private boolean isMatchThisActivity() {
        CameraLogger.logTrace("isMatchThisActivity");
        // True only while the app's screen state is BASE_SET_NAME.
        return (appController.getScreenState() == ScreenId.BASE_SET_NAME);
    }

    /**
     * ネットワークエラーを表示させる
     */
    private void showCommError() {
        // Sends the cancel request before the error is shown, so every error path that uses this
        // method also sends 20011.
        sendRequestCancel();
        appController.showInitialCommError();
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(final View view) {
        CameraLogger.logTrace("onClick");
        // Only the OK button is handled; clicks on any other view do nothing.
        switch (view.getId()) {
            case R.id.ok: {
                // Dialog表示
                appController.showPleaseWait(PleaseWaitDialog.PleaseWaitType.COM008_PLEASE_WAIT_LONG_TIME);
                // 基地局情報取得
                final int selectedBaseNO = modelInterface.getUserSelectedBaseNumber();
                final DataContract.SettingsContract.BaseInfoTable.BaseInfo baseInfo = modelInterface.getBaseInfo(selectedBaseNO);
                // 入力された値を取得
                String baseStationName = bsNameEdit.getText().toString().replace("\n", "");
                baseStationName = truncateUtf8(baseStationName, 40);
                String mobileDeviceName = "";
                if (mobileNameEdit.getText() != null) {
                    mobileDeviceName = mobileNameEdit.getText().toString();
                }
                // An empty mobile name falls back to the device model from Build.MODEL.
                if (mobileDeviceName.length() == 0) {
                    mobileDeviceName = Build.MODEL;
                }
                mobileDeviceName = truncateUtf8(mobileDeviceName, 40);
                // Local storage is updated only when base info exists. The base name is written
                // only while its field is visible, so a hidden field never overwrites the stored
                // name.
                if (baseInfo != null) {
                    if (bsNameEdit.getVisibility() == View.VISIBLE) {
                        // 基地局情報更新
                        baseInfo.number = baseStationName;
                    }
                    modelInterface.setBaseInfo(baseInfo, selectedBaseNO);
                    appSettings.setSmartphoneName(mobileDeviceName);
                }
                // Stored in the field for sendRequestSetMobileDeviceName, which runs either right
                // away or after the base-name reply.
                this.mobileDeviceName = mobileDeviceName;

                // 基地局名を設定
                if (bsNameEdit.getVisibility() == View.VISIBLE) {
                    sendRequestSetBaseStationName2(baseStationName);
                } else {
                    // モバイル端末名を設定
                    sendRequestSetMobileDeviceName();
                }
                break;
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onKeyUp(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        CameraLogger.logTrace("onKeyUp");
        /* KeyEvent.KEYCODE_BACK: BackKey押下時 */
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The Back key is consumed, so it does nothing on this screen.
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard and clears focus for the focused view. The checks skip this when no
        // view has focus or the view has no window token.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (null != inputMethodManager) {
                inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
            getCurrentFocus().clearFocus();
        }
    }

    /**
     * ホームボタンが押された場合に呼び出される
     */
    @Override
    protected void onUserLeaveHint() {
        CameraLogger.logTrace("onUserLeaveHint");
        // On Home during BASE_SET_NAME, when getBaseInfoCount(true) is above 1, setup is
        // cancelled, the setting info is cleared and the initial tab is selected, and the base
        // class is told not to finish the activity. In every other case it is told to finish the
        // activity.
        if (isMatchThisActivity()) { // 処理対象のActivityの場合
            if (ModelInterface.getInstance().getBaseInfoCount(true) > 1) {
                CameraLogger.logTrace("onUserLeaveHint : Match Activity.");
                sendRequestCancel();
                CameraSettings.getInstance().clearInitialSettingInfo();
                appController.selectTab(UiEvent.INITIAL_SELECT);
                // 自分でActivityを終了しない
                setLeaveState(false);
            } else {
                CameraLogger.logTrace("onUserLeaveHint : Unmatch Activity.");
                // 自分でActivityを終了させる
                setLeaveState(true);
            }
        } else {
            CameraLogger.logTrace("onUserLeaveHint : Unmatch Activity.");
            setLeaveState(true);
        }
        super.onUserLeaveHint();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Calls shrinkButtonText on OK whenever window focus changes, whether it is gained or
        // lost.
        appController.shrinkButtonText(okButton);
    }

    @Override
    public void showTip(final String vianaId) {
        // Moves on from this screen when the id matches the selected base: setup complete in the
        // HDCAM18 flow and the battery check otherwise. Other ids are ignored.
        CameraLogger.logTrace("notifyFailedGetTopInfo()");
        final String currentVianaId = appSettings.getBaseNumberString(appSettings.getSelectedBaseNumber());
        CameraLogger.logTrace("notifyFailedGetTopInfo" + currentVianaId);
        if (!TextUtils.equals(vianaId, currentVianaId)) {
            return;
        }
        if (ConnectionEventHandler.getInstance().getCurrentState().currentStatus() == ScreenResult.HDCAM18_INITIAL) {
            ViewManager.getInstance().setView(ScreenId.HDCAM18_SETUP_COMPLETE);
        } else {
            ViewManager.getInstance().setView(ScreenId.HDCAMERAS_CHECK_BATTERY);
        }
    }

    @Override
    public void verifyLink() {
    }


    @Override
    public void onGeofenceToggled() {
        // not implemented
    }

    @Override
    public void onGeofenceEditClicked() {
        // not implemented
    }

    @Override
    public void onTemperatureHelpClick() {
        // not implemented
    }
}
