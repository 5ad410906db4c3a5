/*
 * Lists the records that ByteStringDecoder.queryBooks returns for one author and title taken from
 * the launching intent. onCreate loads the custom typeface and a Handler first. initViews then
 * builds the condition, queries and fills the ListView through BookListAdapter, and item, home and
 * title clicks are wired afterwards. Listener classes reach private state through the static
 * getters, and call showProgress or openBookTOC to show a 0–100 progress dialog or open BookTOC
 * for a chosen book. The options menu matches the search screen's, with its own exit and
 * search-type listeners.
 */
package braneTor.braneTorBooks.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.braneTor.braneTorBooks.R;

import unnamed.BookItemClickListener;
import unnamed.BookListAdapter;
import unnamed.ByteStringDecoder;
import unnamed.DownloadQueue;
import unnamed.FormatUtil;
import unnamed.ProgressCancelListener;
import unnamed.SubBookListExitListener;
import unnamed.SubBookListHomeButtonListener;
import unnamed.SubBookListHomeClickListener;
import unnamed.SubBookListTitleClickListener;
import unnamed.SubBookListTypeDialogListener;

// Displays all subbooks of a specified book
public class SubBookList extends Activity {
	private ListView bookListView;
	/**
	 * List returned by queryBooks. It is handed to the adapter and, through getBooks, to other
	 * classes.
	 */
	private ArrayList books;
	private TextView titleView;
	private ImageButton homeButton;

	private ProgressDialog progressDialog;

	/**
	 * Created in onCreate on the UI thread; exposed through getHandler so other code can post work
	 * back to that thread.
	 */
	private Handler handler;

	private Context context = this;

	private Typeface typeface;

	/** Initializes UI elements. */
	private void initViews() {
		ImageView imgiShia = (ImageView) this.findViewById(R.id.SBLimgiShia);
		imgiShia.setOnClickListener(new SubBookListHomeClickListener(this));

		bookListView = (ListView) findViewById(R.id.SBLlistViewBook);
		titleView = (TextView) findViewById(R.id.SBLtxtTitle);
		// Relies on onCreate having created typeface before calling initViews.
		titleView.setTypeface(typeface);
		
		// Get intent and its data
		Bundle b = getIntent().getExtras();

		// An absent extra becomes the text "null" through String.valueOf below rather than
		// throwing. A value such as a'b ends up as author='a''b'.
		String bookTitle = b.getString("bookTitle");
		String bookAuthor = b.getString("bookAuthor");

		// Prepare query; single quotes are doubled to keep them inside the SQL literals
		String cond = "author='" + String.valueOf(bookAuthor).replace("'", "''")
				+ "' AND title='" + String.valueOf(bookTitle).replace("'", "''") + "'";

		// Set Title
		titleView.setText(bookTitle);

		// Query db an load data
		books = ByteStringDecoder.queryBooks(cond);

		// queryBooks returns its result directly, so the list is filled during onCreate before the
		// screen is first shown.
		BookListAdapter adapter = new BookListAdapter(books, this.context);

		// Set Adapter
		bookListView.setAdapter(adapter);
	}

	/** Sets item on click listener */
	private void setItemClickListener() {
		bookListView.setOnItemClickListener(new BookItemClickListener(this));
	}

	/** Initializes home button */
	private void initHomeButton() {
		homeButton = (ImageButton) this.findViewById(R.id.SBLimgBtnHome);
		homeButton.setOnClickListener(new SubBookListHomeButtonListener(this));
		// The title text gets its own click listener. titleView is assigned in initViews, which
		// must run first.
		titleView.setOnClickListener(new SubBookListTitleClickListener(this));
	}

