/*
 * Exercises the online full-text search, which is search type 2 and opens OnlineSearch. A user who
 * is not signed in is asked to sign in; answer runs the sign-in screen and hands its result back.
 * The scope screen then picks books or a category, and the hits list shows per-book counts that
 * lead to BookSearchResult and then a page. answer is shared with SettingsTest for signing in and
 * out.
 */
package org.braneTor.braneTorBooks.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.braneTor.braneTorBooks.AppTest;
import org.braneTor.braneTorBooks.R;
import org.braneTor.braneTorBooks.Managers.Providers.SettingsManager;
import org.braneTor.braneTorBooks.Util.BookListInfo;
import org.braneTor.braneTorBooks.Util.CategoryListInfo;
import org.braneTor.braneTorBooks.Activity.BookPage.BookPage;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J11 online search: the sign-in, the scope by books, the hits per book and a book's pages. */
public class SearchOnlineTest extends AppTest {

	/** Runs the screen the activity started for a result and hands the result back to it. */
	static void answer(Activity from) {
		// The for-result intent is read first so receiveResult can match the returned result to
		// the request that started the screen.
		Intent started = shadowOf(from).peekNextStartedActivityForResult().intent;
		Activity login = next(from);
		// Delivers the sign-in screen's result code and data to the caller as if that screen had
		// finished.
		shadowOf(from).receiveResult(started, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
	}

	static String text(ListView list, int position, int id) {
		// Asks the adapter for a fresh row rather than reading laid-out children, so any position
		// can be read even if it is not on screen.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void signsInSearchesTwoBooksAndOpensAPage() {
		chosenLanguage("1");
		OnlineSearch search = SearchTest.search(startApp(), 2);
		idle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(search.getString(R.string.youNeedToAuthenticateToDoThisAction), shadowOf(ask).getMessage());
		// The negative button is the one that leads to sign-in, which answer runs; the success
		// toast then shows the result was accepted.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		answer(search);
		assertEquals(search.getString(R.string.LoginSuccess), ShadowToast.getTextOfLatestToast());

		search.findViewById(R.id.OnSearchScopeClicked).performClick();
		FullTextSearchScope scope = next(search);
		ListView books = scope.findViewById(R.id.lstBooks);
		// The loop starts at 1, so row 0 is never tapped. Integer division selects only ids 100
		// and 101: 100/2 and 101/2 are both 50, while 102/2 is 51.
		for (int i = 1; i < books.getAdapter().getCount(); i++)
			if (((BookListInfo) books.getAdapter().getItem(i)).getId() / 2 == 50) // 100 and 101
				books.performItemClick(books.getAdapter().getView(i, null, books), i, 0);
		scope.findViewById(R.id.btnDone).performClick();
		// onResume is called by hand, as on coming back from the scope screen, before the search
		// runs.
		search.onResume();
		((EditText) search.findViewById(R.id.EditxtSearch)).setText("الصلاة");
		search.findViewById(R.id.btnSearch).performClick();
		ListView hits = search.findViewById(R.id.lstOnlineResult);
		waitFor(() -> hits.getAdapter() != null);
		// There are two hits with book 100 first. The counts show as "٢" and "١", two and one
		// hits.
		assertEquals(2, hits.getAdapter().getCount());
		assertEquals("كتاب الصَّلاة", text(hits, 0, R.id.txt_book_title));
		assertEquals("٢", text(hits, 0, R.id.txt_result_count));
		assertEquals("١", text(hits, 1, R.id.txt_result_count));

		// A null view is passed, so the click handler must rely on the position alone.
		hits.performItemClick(null, 0, 0);
		BookSearchResult result = next(search);
		ListView pages = result.findViewById(R.id.BSRlistView);
		waitFor(() -> pages.getAdapter() != null);
		assertEquals(2, pages.getAdapter().getCount());
		assertTrue(text(pages, 0, R.id.txt_book_title).contains("الصلاة"));
		pages.performItemClick(null, 0, 0);
		waitFor(() -> shadowOf(result).peekNextStartedActivity() != null);
		BookPage page = next(result);
		assertEquals(100, page.getIntent().getIntExtra("BookId", 0));
	}

	@Test
	public void categoryScopeFindsItsBooksAndAnUnknownWordNothing() {
		chosenLanguage("1");
		// A stored token lets the search proceed without the sign-in prompt.
		SettingsManager.setUserAuthenticationToken(context(), "signedin");
		OnlineSearch search = SearchTest.search(startApp(), 2);
		search.findViewById(R.id.OnSearchScopeClicked).performClick();
		FullTextSearchScope scope = next(search);
		// Switches the scope list to categories and fires the search action on its field, which
		// fills the list; category 17 is then chosen.
		scope.findViewById(R.id.btn_Cat).performClick();
		((EditText) scope.findViewById(R.id.HedtSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView cats = scope.findViewById(R.id.lstBooks);
		for (int i = 1; i < cats.getAdapter().getCount(); i++)
			if (((CategoryListInfo) cats.getAdapter().getItem(i)).getId() == 17)
				cats.performItemClick(cats.getAdapter().getView(i, null, cats), i, 0);
		scope.findViewById(R.id.btnDone).performClick();
		search.onResume();
		EditText text = search.findViewById(R.id.EditxtSearch);
		text.setText("الصلاة");
		search.findViewById(R.id.btnSearch).performClick();
		ListView hits = search.findViewById(R.id.lstOnlineResult);
		waitFor(() -> hits.getAdapter() != null);
		assertEquals(2, hits.getAdapter().getCount());

		text.setText("زكاة");
		search.findViewById(R.id.btnSearch).performClick();
		waitFor(() -> search.getString(R.string.no_item_founde).equals(ShadowToast.getTextOfLatestToast()));
		// After the empty result, the whole four-character query is left selected, so the
		// selection length is 4.
		assertEquals(4, text.getSelectionEnd() - text.getSelectionStart());
	}
}
