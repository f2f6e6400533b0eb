package com.zennolor.remotemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zennolor.jp.apcpbdhdcam.btlibrary.BTEncryptParam;
import com.zennolor.jp.apcpbdhdcam.btlibrary.BTEncryptionData;
import com.zennolor.jp.apcpbdhdcam.btlibrary.BTKeyParam;
import com.zennolor.jp.apcpbdhdcam.btlibrary.BTLibraryJNI;
import com.zennolor.jp.apcpbdhdcam.dhkeyexchangelib.DHKeyExchange;
import com.zennolor.jp.apcpbdhdcam.loguploadlib.LoguploadLibJNI;
import com.zennolor.jp.apcpbdhdcam.shadows.ShadowLoguploadLibJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.quaberix.p2pmwlib.P2pmwlibJNI;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The JNI classes whose native libraries stubs/native stands in for load and answer under
 * Robolectric (the shadows come from robolectric.properties).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NativeLibraryStandInsTest {

    @Test
    public void logUploadHandsOverTheBufferedLines() throws Exception {
        LoguploadLibJNI lib = new LoguploadLibJNI();
        lib.logupload_setKikiId("phone", "hub");
        lib.logupload_addLog(LoguploadLibJNI.LOGUPLOAD.LOG_INFO, "T", "hello");
        lib.logupload_uploadForce();
        for (int i = 0; i < 100 && ShadowLoguploadLibJNI.uploaded().isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertTrue(ShadowLoguploadLibJNI.uploaded().get(0).contains("phone->hub"));
    }

    @Test
    public void diffieHellmanAgreesWithAPeer() {
        DHKeyExchange a = new DHKeyExchange();
        DHKeyExchange b = new DHKeyExchange();
        String publicA = a.getKeyPair();
        String publicB = b.getKeyPair();
        assertTrue(a.setPeerKey(publicB));
        assertTrue(b.setPeerKey(publicA));
        assertNotNull(a.encryptToHex("x"));
        assertFalse(a.setPeerKey("1"));
    }

    @Test
    public void bluetoothKeyExchangeEncryptsAndDecrypts() {
        BTLibraryJNI bt = BTLibraryJNI.getInstance();
        assertEquals(0, bt.Initialize());
        BTEncryptParam param = new BTEncryptParam();
        assertEquals(0, bt.GenerateParam(param));
        assertEquals(256, param.GetParamPLength());
        BTKeyParam key = new BTKeyParam();
        assertEquals(0, bt.GenerateKey(key));
        assertEquals(0, bt.ComputeSharedKey(key.GetPublicKey(), key.KeyLength()));
        BTEncryptionData data = new BTEncryptionData();
        assertEquals(0, bt.EncryptMessage("hello", data));
        assertEquals("hello", bt.DecryptMessage(data.GetEncryptionData(), data.GetEncryptionDataLength()));
    }

    @Test
    public void alpsHashAndStart() {
        P2pmwlibJNI jni = new P2pmwlibJNI();
        jni.strKikiID_si = "ABC".getBytes();
        assertEquals(1, jni.P2PAPLSSLInitialize(null));
        assertEquals(32, jni.outHashVal_si.length);
        jni.stKikiID_st = "ABC".getBytes();
        jni.inHashVal_st = jni.outHashVal_si;
        jni.alps_mtu = 1280;
        assertEquals(1, jni.P2PAPLSSLStart(null));
    }

    @Test
    public void webSocketConnectsAndKicksAndP2pStarts() throws Exception {
        final CountDownLatch connected = new CountDownLatch(1);
        final CountDownLatch started = new CountDownLatch(1);
        RemoteManagerJniDelegate delegate = (RemoteManagerJniDelegate) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{RemoteManagerJniDelegate.class}, (proxy, m, args) -> {
                    if (m.getName().equals("onReceiveChangeState") && (Integer) args[1] == 3) {
                        connected.countDown();
                    }
                    if (m.getName().equals("p2pmwNotifyInitCB")) {
                        started.countDown();
                    }
                    return null;
                });
        RemoteManagerJni jni = new RemoteManagerJni(delegate);
        assertTrue(jni.init());
        assertEquals(0, jni.wss_Initialize(RuntimeEnvironment.getApplication(), "", "/ca", "/dev", "own", "hub", true, 0));
        assertEquals(-1, jni.wss_SendKickRequest(new WssKickReqInfo()));
        assertTrue(jni.wss_Connect());
        assertTrue(connected.await(2, TimeUnit.SECONDS));
        WssKickReqInfo info = new WssKickReqInfo();
        info.targetId = "hub";
        assertEquals(0, jni.wss_SendKickRequest(info));
        assertEquals(1, info.kickId);
        assertEquals(1, jni.p2pmw_Start(RuntimeEnvironment.getApplication()));
        assertTrue(started.await(2, TimeUnit.SECONDS));
    }
}
