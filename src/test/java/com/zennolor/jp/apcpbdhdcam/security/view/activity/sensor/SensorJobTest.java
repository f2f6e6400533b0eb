/*
 * Opens the sensor screen by setting the ConnectionEventHandler state machine to HOME through
 * reflection and selecting START_SENSOR. It then answers the screen's alert log request 401
 * through HdcamConnectionManager.notifyHttpResult. One test feeds three alert entries that differ
 * only in reliabilityOfTime and checks that just one is listed. The other feeds a link failure and
 * a refusal and checks that the screen keeps waiting. The opened controller is kept in a field so
 * closeScreen can tear it down after each test.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamConnectionManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HmdectRequester;
import com.zennolor.jp.apcpbdhdcam.StartupFactory;
import com.zennolor.jp.apcpbdhdcam.security.camera.ScreenResult;
import com.zennolor.jp.apcpbdhdcam.security.controller.ConnectionEventHandler;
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
 * The hub's sensor screen, opened from the home menu's START_SENSOR event; its alert-log request (401) is answered
 * the way the hub's requester hands results on (HdcamConnectionManager.notifyHttpResult); the hub itself is absent.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorJobTest {
    /**
     * Set by openFromHome; it stays null if opening fails before setup, which closeScreen checks
     * for.
     */
    private ActivityController<SensorActivity> opened;

    @After
    public void closeScreen() {
        if (opened != null) {
            opened.pause().stop().destroy();
        }
    }

    /** Lets the state machine's own thread and then the main looper run what was posted. */
    private static void settle() throws Exception {
        // Five rounds of a 100 ms sleep plus a main looper idle, about half a second.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** From the home state, the menu's START_SENSOR event opens the sensor screen. */
    private SensorActivity openFromHome() throws Exception {
        StartupFactory.initialize();
        ConnectionEventHandler events = ConnectionEventHandler.getInstance();
        Field handlers = ConnectionEventHandler.class.getDeclaredField("stateHandlers");
        handlers.setAccessible(true);
        Field current = ConnectionEventHandler.class.getDeclaredField("currentState");
        current.setAccessible(true);
        // stateHandlers maps each ScreenResult to its handler, and putting HOME's handler into
        // currentState makes the next UI event be handled as if it came from home.
        current.set(events, ((Map<?, ?>) handlers.get(events)).get(ScreenResult.HOME));

        ViewManager.getInstance().selectTab(UiEvent.START_SENSOR);
        Intent started = null;
        // Polls up to 50 times at 100 ms for the started intent, because the state machine acts on
        // its own thread.
        for (int i = 0; i < 50 && started == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals(SensorActivity.class.getName(), started.getComponent().getClassName());
        // ViewManager has already switched to SENSOR before the activity is created.
        assertEquals(ScreenId.SENSOR, ViewManager.getInstance().getScreenState());
        // setup runs the lifecycle through resume, and settle then lets the screen's first request
        // go out.
        opened = Robolectric.buildActivity(SensorActivity.class, started).setup();
        settle();
        return opened.get();
    }

    /** The request code the app's requester thread is sending (and retrying) to the absent hub. */
    private static int requestAtTheLink() throws Exception {
        Field thread = HmdectRequester.class.getDeclaredField("requestThread");
        thread.setAccessible(true);
        Object requester = thread.get(HmdectRequester.getInstance());
        Field code = requester.getClass().getDeclaredField("requestCode");
        code.setAccessible(true);
        // Reads the private requestCode of the requester's current thread object, which is the
        // request being sent or retried.
        return code.getInt(requester);
    }

    private static JSONObject alert(String name, String date, Boolean reliable) throws Exception {
        JSONObject log = new JSONObject().put("logKind", 1).put("alertMode", 2).put("deviceKind", 1)
                .put("deviceAreaNo", 31).put("deviceNo", 1).put("deviceName", name).put("operationDate", date);
        // A null reliable leaves the reliabilityOfTime key out, whereas false sets it.
        return reliable == null ? log : log.put("reliabilityOfTime", reliable);
    }

    @Test
    public void alertLogListsOnlyEntriesWithReliableTime() throws Exception {
        SensorActivity screen = openFromHome();
        // Until the absent hub answers, the screen waits with its no-item text.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.list_no_item_text).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.list_sensor_Alert_log).getVisibility());

        JSONArray logs = new JSONArray().put(alert("Front door", "2026-12-01 10:00:00", true))
                .put(alert("Back window", "2026-12-02 10:00:00", null))
                .put(alert("Garage", "2026-12-03 10:00:00", false));
        JSONObject reply = new JSONObject().put("result", 0).put("data", new JSONObject().put("alertLogs", logs));
        // Status 200, request 401 and a body with result 0 mirror a successful hub answer.
        HdcamConnectionManager.getInstance().notifyHttpResult(200, 0, 401, reply, null);
        settle();

        ListView list = screen.findViewById(R.id.list_sensor_Alert_log);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.list_no_item_text).getVisibility());
        // Only the entry whose reliabilityOfTime is true is listed; both a missing key and false
        // are left out.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Front door", ((TextView) row.findViewById(R.id.row_sensor_name)).getText().toString());
    }

    @Test
    public void withTheHubAbsentTheScreenKeepsWaiting() throws Exception {
        SensorActivity screen = openFromHome();
        // The screen's request 401 is the one held at the link.
        assertEquals(401, requestAtTheLink());

        // The requester's failure (no link to the hub) and a refusal from the hub leave the screen as it waited.
        HdcamConnectionManager.getInstance().notifyHttpResult(-1, 0, 401, null, null);
        settle();
        // A 200 status carrying result 1 is a refusal from the hub rather than a link failure.
        HdcamConnectionManager.getInstance().notifyHttpResult(200, 0, 401,
                new JSONObject().put("result", 1).put("detail", "busy"), null);
        settle();

        assertEquals(ScreenId.SENSOR, ViewManager.getInstance().getScreenState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.list_no_item_text).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.list_sensor_Alert_log).getVisibility());
        // The condition list also stays hidden, so neither reply filled any view.
        assertEquals(View.GONE, screen.findViewById(R.id.list_sensor_condition).getVisibility());
    }
}
