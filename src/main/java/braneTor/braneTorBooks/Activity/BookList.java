/*
 * Shows the book list screen: a list with a search header, three language toggles whose checked
 * state is restored from shared preferences, and an options menu that opens the other screens.
 * onCreate loads resources first, because the typeface built from ByteStringDecoder.Font is
 * applied while initViews finds the views. It then binds the toggle, search and list listeners,
 * each a separate class built with this activity. It also starts a background loader thread that
 * receives this activity.
 */
package braneTor.braneTorBooks.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;

import org.braneTor.braneTorBooks.R;

import unnamed.ArabicToggleListener;
import unnamed.BookListHomeClickListener;
import unnamed.BookListItemClickListener;
import unnamed.BookListLoader;
import unnamed.BookListLogoClickListener;
import unnamed.BookListProgressCancelListener;
import unnamed.BookListSearchClickListener;
import unnamed.BookListSearchEditorListener;
import unnamed.BookListTitleClickListener;
import unnamed.ByteStringDecoder;
import unnamed.DownloadQueue;
import unnamed.EnglishToggleListener;
import unnamed.ExitConfirmListener;
import unnamed.FarsiToggleListener;
import unnamed.FormatUtil;
import unnamed.SearchOptionsListener;

public class BookList extends Activity {
	private EditText searchEditText;
	private ImageButton searchButton, homeButton;
	private ToggleButton arabicToggle, farsiToggle, englishToggle;
	private Typeface typeface;
	private ListView bookListView;
	private ArrayList bookItems;
	/**
	 * Public and static, so one reference is shared by every instance and reachable from other
	 * classes; each call to showProgressDialog replaces it.
	 */
	public static ProgressDialog progressDialog = null;
	private SharedPreferences sharedPrefs;
	private Handler handler;
	private Bundle extras;
	private TextView titleView, resultCountView;
	private String langFilter, extraFilter, searchQuery, filterText, categoryTitle;
	private Context context = this;
	
	// starts book loading.
	private void runBookLoad() {
		// Categories are loaded on the calling thread and finish before the loader thread starts;
		// the loader receives this activity and runs off the main thread.
		ByteStringDecoder.loadCategories(context);
		Thread thread = new Thread(new BookListLoader(this));
		thread.start();		
	}
	
	// show opening book dialog
	private void showProgressDialog(String bookTitle) {
		// Progress runs from 0 to 100. Because setCancelable(false) stops the back key from
		// dismissing it, the Cancel button, which hands control to its listener, is the way to
		// close it.
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(bookTitle);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setButton(getString(R.string.Cancel), new BookListProgressCancelListener(this));
		progressDialog.setCancelable(false);
		progressDialog.setMax(100);
		progressDialog.show();
	}
	
	// update language toggle buttons.
	private void updateLangToggles() {
		// A checked toggle gets blue text and the drawable with the 2 suffix; an unchecked one
		// gets black text and the plain drawable. It is called once at the end of onCreate, after
		// initViews has restored the checked states.
		if (arabicToggle.isChecked()) {
			arabicToggle.setTextColor(Color.BLUE);
			arabicToggle.setBackgroundResource(R.drawable.lang_ar2);
		} else {
			arabicToggle.setTextColor(Color.BLACK);
			arabicToggle.setBackgroundResource(R.drawable.lang_ar);
		}
		
		if (farsiToggle.isChecked()) {
			farsiToggle.setTextColor(Color.BLUE);
			farsiToggle.setBackgroundResource(R.drawable.lang_fa2);
		} else {
			farsiToggle.setTextColor(Color.BLACK);
			farsiToggle.setBackgroundResource(R.drawable.lang_fa);
		}
		
		if (englishToggle.isChecked()) {
			englishToggle.setTextColor(Color.BLUE);
			englishToggle.setBackgroundResource(R.drawable.lang_en2);
		} else {
			englishToggle.setTextColor(Color.BLACK);
			englishToggle.setBackgroundResource(R.drawable.lang_en);
		}
	}
	
	// open book table of contents.
	private void openTOC(String bookTitle, int bookID) {
		// Extra keys are case-sensitive; these use bookTitle and bookID, unlike the BookTitle and
		// BookId keys that BookPage reads.
		Intent intent = new Intent(context, BookTOC.class);
		intent.putExtra("bookTitle", bookTitle);
		intent.putExtra("bookID", bookID);
		startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.book_list);
		
		// get resources.
		ByteStringDecoder.resources = ByteStringDecoder.loadResources(context);
		
		// This must come after the resources are loaded and before initViews, which applies this
		// typeface to the title, result count and search views.
		typeface = Typeface.createFromAsset(getAssets(), "fonts/" + ByteStringDecoder.Font);
		
		// find views.
		initViews();
		
		// Listeners are bound only after initViews has restored the toggle states from
		// preferences, so those first setChecked calls do not fire the change listeners.
		bindToggleListeners();
		
		runBookLoad();
		
		bindSearchListeners();
		
		bindListClick();
				
