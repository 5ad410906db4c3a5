/*
 * Displays one page of a book in a WebView, taking book id, page id, search term and title from
 * the launching intent's extras. initViews reads preferences, finds views and calls loadPage.
 * loadPage fetches the page HTML from ByteStringDecoder and pulls out the footnote block for a
 * background CrossRefLoader thread. It also updates the seek bar, the navigation buttons, the
 * bookmark marker and the title. Zoom is kept in the PageScale preference: it is saved on destroy
 * and before opening another page, and applied at start.
 */
package braneTor.braneTorBooks.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.braneTor.braneTorBooks.R;

import unnamed.BookPageHomeClickListener;
import unnamed.BookPageProgressCancelListener;
import unnamed.BookPageTitleClickListener;
import unnamed.BookPageWebTouchListener;
import unnamed.BookPageWebViewClient;
import unnamed.BookmarkAddListener;
import unnamed.BookmarkRemoveListener;
import unnamed.BookmarkStore;
import unnamed.ByteStringDecoder;
import unnamed.CrossRefLoader;
import unnamed.ForwardButtonTouchListener;
import unnamed.PageSeekBarListener;
import unnamed.PreviousButtonTouchListener;

public class BookPage extends Activity {
	private WebView webView;
	private TextView titleView, pageNumberView, positionView;
	private Button forwardButton, previousButton;
	private SeekBar pageSeekBar;
	private boolean justified, showCrossRefs, isLocked;
	private ImageButton homeButton, bookmarkActiveButton, bookmarkButton;
	private Handler handler;
	private String[] stringTable = ByteStringDecoder.decodeStrings(new byte[] {});
	private ProgressDialog progressDialog;
	/**
	 * pageId 0 selects the book's intro page; content pages run from 1 to pageCount.
	 */
	private int bookId, pageId, pageCount;
	/**
	 * Static, so every BookPage instance shares it; each initViews overwrites it with the incoming
	 * Search extra, which is null when the intent has none.
	 */
	private static String searchTerm;
	private String bookTitle, fontSize, pageHtml;
	private final Context context = this;
	private Typeface typeface;
	/**
	 * Holds the latest cross-reference thread so that loadPage can interrupt it before loading
	 * another page.
	 */
	private Thread loadThread = null;
	private SharedPreferences prefs;
	
	private void initViews() {
		typeface = Typeface.createFromAsset(getAssets(), "fonts/" + ByteStringDecoder.Font);
		handler = new Handler();
		
		// getExtras returns null when the intent carries no extras, and the reads below would then
		// throw; getInt returns 0 for a missing key, which selects the intro page.
		Bundle extras = getIntent().getExtras();
		
		pageId = extras.getInt("PageId");
		bookId = extras.getInt("BookId");
		searchTerm = extras.getString("Search");
		isLocked = ByteStringDecoder.isBookLocked(bookId);
		
		bookTitle = extras.getString("BookTitle");
		
		prefs = PreferenceManager.getDefaultSharedPreferences(context); 
		
		// A locked book is never justified, whatever the stored preference says.
		if (!isLocked)
			justified = prefs.getBoolean("Justified", false);
		else
			justified = false;
		
		// Kept as a string, defaulting to 14, and passed unchanged to the HTML builders.
		fontSize = prefs.getString("FontSize", "14");
		
		showCrossRefs = prefs.getBoolean("ShowCrossRefs", true);
		
		homeButton = (ImageButton) findViewById(R.id.PBimgBtnHome);
		
		bookmarkActiveButton = (ImageButton) findViewById(R.id.imgBookmark_active);
		if (BookmarkStore.isBookmarked(bookId, pageId, false)) {
			bookmarkActiveButton.setVisibility(View.VISIBLE);
		}
		
		bookmarkButton = (ImageButton) findViewById(R.id.imgBookmark);
		
		titleView = (TextView) findViewById(R.id.PBtxtTitle);
		titleView.setTypeface(typeface);
		
		pageNumberView = (TextView) findViewById(R.id.PBtxtPageNumebr);
		pageNumberView.setTypeface(typeface);
		
		positionView = (TextView) findViewById(R.id.PBtxtPosition);
		positionView.setTypeface(typeface);
		
		webView = (WebView) findViewById(R.id.PBwebView);
		webView.setWebViewClient(new BookPageWebViewClient(this));
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		
		webView.setOnTouchListener(new BookPageWebTouchListener(this));
		
		pageSeekBar = (SeekBar) findViewById(R.id.PBseekBar);
		forwardButton = (Button) findViewById(R.id.PBbtnForward);
		previousButton = (Button) findViewById(R.id.PBbtnPrevious);
		
		// Color 0 is fully transparent, so the layout behind the page shows through.
		webView.setBackgroundColor(0);
		
		pageCount = ByteStringDecoder.getPageCount(bookId);
		
		// The seek bar runs opposite to the page ids; loadPage sets its progress to pageCount -
		// pageId + 1.
		pageSeekBar.setMax(pageCount);

		// load page
		loadPage();
		
		// Applied after loadPage, so it overrides the scale that loadHtml restored. The preference
		// stores a ratio while setInitialScale takes a percentage, so the default 2.0 becomes 200.
		final float scale = prefs.getFloat("PageScale", (float) 2.0);
		webView.setInitialScale((int) (scale * 100));
		
		String pageName = ByteStringDecoder.getPageName(this.pageId, bookId);
		pageNumberView.setText(pageName);
	} // initViews
	
	
	private void startCrossRefLoad(int fromBookId, int fromPageId, String crossRefsData) {
		// Stored in loadThread before starting so a later loadPage can interrupt it; interrupt
		// only sets a flag, so the loader must check it to stop.
		loadThread = new CrossRefLoader(this, crossRefsData, fromPageId, fromBookId);
		loadThread.start();
	}

	
	/**
	 * Open new pages from the other page.
	 * @param nBookID New book id.
	 * @param pgIdx New page id.
	 */
	private void openPage(int nBookID, String pgIdx) {
		float currentScale = webView.getScale();
		// Saving the current zoom first lets the new instance open at the same scale through
		// initViews.
		prefs.edit().putFloat("PageScale", currentScale).commit();
		Intent bookPage = new Intent(context, BookPage.class);
		bookPage.putExtra("BookId", nBookID);
		// pgIdx must be a decimal integer, or parseInt throws NumberFormatException. No Search
		// extra is passed, so the new page sets the shared search term to null.
		bookPage.putExtra("PageId", Integer.parseInt(pgIdx));
		bookPage.putExtra("BookTitle", ByteStringDecoder.getBookTitle(nBookID));
		startActivity(bookPage);
	}
	
