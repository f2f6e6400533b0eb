/*
 * Reads and writes the rows of one content-provider table, where each row is picked out by its
 * number column. Single-column helpers go through a one-column projection or a one-key
 * ContentValues, and full-row helpers map every field of BaseInfoEntry by column position. The
 * bulk read takes its row numbers from BaseInfoUtility, and setDefaultBaseInfo feeds a fixed entry
 * into setSecurityBaseInfo. Every method logs caught runtime exceptions through DataManagerLogger
 * and rethrows a new exception of the same type, so callers still see the failure. No state is
 * kept between calls apart from constant log labels.
 */
package com.zennolor.jp.hnc800.security.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteException;
import android.util.SparseArray;

import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.BaseInfoUtility;
import com.zennolor.jp.apcpbdhdcam.datamanager.log.DataManagerLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.BaseInfoTable;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.BaseInfoTable.BaseInfoEntry;

/**
 * Static helpers over BaseInfoTable.contentUri, where each row is identified by its
 * number column. Reads return a default or null when nothing matches. Writes only update existing
 * rows and report success by affected row count.
 */
public class SecurityBaseInfoDao {

	/**
	 * Looks up base_index in number and returns the column's value from the first matching row.
	 * The defaultValue parameter holds the result, so it comes back unchanged when the cursor is
	 * null or empty. For example, getInt(r, 2, "auto_login", -1) returns -1 when no row has number
	 * 2.
	 */
	public static int getInt(ContentResolver resolver, int base_index, String column_name, int defaultValue) {
		Cursor cursor = null;
		try {
			// Projects only column_name, so the cursor has exactly one column. base_index goes in
			// as a selection argument rather than being joined into the SQL text. column_name
			// itself is placed in the projection as given.
			cursor = resolver.query(BaseInfoTable.contentUri, new String[] { column_name }, "number=?", new String[] { String.valueOf(base_index) }, null);
			// Index 0 is correct because the projection holds a single column.
			int columnIndex = 0;
			if (cursor != null) {
				// The count check comes before moveToFirst, so reading is never tried on an empty
				// cursor.
				int cursorCount = cursor.getCount();
				if (cursorCount > 0) {
					cursor.moveToFirst();
					// With several rows sharing the same number, only the first is read.
					defaultValue = cursor.getInt(columnIndex);
				} else {
					// An empty result is logged as a warning and the default is returned; a null
					// cursor is logged as an error instead.
					DataManagerLogger.logWarning(LOG_TAG, "0102", LABEL_GET_INT, new String[] { "baseIndex[" + base_index + "]", "columnName[" + column_name + "]" }, "Cursor.getCount result is 0.");
				}
			} else {
				DataManagerLogger.logError(LOG_TAG, "0103", LABEL_GET_INT, new String[] { "baseIndex[" + base_index + "]", "columnName[" + column_name + "]" }, "Cursor is null.");
			}
		} catch (NullPointerException ne) {
			// There is no finally block, so each catch closes the cursor itself before rethrowing.
			// The normal path closes it after the try.
			if (cursor != null) {
				cursor.close();
			}
			DataManagerLogger.logError(LOG_TAG, "NullPointerException", LABEL_GET_INT, new String[] { "baseIndex[" + base_index + "]", "columnName[" + column_name + "]" }, "ContentResolver or Cursor.getString result is null.");
			// The new exception carries only the text of the caught one, not the caught object as
			// its cause.
			throw new NullPointerException(ne.toString());
		} catch (IllegalArgumentException ie) {
			if (cursor != null) {
				cursor.close();
			}
			DataManagerLogger.logError(LOG_TAG, "IllegalArgumentException", LABEL_GET_INT, new String[] { "baseIndex[" + base_index + "]", "columnName[" + column_name + "]" }, "Projection argument of query is null.");
			throw new IllegalArgumentException(ie.toString());
		} catch (SQLiteException se) {
			if (cursor != null) {
				cursor.close();
			}
			DataManagerLogger.logError(LOG_TAG, "SQLiteException", LABEL_GET_INT, new String[] { "baseIndex[" + base_index + "]", "columnName[" + column_name + "]" }, "Column name of projection or selection is not exist.");
			throw new SQLiteException(se.toString());
		} catch (CursorIndexOutOfBoundsException ce) {
			if (cursor != null) {
				cursor.close();
			}
			DataManagerLogger.logError(LOG_TAG, "CursorIndexOutOfBoundsException", LABEL_GET_INT, new String[] { "baseIndex[" + base_index + "]", "columnName[" + column_name + "]" }, "Column name of projection or selection is not exist.");
			throw new CursorIndexOutOfBoundsException(ce.toString());
		}
		// The cursor is closed only on the normal path here. Every exception path has already
		// closed it inside its catch block.
		if (cursor != null) {
			cursor.close();
		}
		return defaultValue;
	}

