/*
 * Turns each BookListInfo into a list row with a numbered title, the author and a status icon, and
 * reuses recycled rows through a RowItem holder kept in the view tag. For a single book or a
 * single volume, getView checks DownloadsMgr.downloadList first and shows an animated loading
 * icon. Otherwise it checks Manager.bookExist and shows the ok icon. For a book that exists, it
 * asks Manager.checkBookVer and marks an updatable book red, flagging it in the backing list.
 * Items with a count above 1 are drawn as multi-volume groups with no icon. Every title passes
 * through TextProcessor.arabicNumbers after its parts are joined.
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

public class BookListAdapter extends ArrayAdapter<BookListInfo> {

	private Context context;
	private ArrayList<BookListInfo> BookList;
	/**
	 * Built once per adapter from the assets path "fonts/" plus Manager.font, then shared by the
	 * title and author of every row.
	 */
	private Typeface font;
	private Animation anim;

	public BookListAdapter(ArrayList<BookListInfo> BookList, Context context) {
		super(context, R.xml.book_list_row, BookList);
		this.BookList = BookList;
		this.context = context;
		font = Typeface.createFromAsset(this.context.getAssets(), "fonts/"
				+ Manager.font);
		// A single Animation object loaded from R.anim.loading, started on the icon of every row
		// whose book is queued for download.
		anim = AnimationUtils.loadAnimation(context, R.anim.loading);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		RowItem rowItem = null;
		// A row is inflated only when the list offers no recycled view. Its fixed styling (font,
		// black title, text sizes) is set once here, and the holder is stored in the tag so later
		// binds skip findViewById.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.xml.book_list_row, parent, false);
			rowItem = new RowItem();
			rowItem.txtBookName = (TextView) convertView.findViewById(R.id.book_list_row_txtBookName);
			rowItem.txtAuthor = (TextView) convertView.findViewById(R.id.book_list_row_txtAuthor);
			rowItem.icon = (ImageView) convertView.findViewById(R.id.book_list_row_imgDownload);

			rowItem.txtBookName.setTypeface(font);		
			rowItem.txtBookName.setTextColor(Color.BLACK);		
			rowItem.txtBookName.setTextSize(getContext().getResources().getDimension(R.dimen.listViewBook_TextSize));		

			//TextSize
			rowItem.txtAuthor.setTextSize(getContext().getResources().getDimension(R.dimen.txtAuthor_TextSize));			
			//Font
			rowItem.txtAuthor.setTypeface(font);
	    	convertView.setTag(rowItem);
	    }
		else
		{
			// A recycled row still carries the colour, icon and animation of its previous book, so
			// these are reset before the new item is bound.
			rowItem = (RowItem) convertView.getTag();
			rowItem.txtBookName.setTextColor(Color.BLACK);		
			rowItem.icon.setImageResource(R.drawable.download);
			rowItem.icon.clearAnimation();
		}
		String formatString;
		BookListInfo item = BookList.get(position);
		// A count of 1 is a single-volume book: id 12 with title T gives "12. T" before digit
		// conversion.
		if(item.getCount() == 1) {
			rowItem.txtBookName.setText(TextProcessor.arabicNumbers(item.getId() + ". " + item.getTitle()));
			int bookId = item.getId();
			// Download state wins: a book queued in DownloadsMgr shows the loading animation even
			// if a copy already exists.
			if (DownloadsMgr.downloadList.contains(bookId)) {
				rowItem.icon
						.setImageResource(R.drawable.loading);
				rowItem.icon.startAnimation(anim);
			} else if (Manager.bookExist(bookId)) {
				rowItem.icon.setImageResource(R.drawable.ok);
				// When checkBookVer returns true for an installed book, the title turns red and
				// the item is flagged updatable and written back at the same position, so code
				// that reads BookList later sees the flag.
				if(Manager.checkBookVer(item.getId(), item.getVer())){
					rowItem.txtBookName.setTextColor(Color.RED);
					item.setIsUpdateable(true);
					BookList.set(position, item);
				}
			}

		}		
		else if(item.getCount() == 0) {
			// A count of 0 is one volume of a set. VolumeString is formatted with the volume
			// number using English digits, all whitespace is stripped, and the result is appended
			// after a space.
			formatString = String.format(Locale.ENGLISH, context.getString(R.string.VolumeString), item.getVolume()).replaceAll("\\s*", "");
			rowItem.txtBookName.setText(TextProcessor.arabicNumbers(item.getId() + ". " + item.getTitle() + " " + formatString));   
			int bookId = item.getId();
			if (DownloadsMgr.downloadList.contains(bookId)) {
				rowItem.icon
						.setImageResource(R.drawable.loading);
				rowItem.icon.startAnimation(anim);
			} else if (Manager.bookExist(bookId)) {
				rowItem.icon.setImageResource(R.drawable.ok);
				if(Manager.checkBookVer(item.getId(), item.getVer())){
					rowItem.txtBookName.setTextColor(Color.RED);
					item.setIsUpdateable(true);
					BookList.set(position, item);
				}
			}
		}
		else
		{
			// Any other count is a group header: VolumesCount is formatted with the count and
			// appended directly to the title. The icon is cleared because a group has no download
			// state of its own.
			formatString = String.format(Locale.ENGLISH, getContext().getString(R.string.VolumesCount), item.getCount());
			rowItem.txtBookName.setText(TextProcessor.arabicNumbers(item.getId() + ". " + item.getTitle() + formatString));    
			rowItem.icon.setImageBitmap(null);
		}		
		rowItem.txtAuthor.setText( item.getAuthor());
		// The view id becomes the book id, so a click listener can recover the book from the
		// clicked view itself.
		convertView.setId(item.getId());
		return convertView;
	}

	/**
	 * Holder cached in each row's tag, so a recycled row's child views are reached without looking
	 * them up again.
	 */
	private class RowItem
	{
		public TextView txtBookName = null;
		public TextView txtAuthor = null;
		public ImageView icon = null;
	}
	
}
