/*
 * Runs an Android screen that lists books, filters them with toggle buttons and a search box, and
 * swaps the list for a download report panel. onCreate sets the layout, stores a main-thread
 * Handler in a static field and starts a BooksLoader on a background thread. The static forwarding
 * methods take a Sync instance so listener and task classes can reach its private fields and
 * methods; initViews must run before bindListeners, because bindListeners uses the toggles and
 * buttons that initViews finds. refreshList and showDownloads rebuild the adapter and result count
 * from queryBooks, and several parts read or write static DownloadQueue state (queuedIds, paused,
 * progressHandler).
 */
package braneTor.braneTorBooks.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;

import org.braneTor.braneTorBooks.R;

import unnamed.BooksLoader;
import unnamed.ListItemClickListener;
import unnamed.SelectAllListener;
import unnamed.ActionClickListener;
import unnamed.SearchTask;
import unnamed.CancelClearListener;
import unnamed.ConfirmClearListener;
import unnamed.DialogOkListener;
import unnamed.DialogCancelListener;
import unnamed.CancelAllListener;
import unnamed.ReportViews;
import unnamed.TitleClickListener;
import unnamed.FormatUtil;
import unnamed.LogoClickListener;
import unnamed.SearchEditorListener;
import unnamed.SearchClickListener;
import unnamed.NotFreeCheckedListener;
import unnamed.UpdateCheckedListener;
import unnamed.DownloadingCheckedListener;
import unnamed.DownloadedCheckedListener;
import unnamed.BookNameAdapter;
import unnamed.BookAdapter;
import unnamed.BookItem;
import unnamed.DownloadQueue;
import unnamed.ByteStringDecoder;

public class Sync extends Activity {

	private Context context = this;
	private boolean loaded = false;

	/**
	 * Static, so each onCreate replaces it with a Handler made on the main thread; posts through
	 * getUiHandler run on that thread for whichever instance created it last.
	 */
	private static Handler uiHandler;

	/**
	 * Each of these static helpers only reads, writes or forwards to the given instance; none of
	 * them checks for null.
	 */
	public static Context getContext(Sync sync) {
		return sync.context;
	}

	public static Handler getUiHandler() {
		return uiHandler;
	}

	public static void showDialog(Sync sync, String message) {
		sync.showDialog(message);
	}

	public static void startSearch(Sync sync, String serverBookIds,
			boolean justCount) {
		sync.startSearch(serverBookIds, justCount);
	}

	/**
	 * Replaces only the list reference; bookListView keeps its current adapter until refreshList
	 * or showDownloads sets a new one.
	 */
	public static void setBooks(Sync sync, ArrayList<BookItem> results) {
		sync.books = results;
	}

	public static void refreshList(Sync sync, boolean justCount) {
		sync.refreshList(justCount);
	}

	public static EditText getSearchInput(Sync sync) {
		return sync.searchInput;
	}

	public static TextView getResultCount(Sync sync) {
		return sync.resultCountView;
	}

	public static ArrayList<BookItem> getBooks(Sync sync) {
		return sync.books;
	}

	public static boolean isLoaded(Sync sync) {
		return sync.loaded;
	}

	public static boolean isVisible(Sync sync) {
		return sync.visible;
	}

	public static void setBookIds(Sync sync, String bookIds) {
		sync.bookIds = bookIds;
	}

	public static String getBookIds(Sync sync) {
		return sync.bookIds;
	}

	/**
	 * Until this runs, the view fields are null; calling bindListeners, refreshList or showReport
	 * first throws a NullPointerException.
	 */
	public static void initViews(Sync sync) {
		sync.initViews();
	}

	public static void bindListeners(Sync sync) {
		sync.bindListeners();
	}

	/**
	 * Forwards to showDownloads, which lists queued downloads, not the filtered catalogue.
	 */
	public static void reloadDownloads(Sync sync, boolean justCount) {
		sync.showDownloads(justCount);
	}

	public static void setLoaded(Sync sync, boolean loaded) {
		sync.loaded = loaded;
	}

	public static void confirmClearList(Sync sync) {
		sync.confirmClearList();
	}