	/**
	 * Reads every row whose number is listed by BaseInfoUtility and returns the rows keyed by
	 * number. It returns null when no numbers are registered, when the cursor is null, or when the
	 * query matches nothing. It never returns an empty array.
	 */
	public static SparseArray<BaseInfoEntry> getAllSecurityBaseInfo(ContentResolver resolver) {
		BaseInfoEntry secirityBaseInfo = null;
		SparseArray<BaseInfoEntry> result = null;
		Cursor cursor = null;
		try {
			// The IN selection is built from numbers that the code writes itself, so the query
			// takes no selection arguments.
			String whereNum = buildNumberSelection(resolver);
			if (whereNum == null) {
				// This return happens before any cursor is opened, so there is nothing to close.
				return null;
			}

			// A null projection returns every column in table order. The positional reads below
			// depend on that order.
			cursor = resolver.query(BaseInfoTable.contentUri, (String[]) null, whereNum, (String[]) null, (String) null);
			if (cursor != null) {
				// moveToFirst already fails on an empty cursor, so the count check adds no new
				// case. Both simply guard the do-while, which needs a current row on its first
				// pass.
				if (cursor.moveToFirst() && cursor.getCount() > 0) {
					// The array is created only once a row is known to exist, which is why an
					// empty result yields null rather than an empty SparseArray.
					result = new SparseArray<BaseInfoEntry>();
					do {
						secirityBaseInfo = new BaseInfoEntry();
						// Column 0 is skipped. Fields are filled from positions 1 to 39, so adding
						// or reordering columns in the table shifts every value read here and in
						// getSecurityBaseInfo.
						secirityBaseInfo.number = cursor.getInt(1);
						secirityBaseInfo.setRegistrationId = cursor.getInt(2);
						secirityBaseInfo.autoLogin = cursor.getInt(3);
						secirityBaseInfo.loginPassword = cursor.getString(4);
						secirityBaseInfo.onceLogged = cursor.getInt(5);
						secirityBaseInfo.vianaId = cursor.getString(6);
						secirityBaseInfo.region = cursor.getInt(7);
						secirityBaseInfo.quickAccessSetting = cursor.getInt(8);
						secirityBaseInfo.quickAccessCameraId = cursor.getInt(9);
						secirityBaseInfo.telephoneName1 = cursor.getString(10);
						secirityBaseInfo.telephoneName2 = cursor.getString(11);
						secirityBaseInfo.telephoneName3 = cursor.getString(12);
						secirityBaseInfo.telephoneName4 = cursor.getString(13);
						secirityBaseInfo.telephoneName5 = cursor.getString(14);
						secirityBaseInfo.certificate = cursor.getString(15);
						secirityBaseInfo.mtuSetting = cursor.getInt(16);
						secirityBaseInfo.initialSettingState = cursor.getInt(17);
						secirityBaseInfo.ownMacAddress = cursor.getString(18);
						secirityBaseInfo.telephoneNumber1 = cursor.getString(19);
						secirityBaseInfo.telephoneNumber2 = cursor.getString(20);
						secirityBaseInfo.telephoneNumber3 = cursor.getString(21);
						secirityBaseInfo.telephoneNumber4 = cursor.getString(22);
						secirityBaseInfo.telephoneNumber5 = cursor.getString(23);
						secirityBaseInfo.dataInterfaceVersion = cursor.getInt(24);
						secirityBaseInfo.fastReconnect = cursor.getInt(25);
						secirityBaseInfo.remoteAddress = cursor.getString(26);
						secirityBaseInfo.remotePort1 = cursor.getInt(27);
						secirityBaseInfo.remotePort2 = cursor.getInt(28);
						secirityBaseInfo.remotePort3 = cursor.getInt(29);
						secirityBaseInfo.localPort1 = cursor.getInt(30);
						secirityBaseInfo.localPort2 = cursor.getInt(31);
						secirityBaseInfo.localPort3 = cursor.getInt(32);
						secirityBaseInfo.authVersion = cursor.getInt(33);
						secirityBaseInfo.sendAuthId = cursor.getInt(34);
						secirityBaseInfo.enableFunctions = cursor.getInt(35);
						secirityBaseInfo.accessTokenForH = cursor.getString(36);
						secirityBaseInfo.refreshTokenForH = cursor.getString(37);
						secirityBaseInfo.servicePlan = cursor.getInt(38);
						secirityBaseInfo.paymentOverdueDisp = cursor.getInt(39);

						// Entries are keyed by the number value read from the row, not by the
						// row's position in the cursor.
						result.append(secirityBaseInfo.number, secirityBaseInfo);

						// Each field is written to the debug log as it was read. The only
						// exceptions are the password and the two token fields, which are logged
						// as a fixed mask.
						DataManagerLogger.logDebug(LOG_TAG, "Index    [" + secirityBaseInfo.number + "]");
						DataManagerLogger.logDebug(LOG_TAG, "SetRegistrationId     [" + secirityBaseInfo.setRegistrationId + "]");
						DataManagerLogger.logDebug(LOG_TAG, "AutoLogin     [" + secirityBaseInfo.autoLogin + "]");
						DataManagerLogger.logDebug(LOG_TAG, "LoginPassword  [***]");
						DataManagerLogger.logDebug(LOG_TAG, "OnceLogged  [" + secirityBaseInfo.onceLogged + "]");
						DataManagerLogger.logDebug(LOG_TAG, "VianaId [" + secirityBaseInfo.vianaId + "]");
						DataManagerLogger.logDebug(LOG_TAG, "ForwardingPlace [" + secirityBaseInfo.region + "]");
						DataManagerLogger.logDebug(LOG_TAG, "QuickAccessSetting [" + secirityBaseInfo.quickAccessSetting + "]");
						DataManagerLogger.logDebug(LOG_TAG, "QuickAccessCameraId [" + secirityBaseInfo.quickAccessCameraId + "]");
						DataManagerLogger.logDebug(LOG_TAG, "TelephoneName1 [" + secirityBaseInfo.telephoneName1 + "]");
						DataManagerLogger.logDebug(LOG_TAG, "TelephoneName2 [" + secirityBaseInfo.telephoneName2 + "]");
						DataManagerLogger.logDebug(LOG_TAG, "TelephoneName3 [" + secirityBaseInfo.telephoneName3 + "]");
						DataManagerLogger.logDebug(LOG_TAG, "TelephoneName4 [" + secirityBaseInfo.telephoneName4 + "]");
						DataManagerLogger.logDebug(LOG_TAG, "TelephoneName5 [" + secirityBaseInfo.telephoneName5 + "]");
						DataManagerLogger.logDebug(LOG_TAG, "Certificate [" + secirityBaseInfo.certificate + "]");
						DataManagerLogger.logDebug(LOG_TAG, "MtuSetting [" + secirityBaseInfo.mtuSetting + "]");
						DataManagerLogger.logDebug(LOG_TAG, "InitialSettingState [" + secirityBaseInfo.initialSettingState + "]");
						DataManagerLogger.logDebug(LOG_TAG, "OwnMacAddress [" + secirityBaseInfo.ownMacAddress + "]");
						DataManagerLogger.logDebug(LOG_TAG, "TelephoneNumber1 [" + secirityBaseInfo.telephoneNumber1 + "]");
						DataManagerLogger.logDebug(LOG_TAG, "TelephoneNumber2 [" + secirityBaseInfo.telephoneNumber2 + "]");
						DataManagerLogger.logDebug(LOG_TAG, "TelephoneNumber3 [" + secirityBaseInfo.telephoneNumber3 + "]");
						DataManagerLogger.logDebug(LOG_TAG, "TelephoneNumber4 [" + secirityBaseInfo.telephoneNumber4 + "]");
						DataManagerLogger.logDebug(LOG_TAG, "TelephoneNumber5 [" + secirityBaseInfo.telephoneNumber5 + "]");
						DataManagerLogger.logDebug(LOG_TAG, "InferfaceVersion [" + secirityBaseInfo.dataInterfaceVersion + "]");
						DataManagerLogger.logDebug(LOG_TAG, "FastReconnect [" + secirityBaseInfo.fastReconnect + "]");
						DataManagerLogger.logDebug(LOG_TAG, "RemoteAddress [" + secirityBaseInfo.remoteAddress + "]");
						DataManagerLogger.logDebug(LOG_TAG, "RemotePort1 [" + secirityBaseInfo.remotePort1 + "]");
						DataManagerLogger.logDebug(LOG_TAG, "RemotePort2 [" + secirityBaseInfo.remotePort2 + "]");
						DataManagerLogger.logDebug(LOG_TAG, "RemotePort3 [" + secirityBaseInfo.remotePort3 + "]");
						DataManagerLogger.logDebug(LOG_TAG, "LocalPort1 [" + secirityBaseInfo.localPort1 + "]");
						DataManagerLogger.logDebug(LOG_TAG, "LocalPort2 [" + secirityBaseInfo.localPort2 + "]");
						DataManagerLogger.logDebug(LOG_TAG, "LocalPort3 [" + secirityBaseInfo.localPort3 + "]");
						DataManagerLogger.logDebug(LOG_TAG, "AuthVersion [" + secirityBaseInfo.authVersion + "]");
						DataManagerLogger.logDebug(LOG_TAG, "SendAuthID [" + secirityBaseInfo.sendAuthId + "]");
						DataManagerLogger.logDebug(LOG_TAG, "EnableFunctions [" + secirityBaseInfo.enableFunctions + "]");
						DataManagerLogger.logDebug(LOG_TAG, "AccessTokenForH [***]");
						DataManagerLogger.logDebug(LOG_TAG, "RefreshTokenForH [***]");
						DataManagerLogger.logDebug(LOG_TAG, "ServicePlan [" + secirityBaseInfo.servicePlan + "]");
						DataManagerLogger.logDebug(LOG_TAG, "PaymentOverdueDisp [" + secirityBaseInfo.paymentOverdueDisp + "]");

					} while (cursor.moveToNext());
				} else {
					// Here an empty result is logged as an error, while the single-row readers log
					// it only as a warning.
					DataManagerLogger.logError(LOG_TAG, "0102", LABEL_GET_BASE_INFO, null, "Cursor.getCount result is 0.");
				}
			} else {
				DataManagerLogger.logError(LOG_TAG, "0103", LABEL_GET_BASE_INFO, null, "Cursor is null.");
			}
		} catch (NullPointerException ne) {
			if (cursor != null) {
				cursor.close();
			}
			DataManagerLogger.logError(LOG_TAG, "NullPointerException", LABEL_GET_BASE_INFO, null, "ContentResolver or Cursor.getString result is null.");
			throw new NullPointerException(ne.toString());
		} catch (IllegalArgumentException ie) {
			if (cursor != null) {
				cursor.close();
			}
			DataManagerLogger.logError(LOG_TAG, "IllegalArgumentException", LABEL_GET_BASE_INFO, null, "Projection argument of query is null.");
			throw new IllegalArgumentException(ie.toString());
		} catch (SQLiteException se) {
			if (cursor != null) {
				cursor.close();
			}
			DataManagerLogger.logError(LOG_TAG, "SQLiteException", LABEL_GET_BASE_INFO, null, "Column name of projection or selection is not exist.");
			throw new SQLiteException(se.toString());
		} catch (CursorIndexOutOfBoundsException ce) {
			if (cursor != null) {
				cursor.close();
			}
			DataManagerLogger.logError(LOG_TAG, "CursorIndexOutOfBoundsException", LABEL_GET_BASE_INFO, null, "Column name of projection or selection is not exist.");
			throw new CursorIndexOutOfBoundsException(ce.toString());
		}
		// This is the normal-path close, reached both after a full loop and after the empty or
		// null-cursor branches.
		if (cursor != null) {
			cursor.close();
		}
		return result;
	}

