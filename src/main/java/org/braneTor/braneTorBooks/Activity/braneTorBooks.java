/*
 * Builds the app's home screen, where the user browses categories, authors or researchers in a
 * searchable list, or opens fixed categories from a grid of thumbnail buttons. At startup it
 * prepares local data and applies the interface language; a language dialog and a one-time cleanup
 * of the search file are chained from primInit. Query work such as the category list and the
 * online check runs on background threads, and results come back through the static handler to
 * update views. Choosing a category builds a "Books.<column>=<id>" condition and passes it to
 * BookList. The same menu actions are reachable from the options menu, the hardware menu key and a
 * QuickAction popup.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.braneTor.braneTorBooks.Adapter.CatListAdapter;
import org.braneTor.braneTorBooks.Managers.Providers.SettingsManager;
import org.braneTor.braneTorBooks.Managers.styling_Mngr;
import org.braneTor.braneTorBooks.R;
import org.braneTor.braneTorBooks.Util.CategoryListInfo;
import org.braneTor.braneTorBooks.Util.Data;
import org.braneTor.braneTorBooks.Util.DownloadsMgr;
import org.braneTor.braneTorBooks.Util.Functions;
import org.braneTor.braneTorBooks.Util.Manager;
import org.braneTor.braneTorBooks.Util.TextProcessor;
import org.braneTor.braneTorBooks.qact.ActionItem;
import org.braneTor.braneTorBooks.qact.QuickAction;

/**
 * Activity that owns every view on the home screen. The handler created in primInit must exist
 * before any background result or popup selection is posted, so primInit has to run before the
 * listeners can fire.
 */
public class braneTorBooks extends Activity {
	// Context
	private final Context context = this;

	/**
	 * Static flag; when true, onBackPressed returns at once and ignores the press.
	 */
	private static boolean lockBackButton;
	/**
	 * Default shared preferences, read for "AppLang" and written through editors for "AppLang" and
	 * "LocalVer".
	 */
	private SharedPreferences appPref;
	/**
	 * Rows shown in lstViewCat, replaced on the UI thread by each fillListView run. Item clicks
	 * index into it, so it must match the adapter's data.
	 */
	private ArrayList<CategoryListInfo> catBookList;

	// Icon
	private ToggleButton tglCategory, tglAuthor, tglResearcher;

	// Themb View Type
	private ImageButton btnListView, btnThumbView;
	/**
	 * Both fields are looked up from R.id.listViewCat and so refer to the same ListView; one is
	 * used for visibility checks and the other for the adapter and header.
	 */
	private ListView lstViewCat, listViewCat;
	/**
	 * Scroll view holding the thumbnail buttons. Its visibility decides which of the two modes is
	 * active and forces a category query in runActivity.
	 */
	private ScrollView thumbViewCat;

	/**
	 * Footer parts are hidden in thumbnail mode and shown again in list mode.
	 */
	LinearLayout footer;
	ImageView footerTop;
	// result of search
	private TextView txtResCount;

	// Header
	private ImageButton btnSearch;
	/**
	 * Search text field. It is cleared whenever the mode or the toggle changes, and fillListView
	 * reads it as the filter.
	 */
	private EditText edtSearch;

	// Buttons book
	private ImageButton btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btn10, btn11, btn12, btn13, btn14;
	/**
	 * One field per thumbnail button; each gets a listener in setEventThV that opens a fixed
	 * category code.
	 */
	private ImageButton btn15, btn16, btn17, btn18, btn19, btn20, btn21;

	/**
	 * Shows "dv " plus the local data version. It turns red when that version differs from the
	 * latest known version, and a tap starts the update check.
	 */
	private Button btnVer;
	private Button btnDownBook;

	/**
	 * Horizontal download progress dialog created by showDownloading; its Cancel button only
	 * clears Functions.downloadState.
	 */
	private ProgressDialog pDialogDownload;
	/**
	 * Spinner shown by search and toggle actions before fillListView; the list callback dismisses
	 * it.
	 */
	private ProgressDialog pDialogWait;

	/**
	 * Static handler created on the UI thread in primInit. Background threads post through it so
	 * that view changes happen on the UI thread.
	 */
	private static Handler handler;

	private Typeface font;

	// Ver

	SharedPreferences.Editor sharedPreferencesEditor;
	/**
	 * Read in onResume to reapply the saved language each time the activity returns to the front.
	 */
	SharedPreferences preferences;

	// Menu Buttons
	private final int _Library = 0;
	/**
	 * Action ids 0 to 6 given to the popup's ActionItems and compared in popupMenuItemSelected;
	 * each value must stay unique.
	 */
	private final int _Search = 1;
	private final int _Sync = 2;
	private final int _Bookmark = 3;
	private final int _Setting = 4;
	private final int _Help = 5;
	private final int _Exit = 6;

	/**
	 * Shows a QuickAction built with the one-argument constructor and anchored to the given view,
	 * with no items added here.
	 */
	public void onPopupClicked(View view) {
		QuickAction popup = new QuickAction(this);

		popup.show(view);

	}

