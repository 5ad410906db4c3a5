/*
 * Robolectric tests for following a footnote cross-reference into another book, and for adding and
 * removing a bookmark. Both tests start the app with language 1 and open book 100 through
 * ReadingTest helpers. They then drive the real views and read the started activities from their
 * shadows.
 */
package org.braneTor.braneTorBooks.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;

import org.braneTor.braneTorBooks.Activity.BookPage.BookPage;
import org.braneTor.braneTorBooks.AppTest;
import org.braneTor.braneTorBooks.R;
import org.braneTor.braneTorBooks.Util.Data;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J7 a footnote's cross-reference and J8 bookmarks. */
public class CrossRefsBookmarksTest extends AppTest {

	@Test
	public void theFootnoteLinkDownloadsTheCitedBookAndOpensItsPage() {
		chosenLanguage("1");
		BookPage page = ReadingTest.openRow(ReadingTest.openBook100(startApp()), 0);
		TextView footnote = page.findViewById(R.id.txtBookFootnote);
		// The footnote text is filled in asynchronously, so this waits until it carries exactly
		// one clickable link.
		waitFor(() -> footnote.getText() instanceof Spanned && ((Spanned) footnote.getText()).getSpans(0, footnote.length(), ClickableSpan.class).length == 1);
		// Book 101's database must not exist yet, so the later click has to download it.
		assertFalse(new File(Data.getBookDBName(101)).exists());
		ClickableSpan link = ((Spanned) footnote.getText()).getSpans(0, footnote.length(), ClickableSpan.class)[0];
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the link must show the no-internet toast and start nothing; the
		// saved network info is restored afterwards for the second click.
		shadowOf(cm).setActiveNetworkInfo(null);
		link.onClick(footnote);
		waitFor(() -> context().getString(R.string.CantUpdateNoInternet).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(page).peekNextStartedActivity());
		shadowOf(cm).setActiveNetworkInfo(online);
		link.onClick(footnote);
		BookPage cited = ReadingTest.started(page);
		waitFor(() -> ReadingTest.text(cited, R.id.txtBookContent).length() > 0);
		assertTrue(new File(Data.getBookDBName(101)).exists());
		assertTrue(ReadingTest.text(cited, R.id.txtBookContent).contains("باب التوحيد"));
		// The cited page opens at printed number 2 and shows the heading text from book 101.
		assertEquals("2", ReadingTest.text(cited, R.id.PBtxtPageNumebr));
	}

	@Test
	public void aBookmarkShowsInBookmarksAndInTheContentsThenGoes() {
		chosenLanguage("1");
		braneTorBooks home = startApp();
		BookPage page = ReadingTest.openRow(ReadingTest.openBook100(home), 1);
		// Bookmarking the page opened from row 1 swaps the icon for its active twin.
		page.findViewById(R.id.imgBookmark).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.imgBookmark_active).getVisibility());

		ListView marks = bookmarks(home);
		assertEquals(1, marks.getCount());
		assertEquals("١٠٠. كتاب الصَّلاة (١)", ((TextView) marks.getChildAt(0).findViewById(R.id.book_list_row_txtBookName)).getText().toString());
		marks.performItemClick(marks.getChildAt(0), 0, 0);
		// Tapping the bookmark opens the book's contents screen filtered to its bookmarks: one
		// row, printed page ٦.
		BookTOC toc = next((android.app.Activity) marks.getContext());
		ListView rows = toc.findViewById(R.id.TOClistView);
		assertEquals(1, rows.getCount());
		assertEquals("٦", ((TextView) rows.getChildAt(0).findViewById(R.id.txtPageNo)).getText().toString());

		page.findViewById(R.id.imgBookmark_active).performClick();
		assertEquals(View.INVISIBLE, page.findViewById(R.id.imgBookmark_active).getVisibility());
		assertEquals(0, bookmarks(home).getCount());
		// Pressing Bookmarks reloads the contents list, which is now empty because the page's
		// bookmark was removed.
		toc.findViewById(R.id.Bookmarks).performClick();
		assertEquals(0, rows.getCount());
	}

	/** The Bookmarks screen, opened from the home screen's popup. */
	private static ListView bookmarks(braneTorBooks home) {
		home.findViewById(R.id.popupMenu).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0)).getChildAt(3).performClick();
		idle();
		Bookmarks screen = next(home);
		return screen.findViewById(R.id.listBookmarks);
	}
}
