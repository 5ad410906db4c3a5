/*
 * Drives the home screen's navigation through Robolectric. Every screen in SCREENS is opened from
 * the popup button and again from the menu key. The exit row asks for confirmation while a
 * download is queued, and two back presses leave the app. The static choose helper taps a row of
 * the latest popup window, and ReadingTest reuses it for the page menu. The download queue in
 * DownloadsMgr is static and shared by all tests, so emptyQueue clears it after each one.
 */
package org.braneTor.braneTorBooks.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import org.braneTor.braneTorBooks.AppTest;
import org.braneTor.braneTorBooks.R;
import org.braneTor.braneTorBooks.Util.DownloadsMgr;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J15 on the home screen: the popup and the menu key, exit, back twice. */
public class NavigationTest extends AppTest {

	/**
	 * The order matters: index i is both the popup row tapped by choose(i) and the class the
	 * started screen must have. Row 0 opens BookList and row 5 opens Help; row 6, past this array,
	 * is the exit row.
	 */
	private static final Class<?>[] SCREENS = {BookList.class, Search.class, Sync.class, Bookmarks.class, Settings.class, Help.class};

	@Test
	public void popupAndMenuKeyOpenEachScreen() {
		chosenLanguage("1");
		braneTorBooks home = startApp();
		for (int i = 0; i < SCREENS.length; i++) {
			// Each screen is reached twice, first through the button and then through the key, so
			// both paths are checked against the same popup rows.
			for (boolean menuKey : new boolean[] {false, true}) {
				// onKeyDown must return true for the menu key, showing that it was consumed.
				if (menuKey)
					assertTrue(home.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
				else
					home.findViewById(R.id.popupMenu).performClick();
				choose(i);
				// The Search row first shows a dialog of three search kinds; item 0 leads on to
				// the Search screen.
				if (SCREENS[i] == Search.class) {
					AlertDialog kinds = ShadowAlertDialog.getLatestAlertDialog();
					assertEquals(3, kinds.getListView().getCount());
					shadowOf(kinds).clickOnItem(0);
				}
				Activity screen = next(home);
				assertEquals(SCREENS[i], screen.getClass());
			}
		}
	}

	/**
	 * downloadList is static and lives across tests, so a book left queued here would make a later
	 * exit ask for confirmation too.
	 */
	@After
	public void emptyQueue() {
		DownloadsMgr.downloadList.clear();
	}

	@Test
	public void exitAsksWhileDownloadsAreQueuedAndBackTwiceLeaves() {
		chosenLanguage("1");
		braneTorBooks home = startApp();
		// With one book queued, the exit row asks instead of finishing, and the message is filled
		// with the count, shown here as "١".
		DownloadsMgr.addBookToDownloadList(101);
		home.findViewById(R.id.popupMenu).performClick();
		choose(6);
		// The screen is still open, which proves the exit waits for an answer.
		assertFalse(home.isFinishing());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(String.format(context().getString(R.string.ConfirmExitClearDownloadingList), "١"), shadowOf(ask).getMessage().toString());
		// The positive answer both empties the queue and finishes the screen.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(DownloadsMgr.downloadList.isEmpty());
		assertTrue(home.isFinishing());

		// The same confirmation is reached from the Exit item of the contents screen's options
		// menu.
		BookTOC toc = open(new Intent(context(), BookTOC.class).putExtra("bookID", 100));
		DownloadsMgr.addBookToDownloadList(101);
		shadowOf(toc).clickMenuItem(R.id.MExit);
		ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context().getString(R.string.Cancel), ask.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(DownloadsMgr.downloadList.isEmpty());
		assertTrue(toc.isFinishing());

		// On a fresh home screen, the first back press only shows a toast and the second one
		// finishes.
		home = startApp();
		home.onBackPressed();
		assertEquals(context().getString(R.string.exitToast), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	/** Taps the row of the popup that the screen showed last. */
	static void choose(int row) {
		// Robolectric records the last popup the application showed. The screen must already have
		// shown it, which is why isShowing is asserted.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// The rows are taken as the children of the content view's first child, so the row number
		// indexes them directly.
		ViewGroup items = (ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0);
		items.getChildAt(row).performClick();
		// Lets the work posted by the click run before the caller looks for the next screen.
		idle();
	}
}
