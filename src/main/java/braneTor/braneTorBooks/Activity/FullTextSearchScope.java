/*
 * Lets the user pick which books a full-text search covers. The list holds books returned by
 * ByteStringDecoder.searchBooks, filtered by a header search box and three language toggles whose
 * states persist in the default SharedPreferences. applySearch reruns the query after every filter
 * change and rebuilds the adapter. Selections are kept in two places, as a flag on each BookItem
 * and as ids in the static selectedBookIds, and applySearch copies the ids back onto freshly
 * loaded items so marks survive refiltering. Done hands selectedBookIds to
 * FullTextSearch.searchScope and closes the screen.
 */
package braneTor.braneTorBooks.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.ToggleButton;

import java.util.ArrayList;

import org.braneTor.braneTorBooks.R;

import unnamed.ScopeBookListAdapter;
import unnamed.BookItem;
import unnamed.ByteStringDecoder;

public class FullTextSearchScope extends Activity {
	/**
	 * The rows currently shown, in adapter order after the header. Each applySearch replaces this
	 * list, so click positions always index the latest query.
	 */
	private ArrayList results;	
	/**
	 * Static so that getTypeface can return it without an instance. It is null until the first
	 * onCreate and afterwards holds the font loaded by the most recent one.
	 */
	private static Typeface typeface;
	private ListView booksList;
	private ToggleButton arabicToggle;
	private ToggleButton farsiToggle;
	private ToggleButton englishToggle;
	/**
	 * Static, so selections outlive this screen and are restored when it opens again. Done shares
	 * this same list object with FullTextSearch.
	 */
	public static ArrayList selectedBookIds = new ArrayList();   // Selected BookIDs
	/**
	 * Starts false for each new screen, so the first press of Select All always selects.
	 */
	private boolean selectAll;
	
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_text_search_scope);

        typeface = Typeface.createFromAsset(this.getAssets(), "fonts/" + ByteStringDecoder.fontName);

        // Home button click listener
        ImageButton imgBtn = (ImageButton)findViewById(R.id.SBLimgBtnHome);
		imgBtn.setOnClickListener(new ImageButton.OnClickListener() {  
			@Override
			public void onClick(View view)
			{
				// This home button does not finish the screen; it opens the full book list, just
				// as the header image below does.
				Intent iLibrary = new Intent(FullTextSearchScope.this, BookList.class);
				iLibrary.putExtra("CatCode", "0=0");
				iLibrary.putExtra("CatTitle", FullTextSearchScope.this.getString(R.string.BookList));
				startActivity(iLibrary);
			}
		});

        // Image button click listener - opens the books list
		ImageView img = (ImageView)this.findViewById(R.id.SBLimgiShia);
		img.setOnClickListener(new ImageView.OnClickListener() {  
			@Override
			public void onClick(View view)
			{
				Intent iLibrary = new Intent(FullTextSearchScope.this, BookList.class);
				iLibrary.putExtra("CatCode", "0=0");
				iLibrary.putExtra("CatTitle", FullTextSearchScope.this.getString(R.string.BookList));
				startActivity(iLibrary);
			}
		});
		
		// Title
		TextView tvTitle = (TextView)findViewById(R.id.SBLtxtTitle);
		tvTitle.setTypeface(typeface);

		booksList = (ListView)findViewById(R.id.lstBooks);
		ViewGroup header  = (ViewGroup) getLayoutInflater().inflate(R.layout.header, booksList, false);
		// Passing false makes the header unselectable, so taps on it fire no item click and data
		// rows start at position 1.
		booksList.addHeaderView(header, null, false);
		EditText hedtSearch = (EditText)findViewById(R.id.HedtSearch);
		hedtSearch.setTypeface(typeface);
		hedtSearch.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			    // Both the Go and Next keyboard actions hide the soft keyboard and rerun the
			    // query. Returning false keeps the editor's default action handling.
			    if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_NEXT) {
			    	InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			    	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

			    	applySearch();
			    }			    
			    return false;
			}
		});
		
		booksList.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				// Check and modify display check box of selected item
				int actualIndex = index - 1; // To support header selection
				ImageView img = (ImageView) view.findViewById(R.id.HimgChecked);
				// The tick image is flipped first, and its new visibility then decides the stored
				// state, so the display and the data agree.
				img.setVisibility((img.getVisibility() == View.VISIBLE) ? View.INVISIBLE : View.VISIBLE);   
				
				// actualIndex removes the header row from the count, so tapping position 3 picks
				// results.get(2).
				BookItem b = (BookItem) results.get(actualIndex);
				// The mark is stored on the item and in selectedBookIds, from which applySearch
				// restores it.
				b.setIsSelected((img.getVisibility() == View.VISIBLE));
				// Integer.valueOf makes this call remove(Object) rather than remove(int index).
				// Removing before the conditional add keeps each id in the list at most once.
				selectedBookIds.remove(Integer.valueOf(b.getId()));
				if (img.getVisibility() == View.VISIBLE) selectedBookIds.add(Integer.valueOf(b.getId()));
			 } 
		});
		
        Button btnSelectAll = (Button)findViewById(R.id.SyBtnSelectAll);
        btnSelectAll.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Each press flips the mode: true marks every row in results and false unmarks
				// them. Only rows that pass the current filter change; ids of books hidden by the
				// filter keep their state.
				selectAll = !selectAll;

				// Select language box checkbox
				for (int i=0; i<results.size(); i++)
				{
					BookItem bi = (BookItem) results.get(i);
					bi.setIsSelected(selectAll);
					selectedBookIds.remove(Integer.valueOf(bi.getId()));
					if (selectAll) selectedBookIds.add(Integer.valueOf(bi.getId()));
				}

				// Redraw the list
				applySearch();

				// Update Select All button text
		        Button btnSelectAll = (Button)findViewById(R.id.SyBtnSelectAll);
				// The label names the next action, so after selecting all it offers DeSelectAll.
				btnSelectAll.setText(selectAll ? getString(R.string.DeSelectAll) : getString(R.string.SelectAll));				
			}
        });
        
        
        // --------------------------------------------------------------------------------------
        // language toggle buttons
        initLanguageToggles();

        // Search book list initially
    	applySearch();

        // Done button
        Button btnDone = (Button) findViewById(R.id.btnDone);
        btnDone.setTypeface(typeface);
        btnDone.setOnClickListener(new Button.OnClickListener() {
 			@Override
 			public void onClick(View view)
 			{
				// The marked ids become the full-text search scope (the same list, not a copy).
				FullTextSearch.searchScope = selectedBookIds;
				// FullTextSearch.onResume then shows the new scope size.
				finish();
 			}
 		});
    }
    
    /**
     * Rebuilds the list from scratch. It reads the header text and the toggles, queries
     * searchBooks limited to ids from getBookIdList and the chosen languages, reapplies marks from
     * selectedBookIds, and sets a new ScopeBookListAdapter. Because it reads the toggle fields, it
     * must not run before initLanguageToggles has assigned them, which is why onCreate calls that
     * first.
     */
    private void applySearch()
    {
		// read search text
		EditText hedtSearch = (EditText)findViewById(R.id.HedtSearch);
		String hText = hedtSearch.getText().toString();
		
		// read language selections
		String selectedLanguages = " AND (1=2 ";
		// The group opens with 1=2, which is false, so every OR clause can be appended the same
		// way. With Arabic and English on it reads " AND (1=2 OR Books.Language=1 OR
		// Books.Language=3 )", and with no toggle on it matches no book.
		if (arabicToggle.isChecked()) selectedLanguages += "OR Books.Language=1 "; 
		if (farsiToggle.isChecked()) selectedLanguages += "OR Books.Language=2 "; 
		if (englishToggle.isChecked()) selectedLanguages += "OR Books.Language=3 "; 
		selectedLanguages += ")";
		
    	// Apply search on Books database
    	results = ByteStringDecoder.searchBooks("Books.Id IN " + ByteStringDecoder.getBookIdList() + selectedLanguages, hText);

		// Setting the item selection information...
		for (int i=0; i<results.size(); i++)
		{
			// Marks come only from selectedBookIds, so a book marked before it was filtered out is
			// marked again when it reappears.
			BookItem bi = (BookItem) results.get(i);
			bi.setIsSelected(selectedBookIds.contains(Integer.valueOf(bi.getId())));
		}

		// Redraw the list
		booksList.setAdapter(new ScopeBookListAdapter(this, this, android.R.layout.simple_list_item_1, R.id.SBLtxtTitle, results));
    }

    /**
     * Loads the three toggle states from preferences, with Arabic and Farsi defaulting to on and
     * English to off, then attaches the listeners, then styles each toggle. setChecked runs before
     * any listener exists, so loading causes no preference write and no applySearch. That is also
     * why the colour and background are set by hand at the end.
     */
    private void initLanguageToggles() {

		// initialize values
    	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

	    arabicToggle = ((ToggleButton)findViewById(R.id.BLtglArabic));
	    farsiToggle = ((ToggleButton)findViewById(R.id.BLtglFarsi));
	    englishToggle = ((ToggleButton)findViewById(R.id.BLtglEnglish));
	    
		arabicToggle.setChecked(prefs.getBoolean("bookLangAr", true));
		farsiToggle.setChecked(prefs.getBoolean("bookLangFa", true));
		englishToggle.setChecked(prefs.getBoolean("bookLangEn", false));

		// attach listeners
		arabicToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        		// Apply changes to Preferences
        		SharedPreferences.Editor editor = prefs.edit();
        		editor.putBoolean("bookLangAr", isChecked);
        		// commit writes synchronously, so the choice is stored before the list is queried
        		// again.
        		editor.commit();
        		
        		// A checked toggle gets blue text and the second drawable, an unchecked one black
        		// text and the plain drawable; the startup code below follows the same rule.
        		arabicToggle.setTextColor(isChecked ? Color.BLUE : Color.BLACK);
        		arabicToggle.setBackgroundResource(isChecked ? R.drawable.lang_ar2 : R.drawable.lang_ar);
        		
	   			applySearch();
			}
		});

		farsiToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        		// Apply changes to Preferences
        		SharedPreferences.Editor editor = prefs.edit();
        		editor.putBoolean("bookLangFa", isChecked);
        		editor.commit();
        		
        		farsiToggle.setTextColor(isChecked ? Color.BLUE : Color.BLACK);
        		farsiToggle.setBackgroundResource(isChecked ? R.drawable.lang_fa2 : R.drawable.lang_fa);
        		
	   			applySearch();
			}
		});
		
		englishToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        		// Apply changes to Preferences
        		SharedPreferences.Editor editor = prefs.edit();
        		editor.putBoolean("bookLangEn", isChecked);
        		editor.commit();
        		
        		englishToggle.setTextColor(isChecked ? Color.BLUE : Color.BLACK);
        		englishToggle.setBackgroundResource(isChecked ? R.drawable.lang_en2 : R.drawable.lang_en);
        		
	   			applySearch();
			}
		});

		if (arabicToggle.isChecked())
		{
			arabicToggle.setTextColor(Color.BLUE);
			arabicToggle.setBackgroundResource(R.drawable.lang_ar2);
		}
		else
		{
			arabicToggle.setTextColor(Color.BLACK);
			arabicToggle.setBackgroundResource(R.drawable.lang_ar);
		}

		if (farsiToggle.isChecked())
		{
			farsiToggle.setTextColor(Color.BLUE);
			farsiToggle.setBackgroundResource(R.drawable.lang_fa2);
		}
		else
		{
			farsiToggle.setTextColor(Color.BLACK);
			farsiToggle.setBackgroundResource(R.drawable.lang_fa);
		}
		
		if (englishToggle.isChecked())
		{
			englishToggle.setTextColor(Color.BLUE);
			englishToggle.setBackgroundResource(R.drawable.lang_en2);
		}
		else
		{
			englishToggle.setTextColor(Color.BLACK);
			englishToggle.setBackgroundResource(R.drawable.lang_en);
		}
    }
    
	/**
	 * Returns the font of the most recently created FullTextSearchScope, or null if none has been
	 * created.
	 */
	public static Typeface getTypeface() {
		return typeface;
	}
}
