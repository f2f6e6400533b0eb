/*
 * Shows and edits a camera's remaining video settings: WDR and HLS switches, an anti-flicker
 * frequency choice, a locally stored bit-rate display toggle, and links to the upside-down and
 * time-stamp pages. A camera change stores a Properties request in AppSession's pendingRequest,
 * sends a UiEvent through messageLogger and shows a loading dialog. Replies come back through
 * onNetworkResult. Codes 100009, 100010 and 100014 trigger a fresh profile fetch, and 100011
 * stores the parsed profile in settingsStore and redraws the page. Switch images and the
 * anti-flicker label are read from settingsStore.cameraProfileResult, while the bit-rate toggle
 * flips stationRecord and saves it through appSettings with no request built here.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.setting;

import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.ExtDeviceInfoTable.ExtDeviceInfoEntry;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.AppSession;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.dialog.HdcamDialogFragment;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.Properties;

public class OtherSettingsFragment extends BaseHdcamSettingFragment {

    //----------------------------------------------
    // Instance Parameters
    //----------------------------------------------
    private ExtDeviceInfoEntry stationRecord;
    private TextView antiFlickerText;
    private ImageView wdrSwitch, hlsSwitch, bitRateButton;
    /**
     * Holds the most recently shown dialog; onClick(DialogInterface) reads its id and selection.
     */
    private HdcamDialogFragment antiFlickerDialog;
    /**
     * Filled by initAntiFlickerOptions; index 0 matches a profile freq of "1" and index 1 matches
     * any other value.
     */
    private String[] antiFlickerOptions;

    //----------------------------------------------
    // Constructor Methods
    //----------------------------------------------
    public static OtherSettingsFragment newInstance() {
        return new OtherSettingsFragment();
    }

    //----------------------------------------------
    // Private Methods
    //----------------------------------------------
    private Properties buildToggleRequest(int id) {
        // The new value is the inverse of the cached profile value: "1" becomes "0", and anything
        // else, including a missing key, becomes "1". For example, wdr "1" yields wdr=0, apply=1,
        // action=UpdateProfile. The cached profile must not be null.
        Properties p = settingsStore.cameraProfileResult;
        Properties r = new Properties();
        String key = "";

        switch (id) {
            case R.id.other_setting_switch_hls:
                key = "hls";
                break;
            case R.id.other_setting_switch_wdr:
                key = "wdr";
                break;
        }

        r.setProperty(key, "1".equals(p.getProperty(key)) ? "0" : "1");
        r.setProperty("apply", "1");
        r.setProperty("action", "UpdateProfile");

        return r;
    }

    private void showVideoDialog(int dialogId, int currentIndex) {
        // A new dialog is built on each call, so the field always refers to the one most recently
        // shown.
        this.antiFlickerDialog = new HdcamDialogFragment();
        this.antiFlickerDialog.setDialogId(dialogId);

        // Only dialog 1016 gets list items; 1017 and 1034 are shown with none and selected index
        // 0.
        switch (dialogId) {
            case 1016:
                this.antiFlickerDialog.setItems(this.antiFlickerOptions);
                break;
        }

        this.antiFlickerDialog.setSelectedIndex(currentIndex);
        this.antiFlickerDialog.show(getFragmentManager(), "VideoSettingDialog");
    }

    /**
     * The caller must set pendingRequest first. The loading dialog is shown only if it is not
     * already up, so back-to-back dispatches do not stack dialogs.
     */
    private void dispatchEvent(UiEvent eventId) {
        messageLogger.sendEvent(eventId);
        if (!isLoadingDialogShown()) {
            showLoadingDialog();
        }
    }

    private Properties buildAntiFlickerRequest(int selectedIndex) {
        Properties params = new Properties();
        String freq;

        // Index 0 maps to freq "1" and index 1 to "0", mirroring getAntiFlickerIndex.
        if (selectedIndex == 0) {
            freq = "1";
            params.setProperty("antiflicker", "1");
        } else {
            freq = "0";
            params.setProperty("antiflicker", "1");
        }

        params.setProperty("freq", freq);
        params.setProperty("action", "set");
        return params;
    }

    private void refreshViews() {
        // Runs after a profile reply, so the loading dialog opened by dispatchEvent is closed
        // here.
        dismissLoadingDialog();
        refreshSwitches();
        this.antiFlickerText.setText(this.antiFlickerOptions[getAntiFlickerIndex()]);
    }

    private int getAntiFlickerIndex() {
        int index;
        Properties profile = this.settingsStore.cameraProfileResult;
        // Any freq other than "1", including a missing one, gives 1, so the result always indexes
        // the two-element options array.
        index = "1".equals(profile.getProperty("freq")) ? 0 : 1;
        return index;
    }

    private void refreshSwitches() {
        Properties profiles = this.settingsStore.cameraProfileResult;

        // Only the exact string "1" shows the on image; a missing or other value shows off.
        if ("1".equals(profiles.getProperty("wdr"))) {
            this.wdrSwitch.setImageResource(R.drawable.hdcam_bt_on);
        } else {
            this.wdrSwitch.setImageResource(R.drawable.hdcam_bt_off);
        }

        if ("1".equals(profiles.getProperty("hls"))) {
            this.hlsSwitch.setImageResource(R.drawable.hdcam_bt_on);
        } else {
            this.hlsSwitch.setImageResource(R.drawable.hdcam_bt_off);
        }
    }

    private void refreshBitRateButton() {
        // Only 0 shows off; any other value shows on. stationRecord must already be loaded.
        if (0 == this.stationRecord.bitrateDisplay) {
            this.bitRateButton.setImageResource(R.drawable.hdcam_bt_off);
        } else {
            this.bitRateButton.setImageResource(R.drawable.hdcam_bt_on);
        }
    }

    //----------------------------------------------
    // Overridden Methods
    //----------------------------------------------
    @Override
    public void onNetworkResult(HttpRequest request) {
        // Only replies whose URL matches are handled here; every reply still reaches super below.
        if (request.matchesUrl("hdcam_brickcom")) {
            int resultCode = request.getRequestCode();

            switch (resultCode) {
                case 100009:
                case 100010:
                case 100014:
                    // After these results the profile is fetched again, so the page shows what the
                    // camera reports.
                    requestProfile();
                    break;

                case 100011:
                    // The profile is stored before refreshViews, which reads it back from
                    // settingsStore.
                    settingsStore.setProfile(request.parseResponseProperties());
                    refreshViews();
                    break;
            }
        }

        super.onNetworkResult(request);
    }

    @Override
    public HNC800HdcamSettingActivity.SettingPage getSettingType() {
        return HNC800HdcamSettingActivity.SettingPage.VIDEO_SETTING;
    }


    /**
     * Must run before refreshViews or the 1016 dialog, since both index into this array.
     */
    private void initAntiFlickerOptions() {
        this.antiFlickerOptions = new String[2];
        this.antiFlickerOptions[0] = getString(R.string.hdcam_anti_flicker_50_hz);
        this.antiFlickerOptions[1] = getString(R.string.hdcam_anti_flicker_60_hz);
    }

    private void requestProfile() {
        Properties p = new Properties();
        p.setProperty("action", "get");
        // Replaces any pending request; dispatchEvent then sends the event that carries it.
        AppSession.getInstance().pendingRequest = p;
        dispatchEvent(UiEvent.HDCAM_VIDEO_SETTING_GET_CAM_PROFILE);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the 1016 dialog produces a request; the help dialogs fall through to super alone.
        if (this.antiFlickerDialog.getDialogId() == 1016) {
            // フリッカー許可選択ダイアログのボタンをクリックした時の処理
            AppSession.getInstance().pendingRequest = buildAntiFlickerRequest(this.antiFlickerDialog.getSelectedIndex());
            dispatchEvent(UiEvent.HDCAM_VIDEO_SETTING_ANTI_FLICKER);
        }
        super.onClick(dialog, which);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 上下反転設定画面へ遷移
            case R.id.other_setting_upside_down:
                switchScreen(HNC800HdcamSettingActivity.SettingPage.VIDEO_UPSIDE_DOWN);
                break;

            // タイムスタンプ設定画面へ遷移
            case R.id.other_setting_time_stamp_layout:
                switchScreen(HNC800HdcamSettingActivity.SettingPage.TIME_STAMP);
                break;

            // フリッカー許可設定
            case R.id.other_setting_anti_flicker_layout:
                showVideoDialog(1016, getAntiFlickerIndex());
                break;

            case R.id.other_setting_wdr_help_button:
                showVideoDialog(1017, 0);
                break;

            case R.id.other_setting_hls_help_button:
                showVideoDialog(1034, 0);
                break;

            case R.id.other_setting_switch_hls:
            case R.id.other_setting_switch_wdr:
                // Both switches share one event; buildToggleRequest picks the wdr or hls key from
                // the view id.
                AppSession.getInstance().pendingRequest = buildToggleRequest(v.getId());
                dispatchEvent(UiEvent.HDCAM_VIDEO_SETTING_WDR_HLS);
                break;

            case R.id.bit_late_button:
                // Toggles between 0 and 1; any nonzero value becomes 0.
                if (0 == this.stationRecord.bitrateDisplay) {
                    this.stationRecord.bitrateDisplay = 1;
                } else {
                    this.stationRecord.bitrateDisplay = 0;
                }
                // The record is saved before the image is redrawn, so a redraw always matches the
                // stored value.
                this.appSettings.saveStationRecord(this.stationRecord);
                refreshBitRateButton();
                break;
        }

        super.onClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.hnc800_hdcam_video_setting_other_settings, container, false);
        v.findViewById(R.id.other_setting_upside_down).setOnClickListener(this);
        v.findViewById(R.id.other_setting_time_stamp_layout).setOnClickListener(this);
        v.findViewById(R.id.other_setting_anti_flicker_layout).setOnClickListener(this);

        // The anti-flicker row is hidden right after its listener is attached, so its dialog
        // cannot be opened from this layout.
        v.findViewById(R.id.other_setting_anti_flicker_layout).setVisibility(View.GONE);
        v.findViewById(R.id.anti_flicker_under_line).setVisibility(View.GONE);

        v.findViewById(R.id.other_setting_wdr_help_button).setOnClickListener(this);
        v.findViewById(R.id.other_setting_hls_help_button).setOnClickListener(this);

        this.antiFlickerText = (TextView) v.findViewById(R.id.other_setting_anti_flicker_tv);
        this.wdrSwitch = (ImageView) v.findViewById(R.id.other_setting_switch_wdr);
        this.wdrSwitch.setOnClickListener(this);
        this.hlsSwitch = (ImageView) v.findViewById(R.id.other_setting_switch_hls);
        this.hlsSwitch.setOnClickListener(this);

        // HDカメラ用ビットレート設定ボタンの追加
        this.bitRateButton = (ImageView)v.findViewById(R.id.bit_late_button);
        this.bitRateButton.setOnClickListener(this);

        // The options must exist before requestProfile, whose reply redraws the anti-flicker label
        // from them.
        initAntiFlickerOptions();
        requestProfile();

        activity.showVideoOtherSettings();

        // 設定値の取得
        int stationIndex = appSettings.getSelectedHdcamId();
        // Looked up by the selected camera id; refreshBitRateButton and the bit-rate click need
        // this record to be non-null.
        this.stationRecord = appSettings.getHdcamRecord(stationIndex);

        // ビットレート設定ボタンの設定表示
        refreshBitRateButton();

        return v;
    }
}
