/*
 * Collects the string names used on the wire. The OnlineSearch names are POST field names that
 * GetBooksList and SearchInBook send, and the JSON names are keys that SearchBooksItem and
 * SearchResultItem read from server replies. Changing a value changes what is sent or looked up,
 * so it must still match what the server uses.
 */
package org.braneTor.braneTorBooks.Consts;

public class Tags {
	public static class checkUpdates{
		public static String data_version = "data_version";
		public static String app_version = "app_version";
		
	}
	
	public static class ServerResponses{
		public static String status = "status";
		public static String data = "data";
	}

	public static class OnlineSearch
	{
		/**
		 * The server sees these values, with their "upd_" prefix, and not the constant names.
		 */
		public final static String book_ids = "upd_bookIds";
		public final static String last_no = "upd_lastNo";
		public final static String book_id = "upd_bookId";
		public final static String page_count = "upd_pageCount";
		public final static String search_text = "upd_text";
		public final static String isAll = "upd_isAll";
        public final static String isExact = "upd_isExact";

	}
	public static class JSON{
		public final static String RESULTS = "results";
		public final static String RESULT_COUNT = "ResultCount";
		public final static String BOOKS = "books";
		public final static String LAST_ID= "lastId";
		public final static String TOTAL = "total";
		public final static String TIME = "time";
		public final static String NO = "No";
		public final static String TEXT = "Text";
		public final static String PAGE_NO = "PageNo";
		public final static String BOOK_NO = "BookNo";
	}
}
