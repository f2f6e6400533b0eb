package com.zennolor.jp.apcpbdhdcam.middle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The call-session core loads under Robolectric and registers with the base unit as the
 * middleware does (stubs/native ShadowHdvcmCoreImpl and friends).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HdvcmCoreStandInTest {

    @Test
    public void registersWithTheBaseUnitAndUnregisters() throws Exception {
        final List<HdvcmCore.RegistrationState> seen = new ArrayList<>();
        HdvcmCoreListener listener = new HdvcmCoreListener() {
            public void callState(HdvcmCore lc, HdvcmCall call, HdvcmCall.State cstate, int status) {
            }

            public void mediastreamState(HdvcmCall call, HdvcmCall.MediastreamState state) {
            }

            public void registrationState(HdvcmCore lc, HdvcmProxyConfig cfg, HdvcmCore.RegistrationState state,
                                          int status) {
                seen.add(state);
            }

            public void remoteState(HdvcmRemoteState rs) {
            }

            public void displayStatus(HdvcmCore lc, int msg) {
            }
        };
        HdvcmCore core = HdvcmCoreFactory.instance().createHdvcmCore(listener, "ua", "127.0.0.1", "mac", "id");
        HdvcmProxyConfig cfg = HdvcmCoreFactory.instance()
                .createProxyConfig("sip:301@127.0.0.1", "sip:127.0.0.1:5060", null, true);
        core.addProxyConfig(cfg);
        cfg.enableRegister(true);
        cfg.done();
        core.iterate();
        assertEquals("[RegistrationProgress, RegistrationOk]", seen.toString());
        assertTrue(cfg.isRegistered());
        assertNotNull(core.getDefaultProxyConfig());
        cfg.enableRegister(false);
        cfg.done();
        core.iterate();
        assertEquals(HdvcmCore.RegistrationState.REGISTRATION_CLEARED, seen.get(2));
        assertEquals("200", core.interpretUrl("sip:200@127.0.0.1").getUserName());
    }
}
