package com.galvera.bm.vanividhyashram.controller;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.galvera.bm.vanividhyashram.utils.StaticValues;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/* This class provides static methods to interact with the database through the content provider.
 */

public class DBHandler {

	private static String TAG = "DBHandler";
	private static ContentValues contentValues;

	/**
	 * Each call returns a new instance, though every other member is static.
	 */
	public static DBHandler getInstance() {
		return new DBHandler();
	}

	public static ContentProviderOperation doMultipleInsetAndUpdate(String toTable, String jsonvalues, String selClause, String[] selArgs, boolean updateData, boolean insertData, Context context) {

		ContentProviderOperation  oper = null;
		try {
			if(jsonvalues != null) {
				contentValues = prePareContentValues(jsonvalues);
			}
			// insertData wins over updateData, and with both false a delete is built; with
			// jsonvalues null, insert or update uses whatever contentValues the previous call
			// left. The caller must apply the operation, and null comes back if building throws.
			oper = (insertData) ? ContentProviderOperation.newInsert(Uri.parse("content://com.galvera.bm.vanividhyashram/" + toTable)) 
					.withValues(contentValues).build()  :
						( updateData ? ContentProviderOperation.newUpdate(Uri.parse("content://com.galvera.bm.vanividhyashram/" + toTable)).withValues(contentValues) .withSelection(selClause, selArgs).build() :
							ContentProviderOperation.newDelete(Uri.parse("content://com.galvera.bm.vanividhyashram/" + toTable))
							.withSelection(selClause, selArgs).build() );

		} catch (Exception e) {
			Log.e(TAG,e.toString());
		}
		return oper;
	}

	public static synchronized boolean insertHandler(String toTable, String jsonvalues, Context context) 
	{
		Log.d(TAG, "insertHandler : tablename : "+toTable);
		boolean result = false;
		try {
			contentValues = prePareContentValues(jsonvalues);
			StaticValues.tableName = toTable; /* this is initialized because the value is used by the content observer */
			Uri uri = context.getContentResolver().insert( Uri.parse("content://com.galvera.bm.vanividhyashram/" + toTable),	contentValues); 
			Log.d(TAG,"uri.getPathSegments() : "+uri.getPathSegments().toString());
			// A returned URI ending in /0 gives false and one ending in /12 gives true; a null URI
			// throws and is caught, giving false.
			result = !(uri.getLastPathSegment().equals("0")); /* 0 rows affected -> insertion failure */
		} catch (Exception e) {
			Log.e(TAG,e.toString());
			result = false;
		}
		return result;
	}

	public static synchronized boolean updateAndDeleteHandler(String toTable, String jsonvalues, String selClause, String[] selArgs, boolean updateData, Context context) {
		Log.d(TAG, "Content resolver : "+ context.getContentResolver());
		try {
			Log.d(TAG, "Check 8");
			if(jsonvalues != null) {                                      
				Log.d(TAG, "Check 9");
				contentValues = prePareContentValues(jsonvalues);
			}
			Log.d(TAG, "Check 10");

			StaticValues.tableName = toTable;
			int noofrows;
			Log.d(TAG, "Check 11");
			// Delete ignores contentValues and uses only the selection.
			if(updateData){
				Log.d(TAG, "Check 12");
				noofrows = context.getContentResolver().update( Uri.parse("content://com.galvera.bm.vanividhyashram/" + toTable), contentValues, selClause, selArgs);
				Log.d(TAG, "Check 13");
			}
			else  
			{
				Log.d(TAG, "Check 14");
				noofrows = context.getContentResolver().delete( Uri.parse("content://com.galvera.bm.vanividhyashram/" + toTable), selClause, selArgs);
				Log.d(TAG, "Check 15");
			}
			// check whether the row was affected
			if (noofrows >= 1) { 
				Log.d(TAG, "Check 16");
				return true;
			}
			Log.d(TAG, "Check 17");

		} catch (Exception e) {
			Log.e(TAG,e.toString());
		}
		return false;
	}

	public static byte[] selectUserImage(String fromTable, String[] prjClause, String selClause, String[] selArgs, Context context) 
	{	
		byte[] ImageInByte;

		Cursor cursor = context
				.getContentResolver()
				.query(Uri.parse("content://com.galvera.bm.vanividhyashram/" + fromTable), prjClause,
						selClause, selArgs, null);
		// cursor will hold the result; the last row's first column is returned
		if (cursor.moveToFirst()) 
		{
			do 
			{
				ImageInByte = cursor.getBlob(0);
			} while (cursor.moveToNext());
		}
		else
		{
			ImageInByte = null;
		}

		cursor.close();

		return ImageInByte;
	}

		/**
		 * The flags are checked in the order returnObject, returnCommaSeparatedValues,
		 * returnFirstColumnContents; with none set, all rows come back as a JSON array of
		 * column-name to string objects.
		 */
		public static String selectHandler(String fromTable, String[] prjClause, String selClause, String[] selArgs, String sequence, boolean returnObject, boolean returnCommaSeparatedValues, boolean returnFirstColumnContents, Context context) {
			String returnValue = "";
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query( Uri.parse("content://com.galvera.bm.vanividhyashram/" + fromTable), prjClause,	selClause, selArgs, sequence);

				JSONArray jsonarray = new JSONArray();
				JSONObject jsonobject = new JSONObject();

				if (cursor.moveToFirst()) {
					do {
						
						jsonobject = new JSONObject();
						for(int i = 0; i < cursor.getColumnCount(); i++) {                     				
														jsonobject.put(cursor.getColumnName(i), cursor.getString(i));
						}						

						if(returnObject) {
															returnValue = jsonobject.toString();
						} else if(returnCommaSeparatedValues) {
															// Values are joined with no spaces: rows a, b, c
															// give "a,b,c".
															returnValue += cursor.getString(0);
															if (!cursor.isLast()) {
																returnValue += ",";
															}
						} else if(returnFirstColumnContents) {
								// Overwritten on each row, so the last row's first column is
								// returned.
								returnValue = cursor.getString(0);
						} else {
								jsonarray.put(jsonobject);
						}
						
					} while (cursor.moveToNext());
				} else {
					// With no rows this null survives only in the comma and first-column modes;
					// returnObject then gives "{}" and the default mode gives "[]".
					returnValue = null;
				}
				cursor.close();

				if(returnObject) {
					returnValue = jsonobject.toString();			
				} else if(!returnFirstColumnContents && !returnCommaSeparatedValues)
					returnValue = jsonarray.toString();			
			} catch (Exception e) {
				Log.e(TAG,e.toString());
				// On failure the string built so far is returned, possibly the initial empty
				// string.
				if (cursor != null) {
					cursor.close();
				}
			}	
			return returnValue;
		}

	private static ContentValues prePareContentValues(String jsonString) {
		try {
			// If jsonString does not parse, contentValues is not replaced and the previous call's
			// values are returned.
			JSONObject json = new JSONObject(jsonString);
			contentValues = new ContentValues();

			Iterator<String> iterator = json.keys();
			while(iterator.hasNext()) {

				String key = iterator.next();
				// getString turns numbers and booleans into text, so every column is put as a
				// String.
				if(json.getString(key) != null) {
					contentValues.put(key, json.getString(key));
				}
			}
		} catch (Exception e) {
			Log.e(TAG,e.toString());
		}
		return contentValues;
	}
}
