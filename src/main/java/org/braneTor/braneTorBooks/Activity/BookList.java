/*
 * Shows a list of books for a category, for books new since an earlier saved list, or for a search
 * mode, filtered by three language toggles and a search box, and opens or downloads the book the
 * user taps. onCreate loads the font, runs primInit to find views and restore toggle states,
 * attaches listeners, and then calls fillBookList. fillBookList builds an SQL filter on a
 * background thread, queries Manager, and posts the rows back through the handler to set the
 * adapter. A row tap opens BookTOC or SubBookList, or first downloads the book through
 * DownloadsMgr while the static pDialogDownload shows progress. A QuickAction popup (from the
 * popup button or the menu key) and the options menu lead to search, sync, bookmarks, settings,
 * help and exit.
 */
package org.braneTor.braneTorBooks.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.ToggleButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import org.braneTor.Managers.FileManager;
import org.braneTor.braneTorBooks.Adapter.BookListAdapter;
import org.braneTor.braneTorBooks.Managers.styling_Mngr;
import org.braneTor.braneTorBooks.R;
import org.braneTor.braneTorBooks.Util.AutoResizeTextView;
import org.braneTor.braneTorBooks.Util.BookListInfo;
import org.braneTor.braneTorBooks.Util.DownloadsMgr;
import org.braneTor.braneTorBooks.Util.Functions;
import org.braneTor.braneTorBooks.Util.Manager;
import org.braneTor.braneTorBooks.Util.TextProcessor;
import org.braneTor.braneTorBooks.qact.ActionItem;
import org.braneTor.braneTorBooks.qact.QuickAction;

@SuppressWarnings("deprecation")
public class BookList extends Activity
{
    /**
     * The activity itself, kept as a field so the anonymous listeners and runnables can pass it
     * where a Context is needed.
     */
    private Context context = this;
    private ListView listViewBook;
    /**
     * Rows behind the current adapter. The item click reads it at position - 1 because the list
     * header takes position 0.
     */
    private ArrayList<BookListInfo> bookList;
    private ToggleButton tglAr, tglFa, tglEn;
    private SharedPreferences pref;
    private ImageButton btnHome;
    private TextView txtResCount;
    /**
     * The full WHERE filter and the trimmed search text from the most recent fillBookList run.
     */
    private String strSql, strSearch;
    /**
     * Static, so it is one dialog shared by showDownloading, the download worker and onPause.
     * onPause dismisses it and sets it to null, and the worker's posted dismiss checks for null
     * first.
     */
    public static ProgressDialog pDialogDownload;
    SharedPreferences preferences;
    private EditText edtSearch;
    private ImageButton btnSearch;
    /**
     * Created in primInit on the UI thread, so every runnable posted to it runs on the UI thread.
     * The worker threads use it for all view changes.
     */
    private Handler handler;
    private Bundle extras;
    private String title;
    private AutoResizeTextView txtTitle;
    private Typeface font;
    private String mode;
    public ProgressDialog pDialogWait;
    /**
     * Read from the SHOW_NEW_BOOKS_ONLY extra. When true, fillBookList filters by the old-book IDs
     * instead of by CatCode alone.
     */
    private boolean isShowingNewBooks = false;
    /**
     * Keys are book IDs from Manager.getOldBooksIDs. The map is loaded once and reused unless it
     * is null or empty; the Float values are only passed on to
     * Manager.getUpdatedBooksIDsFromOldBooks.
     */
    Hashtable<Integer, Float> oldBooksIDs;
    private ImageButton PopupMenu;
    /**
     * Base filter, rebuilt from the CatCode extra on every fillBookList run.
     */
    private String sql;

