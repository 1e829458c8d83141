/*
 * Full-screen host for InternalBrowserFragment. It reads a URL and two hide flags from the launch
 * extras. Play Store and YouTube links are handed to the system through ACTION_VIEW intents and
 * the activity finishes. In every case the flags and the URL are then passed to the fragment. Back
 * presses step through the page history before falling back to the default handling, and the
 * activity's onStartDownload hands download URLs to an external viewer and closes.
 */
package com.zalnovio.app.internalbrowser;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.zalnovio.app.R;

public class InternalBrowserActivity extends FragmentActivity implements InternalBrowserFragment.IDownloadListener{
    public static final String URL = "url";
    public static final String HIDE_NAVIGATION_BARS = "is_hide_nav_bar";
    public static final String HIDE_EXTERNAL_BROWSER = "is_hide_external";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.internal_brower_act);
        Intent intent = getIntent();
        InternalBrowserFragment internalBrowserFragment = (InternalBrowserFragment)
                getSupportFragmentManager().findFragmentById(R.id.webview);
        // getExtras() must be non-null, so the activity must be started with at least one extra.
        boolean hideNavigation = intent.getExtras().getBoolean(HIDE_NAVIGATION_BARS,false);
        boolean openExternalDisable = intent.getExtras().getBoolean(HIDE_EXTERNAL_BROWSER,false);
        String url  = intent.getExtras().getString(URL);
        // finish() only marks the activity to close and does not leave onCreate, so the fragment
        // setup below runs in every branch.
        if (url == null) {
            finish();
        }else
        // if the url is for google play, open in market
        if (   url.startsWith("market://")
            || url.startsWith("https://play.google.com")
            || url.startsWith("http://play.google.com")
                ) {
            Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(market);
            finish();
        } else
        // if it is youtube, open in a dedicated intent
        if (url.startsWith("http://www.youtube.com")) {
            Intent youtube = new Intent(Intent.ACTION_VIEW);
            youtube.setData(Uri.parse(url));
            startActivity(youtube);
            finish();
        }
        internalBrowserFragment.setHideBrowserNavBar(hideNavigation);
        internalBrowserFragment.setHideExternalBrowserButton(openExternalDisable);

        internalBrowserFragment.loadUrl(url);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the ACTION_DOWN of a back key press is handled here. If the fragment has no history
        // to go back to, the default handling runs, which normally closes the activity.
        if(KeyEvent.KEYCODE_BACK == keyCode){
            if(event.getAction() == KeyEvent.ACTION_DOWN){
                InternalBrowserFragment internalBrowserFragment = (InternalBrowserFragment)
                        getSupportFragmentManager().findFragmentById(R.id.webview);
                if(internalBrowserFragment.handleBack()){
                    return true;
                }

            }
         }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStartDownload(String url) {
        // Reached through the fragment's download listener. The URL goes to whatever app handles
        // ACTION_VIEW, and this browser then closes.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
        finish();
    }
}