	private void showProgressDialog(String bookTitle) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(bookTitle);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setButton(getString(R.string.Cancel), new BookPageProgressCancelListener(this));
		progressDialog.setCancelable(false);
		progressDialog.setMax(100);
		progressDialog.show();
	}
	
	
	/**
	 * Load an specific html to the webview.
	 * @param html Html data.
	 */
	private void loadHtml(String html) {
		final float currentScale = webView.getScale();
		// Relative URLs in the HTML resolve against the fonts asset directory given in the base
		// URL.
		webView.loadDataWithBaseURL("file:///android_asset/fonts/" + ByteStringDecoder.Font, html, "text/html", "utf-8", null);
		// The scale read before loading is reapplied, so loading another page keeps the user's
		// zoom.
		webView.setInitialScale((int) (currentScale * 100));
	}
	
	/**
	 * Bind listener to the other items.
	 */
	private void bindListeners() {
		titleView.setOnClickListener(new BookPageTitleClickListener(this));
		
		homeButton.setOnClickListener(new BookPageHomeClickListener(this));
		
		bookmarkButton.setOnClickListener(new BookmarkAddListener(this));

		bookmarkActiveButton.setOnClickListener(new BookmarkRemoveListener(this));
		
		forwardButton.setOnTouchListener(new ForwardButtonTouchListener(this));
		previousButton.setOnTouchListener(new PreviousButtonTouchListener(this));
		
		pageSeekBar.setOnSeekBarChangeListener(new PageSeekBarListener(this));
	} // bindListeners
	
	
	/**
	 * Hide webpage's navigation header.
	 */
	private void hideNavigation() {
		// The views are marked invisible first; a view with an animation attached is still drawn,
		// so the alpha animation plays out and the views vanish when it ends.
		pageSeekBar.setVisibility(View.INVISIBLE);
		homeButton.setVisibility(View.INVISIBLE);
		
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.alpha);
		animation.reset();
		
		// clearAnimation drops any animation still running, so the fade restarts from its
		// beginning.
		pageSeekBar.clearAnimation();
		pageSeekBar.startAnimation(animation);
		
		homeButton.clearAnimation();
		homeButton.startAnimation(animation);
	} // hideNavigation
	
	
	/**
	 * Load the page to the webview by using information.
	 */
	private void loadPage() {
		try {
			String crossRefsData = null;
			
			// interrupt cross references loading thread.
			if (loadThread != null)
				loadThread.interrupt();
							
			// update page's seek bar progress.
			pageSeekBar.setProgress(pageCount - pageId + 1);
			
			// tune forward and backward buttons.
			previousButton.setEnabled(pageId > 1);
			// With pageCount 10, page 1 gives progress 10 and page 10 gives 1; the intro page 0
			// asks for 11, which the seek bar clamps to its max. Previous is disabled on page 1,
			// so the buttons never step back to the intro, and forward is disabled on the last
			// page.
			forwardButton.setEnabled(pageId < pageCount);
						
			// get page html.
			if (pageId == 0)
				pageHtml = ByteStringDecoder.getIntroHtml(context, bookId, fontSize);
			else {
				// Content pages, unlike the intro, also receive the shared search term and the
				// justified flag.
				pageHtml = ByteStringDecoder.getPageHtml(pageId, bookId, searchTerm, justified, fontSize, new byte[] {});
			}
			
			// collect cross references to show later in the background.
			try {
				// Matches only this exact markup, including the two spaces before id. DOTALL lets
				// the group span line breaks, and the reluctant .*? stops at the first closing
				// div, so only the text up to that point is captured.
				String pattern = "<div class=\"footnote\"  id=\"footnote\">(.*?)</div>";
				Pattern p = Pattern.compile(pattern,Pattern.DOTALL);
				Matcher m = p.matcher(pageHtml);
				if(m.find())
				{
					crossRefsData = m.group(1);
				}
			} catch (PatternSyntaxException ex) {
			}
			
			// Line breaks are removed from the page only after the footnote text has been copied,
			// so crossRefsData keeps its own line breaks.
			pageHtml = pageHtml.replaceAll("\n", "");
						
			// load page to web view.
			loadHtml(pageHtml);
			
			// toggle bookmark active.
			if (BookmarkStore.isBookmarked(bookId, pageId, false))
				bookmarkActiveButton.setVisibility(View.VISIBLE);
			else
				bookmarkActiveButton.setVisibility(View.INVISIBLE);

			// update title
			titleView.setText(getPageTitle());
			
			// load cross references in background.
			if (showCrossRefs && crossRefsData != null && crossRefsData.length() > 0)
				startCrossRefLoad(bookId, pageId, crossRefsData);
			
		} catch (Exception e) {
		}
	} 
	
	/**
	 * Get current page title.
	 */
	private String getPageTitle() {
		String pageTitle = ByteStringDecoder.getPageTitle(pageId, bookId); 
		// An empty page title falls back to the book title taken from the intent.
		return pageTitle.equals("") ? bookTitle : pageTitle; 
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.book_page);

		initViews();
		
		bindListeners();
	} 
	
	
	/**
	 * Set menuItems.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.book_page_menu, menu);
		
		// Each item's checked flag is stored inverted: it holds the value that a tap will switch
		// the option to, and onOptionsItemSelected reads it back.
		MenuItem item = menu.findItem(R.id.PBMCrossRefs);
		if (showCrossRefs) {
			item.setTitle(getString(R.string.ShowCrossRefs) + "\n (" + getString(R.string.Active) + ")");
		} else {
			item.setTitle(getString(R.string.ShowCrossRefs) + "\n (" + getString(R.string.Deactive) + ")");
		}
		
		item = menu.findItem(R.id.PBMJustified);
		// Re-read from preferences so that a locked book's title always shows justification as not
		// active.
		if (!isLocked)
			justified = prefs.getBoolean("Justified", false);
		else
			justified = false;
		
		if (justified)
			item.setTitle(getString(R.string.Justified) + "\n (" + getString(R.string.Active) + ")");
		else
			item.setTitle(getString(R.string.Justified) + "\n (" + getString(R.string.Deactive) + ")");
		
		menu.findItem(R.id.PBMCrossRefs).setChecked(!showCrossRefs);
		menu.findItem(R.id.PBMJustified).setChecked(!justified);
		return true;
	}
	  

	/* --- (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Saved after super.onDestroy; the next BookPage reads it in initViews as its starting
		// scale.
		float currentScale = webView.getScale();
		prefs.edit().putFloat("PageScale", currentScale).commit();
	}


	/* --- (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Because the menu stores the inverted flag, checked is the new value. For example, with
	    // cross references shown the item is unchecked, so a tap gives checked false.
	    // showCrossRefs then becomes false, the title says Deactive, and the flag flips to true
	    // for the next tap.
	    final boolean checked = item.isChecked();
	      
		// update settings based on user selection.
	    switch (item.getItemId()) {
	    case R.id.PBMJustified:
	    	if (!isLocked) {
		    	justified = checked;
		    	if (checked)
		    		item.setTitle(getString(R.string.Justified) + "\n (" + getString(R.string.Active) + ")");
		    	else
		    		item.setTitle(getString(R.string.Justified) + "\n (" + getString(R.string.Deactive) + ")");
		    	item.setChecked(!checked);
		    	
		    	prefs.edit().putBoolean("Justified", justified).commit();
				loadPage();
	    	} else {
	    		// For a locked book this option only keeps justified false: no title change, no
	    		// flag flip, no reload.
	    		justified = false;
	    	}
	    	
	    	break;
	    case R.id.PBMCrossRefs:
	    	showCrossRefs = checked;
	    	if (checked)
	    		item.setTitle(getString(R.string.ShowCrossRefs) + "\n (" + getString(R.string.Active) + ")");
	    	else
	    		item.setTitle(getString(R.string.ShowCrossRefs) + "\n (" + getString(R.string.Deactive) + ")");
	    	item.setChecked(!checked);
	    	
	    	prefs.edit().putBoolean("ShowCrossRefs", showCrossRefs).commit();
			// Reloading applies the new setting; when cross references are turned on, the loader
			// starts for the current page's footnotes.
			loadPage();
	    	break;
	    }
	    return true;
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent runs only for touches that no view consumed. When the finger
		// lifts, the seek bar and home button are shown, and hideNavigation fades them out again
		// at once.
		if (event.getAction() == MotionEvent.ACTION_UP) { 
			homeButton.setVisibility(View.VISIBLE);
			pageSeekBar.setVisibility(View.VISIBLE);

			hideNavigation();
		}
		
		// Every event is reported as handled.
		return true;
	}
}
