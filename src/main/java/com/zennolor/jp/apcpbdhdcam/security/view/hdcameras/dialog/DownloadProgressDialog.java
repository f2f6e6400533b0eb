/*
 * Builds a custom dialog for download progress, with a progress bar out of 100, a percent label
 * and a cancel button. createDialog must run before setProgress, because setProgress uses the bar
 * and label that createDialog stores. The Context given to the constructor supplies the percent
 * suffix for later updates. Cancel reports BUTTON_NEGATIVE to the activity when it is a
 * DialogInterface.OnClickListener and then dismisses. Back and touches outside the dialog do not
 * close it.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasCustomButton;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.DialogConfig;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.DialogFactory;

public class DownloadProgressDialog extends DialogConfig implements DialogFactory {

    public static final String TAG = "com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.a.a.b.c";
    /**
     * Assigned at the end of createDialog and read by the cancel handler; the local variable of
     * the same name in createDialog shadows it.
     */
    private Dialog dialog;
    private HdcamerasCustomButton cancelButton;
    private ProgressBar progressBar;
    private TextView percentText;
    private Context context;

    public DownloadProgressDialog(Context context) {
        this.context = context;
    }

    @Override
    public Dialog createDialog(final Activity activity) {
        Dialog dialog = new Dialog(activity, R.style.HdcamerasCustomDialogTheme);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a non-null root attaches the layout to a new FrameLayout and returns that
        // FrameLayout; the lookups below find views among its children.
        final View view = inflater.inflate(R.layout.hdcameras_cloud_record_download, new FrameLayout(activity));
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        progressBar.setMax(100);
        cancelButton = (HdcamerasCustomButton) view.findViewById(R.id.btn_cancel);
        percentText = (TextView) view.findViewById(R.id.txt_percent);
        // The label starts as "0" followed by the e_percent string.
        String percent = "0" + activity.getString(R.string.e_percent);
        percentText.setText(percent);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Every Back event, down and up, is consumed, so Back never cancels the download
                // dialog.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity instanceof DialogInterface.OnClickListener) {
                    ((DialogInterface.OnClickListener) activity).onClick(
                            DownloadProgressDialog.this.dialog, DialogInterface.BUTTON_NEGATIVE);
                }
                // Dismisses whether or not the activity listened for the cancel.
                DownloadProgressDialog.this.dialog.dismiss();
            }
        });
        this.dialog = dialog;
        return dialog;
    }

    @Override
    public String getTitle() {
        return TAG;
    }

    /**
     * ProgressBar limits the value to 0..100, but the label shows the raw number. For example, 45
     * fills the bar to 45/100 and shows "45" plus the suffix.
     */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        String percenttext = progress + context.getString(R.string.e_percent);
        percentText.setText(percenttext);
    }
}
