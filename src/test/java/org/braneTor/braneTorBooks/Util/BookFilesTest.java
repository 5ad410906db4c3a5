/*
 * Tests the book files that the screens read, starting from the home activity that startOffline
 * opens before each test. DownloadsMgr.downloadBook fetches a book from the StubServers book
 * server, unpacks it, and reports progress to a dialog through a main-looper handler. Data and
 * Manager then read the book's pages, contents and bookmarks. A third test builds a truncated zip
 * by hand, then checks both FileManager.unzip on it and DatabaseManager.createDB with storage
 * unmounted.
 */
package org.braneTor.braneTorBooks.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import org.braneTor.braneTorBooks.AppTest;
import org.braneTor.braneTorBooks.Activity.braneTorBooks;
import org.braneTor.Managers.FileManager;
import org.braneTor.Managers.DatabaseManager.DatabaseManager;

/** Downloaded books as the screens use them: the download dialog, a page, bookmarks, full-text search. */
public class BookFilesTest extends AppTest {

	private braneTorBooks home;
	private ProgressDialog dialog;

	@Before
	public void start() {
		home = startOffline();
	}

	/** As BookList does on its worker thread, with its progress dialog and handler. */
	private boolean download(int bookId) {
		dialog = new ProgressDialog(home);
		// The test expects a progress of 100 at the end, so the maximum is set to 100.
		dialog.setMax(100);
		// The call blocks on this thread and returns whether the book was kept. Dialog updates go
		// through the handler to the main looper.
		return DownloadsMgr.downloadBook(home, bookId, dialog, new Handler(Looper.getMainLooper()));
	}

	@Test
	public void aDownloadedBookShowsItsPagesAndKeepsABookmark() {
		assertTrue(download(100));
		// Progress reaches the dialog only once the main looper runs the posted updates.
		idle();
		assertEquals(100, dialog.getProgress());
		assertTrue(Functions.isBookExistAndNotCorrupt(100));

		// The test expects page 2 of book 100, read back from the downloaded file, to begin with
		// its section title and end with a '*'.
		String page = Data.getPageTextTitle(2, 100, 100, null, null);
		assertTrue(page.startsWith(" باب الفضل ") && page.contains("عن النبي (صلى الله عليه وآله) أنه قال: الصلاة عمود الدين"));
		assertTrue(page.endsWith("*"));
		// Pages rows have an Id and a separate No, and these calls convert between them: Id 2
		// gives "6", and "8" gives Id 4.
		assertEquals("6", Manager.getPageNumber(2, 100));
		assertEquals("4", Manager.getPageId("8", 100));
		// page 3 has no contents row of its own: it belongs to the section before it
		assertEquals("باب الفضل", Manager.getPageTitle(3, 100));

		// The flag toggles the bookmark. A call with true flips it and returns the new state, a
		// call with false only reads it, and so the second true call at the end removes the
		// bookmark.
		assertTrue(Data.getPageBookmark(100, 2, true));
		assertTrue(Data.getPageBookmark(100, 2, false));
		ArrayList<BooksPagesClass> marks = Data.getBookmarks(context());
		assertEquals(1, marks.size());
		assertEquals(100, marks.get(0).BookNo);
		// Bookmarks are grouped per book, with that book's marked pages in PagesNo.
		assertEquals(Arrays.asList(2), marks.get(0).PagesNo);
		assertFalse(Data.getPageBookmark(100, 2, true));
		assertEquals(0, Data.getBookmarks(context()).size());
	}

	@Test
	public void aBookTheServerLacksIsNotKept() {
		// The test expects 999 to be unknown to the server. BookServer answers an unknown id with
		// 404, and downloadBook must then report failure and keep no file.
		assertFalse(download(999));
		assertFalse(Functions.isBookExist(999));
	}

	@Test
	public void aBrokenArchiveLeavesNoPartOfItsFileAndAMissingOneFailsCreateDB() throws Exception {
		// Random(1) gives the same bytes on every run. Random bytes barely compress, so the zip
		// stays near 20000 bytes, and cutting it to 10000 ends it partway through the entry.
		byte[] data = new byte[20000];
		new Random(1).nextBytes(data);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("Book-7.db"));
			zip.write(data);
		}
		File archive = new File(Manager.BOOK_DB_PATH + "Book-7.zip");
		Files.write(archive.toPath(), Arrays.copyOf(bytes.toByteArray(), 10000));
		// unzip must extract nothing and must delete the Book-7.db it had begun to write.
		assertEquals(0, FileManager.unzip(archive.getPath(), Manager.BOOK_DB_PATH, true).size());
		assertFalse(new File(Manager.BOOK_DB_PATH + "Book-7.db").exists());

		// createDB must fail while storage is unmounted. AppTest's @Before mounts storage again
		// for the next test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertFalse(DatabaseManager.createDB(home, "Books.db"));
	}
}