		updateLangToggles();
	} // onCreate
	
	 
	// **************************************************************
	// init views - finding views.
	// **************************************************************
	private void initViews() {
		ImageView BLimgiShia = (ImageView) findViewById(R.id.BLimgiShia);
		
		BLimgiShia.setOnClickListener(new BookListLogoClickListener(this));
		
		// This is null when the launching intent has no extras; the library menu item always
		// supplies CatCode and CatTitle.
		extras = getIntent().getExtras();
		
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		titleView = (TextView) findViewById(R.id.BLtxtTitle);
		titleView.setTypeface(typeface);
		
		resultCountView = (TextView) findViewById(R.id.BLtxtResultCount);
		resultCountView.setTypeface(typeface);
		
		bookListView = (ListView) findViewById(R.id.BLlistViewBook);
		
	    // find views.
		arabicToggle = (ToggleButton) findViewById(R.id.BLtglArabic);
		farsiToggle = (ToggleButton) findViewById(R.id.BLtglFarsi);
		englishToggle = (ToggleButton) findViewById(R.id.BLtglEnglish);
		homeButton = (ImageButton) findViewById(R.id.BLimgBtnHome);
			
		// When no preference is stored, the defaults apply: Arabic and Farsi on, English off.
		arabicToggle.setChecked(sharedPrefs.getBoolean("bookLangAr", true));
		
		farsiToggle.setChecked(sharedPrefs.getBoolean("bookLangFa", true));
		
		englishToggle.setChecked(sharedPrefs.getBoolean("bookLangEn", false));
		
		handler = new Handler();
		
		ViewGroup header = (ViewGroup)getLayoutInflater().inflate(R.layout.header, bookListView, false);
		// The header is not selectable and takes list position 0, so positions passed to the item
		// click listener are one higher than the matching data index.
		bookListView.addHeaderView(header, null, false);
	    
		// find views.
	    searchEditText = (EditText) findViewById(R.id.HedtSearch);
	    searchEditText.setTypeface(typeface);
		
	    searchButton = (ImageButton) findViewById(R.id.HimgBtnSearch);
	} // initViews

	
	// **************************************************************
	// bind search view items listeners.
	// **************************************************************
	private void bindSearchListeners() {
		searchButton.setOnClickListener(new BookListSearchClickListener(this));
		
		searchEditText.setOnEditorActionListener(new BookListSearchEditorListener(this));
		
		homeButton.setOnClickListener(new BookListHomeClickListener(this));

	} // bindSearchListeners
	
	// **************************************************************
	// bind list view click.
	// **************************************************************
	private void bindListClick() {
		bookListView.setOnItemClickListener(new BookListItemClickListener(this));
		
	}

	// **************************************************************
	// bind onChanged listener for language toggles.
	// **************************************************************	
	private void bindToggleListeners() {
		arabicToggle.setOnCheckedChangeListener(new ArabicToggleListener(this));
		
		farsiToggle.setOnCheckedChangeListener(new FarsiToggleListener(this));
		
		englishToggle.setOnCheckedChangeListener(new EnglishToggleListener(this));
	
		titleView.setOnClickListener(new BookListTitleClickListener(this));
	    
	} // bindToggleListeners
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}
	  

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case R.id.MSearch:
	    	// show search options menu
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// SearchOptionsListener receives the tapped index: 0 for the book search entry, 1 for
			// the full-text search entry.
			builder.setItems(new CharSequence[] {getString(R.string.BookSearch), getString(R.string.FullTextSearch)}, new SearchOptionsListener(this));
			builder.show();
	        break;
	        
	    case R.id.MSync:
	    	startActivity(new Intent(context, Sync.class));
	        break;
	        
	    case R.id.MLibrary:
			Intent bookList = new Intent(context, BookList.class);
			// Opens a fresh BookList on top of this one, passing the CatCode and CatTitle extras.
			bookList.putExtra("CatCode", "0=0");
			bookList.putExtra("CatTitle", context.getString(R.string.BookList));
			startActivity(bookList);
	        break;
	        
	    case R.id.MBookmarks:
	    	startActivity(new Intent(context, Bookmarks.class));
	        break;
	        
	    case R.id.MSetting:
	    	// Request code 0 is the only one used here, and onActivityResult restarts on RESULT_OK
	    	// whatever the code.
	    	startActivityForResult(new Intent(context, Settings.class), 0);
	        break;
	        
	    case R.id.MHelp:
			Intent intent = new Intent(context, Help.class);
			intent.putExtra("Mode", 1);
			startActivity(intent);
	    	break;

	    case R.id.MExit:
	        // With downloads still queued, the user must confirm first. The message shows the
	        // queue size through FormatUtil.formatNumber, and the negative button has no listener,
	        // so it only dismisses the dialog.
	        if (DownloadQueue.items.size() > 0)
	        	new AlertDialog.Builder (this)
	        	.setIcon(android.R.drawable.ic_dialog_alert)
	        	.setMessage(String.format(getString(R.string.ConfirmExitClearDownloadingList), FormatUtil.formatNumber(DownloadQueue.items.size())))
		        .setPositiveButton(getString(R.string.Exit), new ExitConfirmListener(this))
		        .setNegativeButton(getString(R.string.Cancel), null)
		        .show();
			else
				finish();
			break;
	    }
	    // Returns true for every item, including ids not matched above.
	    return true;
	}

	/** Restarts this screen when Settings reports a changed interface language. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			finish();
			// finish runs before relaunching with the same intent, so the new instance gets the
			// same extras and this one leaves the back stack.
			startActivity(getIntent());
		}
	}
	
	
}