	/** Shows progress dialog */
	private void showProgress(String msg) {
		// Each call builds a new dialog and overwrites the field, so getProgressDialog returns the
		// most recent one.
		progressDialog = new ProgressDialog(this.context);
		progressDialog.setMessage(msg);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setButton(getString(R.string.Cancel),
				new ProgressCancelListener(this));
		// Back does not dismiss it; only the Cancel button, handled by ProgressCancelListener,
		// does. A max of 100 lets progress be reported as a percentage.
		progressDialog.setCancelable(false);
		progressDialog.setMax(100);
		progressDialog.show();
	}

	/**
	 * Opens activity to show book TOC.
	 * 
	 * @param topBookName
	 *            Name of topbook
	 * @param bookID
	 *            ID of the book to load TOC
	 */
	private void openBookTOC(String topBookName, int bookID) {
		Intent intent = new Intent(this.context, BookTOC.class);
		intent.putExtra("bookTitle", topBookName);
		// bookID goes as an int extra; the title passed is the top book's name.
		intent.putExtra("bookID", bookID);
		startActivity(intent);
	}

	/**
	 * @return the context
	 */
	public static Context getContext(SubBookList activity) {
		return activity.context;
	}

	public static void showProgress(SubBookList activity, String msg) {
		activity.showProgress(msg);
	}

	public static void openBookTOC(SubBookList activity, String topBookName,
			int bookID) {
		activity.openBookTOC(topBookName, bookID);
	}

	public static ArrayList getBooks(SubBookList activity) {
		return activity.books;
	}

	public static Handler getHandler(SubBookList activity) {
		return activity.handler;
	}

	public static ProgressDialog getProgressDialog(SubBookList activity) {
		return activity.progressDialog;
	}

	public static ListView getBookListView(SubBookList activity) {
		return activity.bookListView;
	}

	/** Loads xml layout and initializes required data */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sub_book_list);

		// Loaded from assets/fonts using ByteStringDecoder.fontName. It and the Handler are set up
		// before initViews, which applies the typeface.
		this.typeface = Typeface.createFromAsset(getAssets(),
				"fonts/" + ByteStringDecoder.fontName);
		handler = new Handler();

		initViews();
		setItemClickListener();
		initHomeButton();
	}

	/** Inflates the main menu */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);

		return true;
	}

	/** Handles click on menu items */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.MLibrary:
			intent = new Intent(context, BookList.class);
			intent.putExtra("CatCode", "0=0");
			intent.putExtra("CatTitle", context
					.getString(R.string.BookList));
			startActivity(intent);
			break;
		case R.id.MBookmarks:
			startActivity(new Intent(context, Bookmarks.class));
			break;
		case R.id.MSetting:
			startActivityForResult(new Intent(context, Settings.class), 0);
			break;
		case R.id.MHelp:
			intent = new Intent(context, Help.class);
			intent.putExtra("Mode", 1);
			startActivity(intent);
			break;
		case R.id.MSync:
			startActivity(new Intent(context, Sync.class));
			break;
		case R.id.MExit:
			// Same confirm-or-finish exit as the search screen, but confirmation goes to
			// SubBookListExitListener.
			if (DownloadQueue.items.size() > 0)
				new AlertDialog.Builder(SubBookList.this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(
								String
										.format(
												getString(R.string.ConfirmExitClearDownloadingList),
												FormatUtil
														.formatNumber(DownloadQueue.items
																.size())))
						.setPositiveButton(getString(R.string.Exit),
								new SubBookListExitListener(SubBookList.this))
						.setNegativeButton(getString(R.string.Cancel), null).show();
			else
				finish();
			break;
		case R.id.MSearch:
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setItems(new String[] { getString(R.string.BookSearch),
					getString(R.string.FullTextSearch) },
					new SubBookListTypeDialogListener(this));
			builder.show();
			break;
		}
		// There is no default branch, and unmatched items still return true.
		return true;
	}

	/** Restarts this screen when Settings reports a changed interface language. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Restarting with getIntent() keeps the bookTitle and bookAuthor extras, so the same list
		// is rebuilt after a language change in Settings.
		if (resultCode == RESULT_OK) {
			finish();
			startActivity(getIntent());
		}
	}

}
