package com.zennolor.jp.apcpbdhdcam.hnc800;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamConnectionManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.HNC800CameraSelectStartActivity;
import com.zennolor.jp.apcpbdhdcam.security.camera.ScreenResult;
import com.zennolor.jp.apcpbdhdcam.security.controller.ConnectionEventHandler;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.ExtDeviceInfoTable.ExtDeviceInfoEntry;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.adapter.HdCameraData;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;
import com.zennolor.jp.hnc800.security.database.SecurityExtDeviceInfoUtility;

import java.lang.reflect.Method;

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
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /** The next screen started, once the controller's own thread has handled the event. */
    private static Intent nextScreen() throws InterruptedException {
        Intent next = null;
        for (int wait = 0; wait < 50 && next == null; wait++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void selectedCameraOnItsHomeWifiStartsTheInHouseConnection() throws Exception {
        // The phone is on the home Wi-Fi.
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(info).setSSID("home");
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(wifi).setConnectionInfo(info);

        // A registered camera at 127.0.0.1, with the home AP recorded for it, as the app stores them.
        HdCameraManager settings = HdCameraManager.getInstance();
        int number = settings.registerHdcam("02:00:00:00:08:00", null, 0);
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
        // The HOME state's handler has no HNC800 entry yet: start from the HNC800 camera list state.
        Method changeState = ConnectionEventHandler.class.getDeclaredMethod("changeState", ScreenResult.class);
        changeState.setAccessible(true);
        changeState.invoke(ConnectionEventHandler.getInstance(), ScreenResult.HNC800_CAMERA_LIST);
        ViewManager.getInstance().selectTab(UiEvent.HNC800_START_CAMERA_SELECT_TOP);
        Intent next = nextScreen();
        assertEquals(HNC800CameraSelectStartActivity.class.getName(), next.getComponent().getClassName());

        Robolectric.buildActivity(HNC800CameraSelectStartActivity.class, next).setup();
        // The connection is for the selected camera, inside the house (its home AP is the phone's).
        assertEquals(number, settings.getHdcamNumber());
        assertEquals(1, HdcamConnectionManager.getInstance().getHouseMode());
    }
}
