package com.zennolor.jp.apcpbdhdcam.security.database;

import android.content.ContentResolver;
import android.database.sqlite.SQLiteException;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

/**
 * Whole-table access to the per-camera rows (camerainfo) through the content provider.
 */
public class SecurityCameraInfoUtility
{
    /**
     * Deletes every camera row of every base. Caught failures return 0.
     */
    public static int deleteAll(ContentResolver resolver)
    {
        int count = 0;
        try
        {
            count = resolver.delete(SecurityDatabaseContract.SecuritySettings.CameraInfoTable.contentUri, null, null);
        }
        catch (IllegalArgumentException e)
        {
            CameraLogger.logErrorTrace("deleteAll failed. IllegalArgumentException. " + e.getMessage());
        }
        catch (SQLiteException e)
        {
            CameraLogger.logErrorTrace("deleteAll failed. SQLiteException. " + e.getMessage());
        }

        CameraLogger.logTrace("deleteAll. count " + count);

        return count;
    }
}
