/*
 * Opens the app database and makes sure its TAGS table, holding path and tag text pairs under an
 * autoincrement ID, exists. init probes the database by reading the schema table, and if that
 * fails it creates the table on a fresh writable handle.
 */
package com.torratia.windows;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ApplicationHelper extends SQLiteOpenHelper {

	public ApplicationHelper(Context ctx) {
		super(ctx, C.DATABASE_NAME, null, C.DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS TAGS" + "(REC_ID INTEGER PRIMARY KEY AUTOINCREMENT, PATH TEXT,TAG TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("ApplicationHelper", "Updating");
		// TAGS is created with IF NOT EXISTS, so an upgrade leaves the table and its rows as they
		// are.
		onCreate(db);
	}

	public void init() {
		SQLiteDatabase db = null;
		Cursor result = null;
		try {
			db = getReadableDatabase();
			result = db.rawQuery("SELECT * FROM SQLITE_MASTER", null);
		} catch (Exception e) {
			if (db != null)
				db.close();
			// If the read or the master-table query threw, TAGS is created where it is missing;
			// the stored tags stay.
			db = getWritableDatabase();
			onCreate(db);
		} finally {
			if (result != null)
				result.close();
			if (db != null)
				db.close();
		}
	}

}
