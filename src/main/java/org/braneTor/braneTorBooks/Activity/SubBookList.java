/*
 * Lists the sub-books that match a query and opens a chosen one in BookTOC, downloading it first
 * when the local copy is missing, corrupt or updatable. onCreate builds the list through primInit,
 * then wires row clicks, the home button, the title tap and the popup button. A row click either
 * opens the book at once or starts a worker thread that posts dialog and result work back through
 * the shared handler, with pDialogDownload passed between the two threads. The options menu and
 * the QuickAction popup offer overlapping search, sync, bookmarks, settings and exit actions, and
 * exit asks for confirmation while downloads are queued.
 */
package org.braneTor.braneTorBooks.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import org.braneTor.braneTorBooks.Adapter.BookListAdapter;
import org.braneTor.braneTorBooks.Managers.styling_Mngr;
import org.braneTor.braneTorBooks.R;
import org.braneTor.braneTorBooks.Util.BookListInfo;
import org.braneTor.braneTorBooks.Util.DownloadsMgr;
import org.braneTor.braneTorBooks.Util.Functions;
import org.braneTor.braneTorBooks.Util.Manager;
import org.braneTor.braneTorBooks.Util.TextProcessor;
import org.braneTor.braneTorBooks.qact.ActionItem;
import org.braneTor.braneTorBooks.qact.QuickAction;

public class SubBookList extends Activity {
	/**
	 * PopupMenu is assigned in onCreate and is also the anchor when the hardware menu key opens
	 * the popup.
	 */
	private ImageButton btnHome, PopupMenu;
	private ListView subBookList;
	private ProgressDialog pDialogDownload;
	private TextView txtTitle;
	private Handler handler;
	/**
	 * Filled once in primInit; row positions from the list view are used as indexes into it.
	 */
	private ArrayList<BookListInfo> BookList;
	/**
	 * Set to this activity by the field initialiser, so anonymous listeners can use it without
	 * writing SubBookList.this.
	 */
	private Context context = this;
	private Typeface font;

	// popup
	private final int _Search = 1;
	private final int _Sync = 2;
	private final int _Bookmark = 3;
	private final int _Setting = 4;
	private final int _Help = 5;
	private final int _Exit = 6;

	/**
	 * Shows a QuickAction anchored on the clicked view with no action items and no listener added,
	 * unlike the popup built in onCreate.
	 */
	public void onPopupClicked(View v) {
		QuickAction qact = new QuickAction(this);
		qact.show(v);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub_book_list);

		// Must be loaded before primInit, which applies it to the title view.
		font = Typeface.createFromAsset(getAssets(), "fonts/" + Manager.font);

