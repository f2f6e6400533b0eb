/*
 * Builds the dialog shown while the app waits, with a look chosen by PleaseWaitType. createDialog
 * stores the activity first, registers an action that starts a model timer and a dismiss listener
 * that stops the same timer, and then builds either a fullscreen dialog (the COM008 types) or a
 * common layout filled in by setupByType. For the download type, setupDownloadLayout starts a
 * background thread that raises an estimated percentage every 500 ms and posts it to
 * progressHandler, which updates the bar. The loop ends when setCancelled(true) is called: the
 * thread then posts 100% and dismisses the dialog, and the dismiss listener stops the thread and
 * clears any queued updates.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.res.ResourcesCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.videos.HdcamerasRecordingPlayActivity;

/**
 * A "Please wait" dialog whose layout depends on its {@link PleaseWaitType}.
 * The dialog is created as not cancelable.
 */
public class PleaseWaitDialog extends DialogConfig implements Parcelable, DialogFactory {

    /**
     * The type of this "Please wait" dialog
     */
    private PleaseWaitType type;
    /**
     * The dialog built by createDialog; the download thread dismisses it, so it must be assigned
     * before setupDownloadLayout starts that thread.
     */
    private Dialog dialog;
    private TextView titleView, messageView;
    private ProgressBar progressBar;
    private LinearLayout buttonLayout;
    private boolean buttonsVisible, progressVisible;
    private int titleResId, messageResId;

    private TextView percentMessageView, percentView;
    private ProgressBar downloadBar;
    private View rootView;
    private Activity activity;
    /**
     * Expected length of the download in seconds, used as the divisor of the estimate; the
     * one-argument constructor leaves it at 0.
     */
    private int totalSeconds = 0;
    private double elapsedMillis = 0;
    private int progressPercent = 0;
    /**
     * Starts as an unstarted thread, so onDismiss can call interrupt even when no download thread
     * was started.
     */
    Thread progressThread = new Thread();
    /**
     * Written by setCancelled and polled by the download thread every 500 ms; while it is true,
     * the cancel button and back key no longer forward to the activity.
     */
    private boolean cancelled = false;

    public enum PleaseWaitType {
        COM008_PLEASE_WAIT, COM008_PLEASE_WAIT_SEQUENCE, COM008_PLEASE_WAIT_LONG_TIME,
        SET009_DEREGISTRATION_PLEASE_WAIT, REC003_PLEASE_WAIT_DELETING, REC004_PLEASE_WAIT_PROTECTING,
        REC005_PLEASE_WAIT_DIGA, REC006_PLEASE_WAIT_DROPBOX, SET225_PLEASE_WAIT_UPDATE_WIRELESS_NETWORK,
        REC022_PLEASE_WAIT_DOWNLOAD_RECORD
    }

    /**
     * Duration stays 0 here; with the download type, dividing by that zero gives infinity, which
     * clamps the estimate to 80% on the first tick and 99% on the next.
     */
    public PleaseWaitDialog(PleaseWaitType type) {
        this.type = type;
    }

