package com.zennolor.jp.apcpbdhdcam.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.zennolor.jp.apcpbdhdcam.StartupFactory;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.DataContract.SettingsContract.BaseInfoTable.BaseInfo;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.GeneralSettingUtility;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.camera.ScreenResult;
import com.zennolor.jp.apcpbdhdcam.security.controller.ConnectionEventHandler;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The program's first screen past the start: StartUpGetIdActivity.launchMainScreen starts StartActivity once the
 * location settings answer (Play services gives that answer; it is not on this machine, so the test starts the
 * screen from the same intent).
 */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    @Test
    public void firstRunStartsInTheInitialState() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A first run: the initial registration is not completed.
        GeneralSettingUtility.setInt(app.getContentResolver(), "initialregistercompleted", 0);
        Intent intent = new Intent().setClassName(app.getPackageName(),
                "com.zennolor.jp.apcpbdhdcam.view.activity.StartActivity");
        StartActivity start = Robolectric.buildActivity(StartActivity.class, intent).setup().get();

        assertSame(start, ViewManager.getInstance().getCurrentActivity());
        assertEquals(StartActivity.class, ViewManager.getInstance().getCurrentActivityClass());
        assertTrue(ModelInterface.getInstance().isInitial());
        // StartupFactory.initialize and onResume send INITIAL; the security controller's own thread takes it.
        ConnectionEventHandler handler = ConnectionEventHandler.getInstance();
        for (int wait = 0; wait < 50 && handler.getCurrentState().getScreenType() != ScreenResult.INITIAL; wait++) {
            Thread.sleep(100);
        }
        assertEquals(ScreenResult.INITIAL, handler.getCurrentState().getScreenType());
    }

    private static void registerBase(ModelInterface model, int number, String name) {
        BaseInfo base = new BaseInfo();
        base.type = number; // the base number, as BaseInfoUtility stores it
        base.name = name;
        base.ipAddress = "127.0.0.1";
        base.macAddress = "02:11:22:33:44:0" + number;
        model.setBaseInfo(base, number);
    }

    @Test
    public void registeredBasesEndTheFirstRunAndTheFirstByNameIsSelected() {
        ModelInterface model = ModelInterface.getInstance();
        try {
            registerBase(model, 1, "Zeta");
            registerBase(model, 2, "alpha");
            model.setUserSelectedBaseNumber(0);
            model.setInitial(true);

            // A base is registered: the start clears the first-run flag and selects nothing yet.
            StartupFactory.initialize();
            assertFalse(model.isInitial());
            assertEquals(0, model.getUserSelectedBaseNumber());

            // The next start, with no base selected, selects the first base by name (case-insensitive).
            StartupFactory.initialize();
            assertEquals(2, model.getUserSelectedBaseNumber());
        } finally {
            model.clearAllBaseInfo();
            model.setUserSelectedBaseNumber(0);
        }
    }
}
