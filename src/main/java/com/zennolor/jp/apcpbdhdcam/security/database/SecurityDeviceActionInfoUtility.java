/*
 * Reads and writes rows of the device action info table through a ContentResolver, finding each
 * row by its base number plus either a key or a state value. Reads come in pairs: a short wrapper
 * passes a fallback (-1 or null) to a worker that runs the query, copies the first matching row,
 * closes the cursor and returns the fallback when nothing matches. Writers build ContentValues and
 * call update, treating exactly one changed row as success, while the two init methods reset time,
 * check_flag, device_no and MULTIPLE_NOTIFY in bulk. Workers and writers log each caught exception
 * through DataManagerLogger and then throw a new exception of the same type, and the wrappers only
 * rethrow. Each read opens and closes its own cursor.
 */
package com.zennolor.jp.apcpbdhdcam.security.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteException;
import com.zennolor.jp.apcpbdhdcam.datamanager.log.DataManagerLogger;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.DeviceActionInfoTable.DeviceActionInfoEntry;

/**
 * All members are static and the class has no fields, so each call depends only on its arguments
 * and the current table contents.
 */
public class SecurityDeviceActionInfoUtility {

    /**
     * This method refers int value from DB.
     * 
     * @param contentResolver
     * @param baseIndex
     * @param key
     * @param columnName
     * @return int value, or -1 if no row matched
     */
    public static int getInt(ContentResolver contentResolver, int baseIndex,String key, String columnName) {
        // Delegates with -1 as the fallback, so a missing row and a stored value of -1 both come
        // back as -1.
        try {

            return getIntOrDefault(contentResolver, baseIndex, key, columnName, -1);

        } catch (NullPointerException exception) {
            // Each catch throws a new exception of the same type built from the original's
            // toString text, so callers still see that type; the worker has already logged the
            // failure and closed its cursor.
            throw new NullPointerException(exception.toString());
        } catch (IllegalArgumentException exception) {
            throw new IllegalArgumentException(exception.toString());
        } catch (SQLiteException exception) {
            throw new SQLiteException(exception.toString());
        } catch (CursorIndexOutOfBoundsException exception) {
            throw new CursorIndexOutOfBoundsException(exception.toString());

        }
    }

