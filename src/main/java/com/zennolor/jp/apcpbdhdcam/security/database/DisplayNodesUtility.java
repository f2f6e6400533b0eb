/*
 * Reads and writes single integer columns of the displayed-nodes table through a ContentResolver,
 * picking the row by a device value and a country value. queryIntWithFallback does the reading and
 * returns a caller-given value when no row matches, queryInt fixes that value at -1, and updateInt
 * does the writing. The three list helpers walk the table's statusValues and DeviceRepository's
 * cached ids together by index, so entry i of one pairs with entry i of the other. The two helpers
 * that touch the database use the status column, with their status argument bound as the country
 * value. The query and update helpers log their failures and rethrow them.
 */
package com.zennolor.jp.apcpbdhdcam.security.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteException;

import com.zennolor.jp.apcpbdhdcam.datamanager.log.DataManagerLogger;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceRepository;

import java.util.ArrayList;

public class DisplayNodesUtility
{
    /**
     * Returns -1 when no row matches or the cursor is null, so getCountryCodesByStatus, which
     * tests for 0, skips a device that has no row.
     */
    public static int queryInt(ContentResolver resolver, int device, int country, String columnName)
    {
        final int DEFAULT_VALUE = -1;

        try
        {
            return queryIntWithFallback(resolver, device, country, columnName, DEFAULT_VALUE);
        }
        catch (NullPointerException e)
        {
            throw new NullPointerException(e.toString());
        }
        catch (IllegalArgumentException e)
        {
            throw new IllegalArgumentException(e.toString());
        }
        catch (SQLiteException e)
        {
            throw new SQLiteException(e.toString());
        }
        catch (CursorIndexOutOfBoundsException e)
        {
            throw new CursorIndexOutOfBoundsException(e.toString());
        }
    }

    public static int queryIntWithFallback(ContentResolver resolver, int device, int country, String columnName, int fallbackValue)
    {
        // Stays at fallbackValue unless a row is found. When several rows match, only the first is
        // read.
        int intValue = fallbackValue;
        Cursor cursor = null;


            try
            {
                // Projects only the requested column, which is why the value is read from index 0.
                // Device and country are bound as strings into the two placeholders.
                cursor = resolver.query(SecurityDatabaseContract.SecuritySettings.DisplayedNodesTable.contentUri, new String[]
                                {columnName}, "device=? AND country=?",
                        new String[] {String.valueOf(device), String.valueOf(country)}, null);
                if (cursor != null)
                {
                    if (cursor.getCount() > 0)
                    {
                        // A fresh cursor sits before the first row, so this move is needed before
                        // reading. The getCount check above ensures the move lands on a row.
                        cursor.moveToFirst();
                        intValue = cursor.getInt(0);
                    }
                    else
                    {
                        DataManagerLogger.logError(DisplayNodesUtility.class.getSimpleName(), "0102", "getInt", new String[]
                                {"device[" + device + "]", "columnName[" + columnName + "]"}, "Cursor.getCount result is 0.");
                    }
                    // This close covers only the success path. There is no finally block, so each
                    // catch below closes the cursor on its own.
                    cursor.close();
                }
                else
                {
                    DataManagerLogger.logError(DisplayNodesUtility.class.getSimpleName(), "0103", "getInt", new String[]
                            {"device[" + device + "]", "columnName[" + columnName + "]"}, "Cursor is null.");
                }
            }
            catch (NullPointerException e)
            {
                // The cursor is closed before logging and rethrowing so it is not left open when
                // the query or the read fails.
                if (cursor != null)
                {
                    cursor.close();
                }

                DataManagerLogger.logError(DisplayNodesUtility.class.getSimpleName(), "NullPointerException", "getInt", new String[]
                                {"device[" + device + "]", "columnName[" + columnName + "]"},
                        "ContentResolver or Cursor.getString result is null.");
                throw new NullPointerException(e.toString());
            }
            catch (IllegalArgumentException e)
            {
                if (cursor != null)
                {
                    cursor.close();
                }

                DataManagerLogger.logError(DisplayNodesUtility.class.getSimpleName(), "IllegalArgumentException", "getInt", new String[]
                                {"device[" + device + "]", "columnName[" + columnName + "]"},
                        "Projection argument of query is null.");
                throw new IllegalArgumentException(e.toString());
            }
            catch (SQLiteException e)
            {
                if (cursor != null)
                {
                    cursor.close();
                }

                DataManagerLogger.logError(DisplayNodesUtility.class.getSimpleName(), "SQLiteException", "getInt", new String[]
                                {"device[" + device + "]", "columnName[" + columnName + "]"},
                        "Column name of projection or selection is not exist.");
                throw new SQLiteException(e.toString());
            }
            catch (CursorIndexOutOfBoundsException e)
            {
                if (cursor != null)
                {
                    cursor.close();
                }

                DataManagerLogger.logError(DisplayNodesUtility.class.getSimpleName(), "CursorIndexOutOfBoundsException", "getInt", new String[]
                                {"device[" + device + "]", "columnName[" + columnName + "]"},
                        "Column name of projection or selection is not exist.");
                throw new CursorIndexOutOfBoundsException(e.toString());
            }


        return intValue;
    }
    public static ArrayList<Integer> getActiveCountryCodes()
    {
        ArrayList<Integer> countryCode = new ArrayList<>();
        // Example: statusValues [10, 20, 30] with cached ids [5, 0] gives [10]. Index 1 is skipped
        // because its id is 0, and index 2 because the id list ends there.
        ArrayList<Integer> deviceIdList = DeviceRepository.getCachedIds();
        for (int i = 0; i < SecurityDatabaseContract.SecuritySettings.DisplayedNodesTable.statusValues.size(); i++)
        {
            if(i<deviceIdList.size()&&(deviceIdList.get(i)!=0))
                countryCode.add(SecurityDatabaseContract.SecuritySettings.DisplayedNodesTable.statusValues.get(i));

        }
        return countryCode;
    }