	/**
	 * Creates the book database folder and gets the device id, then loads the font. If a language
	 * was already chosen, it applies that language before setContentView, so the layout is
	 * inflated with the chosen resources. After that it binds the views, prepares local data,
	 * wires the listeners and hooks up the popup button.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		StringBuffer buffer = new StringBuffer();
		buffer.append("VERSION.RELEASE {" + Build.VERSION.RELEASE + "}");
		buffer.append("\nVERSION.INCREMENTAL {" + Build.VERSION.INCREMENTAL + "}");
		buffer.append("\nVERSION.SDK_INT {" + Build.VERSION.SDK_INT + "}");
		buffer.append("\nFINGERPRINT {" + Build.FINGERPRINT + "}");
		buffer.append("\nBOARD {" + Build.BOARD + "}");
		buffer.append("\nBRAND {" + Build.BRAND + "}");
		buffer.append("\nDEVICE {" + Build.DEVICE + "}");
		buffer.append("\nMANUFACTURER {" + Build.MANUFACTURER + "}");
		buffer.append("\nMODEL {" + Build.MODEL + "}");

		// ///////////////////////////////////////////////////////////////////////////////////////////
		File dirs = new File(Manager.BOOK_DB_PATH);
		// mkdirs creates any missing parent folders too, so the path exists before init copies
		// databases into it.
		if (!dirs.isDirectory()) {
			dirs.mkdirs();
		}
		Manager.UDID = Manager.getUDID(context);

		// ///////////////////////////////////////////////////////////////////////////////////////////
		font = Typeface.createFromAsset(getAssets(), "fonts/" + Manager.font);

		SharedPreferences pro = PreferenceManager.getDefaultSharedPreferences(context);
		// "0" is the default when no language has been picked. In that case primInit shows the
		// language dialog instead of applying a configuration here.
		String appLang = pro.getString("AppLang", "0");
		if (!appLang.equals("0"))
			Manager.updateResourceConfig(PreferenceManager.getDefaultSharedPreferences(context).getString("AppLang", "1"),
					context);
		// The configuration update runs before super.onCreate and setContentView, so the views
		// created below use the selected language resources.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Prim Init
		primInit();
		// primInit must come first: it binds the views and the handler that init, the event
		// setters and the popup callbacks use.
		init();

		// Function
		setEvetnLV();
		// Eventcall of HeaderButton
		setEventH();
		setEventThV();
		setEventF();


		Manager.FootnoteCrossRefs(context,new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 });


		// //////////////////////////////////////////////////
		final ImageButton btn = (ImageButton) findViewById(R.id.popupMenu);
		// Popup button handler. It builds a new vertical QuickAction on each tap and fills it with
		// the seven menu items.
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final QuickAction popup = new QuickAction(context, QuickAction.VERTICAL);

				popup.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					@Override
					public void onItemClick(QuickAction source, final int pos, final int actionId) {

						// The selection is posted to the handler rather than run inside the popup
						// callback, so the action runs in a later message on the UI thread.
						braneTorBooks.handler.post(new Runnable() {

							@Override
							public void run() {
								popupMenuItemSelected(actionId);

							}
						});
					}
				});
				preparePopupMenu(popup);
				// Animation style 4 is passed straight to QuickAction.setAnimStyle.
				popup.setAnimStyle(4);
				popup.show(v);

			}
		});








	}

	/**
	 * Binds the views, the handler and the preference objects. Then it either asks for a language
	 * or goes on with the startup chain: the what's-new message, the first-run cleanup of the
	 * search file, or the version check.
	 */
	private void primInit() {

		ImageView imgView = (ImageView) findViewById(R.id.imgiShia);
		imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				Manager.showCopyrightDialog(context);
			}
		});

		// Created here on the UI thread, so runnables posted from background threads in this class
		// run on the UI thread.
		handler = new Handler();

		// Not cancelable, so it stays up until fillListView's callback dismisses it.
		pDialogWait = new ProgressDialog(context);
		pDialogWait.setMessage(getString(R.string.PlzWait));
		pDialogWait.setCancelable(false);

		thumbViewCat = (ScrollView) findViewById(R.id.scrollViewCat);
		listViewCat = (ListView) findViewById(R.id.listViewCat);
		footer = (LinearLayout) findViewById(R.id.footer);
		footerTop = (ImageView) findViewById(R.id.footer_2);

		txtResCount = (TextView) findViewById(R.id.txtResultCount);
		txtResCount.setTypeface(font);

		// Category Icon Button
		tglCategory = (ToggleButton) findViewById(R.id.tglCategory);
		tglCategory.setTypeface(font);

		tglAuthor = (ToggleButton) findViewById(R.id.tglAuthor);
		tglAuthor.setTypeface(font);

		tglResearcher = (ToggleButton) findViewById(R.id.tglResearcher);
		tglResearcher.setTypeface(font);

		// Resourcse
		lstViewCat = (ListView) findViewById(R.id.listViewCat);
		btnVer = (Button) findViewById(R.id.btnVer);

		appPref = PreferenceManager.getDefaultSharedPreferences(context);
		sharedPreferencesEditor = appPref.edit();

		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Set List header Leyout

		ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.header, lstViewCat, false);
		// The header is added as a non-selectable row at position 0. Because of this, the item
		// click handler subtracts one from the clicked position.
		lstViewCat.addHeaderView(header, null, false);

		// header elemen
		btnSearch = (ImageButton) findViewById(R.id.HimgBtnSearch);

		edtSearch = (EditText) findViewById(R.id.HedtSearch);
		edtSearch.setTypeface(font);

		String helpFile = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"><html xmlns=\"http://www.w3.org/1999/xhtml\"><head>    <title> مكتبة الشيعة على الآي بد والآي فون  braneTor Book for iPad & iPhone</title>    <style type=\"text/css\">        .style1        {            font-size: small;        }        .style2        {            font-size: xx-large;        }        .block        {            width: 100%;            background-color: #FFFFFF;            height: 35px;            border-radius: 10px;            -moz-border-radius: 10px;            box-shadow: -3px 3px 4px silver;            -moz-box-shadow: -3px 3px 4px silver;            -webkit-box-shadow: -3px 3px 4px silver;        }        .block_main        {            float: right;        }        .block_title        {            height: 30px;            font: 18px Simplified Arabic;            padding: 0px 15px 0px 15px;            background-color: silver;            color: #000000;            border-radius: 10px 10px 0px 0px;            -moz-border-radius: 10px 10px 0px 0px;        }        .block_body        {            border: 1px solid silver;            vertical-align: top;            border-radius: 0px 0px 10px 10px;            -moz-border-radius: 0px 0px 10px 10px;        }        .block_full_body        {            border: 1px solid silver;            vertical-align: top;            border-radius: 10px 10px 10px 10px;            -moz-border-radius: 10px 10px 10px 10px;        }    </style></head><body><div style=\"text-align:center\">    <img  height=\"100px\" src=\"file:///android_res/drawable/icon.png\" />    <br />    <span class=\"style2\">braneTor Books</span> <span class=\"style1\">version 2.2</span><br />    <em><strong>A Specialized Book Reader for Islamic Books & Content<br /><br />    </strong></em>    <strong>Books Provided By:<br />    </strong>Example Books Provider <a href=\"http://www.portal-two.example\">http://portal-two.example</a><br />    <strong>Indexing Data Provided By:</strong><br />Example Index Project <a href=\"http://www.portal-one.example\">http://portal-one.example</a><br />    <strong>Web Search Feature Provided By:</strong><br />Example Lookup Service <a href=\"http://www.portal-three.example\">http://portal-three.example</a><br /><br />    <hr style=\"width:80%\" /><br />    <strong>Official Website:</strong> <a href=\"http://app-site.example\">http://app-site.example</a><br />Email: <a href=\"mailto:contact@app-site.example\">contact@app-site.example</a><br />Example Foundation, Copyright @ 2011-2012<br />    All other trademarks are the property of their respective owners. All rights     reserved.<br />    <br /></div><center><div style=\"font-size:16px;direction:rtl;\"><table class=\"block\" cellpadding=\"0\" cellspacing=\"0\" style=\"\">  <tr>    <td class=\"block_title\">مواقع مؤسسة المثال لإحياء الفكر الشيعي</td>  </tr></table><table>    <tr style=\"border-bottom:1px solid\">        <td style=\"text-align:right\">موقع قادتنا كيف نعرفهم، موقع معلوماتي شيعي متنوع</td>            </tr>    <tr style=\"border-bottom:1px solid\">        <td  style=\"text-align:left\"><a href=\"http://portal-one.example\" target=\"_blank\">www.portal-one.example</a></td>    </tr>    <tr>        <td style=\"text-align:right\">موقع مكتبة الشيعة، يحتوى على عدد كبير من الكتب الشيعة والمصادر العامة</td>    </tr>    <tr>        <td  style=\"text-align:left\"><a href=\"http://portal-two.example\" target=\"_blank\">www.portal-two.example</a></td>    </tr>     <tr>        <td style=\"text-align:right\">موقع برامج مكتبة الشيعة للأجهزة النقالة، Apple iPad &amp;i iPhone</td>    </tr>     <tr>        <td  style=\"text-align:left\"><a href=\"http://app-site.example\" target=\"_blank\">app-site.example</a></td>    </tr>    <tr>        <td style=\"text-align:right\">موقع الباحث المفهومي (مفاتيح البحث) للمواقع الشيعية</td>    </tr>        <td  style=\"text-align:left\"><a href=\"http://portal-three.example\" target=\"_blank\">www.portal-three.example</a></td>    </tr>    <tr>        <td style=\"text-align:right\">موقع مدرسة الإمام الصادق عليه السلام</td>    </tr>        <td  style=\"text-align:left\"><a href=\"http://portal-four.example\" target=\"_blank\">www.portal-four.example</a></td>    </tr>    <tr>        <td style=\"text-align:right\">موقع بيت الشيعة، لاستضافة الصفحات الخاصة للمبلغين</td>    </tr>        <td  style=\"text-align:left\"><a href=\"http://portal-five.example\" target=\"_blank\">www.portal-five.example</a></td>    </tr></table></div></center></body></html>";
		Manager.getStringEncode(helpFile);

		// The flag is read from the "FirstRunApp" key, which both deleting paths set to false.
		Boolean FirstRunApp = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("FirstRunApp", true);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String lang = prefs.getString("AppLang", "0");
		// With no saved language, a dialog that cannot be dismissed asks for one. The rest of the
		// startup chain runs only from its click handler, after a choice is made.
		if (lang.equals("0")) {
			final String[] items = getResources().getStringArray(R.array.InterfaceLangValue);

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(getString(R.string.PlzSelectLanguage));
			builder.setCancelable(false);
			builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {

					// The stored language value is the 1-based position, e.g. the first entry
					// (item 0) is saved and applied as "1".
					String lang = Integer.toString((item + 1));

					Manager.updateResourceConfig(lang, context);
					SharedPreferences.Editor editor = appPref.edit();
					editor.putString("AppLang", lang);
					editor.commit();
					if (dialog == null)
						Log.e("error null dialog", "dialog is null ");
					else
						dialog.cancel();

					// The version check runs when the "FirsRun" extra is absent (getExtras() null
					// throws and leaves "true"), or when it is any value other than "false". If
					// extras exist but have no "FirsRun", getString gives null and the check is
					// skipped.
					String extra = "true";
					try {
						extra = getIntent().getExtras().getString("FirsRun");
					} catch (Exception e) {
					}

					showWhatsNewMessage();
					if (extra != null && !extra.equals("false")) {
						ChackInternetAndVersion();
					}

					// FirstRunApp was read before the dialog was built, so this uses the value
					// from when primInit started.
					if (FirstRunApp)
						doDeleteSearchBooks();

				}

			});
			AlertDialog alert = builder.create();
			alert.show();

		} else {

			showWhatsNewMessage();

			// Language already set: on first run the search file is deleted behind a spinner.
			// Otherwise the version check runs unless the activity was restarted with "FirsRun"
			// set to "false".
			if (FirstRunApp) {

				final ProgressDialog progDailog = new ProgressDialog(context);
				progDailog.setMessage(context.getString(R.string.PreparingApp));
				progDailog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
				progDailog.setCancelable(false);
				progDailog.show();
				// Same steps as doDeleteSearchBooks, plus a fixed 3000 ms sleep before the delete
				// begins.
				Thread thread = new Thread() {
					@Override
					public void run() {
						Log.e("ttt", "ttt");
						try {
							sleep(3000);

						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						try {
							Manager.deleteSearchFile();
						} catch (Exception e) {
						}

						try {
							PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("FirstRunApp", false).commit();
						} catch (Exception e) {
						}

						try {
							progDailog.dismiss();
						} catch (Exception e) {
						}
					}
				};
				thread.start();

			} else {

				// Same "FirsRun" rule as in the language dialog: a missing extras bundle keeps
				// "true", and a missing key yields null and no check.
				String extra = "true";
				try {
					extra = getIntent().getExtras().getString("FirsRun");
				} catch (Exception e) {
				}

				if (extra != null && !extra.equals("false"))
					ChackInternetAndVersion();
			}
		}

	}

	/**
	 * Shows the what's-new dialog only when Settings reports a first time. It then clears that
	 * flag at once, so the dialog appears once however it is closed.
	 */
	private void showWhatsNewMessage() {
		if (Settings.isFirestTime(context)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.WhatsNew);
			builder.setMessage(R.string.WhatsNewMessage);

			builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					dialog.cancel();
				}

			});
			AlertDialog alert = builder.create();
			alert.show();

			Settings.setIsFirest(context, false);
		}

	}

	/**
	 * This deletes the search file off the UI thread and then records "FirstRunApp" as
	 * false. Failures in either step are ignored, and the spinner dismissal is still attempted.
	 */
	private void doDeleteSearchBooks() {
		final ProgressDialog progDailog = new ProgressDialog(context);
		progDailog.setMessage(context.getString(R.string.PreparingApp));
		progDailog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
		progDailog.setCancelable(false);
		progDailog.show();
		Thread thread = new Thread() {
			@Override
			public void run() {

				try {
					Manager.deleteSearchFile();
				} catch (Exception e) {
				}

				try {
					PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("FirstRunApp", false).commit();
				} catch (Exception e) {
				}

				try {
					progDailog.dismiss();
				} catch (Exception e) {
				}
			}
		};
		thread.start();
	}

	/**
	 * Checks connectivity on a new thread, then posts either checkVer or a no-internet message to
	 * the handler, so both run on the UI thread.
	 */
	private void ChackInternetAndVersion() {

		new Thread() {
			public void run() {
				if (Functions.isOnline(context)) {
					handler.post(new Runnable() {
						public void run() {
							checkVer();
						}
					});

				} else

					handler.post(new Runnable() {
						public void run() {
							Manager.showMsg(context, getString(R.string.CantUpdateNoInternet));
						}
					});
			}
		}.start();// end new thread
	}

	/**
	 * Parses a hex string two characters per byte, e.g. "0aff" gives {10, -1}. An odd final
	 * character is ignored, because the length is data.length() / 2 rounded down. A pair that is
	 * not hex throws NumberFormatException.
	 */
	public static byte[] toByte(String data) {
		byte[] b = new byte[data.length() / 2];
		for (int i = 0; i < b.length; i++) {
			int index = i * 2;
			int v = Integer.valueOf(data.substring(index, index + 2), 16);
			b[i] = (byte) v;

		}
		return b;

	}

	/**
	 * Reads a whole file into an array sized from file.length().
	 */
	public static byte[] getBytesFromFile(File file) throws IOException {
		InputStream is = new FileInputStream(file);

		// Get the size of the file
		long length = file.length();

		// Create the byte array to hold the data
		byte[] bytes = new byte[(int) length];

		// Read in the bytes
		int offset = 0;
		int numRead = 0;
		// read may return fewer bytes than asked, so the loop advances offset until the array is
		// full or read returns -1 at end of stream.
		while (offset < bytes.length && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
			offset += numRead;
		}

		// Close the input stream and return bytes
		is.close();
		// If the stream ends early, the unread tail of the array stays zero.
		return bytes;
	}

	// Init Some Datas
	private void init() {
		// Copies the footnote, book list and bookmark databases out of the resources when
		// bListExist reports them missing (keys "1", "0", "2"), then shows the data version. Any
		// exception is swallowed, and btnVer then keeps its layout text.
		try {

			if (!Manager.bListExist("1", this))
				Manager.copyFromResToDevice(context, Manager.FOOTNOTE_FILE_NAME);

			if (!Manager.bListExist("0", this)) {

				// A freshly copied book list starts at local version 1, so "LocalVer" is reset to
				// 1f together with the copy.
				Manager.copyFromResToDevice(context, Manager.BLIST_DB_NAME);

				SharedPreferences.Editor editor = appPref.edit();
				editor.putFloat("LocalVer", 1f);
				editor.commit();

			}

			// Bookmark
			if (!Manager.bListExist("2", this))
				Manager.copyFromResToDevice(context, Data.dbNameBookmark);

			// Check Db Ver

			float localVer = SettingsManager.getLocalDataVersion(context);
			float latestVer = SettingsManager.getLatestDataVersion(context);

			btnVer.setText("dv " + localVer);
			// Exact float comparison: for example, local 1.0 against latest 1.1 turns the label
			// red, and equal values turn it white.
			if (localVer != latestVer) {

				btnVer.setTextColor(Color.RED);
			} else

				btnVer.setTextColor(Color.WHITE);

		} catch (Exception e) {

		}
	}

	// fill List View
	private void fillListView() {
		// Picks the query fragment from the toggle state. Category mode filters Dictionary rows of
		// Type 1. Author and researcher modes join Books on the matching column and filter Type 2.
		String sql = "WHERE Type = 1";

		if (tglAuthor.isChecked()) {
			sql = " JOIN Books ON Books.Aurhor = Dictionary.Id WHERE Type = 2";
		} else if (tglResearcher.isChecked()) {
			sql = " JOIN Books ON Books.Research = Dictionary.Id WHERE Type = 2";
		}

		final String sq = sql;
		// The search text is read here on the UI thread, before the worker starts, because views
		// must not be touched from the background thread.
		final String strSearch = edtSearch.getText().toString();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The database query runs off the UI thread; only the result is handed back
				// through the handler.
				final ArrayList<CategoryListInfo> list = Manager.getCategoryList(context, sq, strSearch);

				// The list, the adapter and the count are set together on the UI thread. This also
				// closes the wait dialog that each caller shows just before calling fillListView.
				handler.post(new Runnable() {
					@Override
					public void run() {
						catBookList = list;
						CatListAdapter catAdapter = new CatListAdapter(catBookList, context);
						lstViewCat.setAdapter(catAdapter);
						int res = catBookList.size();
						txtResCount.setText(String.format(Locale.ENGLISH, getString(R.string.ResultCount), TextProcessor.arabicNumbers(res)));
						// The list-mode button calls fillListView without showing the dialog; this
						// isShowing check keeps that path from dismissing a dialog that is not
						// open.
						if (pDialogWait.isShowing())
							pDialogWait.dismiss();
					}
				});
			}
		});
		thread.start();

	}

	// Start Activity if Category is select
	private void setEvetnLV() {

		// Position 0 is the header row, so index 1 maps to catBookList element 0.
		lstViewCat.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long id) {
				// Class ID , Class Title
				CategoryListInfo catItem = catBookList.get(index - 1);
				// Start Activity
				runActivity(String.valueOf(catItem.getId()));

			}

		});

		// Button Search Event
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is hidden before the query so it does not cover the result list.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				pDialogWait.show();
				fillListView();
			}

		});

		edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int arg1, KeyEvent arg2) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				pDialogWait.show();
				fillListView();
				// Returning false leaves the editor action to the default handling as well.
				return false;
			}
		});
	}

	// Header Events
	private void setEventH() {
		// Series-Books-Type
		// List View
		btnListView = (ImageButton) findViewById(R.id.imgBtnListView);
		// Switches to list mode only when the list is hidden, so a second tap in list mode does
		// nothing.
		btnListView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (listViewCat.getVisibility() == View.INVISIBLE) {
					edtSearch.setText("");
					btnListView.setImageResource(R.drawable.categories_list_view2);
					btnThumbView.setImageResource(R.drawable.categories_thumb_view);
					thumbViewCat.setVisibility(View.INVISIBLE);
					lstViewCat.setVisibility(View.VISIBLE);
					footer.setVisibility(View.VISIBLE);
					footerTop.setVisibility(View.VISIBLE);
					edtSearch.setVisibility(View.VISIBLE);
					txtResCount.setVisibility(View.VISIBLE);
					// run ListView

					fillListView();

					// Default Category
					tglCategory.setChecked(true);
					// Checking tglCategory fires its listener only if it was unchecked, and that
					// listener shows the wait dialog and runs fillListView a second time.
					// Disabling the button stops the user from unchecking the active mode.
					tglCategory.setEnabled(false);

				}
			}
		});
		// Thumn View
		btnThumbView = (ImageButton) findViewById(R.id.imgBtnThumbView);
		// Switches to thumbnail mode only when the grid is hidden. It hides the list, search box,
		// footer and result count, and closes the keyboard.
		btnThumbView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (thumbViewCat.getVisibility() == View.INVISIBLE) {
					edtSearch.setText("");
					btnThumbView.setImageResource(R.drawable.categories_thumb_view2);
					btnListView.setImageResource(R.drawable.categories_list_view);
					thumbViewCat.setVisibility(View.VISIBLE);
					lstViewCat.setVisibility(View.INVISIBLE);
					edtSearch.setVisibility(View.INVISIBLE);
					footer.setVisibility(View.INVISIBLE);
					footerTop.setVisibility(View.INVISIBLE);
					txtResCount.setVisibility(View.INVISIBLE);

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				}
			}
		});

		// Download Book
		btnDownBook = (Button) findViewById(R.id.imgBtnDownBook);
		// Code "00" opens the downloaded-books list, and only when the storage media is mounted.
		btnDownBook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Manager.isMountedMedia(getApplicationContext()))
					runActivity("00");
				else
					Manager.showMsg(context, getString(R.string.MediaUnmounted));
			}
		});

		btnVer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChackInternetAndVersion();
			}
		});

	}

	// Button Event Thom View
	private void setEventThV() {

		// Each thumbnail passes a fixed category code to runActivity. Thumbnail mode forces a
		// Books.Category query there, whatever toggle is checked.
		btn1 = (ImageButton) findViewById(R.id.imgBtn_book_1);
		btn1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				runActivity("17");
			}
		});

		btn2 = (ImageButton) findViewById(R.id.imgBtn_book_2);
		btn2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				runActivity("26");
			}
		});

		btn3 = (ImageButton) findViewById(R.id.imgBtn_book_3);
		btn3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				runActivity("13");
			}

		});

		btn4 = (ImageButton) findViewById(R.id.imgBtn_book_4);
		btn4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				runActivity("14");
			}

		});

		btn5 = (ImageButton) findViewById(R.id.imgBtn_book_5);
		btn5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				runActivity("15");
			}

		});

		btn6 = (ImageButton) findViewById(R.id.imgBtn_book_6);
		btn6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				runActivity("16");
			}

		});

		// Code "39" is handled separately in runActivity and opens SubBookList instead of
		// BookList.
		btn7 = (ImageButton) findViewById(R.id.imgBtn_book_7);
		btn7.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				runActivity("39");
			}

		});

		btn8 = (ImageButton) findViewById(R.id.imgBtn_book_8);
		btn8.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				runActivity("19");
			}

		});
		btn9 = (ImageButton) findViewById(R.id.imgBtn_book_9);
		btn9.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				runActivity("3");
			}

		});
		btn10 = (ImageButton) findViewById(R.id.imgBtn_book_10);
		btn10.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				runActivity("2");
			}
		});
		btn11 = (ImageButton) findViewById(R.id.imgBtn_book_11);
		btn11.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				runActivity("21");
			}
		});
		btn12 = (ImageButton) findViewById(R.id.imgBtn_book_12);
		btn12.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				runActivity("24");
			}
		});

		btn13 = (ImageButton) findViewById(R.id.imgBtn_book_13);
		btn13.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				runActivity("27");
			}

		});

		btn14 = (ImageButton) findViewById(R.id.imgBtn_book_14);
		btn14.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				runActivity("28");
			}
		});

		btn15 = (ImageButton) findViewById(R.id.imgBtn_book_15);
		btn15.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				runActivity("33");
			}
		});

		btn16 = (ImageButton) findViewById(R.id.imgBtn_book_16);
		btn16.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				runActivity("31");
			}
		});

	}

	/**
	 * Makes the three toggles act as one exclusive choice. Checking one unchecks and enables the
	 * other two, disables itself, clears the search text and reloads the list. Unchecking only
	 * restores the default text color and background.
	 */
	private void setEventF() {
		// TOGGLE
		// Toggle Category
		tglCategory.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Calling setChecked(false) on the other toggles fires their listeners with
				// isChecked false, so their else branches reset their look.
				if (isChecked) {

					// Clear Search Text
					edtSearch.setText("");

					tglCategory.setTextColor(Color.BLUE);
					tglCategory.setBackgroundResource(R.drawable.btn_right_1);
					// A checked toggle is disabled, so it can only be cleared by checking another
					// toggle.
					tglCategory.setEnabled(false);
					// Toggle Author
					tglAuthor.setChecked(false);
					tglAuthor.setEnabled(true);

					// Toggle Researcher
					tglResearcher.setChecked(false);
					tglResearcher.setEnabled(true);

					// The wait dialog is shown before the query; fillListView's callback dismisses
					// it.
					pDialogWait.show();
					fillListView();

				} else {
					// Font Color
					tglCategory.setTextColor(Color.BLACK);
					tglCategory.setBackgroundResource(R.drawable.btn_right);
				}
			}

		});

		// Author Category
		tglAuthor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {

					// Clear Search Text
					edtSearch.setText("");

					tglAuthor.setTextColor(Color.BLUE);
					tglAuthor.setBackgroundResource(R.drawable.btn_center_1);
					tglAuthor.setEnabled(false);

					// Toggle Category
					tglCategory.setChecked(false);
					tglCategory.setEnabled(true);

					// Toggle Researcher
					tglResearcher.setChecked(false);
					tglResearcher.setEnabled(true);

					pDialogWait.show();
					fillListView();

				} else {
					// Font Color
					tglAuthor.setTextColor(Color.BLACK);
					tglAuthor.setBackgroundResource(R.drawable.btn_center);
				}
			}

		});

		// Researcher Category
		tglResearcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {

					// Clear Search Text
					edtSearch.setText("");

					tglResearcher.setTextColor(Color.BLUE);
					tglResearcher.setBackgroundResource(R.drawable.btn_left_1);
					tglResearcher.setEnabled(false);

					// Toggle Category
					tglCategory.setChecked(false);
					tglCategory.setEnabled(true);

					// Toggle Author
					tglAuthor.setChecked(false);
					tglAuthor.setEnabled(true);

					pDialogWait.show();
					fillListView();
				} else {
					// Font Color

					tglResearcher.setBackgroundResource(R.drawable.btn_left);
					tglResearcher.setTextColor(Color.BLACK);
				}

			}
		});
	}

	/**
	 * Builds the filter from the mode and the code, then opens a list. For example, with the
	 * author toggle checked in list mode, code "5" gives "Books.Aurhor=5". In thumbnail mode the
	 * same code gives "Books.Category=5".
	 */
	private void runActivity(String catCode) {
		String sType = "Books.Category=";
		if (tglAuthor.isChecked())
			sType = "Books.Aurhor=";
		else if (tglResearcher.isChecked())
			sType = "Books.Research=";

		// This check runs after the toggle checks, so thumbnail mode always overrides them.
		if (thumbViewCat.getVisibility() == View.VISIBLE)
			sType = "Books.Category=";
		String CatTitle;
		// "00" skips the title lookup: the query becomes just "00" and the title is the
		// downloaded-list string.
		if (!catCode.equals("00"))
			CatTitle = Manager.getCategoryTitle(catCode, context);
		else {
			CatTitle = context.getString(R.string.DownloadedList);
			catCode = "";
			sType = "00";
		}

		String query = sType + catCode;

		// This test follows the "00" branch; only an explicit "39" reaches SubBookList, with a
		// fixed title and a fixed Books.id range.
		if (catCode.equals("39")) {
			// Start Activity
			Intent i = new Intent(context, SubBookList.class);
			i.putExtra("bookTitle", "قادتنا كيف نعرفهم");
			i.putExtra("quary", "Books.id >= 4710 and Books.id <= 4714");
			startActivity(i);

		} else {
			// Start Activity
			Intent i = new Intent(context, BookList.class);
			// BookList receives the assembled condition as "CatCode" and the display title as
			// "CatTitle".
			i.putExtra("CatCode", query);
			i.putExtra("CatTitle", CatTitle);
			startActivity(i);

		}

	}

	/**
	 * Creates a new horizontal progress dialog on each call and replaces the field. It cannot be
	 * dismissed with back, and its range is 0 to 100.
	 */
	private void showDownloading(String Msg) {
		pDialogDownload = new ProgressDialog(context);
		pDialogDownload.setMessage(Msg);
		pDialogDownload.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pDialogDownload.setButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Cancel only clears the shared download flag, and the Functions code is left to
				// stop the transfer.
				Functions.downloadState = false;

			}
		});

		pDialogDownload.setCancelable(false);
		pDialogDownload.setMax(100);
		pDialogDownload.show();

	}

	// /////////////////////////////////////////////////////////////////////////////
	// Check Ver
	private void checkVer() {

		// Hands this activity to Manager.checkUpdates; onBookListUpdated is public and refreshes
		// the version label.
		Manager.checkUpdates(this);

	}

	// /////////////////////////////////////////////////////////////////////////////
	public void onBookListUpdated() {
		// Check Db Ver
		float localVer = SettingsManager.getLocalDataVersion(context);
		// After an update the label shows the new local version and is set to white without
		// comparing it to the latest version.
		btnVer.setText("dv " + localVer);
		btnVer.setTextColor(Color.WHITE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reapplies the saved language on each resume. The "12" default is used only when
		// "AppLang" has never been stored.
		if (preferences != null)
			Manager.updateResourceConfig(preferences.getString("AppLang", "12"), context);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}

	/**
	 * Options-menu handler. Its cases match popupMenuItemSelected, and it returns true for every
	 * item, even unmatched ones.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.MLibrary:

			Intent i = new Intent(context, BookList.class);
			// "0=0" is passed where the other paths pass a "Books.<column>=<id>" condition.
			i.putExtra("CatCode", "0=0");
			i.putExtra("CatTitle", context.getString(R.string.BookList));
			startActivity(i);
			break;

		case R.id.MBookmarks:
			startActivity(new Intent(context, Bookmarks.class));
			break;

		case R.id.MSearch:

			AlertDialog.Builder builder = new AlertDialog.Builder(context);

			builder.setItems(new String[] { getString(R.string.BookSearch), getString(R.string.FullTextSearch),
					getString(R.string.OnlineSearch) }, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {

					// Book Search
					if (item == 0)
						startActivity(new Intent(context, Search.class));

					else if (item == 1)
						startActivity(new Intent(context, FullTextSearch.class));

					else if (item == 2)
						startActivity(new Intent(context, OnlineSearch.class));
				}
			});

			builder.show();

			break;

		case R.id.MSync:
			// Sync Book List and DownloadList
			startActivity(new Intent(context, Sync.class));

			break;

		case R.id.MSetting:

			// Started for a result with request code 0; onActivityResult restarts this activity
			// unless Settings returns RESULT_CANCELED.
			startActivityForResult(new Intent(context, Settings.class), 0);

			break;

		case R.id.MExit:

			// When downloads are queued, exit needs confirmation, and confirming clears the shared
			// download list before finish.
			if (DownloadsMgr.downloadList.size() > 0) {

				new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(
								String.format(Locale.ENGLISH, getString(R.string.ConfirmExitClearDownloadingList),
										TextProcessor.arabicNumbers(DownloadsMgr.downloadList.size())))
						.setPositiveButton(getString(R.string.Exit), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								DownloadsMgr.downloadList.clear();
								finish();
							}
						}).setNegativeButton(getString(R.string.Cancel), null).show();

			} else
				finish();

			break;

		case R.id.MHelp:
			Intent iHelp = new Intent(context, Help.class);
			iHelp.putExtra("Mode", 1);
			startActivity(iHelp);
			break;
		default:
			break;
		}

		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than cancel restarts the activity, so language and other settings are
		// applied by a fresh onCreate.
		if (resultCode != RESULT_CANCELED) {

			finish();
			Intent i = new Intent(this, braneTorBooks.class);
			// "false" makes primInit skip the version check on the restarted instance.
			i.putExtra("FirsRun", "false");
			startActivity(i);

		}
	}

	// /////////////////////
	// Double Press on Back Button
	long start = -1;
	/**
	 * The last toast shown, kept so it can be cancelled when the second back press finishes the
	 * activity.
	 */
	Toast toast = null;

	// /////////////////////////////////
	@Override
	public void onBackPressed() {

		if (lockBackButton)
			return;

		// start holds the time of the last counted press (-1 before the first). A second press
		// within 3000 ms finishes; e.g. presses at t and t+2500 ms exit, while t+3500 ms restarts
		// the count and shows the toast again.
		if (start == -1) {
			start = System.currentTimeMillis();
			String mytext = getString(R.string.exitToast);
			toast = Toast.makeText(context, mytext, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.show();

		} else {
			long CurretTime = System.currentTimeMillis();
			if (CurretTime - start < 3000) {
				finish();
				toast.cancel();
			} else {
				start = System.currentTimeMillis();
				String mytext = getString(R.string.exitToast);
				toast = Toast.makeText(context, mytext, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.BOTTOM, 0, 0);
				toast.show();
			}

		}

		// This check runs after the timing branch on every back press that is not locked,
		// including the first, and shows the confirmation whenever downloads are queued.
		if (DownloadsMgr.downloadList.size() > 0) {

			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(
							String.format(Locale.ENGLISH, getString(R.string.ConfirmExitClearDownloadingList),
									TextProcessor.arabicNumbers(DownloadsMgr.downloadList.size())))
					.setPositiveButton(getString(R.string.Exit), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							DownloadsMgr.downloadList.clear();
							finish();
						}
					}).setNegativeButton(getString(R.string.Cancel), null).show();

		}

	}

	// /////////////////////////////////////////

	public void preparePopupMenu(QuickAction popup) {

		// The font size comes from a dimension resource, and the typeface from styling_Mngr, for
		// every popup item.
		final int FontSize = context.getResources().getDimensionPixelSize(R.dimen.menuItem_fontSize);
		final Typeface typeface = styling_Mngr.getFont(styling_Mngr.ADOBE_ARABIC, context.getAssets());

		// Each item's id is one of the action constants; popupMenuItemSelected compares against
		// these ids, not against the position in the popup.
		popup.addActionItem(new ActionItem(_Library, context.getString(R.string.Library), typeface, FontSize));
		popup.addActionItem(new ActionItem(_Search, context.getString(R.string.Search), typeface, FontSize));
		popup.addActionItem(new ActionItem(_Sync, context.getString(R.string.dlg_dlFinishedTitle), typeface, FontSize));
		popup.addActionItem(new ActionItem(_Bookmark, context.getString(R.string.Bookmarks), typeface, FontSize));
		popup.addActionItem(new ActionItem(_Setting, context.getString(R.string.Settings), typeface, FontSize));
		popup.addActionItem(new ActionItem(_Help, context.getString(R.string.Help), typeface, FontSize));
		popup.addActionItem(new ActionItem(_Exit, context.getString(R.string.Exit), typeface, FontSize));

	}

	/**
	 * Runs the action for a popup id. These branches match the options-menu cases, and an unknown
	 * id does nothing.
	 */
	public void popupMenuItemSelected(int menuItem) {

		if (menuItem == _Library) {

			Intent i = new Intent(context, BookList.class);
			i.putExtra("CatCode", "0=0");
			i.putExtra("CatTitle", context.getString(R.string.BookList));
			startActivity(i);

		} else if (menuItem == _Search) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);

			builder.setItems(new String[] { getString(R.string.BookSearch), getString(R.string.FullTextSearch),
					getString(R.string.OnlineSearch) }, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {

					// Book Search
					if (item == 0)
						startActivity(new Intent(context, Search.class));

					else if (item == 1)
						startActivity(new Intent(context, FullTextSearch.class));

					else if (item == 2)
						startActivity(new Intent(context, OnlineSearch.class));
				}
			});

			builder.show();

		} else if (menuItem == _Sync) {

			startActivity(new Intent(context, Sync.class));

		} else if (menuItem == _Bookmark) {

			startActivity(new Intent(context, Bookmarks.class));

		} else if (menuItem == _Setting) {

			// Uses the same request code 0 as the options menu, so onActivityResult handles both
			// alike.
			startActivityForResult(new Intent(context, Settings.class), 0);

		} else if (menuItem == _Help) {
			Intent i = new Intent(context, Help.class);
			i.putExtra("Mode", 1);
			startActivity(i);
		} else if (menuItem == _Exit) {

			if (DownloadsMgr.downloadList.size() > 0) {

				new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(
								String.format(Locale.ENGLISH, getString(R.string.ConfirmExitClearDownloadingList),
										TextProcessor.arabicNumbers(DownloadsMgr.downloadList.size())))
						.setPositiveButton(getString(R.string.Exit), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								DownloadsMgr.downloadList.clear();
								finish();
							}
						}).setNegativeButton(getString(R.string.Cancel), null).show();

			} else
				finish();

		}

	}

	/**
	 * The hardware menu key opens the same popup anchored to the popup button instead of the
	 * options menu. It returns true to consume the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {

			// Unlike the popup button's handler, this listener calls popupMenuItemSelected
			// directly instead of posting through the handler.
			final QuickAction popup = new QuickAction(this, QuickAction.VERTICAL);

			popup.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
				@Override
				public void onItemClick(QuickAction source, final int pos, final int actionId) {

					// here we can filter which action item was clicked
					// with
					// pos or actionId parameter

					braneTorBooks.this.popupMenuItemSelected(actionId);
				}
			});
			preparePopupMenu(popup);
			popup.setAnimStyle(4);

			final ImageButton btn = (ImageButton) findViewById(R.id.popupMenu);

			popup.show(btn);

			return true;
		}

		// All other keys, including back, go to the default handling, which reaches onBackPressed.
		return super.onKeyDown(keyCode, event);
	}

}