	/**
	 * Delegates with a null seed, so the caller gets null when no row matches or the cursor is
	 * null. The catches rewrap exceptions that the three-argument overload has already logged, so
	 * they are logged only once.
	 */
	public static BaseInfoEntry getSecurityBaseInfo(ContentResolver resolver, int base_index) {
		try {
			return getSecurityBaseInfo(resolver, base_index, null);
		} catch (NullPointerException ne) {
			throw new NullPointerException(ne.toString());
		} catch (IllegalArgumentException ie) {
			throw new IllegalArgumentException(ie.toString());
		} catch (SQLiteException se) {
			throw new SQLiteException(se.toString());
		} catch (CursorIndexOutOfBoundsException ce) {
			throw new CursorIndexOutOfBoundsException(ce.toString());
		}
	}

	/**
	 * The passed-in object is never filled in. When a row is found, a new BaseInfoEntry is
	 * built and returned instead. When no row is found or the cursor is null, the argument itself
	 * is returned unchanged, so passing null yields null and passing an object yields that same
	 * untouched object.
	 */
	public static BaseInfoEntry getSecurityBaseInfo(ContentResolver resolver, int base_index, BaseInfoEntry secirityBaseInfo) {
		Cursor cursor = null;
		try {
			// A null projection returns every column, so the field mapping below relies on the
			// same column positions as the bulk read.
			cursor = resolver.query(BaseInfoTable.contentUri, (String[]) null, "number=?", new String[] { String.valueOf(base_index) }, (String) null);
			if (cursor != null) {
				int cursorCount = cursor.getCount();
				// Only the first matching row is mapped, even if the query returns more than one.
				if (cursorCount > 0) {
					cursor.moveToFirst();
					// A fresh entry replaces the parameter's reference here, so the caller's
					// object is left as it was.
					secirityBaseInfo = new BaseInfoEntry();
					secirityBaseInfo.number = cursor.getInt(1);
					secirityBaseInfo.setRegistrationId = cursor.getInt(2);
					secirityBaseInfo.autoLogin = cursor.getInt(3);
					secirityBaseInfo.loginPassword = cursor.getString(4);
					secirityBaseInfo.onceLogged = cursor.getInt(5);
					secirityBaseInfo.vianaId = cursor.getString(6);
					secirityBaseInfo.region = cursor.getInt(7);
					secirityBaseInfo.quickAccessSetting = cursor.getInt(8);
					secirityBaseInfo.quickAccessCameraId = cursor.getInt(9);
					secirityBaseInfo.telephoneName1 = cursor.getString(10);
					secirityBaseInfo.telephoneName2 = cursor.getString(11);
					secirityBaseInfo.telephoneName3 = cursor.getString(12);
					secirityBaseInfo.telephoneName4 = cursor.getString(13);
					secirityBaseInfo.telephoneName5 = cursor.getString(14);
					secirityBaseInfo.certificate = cursor.getString(15);
					secirityBaseInfo.mtuSetting = cursor.getInt(16);
					secirityBaseInfo.initialSettingState = cursor.getInt(17);
					secirityBaseInfo.ownMacAddress = cursor.getString(18);
					secirityBaseInfo.telephoneNumber1 = cursor.getString(19);
					secirityBaseInfo.telephoneNumber2 = cursor.getString(20);
					secirityBaseInfo.telephoneNumber3 = cursor.getString(21);
					secirityBaseInfo.telephoneNumber4 = cursor.getString(22);
					secirityBaseInfo.telephoneNumber5 = cursor.getString(23);
					secirityBaseInfo.dataInterfaceVersion = cursor.getInt(24);
					secirityBaseInfo.fastReconnect = cursor.getInt(25);
					secirityBaseInfo.remoteAddress = cursor.getString(26);
					secirityBaseInfo.remotePort1 = cursor.getInt(27);
					secirityBaseInfo.remotePort2 = cursor.getInt(28);
					secirityBaseInfo.remotePort3 = cursor.getInt(29);
					secirityBaseInfo.localPort1 = cursor.getInt(30);
					secirityBaseInfo.localPort2 = cursor.getInt(31);
					secirityBaseInfo.localPort3 = cursor.getInt(32);
					secirityBaseInfo.authVersion = cursor.getInt(33);
					secirityBaseInfo.sendAuthId = cursor.getInt(34);
					secirityBaseInfo.enableFunctions = cursor.getInt(35);
					secirityBaseInfo.accessTokenForH = cursor.getString(36);
					secirityBaseInfo.refreshTokenForH = cursor.getString(37);
					secirityBaseInfo.servicePlan = cursor.getInt(38);
					secirityBaseInfo.paymentOverdueDisp = cursor.getInt(39);

					// The same masking applies as in the bulk read: the password and both tokens
					// are hidden, and every other field is logged as read.
					DataManagerLogger.logDebug(LOG_TAG, "Index    [" + secirityBaseInfo.number + "]");
					DataManagerLogger.logDebug(LOG_TAG, "SetRegistrationId     [" + secirityBaseInfo.setRegistrationId + "]");
					DataManagerLogger.logDebug(LOG_TAG, "AutoLogin     [" + secirityBaseInfo.autoLogin + "]");
					DataManagerLogger.logDebug(LOG_TAG, "LoginPassword  [***]");
					DataManagerLogger.logDebug(LOG_TAG, "OnceLogged  [" + secirityBaseInfo.onceLogged + "]");
					DataManagerLogger.logDebug(LOG_TAG, "VianaId [" + secirityBaseInfo.vianaId + "]");
					DataManagerLogger.logDebug(LOG_TAG, "ForwardingPlace [" + secirityBaseInfo.region + "]");
					DataManagerLogger.logDebug(LOG_TAG, "QuickAccessSetting [" + secirityBaseInfo.quickAccessSetting + "]");
					DataManagerLogger.logDebug(LOG_TAG, "QuickAccessCameraId [" + secirityBaseInfo.quickAccessCameraId + "]");
					DataManagerLogger.logDebug(LOG_TAG, "TelephoneName1 [" + secirityBaseInfo.telephoneName1 + "]");
					DataManagerLogger.logDebug(LOG_TAG, "TelephoneName2 [" + secirityBaseInfo.telephoneName2 + "]");
					DataManagerLogger.logDebug(LOG_TAG, "TelephoneName3 [" + secirityBaseInfo.telephoneName3 + "]");
					DataManagerLogger.logDebug(LOG_TAG, "TelephoneName4 [" + secirityBaseInfo.telephoneName4 + "]");
					DataManagerLogger.logDebug(LOG_TAG, "TelephoneName5 [" + secirityBaseInfo.telephoneName5 + "]");
					DataManagerLogger.logDebug(LOG_TAG, "Certificate [" + secirityBaseInfo.certificate + "]");
					DataManagerLogger.logDebug(LOG_TAG, "MtuSetting [" + secirityBaseInfo.mtuSetting + "]");
					DataManagerLogger.logDebug(LOG_TAG, "InitialSettingState [" + secirityBaseInfo.initialSettingState + "]");
					DataManagerLogger.logDebug(LOG_TAG, "OwnMacAddress [" + secirityBaseInfo.ownMacAddress + "]");
					DataManagerLogger.logDebug(LOG_TAG, "TelephoneNumber1 [" + secirityBaseInfo.telephoneNumber1 + "]");
					DataManagerLogger.logDebug(LOG_TAG, "TelephoneNumber2 [" + secirityBaseInfo.telephoneNumber2 + "]");
					DataManagerLogger.logDebug(LOG_TAG, "TelephoneNumber3 [" + secirityBaseInfo.telephoneNumber3 + "]");
					DataManagerLogger.logDebug(LOG_TAG, "TelephoneNumber4 [" + secirityBaseInfo.telephoneNumber4 + "]");
					DataManagerLogger.logDebug(LOG_TAG, "TelephoneNumber5 [" + secirityBaseInfo.telephoneNumber5 + "]");
					DataManagerLogger.logDebug(LOG_TAG, "InferfaceVersion [" + secirityBaseInfo.dataInterfaceVersion + "]");
					DataManagerLogger.logDebug(LOG_TAG, "FastReconnect [" + secirityBaseInfo.fastReconnect + "]");
					DataManagerLogger.logDebug(LOG_TAG, "RemoteAddress [" + secirityBaseInfo.remoteAddress + "]");
					DataManagerLogger.logDebug(LOG_TAG, "RemotePort1 [" + secirityBaseInfo.remotePort1 + "]");
					DataManagerLogger.logDebug(LOG_TAG, "RemotePort2 [" + secirityBaseInfo.remotePort2 + "]");
					DataManagerLogger.logDebug(LOG_TAG, "RemotePort3 [" + secirityBaseInfo.remotePort3 + "]");
					DataManagerLogger.logDebug(LOG_TAG, "LocalPort1 [" + secirityBaseInfo.localPort1 + "]");
					DataManagerLogger.logDebug(LOG_TAG, "LocalPort2 [" + secirityBaseInfo.localPort2 + "]");
					DataManagerLogger.logDebug(LOG_TAG, "LocalPort3 [" + secirityBaseInfo.localPort3 + "]");
					DataManagerLogger.logDebug(LOG_TAG, "AuthVersion [" + secirityBaseInfo.authVersion + "]");
					DataManagerLogger.logDebug(LOG_TAG, "SendAuthID [" + secirityBaseInfo.sendAuthId + "]");
					DataManagerLogger.logDebug(LOG_TAG, "EnableFunctions [" + secirityBaseInfo.enableFunctions + "]");
					DataManagerLogger.logDebug(LOG_TAG, "AccessTokenForH [***]");
					DataManagerLogger.logDebug(LOG_TAG, "RefreshTokenForH [***]");
					DataManagerLogger.logDebug(LOG_TAG, "ServicePlan [" + secirityBaseInfo.servicePlan + "]");
					DataManagerLogger.logDebug(LOG_TAG, "PaymentOverdueDisp [" + secirityBaseInfo.paymentOverdueDisp + "]");

				} else {
					// No row for base_index is only a warning, and the seed argument is returned
					// as-is.
					DataManagerLogger.logWarning(LOG_TAG, "0102", LABEL_GET_BASE_INFO, new String[] { "baseIndex[" + base_index + "]" }, "Cursor.getCount result is 0.");
				}
			} else {
				DataManagerLogger.logError(LOG_TAG, "0103", LABEL_GET_BASE_INFO, new String[] { "baseIndex[" + base_index + "]" }, "Cursor is null.");
			}
		} catch (NullPointerException ne) {
			if (cursor != null) {
				cursor.close();
			}
			DataManagerLogger.logError(LOG_TAG, "NullPointerException", LABEL_GET_BASE_INFO, new String[] { "baseIndex[" + base_index + "]" }, "ContentResolver or Cursor.getString result is null.");
			throw new NullPointerException(ne.toString());
		} catch (IllegalArgumentException ie) {
			if (cursor != null) {
				cursor.close();
			}
			DataManagerLogger.logError(LOG_TAG, "IllegalArgumentException", LABEL_GET_BASE_INFO, new String[] { "baseIndex[" + base_index + "]" }, "Projection argument of query is null.");
			throw new IllegalArgumentException(ie.toString());
		} catch (SQLiteException se) {
			if (cursor != null) {
				cursor.close();
			}
			DataManagerLogger.logError(LOG_TAG, "SQLiteException", LABEL_GET_BASE_INFO, new String[] { "baseIndex[" + base_index + "]" }, "Column name of projection or selection is not exist.");
			throw new SQLiteException(se.toString());
		} catch (CursorIndexOutOfBoundsException ce) {
			if (cursor != null) {
				cursor.close();
			}
			DataManagerLogger.logError(LOG_TAG, "CursorIndexOutOfBoundsException", LABEL_GET_BASE_INFO, new String[] { "baseIndex[" + base_index + "]" }, "Column name of projection or selection is not exist.");
			throw new CursorIndexOutOfBoundsException(ce.toString());
		}
		// The cursor is closed here only when no exception occurred, because the catch blocks
		// close it on their own paths.
		if (cursor != null) {
			cursor.close();
		}
		return secirityBaseInfo;
	}

