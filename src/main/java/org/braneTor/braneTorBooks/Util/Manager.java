/*
 * Static helpers that share static paths. BLIST_DB_PATH and BOOK_DB_PATH are joined to file names
 * by plain concatenation, so each must be set, ending with its separator, before any query. List
 * queries run on Books.db, join Dictionary for names, and filter with LIKE over builtSqlSt's
 * folded expression; book queries open Book-<n>.db through Data.getBookDBName. checkUpdates chains
 * the server request, DownloadsMgr.fetch, the OLD_BLIST copy and the unzip. The wait dialog is a
 * single static instance that showWaiting replaces.
 */
package org.braneTor.braneTorBooks.Util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.braneTor.Managers.FileManager;
import org.braneTor.braneTorBooks.Activity.BookList;
import org.braneTor.braneTorBooks.Activity.braneTorBooks;
import org.braneTor.braneTorBooks.BuildConfig;
import org.braneTor.braneTorBooks.Consts.C;
import org.braneTor.braneTorBooks.Consts.Tags;
import org.braneTor.braneTorBooks.Managers.Providers.SettingsManager;
import org.braneTor.braneTorBooks.Managers.base.RequestManager;
import org.braneTor.braneTorBooks.Managers.base.ResponseManager;
import org.braneTor.braneTorBooks.Managers.base.braneTorAuth;
import org.braneTor.braneTorBooks.Managers.base.onConnectionResultListener.ConnectionStatus;
import org.braneTor.braneTorBooks.R;

/**
 * Paths, book list and book queries, the page codec, the bundled files and small UI helpers.
 * Each query opens its database, reads, and closes it again; on error it returns what it has.
 */
public class Manager {

	/** Folder of Books.db, Bookmarks.db, CrossRefs.txt and OLD_BLIST; set by SplashiShiaBook. */
	public static String BLIST_DB_PATH = "";
	/** Folder of the Book-<n>.db files; set by SplashiShiaBook. */
	public static String BOOK_DB_PATH = "";
	public static String BLIST_DB_NAME = "Books.db";
	public static String FOOTNOTE_FILE_NAME = "CrossRefs.txt";
	/** File under assets/fonts/. */
	public static String font = "AdobeArabic_Regular.otf";
	public static String UDID = "";
	public static byte[] braneTorBooksIV = new byte[16];

	/**
	 * Only one wait dialog is tracked; showWaiting closes any earlier one before showing a new
	 * one.
	 */
	private static ProgressDialog waitDialog;

	/**
	 * matches() needs the whole name, so files such as "Book-12.db-journal" or "Book-12.zip" are
	 * not counted.
	 */
	private static final Pattern BOOK_FILE = Pattern.compile("Book-(\\d+)\\.db");

	/**
	 * What builtSqlSt folds, as (characters, replacement), the way TextProcessor.stripTextForSearch
	 * folds the input: vowels and shadda go, letter variants are unified, the Arabic comma becomes
	 * a space. SQLite's parser stack (YYSTACKDEPTH 100) allows about 28 nested REPLACE() calls in
	 * the list queries, so digits, Quranic marks and the other stop-symbols are left as they are.
	 */
	private static final String[][] SEARCH_FOLDS = {
		{"\u064e\u0650\u064f\u064b\u064d\u064c\u0652\u0651", ""},
		{"\u0625\u0623\u0622", "\u0627"},
		{"\u0649\u0626\u06cc", "\u064a"},
		{"\u0624", "\u0648"},
		{"\u0647\u062a", "\u0629"},
		{"\u06a9", "\u0643"},
		{"\u060c", " "},
	};

	// Every book list query joins the author as D1 and the researcher as D3, so Search's fragments
	// (D1.value, D3.value) work in all of them.
	private static final String BOOKS_FROM = " FROM Books LEFT JOIN Dictionary D1 ON Books.Aurhor = D1.Id"
										   + " LEFT JOIN Dictionary D3 ON Books.Research = D3.Id ";

	private static String blistDB() {
		return BLIST_DB_PATH + BLIST_DB_NAME;
	}

	/**
	 * Accepts null and swallows close errors, so a finally block can call it on streams that may
	 * never have opened.
	 */
	static void close(Closeable c) {
		try {
			if (c != null)
				c.close();
		} catch (Exception e) {
		}
	}

