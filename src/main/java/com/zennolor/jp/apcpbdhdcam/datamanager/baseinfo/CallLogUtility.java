/*
 * Reads and writes the call log kept by the app's own calls provider through a ContentResolver.
 * The update, delete and query helpers pass their arguments straight to the calls table URI, or to
 * a caller-given URI in one query overload. addCallLog builds a row from the call details and an
 * optional contact match, reports a call usage for that contact's phone row to the platform
 * contacts provider, inserts the row and then trims the outgoing history. getLastOutgoingNumber
 * reads back the newest outgoing number.
 */
package com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;

import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.DataContract.CallLogContract.CallsTable;
import com.zennolor.jp.apcpbdhdcam.datamanager.provider.CallerInfo;

public class CallLogUtility {
    public static int updateCalls(ContentResolver resolver,
                                  ContentValues values, String where, String[] selectionArgs)
    {
        return resolver.update(CallsTable.contentUri, values, where, selectionArgs);
    }

    public static int deleteCalls(ContentResolver resolver,
                                  String where, String[] selectionArgs)
    {
        return resolver.delete(CallsTable.contentUri, where, selectionArgs);
    }

    /**
     * Queries any URI, such as CallsTable.voicemailUri, while the next overload always uses
     * CallsTable.contentUri; the caller must close the returned cursor, which may be null.
     */
    public static Cursor queryCalls(ContentResolver resolver, Uri uri, String[] projection,
                                    String selection, String[] selectionArgs, String sortOrder)
    {
        return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    public static Cursor queryCalls(ContentResolver resolver, String[] projection,
                                    String selection, String[] selectionArgs, String sortOrder)
    {
        return resolver.query(CallsTable.contentUri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Inserts one call row and returns the URI the provider gives back. callType uses the calls
     * table codes, 2 outgoing and 3 missed; when ci is null no name, number type or label is
     * stored and no usage is reported. Every call, whatever its type, ends with a trim of outgoing
     * rows.
     */
    public static Uri addCallLog(
            CallerInfo.ContactInfo ci,
            Context ctx, String number, int presentation, int callType,
            long start, int duration, String callerId)
    {
        final ContentResolver resolver = ctx.getContentResolver();

        ContentValues values = new ContentValues(5);
        values.put("number", number);
        values.put("type", Integer.valueOf(callType));
        values.put("date", Long.valueOf(start));
        values.put("duration", Long.valueOf(duration));
        values.put("new", Integer.valueOf(1));
        values.put("callerid", callerId);
        // Missed calls start out unread.
        if (callType == 3) {
            values.put("is_read", Integer.valueOf(0));
        }
        if (ci != null) {
            values.put("name", ci.name);
            values.put("numbertype", Integer.valueOf(ci.phoneType));
            values.put("numberlabel", ci.phoneLabel);
        }

        if (ci != null && ci.personId > 0) {
            // Report a call usage for the contact's matching phone data row,
            // found by lookup key or else by number.
            String lookupKey = ci.lookupKey;
            Cursor cur = null;

            // With a lookup key the phone row is matched on DATA4; without one it is matched on
            // Phone.NUMBER, using the contact's stored number and falling back to the dialled
            // number when that is null.
            if (lookupKey != null) {
                cur = resolver.query(Phone.CONTENT_URI, new String[] { Phone._ID },
                        Phone.CONTACT_ID + " =? AND " + Data.DATA4 + " =?",
                        new String[] { String.valueOf(ci.personId), lookupKey }, null);
            } else {
                String phoneNumber = ci.phoneNumber;
                if (phoneNumber == null) {
                    phoneNumber = number;
                }
                cur = resolver.query(Phone.CONTENT_URI, new String[] { Phone._ID },
                        Phone.CONTACT_ID + " =? AND " + Phone.NUMBER + " =?",
                        new String[] { String.valueOf(ci.personId), phoneNumber }, null);
            }
            if (cur != null) {
                try {
                    // Only the first matching phone row is reported: its _id becomes the last path
                    // segment of the feedback URI with usage type call, and the update sends empty
                    // values.
                    if (cur.getCount() > 0 && cur.moveToFirst()) {
                        Uri feedbackUri = ContactsContract.DataUsageFeedback.FEEDBACK_URI.buildUpon()
                            .appendPath(cur.getString(0))
                            .appendQueryParameter(ContactsContract.DataUsageFeedback.USAGE_TYPE,
                                    ContactsContract.DataUsageFeedback.USAGE_TYPE_CALL)
                            .build();
                        resolver.update(feedbackUri, new ContentValues(), null, null);
                    }
                } finally {
                    cur.close();
                }
            }
        }

        // An exception from the contacts queries above propagates before this line, so no call row
        // is inserted in that case.
        Uri result = resolver.insert(CallsTable.contentUri, values);

        trimCallLog(ctx);
        return result;
    }

    /**
     * Returns the number of the newest outgoing (type 2) call, or an empty string when the
     * provider returns no cursor or no outgoing row exists.
     */
    public static String getLastOutgoingNumber(Context ctx) {
        String outgoingMsdn = "";

        ContentResolver cr = ctx.getContentResolver();
        Cursor cur = null;

        try {
            // The LIMIT is appended to the sort order so that, for a provider that puts sortOrder
            // into ORDER BY, at most the one newest row by date comes back.
            cur = cr.query(CallsTable.contentUri, new String[] { "number" },
                    "type = 2",
                    null, "date DESC LIMIT 1");

            if (cur == null) {
                return outgoingMsdn;
            }
            if (cur.moveToFirst()) {
                outgoingMsdn = cur.getString(0);
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return outgoingMsdn;
    }

    // Keeps only the 100 newest outgoing calls.
    private static void trimCallLog(Context ctx) {
        // In SQLite, LIMIT -1 OFFSET 100 means no upper limit after skipping 100 rows, so the
        // subquery picks every outgoing row older than the 100 newest. Example: with 103 outgoing
        // rows the 3 oldest by date are deleted; rows of other types are neither counted nor
        // touched.
        ContentResolver cr = ctx.getContentResolver();

        cr.delete(CallsTable.contentUri,
                "_id IN (SELECT _id FROM calls WHERE TYPE = 2 ORDER BY date DESC LIMIT -1 OFFSET 100)",
                null);
    }
}
