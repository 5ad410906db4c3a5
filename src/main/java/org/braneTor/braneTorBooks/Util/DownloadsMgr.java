/*
 * Both paths go through fetch, which starts a RequestManager request and blocks on a latch until
 * its onFinish has written the body to the zip. It calls a Progress per chunk, and a false return
 * ends the copy. unzipBook then requires Book-<n>.db in the unpacked names. downloadBook is driven
 * by Functions.downloadState and a dialog. download() is a worker loop over downloadList that
 * shares its static fields (current book, percent, status, counts, views, listener) with the UI.
 * Queue changes lock downloadList; the loop polls contains() to notice removals and isPause to
 * wait.
 */
package org.braneTor.braneTorBooks.Util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.braneTor.Managers.FileManager;
import org.braneTor.braneTorBooks.Consts.C;
import org.braneTor.braneTorBooks.Managers.Providers.SettingsManager;
import org.braneTor.braneTorBooks.Managers.base.ConnAuthToken;
import org.braneTor.braneTorBooks.Managers.base.Pair;
import org.braneTor.braneTorBooks.Managers.base.RequestManager;
import org.braneTor.braneTorBooks.Managers.base.onConnectionResultListener;

/**
 * Book downloads from the book server (ac=3, id=<n>, a zip holding Book-<n>.db): one book at a
 * time while a dialog waits (downloadBook), or the queue that Sync fills (download).
 */
public class DownloadsMgr {

	/**
	 * Prepareing is reported before a book's request, Downloading once bytes arrive, Paused while
	 * a pause holds the current book.
	 */
	public enum status {
		Prepareing, Downloading, Paused
	}

	/** Book ids waiting to be downloaded; the head is the one downloading. */
	public static ArrayList<Integer> downloadList = new ArrayList<Integer>();
	/**
	 * True from the call to download() until the worker finds the queue empty. Both flags are
	 * volatile because the worker reads them while the UI writes them.
	 */
	public static volatile boolean isDownloading = false;
	public static volatile boolean isPause = false;
	public static status current_DL_status = status.Prepareing;
	public static int currentBookNo = 0;
	public static int currentBookProgress = 0;
	/** Books of this run downloaded so far, and all books of the run (done, failed and queued). */
	public static int numberOfDownlaodedBooks = 0;
	public static int allBookToDownload = 0;
	/** Sync's list; refreshed after each book so its icons follow the queue. */
	public static ListView listView;
	/** The current book's row bar, handed over by DownloadsQueueAdapter. */
	public static ProgressBar progressBar;
	public static onProgressUpdate progressListener;

	/** Told of each chunk read; returning false stops the download. */
	interface Progress {
		boolean onProgress(int percent, int downloaded, int total);
	}

	/**
	 * Blocking: downloads the book, showing the percent in dialog through handler, until it is
	 * done or Functions.downloadState turns false, then unzips Book-<n>.db into BOOK_DB_PATH.
	 */
	public static boolean downloadBook(Context context, int bookId, final ProgressDialog dialog, final Handler handler) {
		// Set true at the start so an earlier cancel doesn't stop this download.
		Functions.downloadState = true;
		String zip = Manager.BOOK_DB_PATH + "Book-" + bookId + ".zip";
		boolean ok = fetch(context, 3, String.valueOf(bookId), zip, new Progress() {
			int last = -1;

			@Override
			public boolean onProgress(final int percent, int downloaded, int total) {
				// A post is made only when the percent changes. A 10 MB file in 8192-byte chunks
				// makes about 1280 callbacks but at most 101 posts.
				if (percent != last && dialog != null) {
					last = percent;
					handler.post(new Runnable() {
						@Override
						public void run() {
							dialog.setProgress(percent);
						}
					});
				}
				return Functions.downloadState;
			}
		});
		// The && skips the unzip when the fetch failed or was cancelled.
		return ok && unzipBook(bookId, zip);
	}

	public static void addBookToDownloadList(int bookId) {
		synchronized (downloadList) {
			// contains() compares by equals, so each book is queued once.
			if (!downloadList.contains(bookId))
				downloadList.add(bookId);
		}
	}

	/** Dropping the book that is downloading stops its download. */
	public static void deleteBookFromDownloadList(int bookId) {
		synchronized (downloadList) {
			// Integer.valueOf selects remove(Object); a bare int would remove by index instead.
			downloadList.remove(Integer.valueOf(bookId));
		}
	}

	/** Empties the queue (stopping the current download) and ends a pause. */
	public static void clearList() {
		synchronized (downloadList) {
			downloadList.clear();
		}
		isPause = false;
	}

	public static void pauseResume() {
		isPause = !isPause;
	}