    public PleaseWaitDialog(PleaseWaitType type, int duration) {
        this.type = type;
        totalSeconds = duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    /**
     * Sets or clears the given bits in the window's attribute flags, then writes the attributes
     * back, because changes to the returned object take effect only through setAttributes.
     */
    private void setWindowFlag(final int bits, boolean on, Window win) {
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * The ids and visibility flags are stored even when layout is null, and only the view setup is
     * skipped.
     */
    private void initLayout(View layout, int titleId, int messageId, boolean showProgress, boolean btnVisible) {
        titleResId = titleId;
        messageResId = messageId;
        buttonsVisible = btnVisible;
        progressVisible = showProgress;

        if (layout == null) return;
        messageView = (TextView) layout.findViewById(R.id.tv_message_progress);
        messageView.setText(this.messageResId);
        titleView = (TextView) layout.findViewById(R.id.tv_title);
        titleView.setText(this.titleResId);
        Typeface typeface = ResourcesCompat.getFont(activity, R.font.roboto_condensed_medium);
        titleView.setTypeface(typeface);
        progressBar = (ProgressBar) layout.findViewById(R.id.progress_please_wait);
        progressBar.setVisibility(this.progressVisible ? View.VISIBLE : View.GONE);
        buttonLayout = (LinearLayout) layout.findViewById(R.id.layout_btn);
        buttonLayout.setVisibility(this.buttonsVisible ? View.VISIBLE : View.GONE);
        // The activity must implement View.OnClickListener, because the cancel button is wired
        // straight to it through a cast; activity is set in createDialog before setupByType runs.
        if (buttonsVisible) layout.findViewById(R.id.btn_cancel_progress).setOnClickListener((android.view.View.OnClickListener) activity);
    }

    /**
     * Same setup as initLayout, except that the title is hidden and no cancel listener is
     * attached.
     */
    private void initSimpleLayout(View layout, int messageId, boolean showProgress, boolean btnVisible) {
        messageResId = messageId;
        buttonsVisible = btnVisible;
        progressVisible = showProgress;

        if (layout == null) return;
        messageView = (TextView) layout.findViewById(R.id.tv_message_progress);
        messageView.setText(this.messageResId);
        titleView = (TextView) layout.findViewById(R.id.tv_title);
        titleView.setVisibility(View.GONE);

        progressBar = (ProgressBar) layout.findViewById(R.id.progress_please_wait);
        progressBar.setVisibility(this.progressVisible ? View.VISIBLE : View.GONE);
        buttonLayout = (LinearLayout) layout.findViewById(R.id.layout_btn);
        buttonLayout.setVisibility(this.buttonsVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Maps each type to a title and message string and says whether the spinner and button row
     * show; only the deleting and Dropbox types show the cancel button here.
     */
    private void setupByType(View layout, Dialog dialog) {
        if (layout == null) return;
        switch(type) {
            case COM008_PLEASE_WAIT:
            case COM008_PLEASE_WAIT_SEQUENCE:
            case COM008_PLEASE_WAIT_LONG_TIME:
                initSimpleLayout(layout, R.string.hdcameras_please_wait, true, false);
                break;
            case SET009_DEREGISTRATION_PLEASE_WAIT:
                initLayout(layout, R.string.hdcameras_deregistration, R.string.hdcameras_please_wait, true, false);
                break;
            case SET225_PLEASE_WAIT_UPDATE_WIRELESS_NETWORK:
                initLayout(layout, R.string.hdcameras_notice, R.string.hdcameras_updating_info, true, false);
                break;
            case REC003_PLEASE_WAIT_DELETING:
                initLayout(layout, R.string.hdcameras_deleting, R.string.hdcameras_please_wait, true, true);
                break;
            case REC004_PLEASE_WAIT_PROTECTING:
                initLayout(layout, R.string.hdcameras_recording_protecting, R.string.hdcameras_please_wait, true, false);
                break;
            case REC005_PLEASE_WAIT_DIGA:
                initLayout(layout, R.string.hdcameras_title_notice_diga, R.string.hdcameras_please_wait, true, false);
                break;
            case REC006_PLEASE_WAIT_DROPBOX:
                initLayout(layout, R.string.hdcameras_title_notice_dropbox, R.string.hdcameras_please_wait, true, true);
                break;
            case REC022_PLEASE_WAIT_DOWNLOAD_RECORD:
                setupDownloadLayout(layout, dialog);
                // The download layout uses its own percent views, so the plain message and circle
                // views are hidden.
                layout.findViewById(R.id.tv_message_progress).setVisibility(View.GONE);
                layout.findViewById(R.id.ri_circle).setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Resets the progress state and starts the estimating thread as soon as the dialog is built,
     * before it is shown.
     */
    private void setupDownloadLayout(View layout, Dialog dialog) {
        if (layout == null) return;
        rootView = layout;
        setCancelled(false);
        messageView = layout.findViewById(R.id.tv_message_progress);
        messageView.setText(R.string.hdcameras_please_wait);
        titleView = layout.findViewById(R.id.tv_title);
        titleView.setText(R.string.hdcameras_cloud_downloading_file);
        progressBar = layout.findViewById(R.id.progress_please_wait);
        progressBar.setVisibility(View.GONE);
        buttonLayout = layout.findViewById(R.id.layout_btn);
        buttonLayout.setVisibility(View.VISIBLE);
        layout.findViewById(R.id.ll_progress_dialog).setVisibility(View.GONE);
        layout.findViewById(R.id.ll_progress_download).setVisibility(View.VISIBLE);
        percentMessageView = layout.findViewById(R.id.tv_percent_message);
        percentMessageView.setVisibility(View.VISIBLE);
        downloadBar = layout.findViewById(R.id.pb_download_progress);
        percentView = layout.findViewById(R.id.tv_progress_percent);
        downloadBar.setMax(100);
        downloadBar.setProgress(0);
        elapsedMillis = 0;
        progressPercent = 0;
        percentView.setText(String.format("%d%%", progressPercent));

        // Estimated progress: quickly up to 80%, then slowly up to 99% until the flag is set
        progressThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!isCancelled()) {
                        Thread.sleep(500);
                        CameraLogger.logTrace("Log develop in run() in. currentTime = " + elapsedMillis);
                        CameraLogger.logTrace("Log develop in run() in. currentProgress = " + progressPercent);
                        elapsedMillis += 500;
                        if (progressPercent < 80) {
                            progressPercent = (int) ((5 * (elapsedMillis / 1000)) / totalSeconds * 100);
                            if (progressPercent >= 80) progressPercent = 80;
                            CameraLogger.logTrace("Log develop in run() in. currentProgress <= 80 currentProgress = " + progressPercent);
                        } else {
                            // Once at 99, the value stays there until the cancelled flag ends the
                            // loop.
                            if (progressPercent >= 99) {
                                progressPercent = 99;
                            } else {
                                progressPercent = (int) (80 + ((0.2 * (elapsedMillis / 1000)) / totalSeconds * 100));
                                if (progressPercent > 99) progressPercent = 99;
                                CameraLogger.logTrace("Log develop in run() in. currentProgress >= 80 currentProgress = " + progressPercent);
                            }
                        }
                        // Message 1 asks the handler to show the current estimate; the handler
                        // runs on the thread that built this object.
                        progressHandler.sendMessage(progressHandler.obtainMessage(1));
                    }

                    // Message 0 shows a full 100% bar, and the short sleep lets it appear before
                    // the dialog is dismissed.
                    progressHandler.sendMessage(progressHandler.obtainMessage(0));
                    Thread.sleep(100);
                    PleaseWaitDialog.this.dialog.dismiss();
                } catch (InterruptedException exception) {
                    CameraLogger.logTrace("Log develop in run() in.");
                }
            }
        });

        progressThread.start();

        final Button cancelButton = layout.findViewById(R.id.btn_cancel_progress);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After cancellation the tap is ignored; before that it is forwarded to the
                // activity as if its own cancel button had been pressed, so the activity must be
                // an HdcamerasRecordingPlayActivity.
                if (cancelled) return;
                CameraLogger.logTrace("Log develop in setOnClickListener() in.");
                HdcamerasRecordingPlayActivity captureActivity = (HdcamerasRecordingPlayActivity) activity;
                captureActivity.onClick(cancelButton);
            }
        });

        // Back acts like the cancel button and is consumed; once cancelled it returns false, so
        // back gets its default handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (cancelled) return false;
                        HdcamerasRecordingPlayActivity captureActivity = (HdcamerasRecordingPlayActivity) activity;
                        captureActivity.onClick(cancelButton);

                        return true;
                    default:
                        break;
                }

                return false;
            }
        });
    }

    private boolean isCancelled() {
        return cancelled;
    }

    /**
     * Builds the fullscreen variant for the COM008 types: no title, no dimming, full size and a
     * solid background color. It does not set the dialog field or call setupByType.
     */
    private Dialog createFullscreenDialog(Activity activity) {
        Dialog dialog = new Dialog(activity, R.style.HdcamerasCustomDialogTheme);
        final View dialogView = LayoutInflater.from(activity).inflate(R.layout.hdcameras_progress_please_wait_improvement, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Transparent status bar with dark icons from API 23 on
        setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false, dialog.getWindow());
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            setWindowFlag(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, true, dialog.getWindow());
            dialog.getWindow().setStatusBarColor(Color.TRANSPARENT);
            dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.hdcameras_background_please_wait)));

        // Back is always consumed, so it cannot close this dialog.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        return true;
                    default:
                        break;
                }

                return false;
            }
        });


        return dialog;
    }

    /**
     * The COM008 types return the fullscreen dialog; every other type gets the common layout, set
     * up by type.
     */
    @Override
    public Dialog createDialog(Activity activity) {
        setCancelable(false);
        this.activity = activity;
        // The deleting and long-wait types start the long timer, other types the normal one, and
        // the download type none; the dismiss listener below must choose the same timer so that it
        // stops the one that was started.
        this.setDialogAction(new DialogConfig.DialogAction() {
            @Override
            public void onDialogAction(Context context, DialogInterface dialog) {
                if (type == PleaseWaitType.REC022_PLEASE_WAIT_DOWNLOAD_RECORD) return;
                if (type == PleaseWaitType.REC003_PLEASE_WAIT_DELETING || type == PleaseWaitType.COM008_PLEASE_WAIT_LONG_TIME) {
                    ModelInterface.getInstance().startTimer(TIMER_TYPE.HDCAMERAS_LIMIT_PROGRESS_BAR_LONGTIMER_IN);
                } else {
                    ModelInterface.getInstance().startTimer(TIMER_TYPE.HDCAMERAS_LIMIT_PROGRESS_BAR_TIMER_IN);
                }
            }
        });

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // For a download, the thread is interrupted and queued progress messages are
                // removed so that no update reaches the views after dismissal; if it ended by
                // cancellation, the "saved" toast is shown.
                if (type == PleaseWaitType.REC022_PLEASE_WAIT_DOWNLOAD_RECORD) {
                    progressThread.interrupt();
                    progressHandler.removeCallbacksAndMessages(null);
                    if (isCancelled()) {
                        HdcamerasRecordingPlayActivity captureActivity = (HdcamerasRecordingPlayActivity) PleaseWaitDialog.this.activity;
                        captureActivity.showToast(R.string.hdcameras_saved);
                    }
                    return;
                }
                if (type == PleaseWaitType.REC003_PLEASE_WAIT_DELETING || type == PleaseWaitType.COM008_PLEASE_WAIT_LONG_TIME) {
                    ModelInterface.getInstance().stopTimer(TIMER_TYPE.HDCAMERAS_LIMIT_PROGRESS_BAR_LONGTIMER_IN);
                } else {
                    ModelInterface.getInstance().stopTimer(TIMER_TYPE.HDCAMERAS_LIMIT_PROGRESS_BAR_TIMER_IN);
                }
            }
        });

        if (type == PleaseWaitType.COM008_PLEASE_WAIT || type == PleaseWaitType.COM008_PLEASE_WAIT_SEQUENCE || type == PleaseWaitType.COM008_PLEASE_WAIT_LONG_TIME) {
            return createFullscreenDialog(activity);
        }

        Dialog dialog = new Dialog(activity, R.style.HdcamerasCustomDialogTheme);
        final View dialogView = LayoutInflater.from(activity).inflate(R.layout.hdcameras_common_progress_dialog, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Transparent status bar with dark icons from API 23 on
        setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false, dialog.getWindow());
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            setWindowFlag(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, true, dialog.getWindow());
            dialog.getWindow().setStatusBarColor(Color.TRANSPARENT);
            dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // Stored before setupByType so that the download thread can dismiss this dialog.
        this.dialog = dialog;
        setupByType(dialogView, dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(dialogView);
        // Back is consumed for all other types here; the download type keeps the key listener set
        // in setupDownloadLayout, which a second setOnKeyListener would replace.
        if (PleaseWaitType.REC003_PLEASE_WAIT_DELETING != type && PleaseWaitType.REC022_PLEASE_WAIT_DOWNLOAD_RECORD != type) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            return true;
                        default:
                            break;
                    }

                    return false;
                }
            });
        }

        return dialog;
    }

    @Override
    public String getTitle() {
        // Returns the enum constant's name, for example "REC022_PLEASE_WAIT_DOWNLOAD_RECORD".
        return type.name();
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * Only the download thread posts here, and it relies on downloadBar, percentView and rootView
     * set by setupDownloadLayout: what 0 shows 100% and what 1 shows the current estimate.
     */
    private Handler progressHandler = new Handler() {
        public void handleMessage(Message msg) {
            CameraLogger.logTrace("Log develop in handleMessage() in. currentProgress = " + progressPercent);
            switch (msg.what) {
                case 0:
                    downloadBar.setProgress(100);
                    percentView.setText(String.format("%d%%", 100));
                    rootView.invalidate();
                    break;
                case 1:
                    downloadBar.setProgress(progressPercent);
                    percentView.setText(String.format("%d%%", progressPercent));
                    rootView.invalidate();
                    break;
            }
        }
    };
}
