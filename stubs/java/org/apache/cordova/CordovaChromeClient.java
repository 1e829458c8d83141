// Stand-in for cordova-android 3.x (org.apache.cordova), which no registry serves:
// the chrome client given to CordovaWebView.init; it keeps WebChromeClient's default behaviour.
package org.apache.cordova;

import android.webkit.WebChromeClient;

public class CordovaChromeClient extends WebChromeClient {

    /** The arguments are the host and the view the client is set on; the stand-in needs neither. */
    public CordovaChromeClient(CordovaInterface cordova, CordovaWebView view) {
    }
}
