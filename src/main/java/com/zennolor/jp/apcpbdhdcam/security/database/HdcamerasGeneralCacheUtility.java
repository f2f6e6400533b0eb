/*
 * Stores, reads and deletes string values in a general cache table reached through Android's
 * ContentResolver, keyed by a viana id, camera number, camera MAC and key. Writes and reads match
 * a row on all four columns at once. A count query decides whether a write inserts a new row or
 * updates the existing value. Deletes match only on the columns whose inputs are present, so one
 * call can remove many rows. putValue and getValue log each caught failure and rethrow a new
 * exception of the same type, and the nested ResolverCache catches those four types and turns them
 * into a failed result or null.
 */
package com.zennolor.jp.apcpbdhdcam.security.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.cache.CacheAccessBase;

import java.util.LinkedList;
import java.util.List;

/**
 * Reads, writes and deletes per-camera cache entries through the content resolver.
 */
public class HdcamerasGeneralCacheUtility {
    
    /**
     * Outcome of putValue; the caller in store only distinguishes FAILED from either kind of
     * success.
     */
    private enum ResultCode {
FAILED,
INSERT_SUCCESSFUL,
UPDATE_SUCCESSFUL
}

    /**
     * Condition matching all four key columns, giving "viana_id=? AND camera_no=? AND camera_mac=?
     * AND key=?"; its placeholder order must stay in step with buildSelectionArgs.
     */
    private static String buildFullSelection() {
        StringBuilder selection = new StringBuilder();
        appendCondition(selection, "viana_id");
        appendCondition(selection, "camera_no");
        appendCondition(selection, "camera_mac");
        appendCondition(selection, "key");
        return selection.toString();
    }

    /**
     * Condition over only the columns that are given: an empty string or a camera number of -1
     * drops that column. For example vianaId "A", cameraNo -1, cameraMac "" and key "k" give
     * "viana_id=? AND key=?". If nothing is given the result is an empty string, and
     * buildNonEmptyArgs then yields no arguments.
     */
    private static String buildSelection(String vianaId, int cameraNo, String cameraMac, String key) {
        StringBuilder selection = new StringBuilder();
        if (!TextUtils.isEmpty(vianaId)) {
            appendCondition(selection, "viana_id");
        }
        if (cameraNo != -1) {
            appendCondition(selection, "camera_no");
        }
        if (!TextUtils.isEmpty(cameraMac)) {
            appendCondition(selection, "camera_mac");
        }
        if (!TextUtils.isEmpty(key)) {
            appendCondition(selection, "key");
        }
        return selection.toString();
    }

    /**
     * Puts " AND " before every condition except the first, so the built text never starts with a
     * separator.
     */
    private static void appendCondition(StringBuilder selection, String Condition) {
        if (selection.length() != 0) {
            selection.append(" AND ");
        }
        selection.append(Condition).append("=?");
    }

    /**
     * Labels each key input for the error log, so cameraNo 3 becomes "cameraNo[3]"; the extra
     * column text is appended only when it is non-empty.
     */
    private static String[] describeArgs(String vianaId, int cameraNo, String cameraMac, String key, String columnString) {
        List<String> arg = new LinkedList<>();
        arg.add("vianaId[" + vianaId + "]");
        arg.add("cameraNo[" + cameraNo + "]");
        arg.add("cameraMac[" + cameraMac + "]");
        arg.add("key[" + key + "]");
        if (!TextUtils.isEmpty(columnString)) {
            arg.add(columnString);
        }
        return arg.toArray(new String[0]);
    }

    /**
     * Arguments for buildFullSelection in the same column order; the camera number is sent as its
     * decimal text, so -1 here is matched literally as "-1" rather than being skipped.
     */
    private static String[] buildSelectionArgs(String vianaId, int cameraNo, String cameraMac, String key) {
        List<String> arg = new LinkedList<>();
        arg.add(vianaId);
        arg.add(String.valueOf(cameraNo));
        arg.add(cameraMac);
        arg.add(key);
        return arg.toArray(new String[0]);
    }

