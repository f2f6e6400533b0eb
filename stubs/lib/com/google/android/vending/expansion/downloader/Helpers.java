// Stand-in for the Google Play APK-expansion downloader library (no registry serves it, and no Play
// server reaches this machine): the expansion file is looked for where the library keeps it; when it is
// missing, no download can be made, and the client is told that the download failed.
package com.google.android.vending.expansion.downloader;

import android.content.Context;

import java.io.File;

public final class Helpers {
    private Helpers() {
    }

    /** The expansion file's path: the app's OBB folder on shared storage. */
    public static String generateSaveFileName(Context context, String fileName) {
        File obbDir = context.getObbDir();
        return (obbDir != null ? obbDir.getPath() : context.getFilesDir().getPath()) + File.separator + fileName;
    }

    /** True when the file is there with the given size; a file of another size is deleted if asked. */
    public static boolean doesFileExist(Context context, String fileName, long fileSize, boolean deleteFileOnMismatch) {
        File file = new File(generateSaveFileName(context, fileName));
        if (file.exists()) {
            if (file.length() == fileSize) {
                return true;
            }
            if (deleteFileOnMismatch) {
                file.delete();
            }
        }
        return false;
    }
}
