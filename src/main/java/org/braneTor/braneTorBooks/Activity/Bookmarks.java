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
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import org.braneTor.braneTorBooks.Adapter.BookmarksAdapter;
import org.braneTor.braneTorBooks.Managers.styling_Mngr;
import org.braneTor.braneTorBooks.R;
import org.braneTor.braneTorBooks.Util.BooksPagesClass;
import org.braneTor.braneTorBooks.Util.Data;
import org.braneTor.braneTorBooks.Util.DownloadsMgr;
import org.braneTor.braneTorBooks.Util.Manager;
import org.braneTor.braneTorBooks.Util.TextProcessor;
import org.braneTor.braneTorBooks.qact.ActionItem;
import org.braneTor.braneTorBooks.qact.QuickAction;

public class Bookmarks extends Activity {

	/**
	 * Set while the activity is constructed, so it holds the activity itself. Dialogs and intents
	 * built inside anonymous listeners use it because there `this` is the listener.
	 */
	private Context context = this;
	
	private ImageButton PopupMenu;
	/**
	 * Action ids 1 to 6 go to the ActionItems in preparePopupMenu and are compared again in
	 * popupMenuItemSelected. Each must stay distinct and match in both places, or a tap runs the
	 * wrong entry or none.
	 */
	private final int _Search = 1;
	private final int _Sync= 2;
	private final int _Bookmark= 3;
	private final int _Setting= 4;
	private final int _Help= 5;
	private final int _Exit= 6;

	/**
	 * Replaced on each popup-button press. It is built inside onClick, so it is bound to the UI
	 * thread.
	 */
	private Handler handler;
	private Typeface font;
	
