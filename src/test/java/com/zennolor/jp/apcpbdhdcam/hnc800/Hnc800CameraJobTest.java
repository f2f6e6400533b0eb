package com.zennolor.jp.apcpbdhdcam.hnc800;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.zennolor.jp.apcpbdhdcam.StartupFactory;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.HNC800CameraSelectStartActivity;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.camera.ScreenResult;
import com.zennolor.jp.apcpbdhdcam.security.controller.ConnectionEventHandler;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.ExtDeviceInfoTable.ExtDeviceInfoEntry;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.adapter.HdCameraData;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;
import com.zennolor.jp.hnc800.security.database.SecurityExtDeviceInfoUtility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The HNC800 camera select screen, opened as the program opens it for a camera picked from the
 * registered ones, starts the in-house connection to that camera (which is not on this machine).
 */
@RunWith(RobolectricTestRunner.class)
public class Hnc800CameraJobTest {
    private static final String MAC = "02:00:00:00:08:00";

    @Test
    public void selectedCameraOnItsHomeWifiStartsTheInHouseConnection() throws Exception {
        // The app keeps the context it first got in this JVM: set things up where it looks.
        Context app = ModelInterface.getInstance().getAppContext();
        ContentResolver resolver = app.getContentResolver();
        // The phone is on the home Wi-Fi.
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(info).setSSID("home");
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(wifi).setConnectionInfo(info);

        // A registered camera at 127.0.0.1, with the home AP recorded for it, as the app stores them.
        HdCameraManager settings = HdCameraManager.getInstance();
        int number = settings.registerHdcam(MAC, null, 0);
        assertNotEquals(-1, number);
        SecurityExtDeviceInfoUtility.setStringColumnByNumber(resolver, number, "ip_address", "127.0.0.1");
        SecurityExtDeviceInfoUtility.setIntColumnByNumber(resolver, number, "initial_setting_state", -1);
        settings.updateWirelessApInfo(number);
        // The HD cameras top lists the stored cameras; a tap on one selects it.
        ExtDeviceInfoEntry row = SecurityExtDeviceInfoUtility.getSecurityExtDeviceInfoByNumber(resolver, number);
        settings.selectCamera(new HdCameraData(5, row.number, 0, row.deviceName, 0, 0, false,
                row.ipAddress, row.macAddress, row.listSoftkey, true, row.baseNumber, row.vianaId));

        StartupFactory.initialize();
        // No screen is up yet here (a screen of an earlier test in this JVM may still be registered).
        ViewManager.getInstance().setCurrentActivity(null);
        ViewManager.getInstance().hideProgress();
        // What the controller's thread runs for UiEvent.HNC800_START_CAMERA_SELECT_TOP, from the HOME state.
        assertEquals(ScreenResult.HNC800_CAMERA_LIST,
                ConnectionEventHandler.getInstance().getCurrentState().onHnc800StartCameraSelectTop());
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HNC800CameraSelectStartActivity.class.getName(), next.getComponent().getClassName());

        Robolectric.buildActivity(HNC800CameraSelectStartActivity.class, next).setup();
        // The connection is for the selected camera, inside the house (its home AP is the phone's):
        // the connecting wait shows, not the outside-connection confirmation.
        assertEquals(number, settings.getHdcamNumber());
        assertTrue(ViewManager.getInstance().isProgress2());
    }

    /** The app's context, controller, screen state and camera list outlive this test: leave them as found. */
    @After
    public void leaveNoCameraBehind() {
        Context app = ModelInterface.getInstance().getAppContext();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(ShadowWifiInfo.newInstance());
        HdCameraManager settings = HdCameraManager.getInstance();
        ExtDeviceInfoEntry row = SecurityExtDeviceInfoUtility.getSecurityExtDeviceInfoByMacAddress(
                app.getContentResolver(), MAC);
        if (row != null) {
            settings.deleteHdcam(row.number);
        }
        settings.selectCamera(null);
        settings.clearHdcamConnection();
        ConnectionEventHandler.getInstance().initStates();
        ViewManager.getInstance().hideProgress();
        ViewManager.getInstance().setCurrentActivity(null);
        ViewManager.getInstance().notifyActivityClass(null);
    }
}
