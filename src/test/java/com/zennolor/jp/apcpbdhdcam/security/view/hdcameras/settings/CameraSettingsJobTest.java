package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Spinner;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.BaseInfoUtility;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.DataContract.SettingsContract.BaseInfoTable.BaseInfo;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityBaseInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.CameraListAdapter;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Camera settings, opened as the camera home opens them (ScreenId.HDCAMERAS_CAMERA_SETTING), for a
 * registered camera whose base station is not on this machine, so it never grants the setting lock.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsJobTest {
    private static final int BASE_NO = 1;
    private static final String BASE_ID = "BASE0001";

    /** One base in slot 1 with camera 1 "Porch", as registration and the base's camera list leave them. */
    private static void registerOneCamera(int deviceKind) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        BaseInfo base = new BaseInfo();
        base.type = BASE_NO;
        base.name = "Hall";
        base.macAddress = "00:11:22:33:44:55";
        assertTrue(BaseInfoUtility.setBaseInfo(resolver, BASE_NO, base));
        assertTrue(SecurityBaseInfoUtility.setString(resolver, BASE_NO, "viana_id", BASE_ID));
        ModelInterface.getInstance().setUserSelectedBaseNumber(BASE_NO);
        CameraSettings settings = CameraSettings.getInstance();
        settings.saveCameraInformation(BASE_ID, new JSONObject(
                "{\"cameraArray\":[{\"cameraNo\":1,\"deviceKind\":" + deviceKind + ",\"cameraName\":\"Porch\"}]}"));
        settings.setInUseBaseNo(BASE_NO);
        settings.setInUseCameraNo(1);
    }

    private ActivityController<HdcamerasSettingActivity> screen;

    /**
     * The screen is left as the user leaves it, so the next test opens a new one, and slot 1 is
     * emptied again (an empty MAC address marks an unregistered slot) for the tests after this one.
     */
    @After
    public void leaveTheScreenAndUnregister() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        BaseInfo empty = new BaseInfo();
        empty.type = BASE_NO;
        BaseInfoUtility.setBaseInfo(resolver, BASE_NO, empty);
        SecurityBaseInfoUtility.setString(resolver, BASE_NO, "viana_id", "");
        CameraSettings.getInstance().initInUseNumbers();
    }

    private HdcamerasSettingActivity openCameraSettings() {
        ViewManager.getInstance().setView(ScreenId.HDCAMERAS_CAMERA_SETTING);
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HdcamerasSettingActivity.class.getName(), started.getComponent().getClassName());
        screen = Robolectric.buildActivity(HdcamerasSettingActivity.class, started).setup();
        return screen.get();
    }

    @Test
    public void withoutTheBaseTheListWaitsAndBackDropsTheInUseCamera() throws Exception {
        registerOneCamera(0);
        HdcamerasSettingActivity activity = openCameraSettings();

        Fragment shown = activity.getFragmentManager().findFragmentById(R.id.fragment_area);
        assertTrue(shown instanceof CameraSettingListFragment);
        assertEquals("HDCAMERAS_CAMERA_SETTING", shown.getTag());
        // The dropdown holds the in-use camera only; the menu stays hidden behind "please wait"
        // while the lock request (30406) is unanswered.
        Spinner dropdown = shown.getView().findViewById(R.id.dropdown);
        assertEquals(1, dropdown.getAdapter().getCount());
        assertEquals("Porch", ((CameraListAdapter.ListItem) dropdown.getAdapter().getItem(0)).getTitle());
        assertEquals(View.GONE, shown.getView().findViewById(R.id.setting_item_list).getVisibility());
        assertEquals(View.GONE, shown.getView().findViewById(R.id.layout_card).getVisibility());
        assertNotNull(activity.getFragmentManager().findFragmentByTag("COM008_PLEASE_WAIT"));

        // BACK: no lock is held, so nothing is released; the in-use camera is dropped at once.
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(-1, CameraSettings.getInstance().getInUseBaseNo());
        assertEquals(-1, CameraSettings.getInstance().getInUseCameraNo());
    }

    /** Reopens the list as a child screen's BACK does, and returns the string ids of its menu rows. */
    private static List<Integer> menuFor(HdcamerasSettingActivity activity) {
        activity.navigateTo(HdcamerasSettingActivity.SettingScreen.HDCAMERAS_CAMERA_SETTING);
        ShadowLooper.idleMainLooper();
        Fragment list = activity.getFragmentManager().findFragmentById(R.id.fragment_area);
        RecyclerView.Adapter<?> menu = ((RecyclerView) list.getView().findViewById(R.id.setting_item_list)).getAdapter();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < menu.getItemCount(); i++) {
            ids.add((int) menu.getItemId(i));
        }
        return ids;
    }

    @Test
    public void theMenuFollowsTheCameraKind() throws Exception {
        registerOneCamera(0);
        HdcamerasSettingActivity activity = openCameraSettings();
        // A base-station camera (kind 0): no lighting, orientation or own network entries.
        assertEquals(Arrays.asList(R.string.hdcameras_name, R.string.hdcameras_signal_strength,
                R.string.hdcameras_video, R.string.hdcameras_night_vision, R.string.hdcameras_recording,
                R.string.hdcameras_sound, R.string.hdcameras_detection, R.string.hdcameras_led,
                R.string.hdcameras_system), menuFor(activity));

        // A pet camera (kind 2) stands without a base station: it adds orientation and its own
        // notification, login, network and home Wi-Fi entries.
        registerOneCamera(2);
        List<Integer> menu = menuFor(activity);
        assertTrue(menu.containsAll(Arrays.asList(R.string.hdcameras_orientation_camera_operation,
                R.string.hdcameras_notification, R.string.hdcameras_login_settings,
                R.string.hdcameras_network, R.string.hdcameras_home_wifi_ssid)));
        assertFalse(menu.contains(R.string.hdcameras_lighting));

        // The outdoor camera with light (kind 3) gets the lighting entry after signal strength.
        registerOneCamera(3);
        menu = menuFor(activity);
        assertEquals(2, menu.indexOf(R.string.hdcameras_lighting));
        assertFalse(menu.contains(R.string.hdcameras_orientation_camera_operation));
    }
}
