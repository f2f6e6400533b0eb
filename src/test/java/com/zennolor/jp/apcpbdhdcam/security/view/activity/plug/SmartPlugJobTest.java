package com.zennolor.jp.apcpbdhdcam.security.view.activity.plug;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;

import com.zennolor.jp.apcpbdhdcam.StartupFactory;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.DataContract.SettingsContract.BaseInfoTable.BaseInfo;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.controller.ConnectionEventHandler;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityBaseInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmartPlugJobTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void probe() throws Exception {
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
        System.out.println("PROBE state0 " + ConnectionEventHandler.getInstance().getCurrentState());
        ViewManager.getInstance().setView(ScreenId.CONTROL_DEVICES);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("PROBE state1 " + ConnectionEventHandler.getInstance().getCurrentState() + " " + ViewManager.getInstance().getScreenState());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("PROBE next " + next);
        ViewManager.getInstance().dispatchEvent(UiEvent.START_SMART_PLUG);
        for (int i = 0; i < 20; i++) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle(); }
        System.out.println("PROBE state2 " + ConnectionEventHandler.getInstance().getCurrentState() + " " + ViewManager.getInstance().getScreenState());
        next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("PROBE next " + next);
    }
}
