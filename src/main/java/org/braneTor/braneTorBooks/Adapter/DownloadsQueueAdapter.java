/*
 * Displays the download queue: each BookListInfo becomes a row with the book title, author and a
 * progress bar. A parallel progresses list holds the last known progress for each position, and
 * every entry starts at 0. getView links the row of DownloadsMgr.currentBookNo to
 * DownloadsMgr.progressBar so the download manager can move that bar. When a linked bar's row is
 * rebound to another book, getView drops the link and restores that position's saved progress.
 */
package org.braneTor.braneTorBooks.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.braneTor.braneTorBooks.R;
import org.braneTor.braneTorBooks.Util.BookListInfo;
import org.braneTor.braneTorBooks.Util.Data;
import org.braneTor.braneTorBooks.Util.DownloadsMgr;
import org.braneTor.braneTorBooks.Util.Manager;
import org.braneTor.braneTorBooks.Util.TextProcessor;

public class DownloadsQueueAdapter extends ArrayAdapter<BookListInfo> {

	private Context context;
	private Typeface font;
	private ArrayList<BookListInfo> downloadList;
	/**
	 * Indexed by position in downloadList and filled with one zero per book in the constructor, so
	 * its size matches the list as it was at construction.
	 */
	private ArrayList<Integer> progresses = new ArrayList<Integer>();
	/**
	 * Fetched once in the constructor and reused for every inflation.
	 */
	private LayoutInflater inflater = null;
	
	public DownloadsQueueAdapter(Context context, int resource, int textViewResourceId, ArrayList<BookListInfo> downloadList) {
		super(context, resource, textViewResourceId, downloadList);
		this.downloadList = downloadList;
		for(BookListInfo item : downloadList)
			progresses.add(0);
		this.context = context;
		font = Typeface.createFromAsset(this.context.getAssets(), "fonts/" + Manager.font); 
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RowItem rowItem = null;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.xml.download_list_row, parent, false);
			rowItem = new RowItem();
			rowItem.txtBookName = (TextView) convertView.findViewById(R.id.book_list_row_txtBookName);
			rowItem.txtAuthor = (TextView) convertView.findViewById(R.id.book_list_row_txtAuthor);
			rowItem.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);
			//Typeface
			rowItem.txtBookName.setTypeface(font);
			rowItem.txtAuthor.setTypeface(font);

			convertView.setTag(rowItem);
	    }
		else
			rowItem = (RowItem) convertView.getTag();
		
		// The title and author are looked up from Manager and Data by id rather than read from the
		// list item.
		Integer bookId = downloadList.get(position).getId();
		rowItem.txtBookName.setText(TextProcessor.arabicNumbers(bookId) + ". " + Manager.getBookTitle(bookId));
		rowItem.txtAuthor.setText(Data.getBookAuthor(bookId));
		// The row of the book being downloaded hands its ProgressBar to DownloadsMgr, which drives
		// it until the row is reused for another book. The current progress is copied into
		// progresses at that moment.
		if (bookId == DownloadsMgr.currentBookNo) {
			DownloadsMgr.progressBar = rowItem.progressBar;
			DownloadsMgr.progressBar.setProgress(DownloadsMgr.currentBookProgress);
			progresses.set(position, DownloadsMgr.currentBookProgress);
		}else {
			// Clearing the shared reference means DownloadsMgr no longer holds a bar that now
			// shows another book.
			if (DownloadsMgr.progressBar == rowItem.progressBar)
				DownloadsMgr.progressBar = null;
			// Other books show the progress last saved for their position, which is 0 until their
			// row has been bound as the current download.
			rowItem.progressBar.setProgress(progresses.get(position));
		}
		
		return convertView;
	}

	private class RowItem
	{
		public TextView txtBookName = null;
		public TextView txtAuthor = null;
		public ProgressBar progressBar = null;
	}

}
