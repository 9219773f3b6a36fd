/*
 * Keeps pending requests in an SQLite table so they can be taken out by priority. putRecord
 * inserts a row and writes the generated id back into the record. getHighestPriorityRecord reads
 * the row with the lowest priority number, oldest first, and deleteRecord removes a row by id.
 * Each operation gets its connection through getDatabase, which reopens and tunes it when needed,
 * and closes it afterwards.
 */
package com.ralnevan.ww.android.network.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

public class RequestDatabaseHelper extends SQLiteOpenHelper
{

    /**
     * id is AUTOINCREMENT, so ids only grow and deleted ones are not reused; id order therefore
     * follows insertion order for the ascending tie-break.
     */
    private static final String REQUESTS_TABLE_CREATE = "CREATE TABLE requests (id INTEGER PRIMARY KEY AUTOINCREMENT, priority INTEGER, type TEXT, payload TEXT);";

    private static final String REQUESTS_TABLE_INIT = "CREATE INDEX idx1 ON requests(id, priority);";

    private static final int DATABASE_VERSION = 1;

    private static final String REQUESTS_TABLE_NAME = "requests";

    private SQLiteDatabase database;

    public RequestDatabaseHelper(Context context)
    {
        // The database file has the same name as the table, requests, and uses no cursor factory.
        super(context, REQUESTS_TABLE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(REQUESTS_TABLE_CREATE);
        db.execSQL(REQUESTS_TABLE_INIT);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    // Threads that share a helper take turns, since each operation closes the database.
    public synchronized RequestRecord getHighestPriorityRecord()
    {
        RequestRecord ret = null;
        Cursor results;
        // A single element holds all four names. It is placed as written into the SELECT list, so
        // the cursor still has four columns in this order.
        String [] columns = { "id, priority, type, payload" };

        // Lowest priority number first, ties broken by the lowest id, at most one row: rows (id 3,
        // priority 2) and (id 5, priority 0) yield id 5.
        results = getDatabase().query(REQUESTS_TABLE_NAME, columns, null, null, null, null, "priority ASC, id ASC", "1");
        
        results.moveToNext();

        // an empty table leaves the cursor without a row, so the reads throw
        try {
        	int id = results.getInt(0);
        	int compromisedPriority = results.getInt(1);
        	String type = results.getString(2);
        	String payloadJson = results.getString(3);
        	results.close();
        	getDatabase().close();
        	ret = new RequestRecord(id, compromisedPriority, type, payloadJson);
        }
        catch(CursorIndexOutOfBoundsException e) {
        	results.close();
        	getDatabase().close();
        }
        // Null when the table is empty.
        return ret;
    }

    public synchronized int putRecord(RequestRecord record)
    {
        ContentValues values = new ContentValues();
        values.put("priority", Integer.valueOf(record.getPriority()));
        values.put("type", record.getType());
        values.put("payload", record.getSerializedPayload());
        // insert returns the new row id, or -1 if the insert fails. That value is stored in the
        // record and returned.
        Long retval = getDatabase().insert(REQUESTS_TABLE_NAME, null, values);
        record.setId(retval.intValue());

        getDatabase().close();
        return retval.intValue();
    }

    public void deleteRecord(RequestRecord record)
    {
        deleteRecord(record.getId());
    }

    public synchronized void deleteRecord(int id)
    {
        // Deleting an id that has no row deletes nothing.
        getDatabase().delete(REQUESTS_TABLE_NAME, "id=?", new String[] { String.valueOf(id) });
        getDatabase().close();
    }

    public SQLiteDatabase getDatabase()
    {
        if (database == null || !database.isOpen())
        {
            database = getWritableDatabase();
            if(Build.VERSION.SDK_INT >= 11) {
            	Cursor pragma = database.rawQuery("PRAGMA journal_mode = WAL", null);
            	pragma.moveToFirst();
            	pragma.close();
            } else {
            	// Older versions instead stop waiting for a disk sync on each write.
            	database.execSQL("PRAGMA synchronous = 0");
            }

        }
        return database;
    }
}
