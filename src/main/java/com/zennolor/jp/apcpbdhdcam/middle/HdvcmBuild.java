/*
 * Loads the native library when the class is first used and answers platform questions. It gets
 * the app name and version from PackageManager, checks for an ARMv7 CPU with NEON, and picks
 * per-device audio settings by prefixes of Build.DEVICE. Every result except the cached NEON flag
 * is computed anew on each call.
 */
package com.zennolor.jp.apcpbdhdcam.middle;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;

import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;

/**
 * プラットフォーム毎に違う最適な振る舞いをするためのフラグなどを取得する
 */
public final class HdvcmBuild
{
    /**
     * Android OS SDKバージョン
     */
    private static final int buildVersion;

	/*
	 * ネイティブライブラリを読み込む。
	 */
    static
    {
        // Runs during class initialization. An UnsatisfiedLinkError from System.loadLibrary is not
        // caught here, so class initialization fails, and the native methods depend on this load.
        loadOptionalLibrary("hdvcm_android");
    }

    /**
     * ネイティブライブラリを読み込む。
     */
    private static void loadOptionalLibrary(String libraryName)
    {
        System.loadLibrary(libraryName);
    }

    static
    {
    	buildVersion = android.os.Build.VERSION.SDK_INT;
    }

    /**
     * 呼び出し元プロセスがインストールされているパッケージのアプリケーション名を返す
     *
     * @return Application名。見つからない場合はnull
     */
    public static String getAppName(Context context)
    {
    	PackageManager pm = context.getPackageManager();
        String apprication_name = null;
        try
        {
	        // Looks up this app's own package. loadLabel gives the label shown to users, and null
	        // is returned when NameNotFoundException is thrown.
	        PackageInfo packageInfo =
	        		pm.getPackageInfo(context.getPackageName(),
	        		PackageManager.GET_ACTIVITIES);
	        ApplicationInfo application = packageInfo.applicationInfo;
	        apprication_name = application.loadLabel(pm).toString();
        }
        catch (NameNotFoundException e)
        {
        	Log.d("Application name not found.");
        }
        return apprication_name;
    }

    /**
     * 呼び出し元プロセスがインストールされているパッケージのバージョン名を返す
     *
     * @return version name。見つからない場合はnull
     */
    public static String getVersionName(Context context)
    {
    	PackageManager pm = context.getPackageManager();
        String version_name = null;
        try
        {
	        PackageInfo packageInfo =
	        		pm.getPackageInfo(context.getPackageName(),
	        		PackageManager.GET_ACTIVITIES);
	        version_name = packageInfo.versionName;
        }
        catch (NameNotFoundException e)
        {
        	Log.d("package not found.");
        }
        return version_name;
    }

    /**
     * CPUのABIに基づきArmv7チェックを行う
     *
     * @return true if the CPU ABI is Armv7.
     */
    protected static boolean isArmv7()
    {
    	boolean result = false;
    	try
    	{
			// Build.CPU_ABIにより、armv7と思われるCPUかをチェックしている。
	    	result = Build.CPU_ABI.startsWith("armeabi-v7");
    	}
    	catch (Throwable ex)
    	{
    		result = false;
    	}
    	return result;
    }

    /**
     * NEON命令に対応しているかをネイティブ層に問い合わせ、結果を保持する
     *
     * @return true if clientPlatform has NEON.
     */
    private static boolean hasNeon()
    {
        // The native answer is cached in sHasNeon after the first call. The check is not
        // synchronized, so concurrent first calls may each query native code.
        if (sHasNeon == null)
        {
            sHasNeon = nativeHasNeon();
        }

        return sHasNeon;
    }

    private static Boolean sHasNeon = null;

    private native static boolean nativeHasNeon();

    /**
     * Armv7かつNEON対応であればサポート対象とする
     */
    public static boolean isSupported()
    {
        // hasNeon runs before isArmv7, so the native query happens even on a CPU that is not
        // ARMv7.
        boolean hasNeon = hasNeon();
        return isArmv7() && hasNeon;
    }

    public static String getDevice()
    {
    	return Build.DEVICE;
    }

    private static boolean isGTI9100()
    {
        return Build.DEVICE.startsWith("GT-I9100");
    }

    private static boolean isP07D()
    {
        return Build.DEVICE.startsWith("P-07D");
    }

	public static double getMicVolume()
	{
		// 1.0 is the default gain; devices matched by needLouderMicVolume get 10.0.
		double volume = 1.0;

		if(needLouderMicVolume())
		{
			volume = 10.0;
		}
		return volume;
	}

    private static boolean needLouderMicVolume()
    {
        if(isP07D())
        {
        	return true;
        }
		return false;
    }

    public static boolean shouldMuteOffInCommunication()
    {
        // True only for the four device-name prefixes listed.
        if (Build.DEVICE.startsWith("GT-I9100") || Build.DEVICE.startsWith("SC-02C") ||
        		Build.DEVICE.startsWith("SC-05D") || Build.DEVICE.startsWith("GT-N7000"))
        {
        	return true;
        }
        return false;
    }

    public static boolean hasBuiltInEchoCanceller()
    {
        // 内蔵エコーキャンセラを使うのはGT-I9100のみ
        if (isGTI9100())
        {
            return true;
        }
        return false;
    }

    /**
     * 自分のデバイスMACアドレスを返す
     */
    public static String getMyMACAddress()
    {
        // Delegates to the ModelInterface singleton; this class keeps no copy.
        return ModelInterface.getInstance().getOwnMacAddress();
    }
}
