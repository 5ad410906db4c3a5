/*
 * Turns a map of per-key page-to-text maps into a flat list of search hits, and shows each hit as
 * a row with its result text and a localized page number. The constructor flattens the nested maps
 * once into two parallel lists, resultTexts and pagesNo, which share the same indexes. getCount,
 * getItem and getView all read those lists by position. Row views are reused through a RowHolder
 * stored in each view's tag.
 */
package org.braneTor.braneTorBooks.Managers.OnlineSearch.ListAdapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.braneTor.braneTorBooks.Managers.Providers.StringManager;
import org.braneTor.braneTorBooks.R;
import org.braneTor.braneTorBooks.Util.Manager;

public class SearchInBookResultAdapter extends BaseAdapter {

	
	private LayoutInflater mInflater ;	
	/**
	 * Hit texts; the entry at index i belongs with the page number at index i in pagesNo.
	 */
	private ArrayList<String> resultTexts;
	private ArrayList<String> pagesNo;
	private ArrayList<HashMap<String,String>> uiBooksResult;
	/**
	 * Maps an outer key to an inner map of page number to hit text; only the inner maps are read,
	 * and the outer keys are dropped.
	 */
	private HashMap<String,HashMap<String,String>> inBookResult;
	private Context context ;
	
	private Typeface typeface ;
	

	public SearchInBookResultAdapter(Context ctx,HashMap<String,HashMap<String,String>> result){

		
		context=ctx;
		inBookResult=result;
		mInflater = LayoutInflater.from(context);		
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + Manager.font);
		getSearchTitelsAndNOs();

	}

	/**
	 * Fills the parallel lists: every inner entry adds its value to resultTexts and its key to
	 * pagesNo at the same index. Row order follows HashMap iteration order at both levels, so rows
	 * are not sorted by page. Example: {a:{"3":"x","9":"y"}} gives texts [x,y] with pages [3,9],
	 * in whatever order the map yields them.
	 */
	private void getSearchTitelsAndNOs() {
		resultTexts=new ArrayList<String>(inBookResult.size());
		pagesNo=new ArrayList<String>(inBookResult.size());
		uiBooksResult=new ArrayList<HashMap<String,String>>(inBookResult.size());
		Iterator<Map.Entry<String,HashMap<String,String>>> iter = inBookResult.entrySet().iterator();
		while(iter.hasNext())
			uiBooksResult.add(iter.next().getValue());
		
		Iterator<HashMap<String,String>> itr = uiBooksResult.iterator();
		while(itr.hasNext()){
			HashMap<String,String> pageText =itr.next();
			Iterator <Map.Entry<String,String>> itt = pageText.entrySet().iterator();
			while(itt.hasNext()){
				Map.Entry<String,String> entry =itt.next();
				resultTexts.add(entry.getValue());
				pagesNo.add(entry.getKey());
			}}
		
	}

	@Override
	public int getCount() {
		// Counts hits across all inner maps, not the number of outer entries.
		return resultTexts.size();
	}

	@Override
	public Object getItem(int position) {	
		// The item is the hit's page-number string, not its text.
		return pagesNo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	

		RowHolder holder;

		// Only new rows are inflated and styled; recycled rows get their holder back from the tag,
		// so the typeface and text sizes are set once per view.
		if (convertView == null) {
			holder = new RowHolder();
			
			convertView = mInflater.inflate(R.layout.list_row_online_search, null);
			
			holder.txt_textResult= (TextView) convertView.findViewById(R.id.txt_book_title);
			holder.txt_resultPageNo= (TextView) convertView.findViewById(R.id.txt_result_count);

			holder.txt_textResult.setTypeface(typeface);
			holder.txt_resultPageNo.setTypeface(typeface);
			holder.txt_textResult.setTextSize(context.getResources().getDimension(R.dimen.listViewBook_TextSize));
			holder.txt_resultPageNo.setTextSize(context.getResources().getDimension(R.dimen.txtAuthor_TextSize));

			convertView.setTag(holder);
		} else {
			holder = (RowHolder) convertView.getTag();
		}
		holder.txt_textResult.setText(resultTexts.get(position));
		// Converts the page number with the context-based localizeNumbers overload.
		holder.txt_resultPageNo.setText(StringManager.localizeNumbers(context, pagesNo.get(position)));
		
			return convertView;
		
	}

	private static class RowHolder{
		TextView txt_textResult;
		TextView txt_resultPageNo;
	}

}
