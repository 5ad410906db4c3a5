/*
 * Follows a book from the home screen to its pages. openBook100 goes through the first category's
 * list to book 100. started waits for a screen that the app launches from a worker, and openRow
 * opens a contents row and waits until its page text is filled. The tests check the download
 * dialog and file, the footnote and page number, page turns by button and swipe, the zoom carried
 * to another page, the justification toggle, and the offline refusal. text and touch are small
 * helpers shared by the tests.
 */
package org.braneTor.braneTorBooks.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.braneTor.braneTorBooks.Activity.BookPage.BookPage;
import org.braneTor.braneTorBooks.AppTest;
import org.braneTor.braneTorBooks.R;
import org.braneTor.braneTorBooks.Util.Data;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J4 a book opened from a category, J5 its contents, J6 reading its pages. */
public class ReadingTest extends AppTest {

	/** Home, the first category thumbnail, book 100: downloaded, then its contents. */
	static BookTOC openBook100(braneTorBooks home) {
		// The first category lists three rows, and row 1 is book 100. Tapping it downloads the
		// book before the contents screen starts, which is why started is used rather than next.
		home.findViewById(R.id.imgBtn_book_1).performClick();
		BookList books = next(home);
		ListView list = books.findViewById(R.id.BLlistViewBook);
		// The list is filled asynchronously, so its count is polled instead of read once.
		waitFor(() -> list.getCount() == 3);
		list.performItemClick(list.getChildAt(1), 1, 0);
		return started(books);
	}

	/** Waits for the screen that the activity starts from a worker, and opens it. */
	static <T extends Activity> T started(Activity from) {
		// Polls until an intent has been queued, because the launch happens after background work
		// ends; only then is the screen opened.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from);
	}

	/** Opens the contents row and waits for its page. */
	static BookPage openRow(BookTOC toc, int row) {
		ListView list = toc.findViewById(R.id.TOClistView);
		list.performItemClick(list.getChildAt(row), row, 0);
		BookPage page = next(toc);
		// The page text arrives after the activity starts, so waiting for non-empty text keeps the
		// callers from reading an empty view.
		waitFor(() -> text(page, R.id.txtBookContent).length() > 0);
		return page;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void aBookOpenedFromItsCategoryIsDownloadedAndShowsItsContents() {
		chosenLanguage("1");
		BookTOC toc = openBook100(startApp());
		// The last dialog shown is the download progress dialog. By the time the contents are up
		// it must be dismissed, and the book's database file must exist.
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 1);
		assertEquals(context().getString(R.string.DownloadingBookWait) + " (كتاب الصَّلاة)", shadowOf(dialog).getMessage().toString());
		assertFalse(dialog.isShowing());
		assertTrue(new File(Data.getBookDBName(100)).exists());
		assertEquals("كتاب الصَّلاة", text(toc, R.id.TOCtxtTitle));
		ListView list = toc.findViewById(R.id.TOClistView);
		assertEquals(3, list.getCount());
		assertEquals("باب الفضل", ((TextView) list.getChildAt(1).findViewById(R.id.txtPageTitle)).getText().toString());
	}

	@Test
	public void aContentsRowShowsItsPageWithFootnoteAndNumber() {
		chosenLanguage("1");
		BookPage page = openRow(openBook100(startApp()), 1);
		assertTrue(text(page, R.id.txtBookContent).contains("الصلاة عمود الدين"));
		assertTrue(text(page, R.id.txtBookFootnote).contains("رواه جماعة من المحدثين"));
		assertEquals("6", text(page, R.id.PBtxtPageNumebr));
		assertEquals("باب الفضل", text(page, R.id.PBtxtTitle));
		// Tapping the title goes back to the contents and passes the shown page's id as pageID:
		// contents row 1 is page id 2, printed as page 6.
		page.findViewById(R.id.PBtxtTitle).performClick();
		BookTOC back = next(page);
		assertEquals(2, back.getIntent().getIntExtra("pageID", 0));
		assertEquals(3, ((ListView) back.findViewById(R.id.TOClistView)).getCount());
	}

