package com.zennolor.jp.apcpbdhdcam.security.view.activity.telsetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.StartupFactory;
import com.zennolor.jp.apcpbdhdcam.security.camera.AnsweringDeviceHandler;
import com.zennolor.jp.apcpbdhdcam.security.camera.ScreenResult;
import com.zennolor.jp.apcpbdhdcam.security.controller.ConnectionEventHandler;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.DeviceSettingActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The base unit's answering machine menu, opened as the device settings screen opens it (the
 * START_ANSWERING_DEVICE event), with no base unit on the line.
 */
@RunWith(RobolectricTestRunner.class)
public class AnsweringMachineJobTest {
    private ActivityController<AnsweringDeviceActivity> opened;

    @After
    public void closeScreen() {
        if (opened != null) {
            opened.pause().stop().destroy();
        }
    }

    /** The controller runs UI events on its own looper thread and posts screens back to the main one. */
    private static void idleAll() {
        for (int round = 0; round < 2; round++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
        }
    }

    /**
     * The app's start wires the state machine to ViewManager; device settings is where the event comes
     * from, so the state machine stands at SETTING.
     */
    private static Map<?, ?> enterSettingState() throws Exception {
        StartupFactory.initialize();
        idleAll();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens the start may have asked for are not this job's
        }
        ConnectionEventHandler events = ConnectionEventHandler.getInstance();
        Field handlers = ConnectionEventHandler.class.getDeclaredField("stateHandlers");
        handlers.setAccessible(true);
        Map<?, ?> byScreen = (Map<?, ?>) handlers.get(events);
        Field current = ConnectionEventHandler.class.getDeclaredField("currentState");
        current.setAccessible(true);
        current.set(events, byScreen.get(ScreenResult.SETTING));
        return byScreen;
    }

    @Test
    public void menuOpensAndTheGreetingSaysBusyWithoutTheBaseUnit() throws Exception {
        Map<?, ?> byScreen = enterSettingState();
        CameraSettings settings = CameraSettings.getInstance();
        settings.setLastMenuItem(0);

        ViewManager.getInstance().selectTab(UiEvent.START_ANSWERING_DEVICE);
        idleAll();
        assertSame(byScreen.get(ScreenResult.ANSWERING_DEVICE), ConnectionEventHandler.getInstance().getCurrentState());
        assertEquals(ScreenId.START_ANSWERING_DEVICE, ViewManager.getInstance().getScreenState());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AnsweringDeviceActivity.class.getName(), started.getComponent().getClassName());
        opened = Robolectric.buildActivity(AnsweringDeviceActivity.class, started).setup();
        idleAll();
        AnsweringDeviceActivity screen = opened.get();

        // The menu built after onCreate: greeting, new message alert, settings; the same list is stored.
        ListView menu = screen.findViewById(R.id.list_answering_device_menu);
        assertEquals(3, menu.getAdapter().getCount());
        assertSame(settings.getSettingItems().get(2), menu.getAdapter().getItem(2));
        int[] rows = {R.string.answering_device_menu_greeting, R.string.answering_device_menu_new_msg_alert,
                R.string.answering_device_menu_settings};
        for (int i = 0; i < rows.length; i++) {
            TextView title = menu.getAdapter().getView(i, null, menu).findViewById(R.id.row_answering_device_menu_title);
            assertEquals(screen.getString(rows[i]), title.getText().toString());
        }

        // No base unit: the line is not idle, so the greeting shows the busy notice and records nothing.
        menu.performItemClick(null, 0, 0);
        AlertDialog busy = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.system_busy), shadowOf(busy).getMessage().toString());
        assertEquals(0, settings.getMenuType());

        // Settings records its menu entry, which the next answering device screen reads.
        menu.performItemClick(null, 2, 2);
        assertEquals(R.string.answering_device_menu_settings, settings.getMenuType());
    }

    /** A failed reply from the base unit, and a back press on the menu, both leave for device settings. */
    @Test
    public void failedReplyAndBackReturnToDeviceSettings() throws Exception {
        Map<?, ?> byScreen = enterSettingState();
        ConnectionEventHandler events = ConnectionEventHandler.getInstance();
        AnsweringDeviceHandler answering = (AnsweringDeviceHandler) byScreen.get(ScreenResult.ANSWERING_DEVICE);
        ViewManager.getInstance().selectTab(UiEvent.START_ANSWERING_DEVICE);
        idleAll();
        opened = Robolectric.buildActivity(AnsweringDeviceActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        idleAll();

        // Base unit absent: the 905 fetch ends in an error code with no body.
        CameraSettings.getInstance().setEnabled(true);
        assertEquals(ScreenResult.NOT_CHANGE, answering.onResponse(408, 0, 905, null, UiEvent.START_ANSWERING_DEVICE));
        idleAll();
        assertFalse(CameraSettings.getInstance().isEnabled());
        assertSame(byScreen.get(ScreenResult.SETTING), events.getCurrentState());
        assertEquals(ScreenId.DEVICE_SETTING, ViewManager.getInstance().getScreenState());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DeviceSettingActivity.class.getName(), next.getComponent().getClassName());

        // Back on the menu screen goes to device settings too, whatever screen id is set.
        ViewManager.getInstance().setView(ScreenId.START_ANSWERING_DEVICE);
        idleAll();
        ViewManager.getInstance().setViewKey(ScreenId.START_ANS_DEV_GREETING);
        assertEquals(ScreenResult.SETTING, answering.onBack());
        assertEquals(ScreenId.DEVICE_SETTING, ViewManager.getInstance().getScreenState());
    }
}
