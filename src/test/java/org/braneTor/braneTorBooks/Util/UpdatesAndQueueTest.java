package org.braneTor.braneTorBooks.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import org.braneTor.braneTorBooks.AppTest;
import org.braneTor.braneTorBooks.R;
import org.braneTor.braneTorBooks.Activity.BookList;
import org.braneTor.braneTorBooks.Activity.braneTorBooks;
import org.braneTor.braneTorBooks.Managers.Providers.SettingsManager;

/** The update check that ends in the recent-books list, and the download queue that Sync runs. */
public class UpdatesAndQueueTest extends AppTest {

	@After
	public void emptyQueue() {
		DownloadsMgr.clearList();
		DownloadsMgr.progressListener = null;
	}

	@Test
	public void aNewerBookListIsInstalledAndItsNewBooksListed() {
		braneTorBooks home = startOffline();
		Manager.checkUpdates(home);
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		assertEquals(1.1f, SettingsManager.getLocalDataVersion(home), 0);
		assertTrue(new File(Manager.BLIST_DB_PATH + "OLD_BLIST").exists());
		assertEquals("dv 1.1", ((android.widget.Button) home.findViewById(R.id.btnVer)).getText().toString());

		BookList recent = next(home);
		ListView list = (ListView) recent.findViewById(R.id.BLlistViewBook);
		waitFor(() -> list.getAdapter() != null);
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof BookListInfo)
				ids.add(((BookListInfo) list.getAdapter().getItem(i)).getId());
		assertEquals(List.of(101, 106), ids);
	}

	@Test
	public void aQueueReportsEachBooksProgressInOrderAndEmpties() {
		braneTorBooks home = startOffline();
		final List<Object[]> updates = Collections.synchronizedList(new ArrayList<Object[]>());
		final List<Integer> finished = new ArrayList<Integer>();
		DownloadsMgr.progressListener = new onProgressUpdate() {
			public void progressUpdate(int id, int percent, DownloadsMgr.status status, int downloaded, int total) {
				updates.add(new Object[] {id, percent, status, downloaded, total});
			}

			public void downloadFinished(int id, boolean success) {
				if (success)
					finished.add(id);
			}
		};
		DownloadsMgr.addBookToDownloadList(100);
		DownloadsMgr.addBookToDownloadList(101);
		DownloadsMgr.download(home.getApplicationContext());
		waitFor(() -> finished.size() == 2);

		assertEquals(List.of(100, 101), finished);
		assertTrue(DownloadsMgr.downloadList.isEmpty());
		assertFalse(DownloadsMgr.isDownloading);
		assertEquals(2, DownloadsMgr.numberOfDownlaodedBooks);
		assertTrue(Functions.isBookExist(100) && Functions.isBookExist(101));

		int book = 100;
		for (Object[] u : updates) {
			if ((Integer) u[0] != book) {
				assertEquals(101, u[0]);
				book = 101;
			}
			assertTrue((Integer) u[3] <= (Integer) u[4]);
		}
		Object[] first = updates.get(0), last = updates.get(updates.size() - 1);
		assertEquals(List.of(100, 0, DownloadsMgr.status.Prepareing), List.of(first).subList(0, 3));
		assertEquals(List.of(101, 100, DownloadsMgr.status.Downloading), List.of(last).subList(0, 3));
		assertEquals(last[3], last[4]);
	}
}
