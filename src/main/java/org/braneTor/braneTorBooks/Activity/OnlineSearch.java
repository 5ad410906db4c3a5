/*
 * Runs an online full-text search over a chosen set of books or categories and lists the hits. The
 * scope comes from static state that FullTextSearchScope fills: booksList holds book ids,
 * catBooksListString and countCat hold the category choice, and FullTextSearchScope.CatList says
 * which one applies. doSearch checks the text and scope, turns the scope into a comma-separated
 * list and calls OnlineSearchManager, whose listener disables the buttons on start and restores
 * them and fills the result list on finish. A missing authentication token brings up a login
 * dialog, and onActivityResult stores the login result.
 */
package org.braneTor.braneTorBooks.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import org.braneTor.braneTorBooks.Consts.C;
import org.braneTor.braneTorBooks.Managers.OnlineSearch.ListAdapters.SearchResultAdapter;
import org.braneTor.braneTorBooks.Managers.OnlineSearch.OnlineSearchManager;
import org.braneTor.braneTorBooks.Managers.OnlineSearch.SearchBooksItem;
import org.braneTor.braneTorBooks.Managers.Providers.SettingsManager;
import org.braneTor.braneTorBooks.Managers.Providers.StringManager;
import org.braneTor.braneTorBooks.R;
import org.braneTor.braneTorBooks.Util.Manager;

public class OnlineSearch extends Activity {

