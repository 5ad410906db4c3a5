/*
 * Lists online search results per book, with each row showing a book title and that book's hit
 * count. The SparseIntArray maps a book number to its count. The constructor reads the language
 * preference and asks BookManager once for the titles of all book numbers, in the array's key
 * order. getView indexes both the array and the title list by the same position, so the returned
 * titles must line up with that order.
 */
package org.braneTor.braneTorBooks.Managers.OnlineSearch.ListAdapters;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.braneTor.braneTorBooks.Managers.BookManager;
import org.braneTor.braneTorBooks.Managers.Providers.StringManager;
import org.braneTor.braneTorBooks.R;
import org.braneTor.braneTorBooks.Util.Manager;

public class SearchResultAdapter extends BaseAdapter {

	
	private LayoutInflater mInflater ;	
	/**
	 * Maps a book number to its hit count; SparseIntArray keeps keys sorted in ascending order, so
	 * position i holds the i-th smallest book number.
	 */
	private SparseIntArray list ;
	private ArrayList<String> booksTitle;
	
	private Context context ;
	
	private Typeface typeface ;
	/**
	 * AppLang preference value (default "1"), passed to localizeNumbers with each count.
	 */
	private String lang;

	public SearchResultAdapter(Context ctx,SparseIntArray items){
		
		
		mInflater = LayoutInflater.from(ctx);
		context=ctx ;
		list=items; 		
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + Manager.font);
		lang=PreferenceManager.getDefaultSharedPreferences(ctx).getString("AppLang", "1");
		getBooksTitle();

	}

	/**
	 * Builds the key list in array order so each title lines up with its row position.
	 */
	private void getBooksTitle() {
		ArrayList<Integer> booksNos=new ArrayList<Integer>(list.size());
		for(int i=0 ; i<list.size() ; i++)
			booksNos.add(list.keyAt(i));
		booksTitle=BookManager.getBooksTitle(context, booksNos);}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {	
		// Returns the value stored under the key at this position, which is the hit count, not the
		// book number.
		return list.get(list.keyAt(position));
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	

		RowHolder holder;

		if (convertView == null) {
			holder = new RowHolder();
			
			convertView = mInflater.inflate(R.layout.list_row_online_search, null);
			
			holder.txt_bookTitle = (TextView) convertView.findViewById(R.id.txt_book_title);
			holder.txt_resultCount = (TextView) convertView.findViewById(R.id.txt_result_count);

			holder.txt_bookTitle.setTypeface(typeface);
			holder.txt_resultCount.setTypeface(typeface);
			holder.txt_bookTitle.setTextSize(context.getResources().getDimension(R.dimen.listViewBook_TextSize));
			holder.txt_resultCount.setTextSize(context.getResources().getDimension(R.dimen.txtAuthor_TextSize));

			convertView.setTag(holder);
		} else {
			holder = (RowHolder) convertView.getTag();
		}
		int bookNo=list.keyAt(position);
		holder.txt_bookTitle.setText(booksTitle.get(position));
		// Shows the count for bookNo; for example, key 12 with value 5 shows "5" in the numerals
		// for lang.
		holder.txt_resultCount.setText(StringManager.localizeNumbers(Integer.toString(list.get(bookNo)), lang));
		
			return convertView;
		
		
	}

	private static class RowHolder{
		TextView txt_bookTitle;
		TextView txt_resultCount;
	}

}
