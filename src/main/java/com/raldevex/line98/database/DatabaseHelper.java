/*
 * Creates and upgrades the SQLite file Line98.db, which holds one Player table of id, username,
 * address and score. SQLiteOpenHelper calls onCreate on first open and onUpgrade when the stored
 * version is below DATABASE_VERSION, while checkDataBase only tests for the file on disk without
 * opening it.
 */
package com.raldevex.line98.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "Line98.db";
	/**
	 * Raising this number makes the next open run onUpgrade, which drops every stored player.
	 */
	private static final int DATABASE_VERSION = 2;
	private static final String DB_FOLDER = "/databases/";
    private String mDbPath = "";
    
	// Database creation sql statement
	private static final String DATABASE_CREATE_PLAYER = String
			.format("CREATE TABLE %s (Id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "Username TEXT NOT NULL, "
					+ "Address TEXT, Score INTEGER"
					+ ");", PlayerDAO.PLAYER_TABLE);

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Folder under the app's data directory; checkDataBase appends DATABASE_NAME to it.
		mDbPath = "/data/data/" + context.getPackageName() + DB_FOLDER;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE_PLAYER);
	}
	
	/**
     * Check the Database exist or not
     * @return
     * <li>TRUE if it exists, FALSE if it doesn't</li>
     */
    public boolean checkDataBase(){
    	boolean checkdb = false;
    	try{
			String myPath = mDbPath + DATABASE_NAME;
			File dbFile = new File(myPath);
			checkdb = dbFile.exists();
    	}catch(SQLiteException e){
    		
    	}
    	return checkdb;
    }
    
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(DatabaseHelper.class.getName(), "Upgrading database from version "
				+ oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		// The drop comes before onCreate because its CREATE TABLE has no IF NOT EXISTS and would
		// fail on the old table.
		db.execSQL("DROP TABLE IF EXISTS " + PlayerDAO.PLAYER_TABLE);
		onCreate(db);
	}

}
