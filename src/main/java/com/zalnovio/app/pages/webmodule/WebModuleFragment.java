/*
 * Shows one URL in a WebView, either as a Cordova-backed module page or as a plain web page; the
 * type id given to createFragment picks the mode. createFragment records the mode and the
 * generated URL. onCreateView then inflates the matching layout, sets up the WebView, attaches
 * clients and starts the load with the loading pane visible. The private WebViewClients hide that
 * pane when a page finishes and send special URLs to other apps. The back listener, refresh
 * action, pause and destroy hooks all use the same mWebView field, so they depend on onCreateView
 * having run first.
 */
package com.zalnovio.app.pages.webmodule;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.core.services.UrlGenerator;
import com.zalnovio.app.pages.ConduitFragment;
import com.zalnovio.app.pages.IPageEnvironment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;

public class WebModuleFragment extends ConduitFragment implements CordovaInterface {

	/**
	 * Holds the URL produced by UrlGenerator; onCreateView may rewrite it once for PDF links.
	 */
	private String mUrl;
	/**
	 * Loading indicator, shown when a load or reload starts and hidden by onPageFinished in either
	 * client.
	 */
	private View mRefreshPane;
	
	/**
	 * Script that module pages get injected after each finished load.
	 */
	private static final String PHONE_GAP_SCRIPT_URL = "http://storage.vendor.example/storage/mobile/client/pg/1.0/phonegap-android.js";
	/**
	 * Compared case-insensitively in createFragment to decide module mode.
	 */
	private static final String WEB_MODULE_TYPE_ID = "9eea8149-956c-46f9-8597-167401c63cd7";
	/**
	 * When true, the Cordova layout is used, no custom back listener is returned and script
	 * injection runs on page finish.
	 */
	private boolean mIsModule;

	private WebModuleFragment(){
		//Instances are created through createFragment().
	}

	public static WebModuleFragment createFragment(String url, String type) {
		WebModuleFragment appWebViewFragment = new WebModuleFragment();
		// equalsIgnoreCase returns false for a null type, so a null type gives a native page.
		appWebViewFragment.mIsModule = WEB_MODULE_TYPE_ID.equalsIgnoreCase(type);
		appWebViewFragment.mUrl = UrlGenerator.getInstance().generateUrl(url, null);
		return appWebViewFragment;
	}

