/*
 * Tests the static download queue in DownloadsMgr. Books are added to downloadList, download runs
 * them with the application context, and progressListener hears each book's progress and its
 * finish. The queue, counters and listener are all static, so emptyQueue clears them after each
 * test to keep one test's state out of the next.
 */
package org.braneTor.braneTorBooks.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import org.braneTor.braneTorBooks.AppTest;
import org.braneTor.braneTorBooks.Activity.braneTorBooks;

/** The download queue that Sync runs. */
public class DownloadQueueTest extends AppTest {

	@After
	public void emptyQueue() {
		DownloadsMgr.clearList();
		DownloadsMgr.progressListener = null;
	}

	@Test
	public void aQueueReportsEachBooksProgressInOrderAndEmpties() {
		braneTorBooks home = startOffline();
		// Updates arrive from the download thread, which is why they go into a synchronized list.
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
		// Only successful finishes are recorded, so a failed book makes this time out after ten
		// seconds.
		waitFor(() -> finished.size() == 2);

		assertEquals(List.of(100, 101), finished);
		assertTrue(DownloadsMgr.downloadList.isEmpty());
		assertFalse(DownloadsMgr.isDownloading);
		assertEquals(2, DownloadsMgr.numberOfDownlaodedBooks);
		assertTrue(Functions.isBookExist(100) && Functions.isBookExist(101));

		int book = 100;
		// Updates must keep book order: once one for 101 appears, none for 100 may follow. In
		// every update, downloaded must not exceed total.
		for (Object[] u : updates) {
			if ((Integer) u[0] != book) {
				assertEquals(101, u[0]);
				book = 101;
			}
			assertTrue((Integer) u[3] <= (Integer) u[4]);
		}
		Object[] first = updates.get(0), last = updates.get(updates.size() - 1);
		// The first update is book 100 at 0% in Prepareing. The last is book 101 at 100% in
		// Downloading, with downloaded equal to total.
		assertEquals(List.of(100, 0, DownloadsMgr.status.Prepareing), List.of(first).subList(0, 3));
		assertEquals(List.of(101, 100, DownloadsMgr.status.Downloading), List.of(last).subList(0, 3));
		assertEquals(last[3], last[4]);
	}
}
