/*
 * Offers a launch target for the SmartRAC package. isAvailable gates it on the configured country
 * region and on the package being installed, and getIntent builds its launch intent from an
 * attached context.
 */
package com.zennolor.jp.apcpbdhdcam.security.util.app;

import android.content.Context;
import android.content.Intent;

import com.zennolor.jp.apcpbdhdcam.model.db.HDCAMERAS_COUNTRY_NAME;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.util.applaunch.LaunchTarget;

public class EoliaLauncher extends AppLauncher implements LaunchTarget<EoliaLauncher.EoliaMode> {

    public static boolean isAvailable(Context context) {
        // only offered when the country region is Japan
        if (CameraSettings.getInstance().getCountryRegion() != HDCAMERAS_COUNTRY_NAME.JAPAN.getCode()) {
            return false;
        }
        // Reached only for the Japan region. The fully qualified name is needed because this
        // package's own AppLauncher class shadows the one in applaunch.
        return com.zennolor.jp.apcpbdhdcam.security.util.applaunch.AppLauncher.isAppInstalled(context, "com.zennolor.SmartRAC");
    }

	public enum EoliaMode {
		DEFAULT
	}

    private EoliaMode mode = EoliaMode.DEFAULT;
    private Context context;

    // This is called as implementing LaunchTarget
    @Override
    public Intent getIntent() {
        // Returns null when the package is not installed. The flags are set only on a non-null
        // intent, so callers must handle a null result.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.zennolor.SmartRAC");
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        }

        String params = "Eolia set start";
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

        return "com.zennolor.SmartRAC";
    }
}
