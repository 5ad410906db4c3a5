/*
 * Shows one book's navigation list and opens BookPage at the tapped entry. The list has two modes
 * held in the static listMode. The first is the table of contents from Manager.getTOC. The second,
 * used when the launching intent carries Bookmarks=1 or a Search string, shows either the book's
 * bookmarks or its search hits. Every loader replaces tocItems and the adapter together, so a
 * tapped position always indexes the list on screen. The two header labels switch between modes,
 * and onResume uses listMode to rescroll the contents or reload the bookmarks when another screen
 * returns.
 */
package org.braneTor.braneTorBooks.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.braneTor.braneTorBooks.Activity.BookPage.BookPage;
import org.braneTor.braneTorBooks.Adapter.TOCBookAdapter;
import org.braneTor.braneTorBooks.R;
import org.braneTor.braneTorBooks.Util.Data;
import org.braneTor.braneTorBooks.Util.DownloadsMgr;
import org.braneTor.braneTorBooks.Util.Manager;
import org.braneTor.braneTorBooks.Util.TOCListInfo;
import org.braneTor.braneTorBooks.Util.TextProcessor;

public class BookTOC extends Activity
{
   // private
   private ArrayList<TOCListInfo> tocItems;
   /**
    * Read once from the bookID extra; every loader and the page intent use it.
    */
   private int bookId;
   private Context context = this;
   private ImageButton homeButton;
   private ArrayList extraItems = null;
   /**
    * Created in initViews on the UI thread; startSearch posts its results through it.
    */
   private Handler handler;
   private Typeface typeface;
   private TextView titleView;
   private ListView tocListView;
   
   // public   
   public static int pageId = 0;
   /**
    * Static, so the mode is shared by every BookTOC instance. onResume reads it to decide how the
    * list is refreshed.
    */
   private static int listMode = 0; // (0: index, 1: search or bookmarks)

