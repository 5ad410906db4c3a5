/*
 * Shows every bookmark from BookmarkData.getAllBookmarks in a list and opens the bookmarked
 * chapter in DBookContent when a row is tapped. onCreate loads the font, then wires the home
 * button, which closes the screen, and the header image, which opens the full book list, and
 * finally binds the list. The options menu leads to the app's other screens. Settings is the only
 * screen started for a result, and a RESULT_OK answer restarts this screen through
 * onActivityResult.
 */
package braneTor.braneTorBooks.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.braneTor.braneTorBooks.R;

import unnamed.FormatUtil;
import unnamed.BookmarkListAdapter;
import unnamed.BookmarkData;
import unnamed.DownloadQueue;
import unnamed.ByteStringDecoder;

public class Bookmarks extends Activity {
	private Typeface typeface;
	private Context context = this;
    
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookmarks);
        
        // The font file name comes from ByteStringDecoder.fontName. If that asset is missing,
        // createFromAsset throws here, before any view is wired.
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
				// Opens the whole library with the category code "0=0" and the BookList title, the
				// same extras the Library menu item sends.
				Intent iLibrary = new Intent(context, BookList.class);
				iLibrary.putExtra("CatCode", "0=0");
				iLibrary.putExtra("CatTitle", context.getString(R.string.BookList));
				startActivity(iLibrary);
			}
		});
        
		TextView tvTitle = (TextView)this.findViewById(R.id.SBLtxtTitle);
		tvTitle.setTypeface(typeface);

		// Final so that the click listener reads the same list the adapter shows. A row's position
		// is therefore its index in items.
		final ArrayList items = BookmarkData.getAllBookmarks();
        ListView lvBookmarks = ((ListView) findViewById(R.id.listBookmarks));
        lvBookmarks.setAdapter(new BookmarkListAdapter(this, android.R.layout.simple_list_item_1, R.id.SBLtxtTitle, items));
        lvBookmarks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BookmarkItem b = (BookmarkItem)items.get(position);
				
				Intent i = new Intent(context, DBookContent.class);
				// DBookContent receives the item's book id, its name as the title, and its chapter
				// as the page id.
				i.putExtra("bookID", b.bookID);
				i.putExtra("bookTitle", b.bookName);
				i.putExtra("pageID", b.bookChapter);
				startActivity(i);
			}
        });

    }
    
    public boolean onCreateOptionsMenu(android.view.Menu mnu)
    {
    	android.view.MenuInflater mi = getMenuInflater();
    	mi.inflate(R.menu.main_menu, mnu);
    	return true;
    }
    
    public boolean onOptionsItemSelected(android.view.MenuItem item)
    {
    	Intent iReturn;
    	
    	// Every branch, and any item id not listed, falls through to return true, so the menu
    	// event is always reported as handled.
    	switch (item.getItemId())
    	{
	    	case R.id.MExit: // Exit
	   			// With downloads still queued the user must confirm first. Exit only finishes this
	   			// screen, and Cancel closes the dialog and does nothing else.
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
	    		// Request code 0 is never checked in onActivityResult; only the result code
	    		// decides whether the screen restarts.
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
	            // The index passed to the listener follows the order of choices: 0 opens Search
	            // and 1 opens FullTextSearch.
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
    
    /** Restarts this screen when Settings reports a changed interface language. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	if (resultCode == RESULT_OK)
    	{
    		// finish runs first, and getIntent carries the same extras, so the relaunched copy
    		// takes this one's place instead of stacking on top of it.
    		finish();
    		startActivity(getIntent());
    	}
    }
}
