/*
 * Fetches messages in the background, then either shows the message dialog or continues the runner
 * at WebSocketNoticeSequence. One static instance is shared through getInstance(); it is dropped
 * when the check ends, when the app is in the background, or through clearInstance(), so the next
 * getInstance() builds a new one.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.sequence;

import android.app.DialogFragment;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.MessageDialogFragment;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.MessageFetchTask;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasHomeActivity;

/**
 * ホーム画面へ遷移する途中で表示すべきメッセージがあるかを確認するシーケンスです。
 */
public class MessageSequence extends Sequence {

    /**
     * Shared instance; the activity given at its creation is kept until the instance is dropped.
     */
    private static MessageSequence instance = null;
    private MessageDialogFragment messageDialog;
    /**
     * コンストラクタ
     *
     * @param activity 呼び出し元のHome画面Activity
     */
    MessageSequence(HdcamerasHomeActivity activity) {
        super(activity);
    }

    public static MessageSequence getInstance(HdcamerasHomeActivity activity) {
        if (instance == null) {
            instance = new MessageSequence(activity);
        }
        return instance;
    }

    public void markNextSequence() {
        state = Transition.NEXT_SEQUENCE;
    }

    @Override
    public Sequence run() {
        // The fetch runs in the background; run() ends at once with TERMINATED, and this listener
        // decides what follows.
        new MessageFetchTask(getActivity(), new MessageFetchTask.MessageListener() {
            @Override
            public void onMessagesLoaded(Boolean result) {
                String messageId = settings.getMessageId();
                // If the app is no longer in the foreground, nothing is shown and the shared
                // instance is dropped.
                if (!settings.isAppForeground2()) {
                    instance = null;
                    return;
                }

                messageDialog = MessageDialogFragment.newInstance();

                CameraLogger.logTrace("HdcamerasMessageSequence checkExistMessageId() = " + settings.checkExistMessageId());
                DialogFragment dialog = null;
                if (getActivity() != null && getActivity().getFragmentManager() != null) {
                    dialog = (DialogFragment) getActivity().getFragmentManager().findFragmentByTag(messageDialog.TAG);
                }

                CameraLogger.logTrace("HdcamerasMessageSequence dialog message isShowing = " + (dialog != null));
                // Any of these skips the dialog: the stored message id already exists, there is no
                // id or it parses above 0xFFFF, the filter list is empty, or a dialog with this
                // tag is already attached.
                if (settings.checkExistMessageId() || messageId == null || Integer.parseInt(messageId) > 0xFFFF || settings.getFilterList().size() <= 0 || dialog != null) {
                    state = Transition.NEXT_SEQUENCE;
                    instance = null;
                    getActivity().getSequenceRunner().run(new WebSocketNoticeSequence(getActivity()));
                    return;
                }

                messageDialog.showDialog(messageDialog, getActivity().getFragmentManager());
            }
        }).execute();
        state = Transition.TERMINATED;
        return null;
    }

    public void clearInstance() {
        instance = null;
    }
}
