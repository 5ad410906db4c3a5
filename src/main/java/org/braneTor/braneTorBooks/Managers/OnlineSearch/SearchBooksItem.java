/*
 * Holds a book-search result: a total count plus a map from book number to hit count, built from
 * the server's JSON by fromJSON.
 */
package org.braneTor.braneTorBooks.Managers.OnlineSearch;

import android.util.SparseIntArray;

import org.braneTor.braneTorBooks.Consts.Tags;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchBooksItem {

	private int totalCount;
	/**
	 * Keys are BookNo values and values are their ResultCount, so {"BookNo":12,"ResultCount":5}
	 * stores 12 → 5.
	 */
	private SparseIntArray booksArray;


	public SearchBooksItem(){	}
	
	public SearchBooksItem(int books_count, SparseIntArray booksArray){
		setTotalCount(books_count);
		setBooksArray(booksArray);
	}
	
	public void setBooksArray(SparseIntArray booksArray){
		this.booksArray= booksArray;
	}
	
	public void setTotalCount(int totalCount){
		this.totalCount= totalCount;
	}
	
	
	public SparseIntArray getBooksArray(){
		return booksArray;
	}
	
	public int getTotalCount(){
		return totalCount;
	}
	
	public static  SearchBooksItem fromJSON(JSONObject data) {
		SearchBooksItem sBooks = null;
		// Null data gives null. A JSONException after construction returns the item with whatever
		// was already set, for example the total filled in but booksArray null when "books" is
		// missing.
		if(data == null )
			return sBooks;
		JSONArray booksArray;
		try {

			sBooks = new SearchBooksItem();
			
			sBooks.setTotalCount(data.getInt(Tags.JSON.TOTAL));
			
			booksArray = data.getJSONArray(Tags.JSON.BOOKS);

			SparseIntArray booksCounts = new SparseIntArray();

			for (int i = 0; i < booksArray.length(); i++) {
				JSONObject temp = booksArray.getJSONObject(i);
				// A repeated BookNo replaces the earlier count; the two are not added together.
				booksCounts.put(temp.getInt(Tags.JSON.BOOK_NO), temp.getInt(Tags.JSON.RESULT_COUNT));				
			}
			sBooks.setBooksArray(booksCounts);
						
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sBooks;
	}
	 
}
