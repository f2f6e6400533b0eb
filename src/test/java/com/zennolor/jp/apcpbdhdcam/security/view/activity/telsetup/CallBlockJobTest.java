package com.zennolor.jp.apcpbdhdcam.security.view.activity.telsetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.StartupFactory;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamConnectionManager;
import com.zennolor.jp.apcpbdhdcam.security.camera.ScreenResult;
import com.zennolor.jp.apcpbdhdcam.security.controller.ConnectionEventHandler;
import com.zennolor.jp.apcpbdhdcam.security.settings.SettingItem;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.EventJsonStore;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.DeviceSettingActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The hub's call block setting, opened as the telephone menu opens it (START_TELEPHONE_CALL_BLOCK from
 * device settings), fed the hub's 910 reply the way the requester hands results on.
 */
@RunWith(RobolectricTestRunner.class)
public class CallBlockJobTest {
    private ActivityController<?> opened;

    @After
    public void closeScreen() {
        if (opened != null) {
            opened.pause().stop().destroy();
        }
    }

    /** Lets the state machine's own thread and then the main looper run what was posted. */
    private static void settle() throws Exception {
        for (int i = 0; i < 5; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Intent nextStarted(Class<?> expected) throws Exception {
        Intent started = null;
        for (int i = 0; i < 50 && started == null; i++) {
            settle();
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return started;
    }

    /** From device settings (state SETTING), the telephone menu's call block entry opens the screen. */
    private Map<?, ?> openCallBlock() throws Exception {
        StartupFactory.initialize();
        settle();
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
        CameraSettings.getInstance().setSelectedMenu(0);

        ViewManager.getInstance().selectTab(UiEvent.START_TELEPHONE_CALL_BLOCK);
        Intent started = nextStarted(TelephoneCallBlockActivity.class);
        assertSame(byScreen.get(ScreenResult.PHONE_SETTING), events.getCurrentState());
        assertEquals(ScreenId.START_TELEPHONE_CALL_BLOCK, ViewManager.getInstance().getScreenState());
        opened = Robolectric.buildActivity(TelephoneCallBlockActivity.class, started).setup();
        settle();
        return byScreen;
    }

    @Test
    public void replyFromTheHubIsStoredForTheCallBlockScreens() throws Exception {
        openCallBlock();
        JSONArray singles = new JSONArray().put(new JSONObject().put("index", 3).put("number", "0311112222"))
                .put(new JSONObject().put("index", 7).put("number", "0333334444"));
        JSONArray ranges = new JSONArray().put(new JSONObject().put("index", 1).put("number", "0120-0129"));
        JSONObject reply = new JSONObject().put("result", 0).put("data", new JSONObject()
                .put("blockSingles", singles).put("blockRanges", ranges)
                .put("blockUnknownCID", true).put("firstRing", false));
        HdcamConnectionManager.getInstance().notifyHttpResult(200, 0, 910, reply, null);
        settle();

        // The 910 reply is what the call block screen and its singles/ranges lists read their counts from.
        assertSame(reply, EventJsonStore.getInstance().contactJson);
        assertEquals(ScreenId.START_TELEPHONE_CALL_BLOCK, ViewManager.getInstance().getScreenState());
        // The screen reloads from it: the singles row counts 2 numbers, the ranges row 1.
        ListView list = opened.get().findViewById(R.id.list_telephone_call_block);
        assertEquals(2, ((SettingItem) list.getAdapter().getItem(0)).getIconId());
        assertEquals(1, ((SettingItem) list.getAdapter().getItem(1)).getColorId());
    }

    /** No hub: the requester's failure ends the call block setting and returns to device settings. */
    @Test
    public void withTheHubAbsentItReturnsToDeviceSettings() throws Exception {
        Map<?, ?> byScreen = openCallBlock();
        HdcamConnectionManager.getInstance().notifyHttpResult(-1, 0, 910, null, null);
        nextStarted(DeviceSettingActivity.class);
        assertSame(byScreen.get(ScreenResult.SETTING), ConnectionEventHandler.getInstance().getCurrentState());
        assertEquals(ScreenId.DEVICE_SETTING, ViewManager.getInstance().getScreenState());
    }
}