    /**
     * Upsert by key: a COUNT(*) query over the full selection decides between insert and update.
     * The result reports which one took effect, or FAILED when the provider returned no insert Uri
     * or updated no rows.
     */
    private static ResultCode putValue(ContentResolver contentResolver, String vianaId, int cameraNo, String cameraMac, String key, String inputValue) {
        ResultCode result = ResultCode.FAILED;
        String selection = buildFullSelection();
        String[] selectionArgs = buildSelectionArgs(vianaId, cameraNo, cameraMac, key);

        Cursor cursor = null;
        boolean needInsert = true;
        try {
            // Projection asking the provider for a single row whose first column is the number of
            // matching rows.
            String[] withCount = { "COUNT(*) AS count" };
            cursor = contentResolver.query(SecurityDatabaseContract.CacheTable.GeneralCacheTable.contentUri, withCount, selection, selectionArgs, null);
            // With a null or empty cursor needInsert stays true, so the value is inserted as a new
            // row.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int count = cursor.getInt(0);
                if (count > 0) {
                    needInsert = false;
                }
            }
            
            if (needInsert) {
                ContentValues values = new ContentValues();
                values.put("viana_id", vianaId);
                values.put("camera_no", cameraNo);
                values.put("camera_mac", cameraMac);
                values.put("key", key);
                values.put("value", inputValue);

                // insert
                Uri insertResult = contentResolver.insert(SecurityDatabaseContract.CacheTable.GeneralCacheTable.contentUri, values);
                if (insertResult != null) {
                    result = ResultCode.INSERT_SUCCESSFUL;
                }
            } else {
                // PUT - update
                ContentValues updateValues = new ContentValues();
                // Only the value column is rewritten; the four key columns already match the
                // selection.
                updateValues.put("value", inputValue);
                
                // data is already exist so update it
                int updatedCount = contentResolver.update(SecurityDatabaseContract.CacheTable.GeneralCacheTable.contentUri, updateValues, selection, selectionArgs);
                if (updatedCount != 0) {
                    result = ResultCode.UPDATE_SUCCESSFUL;
                }
            }
            return result;
        } catch (NullPointerException ex) {
            SecurityDataLogger.logErrorWithArgs("HdcamerasGeneralCacheUtility", "NullPointerException", "putValue",
                    describeArgs(vianaId, cameraNo, cameraMac, key, "columnName[value]"),
                    "ContentResolver or Cursor.getString result is null.");
            // Each handler logs the inputs and rethrows a new exception of the same type built
            // from the caught exception's text, so callers see only these four types from this
            // method.
            throw new NullPointerException(ex.toString());
        } catch (IllegalArgumentException ex) {
            SecurityDataLogger.logErrorWithArgs("HdcamerasGeneralCacheUtility", "IllegalArgumentException", "putValue",
                    describeArgs(vianaId, cameraNo, cameraMac, key, "columnName[value]"),
                    "Projection argument of query is null.");
            throw new IllegalArgumentException(ex.toString());
        } catch (SQLiteException ex) {
            SecurityDataLogger.logErrorWithArgs("HdcamerasGeneralCacheUtility", "SQLiteException", "putValue",
                    describeArgs(vianaId, cameraNo, cameraMac, key, "columnName[value]"),
                    "Column name of projection or selection is not exist.");
            throw new SQLiteException(ex.toString());
        } catch (CursorIndexOutOfBoundsException ex) {
            SecurityDataLogger.logErrorWithArgs("HdcamerasGeneralCacheUtility", "CursorIndexOutOfBoundsException", "putValue",
                    describeArgs(vianaId, cameraNo, cameraMac, key, "columnName[value]"),
                    "Column name of projection or selection is not exist.");
            throw new CursorIndexOutOfBoundsException(ex.toString());
        } finally {
            // Runs on both the return and the rethrow paths, so the count cursor is closed in
            // every case.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reads the value of the row matching all four columns; if the provider returns several, the
     * first row is used. A missing row or a null cursor is logged and yields DEFAULT_VALUE, while
     * the four caught exception types are logged and rethrown.
     */
    private static String getValue(ContentResolver contentResolver, String vianaId, int cameraNo, String cameraMac, String key) {
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(SecurityDatabaseContract.CacheTable.GeneralCacheTable.contentUri, new String[]{"value"},
                    buildFullSelection(), buildSelectionArgs(vianaId, cameraNo, cameraMac, key), null);
            if (cursor != null) {
                String value = SecurityDatabaseContract.CacheTable.GeneralCacheTable.DEFAULT_VALUE;
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    value = cursor.getString(0);
                    return value;
                }
                // Code "0102" marks an empty result and "0103" below marks a null cursor, so the
                // two fall-back cases can be told apart in the log.
                SecurityDataLogger.logErrorWithArgs("HdcamerasGeneralCacheUtility", "0102", "getValue",
                        describeArgs(vianaId, cameraNo, cameraMac, key, "columnName[value]"),
                        "Cursor.getCount result is 0.");
                return value;
            }
            SecurityDataLogger.logErrorWithArgs("HdcamerasGeneralCacheUtility", "0103", "getValue",
                    describeArgs(vianaId, cameraNo, cameraMac, key, "columnName[value]"), "Cursor is null.");
            return SecurityDatabaseContract.CacheTable.GeneralCacheTable.DEFAULT_VALUE;
        } catch (NullPointerException ex) {
            SecurityDataLogger.logErrorWithArgs("HdcamerasGeneralCacheUtility", "NullPointerException", "getValue",
                    describeArgs(vianaId, cameraNo, cameraMac, key, "columnName[value]"),
                    "ContentResolver or Cursor.getString result is null.");
            throw new NullPointerException(ex.toString());
        } catch (IllegalArgumentException ex) {
            SecurityDataLogger.logErrorWithArgs("HdcamerasGeneralCacheUtility", "IllegalArgumentException", "getValue",
                    describeArgs(vianaId, cameraNo, cameraMac, key, "columnName[value]"),
                    "Projection argument of query is null.");
            throw new IllegalArgumentException(ex.toString());
        } catch (SQLiteException ex) {
            SecurityDataLogger.logErrorWithArgs("HdcamerasGeneralCacheUtility", "SQLiteException", "getValue",
                    describeArgs(vianaId, cameraNo, cameraMac, key, "columnName[value]"),
                    "Column name of projection or selection is not exist.");
            throw new SQLiteException(ex.toString());
        } catch (CursorIndexOutOfBoundsException ex) {
            SecurityDataLogger.logErrorWithArgs("HdcamerasGeneralCacheUtility", "CursorIndexOutOfBoundsException", "getValue",
                    describeArgs(vianaId, cameraNo, cameraMac, key, "columnName[value]"),
                    "Column name of projection or selection is not exist.");
            throw new CursorIndexOutOfBoundsException(ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Arguments for buildSelection, applying the same skip rules in the same order so each "?"
     * gets its own value; changing one method without the other misaligns them.
     */
    private static String[] buildNonEmptyArgs(String vianaId, int cameraNo, String cameraMac, String key) {
        List<String> arg = new LinkedList<>();
        if (!TextUtils.isEmpty(vianaId)) {
            arg.add(vianaId);
        }
        if (cameraNo != -1) {
            arg.add(String.valueOf(cameraNo));
        }
        if (!TextUtils.isEmpty(cameraMac)) {
            arg.add(cameraMac);
        }
        if (!TextUtils.isEmpty(key)) {
            arg.add(key);
        }
        return arg.toArray(new String[0]);
    }

    /**
     * Returns the number of deleted rows. Because skipped inputs widen the match, a call with only
     * a viana id removes every row for that id, and a call with nothing given passes an empty
     * selection.
     */
    private static int deleteValue(ContentResolver contentResolver, String vianaId, int cameraNo, String cameraMac, String key) {
        return contentResolver.delete(
                SecurityDatabaseContract.CacheTable.GeneralCacheTable.contentUri,
                buildSelection(vianaId, cameraNo, cameraMac, key),
                buildNonEmptyArgs(vianaId, cameraNo, cameraMac, key)
        );
    }

    /**
     * CacheAccessBase implementation over the content resolver obtained from the given context;
     * every operation maps null strings to "" first, which for remove means those columns are left
     * out of the match.
     */
    public static class ResolverCache extends CacheAccessBase {
        private ContentResolver contentResolver;

        public ResolverCache(Context context) {
            this.contentResolver = context.getContentResolver();
        }

        /**
         * Null becomes "" so the string key inputs and stored values passed on are never null.
         */
        private String notNullString(String str) {
            return str == null ? "" : str;
        }

        @Override
        public CacheResult store(String vianaId, int cameraNo, String cameraMac, String key, String inputValue) {
            try {
                // An exception from putValue has its stack trace printed and ends in the FAILED
                // return after the handlers.
                ResultCode result = putValue(contentResolver, notNullString(vianaId), cameraNo, notNullString(cameraMac), notNullString(key), notNullString(inputValue));
                return result != ResultCode.FAILED ? CacheResult.SUCCESS : CacheResult.FAILED;
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            } catch (SQLiteException ex) {
                ex.printStackTrace();
            } catch (CursorIndexOutOfBoundsException ex) {
                ex.printStackTrace();
            }
            return CacheResult.FAILED;
        }

        @Override
        public String load(String vianaId, int cameraNo, String cameraMac, String key) {
            try {
                // Unlike a missing row, which yields DEFAULT_VALUE, any of the four caught
                // exceptions makes load return null.
                return getValue(contentResolver, notNullString(vianaId), cameraNo, notNullString(cameraMac), notNullString(key));
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            } catch (SQLiteException ex) {
                ex.printStackTrace();
            } catch (CursorIndexOutOfBoundsException ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        public CacheResult remove(String vianaId, int cameraNo, String cameraMac, String key) {
            try {
                int deletedCount = deleteValue(contentResolver, notNullString(vianaId), cameraNo, notNullString(cameraMac), notNullString(key));
                CameraLogger.log("delete count:" + deletedCount);
                // Zero deleted rows is reported as NOT_FOUND rather than FAILED; FAILED is kept
                // for the exception cases.
                if (deletedCount == 0) {
                    return CacheResult.NOT_FOUND;
                }
                return CacheResult.SUCCESS;
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            } catch (SQLiteException ex) {
                ex.printStackTrace();
            } catch (CursorIndexOutOfBoundsException ex) {
                ex.printStackTrace();
            }
            return CacheResult.FAILED;
        }
    }
}
