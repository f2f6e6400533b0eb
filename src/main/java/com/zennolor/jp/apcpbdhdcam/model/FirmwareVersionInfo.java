/*
 * Decides whether a given firmware version string is older than the one bundled with the app, and
 * copies that bundled firmware out of the expansion zip into a firmwares folder under the app's
 * external files directory. extractFirmwareFile first clears that folder through
 * removeAllExtractedFirmwares, then streams the zip entry into a new file and returns its absolute
 * path, or null on any failure. The static helpers find the expansion file and the folder from a
 * Context; an instance keeps its Context for extraction and cleanup.
 */
package com.zennolor.jp.apcpbdhdcam.model;

import android.content.Context;
import android.util.Log;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 対象ファームウェアバージョンの扱いを担うクラス
 */
public class FirmwareVersionInfo {
    private final static String TAG = "FirmwareVersionInfo";
    private final static String FIRMWARE_EXTRACT_DIRECTORY_NAME = "firmwares";
    private Context mContext;

    public FirmwareVersionInfo(Context context) {
        mContext = context;
    }

    /**
     * 対象のファームウェアバージョンである場合、trueを返す。<br>
     * 参照比較できる現在のファームウェアバージョンは「PRW1_______4.02」である。<br>
     * @param compare 比較するファームウェアバージョン
     */
    public static boolean isNewerThan(String compare) {
        // Both strings must match the pattern: ten characters from letters, digits 1-9, underscore
        // or hyphen, then an underscore, then a version from 0.00 to 4.99, then optional B or F
        // letters that are ignored. For the current value the prefix is PRW1 plus six underscores
        // and the version is 4.02.
        String current =  "PRW1_______4.02";
        Pattern pattern = Pattern.compile("^([A-Za-z1-9_\\-]{10})_([0-4]\\.\\d{2})[BF]*$");
        Matcher matcherFw = pattern.matcher(current);
        Matcher matcherCompare = pattern.matcher(compare);
        // Versions are compared only when both strings match and their prefixes are equal; any
        // other input, such as another prefix or a one-digit fraction, gives false.
        if (matcherFw.matches() && matcherCompare.matches() && matcherFw.group(1).equals(matcherCompare.group(1))) {
            float fwVer = Float.parseFloat(matcherFw.group(2));
            float cpVer = Float.parseFloat(matcherCompare.group(2));
            // True only when compare is strictly lower: 3.10 gives 3.1 < 4.02, true; 4.02 gives
            // false; 4.10 gives 4.1 > 4.02, false.
            return cpVer < fwVer;
        } else {
            return false;
        }
    }

    /**
     * 拡張ファイルが存在する場合、trueを返す。
     */
    public static boolean expansionFileExists(Context context) {
        // Checks the expansion file under the name from ExpansionFile together with the fixed size
        // argument; the final false asks the helper not to delete a file that does not match.
        return Helpers.doesFileExist(
                context,
                ExpansionFile.getFileName(context),
                6101451L,
                false);
    }

    /**
     * 拡張ファイルのパスを返す。
     */
    public static String getExpansionFilePath(Context context) {
        return Helpers.generateSaveFileName(context, ExpansionFile.getFileName(context));
    }

    /**
     * ファームウェアフォルダパスを返す。
     */
    private static String getFirmExtractDirectoryPath(Context context) {
        // getExternalFilesDir returns null when external storage is unavailable, and callers treat
        // the resulting null path as failure.
        File dataLocation = context.getExternalFilesDir(null);
        if (dataLocation != null) {
            return dataLocation.getAbsolutePath() + "/" + FIRMWARE_EXTRACT_DIRECTORY_NAME;
        } else {
            return null;
        }
    }

    /**
     * 拡張ファイルからファームウェアを抽出し、そのファイルパスを返す。
     */
    public String extractFirmwareFile() {
        // Deletes every file left in the folder by earlier runs but keeps the folder itself.
        removeAllExtractedFirmwares(mContext, false);  //remove all files
        String extractDir = getFirmExtractDirectoryPath(mContext);
        if (extractDir == null) {
            return null;
        }
        File extractDirFile = new File(extractDir);
        // mkdirs returns false both when the folder already exists and when creation fails, so the
        // log cannot tell them apart; the isDirectory check below decides.
        boolean ret = extractDirFile.mkdirs();
        Log.d(TAG, ret ? String.format("%s%s%s", "Created the directory ", extractDirFile.getAbsolutePath(), " success") : "The directory is exists");

        if (!extractDirFile.isDirectory()) {
            return null;
        }
        InputStream instream = null;
        FileOutputStream out = null;
        try {
            // Opens the entry named like the bundled version inside the expansion zip; a null
            // stream means the entry is absent.
            instream = new ZipResourceFile(getExpansionFilePath(mContext))
                    .getInputStream("PRW1_______4.02");
            if (instream == null) {
                Log.w(TAG, "Firmware file extraction error.");
                return null;
            }
            File firmFile = new File(extractDirFile.getAbsolutePath(), "PRW1_______4.02");
            //remove files
            if (firmFile.isFile()) {
                ret = firmFile.delete();
                Log.d(TAG, ret ? String.format("%s%s%s", "Deleted the ", firmFile.getAbsolutePath(), " success")
                        : String.format("%s%s%s", "Deleted the ", firmFile.getAbsolutePath(), " false"));
            }
            out = new FileOutputStream(firmFile);
            // Copies the entry in 8 KiB chunks until read returns -1; a 20,000-byte entry takes
            // writes of 8192, 8192 and 3616 bytes.
            byte[] buf = new byte[8192];
            int len;
            while ((len = instream.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
            return firmFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Both streams are closed here on every exit path, including the early null returns,
            // and close errors are ignored.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            if (instream != null) {
                try {
                    instream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 抽出されたファームウェアを全て削除する
     */
    public void removeAllExtractedFirmwares(Context context, boolean removeFonlder) {
        if( context == null ){
            context = MyApplication.getInstance().getApplicationContext();
        }
        String extractDir = getFirmExtractDirectoryPath(mContext);
        if( extractDir == null ){
            return;
        }
        File extractDirFile = new File(extractDir);
        // Only direct children are deleted, and File.delete cannot remove a subfolder that still
        // has content.
        if (extractDirFile.isDirectory()) {
            for (File file : extractDirFile.listFiles()) {
                boolean ret = file.delete();
                Log.d(TAG, String.format("%s%s%s",
                        ret ? new Object[] { "Deleted the ", file.getAbsolutePath(), " success"}
                        : new Object[] { "Deleted the ", file.getAbsolutePath(), " false" }
                ));
            }
            // With removeFonlder true the folder itself is deleted too, which succeeds only once
            // it is empty.
            if( removeFonlder ) {
                boolean ret = extractDirFile.delete();
                Log.w(TAG, String.format("%s%s%s",
                        ret ? new Object[] { "Deleted the ", extractDirFile.getAbsolutePath(), " success"}
                        : new Object[] { "Deleted the ", extractDirFile.getAbsolutePath(), " false" }
                ));
            }
        }
    }

}
