/*
 * Builds the launch intent for the fixed package returned by getPackageName, after a context has
 * been attached.
 */
package com.zennolor.jp.apcpbdhdcam.security.util.app;

import android.content.Context;
import android.content.Intent;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.util.applaunch.LaunchTarget;

public class DropboxLauncher extends AppLauncher
	implements LaunchTarget<DropboxLauncher.DropboxMode> {

	public enum DropboxMode {
		DEFAULT
	}

    private DropboxMode mode = DropboxMode.DEFAULT;
    private Context context;

    // This is called as implementing LaunchTarget
    @Override
    public Intent getIntent() {
        // attachContext must run before this call, because the package manager is reached through
        // the stored context.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.dropbox.android");
        // NEW_TASK lets the intent be started from a non-activity context, and MULTIPLE_TASK
        // together with it allows a fresh task even when one already exists.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        String params = "Dropbox set start";
        CameraLogger.logTrace(params);

        return intent;
    }
    // This is called as implementing LaunchTarget
    @Override
    public void attachContext(Context context) {

     this.context = context;
    }

    @Override
    public Context getContext() {
        return this.context;
    }

    @Override
    public String getPackageName() {

        return "com.dropbox.android";
    }
}
