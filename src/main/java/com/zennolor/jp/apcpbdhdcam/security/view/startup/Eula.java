/*
 * Runs the EULA step of startup and stores agreement as the "eulaagreed" flag through
 * GeneralSettingUtility. If the flag is unset, it shows the EULA text. Agree saves the flag and
 * moves on to the privacy notice or the startup router. Not agree clears the flag, finishes, and
 * marks the app as not started. If the flag is already set but "privacy_notice_displayed" is 0, it
 * sets that flag and shows a one-time log upload dialog; the button choice arrives in onClick,
 * which records it and reopens StartUpBlankActivity. mPostActionLogUpload tracks whether that
 * dialog is pending.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.startup;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.GeneralSettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.model.SecurityModel;
import com.zennolor.jp.apcpbdhdcam.security.util.SecurityServiceManager;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog2.CustomerRequestDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog3.DialogPresenter;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

/**
 * EULA activity.
 *
 */
public class Eula extends Activity implements DialogInterface.OnClickListener {

    /**
     * The message to display.
     */
    static Spannable message;

    /**
     * Buttons.
     */
    private Button notAgreeButton, agreeButton;

    /**
     * Image view to show logo.
     */
    private ImageView logoView;

    /**
     * Pending action while the log upload dialog is shown; -1 when there is none.
     */
    private static final int  POST_POWER_ON  = 1;
    /**
     * It is set to POST_POWER_ON only when the log upload dialog is shown, and reset to -1 in
     * onClick and onUserLeaveHint.
     */
    private int mPostActionLogUpload = -1;

    /**
     * Builds the EULA message and keeps it in {@link #message}.
     *
     * @param ctx the context
     * @return the spannable message
     */
    private Spannable buildMessage(Context ctx) {
        final String eula = getResources().getString(R.string.hdcameras_eula_message);

        // The static message is replaced with a fresh SpannableString on every call.
        message = new SpannableString(eula);

        return message;
    }


    /**
     * Save that we've agreed to the EULA.
     */
    private void saveAgreed() {
        // The value 1 is what StartUpBlankActivity requires: it accepts only exactly 1 as agreed.
        GeneralSettingUtility.setInt(getContentResolver(),
                "eulaagreed", 1);
    }

    private void clearAgreed() {
        // Only reset the flag when it is set.
        if (1 == GeneralSettingUtility.getInt(getContentResolver(),
                "eulaagreed", 0)) {

            GeneralSettingUtility.setInt(getContentResolver(),
                    "eulaagreed", 0);
        }
    }

    /*
     * Open to show LogUpload dialog
     */
    private void showLogUploadDialog() {
        CameraLogger.logDebug(" (LogUpLoadSequence) showDialogLogUpload");
        CustomerRequestDialog customerRequestDialog = new CustomerRequestDialog();
        new DialogPresenter(this, customerRequestDialog).show();
    }

