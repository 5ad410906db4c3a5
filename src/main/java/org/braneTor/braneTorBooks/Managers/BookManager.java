/*
 * Reads book data from the local book-list database at Manager's path and name, opening it
 * read-only and closing it before returning. getBookNoS returns the matching book ids as one
 * comma-separated string, and getBooksTitle turns a list of ids back into titles.
 */
package org.braneTor.braneTorBooks.Managers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Locale;

import org.braneTor.Managers.DatabaseManager.DatabaseManager;
import org.braneTor.braneTorBooks.Util.Manager;

public class BookManager {
	// cat is a raw SQL condition appended as the WHERE clause
	public static String getBookNoS(Context context, String cat){
		SQLiteDatabase db = null ;
		String REs="";
		// The inner join keeps only books whose Aurhor value matches a Dictionary Id, so cat may
		// refer to columns of either table.
		String Q = "SELECT Books.Id FROM Books JOIN Dictionary ON Books.Aurhor = Dictionary.Id";
		
		// An empty cat leaves out the WHERE clause and returns every joined book.
		if(!cat.equals(""))
		 Q+= " WHERE "+cat;
		
		try {db = DatabaseManager.openDB(context, Manager.BLIST_DB_PATH + Manager.BLIST_DB_NAME, SQLiteDatabase.OPEN_READONLY);
			} catch (DatabaseManager.DatabaseNotFoundException e) {
				e.printStackTrace();
				db = null;
			}
		try {
			Cursor mCursor = DatabaseManager.doQuery(db, Q);
	
			mCursor.moveToFirst();
			while( !mCursor.isAfterLast() ){
				REs+=mCursor.getInt(0)+",";
				mCursor.moveToNext();
				}
	
			mCursor.close();
			// Each id was added with a trailing comma, which is trimmed here: rows 3, 7 and 9 give
			// "3,7,9", and no rows give "".
			if(REs.length()>0)REs = REs.substring(0, REs.length()-1);
			} catch (DatabaseManager.DatabaseNotFoundException e) {
				e.printStackTrace();
			}
		
		if(db!=null)db.close();
		return REs;
	}

	public static ArrayList<String> getBooksTitle(Context context, ArrayList<Integer> bookIds){
		ArrayList<String> titles=new ArrayList<String>(bookIds.size());
		// ArrayList.toString gives "[4, 8]", and dropping the brackets and spaces leaves "4,8" for
		// the IN list. An empty list yields "IN ()".
		String strIds=bookIds.toString();
		strIds=strIds.substring(1,strIds.length()-1).replaceAll(" ", "");
		
		String query=String.format(Locale.ENGLISH,"SELECT Title FROM Books WHERE Id IN (%1$s)", strIds);
		
		SQLiteDatabase db = null ;
		Cursor mCursor = null ;
		try {db = DatabaseManager.openDB(context, Manager.BLIST_DB_PATH + Manager.BLIST_DB_NAME, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			mCursor = DatabaseManager.doQuery(db, query);
	
			
			} catch (DatabaseManager.DatabaseNotFoundException e) {
				e.printStackTrace();
				if(db!=null)db.close();
				return titles;
			}
		// Titles come in the order the query returns rows, which need not match bookIds, and an id
		// listed twice still gives one title.
		mCursor.moveToFirst();
		while( !mCursor.isAfterLast() ){
			titles.add(mCursor.getString(0));
			mCursor.moveToNext();
			}

		mCursor.close();
		if(db!=null)db.close();
		
		return titles;
	}
}
