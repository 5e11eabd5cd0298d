/*
 * Builds one process-wide helper and opens its writable database when the class initializes, so
 * SelsaNixApp.context must already be set by then; getDatabase returns that one connection to
 * every caller.
 */
package cc.selsanix.database;

import android.database.sqlite.SQLiteDatabase;

import cc.selsanix.app.SelsaNixApp;

public class DatabaseManager {
	private static DatabaseManager instance=new DatabaseManager();
	public static DatabaseManager getInstance(){
		return instance;
	}
	
	private DatabaseManager(){
		helper=new LLSQLiteOpenHelper(SelsaNixApp.context);
		database=helper.getWritableDatabase();
	}
	
	private LLSQLiteOpenHelper  helper;
	private SQLiteDatabase database;
	
	public SQLiteDatabase getDatabase() {
		return database;
	}

}
