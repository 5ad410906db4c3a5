/*
 * Lets the user choose the scope of a full-text search, either single books or whole categories,
 * and passes the choice back through static fields that OnlineSearch and FullTextSearch read.
 * onCreate clears OnlineSearch's scope state, reads Mode from the intent and wires the search box,
 * row toggles, select-all and Done. loadBooks then fills the list for that Mode, and in mode 2 the
 * Cat and Books buttons switch between CatListView and fillListView while setting CatList.
 * Selection is kept as a flag on each BookListInfo or CategoryListInfo item and only turned into
 * ids when Done is pressed.
 */
package org.braneTor.braneTorBooks.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Hashtable;

import org.braneTor.braneTorBooks.Adapter.CatListAdapter;
import org.braneTor.braneTorBooks.Managers.BookManager;
import org.braneTor.braneTorBooks.R;
import org.braneTor.braneTorBooks.Util.BookListInfo;
import org.braneTor.braneTorBooks.Util.CategoryListInfo;
import org.braneTor.braneTorBooks.Util.Manager;
import org.braneTor.braneTorBooks.Util.TextProcessor;

public class FullTextSearchScope extends Activity {
    /**
     * OnlineSearch puts its own list object here before starting this screen; loadBooks and
     * fillListView mark rows whose ids it holds, and Done refills it.
     */
    public static ArrayList<Integer> booksList = new ArrayList<>();
    /**
     * Read from the intent's "Mode" extra: 1 lists only downloaded books with no category toggle,
     * 2 offers books or categories, and any other value leaves the list unfilled.
     */
    public static int Mode = 0;
    /**
     * True while categories are shown; OnlineSearch reads it after this screen closes to decide
     * whether the scope is the category string or booksList.
     */
    public static boolean CatList = false;
    Hashtable<Integer, Float> oldBooksIDs;
    private ArrayList<BookListInfo> books;
    private ListView lstBooks;
    private Button btnSelectAll;
    /**
     * Select-all state, flipped by the button and reset to false by a new search or by toggling
     * any single row.
     */
    private boolean selectAll;
    /**
     * Static so MyAdapter can read it as FullTextSearchScope.font; it is loaded in onCreate before
     * any list is built.
     */
    private static Typeface font;
    private Button btn_Books;
    private Button btn_Cat;
    private ArrayList<CategoryListInfo> catBookList;
    private final Context context = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_text_search_scope);


        // Category scope collected earlier is discarded, so Done in category mode appends to an
        // empty string.
        OnlineSearch.countCat = 0;
        OnlineSearch.catBooksListString = "";
        // When this screen was opened from OnlineSearch this is the same object as booksList, so
        // both start empty.
        OnlineSearch.booksList.clear();
        // The screen opens on the books view, which is what loadBooks shows in mode 2 while this
        // is false.
        CatList = false;


        Intent intent = getIntent();
        Mode = intent.getIntExtra("Mode", 0);
        font = Typeface.createFromAsset(getAssets(), "fonts/" + Manager.font);

        ImageButton btnHome = (ImageButton) findViewById(R.id.SBLimgBtnHome);
        btnHome.setOnClickListener(new ImageButton.OnClickListener() {
            public void onClick(View v) {
                Intent mainIntent = new Intent(FullTextSearchScope.this, braneTorBooks.class);
                // CLEAR_TOP returns to a main screen already in the stack and closes the
                // activities above it instead of stacking a new one.
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mainIntent.putExtra("FirsRun", "false");
                startActivity(mainIntent);
            }
        });
        ImageView ib = (ImageView) findViewById(R.id.SBLimgiShia);
        ib.setOnClickListener(new ImageButton.OnClickListener() {
            public void onClick(View v) {
                Manager.showCopyrightDialog(FullTextSearchScope.this);
            }
        });


        btn_Books = (Button) findViewById(R.id.btn_Books);

        btn_Cat = (Button) findViewById(R.id.btn_Cat);


        TextView title = (TextView) findViewById(R.id.SBLtxtTitle);
        title.setTypeface(font);
        lstBooks = (ListView) findViewById(R.id.lstBooks);
        ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.header, lstBooks, false);
        // Added as not selectable, the header takes list position 0, which is why the click
        // handler subtracts 1 and select-all adds 1.
        lstBooks.addHeaderView(header, null, false);
        final EditText edtSearch = (EditText) findViewById(R.id.HedtSearch);
        edtSearch.setTypeface(font);
        // Any editor action reruns the search: the keyboard is hidden, chosen ids and select-all
        // are dropped, and loadBooks rebuilds the list from the box's text. Returning false leaves
        // the default action handling in place.
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
                booksList.clear();
                selectAll = false;
                loadBooks();
                return false;

            }
        });
        lstBooks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                selectAll = false;
                // skip the header row
                position = position - 1;
                if (!CatList) {

                    // A click on list position 3 toggles the book at index 2; only this visible
                    // row is repainted here, and MyAdapter paints selected rows when it rebuilds
                    // them.
                    BookListInfo selectedItem = books.get(position);
                    selectedItem.setIsSelected(!selectedItem.getIsSelected());
                    books.set(position, selectedItem);
                    LinearLayout bookRowLayout = (LinearLayout) view.findViewById(R.id.book_list_row_Layout);
                    // A transparent background leaves the row unhighlighted.
                    bookRowLayout.setBackgroundColor(selectedItem.getIsSelected() ? Color.rgb(224, 238, 224) : Color.TRANSPARENT);

                } else if (CatList) {

                    // A null or empty category list shows the offline message instead of toggling
                    // anything.
                    if (catBookList != null && !catBookList.isEmpty()) {

                        CategoryListInfo selectedItem = catBookList.get(position);
                        selectedItem.setIsSelected(!selectedItem.getIsSelected());
                        catBookList.set(position, selectedItem);
                        LinearLayout bookRowLayout = (LinearLayout) view.findViewById(R.id.cat_list_row);
                        // Rows from CatListAdapter that lack this view skip the highlight but
                        // still keep the toggled flag.
                        if (bookRowLayout != null)
                            bookRowLayout.setBackgroundColor(selectedItem.getIsSelected() ? Color.rgb(224, 238, 224) : Color.TRANSPARENT);
                    } else
                        Toast.makeText(FullTextSearchScope.this, R.string.ServiceIsOffline, Toast.LENGTH_LONG).show();


                }


            }
        });
        btnSelectAll = (Button) findViewById(R.id.SyBtnSelectAll);
        btnSelectAll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectAll = !selectAll;
                // Every book's flag is set, but only rows on screen are repainted. The child index
                // is the book index plus 1 for the header minus the first visible position, so
                // book 5 with position 3 first visible is child 3. Off-screen rows return null and
                // get their color when MyAdapter draws them.
                int itemCount = books.size();
                for (int i = 0; i < itemCount; i++) {
                    BookListInfo selectedItem = books.get(i);
                    selectedItem.setIsSelected(selectAll);
                    View listItem = lstBooks.getChildAt(i + 1 - lstBooks.getFirstVisiblePosition());
                    if (listItem == null) continue;
                    if (selectedItem.getIsSelected()) {
                        LinearLayout bookRowLayout = (LinearLayout) listItem.findViewById(R.id.book_list_row_Layout);
                        bookRowLayout.setBackgroundColor(Color.rgb(224, 238, 224));
                    } else {
                        LinearLayout bookRowLayout = (LinearLayout) listItem.findViewById(R.id.book_list_row_Layout);
                        bookRowLayout.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            }
        });
        // Runs after the listeners are set; in mode 2 it shows books because CatList was reset
        // above.
        loadBooks();
        Button btnDone = (Button) findViewById(R.id.btnDone);
        btnDone.setTypeface(font);

        btnDone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!CatList) {
                    // The ids are rebuilt from the selection flags alone, so whatever the list
                    // held before is dropped.
                    booksList.clear();
                    for (BookListInfo item : books) {
                        if (item.getIsSelected()) {
                            // Count 1 adds the entry's id, and so does count 0, one volume. A
                            // larger count adds that many ids ending at the entry's id, so id 120
                            // with count 3 adds 120, 119, 118.
                            if (item.getCount() <= 1)
                                booksList.add(Integer.valueOf(item.getId()));
                            else {
                                // a multi-volume entry stands for its volumes, numbered downwards from its id
                                for (int i = 0; i < item.getCount(); i++)
                                    booksList.add(Integer.valueOf(item.getId() - i));
                            }
                        }
                    }

                    if (booksList == null) {
                        finish();
                    }
                    // FullTextSearch receives this same list object, so later changes to booksList
                    // also reach it.
                    FullTextSearch.booksList = booksList;

                    finish();
                } else {
                    // Each selected category appends BookManager's result for that category id
                    // plus a comma and raises countCat, which OnlineSearch checks before
                    // searching.
                    for (CategoryListInfo item : catBookList) {
                        if (item.getIsSelected()) {
                            // Appends "<result>,"; the string starts empty when this screen opens. OnlineSearch
                            // drops the final comma before use.
                            OnlineSearch.catBooksListString += BookManager.getBookNoS(context, "Books.Category=" + item.getId()) + ",";
                            OnlineSearch.countCat++;
                        }
                        finish();
                    }


                }
            }
        });


    }

    /**
     * Reads the search text and rebuilds the list for the current Mode; rows are marked selected
     * when their id is already in booksList.
     */
    private void loadBooks() {
        String searchString = ((EditText) findViewById(R.id.HedtSearch)).getText().toString();
        switch (Mode) {
            case 1:
                // Manager.getDownSt supplies the IN list, so only downloaded books are listed.
                String downloadedBooksCondition = "Books.Id IN " + Manager.getDownSt();
                books = Manager.getBookList(this, downloadedBooksCondition, searchString);
                for (BookListInfo item : books) {
                    item.setIsSelected(booksList.contains(item.getId()));

                }
                lstBooks.setAdapter(new MyAdapter(this, android.R.layout.simple_list_item_1, R.id.SBLtxtTitle, books));
                // Mode 1 has no category view, so both toggle buttons are hidden.
                btn_Books.setVisibility(Button.INVISIBLE);
                btn_Cat.setVisibility(Button.INVISIBLE);
                break;
            case 2:
                // The books/categories toggle decides what the list shows.
                if (CatList)
                    CatListView();
                else
                    fillListView();
                break;
            default:
                break;
        }
    }


    /*Method for fill CatListview*/
    public void CatListView() {

        // Lists categories matching Type = 1; this list is also the selection model that the click
        // handler and Done read.
        catBookList = Manager.getCategoryList(context, "WHERE Type = 1", "");

        CatListAdapter CatAdapter = new CatListAdapter(catBookList, context);

        lstBooks.setAdapter(CatAdapter);


    }

    /*Method for fill Listview*/
    public void fillListView() {

        String searchString = ((EditText) findViewById(R.id.HedtSearch)).getText().toString();
        // The always-true condition "0=0" lists every book, filtered only by the search text.
        books = Manager.getBookList(this, "0=0", searchString);
        for (BookListInfo item : books) {
            item.setIsSelected(booksList.contains(item.getId()));
        }
        lstBooks.setAdapter(new MyAdapter(this, android.R.layout.simple_list_item_1, R.id.SBLtxtTitle, books));
    }

    /**
     * Hides select-all, which only acts on books, and sets CatList so row clicks and Done work on
     * categories.
     */
    public void OnBtn_CatClicked(View v) {
        CatListView();
        btn_Cat.setBackgroundResource(R.drawable.btn_cat_left_on);
        btn_Books.setBackgroundResource(R.drawable.btn_cat_right_off);

        btnSelectAll.setVisibility(Button.INVISIBLE);


        CatList = true;
    }

    /**
     * Shows select-all again and clears CatList so clicks and Done work on books.
     */
    public void OnBtn_BooksClicked(View v) {
        fillListView();
        btn_Cat.setBackgroundResource(R.drawable.btn_cat_left_off);
        btn_Books.setBackgroundResource(R.drawable.btn_cat_right_on);

        btnSelectAll.setVisibility(Button.VISIBLE);

        CatList = false;
    }

    /**
     * Book list adapter class.
     */
    private class MyAdapter extends ArrayAdapter<BookListInfo> {
        /**
         * Keeps the list passed to the superclass, so selection flags set by the activity show
         * when rows are redrawn.
         */
        private ArrayList<BookListInfo> books;

        public MyAdapter(Context context, int layoutResourceId, int textViewResourceId, ArrayList<BookListInfo> objects) {
            super(context, layoutResourceId, textViewResourceId, objects);
            this.books = objects;
        }

        /**
         * Inflates a new row on every call, so a row starts unhighlighted and only selected books
         * are painted. A count of 1 shows "id-title", 0 shows "id-title(volume)", and a larger
         * count shows "id-title(count)", for example id 120 with count 3 gives "120-Title(3)"
         * before arabicNumbers. The download mark is only checked for counts 0 and 1.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = vi.inflate(R.xml.book_list_row, parent, false);
            TextView title = (TextView) row.findViewById(R.id.book_list_row_txtBookName);
            TextView author = (TextView) row.findViewById(R.id.book_list_row_txtAuthor);
            ImageView imgDownload = (ImageView) row.findViewById(R.id.book_list_row_imgDownload);
            LinearLayout bookRowLayout = (LinearLayout) row.findViewById(R.id.book_list_row_Layout);
            title.setTypeface(FullTextSearchScope.font);
            author.setTypeface(FullTextSearchScope.font);
            BookListInfo book = books.get(position);

            if (book.getCount() == 1) {
                title.setText(TextProcessor.arabicNumbers(book.getId() + "-" + book.getTitle()));
                if (Manager.bookExist(book.getId()))
                    imgDownload.setImageResource(R.drawable.ok);
            } else if (book.getCount() == 0) {
                title.setText(TextProcessor.arabicNumbers(book.getId() + "-" + book.getTitle() + "(" + book.getVolume() + ")"));
                if (Manager.bookExist(book.getId()))
                    imgDownload.setImageResource(R.drawable.ok);
            } else {
                title.setText(TextProcessor.arabicNumbers(book.getId() + "-" + book.getTitle() + "(" + book.getCount() + ")"));
                // A multi-volume entry never shows the download mark.
                imgDownload.setImageBitmap(null);
            }
            author.setText(book.getAuthor());
            if (book.getIsSelected()) bookRowLayout.setBackgroundColor(Color.rgb(224, 238, 224));
            return (row);
        }
    }
}
