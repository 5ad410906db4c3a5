/*
 * Runs a full-text search over the books in the shared searchScope list and shows how many hits
 * came back. The scope is chosen on FullTextSearchScope, whose Done button replaces searchScope.
 * onResume then redraws the scope count and the scope button label, so both stay current after
 * that screen closes. runSearch checks the query and the scope, runs
 * ByteStringDecoder.fullTextSearch on a new thread, and posts the hit count back to the UI thread
 * through a Handler. Choosing Settings from the menu and getting RESULT_OK back restarts the
 * screen.
 */
package braneTor.braneTorBooks.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.braneTor.braneTorBooks.R;

import unnamed.FormatUtil;
import unnamed.DownloadQueue;
import unnamed.ByteStringDecoder;

public class FullTextSearch extends Activity  {
	/**
	 * Static and public, so it outlives this activity and FullTextSearchScope can swap in its own
	 * list of selected ids. Its size is the number both count views display.
	 */
	public static ArrayList searchScope = new ArrayList();   // Selected BookIDs
	private Typeface typeface;
	private Context context = this;
	/**
	 * Kept as fields because onResume rewrites their text after the scope screen closes.
	 */
	private Button scopeButton;
	private TextView booksCountView;
	private TextView resultCountView;
	
	/** Called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_text_search);
        
        typeface = Typeface.createFromAsset(this.getAssets(), "fonts/" + ByteStringDecoder.fontName);

        // Return button
        ImageButton imgBtn = (ImageButton)this.findViewById(R.id.SBLimgBtnHome);
		imgBtn.setOnClickListener(new ImageButton.OnClickListener() {  
			@Override
			public void onClick(View view)
			{
				finish();  
			}
		});

		ImageView img = (ImageView)this.findViewById(R.id.SBLimgiShia);
		img.setOnClickListener(new ImageView.OnClickListener() {  
			@Override
			public void onClick(View view)
			{
				Intent iLibrary = new Intent(context, BookList.class);
				iLibrary.putExtra("CatCode", "0=0");
				iLibrary.putExtra("CatTitle", context.getString(R.string.BookList));
				startActivity(iLibrary);
			}
		});
		
		TextView tvTitle = (TextView)this.findViewById(R.id.SBLtxtTitle);
		tvTitle.setTypeface(typeface);

		scopeButton = (Button)findViewById(R.id.btnScope);
		booksCountView = (TextView)findViewById(R.id.txtBooksCount);
		// BooksCount is a format string filled with the scope size formatted by FormatUtil. For
		// example, a scope of 12 books inserts the formatted 12.
		booksCountView.setText(String.format(getString(R.string.BooksCount), FormatUtil.formatNumber(searchScope.size()))); 
		booksCountView.setTypeface(typeface);

		scopeButton.setText(getString(R.string.SearchScope) + ": " + FormatUtil.formatNumber(searchScope.size()));
		
		resultCountView = (TextView)findViewById(R.id.txtResultCount);
		resultCountView.setTypeface(typeface);
		
		// Search Edit Box
		final EditText edtSearch = (EditText)findViewById(R.id.txtSearch);
		edtSearch.setTypeface(typeface);
		edtSearch.setOnKeyListener(new OnKeyListener() {
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))	
				{
					runSearch(edtSearch.getText().toString());
				}
					    
				// Returning false leaves the key to the EditText's own handling as well. Filtering
				// on key-down means the matching key-up does not start a second search.
				return false;
		    }
		});
		
		// Search Button Click
		Button btnSearch = (Button)findViewById(R.id.btnSearch);
		btnSearch.setTypeface(typeface);
		btnSearch.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				runSearch(edtSearch.getText().toString());
			}
		});
		
		// Search Scope Button Click
		Button btnScope = (Button)findViewById(R.id.btnScope);
		btnScope.setTypeface(typeface);
		btnScope.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(context, FullTextSearchScope.class);
				startActivity(i);
			}
		});
    }
    
    /**
     * Called on the UI thread by the Enter key and the Search button. An empty query or an empty
     * scope shows a short toast and returns before any thread starts. The query is passed exactly
     * as typed with no trimming, so a string of spaces passes the length check.
     */
    public final void runSearch(final String text)
    {
    	if (text.length() == 0)
    	{
    		Toast.makeText(getApplicationContext(), getString(R.string.SearchInputEmpty), Toast.LENGTH_SHORT).show();
    		return;
    	}
    	else if (searchScope.size() == 0)
    	{
    		Toast.makeText(getApplicationContext(), getString(R.string.SearchScopeEmpty), Toast.LENGTH_SHORT).show();
    		return;
    	}
    	
   		 // Created here on the UI thread, so anything posted to it runs on that thread. The worker
   		 // thread therefore never touches resultCountView directly.
   		 final Handler handler = new Handler();

   		 // Do the search on a background thread 
		 Thread thread = new Thread(new Runnable() {
			 public void run()
			 {
				 // searchScope is read by the worker thread when it runs, so the search uses
				 // whatever list the field holds at that moment.
				 final ArrayList aResult = ByteStringDecoder.fullTextSearch(searchScope, text);
				 
				 // Only the count is shown. With 5 hits the view reads the formatted 5, a space,
				 // and the Result string; the result list itself is not kept.
				 handler.post(new Runnable() {
					 public void run() {
						 // UI elements are updated from the main UI thread only
					     resultCountView.setText(FormatUtil.formatNumber(aResult.size()) + " " + getString(R.string.Result)); 
					 }
				 });
			 }
		 });
		 
		 thread.start();
    }
    
    
    /**
     * Inflates the same main_menu used by the other screens; returning true makes the menu show.
     */
    public boolean onCreateOptionsMenu(android.view.Menu mnu)
    {
    	android.view.MenuInflater mi = getMenuInflater();
    	mi.inflate(R.menu.main_menu, mnu);
    	return true;
    }
    