    /**
     * Starts this screen in new-books mode only when the OLD_BLIST file exists in the database
     * storage path; otherwise it does nothing. The context is cast to Activity, so any exception,
     * including a failed cast, is printed and swallowed.
     */
    public static void showNewBooks(Context context)
    {
        try
        {
            boolean oldBLIST_exist = new File(FileManager.getDefaultStoragePathDatabase(context) + "OLD_BLIST").exists();
            if (oldBLIST_exist)
            {
                Intent i = new Intent(context, BookList.class);
                i.putExtra("SHOW_NEW_BOOKS_ONLY", true);
                i.putExtra("CatTitle", context.getString(R.string.RecentBooks));
                ((Activity) context).startActivity(i);
                return;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.book_list);

        Manager.UDID = Manager.getUDID(context);

        // The font file named by Manager.font is loaded from the assets folder fonts/. It must
        // exist before primInit, which applies it to the title, the count and the search box.
        font = Typeface.createFromAsset(getAssets(), "fonts/" + Manager.font);
        // Kept for onResume, which reads the interface language from it.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Primary Initializations
        primInit();
        // set event for the Footer ToggleButtons
        setEventF();
        // fill the book list
        fillBookList();
        // set event for header
        setEventH();
        // set event for book list
        setEventBL();
        // check if language buttons pressed or not
        setLangBtn();

        // The popup button shows the same six-item menu that the menu key opens in onKeyDown.
        PopupMenu = (ImageButton) findViewById(R.id.popupMenu);
        // Setting event
        PopupMenu.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                QuickAction quickAction = new QuickAction(context, QuickAction.VERTICAL);

                quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener()
                {
                    public void onItemClick(QuickAction source, final int pos, final int actionId)
                    {
                        // The chosen action is posted to the handler, so it runs after the
                        // QuickAction callback returns. The menu-key path in onKeyDown calls
                        // popupMenuItemSelected directly.
                        handler.post(new Runnable()
                        {
                            public void run()
                            {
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
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Updating Resources in case language is changed
        if (preferences != null)
        {
            // Falls back to "2" when AppLang has never been stored. The value is applied on every
            // resume, including the first one after onCreate.
            String lang = preferences.getString("AppLang", "2");
            Manager.updateResourceConfig(lang, context);
        }
    }

    @Override
    protected void onPause()
    {
        try
        {
            // Dismisses any download dialog that is still showing before the activity pauses. The
            // field is cleared so later null checks skip a dialog that is no longer valid.
            if (pDialogDownload != null)
                pDialogDownload.dismiss();
            pDialogDownload = null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        super.onPause();
    }

    private void setEventH()
    {
        // Hides the keyboard and then reruns fillBookList, which reads the current search text
        // itself.
        btnSearch.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                ((InputMethodManager) BookList.this.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                fillBookList();
            }
        });

        edtSearch.setOnEditorActionListener(new OnEditorActionListener()
        {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                ((InputMethodManager) BookList.this.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
                fillBookList();
                // Every editor action reloads the list, whatever its actionId. Returning false
                // leaves the event unconsumed, so the default handling still runs.
                return false;
            }
        });

        btnHome.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                Intent i = new Intent(context, braneTorBooks.class);
                // CLEAR_TOP returns to an existing braneTorBooks instance and finishes the activities
                // above it, including this one.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The extra key is spelled "FirsRun" and its value is the string "false", not a
                // boolean.
                i.putExtra("FirsRun", "false");
                startActivity(i);
            }
        });
    }

    private void primInit()
    {
        ((ImageView) findViewById(R.id.BLimgiShia)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Manager.showCopyrightDialog(context);
            }
        });

        // fillBookList reads the extras CatCode, CatTitle and Mode from this bundle on each run.
        extras = getIntent().getExtras();
        isShowingNewBooks = getIntent().getBooleanExtra("SHOW_NEW_BOOKS_ONLY", false);
        pref = PreferenceManager.getDefaultSharedPreferences(context);

        // header initializiations
        txtTitle = (AutoResizeTextView) findViewById(R.id.BLtxtTitle);
        txtTitle.setTypeface(font);
        txtResCount = (TextView) findViewById(R.id.BLtxtResultCount);
        txtResCount.setTypeface(font);

        listViewBook = (ListView) findViewById(R.id.BLlistViewBook);
        tglAr = (ToggleButton) findViewById(R.id.BLtglArabic);
        tglFa = (ToggleButton) findViewById(R.id.BLtglFarsi);
        tglEn = (ToggleButton) findViewById(R.id.BLtglEnglish);
        btnHome = (ImageButton) findViewById(R.id.BLimgBtnHome);
        // The toggle states are restored before setEventF attaches listeners, so these setChecked
        // calls neither reload the list nor write preferences. setLangBtn paints them afterwards.
        // The defaults are Arabic and Farsi on, English off.
        tglAr.setChecked(pref.getBoolean("bookLangAr", true));
        tglFa.setChecked(pref.getBoolean("bookLangFa", true));
        tglEn.setChecked(pref.getBoolean("bookLangEn", false));

        handler = new Handler();

        ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.header, listViewBook, false);
        // The header is added with isSelectable false and sits at list position 0. This is why
        // every row position is shifted by one in setEventBL.
        listViewBook.addHeaderView(header, null, false);

