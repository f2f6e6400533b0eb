/*
 * Describes an app to launch: its package name, the Intent that starts it, and a Context the
 * target keeps through attachContext and returns from getContext.
 */
package com.zennolor.jp.apcpbdhdcam.security.util.applaunch;

import android.content.Context;
import android.content.Intent;

public interface LaunchTarget<T extends Enum>{

    /**
     * @return 起動対象アプリのパッケージ名
     */
    String getPackageName();

    /**
     * @return 起動対象アプリを起動するIntent
     *
     * @see AppLauncher
     */
    Intent getIntent();

    /**
     * @see Context#startActivity(Intent)
     */
    void attachContext(Context context);

    Context getContext();
}