	private WebView mWebView;
	/**
	 * Given to Cordova plugins through getThreadPool; a cached pool creates threads as needed.
	 */
	private final ExecutorService mThreadPool = Executors.newCachedThreadPool();

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// If the view is created again, the previous WebView is destroyed before a new one is
		// inflated.
		if( mWebView != null ){
			mWebView.destroy();
		}
		// The inflated layout decides the WebView class, so the instanceof CordovaWebView checks
		// below follow the layout and not mIsModule itself.
		View root = inflater.inflate(mIsModule ? R.layout.web_module_cordova : R.layout.web_module_native, container, false);
		mWebView = (WebView) root.findViewById(R.id.web_module_web_view);
		mRefreshPane = root.findViewById(R.id.loadingBarIndeterminate);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		String packageName = getActivity().getApplicationContext().getPackageName(); 
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);  
		// The database path is built from the package name, e.g. "/data/data/" + package +
		// "/databases/".
		webSettings.setDatabasePath("/data/data/" + packageName + "/databases/");
		webSettings.setGeolocationEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		// From Honeycomb on, on-screen zoom buttons appear only on devices without multitouch;
		// older releases get the focus listener below instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webSettings.setDisplayZoomControls(!isMultiTouchSupported());
		}
		else {
	        // On every down or up touch the listener requests focus if the view lacks it;
	        // returning false leaves the event to the WebView's own handling.
	        mWebView.requestFocus(View.FOCUS_DOWN);
	        mWebView.setOnTouchListener(new View.OnTouchListener() {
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
		if (mWebView instanceof CordovaWebView) {
			// Plugin entries, whitelists and preferences come from the Cordova config parsed
			// against the host activity.
			ConfigXmlParser parser = new ConfigXmlParser();
			parser.parse(getActivity());
			// This cast requires the host activity to implement CordovaInterface whenever a module
			// layout is inflated.
			CordovaInterface cordovaInterface = (CordovaInterface) getActivity();
			((CordovaWebView)mWebView).init(cordovaInterface, new WebModuleWebViewClient(this, (CordovaWebView)mWebView),
					new CordovaChromeClient(cordovaInterface, (CordovaWebView) mWebView),
				parser.getPluginEntries(),
				parser.getInternalWhitelist(),
				parser.getExternalWhitelist(), 
				parser.getPreferences());
			((CordovaWebView)mWebView).bindButton(false);
		}
		else {
			mWebView.setWebViewClient(new NativeWebViewClient());
		}
		
		// Downloads are not handled in-app: each download URL goes to an ACTION_VIEW intent for
		// another app to open.
		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url,
					String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				 Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				 startActivity(intent);
			}
			
		});
		// setWebChromeClient replaces any chrome client set earlier, including the one passed to
		// the Cordova init above.
		mWebView.setWebChromeClient(new WebChromeClient() {
			
			@Override
			public void onGeolocationPermissionsShowPrompt(final String origin,
					final GeolocationPermissions.Callback callback) {
				super.onGeolocationPermissionsShowPrompt(origin, callback);
				Activity activity = getActivity();
				// A detached or finishing fragment cannot show a dialog, so the request is denied,
				// and the third argument false keeps the answer from being remembered.
				if (activity == null || activity.isFinishing()) {
					callback.invoke(origin, false, false);
					return;
				}
				// The dialog cannot be cancelled, so the callback is answered through one of the
				// two buttons.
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
		
		// A blank URL leaves the WebView unloaded and the loading pane in its layout default.
		if (!Utils.Strings.isBlankString(mUrl)) {
			if (mUrl.endsWith(".pdf")) {
				mUrl = "https://docs.google.com/gview?embedded=true&url=" + mUrl;
			}
			mWebView.loadUrl(mUrl);
			mWebView.setVisibility(View.VISIBLE);
			mRefreshPane.setVisibility(View.VISIBLE);
		}
		
		return root;
	}

	
	@Override
	protected IPageEnvironment.BackListener getBackListener() {
		// Module pages return no listener, so back presses are left to the environment.
		if( mIsModule ){
			return null;
		}
		return new IPageEnvironment.BackListener() {
			
			@Override
			public boolean hasBackAction() {
				return mWebView.canGoBack();
			}
			
			@Override
			public boolean handleBackPressed() {
				// Back is consumed only when history exists; otherwise false lets the environment
				// handle it.
				boolean consumed = false;
				if (mWebView.canGoBack()) {
					mWebView.goBack();
					consumed = true;
				}
				return consumed;
			}
		};
	}

	@Override
	protected void buildActions(IPageEnvironment pageEnv){
		super.buildActions(pageEnv);
		// Adds a refresh action with priority 1; its title is given as a key string.
		pageEnv.addAction(new IPageEnvironment.Action.Builder()
		.setActionIcon(R.drawable.ic_action_refresh)
		.setActionTitle("HtmlTextPaginationRefreshButton", null)
		.setActionPriority(1)
		.setActionId(IPageEnvironment.Action.ACTION_REFRESH)
		.setActionResponder(new IPageEnvironment.Action.ActionResponder() {
			
			@Override
			public void onActionPressed(IPageEnvironment.Action action) {
				// The pane shown here is hidden again by the client's onPageFinished.
				mWebView.reload();
				mRefreshPane.setVisibility(View.VISIBLE);

			}
		}).build());
	}
	
	private boolean isMultiTouchSupported() {
		// Needs an attached activity; it is called from onCreateView.
		return getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
	}
	


	@Override
	public void onPause() {
		super.onPause();
		// Only Cordova views are told about the pause; the true argument is Cordova's keep-running
		// flag.
		if (mWebView != null && mWebView instanceof CordovaWebView) {
			((CordovaWebView)mWebView).handlePause(true);
		}
	}
	
	private class WebModuleWebViewClient extends CordovaWebViewClient {

		public WebModuleWebViewClient(CordovaInterface cordova,
				CordovaWebView view) {
			super(cordova, view);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Callbacks can arrive after the fragment is hidden or its view is gone; the pane is
			// left alone then.
			if(!isHidden() && getView() != null){
				mRefreshPane.setVisibility(View.GONE);
				if(mIsModule){
					// Sets a global _nativeReady flag and appends a script element, so the script
					// loads again after every finished page, reloads included.
					view.loadUrl("javascript:var _nativeReady=true;var phoneGapScriptElement=document.createElement('script');phoneGapScriptElement.src='" + PHONE_GAP_SCRIPT_URL + "';document.body.appendChild(phoneGapScriptElement);");
				}
			}
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The tel, sms, mms and mailto checks use the lowercased copy, while the store and PDF
			// checks use the original casing.
			String urlLower = url.toLowerCase();
			Intent intent = null;
			if (url.startsWith("market://") || url.startsWith("https://play.google.com")) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			} 
			else if (urlLower.startsWith("tel:")) {
				intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
			}
			else if (urlLower.startsWith("sms:") || urlLower.startsWith("mms:")) {
				intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
			}
			else if (urlLower.startsWith("mailto:")) {
				intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
	
			}
			else if (url.endsWith(".pdf") && !url.startsWith("https://docs.google.com/gview?embedded=true&url=")) {
				view.loadUrl("https://docs.google.com/gview?embedded=true&url=" + url);
				return true;
			}
			if (intent != null) {
				startActivity(intent);
				return true;
			}
			else {
				// URLs no branch matched go to Cordova's own handling.
				return super.shouldOverrideUrlLoading(view, url);
			}
		}
		
	}
	
	private class NativeWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if(!isHidden() && getView() != null){
				mRefreshPane.setVisibility(View.GONE);
			}
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if( !Utils.Navigation.handleActionUri(url, view, WebModuleFragment.this) && !url.startsWith("intent://"))	
				return super.shouldOverrideUrlLoading(view, url);
			return true;
		}
	}
	
	@Deprecated
	public Context getContext() {
	        // Returns null while the fragment is detached.
	        return getActivity();
	    }
	
	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
		
	}

	@Override
	public Object onMessage(String id, Object data) {
		return null;
	}

	@Override
	public void setActivityResultCallback(CordovaPlugin plugin) {
		
	}

	@Override
	public ExecutorService getThreadPool() {
		return mThreadPool;
	}
	
	@Override
    public void onDestroy() {
        // Cordova views get their destroy hook, and the client is cleared so page callbacks no
        // longer reach this fragment.
        if (mWebView != null) {
        	if( mWebView instanceof CordovaWebView ) {
            ((CordovaWebView)mWebView).handleDestroy();
        	}
        	mWebView.setWebViewClient(null);
        }
        super.onDestroy();
    }
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hiding the page asks the injected environment to empty its actions; a null environment
		// is skipped.
		if( hidden ){
			IPageEnvironment pageEnv = Injector.getInstance().inject(IPageEnvironment.class);
			if( pageEnv != null ){
				pageEnv.emptyActions();
			}
		}
	}
	
	@Override
	public void onDetach(){
		super.onDetach();
	}
}
