/*
 * Exercises OnlineSearchManager's two requests against the search server from StubServers.
 * getBooksList gives each book's hit count, then searchInBook gives one book's hit texts. Both
 * listeners write into the shared status and result fields, and await polls until status is
 * non-null. Each test therefore clears status before its second request, so that await waits for
 * the new answer rather than returning on the old one.
 */
package org.braneTor.braneTorBooks.Managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;

import org.braneTor.braneTorBooks.AppTest;
import org.braneTor.braneTorBooks.Managers.OnlineSearch.OnlineSearchManager;
import org.braneTor.braneTorBooks.Managers.OnlineSearch.OnlineSearchManager.HighLevelActionListener.StatusDesc;
import org.braneTor.braneTorBooks.Managers.OnlineSearch.SearchBooksItem;
import org.braneTor.braneTorBooks.Managers.OnlineSearch.SearchResultItem;
import org.braneTor.braneTorBooks.Managers.Providers.SettingsManager;

/** Online search through the app's request classes, as OnlineSearch and BookSearchResult call them, against the stand-in. */
public class OnlineSearchManagerTest extends AppTest {

	/**
	 * This is set only in onFinish, so null means no answer has arrived yet.
	 */
	private StatusDesc status;
	/**
	 * Holds whichever item the last onFinish received: a SearchBooksItem or a SearchResultItem,
	 * which the test casts after await.
	 */
	private Object result;

	private final OnlineSearchManager.OnGetSearchBooksListListener books = new OnlineSearchManager.OnGetSearchBooksListListener() {
		public void onStart() {
		}

		public void onFinish(boolean isSuccess, StatusDesc desc, SearchBooksItem sBooks) {
			result = sBooks;
			status = desc;
		}
	};

	private final OnlineSearchManager.OnGetSearchInBookResultListener pages = new OnlineSearchManager.OnGetSearchInBookResultListener() {
		public void onStart() {
		}

		public void onFinish(boolean isSuccess, StatusDesc desc, SearchResultItem item) {
			result = item;
			status = desc;
		}
	};

	private void await() {
		waitFor(() -> status != null);
	}

	@Test
	public void aWordInTwoBooksGivesTheirCountsThenTheirPages() {
		// The second test shows that an empty token gives authentication_error, so a non-empty
		// token is needed here.
		SettingsManager.setUserAuthenticationToken(context(), "token-1");
		// Four books are asked about, but only 100 and 101 hold the word. The map therefore has
		// two entries, and the total is 2 + 1 = 3.
		OnlineSearchManager.getBooksList(context(), "الصلاة", 1, false, "100,101,102,103", books);
		await();
		assertEquals(StatusDesc.success, status);
		SearchBooksItem found = (SearchBooksItem) result;
		assertEquals(3, found.getTotalCount());
		assertEquals(2, found.getBooksArray().size());
		assertEquals(2, found.getBooksArray().get(100));
		assertEquals(1, found.getBooksArray().get(101));

		status = null;
		// Book 100's hits come back keyed by hit number and then page number: hit 2 is on page 6
		// and hit 3 on page 7, and lastId is 3.
		OnlineSearchManager.searchInBook(context(), "الصلاة", 2, 0, 0, "100", pages);
		await();
		assertEquals(StatusDesc.success, status);
		SearchResultItem item = (SearchResultItem) result;
		assertEquals(3, item.getLastId());
		HashMap<String, HashMap<String, String>> hits = item.getResultItems();
		assertEquals(2, hits.size());
		assertTrue(hits.get("2").get("6").contains("الصلاة عمود الدين"));
		assertTrue(hits.get("3").get("7").contains("أقم الصلاة"));
	}

	@Test
	public void withoutASignInBothRequestsHearAuthenticationError() {
		SettingsManager.setUserAuthenticationToken(context(), "");
		OnlineSearchManager.getBooksList(context(), "الصلاة", 1, false, "100,101", books);
		await();
		assertEquals(StatusDesc.authentication_error, status);
		// onFinish still runs on failure, with a null item, which overwrites result with null.
		assertNull(result);

		status = null;
		OnlineSearchManager.searchInBook(context(), "الصلاة", 2, 0, 0, "100", pages);
		await();
		assertEquals(StatusDesc.authentication_error, status);
		assertNull(result);
	}
}
