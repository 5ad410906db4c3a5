/*
 * Lists a book's table of contents: each TOCListInfo becomes a row with a page title and a page
 * number, both converted by TextProcessor.arabicNumbers and drawn in the app font. The page number
 * is cut to at most five characters before conversion. Rows are recycled through a RowItem holder
 * kept in the view tag.
 */
package org.braneTor.braneTorBooks.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.braneTor.braneTorBooks.R;
import org.braneTor.braneTorBooks.Util.Manager;
import org.braneTor.braneTorBooks.Util.TOCListInfo;
import org.braneTor.braneTorBooks.Util.TextProcessor;

public class TOCBookAdapter extends ArrayAdapter<TOCListInfo>  {

	private Context context;
	/**
	 * The empty list set here is replaced in the constructor by the caller's list, the same list
	 * given to the base adapter.
	 */
	private ArrayList<TOCListInfo> TOCBook = new ArrayList<TOCListInfo>();
	private Typeface font;
	
	public TOCBookAdapter(ArrayList<TOCListInfo> TOCBook, Context context) {
		// getView inflates R.xml.toc_row itself; the row layout passed to the base is not used by
		// this getView.
		super(context, R.xml.cat_list_row, TOCBook);
		this.TOCBook = TOCBook;
		this.context = context;
		font = Typeface.createFromAsset(this.context.getAssets(), "fonts/" + Manager.font);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RowItem rowItem = null;
		
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.xml.toc_row, parent, false);
			rowItem = new RowItem();
			
			rowItem.txtPageTitle = (TextView) convertView.findViewById(R.id.txtPageTitle);
			rowItem.txtPageNo = (TextView) convertView.findViewById(R.id.txtPageNo);
			
			// Both text sizes are set once at inflation and carried along when the row is
			// recycled.
			rowItem.txtPageTitle.setTextSize(getContext().getResources().getDimension(R.dimen.listViewBook_TextSize));
			rowItem.txtPageNo.setTextSize(getContext().getResources().getDimension(R.dimen.txtAuthor_TextSize));
			
			rowItem.txtPageNo.setTypeface(font);
			rowItem.txtPageTitle.setTypeface(font);
			
	    	convertView.setTag(rowItem);
	    }
		else
			rowItem = (RowItem) convertView.getTag();
		
		TOCListInfo item = TOCBook.get(position);
		// getPageNo must not be null here, because its length is read on the next line.
		String tmpbaznevisi =item.getPageNo() ;
		
		// Page numbers longer than five characters keep only their first five, so "123456" shows
		// as "12345". The cut happens before digit conversion, and shorter strings pass through
		// unchanged.
		if(tmpbaznevisi.length()>5){
			tmpbaznevisi=tmpbaznevisi.substring(0, 5);
		}
		rowItem.txtPageNo.setText(TextProcessor.arabicNumbers(tmpbaznevisi)); 
		rowItem.txtPageTitle.setText(TextProcessor.arabicNumbers(item.getPageTitle()));

		return convertView;
	}
	
	private class RowItem
	{
		public TextView txtPageTitle = null;
		public TextView txtPageNo = null;
	}
}
