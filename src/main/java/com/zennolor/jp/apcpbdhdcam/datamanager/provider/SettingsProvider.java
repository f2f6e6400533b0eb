package com.zennolor.jp.apcpbdhdcam.datamanager.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.DataContract.SettingsContract;
import com.zennolor.jp.apcpbdhdcam.datamanager.log.DataManagerLogger;

import java.util.List;
import java.util.Set;

/**
 * content://apcpbdhdcam.settings/settings/[table] の設定テーブル(generalsettings, baseinfo,
 * exportinfo, wirelessapinfo)を SettingsDatabase に読み書きする。
 * 末尾に行IDが付いたURIはその行だけを対象にする。
 */
public class SettingsProvider extends ContentProvider
{
    private static final String TAG = "SettingsProvider";

    protected SQLiteOpenHelper openHelper()
    {
        return SettingsDatabase.getInstance(getContext());
    }

    protected Set<String> tableNames()
    {
        return SettingsContract.tableNames;
    }

    @Override
    public boolean onCreate()
    {
        return true;
    }

    /** URI の指すテーブルと行 */
    static final class Target
    {
        final String table;
        final String selection;
        final String[] selectionArgs;

        Target(Uri uri, Set<String> tables, String where, String[] whereArgs)
        {
            List<String> segments = uri.getPathSegments();
            if(segments.size() < 2 || !tables.contains(segments.get(1)))
            {
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
            table = segments.get(1);
            if(segments.size() == 3)
            {
                long id = ContentUris.parseId(uri);
                String byId = "_id=?";
                selection = (where == null || where.isEmpty()) ? byId : "(" + where + ") AND " + byId;
                String[] args = whereArgs == null ? new String[0] : whereArgs;
                selectionArgs = new String[args.length + 1];
                System.arraycopy(args, 0, selectionArgs, 0, args.length);
                selectionArgs[args.length] = String.valueOf(id);
            } else if(segments.size() == 2)
            {
                selection = where;
                selectionArgs = whereArgs;
            } else
            {
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        Target t = new Target(uri, tableNames(), selection, selectionArgs);
        SQLiteDatabase db = openHelper().getReadableDatabase();
        Cursor c = db.query(t.table, projection, t.selection, t.selectionArgs, null, null, sortOrder);
        if(c != null && getContext() != null)
        {
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    @Override
    public String getType(Uri uri)
    {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        Target t = new Target(uri, tableNames(), null, null);
        SQLiteDatabase db = openHelper().getWritableDatabase();
        long id = db.insert(t.table, null, values);
        if(id < 0)
        {
            DataManagerLogger.logError(TAG, "insert failed. " + uri);
            return null;
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        Target t = new Target(uri, tableNames(), selection, selectionArgs);
        int count = openHelper().getWritableDatabase().delete(t.table, t.selection, t.selectionArgs);
        if(count > 0)
        {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        Target t = new Target(uri, tableNames(), selection, selectionArgs);
        int count = openHelper().getWritableDatabase().update(t.table, values, t.selection, t.selectionArgs);
        if(count > 0)
        {
            notifyChange(uri);
        }
        return count;
    }

    private void notifyChange(Uri uri)
    {
        if(getContext() != null)
        {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }
}
