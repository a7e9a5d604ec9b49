/*
 * Keeps one process-wide handle to a SQLite database with a single score table, which is created
 * on first open. It offers an insert, a full read, a score-ordered read and a wipe.
 */
package com.ralnoro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class DBHandler {

	/**
	 * Created by the first getDataStorageHandle call and reused after that, so the contexts passed
	 * on later calls are ignored.
	 */
	private static DBHandler sStorage;
	
	private final String DATABASE_NAME = "MDTest.db";
	private final int DATABASE_VERSION = 1;
	
	//score_table
	private final String SCORE_TABLE = "score_table";
	private final String 	SCORE		= "score";
	private final String 	ADDED_ON	= "added_on";
	
	private SQLiteDatabase sqliteDatabase;
	
	private class OpenHelper extends SQLiteOpenHelper{

		OpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + SCORE_TABLE 
					+ " (" + BaseColumns._ID + " INTEGER PRIMARY KEY,"
						+ ADDED_ON + "  varchar(100),"
						+ SCORE + " INTEGER)"
					);
			
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	        // Any version change drops the table, so stored scores are lost on upgrade.
	        db.execSQL("DROP TABLE IF EXISTS " + SCORE_TABLE);
	        onCreate(db);
		}
	}
	
	
	public static DBHandler getDataStorageHandle(final Context context){
		if(sStorage==null){
			sStorage = new DBHandler(context);
		}
		return sStorage;
	}

	private DBHandler(Context context) {
		// Opens the database right away, and creates it on first use, so construction does disk
		// work.
		sqliteDatabase = new OpenHelper(context).getWritableDatabase();
	}
	

	public  void insert(int score) {
		ContentValues cv = new ContentValues();
		cv.put(SCORE, score);
		// Stores the current epoch milliseconds in the varchar added_on column.
		cv.put(ADDED_ON, System.currentTimeMillis());
		sqliteDatabase.insert(SCORE_TABLE, null, cv);
	}

	public  Cursor getData() {

		String[] columns = { BaseColumns._ID, SCORE, ADDED_ON };
		return sqliteDatabase.query(SCORE_TABLE, columns, null, null, null, null, null);
	}
	
	public  Cursor getHighScore() {

		String[] columns = { BaseColumns._ID, SCORE, ADDED_ON };
		// Orders by score in SQLite's default ascending direction, so the lowest score comes
		// first.
		return sqliteDatabase.query(SCORE_TABLE, columns, null, null, null, null, SCORE);
	}


	public void deleteAll() {
		sqliteDatabase.delete(SCORE_TABLE, null, null);
	}
}
