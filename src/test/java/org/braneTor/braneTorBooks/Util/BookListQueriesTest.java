/*
 * Runs Manager's list queries on the bundled Books.db after startOffline, using the same SQL
 * fragments the screens pass. getCategoryList takes a clause that follows a query on Dictionary,
 * plus a search text. getBookList takes a WHERE condition and a search text, and getSubBookList
 * takes a bare condition. ids reduces either row type to its id, so results compare as lists in
 * the order they are returned.
 */
package org.braneTor.braneTorBooks.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import org.braneTor.braneTorBooks.AppTest;
import org.braneTor.braneTorBooks.Managers.BookManager;

/** The book list queries on the bundled list (v1.0), with the fragments the screens pass. */
public class BookListQueriesTest extends AppTest {

	// braneTorBooks.fillListView's fragments; BookList's language clause with Arabic on.
	private static final String AUTHORS = " JOIN Books ON Books.Aurhor = Dictionary.Id WHERE Type = 2";
	/**
	 * Research holds a Dictionary Id just as Aurhor does, so the same Type 2 entries serve as
	 * researchers. Aurhor is spelt as the column is named in Books.
	 */
	private static final String RESEARCHERS = " JOIN Books ON Books.Research = Dictionary.Id WHERE Type = 2";
	/**
	 * 1=2 is always false, so each enabled language adds one OR term, and the leading AND lets the
	 * clause follow any condition.
	 */
	private static final String ARABIC = " AND (1=2 OR Books.Language=1 )";

	@Before
	public void start() {
		startOffline();
	}

	private static List<Integer> ids(ArrayList<?> rows) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Object row : rows)
			ids.add(row instanceof BookListInfo ? ((BookListInfo) row).getId() : ((CategoryListInfo) row).getId());
		return ids;
	}

	@Test
	public void categoryAuthorAndResearcherListsFilterByTheFoldedSearchText() {
		// An empty search text returns all 16 Type 1 entries. A search text keeps only the entries
		// it matches after folding, in query order: here 14 comes before 13.
		assertEquals(16, Manager.getCategoryList(context(), "WHERE Type = 1", "").size());
		assertEquals(Arrays.asList(14, 13), ids(Manager.getCategoryList(context(), "WHERE Type = 1", "الكتب")));
		assertEquals(Arrays.asList(14), ids(Manager.getCategoryList(context(), "WHERE Type = 1", "الانجليزيه")));

		ArrayList<CategoryListInfo> authors = Manager.getCategoryList(context(), AUTHORS, "موسى");
		assertEquals(Arrays.asList(106), ids(authors));
		// getCount counts the books joined to the entry, here the two books by author 106.
		assertEquals(2, authors.get(0).getCount());

		ArrayList<CategoryListInfo> researchers = Manager.getCategoryList(context(), RESEARCHERS, "الحلى");
		assertEquals(Arrays.asList(102), ids(researchers));
		assertEquals(9, researchers.get(0).getCount());
		// Entry 102 has nine books as researcher but none as author, so the join column decides
		// which list it appears in.
		assertEquals(0, Manager.getCategoryList(context(), AUTHORS, "الحلى").size());
	}

	@Test
	public void bookListKeepsTheLanguageClauseGroupsVolumesAndSubListListsThem() {
		// The condition is used as given, and the languages 2 and 3 select books 102 and 103.
		assertEquals(Arrays.asList(102, 103), ids(Manager.getBookList(context(), "0=0 AND (1=2 OR Books.Language=2 OR Books.Language=3 )", "")));
		assertEquals(Arrays.asList(100), ids(Manager.getBookList(context(), "0=0" + ARABIC, "الصلاه")));

		ArrayList<BookListInfo> history = Manager.getBookList(context(), "Books.Category=26" + ARABIC, "");
		assertEquals(Arrays.asList(105), ids(history));
		// Volumes of one set collapse into a single row, listed under id 105, whose getCount is
		// the number of volumes, 2.
		assertEquals(2, history.get(0).getCount());

		// SubBookList's query for a grouped row, and category 39's fixed range
		BookListInfo set = history.get(0);
		// sqlEscapeString quotes the author and title, so quotes inside them cannot break the
		// condition.
		ArrayList<BookListInfo> volumes = Manager.getSubBookList(context(), "author=" + DatabaseUtils.sqlEscapeString(set.getAuthor())
				+ " AND title=" + DatabaseUtils.sqlEscapeString(set.getTitle()));
		assertEquals(Arrays.asList(104, 105), ids(volumes));
		assertEquals("2", volumes.get(1).getVolume());
		// The range is inclusive at both ends: 4710 to 4714 gives five rows.
		assertEquals(5, Manager.getSubBookList(context(), "Books.id >= 4710 and Books.id <= 4714").size());
	}

	@Test
	public void withoutTheListFileOnlineHitsGetNoTitles() {
		assertTrue(new File(Manager.BLIST_DB_PATH + Manager.BLIST_DB_NAME).delete());
		// Once the list file is deleted, getBooksTitle finds no titles and returns an empty list
		// rather than failing.
		assertEquals(0, BookManager.getBooksTitle(context(), new ArrayList<Integer>(Arrays.asList(100))).size());
	}
}
