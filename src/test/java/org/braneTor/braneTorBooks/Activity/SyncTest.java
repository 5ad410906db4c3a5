/*
 * Drives the Sync screen: queuing books, the download order and report, the finished message,
 * deleting a book, pausing and resuming, and the offline message. It also checks two list adapters
 * for reused rows. step advances the main looper one task at a time so each book's name can be
 * caught while the downloads run on workers. DownloadsMgr's static fields (downloadList,
 * isDownloading, isPause, currentBookNo, progressBar) are shared with the app and read or set
 * directly.
 */
package org.braneTor.braneTorBooks.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.braneTor.braneTorBooks.AppTest;
import org.braneTor.braneTorBooks.R;
import org.braneTor.braneTorBooks.Adapter.DownloadsQueueAdapter;
import org.braneTor.braneTorBooks.Adapter.SyncListAdapter;
import org.braneTor.braneTorBooks.Util.BookListInfo;
import org.braneTor.braneTorBooks.Util.DownloadsMgr;
import org.braneTor.braneTorBooks.Util.Manager;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** J12 Sync: the queue and its report, the finished message, delete, pause, offline. */
public class SyncTest extends AppTest {

	/**
	 * Waits for the adapter, since the list is loaded after the screen opens.
	 */
	static Sync openSync() {
		chosenLanguage("1");
		braneTorBooks home = startApp();
		shadowOf(home).clickMenuItem(R.id.MSync);
		Sync sync = next(home);
		ListView list = sync.findViewById(R.id.SylistViewBook);
		waitFor(() -> list.getAdapter() != null);
		return sync;
	}

	/** Taps the row of the book in Sync's list. */
	static void pick(Sync sync, int bookId) {
		ListView list = sync.findViewById(R.id.SylistViewBook);
		// The loop starts at 1, so row 0 is never matched; each matching book is tapped once.
		for (int i = 1; i < list.getAdapter().getCount(); i++)
			if (((BookListInfo) list.getAdapter().getItem(i)).getId() == bookId)
				list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
	}

	/** Runs one task of the UI thread, so each report of a download can be seen. */
	static void step() {
		// When the looper is idle, the thread yields so the download workers can progress;
		// otherwise exactly one task runs, so brief name changes are not skipped.
		if (shadowOf(Looper.getMainLooper()).isIdle())
			Thread.yield();
		else
			shadowOf(Looper.getMainLooper()).runOneTask();
	}

