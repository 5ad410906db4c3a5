/*
 * Displays one page of a book at a time, with its footnote, title, page number, a seek bar and a
 * bookmark toggle. init reads the book and page ids from the launching intent, restores
 * preferences and binds the views. loadPage then hands the request to a PageContentLoader, whose
 * listener fills the text views. Every page turn (buttons, horizontal swipes, the seek bar, or a
 * menu toggle) changes PAGE_ID and calls loadPage again. Page text arrives as marked parts that
 * addContent turns into alignment spans, and footnote links are rewritten so a tapped book: link
 * opens that page, first downloading the book on a worker thread when needed.
 */
package org.braneTor.braneTorBooks.Activity.BookPage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Layout.Alignment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AlignmentSpan;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.braneTor.braneTorBooks.Activity.BookTOC;
import org.braneTor.braneTorBooks.Activity.braneTorBooks;
import org.braneTor.braneTorBooks.Managers.ShareManager;
import org.braneTor.braneTorBooks.Managers.styling_Mngr;
import org.braneTor.braneTorBooks.R;
import org.braneTor.braneTorBooks.Util.Data;
import org.braneTor.braneTorBooks.Util.DownloadsMgr;
import org.braneTor.braneTorBooks.Util.Functions;
import org.braneTor.braneTorBooks.Util.Manager;
import org.braneTor.braneTorBooks.Util.TextProcessor;
import org.braneTor.braneTorBooks.Util.screen;
import org.braneTor.braneTorBooks.qact.ActionItem;
import org.braneTor.braneTorBooks.qact.QuickAction;
import org.braneTor.braneTorBooks.qact.QuickAction.OnActionItemClickListener;

/**
 * Reading activity. PAGE_ID holds the page being shown and is changed in place by each navigation
 * path before loadPage is called.
 */
public class BookPage extends Activity{
	private LinearLayout bookPageBackground = null;
	private ScrollView bookPagerContainer = null;
	private TextView txtBookContent = null;
	private TextView txtBookFootnote = null;
	private LinearLayout FootnoteLine = null;
	int currentPage = 0;
	/**
	 * Ids taken from the intent extras. PAGE_ID is kept between 1 and getPageCount() by the
	 * enabled states and bound checks below.
	 */
	int PAGE_ID, BOOK_ID;
	
	private TextView txtTitle, txtPageNumber, txtPosition;
	private SeekBar seek;
	private ImageButton btnBookmark, btnBookmark_Back;
	private Button btnForward, btnPrevious;
	
	Context ctx;
	QuickAction popupMenu;
	
	/**
	 * Ids given to the popup's ActionItems in preparePopupMenu and matched again in
	 * popupMenuItemSelected, so each must stay distinct.
	 */
	private final int _HOME = 0, _ZOOMIN = 1, _ZOOMOUT = 2, _COPY = 3,
			_SHARE = 4, _PBMCrossRefs = 5, _PBMJustifieds = 6;
	
	boolean PBMCrossRefsIsChecked = true;
			
	private ImageButton PopupMenu ;
	private ProgressBar pageLoadingProgress = null;

	private Typeface font = null ;
	/**
	 * search is passed to every page load; BOOK_TITLE is the title shown when a page has no title
	 * of its own.
	 */
	String search = "", BOOK_TITLE="";
	
	/**
	 * When the book itself is marked justified, doJUSTIFIED is forced false and the justification
	 * toggle does nothing; isCROSS_REFS is passed to every load.
	 */
	boolean BookIsJUSTIFIED = false, doJUSTIFIED = false, isCROSS_REFS = false ;
	
	SharedPreferences pref = null ;
	private ProgressDialog pDialogDownload;
	/**
	 * Text size in dip. The zoom actions step it by 3 and store it under "FontSize".
	 */
	int FONT_SIZE = 0;

	/**
	 * Cached page count; -1 means Manager has not been asked yet.
	 */
	int PageCount = -1 ;
	/**
	 * Fetched once in init and handed to each new PageContentLoader.
	 */
	private String[] FootnoteCrossRefs = null ;
	
	/**
	 * Replaced on every loadPage.
	 */
	PageContentLoader pageContentLoader = null;
	/**
	 * Created while the activity is constructed on the UI thread, so work posted here from the
	 * download thread or the popup runs on the UI thread.
	 */
	Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init, because init looks up every view with findViewById.
		setContentView(R.layout.book_page);
				
		init();
			
		PopupMenu = (ImageButton) findViewById(R.id.popupMenu);
		PopupMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			
				// A new QuickAction is built on each click so the cross-reference and
				// justification titles reflect the current state.
				popupMenu = new QuickAction(ctx, QuickAction.VERTICAL);