   //---------------------------------------------
   /** Called when the activity is first created. */
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.book_toc);
      
      // initViews must run first, because setupListeners uses tocListView and titleView, which
      // initViews assigns.
      initViews();
      setupListeners();
   }
   
   //---------------------------------------------
   private void initViews() {
	   handler = new Handler();

	   typeface = Typeface.createFromAsset(this.getAssets(), "fonts/" + Manager.font);
		
	   // Get intent extras
	   Bundle extras = getIntent().getExtras();
	   // getInt returns 0 when an extra is missing, so a pageId of 0 means no page was given and
	   // the list opens at section 0.
	   bookId = extras.getInt("bookID");
	   String BookTitle = extras.getString("bookTitle");
	   pageId = extras.getInt("pageID");
	   int currentSection = 0;
	
	   // Only a positive page id is mapped to a section. For example, pageId 57 in book 3 asks
	   // Manager.getSectionIndex(3, 57) which row to scroll to.
	   if (pageId > 0)
		   currentSection = Manager.getSectionIndex(bookId, pageId);
	
	   // Book Title
	   titleView = (TextView)findViewById(R.id.TOCtxtTitle);
	   titleView.setTypeface(typeface);
	   titleView.setText(BookTitle);
	   
	   // Load and display book toc items
	   tocListView = (ListView)findViewById(R.id.TOClistView);
	   // Either extra selects the second mode at start; otherwise the contents open scrolled to
	   // currentSection.
	   if (extras.getInt("Bookmarks") == 1 || extras.getString("Search") != null)
		   loadSearchOrBookmarks();
	   else
		   loadTocAt(currentSection);
	
	   // TOC
	   TextView txtTOC = (TextView)findViewById(R.id.TOCtxtTOC);
	   txtTOC.setTypeface(typeface);
	   txtTOC.setOnClickListener(new OnClickListener() {
		   public void onClick(View v) {
			   loadTocAt(0);
		   }
	   });
	
	   // Bookmarks or Search
	   TextView txtBookmarks = (TextView)findViewById(R.id.Bookmarks);
	   txtBookmarks.setTypeface(typeface);
	   // This one label stands for Bookmarks or SearchResult, depending on the launching intent,
	   // and tapping it reloads whichever applies.
	   txtBookmarks.setText(getString((extras.getString("Search") != null) ? R.string.SearchResult : R.string.Bookmarks));
	   txtBookmarks.setOnClickListener(new OnClickListener() {
		   public void onClick(View v) {
			   loadSearchOrBookmarks();
		   }
	   });
   }
   
   //---------------------------------------------
   private void setupListeners() {
	   // Extras
	   final Bundle extras = getIntent().getExtras();
	   
	   // List item selected
	   tocListView.setOnItemClickListener(new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Contents, bookmarks and search hits are all TOCListInfo rows of the list shown.
			TOCListInfo tItem = tocItems.get(position);
			
			// BookPage receives the tapped row's page, this book, the title as shown, and the
			// Search extra, which is null outside search mode.
			Intent viewSection = new Intent(context, BookPage.class);
			viewSection.putExtra("PageId", tItem.getPageId());
			viewSection.putExtra("BookId", bookId);
			viewSection.putExtra("BookTitle", titleView.getText().toString());
			viewSection.putExtra("Search", extras.getString("Search"));
			startActivity(viewSection);
		}
	   });

	   // Home button
	   homeButton = (ImageButton)this.findViewById(R.id.TOCimgBtnHome);
	   homeButton.setOnClickListener(new ImageButton.OnClickListener() {  

		   @Override
		   public void onClick(View view) {
		        finish();  
		   }
	   });
   }
     
   private void loadTocAt(int sectionIndex)
   {
   	   // Set before loading so that onResume, which reads listMode, rescrolls the contents instead
   	   // of reloading bookmarks.
   	   listMode = 0;  
   	   
   	   ImageView tocHead = (ImageView) findViewById(R.id.TOCimageToc);
   	   tocHead.setImageResource(R.drawable.toc_head);
   	   tocItems = Manager.getTOC(bookId);
   	   TOCBookAdapter tAdp = new TOCBookAdapter(tocItems, context);
   	   tocListView.setAdapter(tAdp);
   	   // Places row sectionIndex one pixel below the top of the list.
   	   tocListView.setSelectionFromTop(sectionIndex, 1);
   }

   
    /**
     * Chooses between search and bookmarks from the launching intent alone, so a non-null Search
     * extra always means search, whichever label was tapped.
     */
    private void loadSearchOrBookmarks()
    {
    	listMode = 1;
    	ImageView tocHead = (ImageView) findViewById(R.id.TOCimageToc);
    	tocHead.setImageResource(R.drawable.toc_head2);
		Bundle extra = getIntent().getExtras();
		if (extra.getString("Search") != null)
			startSearch();
		else
	    	loadBookmarks();
		
		tocListView.setSelectionFromTop(0, 1);
    }
    
    
    private void loadBookmarks()
    {              
    	// Bookmarks are read synchronously on the UI thread, unlike search hits.
    	tocItems = Data.getBookBookmarks(bookId, context);
    	TOCBookAdapter tAdp = new TOCBookAdapter(tocItems, context);
    	tocListView.setAdapter(tAdp);
    }
    
     
    /**
     * Runs Data.getSearchResultTOC on a new thread with the SearchResult and Search extras, then
     * posts to handler so the adapter is set on the UI thread. Until that post runs, the previous
     * adapter stays on screen.
     */
    private void startSearch()
    {                 
    	final Bundle extras = getIntent().getExtras();
    	Thread t = new Thread(new Runnable() {
    		public void run()
    		{
    			tocItems = Data.getSearchResultTOC(bookId, extras.getString("SearchResult"), extras.getString("Search"), new byte[8]);
    			// The list may only be updated from the UI thread
    			handler.post(new Runnable() {
    				public void run() {
    					TOCBookAdapter tAdp = new TOCBookAdapter(tocItems, context);
    					tocListView.setAdapter(tAdp);
    				}
    			});
    		}});
    	t.start();
    }
    
    public boolean onCreateOptionsMenu(android.view.Menu mnu)
    {
    	android.view.MenuInflater mi = getMenuInflater();
    	mi.inflate(R.menu.main_menu, mnu);
    	return true;
    }

    //--------------------------------------------------------------- 

    public boolean onOptionsItemSelected(android.view.MenuItem item)
    {
    	Intent iReturn;

    	switch (item.getItemId())
    	{
    		case R.id.MExit: // Exit
    			// With downloads queued the user confirms first. Exit clears
    			// DownloadsMgr.downloadList before finishing, while Cancel leaves the list
    			// untouched.
    			if (DownloadsMgr.downloadList.size() > 0)
    			{
    				new AlertDialog.Builder(this)
    				.setIcon(android.R.drawable.ic_dialog_alert)
    				.setMessage(String.format(getString(R.string.ConfirmExitClearDownloadingList), TextProcessor.arabicNumbers(DownloadsMgr.downloadList.size())))
    				.setPositiveButton(getString(R.string.Exit), new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int whichButton) { DownloadsMgr.downloadList.clear(); finish();}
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
    			// Started for a result so that onActivityResult can restart this screen after
    			// Settings closes.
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
                // Item 0 opens Search and item 1 opens FullTextSearch, in the order of choices.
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
    
    @Override
    protected void onResume()
    {
    	// Also runs right after onCreate, so in contents mode the list is scrolled once more to
    	// the section of pageId.
    	super.onResume();
    	Bundle extras = getIntent().getExtras();
    	// In index mode the list is re-scrolled to the section of pageId. That field is
    	// public static, so another screen may have changed it while this one was paused.
    	if (listMode == 0)
        {
        	int index = Manager.getSectionIndex(bookId, pageId);
        	tocListView.setSelectionFromTop(index, 1);
        	return;
        }
    	else
    	{
    		// In the second mode only bookmarks are reloaded, so changes made while this screen
    		// was paused show up. Search results are left as they are and not run again.
    		if (extras.getString("Search") == null)
    			loadSearchOrBookmarks();
    	}
    	
    	return;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Settings answers RESULT_OK when the interface language has changed; the screen comes back in it.
        if (resultCode == RESULT_OK)
        {
            // Relaunching with getIntent keeps the bookID, title and mode extras. initViews
            // rereads pageID from the intent, so it overwrites the static pageId that another
            // screen may have set.
            finish();
            startActivity(getIntent());
        }
    }
}