	public static void showReport(Sync sync, boolean stat) {
		sync.showReport(stat);
	}

	public static ListView getBookList(Sync sync) {
		return sync.bookListView;
	}

	public static Button getActionButton(Sync sync) {
		return sync.actionButton;
	}

	// Controls
	private ListView bookListView;
	private TextView resultCountView;
	public ToggleButton notFreeToggle;
	public ToggleButton updateToggle;
	public ToggleButton downloadingToggle;
	public ToggleButton downloadedToggle;
	private ImageButton searchButton;
	private Button actionButton;
	private Button selectAllButton;
	private ArrayList<BookItem> books;
	private String bookIds;
	private EditText searchInput;
	private Typeface typeface;
	private Menu menu;
	private View reportView = null;
	/**
	 * True between onStart/onResume and onPause/onStop, so it reads false while the screen is
	 * paused even if still partly visible.
	 */
	private boolean visible = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync);

		// Retrieve handler to main thread
		uiHandler = new Handler();

		// load books in the background
		loadBooks();
	}

	/**
	 * onCreate does not call initViews, so every view field stays null until initViews is reached
	 * through its static wrapper.
	 */
	private void loadBooks() {
		Thread loaderThread = new Thread(new BooksLoader(this));
		loaderThread.start();
	}

	private void initViews() {

		// One Typeface is loaded from assets/fonts and applied to each text control; if that asset
		// is absent, createFromAsset fails and view setup stops here.
		typeface = Typeface.createFromAsset(getAssets(), "fonts/"
				+ ByteStringDecoder.fontName);

		// refreshList appends this string straight after "Books.Id IN ", so it must carry its own
		// parentheses, e.g. "(3,7)" gives "Books.Id IN (3,7)".
		bookIds = ByteStringDecoder.getBookIds();

		bookListView = (ListView) findViewById(R.id.SylistViewBook);
		resultCountView = (TextView) findViewById(R.id.SytxtResultCount);
		resultCountView.setTypeface(typeface);
		notFreeToggle = (ToggleButton) findViewById(R.id.SytglnotFree);
		notFreeToggle.setTypeface(typeface);
		updateToggle = (ToggleButton) findViewById(R.id.SytglUpdate);
		updateToggle.setTypeface(typeface);
		downloadingToggle = (ToggleButton) findViewById(R.id.SytglDownloading);
		downloadingToggle.setTypeface(typeface);
		downloadedToggle = (ToggleButton) findViewById(R.id.SytglDownloaded);
		downloadedToggle.setTypeface(typeface);
		actionButton = (Button) findViewById(R.id.SybtnAction);
		actionButton.setTypeface(typeface);
		selectAllButton = (Button) findViewById(R.id.SyBtnSelectAll);
		// Must be set before bindReportViews below, which looks up its children inside this view.
		reportView = findViewById(R.id.DL_report);

		TextView txtTitle = (TextView) findViewById(R.id.SytxtTitle);
		txtTitle.setTypeface(typeface);
		txtTitle.setOnClickListener(new TitleClickListener(this));
		ImageView imgiShia = (ImageView) findViewById(R.id.SyimgiShia);
		imgiShia.setOnClickListener(new LogoClickListener(this));

		selectAllButton.setVisibility(View.VISIBLE);
		actionButton.setVisibility(View.VISIBLE);

		// inflate header for the book list here
		ViewGroup header = (ViewGroup) getLayoutInflater().inflate(
				R.layout.header, bookListView, false);
		// The header is not selectable and sits at list position 0, so positions handed to item
		// click listeners count it before the first book.
		bookListView.addHeaderView(header, null, false);

		searchInput = (EditText) findViewById(R.id.HedtSearch);
		searchInput.setTypeface(typeface);
		searchInput.setOnEditorActionListener(new SearchEditorListener(this));

		searchButton = (ImageButton) findViewById(R.id.HimgBtnSearch);
		searchButton.setOnClickListener(new SearchClickListener(this));

		bindReportViews();
	}

	private void bindListeners() {
		// Update list
		notFreeToggle.setOnCheckedChangeListener(new NotFreeCheckedListener(
				this));
		updateToggle.setOnCheckedChangeListener(new UpdateCheckedListener(this));
		downloadingToggle
				.setOnCheckedChangeListener(new DownloadingCheckedListener(this));
		downloadedToggle
				.setOnCheckedChangeListener(new DownloadedCheckedListener(this));
		// The listener is bound first, so this check reaches NotFreeCheckedListener if the toggle
		// was unchecked; disabling it then keeps the user from turning the filter off.
		notFreeToggle.setChecked(true);
		notFreeToggle.setEnabled(false);

		// Toggle selection on book clicks
		bookListView.setOnItemClickListener(new ListItemClickListener(this));

		// Select All
		Button btnSelectAll = (Button) findViewById(R.id.SyBtnSelectAll);
		// Looks up the same view already held in selectAllButton.
		btnSelectAll.setOnClickListener(new SelectAllListener(this));

		// actionButton
		actionButton.setOnClickListener(new ActionClickListener(this));
	}

	private void bindReportViews() {
		// Publishes a FormatUtil over these report views as the static
		// DownloadQueue.progressHandler, so download progress goes to the views of the screen that
		// ran this last.
		ProgressBar prog_progressbar = (ProgressBar) reportView
				.findViewById(R.id.progressbar);

		TextView prog_status = (TextView) reportView.findViewById(R.id.status);
		TextView prog_bookName = (TextView) reportView
				.findViewById(R.id.bookName);
		TextView prog_report = (TextView) reportView.findViewById(R.id.report);
		Button btn_cancelAll = (Button) reportView
				.findViewById(R.id.btn_cancelAll);

		prog_status.setTypeface(typeface);
		prog_bookName.setTypeface(typeface);
		prog_report.setTypeface(typeface);
		btn_cancelAll.setTypeface(typeface);

		btn_cancelAll.setOnClickListener(new CancelAllListener(this));

		prog_progressbar.setVisibility(View.VISIBLE);

		ReportViews repViews = new ReportViews(this, prog_status,
				prog_progressbar, prog_bookName, prog_report);
		DownloadQueue.progressHandler = new FormatUtil(this, repViews);
	}

	private void startSearch(String serverBookIds, boolean justCount) {
		// The progress indicator is shown and the query text read here on the calling thread;
		// SearchTask then gets the text as a plain string instead of touching the EditText.
		ByteStringDecoder.showProgress(context);

		final String query = searchInput.getText().toString();

		Thread searcherThread = new Thread(new SearchTask(this, serverBookIds,
				justCount, query));
		searcherThread.start();
	}

	private void showDialog(String message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(ByteStringDecoder.createMessageView(context, message));
		builder.setPositiveButton(getString(R.string.OK),
				new DialogOkListener(this));
		builder.setOnCancelListener(new DialogCancelListener(this));

		builder.show();
	}

	private void refreshList(boolean justCount) {

		// Runs queryBooks on the calling thread and then touches views, so it must run on the UI
		// thread.
		String whereQ = "Books.Id IN " + bookIds;
		String query = searchInput.getText().toString();

		final ArrayList<BookItem> results = ByteStringDecoder.queryBooks(
				whereQ, justCount, query);

		// A fresh list keeps only books for which shouldShowBook(id, version) is true; e.g. 5
		// query results with 2 rejected leave 3 books, and the count text is built from 3.
		books = new ArrayList<BookItem>();
		for (BookItem book : results) {
			boolean shown = ByteStringDecoder.shouldShowBook(book.getId(),
					book.getVersion());
			if (shown) {
				books.add(book);
			}
		}

		bookListView.setAdapter(new BookAdapter(books, context, true));

		String count = FormatUtil.formatCount(books
				.size());
		String ResultCount = String.format(
				context.getString(R.string.ResultCount), count);
		resultCountView.setText(ResultCount);
	}

	private void showDownloads(boolean justCount) {

		/* Build the id list from the download queue */
		String whereQ = "";
		// The first pass sees whereQ still holding the empty literal and adds no comma; e.g.
		// queued ids 4 and 9 give "4,9", then "Books.Id IN (4,9)". An empty queue gives "Books.Id
		// IN ()".
		for (Integer id : DownloadQueue.queuedIds) {
			whereQ += (whereQ == "" ? "" : ",") + id;
		}
		whereQ = "Books.Id IN (" + whereQ + ")";
		String query = searchInput.getText().toString();

		// Unlike refreshList, results are not passed through shouldShowBook, and a BookNameAdapter
		// with a simple one-line row is used.
		books = ByteStringDecoder.queryBooks(whereQ, justCount, query);
		bookListView.setAdapter(new BookNameAdapter(context,
				android.R.layout.simple_list_item_1, R.id.SBLtxtTitle, books));

		String count = FormatUtil.formatCount(books
				.size());
		String ResultCount = String.format(
				context.getString(R.string.ResultCount), count);
		resultCountView.setText(ResultCount);
	}

	/**
	 * true hides the list and its buttons and shows the report; inside it the loader shows only
	 * while the queue holds ids, otherwise the nothing-to-download label.
	 */
	private void showReport(boolean stat) {
		if (!stat) {
			bookListView.setVisibility(View.VISIBLE);
			actionButton.setVisibility(View.VISIBLE);
			selectAllButton.setVisibility(View.VISIBLE);
			reportView.setVisibility(View.GONE);
		} else {
			bookListView.setVisibility(View.GONE);
			actionButton.setVisibility(View.GONE);
			selectAllButton.setVisibility(View.GONE);
			reportView.setVisibility(View.VISIBLE);

			if (DownloadQueue.queuedIds.size() > 0) {
				reportView.findViewById(R.id.loader).setVisibility(View.VISIBLE);
				reportView.findViewById(R.id.nothingToDl).setVisibility(View.GONE);
			} else {
				reportView.findViewById(R.id.loader).setVisibility(View.GONE);
				View nothingToDl = reportView.findViewById(R.id.nothingToDl);
				nothingToDl.setVisibility(View.VISIBLE);
				TextView title = (TextView) nothingToDl.findViewById(R.id.lbl);
				title.setTypeface(typeface);
			}
		}
	}

	/**
	 * Needs menu from onCreateOptionsMenu; called earlier it throws. While paused the item offers
	 * Resume, otherwise Pause.
	 */
	private void updatePauseMenu() {
		MenuItem item = menu.findItem(R.id.mnuPauseResume);
		item.setIcon(DownloadQueue.paused ? R.drawable.ic_menu_resume
				: R.drawable.ic_menu_pause);
		item.setTitle(getString(DownloadQueue.paused ? R.string.Resume
				: R.string.Pause));
	}

	/**
	 * With an empty queue nothing happens; otherwise the queue is paused before the dialog opens,
	 * and the dialog's listeners decide what follows. The pause menu item is not refreshed here.
	 */
	private void confirmClearList() {
		if (DownloadQueue.queuedIds.size() > 0) {
			DownloadQueue.paused = true;
			final AlertDialog.Builder builder = new AlertDialog.Builder(
					context);
			builder.setMessage(getString(R.string.ConfirmClearDownloadsList));
			builder.setNegativeButton(getString(R.string.Cancel),
					new CancelClearListener(this));
			builder.setPositiveButton(getString(R.string.Yes),
					new ConfirmClearListener(this));
			builder.show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Kept so updatePauseMenu can find the pause item after later toggles.
		this.menu = menu;
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.downloads_menu, menu);
		updatePauseMenu();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {

		// Returning false keeps the options menu closed unless the downloading filter is on; the
		// toggle must already exist from initViews.
		if (!downloadingToggle.isChecked())
			return false;
		return super.onMenuOpened(featureId, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.mnuClearList:
			confirmClearList();
			break;

		case R.id.mnuPauseResume:
			// The icon and title are refreshed right after flipping, so they always match
			// DownloadQueue.paused.
			DownloadQueue.togglePause();
			updatePauseMenu();
			break;

		default:
			break;
		}

		// Handled items still go to the superclass, whose result is returned.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		visible = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		visible = true;
		super.onResume();
	}

	@Override
	protected void onStart() {
		visible = true;
		super.onStart();
	}

	@Override
	protected void onStop() {
		visible = false;
		super.onStop();
	}

}
