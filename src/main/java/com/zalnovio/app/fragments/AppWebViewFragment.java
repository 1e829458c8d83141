/*
 * Hosts a Cordova web view inside a page fragment and forwards the fragment's lifecycle events to
 * it. The view is configured from the parsed Cordova config and initialised with the host activity
 * as its CordovaInterface. This fragment is handed only to the link client, which first lets
 * Utils.Navigation try to handle each tapped URL and passes the URL to Cordova only if that fails.
 * A URL given to setArgUrl before the view exists is kept and loaded in onViewCreated. rerender
 * repeats invalidation for a short time after resume.
 */
package com.zalnovio.app.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;

import com.zalnovio.app.DeviceSettings;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.cplugins.AppManager;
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

public class AppWebViewFragment extends ConduitFragment implements CordovaInterface{

	private CordovaWebView mCordovaWebView;
	private Activity mActivity;
	private final ExecutorService threadPool = Executors.newCachedThreadPool();
	private String mInitialUrl = null;

	private boolean mHasRefreshButton = false;

	public void setArgUrl(String pageUrl) {
		// Cleared once loaded, so that onViewCreated does not load the same URL a second time.
		mInitialUrl = pageUrl;
		if (mCordovaWebView != null) {
			mCordovaWebView.loadUrl(pageUrl);
			mInitialUrl = null;
		}
	}

	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}


	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The root of the cordova_webview layout must be a CordovaWebView, or this cast throws.
		mCordovaWebView = (CordovaWebView) inflater.inflate(R.layout.cordova_webview, container, false);

		mCordovaWebView.bindButton(true);
		mCordovaWebView.setBackgroundColor(Color.TRANSPARENT);

		// On Kindle devices the view is drawn with a software layer instead of the default.
		if (DeviceSettings.isKindle()) {
			mCordovaWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		WebSettings settings = mCordovaWebView.getSettings();
		final String packageName = getActivity().getApplicationContext().getPackageName();

		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		// The database path is built from the package name so that it points into this app's own
		// data directory.
		settings.setDatabasePath("/data/data/" + packageName + "/databases/");
		settings.setRenderPriority(RenderPriority.HIGH);
		settings.setPluginState(PluginState.ON_DEMAND);

		// Below Honeycomb, each touch down or up makes the view take focus if it does not have it.
		// Returning false still passes the event on to the web view.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			mCordovaWebView.requestFocus(View.FOCUS_DOWN);
			mCordovaWebView.setOnTouchListener(new View.OnTouchListener() {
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

		// The parsed plugin entries, whitelists and preferences are passed straight to init below.
		ConfigXmlParser parser = new ConfigXmlParser();
		parser.parse(mActivity);

		// The host activity, not this fragment, must implement CordovaInterface; otherwise this
		// cast throws ClassCastException.
		CordovaInterface cordova = (CordovaInterface) mActivity;
		mCordovaWebView.init(cordova, new AppViewWebModuleClient(this, mCordovaWebView),
				new CordovaChromeClient(cordova, mCordovaWebView), parser.getPluginEntries(), parser.getInternalWhitelist(),
				parser.getExternalWhitelist(), parser.getPreferences());

		return mCordovaWebView;
	}



	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (mInitialUrl != null) {
			mCordovaWebView.loadUrl(mInitialUrl);
			mInitialUrl = null;
		}
	}



	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Exceptions from handleDestroy are ignored. Nulling the field in finally makes the later
		// onPause, onResume and onDestroy calls skip the view, so it is not destroyed twice.
		try {
			mCordovaWebView.handleDestroy();
		} catch (Throwable t) {
			// the web view is released in any case
		} finally {
			mCordovaWebView = null;
		}
		
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mCordovaWebView != null) {
			mCordovaWebView.handlePause(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mCordovaWebView != null) {
			mCordovaWebView.handleResume(true, false);
		}
		rerender();
	}

	/**
	 * Runs only while the view exists and the fragment is visible. The same invalidate is posted
	 * three times: at once, after 1000 ms and after 2000 ms. The runnable checks the field again
	 * because the view may be destroyed between posts.
	 */
	public void rerender() {
		if (mCordovaWebView != null && isVisible()) {
			Runnable run = new Runnable() {
				
				@Override
				public void run() {
					if (mCordovaWebView != null) {
						mCordovaWebView.invalidate();
					}
					
				}
			};
			mCordovaWebView.post(run);
			mCordovaWebView.postDelayed(run, 1000);
			mCordovaWebView.postDelayed(run, 2000);
		}
	}

	@Deprecated
	public void cancelLoadUrl() {
	}


	@SuppressWarnings("deprecation")
	@Deprecated
	public Context getContext() {
		// Returns the host activity, which is null while the fragment is detached.
		return getActivity();
	}


	@Override
	public ExecutorService getThreadPool() {
		return threadPool;
	}


	/**
	 * This callback and the two activity-result callbacks below do nothing here.
	 */
	@Override
	public Object onMessage(String id, Object data) {
		return null;
	}


	@Override
	public void setActivityResultCallback(CordovaPlugin plugin) {

	}


	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {

	}
	
	
	
	

	@Override
	public void onDestroy() {
		if (mCordovaWebView != null){
			mCordovaWebView.handleDestroy();
		}
		super.onDestroy();
	}



	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}



	/**
	 * Only takes effect if it is set before buildActions runs.
	 */
	public void setHasRefreshButton(boolean b) {
		mHasRefreshButton = b;
	}
	
	@Override
	protected void buildActions(IPageEnvironment pageEnvironment) {
		super.buildActions(pageEnvironment);
		if (mHasRefreshButton) {
			AppManager.addRefreshButton();
		}
	}



	private class AppViewWebModuleClient extends CordovaWebViewClient{

		private long mPrevPressedTime = 0L;
		private String mPrevPressedLink = null;
		public AppViewWebModuleClient(CordovaInterface cordova, CordovaWebView view) {
			super(cordova, view);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// A true result keeps the WebView from loading the URL itself. Example: the same link
			// tapped at 1000 ms and again at 1300 ms is only 300 ms apart, so the second tap is
			// swallowed; a tap at 1600 ms is 600 ms after the first and goes through. A URL that
			// handleActionUri consumes is also answered true, and that tap is not recorded for the
			// next comparison.
			boolean result = true;
			long pressedTime = System.currentTimeMillis();

			// ignore the same link pressed again within 500 ms
			if ((!url.equalsIgnoreCase(mPrevPressedLink)) || (pressedTime - mPrevPressedTime >= 500)) {
				if (!Utils.Navigation.handleActionUri(url, view,AppWebViewFragment.this)) {
					mPrevPressedTime = pressedTime;
					mPrevPressedLink = url;
					result = super.shouldOverrideUrlLoading(view, url);
				}
			}

			return result;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		
	}
}