		handler = new Handler();
		// primInit must run first, since setEventBookList and setEventH both use subBookList and
		// txtTitle, which it assigns.
		primInit();
		setEventBookList();
		setEventH();
		// ///////////// PopupMenu
		PopupMenu = (ImageButton) findViewById(R.id.imgpapupMenu);
		PopupMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new QuickAction is built on every click, so preparePopupMenu fills it afresh
				// each time.
				QuickAction qact = new QuickAction(context, QuickAction.VERTICAL);
				qact.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					@Override
					public void onItemClick(QuickAction source, int pos,
							final int actionId) {
						// The chosen action runs in a later main-thread message, after the popup's
						// click callback has returned.
						handler.post(new Runnable() {
							public void run() {
								popupMenuItemSelected(actionId);
							}
						});
					}
				});

				preparePopupMenu(qact);
				qact.setAnimStyle(4);
				qact.show(v);
			}
		});
	}

	/**
	 * getExtras() must not return null here, so the starting intent has to carry extras.
	 */
	private void primInit() {
		final ImageView imgiShia = (ImageView) findViewById(R.id.SBLimgiShia);
		imgiShia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Manager.showCopyrightDialog(context);
			}
		});
		subBookList = (ListView) findViewById(R.id.SBLlistViewBook);
		txtTitle = (TextView) findViewById(R.id.SBLtxtTitle);
		txtTitle.setTypeface(font);
		Bundle extras = getIntent().getExtras();
		String quary = extras.getString("quary");
		String bookTitle = extras.getString("bookTitle");
		String authorNam = extras.getString("bookAuthor");

		// Without a "quary" extra, a condition is built from author and title, each quoted by
		// sqlEscapeString; String.valueOf turns a missing value into the text "null" instead of
		// failing. For example, author O'Neil and title X give author='O''Neil' AND title='X'.
		if (quary == null)
			quary = "" + "author="
					+ DatabaseUtils.sqlEscapeString(String.valueOf(authorNam))
					+ " AND " + "title="
					+ DatabaseUtils.sqlEscapeString(String.valueOf(bookTitle));
		txtTitle.setText(bookTitle);

		// Row positions are read back from BookList in setEventBookList, so they must line up with
		// the adapter's rows.
		BookList = Manager.getSubBookList(context, quary);
		BookListAdapter adapter = new BookListAdapter(BookList, context);
		subBookList.setAdapter(adapter);
	}

	private void setEventBookList() {
		subBookList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's image and title views are captured here so the worker's posted
				// runnables can update them later.
				final BookListInfo book = BookList.get(position);
				final int bookid = book.getId();
				final ImageView imgD = (ImageView) view
						.findViewById(R.id.book_list_row_imgDownload);
				final TextView tv = (TextView) view
						.findViewById(R.id.book_list_row_txtBookName);
				// Opens at once only if the local copy is intact and has no pending update; every
				// other case, including the offline checks, runs on a new thread.
				if (Functions.isBookExistAndNotCorrupt(bookid)
						&& !Functions.isBookUpdatable(bookid))
					runActivity(book.getTitle(), bookid);
				else {
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Handshake flag: the worker sleeps until the UI thread has created
							// and shown pDialogDownload and set waiter[0], so downloadBook
							// receives the new dialog rather than null or an earlier one.
							final boolean[] waiter = { false };
							// Downloading needs both a connection and a book database path other
							// than the marker "Removed".
							if (Functions.isOnline(context)
									&& !Manager.BOOK_DB_PATH.equals("Removed")) {
								handler.post(new Runnable() {
									public void run() {
										showDownloading(getString(R.string.DownloadingBookWait)
												+ " ("
												+ Manager
														.getBookTitle(bookid)
												+ ")");

										synchronized (waiter) {
											try {
												waiter[0] = true;
												waiter.notify();
											} catch (Exception e) {
											}
										}
									}
								});

								// /////////// Wait until the dialog is shown
								synchronized (waiter) {
									try {
										// The while loop covers spurious wakeups and the case
										// where notify ran before this wait began, because
										// waiter[0] is then already true and no wait happens.
										while (!waiter[0])
											waiter.wait();
									} catch (Exception e) {
									}
								}
								// /////////// End Wait

								DownloadsMgr.downloadBook(SubBookList.this, bookid, pDialogDownload, handler);

								// Posted after downloadBook returns, so the dialog is closed on
								// the main thread whatever the outcome; the null and isShowing
								// checks cover a dialog already gone.
								handler.post(new Runnable() {
									public void run() {
										if (pDialogDownload != null
												&& pDialogDownload
														.isShowing())
											pDialogDownload.dismiss();
									}
								});

								// Success is judged by checking the book again with
								// isBookExistAndNotCorrupt; if that fails nothing more is posted
								// and the row is left as it was.
								if (Functions.isBookExistAndNotCorrupt(bookid)) {
									handler.post(new Runnable() {

										@Override
										public void run() {
											// Before opening the book, the row is marked as
											// downloaded, its animation stopped, the id removed
											// from the download queue and its title colour reset.
											imgD.setImageResource(R.drawable.ok);
											imgD.clearAnimation();

											DownloadsMgr
													.deleteBookFromDownloadList(bookid);

											tv.setTextColor(Color.BLACK);
											runActivity(book.getTitle(),
													bookid);
										}
									});
								}
							} else {
								// Offline or "Removed" path: with unmounted media only a message
								// is shown. An intact book is opened as it is, which may be an
								// older copy that has an update; a missing or corrupt one asks
								// for the internet.
								if (!Manager
										.isMountedMedia(getApplicationContext()))
									handler.post(new Runnable() {
										public void run() {
											Manager.showMsg(context,
													getString(R.string.MediaUnmounted));
										}
									});
								else if (Functions.isBookExistAndNotCorrupt(bookid))
									handler.post(new Runnable() {
										public void run() {
											runActivity(book.getTitle(), bookid);
										}
									});
								else
									handler.post(new Runnable() {
										public void run() {
											Manager.showMsg(context,
													getString(R.string.CantUpdateNoInternet));
										}
									});
							}
						}
					}).start();
				}
			}
		});
	}

	/**
	 * Home starts braneTorBooks with FLAG_ACTIVITY_CLEAR_TOP, so if it is already in the task the
	 * activities above it, this one included, are finished; FirsRun is passed as the string
	 * "false".
	 */
	private void setEventH() {
		btnHome = (ImageButton) findViewById(R.id.SBLimgBtnHome);
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, braneTorBooks.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("FirsRun", "false");
				startActivity(i);
			}
		});
		txtTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the title scrolls back to the first row, placing it 1 pixel below the
				// list's top edge.
				subBookList.setSelectionFromTop(0, 1);
			}
		});
	}

	/**
	 * Called on a row click and from posted runnables, so it always runs on the main thread.
	 */
	private void runActivity(String bookTitle, int bookID) {
		Intent i = new Intent(context, BookTOC.class);
		i.putExtra("bookTitle", bookTitle);
		i.putExtra("bookID", bookID);

		startActivity(i);
	}

	/**
	 * Must run on the main thread; it replaces pDialogDownload, which the worker then hands to
	 * downloadBook. The back key cannot close the dialog, and Cancel sets the static
	 * Functions.downloadState to false. Progress runs from 0 to 100.
	 */
	private void showDownloading(String fileName) {
		pDialogDownload = new ProgressDialog(context);
		pDialogDownload.setMessage(fileName);
		pDialogDownload.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pDialogDownload.setButton(getString(R.string.Cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Functions.downloadState = false;
					}
				});
		pDialogDownload.setCancelable(false);
		pDialogDownload.setMax(100);
		pDialogDownload.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}

	/**
	 * Unlike the popup, this menu offers no online search and no help. Every branch, including an
	 * unknown id, returns true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.MSync:
			startActivity(new Intent(context, Sync.class));
			break;
		case R.id.MSearch:
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setItems(new String[] { getString(R.string.BookSearch),
					getString(R.string.FullTextSearch) },
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							switch (item) {
							case 0:
								startActivity(new Intent(context, Search.class));
								break;
							case 1:
								startActivity(new Intent(context,
										FullTextSearch.class));
								break;
							}
						}
					});
			builder.show();
			break;
		case R.id.MSetting:
			// Started for a result so onActivityResult can restart this screen; request code 0 is
			// not checked there.
			startActivityForResult(new Intent(context, Settings.class), 0);
			break;

		case R.id.MBookmarks:
			startActivity(new Intent(context, Bookmarks.class));
			break;

		case R.id.MExit:
			// With queued downloads, exit asks first, showing the count converted by
			// TextProcessor.arabicNumbers. Confirming empties the static DownloadsMgr.downloadList
			// before finishing; Cancel leaves the queue and the screen as they are.
			if (DownloadsMgr.downloadList.size() > 0) {
				new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(
								String.format(
										Locale.ENGLISH,
										this.getString(R.string.ConfirmExitClearDownloadingList),
										TextProcessor
												.arabicNumbers(DownloadsMgr.downloadList
														.size())))
						.setPositiveButton(this.getString(R.string.Exit),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										DownloadsMgr.downloadList.clear();
										finish();
									}
								}).setNegativeButton(this.getString(R.string.Cancel), null)
						.show();
			} else
				finish();
			break;
			
		}
		return true;
	}

	/****************************** Pop Up *********************************/
	/** Prepare PopupMenu **/
	public void preparePopupMenu(QuickAction qact) {
		// Six items are added in a fixed order, each tagged with one of the _Search to _Exit ids
		// that popupMenuItemSelected matches on; all share the ADOBE_ARABIC font and the
		// menuItem_fontSize dimension in pixels.
		int textSize = context.getResources().getDimensionPixelSize(
				R.dimen.menuItem_fontSize);
		Typeface tf = styling_Mngr.getFont(styling_Mngr.ADOBE_ARABIC, context.getAssets());

		qact.addActionItem(new ActionItem(_Search, context
				.getString(R.string.Search), tf, textSize));
		// The sync entry is labelled with the dlg_dlFinishedTitle string but carries the _Sync id.
		qact.addActionItem(new ActionItem(_Sync, context
				.getString(R.string.dlg_dlFinishedTitle), tf, textSize));
		qact.addActionItem(new ActionItem(_Bookmark, context
				.getString(R.string.Bookmarks), tf, textSize));
		qact.addActionItem(new ActionItem(_Setting, context
				.getString(R.string.Settings), tf, textSize));
		qact.addActionItem(new ActionItem(_Help, context.getString(R.string.Help), tf,
				textSize));
		qact.addActionItem(new ActionItem(_Exit, context.getString(R.string.Exit), tf,
				textSize));
	}

	public void popupMenuItemSelected(int actionId) {
		// An id matching no constant does nothing. Search here adds a third choice, OnlineSearch,
		// that the options menu lacks.
		if (actionId == _Search) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setItems(new String[] { getString(R.string.BookSearch),
					getString(R.string.FullTextSearch),
					getString(R.string.OnlineSearch)},
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							switch (item) {
							case 0:
								startActivity(new Intent(context, Search.class));
								break;
							case 1:
								startActivity(new Intent(context,
										FullTextSearch.class));
								break;
								
							case 2:
								startActivity(new Intent(context,
										OnlineSearch.class));
								break;
							}
						}
					});
			builder.show();
		} else if (actionId == _Sync) {
			startActivity(new Intent(context, Sync.class));
		} else if (actionId == _Bookmark) {
			startActivity(new Intent(context, Bookmarks.class));
		} else if (actionId == _Setting) {
			startActivityForResult(new Intent(context, Settings.class), 0);
		} else if (actionId == _Help) {
			Intent intent = new Intent(context, Help.class);
			intent.putExtra("Mode", 1);
			startActivity(intent);
		} else if (actionId == _Exit) {
			// Same confirmation and queue clearing as the options menu's exit branch.
			if (DownloadsMgr.downloadList.size() > 0) {
				new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(
								String.format(
										Locale.ENGLISH,
										this.getString(R.string.ConfirmExitClearDownloadingList),
										TextProcessor
												.arabicNumbers(DownloadsMgr.downloadList
														.size())))
						.setPositiveButton(this.getString(R.string.Exit),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										DownloadsMgr.downloadList.clear();
										finish();
									}
								})
						.setNegativeButton(this.getString(R.string.Cancel), null)
						.show();
			} else
				finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware menu key shows the popup, anchored on PopupMenu, and returning true
		// consumes the key; here the chosen action runs directly inside the click callback,
		// without a handler post.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			QuickAction qact = new QuickAction(this, QuickAction.VERTICAL);
			qact.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
				@Override
				public void onItemClick(QuickAction source, int pos,
						final int actionId) {
					popupMenuItemSelected(actionId);
				}
			});

			preparePopupMenu(qact);
			qact.setAnimStyle(4);
			qact.show(PopupMenu);

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Settings answers RESULT_OK when the interface language has changed; the screen comes back in it.
		if (resultCode == RESULT_OK) {
			// finish followed by startActivity(getIntent()) relaunches with the original extras,
			// so primInit rebuilds the same list.
			finish();
			startActivity(getIntent());
		}
	}
}
