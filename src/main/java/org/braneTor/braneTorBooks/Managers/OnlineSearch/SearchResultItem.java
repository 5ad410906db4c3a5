/*
 * Holds one batch of in-book hits: a time string, the last id, and a map of hits, all filled from
 * server JSON by fromJSON. Each hit is keyed by its No and maps its PageNo to its Text.
 */
package org.braneTor.braneTorBooks.Managers.OnlineSearch;

import java.util.HashMap;

import org.braneTor.braneTorBooks.Consts.Tags;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultItem {
	private String time;
	private int lastId;
	/**
	 * Each outer entry holds exactly one inner entry, so {"No":"5","PageNo":"3","Text":"t"}
	 * becomes "5" → {"3" → "t"}. Keys are strings because they are read with getString.
	 */
	private HashMap<String,HashMap<String,String>> resultItems;

	public SearchResultItem(){	}
	
	public SearchResultItem( String time, int lastNo,HashMap<String,HashMap<String,String>> resultItems) {
		setTime(time);
		setLastNo(lastNo);
		setResultItems(resultItems);
	}
	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * Writes lastId, which getLastId returns.
	 */
	public void setLastNo(int lastId) {
		this.lastId = lastId;
	}

	public void setResultItems(HashMap<String,HashMap<String,String>> resultItems) {
		this.resultItems = resultItems;
	}

	public String getTime() {
		return time;
	}

	public int getLastId() {
		return lastId;
	}

	public HashMap<String,HashMap<String,String>> getResultItems() {
		return resultItems;
	}

	public static SearchResultItem fromJSON(JSONObject data) {
		SearchResultItem searchResultItem = null;
		
		// Null data gives null. A JSONException partway through returns the item with only the
		// fields set before the error.
		if(data == null )
			return searchResultItem;
		
		JSONArray resultsArray;
		
		try {
			searchResultItem = new SearchResultItem();
			searchResultItem.setTime(data.getString(Tags.JSON.TIME));
			searchResultItem.setLastNo(data.getInt(Tags.JSON.LAST_ID));
			HashMap<String,HashMap<String,String>> resultItems= new HashMap<String,HashMap<String,String>>();
			
			resultsArray = data.getJSONArray(Tags.JSON.RESULTS);
			
			// The HashMap does not keep the server's result order, and a repeated No replaces the
			// earlier hit.
			for (int i = 0; i < resultsArray.length(); i++) {
				JSONObject temp = resultsArray.getJSONObject(i);
				
								
				String no =temp.getString(Tags.JSON.NO);
				String text = temp.getString(Tags.JSON.TEXT);
				String pageNo = temp.getString(Tags.JSON.PAGE_NO);
				HashMap<String,String> map = new HashMap<String, String>();
				map.put(pageNo,text);
				resultItems.put(no, map);			
			}
			
			searchResultItem.setResultItems(resultItems);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return searchResultItem;

	}
}