        edtSearch = (EditText) findViewById(R.id.HedtSearch);
        edtSearch.setTypeface(font);
        btnSearch = (ImageButton) findViewById(R.id.HimgBtnSearch);
    }

    private void setEventBL()
    {
        listViewBook.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id)
            {
                // Converts the list position to a bookList index by skipping the header row;
                // position 3 reads bookList.get(2).
                final BookListInfo book = bookList.get(position - 1);
                final int bookid = book.getId();
                final ImageView imgD = (ImageView) view.findViewById(R.id.book_list_row_imgDownload);
                final TextView tv = (TextView) view.findViewById(R.id.book_list_row_txtBookName);

                // A count of 1 is handled here as a single book. Any other count opens SubBookList
                // with the title and author, so that screen lists the matching entries.
                if (book.getCount() == 1)
                {
                    // Goes to the download path unless the book file exists, is not corrupt and is
                    // not updatable. For example, a copy that exists but is updatable still starts
                    // the worker, and a valid, current copy opens at once in the else branch.
                    if (!(Functions.isBookExistAndNotCorrupt(bookid) && !Functions.isBookUpdatable(bookid)))
                    {
                        new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Handshake with the UI thread: the worker blocks on waiter until
                                // the posted runnable has run showDownloading and set waiter[0],
                                // so downloadBook is handed the dialog that was just assigned to
                                // pDialogDownload.
                                final boolean[] waiter = { false };
                                // The branches are tried in order. When online and BOOK_DB_PATH is
                                // not the literal "Removed", the book downloads. Otherwise an
                                // unmounted medium shows a message, an existing local copy opens,
                                // and in every other case a no-internet message is shown.
                                if (Functions.isOnline(context) && !Manager.BOOK_DB_PATH.equals("Removed"))
                                {
                                    handler.post(new Runnable()
                                    {
                                        public void run()
                                        {
                                            // The book title is appended in parentheses to the
                                            // waiting message. showDownloading must run on the UI
                                            // thread because it creates and shows a dialog.
                                            showDownloading(getString(R.string.DownloadingBookWait) + " (" + Manager.getBookTitle(bookid) + ")");

                                            synchronized (waiter)
                                            {
                                                try
                                                {
                                                    waiter[0] = true;
                                                    waiter.notify();
                                                }
                                                catch (Exception e)
                                                {
                                                }
                                            }
                                        }
                                    });

                                    synchronized (waiter)
                                    {
                                        try
                                        {
                                            while (!waiter[0])
                                                waiter.wait();
                                        }
                                        catch (Exception e)
                                        {
                                        }

                                    }
                                    // Downloading book
                                    DownloadsMgr.downloadBook(context, bookid, pDialogDownload, handler);
                                    // The dismiss is posted once downloadBook returns, whether or
                                    // not the download succeeded.
                                    handler.post(new Runnable()
                                    {
                                        public void run()
                                        {
                                            if (pDialogDownload != null)
                                                pDialogDownload.dismiss();
                                        }
                                    });
                                    // The file is checked again after the download. Only a valid
                                    // file updates the row: the icon changes to ok, its animation
                                    // stops, the ID leaves the download list, the title turns
                                    // black and the book opens. Otherwise nothing more happens.
                                    if (Functions.isBookExistAndNotCorrupt(bookid))
                                    {
                                        handler.post(new Runnable()
                                        {
                                            public void run()
                                            {
                                                imgD.setImageResource(R.drawable.ok);
                                                imgD.clearAnimation();
                                                DownloadsMgr.deleteBookFromDownloadList(bookid);
                                                tv.setTextColor(Color.BLACK);
                                                runActivity(book.getTitle(), bookid);
                                            }
                                        });
                                    }
                                }
                                else if (!Manager.isMountedMedia(getApplicationContext()))
                                {
                                    handler.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            Manager.showMsg(context, getString(R.string.MediaUnmounted));
                                        }
                                    });
                                }
                                else if (Functions.isBookExistAndNotCorrupt(bookid))
                                {
                                    // The device is offline but a valid copy exists, for example
                                    // one marked updatable, so the existing copy is opened
                                    // instead.
                                    handler.post(new Runnable()
                                    {
                                        public void run()
                                        {
                                            runActivity(book.getTitle(), bookid);
                                        }
                                    });
                                }
                                else
                                {
                                    handler.post(new Runnable()
                                    {
                                        public void run()
                                        {
                                            Manager.showMsg(context, getString(R.string.CantUpdateNoInternet));
                                        }
                                    });
                                }
                            }
                        }).start();
                    }
                    else
                    {
                        // The book is present, not corrupt and not updatable, so it opens without
                        // a worker thread.
                        runActivity(book.getTitle(), bookid);
                    }
                }
                else
                {
                    Intent i = new Intent(context, SubBookList.class);
                    i.putExtra("bookTitle", book.getTitle());
                    i.putExtra("bookAuthor", book.getAuthor());
                    startActivity(i);
                }
            }
        });
    }

    /**
     * The query runs on a new thread on each call, with Manager.showWaiting shown first and
     * Manager.hideWaiting called in the posted UI runnable. Each caller, whether a toggle, the
     * search button, the editor or onCreate, starts its own run.
     */
    private void fillBookList()
    {

        Manager.showWaiting(context);
        new Thread(new Runnable()
        {
            public void run()
            {
                sql = extras.getString("CatCode");

                // CatCode "00" outside new-books mode is replaced by an IN clause built from
                // Manager.getDownSt. Any other code is used as the filter unchanged, and new-books
                // mode overwrites it just below.
                if (isShowingNewBooks || !sql.equals("00"))
                {
                    // nothing to do
                }
                else
                {
                    sql = "Books.Id IN " + Manager.getDownSt();
                }

                if (isShowingNewBooks)
                {
                    // Loads the old-book IDs only on first use, or when the cached map is empty.
                    if (oldBooksIDs == null || oldBooksIDs.size() == 0)
                    {
                        oldBooksIDs = Manager.getOldBooksIDs(context);
                    }
                    Enumeration<Integer> booksIDsEnum = oldBooksIDs.keys();

                    String booksIDs = "(";
                    while (booksIDsEnum.hasMoreElements())
                    {
                        booksIDs += booksIDsEnum.nextElement() + ",";
                    }
                    // Drops the trailing comma: keys 3 and 7 give "(3,7," and then "(3,7)"; no
                    // keys give "()". Hashtable enumeration order is unspecified, which does not
                    // matter inside IN.
                    if (booksIDs.endsWith(","))
                        booksIDs = booksIDs.substring(0, booksIDs.length() - 1);
                    booksIDs += ")";

                    // Selects books whose IDs were not in the old list, that is, books added
                    // since. Keys 3 and 7 give "Books.Id NOT IN (3,7)".
                    sql = "Books.Id NOT IN " + booksIDs;

                    // A null result means no updated books, and the filter keeps only the NOT IN
                    // clause.
                    String updatedIDsStr = Manager.getUpdatedBooksIDsFromOldBooks(oldBooksIDs, context);
                    if (updatedIDsStr != null)
                    {
                        // Bracketed, so the language clause below binds to both branches.
                        sql = "(" + sql + " OR Books.Id IN " + updatedIDsStr + ")";
                    }
                }

                title = extras.getString("CatTitle");

                // Starts the language clause with the always-false 1=2, so each checked toggle can
                // be appended as one more OR term. With Arabic and English checked and base filter
                // S, strSql becomes "S AND (1=2 OR Books.Language=1 OR Books.Language=3 )".
                String sqlL = " AND (1=2 ";

                if (tglAr.isChecked())
                {
                    sqlL += "OR Books.Language=1 ";
                }

                if (tglFa.isChecked())
                {
                    sqlL += "OR Books.Language=2 ";
                }

                if (tglEn.isChecked())
                {
                    sqlL += "OR Books.Language=3 ";
                }
                // When no toggle is checked, the clause matches Language=0 instead of matching
                // nothing.
                if (sqlL.equals(" AND (1=2 "))
                {
                    sqlL += "OR Books.Language=0";
                }

                strSql = sql + sqlL + ")";

                strSearch = edtSearch.getText().toString().trim();

                bookList = new ArrayList<BookListInfo>();
                // A null or empty Mode lists books and Mode "2" runs the search query. Any other
                // value leaves books empty, which shows zero rows and hides the count.
                mode = extras.getString("Mode");

                ArrayList<BookListInfo> books = new ArrayList<BookListInfo>();
                if (mode == null || mode.equals(""))
                {
                    books = Manager.getBookList(context, strSql, strSearch);
                }
                else if (mode.equals("2"))
                { // Search
                    books = Manager.getSearchBookList(context, strSql, strSearch);
                }

                final ArrayList<BookListInfo> list = books;

                // Captured on the worker thread so the UI runnable uses the size of exactly the
                // list it installs.
                final int result = list.size();

                // The list, the adapter and header views are set together on the UI thread,
                // through the handler created in primInit, so the rows tapped are the rows shown.
                handler.post(new Runnable()
                {
                    public void run()
                    {
                        bookList = list;
                        listViewBook.setAdapter(new BookListAdapter(bookList, context));
                        txtTitle.setText(title);

                        // An empty result hides the count rather than showing zero.
                        if (result == 0)
                        {
                            txtResCount.setVisibility(View.INVISIBLE);
                        }
                        else
                        {
                            txtResCount.setVisibility(View.VISIBLE);
                            // The count is converted by TextProcessor.arabicNumbers before it is
                            // put into the ResultCount format, which is applied with
                            // Locale.ENGLISH.
                            String str = String.format(Locale.ENGLISH, context.getString(R.string.ResultCount), TextProcessor.arabicNumbers(result));
                            txtResCount.setText(str);
                        }
                        Manager.hideWaiting();
                        // Resizes only after the new title text is set, so the size fits the
                        // current title.
                        txtTitle.resizeText();
                    }
                });
            }
        }).start();
    }

    /**
     * Each toggle repaints itself the same way setLangBtn does, saves its state, and reloads the
     * list with the new language clause.
     */
    private void setEventF()
    {
        tglAr.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    tglAr.setTextColor(Color.BLUE);
                    tglAr.setBackgroundResource(R.drawable.lang_ar2);
                }
                else
                {
                    tglAr.setTextColor(Color.BLACK);
                    tglAr.setBackgroundResource(R.drawable.lang_ar);
                }

                // commit writes the preference synchronously. primInit reads the same key the next
                // time the screen is created.
                pref.edit().putBoolean("bookLangAr", isChecked).commit();

                fillBookList();
            }
        });

        tglFa.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    tglFa.setTextColor(Color.BLUE);
                    tglFa.setBackgroundResource(R.drawable.lang_fa2);
                }
                else
                {
                    tglFa.setTextColor(Color.BLACK);
                    tglFa.setBackgroundResource(R.drawable.lang_fa);
                }

                pref.edit().putBoolean("bookLangFa", isChecked).commit();

                fillBookList();
            }
        });

        tglEn.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    tglEn.setTextColor(Color.BLUE);
                    tglEn.setBackgroundResource(R.drawable.lang_en2);
                }
                else
                {
                    tglEn.setTextColor(Color.BLACK);
                    tglEn.setBackgroundResource(R.drawable.lang_en);
                }

                pref.edit().putBoolean("bookLangEn", isChecked).commit();

                fillBookList();
            }
        });

        txtTitle.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                // Scrolls to position 0, the header, placed 1 pixel below the top of the list.
                listViewBook.setSelectionFromTop(0, 1);
            }
        });
    }

    /**
     * Paints the toggles for the states restored in primInit, because no change listener runs for
     * those.
     */
    private void setLangBtn()
    {
        if (tglAr.isChecked())
        {
            tglAr.setTextColor(Color.BLUE);
            tglAr.setBackgroundResource(R.drawable.lang_ar2);
        }
        else
        {
            tglAr.setTextColor(Color.BLACK);
            tglAr.setBackgroundResource(R.drawable.lang_ar);
        }

        if (tglFa.isChecked())
        {
            tglFa.setTextColor(Color.BLUE);
            tglFa.setBackgroundResource(R.drawable.lang_fa2);
        }
        else
        {
            tglFa.setTextColor(Color.BLACK);
            tglFa.setBackgroundResource(R.drawable.lang_fa);
        }

        if (tglEn.isChecked())
        {
            tglEn.setTextColor(Color.BLUE);
            tglEn.setBackgroundResource(R.drawable.lang_en2);
        }
        else
        {
            tglEn.setTextColor(Color.BLACK);
            tglEn.setBackgroundResource(R.drawable.lang_en);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    /**
     * Returns true for every item, including ones not handled by the switch.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.MSearch:
                // This search dialog offers two choices. The popup menu's version adds a third,
                // online search.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                String[] items = new String[2];
                items[0] = getString(R.string.BookSearch);
                items[1] = getString(R.string.FullTextSearch);

                builder.setItems(items, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int item)
                    {
                        switch (item)
                        {
                            case 0:
                                BookList.this.startActivity(new Intent(context, Search.class));
                                break;

                            case 1:
                                BookList.this.startActivity(new Intent(context, FullTextSearch.class));
                                break;
                        }
                    }
                });
                builder.show();
                break;

            case R.id.MBookmarks:
                startActivity(new Intent(context, Bookmarks.class));
                break;

            case R.id.MSync:
                startActivity(new Intent(context, Sync.class));
                break;

            case R.id.MSetting:
                // Request code 0. onActivityResult acts on the result code only and ignores the
                // request code.
                startActivityForResult(new Intent(context, Settings.class), 0);
                break;

            case R.id.MExit:
                // With downloads queued, a dialog shows their count and exit only proceeds through
                // the Exit button, which also clears the queue. Cancel keeps the activity open,
                // and an empty queue exits at once.
                if (DownloadsMgr.downloadList.size() > 0)
                {
                    new AlertDialog.Builder(this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setMessage(String.format(Locale.ENGLISH, getString(R.string.ConfirmExitClearDownloadingList), TextProcessor.arabicNumbers(DownloadsMgr.downloadList.size())))
                            .setPositiveButton(getString(R.string.Exit), new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    DownloadsMgr.downloadList.clear();
                                    finish();
                                }
                            })
                            .setNegativeButton(getString(R.string.Cancel), null)
                            .show();
                }
                else
                {
                    finish();
                }

                break;
        }
        return true;
    }

    /**
     * Opens the table of contents, passing the title and the integer ID under the extras bookTitle
     * and bookID.
     */
    private void runActivity(String bookTitle, int bookID)
    {
        Intent go2Book = new Intent(context, BookTOC.class);
        go2Book.putExtra("bookTitle", bookTitle);
        go2Book.putExtra("bookID", bookID);
        startActivity(go2Book);
    }

    /**
     * Replaces the static pDialogDownload with a new horizontal progress dialog, so it must run on
     * the UI thread. It cannot be cancelled by back or an outside tap. Its Cancel button only sets
     * the shared flag Functions.downloadState to false and leaves the dialog to the download code.
     */
    private void showDownloading(String message)
    {
        pDialogDownload = new ProgressDialog(context);
        pDialogDownload.setMessage(message);
        pDialogDownload.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialogDownload.setButton(getString(R.string.Cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Functions.downloadState = false;
            }
        });
        pDialogDownload.setCancelable(false);
        pDialogDownload.setMax(100);  //should be 100
        pDialogDownload.show();
    }

    /*
     * Popup Menu
	 */
    public void preparePopupMenu(QuickAction quickAction)
    {
        // The action IDs 1 to 6 added here are the values popupMenuItemSelected branches on. Item
        // 2 carries the dlg_dlFinishedTitle string and opens Sync.
        int fontSize = context.getResources().getDimensionPixelSize(R.dimen.menuItem_fontSize);
        Typeface font = styling_Mngr.getFont(styling_Mngr.ADOBE_ARABIC, context.getAssets());
        quickAction.addActionItem(new ActionItem(1, context.getString(R.string.Search), font, fontSize));
        quickAction.addActionItem(new ActionItem(2, context.getString(R.string.dlg_dlFinishedTitle), font, fontSize));
        quickAction.addActionItem(new ActionItem(3, context.getString(R.string.Bookmarks), font, fontSize));
        quickAction.addActionItem(new ActionItem(4, context.getString(R.string.Settings), font, fontSize));
        quickAction.addActionItem(new ActionItem(5, context.getString(R.string.Help), font, fontSize));
        quickAction.addActionItem(new ActionItem(6, context.getString(R.string.Exit), font, fontSize));
    }

    /**
     * Maps popup IDs to screens: 1 search choices, 2 Sync, 3 Bookmarks, 4 Settings for a result, 5
     * Help, 6 exit. Any other ID does nothing.
     */
    public void popupMenuItemSelected(int actionId)
    {
        if (actionId == 1)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            String[] items = new String[3];
            items[0] = getString(R.string.BookSearch);
            items[1] = getString(R.string.FullTextSearch);
            items[2] = getString(R.string.OnlineSearch);

            builder.setItems(items, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int item)
                {
                    switch (item)
                    {
                        case 0:
                            BookList.this.startActivity(new Intent(context, Search.class));
                            break;

                        case 1:
                            BookList.this.startActivity(new Intent(context, FullTextSearch.class));
                            break;

                        case 2:
                            BookList.this.startActivity(new Intent(context, OnlineSearch.class));
                            break;
                    }
                }
            });
            builder.show();
        }
        else if (actionId == 2)
        {
            startActivity(new Intent(context, Sync.class));
        }
        else if (actionId == 3)
        {
            startActivity(new Intent(context, Bookmarks.class));
        }
        else if (actionId == 4)
        {
            startActivityForResult(new Intent(context, Settings.class), 0);
        }
        else if (actionId == 5)
        {
            Intent i = new Intent(context, Help.class);
            // Help receives the integer extra Mode set to 1.
            i.putExtra("Mode", 1);
            startActivity(i);
        }
        else if (actionId == 6)
        {
            if (DownloadsMgr.downloadList.size() > 0)
            {
                // The same exit confirmation as the options menu: the queued count is shown, Exit
                // clears DownloadsMgr.downloadList and finishes, and Cancel keeps the activity.
                new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setMessage(String.format(Locale.ENGLISH, getString(R.string.ConfirmExitClearDownloadingList), TextProcessor.arabicNumbers(DownloadsMgr.downloadList.size())))
                        .setPositiveButton(getString(R.string.Exit), new DialogInterface.OnClickListener()
                        {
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
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent evt)
    {
        boolean eventProcessed = false;
        // The menu key opens the QuickAction popup anchored at the popup button and reports the
        // key as handled. Every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            eventProcessed = true;

            QuickAction quickAction = new QuickAction(this, QuickAction.VERTICAL);

            quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener()
            {
                public void onItemClick(QuickAction source, final int pos, final int actionId)
                {
                    popupMenuItemSelected(actionId);
                }
            });

            preparePopupMenu(quickAction);
            quickAction.setAnimStyle(4);
            quickAction.show(PopupMenu);
        }
        else
        {
            eventProcessed = super.onKeyDown(keyCode, evt);
        }
        return eventProcessed;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Settings answers RESULT_OK when the interface language has changed; the screen comes back in it.
        if (resultCode == RESULT_OK)
        {
            // Restarting with getIntent() keeps the same extras, so the category, title, mode and
            // new-books flag survive the language change.
            finish();
            startActivity(getIntent());
        }
    }
}