	@Test
	public void pagesTurnByButtonsAndSwipeAndTheZoomIsKept() throws Exception {
		chosenLanguage("1");
		BookTOC toc = openBook100(startApp());
		BookPage page = openRow(toc, 1);
		// The buttons respond to a finger down and up at the same point (5, 5), so touch is used
		// rather than performClick.
		touch(page.findViewById(R.id.PBbtnForward), 5, 5);
		waitFor(() -> text(page, R.id.txtBookContent).contains("أقم الصلاة لوقتها"));
		assertEquals("7", text(page, R.id.PBtxtPageNumebr));
		touch(page.findViewById(R.id.PBbtnPrevious), 5, 5);
		waitFor(() -> text(page, R.id.PBtxtPageNumebr).equals("6"));
		View content = page.findViewById(R.id.bookPagerContainer);
		// A swipe from 90% to 10% of the width, right to left, turns back from page 6 to page 5.
		touch(content, content.getWidth() * 9 / 10, content.getWidth() / 10);
		waitFor(() -> text(page, R.id.PBtxtPageNumebr).equals("5"));
		// Two quick forward touches go from 5 to 6 to 7. The sleep and idle let any late page load
		// finish, so the last assertion shows that page 6's text did not come back over page 7.
		touch(page.findViewById(R.id.PBbtnForward), 5, 5);
		touch(page.findViewById(R.id.PBbtnForward), 5, 5);
		waitFor(() -> text(page, R.id.txtBookContent).contains("أقم الصلاة لوقتها"));
		Thread.sleep(300);
		idle();
		assertFalse(text(page, R.id.txtBookContent).contains("الصلاة عمود الدين"));

		// Popup row 1 enlarges the text. The larger size must still hold on row 2 after leaving
		// through the contents screen, within 0.01.
		float size = ((TextView) page.findViewById(R.id.txtBookContent)).getTextSize();
		page.findViewById(R.id.popupMenu).performClick();
		NavigationTest.choose(1);
		float zoomed = ((TextView) page.findViewById(R.id.txtBookContent)).getTextSize();
		assertTrue(zoomed > size);
		page.findViewById(R.id.PBtxtTitle).performClick();
		BookTOC back = next(page);
		assertEquals(zoomed, ((TextView) openRow(back, 2).findViewById(R.id.txtBookContent)).getTextSize(), 0.01);
	}

	@Test
	public void theJustificationItemJustifiesAPageOfABookNotJustifiedByItself() {
		chosenLanguage("1");
		braneTorBooks home = startApp();
		// The third category has two rows. Its book at row 1 starts unjustified, and popup row 6
		// first sets inter-word justification and then removes it again.
		home.findViewById(R.id.imgBtn_book_3).performClick();
		BookList books = next(home);
		ListView list = books.findViewById(R.id.BLlistViewBook);
		waitFor(() -> list.getCount() == 2);
		list.performItemClick(list.getChildAt(1), 1, 0);
		TextView content = openRow(started(books), 1).findViewById(R.id.txtBookContent);
		assertEquals(Layout.JUSTIFICATION_MODE_NONE, content.getJustificationMode());
		// Each pass reopens the popup from the activity that owns the text view and checks the
		// mode the toggle should now be in.
		for (int mode : new int[] {Layout.JUSTIFICATION_MODE_INTER_WORD, Layout.JUSTIFICATION_MODE_NONE}) {
			((Activity) content.getContext()).findViewById(R.id.popupMenu).performClick();
			NavigationTest.choose(6);
			assertEquals(mode, content.getJustificationMode());
		}
	}

	@Test
	public void offlineABookNotOnTheDeviceAsksForTheInternetAndOpensNothing() {
		// Offline, a volume of a book not on the device gives one toast. A book from the first
		// category then gives a second toast, no-internet, and nothing is started from home.
		braneTorBooks home = startOffline();
		home.findViewById(R.id.imgBtn_book_7).performClick();
		ListView volumes = ((SubBookList) next(home)).findViewById(R.id.SBLlistViewBook);
		volumes.performItemClick(volumes.getChildAt(0), 0, 0);
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		home.findViewById(R.id.imgBtn_book_1).performClick();
		ListView books = ((BookList) next(home)).findViewById(R.id.BLlistViewBook);
		waitFor(() -> books.getCount() == 3);
		books.performItemClick(books.getChildAt(1), 1, 0);
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(context().getString(R.string.CantUpdateNoInternet), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).peekNextStartedActivity());
	}

	/** A finger down at fromX and up at toX, as on a device. */
	static void touch(View v, int fromX, int toX) {
		// Both events share y = 5 and are 100 ms apart, so only the horizontal movement differs
		// between a tap and a swipe.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, toX, 5, 0));
	}
}