    public static ArrayList<Integer> getCountryCodesByStatus(int status)
    {
        ArrayList<Integer> countryCode = new ArrayList<>();
        ArrayList<Integer> deviceIdList = DeviceRepository.getCachedIds();
        for (int i = 0; i < SecurityDatabaseContract.SecuritySettings.DisplayedNodesTable.statusValues.size(); i++)
        {
            // Only indices that also exist in the cached id list are checked, and only entries
            // whose id is 2 lead to a query.
            if(i<deviceIdList.size())
            {
                if (deviceIdList.get(i) == 2)
                {
                    int device=(SecurityDatabaseContract.SecuritySettings.DisplayedNodesTable.statusValues.get(i));
                    String columnName=("status");

                    // A device is kept when its status cell for the given country is 0. A missing
                    // row yields -1 and is not kept, and query exceptions propagate out of this
                    // method.
                    if(DisplayNodesUtility.queryInt(ModelInterface.getInstance().getAppContext().getContentResolver(),device,status,columnName)==0)
                    {
                        countryCode.add(device);
                    }
                }
            }


        }
        CameraLogger.logTrace("countryCode size"+ countryCode.size());
        return countryCode;
    }

    public static void setStatusForCountries(int status)
    {
        ArrayList<Integer> deviceIdList = DeviceRepository.getCachedIds();
        for (int i = 0; i < SecurityDatabaseContract.SecuritySettings.DisplayedNodesTable.statusValues.size(); i++)
        {
            if(i<deviceIdList.size()) {
                if (deviceIdList.get(i) == 2) {
                    int device = (SecurityDatabaseContract.SecuritySettings.DisplayedNodesTable.statusValues.get(i));
                    String columnName = ("status");

                    // Writes 1 to the status column of each selected device/country row. A false
                    // result, meaning no row or more than one row changed, is only traced, and the
                    // loop continues.
                    if(!updateInt(ModelInterface.getInstance().getAppContext().getContentResolver(),device, status, columnName,1))
                        CameraLogger.logTrace("setting status failed ");
                }
            }

        }
    }

    /**
     * Returns true only when exactly one row changed, so no match and several matches both give
     * false. CursorIndexOutOfBoundsException is not caught here because no cursor is used.
     */
    public static boolean updateInt(ContentResolver resolver, int device, int country, String columnName, int value)
    {
        try
        {
            ContentValues values = new ContentValues();
            values.put(columnName, value);
            int count = resolver.update(SecurityDatabaseContract.SecuritySettings.DisplayedNodesTable.contentUri, values, "device=? AND country=?", new String[]
                    {String.valueOf(device), String.valueOf(country)});
            return count == 1;
        }
        catch (NullPointerException e)
        {
            DataManagerLogger.logError(DisplayNodesUtility.class.getSimpleName(), "NullPointerException", "setInt", new String[]
                    {"device[" + device + "]", "columnName[" + columnName + "]"}, "ContentResolver is null.");
            // Each catch logs under the label setInt, then rethrows a fresh exception of the same
            // type carrying the original's text.
            throw new NullPointerException(e.toString());
        }
        catch (IllegalArgumentException e)
        {
            DataManagerLogger.logError(DisplayNodesUtility.class.getSimpleName(), "IllegalArgumentException", "setInt", new String[]
                    {"device[" + device + "]", "columnName[" + columnName + "]"}, "Projection argument of query is null.");
            throw new IllegalArgumentException(e.toString());
        }
        catch (SQLiteException e)
        {
            DataManagerLogger.logError(DisplayNodesUtility.class.getSimpleName(), "SQLiteException", "setInt", new String[]
                    {"device[" + device + "]", "columnName[" + columnName + "]"}, "Column name of projection or selection is not exist.");
            throw new SQLiteException(e.toString());
        }
    }
}
