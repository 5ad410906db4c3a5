/*
 * Sends one book-search request to the search server and reports the outcome through an
 * OnGetSearchBooksListListener. getBooksList stores the listener, builds the collection-app query
 * parameter and four POST fields, and hands them to RequestManager. Its onStart and onFinish
 * callbacks are re-posted through a Handler, so the listener runs on the thread that created this
 * object. A reply is decoded by ResponseManager, and only a success status is parsed further, by
 * SearchBooksItem.fromJSON.
 */
package org.braneTor.braneTorBooks.Managers.OnlineSearch;

import android.content.Context;
import android.os.Handler;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.braneTor.braneTorBooks.Consts.C.Servers;
import org.braneTor.braneTorBooks.Consts.Tags;
import org.braneTor.braneTorBooks.Managers.OnlineSearch.OnlineSearchManager.HighLevelActionListener.StatusDesc;
import org.braneTor.braneTorBooks.Managers.OnlineSearch.OnlineSearchManager.OnGetSearchBooksListListener;
import org.braneTor.braneTorBooks.Managers.Providers.SettingsManager;
import org.braneTor.braneTorBooks.Managers.base.Pair;
import org.braneTor.braneTorBooks.Managers.base.PostParam;
import org.braneTor.braneTorBooks.Managers.base.RequestManager;
import org.braneTor.braneTorBooks.Managers.base.ResponseManager;
import org.braneTor.braneTorBooks.Managers.base.onConnectionResultListener;

public class GetBooksList {
	private static final int
			GET_BOOKS_LIST_ACTION_CODE = 1;

	/**
	 * Each getBooksList call overwrites this field, so overlapping searches on one instance
	 * deliver earlier results to the newest listener.
	 */
	private OnGetSearchBooksListListener listener;
	private Context context;
	/**
	 * Created along with the object, so it binds to the Looper of the constructing thread.
	 * Building this on a thread without a Looper throws.
	 */
	private Handler handler = new Handler();
	
	public GetBooksList(Context context) {
		this.context = context;
		
	}
	
	public void getBooksList(String text,int is_exact,boolean isAll, String bookIds,OnGetSearchBooksListListener listener){
		this.listener = listener;
		
		final ArrayList<Pair<String, String>> getParams = new ArrayList<Pair<String, String>>();
		getParams.add(new Pair("CApp",SettingsManager.getCollectioAppNo()));
	 	
		final ArrayList<PostParam> postParams = new ArrayList<PostParam>();
	 	postParams.add(new PostParam(Tags.OnlineSearch.search_text,text,PostParam.paramType.String));
	 	postParams.add(new PostParam(Tags.OnlineSearch.isExact,String.valueOf(is_exact),PostParam.paramType.String));
	 	// isAll goes as "1" or "0", and is_exact as its decimal text, so 1 becomes "1". bookIds is
	 	// sent exactly as given, for example "3,7,9".
	 	postParams.add(new PostParam(Tags.OnlineSearch.isAll,(isAll?"1":"0"),PostParam.paramType.String));
	 	postParams.add(new PostParam(Tags.OnlineSearch.book_ids,bookIds,PostParam.paramType.String));
	 	
		
		// The action code constant fills both the third and the seventh argument. The app language
		// and the trailing true are passed through unchanged.
		RequestManager requestManager = new RequestManager(context, Servers.SEARCH_SERVER, GET_BOOKS_LIST_ACTION_CODE, null, getParams, postParams, GET_BOOKS_LIST_ACTION_CODE, SettingsManager.getAppLang(context),true);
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
				// When RequestManager reports no success, the listener gets internet_error and no
				// body is parsed. Otherwise the reply's status picks one StatusDesc, and only
				// STATUS_SUCCESS carries data.
				if(isSuccess){
					final ResponseManager.ResponsePackage resPack= ResponseManager.interpret(response);
					 switch(resPack.responseStatus){
						case STATUS_SUCCESS:
							// fromJSON can return null for null data, or a partly filled item
							// after a JSON error. Either one still goes out with isSuccess true.
							SearchBooksItem sBooks = SearchBooksItem.fromJSON(resPack.data);
							notifyGetSearchBooksListOnFinish(true, StatusDesc.success, sBooks);
							break;
						case STATUS_UNSUCCESS:
							notifyGetSearchBooksListOnFinish(false, StatusDesc.unSuccess, null);
							break;
						case STATUS_NEED_LOGIN:
							notifyGetSearchBooksListOnFinish(false, StatusDesc.authentication_error, null);
							break;
						case UserLimit:
							notifyGetSearchBooksListOnFinish(false, StatusDesc.UserLimit, null);
							break;
						case ServiceLimit:
							notifyGetSearchBooksListOnFinish(false, StatusDesc.ServiceLimit, null);
							break;
						case ServiceIsOffline:
							notifyGetSearchBooksListOnFinish(false, StatusDesc.ServiceIsOffline, null);
							break;
						case ServiceIsActive:
							notifyGetSearchBooksListOnFinish(false, StatusDesc.ServiceIsActive, null);
							break;
					}
				}
				else
					notifyGetSearchBooksListOnFinish(false, StatusDesc.internet_error, null);
					
				
			}
		});
		
	}
	
	/**
	 * Posting instead of calling directly keeps onFinish on the Handler's thread, queued after any
	 * onStart posted earlier.
	 */
	private void notifyGetSearchBooksListOnFinish(final boolean isSuccess,final StatusDesc statsuDescribe,final SearchBooksItem sBooks){
		
		if(listener != null){
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					listener.onFinish(isSuccess, statsuDescribe, sBooks);
				}
			});
			
		}
	}
	
}