	/**
	 * First column of the first row as a String, or "" when there is no row, the value is NULL or
	 * the query fails.
	 */
	private static String getValue(String dbPath, String sql, String... args) {
		String value = "";
		Cursor cur = null;
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
			cur = db.rawQuery(sql, args);
			// The isNull check makes a NULL column give "", because getString would return null.
			if (cur.moveToFirst() && !cur.isNull(0))
				value = cur.getString(0);
		} catch (Exception e) {
		} finally {
			if (cur != null)
				cur.close();
			if (db != null)
				db.close();
		}
		return value;
	}

	/**
	 * The search text folded as stripTextForSearch does, as a LIKE argument ("%text%"), or null
	 * when nothing is left to search for.
	 */
	private static String likeArg(String search) {
		String s = search == null ? "" : TextProcessor.stripTextForSearch(search);
		// The '%' on both sides make it a substring match. null tells the callers to add no filter
		// clause and no bind args.
		return s.length() == 0 ? null : "%" + s + "%";
	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	// Book list queries

	/**
	 * frag starts with WHERE or JOIN ... WHERE. The search text filters Value, folded as
	 * Search does, one row per Dictionary entry.
	 */
	public static ArrayList<CategoryListInfo> getCategoryList(Context context, String frag, String search) {
		ArrayList<CategoryListInfo> list = new ArrayList<CategoryListInfo>();
		String like = likeArg(search);
		Cursor cur = null;
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(blistDB(), null, SQLiteDatabase.OPEN_READONLY);
			// frag is pasted into the SQL and the filter follows it as " AND ...", so frag must
			// end inside its WHERE condition; only the search text is bound. COUNT(*) counts the
			// rows frag joins to each entry.
			cur = db.rawQuery("SELECT Dictionary.Id AS Id, Dictionary.Value AS Value, COUNT(*) AS Count FROM Dictionary "
							+ frag
							+ (like == null ? "" : " AND " + builtSqlSt("Dictionary.Value") + " LIKE ?")
							+ " GROUP BY Dictionary.Id ORDER BY Dictionary.Value",
							like == null ? null : new String[] {like});
			while (cur.moveToNext()) {
				CategoryListInfo item = new CategoryListInfo();
				item.setId(cur.getInt(0));
				item.setValue(cur.getString(1));
				item.setCount(cur.getInt(2));
				list.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
			if (db != null)
				db.close();
		}
		return list;
	}

	public static String getCategoryTitle(String id, Context context) {
		// "" when the id has no entry.
		return getValue(blistDB(), "SELECT Value FROM Dictionary WHERE Id = ?", id);
	}

	/**
	 * where is a bare condition. A title's volumes (same Title and author) make one row: Count is
	 * the number of volumes and Id, Volume and Ver are those of the highest volume id.
	 */
	public static ArrayList<BookListInfo> getBookList(Context context, String where, String search) {
		return getGroupedBooks(where, search);
	}

	/** As getBookList, for Search's fragment (Books, D1 = author, D3 = researcher). */
	public static ArrayList<BookListInfo> getSearchBookList(Context context, String where, String search) {
		return getGroupedBooks(where, search);
	}

	private static ArrayList<BookListInfo> getGroupedBooks(String where, String search) {
		// With one MAX() in the select, SQLite takes the bare columns from the row holding the max.
		return queryBooks("SELECT MAX(Books.Id) AS Id, Books.Title AS Title, D1.Value AS Author, Books.Volume AS Volume, "
						+ "Books.Ver AS Ver, COUNT(*) AS Count" + BOOKS_FROM,
						where, search, " GROUP BY Books.Title, Books.Aurhor ORDER BY Id", false);
	}

	/**
	 * One row per book. The columns title and author may be used in where (SubBookList builds
	 * "author='..' AND title='..'"). A row with a Volume gets Count 0 so the adapters show its
	 * volume; a row without one gets Count 1.
	 */
	public static ArrayList<BookListInfo> getSubBookList(Context context, String where) {
		return getSubBookList(context, where, false, null);
	}

	/** As getSubBookList(context, where), filtered by filter and each row selected as selectAll. */
	public static ArrayList<BookListInfo> getSubBookList(Context context, String where, boolean selectAll, String filter) {
		return queryBooks("SELECT Books.Id AS Id, Books.Title AS title, D1.Value AS author, Books.Volume AS Volume, "
						+ "Books.Ver AS Ver, CASE WHEN IFNULL(Books.Volume, '') = '' THEN 1 ELSE 0 END AS Count" + BOOKS_FROM,
						where, filter, " ORDER BY Books.Id", selectAll);
	}

	/** The search text matches the title or the author, folded as Search does. */
	private static ArrayList<BookListInfo> queryBooks(String select, String where, String search, String tail, boolean selected) {
		ArrayList<BookListInfo> list = new ArrayList<BookListInfo>();
		String like = likeArg(search);
		Cursor cur = null;
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(blistDB(), null, SQLiteDatabase.OPEN_READONLY);
			// where is wrapped in parentheses so an OR inside it can't bind with the added AND.
			// For example, "a=1 OR b=2" stays one condition.
			cur = db.rawQuery(select + "WHERE (" + where + ")"
							+ (like == null ? "" : " AND (" + builtSqlSt("Books.Title") + " LIKE ? OR " + builtSqlSt("D1.Value") + " LIKE ?)")
							+ tail,
							like == null ? null : new String[] {like, like});
			while (cur.moveToNext()) {
				BookListInfo book = new BookListInfo();
				book.setId(cur.getInt(0));
				book.setTitle(cur.getString(1));
				book.setAuthor(cur.getString(2));
				book.setVolume(cur.getString(3));
				book.setVer(cur.getFloat(4));
				book.setCount(cur.getInt(5));
				// Every row gets the same selection state.
				book.setIsSelected(selected);
				list.add(book);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
			if (db != null)
				db.close();
		}
		return list;
	}

	/**
	 * An SQL expression of col folded (see SEARCH_FOLDS) as TextProcessor.stripTextForSearch folds
	 * its input, for "<expr> LIKE '%<stripTextForSearch(x)>%'". Twenty nested REPLACE() calls.
	 */
	public static String builtSqlSt(String col) {
		String st = col;
		for (String[] fold : SEARCH_FOLDS)
			for (char ch : fold[0].toCharArray())
				st = "REPLACE(" + st + ",'" + ch + "','" + fold[1] + "')";
		// stripTextForSearch collapses whitespace runs, e.g. the one a folded comma leaves.
		return "REPLACE(" + st + ",'  ',' ')";
	}

	/** "(id,id,...)" of the Book-<n>.db files in BOOK_DB_PATH, "()" when there are none. */
	public static String getDownSt() {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		// listFiles returns null when the folder is missing or unreadable, which gives "()".
		File[] files = new File(BOOK_DB_PATH).listFiles();
		if (files != null)
			for (File f : files) {
				Matcher m = BOOK_FILE.matcher(f.getName());
				if (m.matches())
					ids.add(Integer.valueOf(m.group(1)));
			}
		// Sorted as numbers, so 2 comes before 10.
		Collections.sort(ids);
		String st = "";
		for (Integer id : ids)
			st += (st.length() == 0 ? "" : ",") + id;
		return "(" + st + ")";
	}

	/** Book id -> Ver from the previous book list (OLD_BLIST); empty when there is none. */
	public static Hashtable<Integer, Float> getOldBooksIDs(Context context) {
		Hashtable<Integer, Float> ids = new Hashtable<Integer, Float>();
		Cursor cur = null;
		SQLiteDatabase db = null;
		try {
			// OLD_BLIST is read from FileManager's database folder. A missing file throws, and the
			// table comes back empty.
			db = SQLiteDatabase.openDatabase(FileManager.getDefaultStoragePathDatabase(context) + "OLD_BLIST", null, SQLiteDatabase.OPEN_READONLY);
			cur = db.rawQuery("SELECT Id, Ver FROM Books", null);
			while (cur.moveToNext())
				ids.put(cur.getInt(0), cur.getFloat(1));
		} catch (Exception e) {
		} finally {
			if (cur != null)
				cur.close();
			if (db != null)
				db.close();
		}
		return ids;
	}

	/** "(ids)" of the books whose Ver in Books.db is higher than in oldBooks, or null when none. */
	public static String getUpdatedBooksIDsFromOldBooks(Hashtable<Integer, Float> oldBooks, Context context) {
		String st = "";
		Cursor cur = null;
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(blistDB(), null, SQLiteDatabase.OPEN_READONLY);
			cur = db.rawQuery("SELECT Id, Ver FROM Books ORDER BY Id", null);
			while (cur.moveToNext()) {
				Float oldVer = oldBooks.get(cur.getInt(0));
				// Only books present in both lists with a higher Ver now are listed; books new to
				// the list are left out. For example, old 1.0 and new 1.1 is listed.
				if (oldVer != null && cur.getFloat(1) > oldVer)
					st += (st.length() == 0 ? "" : ",") + cur.getInt(0);
			}
		} catch (Exception e) {
		} finally {
			if (cur != null)
				cur.close();
			if (db != null)
				db.close();
		}
		return st.length() == 0 ? null : "(" + st + ")";
	}

	/** True when the downloaded copy is older than the version the list gives. */
	public static boolean checkBookVer(int bookId, float listVer) {
		return Data.getLocalVersion(bookId) < listVer;
	}

	public static boolean bookExist(int bookId) {
		return Functions.isBookExist(bookId);
	}

	public static String getBookTitle(int bookId) {
		return getValue(blistDB(), "SELECT Title FROM Books WHERE Id = ?", String.valueOf(bookId));
	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	// Book queries

	/** The last page id; pages run 1..N and page 0 is the book-info page. */
	public static int getPageCount(int bookId) {
		String count = getValue(Data.getBookDBName(bookId), "SELECT MAX(Id) FROM Pages");
		// An empty or unreadable book gives "" here and so 0.
		return count.length() == 0 ? 0 : Integer.parseInt(count);
	}

	/** Pages.Id of the page numbered pageNo, "0" (the book-info page) when there is none. */
	public static String getPageId(String pageNo, int bookId) {
		// No is matched as text; when several pages share a number, the lowest Id wins.
		String id = getValue(Data.getBookDBName(bookId), "SELECT Id FROM Pages WHERE No = ? ORDER BY Id LIMIT 1", pageNo);
		return id.length() == 0 ? "0" : id;
	}

	public static String getPageNumber(int pageId, int bookId) {
		return Data.getPageNumber(pageId, bookId);
	}

	/** Title of the last contents row at or before pageId, "" when there is none. */
	public static String getPageTitle(int pageId, int bookId) {
		// The row is chosen by the highest TOC Id among those whose PageId is at or below pageId.
		return getValue(Data.getBookDBName(bookId), "SELECT Title FROM TOC WHERE PageId <= ? ORDER BY Id DESC LIMIT 1", String.valueOf(pageId));
	}

	/** True when the book is justified by itself ('Desc'.Justified = 1). */
	public static boolean getBookJustify(int bookId) {
		// The value is compared as the string "1".
		return getValue(Data.getBookDBName(bookId), "SELECT Justified FROM 'Desc'").equals("1");
	}

	/** The book's contents in order: page id, its printed number and the title. */
	public static ArrayList<TOCListInfo> getTOC(int bookId) {
		ArrayList<TOCListInfo> toc = new ArrayList<TOCListInfo>();
		Cursor cur = null;
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(Data.getBookDBName(bookId), null, SQLiteDatabase.OPEN_READONLY);
			// The LEFT JOIN keeps a contents row whose page is missing, with an empty page number.
			cur = db.rawQuery("SELECT TOC.PageId, IFNULL(Pages.No, ''), TOC.Title FROM TOC LEFT JOIN Pages ON Pages.Id = TOC.PageId ORDER BY TOC.Id", null);
			while (cur.moveToNext()) {
				TOCListInfo item = new TOCListInfo();
				item.setPageId(cur.getInt(0));
				item.setPageNo(cur.getString(1));
				item.setPageTitle(cur.getString(2));
				toc.add(item);
			}
		} catch (Exception e) {
		} finally {
			if (cur != null)
				cur.close();
			if (db != null)
				db.close();
		}
		return toc;
	}

	/** Index in getTOC of the last row at or before pageId, 0 when there is none. */
	public static int getSectionIndex(int bookId, int pageId) {
		int index = 0;
		Cursor cur = null;
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(Data.getBookDBName(bookId), null, SQLiteDatabase.OPEN_READONLY);
			cur = db.rawQuery("SELECT PageId FROM TOC ORDER BY Id", null);
			// Keeps the last index, in TOC Id order, whose PageId is at or below pageId. For
			// example, PageIds 1, 5, 9 with pageId 7 give index 1.
			for (int i = 0; cur.moveToNext(); i++)
				if (cur.getInt(0) <= pageId)
					index = i;
		} catch (Exception e) {
		} finally {
			if (cur != null)
				cur.close();
			if (db != null)
				db.close();
		}
		return index;
	}

	/** The lines of the cross-reference file ("<bookNo>\t<name>"). The key is not used. */
	public static String[] FootnoteCrossRefs(Context context, byte[] key) {
		ArrayList<String> lines = new ArrayList<String>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(BLIST_DB_PATH + FOOTNOTE_FILE_NAME), "UTF-8"));
			String line;
			// Read as UTF-8 with blank lines skipped; a missing file gives an empty array.
			while ((line = reader.readLine()) != null)
				if (line.length() > 0)
					lines.add(line);
		} catch (Exception e) {
		} finally {
			close(reader);
		}
		return lines.toArray(new String[lines.size()]);
	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	// Page codec: UTF-8 text, zlib deflated, then AES/CBC/PKCS5Padding.

	public static byte[] decrypt(byte[] data, byte[] key, byte[] iv) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The AES key must be 16, 24 or 32 bytes, and the CBC IV 16 bytes.
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher.doFinal(data);
	}

	public static String decompress(byte[] data) throws Exception {
		Inflater inflater = new Inflater();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			inflater.setInput(data);
			byte[] buf = new byte[4096];
			while (!inflater.finished()) {
				int n = inflater.inflate(buf);
				// When inflate returns 0 while it still needs input or a dictionary, the data
				// ended early. Without this throw the loop would spin forever.
				if (n == 0 && !inflater.finished() && (inflater.needsInput() || inflater.needsDictionary()))
					throw new Exception("truncated page data");
				out.write(buf, 0, n);
			}
		} finally {
			inflater.end();
		}
		return new String(out.toByteArray(), "UTF-8");
	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	// Files

	/** "0" Books.db, "1" the cross-reference file, "2" Bookmarks.db, in BLIST_DB_PATH. */
	public static boolean bListExist(String which, Context context) {
		// Any value other than "0" or "1" selects the bookmarks file named by Data.dbNameBookmark.
		String name = which.equals("0") ? BLIST_DB_NAME : which.equals("1") ? FOOTNOTE_FILE_NAME : Data.dbNameBookmark;
		return new File(BLIST_DB_PATH + name).exists();
	}

	/** Copies the bundled asset fileName into BLIST_DB_PATH. */
	public static void copyFromResToDevice(Context context, String fileName) {
		InputStream in = null;
		OutputStream out = null;
		try {
			// Creating the folder first lets the output file open on a first run; an existing file
			// of that name is overwritten.
			new File(BLIST_DB_PATH).mkdirs();
			in = context.getAssets().open(fileName);
			out = new FileOutputStream(BLIST_DB_PATH + fileName);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(in);
			close(out);
		}
	}

	/** Deletes every *.search file in BOOK_DB_PATH. */
	public static void deleteSearchFile() {
		File[] files = new File(BOOK_DB_PATH).listFiles();
		if (files != null)
			for (File f : files)
				if (f.getName().endsWith(".search"))
					f.delete();
	}

	public static boolean isMountedMedia(Context context) {
		return FileManager.isMountedMedia(context);
	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	// Book list update

	/**
	 * Asks the book server for the latest versions and keeps them. When the data version is newer
	 * than the local one, downloads the list, keeps the current Books.db as OLD_BLIST, installs the
	 * new one and records its version; then, on the UI thread, refreshes the version button and
	 * shows the new books. The request runs on a worker thread.
	 */
	public static void checkUpdates(final braneTorBooks activity) {
		RequestManager rm = new RequestManager(activity, C.Servers.SERVER, 0, null, null, null, 1, SettingsManager.getAppLang(activity), false);
		rm.getStringResponse(new RequestManager.onStringResponse() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish(String res, boolean success, HttpURLConnection connection, ConnectionStatus status) {
				// On any failure or non-success status nothing is stored and nothing is posted.
				ResponseManager.ResponsePackage pkg = ResponseManager.interpret(res);
				if (!success || pkg == null || pkg.responseStatus != ResponseManager.ResponseStatus.STATUS_SUCCESS || pkg.data == null)
					return;

				// A missing data version reads as 0.
				float dataVersion = (float) pkg.data.optDouble(Tags.checkUpdates.data_version, 0);
				// The latest versions are stored even when no download follows.
				SettingsManager.setLatestDataVersion(activity, dataVersion);
				SettingsManager.setLatestAppVersion(activity, pkg.data.optInt(Tags.checkUpdates.app_version, SettingsManager.getAppVersion(activity)));

				boolean updated = false;
				if (dataVersion > SettingsManager.getLocalDataVersion(activity)) {
					String zip = BLIST_DB_PATH + "Books.zip";
					// This blocks the callback's thread until the list zip is saved. A failure
					// returns before Books.db is touched.
					if (!DownloadsMgr.fetch(activity, 2, null, zip, null))
						return;
					// The copy comes before the unzip, so OLD_BLIST keeps the previous list for
					// getOldBooksIDs and getUpdatedBooksIDsFromOldBooks.
					FileManager.copy(blistDB(), FileManager.getDefaultStoragePathDatabase(activity) + "OLD_BLIST");
					// When the zip doesn't yield Books.db, the local version isn't recorded, so
					// the next check tries again.
					if (!FileManager.unzip(zip, BLIST_DB_PATH, true).contains(BLIST_DB_NAME))
						return;
					SettingsManager.setLocalDataVersion(activity, dataVersion);
					updated = true;
				}

				final boolean showNew = updated;
				// The activity is touched only on the main thread. onBookListUpdated runs even
				// when no new list was installed.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						activity.onBookListUpdated();
						if (showNew)
							BookList.showNewBooks(activity);
					}
				});
			}
		});
	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	// UI helpers

	/** "1" Arabic, "2" Persian: sets that locale on the context's (and the application's) resources. */
	public static void updateResourceConfig(String lang, Context context) {
		// Languages other than "1" and "2" leave the resources as they are.
		String code = lang.equals("1") ? "ar" : lang.equals("2") ? "fa" : null;
		if (code == null)
			return;
		Locale locale = new Locale(code);
		Resources[] all = {context.getResources(), context.getApplicationContext().getResources()};
		for (Resources res : all) {
			// Each Resources object gets a fresh copy of its configuration with the locale set,
			// then applies it.
			Configuration config = new Configuration(res.getConfiguration());
			config.setLocale(locale);
			res.updateConfiguration(config, res.getDisplayMetrics());
		}
	}

	public static void showMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static void showMsg(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
	}

	public static void showWaiting(Context context) {
		hideWaiting();
		waitDialog = new ProgressDialog(context);
		waitDialog.setMessage(context.getString(R.string.PlzWait));
		waitDialog.setCancelable(false);
		waitDialog.show();
	}

	public static void hideWaiting() {
		// Dismissing can throw once the dialog's window is gone. The error is swallowed and the
		// reference is cleared anyway.
		try {
			if (waitDialog != null && waitDialog.isShowing())
				waitDialog.dismiss();
		} catch (Exception e) {
		}
		waitDialog = null;
	}

	public static void showCopyrightDialog(Context context) {
		new AlertDialog.Builder(context)
			.setTitle(R.string.app_name)
			.setMessage(context.getString(R.string.app_name) + " " + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")")
			.setPositiveButton(R.string.OK, null)
			.show();
	}

	public static TextView getMessageRighAlign(Context context, String message) {
		TextView txt = new TextView(context);
		// 12 dp in pixels; for example, density 2.0 gives 24 px.
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		txt.setPadding(pad, pad, pad, pad);
		txt.setGravity(Gravity.RIGHT);
		// 18 in scaled pixels, the default unit of setTextSize.
		txt.setTextSize(18);
		txt.setText(message);
		return txt;
	}

	public static String getUDID(Context context) {
		return braneTorAuth.getUDID(context);
	}

	public static String md5(String text) {
		return braneTorAuth.md5(text);
	}

	/** Part of the code's hidden-strings scheme: decodes nothing. */
	public static String getString(byte[] data) {
		return "";
	}

	/** Part of the code's hidden-strings scheme: encodes nothing. */
	public static String getStringEncode(String text) {
		return "";
	}
}
