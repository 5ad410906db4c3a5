/*
 * Static helpers that read and update the app's SQLite data. The data sits in a bookmarks database
 * and a book list database under Manager.BLIST_DB_PATH, plus one database per book under
 * Manager.BOOK_DB_PATH. Each database method opens its own connection, copies results into
 * TOCListInfo or BooksPagesClass objects, strings or floats, and closes cursor and database in
 * finally. Errors are caught, so callers get an empty string, an empty or partial list, 0 or
 * false. Page blobs pass through Manager.decrypt and Manager.decompress before getPageTextTitle
 * flattens them into previews.
 */
package org.braneTor.braneTorBooks.Util;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.braneTor.braneTorBooks.R;

public class Data {
	/**
	 * Book list file, opened by getBookAuthor and getCurrentVersion.
	 */
	private static String dbNameBlist = "Books.db";
	/**
	 * Bookmark rows hold BookNo, PageNo and TimeStamp.
	 */
	public static String dbNameBookmark = "Bookmarks.db";
	public static String dbPath = "";
	
	public static ProgressDialog progressDialog;

	/**
	 * For example, book 12 gives Manager.BOOK_DB_PATH followed by Book-12.db.
	 */
	public static String getBookDBName(int BookNo) {
		return Manager.BOOK_DB_PATH + "Book-" + BookNo + ".db";
	}
	
	/**
	 * Reports or toggles a bookmark. With swap false it only says whether the row exists. With
	 * swap true an existing row is deleted and false returned, while a missing row is inserted
	 * with a UTC time stamp and true returned.
	 */
	public static boolean getPageBookmark(int BookId, int PageId, boolean swap){
		
		boolean isBookmarked = false;
		Cursor c = null;
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(Manager.BLIST_DB_PATH + dbNameBookmark, null, SQLiteDatabase.OPEN_READWRITE);
			c = db.rawQuery("SELECT 1 FROM Bookmarks WHERE BookNo = " + BookId + " AND PageNo = " + PageId, null);
			if (c.moveToFirst()) {
				if (swap) {
					db.delete("Bookmarks", "BookNo = " + BookId + " AND PageNo = " + PageId, null);
				} else {
					isBookmarked = true;
				}
			} else if (swap) {
				ContentValues initialValues = new ContentValues();
				initialValues.put("BookNo", BookId);
				initialValues.put("PageNo", PageId);
				// SQLite's current_timestamp: UTC "YYYY-MM-DD HH:MM:SS".
				initialValues.put("TimeStamp", String.format(Locale.ENGLISH, "%tF %<tT", Calendar.getInstance(TimeZone.getTimeZone("UTC"))));
				db.insert("Bookmarks", null, initialValues);
				isBookmarked = true;
			}
		} catch (Exception e) {
		} finally {
			if(c != null) {
				c.close();
				c = null;
			}
			if(db != null) {db.close(); db = null;}
		}
		
