/*
 * Static entry point for online search. Each call builds a fresh GetBooksList or SearchInBook, so
 * calls share no listener or Handler. The calling thread must have a Looper, because those objects
 * create a Handler. StatusDesc lists the outcomes both listener types receive.
 */
package org.braneTor.braneTorBooks.Managers.OnlineSearch;

import android.content.Context;

public class OnlineSearchManager {
	public interface HighLevelActionListener
	{
		public static enum StatusDesc{
			internet_error,authentication_error,
			/**
			 * GetBooksList and SearchInBook never report duplication or canceled.
			 */
			success,unSuccess,duplication,canceled,ServiceIsOffline,ServiceIsActive,ServiceLimit,UserLimit
		}
	}
	public interface OnGetSearchBooksListListener	extends HighLevelActionListener
	{
		abstract void onStart();
		abstract void onFinish(boolean isSuccess,StatusDesc statsuDescribe,SearchBooksItem sBooks);
	}

	public interface OnGetSearchInBookResultListener	extends HighLevelActionListener
	{
		abstract void onStart();
		abstract void onFinish(boolean isSuccess,StatusDesc statsuDescribe,SearchResultItem searchResultItem);
	}
	
	public static void getBooksList(Context context,String text,int is_exact,boolean isAll, String bookIds, OnGetSearchBooksListListener listener){
		new GetBooksList(context).getBooksList(text,is_exact,isAll,bookIds,listener);
	}
	
	public static void searchInBook(Context context,String text, int pageCount,int lastNo, int is_exact,String bookId,OnGetSearchInBookResultListener listener){
		new SearchInBook(context).getInBookResult(text,pageCount,lastNo,is_exact,bookId,listener);
	}
	
}
