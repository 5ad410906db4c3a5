/*
 * Keeps the app's databases in a DBs folder under the project folder and manages them with static
 * helpers. createDB unpacks a bundled archive from the assets when the requested file is missing.
 * After that, openDB opens the file, doQuery runs raw SQL on it, and close releases it. openDB,
 * close and both doQuery overloads are static synchronized, so they all lock the same class
 * monitor and never run at the same time.
 */
package org.braneTor.Managers.DatabaseManager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.util.Locale;

import org.braneTor.Managers.FileManager;

public class DatabaseManager {

	/**
	 * doQuery throws this checked exception with the fixed name "DB" whenever rawQuery fails for
	 * any reason.
	 */
	public static class DatabaseNotFoundException extends Exception {

		private static final long serialVersionUID = 1L;

		public String DatabaseFilename="";
		
		public DatabaseNotFoundException(String file) {
			DatabaseFilename=file;
		}
		
		public String retrieveDatabaseRealName(){
			String RealName="REAL DB NAME";
			//TODO:implement this
			return RealName;
		}
		
	}
	
	/**
	 * Returns the path of database files folder where DBs are located
	 * @param context The context in which current app is running
	 * @return The path of database files folder where DBs are located
	 */
	public static String getDBpath(Context context) {
		// The trailing slash lets callers append a bare filename.
		return FileManager.getProjectFolder(context)+"DBs/";
	}
	
	/**
	 * Creates all databases from the zip files in Assets
	 * @param context The context of the activity calling this method
	 * @param DBFullFilename The name of the DB that should exist after calling this method
	 * @return True if operation was successful, otherwise false
	 */
	public static boolean createDB(Context context,String DBFullFilename) {
		try {
			// /////////////////////////////////////////////////////////////////////////////////////
			// This block copies databases from assets folder of the apk to internal memory
			// /////////////////////////////////////////////////////////////////////////////////////
			Log.i("DataBaseManager",getDBpath(context)+DBFullFilename);
			// Extraction runs only when the target file is absent, so this method never overwrites
			// an existing database.
			if (new File(getDBpath(context)+DBFullFilename).exists()==false)
			{
				// The asset archive is staged under the zip subfolder first, then unpacked into
				// the DBs folder itself.
				FileManager.copyFromAssets(context, getDBpath(context)+"zip/", "DBs/", "dbs");
				// Success requires the value returned by unzip to contain the requested name.
				// Other extracted databases stay on disk even when this returns false.
				if (!FileManager.unzip(getDBpath(context)+"zip/dbs",getDBpath(context), true).contains(DBFullFilename))
					return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Opens the SQLite database at the specified path with the specified flags.
	 * Prevents multiple threads from opening a single database simultaneously.
	 * @param context The context in which current app is running
	 * @param DBPath The full path of the database filename
	 * @param flags The flags for the OpenDatabase call.
	 * @return The open SQLite database if successful, otherwise null
	 */
	public synchronized static SQLiteDatabase openDB(Context context,String DBPath,int flags) throws DatabaseNotFoundException {
		SQLiteDatabase db = null;
		// OR-ing keeps the caller's flags and also stops Android from setting up a localized
		// collator for the database.
		flags = flags | SQLiteDatabase.NO_LOCALIZED_COLLATORS;		
		try{
			db = SQLiteDatabase.openDatabase(DBPath, null, flags);
		} catch(Exception e)
		{
			e.printStackTrace();
		}
		return db;
	}	
	
	/**
	 * Close the given database
	 * @param db The database to close
	 */
	public synchronized static void close(SQLiteDatabase db) {
		// Accepting null lets a failed openDB result be passed here directly.
		if (db!=null) db.close();
		System.gc();
	}

	/**
	 * Checks whether a database exists or not
	 * @param name The name of the database
	 * @param context The context of the activity calling this method
	 * @return True if database exists, otherwise false
	 */
	public static boolean isExists(String name, Context context) {
		return FileManager.isExist(getDBpath(context)+name);
	}

	/**
	 * Executes the query and returns a Cursor object
	 * @param db The database to query
	 * @param sqlquery The query to be executed
	 * @return Cursor object result of the querying
	 * @throws DatabaseNotFoundException Throws this exception if the query fails
	 */
	public synchronized static Cursor doQuery(SQLiteDatabase db,String sqlquery) throws DatabaseNotFoundException
	{
		Cursor cr;
		try{
			cr=db.rawQuery(sqlquery, null);
		}catch(Exception e)
		{
			// The original exception is dropped, so syntax errors and closed or null databases all
			// surface the same way.
			throw new DatabaseNotFoundException("DB");
		}
		return cr;
	}

	/**
	 * Executes the query and returns a Cursor object
	 * @param db The database to query
	 * @param sqlquery The query to be executed
	 * @param params The query parameters to be replaced in formatted sql query
	 * @return Cursor object result of the querying
	 * @throws DatabaseNotFoundException Throws this exception if the query fails
	 */
	public synchronized static Cursor doQuery(SQLiteDatabase db,String sqlquery,Object... params) throws DatabaseNotFoundException
	{
		// The English locale keeps the formatted values the same on every device locale, for
		// example "id=%d" with 5 becomes "id=5". The values are written into the SQL text rather
		// than bound as parameters.
		sqlquery=String.format(Locale.ENGLISH,sqlquery,params);
		return doQuery(db,sqlquery);
	}
}
