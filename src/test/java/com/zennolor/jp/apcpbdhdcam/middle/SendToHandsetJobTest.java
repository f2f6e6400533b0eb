package com.zennolor.jp.apcpbdhdcam.middle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.zennolor.jp.apcpbdhdcam.call.control.ControlManager;
import com.zennolor.jp.apcpbdhdcam.call.control.TransferStep;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CallInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.PSTN_STATE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.TERMINAL_STATE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.TRANSACTION_STATE;
import com.zennolor.jp.apcpbdhdcam.service.PhoneService;
import com.zennolor.jp.apcpbdhdcam.view.activity.StartActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ContentType;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

/**
 * Sending a ringtone to the handsets: the send key raises SEND_PROGRESS, the call control asks the
 * base unit to take a ringtone, and on the base's OK uploads the file by FTP to the base unit,
 * then reports the data end. An FTP server on 127.0.0.1 stands for the base unit; its address
 * is the base unit address the middle layer keeps. The app names no port setting: it always uses
 * FTP port 21, so the server listens there.
 */
@RunWith(RobolectricTestRunner.class)
public class SendToHandsetJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final CallInterface line = CallInterface.getInstance();
    private FtpServer base;

    private static void idle() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("controllerThread".equals(looper.getThread().getName())) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File startBaseUnitFtp() throws Exception {
        File home = Files.createTempDirectory("base-ftp").toFile();
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(TransferFtpClient.FTP_PORT_DEFAULT);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName(TransferFtpClient.FTP_USERID_DEFAULT);
        user.setPassword(TransferFtpClient.FTP_USERPASS_DEFAULT);
        user.setHomeDirectory(home.getAbsolutePath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        base = factory.createServer();
        base.start();
        return home;
    }

    @After
    public void stopBaseUnit() {
        if (base != null) {
            base.stop();
        }
    }

    @Test
    public void ringtoneIsUploadedToTheBaseUnit() throws Exception {
        File home = startBaseUnitFtp();
        Robolectric.buildService(PhoneService.class, shadowOf(app).getNextStartedService()).create();
        Robolectric.buildActivity(StartActivity.class).setup();
        line.setTerminalState(TERMINAL_STATE.INS);
        line.setPstnState(PSTN_STATE.IDLE);
        HdvcmManager.getInstance().setServerIP("127.0.0.1");

        // The ringtone the More screen picked, stored as it does before the ringtone screen opens.
        File tone = new File(app.getFilesDir(), "Chime.ogg");
        byte[] content = "OggS ringtone bytes".getBytes(StandardCharsets.US_ASCII);
        Files.write(tone.toPath(), content);
        ModelInterface.getInstance().setTransferRingtoneFile(tone.getAbsolutePath());

        // The ringtone screen's send key.
        ViewManager.getInstance().setContentType(ContentType.RINGTONE);
        ViewManager.getInstance().dispatchUiEvent(UiEvent.SEND_PROGRESS, true);
        idle();
        assertEquals(TRANSACTION_STATE.TRANSFER_RINGTONE_DATA_START, line.getTransactionState());

        // The base unit accepts the ringtone transfer: the upload starts.
        HdvcmManager.getInstance().messageState(HdvcmManager.getHc(), Remote.MessageState.MESSAGE_OK, "");
        idle();
        File received = new File(home, "Chime.ogg");
        for (int i = 0; i < 100 && line.getTransactionState() != TRANSACTION_STATE.TRANSFER_RINGTONE_DATA_END; i++) {
            Thread.sleep(100);
            idle();
        }

        assertArrayEquals(content, Files.readAllBytes(received.toPath()));
        assertEquals(TRANSACTION_STATE.TRANSFER_RINGTONE_DATA_END, line.getTransactionState());
        assertEquals(TransferStep.TS_RINGTONE_END, ControlManager.getInstance().getState().getFileTransferState());
    }
}
