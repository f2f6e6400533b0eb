/*
 * Drives an HD camera's recording list through its exchange with a base station that is not
 * present. Each test first registers one camera, then opens the screen through ViewManager, then
 * hands it the base's replies in the order the screen asks for them: 30406 first, then 30303 for
 * the dates, then 30304 for one date's recordings. ViewManager, CameraSettings and NetworkMonitor
 * are app singletons shared by every test in the JVM. For that reason the send queue is cleared
 * before each opening, and the screen is destroyed after each test.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.BaseInfoUtility;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.DataContract.SettingsContract.BaseInfoTable.BaseInfo;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityBaseInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkMonitor;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.RecordItem;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketData;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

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
 * The recording list of an HD camera, opened as the camera home's menu opens it
 * (ScreenId.HDCAMERAS_RECORDING_LIST). The base station is not on this machine: its replies are
 * handed to the screen as the camera presenter hands them (ViewManager.handleResponse).
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingsJobTest {
    /**
     * Slot number and id must match between the base table, the security table and the
     * CameraSettings entries, or the screen's replies and pending requests would not line up with
     * the registered camera.
     */
    private static final int BASE_NO = 1;
    private static final String BASE_ID = "BASE0001";

    private ActivityController<HdcamerasRecordingListActivity> screen;

    /**
     * Must run before openRecordingList, because the screen reads the in-use base and camera when
     * it is set up.
     */
    private static void registerOneCamera() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        BaseInfo base = new BaseInfo();
        base.type = BASE_NO;
        base.name = "Hall";
        base.macAddress = "00:11:22:33:44:55";
        assertTrue(BaseInfoUtility.setBaseInfo(resolver, BASE_NO, base));
        assertTrue(SecurityBaseInfoUtility.setString(resolver, BASE_NO, "viana_id", BASE_ID));
        ModelInterface.getInstance().setUserSelectedBaseNumber(BASE_NO);
        CameraSettings settings = CameraSettings.getInstance();
        // Base information is stored under the same id that the later replies carry as their
        // device id.
        settings.setBaseInformation(BASE_ID, new JSONObject("{\"baseVianaID\":\"" + BASE_ID + "\",\"baseName\":\"Hall\"}"));
        settings.saveCameraInformation(BASE_ID, new JSONObject(
                "{\"cameraArray\":[{\"cameraNo\":1,\"deviceKind\":0,\"cameraName\":\"Porch\"}]}"));
        // Selects camera 1 of slot 1 as the camera whose recordings the list shows.
        settings.setInUseBaseNo(BASE_NO);
        settings.setInUseCameraNo(1);
    }

    @After
    public void leave() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    private static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private HdcamerasRecordingListActivity openRecordingList() throws Exception {
        // Requests of an earlier test in this JVM wait in the same send queue (no base to take them).
        NetworkMonitor.getInstance().clearQueue();
        // The screen is requested, not built. The main looper is idled so the queued start takes
        // effect, and the started Intent is then fed to Robolectric so the activity gets the same
        // extras it would get on a device.
        ViewManager.getInstance().setView(ScreenId.HDCAMERAS_RECORDING_LIST);
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HdcamerasRecordingListActivity.class.getName(), started.getComponent().getClassName());
        screen = Robolectric.buildActivity(HdcamerasRecordingListActivity.class, started).setup();
        return screen.get();
    }

    /** The base's reply to one request, as the network layer builds it: the request's data rides along. */
    private static void reply(int requestCode, JSONObject sent, String json) throws Exception {
        // Data kind 2 and the base id route the reply to this screen. The reply JSON and the data
        // of the original request are both attached before ViewManager dispatches the reply, and
        // the looper is idled so the screen's UI update runs before the caller asserts.
        WebSocketData reply = new WebSocketData();
        reply.setDeviceId(BASE_ID);
        reply.setRequestCode(requestCode);
        reply.setDataKind(2);
        reply.setRequestJson(new JSONObject(json));
        reply.setResponseJson(sent);
        ViewManager.getInstance().handleResponse(reply);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theBaseListsTheNewestDateFirstAndATapSelectsTheRecording() throws Exception {
        registerOneCamera();
        HdcamerasRecordingListActivity activity = openRecordingList();

        // The base holds the list: the lock granted, the screen asks it for the record dates.
        reply(30406, new JSONObject("{\"kind\":0}"), "{\"result\":0}");
        assertTrue(NetworkMonitor.getInstance().hasPendingRequest(BASE_ID, 30303));
        // The three dates arrive out of order. The date button shows the latest of them, which is
        // the second entry, so the screen sorts them rather than taking the first.
        reply(30303, null, "{\"result\":0,\"data\":{\"recordDateList\":[\"2026-12-01\",\"2026-12-14\",\"2026-12-07\"]}}");
        TextView date = activity.findViewById(R.id.btn_select_date);
        assertEquals(CameraSettings.dateStringToDisplay("2026-12-14", true), date.getText().toString());
        // The newest date is shown and its recordings are asked for.
        assertTrue(NetworkMonitor.getInstance().hasPendingRequest(BASE_ID, 30304));

        // The two rows arrive newest first and are shown in that order, so adapter position 0 is
        // the recording with file path /rec/b.mp4.
        reply(30304, new JSONObject("{\"cameraNo\":1,\"recordReqDate\":\"2026-12-14\"}"),
                "{\"result\":0,\"data\":{\"recordReqDate\":\"2026-12-14\",\"recordList\":["
                        + "{\"cameraNo\":1,\"recordDate\":\"2026-12-14 10:20:30\",\"recordKind\":1,\"recordTime\":30,\"filePath\":\"/rec/b.mp4\"},"
                        + "{\"cameraNo\":1,\"recordDate\":\"2026-12-14 08:00:00\",\"recordKind\":0,\"recordTime\":10,\"filePath\":\"/rec/a.mp4\",\"fileProtected\":1}]}}");
        RecyclerView list = activity.findViewById(R.id.list_recording);
        assertEquals(2, list.getAdapter().getItemCount());
        // Gives the RecyclerView a fixed size and lays it out; without a layout pass it creates no
        // view holders, and findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);

        // A tap on the first row (the newest recording) hands it to the player screen.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping a row stores the RecordItem in CameraSettings under this key, which is where the
        // player screen reads it from.
        RecordItem selected = (RecordItem) CameraSettings.getInstance().getExtra2("HdCamerasPlaySelectItem");
        assertEquals("/rec/b.mp4", selected.getFilePath());
        assertEquals("2026-12-14 10:20:30", selected.getRecordDate());
    }

    @Test
    public void aBaseWithoutSdCardLeavesTheListEmptyWithItsMessage() throws Exception {
        registerOneCamera();
        HdcamerasRecordingListActivity activity = openRecordingList();

        reply(30406, new JSONObject("{\"kind\":0}"), "{\"result\":0}");
        // A result of 721 on the date request is shown as the no-SD-card message. The date list is
        // never filled, so the adapter stays at zero rows and no 30304 request is queued.
        reply(30303, null, "{\"result\":721}");
        TextView message = activity.findViewById(R.id.tv_message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(activity.getString(R.string.hdcameras_no_sd_card), message.getText().toString());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.list_recording)).getAdapter().getItemCount());
        assertFalse(NetworkMonitor.getInstance().hasPendingRequest(BASE_ID, 30304));
    }
}