	/**
	 * This is the text version of getInt, following the same steps: a one-column projection, a
	 * read of the first row only, and the defaultValue parameter reused as the result. It returns
	 * defaultValue when the cursor is null or empty.
	 */
	public static String getString(ContentResolver resolver, int base_index, String column_name, String defaultValue) {
		Cursor cursor = null;
		try {
			cursor = resolver.query(BaseInfoTable.contentUri, new String[] { column_name }, "number=?", new String[] { String.valueOf(base_index) }, null);
			int columnIndex = 0;
			if (cursor != null) {
				int cursorCount = cursor.getCount();
				if (cursorCount > 0) {
					cursor.moveToFirst();
					// Reads index 0 because the projection holds only column_name.
					defaultValue = cursor.getString(columnIndex);
				} else {
					DataManagerLogger.logWarning(LOG_TAG, "0102", LABEL_GET_STRING, new String[] { "baseIndex[" + base_index + "]", "columnName[" + column_name + "]" }, "Cursor.getCount result is 0.");
				}
			} else {
				DataManagerLogger.logError(LOG_TAG, "0103", LABEL_GET_STRING, new String[] { "baseIndex[" + base_index + "]", "columnName[" + column_name + "]" }, "Cursor is null.");
			}
		} catch (NullPointerException ne) {
			if (cursor != null) {
				cursor.close();
			}
			DataManagerLogger.logError(LOG_TAG, "NullPointerException", LABEL_GET_STRING, new String[] { "baseIndex[" + base_index + "]", "columnName[" + column_name + "]" }, "ContentResolver or Cursor.getString result is null.");
			throw new NullPointerException(ne.toString());
		} catch (IllegalArgumentException ie) {
			if (cursor != null) {
				cursor.close();
			}
			DataManagerLogger.logError(LOG_TAG, "IllegalArgumentException", LABEL_GET_STRING, new String[] { "baseIndex[" + base_index + "]", "columnName[" + column_name + "]" }, "Projection argument of query is null.");
			throw new IllegalArgumentException(ie.toString());
		} catch (SQLiteException se) {
			if (cursor != null) {
				cursor.close();
			}
			DataManagerLogger.logError(LOG_TAG, "SQLiteException", LABEL_GET_STRING, new String[] { "baseIndex[" + base_index + "]", "columnName[" + column_name + "]" }, "Column name of projection or selection is not exist.");
			throw new SQLiteException(se.toString());
		} catch (CursorIndexOutOfBoundsException ce) {
			if (cursor != null) {
				cursor.close();
			}
			DataManagerLogger.logError(LOG_TAG, "CursorIndexOutOfBoundsException", LABEL_GET_STRING, new String[] { "baseIndex[" + base_index + "]", "columnName[" + column_name + "]" }, "Column name of projection or selection is not exist.");
			throw new CursorIndexOutOfBoundsException(ce.toString());
		}
		if (cursor != null) {
			cursor.close();
		}
		return defaultValue;
	}

