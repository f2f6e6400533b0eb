/*
 * Opens the general settings screen with ViewManager.setView and checks how it behaves depending
 * on the ConnectionEventHandler state it finds. enterState saves the handler held in currentState
 * and swaps in the one for the wanted ScreenResult by reflection. closeScreen later destroys the
 * activity and puts the saved handler back. In SETTING state the screen builds request 616 and its
 * status icon toggle writes to the settings table; in HOME state it finishes at once and sends the
 * app to the home screen.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.widget.ToggleButton;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.camera.ScreenResult;
import com.zennolor.jp.apcpbdhdcam.security.controller.ConnectionEventHandler;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.HomeActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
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

/** The hub's general settings screen, opened by its ScreenId, with the hub absent. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    /**
     * Held so that closeScreen can run the activity through pause, stop and destroy.
     */
    private ActivityController<SettingGeneralActivity> opened;
    /**
     * The handler found in currentState before enterState replaced it; null means there is nothing
     * to restore.
     */
    private Object stateBefore;

    /** ViewManager and the state machine are singletons across tests: both are left as they were found. */
    @After
    public void closeScreen() throws Exception {
        if (opened != null) {
            opened.pause().stop().destroy();
        }
        if (stateBefore != null) {
            currentState().set(ConnectionEventHandler.getInstance(), stateBefore);
        }
    }

    private static Field currentState() throws Exception {
        Field current = ConnectionEventHandler.class.getDeclaredField("currentState");
        current.setAccessible(true);
        return current;
    }

    /** Opens the screen as ViewManager does and returns it. */
    private SettingGeneralActivity openGeneralSettings() {
        ViewManager.getInstance().setView(ScreenId.SETTING_GENERAL);
        // setView posts the start to the main looper, so the looper must be idled before the
        // started intent can be read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SettingGeneralActivity.class.getName(), started.getComponent().getClassName());
        opened = Robolectric.buildActivity(SettingGeneralActivity.class, started).setup();
        return opened.get();
    }

    /**
     * The settings menu event moves the state machine to SETTING before the screen opens; HOME's handler
     * has no such transition yet (HdcamCameraPresenter lacks onStartSettingGeneral), so it is set here.
     */
    private void enterState(ScreenResult state) throws Exception {
        ConnectionEventHandler events = ConnectionEventHandler.getInstance();
        Field handlers = ConnectionEventHandler.class.getDeclaredField("stateHandlers");
        handlers.setAccessible(true);
        // Saved before the swap so that closeScreen can restore exactly this handler.
        stateBefore = currentState().get(events);
        currentState().set(events, ((Map<?, ?>) handlers.get(events)).get(state));
    }

    @Test
    public void statusIconIsStoredAndTheHubRowsSayNotAvailable() throws Exception {
        enterState(ScreenResult.SETTING);
        // A stored 1 makes the status icon toggle open in the checked state.
        SecuritySettingUtility.setInt(resolver, "display_status_icon", 1);
        // Clearing the request JSON lets the end of the test show that no LED request was built.
        CameraSettings.getInstance().setRequestJson(null);
        SettingGeneralActivity screen = openGeneralSettings();
        // No further screen was started, so the screen stayed open in SETTING state.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Opening in SETTING state records request code 616 in CameraSettings.
        assertEquals(616, CameraSettings.getInstance().getRequestCode());

        // onCreate gives the row toggles the ids its onClick tells apart: 3 status icon, 2 base unit LED.
        ToggleButton statusIcon = (ToggleButton) screen.findViewById(R.id.connection_status_icon).findViewById(3);
        assertTrue(statusIcon.isChecked());
        statusIcon.performClick();
        // The default passed is 1, so reading 0 proves the click stored a value rather than the
        // row being missing.
        assertEquals(0, SecuritySettingUtility.getInt(resolver, "display_status_icon", 1));
        // The in-memory flag follows the stored value.
        assertFalse(CameraSettings.getInstance().isStatusIconEnabled());

        // Without the hub the LED toggle is hidden and its row shows the notice; no LED request is built.
        ToggleButton led = (ToggleButton) screen.findViewById(R.id.led_for_base_unit).findViewById(2);
        // isShown checks that the view and all its ancestors are visible, so a false result means
        // the toggle is hidden on screen.
        assertFalse(led.isShown());
        screen.findViewById(R.id.led_for_base_unit).performClick();
        AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.setting_error_not_available), shadowOf(notice).getMessage().toString());
        assertNull(CameraSettings.getInstance().getRequestJson());
        // The request code is still the one recorded when the screen opened.
        assertEquals(616, CameraSettings.getInstance().getRequestCode());
    }

    @Test
    public void openedWhileTheStateMachineIsHomeItGoesHomeWithoutARequest() throws Exception {
        enterState(ScreenResult.HOME);
        // Zeroing the request code first lets the last assertion show that no request was made.
        CameraSettings.getInstance().setRequestCode(0);
        SettingGeneralActivity screen = openGeneralSettings();
        // In HOME state the screen finishes itself during setup.
        assertTrue(screen.isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // ViewManager's current screen is set to START_HOME along with the HomeActivity intent.
        assertEquals(ScreenId.START_HOME, ViewManager.getInstance().getCurrentScreen());
        assertEquals(0, CameraSettings.getInstance().getRequestCode());
    }
}