    public boolean onOptionsItemSelected(android.view.MenuItem item)
    {
    	Intent iReturn;
    	
    	switch (item.getItemId())
    	{
	    	case R.id.MExit: // Exit
	   			// With queued downloads the user confirms first. The Exit button only finishes
	   			// this activity and leaves DownloadQueue.downloadingList as it is.
	   			if (DownloadQueue.downloadingList.size() > 0)
	   			{
	   				new AlertDialog.Builder(this)
	   				.setIcon(android.R.drawable.ic_dialog_alert)
	   				.setMessage(String.format(getString(R.string.ConfirmExitClearDownloadingList), FormatUtil.formatNumber(DownloadQueue.downloadingList.size())))
	   				.setPositiveButton(getString(R.string.Exit), new DialogInterface.OnClickListener() {
	   					public void onClick(DialogInterface dialog, int whichButton) { finish();}
	   				}).setNegativeButton(getString(R.string.Cancel), null).show();
	   			}
	   			else
	   				finish();

	   			break;
	    	case R.id.MHelp: // Help
	    		iReturn = new Intent(this, Help.class);
	    		iReturn.putExtra("Mode", 1);
	    		startActivity(iReturn);
	   			break;
	    	case R.id.MSetting: // Setting
	    		iReturn = new Intent(this, Settings.class);
	    		// Settings is the only screen started for a result, and onActivityResult restarts
	    		// on RESULT_OK whatever the request code.
	    		startActivityForResult(iReturn, 0);
	   			break;
	    	case R.id.MBookmarks: // Bookmarks
	    		iReturn = new Intent(this, Bookmarks.class);
	    		startActivity(iReturn);
	   			break;
	    	case R.id.MLibrary: // Library
	    		iReturn = new Intent(this, BookList.class);
	    		iReturn.putExtra("CatCode", "0=0");
	    		iReturn.putExtra("CatTitle", this.getString(R.string.BookList));
	    		startActivity(iReturn);
	   			break;
	    	case R.id.MSearch: // Search
	            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
	            String[] choices = {getString(R.string.BookSearch), getString(R.string.FullTextSearch)};
	            // Item 0 opens Search and item 1 opens FullTextSearch, matching the order of
	            // choices. Picking item 1 here starts another instance of this screen on top of
	            // it.
	            dlg.setItems(choices, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						Intent i;
						switch (item) {
						case 0:
			    			i = new Intent(context, Search.class);
			    			startActivity(i);							
							break;
						case 1:
			    			i = new Intent(context, FullTextSearch.class);
			    			startActivity(i);
							break;
						}						
					}
				});
	            dlg.show();
	   			break;
	    	case R.id.MSync:
		    	iReturn = new Intent(this, Sync.class);
		    	startActivity(iReturn);
		    	break;
    	}
    	
    	return true;
    }
    
    /**
     * Runs on the first show as well as on every return, so the labels are set twice at start.
     * Between calls, FullTextSearchScope may have replaced the scope list.
     */
    @Override
    protected void onResume()
    {
    	booksCountView.setText(String.format(getString(R.string.BooksCount), FormatUtil.formatNumber(searchScope.size()))); 
    	scopeButton.setText(getString(R.string.SearchScope) + ": " + FormatUtil.formatNumber(searchScope.size()));
    	
    	super.onResume();
    }    
    
    /** Restarts this screen when Settings reports a changed interface language. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// On RESULT_OK from Settings, the screen is finished and relaunched with the same intent,
    	// so every view and string is built again.
    	super.onActivityResult(requestCode, resultCode, data);
    	if (resultCode == RESULT_OK)
    	{
    		finish();
    		startActivity(getIntent());
    	}
    }
}
