/*
 * Runs one search inside a single book and reports it through an OnGetSearchInBookResultListener.
 * It follows the same path as GetBooksList but sends different POST fields and parses
 * SearchResultItem as the payload. The listener is stored, the request goes through
 * RequestManager, and both callbacks are re-posted through a Handler so they run on the thread
 * that built this object. lastId is sent under the last_no field name, alongside pageCount.
 */
package org.braneTor.braneTorBooks.Managers.OnlineSearch;

import android.content.Context;
import android.os.Handler;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.braneTor.braneTorBooks.Consts.C.Servers;
import org.braneTor.braneTorBooks.Consts.Tags;
import org.braneTor.braneTorBooks.Managers.OnlineSearch.OnlineSearchManager.HighLevelActionListener.StatusDesc;
import org.braneTor.braneTorBooks.Managers.OnlineSearch.OnlineSearchManager.OnGetSearchInBookResultListener;
import org.braneTor.braneTorBooks.Managers.Providers.SettingsManager;
import org.braneTor.braneTorBooks.Managers.base.Pair;
import org.braneTor.braneTorBooks.Managers.base.PostParam;
import org.braneTor.braneTorBooks.Managers.base.RequestManager;
import org.braneTor.braneTorBooks.Managers.base.ResponseManager;
import org.braneTor.braneTorBooks.Managers.base.onConnectionResultListener;

public class SearchInBook {

	private final static int
			SEARCH_IN_Book_ACTION_CODE = 2;

	/**
	 * Overwritten by every getInBookResult call, so overlapping requests on one instance deliver
	 * all results to the latest listener.
	 */
	private OnGetSearchInBookResultListener listener;
	private Context context;
	/**
	 * Binds to the Looper of the thread that constructs this object; constructing it on a thread
	 * without a Looper throws.
	 */
	private Handler handler = new Handler();

	
	public SearchInBook(Context context) {
		this.context = context;

	}
	
	public void getInBookResult(String text, int pageCount,int lastId,int is_exact, String bookId,OnGetSearchInBookResultListener listener){

		this.listener = listener;
		
		final ArrayList<Pair<String, String>> getParams = new ArrayList<Pair<String, String>>();
		getParams.add(new Pair("CApp",SettingsManager.getCollectioAppNo()));
	 	
		final ArrayList<PostParam> postParams = new ArrayList<PostParam>();
	 	postParams.add(new PostParam(Tags.OnlineSearch.search_text,text,PostParam.paramType.String));
	 	postParams.add(new PostParam(Tags.OnlineSearch.page_count,String.valueOf(pageCount),PostParam.paramType.String));
	 	// Numbers go as decimal text, so pageCount 20 and lastId 0 are sent as "20" and "0".
	 	// bookId is sent unchanged.
	 	postParams.add(new PostParam(Tags.OnlineSearch.last_no,String.valueOf(lastId),PostParam.paramType.String));
	 	postParams.add(new PostParam(Tags.OnlineSearch.isExact,String.valueOf(is_exact),PostParam.paramType.String));
	 	postParams.add(new PostParam(Tags.OnlineSearch.book_id,bookId,PostParam.paramType.String));
	 	
		
		// Unlike GetBooksList, the third argument here is the literal 1, and
		// SEARCH_IN_Book_ACTION_CODE fills only the seventh.
		RequestManager requestManager = new RequestManager(context, Servers.SEARCH_SERVER, 1, null, getParams, postParams, SEARCH_IN_Book_ACTION_CODE, SettingsManager.getAppLang(context),true);
		requestManager.getStringResponse(new RequestManager.onStringResponse() {
			
			@Override
			public void onStart() {
				if(listener !=null){
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onStart();
						}
					});
				}
				
			}
			@Override
			public void onFinish(String response, boolean isSuccess,	HttpURLConnection urlConnection, onConnectionResultListener.ConnectionStatus connectionStatus) {
				// A failed request maps to internet_error with no parsing. A received body maps
				// its status to the matching StatusDesc, and only STATUS_SUCCESS passes a parsed
				// item.
				if(isSuccess){
					final ResponseManager.ResponsePackage resPack=ResponseManager.interpret(response);
					 switch(resPack.responseStatus){
						case STATUS_SUCCESS:
							// The item can be null for null data, or partly filled after a JSON
							// error, and it is still reported with isSuccess true.
							SearchResultItem searchResultItem = SearchResultItem.fromJSON(resPack.data);
							notifyGetSearchResultItemsOnFinish(true, StatusDesc.success, searchResultItem);
							break;
						case STATUS_UNSUCCESS:
							notifyGetSearchResultItemsOnFinish(false, StatusDesc.unSuccess, null);
							break;
						case STATUS_NEED_LOGIN:
							notifyGetSearchResultItemsOnFinish(false, StatusDesc.authentication_error, null);
							break;
						case UserLimit:
							notifyGetSearchResultItemsOnFinish(false, StatusDesc.UserLimit, null);
							break;
						case ServiceLimit:
							notifyGetSearchResultItemsOnFinish(false, StatusDesc.ServiceLimit, null);
							break;
						case ServiceIsOffline:
							notifyGetSearchResultItemsOnFinish(false, StatusDesc.ServiceIsOffline, null);
							break;
						case ServiceIsActive:
							notifyGetSearchResultItemsOnFinish(false, StatusDesc.ServiceIsActive, null);
							break;
					}
				}
				else
					notifyGetSearchResultItemsOnFinish(false, StatusDesc.internet_error, null);
				
			}
		});
		

	}

	/**
	 * Posting keeps onFinish on the Handler's thread, queued after any earlier onStart.
	 */
	private void notifyGetSearchResultItemsOnFinish(final boolean isSuccess,	final StatusDesc statsuDescribe,final SearchResultItem result) {

		if (listener != null) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					listener.onFinish(isSuccess, statsuDescribe,result);
				}
			});

		}
	}
}
