/*
 * Signed-in account screen: onCreate shows the account name from CloudManager and wires two
 * buttons. One opens a fixed web page in a browser, and the other asks for sign-out confirmation,
 * which logs out of CloudManager and resets the home screen.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.cloudservice;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.cloud.manager.CloudManager;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.HdcamConnectBaseActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasFitTextView;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;

/**
 * Activity for cloud sign in view.
 */
public class CloudSignInAccountInformationActivity extends HdcamConnectBaseActivity
        implements DialogInterface.OnClickListener, View.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any positive button press signs out without checking which dialog sent it; the sign-out
        // dialog is the only dialog this screen opens.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            CloudManager.getInstance().logout();
            appController.resetHdcamHome();
        }
    }

    @Override
    public void verifyLink() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_signing_in_merit: {
                // Opened with ACTION_VIEW, so the system picks the app that handles the web
                // address.
                Uri uri = Uri.parse("https://www.google.com/?hl=ja");
                Intent signInAppeal = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(signInAppeal);
                break;
            }

            case R.id.sign_out:
                HdcamerasDialogFactory factory =
                        new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA211_CLOUD_SIGN_OUT);
                showDialog(factory);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_sign_in_account_information);
        ActionBarFactory factory = new ActionBarFactory();
        factory.createActionBar(this, ActionBarFactory.ActionBarScreen.CLOUD_SIGN_IN);

        findViewById(R.id.button_signing_in_merit).setOnClickListener(this);
        findViewById(R.id.sign_out).setOnClickListener(this);

        // Shows the account name, not the account id, in the sign-in id field.
        HdcamerasFitTextView view = findViewById(R.id.text_signin_id);
        view.setText(CloudManager.getInstance().getAccountName());
    }
}