		return isBookmarked;
	}

	/**
	 * Lists one book's bookmarks in PageNo order, each with page id, printed page number and a
	 * title. Every entry opens the book database twice, through getPageNumber and
	 * getPageTextTitle, while the bookmarks database stays open. A failure part way returns the
	 * entries built so far.
	 */
	public static ArrayList<TOCListInfo> getBookBookmarks(int bookNo, Context context) {

		 ArrayList<TOCListInfo> bookBookmarksList = new ArrayList<TOCListInfo>();
		 Cursor cur = null;
		 	SQLiteDatabase db = null;
			try {
				db = SQLiteDatabase.openDatabase(Manager.BLIST_DB_PATH + dbNameBookmark, null, SQLiteDatabase.OPEN_READWRITE);
				cur = db.rawQuery("SELECT " 
									+ "PageNo " 
								+ "FROM Bookmarks " 
								+ "WHERE BookNo = '" + bookNo + "' " 
								+ "ORDER BY PageNo", null);
				while (cur.moveToNext()) {
					int PageNo = cur.getInt(cur.getColumnIndexOrThrow("PageNo"));
					TOCListInfo tList = new TOCListInfo();
					tList.setPageId(PageNo);
					tList.setPageNo(getPageNumber(PageNo, bookNo));
					
					// Page id 0 gets the BookInfo string resource instead of a text preview.
					if (PageNo == 0) {
						tList.setPageTitle(context.getString(R.string.BookInfo));
					} else {
						// key placeholder
						byte[] bKey = new byte[8];
						// With no search term, the title is the page text cut to 100 characters
						// plus an asterisk.
						String pageTitle = getPageTextTitle(PageNo, bookNo, 100, null, bKey);
						tList.setPageTitle(pageTitle);
					}
					bookBookmarksList.add(tList);
				}
			} catch (Exception e) {
			} finally {
				if(cur != null) {
					cur.close();
					cur = null;
				}
				if(db != null) {db.close(); db = null;}
			}

			return bookBookmarksList;
	}

	/**
	 * Summarizes bookmarks per book in BookNo order. One grouped query gives each book's count,
	 * then a second query on the same connection collects its page numbers. Books for which
	 * Functions.isBookExist is false are left out, though their rows stay in the database.
	 */
	public static ArrayList<BooksPagesClass> getBookmarks(Context context) {

		ArrayList<BooksPagesClass> bpcList = new ArrayList<BooksPagesClass>();
		BooksPagesClass bpc;
		
		Cursor cur = null;
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(Manager.BLIST_DB_PATH + dbNameBookmark, null, SQLiteDatabase.OPEN_READWRITE);
			cur =  db.rawQuery("SELECT BookNo, COUNT(*) AS Count FROM Bookmarks GROUP BY BookNo ORDER BY BookNo", null);
			
			while(cur.moveToNext()) {
				int bookId = cur.getInt(cur.getColumnIndexOrThrow("BookNo")); 
				if(Functions.isBookExist(bookId))
				{
					bpc = new BooksPagesClass();
					bpc.BookNo = bookId;
					// COUNT(*) covers the same rows the page query reads, so it matches
					// PagesNo.size() when both succeed.
					bpc.Count = cur.getInt(cur.getColumnIndexOrThrow("Count"));

					Cursor cur2 = null;
					try {
						cur2 =  db.rawQuery("SELECT PageNo FROM Bookmarks WHERE BookNo = " + bpc.BookNo + " ORDER BY PageNo", null);
						while(cur2.moveToNext())
							bpc.PagesNo.add(cur2.getInt(cur2.getColumnIndexOrThrow("PageNo")));
					} catch (Exception e) {
					} finally {
						cur2.close();
					}
	
					bpcList.add(bpc);
				}
			}
			
		} catch (Exception e) {
		} finally {
			if(cur != null) {
				cur.close();
				cur = null;
			}
			
			if(db != null) {db.close(); db = null;}
		}

		return bpcList;
	}
	
	/**
	 * Returns the page label from column No, read as text, or an empty string when the row is
	 * missing or the database cannot be opened.
	 */
	public static String getPageNumber(int pageId, int bookId) {
		
		String pageNo = "";
		Cursor cur = null;
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(getBookDBName(bookId), null, SQLiteDatabase.OPEN_READWRITE);
			cur = db.rawQuery("SELECT No FROM Pages WHERE Id = " + pageId, null);
			
			// The break makes this loop read only the first row.
			while (cur.moveToFirst()) {
				pageNo = cur.getString(0);
				break;
			}
		} catch (Exception e) {
		} finally {
			if(cur != null) {
				cur.close();
				cur = null;
			}
			if(db != null) {db.close(); db = null;}
		}
		
		return pageNo;
	}

	/**
	 * Builds search results for pages whose ids come as a comma-separated list such as 3,7,12,
	 * inserted as is into IN(...); results follow Id order. Each page's blobs are decoded, line
	 * endings unified to \n, and getPageTextTitle turns them into match snippets.
	 */
	public static ArrayList<TOCListInfo> getSearchResultTOC(int bookId, String pageIds, String search, byte[] bKey) {
		ArrayList<TOCListInfo> searchList = new ArrayList<TOCListInfo>();
		
		Cursor cur = null;
		 SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(getBookDBName(bookId), null, SQLiteDatabase.OPEN_READWRITE);
			cur = db.rawQuery("SELECT Id, No, Text, FootNote FROM Pages WHERE Id IN(" + pageIds + ") Order By Id", null);
			
			if(cur != null && cur.moveToFirst()){
				do {

					int pageId = cur.getInt(cur.getColumnIndexOrThrow("Id"));
					String pageNo = cur.getString(cur.getColumnIndexOrThrow("No"));
					byte[] bText = cur.getBlob(cur.getColumnIndexOrThrow("Text"));
					byte[] bFootNote = cur.getBlob(cur.getColumnIndexOrThrow("FootNote"));
					
					// decryption key placeholder
					byte bRealKey[] = new byte[16];
					
					String text = "";
					String footNote = "";
					
					try {
						text = Manager.decompress(Manager.decrypt(bText, bRealKey, Manager.braneTorBooksIV)).replaceAll("\r\n|\r", "\n");
						footNote = Manager.decompress(Manager.decrypt(bFootNote, bRealKey, Manager.braneTorBooksIV)).replaceAll("\r\n|\r", "\n");
					} catch (Exception e) {
						e.printStackTrace();
					}
					String pageTitle = getPageTextTitle(text, footNote, search, 100);
					
					TOCListInfo tList = new TOCListInfo();
					tList.setPageId(pageId);
					tList.setPageNo(pageNo);
					tList.setPageTitle(pageTitle);
					
					searchList.add(tList);
				} while (cur.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			if(cur != null) {
				cur.close();
				cur = null;
			}
			if(db != null) {db.close(); db = null;}
		}

		return searchList;
	}
	
	/**
	 * Flattens text and footnote into one line and returns a preview. Whitespace collapses first,
	 * so tags that spanned line breaks lie on one line and the non-greedy tag pattern can replace
	 * each with a space. Without a search term the result is cut to len characters plus an
	 * asterisk; with one, len is ignored.
	 */
	public static String getPageTextTitle(String text, String footnote, String search, int len)
	{
		// The twenty spaces keep the text's last word apart from the footnote's first; they
		// collapse to one space next.
		String tmp = text + "                    " + footnote;
		tmp = tmp.replaceAll("\\s+", " ");
		tmp = tmp.replaceAll("\\s*<.*?>\\s*", " ");
		
		String pageTitle = tmp;
		if(search != null)
		{
			pageTitle = "";
			
			// Snippets take up to 20 characters either side of a match, at most 5 matches. On a
			// 100-character line a match at 50 to 55 gives window 30 to 75, starred at both ends;
			// a match at 5 to 10 clamps start to 0 and gets no leading star.
			int searchRange = 20;
			int totalResult = 5;
			
			Pattern p = Pattern.compile(TextProcessor.getPattern(TextProcessor.stripText(search)));

			// Match text to pattern
			Matcher m = p.matcher(tmp);
			
			int i = 0;
			while (m.find()) {
	
				int start = (m.start() - searchRange) < 0 ? 0 : (m.start() - searchRange);
				int end = (m.end() + searchRange) > tmp.length() ? tmp.length() : (m.end() + searchRange);
				
				String text2 = tmp.substring(start, end).trim();
				if(start > 0)
					text2 = "*" + text2;
				if(end < tmp.length())
					text2 += "*";
	
				pageTitle += text2 + " ";
				
				i++;
				if(i >= totalResult)
					break;
			}
		}
		else if (tmp.length() > len) 
			pageTitle = tmp.substring(0, len) + "*";
		return pageTitle;
	}

	/**
	 * Loads a page's blobs and builds the same preview as the String overload, whose steps are
	 * repeated inline, so snippet rule changes must be made in both. Returns an empty string if
	 * the page cannot be read.
	 */
	public static String getPageTextTitle(int pageId, int bookId, int len, String search, byte[] bKey) {

		String pageTitle = "";

		Cursor cur = null;
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(getBookDBName(bookId), null, SQLiteDatabase.OPEN_READWRITE);
			// Takes the page itself or, if that id is absent, the nearest lower one: with ids 1, 2
			// and 5, pageId 4 reads page 2.
			cur = db.rawQuery("SELECT Text, FootNote FROM Pages WHERE Id <= " + pageId + " Order By Id Desc Limit 1", null);
			
			if (cur.moveToFirst()) {
				byte[] bText = cur.getBlob(0);
				byte[] bFootNote = cur.getBlob(1);
				
				// decryption key placeholder
				byte bRealKey[] = new byte[16];
				
				String text = "";
				String footNote = "";
				
				try {
					text = Manager.decompress(Manager.decrypt(bText, bRealKey, Manager.braneTorBooksIV)).replaceAll("\r\n|\r", "\n");
					footNote = Manager.decompress(Manager.decrypt(bFootNote, bRealKey, Manager.braneTorBooksIV)).replaceAll("\r\n|\r", "\n");
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				String tmp = text + "                    " + footNote;
				tmp = tmp.replaceAll("\\s+", " ");
				tmp = tmp.replaceAll("\\s*<.*?>\\s*", " ");
				
				pageTitle = tmp;
				if(search != null)
				{
					pageTitle = "";
					
					int searchRange = 20;
					int totalResult = 5;
					
					Pattern p = Pattern.compile(TextProcessor.getPattern(TextProcessor.stripText(search)));

					// Match text to pattern
					Matcher m = p.matcher(tmp);
					
					int i = 0;
					while (m.find()) {
			
						int start = (m.start() - searchRange) < 0 ? 0 : (m.start() - searchRange);
						int end = (m.end() + searchRange) > tmp.length() ? tmp.length() : (m.end() + searchRange);
						
						String text2 = tmp.substring(start, end).trim();
						if(start > 0)
							text2 = "*" + text2;
						if(end < tmp.length())
							text2 += "*";
			
						pageTitle += text2 + " ";
						
						i++;
						if(i >= totalResult)
							break;
					}
				}
				else if (tmp.length() > len) 
					pageTitle = tmp.substring(0, len) + "*";
			}
		} catch (Exception e) {
		} finally {
			if(cur != null) {
				cur.close();
				cur = null;
			}
			if(db != null) {db.close(); db = null;}
		}

		return pageTitle;
	}

	/**
	 * The Books row stores a Dictionary id; the join returns that entry's Value as the author
	 * name, or an empty string if either row is absent.
	 */
	public static String getBookAuthor(int bookId) {
		String bookAuthor = "";
		Cursor cur = null;
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(Manager.BLIST_DB_PATH + dbNameBlist, null, SQLiteDatabase.OPEN_READWRITE);
			cur = db.rawQuery("SELECT Dictionary.Value AS Author FROM Books JOIN Dictionary ON Books.Aurhor = Dictionary.Id WHERE Books.Id = " + bookId + " Limit 1", null);
			while (cur.moveToFirst()) {
				bookAuthor = cur.getString(cur.getColumnIndexOrThrow("Author"));
				break;
			}
		} catch (Exception e) {
		} finally {
			if(cur != null) {
				cur.close();
				cur = null;
			}
			if(db != null) {db.close(); db = null;} 
		}

		return bookAuthor;
	}

	/**
	 * Reads the version from the first row of the book's own Desc table; returns 0 when the file
	 * cannot be opened or has no row.
	 */
	public static float getLocalVersion(int bookId) {
		float version = 0;

		Cursor cur = null;
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(getBookDBName(bookId), null, SQLiteDatabase.OPEN_READWRITE);
			// Desc is quoted because DESC is an SQL keyword.
			cur = db.rawQuery("SELECT Ver FROM 'Desc'", null);
			
			while (cur.moveToFirst()) {
				version = cur.getFloat(cur.getColumnIndexOrThrow("Ver"));
				break;
			}
		} catch (Exception e) {
		} finally {
			if(cur != null) {
				cur.close();
				cur = null;
			}
			
			if(db != null) {db.close(); db = null;}
		}

		return version;
	}
	
	/**
	 * Reads the book's version from the book list database, or 0 if it has no row.
	 */
	public static float getCurrentVersion(int bookId) {
		float version = 0;

		Cursor cur = null;
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(Manager.BLIST_DB_PATH + dbNameBlist, null, SQLiteDatabase.OPEN_READWRITE);
			cur = db.rawQuery("SELECT Ver FROM Books WHERE Id = '" + bookId + "'", null);
			while (cur.moveToFirst()) {
				version = cur.getFloat(cur.getColumnIndexOrThrow("Ver"));
				break;
			}
		} catch (Exception e) {
		} finally {
			if(cur != null) {
				cur.close();
				cur = null;
			}
			if(db != null) {db.close(); db = null;} 
		}

		return version;
	}
}