	@Test
	public void downloadsTwoBooksInTurnThenDeletesOne() {
		Sync sync = openSync();
		pick(sync, 100);
		pick(sync, 101);
		sync.findViewById(R.id.SybtnAction).performClick();
		TextView name = sync.findViewById(R.id.bookName);
		List<String> names = new ArrayList<>();
		String finished = sync.getString(R.string.dlg_dlFinishedMessage);
		// A ten-second cap stops the loop if the finished message never appears.
		long end = System.currentTimeMillis() + 10000;
		while (!finished.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()) && System.currentTimeMillis() < end) {
			step();
			// Keeps the Downloading tab selected while the queue has work, so the name view shows
			// the current book.
			if (!DownloadsMgr.downloadList.isEmpty() && !sync.tglDownloading.isChecked())
				sync.tglDownloading.performClick();
			String shown = name.getText().toString();
			// A name is recorded only when it differs from the last one, so the list holds the
			// order the books were downloaded in.
			if (!shown.isEmpty() && (names.isEmpty() || !names.get(names.size() - 1).equals(shown)))
				names.add(shown);
		}
		assertEquals(Arrays.asList("كتاب الصَّلاة", "كتاب التوحيد"), names);
		assertEquals("الكتب المحمّلة: ١ من ٢", ((TextView) sync.findViewById(R.id.report)).getText().toString());
		assertTrue(((TextView) sync.findViewById(R.id.status)).getText().toString().endsWith("ميغابايت"));
		// The finished message's positive button switches to the Downloaded tab, which then lists
		// three adapter rows; a title search narrows it to two.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(sync.tglDownloaded.isChecked());
		ListView list = sync.findViewById(R.id.SylistViewBook);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		((EditText) sync.findViewById(R.id.HedtSearch)).setText("التوحيد");
		sync.findViewById(R.id.HimgBtnSearch).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2);

		// Deleting book 101 leaves one row, and only book 100 remains on the device.
		pick(sync, 101);
		sync.findViewById(R.id.SybtnAction).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertTrue(Manager.bookExist(100));
		assertFalse(Manager.bookExist(101));
	}

	@Test
	public void pauseHoldsTheQueueUntilResumed() {
		Sync sync = openSync();
		// Pausing is done from the Downloading tab. Book 100 is then queued from the Not
		// downloaded tab and must still be queued and absent after one second.
		sync.tglDownloading.performClick();
		shadowOf(sync).clickMenuItem(R.id.mnuPauseResume);
		sync.tglNotDownloaded.performClick();
		waitFor(() -> ((ListView) sync.findViewById(R.id.SylistViewBook)).getAdapter().getCount() > 1);
		pick(sync, 100);
		sync.findViewById(R.id.SybtnAction).performClick();
		waitFor(() -> DownloadsMgr.downloadList.contains(100));
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
		assertFalse(Manager.bookExist(100));
		assertEquals(Arrays.asList(100), DownloadsMgr.downloadList);

		// Resuming from the same tab empties the queue and puts the book on the device.
		sync.tglDownloading.performClick();
		shadowOf(sync).clickMenuItem(R.id.mnuPauseResume);
		waitFor(() -> DownloadsMgr.downloadList.isEmpty());
		assertTrue(Manager.bookExist(100));

		// Once the download has ended, a queued book and the clear-list dialog dismissed by back
		// leave the pause flag off.
		waitFor(() -> !DownloadsMgr.isDownloading);
		DownloadsMgr.addBookToDownloadList(101);
		shadowOf(sync).clickMenuItem(R.id.mnuClearList);
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		idle();
		DownloadsMgr.downloadList.clear();
		assertFalse(DownloadsMgr.isPause);
	}

	@Test
	public void offlineTheMessageClosesTheScreen() {
		chosenLanguage("1");
		braneTorBooks home = startApp();
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is off before Sync opens, so its message appears and the positive button
		// finishes the screen.
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(home).clickMenuItem(R.id.MSync);
		Sync sync = next(home);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(sync.isFinishing());
	}

	/** As the list does when a row scrolls away and comes back for another book. */
	@Test
	public void aReusedRowKeepsNeitherTheLiveBarNorTheRedOfItsFormerBook() {
		// Row 0 is drawn while currentBookNo is 100, and its view is reused for row 1. The reused
		// row must release the live bar, so progressBar ends null.
		startOffline();
		assertTrue(DownloadsMgr.downloadBook(context(), 100, null, null));
		ArrayList<BookListInfo> books = Manager.getSubBookList(context(), "Books.Id IN (100, 101)");
		ListView list = new ListView(context());

		DownloadsMgr.currentBookNo = 100;
		DownloadsQueueAdapter queue = new DownloadsQueueAdapter(context(), android.R.layout.simple_list_item_1, R.id.SBLtxtTitle, books);
		queue.getView(1, queue.getView(0, null, list), list);
		DownloadsMgr.currentBookNo = 0;
		assertNull(DownloadsMgr.progressBar);

		// Row 1's title is drawn red. When the same view is reused for row 0, it must be reset to
		// black.
		SyncListAdapter update = new SyncListAdapter(books, context(), true);
		View row = update.getView(1, null, list);
		TextView title = row.findViewById(R.id.book_list_row_txtBookName);
		assertEquals(Color.RED, title.getCurrentTextColor());
		update.getView(0, row, list);
		assertEquals(Color.BLACK, title.getCurrentTextColor());
	}
}
