/*
 * Finds the device's default ringtone, copies it to a file in external storage, and later deletes
 * a remembered file. getInstance must run first, because it stores the Context and loads the file
 * suffix from resources into static fields. Every later call overwrites both. The remembered path
 * is set by getRingtonePath, which stores the resolved source path, and by saveCurrentRingtone,
 * which stores the path of the copy. deleteCurrentRingtone removes whichever of these two paths
 * was stored last.
 */
package com.zennolor.jp.apcpbdhdcam.model.ifandroid;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.MediaColumns;
import android.util.Log;

import com.zennolor.jp.apcpbdhdcam.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class MediaHandler {
    private final static String TAG = "MediaHandler";

    private static MediaHandler sMediaHandler = null;
    private static Context mContext = null;
    private static String sRingtoneFileSuffix;

    private String mCurrentRingtoneFileName;

    /**
     * The instance is created once, but every call replaces the stored Context and re-reads the
     * suffix.
     */
    public static final synchronized MediaHandler getInstance(Context context) {
        mContext = context;
        if (sMediaHandler == null) {
            sMediaHandler = new MediaHandler();
        }
        sRingtoneFileSuffix = mContext.getString(R.string.ringtone_file_suffix);
        return sMediaHandler;
    }

    private void setCurrentRingtonePath(String fileName) {
        mCurrentRingtoneFileName = fileName;
    }

    /**
     * @param fileName 判定対象ファイル名
     * @return true:着信音ファイルだと思われる場合, false:判定条件を満たさず着信音ファイルとして思われない場合
     *
     *         ファイル名の拡張子で判断する。
     */
    public boolean checkFormat(String fileName) {

        // Only the file name is lower-cased, so a name ending in an upper-case suffix matches only
        // if the resource suffix is lower-case. A null name throws.
        if (!fileName.toLowerCase(Locale.ENGLISH).endsWith(sRingtoneFileSuffix)) {
            return false;
        }
        return true;
    }

    /**
     * 着信音URIのパスが "/external" で始まるかどうかで、着信音の保存場所を判断する
     *
     * @return true:着信音のURIのパスが "/external" で始まる場合, false:URIが取得できない場合またはそれ以外の場合
     */
    public boolean checkRingtoneUri() {
        Uri uri = getRingtoneUri();
        if (uri == null) {
            return false;
        }

        // A MediaStore path such as /external/audio/media/12 returns true, while /internal/...
        // returns false.
        final String dbPath = uri.getPath();
        if (dbPath.startsWith("/external")) {
            return true;
        }
        return false;
    }

    /**
     * 着信音を削除する
     */
    public void deleteCurrentRingtone() {
        String path = getCurrentRingtonePath();
        if (path == null) {
            return;
        }
        final File file = new File(path);
        final String strFilePath = file.getAbsolutePath();
        final String result;

        // A failed delete is only logged. The caller gets no result, and the remembered path is
        // kept.
        final boolean isDeleteSuccess = file.delete();
        if (isDeleteSuccess) {
            result = "Deleted the ";
        } else {
            result = "Deleted the ";
        }
        Log.d(TAG, String.format("%s%s%s", result, strFilePath, (isDeleteSuccess ? " success" : " false")));
    }

    public String getCurrentRingtonePath() {
        return mCurrentRingtoneFileName;
    }

    /**
     * 着信音ファイルのパス情報を取得する
     *
     * @return ファイルのPathを返す／取得できない場合nullを返す
     */
    public String getRingtonePath() {
        String path = null;
        Cursor cursor = null;
        try {
            final Uri uri = getRingtoneUri();
            Log.d(TAG, "URI = " + uri);
            // For content URIs, the file path is read from the DATA column. For any other scheme,
            // the URI's own path is used as is.
            if ((uri != null) && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                final ContentResolver contentResolver = mContext.getContentResolver();
                final String[] projection = {MediaColumns.DATA};
                cursor = contentResolver.query(uri, projection, null, null, null);

                // A null cursor or an empty result returns null without changing the remembered
                // path. The finally block still closes the cursor.
                if (cursor == null) {
                    return null;
                }

                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                } else {
                    return null;
                }

            } else {
                if (uri != null) {
                    path = uri.getPath();
                } else {
                    // do nothing.
                }
            }
            // If the URI was null, this clears the remembered path.
            setCurrentRingtonePath(path);
        } catch (CursorIndexOutOfBoundsException e) {
            path = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            cursor = null;
        }
        return path;
    }

    /**
     * 着信音ファイル保存先URI情報を取得する
     *
     * @return URI情報
     */
    public Uri getRingtoneUri() {
        return RingtoneManager.getActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_RINGTONE);
    }

    /**
     * 現在着信音として選択されているファイルのパスを取得し、新しく着信音ファイルの作成を行う
     *
     * @return 元の着信音URIのパス／失敗した場合はnull
     */
    public String saveCurrentRingtone() {
        // A default ringtone must be set, because getPath is called on the URI without a null
        // check.
        Uri sourceUri = getRingtoneUri();
        final ContentResolver contentResolver = mContext.getContentResolver();

        final String uriPath = sourceUri.getPath();

        AssetFileDescriptor ringtoneUri = null;
        try {
            // If the source cannot be opened, the error is printed and the method returns null
            // below.
            ringtoneUri = contentResolver.openAssetFileDescriptor(sourceUri, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (ringtoneUri == null) {
            return null;
        }

        // The copy is named after the URI's last segment plus the suffix. For example,
        // /external/audio/media/12 becomes "12" followed by the suffix.
        final String ringtoneName = sourceUri.getLastPathSegment() + sRingtoneFileSuffix;
        // The target directory is not created here. If it is missing, FileOutputStream throws, and
        // the method returns null.
        final File ringtoneFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + mContext.getString(R.string.app_name), ringtoneName);

        FileInputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            final byte[] buf = new byte[1024];
            int len = -1;

            inputStream = ringtoneUri.createInputStream();
            fileOutputStream = new FileOutputStream(ringtoneFile);

            // Copies the file in 1024-byte chunks until read returns -1 at end of stream.
            while ((len = inputStream.read(buf)) > -1) {
                fileOutputStream.write(buf, 0, len);
            }
            // The remembered path changes only after the whole copy succeeds.
            setCurrentRingtonePath(ringtoneFile.getPath());
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }

        // Returns the source URI's path, not the path of the copy. The copy's path is available
        // from getCurrentRingtonePath.
        return uriPath;
    }
}