	/**
	 * Works through the queue on one worker thread. For each book progressListener hears
	 * progressUpdate on that thread and downloadFinished, after the book has left the queue, on the
	 * UI thread.
	 */
	public static void download(final Context context) {
		// Set before the thread starts, so callers see true as soon as this returns.
		isDownloading = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				numberOfDownlaodedBooks = 0;
				int finished = 0;
				while (true) {
					// A pause is honoured before the next book is picked, except when the queue is
					// empty; then the loop goes on and ends.
					while (isPause && downloadList.size() > 0)
						sleep();
					final int bookId;
					synchronized (downloadList) {
						// Ended under the lock, so a book added after this sees isDownloading false.
						if (downloadList.isEmpty()) {
							isDownloading = false;
							break;
						}
						bookId = downloadList.get(0);
						// Books finished this run plus those still queued, the current one
						// included. For example, 2 finished and 3 queued gives 5.
						allBookToDownload = finished + downloadList.size();
					}
					currentBookNo = bookId;
					currentBookProgress = 0;
					current_DL_status = status.Prepareing;
					report(bookId, 0, 0, 0);
					refreshViews(0);

					String zip = Manager.BOOK_DB_PATH + "Book-" + bookId + ".zip";
					final boolean ok = fetch(context, 3, String.valueOf(bookId), zip, new Progress() {
						@Override
						public boolean onProgress(int percent, int downloaded, int total) {
							// Checking the pause inside the callback stops a book mid-download
							// while the connection stays open. Removing the book also ends the
							// wait.
							if (isPause && downloadList.contains(bookId)) {
								current_DL_status = status.Paused;
								report(bookId, currentBookProgress, downloaded, total);
								while (isPause && downloadList.contains(bookId))
									sleep();
							}
							// A book removed from the queue (by deleteBookFromDownloadList or
							// clearList) returns false, so fetch stops and deletes the partial
							// zip.
							if (!downloadList.contains(bookId))
								return false;
							// A report goes out only on a status change or a new percent, not on
							// every chunk.
							if (current_DL_status != status.Downloading || percent != currentBookProgress) {
								current_DL_status = status.Downloading;
								currentBookProgress = percent;
								report(bookId, percent, downloaded, total);
								refreshViews(percent);
							}
							return true;
						}
					}) && unzipBook(bookId, zip);

					// The book leaves the queue whether it succeeded or not, so a failed book is
					// not retried by this loop.
					deleteBookFromDownloadList(bookId);
					finished++;
					if (ok)
						numberOfDownlaodedBooks++;
					// Posted after the removal, so downloadFinished and the list refresh see the
					// queue without this book.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (progressListener != null)
								progressListener.downloadFinished(bookId, ok);
							if (listView != null)
								listView.invalidateViews();
						}
					});
				}
				currentBookNo = 0;
			}
		}).start();
	}

	/**
	 * Runs on the calling thread, which is the worker during download().
	 */
	private static void report(int bookId, int percent, int downloaded, int total) {
		if (progressListener != null)
			progressListener.progressUpdate(bookId, percent, current_DL_status, downloaded, total);
	}

	/** The current row's bar, and with percent 0 (a new book) the list, on the UI thread. */
	private static void refreshViews(final int percent) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (progressBar != null)
					progressBar.setProgress(percent);
				if (percent == 0 && listView != null)
					listView.invalidateViews();
			}
		});
	}

	private static void sleep() {
		// An interruption only cuts the 300 ms wait short.
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
		}
	}

	private static boolean unzipBook(int bookId, String zip) {
		return FileManager.unzip(zip, Manager.BOOK_DB_PATH, true).contains("Book-" + bookId + ".db");
	}

	/**
	 * Blocking: asks the book server for ac (with GET param id when given) and saves the body to
	 * zipPath. True when the whole body was saved; otherwise the file is removed.
	 */
	static boolean fetch(Context context, int ac, String id, final String zipPath, final Progress progress) {
		ArrayList<Pair<String, String>> getParams = new ArrayList<Pair<String, String>>();
		if (id != null)
			getParams.add(new Pair<String, String>("id", id));
		RequestManager rm = new RequestManager(context, C.Servers.SERVER, 0, null, getParams, null, ac, SettingsManager.getAppLang(context), false);

		final CountDownLatch done = new CountDownLatch(1);
		// An array lets the anonymous listener set the flag. The latch's countDown/await makes the
		// write visible to this thread.
		final boolean[] saved = {false};
		rm.listener = new onConnectionResultListener() {
			@Override
			public void onStart(ConnectionStatus status, int contentLength, int timeOut) {
			}

			@Override
			public void onProgressChanged(int total, int current, int percents, streamingStatus uploadOrDownload) {
			}

			@Override
			public void onConnectionStatusChanged(ConnectionStatus newStatus) {
			}

			@Override
			public void onFinish(ConnectionStatus status, int responseCode, int contentLength, InputStream stream,
					HttpURLConnection connection, streamingStatus uploadOrDownload, ConnAuthToken authToken) {
				OutputStream out = null;
				try {
					if (status == ConnectionStatus.SUCCESSFUL) {
						out = new FileOutputStream(zipPath);
						byte[] buf = new byte[8192];
						int n, downloaded = 0;
						boolean go = true;
						// go is tested before each read, so a false from progress stops without
						// reading another chunk.
						while (go && (n = stream.read(buf)) != -1) {
							out.write(buf, 0, n);
							downloaded += n;
							if (progress != null)
								go = progress.onProgress(contentLength > 0 ? (int) (downloaded * 100L / contentLength) : 0, downloaded, contentLength);
						}
						// True only when the loop reached the end of the stream without a false;
						// an exception leaves it false.
						saved[0] = go;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					Manager.close(out);
					Manager.close(stream);
					if (connection != null)
						connection.disconnect();
					// The latch is counted down last, so the caller resumes only after the file
					// and stream are closed.
					done.countDown();
				}
			}
		};
		rm.start();
		try {
			done.await();
		} catch (InterruptedException e) {
		}
		// A partial or failed file is deleted, so no half-written zip is left for a later unzip.
		if (!saved[0])
			new File(zipPath).delete();
		return saved[0];
	}
}
