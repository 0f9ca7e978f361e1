/*
 * Opens syrodex.db at version 1. onCreate runs only when the file does not exist yet: it creates
 * table data with one row holding a random UUID, so the uid stays the same until the app's data is
 * cleared. getUidName gives the column name to query.
 */
package jp.syrodex;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.UUID;

/**
 * Holds the device's uid: table "data" with one row, made on first use and kept.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String UID = "uid";
	
	public DatabaseHelper(Context context) {
		super(context, "syrodex.db", null, 1);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE data (" + UID + " TEXT)");
		ContentValues values = new ContentValues();
		values.put(UID, UUID.randomUUID().toString());
		db.insert("data", null, values);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	public String getUidName() {
		return UID;
	}
}
