/*
 * Lists the registered HD cameras (device kind 1) so the user can pick one to deregister, connects
 * and logs in to it, sends deregistration request 10007, and turns the outcome into dialogs and
 * screen changes. A tap in onItemClick, or connectFromSetting when the screen was opened from
 * settings, fills the shared selectedCamera and deviceName fields. A positive answer on
 * confirmation dialog 1042 or 1043 starts the connection. A successful login reported to
 * notifyConnectionResult sends the request, and setSettings reads the reply. handleDialogResult,
 * reached from dialog clicks and the back key, decides what follows, keyed on the ID of the
 * inherited dialogFragment.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.camera.hdcam;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.ExtDeviceInfoTable.ExtDeviceInfoEntry;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityExtDeviceInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.network.ApiClient;
import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.HdcamConnectBaseActivity.HdcamNotifyCode;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.camera.CameraListAdapter;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.camera.CameraListAdapter.CameraItem;
import com.zennolor.jp.apcpbdhdcam.security.view.dialog.CameraDialogFragment;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief HD camera deregistration camera select activity.
 */
public class HdcamDeregistrationSelectActivity extends HdcamCameraBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /* camera list view */
    private ListView listView;
    /* camera select adapter */
    private DeregistrationSelectAdapter cameraAdapter;
    /* camera item */
    private CameraItem selectedCamera;
    /* device name */
    private String deviceName;

    /**
     * Show the dialog with the given ID for the selected device.
     *
     * @param id dialog ID
     */
    private void showDeviceDialog(int id) {
        // deviceName must already be set by onItemClick or connectFromSetting, because it is
        // passed to the dialog as its "deviceName" argument.
        refreshAll();
        Bundle bundle = new Bundle();
        bundle.putString("deviceName", deviceName);
        // A new fragment replaces the inherited dialogFragment field, so handleDialogResult and
        // onKey later read this dialog's ID.
        dialogFragment = CameraDialogFragment.newInstance();
        dialogFragment.setArguments(bundle);
        dialogFragment.setDialogId(id);
        dialogFragment.show(getFragmentManager(), "dialog" + id);
    }

    /**
     * Select the camera stored under "deviceNo" and start the connection.
     */
    private void connectFromSetting() {
        int deviceNumber = (int)appSettings.getValue("deviceNo");
        // Every kind-1 record is scanned and the last one whose number matches wins; a camera
        // named Porch gives the deviceName [Porch].
        for(ExtDeviceInfoEntry device : getRegisteredCameras()){
            if(device.deviceNo == deviceNumber) {
                selectedCamera = CameraListAdapter.createFromRecord(device, false, true);
                deviceName = "[" + selectedCamera.getName() + "]";
            }
        }

        // The number is stored under "getNumber", which HdcamLoginActivity.shouldCheckAutoLogin
        // reads back to choose the auto-login default.
        appSettings.putValue("getNumber", selectedCamera.getNumber());
        /* Decide on the connection state. */
        if (networkManager.isInsideHome(selectedCamera.getNumber()) == true) {
            /* Request the connection to the camera's IP address. */
            ApiClient.getInstance().requestConnection(selectedCamera.getIpAddress());
        }
        // Unlike a list tap, this path shows no 1042/1043 confirmation and connects straight away.
        startHdcamConnection(selectedCamera.getNumber());
    }
    
    /**
     * Check the existence of a registered base.
     *
     * @return true if at least one base is registered
     */
    private boolean hasBaseRegistered() {
        /* Check the base registration number. */
        final int baseNum = modelInterface.getBaseInfoCount(true);
        // getBaseInfoCount(true) is read as a count: 1 or more gives true, and 0 or a negative
        // value gives false.
        if (baseNum > 0) {
            return true;
        }
        return false;
    }
    
    /**
     * Send the deregistration request.
     */
    private void requestDeregistration() {
        // Dialog 1 is shown only when send returns without throwing; an ApiException means no
        // reply is coming, so 1040 is shown at once.
        try {
            // Only the send happens here. The reply arrives in setSettings under the same
            // request code, 10007, and only that reply decides between dialogs 1041 and 1040.
            ApiClient.getInstance().send(10007, null);
            showDialogId(1);
        } catch (ApiClient.ApiException ex) {
            showDialogId(1040);
        }
    }
    
    /**
     * Update the camera number and clear the connection state.
     */
    private void onDeregistered() {
        // This is shared by the JSON success path in setSettings and the positive button of dialog
        // 1040; both then show 1041.
        appSettings.setCameraNumber(selectedCamera.getNumber());
        appSettings.clearConnectionState();
    }
    
    /**
     * Reload the camera list.
     */
    private void refreshCameraList() {
        // This replaces the adapter's items with a fresh database query; it is used after dialog
        // 1041 while cameras or a hub remain.
        cameraAdapter.setItems(getRegisteredCameras());
    }
    
    /**
     * @return Records of HD camera stored in the database.
     */
    private List<ExtDeviceInfoEntry> getRegisteredCameras() {
        // Only records with device kind 1 are returned, and the list filled in onCreate comes from
        // the same query.
        return SecurityExtDeviceInfoUtility.getSecurityExtDeviceInfoListByDeviceKind(
                getContentResolver(), 1,
                false);
    }

    /**
     * Go to the appropriate top screen.
     */
    private void backToTop() {
        // A registered base takes priority, then remaining cameras; with neither, the initial flag
        // is set before going to the initial select screen.
        UiEvent event;
        if (hasBaseRegistered()) {
            event = UiEvent.START_HOMESECURITY_TOP;
        } else if (appSettings.hasCameras()) {
            event = UiEvent.START_CAMERA_SELECT_TOP;
        } else {
            modelInterface.setInitial(true);
            event = UiEvent.INITIAL_SELECT;
        }
        appController.selectTab(event);
    }
    
    /**
     * Dialog results handling.
     *
     * @param which Dialog operation results
     */
    private void handleDialogResult(int which) {
        // The switch uses the ID of the dialog held last in dialogFragment, so a button result
        // always applies to the most recently shown dialog.
        switch (dialogFragment.getDialogId()) {
            case 1040:
                // These two resets run for every button of 1040, before the button is checked.
                appSettings.clearConnectionState();
                appController.resetInitialization();

                if (DialogInterface.BUTTON_NEGATIVE == which) {
                    /* Back to the previous screen. */
                    UiEvent target;
                    // With no base the user returns to camera select, otherwise to the home
                    // security top; here, unlike backToTop, remaining cameras are not checked.
                    if (!hasBaseRegistered()) {
                        target = UiEvent.START_CAMERA_SELECT_TOP;
                    } else {
                        target = UiEvent.START_HOMESECURITY_TOP;
                    }
                    appController.selectTab(target);
                    return;
                }
                // The positive button on 1040 is treated like a successful deregistration; any
                // other button only gets the resets above.
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    onDeregistered();
                    showDialogId(1041);
                }
                break;
            case 1041:
                // While any camera or hub is left, the list is reloaded and the screen stays;
                // otherwise the temperature unit setting is overwritten and the app leaves for a
                // top screen.
                if (appSettings.hasCameras()
                        || appSettings.isHubRegistered()) {
                    refreshCameraList();
                    break;
                }
                // Each of the three exceptions is only printed, so backToTop still runs when the
                // setting write fails.
                try {
                    Context context = ModelInterface.getInstance().getAppContext();
                    SecuritySettingUtility.setString(context.getContentResolver(),
                            "hdcam_temperature_unit", "");
                } catch (SQLiteException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                backToTop();
                break;
            // 1042 and 1043 are the confirmations that onItemClick shows for inside-home and
            // outside-home cameras; only the positive button starts the connection, and both are
            // handled the same way.
            case 1042:
                if (which != DialogInterface.BUTTON_POSITIVE) {
                    break;
                }
                startHdcamConnection(selectedCamera.getNumber());
                break;
            case 1043:
                if (which != DialogInterface.BUTTON_POSITIVE) {
                    break;
                }
                startHdcamConnection(selectedCamera.getNumber());
                break;
            default:
                break;
        }
    }


    /**
     * Handles the connection result.
     *
     * @param uiEvent uiEvent
     * @param errFactor error factor
     */
    @Override
    public void updateCounter(int uiEvent, int errFactor) {

        CameraLogger.logInfo("result =" + uiEvent + " errFactor=" + errFactor);
        // In connection mode 1 every event is consumed here. Types 0 and 4 act only when the
        // after-disconnect flag is true, and other types go to the base class.
        if (networkManager.getConnectionMode() == 1) {
            int networkType = networkManager.getConnectionType();
            if (networkType == 0 || networkType == 4) {
                /* Receives event of Viana registration or connection. */
                Boolean afterDisconnectingConnect = (Boolean)appSettings.getValue("HdcamIsAfterDisconnectingConnect");
                if (afterDisconnectingConnect != null && afterDisconnectingConnect) {
                    // The flag is cleared before navigating, so a repeated event does not open the
                    // Viana connect screen a second time.
                    appSettings.putValue("HdcamIsAfterDisconnectingConnect", false);
                    CameraLogger.logInfo("Outside house connection start.");
                    appController.selectTab(UiEvent.HDCAM_VIANA_CONNECT);
                }
                return;
            } else {
                super.updateCounter(uiEvent, errFactor);
            }
            return;
        }
        // -1 tears the connection down and shows 1040. -2 is only logged and then takes the same
        // navigation as any other value below.
        if (uiEvent == -1) {
            appSettings.clearConnectionState();
            resetHdcamConnection();
            showDialogId(1040);
            return;
        }
        if (uiEvent == -2) {
            CameraLogger.logInfo("Disconnect failure.");
        }
        // Connection type 2 returns to the HD camera select tab; every other type navigates back
        // one screen.
        if (networkManager.getConnectionType() != 2) {
            appController.navigateBack();

        } else {
            appController.selectTab(UiEvent.HDCAM_HD_CAMERA_SELECT);
        }
    }

    /**
     * @param request http request
     */
    @Override
    public void setSettings(HttpRequest request) {
        // The base class handles the request first. For reply 10007 the connection is cleared
        // before parsing, so even a null body leaves no camera connected.
        super.setSettings(request);
        try {
            switch (request.getRequestCode()) {
                case 10007:
                    appSettings.clearConnectionState();
                    resetHdcamConnection();
                    JSONObject json = request.parseResponseJson();
                    if (json == null) {
                        showDialogId(1040);
                        return;
                    }
                    // result:0 success
                    if (json.getInt("result") == 0) {
                        onDeregistered();
                        showDialogId(1041);
                    } else {
                        showDialogId(1040);
                    }
                    break;
                default:
                    CameraLogger.logErrorTrace("Invalid case.");
                    break;
            }
        } catch (JSONException e) {
            refreshAll();
            e.printStackTrace();
        }
    }
    
    /**
     * The connection processing result.
     *
     * @param notifyCode notification code
     */
    @Override
    protected void notifyConnectionResult(HdcamNotifyCode notifyCode) {
        super.notifyConnectionResult(notifyCode);

        // Deregistration is sent only after a login success, plain or automatic; every other code
        // leads to an error dialog, navigation, a refresh, or nothing.
        switch (notifyCode) {
            case SUCCESS_AUTO_LOGIN:
            case SUCCESS_LOGIN:
                requestDeregistration();
                break;
            case ERROR_AUTO_LOGIN_NOT_ALLOWING_RETRY:
                break;
            case ERROR_DEREGISTERED_BY_OTHER:
                // There is no break here, so ERROR_DEREGISTERED_BY_OTHER also shows 1040, with an
                // extra refreshAll compared with ERROR_UPNP.
                refreshAll();
            case ERROR_UPNP:
                showDialogId(1040);
                break;
            case ERROR_DIGEST_AUTH_MAX_REGISTERED:
                refreshAll();
                showDialogId(1045);
                break;
            case ERROR_LOGIN_FAILD:
            case ERROR_OTHER:
                refreshAll();
                // The notify code is written into the message of common error dialog 32, so the
                // log text names which failure occurred.
                appController.showCommonErrorDialog(32, "HD Camera connect error. ErrorCode=" + notifyCode);
                break;
            case ERROR_BACK_TO_THE_TOP:
                backToTop();
                break;
            default:
                refreshAll();
                break;
        }
    }

    @Override
    public void setVisibleFlag(boolean visibleFlag) {
        // A false flag never reaches the base class; dialog 1039 is shown instead, while true is
        // passed through.
        if (!visibleFlag) {
            showDialogId(1039);
        } else {
            super.setVisibleFlag(visibleFlag);
        }
    }

    /**
     * Show the dialog with the given ID.
     *
     * @param id dialog ID
     */
    @Override
    public void showDialogId(int id) {
        // Every dialog shown through this class, including those from the base class via this
        // override, is preceded by refreshAll.
        refreshAll();
        super.showDialogId(id);
    }

    /**
     * DialogInterface.OnClickListener().
     * @param dialog dialog
     * @param which  button selection result
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        handleDialogResult(which);
	}


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setSetupSubTitle();
		setActionBarTitle(R.string.hdcam_remove_hd_camera);
		setActionBarSubTitle(R.string.hdcam_hd_camera);

		/* camera select view. */
		setContentView(R.layout.hdcameras_setting_deregistration_select_activity);

		/* List of cameras. */
		listView = (ListView)findViewById(R.id.list_view_de_registration_select);
		/* Set adapter */
		cameraAdapter = new DeregistrationSelectAdapter(this, getRegisteredCameras());
		// The items are sorted only once, when the list is first built.
		cameraAdapter.sortItems();
		listView.setAdapter(cameraAdapter);
		listView.setOnItemClickListener(this);

		// When opened from settings, the view key and screen are switched and the camera saved
		// under "deviceNo" is connected without waiting for a tap.
		if (appController.getScreenState() == ScreenId.HDCAM_DEREGISTRATION_FROM_SETTING) {
            appController.setViewKey(ScreenId.HDCAM_DEREGISTRATION);
			appController.setScreen(ScreenId.CAMERA_SELECT);
            connectFromSetting();
        }
	}

	/**
	 * To handle the click of the camera selection list.
	 *
	 * @param parent  AdapterView
	 * @param view    View
	 * @param position index
	 * @param id      id
	 */
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
		if (!allowQuickAction()) {
			return;
		}
        
        /* HD camera information acquisition. */
        selectedCamera = cameraAdapter.getItemAt(position);
        deviceName = "[" + selectedCamera.getName() + "]";
        // A row numbered -1 is ignored, although selectedCamera and deviceName have already been
        // overwritten.
        if (selectedCamera.getNumber() == -1) {
            return;
        }
        // The record is fetched again by MAC address, and only this record's baseNumber decides
        // the hub case.
        ExtDeviceInfoEntry hdCamera = SecurityExtDeviceInfoUtility.getSecurityExtDeviceInfoByMacAddress(
                getContentResolver(),
                selectedCamera.getMacAddress());
        if (hdCamera == null) {
            /* HD camera has not been registered. */
            CameraLogger.logTrace("onItemClick HD camera is not registered.");
            return;
        }
        // Any baseNumber other than -1 shows dialog 1064, and no connection is made.
        if (hdCamera.baseNumber != -1) {
            CameraLogger.logTrace("onItemClick Integrate Hub.");
            showDialogId(1064);
            return;
        }

        int id2;
        // Both branches save "getNumber". Inside the home, the IP connection is also requested
        // before dialog 1042 appears; outside, only dialog 1043 is shown.
        if (networkManager.isInsideHome(selectedCamera.getNumber()) == true) {
            CameraLogger.logInfo("HD Camera number:" + selectedCamera.getNumber() + " isInsideHome:" + true);
            appSettings.putValue("getNumber", selectedCamera.getNumber());
            /* Request the connection to the camera's IP address. */
            ApiClient.getInstance().requestConnection(selectedCamera.getIpAddress());
            id2 = 1042;
        } else {
            CameraLogger.logInfo("HD Camera number:" + selectedCamera.getNumber() + " isInsideHome:" + false);
            appSettings.putValue("getNumber", selectedCamera.getNumber());
            id2 = 1043;
        }
        showDeviceDialog(id2);
	}

	/**
	 * OnKeyListener callback.
	 *
	 * @param dialog dialog
	 * @param keyCode key code
	 * @param event key event
	 * @return true(Consume), false(Propagate)
	 */
	@Override
	public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
		// Without a dialog the key is passed on. Otherwise a back-key release acts as the negative
		// button of the current dialog, and the method still returns false.
		if (dialogFragment == null) {
			return false;
		}
		CameraLogger.logTrace("[HD_CAMERA_LOG]onKey(DialogInterface) dialog = "
				+ dialogFragment.getDialogId() + " , keyCode = " + keyCode + " , event = " + event.getAction());

		/* Only the KeyUP is handled. */
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			return false;
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			handleDialogResult(DialogInterface.BUTTON_NEGATIVE);
		}
		return false;
	}
}
