package com.zennolor.jp.apcpbdhdcam.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.call.control.ControlManager;
import com.zennolor.jp.apcpbdhdcam.callstate.StateResult;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.CallLogUtility;
import com.zennolor.jp.apcpbdhdcam.middle.HdvcmCall;
import com.zennolor.jp.apcpbdhdcam.middle.HdvcmManager;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CallInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.PSTN_STATE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.TERMINAL_STATE;
import com.zennolor.jp.apcpbdhdcam.service.PhoneService;
import com.zennolor.jp.apcpbdhdcam.view.activity.DialActivity;
import com.zennolor.jp.apcpbdhdcam.view.activity.PhoneActivity;
import com.zennolor.jp.apcpbdhdcam.view.activity.StartActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Dialing a number on the dial screen and pressing the line key: the call control places a line
 * call through the hdvcm middle layer and records it as an outgoing call in the call log.
 * The call control is an app singleton: the refused dial runs first, while it is still idle.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DialJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final CallInterface line = CallInterface.getInstance();

    /** Runs what the call control's thread and the main thread have queued. */
    private static void idle() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("controllerThread".equals(looper.getThread().getName())) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the phone side as the app does, with the handset as the base left it; dials 031234 on the line. */
    private void dialOnTheLine(TERMINAL_STATE handset) {
        // The phone service MyApplication starts brings up the middle layer.
        Robolectric.buildService(PhoneService.class, shadowOf(app).getNextStartedService()).create();
        // The phone side's start screen hands the model its context and starts the call control.
        Robolectric.buildActivity(StartActivity.class).setup();
        // What the base unit last reported: in service with the line idle, or nothing (out of service).
        line.setTerminalState(handset);
        line.setPstnState(PSTN_STATE.IDLE);

        ViewManager.getInstance().setView(ScreenId.START_DIAL);
        idle();
        Intent dialScreen = shadowOf(app).getNextStartedActivity();
        DialActivity dial = Robolectric.buildActivity(DialActivity.class, dialScreen).setup().get();
        for (int key : new int[] {R.id.dial0, R.id.dial3, R.id.dial1, R.id.dial2, R.id.dial3, R.id.dial4}) {
            // The keypad takes its digits on touch-down.
            View button = dial.findViewById(key);
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            idle();
        }
        dial.findViewById(R.id.mobile_phone).performClick();
        idle();
    }

    /** The connect-wait timer the call starts runs on real time: stopped, it fires into no later test. */
    @After
    public void stopConnectWait() {
        ModelInterface.getInstance().stopTimer(TIMER_TYPE.WAIT_CALL_CONNECTED);
    }

    private Cursor loggedCalls() {
        return CallLogUtility.queryCalls(app.getContentResolver(),
                new String[] {"number", "type"}, "number = ?", new String[] {"031234"}, "date DESC");
    }

    @Test
    public void aHandsetOutOfServiceCallsNothing() {
        CallLogUtility.deleteCalls(app.getContentResolver(), null, null);
        // The out-of-service alarm's player is prepared with no sound source set: a device's player
        // refuses that with IllegalStateException (which the app catches), so let Robolectric's do so too.
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        dialOnTheLine(TERMINAL_STATE.OUS);

        assertEquals(StateResult.IDLE, ControlManager.getInstance().getState().dispatchEvent());
        assertEquals(0, line.getCountCallInfo());
        assertEquals(0, HdvcmManager.getHc().getCallsNb());
        assertEquals(app.getString(R.string.error_string_02),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        try (Cursor row = loggedCalls()) {
            assertFalse(row.moveToFirst());
        }
    }

    @Test
    public void dialledNumberIsCalledOnTheLineAndLogged() {
        dialOnTheLine(TERMINAL_STATE.INS);

        assertEquals(StateResult.CALLING, ControlManager.getInstance().getState().dispatchEvent());
        assertEquals(PhoneActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        HdvcmCall call = line.getPstnCallInfo(CallInterface.INFO_KIND_OUTGOING).getHdvcmCall();
        assertEquals(HdvcmCall.State.OUTGOING_INIT, call.getState());
        assertEquals("031234", call.getRemoteAddress().getUserName());
        assertEquals(HdvcmCall.LineType.RING, call.getLineType());
        try (Cursor row = loggedCalls()) {
            assertTrue(row.moveToFirst());
            assertEquals(2, row.getInt(1));
        }
    }
}
