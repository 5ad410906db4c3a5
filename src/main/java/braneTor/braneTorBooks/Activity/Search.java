/*
 * Search screen: eight text fields collect book criteria, and a condition string from them is
 * turned into a BookList launch. onCreate inflates the layout, then assigns the views, attaches
 * the Go listener and hooks every field's keyboard action. Static wrappers and getters let
 * listener classes that are handed this activity reach its private fields and call openBookList.
 * The options menu moves to other screens or exits. A RESULT_OK from Settings restarts this
 * activity so it reloads.
 */
package braneTor.braneTorBooks.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.braneTor.braneTorBooks.R;

import unnamed.DownloadQueue;
import unnamed.FormatUtil;
import unnamed.SearchGoClickListener;
import unnamed.SearchHomeClickListener;
import unnamed.SearchTypeDialogListener;
import unnamed.ExitConfirmListener;

/**
 * This class provides user interface for search screen.
 */
public class Search extends Activity implements TextView.OnEditorActionListener {

	private EditText authorEdit;
	private EditText idEdit;
	private EditText titleEdit;
	private EditText subjectEdit;
	private EditText deathEdit;
	private EditText researcherEdit;
	private EditText editionEdit;
	private EditText publishedDateEdit;
	private Button goButton;

	/**
	 * Holds this activity as a Context for intents, strings and dialogs, and is handed to listener
	 * classes through getContext.
	 */
	private Context context = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search);
		// initViews must run first, because initGoButton and setOnEditorActionListener dereference
		// the fields it assigns and would throw NullPointerException before it.
		initViews();
		initGoButton();
		setOnEditorActionListener();

	}

	/** Initialize submission UI elements. */
	private void initViews() {
		// The logo image acts as a home link through SearchHomeClickListener.
		ImageView imgiShia = (ImageView) this.findViewById(R.id.SimgiShia);
		imgiShia.setOnClickListener(new SearchHomeClickListener(this));

		authorEdit = (EditText) this.findViewById(R.id.SedtAuthor);
		idEdit = (EditText) this.findViewById(R.id.SedtID);
		titleEdit = (EditText) this.findViewById(R.id.SedtTitle);
		subjectEdit = (EditText) this.findViewById(R.id.SedtSub);
		deathEdit = (EditText) this.findViewById(R.id.SedtDeath);
		researcherEdit = (EditText) this.findViewById(R.id.SedtResearcher);
		editionEdit = (EditText) this.findViewById(R.id.SedtEdition);
		publishedDateEdit = (EditText) this
				.findViewById(R.id.SedtDateOfPublished);

		goButton = (Button) this.findViewById(R.id.SbtnGo);
	}

	/** Intiailizes go button elements. */
	private void initGoButton() {
		goButton.setOnClickListener(new SearchGoClickListener(this));
	}

	/** Opens book list screen for a specified condition */
	private void openBookList(String cond) {
		Intent intent = new Intent(context, BookList.class);
		intent.putExtra("CatCode", cond);
		intent.putExtra("CatTitle", context
				.getString(R.string.BookList));
		// Mode is put as a String here, unlike the int Mode sent to Help below, so it has to be
		// read back with getStringExtra.
		intent.putExtra("Mode", "2");

		startActivity(intent);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);

		return true;
	}

	/** Handles clicks on menu items */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.MLibrary:
			intent = new Intent(context, BookList.class);
			// "0=0" is a condition that holds for every row, so the library opens without a
			// category filter.
			intent.putExtra("CatCode", "0=0");
			intent.putExtra("CatTitle", context
					.getString(R.string.BookList));
			startActivity(intent);
			break;
		case R.id.MBookmarks:
			startActivity(new Intent(context, Bookmarks.class));
			break;
		case R.id.MSetting:
			// Started for a result so that onActivityResult hears when Settings changed the
			// interface language.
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
			// With downloads still queued, exit asks first and puts the formatted queue size, for
			// example 3, into the confirmation text. Cancel has no listener and only dismisses the
			// dialog. With an empty queue the activity finishes at once.
			if (DownloadQueue.items.size() > 0)
				new AlertDialog.Builder(Search.this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(
								String
										.format(
												getString(R.string.ConfirmExitClearDownloadingList),
												FormatUtil
														.formatNumber(DownloadQueue.items
																.size())))
						.setPositiveButton(getString(R.string.Exit),
								new ExitConfirmListener(Search.this)).setNegativeButton(
								getString(R.string.Cancel), null).show();
			else
				finish();
			break;
		case R.id.MSearch:
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// Entries sit at positions 0 (book search) and 1 (full-text search), and
			// SearchTypeDialogListener receives the chosen position.
			builder.setItems(new String[] { getString(R.string.BookSearch),
					getString(R.string.FullTextSearch) },
					new SearchTypeDialogListener(this));
			builder.show();
			break;
		default:
			break;
		}
		// Returns true for every item, unmatched ones included, so the menu event always counts as
		// handled.
		return true;
	}

	/** Restarts this screen when Settings reports a changed interface language. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked because Settings is the only screen started for a result
		// here. finish() followed by startActivity(getIntent()) rebuilds the screen with its
		// original extras.
		if (resultCode == RESULT_OK) {
			finish();
			startActivity(getIntent());
		}
	}

	/** Sets editor action listeners of the input fields */
	private void setOnEditorActionListener() {
		authorEdit.setOnEditorActionListener(this);
		idEdit.setOnEditorActionListener(this);
		titleEdit.setOnEditorActionListener(this);
		subjectEdit.setOnEditorActionListener(this);
		deathEdit.setOnEditorActionListener(this);
		researcherEdit.setOnEditorActionListener(this);
		editionEdit.setOnEditorActionListener(this);
		publishedDateEdit.setOnEditorActionListener(this);
	}

	/** Handles click on submit button of keyboard */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Hide virtual keyboard
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Runs for an action from any of the eight fields. Returning false leaves the action
		// unconsumed, so the framework still applies its default handling after the keyboard
		// hides.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

		return false;
	}

	/**
	 * Each static member simply delegates to, or reads from, the given instance.
	 */
	public static void openBookList(Search activity, String cond) {
		activity.openBookList(cond);
	}

	public static EditText getIdEdit(Search activity) {
		return activity.idEdit;
	}

	public static EditText getTitleEdit(Search activity) {
		return activity.titleEdit;
	}

	public static EditText getAuthorEdit(Search activity) {
		return activity.authorEdit;
	}

	public static EditText getSubjectEdit(Search activity) {
		return activity.subjectEdit;
	}

	public static EditText getDeathEdit(Search activity) {
		return activity.deathEdit;
	}

	public static EditText getResearcherEdit(Search activity) {
		return activity.researcherEdit;
	}

	public static EditText getEditionEdit(Search activity) {
		return activity.editionEdit;
	}

	public static EditText getPublishedDateEdit(Search activity) {
		return activity.publishedDateEdit;
	}

	/**
	 * @return the context
	 */
	public static Context getContext(Search activity) {
		return activity.context;
	}
}
