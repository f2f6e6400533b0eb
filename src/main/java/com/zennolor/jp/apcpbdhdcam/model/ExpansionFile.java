package com.zennolor.jp.apcpbdhdcam.model;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * APK拡張ファイル(ファームウェアを含む main 拡張ファイル)の定義。
 */
public final class ExpansionFile
{
    /** ダウンロードサービスが使うソルト */
    public static final byte[] SALT = new byte[] {
            7, -53, 88, 19, -101, 36, -7, 64, 102, -28, 5, 77, -90, 31, -66, 12, 49, -118, 93, -2 };

    private ExpansionFile()
    {
    }

    /**
     * main 拡張ファイルのファイル名 (main.[versionCode].[package].obb) を返す。
     */
    public static String getFileName(Context context)
    {
        int versionCode = 0;
        try
        {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch(PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return "main." + versionCode + "." + context.getPackageName() + ".obb";
    }
}
