/*
 * Wraps a WebView with back, forward, refresh and stop buttons, a progress bar and an
 * open-externally button. The host activity must implement IDownloadListener, which onAttach
 * checks. Both hide flags can be set before or after the view exists: the setters store the flag
 * and apply it only if the views are present, and onCreateView applies it again.
 * ExternalUrlWebViewClient routes commerce-scheme links to ECommerceManager, hands other links to
 * Utils.Navigation, and swaps the refresh and stop buttons as pages start and finish. The WebView
 * follows the fragment's pause and resume and is destroyed in onDestroy.
 */
package com.zalnovio.app.internalbrowser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.e_commerce.ECommerceManager;

public class InternalBrowserFragment extends Fragment {


    private WebView mWebView;
    private ImageView mBackButton;
    private ImageView mForwardButton;
    private ImageView mRefreshButton;
    private ImageView mStopButton;
    private View mOpenInNativeBrowserButton;
    private ProgressBar mProgressBar;
    private boolean mHideBrowserNavBar = false;
    private boolean mHideOpenExternally = false;
    /**
     * Static, so every instance shares it. It is refreshed in each onCreate, which runs before
     * onCreateView and therefore before initWebView reads it.
     */
    private static boolean IS_MULTI_TOUCH_SUPPORTED;
    /**
     * Holds the host activity, assigned in onAttach and used when a download starts.
     */
    private IDownloadListener mDownloadListener;

    public interface IDownloadListener {
        void onStartDownload(String url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IS_MULTI_TOUCH_SUPPORTED = checkForMultiTouch();
    }

