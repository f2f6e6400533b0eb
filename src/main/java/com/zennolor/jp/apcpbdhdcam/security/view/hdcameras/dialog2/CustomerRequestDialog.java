/*
 * Builds the titled request dialog, chooses its message from the base station checks in
 * CameraSettings, and routes both answers to the running LogUploadSequence, falling back to the
 * activity. Cancelling by the back key or by an outside touch is switched off by the base
 * constructor and again here.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ScrollView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.AlertDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.base.CustomTitleDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.sequence.LogUploadSequence;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.sequence.Sequence;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.sequence.SequenceRunner;

/**
 * Class for customer request dialog. <br>
 * The message is one of 3 texts chosen by the camera settings.
 * Both buttons stay disabled until the message is scrolled to the end.
 */
public class CustomerRequestDialog extends BaseNoticeDialog implements AlertDialogFactory {

    /**
     * Returned by getTitle as this dialog's title string.
     */
    private static final String CLASS_NAME = "com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.a.a.b.a.b";

    @Override
    public AlertDialog createFragment(Activity activity) {
        Sequence runningSequence = null;

        // Only an activity that provides a SequenceRunner can supply a running sequence; for any
        // other activity, the activity itself becomes the listener.
        if(activity instanceof SequenceRunner.RunnerProvider){
            runningSequence = ((SequenceRunner.RunnerProvider)activity).getSequenceRunner().getCurrentSequence();
        }

        setShowsTitle(false);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        CustomTitleDialog.TitledDialogBuilder builder = ((CustomTitleDialog)createDefaultBuilder(activity)).getBuilder();
        builder.setTitle(R.string.hdcameras_request_to_customers);

        CameraSettings csm = CameraSettings.getInstance();

        int message;
        // noBaseStationIsBs is tested first, so it wins if both checks hold; msg_3 is used only
        // when neither holds.
        if(csm.noBaseStationIsBs()){
            message = R.string.hdcameras_request_to_customers_msg;
        }else if(csm.allBaseStationsNotBs()){
            message = R.string.hdcameras_request_to_customers_msg_2;
        }else{
            message = R.string.hdcameras_request_to_customers_msg_3;
        }

        builder.setMessage(message);


        DialogInterface.OnClickListener listener;

        // Any other running sequence is ignored. The fallback cast requires the activity to
        // implement DialogInterface.OnClickListener, or it throws ClassCastException.
        if(runningSequence != null && runningSequence instanceof LogUploadSequence){
            listener = (DialogInterface.OnClickListener) runningSequence;
        }else{
            listener = (DialogInterface.OnClickListener) activity;
        }

        builder.setPositiveButton(R.string.hdcameras_accept,listener);
        builder.setNegativeButton(R.string.hdcameras_decline,listener);

        setDialogAction(new DialogAction(){
            @Override
            public void onDialogAction(Context context, DialogInterface dialog) {
                final AlertDialog alertDialog = (AlertDialog) dialog;
                // Look up the framework's scroll view id of the message at runtime
                String mScrollViewResource = "scrollView";
                // If this lookup yields no ScrollView, the null check below skips everything and
                // the buttons are never disabled.
                int redId = activity.getResources().getIdentifier(mScrollViewResource, "id", "android");
                final ScrollView scrollView = (ScrollView) alertDialog.getWindow().findViewById(redId);
                if (scrollView != null) {
                    Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    positiveButton.setEnabled(false);

                    Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    negativeButton.setEnabled(false);

                    scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

                        @Override
                        public void onScrollChanged() {

                            // The end is reached when the content's bottom fits inside the visible
                            // window. For example, a content bottom of 1200 with a view height of
                            // 400 and scrollY of 800 gives 1200 <= 1200 and enables both buttons,
                            // which are never disabled again.
                            if (scrollView != null && (scrollView.getChildAt(0).getBottom() <= (scrollView.getHeight() + scrollView.getScrollY()))) {
                                Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                positiveButton.setEnabled(true);

                                Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                                negativeButton.setEnabled(true);

                            }
                        }
                    });
                }

            }
        });
        return builder.create();
    }

    /**
     * Returns the fixed CLASS_NAME string, the same for every instance whatever message was
     * chosen.
     */
    @Override
    public String getTitle() {
        return CLASS_NAME;
    }
}
