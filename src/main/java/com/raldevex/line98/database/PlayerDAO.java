/*
 * Stores and reads player scores in the Player table through a DatabaseHelper opened for writing
 * when the DAO is built. createPlayer inserts one row, and get10Player and getBestPlayer read rows
 * in descending score order. Both reads then close the shared database, so an instance takes its
 * inserts first and at most one of these reads.
 */
package com.raldevex.line98.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class PlayerDAO {

	public static final String PLAYER_TABLE = "Player";
	private static final String PLAY_ID = "Id";
	private static final String PLAY_USERNAME = "Username";
	private static final String PLAY_ADDRESS = "Address";
	private static final String PLAY_SCORE = "Score";

	private DatabaseHelper dbHelper;
	private SQLiteDatabase mDatabase;
	
	public PlayerDAO(Context context) {
		dbHelper = new DatabaseHelper(context);
		// Opening here runs DatabaseHelper.onCreate when the file is new, so the table exists
		// before any insert.
		mDatabase = dbHelper.getWritableDatabase();
	}

	public long createPlayer(Player player) {

		ContentValues values = new ContentValues();
		values.put(PLAY_USERNAME, player.getName());
		values.put(PLAY_ADDRESS, player.getAddress());
		values.put(PLAY_SCORE, player.getScore());

		// Returns the new row id, or -1 when the insert fails.
		return mDatabase.insert(PLAYER_TABLE, null, values);
	}

	public ArrayList<Player> get10Player() {
		ArrayList<Player> listPlayer = new ArrayList<Player>();
		String selectQuery = "select * from Player order by Score desc limit 10";

		Cursor cursor = mDatabase.rawQuery(selectQuery, null);
		Player player;
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			player = new Player();
			// Columns are read by position, in the create order Id, Username, Address, Score of
			// DATABASE_CREATE_PLAYER.
			player.setId(Integer.parseInt(cursor.getString(0).toString()));
			player.setName(cursor.getString(1).toString());
			player.setAddress(cursor.getString(2).toString());
			player.setScore(Integer.parseInt(cursor.getString(3).toString()));
			listPlayer.add(player);
			cursor.moveToNext();
		}
		if(cursor != null){
			cursor.close();
		}
		mDatabase.close();
		return listPlayer;
	}
	
	public Player getBestPlayer() {
		Player player = null;
		String selectQuery = "select * from Player order by Score desc limit 1";
		Cursor cursor = mDatabase.rawQuery(selectQuery, null);
		// An empty table leaves player null, and that null is returned.
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			player = new Player();
			player.setId(Integer.parseInt(cursor.getString(0).toString()));
			player.setName(cursor.getString(1).toString());
			player.setAddress(cursor.getString(2).toString());
			player.setScore(Integer.parseInt(cursor.getString(3).toString()));
		}
		cursor.close();
		mDatabase.close();
		return player;
	}
}