				popupMenu.setOnActionItemClickListener(new OnActionItemClickListener() {
					@Override
					public void onItemClick(QuickAction source, int pos, final int actionId) {
						// Handling is posted rather than run inside the popup's click callback, so
						// it runs after that callback has returned.
						handler.post(new Runnable() {
							@Override
							public void run() {
								popupMenuItemSelected(actionId) ;
							}
						}) ;
					}
				});
							
				preparePopupMenu(popupMenu);
			
				popupMenu.setAnimStyle(4);
				popupMenu.show(v);
			}
		});

	}
		
	// Response listerner of Page content and footnote content; only the page loaded last is shown,
	// so pages turned quickly do not pile up in the text.
	PageContentLoader.onPageLoadResponseListener pageLoadListener = new PageContentLoader.onPageLoadResponseListener() {
		// Compared by identity, so only the most recent PageInfo passed to onStart may update the
		// views.
		PageContentLoader.PageInfo lastPage = null;

		@Override
		public void onStart(PageContentLoader.PageInfo page) {
			lastPage = page;
			pageLoadingProgress.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFootnoteLoaded(final PageContentLoader.PageInfo page) {
			if (page != lastPage)
				return;
			setFootNote(page.footnoteSpannedContent);
			pageLoadingProgress.setVisibility(View.INVISIBLE);					
		}
		
		@Override
		public void onPageContentLoaded(final PageContentLoader.PageInfo page) {
			if (page != lastPage)
				return;
			addContent(page.pageContent);
			// The footnote is set again from the raw HTML after TextProcessor.arabicNumbers
			// converts it; setFootNote ignores an empty result, leaving the footnote line hidden.
			setFootNote(Html.fromHtml(TextProcessor.arabicNumbers(page.footnoteRawContent)));

			pageLoadingProgress.setVisibility(View.INVISIBLE);					
			setPageNo(PAGE_ID, BOOK_ID);

			// The seek bar runs backwards. With 200 pages, page 1 gives progress 200 and page 200
			// gives progress 1; onProgressChanged applies the inverse.
			seek.setProgress(getPageCount() - PAGE_ID + 1);
			
			// Touch listeners only fire on enabled views, so disabling these at the first and last
			// page stops the button handlers from moving PAGE_ID out of range.
			btnPrevious.setEnabled(PAGE_ID > 1);
			btnForward.setEnabled(PAGE_ID < getPageCount());
										
			// Called with false here, and with true in the bookmark click handlers; here its
			// result only decides whether the active bookmark icon shows.
			btnBookmark.setVisibility(Data.getPageBookmark(BOOK_ID, PAGE_ID, false) ? View.VISIBLE: View.INVISIBLE);
											
			txtTitle.setText(getPageTitle());
		}
	};	

	// Return number of book pages
	private int getPageCount() {
		// Asked once, then served from PageCount.
		if(PageCount < 0 ) PageCount = Manager.getPageCount(BOOK_ID);
		return PageCount ;
	}
	
	// Init activity
	private void init() {
		this.ctx = this;
		
		Intent intent = getIntent() ;
		// The launching intent must carry these extras. runActivity supplies BookId, PageId and
		// BookTitle but no Search, so search is null for pages opened from a cross-reference.
		Bundle extras = intent.getExtras() ;
		PAGE_ID = extras.getInt("PageId");// CALL FROM INTENT
		BOOK_ID = extras.getInt("BookId");
		search = extras.getString("Search");
		BookIsJUSTIFIED = Manager.getBookJustify(BOOK_ID) ;		
		BOOK_TITLE = extras.getString("BookTitle");

		btnBookmark_Back = (ImageButton) findViewById(R.id.imgBookmark);
		txtTitle = (TextView) findViewById(R.id.PBtxtTitle);
		txtPageNumber = (TextView) findViewById(R.id.PBtxtPageNumebr);
		txtPosition = (TextView) findViewById(R.id.PBtxtPosition);
		seek = (SeekBar) findViewById(R.id.PBseekBar);
		btnBookmark = (ImageButton) findViewById(R.id.imgBookmark_active);
		btnForward = (Button) findViewById(R.id.PBbtnForward);
		btnPrevious = (Button) findViewById(R.id.PBbtnPrevious);

		pageLoadingProgress = (ProgressBar)findViewById(R.id.pageLoadingProgress);
		bookPageBackground = (LinearLayout) findViewById(R.id.PBbackground);
		bookPagerContainer = (ScrollView) findViewById(R.id.bookPagerContainer);
		txtBookContent = (TextView) findViewById(R.id.txtBookContent); //page text
		txtBookFootnote = (TextView) findViewById(R.id.txtBookFootnote); //footnote text
		FootnoteLine = (LinearLayout) findViewById(R.id.PBFootnoteLine);

		// Read once per activity and reused for every page load.
		FootnoteCrossRefs = Manager.FootnoteCrossRefs(BookPage.this, new byte[]{0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00});
			
		// Typeface loaded from the assets fonts folder by the name in Manager.font; it is applied
		// to the header texts here and to the page and footnote texts below.
		font = Typeface.createFromAsset(getAssets(), "fonts/" + Manager.font);
		txtPosition.setTypeface(font);
		txtPageNumber.setTypeface(font);
		txtTitle.setTypeface(font);
				

		pref = PreferenceManager.getDefaultSharedPreferences(this);
		// A user justification preference applies only to books not already justified.
		if (!BookIsJUSTIFIED)
			doJUSTIFIED = pref.getBoolean("Justified", false);
		else
			doJUSTIFIED = false;
																												
		try {
			// "FontSize" may be stored as an int (written by zoom) or as a string. getInt throws
			// on a string, so the value is then parsed, e.g. "18" gives 18; if that also fails, 25
			// is used.
			FONT_SIZE = pref.getInt("FontSize", (int) getResources().getDimension(R.dimen.txtBookContent_textsize));
		} catch (Exception e) {
			try {
				FONT_SIZE = Integer.parseInt(pref.getString("FontSize", "25"));
			} catch (Exception ee) {
				FONT_SIZE = 25;
			}
		}

		isCROSS_REFS = pref.getBoolean("ShowCrossRefs", true); //if crossrefs will be shown


		txtPosition.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				
		setSize(FONT_SIZE);
		
		if (font != null) {
			txtBookContent.setTypeface(font);
			txtBookFootnote.setTypeface(font);
		}
						
		bookPageBackground.setOnTouchListener(onBackgroundTouch);
		bookPagerContainer.setOnTouchListener(onContentTouch);
		
		// Divider under the page text is a third of the display width, 1dp high, with 8dp above
		// and below, aligned right.
		int width = ((Activity) getContext()).getWindow().getWindowManager().getDefaultDisplay().getWidth();
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams((width/3), (int) dpToPx(getContext(), 1));
		llp.topMargin = llp.bottomMargin = (int) dpToPx(getContext(), 8);
		llp.gravity = Gravity.RIGHT ;
		FootnoteLine.setLayoutParams(llp);
		
		// The seek bar's range matches the page count, so each progress step maps to one page.
		seek.setMax(getPageCount());
		
		// The first page is requested before the listeners are attached.
		loadPage(BOOK_ID, PAGE_ID);					
		setEvents();
	}

	private void setEvents() {

		txtTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// BookTOC.pageId is set statically as well as passed as an extra; this page is
				// finished before the table of contents starts.
				BookTOC.pageId = PAGE_ID ;
				finish();
				Intent intent = new Intent(BookPage.this, BookTOC.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("bookTitle", BOOK_TITLE);
				intent.putExtra("bookID", BOOK_ID);
				intent.putExtra("pageID", PAGE_ID);
				startActivity(intent);
			}
		});
		
		btnBookmark_Back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passing true toggles the bookmark; the returned state picks the in or out
				// animation on the active icon.
				boolean setOn = Data.getPageBookmark(BOOK_ID, PAGE_ID, true);
											
				// The active icon is shown before it animates; the handler below hides it instead.
				btnBookmark.setVisibility(View.VISIBLE);
				Animation anim;
				if (setOn) {
					anim = AnimationUtils.loadAnimation(BookPage.this,
							R.anim.bookmark_in);
					anim.reset();
					btnBookmark.clearAnimation();
					btnBookmark.startAnimation(anim);
				} else {
					anim = AnimationUtils.loadAnimation(BookPage.this,
							R.anim.bookmark_out);
					anim.reset();
					btnBookmark.clearAnimation();
					btnBookmark.startAnimation(anim);
				}
			}
		});
		
		btnBookmark.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean setOn = Data.getPageBookmark(BOOK_ID, PAGE_ID, true);
				btnBookmark.setVisibility(View.INVISIBLE);
				Animation anim;
				if (setOn) {
					anim = AnimationUtils.loadAnimation(BookPage.this,
							R.anim.bookmark_in);
					anim.reset();
					btnBookmark.clearAnimation();
					btnBookmark.startAnimation(anim);
				} else {
					anim = AnimationUtils.loadAnimation(BookPage.this,
							R.anim.bookmark_out);
					anim.reset();
					btnBookmark.clearAnimation();
					btnBookmark.startAnimation(anim);
				}
			}
		});

		btnForward.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {				
				// Acts on ACTION_UP and returns false, so the button still gets the event for its
				// pressed state and click handling.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					PAGE_ID++;
					loadPage(BOOK_ID, PAGE_ID);					
				}
				return false;
			}
		});

		btnPrevious.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {				
				if (event.getAction() == MotionEvent.ACTION_UP) {
					--PAGE_ID;
					loadPage(BOOK_ID, PAGE_ID);					
				}
				return false;
			}
		});
				
		seek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Loads the page that onProgressChanged settled on during the drag, then hides the
				// position label and shrinks the page number again.
				txtPosition.setVisibility(View.INVISIBLE);
				txtPageNumber.setTextSize(15);
				loadPage(BOOK_ID, PAGE_ID);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				txtPosition.setVisibility(View.VISIBLE);
				txtPageNumber.setTextSize(20);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// PAGE_ID 0 blanks both labels instead of looking a page up.
				if (PAGE_ID == 0) {
					txtPosition.setText("");
					txtPageNumber.setText("");
				} else {
					// Progress 0 is clamped to 1 so the page stays at most getPageCount(). With
					// 200 pages, progress 150 gives page 200 - 150 + 1 = 51.
					if (progress == 0)
						progress = 1;
					PAGE_ID = getPageCount() - progress + 1;
					txtPosition.setText(" " + getPageTitle() + " ");
					String number = Manager.getPageNumber(PAGE_ID, BOOK_ID);
					txtPageNumber.setText(number);
				}				
			}
		});
	}

	private String getPageTitle() {
		String title = Manager.getPageTitle(PAGE_ID, BOOK_ID);
		// An empty page title falls back to the book title.
		return title.equals("") ? BOOK_TITLE : title;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch event that reaches the activity itself.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Options-menu handler, separate from the popup; its actions mirror popupMenuItemSelected.
		boolean isChecked = item.isChecked();
		switch (item.getItemId()) {
		case R.id.Share:
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
			sendIntent.putExtra(Intent.EXTRA_TEXT, txtBookContent.getText());
			startActivity(Intent.createChooser(sendIntent, "Share"));
			return true;

		case R.id.ZoomIn:
			FONT_SIZE = FONT_SIZE + 3;
			pref.edit().putInt("FontSize", FONT_SIZE).commit();
			setSize(FONT_SIZE);
			return true;

		case R.id.ZoomOut:
			FONT_SIZE = FONT_SIZE - 3;
			pref.edit().putInt("FontSize", FONT_SIZE).commit();
			setSize(FONT_SIZE);
			return true;

		case R.id.Copy:
			String copyText = txtBookContent.getText().toString();
			copyTextToClipBoard(copyText);
			return true;

		case R.id.PBMCrossRefs:
			// The new cross-reference state is the item's checked flag before it is flipped on the
			// next lines.
			isCROSS_REFS = isChecked;		
			if (isCROSS_REFS)
				item.setTitle(getString(R.string.ShowCrossRefs) + "\n ("
						+ getString(R.string.Active) + ")");
			else
				item.setTitle(getString(R.string.ShowCrossRefs) + "\n ("
						+ getString(R.string.Deactive) + ")");

			item.setChecked(!isChecked);

			pref.edit().putBoolean("ShowCrossRefs", isCROSS_REFS).commit();
			loadPage(BOOK_ID, PAGE_ID);			
						
			return true;

		default:
			return true;
		}
	}

	public void setSize(int size) {
		// Footnotes are drawn one dip smaller than the page text.
		txtBookContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
		txtBookFootnote.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size - 1);
	}

	/**
	 * Fades the seek bar in; hidenAnim below fades it out. Taps on the page switch between the
	 * two.
	 */
	private void showAnim() {
		seek.setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(BookPage.this,
				R.anim.alphatoshow);
		anim.reset();
		seek.clearAnimation();
		seek.startAnimation(anim);
	}

	private void hidenAnim() {
		seek.setVisibility(View.INVISIBLE);
		Animation anim = AnimationUtils.loadAnimation(BookPage.this,
				R.anim.alphatohiden);
		anim.reset();
		seek.clearAnimation();
		seek.startAnimation(anim);
	}
	private OnTouchListener onBackgroundTouch = new OnTouchListener() {
		int startX = 0;
		int starY = 0;
		long starTime = 0;

		public boolean onTouch(View v, MotionEvent event) {
			// The view gets the event first so its own handling (scrolling, links) still runs;
			// returning true keeps this listener on the gesture.
			v.onTouchEvent(event);
			try {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					starTime = event.getEventTime();
					startX = (int) event.getX();
					starY = (int) event.getY();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					
					// A touch counts as a tap only if it lasts under 500 ms and drifts vertically
					// less than a tenth of the screen height, and moves less than 10 px either way.
					int eventTime = (int) (event.getEventTime() - starTime);
					// Gestures with a vertical drift of a tenth of the screen height or more are
					// ignored entirely, so vertical scrolls turn no pages.
					if (Math.abs((int) event.getY() - starY) < screen.getScreen(BookPage.this).getHeight() / 10) {

						int x = (int) event.getX() - startX;
						int y = (int) event.getY() - starY;

						if (Math.abs(x) < 10 && Math.abs(y) < 10 && eventTime < 500) {
							if (seek.getVisibility() == View.VISIBLE)
								hidenAnim();
							else
								showAnim();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
	};

	private OnTouchListener onContentTouch = new OnTouchListener() {
		int startX = 0;
		int starY = 0;
		long starTime = 0;

		public boolean onTouch(View v, MotionEvent event) {
			v.onTouchEvent(event);
			try {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					starTime = event.getEventTime();
					startX = (int) event.getX();
					starY = (int) event.getY();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					
					int eventTime = (int) (event.getEventTime() - starTime);
					if (Math.abs((int) event.getY() - starY) < screen.getScreen(BookPage.this).getHeight() / 10) {

						int x = (int) event.getX() - startX;
						int y = (int) event.getY() - starY;

						// Swipe threshold depends on speed: under 300 ms a drag must pass an
						// eighth of the view width, otherwise a quarter. On an 800 px wide view,
						// that is 100 px or 200 px.
						int stable = 0;
						if (eventTime < 300)
							stable = v.getWidth() / 8;
						else
							stable = v.getWidth() / 4;
						
						// A tap is checked first, so a small movement never counts as a swipe.
						if (Math.abs(x) < 10 && Math.abs(y) < 10 && eventTime < 500) {
							if (seek.getVisibility() == View.VISIBLE)
								hidenAnim();
							else
								showAnim();
						} else if ((x > stable) & PAGE_ID < getPageCount()) {
							PAGE_ID += 1;
							loadPage(BOOK_ID, PAGE_ID);
						} else if ((x < -stable) & PAGE_ID > 1) {
							--PAGE_ID;
							loadPage(BOOK_ID, PAGE_ID);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
	};

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
	private void loadPage(int BookId, int PageId) {
		// Everything is cleared first because addContent appends to the existing text; without
		// this, the new page would follow the old one.
		FootnoteLine.setVisibility(View.INVISIBLE);
		txtBookContent.setText("");
		txtBookFootnote.setText("");
		// setJustificationMode only exists from API 26, so older devices get no justification
		// here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			txtBookContent.setJustificationMode(doJUSTIFIED ? android.text.Layout.JUSTIFICATION_MODE_INTER_WORD : android.text.Layout.JUSTIFICATION_MODE_NONE);
		
		// A new loader per request; the listener's lastPage check drops any earlier request that
		// finishes later.
		pageContentLoader = new PageContentLoader(FootnoteCrossRefs, pageLoadListener);
		pageContentLoader.loadPage(BookPage.this, PageId, BookId, isCROSS_REFS, search, doJUSTIFIED);
	}

	//on crossrefs link selecting
	private void onRefrenceSelected(String strCrossRef) {
		if (strCrossRef == null)
			return;

		// Only book: links are handled; other schemes return here.
		if (!strCrossRef.startsWith("book:"))
			return; // ignores other Non supported links. e.g. (mailto:, tel:..)
					// .

		// analyse CrossRef page ID
		String strpageID = URLDecoder.decode(strCrossRef);
		// The link reads book:<book>-<page> after TextProcessor.englishNumbers converts the
		// digits. For "book:12-45", bookNo is 12 and pageNo is "45"; a link without ':' or '-'
		// throws here.
		final int bookNo = Integer.parseInt((TextProcessor.englishNumbers(strpageID)).split(":")[1].split("-")[0]);
		final String pageNo = (TextProcessor.englishNumbers(strpageID)).split(":")[1].split("-")[1];

		// Only a book that is present, intact and not updatable opens at once; every other case
		// goes to the worker thread.
		if (Functions.isBookExistAndNotCorrupt(bookNo)) {
			if (!Functions.isBookUpdatable(bookNo)) {

				// Running CrossRef Book
				runActivity(bookNo, Manager.getPageId(pageNo, bookNo));
				return;
			}
		}

		// book not exist, pls download
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// This handshake makes the worker wait until the UI thread has created
				// pDialogDownload and set waiter[0], so downloadBook is never handed a null dialog.
				final boolean[] waiter = { false };
				
				// When offline, or when the book database is marked "Removed", nothing is
				// downloaded. An intact book is opened as it is if storage is mounted; otherwise
				// only a message is shown.
				if(!Functions.isOnline(BookPage.this) || Manager.BOOK_DB_PATH.equals("Removed")){					
					if(!Manager.isMountedMedia(getApplicationContext())){
						handler.post(new Runnable() {
							@Override
							public void run() {
								Manager.showMsg(BookPage.this, getString(R.string.MediaUnmounted));							
							} 
						});
					}else if(!Functions.isBookExistAndNotCorrupt(bookNo)){
						handler.post(new Runnable() {
							@Override
							public void run() {
								Manager.showMsg(BookPage.this, getString(R.string.CantUpdateNoInternet));
							}
						});
					}else{
						handler.post(new Runnable() {
							@Override
							public void run() {
								//run book now
								runActivity(bookNo, Manager.getPageId(pageNo, bookNo));
							}
						});
					}
				}else{
					// The UI thread creates and shows the progress dialog, then sets the flag and
					// wakes the worker waiting below.
					handler.post(new Runnable() {
						@Override
						public void run() {
							showDownloading(getString(R.string.DownloadingBookWait) + " (" + Manager.getBookTitle(bookNo) + ")");
							synchronized (waiter) {
								try {
									waiter[0] = true;
									waiter.notify();
								} catch (Exception ex) {
								}
							}
						}
					});
					
					// The flag is checked before waiting, so a notify that happens before the
					// worker reaches wait() is not missed; the loop also covers spurious wakeups.
					synchronized (waiter) {
						try {
							while (!waiter[0])
								waiter.wait(); // wait for pDialogDownload to initialized
						} catch (Exception ex) {
						}
					}
				
					// Runs on this worker thread with the dialog and handler; the dialog is
					// dismissed only after it returns.
					DownloadsMgr.downloadBook(BookPage.this, bookNo, pDialogDownload, handler);
						
					// dismiss dialog after download process finish
					handler.post(new Runnable() {
						@Override
						public void run() {
							pDialogDownload.dismiss();
						}
					});
					
					// Running
					if (Functions.isBookExistAndNotCorrupt(bookNo)) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								// remove the book from DownloadBook table
								DownloadsMgr.deleteBookFromDownloadList(bookNo);
								
								//run book again
								runActivity(bookNo, Manager.getPageId(pageNo, bookNo));	
							}
						});
					}
				}									
			}
		});
		thread.start();

	}

	private void setPageNo(int PageId, int BookId) {
		// Shows the page label from Manager.getPageNumber for the current book and page.
		String pageNo = Manager.getPageNumber(PAGE_ID, BOOK_ID);
		txtPageNumber.setText(pageNo);
	}

	private void runActivity(int bookID, String pageID) {
		// Starts a new BookPage on top of this one. pageID must be a numeric string, since it is
		// parsed to the int PageId extra.
		Intent intent = new Intent(BookPage.this, BookPage.class);
		intent.putExtra("BookId", bookID);
		intent.putExtra("PageId", Integer.parseInt(pageID));
		intent.putExtra("BookTitle", Manager.getBookTitle(bookID));
		startActivity(intent);
	}

	private void showDownloading(String title) {
		// progress dialog
		pDialogDownload = new ProgressDialog(BookPage.this);
		pDialogDownload.setMessage(title);
		pDialogDownload.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pDialogDownload.setButton(getString(R.string.Cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Functions.downloadState = false;
					}
				});
		pDialogDownload.setCancelable(false);
		pDialogDownload.setMax(100); // percent
		pDialogDownload.show();
	}


	/**
	 * Each part may begin with <#c#>, <#r#> or <#l#>; only a leading marker sets the alignment,
	 * and parts without one default to LEFT.
	 */
	public void addContent(ArrayList<String> pageContent) {	

		// Below API 14, RIGHT and LEFT are swapped before the markers are mapped to alignments.
		int RIGHT = Gravity.RIGHT, LEFT = Gravity.LEFT;
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			RIGHT = Gravity.LEFT;
			LEFT = Gravity.RIGHT;
		}
		
		if(pageContent!=null){
			for(String part : pageContent){
				String content = "";
				int gravity = LEFT;
				if (part.startsWith("<#c#>")) {
					gravity = Gravity.CENTER;
				}
				else if (part.startsWith("<#r#>")) // RTL
					gravity = RIGHT;
				else if (part.startsWith("<#l#>")) // LTR
					gravity = LEFT;
			
				// Markers are stripped wherever they appear. "<#c#>Title" becomes a centered
				// "Title", and parts left blank are skipped.
				content = part.replaceAll("<#c#>|<#r#>|<#l#>", "");
			
				if (content.trim().equals(""))
					continue;
			
				addContent(Html.fromHtml(content), gravity);							
			}
		}
	}

	/**
	 * Rebuilds the text from what is already shown plus a newline, then appends the new part and
	 * aligns only the new range. Gravity.RIGHT maps to ALIGN_OPPOSITE; CENTER and LEFT map as
	 * named; any other value stays ALIGN_NORMAL. Below API 14 the swap in the other addContent
	 * sends <#r#> parts here as Gravity.LEFT, so they get ALIGN_NORMAL.
	 */
	public void addContent(Spanned content, int gravity) {
		SpannableStringBuilder str = new SpannableStringBuilder();
		if(txtBookContent.getText().length()>0){
			str.append(txtBookContent.getText());
			str.append("\n");
		}
		
		int start = str.length();
		str.append(content);
		int end = str.length();
		
		Alignment alignment = Alignment.ALIGN_NORMAL;
		switch (gravity) {
			case Gravity.CENTER:
				alignment = Alignment.ALIGN_CENTER;
				break;
			case Gravity.RIGHT:
				alignment = Alignment.ALIGN_OPPOSITE;
				break;
			case Gravity.LEFT:
				alignment = Alignment.ALIGN_NORMAL;
				break;
		}
		// The span covers exactly the appended part, so earlier parts keep their own alignment.
		str.setSpan(new AlignmentSpan.Standard(alignment), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		txtBookContent.setText(str, BufferType.SPANNABLE);
	}
	
	public String getHtmlContent() {
		// The cast holds because the page text is always set with BufferType.SPANNABLE.
		return Html.toHtml((Spanned) txtBookContent.getText());
	}

	public void setFootNote(final Spanned content) {
		// Null or empty content is ignored, leaving the divider hidden as loadPage left it.
		if (content == null || content.length() == 0)
			return;

		SpannableStringBuilder sb = new SpannableStringBuilder(content);
		URLSpan[] urls = sb.getSpans(0, content.length(), URLSpan.class);
		// Each URLSpan is swapped for a ClickableSpan over the same range with the same flags. A
		// tap then goes to onRefrenceSelected instead of opening the link as a URL.
		for (URLSpan urlSpan : urls) {
		    int start = sb.getSpanStart(urlSpan);
		    int end = sb.getSpanEnd(urlSpan);
		    int flags = sb.getSpanFlags(urlSpan);
		    final String url = urlSpan.getURL();

		    sb.removeSpan(urlSpan);
		    sb.setSpan(new ClickableSpan() {
		        @Override
		        public void onClick(View v) {
		        	onRefrenceSelected(url);
		        }
		    }, start, end, flags);
		}

		txtBookFootnote.setGravity(Gravity.RIGHT);
		txtBookFootnote.setText(sb, BufferType.SPANNABLE);
		// Without LinkMovementMethod, the clickable spans would not receive taps.
		txtBookFootnote.setMovementMethod(LinkMovementMethod.getInstance());
		
		if(txtBookFootnote.getText().length()>0)
			FootnoteLine.setVisibility(View.VISIBLE);
	}
		
	private static float dpToPx(Context context, float valueInDp) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Converts dip to pixels with the display density. At density 2.0, 8 dp gives 16 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics);
	}

	private void copyTextToClipBoard(String txt) {
		// Before API 11 only the older text clipboard exists; newer devices get a plain-text
		// ClipData.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);
			clipboard.setText(txt);
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);
			android.content.ClipData clip = android.content.ClipData.newPlainText("text label", txt);
			clipboard.setPrimaryClip(clip);
		}
		Toast.makeText(getApplicationContext(), getString(R.string.Copy), Toast.LENGTH_SHORT).show();
	}
	
	//Popup menu preparing
	public void preparePopupMenu(QuickAction popupMenu) {
		// Menu text size is read in pixels from resources, with a typeface from styling_Mngr.
		int textSize = ctx.getResources().getDimensionPixelSize(R.dimen.menuItem_fontSize);
		Typeface ttf = styling_Mngr.getFont(styling_Mngr.ADOBE_ARABIC, ctx.getAssets());
									
		popupMenu.addActionItem(new ActionItem(_HOME, ctx.getString(R.string.Home), ttf, textSize));
		popupMenu.addActionItem(new ActionItem(_ZOOMIN, ctx.getString(R.string.Zoom_In), ttf, textSize));
		popupMenu.addActionItem(new ActionItem(_ZOOMOUT, ctx.getString(R.string.Zoom_Out), ttf, textSize));
		popupMenu.addActionItem(new ActionItem(_COPY, ctx.getString(R.string.Copy), ttf, textSize));
		popupMenu.addActionItem(new ActionItem(_SHARE, ctx.getString(R.string.Share), ttf, textSize));
						
						
		// The cross-reference and justification items show their current state in their titles,
		// which popupMenuItemSelected updates when they are toggled.
		if(isCROSS_REFS){				
			popupMenu.addActionItem(new ActionItem(_PBMCrossRefs, ctx.getString(R.string.ShowCrossRefs)+"\n ("+getString(R.string.Active)+")", ttf, textSize));				
		}
		else{
			popupMenu.addActionItem(new ActionItem(_PBMCrossRefs, ctx.getString(R.string.ShowCrossRefs)+"\n ("+getString(R.string.Deactive)+")", ttf, textSize));				
		}		
		if(doJUSTIFIED){	
			popupMenu.addActionItem(new ActionItem(_PBMJustifieds, ctx.getString(R.string.Justified)+"\n ("+getString(R.string.Active)+")", ttf, textSize));
		}
		else{	
			popupMenu.addActionItem(new ActionItem(_PBMJustifieds, ctx.getString(R.string.Justified)+"\n ("+getString(R.string.Deactive)+")", ttf, textSize));							
		}			
	}

	// popup menu even
	public void popupMenuItemSelected(int actionId) {
		if (actionId == _HOME) {
			// FLAG_ACTIVITY_CLEAR_TOP returns to the existing home activity, removing the pages
			// stacked above it.
			Intent intentBack = new Intent(BookPage.this, braneTorBooks.class);
			intentBack.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentBack.putExtra("FirsRun", "false");
			startActivity(intentBack);
		}else if (actionId == _ZOOMIN) {
			FONT_SIZE = FONT_SIZE + 3;
			pref.edit().putInt("FontSize", FONT_SIZE).commit();			
			setSize(FONT_SIZE);
		}else if (actionId == _ZOOMOUT)
		{
			FONT_SIZE = FONT_SIZE - 3;
			pref.edit().putInt("FontSize", FONT_SIZE).commit();
			setSize(FONT_SIZE);
		}else if (actionId == _COPY)
		{
			String copyText = txtBookContent.getText().toString();			
			copyTextToClipBoard(copyText);			
		}else if (actionId == _SHARE)
		{
			ShareManager.share(ctx, getString(R.string.Share), txtBookContent.getText().toString());
		}else if (actionId == _PBMCrossRefs) {
			// Each selection turns the shown cross-references on or off.
			isCROSS_REFS = !isCROSS_REFS;
					
			if (isCROSS_REFS){
				popupMenu.getActionItem(actionId).setTitle(getString(R.string.ShowCrossRefs)+"\n ("+getString(R.string.Active)+")");
				PBMCrossRefsIsChecked = false;
			}
			else{
				popupMenu.getActionItem(actionId).setTitle(getString(R.string.ShowCrossRefs)+"\n ("+getString(R.string.Deactive)+")");
				PBMCrossRefsIsChecked = true;
			}
					
			pref.edit().putBoolean("ShowCrossRefs", isCROSS_REFS).commit();
			loadPage(BOOK_ID, PAGE_ID);
		}else if (actionId == _PBMJustifieds) {
			// The toggle only acts when the book is not already justified. It saves the new state
			// to "Justified" and reloads the page, since loadPage applies justification.
			if(!BookIsJUSTIFIED){
				if(doJUSTIFIED){
					doJUSTIFIED = false;
					popupMenu.getActionItem(actionId).setTitle(getString(R.string.Justified)+"\n ("+getString(R.string.Deactive)+")");
				}else{
					doJUSTIFIED = true;
					popupMenu.getActionItem(actionId).setTitle(getString(R.string.Justified)+"\n ("+getString(R.string.Active)+")");
				}							
				pref.edit().putBoolean("Justified", doJUSTIFIED).commit();
				loadPage(BOOK_ID, PAGE_ID);
			}else
				doJUSTIFIED = false;			
		}		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key builds the same popup, anchored to the popup button. Unlike the button
		// path, the selection here is handled at once rather than posted.
		if(keyCode == KeyEvent.KEYCODE_MENU){
			popupMenu = new QuickAction(this, QuickAction.VERTICAL);

			popupMenu.setOnActionItemClickListener(new OnActionItemClickListener() {
				@Override
				public void onItemClick(QuickAction source, int pos, final int actionId) {
					popupMenuItemSelected(actionId);
				}
			});

			preparePopupMenu(popupMenu);

			popupMenu.setAnimStyle(4);
			popupMenu.show(PopupMenu);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}	

	/**
	 * Returns the activity itself as the Context for init's display and density lookups.
	 */
	private Context getContext() {
		return this ;
	}		
}
