/*
 * Owns the SQLite database behind SQLiteCacheManager: one table holds a URL, its response text and
 * its expiry, keyed by an auto-assigned integer id. SQLiteOpenHelper creates the table on first
 * open. Lookups, updates and deletes match on the url column, but inserts do not check it, so
 * SQLiteCacheManager looks for an existing row before choosing insert or update. The fields mUrl,
 * mResponse and mExpirationTime serve as scratch space while cursor rows are read.
 */
package com.zalnovio.app.core.network.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class SQLiteHandler extends SQLiteOpenHelper {
	
	private static final String RESPONSE_TABLE_NAME = "serviceTables";
	private static final String KEY_ID = "id";
	private static final String RESPONSE_URL = "url";
	private static final String NETWORK_RESPONSE = "response";
	private static final String RESPONSE_EXPIRATION_TIME = "expirationTime";

	private static final String SELECT_ALL = "SELECT  * FROM " + RESPONSE_TABLE_NAME;
	/**
	 * Ends with the bare column name so that callers append "=?" and bind the URL as a parameter.
	 */
	private static final String SELECT_BY_URL = "SELECT " + RESPONSE_URL + ","
			+ NETWORK_RESPONSE + "," + RESPONSE_EXPIRATION_TIME
			+ " FROM " + RESPONSE_TABLE_NAME + " WHERE " + RESPONSE_URL ;
	private static final String DROP_TABLE = "DROP TABLE IF EXISTS";
	/**
	 * The expiry column has TEXT type, so the long stored there is read back through
	 * Cursor.getLong, which converts it to a number.
	 */
	private static final String CREATE_TABLE = "CREATE TABLE " + RESPONSE_TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
			+ RESPONSE_URL + " TEXT," + NETWORK_RESPONSE + " TEXT," + RESPONSE_EXPIRATION_TIME
			+ " TEXT" + ")";
	private static final String RESPONSE_DATABASE_NAME = "dataBaseName.db";
	private static final int RESPONSE_DATABASE_VERSION = 1;

	private String mUrl;
	private String mResponse;
	private long mExpirationTime;

	public SQLiteHandler(Context context) {
		// Version 1; raising RESPONSE_DATABASE_VERSION makes the next open call onUpgrade, which
		// drops the table and recreates it, discarding every cached row.
		super(context, RESPONSE_DATABASE_NAME, null, RESPONSE_DATABASE_VERSION);
	}
	

	@Override
	public void onCreate(SQLiteDatabase database) {

		database.execSQL(CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
			
		database.execSQL(DROP_TABLE + " " + RESPONSE_TABLE_NAME);
		onCreate(database);
	}

	public void addResponse(Response response) {
		
		SQLiteDatabase database = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(RESPONSE_URL, response.getUrl());
		values.put(NETWORK_RESPONSE, response.getResponse());
		values.put(RESPONSE_EXPIRATION_TIME, response.getExpirationTime());

		// Inserting Row
		database.insert(RESPONSE_TABLE_NAME, null, values);
		database.close(); // Closing database connection
	}

	public Response getResponse(String url) {
		SQLiteDatabase database = this.getReadableDatabase();

		Response response = new Response();

		// String.valueOf turns a null url into the text "null", so the query still binds a value.
		Cursor cursor = database.rawQuery(SELECT_BY_URL + "=?", new String[] { String.valueOf(url) });
	
		if (cursor != null) {
			// Only the first matching row is read; when nothing matches, the empty Response built
			// above is returned, and its null URL tells callers there was a miss.
			if (cursor.moveToFirst()) {
				mUrl = cursor.getString(cursor.getColumnIndex(RESPONSE_URL));
				mResponse = cursor.getString(cursor
						.getColumnIndex(NETWORK_RESPONSE));
				mExpirationTime = cursor.getLong(cursor
						.getColumnIndex(RESPONSE_EXPIRATION_TIME));

				response = new Response(mUrl, mResponse, mExpirationTime);

			}
			cursor.close();
		}
		else 
			response = null;
		// return response
		return response;
	}

	public List<Response> getAllResponses() {
		List<Response> responsesList = new ArrayList<Response>();

		// Builds one new Response per row, in query order; an empty table gives an empty list.
		SQLiteDatabase database = this.getWritableDatabase();
		Cursor cursor = database.rawQuery(SELECT_ALL, null);

		Response response = new Response();
		if (cursor != null && cursor.moveToFirst()) {
			do {
				mUrl = cursor.getString(cursor.getColumnIndex(RESPONSE_URL));
				mResponse = cursor.getString(cursor.getColumnIndex(NETWORK_RESPONSE));
				mExpirationTime = cursor
						.getLong(cursor.getColumnIndex(RESPONSE_EXPIRATION_TIME));
				response = new Response(mUrl, mResponse, mExpirationTime);
				
				responsesList.add(response);

			} while (cursor.moveToNext());
		}

		return responsesList;
	}

	public int getResponsesSize() {
		
		SQLiteDatabase database = this.getWritableDatabase();
		// Counts rows by running the full SELECT and returning the cursor's row count.
		Cursor mcursor = database.rawQuery(SELECT_ALL, null);
		mcursor.moveToFirst();
		return mcursor.getCount();

	}

	public int updateResponse(Response response) {

		SQLiteDatabase database = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(RESPONSE_URL, response.getUrl());
		values.put(NETWORK_RESPONSE, response.getResponse());
		values.put(RESPONSE_EXPIRATION_TIME, response.getExpirationTime());
		

		// updating row
		return database.update(RESPONSE_TABLE_NAME, values, RESPONSE_URL + " = ?",
				new String[] { response.getUrl() });
	}

	public void deleteResponse(Response response) {
		SQLiteDatabase database = this.getWritableDatabase();
		// Removes every row that has the response's URL.
		database.delete(RESPONSE_TABLE_NAME, RESPONSE_URL + " = ?",
				new String[] { response.getUrl() });
		database.close();
	}

}
