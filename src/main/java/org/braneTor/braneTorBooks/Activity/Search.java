/*
 * Collects book search criteria from eight text fields and turns the non-empty ones into a SQL
 * filter. It then opens BookList with that filter, and it also hosts the app's navigation menus.
 * onCreate wires the fields, the Go button and the keyboard-hiding editor listener, then attaches
 * a QuickAction popup to the menu button. The hardware menu key opens the same popup, and both
 * paths fill it with preparePopupMenu and dispatch through popupMenuItemSelected. The options menu
 * has its own switch with mostly the same destinations. Settings is started for a result so that a
 * RESULT_OK answer can relaunch this screen.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import org.braneTor.braneTorBooks.Managers.styling_Mngr;
import org.braneTor.braneTorBooks.R;
import org.braneTor.braneTorBooks.Util.DownloadsMgr;
import org.braneTor.braneTorBooks.Util.Manager;
import org.braneTor.braneTorBooks.Util.TextProcessor;
import org.braneTor.braneTorBooks.qact.ActionItem;
import org.braneTor.braneTorBooks.qact.QuickAction;

public class Search extends Activity implements TextView.OnEditorActionListener
{
	/**
	 * Holds the activity itself so anonymous listeners can pass it wherever a Context is needed.
	 */
	private Context context = this;

	/**
	 * Each EditText below feeds one optional condition built in setEvent; a field that is blank or
	 * holds only whitespace adds nothing.
	 */
	private EditText id;
	private EditText title; // Book Title
	private EditText sub; // subtitle
	private EditText author; // Author Name
	private EditText death; // Author Death/Birth
	private EditText researcher; // Researcher
	private EditText edition; // Edition
	private EditText dateOfPublished;
	private Button btnGo;

	/**
	 * Anchor for the popup; onKeyDown also shows the popup at this button, so it must be assigned
	 * in onCreate before the menu key can be handled.
	 */
	private ImageButton PopupMenu;

	/**
	 * Action ids given to the popup items in preparePopupMenu and compared in
	 * popupMenuItemSelected; they must stay distinct or two items would run the same branch.
	 */
	private final int _Search = 1;
	private final int _Sync = 2;
	private final int _Bookmark = 3;
	private final int _Setting = 4;
	private final int _Help = 5;
	private final int _Exit = 6;

	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		// primInit must run before setEvent and setKeyHide, because both dereference the fields it
		// assigns.
		primInit();
		setEvent();
		setKeyHide();

		PopupMenu = (ImageButton) findViewById(R.id.papupMenu);
		PopupMenu.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				// A fresh popup is built on every click, so items are added anew each time and
				// nothing carries over between openings.
				final QuickAction mQuickAction = new QuickAction(context, QuickAction.VERTICAL);

				handler = new Handler();

				mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener()
				{
					@Override
					public void onItemClick(QuickAction source, final int position, final int actionId)
					{
						// The selection is posted rather than run inline, so popupMenuItemSelected
						// runs after the item-click callback returns; the handler was created on
						// the UI thread, so the action still runs there.
						handler.post(new Runnable()
						{
							public void run()
							{
								popupMenuItemSelected(actionId);
							}
						});
					}
				});

				preparePopupMenu(mQuickAction);

				mQuickAction.setAnimStyle(4);
				mQuickAction.show(v);

			}
		});
	}

	/**
	 * Shows a QuickAction with its default orientation, with no items added and no item listener
	 * set.
	 */
	public void onPopupClicked(View v)
	{
		new QuickAction(this).show(v);
	}

	private void primInit()
	{
		ImageView braneTor = (ImageView) findViewById(R.id.SimgiShia);
		braneTor.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Manager.showCopyrightDialog(context);
			}
		});
		id = (EditText) findViewById(R.id.SedtID);
		title = (EditText) findViewById(R.id.SedtTitle);
		sub = (EditText) findViewById(R.id.SedtSub);
		author = (EditText) findViewById(R.id.SedtAuthor);
		death = (EditText) findViewById(R.id.SedtDeath);
		researcher = (EditText) findViewById(R.id.SedtResearcher);
		edition = (EditText) findViewById(R.id.SedtEdition);
		dateOfPublished = (EditText) findViewById(R.id.SedtDateOfPublished);
		btnGo = (Button) findViewById(R.id.SbtnGo);
	}

	// Doubles single quotes so user input cannot break out of the SQL string literal
	private static String escapeSql(String value)
	{
		return value.replace("'", "''");
	}

	private void setEvent()
	{
		btnGo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String qr;
				// Values are trimmed, so a field holding only spaces counts as empty.
				String _id = id.getText().toString().trim();
				String _title = title.getText().toString().trim();
				String _sub = sub.getText().toString().trim();
				String _author = author.getText().toString().trim();
				String _death = death.getText().toString().trim();
				String _researcher = researcher.getText().toString().trim();
				String _edition = edition.getText().toString().trim();
				String _dateOfPublished = dateOfPublished.getText().toString().trim();

				// "1=1" lets every condition be appended uniformly with " AND ", and leaves a
				// filter matching all rows when every field is empty. Example: id "7" and death
				// "1300" give "1=1 AND Books.Id='7' AND Death  LIKE '%1300%'".
				qr = "1=1";
				if (!_id.equals(""))
				{
					// Id is an exact quoted match, while every other field below is a LIKE '%…%'
					// substring match.
					qr += " AND Books.Id='" + escapeSql(_id) + "'";
				}
				if (!_title.equals(""))
				{
					// The column expression is wrapped by Manager.builtSqlSt and the input passed
					// through TextProcessor.stripTextForSearch before escaping. Escaping comes
					// last, so any quote left in the transformed text is still doubled.
					qr += " AND " + Manager.builtSqlSt("Title") + " LIKE '%" + escapeSql(TextProcessor.stripTextForSearch(_title)) + "%'";
				}
				if (!_sub.equals(""))
				{
					// Volume input only goes through TextProcessor.englishNumbers, and the column
					// is used bare.
					qr += " AND Volume LIKE '%" + escapeSql(TextProcessor.englishNumbers(_sub)) + "%'";
				}
				if (!_author.equals(""))
				{
					qr += " AND " + Manager.builtSqlSt("D1.value") + " LIKE '%" + escapeSql(TextProcessor.stripTextForSearch(_author)) + "%'";
				}
				if (!_death.equals(""))
				{
					// Death and DateOfPrint take the trimmed input as typed, only escaped.
					qr += " AND Death  LIKE '%" + escapeSql(_death) + "%'";
				}
				if (!_researcher.equals(""))
				{
					qr += " AND " + Manager.builtSqlSt("D3.value") + " LIKE '%" + escapeSql(TextProcessor.stripTextForSearch(_researcher)) + "%'";
				}

				if (!_edition.equals(""))
				{
					qr += " AND " + Manager.builtSqlSt("Print") + " LIKE '%" + escapeSql(TextProcessor.stripTextForSearch(_edition)) + "%'";
				}
				if (!_dateOfPublished.equals(""))
				{
					qr += " AND DateOfPrint  LIKE '%" + escapeSql(_dateOfPublished) + "%'";
				}

				runActivity(qr);
			}
		});
	}

	private void setKeyHide()
	{
		// One listener serves all eight fields.
		author.setOnEditorActionListener(this);
		id.setOnEditorActionListener(this);
		title.setOnEditorActionListener(this);
		sub.setOnEditorActionListener(this);
		death.setOnEditorActionListener(this);
		researcher.setOnEditorActionListener(this);
		edition.setOnEditorActionListener(this);
		dateOfPublished.setOnEditorActionListener(this);
	}

	/**
	 * The parameter carries the WHERE fragment built in setEvent. It is sent as the "CatCode"
	 * extra together with a fixed "Mode" of "2".
	 */
	private void runActivity(String CatCode)
	{
		Intent intent = new Intent(context, BookList.class);
		intent.putExtra("CatCode", CatCode);
		intent.putExtra("CatTitle", context.getString(R.string.BookList));
		intent.putExtra("Mode", "2");
		startActivity(intent);

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden on any editor action. Returning false leaves the event
		// unconsumed, so the default handling of the IME action still follows.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Returns true for every item, including ids that match no case.
		Intent intent;
		// Handle item selection
		switch (item.getItemId())
		{

			case R.id.MBookmarks:
				intent = new Intent(context, Bookmarks.class);
				startActivity(intent);
				break;

			case R.id.MSearch:
				// This search chooser offers two search types; the popup's chooser in
				// popupMenuItemSelected adds a third, online search.
				AlertDialog.Builder SelectSearchType_dialog = new AlertDialog.Builder(context);
				SelectSearchType_dialog.setItems(new String[] { getString(R.string.BookSearch), getString(R.string.FullTextSearch) }, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Intent intent;

						switch (which)
						{
							case 0:
								// Book search starts a new Search instance on top of this one.
								intent = new Intent(context, Search.class);
								startActivity(intent);
								break;

							case 1:
								intent = new Intent(context, FullTextSearch.class);
								startActivity(intent);
								break;
						}

					}
				});
				SelectSearchType_dialog.show();
				break;

			case R.id.MSetting:
				intent = new Intent(context, Settings.class);
				// Started for a result so that a language change can relaunch this screen through
				// onActivityResult, which does not check the request code.
				startActivityForResult(intent, 0);
				break;

			case R.id.MSync:
				intent = new Intent(context, Sync.class);
				startActivity(intent);
				break;

			case R.id.MExit:
				// With downloads queued, exit asks first. Confirming clears the shared list before
				// finishing, and Cancel keeps both the list and the screen.
				if (DownloadsMgr.downloadList.size() > 0)
				{
					// The queued count is converted by TextProcessor.arabicNumbers and formatted
					// with Locale.ENGLISH into the confirmation text.
					new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setMessage(String.format(Locale.ENGLISH, getString(R.string.ConfirmExitClearDownloadingList), TextProcessor.arabicNumbers(DownloadsMgr.downloadList.size()))).setPositiveButton(getString(R.string.Exit), new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							DownloadsMgr.downloadList.clear();
							finish();
						}
					}).setNegativeButton(getString(R.string.Cancel), null).show();
				}
				else
				{
					finish();
				}
				break;
		}
		return true;
	}

	public void preparePopupMenu(QuickAction quickAction)
	{
		// The size and font are loaded once per call and shared by all six items, which appear in
		// the order they are added.
		int textSize = context.getResources().getDimensionPixelSize(R.dimen.menuItem_fontSize);
		Typeface CustomFont = styling_Mngr.getFont(styling_Mngr.ADOBE_ARABIC, context.getAssets());

		quickAction.addActionItem(new ActionItem(_Search, context.getString(R.string.Search), CustomFont, textSize));
		quickAction.addActionItem(new ActionItem(_Sync, context.getString(R.string.dlg_dlFinishedTitle), CustomFont, textSize));
		quickAction.addActionItem(new ActionItem(_Bookmark, context.getString(R.string.Bookmarks), CustomFont, textSize));
		quickAction.addActionItem(new ActionItem(_Setting, context.getString(R.string.Settings), CustomFont, textSize));
		quickAction.addActionItem(new ActionItem(_Help, context.getString(R.string.Help), CustomFont, textSize));
		quickAction.addActionItem(new ActionItem(_Exit, context.getString(R.string.Exit), CustomFont, textSize));
	}

	public void popupMenuItemSelected(int actionId)
	{

		Intent intent;

		// An id matching none of the six constants does nothing.
		if (actionId == _Search)
		{
			AlertDialog.Builder SelectSearchType_dialog = new AlertDialog.Builder(context);
			SelectSearchType_dialog.setItems(new String[] { getString(R.string.BookSearch), getString(R.string.FullTextSearch), getString(R.string.OnlineSearch) }, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					Intent intent;

					switch (which)
					{
						case 0:
							intent = new Intent(context, Search.class);
							startActivity(intent);
							break;
						case 1:
							intent = new Intent(context, FullTextSearch.class);
							startActivity(intent);
							break;
						case 2:
							intent = new Intent(context, OnlineSearch.class);
							startActivity(intent);
							break;
					}
				}
			});
			SelectSearchType_dialog.show();
		} // end search
		else if (actionId == _Sync)
		{
			intent = new Intent(context, Sync.class);
			startActivity(intent);
		} // end Sync
		else if (actionId == _Bookmark)
		{

			intent = new Intent(context, Bookmarks.class);
			startActivity(intent);
		} // end Bookmark
		else if (actionId == _Setting)
		{
			intent = new Intent(context, Settings.class);
			startActivityForResult(intent, 0);
		}// end Settings
		else if (actionId == _Help)
		{
			intent = new Intent(context, Help.class);
			// Help opens in mode 1, the same mode Settings uses for its Help preference.
			intent.putExtra("Mode", 1);
			startActivity(intent);
		}// end help
		else if (actionId == _Exit)
		{
			if (DownloadsMgr.downloadList.size() > 0)
			{
				new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setMessage(String.format(Locale.ENGLISH, getString(R.string.ConfirmExitClearDownloadingList), TextProcessor.arabicNumbers(DownloadsMgr.downloadList.size()))).setPositiveButton(getString(R.string.Exit), new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						DownloadsMgr.downloadList.clear();
						finish();
					}
				}).setNegativeButton(getString(R.string.Cancel), null).show();
			}
			else
			{
				finish();
			}

		}
	}// end popupMenuItemSelected

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The menu key builds the same popup as the button, but shows it at PopupMenu and calls
		// popupMenuItemSelected directly, without the Handler. Returning true consumes the key,
		// and every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			final QuickAction mQuickAction = new QuickAction(this, QuickAction.VERTICAL);

			mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener()
			{
				@Override
				public void onItemClick(QuickAction source, int position, int actionId)
				{
					popupMenuItemSelected(actionId);
				}
			});

			preparePopupMenu(mQuickAction);

			mQuickAction.setAnimStyle(4);
			mQuickAction.show(PopupMenu);

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Settings answers RESULT_OK when the interface language has changed; the screen comes back in it.
		if (resultCode == RESULT_OK)
		{
			// getIntent() reuses the intent that started this screen, so the new instance gets the
			// same extras.
			finish();
			startActivity(getIntent());
		}
	}
}
