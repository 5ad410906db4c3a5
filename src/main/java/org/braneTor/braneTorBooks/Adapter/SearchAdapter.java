/*
 * Shows search results: each BooksPagesClass hit becomes a row with the book number and title, the
 * number of matches in parentheses, and the author, marked with the ok icon. The title and author
 * are looked up by BookNo through Manager and Data on every bind. Rows are recycled through a
 * RowItem holder kept in the view tag.
 */
package org.braneTor.braneTorBooks.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.braneTor.braneTorBooks.R;
import org.braneTor.braneTorBooks.Util.BooksPagesClass;
import org.braneTor.braneTorBooks.Util.Data;
import org.braneTor.braneTorBooks.Util.Manager;
import org.braneTor.braneTorBooks.Util.TextProcessor;

public class SearchAdapter extends ArrayAdapter<BooksPagesClass> {

	private Context context;
	private ArrayList<BooksPagesClass> searchResult;
	private Typeface font;
	
	/**
	 * The resource ids reach only the ArrayAdapter base; getView always inflates
	 * R.xml.book_list_row itself.
	 */
	public SearchAdapter(Context context, int resource, int textViewResourceId, ArrayList<BooksPagesClass> objects) {
		super(context, resource, textViewResourceId, objects);
		this.searchResult = objects;
		this.context = context;
		font = Typeface.createFromAsset(context.getAssets(), "fonts/" + Manager.font);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		RowItem rowItem = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.xml.book_list_row, parent, false);
			rowItem = new RowItem();
			rowItem.txtBookName = (TextView) convertView.findViewById(R.id.book_list_row_txtBookName);
			rowItem.txtAuthor = (TextView) convertView.findViewById(R.id.book_list_row_txtAuthor);
			rowItem.icon = (ImageView) convertView.findViewById(R.id.book_list_row_imgDownload);
			
			//TextSize
			rowItem.txtBookName.setTextSize(getContext().getResources().getDimension(R.dimen.listViewBook_TextSize));
			rowItem.txtAuthor.setTextSize(getContext().getResources().getDimension(R.dimen.txtAuthor_TextSize));
			//TextFont
			rowItem.txtBookName.setTypeface(font);
			rowItem.txtAuthor.setTypeface(font);
	    	convertView.setTag(rowItem);
	    }
		else
			rowItem = (RowItem) convertView.getTag();
		
		// Only the number-and-title part and the count pass through arabicNumbers. BookNo 7 with
		// Count 2 gives the converted "7. <title>", then " (", the converted 2, and ")".
		BooksPagesClass bpc = searchResult.get(position);
		rowItem.txtBookName.setText(TextProcessor.arabicNumbers(bpc.BookNo + ". " + Manager.getBookTitle(bpc.BookNo)) + 
				" (" + TextProcessor.arabicNumbers(bpc.Count) + ")");
		rowItem.txtAuthor.setText(Data.getBookAuthor(bpc.BookNo));
		// Set on every bind, so the ok icon shows on both new and recycled rows.
		rowItem.icon.setImageResource(R.drawable.ok);
		
		return convertView;
	}


	private class RowItem
	{
		/**
		 * Holder kept in the row tag; its fields are filled once when the row is inflated.
		 */
		public TextView txtBookName = null;
		public TextView txtAuthor = null;
		public ImageView icon = null;
	}

}
