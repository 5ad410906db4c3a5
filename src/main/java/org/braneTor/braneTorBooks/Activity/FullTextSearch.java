/*
 * Runs a full-text search over a chosen set of books and lists the books that have matching pages.
 * The scope is the static booksList, which the scope button hands by reference to
 * FullTextSearchScope. onCreate and onResume both show its size on the scope button and the count
 * label. doSearch checks the query and the scope, runs Functions.search on a worker thread, and
 * posts the results back through a Handler to fill the result list. Each row of that list opens
 * BookTOC with the query and the matched page numbers. The popup menu, options menu and Settings
 * restart follow the same pattern as the app's other navigation screens.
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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import org.braneTor.braneTorBooks.Adapter.SearchAdapter;
import org.braneTor.braneTorBooks.Managers.styling_Mngr;
import org.braneTor.braneTorBooks.R;
import org.braneTor.braneTorBooks.Util.BooksPagesClass;
import org.braneTor.braneTorBooks.Util.DownloadsMgr;
import org.braneTor.braneTorBooks.Util.Functions;
import org.braneTor.braneTorBooks.Util.Manager;
import org.braneTor.braneTorBooks.Util.TextProcessor;
import org.braneTor.braneTorBooks.qact.ActionItem;
import org.braneTor.braneTorBooks.qact.QuickAction;

public class FullTextSearch extends Activity {

	public static String booksListString;
	/**
	 * Static, so the chosen scope outlives any one instance of this screen while the process
	 * lives. It starts empty, which makes doSearch refuse every query until books are added.
	 */
	public static ArrayList<Integer> booksList = new ArrayList<Integer>();

	private Context context = this;

	private ImageButton PopupMenu;
	/**
	 * These action ids are shared by preparePopupMenu and popupMenuItemSelected and must match in
	 * both.
	 */
	private final int _Search = 1;
	private final int _Sync = 2;
	private final int _Bookmark = 3;
	private final int _Setting = 4;
	private final int _Help = 5;
	private final int _Exit = 6;
	private Handler handler;
	private Typeface font;

	private Button btnScope;
	private TextView txtBooksCount;
	private TextView txtResultCount;

	/**
	 * Shows a QuickAction anchored at the given view, with no items added in this method.
	 */
	public void onPopupClicked(View popupbutton) {
		new QuickAction(this).show(popupbutton);

	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_text_search);

		font = Typeface.createFromAsset(getAssets(), "fonts/"
				+ Manager.font);

		final ImageButton BtnHome = (ImageButton) findViewById(R.id.SBLimgBtnHome);
		BtnHome.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(FullTextSearch.this,
							braneTorBooks.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("FirsRun", "false");
					startActivity(i);
				}
		});

		ImageView imgiShia = (ImageView) findViewById(R.id.SBLimgiShia);
		imgiShia.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Manager.showCopyrightDialog(FullTextSearch.this);
				}
		});

		TextView txt = (TextView) findViewById(R.id.SBLtxtTitle);
		txt.setTypeface(font);

		btnScope = (Button) findViewById(R.id.btnScope);

		txtBooksCount = (TextView) findViewById(R.id.txtBooksCount);
		// The count goes through arabicNumbers before filling the format string. It is set here
		// and again in onResume, because the list can change while another screen is showing.
		txtBooksCount.setText(String.format(Locale.ENGLISH,getString(R.string.BooksCount),TextProcessor.arabicNumbers(booksList.size())));
		txtBooksCount.setTypeface(font);
		btnScope.setText(getString(R.string.SearchScope) + ": "
				+ TextProcessor.arabicNumbers(booksList.size()));

		
		txtResultCount = (TextView) findViewById(R.id.txtResultCount);
		txtResultCount.setTypeface(font);
		
		final EditText txtSearch = (EditText) findViewById(R.id.txtSearch);
		txtSearch.setTypeface(font);
		
		txtSearch.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Checking ACTION_DOWN runs the search once per Enter press rather than again on
				// key-up. Returning true consumes the key, so the field receives no newline.
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					doSearch(txtSearch.getText().toString());
					return true;
				}
				return false;
			}
		});
		
		PopupMenu = (ImageButton) findViewById(R.id.papupMenu);
		PopupMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
                final QuickAction quickAction = new QuickAction(context, QuickAction.VERTICAL);  
                // Created on the UI thread inside onClick, so the post below runs
                // popupMenuItemSelected there after the QuickAction callback returns.
                handler = new Handler();   
                quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {      
                    @Override
                    public void onItemClick(QuickAction source, int pos, final int actionId) {
                    	handler.post(new Runnable() {       
                            public void run() {
                            	popupMenuItemSelected(actionId);
                            }
                        });
                    }
                });
                
                preparePopupMenu(quickAction);
                quickAction.setAnimStyle(4);
                quickAction.show(v);
			}
		});
		
		Button btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setTypeface(font);
		btnSearch.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					doSearch(txtSearch.getText().toString());

				}
		});

		// This local looks up the same view id as the btnScope field, so both refer to one button.
		Button btnScope = (Button) findViewById(R.id.btnScope);
		btnScope.setTypeface(font);
		btnScope.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					// Hands over the same list object, not a copy, so anything that screen does to
					// the list is what onResume later counts and doSearch later searches.
					FullTextSearchScope.booksList = booksList;
					Intent i = new Intent(FullTextSearch.this,FullTextSearchScope.class);
					i.putExtra("Mode", 1);
					startActivity(i);
				}
		});

	} // onCreat

	/**
	 * Called from the UI thread by the Enter key and the Search button. Only the empty string is
	 * refused as input. The scope check comes second, so an empty query reports that first even
	 * when no books are chosen.
	 */
	protected void doSearch(final String searchStr) {

		if (searchStr.length() == 0) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.SearchInputEmpty),
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (booksList.size() == 0) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.SearchScopeEmpty),
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Must create a handler inside the UI thread
	    // so that it can update it later from inside
		// the other thread (not UI thread).
		final Handler handler = new Handler();
		// The search runs off the UI thread, so a long scan does not block input; a new thread is
		// started on every call.
		Thread t = new Thread(new Runnable() {
			
		    @Override
		    public void run() {
		        // Put the time-consuming process here
		    	
		    	final ListView lstResult = (ListView) findViewById(R.id.lstResult);
		    	final InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				final EditText txtSearch = (EditText) findViewById(R.id.txtSearch);
				// Hides the soft keyboard before searching, so the result list is not covered once
				// it fills.
				mgr.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);
		    	// The search receives the query, the current scope list, this activity and the
		    	// UI-thread Handler created above.
		    	final ArrayList<BooksPagesClass> searchResult = Functions.search(searchStr, booksList, FullTextSearch.this ,handler,new byte[] {0, 0, 0, 0, 0, 0, 0, 0 });

		        // In order to update our UI,
		        // we must put this private method to handler.
		        handler.post(new Runnable() {
		       
		            @Override
		            public void run() {
		            	// The result count is the number of books with matches, one entry per
		            	// BooksPagesClass, not the number of pages.
		            	txtResultCount.setText(String.format(Locale.ENGLISH,getString(R.string.ResultCount),TextProcessor.arabicNumbers(searchResult.size())));
						// A new adapter replaces the list's contents on each search, so earlier
						// results are not kept.
						lstResult.setAdapter(new SearchAdapter(FullTextSearch.this,
								android.R.layout.simple_list_item_1,
								R.id.SBLtxtTitle, searchResult));

						lstResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {

								// Joins the matched page numbers with commas. For example, pages
								// 12 and 15 trace through as "" then "12" then "12,15", the first
								// number getting no leading comma.
								BooksPagesClass bpc = searchResult.get(position);
								String searchPageStr="";
								for(Integer pageNo:bpc.PagesNo)
									searchPageStr+=(searchPageStr=="" ? "":",")+pageNo;
								
								Intent i = new Intent(FullTextSearch.this,
										BookTOC.class);
								i.putExtra("bookTitle", Manager.getBookTitle(bpc.BookNo));
								i.putExtra("bookID", bpc.BookNo);
								// BookTOC receives the raw query and the page string so it can
								// open the matches for this book.
								i.putExtra("Search", searchStr);
								i.putExtra("SearchResult", searchPageStr);
								startActivity(i);
							}
						});
		            }           
		        });
		        
		    }
		});
		t.start(); 
	}

	
	/////////////////////////////////////////////////////////////////////////////////////
	//Options Menu
	/////////////////////////////////////////////////////////////////////////////////////
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	} // onCreatOptionsMenu

	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Returns true for every item, so none reach the superclass. The search dialog here offers
		// two choices, and the popup's offers three.
		switch (item.getItemId()) {
		case R.id.MSearch:
			AlertDialog.Builder builderSearch = new AlertDialog.Builder(context);
			String[] typesStrArray = {
				getString(R.string.BookSearch),
				getString(R.string.FullTextSearch)};
			builderSearch.setItems(typesStrArray, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					//0-->Book Search
					//1-->FullText Search
					switch(which){
						case 0:
								startActivity(new Intent(context,Search.class));
							break;
						case 1:
								startActivity(new Intent(context,FullTextSearch.class));
							break;
					}
				}
			});
			builderSearch.show();
			break;
		case R.id.MBookmarks:
			startActivity(new Intent(context,Bookmarks.class));
			break;
		case R.id.MSync:
			startActivity(new Intent(context,Sync.class));
			break;
		case R.id.MSetting:
			// Request code 0 is the only one used for a result here, and onActivityResult does not
			// check it.
			startActivityForResult(new Intent(context,Settings.class), 0);
			break;
		case R.id.MExit:
			// Exits directly when no downloads are queued. Otherwise it confirms, showing the
			// count through arabicNumbers, and on Exit empties the queue before finishing.
			if (DownloadsMgr.downloadList.size() > 0) {
				new AlertDialog.Builder(FullTextSearch.this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(String.format(Locale.ENGLISH,getString(R.string.ConfirmExitClearDownloadingList),TextProcessor.arabicNumbers(DownloadsMgr.downloadList.size())))
				.setPositiveButton(
								getString(R.string.Exit),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										DownloadsMgr.downloadList.clear();
										finish();
									}
								})
				.setNegativeButton(getString(R.string.Cancel), null)
				.show();
			}
			else
				finish();
			break;
		}
		return true;
	} // onOptionsItemSelected
	
	
	/**
	 * Refreshes both scope labels before the superclass resumes, so a scope changed in
	 * FullTextSearchScope shows as soon as the user returns.
	 */
	protected void onResume() {
		txtBooksCount.setText(String.format(Locale.ENGLISH,getString(R.string.BooksCount),TextProcessor.arabicNumbers(booksList.size())));
		btnScope.setText(getString(R.string.SearchScope) + ": "
				+ TextProcessor.arabicNumbers(booksList.size()));
		super.onResume();
	} // onResume
	
	/////////////////////////////////////////////////////////////////////////////////////
	//popup menu Items
	/////////////////////////////////////////////////////////////////////////////////////
	public void preparePopupMenu(QuickAction quickAction)
	{
		// Pixel font size and Arabic font are shared by all six items, which are added in the
		// order they appear.
		int fontSize = context.getResources().getDimensionPixelSize(R.dimen.menuItem_fontSize);
		Typeface font = styling_Mngr.getFont(styling_Mngr.ADOBE_ARABIC, context.getAssets());
		ActionItem SearchItem = new ActionItem(_Search, context.getString(R.string.Search),
						  		font, fontSize);
		ActionItem SyncItem = new ActionItem(_Sync, context.getString(R.string.dlg_dlFinishedTitle),
						   		font, fontSize);
		ActionItem bookmarkItem = new ActionItem(_Bookmark, context.getString(R.string.Bookmarks),
						   		  font, fontSize);
		ActionItem settingItem = new ActionItem(_Setting, context.getString(R.string.Settings),
						   		 font, fontSize);
		ActionItem helpItem = new ActionItem(_Help, context.getString(R.string.Help),
						 		font, fontSize);
		ActionItem exitItem = new ActionItem(_Exit, context.getString(R.string.Exit),
						  		font, fontSize);
		
		quickAction.addActionItem(SearchItem);
		quickAction.addActionItem(SyncItem);
		quickAction.addActionItem(bookmarkItem);
		quickAction.addActionItem(settingItem);
		quickAction.addActionItem(helpItem);
		quickAction.addActionItem(exitItem);
	}

	/**
	 * Dispatches on the ids given in preparePopupMenu. An id matching no constant does nothing.
	 */
	public void popupMenuItemSelected(int actionId)
	{
		if (actionId == _Search)
		{
			AlertDialog.Builder builderSearch = new AlertDialog.Builder(context);
			String[] typesStrArray = {
				getString(R.string.BookSearch),
				getString(R.string.FullTextSearch),
				getString(R.string.OnlineSearch)};
			builderSearch.setItems(typesStrArray, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					//0-->Book Search
					//1-->FullText Search
					//2-->Online Search
					switch(which){
						case 0:
								startActivity(new Intent(context,Search.class));
							break;
						case 1:
								startActivity(new Intent(context,FullTextSearch.class));
							break;
						case 2:
							startActivity(new Intent(context,OnlineSearch.class));
							break;
					}
				}
			});
			builderSearch.show();
		}
		else if (actionId == _Sync)
		{
			startActivity(new Intent(context,Sync.class));
		}
		else if (actionId == _Bookmark)
		{
			startActivity(new Intent(context,Bookmarks.class));
		}
		else if (actionId == _Setting)
		{
			startActivityForResult(new Intent(context,Settings.class), 0);
		}
		else if (actionId == _Help)
		{
			Intent intent = new Intent(context,Help.class);
			intent.putExtra("Mode", 1);
			startActivity(intent);
		}
		else if (actionId == _Exit)
		{
			// Exit from this popup finishes the screen at once, with no check of the download
			// queue, unlike Exit in the options menu.
			finish();
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Opens the same popup anchored at the PopupMenu button when the menu key is pressed, and
	    // runs the chosen action directly without a Handler post. Other keys keep their default
	    // handling.
	    if (keyCode == KeyEvent.KEYCODE_MENU) {
			final QuickAction quickAction = new QuickAction(this, QuickAction.VERTICAL); 
			quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {    
				@Override
				public void onItemClick(QuickAction source, int pos, int actionId) {
					popupMenuItemSelected(actionId);  
				}
			});
			
			preparePopupMenu(quickAction);
			quickAction.setAnimStyle(4);
			quickAction.show(PopupMenu);
			return true;
		}
	    return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Settings answers RESULT_OK when the interface language has changed; the screen comes back in it.
		if (resultCode == RESULT_OK) {
			// Finishing and relaunching with the original intent rebuilds the screen. The static
			// booksList survives this, so the chosen scope is kept.
			finish();
			startActivity(getIntent());
		}
	}
} // FullTextSearch