    /**
     * Shared by reference with FullTextSearchScope (OnSearchScopeClicked hands over this object),
     * so the choices made there are present here after that screen closes.
     */
    public static ArrayList<Integer> booksList = new ArrayList<>();
    /**
     * Number of selected categories; zero blocks a category-scope search.
     */
    protected static int countCat;
    /**
     * Comma-terminated list appended by FullTextSearchScope; the last character is cut off before
     * use.
     */
    public static String catBooksListString = "";
    private Typeface font;
    private Button BtnSearchScope;
    EditText txtSearch;
    /**
     * Maps result book number to hit count; a list position is mapped to the key at that index.
     */
    SparseIntArray resultBooks;
    ListView lv_searchResul;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_search);


        // Each new search screen starts with an empty scope.
        countCat = 0;
        catBooksListString = "";
        booksList.clear();


        font = Typeface.createFromAsset(getAssets(), "fonts/" + Manager.font);

        BtnSearchScope = (Button) findViewById(R.id.OnSearchScopeClicked);
        txtSearch = (EditText) findViewById(R.id.EditxtSearch);
        txtSearch.setTypeface(font);
        txtSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the key-down of Enter starts a search, so one press searches once; other
                // keys return false so the text field still handles them.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {

                        Button btn_search = (Button) findViewById(R.id.btnSearch);

                        doSearch(txtSearch.getText().toString(), btn_search);

                        return true;
                    }
                }
                return false;
            }
        });

        lv_searchResul = (ListView) findViewById(R.id.lstOnlineResult);
        lv_searchResul.setOnItemClickListener(onBookClick);
        // With no stored token the login dialog appears at once; its Cancel button closes this
        // screen.
        if (TextUtils.isEmpty(SettingsManager.getUserAuthenticationToken(this))) {
            showLoginDialog(this);
        }
    }

    public void OnSearchScopeClicked(View v) {
        // Passes this list object rather than a copy, so the choices made there show up here.
        FullTextSearchScope.booksList = booksList;
        Intent intent = new Intent(this, FullTextSearchScope.class);
        intent.putExtra("Mode", 2);
        // onActivityResult only acts on C.loginActivityResponse; the chosen scope is read from the
        // shared static fields when onResume runs again.
        startActivityForResult(intent, 125);

    }

    public void OnSearchClicked(View v) {

        String txtsearchbox = txtSearch.getText().toString();

        Button btn_search = (Button) v;

        doSearch(txtsearchbox, btn_search);


    }

    /**
     * Checks run in order: empty text, then empty scope for the active mode; each shows a toast
     * and returns before any request is made.
     */
    protected void doSearch(String txtsearchbox, Button btn_search) {

        String catBookList;


        if (txtsearchbox.length() == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.SearchInputEmpty), Toast.LENGTH_SHORT).show();
            return;
        }


        if (FullTextSearchScope.CatList) {
            // For example "12,15," with countCat 2 becomes "12,15".
            if (countCat == 0) {
                Toast.makeText(getApplicationContext(), getString(R.string.SearchScopeEmpty), Toast.LENGTH_SHORT).show();
                return;

            } else {

                // drop the trailing comma
                catBookList = catBooksListString.substring(0, catBooksListString.length() - 1).trim();

            }

        } else if (booksList.size() == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.SearchScopeEmpty), Toast.LENGTH_SHORT).show();
            return;

        } else {

            // "[1, 2, 3]" -> "1,2,3"
            catBookList = booksList.toString();
            catBookList = catBookList.substring(1, catBookList.length() - 1);
            catBookList = catBookList.replaceAll(" ", "");

        }


        // The listener's callbacks update this activity's buttons, list and waiting dialog around
        // the request.
        OnlineSearchManager.getBooksList(getApplicationContext(), txtsearchbox, 1, false, catBookList, new OnlineSearchManager.OnGetSearchBooksListListener() {
            @Override
            public void onStart() {
                // Both buttons stay disabled until onFinish, so no second search or scope change
                // starts while one is running.
                BtnSearchScope.setEnabled(false);
                btn_search.setEnabled(false);
                btn_search.setText(getResources().getString(R.string.Searching));
                showWaiting(OnlineSearch.this);


            }

            @Override
            public void onFinish(boolean result, OnlineSearchManager.HighLevelActionListener.StatusDesc resultDescription, SearchBooksItem responseBooksResult) {
                // A failed call or any status other than success restores the buttons, hides both
                // waiting indicators and maps the status to a message or to the login prompt.
                if (!result || resultDescription != OnlineSearchManager.HighLevelActionListener.StatusDesc.success) {
                    BtnSearchScope.setEnabled(true);
                    btn_search.setEnabled(true);
                    btn_search.setText(getResources().getString(R.string.Search));
                    Manager.hideWaiting();
                    if (progressDialog != null) progressDialog.dismiss();
                    showUnSuccessDialog(OnlineSearch.this, resultDescription);
                    return;
                }
                if (responseBooksResult.getBooksArray() != null && responseBooksResult.getBooksArray().size() != 0) {
                    BtnSearchScope.setEnabled(true);
                    btn_search.setEnabled(true);
                    btn_search.setText(getResources().getString(R.string.Search));
                    // Kept so onBookClick can map a tapped position back to a book number and hit
                    // count.
                    resultBooks = responseBooksResult.getBooksArray();
                    lv_searchResul.setAdapter(new SearchResultAdapter(OnlineSearch.this, resultBooks));
                } else {
                    Toast.makeText(getApplicationContext(), R.string.no_item_founde, Toast.LENGTH_LONG).show();
                    // Selecting the whole query lets the user type over it for the next try.
                    txtSearch.setSelection(0, txtSearch.getText().length());

                    BtnSearchScope.setEnabled(true);
                    btn_search.setEnabled(true);
                }
                progressDialog.dismiss();
                btn_search.setText(getResources().getString(R.string.Search));

            }
        });

    }

    /**
     * Statuses not listed here show nothing; authentication_error reopens the login prompt instead
     * of a message.
     */
    private void showUnSuccessDialog(Context context, OnlineSearchManager.HighLevelActionListener.StatusDesc resultDescription) {
        switch (resultDescription) {
            case ServiceIsOffline:
                Manager.showMsg(context, R.string.ServiceIsOffline);
                break;
            case UserLimit:
                Manager.showMsg(context, R.string.UserLimit);
                break;
            case ServiceLimit:
                Manager.showMsg(context, R.string.ServiceLimit);
                break;
            case ServiceIsActive:
                Manager.showMsg(context, R.string.ServiceIsActive);
                break;
            case authentication_error:
                showLoginDialog(context);
                break;
            case unSuccess:
                Toast.makeText(getApplicationContext(), R.string.unsuccess, Toast.LENGTH_LONG).show();
                break;
        }

    }

    private void showLoginDialog(final Context context) {
        // Showing the dialog and starting login are both posted to this handler, so they run on
        // the creating thread's queue after the current work finishes.
        final Handler h = new Handler();
        final AlertDialog.Builder alertD = new AlertDialog.Builder(context);
        // Not cancelable, so the user must either log in or press Cancel, which finishes the
        // activity.
        alertD.setCancelable(false);
        alertD.setNegativeButton(R.string.login, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        // The login screen's result comes back to onActivityResult under
                        // C.loginActivityResponse.
                        SettingsManager.doLogin((Activity) context, false, C.loginActivityResponse);
                    }
                });

            }
        });
        alertD.setNeutralButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        h.post(new Runnable() {
            @Override
            public void run() {
                alertD.setMessage(R.string.youNeedToAuthenticateToDoThisAction);
                alertD.show();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A token longer than two characters is saved with the nickname and user number; the token
        // "-1" clears all three as a logout; any other token changes nothing. Null data counts as
        // a failed login.
        if (requestCode == C.loginActivityResponse) {
            if (data != null) {
                String token = data.getStringExtra("token");

                String nick_name = data.getStringExtra("user_nick_name");
                String user_no = data.getStringExtra("user_no");
                if (token != null) {
                    if (token.length() > 2) {
                        SettingsManager.setUserAuthenticationToken(this, token);
                        SettingsManager.setUserNickName(this, nick_name);
                        SettingsManager.setUserNo(this, user_no);
                        Toast.makeText(this, getResources().getString(R.string.LoginSuccess), Toast.LENGTH_SHORT).show();
                    } else if (token.matches("-1")) {
                        SettingsManager.setUserAuthenticationToken(this, "");
                        SettingsManager.setUserNickName(this, "");
                        SettingsManager.setUserNo(this, "");
                        Toast.makeText(this, getResources().getString(R.string.LogOutSuccess), Toast.LENGTH_SHORT).show();
                    }

                }
            } else
                Toast.makeText(this, getResources().getString(R.string.LoginFailed), Toast.LENGTH_SHORT).show();
        }
    }

    public void OnHomeClicked(View v) {
        finish();
    }

    AdapterView.OnItemClickListener onBookClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position i maps to the i-th key of the sparse array, whose keys are book numbers
            // kept in ascending order; that key's value is sent as Count.
            int itemNo = resultBooks.keyAt(position);
            Intent intent = new Intent(OnlineSearch.this, BookSearchResult.class);
            intent.putExtra("SearchText", txtSearch.getText().toString());
            intent.putExtra("BookNo", itemNo);
            intent.putExtra("Count", resultBooks.get(itemNo));
            startActivity(intent);

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // In category mode the label counts the comma-separated entries of the string, not
        // countCat: "4,9," trims to "4,9" and counts 2, and an empty string leaves the count at 0.
        if (FullTextSearchScope.CatList) {
            String[] id_catStringToCount = {};
            if (catBooksListString.length() > 0) {
                String trimmedList = catBooksListString.substring(0, catBooksListString.length() - 1).trim();
                id_catStringToCount = trimmedList.split(",");
            }

            BtnSearchScope.setText(getString(R.string.SearchScope) + ": " + StringManager.localizeNumbers(getApplicationContext(), id_catStringToCount.length));
        } else {
            // In book mode the label shows how many ids are in booksList, written with localized
            // digits.
            BtnSearchScope.setText(getString(R.string.SearchScope) + ": " + StringManager.localizeNumbers(getApplicationContext(), booksList.size()));
        }
    }

    /**
     * Cancelling this dialog closes the whole screen, not just the wait. Exceptions while building
     * or showing it are printed and not rethrown.
     */
    public void showWaiting(Context context) {
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.PlzWait));
            progressDialog.setCancelable(true);
            progressDialog.show();
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                    progressDialog.dismiss();
                    finish();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