	/**
	 * Writes a fixed set of default values into the existing row for base_index. It does not
	 * insert, so with no such row nothing is written. Any failure from setSecurityBaseInfo is
	 * thrown to the caller.
	 */
	public static void setDefaultBaseInfo(ContentResolver resolver, int base_index) {
		BaseInfoEntry initData = new BaseInfoEntry();
		// Setting number to base_index makes the number check in setSecurityBaseInfo pass, so the
		// update always reaches the resolver.
		initData.number = base_index;
		initData.setRegistrationId = 0;
		initData.autoLogin = 1;
		initData.loginPassword = "";
		initData.onceLogged = 0;
		initData.vianaId = "";
		// The non-empty defaults in this method (autoLogin 1, region 37, mtuSetting 1,
		// dataInterfaceVersion 100) are the same literals initAll writes. If one of them changes,
		// both places need the change to stay in step.
		initData.region = 37;
		initData.quickAccessSetting = 0;
		initData.quickAccessCameraId = 0;
		initData.telephoneName1 = "";
		initData.telephoneName2 = "";
		initData.telephoneName3 = "";
		initData.telephoneName4 = "";
		initData.telephoneName5 = "";
		initData.certificate = "";
		initData.mtuSetting = 1;
		initData.initialSettingState = 0;
		initData.ownMacAddress = "";
		initData.telephoneNumber1 = "";
		initData.telephoneNumber2 = "";
		initData.telephoneNumber3 = "";
		initData.telephoneNumber4 = "";
		initData.telephoneNumber5 = "";
		initData.dataInterfaceVersion = 100;
		initData.fastReconnect = 0;
		initData.remoteAddress = "";
		initData.remotePort1 = 0;
		initData.remotePort2 = 0;
		initData.remotePort3 = 0;
		initData.localPort1 = 0;
		initData.localPort2 = 0;
		initData.localPort3 = 0;
		initData.authVersion = 0;
		initData.sendAuthId = 0;
		initData.enableFunctions = 0;
		initData.accessTokenForH = "";
		initData.refreshTokenForH = "";
		// servicePlan and paymentOverdueDisp are reset only through this path, because initAll
		// leaves both columns out.
		initData.servicePlan = -1;
		initData.paymentOverdueDisp = 0;
		// The boolean result is dropped, so a missing row or a number mismatch is not reported to
		// the caller.
		setSecurityBaseInfo(resolver, base_index, initData);
	}

