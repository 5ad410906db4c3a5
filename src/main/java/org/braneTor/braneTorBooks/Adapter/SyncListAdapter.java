/*
 * Binds BookListInfo rows for a sync screen. Like the main book list, it shows a numbered title,
 * the author and a download-state icon, checking DownloadsMgr.downloadList before
 * Manager.bookExist. Rows whose item reports getIsSelected are shaded. When UpdateView was set at
 * construction, any item for which Manager.checkBookVer returns true is flagged updatable and
 * drawn in red, whatever its count or download state. Rows are recycled through a RowItem holder
 * in the view tag.
 */
package org.braneTor.braneTorBooks.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import org.braneTor.braneTorBooks.R;
import org.braneTor.braneTorBooks.Util.BookListInfo;
import org.braneTor.braneTorBooks.Util.DownloadsMgr;
import org.braneTor.braneTorBooks.Util.Manager;
import org.braneTor.braneTorBooks.Util.TextProcessor;

public class SyncListAdapter extends ArrayAdapter<BookListInfo> {

	private Context context;
	private ArrayList<BookListInfo> BookList;
	private Typeface font;

	/**
	 * Fixed at construction; it alone decides whether getView runs the version check.
	 */
	private boolean UpdateView = false;
	/**
	 * One animation loaded from R.anim.loading, started on every row whose book is queued.
	 */
	private Animation anim;

	public SyncListAdapter(ArrayList<BookListInfo> BookList, Context context, boolean UpdateView) {
		super(context, R.xml.book_list_row, BookList);
		this.BookList = BookList;
		this.context = context;
		font = Typeface.createFromAsset(this.context.getAssets(), "fonts/"+ Manager.font);
		this.UpdateView = UpdateView;
		anim = AnimationUtils.loadAnimation(context, R.anim.loading);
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
			//Typeface
			rowItem.txtBookName.setTypeface(font);
			rowItem.txtAuthor.setTypeface(font);

			convertView.setTag(rowItem);
		}
		else
		{
			// A recycled row may still show the icon, animation or red title of its previous book,
			// so all are reset first.
			rowItem = (RowItem) convertView.getTag();
			rowItem.icon.setImageResource(R.drawable.download);
			rowItem.icon.clearAnimation();
			rowItem.txtBookName.setTextColor(Color.BLACK);
		}

		String formatString;
		BookListInfo item = BookList.get(position);
		// A count of 1 is a single book: id 12 with title T gives "12. T" before digit conversion.
		if(item.getCount() == 1) {
			rowItem.txtBookName.setText(TextProcessor.arabicNumbers(item.getId() + ". " + item.getTitle())); 
			int bookId = item.getId();
			// A queued download takes precedence over an existing copy, so a book being fetched
			// again shows the loading animation.
			if (DownloadsMgr.downloadList.contains(bookId)) {
				rowItem.icon
						.setImageResource(R.drawable.loading);
				rowItem.icon.startAnimation(anim);
			} else if (Manager.bookExist(bookId)) {
				rowItem.icon.setImageResource(R.drawable.ok);
			}
		}		
		else if(item.getCount() == 0) {
			// A count of 0 is one volume: VolumeString is formatted with the volume number using
			// English digits, all whitespace is stripped, and the result is appended after a
			// space.
			formatString = String.format(Locale.ENGLISH, context.getString(R.string.VolumeString), item.getVolume()).replaceAll("\\s*", "");
			rowItem.txtBookName.setText(TextProcessor.arabicNumbers(item.getId() + ". " + item.getTitle() + " " + formatString));   
			int bookId = item.getId();
			if (DownloadsMgr.downloadList.contains(bookId)) {
				rowItem.icon
						.setImageResource(R.drawable.loading);
				rowItem.icon.startAnimation(anim);
			} else if (Manager.bookExist(bookId)) {
				rowItem.icon.setImageResource(R.drawable.ok);
			}
		}
		else
		{
			// Any other count is a group header: VolumesCount is formatted with the count and
			// appended directly after the title, and the icon is cleared.
			formatString = String.format(Locale.ENGLISH, context.getString(R.string.VolumesCount), item.getCount());
			rowItem.txtBookName.setText(TextProcessor.arabicNumbers(item.getId() + ". " + item.getTitle() + formatString));    
			rowItem.icon.setImageBitmap(null);
		}	
		// This check runs after the count branches for every item, including group rows and books
		// that are not installed. The item is changed in place through setIsUpdateable, and since
		// BookList holds the same object, the flag is seen there.
		if(UpdateView)
		{
			if(Manager.checkBookVer(item.getId(), item.getVer()))
			{	
				item.setIsUpdateable(true);
				rowItem.txtBookName.setTextColor(Color.RED);
			}
		}
		// Selection lives on the item itself, so the shading follows the book when its row is
		// recycled.
		convertView.setBackgroundColor(item.getIsSelected() ? Color.rgb(224, 238, 224) : Color.alpha(0));
		rowItem.txtAuthor.setText( item.getAuthor());
		// The view id is the book id, letting a click listener find the book from the view.
		convertView.setId(item.getId());
		return convertView;
	}

	private class RowItem
	{
		public TextView txtBookName = null;
		public TextView txtAuthor = null;
		public ImageView icon = null;
	}

}