	// ////////////////////////////////////////////////////////////////////////
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookmarks);

		// Loads the typeface from assets/fonts/ using the name held in Manager.font. In this
		// screen it styles only the title.
		font = Typeface.createFromAsset(getAssets(), "fonts/"
				+ Manager.font);
		
		final ImageButton btnHome = (ImageButton) findViewById(R.id.SBLimgBtnHome);
		btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Bookmarks.this,
						braneTorBooks.class);
				// With CLEAR_TOP, if braneTorBooks is already in the back stack, the activities
				// above it, this one included, are removed rather than stacking a second home
				// screen.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("FirsRun", "false");
				startActivity(i);
			}
		});

		ImageView imgiShia = (ImageView) findViewById(R.id.SBLimgiShia);
		imgiShia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Manager.showCopyrightDialog(Bookmarks.this);
			}
		});

		TextView txtTitle = (TextView) findViewById(R.id.SBLtxtTitle);
		txtTitle.setTypeface(font);
		
		// Read once here and never reloaded, since this class does not override onResume.
		// Bookmarks added elsewhere appear only when the screen is created again.
		final ArrayList<BooksPagesClass> bookmarks = Data.getBookmarks(this.getApplicationContext());
		ListView lstBookmarks = (ListView) findViewById(R.id.listBookmarks);
		lstBookmarks.setAdapter(new BookmarksAdapter(this,
				android.R.layout.simple_list_item_1, R.id.SBLtxtTitle,
				bookmarks));

		lstBookmarks.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The click position is used as an index into the same list object handed to the
				// adapter above.
				int bookID = bookmarks.get(position).BookNo;
				Intent i = new Intent(Bookmarks.this, BookTOC.class);
				i.putExtra("bookTitle", Manager.getBookTitle(bookID));
				i.putExtra("bookID", bookID);
				// This int flag is set only on this path; the full-text search path opens BookTOC
				// with "Search" and "SearchResult" extras instead.
				i.putExtra("Bookmarks",1);
				startActivity(i);
			}
		});
		
		PopupMenu = (ImageButton)findViewById(R.id.imgPupopMenu);
		PopupMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				final QuickAction quickAction = new QuickAction(context, QuickAction.VERTICAL);
				handler = new Handler();
				quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {      
					@Override
					public void onItemClick(QuickAction source, int pos, final int actionId) {
						// Posting delays the menu action until the QuickAction's own item-click
						// callback has returned, instead of running it inside that callback.
						handler.post(new Runnable() {       
							public void run() {
								popupMenuItemSelected(actionId);
							}
						});
					}
				});

				preparePopupMenu(quickAction);
				// The menu button press and the hardware menu key both build the popup this way:
				// vertical, animation style 4.
				quickAction.setAnimStyle(4);
				quickAction.show(v);
			}
		});			
		
	} // onCreate

	/////////////////////////////////////////////////////////////////////////////////////
	//Options Menu
	/////////////////////////////////////////////////////////////////////////////////////
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	} // onCreatOptionsMenu

	/**
	 * Returns true for every item, including ids matched by no case, so no selection reaches the
	 * superclass. Its search dialog offers two choices, while the popup's offers three.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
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
			// Starts a fresh Bookmarks instance on top of this one with no flags, so the list is
			// read again there.
			startActivity(new Intent(context,Bookmarks.class));
			break;
		case R.id.MSync:
			startActivity(new Intent(context,Sync.class));
			break;
		case R.id.MSetting:
			// Request code 0 is the only one used for a result. The answer arrives in
			// onActivityResult, which does not check the code.
			startActivityForResult(new Intent(context,Settings.class), 0);
			break;
		case R.id.MExit:
			// Exits straight away when nothing is queued. Otherwise it asks first, showing the
			// queued count through arabicNumbers; for example, three queued items fill the
			// message's placeholder with that count.
			if (DownloadsMgr.downloadList.size() > 0) {
				new AlertDialog.Builder(Bookmarks.this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(String.format(Locale.ENGLISH,getString(R.string.ConfirmExitClearDownloadingList),TextProcessor.arabicNumbers(DownloadsMgr.downloadList.size())))
				.setPositiveButton(
								getString(R.string.Exit),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										// The queue is emptied before finishing, and only on
										// confirmation; Cancel passes a null listener, so the
										// dialog just closes and the queue is kept.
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

	
	/////////////////////////////////////////////////////////////////////////////////////
	//popup menu Items
	/////////////////////////////////////////////////////////////////////////////////////
	public void preparePopupMenu(QuickAction quickAction)
	{
		// Resolved in pixels from the dimension resource, so every item shares one size and one
		// Arabic font.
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
	 * Matches the id against the six constants in turn. An id matching none of them does nothing.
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
			// Help is opened with Mode 1.
			Intent intent = new Intent(context,Help.class);
			intent.putExtra("Mode", 1);
			startActivity(intent);
		}
		else if (actionId == _Exit)
		{
			if (DownloadsMgr.downloadList.size() > 0) {
				new AlertDialog.Builder(Bookmarks.this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(String.format(Locale.ENGLISH,getString(R.string.ConfirmExitClearDownloadingList),TextProcessor.arabicNumbers(DownloadsMgr.downloadList.size())))
						.setPositiveButton(getString(R.string.Exit),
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
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Only the menu key is handled here. The popup is anchored at the PopupMenu button set in
	    // onCreate, and the action runs directly, without the Handler post the button path uses.
	    if (keyCode == KeyEvent.KEYCODE_MENU) {
	    	final QuickAction quickAction = new QuickAction(this, QuickAction.VERTICAL);
			quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {      
				@Override
				public void onItemClick(QuickAction source, int pos, final int actionId) {
					popupMenuItemSelected(actionId);
				}
			});
			
			preparePopupMenu(quickAction);
			quickAction.setAnimStyle(4);
			quickAction.show(PopupMenu);
			return true;
		}
	    // Every other key, Back included, keeps its default handling.
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Settings answers RESULT_OK when the interface language has changed; the screen comes back in it.
		if (resultCode == RESULT_OK) {
			// Finishing and then relaunching with the same intent rebuilds the screen with the
			// extras it first received.
			finish();
			startActivity(getIntent());
		}
	}
} // Bookmarks