    /**
     * This method refers int value from DB.
     * 
     * @param contentResolver
     * @param baseIndex
     * @param key
     * @param columnName
     * @param defaultValue
     * @return int value, or defaultValue if no row matched
     * @throws NullPointerException
     * @throws IllegalArgumentException
     * @throws SQLiteException
     * @throws CursorIndexOutOfBoundsException
     */
    public static int getIntOrDefault(ContentResolver contentResolver, int baseIndex,
            String key, String columnName, int defaultValue) {
        // Declared outside the try so that every catch block can close a cursor opened before the
        // failure.
        Cursor cursor = null;
        try {
            // Only the requested column is projected, so it is column 0 of the cursor; the base
            // index is turned into a string and bound with the key as the two selection arguments.
            cursor = contentResolver.query(SecuritySettings.DeviceActionInfoTable.contentUri, new String[] {columnName}, "base_number=? AND key=?", new String[] {String.valueOf(baseIndex), key}, null);
            // query can return null; that case is logged under code 0103 and the fallback is
            // returned without throwing.
            if (cursor != null) {
                // With no matching row the fallback is kept and code 0102 is logged; with several
                // rows sharing the base number and key, only the first in the provider's order is
                // read.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // The parameter doubles as the result, so on a match the stored value replaces
                    // the fallback; getIntOrDefault(cr, 2, "k", "c", 5) gives the stored value
                    // when base 2 has key "k" and 5 otherwise.
                    defaultValue = cursor.getInt(0);
                } else {
                    // The logged parameters hold the base index and column name but not the key.
                    DataManagerLogger.logError(
                            SecurityDeviceActionInfoUtility.class.getSimpleName(),
                            "0102", "getInt",
                            new String[] {"baseIndex[" + baseIndex + "]", "columnName[" + columnName
                                    + "]"}, "Cursor.getCount result is 0.");
                }
                // Closed on both the match and the no-match paths, after the value has been copied
                // out.
                cursor.close();
            } else {
                DataManagerLogger.logError(SecurityDeviceActionInfoUtility.class.getSimpleName(),
                        "0103", "getInt", new String[] {
                                "baseIndex[" + baseIndex + "]", "columnName[" + columnName + "]"},
                        "Cursor is null.");

            }
        } catch (NullPointerException exception) {
            // Any of the caught exceptions raised after query returned leaves an open cursor,
            // which is closed here before logging and throwing.
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError(SecurityDeviceActionInfoUtility.class.getSimpleName(),
                    "NullPointerException",
                    "getInt", new String[] {"baseIndex[" + baseIndex + "]",
                            "columnName[" + columnName + "]"},
                    "ContentResolver or Cursor.getString result is null.");
            throw new NullPointerException(exception.toString());
        } catch (IllegalArgumentException exception) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError(SecurityDeviceActionInfoUtility.class.getSimpleName(),
                    "IllegalArgumentException",
                    "getInt", new String[] {"baseIndex[" + baseIndex + "]",
                            "columnName[" + columnName + "]"},
                    "Projection argument of query is null.");
            throw new IllegalArgumentException(exception.toString());
        } catch (SQLiteException exception) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError(SecurityDeviceActionInfoUtility.class.getSimpleName(),
                    "SQLiteException",
                    "getInt", new String[] {"baseIndex[" + baseIndex + "]",
                            "columnName[" + columnName + "]"},
                    "Column name of projection or selection is not exist.");
            throw new SQLiteException(exception.toString());
        } catch (CursorIndexOutOfBoundsException exception) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError(SecurityDeviceActionInfoUtility.class.getSimpleName(),
                    "CursorIndexOutOfBoundsException", "getInt", new String[] {
                            "baseIndex[" + baseIndex + "]", "columnName[" + columnName + "]"},
                    "Column name of projection or selection is not exist.");
            throw new CursorIndexOutOfBoundsException(exception.toString());
        }

        // Reached on a match, on an empty result and on a null cursor; only the catch blocks leave
        // by throwing.
        return defaultValue;
    }


	 /**
	  * Returns the first row whose base number and state match, or null when none does or the
	  * query gives no cursor, because null is passed as the fallback entry.
	  */
	 public static DeviceActionInfoEntry getInfoByState(ContentResolver contentResolver,
	            int baseIndex, int state) {
	        try {

	            return getInfoByStateInto(contentResolver, baseIndex, state, null);

	        } catch (NullPointerException exception) {
	            throw new NullPointerException(exception.toString());
	        } catch (IllegalArgumentException exception) {
	            throw new IllegalArgumentException(exception.toString());
	        } catch (SQLiteException exception) {
	            throw new SQLiteException(exception.toString());
	        } catch (CursorIndexOutOfBoundsException exception) {
	            throw new CursorIndexOutOfBoundsException(exception.toString());

	        }
	    }
	 
	 /**
	  * When a row matches, a new DeviceActionInfoEntry is built and returned, so the info argument
	  * is neither filled nor returned; with no match or a null cursor, the info argument comes
	  * back as it was passed.
	  */
	 public static DeviceActionInfoEntry getInfoByStateInto(
	            ContentResolver contentResolver, int baseIndex, int state,
	            DeviceActionInfoEntry info) {
	        Cursor cursor = null;
	        try {
	            // A null projection returns every column, so the fixed indexes read below depend
	            // on the table's column order; index 0 is never read and indexes 1 to 7 are.
	            cursor = contentResolver.query(SecuritySettings.DeviceActionInfoTable.contentUri, null,

	                    "base_number=? AND state=?",
	                            new String[] {String.valueOf(baseIndex), String.valueOf(state)}, null);

	            if (cursor != null) {
	                if (cursor.getCount() > 0) {
	                    // Only the first of several rows with the same base number and state is
	                    // used.
	                    cursor.moveToFirst();

	                    // A fresh entry replaces whatever reference came in as info.
	                    info = new DeviceActionInfoEntry();

	                    // Columns are read by position in the table layout
	                    info.baseNumber = cursor.getInt(1);
	                    info.key = cursor.getString(2);
	                    info.state = cursor.getInt(3);
	                    info.time = cursor.getString(4);
	                    info.checkFlag = cursor.getInt(5);
	                    info.deviceNo = cursor.getInt(6);
	                    info.multipleNotify = cursor.getInt(7);

	                    // Every copied field is written to the debug log, one call per field.
	                    DataManagerLogger.logDebug(SecurityDeviceActionInfoUtility.class.getSimpleName(),
	                            "BASE_INDEX    [" + info.baseNumber + "]");
	                    DataManagerLogger.logDebug(SecurityDeviceActionInfoUtility.class.getSimpleName(),
	                            "Key     [" + info.key + "]");
	                    DataManagerLogger.logDebug(SecurityDeviceActionInfoUtility.class.getSimpleName(),
	                            "State     [" + info.state + "]");
	                    DataManagerLogger.logDebug(SecurityDeviceActionInfoUtility.class.getSimpleName(),
	                            "Time  [" + info.time + "]");
	                    DataManagerLogger.logDebug(SecurityDeviceActionInfoUtility.class.getSimpleName(),
	                            "CheckFlag  [" + info.checkFlag + "]");
	                    DataManagerLogger.logDebug(SecurityDeviceActionInfoUtility.class.getSimpleName(),
	                            "DeviceNo  [" + info.deviceNo + "]");
	                    DataManagerLogger.logDebug(SecurityDeviceActionInfoUtility.class.getSimpleName(),
	                          "MultipleNotify  [" + info.multipleNotify + "]");
	                } else {
	                    // No matching row: code 0102 is logged and the incoming info reference is
	                    // returned unchanged.
	                    DataManagerLogger.logError(SecurityDeviceActionInfoUtility.class.getSimpleName(),
	                            "0102",
	                            "getSecurityDeviceActionInfo", new String[] {
	                                    "baseIndex[" + baseIndex + "]"},
	                            "Cursor.getCount result is 0.");
	                }
	                // Closed before returning on both paths; the entry already holds the copied
	                // column values.
	                cursor.close();
	            } else {
	                DataManagerLogger.logError(SecurityDeviceActionInfoUtility.class.getSimpleName(),
	                        "0103",
	                        "getSecurityDeviceActionInfo", new String[] {
	                                "baseIndex[" + baseIndex + "]"}, "Cursor is null.");

	            }
	        } catch (NullPointerException exception) {
	            if (cursor != null) {
	                cursor.close();
	            }
	            DataManagerLogger.logError(SecurityDeviceActionInfoUtility.class.getSimpleName(),
	                    "NullPointerException",
	                    "getSecurityDeviceActionInfo", new String[] {"baseIndex[" + baseIndex + "]"},
	                    "ContentResolver or Cursor.getString result is null.");
	            throw new NullPointerException(exception.toString());
	        } catch (IllegalArgumentException exception) {
	            if (cursor != null) {
	                cursor.close();
	            }
	            DataManagerLogger.logError(SecurityDeviceActionInfoUtility.class.getSimpleName(),
	                    "IllegalArgumentException",
	                    "getSecurityDeviceActionInfo", new String[] {"baseIndex[" + baseIndex + "]"},
	                    "Projection argument of query is null.");
	            throw new IllegalArgumentException(exception.toString());
	        } catch (SQLiteException exception) {
	            if (cursor != null) {
	                cursor.close();
	            }
	            DataManagerLogger.logError(SecurityDeviceActionInfoUtility.class.getSimpleName(),
	                    "SQLiteException",
	                    "getSecurityDeviceActionInfo", new String[] {"baseIndex[" + baseIndex + "]"},
	                    "Column name of projection or selection is not exist.");
	            throw new SQLiteException(exception.toString());
	        } catch (CursorIndexOutOfBoundsException exception) {
	            if (cursor != null) {
	                cursor.close();
	            }
	            DataManagerLogger.logError(SecurityDeviceActionInfoUtility.class.getSimpleName(),
	                    "CursorIndexOutOfBoundsException", "getSecurityDeviceActionInfo",
	                    new String[] {"baseIndex[" + baseIndex + "]"},
	                    "Column name of projection or selection is not exist.");
	            throw new CursorIndexOutOfBoundsException(exception.toString());
	        }

	        // Either the new entry built from the row or the info argument as passed.
	        return info;
	    }
	 
	 
	 /**
	  * Same as getInfoByState but matches on the key column; returns null when no row has this
	  * base number and key.
	  */
	 public static DeviceActionInfoEntry getInfoByKey(ContentResolver contentResolver,
	            int baseIndex, String key) {
	        try {

	            return getInfoByKeyInto(contentResolver, baseIndex, key, null);

	        } catch (NullPointerException exception) {
	            throw new NullPointerException(exception.toString());
	        } catch (IllegalArgumentException exception) {
	            throw new IllegalArgumentException(exception.toString());
	        } catch (SQLiteException exception) {
	            throw new SQLiteException(exception.toString());
	        } catch (CursorIndexOutOfBoundsException exception) {
	            throw new CursorIndexOutOfBoundsException(exception.toString());

	        }
	    }
	 
	 /**
	  * Works like getInfoByStateInto, with the same column positions, logging codes and cursor
	  * handling, but selects on key instead of state.
	  */
	 public static DeviceActionInfoEntry getInfoByKeyInto(
	            ContentResolver contentResolver, int baseIndex, String key,
	            DeviceActionInfoEntry info) {
	        Cursor cursor = null;
	        try {
	            // Base number and key are bound as selection arguments; when several rows match,
	            // only the first is copied.
	            cursor = contentResolver.query(SecuritySettings.DeviceActionInfoTable.contentUri, null,

	                    "base_number=? AND key=?",
	                            new String[] {String.valueOf(baseIndex), key}, null);

	            if (cursor != null) {
	                if (cursor.getCount() > 0) {
	                    cursor.moveToFirst();

	                    // On a match the returned entry is always a new object, never the one
	                    // passed in.
	                    info = new DeviceActionInfoEntry();

	                    // Columns are read by position in the table layout
	                    info.baseNumber = cursor.getInt(1);
	                    info.key = cursor.getString(2);
	                    info.state = cursor.getInt(3);
	                    info.time = cursor.getString(4);
	                    info.checkFlag = cursor.getInt(5);
	                    info.deviceNo = cursor.getInt(6);
	                    info.multipleNotify = cursor.getInt(7);

	                    DataManagerLogger.logDebug(SecurityDeviceActionInfoUtility.class.getSimpleName(),
	                            "BASE_INDEX    [" + info.baseNumber + "]");
	                    DataManagerLogger.logDebug(SecurityDeviceActionInfoUtility.class.getSimpleName(),
	                            "Key     [" + info.key + "]");
	                    DataManagerLogger.logDebug(SecurityDeviceActionInfoUtility.class.getSimpleName(),
	                            "State     [" + info.state + "]");
	                    DataManagerLogger.logDebug(SecurityDeviceActionInfoUtility.class.getSimpleName(),
	                            "Time  [" + info.time + "]");
	                    DataManagerLogger.logDebug(SecurityDeviceActionInfoUtility.class.getSimpleName(),
	                            "CheckFlag  [" + info.checkFlag + "]");
	                    DataManagerLogger.logDebug(SecurityDeviceActionInfoUtility.class.getSimpleName(),
	                            "DeviceNo  [" + info.deviceNo + "]");
	                    DataManagerLogger.logDebug(SecurityDeviceActionInfoUtility.class.getSimpleName(),
	                            "MultipleNotify  [" + info.multipleNotify + "]");
	                } else {
	                    DataManagerLogger.logError(SecurityDeviceActionInfoUtility.class.getSimpleName(),
	                            "0102",
	                            "getSecurityDeviceActionInfo", new String[] {
	                                    "baseIndex[" + baseIndex + "]"},
	                            "Cursor.getCount result is 0.");
	                }
	                cursor.close();
	            } else {
	                DataManagerLogger.logError(SecurityDeviceActionInfoUtility.class.getSimpleName(),
	                        "0103",
	                        "getSecurityDeviceActionInfo", new String[] {
	                                "baseIndex[" + baseIndex + "]"}, "Cursor is null.");

	            }
	        } catch (NullPointerException exception) {
	            if (cursor != null) {
	                cursor.close();
	            }
	            DataManagerLogger.logError(SecurityDeviceActionInfoUtility.class.getSimpleName(),
	                    "NullPointerException",
	                    "getSecurityDeviceActionInfo", new String[] {"baseIndex[" + baseIndex + "]"},
	                    "ContentResolver or Cursor.getString result is null.");
	            throw new NullPointerException(exception.toString());
	        } catch (IllegalArgumentException exception) {
	            if (cursor != null) {
	                cursor.close();
	            }
	            DataManagerLogger.logError(SecurityDeviceActionInfoUtility.class.getSimpleName(),
	                    "IllegalArgumentException",
	                    "getSecurityDeviceActionInfo", new String[] {"baseIndex[" + baseIndex + "]"},
	                    "Projection argument of query is null.");
	            throw new IllegalArgumentException(exception.toString());
	        } catch (SQLiteException exception) {
	            if (cursor != null) {
	                cursor.close();
	            }
	            DataManagerLogger.logError(SecurityDeviceActionInfoUtility.class.getSimpleName(),
	                    "SQLiteException",
	                    "getSecurityDeviceActionInfo", new String[] {"baseIndex[" + baseIndex + "]"},
	                    "Column name of projection or selection is not exist.");
	            throw new SQLiteException(exception.toString());
	        } catch (CursorIndexOutOfBoundsException exception) {
	            if (cursor != null) {
	                cursor.close();
	            }
	            DataManagerLogger.logError(SecurityDeviceActionInfoUtility.class.getSimpleName(),
	                    "CursorIndexOutOfBoundsException", "getSecurityDeviceActionInfo",
	                    new String[] {"baseIndex[" + baseIndex + "]"},
	                    "Column name of projection or selection is not exist.");
	            throw new CursorIndexOutOfBoundsException(exception.toString());
	        }

	        return info;
	    }

	 /**
	  * Resets every row of one base number: time becomes an empty string, check_flag 1, device_no
	  * 0 and MULTIPLE_NOTIFY 0, while base_number, key and state keep their values. The updated
	  * row count is not checked, so a base number with no rows finishes without any sign.
	  */
	 public static void initSecurityDeviceActionInfo(ContentResolver contentResolver, int baseIndex){
		 try {
			 
			 ContentValues contentValues = new ContentValues();


			 // time is reset to an empty string, not to null.
			 contentValues.put("time", "");
			 contentValues.put("check_flag", 1);
			 contentValues.put("device_no",0);
			 contentValues.put("MULTIPLE_NOTIFY",0);
			 // The base number is the only filter, so every key and state under that base is reset
			 // by one call.
			 contentResolver.update(SecuritySettings.DeviceActionInfoTable.contentUri, contentValues, "base_number=?",
					 new String[]{String.valueOf(baseIndex)});
			 
			 
		 }catch (NullPointerException exception) {
	            
	            // Unlike the readers there is no cursor to close; each catch only logs and throws
	            // a new exception of the same type.
	            DataManagerLogger.logError(SecurityDeviceActionInfoUtility.class.getSimpleName(),
	                    "NullPointerException",
	                    "initSecurityDeviceActionInfo", new String[] {"baseIndex[" + baseIndex + "]"},
	                    "ContentResolver is null.");
	            throw new NullPointerException(exception.toString());
	        } catch (IllegalArgumentException exception) {
	            
	            DataManagerLogger.logError(SecurityDeviceActionInfoUtility.class.getSimpleName(),
	                    "IllegalArgumentException",
	                    "initSecurityDeviceActionInfo", new String[] {"baseIndex[" + baseIndex + "]"},
	                    "Projection argument of query is null.");
	            throw new IllegalArgumentException(exception.toString());
	        } catch (SQLiteException exception) {
	            DataManagerLogger.logError(SecurityDeviceActionInfoUtility.class.getSimpleName(),
	                    "SQLiteException",
	                    "initSecurityDeviceActionInfo", new String[] {"baseIndex[" + baseIndex + "]"},
	                    "Column name of projection or selection is not exist.");
	            throw new SQLiteException(exception.toString());
	        }
	 }
	 
	 /**
	  * Resets every row of the table, not just one base, and reports whether the number of updated
	  * rows equals the expected total.
	  */
	 public static boolean initAllSecurityDeviceActionInfo(ContentResolver contentResolver){
		
		 try {
		    	ContentValues contentValues = new ContentValues();


				contentValues.put("key", "camera");
				
				contentValues.put("time", "");
				contentValues.put("check_flag", 1);
				contentValues.put("device_no",0);
				contentValues.put("MULTIPLE_NOTIFY",0);
				int result = 0;
				// A null selection and null arguments apply the update to every row; with two
				// entries in hiddenKeys the result is true only for exactly 72 updated rows, and
				// 71 or 73 gives false even though those rows were still changed.
				result = contentResolver.update(SecuritySettings.DeviceActionInfoTable.contentUri, contentValues, null,null);

				// Succeeds only when hiddenKeys.size() * 36 rows were updated
				return result == SecuritySettings.DeviceActionInfoTable.hiddenKeys.size()*36;
			}catch (NullPointerException exception) {
				// The logged parameter list is null because this method has no index or column to
				// report.
				DataManagerLogger.logError(SecurityDeviceActionInfoUtility.class.getSimpleName(),
						"NullPointerException",
						"initAllSecurityDeviceActionInfo", null,
						"ContentResolver is null.");
				throw new NullPointerException(exception.toString());
			} catch (IllegalArgumentException exception) {
				DataManagerLogger.logError(SecurityDeviceActionInfoUtility.class.getSimpleName(),
						"IllegalArgumentException",
						"initAllSecurityDeviceActionInfo", null,
						"Projection argument of query is null.");
				throw new IllegalArgumentException(exception.toString());
			} catch (SQLiteException exception) {
				DataManagerLogger.logError(SecurityDeviceActionInfoUtility.class.getSimpleName(),
						"SQLiteException",
						"initAllSecurityDeviceActionInfo", null,
						"Column name of projection or selection is not exist.");
				throw new SQLiteException(exception.toString());
			}
		 
	 }

	 /**
	  * Writes one integer column of the row with this base number and state. Returns true only
	  * when update reports exactly one changed row: no match gives false, and several matches also
	  * give false even though each of them was changed.
	  */
	 public static boolean setInt(ContentResolver contentResolver, int baseIndex, int state, String columnName,
	            int value) {
	        boolean isUpDated = false;

	        try {

	            ContentValues values = new ContentValues();
	            
	               // columnName is used as given; it is not checked against the table's columns
	               // before update.
	               values.put(columnName, value);

	            
	            if (1 == contentResolver.update(SecuritySettings.DeviceActionInfoTable.contentUri, values, "base_number=? AND state=?",
                        new String[] {String.valueOf(baseIndex), String.valueOf(state)})) {
	                isUpDated = true;
	            }
	        } catch (NullPointerException exception) {
	            DataManagerLogger.logError(SecurityDeviceActionInfoUtility.class.getSimpleName(),
	                    "NullPointerException",
	                    "setInt", new String[] {"baseIndex[" + baseIndex + "]",
	                            "columnName[" + columnName + "]"}, "ContentResolver is null.");
	            throw new NullPointerException(exception.toString());
	        } catch (IllegalArgumentException exception) {
	            DataManagerLogger.logError(SecurityDeviceActionInfoUtility.class.getSimpleName(),
	                    "IllegalArgumentException",
	                    "setInt", new String[] {"baseIndex[" + baseIndex + "]",
	                            "columnName[" + columnName + "]"},
	                    "Projection argument of query is null.");
	            throw new IllegalArgumentException(exception.toString());
	        } catch (SQLiteException exception) {
	            DataManagerLogger.logError(SecurityDeviceActionInfoUtility.class.getSimpleName(),
	                    "SQLiteException",
	                    "setInt", new String[] {"baseIndex[" + baseIndex + "]",
	                            "columnName[" + columnName + "]"},
	                    "Column name of projection or selection is not exist.");
	            throw new SQLiteException(exception.toString());
	        }

	        return isUpDated;
	    }
	 
	 /**
	  * Overwrites every column of the row matched by base number and the state argument. info must
	  * be non-null; a null entry fails on the baseIndex comparison and is logged with the
	  * resolver-null text. When baseIndex differs from info.baseNumber, nothing is written and
	  * false is returned. info.state is written too, so the row can move to a new state, and later
	  * lookups must use that new state.
	  */
	 public static boolean setBaseInfo(ContentResolver contentResolver, int baseIndex, int state, DeviceActionInfoEntry info)
             {
         boolean isUpDated = false;
         
         try {
             
             // The guard compares the argument with the entry's own base number, while the row to
             // overwrite is still chosen by the state argument, not by info.state.
             if (baseIndex == info.baseNumber) {
                 ContentValues values = new ContentValues();

                 // base_number is written back with the value the guard just checked, so the row
                 // stays under the same base.
                 values.put("base_number",
                 		info.baseNumber);
                 values.put("key", info.key);
                 // Example: state 1 with info.state 2 moves the matched row from 1 to 2, after
                 // which getInfoByState(cr, base, 1) no longer finds it.
                 values.put("state", info.state);
                 values.put("time",
                		 info.time);
                 values.put("check_flag",
                		 info.checkFlag);
                 values.put("device_no",
                		 info.deviceNo);
                 values.put("MULTIPLE_NOTIFY",
                		 info.multipleNotify);
                 // This trace call dereferences contentResolver before update, so a null resolver
                 // throws NullPointerException here and reaches the catch below before the table
                 // is touched.
                 CameraLogger.logTrace("ContentResolver = " + contentResolver.toString());
                 int result = contentResolver.update(SecuritySettings.DeviceActionInfoTable.contentUri, values,"base_number=? AND state=?",
                         new String[] {String.valueOf(baseIndex), String.valueOf(state)});
                 // Success needs exactly one changed row; no match and several matches both leave
                 // the result false.
                 if (result == 1) {
                     isUpDated = true;
                 }
             }
         } catch (NullPointerException exception) {
             DataManagerLogger.logError(SecurityDeviceActionInfoUtility.class.getSimpleName(),
                     "NullPointerException",
                     "setBaseInfo", new String[] {"baseIndex[" + baseIndex + "]"},
                     "ContentResolver is null.");
             throw new NullPointerException(exception.toString());
         } catch (IllegalArgumentException exception) {
             DataManagerLogger.logError(SecurityDeviceActionInfoUtility.class.getSimpleName(),
                     "IllegalArgumentException",
                     "setBaseInfo", new String[] {"baseIndex[" + baseIndex + "]"},
                     "Projection argument of query is null.");
             throw new IllegalArgumentException(exception.toString());
         } catch (SQLiteException exception) {
             DataManagerLogger.logError(SecurityDeviceActionInfoUtility.class.getSimpleName(),
                     "SQLiteException",
                     "setBaseInfo", new String[] {"baseIndex[" + baseIndex + "]"},
                     "Column name of projection or selection is not exist.");
             throw new SQLiteException(exception.toString());
         }

         return isUpDated;
     }
	 
	 /**
	  * Key-based counterpart of setBaseInfo: the target row is chosen by base number and the key
	  * argument, while info.key is written too, so the row's key can change and later key lookups
	  * must use info.key. A null info fails on the base number check, and a base number that
	  * differs from info.baseNumber returns false without writing.
	  */
	 public static boolean setBaseInfoByKey(ContentResolver contentResolver, int baseIndex, String key, DeviceActionInfoEntry info)
     {
 boolean isUpDated = false;
 
 try {
     
     // Same guard as setBaseInfo: nothing is written unless the argument equals info.baseNumber.
     if (baseIndex == info.baseNumber) {
         ContentValues values = new ContentValues();

         values.put("base_number",
         		info.baseNumber);
         values.put("key", info.key);
         values.put("state", info.state);
         values.put("time",
        		 info.time);
         values.put("check_flag",
        		 info.checkFlag);
         values.put("device_no",
        		 info.deviceNo);
         values.put("MULTIPLE_NOTIFY",
        		 info.multipleNotify);
         
         // No resolver trace runs first here, so a null resolver fails on this update call.
         int result = contentResolver.update(SecuritySettings.DeviceActionInfoTable.contentUri, values,"base_number=? AND key=?",
                 new String[] {String.valueOf(baseIndex), key});
         if (result == 1) {
             isUpDated = true;
         }
     }
 } catch (NullPointerException exception) {
     // Errors are logged under the method name setBaseInfo, so entries from both full-row writers
     // carry that name.
     DataManagerLogger.logError(SecurityDeviceActionInfoUtility.class.getSimpleName(),
             "NullPointerException",
             "setBaseInfo", new String[] {"baseIndex[" + baseIndex + "]"},
             "ContentResolver is null.");
     throw new NullPointerException(exception.toString());
 } catch (IllegalArgumentException exception) {
     DataManagerLogger.logError(SecurityDeviceActionInfoUtility.class.getSimpleName(),
             "IllegalArgumentException",
             "setBaseInfo", new String[] {"baseIndex[" + baseIndex + "]"},
             "Projection argument of query is null.");
     throw new IllegalArgumentException(exception.toString());
 } catch (SQLiteException exception) {
     DataManagerLogger.logError(SecurityDeviceActionInfoUtility.class.getSimpleName(),
             "SQLiteException",
             "setBaseInfo", new String[] {"baseIndex[" + baseIndex + "]"},
             "Column name of projection or selection is not exist.");
     throw new SQLiteException(exception.toString());
 }

 return isUpDated;
}
	 
	 /**
	  * Key-based counterpart of setInt: writes one integer column of the row with this base number
	  * and key, returning true only when exactly one row changed.
	  */
	 public static boolean setIntByKey(ContentResolver contentResolver, int baseIndex, String key, String columnName,
	            int value) {
	        boolean isUpDated = false;

	        try {

	            ContentValues values = new ContentValues();
	            
	            values.put(columnName, value);
	            // If several rows under one base share the key, update returns more than 1 and the
	            // method returns false even though every such row now holds the value.
	            if (1 == contentResolver.update(SecuritySettings.DeviceActionInfoTable.contentUri, values, "base_number=? AND key=?",
                        new String[] {String.valueOf(baseIndex), key})) {
	                isUpDated = true;
	            }
	        } catch (NullPointerException exception) {
	            // Logged under the name setInt, the same name the state-based writer uses.
	            DataManagerLogger.logError(SecurityDeviceActionInfoUtility.class.getSimpleName(),
	                    "NullPointerException",
	                    "setInt", new String[] {"baseIndex[" + baseIndex + "]",
	                            "columnName[" + columnName + "]"}, "ContentResolver is null.");
	            throw new NullPointerException(exception.toString());
	        } catch (IllegalArgumentException exception) {
	            DataManagerLogger.logError(SecurityDeviceActionInfoUtility.class.getSimpleName(),
	                    "IllegalArgumentException",
	                    "setInt", new String[] {"baseIndex[" + baseIndex + "]",
	                            "columnName[" + columnName + "]"},
	                    "Projection argument of query is null.");
	            throw new IllegalArgumentException(exception.toString());
	        } catch (SQLiteException exception) {
	            DataManagerLogger.logError(SecurityDeviceActionInfoUtility.class.getSimpleName(),
	                    "SQLiteException",
	                    "setInt", new String[] {"baseIndex[" + baseIndex + "]",
	                            "columnName[" + columnName + "]"},
	                    "Column name of projection or selection is not exist.");
	            throw new SQLiteException(exception.toString());
	        }

	        return isUpDated;
	    }
	 
}