	/**
	 * Writes the default values into every row of the table in one update, without changing
	 * number. It returns true only when exactly 36 rows were updated. Any other count returns
	 * false, though the rows that did match have still been written.
	 */
	public static boolean initAll(ContentResolver resolver) {
		boolean result = false;
		try {
			// service_plan, payment_overdue_disp and number are not in this set, so those columns
			// keep their stored values.
			ContentValues initValues = new ContentValues();
			initValues.put("set_registration_id", 0);
			initValues.put("auto_login", 1);
			initValues.put("login_password", "");
			initValues.put("once_logged", 0);
			initValues.put("viana_id", "");
			initValues.put("region", 37);
			initValues.put("quick_access_setting", 0);
			initValues.put("quick_access_camera_id", 0);
			initValues.put("telephone_name_1", "");
			initValues.put("telephone_name_2", "");
			initValues.put("telephone_name_3", "");
			initValues.put("telephone_name_4", "");
			initValues.put("telephone_name_5", "");
			initValues.put("certificate", "");
			initValues.put("mtu_setting", 1);
			initValues.put("initial_setting_state", 0);
			initValues.put("own_mac_address", "");
			initValues.put("telephone_number_1", "");
			initValues.put("telephone_number_2", "");
			initValues.put("telephone_number_3", "");
			initValues.put("telephone_number_4", "");
			initValues.put("telephone_number_5", "");
			initValues.put("data_interface_version", 100);
			initValues.put("fast_reconnect", 0);
			initValues.put("remote_address", "");
			initValues.put("remote_port_1", 0);
			initValues.put("remote_port_2", 0);
			initValues.put("remote_port_3", 0);
			initValues.put("local_port_1", 0);
			initValues.put("local_port_2", 0);
			initValues.put("local_port_3", 0);
			initValues.put("auth_version", 0);
			initValues.put("send_auth_id", 0);
			initValues.put("enable_functions", 0);
			initValues.put("access_token_for_h", "");
			initValues.put("refresh_token_for_h", "");
			// A null selection matches every row in the table.
			int updateCount = resolver.update(BaseInfoTable.contentUri, initValues, null, null);
			// Only an exact match counts as success. For example, 35 or 37 updated rows both
			// return false.
			if (updateCount == 36) {
				result = true;
			}
		} catch (NullPointerException ne) {
			// initAll has no cursor, so the catch blocks only log and rethrow.
			DataManagerLogger.logError(LOG_TAG, "NullPointerException", LABEL_SET_ALL_BASE_INFO, null, "ContentResolver is null.");
			throw new NullPointerException(ne.toString());
		} catch (IllegalArgumentException ie) {
			DataManagerLogger.logError(LOG_TAG, "IllegalArgumentException", LABEL_SET_ALL_BASE_INFO, null, "Projection argument of query is null.");
			throw new IllegalArgumentException(ie.toString());
		} catch (SQLiteException se) {
			DataManagerLogger.logError(LOG_TAG, "SQLiteException", LABEL_SET_ALL_BASE_INFO, null, "Column name of projection or selection is not exist.");
			throw new SQLiteException(se.toString());
		}
		return result;
	}