    /**
     * Opens the start up blank activity.
     */
    protected void openStartUpBlank() {
        Intent intent = new Intent();
        // The target class is named by a string, so renaming that activity needs this string
        // changed too.
        intent.setClassName(this.getPackageName(), "com.zennolor.jp.apcpbdhdcam.security.view.startup.StartUpBlankActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Opens the privacy notice activity.
     */
    protected void openPrivacyNotice() {
        Intent intent = new Intent();
        intent.setClassName(this.getPackageName(), "com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.support.HdcamerasPrivacyNoticeActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Show Logo on {@link ImageView}.
     */

    public void showLogo(){
        logoView.setImageResource(R.drawable.etcam_applogo);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Clearing the pending marker first means a later onUserLeaveHint will not finish the
        // activity again.
        mPostActionLogUpload = -1;
        // Only BUTTON_POSITIVE enables upload; a negative, neutral or any other button value
        // disables it.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Enable log upload
            SecurityServiceManager.getInstance().setLogUploadEnabled(true);
        } else {
            // Disable log upload
            SecurityServiceManager.getInstance().setLogUploadEnabled(false);
        }

        // Mark the privacy notice as displayed
        SecurityServiceManager.getInstance().setPrivacyNoticeDisplayed(true);
        // The flag is written before StartUpBlankActivity opens, because that activity reads
        // "eulaagreed" in its onCreate and would otherwise route back here.
        saveAgreed();

        openStartUpBlank();

        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBarFactory actionBarFactory = new ActionBarFactory();
        actionBarFactory.createActionBar(this, ActionBarFactory.ActionBarScreen.ACTION_BAR_TRANSPARENT);

        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            // The action bar is created transparent and then hidden right away.
            actionBar.hide();
        }

        // Here any non-zero value counts as agreed.
        boolean agreed = (0 != GeneralSettingUtility.getInt(getContentResolver(),
                "eulaagreed", 0));
        if(!agreed) {
            // Then request the user confirm to the EULA.
            setContentView(R.layout.eula_2);
            final TextView textView =
                    (TextView) findViewById(R.id.TextView01);
            // We can pick up the Button elements.
            notAgreeButton = (Button) findViewById(R.id.ButtonNotAgree);
            agreeButton = (Button) findViewById(R.id.ButtonAgree);

            textView.setText(buildMessage(Eula.this), TextView.BufferType.SPANNABLE);
            // The posted call runs on the UI thread after the rest of onCreate, so after the
            // movement method below has been set.
            textView.post(new Runnable() {
                @Override
                public void run() {
                    textView.setTextIsSelectable(true);
                }
            });
            textView.setMovementMethod(LinkMovementMethod.getInstance());

            notAgreeButton.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    // The flag is cleared before finishing, so the next launch asks for agreement
                    // again.
                    clearAgreed();
                    finish();
                    ViewManager.getInstance().setAppStarted(false);
                }
            });

            // Show the license notice dialog when required.
            if (SecurityModel.getInstance().isLicenseNoticeRequired()) {
                HdcamerasDialogFactory hdcamerasLicenseAgreementDialogFactory =
                        new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA271_NOTICE_LICENSE);
                new DialogPresenter(this,
                        hdcamerasLicenseAgreementDialogFactory).show();
            }

            agreeButton.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    // On both paths the agreement flag is saved and this activity finishes. Only
                    // the skipped-notice path marks the privacy notice as displayed and goes
                    // straight to the startup router.
                    if (!SecurityServiceManager.getInstance().isPrivacyNoticeSkipped()) {
                        // Show the privacy notice screen next.
                        saveAgreed();
                        openPrivacyNotice();
                    } else {
                        SecurityServiceManager.getInstance().setPrivacyNoticeDisplayed(true);
                        saveAgreed();
                        //Open StartUp Blank application
                        openStartUpBlank();
                    }
                    finish();
                }
            });

            final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
            scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    // The gradient hides once the content's bottom is within the visible area. For
                    // example, a child bottom of 2000 with height 800 and scrollY 1200 gives 2000
                    // <= 2000, so it hides. This runs only on scroll, so before any scroll the
                    // layout sets the gradient's state.
                    if (scrollView.getChildAt(0).getBottom() <= (scrollView.getHeight() + scrollView.getScrollY())) {
                        //scroll view is at bottom
                        findViewById(R.id.view_gradient).setVisibility(View.GONE);
                    } else {
                        //scroll view is not at bottom
                        findViewById(R.id.view_gradient).setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            setContentView(R.layout.start_up_get_id);
            logoView = (ImageView) findViewById(R.id.imageView4);
            showLogo();
            /*
            * Show the log upload dialog once if the privacy notice
            * has not been displayed yet.
            */
            if(GeneralSettingUtility.getInt(getContentResolver(), "privacy_notice_displayed", 0)==0) {
                mPostActionLogUpload = POST_POWER_ON;
                GeneralSettingUtility.setInt(getContentResolver(),
                        "privacy_notice_displayed", 1);
                showLogUploadDialog();
            } else {
                // When the notice has already been handled, the activity goes straight to the
                // startup router and closes.
                openStartUpBlank();
                finish();
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

        // If the user leaves while the log upload dialog is pending, the activity closes without
        // onClick running, so no upload choice is recorded.
        if(mPostActionLogUpload == POST_POWER_ON) {
            finish();
        }
        mPostActionLogUpload = -1;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ViewManager screenViewController = ViewManager.getInstance();
        // On the already-agreed path, both buttons are still null when they are passed here.
        screenViewController.applyButtonStyle(notAgreeButton);
        screenViewController.applyButtonStyle(agreeButton);
    }
}
