/*
 * Serves one SQLite database through ContentProvider calls, treating the last path segment of each
 * Uri as the table name. onCreate opens the database through the inner helper, which builds eleven
 * tables on a fresh install or applies the version 2 changes on upgrade. The open handle is kept
 * in the static db field that insert, query, delete and update all share. Each of these four
 * methods first records its table name in StaticValues.tableName. Insert, delete and update then
 * notify the content resolver, passing the observer that the helper builds.
 */
package com.galvera.bm.vanividhyashram.controller;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.galvera.bm.vanividhyashram.utils.StaticValues;

public class DatabaseProvider extends ContentProvider {
    /**
     * Set by createDatabase; every CRUD method reads it, so createDatabase must succeed before any
     * of them runs.
     */
    public static SQLiteDatabase db;

    private String TAG = DatabaseProvider.class.getSimpleName();

    /**
     * Built inside DatabaseHelper (constructor, onCreate or onUpgrade) and passed to every
     * notifyChange call.
     */
    private ContentObserverEx observer;

    @Override
    public boolean onCreate() {
        return createDatabase(getContext());
    }

    /**
     * Returns true only when getWritableDatabase yields a non-null handle; any exception is logged
     * and gives false, and db keeps its previous value if the exception came from
     * getWritableDatabase.
     */
    public boolean createDatabase(Context context) {
        boolean result = false;
        try {
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            // Opening for writing is what makes the helper run onCreate or onUpgrade when the file
            // is new or its version differs.
            db = dbHelper.getWritableDatabase();
            if (db != null) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            Log.e(TAG, "createDatabase exp : " + e.toString());
        }
        return result;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri myURI = null;
        boolean isInserted = false;
        long rowId = 0;
        try {
            // With CONFLICT_REPLACE, a row that clashes on a UNIQUE or PRIMARY KEY column (such as
            // msgid) replaces the stored row instead of failing; the call returns -1 on error, so
            // rowId > 0 is the success test.
            rowId = db.insertWithOnConflict(uri.getLastPathSegment(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
            isInserted = rowId > 0;
            StaticValues.tableName = null;
            StaticValues.tableName = uri.getLastPathSegment();
            // The appended id is a success flag (1 or 0), not the row id
            myURI = ContentUris.withAppendedId(uri, isInserted ? 1 : 0);

            if (getContext() != null) {
                getContext().getContentResolver().notifyChange(myURI, observer);
            }
        } catch (Exception e) {
            Log.e(TAG, "insert exp : " + e.toString());
            // isInserted is still false here unless the failure happened after the insert, for
            // example during notifyChange.
            myURI = ContentUris.withAppendedId(uri, isInserted ? 1 : 0);
        }
        return myURI;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = null;
        try {
            StaticValues.tableName = null;
            StaticValues.tableName = uri.getLastPathSegment();
            // A null sortOrder gives a plain table query without grouping or ordering. Any
            // non-null sortOrder instead runs selection as raw SQL with selectionArgs, and
            // projection, the Uri's table and the sortOrder text itself are not used.
            if (sortOrder == null) {
                c = db.query(uri.getLastPathSegment(), projection, selection, selectionArgs, null, null, null);
            } else {
                c = db.rawQuery(selection, selectionArgs);
            }
            // Ties the cursor to the query Uri for change notifications. Any exception, including
            // a null cursor, is logged and null is returned, so callers must check for null.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        } catch (Exception e) {
            Log.e(TAG, "query exp : " + e.toString());
        }
        return c;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        StaticValues.tableName = null;
        StaticValues.tableName = uri.getLastPathSegment();
        int deletedRowsCount = 0;
        // A null selection removes every row of the table; the returned value is the number of
        // rows removed. Unlike insert and query, exceptions are not caught here.
        deletedRowsCount = db.delete(uri.getLastPathSegment(), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, observer);
        return deletedRowsCount;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        StaticValues.tableName = null;
        StaticValues.tableName = uri.getLastPathSegment();
        int updatedRowsCount = 0;
        // Returns the number of rows changed; SQL errors propagate to the caller.
        updatedRowsCount = db.update(uri.getLastPathSegment(), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, observer);
        return updatedRowsCount;
    }

    private class DatabaseHelper extends SQLiteOpenHelper {
        Context context;

        DatabaseHelper(Context context) {
            // The version from StaticValues.DB_VERSION decides whether onCreate or onUpgrade runs
            // when the database is opened.
            super(context, "vanividyaashram.db", null, StaticValues.DB_VERSION);
            this.context = context;

            // checkDataBase runs twice, opening and closing the file read-only each time. The
            // observer is built here only when the file already exists; on a fresh install,
            // onCreate builds it.
            Log.d(TAG, "checkDataBase() : " + checkDataBase());
            if (checkDataBase()) {
                observer = new ContentObserverEx(new Handler(), context);
            }
            Log.d(TAG, "DB create : StaticValues.DB_VERSION : " + StaticValues.DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.d(TAG, "DB onCreate");
            // Builds the full current schema. participant_tb.client_id, calendar_tb and leave_tb
            // are also added by the version 2 upgrade, so both paths end with the same tables.
            db.execSQL("CREATE TABLE participant_tb(seqno TEXT,id TEXT,name TEXT,username TEXT,jid TEXT,type TEXT,phoneNo TEXT,description TEXT,designation TEXT,location TEXT,photoPath TEXT,oriPhotoPath TEXT,password TEXT,client_id TEXT,roles TEXT,createdDate TEXT,updatedDate TEXT)");
            db.execSQL("CREATE TABLE linker_tb(UserJid TEXT,groupJid TEXT)");
            db.execSQL("CREATE TABLE msginfo_tb(id INTEGER PRIMARY KEY AUTOINCREMENT,msgid TEXT UNIQUE,message TEXT,msgType TEXT,type TEXT DEFAULT 'TXT',sender TEXT,receiver TEXT,source TEXT  DEFAULT 'MSG',msgDate TEXT,msgTime TEXT,deliveryDate TEXT,deliveryTime TEXT,readDate,readTime TEXT,msgStatus TEXT DEFAULT 'N',deliveryStatus TEXT DEFAULT 'N',readStatus TEXT DEFAULT 'N',replyStatus TEXT DEFAULT 'N',sync TEXT DEFAULT 'N')");
            db.execSQL("CREATE TABLE attachment_tb(msgid TEXT UNIQUE,jid TEXT,filePath TEXT,cacheFilePath TEXT,fileName TEXT,fileExtension TEXT,description TEXT,fileSize LONG)");
            db.execSQL("CREATE TABLE task_tb(msgid TEXT PRIMARY KEY,jid TEXT,status TEXT,date TEXT,sync TEXT DEFAULT 'N')");
            db.execSQL("CREATE TABLE event_tb(msgid TEXT PRIMARY KEY,jid TEXT, status TEXT,date TEXT,sync TEXT DEFAULT 'N')");
            db.execSQL("CREATE TABLE conversation_tb(msgid TEXT,subMsgid TEXT UNIQUE)");
            db.execSQL("CREATE TABLE calendar_tb(title TEXT,description TEXT,client_id TEXT,client_name TEXT,start_date Date,end_date Date,start_time TEXT,end_time TEXT,user_id TEXT,group_id int,type TEXT)");
            db.execSQL("CREATE TABLE payment_tb(paymentId TEXT,msgid TEXT PRIMARY KEY,jid TEXT,paymentAmount TEXT, status TEXT,dueDate TEXT,paymentDate TEXT,sync TEXT DEFAULT 'N')");
            db.execSQL("CREATE TABLE settings_tb(options TEXT PRIMARY KEY, value TEXT DEFAULT '0')");
            db.execSQL("CREATE TABLE leave_tb(leaveId TEXT,userId TEXT,userName TEXT,clientId TEXT,leaveStartDate TEXT,leaveEndDate TEXT,leaveType TEXT,leaveReason TEXT,leaveStatus TEXT)");

            observer = new ContentObserverEx(new Handler(), context);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d(TAG, "DB onUpgrade");
            Log.d(TAG, "DB oldVersion : " + oldVersion);
            Log.d(TAG, "DB newVersion : " + newVersion);

            // Branches on the target version alone: a target of 2 adds the column and two tables,
            // a target of 1 does nothing, and oldVersion only affects logging.
            switch (newVersion) {
                case 1:
                    break;

                case 2:
                    db.execSQL("ALTER TABLE participant_tb ADD COLUMN client_id TEXT");//version 2
                    db.execSQL("CREATE TABLE leave_tb(leaveId TEXT,userId TEXT,userName TEXT,clientId TEXT,leaveStartDate TEXT,leaveEndDate TEXT,leaveType TEXT,leaveReason TEXT,leaveStatus TEXT)");
                    db.execSQL("CREATE TABLE calendar_tb(title TEXT,description TEXT,client_id TEXT,client_name TEXT,start_date Date,end_date Date,start_time TEXT,end_time TEXT,user_id TEXT,group_id int,type TEXT)");
                    break;
            }
            observer = new ContentObserverEx(new Handler(), context);
        }

        private boolean checkDataBase() {
            SQLiteDatabase checkDB = null;
            try {
                // A missing or unreadable file throws SQLiteException, which is caught and leaves
                // checkDB null, so the result reports whether the read-only open succeeded.
                checkDB = SQLiteDatabase.openDatabase(context.getDatabasePath(getDatabaseName()).getPath(), null, SQLiteDatabase.OPEN_READONLY);
                checkDB.close();
            } catch (android.database.sqlite.SQLiteException e) {

            }
            return checkDB != null ? true : false;
        }
    }
}
