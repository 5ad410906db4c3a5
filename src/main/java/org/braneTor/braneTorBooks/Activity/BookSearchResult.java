/*
 * Shows an online search's hits inside one book and opens the chosen page. onCreate reads the
 * extras, shows the wait dialog and calls OnlineSearchManager.searchInBook. Its onFinish fills
 * pagesNo from the result map and sets the adapter. A row click looks up pagesNo by position.
 * openPage then either starts BookPage directly or first runs DownloadsMgr.downloadBook on a
 * worker thread behind a progress dialog, and opens the page only if the book is readable
 * afterwards.
 */
package org.braneTor.braneTorBooks.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.braneTor.braneTorBooks.Activity.BookPage.BookPage;
import org.braneTor.braneTorBooks.Managers.OnlineSearch.ListAdapters.SearchInBookResultAdapter;
import org.braneTor.braneTorBooks.Managers.OnlineSearch.OnlineSearchManager;
import org.braneTor.braneTorBooks.Managers.OnlineSearch.OnlineSearchManager.HighLevelActionListener.StatusDesc;
import org.braneTor.braneTorBooks.Managers.OnlineSearch.SearchResultItem;
import org.braneTor.braneTorBooks.R;
import org.braneTor.braneTorBooks.Util.DownloadsMgr;
import org.braneTor.braneTorBooks.Util.Functions;
import org.braneTor.braneTorBooks.Util.Manager;

/**
 * The online search's hits in one book ("SearchText", "BookNo", "Count"): a row per page with its
 * text. A row opens that page, downloading the book first when it is missing or outdated.
 */
public class BookSearchResult extends Activity
{
	/**
	 * Both come from the intent and are reused for the title, the download and the BookPage
	 * intent.
	 */
	private int bookNo;
	private String searchText;
	/** The page numbers of the rows, in the order SearchInBookResultAdapter lists them. */
	private final ArrayList<String> pagesNo = new ArrayList<String>();
	/**
	 * Created on the UI thread. downloadBook posts dialog progress through it, and openPage posts
	 * the finishing step through it.
	 */
	private final Handler handler = new Handler();
	private ProgressDialog pDialogDownload;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_search_result);

		Bundle extras = getIntent().getExtras();
		searchText = extras.getString("SearchText");
		bookNo = extras.getInt("BookNo");

		TextView txtTitle = (TextView) findViewById(R.id.BSRtxtTitle);
		txtTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + Manager.font));
		txtTitle.setText(Manager.getBookTitle(bookNo));
		((ImageButton) findViewById(R.id.BSRimgBtnHome)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		final ListView list = (ListView) findViewById(R.id.BSRlistView);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openPage(pagesNo.get(position));
			}
		});

		Manager.showWaiting(this);
		OnlineSearchManager.searchInBook(this, searchText, extras.getInt("Count"), 0, 0, String.valueOf(bookNo),
				new OnlineSearchManager.OnGetSearchInBookResultListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onFinish(boolean isSuccess, StatusDesc statsuDescribe, SearchResultItem searchResultItem) {
						// The wait dialog is hidden before the checks so it also closes on
						// failure.
						Manager.hideWaiting();
						if (!isSuccess || searchResultItem == null || searchResultItem.getResultItems() == null) {
							Manager.showMsg(BookSearchResult.this, R.string.unsuccess);
							return;
						}
						HashMap<String, HashMap<String, String>> items = searchResultItem.getResultItems();
						// Each inner map's keys are taken as page numbers, in the HashMap's
						// iteration order.
						for (HashMap<String, String> item : items.values())
							pagesNo.addAll(item.keySet());
						list.setAdapter(new SearchInBookResultAdapter(BookSearchResult.this, items));
					}
				});
	}

	private void openPage(final String pageNo)
	{
		// The book opens at once only when its file reads correctly and the list has no newer
		// version; a missing, unreadable or outdated book is downloaded again first.
		if (Functions.isBookExistAndNotCorrupt(bookNo) && !Functions.isBookUpdatable(bookNo)) {
			runActivity(pageNo);
			return;
		}
		pDialogDownload = new ProgressDialog(this);
		pDialogDownload.setMessage(getString(R.string.DownloadingBookWait) + " (" + Manager.getBookTitle(bookNo) + ")");
		pDialogDownload.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pDialogDownload.setButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel only clears the flag. downloadBook's progress callback returns it, which
				// stops the copy, and the posted runnable then dismisses the dialog.
				Functions.downloadState = false;
			}
		});
		// The dialog can't be dismissed by Back while the worker thread still updates it.
		pDialogDownload.setCancelable(false);
		// 100 matches the percent that downloadBook reports.
		pDialogDownload.setMax(100);
		pDialogDownload.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				DownloadsMgr.downloadBook(BookSearchResult.this, bookNo, pDialogDownload, handler);
				handler.post(new Runnable() {
					@Override
					public void run() {
						pDialogDownload.dismiss();
						// The file is checked again rather than trusting downloadBook's result.
						// After a failure or cancel nothing opens and no message is shown.
						if (Functions.isBookExistAndNotCorrupt(bookNo)) {
							// The book is now present, so it is dropped from the Sync queue.
							DownloadsMgr.deleteBookFromDownloadList(bookNo);
							runActivity(pageNo);
						}
					}
				});
			}
		}).start();
	}

	private void runActivity(String pageNo)
	{
		Intent intent = new Intent(this, BookPage.class);
		intent.putExtra("BookId", bookNo);
		// getPageId returns "0" when no page has that number, so such a row opens the book-info
		// page.
		intent.putExtra("PageId", Integer.parseInt(Manager.getPageId(pageNo, bookNo)));
		intent.putExtra("BookTitle", Manager.getBookTitle(bookNo));
		intent.putExtra("Search", searchText);
		startActivity(intent);
	}
}
