/*
 * Loads one page on a worker thread and hands the results to the listener on the main thread.
 * readPage decodes the page's text and footnote blobs from the book database. loadPage splits the
 * text at its centre markers and turns newlines into `<br>`. The footnote gets cross-reference
 * links when they are on, then Arabic digits, then Html.fromHtml. onStart fires on the caller's
 * thread with an empty PageInfo; both loaded callbacks then fire together in one runnable posted
 * to the main looper. crossRefs is fixed at construction and shared by every load.
 */
package org.braneTor.braneTorBooks.Activity.BookPage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.braneTor.braneTorBooks.Util.Data;
import org.braneTor.braneTorBooks.Util.Functions;
import org.braneTor.braneTorBooks.Util.TextProcessor;

/**
 * Reads one page and its footnote off the UI thread and hands them to the listener on the UI
 * thread: the page as parts for BookPage.addContent (the centred titles marked "<#c#>"), the
 * footnote as HTML in which, with cross-references on, "<book name> ص <page>" of a book listed in
 * the cross-reference file links to "book:<bookNo>-<pageNo>".
 */
public class PageContentLoader {

	/**
	 * The worker thread fills this and the listener reads it only after the post, so onStart
	 * always sees it empty.
	 */
	public static class PageInfo {
		public ArrayList<String> pageContent = new ArrayList<String>();
		public String footnoteRawContent = "";
		public Spanned footnoteSpannedContent = null;
	}

	public interface onPageLoadResponseListener {
		void onStart(PageInfo page);
		void onPageContentLoaded(PageInfo page);
		void onPageFootnoteLoaded(PageInfo page);
	}

	private final String[] crossRefs;
	private final onPageLoadResponseListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public PageContentLoader(String[] crossRefs, onPageLoadResponseListener listener) {
		this.crossRefs = crossRefs;
		this.listener = listener;
	}

	public void loadPage(Context context, final int pageId, final int bookId, final boolean showCrossRefs, final String search, boolean justified) {
		final PageInfo page = new PageInfo();
		listener.onStart(page);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String[] texts = readPage(bookId, pageId);
				// The split limit -1 keeps empty pieces, so the odd indexes are always the text
				// between a pair of markers. For example, "a<#center#>b<#center#>c" gives
				// ["a","b","c"], and only "b" gets the "<#c#>" prefix.
				String[] parts = TextProcessor.textViewMarker(texts[0], search).split("<#center#>", -1);
				for (int i = 0; i < parts.length; i++)
					page.pageContent.add((i % 2 == 1 ? "<#c#>" : "") + lines(parts[i]));
				String footnote = lines(TextProcessor.textViewMarker(texts[1], search));
				page.footnoteRawContent = showCrossRefs ? linkCrossRefs(footnote) : footnote;
				page.footnoteSpannedContent = Html.fromHtml(TextProcessor.arabicNumbers(page.footnoteRawContent));
				// Both callbacks run in one runnable, so the footnote callback always follows the
				// content callback directly on the UI thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onPageContentLoaded(page);
						listener.onPageFootnoteLoaded(page);
					}
				});
			}
		}).start();
	}

	private static String lines(String text) {
		// Trimming before the replace keeps leading and trailing newlines from becoming stray
		// `<br>` tags.
		return text.trim().replace("\n", "<br>");
	}

	private String linkCrossRefs(String footnote) {
		if (crossRefs == null)
			return footnote;
		for (String entry : crossRefs) {
			// ref[0] is the book number and ref[1] the name; a line with no tab is skipped.
			String[] ref = entry.split("\t");
			if (ref.length < 2)
				continue;
			// Pattern.quote makes the name literal. After it come optional whitespace, an optional
			// ص and digits in the ASCII, Arabic-Indic or extended Arabic-Indic ranges. For
			// example, entry "12\tname" turns "name ص 34" into `<a href="book:12-34">name ص
			// 34</a>`, with the page digits first passed through TextProcessor.englishNumbers.
			Matcher m = Pattern.compile(Pattern.quote(ref[1].trim()) + "\\s*ص?\\s*([0-9\u0660-\u0669\u06F0-\u06F9]+)").matcher(footnote);
			StringBuffer sb = new StringBuffer();
			// quoteReplacement keeps any '$' or '\' in the built anchor from being read as group
			// references.
			while (m.find())
				m.appendReplacement(sb, Matcher.quoteReplacement("<a href=\"book:" + ref[0].trim() + "-"
						+ TextProcessor.englishNumbers(m.group(1)) + "\">" + m.group(0) + "</a>"));
			m.appendTail(sb);
			// The entries apply in file order, each to the text the previous one produced.
			footnote = sb.toString();
		}
		return footnote;
	}

	/** The decoded text and footnote of the page; "" for what can't be read. */
	private static String[] readPage(int bookId, int pageId) {
		// Both slots start as "", so a missing row or a failed read yields an empty page, never
		// null.
		String[] texts = {"", ""};
		SQLiteDatabase db = null;
		Cursor cur = null;
		try {
			db = SQLiteDatabase.openDatabase(Data.getBookDBName(bookId), null, SQLiteDatabase.OPEN_READONLY);
			cur = db.rawQuery("SELECT Text, FootNote FROM Pages WHERE Id = ?", new String[]{String.valueOf(pageId)});
			if (cur.moveToFirst())
				for (int i = 0; i < 2; i++)
					texts[i] = Functions.decode(cur.getBlob(i)).replaceAll("\r\n|\r", "\n");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
			if (db != null)
				db.close();
		}
		return texts;
	}
}
