/*
 * Reads and writes a single cloud account record through the content provider at
 * AccountInfoTable.contentUri. Both the read and the save pick the first row whose account_id is
 * not an empty string. The save updates that row by its _id, or inserts a new row when none
 * matches, so repeated saves keep reusing one record. Every catch closes the cursor, logs a fixed
 * message through CameraLogger and rethrows a new exception built from the original's text.
 */
package com.zennolor.jp.apcpbdhdcam.cloud.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.zennolor.jp.apcpbdhdcam.cloud.model.AccountInfo;
import com.zennolor.jp.apcpbdhdcam.cloud.database.CloudSettingsContract.CloudSettingsTables.AccountInfoTable;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

@SuppressWarnings("unused")
public class CloudAccountDataUtility{

    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    public static AccountInfo getAccountInfo(ContentResolver cr) {

        final String NULLPO = "ContentResolver is null.";
        final String ILLEGAL = "Projection argument of query is null.";
        final String SQLITE = "Column name of projection or selection is not exist.";

        AccountInfo info = null;
        Cursor c = null;
        try {
            // The selection "account_id <> ?" with an empty-string argument matches rows whose
            // account id is non-empty. Rows with a NULL account id also drop out, because an SQL
            // comparison with NULL never matches.
            String[] whereArgs = {""};

            c = cr.query(AccountInfoTable.contentUri,
                    null,
                    AccountInfoTable.ACCOUNTID + "<> ? ",
                    whereArgs ,                //SelectArgs
                    null);

            if (c != null) {
                String email;
                String accountId;
                String accessToken;
                String refreshToken;

                if (c.getCount() > 0) {
                    c.moveToFirst();

                    // The projection is null, so columns come back in table order: _id,
                    // email_address, account_id, access_token, refresh_token, as created by
                    // CloudSettingsDataHelper. Indexes 1 to 4 depend on that order.
                    email = c.getString(1);
                    accountId = c.getString(2);
                    accessToken = c.getString(3);
                    refreshToken = c.getString(4);

                    // The AccountInfo constructor takes the account id before the email, the
                    // reverse of the column order read above.
                    info = new AccountInfo(accountId, email, accessToken,refreshToken);
                }
                else {
                    String logMessage = "Cursor.getCount result is 0.";
                    CameraLogger.logTrace("CloudSettingsDataUtility " + logMessage);
                }
                // This close covers the normal path; the catch blocks close the cursor when an
                // exception fires after the query returned.
                c.close();
            }
            else {
                String logMessage = "Cursor is null.";
                CameraLogger.logTrace("CloudSettingsDataUtility " + logMessage);
                info = null;
            }
        } catch (NullPointerException e) {
            if (c != null) {
                c.close();
            }

            CameraLogger.logError("CloudSettingsDataUtility " + NULLPO);

            throw new NullPointerException(e.toString());

        } catch (IllegalArgumentException e) {
            if (c != null) {
                c.close();
            }

            CameraLogger.logError("CloudSettingsDataUtility " + ILLEGAL);

            throw new IllegalArgumentException(e.toString());

        } catch (SQLiteException e) {
            if (c != null) {
                c.close();
            }

            CameraLogger.logError("CloudSettingsDataUtility " + SQLITE);

            throw new SQLiteException(e.toString());

        } catch (CursorIndexOutOfBoundsException e) {
            if (c != null) {
                c.close();
            }

            CameraLogger.logError("CloudSettingsDataUtility " + SQLITE);

            // A cursor index error is rethrown as SQLiteException, so callers only ever see
            // NullPointerException, IllegalArgumentException or SQLiteException.
            throw new SQLiteException(e.toString());
        }
        return info;
    }

    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    public static void saveAccountInfo(ContentResolver cr, String accountId, String email , String accessToken , String refreshToken){

        final String NULLPO = "ContentResolver is null.";
        final String ILLEGAL = "Projection argument of query is null.";
        final String SQLITE = "Column name of projection or selection is not exist.";

        String[] whereArgs = {""};
        boolean exists = false;
        Cursor c = null;
        try {
            c = cr.query(AccountInfoTable.contentUri,
                    null,
                    AccountInfoTable.ACCOUNTID + "<> ? ",
                    whereArgs , // SelectArgs
                    null);

            if ((c != null) && (c.getCount() > 0)) {
                c.moveToFirst();
                exists = true;
                // The empty-string placeholder in whereArgs is overwritten with the matching row's
                // _id (column 0), which then becomes the argument of the "_id == ?" update.
                // Example: if the row with _id 3 matches, the update runs with args {"3"}.
                whereArgs[0] = c.getString(0);
            }
            // The cursor is closed before writing, so no cursor is open during the insert or
            // update.
            if (c != null) {
                c.close();
            }

            if (!exists) {
                // INSERT
                ContentValues values = new ContentValues();
                values.put(AccountInfoTable.ACCOUNTID, accountId );
                values.put(AccountInfoTable.EMAIL,email);
                values.put(AccountInfoTable.ACCESS_TOKEN,accessToken);
                values.put(AccountInfoTable.REFRESH_TOKEN,refreshToken);

                // The provider shown here builds this URI from the new row id. A row id of -1 from
                // a failed insert therefore still yields a non-null URI.
                Uri uri = cr.insert(AccountInfoTable.contentUri, values);
                if (uri != null) {
                    String logMessage = "insert OK.";
                    CameraLogger.logTrace("CloudSettingsDataUtility " + logMessage);
                }
            }else {
                // UPDATE
                ContentValues values = new ContentValues();
                values.put(AccountInfoTable.ACCOUNTID, accountId );
                values.put(AccountInfoTable.EMAIL,email);
                values.put(AccountInfoTable.ACCESS_TOKEN,accessToken);
                values.put(AccountInfoTable.REFRESH_TOKEN,refreshToken);

                // The account id column is overwritten as well, so saving a different account id
                // replaces the stored account rather than adding a second row.
                int rows = cr.update(AccountInfoTable.contentUri, values,
                        "_id == ? ",
                        whereArgs);
                // Only a non-zero row count is logged; the method reports no result to its caller.
                if (rows != 0) {
                    String logMessage = "update OK.";
                    CameraLogger.logTrace("CloudSettingsDataUtility " + logMessage);
                }
            }

        } catch (NullPointerException e) {
            if (c != null) {
                c.close();
            }

            CameraLogger.logError("CloudSettingsDataUtility " + NULLPO);

            throw new NullPointerException(e.toString());

        } catch (IllegalArgumentException e) {
            if (c != null) {
                c.close();
            }

            CameraLogger.logError("CloudSettingsDataUtility " + ILLEGAL);

            throw new IllegalArgumentException(e.toString());

        } catch (SQLiteException e) {
            if (c != null) {
                c.close();
            }

            CameraLogger.logError("CloudSettingsDataUtility " + SQLITE);

            throw new SQLiteException(e.toString());

        } catch (CursorIndexOutOfBoundsException e) {
            if (c != null) {
                c.close();
            }

            CameraLogger.logError("CloudSettingsDataUtility " + SQLITE);

            throw new SQLiteException(e.toString());
        }
    }

    /**
     * Deletes every account row and returns the provider's deleted-row count. The null selection
     * reaches the provider's one-argument UriTarget, which accepts only the two-segment table URI.
     */
    public static int deleteAccountInfo(ContentResolver cr) {
        String[] whereArgs = {""};
        return cr.delete(AccountInfoTable.contentUri, null , null);
    }
}
