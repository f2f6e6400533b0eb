/*
 * Builds the launch intent for the hmdectjp package from an attached context, with no
 * mode-specific extras and no trace log.
 */
package com.zennolor.jp.apcpbdhdcam.security.util.app;

import android.content.Context;
import android.content.Intent;

import com.zennolor.jp.apcpbdhdcam.security.util.applaunch.LaunchTarget;

public class HmdectTjLauncher extends AppLauncher
        implements LaunchTarget<HmdectTjLauncher.HmdectTjMode> {

    public enum HmdectTjMode {
        DEFAULT
    }

    private HmdectTjMode mode = HmdectTjMode.DEFAULT;
    private Context context;

    // This is called as implementing LaunchTarget
    @Override
    public Intent getIntent() {
        // Yields null when the package is not installed. Flags are set only when an intent exists,
        // so callers receive the null unchanged.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.zennolor.psn.android.hmdectjp");
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        }

        return intent;
    }
    // This is called as implementing LaunchTarget
    @Override
    public void attachContext(Context context) {

        // Must be called before getIntent, which reaches the package manager through this context.
        this.context = context;
    }

    @Override
    public Context getContext() {
        return this.context;
    }

    @Override
    public String getPackageName() {

        return "com.zennolor.psn.android.hmdectjp";
    }
}