    private boolean checkForMultiTouch() {
        return getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.internal_browser, container, false);
        mWebView = (WebView) view.findViewById(R.id.internal_browser_webView);
        mBackButton = (ImageView) view.findViewById(R.id.internal_browser_back_button);
        mForwardButton = (ImageView) view.findViewById(R.id.internal_browser_forward_button);
        mRefreshButton = (ImageView) view.findViewById(R.id.internal_browser_refresh_button);
        mStopButton = (ImageView) view.findViewById(R.id.internal_browser_stop_button);
        mProgressBar = (ProgressBar) view.findViewById(R.id.internal_browser_progress_bar);
        mOpenInNativeBrowserButton = view.findViewById(R.id.internal_browser_open_in_native_browser);
        mOpenInNativeBrowserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               openInExternalBrowser();
            }
        });
        // Must run after the findViewById calls above, because the listeners are attached to those
        // button fields.
        setListeners();
        // Applies a flag that may have been set before the button existed, when the setter could
        // not touch the view.
        setHideExternalBrowserButton(mHideOpenExternally);
        initWebView(mWebView);
        // The view is passed explicitly because getView() still returns null while onCreateView is
        // running.
        applyBrowserNavigationState(view);
        return view;
    }

    public void setHideBrowserNavBar(boolean hideBrowserNavBar) {
        mHideBrowserNavBar = hideBrowserNavBar;
        applyBrowserNavigationState(null);
    }

    /**
     * Only ever hides the bar. Passing false later does not make it visible again. If no view
     * exists yet, nothing happens, and onCreateView applies the flag later.
     */
    private void applyBrowserNavigationState(View view) {
        if(view ==null) {
            view = getView();
        }
        if(view != null) {
            if(mHideBrowserNavBar) {
                view.findViewById(R.id.internal_browser_navigation_bar).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Requires onCreateView to have run, since mWebView and the buttons are used directly.
     */
    public void loadUrl(String url) {

        if(!URLUtil.isNetworkUrl(url)){
            // bad url, try to fix it
            url = "http://"+url;
        }
        // Clearing the history stops handleBack and the back button from returning to a previously
        // loaded site. The buttons are disabled to match.
        mWebView.clearHistory();
        String loadedUrl = (url.endsWith(".pdf") ? "https://docs.google.com/gview?embedded=true&url=" : "") + url;
        mWebView.loadUrl(loadedUrl);
        mBackButton.setEnabled(false);
        mForwardButton.setEnabled(false);
        mWebView.requestFocus(View.FOCUS_DOWN);

        // Gives the WebView focus when it is touched. Returning false lets the WebView still
        // process the touch itself. The listener is replaced on every loadUrl call.
        mWebView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    if (!v.hasFocus()) {
                        v.requestFocus();
                    }
                    break;
                }
                return false;
            }
        });
    }

    @SuppressLint("NewApi")
    private void initWebView(final WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new ExternalUrlWebViewClient());
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);

        // setDisplayZoomControls exists from API 11 on. On multitouch devices the on-screen zoom
        // buttons are hidden, and built-in zoom stays enabled.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            webView.getSettings().setDisplayZoomControls(!IS_MULTI_TOUCH_SUPPORTED);
        }

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The progress bar is managed only while the navigation bar is shown. A value
                // below 100 makes it visible again for a new load, and 100 hides it.
                if(!mHideBrowserNavBar) {
                    if(newProgress < 100 && mProgressBar.getVisibility() == ProgressBar.GONE){
                        mProgressBar.setVisibility(ProgressBar.VISIBLE);
                    }
                    mProgressBar.setProgress(newProgress);
                    if(newProgress == 100) {
                        mProgressBar.setVisibility(ProgressBar.GONE);
                    }
                }
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin,
                    final GeolocationPermissions.Callback callback) {
                    super.onGeolocationPermissionsShowPrompt(origin, callback);
                    Activity activity = getActivity();
                    // The callback is answered with a denial when there is no live activity to
                    // show a dialog. The last argument, false, means no decision is remembered, so
                    // each request prompts again.
                    if (activity == null || activity.isFinishing()) {
                        callback.invoke(origin, false, false);
                        return;
                    }
                    // The dialog cannot be cancelled, so the callback is always answered through
                    // one of the two buttons.
                    new AlertDialog.Builder(activity)
                            .setMessage(origin + " would like to use your current location.")
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    callback.invoke(origin, true, false);
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    callback.invoke(origin, false, false);
                                }
                            })
                            .show();
            }
        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                String contentDisposition, String mimetype,
                long contentLength) {
                // A download is forwarded only when the WebView has no back history, that is, when
                // the download is the first navigation. Downloads reached from later pages are
                // ignored.
                if (!webView.canGoBack()) {
                    mDownloadListener.onStartDownload(url);
                }
            }
        });

    }


    private void setListeners() {
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mWebView.canGoBack()){
                    mWebView.goBack();
                }
            }
        });
        mForwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mWebView.canGoForward()){
                    mWebView.goForward();
                }
            }
        });
        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.reload();
            }
        });
        mStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.stopLoading();
            }
        });
    }



    @Override
    public void onDestroy() {
        // The WebView is detached from its parent and its child views are removed before destroy()
        // is called.
        if(mWebView != null) {
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if(parent != null) {
                parent.removeView(mWebView);
            }
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    private class ExternalUrlWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(url.startsWith(ECommerceManager.COMMERCE_SCHEME)) {
                ECommerceManager.getInstance().sendMessage(url);
                // check if host is "keepOpen" if not close.
                boolean closeIfNotKeepOpen = true;
                try {
                    Uri uri = Uri.parse(url);
                    if(uri.getHost() != null && uri.getHost().equalsIgnoreCase("keepOpen")) {
                        closeIfNotKeepOpen = false;
                    }
                } catch (Throwable ex) {

                }
                if(closeIfNotKeepOpen)getActivity().finish();
                return true;
            }
            // The result follows the shouldOverrideUrlLoading contract: true means the link was
            // handled here, and false lets the WebView load it.
            return Utils.Navigation.handleActionUri(url, view, InternalBrowserFragment.this);
        }

        @SuppressLint("NewApi")
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling makes any page with a certificate error fail to load instead of
            // proceeding.
            handler.cancel();
        };

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The history is updated by now, so the back and forward enabled states are accurate.
            // The stop button is swapped back to refresh.
            refreshButtons();
            mProgressBar.setVisibility(ProgressBar.GONE);
            mRefreshButton.setVisibility(ImageView.VISIBLE);
            mStopButton.setVisibility(ImageView.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // On an error only the progress bar is hidden. The stop and refresh buttons keep the
            // state onPageStarted gave them until a page finishes.
            mProgressBar.setVisibility(ProgressBar.GONE);
            Log.e("ExternalUrlView", description);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The progress bar stays hidden when the navigation bar is hidden, matching
            // onProgressChanged.
            if(!mHideBrowserNavBar) {
                mProgressBar.setVisibility(ProgressBar.VISIBLE);
            }
            refreshButtons();
            mRefreshButton.setVisibility(ImageView.GONE);
            mStopButton.setVisibility(ImageView.VISIBLE);
        }

    }

    @SuppressLint("NewApi")
    @Override
    public void onPause() {
        super.onPause();
        // WebView.onPause and onResume exist from API 11 on, hence the same SDK check in onResume.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            mWebView.onPause();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            mWebView.onResume();
        }
        super.onResume();
    }

    private void refreshButtons() {
        // Called on both page start and page finish, so the enabled states track the WebView's
        // current history.
        mBackButton.setEnabled(mWebView.canGoBack());
        mForwardButton.setEnabled(mWebView.canGoForward());
    }

    private void openInExternalBrowser() {
        // Uses the page currently shown, not the URL originally requested. getUrl() can be null
        // before any page loads, and then nothing happens.
        String url = mWebView.getUrl();
        if(url != null) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            mWebView.getContext().startActivity(i);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try{
            // The cast makes attaching fail at once, with a readable message, when the host does
            // not implement IDownloadListener.
            mDownloadListener = (IDownloadListener) activity;
        }catch(ClassCastException e){
            throw (new ClassCastException(activity.toString()+
                              " must implement IDownloadListener"));
        }
    }

    /**
     * Returns true only when it moved back in the history, telling the activity that the back
     * press was consumed.
     */
    public boolean handleBack() {
        boolean res = false;
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            res = true;
        }
        return res;
    }

    public void setHideExternalBrowserButton(boolean openExternalDisable) {
        mHideOpenExternally = openExternalDisable;
        // The button is null before onCreateView, and in that case onCreateView applies the stored
        // flag.
        if(mOpenInNativeBrowserButton != null) {
            mOpenInNativeBrowserButton.setVisibility(mHideOpenExternally ? View.GONE : View.VISIBLE);
        }
    }

}
