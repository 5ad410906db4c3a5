/*
 * Renders books for choosing a search scope. Each BookListInfo row shows an id-and-title line, the
 * author, and an ok or download icon from Manager.bookExist. The row background is highlighted
 * when the book id is in booksList. booksList is read on every bind, so once the caller changes it
 * and the list redraws, the highlights follow.
 */
package org.braneTor.braneTorBooks.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.braneTor.braneTorBooks.R;
import org.braneTor.braneTorBooks.Util.BookListInfo;
import org.braneTor.braneTorBooks.Util.Manager;
import org.braneTor.braneTorBooks.Util.TextProcessor;

public class SearchScopeAdapter extends ArrayAdapter<BookListInfo> {
	private ArrayList<BookListInfo> books;
	/**
	 * Ids of the books in the scope; each bind checks the row's id against it with contains.
	 */
	private ArrayList<Integer> booksList;

	private Context context;
	private Typeface font;

	public SearchScopeAdapter(ArrayList<BookListInfo> objects, ArrayList<Integer> booksList, Context context, int resource, int textViewResourceId) {
		super(context, resource, textViewResourceId, objects);
		this.books = objects;
		this.booksList = booksList;
		this.context = context;
		font = Typeface.createFromAsset(this.context.getAssets(), "fonts/" + Manager.font); 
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
			
			//Typeface
			rowItem.txtBookName.setTypeface(font);
			rowItem.txtAuthor.setTypeface(font);

			convertView.setTag(rowItem);
		}
		else
			rowItem = (RowItem) convertView.getTag();


		BookListInfo item = books.get(position);
		// A recycled row may still show the downloaded mark of its previous book.
		rowItem.icon.setImageResource(R.drawable.download);
		// A count of 1 is a single book: id 12 with title T gives "12-T" before digit conversion.
		if(item.getCount() == 1) {
			rowItem.txtBookName.setText(TextProcessor.arabicNumbers(item.getId() + "-" + item.getTitle()));    
			if (Manager.bookExist(item.getId())) {
				rowItem.icon.setImageResource(R.drawable.ok);
			} 
		}		
		else if(item.getCount() == 0) {
			// A count of 0 is one volume, shown in parentheses: id 12, title T and volume 2 give
			// "12-T(2)".
			rowItem.txtBookName.setText(TextProcessor.arabicNumbers(item.getId() + "-" + item.getTitle() + "(" + item.getVolume() + ")"));    
			if (Manager.bookExist(item.getId())) {
				rowItem.icon.setImageResource(R.drawable.ok);
			}
		}
		else
		{
			// Any other count is a group header: the volume count goes in parentheses and the icon
			// is removed.
			rowItem.txtBookName.setText(TextProcessor.arabicNumbers(item.getId() + "-" + item.getTitle() + "(" + item.getCount() + ")"));    
			rowItem.icon.setImageBitmap(null);
		}		
		rowItem.txtAuthor.setText( item.getAuthor());
		int bId = item.getId();
		// Color.alpha(0) evaluates to 0, a fully transparent colour, so a row outside the scope
		// shows the list background, and a row in the scope gets a pale green.
		convertView.setBackgroundColor(booksList.contains(bId) ? Color.rgb(224, 238, 224) : Color.alpha(0));
		// The view id is the book id, so a click listener can tell which book to add or remove.
		convertView.setId(bId);
		return convertView;
	}

	private class RowItem
	{
		public TextView txtBookName = null;
		public TextView txtAuthor = null;
		public ImageView icon = null;
	}

}
