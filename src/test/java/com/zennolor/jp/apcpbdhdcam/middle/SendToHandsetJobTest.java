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
 * Sending a ringtone to the handsets: the ringtone screen's send key raises SEND_PROGRESS, the call
 * control asks the base unit to take a ringtone, and on the base's OK uploads the file by FTP to
 * the base unit, then reports the data end. An FTP server on 127.0.0.1 stands for the base unit;
 * its address is the base unit address the middle layer keeps (HdvcmManager.setServerIP). The app
 * has no port setting: it always uses FTP port 21, so the server listens there.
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

    /** Starts the base unit's FTP server, which knows the app's FTP user under the given password. */
    private File startBaseUnitFtp(String password) throws Exception {
        File home = Files.createTempDirectory("base-ftp").toFile();
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(TransferFtpClient.FTP_PORT_DEFAULT);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName(TransferFtpClient.FTP_USERID_DEFAULT);
        user.setPassword(password);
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

    /**
     * Starts the phone side with the base unit at 127.0.0.1, stores the ringtone the More screen
     * picked (as it does before the ringtone screen opens) and presses the ringtone screen's send key.
     */
    private void sendRingtone(String name, byte[] content) throws Exception {
        Robolectric.buildService(PhoneService.class, shadowOf(app).getNextStartedService()).create();
        Robolectric.buildActivity(StartActivity.class).setup();
        line.setTerminalState(TERMINAL_STATE.INS);
        line.setPstnState(PSTN_STATE.IDLE);
        HdvcmManager.getInstance().setServerIP("127.0.0.1");

        File tone = new File(app.getFilesDir(), name);
        Files.write(tone.toPath(), content);
        ModelInterface.getInstance().setTransferRingtoneFile(tone.getAbsolutePath());

        ViewManager.getInstance().setContentType(ContentType.RINGTONE);
        ViewManager.getInstance().dispatchUiEvent(UiEvent.SEND_PROGRESS, true);
        idle();
        assertEquals(TRANSACTION_STATE.TRANSFER_RINGTONE_DATA_START, line.getTransactionState());
    }

    /** The base unit answers the transfer request; on OK the upload runs on its own thread. */
    private void baseAnswers(Remote.MessageState answer) throws Exception {
        HdvcmManager.getInstance().messageState(HdvcmManager.getHc(), answer, "");
        idle();
        for (int i = 0; i < 100 && line.getTransactionState() == TRANSACTION_STATE.TRANSFER_RINGTONE_DATA; i++) {
            Thread.sleep(100);
            idle();
        }
    }

    private TransferStep step() {
        return ControlManager.getInstance().getState().getFileTransferState();
    }

    @Test
    public void ringtoneIsUploadedToTheBaseUnit() throws Exception {
        File home = startBaseUnitFtp(TransferFtpClient.FTP_USERPASS_DEFAULT);
        byte[] content = "OggS ringtone bytes".getBytes(StandardCharsets.US_ASCII);
        sendRingtone("Chime.ogg", content);

        baseAnswers(Remote.MessageState.MESSAGE_OK);

        assertArrayEquals(content, Files.readAllBytes(new File(home, "Chime.ogg").toPath()));
        assertEquals(TRANSACTION_STATE.TRANSFER_RINGTONE_DATA_END, line.getTransactionState());
        assertEquals(TransferStep.TS_RINGTONE_END, step());
    }

    @Test
    public void refusedRingtoneSendStoresNothingAndEndsTheRun() throws Exception {
        File home = startBaseUnitFtp("another password");

        // The base unit is busy: the run ends before any upload.
        sendRingtone("Busy.ogg", new byte[] {1, 2, 3});
        baseAnswers(Remote.MessageState.MESSAGE_BUSY);
        assertEquals(TRANSACTION_STATE.IDLE, line.getTransactionState());
        assertEquals(TransferStep.TS_IDLE, step());

        // The base unit takes the request but refuses the app's FTP login: the run is ended.
        sendRingtone("Refused.ogg", new byte[] {4, 5, 6});
        baseAnswers(Remote.MessageState.MESSAGE_OK);
        assertEquals(TRANSACTION_STATE.TRANSFER_RINGTONE_DATA_END, line.getTransactionState());
        assertEquals(TransferStep.TS_RINGTONE_END, step());

        assertArrayEquals(new String[0], home.list());
    }
}
