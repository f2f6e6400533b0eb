/*
 * Starts another installed app through the Intent a LaunchTarget supplies. The constructor hands
 * the caller's Context to the target, and launch reads the package name and Context back from it.
 * launch first checks that the package has a launch intent, then starts the target's own Intent,
 * and reports failure as false instead of throwing.
 */
package com.zennolor.jp.apcpbdhdcam.security.util.applaunch;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * {@link LaunchTarget}で指定されたアプリを起動するクラス。
 */
public class AppLauncher {
    private LaunchTarget target;
    private static int launchCount = 0;

    public AppLauncher(Context context, LaunchTarget target) {
        this.target = target;
        this.target.attachContext(context);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        Intent intent = manager.getLaunchIntentForPackage(packageName);
        // A package counts as installed only when the package manager returns a launch intent for
        // it, so an installed app with no launcher entry also gives false.
        return intent != null;
    }

    /**
     * @return 対象アプリがインストールされており、{@link LaunchTarget#getIntent()}のIntentで
     * 起動できた場合は{@code true}、それ以外は{@code false}。
     */
    public boolean launch() {

        String packageName = target.getPackageName();
        boolean result = false;
        if (!AppLauncher.isAppInstalled(target.getContext(), packageName)) {
            return false;
        } else {
            Intent intent = target.getIntent();
            try {
                target.getContext().startActivity(intent);
                result = true;
            } catch (ActivityNotFoundException e) {
                // launch fail (no application)
                result = false;
            }
        }
        return result;
    }
}
