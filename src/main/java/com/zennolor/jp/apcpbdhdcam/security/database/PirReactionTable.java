/*
 * Stores one PIR reaction date for each pair of base number and camera number, reading and writing
 * rows through a ContentResolver at the camera-info table's content URI. mergeRecord ties the
 * parts together: it calls findRecord and then either insertRecord or updateRecord, and its
 * boolean reports the outcome of whichever ran. deleteDeregistrations removes a base's rows for
 * cameras that are not in a given list. IllegalArgumentException and SQLiteException from the
 * resolver are logged and swallowed, so callers get null, 0 or false instead of an exception.
 * PirReactionRecord is the value object passed in and out.
 */
package com.zennolor.jp.apcpbdhdcam.security.database;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class PirReactionTable
{
    /**
     * retrieve a record
     *
     * @param resolver     contentResolver
     * @param baseNumber   base number of the record
     * @param cameraNumber camera number of the record
     * @return record
     */
    @Nullable
    public PirReactionRecord findRecord(ContentResolver resolver, int baseNumber, int cameraNumber)
    {
        CameraLogger.logTrace("find.");

        PirReactionRecord record = null;
        // Both numbers are bound as selection arguments rather than written into the SQL text.
        String selection = "base_number" + " = ? AND " + "camera_number" + " = ?";

        Cursor cursor = null;
        try
        {
            cursor = resolver.query(SecurityDatabaseContract.SecuritySettings.CameraInfoTable.contentUri,
                    SecurityDatabaseContract.SecuritySettings.CameraInfoTable.columns, selection,
                    new String[]{String.valueOf(baseNumber), String.valueOf(cameraNumber)}, null);
            if (cursor != null)
            {
                // A false result means no row matched, and record stays null.
                if (cursor.moveToFirst())
                {
                    int count = cursor.getCount();
                    CameraLogger.logTrace("find. record count " + count);

                    // Loops over every matching row and replaces record on each pass, so with
                    // several matches the last row read is returned.
                    while (true)
                    {
                        PirReactionRecord current = new PirReactionRecord();
                        // Columns are looked up by name, so the order of columns in the projection
                        // does not matter here.
                        current.setRowId(cursor.getInt(cursor.getColumnIndex("_id")));
                        current.setBaseNumber(cursor.getInt(cursor.getColumnIndex("base_number")));
                        current.setCameraNumber(cursor.getInt(cursor.getColumnIndex("camera_number")));
                        current.setPirReactionDate(cursor.getString(cursor.getColumnIndex("pir_reaction_date")));

                        CameraLogger.logTrace("find. cursor moveToNext");
                        boolean hasNext = cursor.moveToNext();
                        // only a fully read record is handed out, also when a later read fails
                        record = current;
                        if (!hasNext)
                            break;
                    }
                }
            }
        }
        catch (IllegalArgumentException e)
        {
            CameraLogger.logErrorTrace("find failed. IllegalArgumentException. " + e.getMessage());
        }
        catch (SQLiteException e)
        {
            CameraLogger.logErrorTrace("find failed. SQLiteException. " + e.getMessage());
        }
        finally
        {
            // The finally block closes the cursor on every path out of the try, including after a
            // caught exception.
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return record;
    }

    /**
     * insert a record
     *
     * @param resolver   contentResolver
     * @param record     new value
     * @return inserted record ID
     */
    @Nullable
    public Long insertRecord(ContentResolver resolver, PirReactionRecord record)
    {
        CameraLogger.logTrace("insert.");

        ContentValues values = new ContentValues();
        // Base and camera numbers are taken from the record itself, not from a caller argument, so
        // both must be set on the record before it is inserted.
        values.put("base_number", record.getBaseNumber());
        values.put("camera_number", record.getCameraNumber());
        values.put("pir_reaction_date", record.getPirReactionDate());

        Uri newUri = null;
        try
        {
            newUri = resolver.insert(SecurityDatabaseContract.SecuritySettings.CameraInfoTable.contentUri, values);
        }
        catch (IllegalArgumentException e)
        {
            CameraLogger.logErrorTrace("insert failed. IllegalArgumentException. " + e.getMessage());
        }
        catch (SQLiteException e)
        {
            CameraLogger.logErrorTrace("insert failed. SQLiteException. " + e.getMessage());
        }

        if (newUri != null)
        {
            // parseId reads the last path segment of the returned URI as the new row id.
            Long id = ContentUris.parseId(newUri);
            CameraLogger.logTrace("insert succeed. new id is " + id);
            return id;
        }
        else
        {
            CameraLogger.logTrace("insert failed. return null.");
            return null;
        }
    }

    /**
     * @param resolver     contentResolver
     * @param baseNumber   base number of the record
     * @param cameraNumber camera number of the record
     * @param record       value
     * @return false if failed
     */
    public boolean mergeRecord(ContentResolver resolver, int baseNumber, int cameraNumber, PirReactionRecord record)
    {
        CameraLogger.logTrace("merge.");

        // A null result covers both a missing row and a failed query, so a query error also leads
        // to an insert attempt.
        PirReactionRecord storedRecord = findRecord(resolver, baseNumber, cameraNumber);

        boolean flg = true;
        if (storedRecord == null)
        {
            // insert
            CameraLogger.logTrace("merge. do insert.");
            // The insert path takes base and camera numbers from record, while the update path
            // below uses the baseNumber and cameraNumber arguments. The two must agree for both
            // paths to address the same row.
            Long newRowId = insertRecord(resolver, record);
            if (newRowId == null)
                flg = false;
        }
        else
        {
            CameraLogger.logTrace("merge. do update.");
            int updatedCount = updateRecord(resolver, baseNumber, cameraNumber, record);
            // updateRecord also returns 0 when record has an empty date, so such a merge reports
            // false even when the row exists.
            if (updatedCount <= 0)
                flg = false;
        }

        CameraLogger.logTrace("merge. result is " + flg);

        return flg;
    }

    /**
     * update a record
     *
     * @param resolver     contentResolver
     * @param baseNumber   base number of the record
     * @param cameraNumber camera number of the record
     * @param record     new value
     * @return updated record count(normally 1 or 0)
     */
    public int updateRecord(ContentResolver resolver, int baseNumber, int cameraNumber, PirReactionRecord record)
    {
        CameraLogger.logTrace("update.");

        ContentValues values = new ContentValues();
        // Only the date column is ever written. TextUtils.isEmpty treats null and the empty string
        // alike, and a new PirReactionRecord starts with an empty date.
        if (!TextUtils.isEmpty(record.getPirReactionDate()))
            values.put("pir_reaction_date", record.getPirReactionDate());

        StringBuilder where = new StringBuilder();
        where.append("base_number" + " = ?");
        where.append(" AND ");
        where.append("camera_number" + " = ?");
        // With nothing to set, no update is sent and 0 is returned.
        if (values.size() == 0)
        {
            CameraLogger.logTrace("update. ContentValues size is 0.");
            return 0;
        }

        int count = 0;

        try
        {
            // count stays 0 when the resolver throws one of the two caught exceptions.
            count = resolver.update(SecurityDatabaseContract.SecuritySettings.CameraInfoTable.contentUri, values, where.toString(), new String[]{String.valueOf(baseNumber), String.valueOf(cameraNumber)});
        }
        catch (IllegalArgumentException e)
        {
            CameraLogger.logErrorTrace("update failed. IllegalArgumentException. " + e.getMessage());
        }
        catch (SQLiteException e)
        {
            CameraLogger.logErrorTrace("update failed. SQLiteException. " + e.getMessage());
        }

        CameraLogger.logTrace("update. count is " + count);

        return count;
    }

    public int deleteDeregistrations(ContentResolver resolver, int baseNumber, Integer... cameraNumbers)
    {
        CameraLogger.logTrace("deleteDeregistration.");

        // [cameraNumbers.length] can be 0.
        String[] selectionArgs = new String[1 + (cameraNumbers != null ? cameraNumbers.length : 0)];
        selectionArgs[0] = String.valueOf(baseNumber);

        // [where] camera_number NOT IN (1, 2, 3, 4)
        StringBuilder where = new StringBuilder();
        where.append("base_number" + " = ?");
        // Without camera numbers the clause stays base_number = ?, and every row of that base is
        // deleted.
        if (selectionArgs.length > 1)
        {
            where.append(" AND ");
            where.append("camera_number" + " NOT IN (");
            // Example: base 3 with cameras 1 and 2 builds base_number = ? AND camera_number NOT IN
            // (?,?) once the trailing comma is dropped, with arguments 3, 1 and 2 as strings.
            for (int i = 0; i < cameraNumbers.length; i++)
            {
                where.append("?,");
                // first element in selectionArgs is the base number
                selectionArgs[i + 1] = String.valueOf(cameraNumbers[i]);
            }
            where.deleteCharAt(where.length() - 1);
            where.append(")");
        }

        // Ends as the number of rows the resolver reports deleted, or 0 after a caught failure.
        int count = 0;
        try
        {
            count = resolver.delete(SecurityDatabaseContract.SecuritySettings.CameraInfoTable.contentUri, where.toString(), selectionArgs);
        }
        catch (IllegalArgumentException e)
        {
            CameraLogger.logErrorTrace("deleteDeregistration failed. IllegalArgumentException. " + e.getMessage());
        }
        catch (SQLiteException e)
        {
            CameraLogger.logErrorTrace("deleteDeregistration failed. SQLiteException. " + e.getMessage());
        }

        CameraLogger.logTrace("deleteDeregistration. count " + count);

        return count;
    }

    /**
     * Holds one row's values. findRecord fills it, and insertRecord and updateRecord read it.
     */
    public static class PirReactionRecord
    {
        private final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-DD " + "HH:mm:ss", Locale.US);
        private int rowId;// _id
        /**
         * baseNumber and cameraNumber start as null, and their getters return int. Each must be
         * set before it is read, or the unboxing throws NullPointerException.
         */
        private Integer baseNumber = null;
        private Integer cameraNumber = null;
        /**
         * Starts empty, which updateRecord treats as nothing to write.
         */
        private String pirReactionDate = "";

        public PirReactionRecord()
        {

        }


        public int getBaseNumber()
        {
            return baseNumber;
        }
        public int getCameraNumber()
        {
            return cameraNumber;
        }

        public String getPirReactionDate()
        {
            return pirReactionDate;
        }

        public void setRowId(int id)
        {
            rowId = id;
        }
        public void setBaseNumber(int a)
        {
            baseNumber = a;
        }
        public void setCameraNumber(int a)
        {
            cameraNumber = a;
        }

        public void setPirReactionDate(String s)
        {
            pirReactionDate = s;
        }
    }
}
