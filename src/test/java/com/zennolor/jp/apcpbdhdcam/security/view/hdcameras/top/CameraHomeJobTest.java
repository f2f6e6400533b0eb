package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.StartupFactory;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.DataContract.SettingsContract.BaseInfoTable.BaseInfo;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityBaseInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.BaseInfoTable.BaseInfoEntry;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.adddevice.AddDeviceFragment;
import com.zennolor.jp.apcpbdhdcam.view.activity.StartActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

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
 * The HD camera home, reached as the program reaches it: StartupFactory.startSystem starts
 * StartActivity (an HdcamerasHomeActivity). No hub, camera or network is on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraHomeJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private final ModelInterface model = ModelInterface.getInstance();
    private ActivityController<StartActivity> home;

    private StartActivity startHome() {
        // ViewManager is an app singleton: a screen of an earlier test in this JVM may still be held.
        ViewManager viewManager = ViewManager.getInstance();
        viewManager.removeCurrentActivity(viewManager.getCurrentActivity());
        StartupFactory.startSystem(app, new Intent());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), started.getComponent().getClassName());
        home = Robolectric.buildActivity(StartActivity.class, started).setup();
        // The controller handles UI events on its own looper thread.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        return home.get();
    }

    /** A base station registered and selected, as the registration leaves it; its address is 127.0.0.1. */
    private void registerBase() {
        BaseInfo base = new BaseInfo();
        base.type = 1;
        base.name = "base";
        base.ipAddress = "127.0.0.1";
        base.macAddress = "02:11:22:33:44:55";
        model.setBaseInfo(base, 1);
        model.setUserSelectedBaseNumber(1);
        BaseInfoEntry entry = new BaseInfoEntry();
        entry.number = 1;
        entry.vianaId = "VIANA0001";
        assertTrue(SecurityBaseInfoUtility.setBaseInfo(resolver, 1, entry));
    }

    @After
    public void closeHome() {
        if (home != null) {
            home.pause().stop().destroy();
        }
    }

    @Test
    public void registeredBaseWithoutNetworkShowsTheConnectingMessage() {
        registerBase();
        StartActivity screen = startHome();

        assertFalse(model.isInitial());
        assertEquals(HdcamerasHomeActivity.ContainerType.ADD_DEVICE, screen.getCurrentContainer());
        assertTrue(screen.getFragmentManager().findFragmentByTag("ContainerFragment") instanceof AddDeviceFragment);
        // The hub can't be reached: the home waits on its connecting message, the hint is hidden.
        assertFalse(NetworkController.getInstance().isWebSocketReady());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.connectiong_text).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.nocamera_layout).getVisibility());
    }

    @Test
    public void noDeviceLeavesTheHomeToTheFirstRunSetup() {
        model.setInitial(false);
        model.clearAllBaseInfo();
        SecurityBaseInfoUtility.resetSecurityBaseInfo(resolver, 1);

        StartActivity screen = startHome();

        // Nothing registered: the start puts the app back into its first-run state and the home
        // builds no container of its own (the INITIAL event goes to the controller instead).
        assertTrue(model.isInitial());
        assertNull(screen.findViewById(R.id.container));
        assertNull(screen.getFragmentManager().findFragmentByTag("ContainerFragment"));
    }

    @Test
    public void homeStoresTheAnswerToTheLogUploadRequest() {
        registerBase();
        SecuritySettingUtility.setInt(resolver, "smartphone_log_upload", 0);

        startHome();

        // The home asks for consent while the smartphone log upload is undecided; declining stores it.
        AlertDialog request = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.hdcameras_request_to_customers_msg_3), shadowOf(request).getMessage().toString());
        request.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, SecuritySettingUtility.getInt(resolver, "smartphone_log_upload"));
    }
}
