/*
 * Shows one of several bundled HTML pages in a WebView, picked by the integer "Mode" extra of the
 * launching intent and by the stored "AppLang" preference. onCreate installs a WebViewClient,
 * opens a non-cancelable wait dialog, starts a watchdog thread, then posts the page load to the
 * WebView. The wait dialog held in pDialogWait is shared by all three: the page-finished callback
 * dismisses it, and the watchdog closes the activity if it is still showing after the timeout.
 * Links tapped inside a page are handed to other apps instead of loading in place.
 */
package org.braneTor.braneTorBooks.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;

import org.braneTor.braneTorBooks.R;
import org.braneTor.braneTorBooks.Util.Manager;

public class Help extends Activity {

    private WebView helpWebView;
    /**
     * The activity itself, used both for reading preferences and as the dialog's owner.
     */
    private Context context = this;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the UI thread.
     */
    private Handler handler = new Handler();
    private ProgressDialog pDialogWait;
    /**
     * Filled from the package info in onCreate; stays empty if that lookup throws
     * NameNotFoundException.
     */
    private String versionName="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        // The extras bundle is used without a null check, so the activity must be started with
        // extras; a missing "Mode" key reads as 0, which matches no branch below and loads
        // nothing.
        final int mode = getIntent().getExtras().getInt("Mode");

        SharedPreferences sharedPrefSystem = PreferenceManager.getDefaultSharedPreferences(context);
        // "1" is the fallback when no language has been saved, so without a stored choice the -ar
        // pages are chosen.
        String AppLang = sharedPrefSystem.getString("AppLang", "1");
        PackageInfo pinfo = null;
        try {
            pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        helpWebView = (WebView) findViewById(R.id.HelpwebView);

        helpWebView.setWebViewClient(new WebViewClient() {
                                         @Override
                                         public void onPageFinished(WebView view, String url) {
                                             super.onPageFinished(view, url);
                                             // The dismissal is queued on the main-thread handler
                                             // rather than run inline in the callback.
                                             handler.post(new Runnable() {
                                                 @Override
                                                 public void run() {
                                                     pDialogWait.dismiss();
                                                 }
                                             });
                                         }

                                         //click in link
                                         public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                             // Every link opens through ACTION_VIEW in another
                                             // app; returning true stops the WebView from loading
                                             // the URL itself.
                                             Intent i = new Intent(Intent.ACTION_VIEW);
                                             i.setData(Uri.parse(url));
                                             startActivity(i);
                                             return true;


                                         }
                                     }
        );

        // Must run before checkLoad, because the watchdog thread reads pDialogWait and would find
        // it unset otherwise.
        showWaiting(context);
        checkLoad();
        // The load is queued on the view's message queue, so it runs only after onCreate has
        // returned.
        helpWebView.post(() -> {
            if (mode == 1) {
                if (AppLang.equals("1"))
                    helpWebView.loadUrl("file:///android_asset/Help-ar.htm");
                else
                    helpWebView.loadUrl("file:///android_asset/Help-fa.htm");
            } else if (mode == 3) {
                // For mode 3 only "1" and "2" load a page; any other language value loads nothing,
                // leaving the dialog up until the watchdog finishes the activity.
                if (AppLang.equals("1"))
                    helpWebView.loadUrl("file:///android_asset/ManagementMessage-ar.htm");
                else if (AppLang.equals("2"))
                    helpWebView.loadUrl("file:///android_asset/ManagementMessage-fa.htm");
            } else if (mode == 4) {
                // Mode 4 shows the same page whatever the language setting.
                helpWebView.loadUrl("file:///android_asset/about.htm");
            }
        });
    }//end onCreate

    private String getAbout() {
        String about = "";
        try {
            about += Manager.getString(new byte[]{});
            about += Manager.getString(new byte[]{});
            about += Manager.getString(new byte[]{});
            about += Manager.getString(new byte[]{});
            about += Manager.getString(new byte[]{});
            about += Manager.getString(new byte[]{});
        } catch (Exception e) {

        }
        return about;
    }

    /**
     * Watchdog on a background thread: if the page finishes at 3 s, the dialog is gone by the 5 s
     * check and the thread ends without finishing the activity; if it is still showing at 5 s, the
     * thread waits 25 s more and finishes the activity at 30 s if the dialog is still up.
     */
    private void checkLoad() {
        new Thread(() -> {
            try {
                Thread.sleep(5000);
                if (pDialogWait.isShowing()) {
                    Thread.sleep(25000);
                }
            } catch (InterruptedException ignored) {

            }
            if (pDialogWait.isShowing()) {
                finish();
            }
        }).start();
    }

    /**
     * Each call builds a new dialog and replaces the field, so the page-finished callback and
     * watchdog act on the latest one; it cannot be dismissed by the back key.
     */
    public void showWaiting(Context cn) {
        pDialogWait = new ProgressDialog(cn);
        pDialogWait.setMessage(cn.getString(R.string.PlzWait));
        pDialogWait.setCancelable(false);
        pDialogWait.show();
    }

    private String getStringHelpFile(String lang) {
        String temp = "";
        if (lang.equals("1"))
            temp = Manager.getString(new byte[]{});
        else
            temp = Manager.getString(new byte[]{});
        AssetManager assetManager = getResources().getAssets();
        byte[] buffer = new byte[1024];
        StringBuilder SB = new StringBuilder();
        try {
            InputStream inputStream = assetManager.open(temp);
            int i;
            while ((i = inputStream.read(buffer)) != -1) {
                SB.append(i + "");
            }
            inputStream.close();
        } catch (IOException e) {

        }
        return SB.toString();
    }

    private boolean License(String lang) {
        String str = Manager.md5(getStringHelpFile(lang));
        return str.equals(Manager.getString(new byte[]{}))
                ||str.equals(Manager.getString(new byte[]{}));
    }

    private void setPageContent(String pageContent) {
        float f = helpWebView.getScale();          // get zoom scale
        int scale = (int) (f * 100.0f);
        helpWebView.setInitialScale(scale);        // set initial scale
        helpWebView.loadData(pageContent, Manager.getString(new byte[]{}), Manager.getString(new byte[]{}));
        helpWebView.loadDataWithBaseURL(null, pageContent, Manager.getString(new byte[]{}), Manager.getString(new byte[]{}), null);
    }

    private String getLetterFromMNGTAR() {
        return "";
    }

    private String getLetterFromMNGTFA() {

        return "";
    }
}
