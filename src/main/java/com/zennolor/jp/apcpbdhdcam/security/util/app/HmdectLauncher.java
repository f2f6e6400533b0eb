/*
 * Builds the launch intent for the hmdect package and tags it with a nextFunction extra picked by
 * the current mode. attachContext must come first, and setMode can change the mode before
 * getIntent is called.
 */
package com.zennolor.jp.apcpbdhdcam.security.util.app;

import android.content.Context;
import android.content.Intent;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.util.applaunch.LaunchTarget;

public class HmdectLauncher extends AppLauncher
	implements LaunchTarget<HmdectLauncher.HmdectMode> {

	public enum HmdectMode {
		INIT, DEFAULT
	}

    /**
     * Checks installation through the applaunch package's AppLauncher, named in full because this
     * package has its own AppLauncher.
     */
    public static boolean isInstalled(Context context) {
        return com.zennolor.jp.apcpbdhdcam.security.util.applaunch.AppLauncher.isAppInstalled(context, "com.zennolor.psn.android.hmdect");
    }


    /**
     * Stays DEFAULT until setMode is called, so an untouched launcher sends nextFunction 0.
     */
    private HmdectMode mode = HmdectMode.DEFAULT;
    private Context context;

    // This is called as implementing LaunchTarget
    @Override
    public Intent getIntent() {

        Intent intent =context.getPackageManager().
                getLaunchIntentForPackage("com.zennolor.psn.android.hmdect");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        String params;
        // INIT maps to nextFunction 1 and DEFAULT maps to 0. For example, setMode(INIT) followed
        // by getIntent yields an intent whose extra reads 1, and the trace log notes the register
        // start.
        switch(mode){
        case INIT:
			intent.putExtra("nextFunction", 1);
			params = "Hmdect set start to register 1";
        	break;
        case DEFAULT:
			intent.putExtra("nextFunction", 0);
			params = "Hmdect set start to 0";
        	break;
        default:
			intent.putExtra("nextFunction", 0);
			params = "Hmdect set start to default 0";
        	break;
        }
        CameraLogger.logTrace(params);

        return intent;
    }
    // This is called as implementing LaunchTarget
    @Override
    public void attachContext(Context context) {

        this.context = context;
    }

    public void setMode(HmdectMode mode) {
        this.mode = mode;
    }

    @Override
    public Context getContext() {
        return this.context;
    }

    @Override
    public String getPackageName() {

        return "com.zennolor.psn.android.hmdect";
    }
}