	/**
	 * Writes all fields of setData into the row whose number equals baseIndex. It returns false
	 * without touching the table when setData.number differs from baseIndex. A null setData raises
	 * a NullPointerException at the check, which is logged and rethrown.
	 */
	public static boolean setSecurityBaseInfo(ContentResolver resolver, int baseIndex, BaseInfoEntry setData) {
		boolean result = false;
		try {
			// This guard makes sure number is never changed by this method, because the value
			// written equals the value selected on.
			if (baseIndex != setData.number) {
				return false;
			}
			ContentValues values = new ContentValues();
			// number is written as well, but the check above makes it equal to the selection
			// value, so the update leaves it the same.
			values.put("number", setData.number);
			values.put("set_registration_id", setData.setRegistrationId);
			values.put("auto_login", setData.autoLogin);
			values.put("login_password", setData.loginPassword);
			values.put("once_logged", setData.onceLogged);
			values.put("viana_id", setData.vianaId);
			values.put("region", setData.region);
			values.put("quick_access_setting", setData.quickAccessSetting);
			values.put("quick_access_camera_id", setData.quickAccessCameraId);
			values.put("telephone_name_1", setData.telephoneName1);
			values.put("telephone_name_2", setData.telephoneName2);
			values.put("telephone_name_3", setData.telephoneName3);
			values.put("telephone_name_4", setData.telephoneName4);
			values.put("telephone_name_5", setData.telephoneName5);
			values.put("certificate", setData.certificate);
			values.put("mtu_setting", setData.mtuSetting);
			values.put("initial_setting_state", setData.initialSettingState);
			values.put("own_mac_address", setData.ownMacAddress);
			values.put("telephone_number_1", setData.telephoneNumber1);
			values.put("telephone_number_2", setData.telephoneNumber2);
			values.put("telephone_number_3", setData.telephoneNumber3);
			values.put("telephone_number_4", setData.telephoneNumber4);
			values.put("telephone_number_5", setData.telephoneNumber5);
			values.put("data_interface_version", setData.dataInterfaceVersion);
			values.put("fast_reconnect", setData.fastReconnect);
			values.put("remote_address", setData.remoteAddress);
			values.put("remote_port_1", setData.remotePort1);
			values.put("remote_port_2", setData.remotePort2);
			values.put("remote_port_3", setData.remotePort3);
			values.put("local_port_1", setData.localPort1);
			values.put("local_port_2", setData.localPort2);
			values.put("local_port_3", setData.localPort3);
			values.put("auth_version", setData.authVersion);
			values.put("send_auth_id", setData.sendAuthId);
			values.put("enable_functions", setData.enableFunctions);
			values.put("access_token_for_h", setData.accessTokenForH);
			values.put("refresh_token_for_h", setData.refreshTokenForH);
			values.put("service_plan", setData.servicePlan);
			values.put("payment_overdue_disp", setData.paymentOverdueDisp);

			// The update is keyed on baseIndex, so a number with no row updates nothing and the
			// method returns false.
			int updateCount = resolver.update(BaseInfoTable.contentUri, values, "number=?", new String[] { String.valueOf(baseIndex) });
			// Success means exactly one row changed. Zero rows, or several rows sharing the same
			// number, both give false, even though in the second case the rows were written.
			if (updateCount == 1) {
				result = true;
			}
		} catch (NullPointerException ne) {
			DataManagerLogger.logError(LOG_TAG, "NullPointerException", LABEL_SET_BASE_INFO, new String[] { "baseIndex[" + baseIndex + "]" }, "ContentResolver is null.");
			throw new NullPointerException(ne.toString());
		} catch (IllegalArgumentException ie) {
			DataManagerLogger.logError(LOG_TAG, "IllegalArgumentException", LABEL_SET_BASE_INFO, new String[] { "baseIndex[" + baseIndex + "]" }, "Projection argument of query is null.");
			throw new IllegalArgumentException(ie.toString());
		} catch (SQLiteException se) {
			DataManagerLogger.logError(LOG_TAG, "SQLiteException", LABEL_SET_BASE_INFO, new String[] { "baseIndex[" + baseIndex + "]" }, "Column name of projection or selection is not exist.");
			throw new SQLiteException(se.toString());
		}
		return result;
	}

