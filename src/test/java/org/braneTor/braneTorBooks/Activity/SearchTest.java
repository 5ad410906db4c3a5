/*
 * Tests the on-device searches opened from the home screen's search menu. Type 0 is the title
 * search on Search, and type 1 is the full-text search on FullTextSearch. search, row and count
 * are shared helpers; row and count allow for header views so that position 0 is the first real
 * row. The static scope list FullTextSearch.booksList is cleared to test the empty-scope refusal.
 */
package org.braneTor.braneTorBooks.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.braneTor.braneTorBooks.AppTest;
import org.braneTor.braneTorBooks.R;
import org.braneTor.braneTorBooks.Activity.BookPage.BookPage;
import org.braneTor.braneTorBooks.Util.DownloadsMgr;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J9 book search and J10 full-text search on the device, from the home screen's search menu. */
public class SearchTest extends AppTest {

	/** Opens the search menu of the screen and picks one of its search types. */
	static <T extends Activity> T search(Activity from, int type) {
		shadowOf(from).clickMenuItem(R.id.MSearch);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type);
		return next(from);
	}

	/** The texts of a list's row, as the adapter draws it. */
	static String row(ListView list, int position) {
		// A ListView with headers wraps its adapter so that headers come first, so the position is
		// shifted by the header count before asking for the view.
		return ((TextView) list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list).findViewById(R.id.book_list_row_txtBookName)).getText().toString();
	}

	/** The rows of a list, its header left out. */
	static int count(ListView list) {
		// For example, an adapter count of 3 with one header gives 2 rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	@Test
	public void titleWithoutDiacriticsFindsTheVowelledTitle() {
		chosenLanguage("1");
		// The query is typed without vowel marks, yet it must match the vowelled title.
		Search search = search(startApp(), 0);
		((EditText) search.findViewById(R.id.SedtTitle)).setText("كتاب الصلاة");
		search.findViewById(R.id.SbtnGo).performClick();
		BookList list = next(search);
		ListView rows = list.findViewById(R.id.BLlistViewBook);
		waitFor(() -> rows.getAdapter() != null);
		assertEquals(1, count(rows));
		assertTrue(row(rows, 0), row(rows, 0).contains("كتاب الصَّلاة"));
	}

	@Test
	public void fullTextSearchListsHitsPerBookAndOpensTheSnippets() {
		chosenLanguage("1");
		braneTorBooks home = startApp();
		// Both books must be on the device for the full-text search to find hits in them;
		// downloadBook returns true when it succeeds.
		assertTrue(DownloadsMgr.downloadBook(home, 100, null, null));
		assertTrue(DownloadsMgr.downloadBook(home, 101, null, null));
		FullTextSearch search = search(home, 1);
		search.findViewById(R.id.btnScope).performClick();
		FullTextSearchScope scope = next(search);
		// Select-all followed by Done sets the scope, which onResume then takes up.
		scope.findViewById(R.id.SyBtnSelectAll).performClick();
		scope.findViewById(R.id.btnDone).performClick();
		search.onResume();
		((EditText) search.findViewById(R.id.txtSearch)).setText("الصلاة");
		search.findViewById(R.id.btnSearch).performClick();
		ListView hits = search.findViewById(R.id.lstResult);
		waitFor(() -> hits.getAdapter() != null);
		assertEquals(2, count(hits));
		// Each row ends with its hit count in parentheses: two for the first book, one for the
		// second.
		assertTrue(row(hits, 0), row(hits, 0).endsWith("(٢)"));
		assertTrue(row(hits, 1), row(hits, 1).endsWith("(١)"));

		// A hit opens BookTOC, listing matching snippets rather than the book's contents.
		hits.performItemClick(null, 0, 0);
		BookTOC toc = next(search);
		ListView snippets = toc.findViewById(R.id.TOClistView);
		waitFor(() -> snippets.getAdapter() != null);
		assertEquals(2, count(snippets));
		TextView snippet = snippets.getAdapter().getView(0, null, snippets).findViewById(R.id.txtPageTitle);
		assertTrue(snippet.getText().toString(), snippet.getText().toString().contains("الصلاة عمود الدين"));
		snippets.performItemClick(null, 0, 0);
		BookPage page = next(toc);
		// The snippet's page opens with the page id under "PageId" and the query under "Search".
		assertEquals(2, page.getIntent().getIntExtra("PageId", 0));
		assertEquals("الصلاة", page.getIntent().getStringExtra("Search"));
	}

	@Test
	public void emptyTextAndEmptyScopeAreRefused() {
		chosenLanguage("1");
		FullTextSearch search = search(startApp(), 1);
		// Emptying the static scope lets both refusals be seen. The empty text is checked first,
		// and the empty scope only once text is present.
		FullTextSearch.booksList.clear();
		search.findViewById(R.id.btnSearch).performClick();
		assertEquals(search.getString(R.string.SearchInputEmpty), ShadowToast.getTextOfLatestToast());
		((EditText) search.findViewById(R.id.txtSearch)).setText("الصلاة");
		search.findViewById(R.id.btnSearch).performClick();
		assertEquals(search.getString(R.string.SearchScopeEmpty), ShadowToast.getTextOfLatestToast());
	}
}
