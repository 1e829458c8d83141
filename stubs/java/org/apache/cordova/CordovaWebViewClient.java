// Stand-in for cordova-android 3.x (org.apache.cordova), which no registry serves:
// the web view client the app's fragments extend; it keeps WebViewClient's default behaviour
// (shouldOverrideUrlLoading returns false, so links load in the web view).
package org.apache.cordova;

import android.webkit.WebViewClient;

public class CordovaWebViewClient extends WebViewClient {

    /** The arguments are the host and the view the client is set on; the stand-in needs neither. */
    public CordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
    }
}
