/*
 * Drives the hub login screen through ViewManager and checks what reaches the network layer.
 * openLoginScreen seeds a hub record into ModelInterface and the security base info table, starts
 * the app's singletons and returns the LoginActivity that ViewManager asked for. The tests then
 * type a password and press OK. Because the hub never answers, success is judged by finding the
 * request in flight, either as a NetworkMonitor thread inside sendKickRequest or as a queued
 * request, while the stored password stays empty.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.StartupFactory;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.DataContract.SettingsContract.BaseInfoTable.BaseInfo;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityBaseInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkMonitor;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The hub asks for its login password (HomeActivity/HubListActivity: setView(HOME_LOGIN)): the login screen
 * sends what is typed to the hub. The hub (at 127.0.0.1) is absent, so the request waits at the link to it and
 * the hub record keeps no password.
 */
@RunWith(RobolectricTestRunner.class)
public class HubLoginJobTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Order matters here: the hub record and its viana_id must exist before StartupFactory and
     * NetworkController start, and the previous screen is dropped before setView so that the
     * started intent belongs to this call.
     */
    private LoginActivity openLoginScreen() {
        BaseInfo hub = new BaseInfo();
        hub.number = "1";
        hub.name = "hub";
        hub.ipAddress = "127.0.0.1";
        hub.macAddress = "02:00:00:00:00:01";
        ModelInterface.getInstance().setBaseInfo(hub, 1);
        ModelInterface.getInstance().setUserSelectedBaseNumber(1);
        SecurityBaseInfoUtility.setString(resolver, 1, "viana_id", "hub-1");
        // This empty stored password is what the login test compares against at its end, so any
        // save made after login would show up there.
        SecurityBaseInfoUtility.setString(resolver, 1, "login_password", "");
        StartupFactory.initialize();
        NetworkController.getInstance().initialize(RuntimeEnvironment.getApplication());

        // ViewManager is the app's singleton: a screen of an earlier test in this JVM is gone.
        ViewManager.getInstance().removeCurrentActivity(ViewManager.getInstance().getCurrentActivity());
        ViewManager.getInstance().setView(ScreenId.HOME_LOGIN);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // setup runs create, start and resume with the intent ViewManager started, so the screen
        // receives the same extras.
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    /** True while this app's request thread retries a kick the absent hub's link refuses. */
    private static boolean kickWaitsForTheHub() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            // Matches threads whose class is nested inside NetworkMonitor, then looks for
            // sendKickRequest anywhere in their stack snapshot.
            if (t.getKey().getClass().getEnclosingClass() == NetworkMonitor.class) {
                for (StackTraceElement e : t.getValue()) {
                    if (e.getMethodName().equals("sendKickRequest")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Test
    public void loginSendsThePasswordToTheAbsentHub() throws Exception {
        LoginActivity login = openLoginScreen();
        ((EditText) login.findViewById(R.id.password)).setText("abcd1234");
        // An earlier request in this JVM may already wait at the link: then the login one waits in the queue.
        boolean busy = kickWaitsForTheHub();
        login.findViewById(R.id.ok).performClick();

        boolean sent = false;
        // Polls up to 50 times at 100 ms, about five seconds, for the request to show up on the
        // other thread.
        for (int i = 0; i < 50 && !sent; i++) {
            Thread.sleep(100);
            // When a kick was already waiting before the click, a matching stack frame would prove
            // nothing, so the check switches to the queued request for hub-1 under code 30103.
            sent = busy ? NetworkMonitor.getInstance().hasPendingRequest("hub-1", 30103) : kickWaitsForTheHub();
        }
        assertTrue(sent);
        shadowOf(Looper.getMainLooper()).idle();
        // No reply arrives to move the screen on, so its state stays HOME_LOGIN.
        assertEquals(ScreenId.HOME_LOGIN, ViewManager.getInstance().getScreenState());
        assertEquals("abcd1234", CameraSettings.getInstance().getAuthJson().getString("loginPassword"));
        // Nothing is persisted for the hub before it answers: login_password keeps the empty value
        // seeded in openLoginScreen.
        assertEquals("", SecurityBaseInfoUtility.queryString(resolver, 1, "login_password", ""));
    }

    @Test
    public void passwordRulesKeepABadPasswordFromTheHub() throws Exception {
        LoginActivity login = openLoginScreen();
        // Seeds the camera info with a known loginPassword, so that any write by the rejected
        // login would change what getAuthJson returns.
        JSONObject before = new JSONObject().put("loginPassword", "untouched");
        CameraSettings.getInstance().setCameraInfo(before);
        EditText password = login.findViewById(R.id.password);

        password.setText("abc1234");
        // Seven characters keep OK disabled, so this part of the rule is applied while typing.
        assertFalse(login.findViewById(R.id.ok).isEnabled());
        password.setText("abcdefgh");
        // Eight letters with no digit enable OK; the rule that rejects them runs on the click and
        // shows the error dialog.
        login.findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(login.getString(R.string.setting_login_password_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // org.json's JSONObject does not override equals, so this passes only if getAuthJson still
        // returns the same object that was set above.
        assertEquals(before, CameraSettings.getInstance().getAuthJson());
    }
}
