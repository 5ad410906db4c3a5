/*
 * Robolectric tests for the first launch and for browsing the home screen. The first test plants a
 * stale search file and picks a language. It then checks that the data files are copied, the
 * what's-new dialog appears, the version label fills in and the search file is deleted. After that
 * it restarts the app to show that preparation runs only once. The second test switches list
 * filters and views and follows taps into the book lists.
 */
package org.braneTor.braneTorBooks.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.braneTor.Managers.FileManager;
import org.braneTor.braneTorBooks.AppTest;
import org.braneTor.braneTorBooks.R;
import org.braneTor.braneTorBooks.Util.Manager;
import org.braneTor.braneTorBooks.Util.TextProcessor;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J1 the first start and J2 browsing on the home screen. */
public class HomeTest extends AppTest {

	@Test
	public void firstStartAsksLanguageCopiesDataChecksForUpdatesAndDeletesTheSearchFileOnce() throws Exception {
		// A leftover .search file in default storage, created before launch, lets the test see the
		// first-start cleanup remove it.
		File search = new File(FileManager.getDefaultStoragePath(context()), "old.search");
		search.getParentFile().mkdirs();
		search.createNewFile();
		braneTorBooks home = startApp();
		AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context().getString(R.string.PlzSelectLanguage), shadowOf(languages).getTitle().toString());
		// Choosing the first language stores AppLang as "1".
		shadowOf(languages).clickOnItem(0);
		waitFor(() -> !search.exists());
		assertEquals("1", PreferenceManager.getDefaultSharedPreferences(context()).getString("AppLang", "0"));
		boolean whatsNew = false;
		for (Dialog d : ShadowDialog.getShownDialogs())
			whatsNew |= d instanceof AlertDialog && context().getString(R.string.WhatsNew).equals(shadowOf((AlertDialog) d).getTitle().toString());
		assertTrue(whatsNew);
		for (String f : new String[] {"Books.db", "Bookmarks.db", "CrossRefs.txt"})
			assertTrue(f, new File(Manager.BLIST_DB_PATH + f).exists());
		TextView version = home.findViewById(R.id.btnVer);
		waitFor(() -> version.getText().toString().equals("dv 1.1"));

		// getShownDialogs keeps every dialog from this test, so exactly one PreparingApp progress
		// dialog across both starts means the second start skipped preparation.
		startApp();
		idle();
		int preparing = 0;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof ProgressDialog && context().getString(R.string.PreparingApp).equals(shadowOf((ProgressDialog) d).getMessage().toString()))
				preparing++;
		assertEquals(1, preparing);
	}

	@Test
	public void listsCategoriesAuthorsResearchersAndThumbnailsOpenBookLists() {
		chosenLanguage("1");
		braneTorBooks home = startApp();
		home.findViewById(R.id.imgBtnListView).performClick();
		// Sixteen categories show in the list view before any search or filter.
		assertCount(home, 16);
		((EditText) home.findViewById(R.id.HedtSearch)).setText("التاريخ");
		home.findViewById(R.id.HimgBtnSearch).performClick();
		assertCount(home, 1);
		// The author and researcher toggles switch what the list holds, giving six and then three
		// rows.
		home.findViewById(R.id.tglAuthor).performClick();
		assertCount(home, 6);
		home.findViewById(R.id.tglResearcher).performClick();
		assertCount(home, 3);

		ListView list = home.findViewById(R.id.listViewCat);
		// Tapping position 1 while researchers are listed opens a screen whose CatCode extra names
		// a Books.Research filter.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Activity books = next(home);
		assertTrue(books.getIntent().getStringExtra("CatCode").startsWith("Books.Research="));

		home.findViewById(R.id.imgBtnThumbView).performClick();
		ViewGroup thumb = (ViewGroup) home.findViewById(R.id.imgBtn_book_1).getParent();
		TextView name = (TextView) thumb.getChildAt(1);
		assertTrue(name.isShown());
		assertEquals("العقائد", name.getText().toString());
		// A down event and an up event at a point inside the name label, 100 ms apart, act as a
		// tap on the label rather than on the image button.
		thumb.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, name.getLeft() + 5, name.getTop() + 5, 0));
		thumb.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, name.getLeft() + 5, name.getTop() + 5, 0));
		idle();
		BookList category = next(home);
		waitFor(() -> ((ListView) category.findViewById(R.id.BLlistViewBook)).getCount() == 3);
		// Book 7's thumbnail opens a volumes screen with five rows, and the home activity stays
		// open.
		home.findViewById(R.id.imgBtn_book_7).performClick();
		SubBookList volumes = next(home);
		assertEquals(5, ((ListView) volumes.findViewById(R.id.SBLlistViewBook)).getCount());
		assertFalse(home.isFinishing());
	}

	private static void assertCount(braneTorBooks home, int rows) {
		TextView count = home.findViewById(R.id.txtResultCount);
		// The expected label is the ResultCount format filled with the count as converted by
		// arabicNumbers; waiting covers the asynchronous list load.
		String text = String.format(context().getString(R.string.ResultCount), TextProcessor.arabicNumbers(rows));
		waitFor(() -> count.getText().toString().equals(text));
		// The list holds one row more than the count shown, so 16 results mean 17 list rows.
		assertEquals(rows + 1, ((ListView) home.findViewById(R.id.listViewCat)).getCount());
	}
}
