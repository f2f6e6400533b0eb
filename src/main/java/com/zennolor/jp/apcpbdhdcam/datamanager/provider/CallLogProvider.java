package com.zennolor.jp.apcpbdhdcam.datamanager.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.DataContract.CallLogContract;
import com.zennolor.jp.apcpbdhdcam.datamanager.log.DataManagerLogger;

import java.util.Set;

/**
 * content://apcpbdhdcam.calllog/calllog/calls の通話履歴を calllog.db に読み書きする。
 * allow_voicemails などのクエリパラメータは対象を変えない。
 */
public class CallLogProvider extends SettingsProvider
{
    private static final String TAG = "CallLogProvider";

    private static CallLogDatabase database;

    /** 通話履歴のデータベース */
    static final class CallLogDatabase extends SQLiteOpenHelper
    {
        private static final int DATABASE_VERSION = 1;

        CallLogDatabase(Context context)
        {
            super(context, "calllog.db", null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            DataManagerLogger.logDebug(TAG, "onCreate");
            db.execSQL("CREATE TABLE calls ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "number TEXT,"
                    + "type INTEGER,"
                    + "date INTEGER,"
                    + "duration INTEGER,"
                    + "new INTEGER,"
                    + "is_read INTEGER,"
                    + "callerid TEXT,"
                    + "name TEXT,"
                    + "numbertype INTEGER,"
                    + "numberlabel TEXT,"
                    + "lookup_uri TEXT,"
                    + "matched_number TEXT,"
                    + "normalized_number TEXT,"
                    + "formatted_number TEXT,"
                    + "photo_id INTEGER);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            DataManagerLogger.logDebug(TAG, "onUpgrade " + oldVersion + " -> " + newVersion);
        }
    }

    @Override
    protected SQLiteOpenHelper openHelper()
    {
        synchronized(CallLogProvider.class)
        {
            if(database == null)
            {
                database = new CallLogDatabase(getContext());
            }
            return database;
        }
    }

    @Override
    protected Set<String> tableNames()
    {
        return CallLogContract.tableNames;
    }
}
