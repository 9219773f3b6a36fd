/*
 * Stores HTTP requests of a given type in the database queue, with a priority taken from the type,
 * and hands them back highest priority first for sending and deletion.
 */
package com.ralnevan.ww.android.network.util;

import android.content.Context;

import com.ralnevan.ww.android.network.HttpRequest;

public class RequestStorage
{
	private RequestDatabaseHelper dbHelper;

	public RequestStorage(Context ctx, RequestDatabaseHelper replacementDbHelper)
	{
		// A null helper means a new one is built from the context; any other helper is used as
		// given.
		if (replacementDbHelper == null)
		{
			this.dbHelper = new RequestDatabaseHelper(ctx);
		}
		else
		{
			this.dbHelper = replacementDbHelper;
		}
	}

	/**
	 * Lower numbers are fetched first: "bank" gets 0, "analytics" gets 1, and any other type,
	 * including null, gets 2.
	 */
	private int getPriority(String type)
	{
		return "bank".equals(type) ? 0 : ("analytics".equals(type) ? 1 : 2);
	}

	public void addRequest(String type, HttpRequest obj)
	{
		// putRecord replaces -1 with the generated row id when it stores the record.
		RequestRecord newRecord = new RequestRecord(-1,
				getPriority(type), type, obj);

		this.dbHelper.putRecord(newRecord);
	}

	public RequestRecord getRequest()
	{
		return dbHelper.getHighestPriorityRecord();
	}

	public void deleteRequest(int id)
	{
		dbHelper.deleteRecord(id);
	}

	public void deleteRequest(RequestRecord r)
	{
		deleteRequest(r.getId());
	}

	public void purge()
	{

	}
	
	public void closeDatabase()
	{
		dbHelper.close();
	}
}
