/*
 * Keeps high scores in a SQLite table of id, name and integer value through SQLiteOpenHelper,
 * whose onCreate builds the table the first time the database is opened. Each data method opens
 * the writable database, runs one statement or query, and then closes it, so no connection stays
 * open between calls. getHighscores returns every row ordered by value, highest first.
 * checkIfHighscore uses that list to decide whether a score would enter the top ten. checkDataBase
 * probes the database file read-only and createDatabase logs the result.
 */
package com.rennenia.bubblesbraingames.ranking;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper{
	
	private SQLiteDatabase sqliteDatabase;
	private static final String DB_NAME = "highscores.db";
	private static final int DB_VERSION = 1;
	/**
	 * Static and overwritten by every constructor call with the app's real database directory;
	 * DB_NAME is appended when the file is opened.
	 */
	private static String DB_PATH = "/data/data/com.rennenia.bubblesbraingames/databases/";
	
	private static final String DB_TABLE = "highscores";
	
	public static final String KEY_ID = "_id";
	public static final String KEY_NAME = "name";
	public static final String KEY_VALUE = "value";
	
	public static final String ID_OPTIONS = "INTEGER PRIMARY KEY AUTOINCREMENT";
	public static final String NAME_OPTIONS = "TEXT NOT NULL";
	public static final String VALUE_OPTIONS = "INTEGER DEFAULT 0";
	
	private static final String DROP_HIGHSCORES_TABLE = "DROP TABLE IF EXISTS " + DB_TABLE;
	
	/**
	 * These positions follow the creation order _id, name, value. getHighscores looks columns up
	 * by name instead.
	 */
	public static final int ID_COLUMN = 0;
	public static final int NAME_COLUMN = 1;
	public static final int VALUE_COLUMN = 2;
	
	private static final String DB_CREATE_HIGHSCORES_TABLE = 
		"CREATE TABLE "
		+ DB_TABLE
		+"( "
		+ KEY_ID
		+ " "
		+ ID_OPTIONS
		+ ", "
		+ KEY_NAME
		+ " "
		+ NAME_OPTIONS
		+ ", "
		+ KEY_VALUE
		+ " "
		+ VALUE_OPTIONS
		+ ");";
	
	
	
	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		
		// directory of the database, DB_NAME is appended when opening
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
		
	}	
	
	/* Opening database for writing and reading */
	public boolean openDataBase() {		
		// getWritableDatabase creates the file and calls onCreate when the database does not exist
		// yet.
		sqliteDatabase = this.getWritableDatabase();		
		  return sqliteDatabase != null;
		
	}

	/* Closing active dataBase */
	@Override
    public synchronized void close() {
        // The guard skips closing a database that was never opened or is already closed;
        // super.close then releases the helper.
        if(sqliteDatabase != null && sqliteDatabase.isOpen())
        	sqliteDatabase.close();
        super.close();
    }
	
	public void insertNewHighscore(String name, int highscore){
		
		openDataBase();
		// The name is passed as a bound argument, while the integer score is placed directly into
		// the SQL text.
		sqliteDatabase.execSQL("INSERT INTO " + DB_TABLE + " (" + KEY_NAME + "," + KEY_VALUE + ") VALUES (?," + highscore + ");", new Object[] { name });
		close();
		
	}
	
	public boolean checkIfHighscore(int newHighscore){
	
		ArrayList<Highscore> highscores = getHighscores();
				
		boolean isHighscore;
				
		// Example: with ten or more rows, the score at index 9 (the tenth best) is the bar. A new
		// 50 against a stored 50 fails, because the comparison is strict. With fewer than ten
		// rows, including an empty table, any score qualifies.
		if(highscores.size() >= 10){
			// Highscore holds its value as a String, so it is parsed back to int here.
			if(newHighscore > Integer.parseInt(highscores.get(9).getValue()))
				isHighscore = true;
			else
				isHighscore = false;
		}
		else
			isHighscore = true;
		
		return isHighscore;
		
	}
	
	
	public void clearHighscores(){
		
		openDataBase();
		sqliteDatabase.execSQL("DELETE FROM " + DB_TABLE + ";");
		close();
		
	}
	
	public ArrayList<Highscore> getHighscores(){
		
		 ArrayList<Highscore> highscores = new ArrayList<Highscore>();
		 openDataBase();
		 // The upper-cased column name still matches, because SQLite column names are
		 // case-insensitive. Rows with equal values come back in no defined order.
		 Cursor c = sqliteDatabase.rawQuery("SELECT * FROM " + DB_TABLE + " ORDER BY " + KEY_VALUE.toUpperCase() + " DESC;", null); // build query
		 c.moveToFirst();
		 // The loop is bounded by getCount, so an empty table adds nothing even though moveToFirst
		 // found no row.
		 for(int i = 0; i < c.getCount(); i++){
				Highscore high = new Highscore();
				high.setId(c.getInt(c.getColumnIndex(KEY_ID)));
				high.setName(c.getString(c.getColumnIndex(KEY_NAME)));
				high.setValue("" + c.getInt(c.getColumnIndex(KEY_VALUE)));
				highscores.add(high);
				c.moveToNext();
			}
		 	c.close();
			close();
		
		
		return highscores;
		
	}
	
	
	
	public void createDatabase() {

		// Only reports through the log whether the file is present; the table itself comes from
		// onCreate when the database is first opened.
		boolean dbExist = checkDataBase();
		if (!dbExist) {
			
			try {
		        Log.d("MEMORY_BUBBLES", "DATABASE SUCCESSFULY CREATED");
		    } catch (SQLException exception) {
		    	Log.e("MEMORY_BUBBLES", "PROBLEM CREATING DATABASE");
		        exception.printStackTrace();
		    }
		} else {
			Log.e("MEMORY_BUBBLES", "DATABASE ALREADY EXISTS");
		}
	}
	
	
	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL(DB_CREATE_HIGHSCORES_TABLE);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
    	
	}
	
	
	private boolean checkDataBase() {

		// Reset to false below when opening read-only throws and leaves checkDB null.
		boolean exist = true; // return true by default
		SQLiteDatabase checkDB = null;

		try {

			checkDB = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null,
					SQLiteDatabase.OPEN_READONLY);
		
			Log.d("MEMORY_BUBBLES", "DB OPENED");
			
		} catch (SQLiteException e) {			
			Log.e("MEMORY_BUBBLES", "UNABLE TO OPEN DB");
			e.printStackTrace();
			// database still does not exist
		}

		// database exist
		if (checkDB != null) {
			checkDB.close();
		} else {
			exist = false;
		}
        return exist;

	}
	
	
	
}