	/**
	 * Sets one integer column of the row for base_index. It returns true only when exactly one row
	 * was updated. column_name is used as the ContentValues key as given.
	 */
	public static boolean setInt(ContentResolver resolver, int base_index, String column_name, int set) {
		boolean result = false;
		try {
			ContentValues values = new ContentValues();
			// A single-key ContentValues means only this column is touched, and every other column
			// keeps its value.
			values.put(column_name, set);
			int updateCount = resolver.update(BaseInfoTable.contentUri, values, "number=?", new String[] { String.valueOf(base_index) });
			if (updateCount == 1) {
				result = true;
			}
		} catch (NullPointerException ne) {
			DataManagerLogger.logError(LOG_TAG, "NullPointerException", LABEL_SET_INT, new String[] { "baseIndex[" + base_index + "]", "columnName[" + column_name + "]" }, "ContentResolver is null.");
			throw new NullPointerException(ne.toString());
		} catch (IllegalArgumentException ie) {
			DataManagerLogger.logError(LOG_TAG, "IllegalArgumentException", LABEL_SET_INT, new String[] { "baseIndex[" + base_index + "]", "columnName[" + column_name + "]" }, "Projection argument of query is null.");
			throw new IllegalArgumentException(ie.toString());
		} catch (SQLiteException se) {
			DataManagerLogger.logError(LOG_TAG, "SQLiteException", LABEL_SET_INT, new String[] { "baseIndex[" + base_index + "]", "columnName[" + column_name + "]" }, "Column name of projection or selection is not exist.");
			throw new SQLiteException(se.toString());
		}
		return result;
	}

	/**
	 * This is the text version of setInt, with the same single-key update and the same rule that
	 * exactly one updated row means success.
	 */
	public static boolean setString(ContentResolver resolver, int baseIndex, String column_name, String set) {
		boolean result = false;
		try {
			ContentValues values = new ContentValues();
			values.put(column_name, set);
			int updateCount = resolver.update(BaseInfoTable.contentUri, values, "number=?", new String[] { String.valueOf(baseIndex) });
			if (updateCount == 1) {
				result = true;
			}
		} catch (NullPointerException ne) {
			DataManagerLogger.logError(LOG_TAG, "NullPointerException", LABEL_SET_STRING, new String[] { "baseIndex[" + baseIndex + "]", "columnName[" + column_name + "]" }, "ContentResolver is null.");
			throw new NullPointerException(ne.toString());
		} catch (IllegalArgumentException ie) {
			DataManagerLogger.logError(LOG_TAG, "IllegalArgumentException", LABEL_SET_STRING, new String[] { "baseIndex[" + baseIndex + "]", "columnName[" + column_name + "]" }, "Projection argument of query is null.");
			throw new IllegalArgumentException(ie.toString());
		} catch (SQLiteException se) {
			DataManagerLogger.logError(LOG_TAG, "SQLiteException", LABEL_SET_STRING, new String[] { "baseIndex[" + baseIndex + "]", "columnName[" + column_name + "]" }, "Column name of projection or selection is not exist.");
			throw new SQLiteException(se.toString());
		}
		return result;
	}

	// Builds a "number IN(...)" selection from the registered base info numbers.
	private static String buildNumberSelection(ContentResolver resolver) {
		// The row numbers come from BaseInfoUtility, so the bulk read sees only rows whose numbers
		// it reports.
		int[] baseInfoNumbers = BaseInfoUtility.getBaseInfoNumbers(resolver);
		if (baseInfoNumbers == null) {
			return null;
		}
		int length = baseInfoNumbers.length;
		// An empty array is treated like null, so the caller never receives the clause "number
		// IN()".
		if (length <= 0) {
			return null;
		}
		StringBuilder builder = new StringBuilder();
		builder.append("number IN(");
		// A comma follows every element except the last. For example, numbers {1, 3, 7} produce
		// "number IN(1,3,7)", and a single {4} produces "number IN(4)".
		for (int i = 0; i < length; i++) {
			builder.append(baseInfoNumbers[i]);
			if (i + 1 < length) {
				builder.append(',');
			}
		}
		builder.append(')');
		return builder.toString();
	}

	/**
	 * LOG_TAG is the tag passed to every DataManagerLogger call in this class.
	 */
	private static final String LOG_TAG = "HNC800SecurityBaseInfoUtility";

	private static final String LABEL_GET_INT = "getInt";

	private static final String LABEL_GET_STRING = "getString";

	private static final String LABEL_SET_INT = "setInt";

	private static final String LABEL_SET_STRING = "setString";

	/**
	 * This label is shared by getAllSecurityBaseInfo and the three-argument getSecurityBaseInfo,
	 * so their log entries carry the same method label.
	 */
	private static final String LABEL_GET_BASE_INFO = "getSecurityBaseInfo";

	private static final String LABEL_SET_BASE_INFO = "setBaseInfo";

	/**
	 * This label marks the log entries written by initAll.
	 */
	private static final String LABEL_SET_ALL_BASE_INFO = "initAllSecurityBaseInfo";

}
