/*
 * Static helpers over the local Book-<n>.db files and the network. They cover connectivity from
 * ConnectivityManager, the existence, readability and version checks used before a book is opened
 * or downloaded, and a regex scan of every page for search. decode turns a page blob into text
 * through Manager.decrypt and Manager.decompress. downloadState is the one shared flag;
 * DownloadsMgr.downloadBook sets it true when it starts.
 */
package org.braneTor.braneTorBooks.Util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Network state, the state of downloaded books, and the full-text search over them.
 */
public class Functions {

	/** Cleared by the Cancel buttons of the download dialogs; DownloadsMgr.downloadBook polls it. */
	public static boolean downloadState = false;

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no network, which counts as offline.
		return info != null && info.isConnected();
	}

	public static boolean isBookExist(int bookId) {
		return new File(Data.getBookDBName(bookId)).exists();
	}

	/** True when the book file exists and its 'Desc' version can be read. */
	public static boolean isBookExistAndNotCorrupt(int bookId) {
		if (!isBookExist(bookId))
			return false;
		boolean ok = false;
		Cursor cur = null;
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(Data.getBookDBName(bookId), null, SQLiteDatabase.OPEN_READONLY);
			cur = db.rawQuery("SELECT Ver FROM 'Desc'", null);
			if (cur.moveToFirst()) {
				// Reading the value makes the version column actually load; any exception, or an
				// empty 'Desc' table, leaves ok false.
				cur.getFloat(0);
				ok = true;
			}
		} catch (Exception e) {
		} finally {
			if (cur != null)
				cur.close();
			if (db != null)
				db.close();
		}
		return ok;
	}

	/** True when the book list gives a higher version than the downloaded copy. */
	public static boolean isBookUpdatable(int bookId) {
		return Data.getLocalVersion(bookId) < Data.getCurrentVersion(bookId);
	}

	/**
	 * Searches the pages of the chosen downloaded books for text, ignoring diacritics and letter
	 * variants (TextProcessor.getPattern) in each page's text and footnote with the markup tags
	 * removed. Returns one entry per book with hits: Count pages, PagesNo their Pages.Id in order.
	 * Runs on the caller's (worker) thread; activity, handler and key are not used.
	 */
	public static ArrayList<BooksPagesClass> search(String text, ArrayList<Integer> bookIds, Activity activity, Handler handler, byte[] key) {
		ArrayList<BooksPagesClass> result = new ArrayList<BooksPagesClass>();
		Pattern pattern;
		try {
			pattern = Pattern.compile(TextProcessor.getPattern(TextProcessor.stripText(text)));
		} catch (Exception e) {
			// nothing searchable is left after stripping
			return result;
		}

		for (Integer bookId : bookIds) {
			// Books that are not downloaded are skipped without a trace in the result.
			if (!isBookExist(bookId))
				continue;
			BooksPagesClass bpc = new BooksPagesClass();
			bpc.BookNo = bookId;
			Cursor cur = null;
			SQLiteDatabase db = null;
			try {
				db = SQLiteDatabase.openDatabase(Data.getBookDBName(bookId), null, SQLiteDatabase.OPEN_READONLY);
				// ORDER BY Id keeps PagesNo ascending.
				cur = db.rawQuery("SELECT Id, Text, FootNote FROM Pages ORDER BY Id", null);
				while (cur.moveToNext()) {
					// Prepared as Data.getPageTextTitle prepares it for the snippets.
					String page = (decode(cur.getBlob(1)) + " " + decode(cur.getBlob(2)))
									.replaceAll("\\s+", " ")
									.replaceAll("\\s*<.*?>\\s*", " ");
					// find() stops at the first hit, so a page counts once however often the text
					// occurs.
					if (pattern.matcher(page).find())
						bpc.PagesNo.add(cur.getInt(0));
				}
			} catch (Exception e) {
				// An error in one book keeps the pages found so far and moves on to the next book.
				e.printStackTrace();
			} finally {
				if (cur != null)
					cur.close();
				if (db != null)
					db.close();
			}
			bpc.Count = bpc.PagesNo.size();
			if (bpc.Count > 0)
				result.add(bpc);
		}
		return result;
	}

	/** A page blob as text, "" when it is empty or cannot be decoded. */
	public static String decode(byte[] blob) {
		try {
			// decryption key placeholder
			byte bRealKey[] = new byte[16];
			return Manager.decompress(Manager.decrypt(blob, bRealKey, Manager.braneTorBooksIV));
		} catch (Exception e) {
			return "";
		}
	}
}
