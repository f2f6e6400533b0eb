/*
 * Opens the smart plug screen through ViewManager's START_SMART_PLUG event and feeds it hub
 * replies by calling ConnectionEventHandler.onResponse directly. openPlugScreen seeds one hub
 * record, starts the singletons, and checks that the screen asked for plug list 501 and shows its
 * empty text. hubReplies then injects a reply, and settle lets worker threads post work for the
 * main looper to run. CameraSettings is the shared state that the tests read back: request code,
 * request JSON and plug summaries.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.plug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.StartupFactory;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.DataContract.SettingsContract.BaseInfoTable.BaseInfo;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.controller.ConnectionEventHandler;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityBaseInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Controlling a smart plug: the device list's plug row (START_SMART_PLUG) opens the plug screen, which asks the hub
 * for its plugs (501); the hub's reply, handed over as the network layer does, fills the per-area list, and switching
 * an area off as a user builds the hub request 505 {areaNo, power}. The hub (127.0.0.1) is absent: the screen waits
 * on its update message.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartPlugJobTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private final CameraSettings settings = CameraSettings.getInstance();

    /**
     * Twenty rounds of a 50 ms sleep plus a main looper idle, about one second, give other threads
     * time to post work that only then runs on the main looper.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The previous screen is dropped before the dispatch, so the started intent found after settle
     * belongs to this event.
     */
    private SmartPlugActivity openPlugScreen() throws Exception {
        BaseInfo hub = new BaseInfo();
        hub.number = "1";
        hub.name = "hub";
        hub.ipAddress = "127.0.0.1";
        hub.macAddress = "02:00:00:00:00:01";
        ModelInterface.getInstance().setBaseInfo(hub, 1);
        ModelInterface.getInstance().setUserSelectedBaseNumber(1);
        SecurityBaseInfoUtility.setString(resolver, 1, "viana_id", "hub-1");
        StartupFactory.initialize();
        NetworkController.getInstance().initialize(RuntimeEnvironment.getApplication());
        settings.setLastError(0); // one hub: the group (per-area) tab

        ViewManager.getInstance().removeCurrentActivity(ViewManager.getInstance().getCurrentActivity());
        ViewManager.getInstance().dispatchEvent(UiEvent.START_SMART_PLUG); // what ControlListActivity's plug row does
        settle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SmartPlugActivity.class.getName(), next.getComponent().getClassName());
        SmartPlugActivity screen = Robolectric.buildActivity(SmartPlugActivity.class, next).setup().get();
        settle();
        // The screen's own request on opening is the plug list fetch, recorded in CameraSettings.
        assertEquals(501, settings.getRequestCode());
        // With no reply yet, the no-item text is showing.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.list_no_item_txt).getVisibility());
        return screen;
    }

    private static void hubReplies(int requestCode, String body) throws Exception {
        // Status 200, base number 1 and the HTTP_REQUEST event mirror a successful HTTP answer for
        // the seeded hub.
        ConnectionEventHandler.getInstance().onResponse(200, 1, requestCode, new JSONObject(body), UiEvent.HTTP_REQUEST);
        settle();
    }

    @Test
    public void switchingAnAreaOffBuildsTheHubRequest() throws Exception {
        SmartPlugActivity screen = openPlugScreen();
        // Both plugs sit in area 31, one powered and one not; org.json accepts the unquoted keys
        // and the single-quoted names.
        hubReplies(501, "{result:0,data:{plugs:["
                + "{deviceAreaNo:31,deviceNo:1,deviceStatus:0,isPower:true,deviceName:'lamp',deviceKind:1},"
                + "{deviceAreaNo:31,deviceNo:2,deviceStatus:0,isPower:false,deviceName:'heater',deviceKind:1}]}}");

        ListView areas = screen.findViewById(R.id.list_plug1);
        assertEquals(View.VISIBLE, areas.getVisibility());
        assertEquals(2, areas.getAdapter().getCount()); // all plugs, then area 31
        // Row 1 is the area row, so its title is the area's location string rather than a plug
        // name.
        View row = areas.getAdapter().getView(1, null, areas);
        assertEquals(screen.getString(R.string.location_name_31),
                ((TextView) row.findViewById(R.id.row_plug_name)).getText().toString());

        // The off button on area 31's row acts on the whole area.
        row.findViewById(R.id.row_plug_off).performClick();
        settle();
        assertEquals(505, settings.getRequestCode());
        // The built request names the area, not a device, and sets power to false for off.
        assertEquals(31, settings.getRequestJson().getInt("areaNo"));
        assertFalse(settings.getRequestJson().getBoolean("power"));
        // With the hub absent, the screen shows its updating message and stays on SMART_PLUG
        // waiting for a reply.
        assertEquals(screen.getString(R.string.smart_plug_message_update),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(ScreenId.SMART_PLUG, ViewManager.getInstance().getScreenState());
    }

    @Test
    public void aBusyHubLeavesTheListEmptyAndSaysSo() throws Exception {
        SmartPlugActivity screen = openPlugScreen();
        // There is no dialog before the reply, so the one checked below must come from it.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A non-zero result carrying no data.
        hubReplies(501, "{result:1}");

        assertEquals(View.VISIBLE, screen.findViewById(R.id.list_no_item_txt).getVisibility());
        // Nothing from the failed reply was stored as plug summaries.
        assertEquals(0, settings.getPlugSummaries().size());
        assertEquals(screen.getString(R.string.system_busy),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
