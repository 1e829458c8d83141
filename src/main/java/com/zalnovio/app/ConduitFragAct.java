/*
 * Runs the app's main screen: a header, the navigation with its pages, and a hidden web view whose
 * launch URL comes from the Cordova config, with this activity acting as the Cordova host for its
 * plugins. The activity registers with the AppEngine singleton and waits. onAppReady then builds
 * the colours, navigation and header, runs the launching push actions and starts geofencing, while
 * onAppFailed shows a blocking error. Pages open by index through onPageClicked, which caches one
 * controller per index. The back key, the header and the web app all share one back chain that
 * ends in closing the activity.
 */
package com.zalnovio.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.View;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.zalnovio.app.Analytics.AnalyticsBuilderObject;
import com.zalnovio.app.Analytics.IAnalytics;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.core.PreferencesWrapper;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.data.INavigationProvider;
import com.zalnovio.app.data.initialization.AppEngine;
import com.zalnovio.app.fragments.AppWebViewFragment;
import com.zalnovio.app.fragments.HeaderFragment;
import com.zalnovio.app.fragments.nav.NavigationListener;
import com.zalnovio.app.gcm.Notification;
import com.zalnovio.app.gcm.NotificationHandler;
import com.zalnovio.app.geoFence.geoFenceManager.GeoFencingManagerImpl;
import com.zalnovio.app.geoFence.parser.GeoFenceDataParser;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.BasePageController;
import com.zalnovio.app.pages.IPageEnvironment;
import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.pages.inbox.InputBoxFrag;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

/**
 * The main activity: the header, the app's navigation and its pages, and the hidden web view of the web app
 * (whose plugins see this activity as their Cordova host).
 */
public class ConduitFragAct extends FragmentActivity
		implements NavigationListener, CordovaInterface, AppEngine.AppEngineListener {

	/**
	 * Tag of the input box fragment, so that hideInputBox can find the box that showInputBox
	 * added.
	 */
	private static final String INPUT_BOX_TAG = "input_box";

	private HeaderFragment mHeaderFragment;
	private AppWebViewFragment mWebViewFragment;
	/**
	 * Page controllers keyed by page index, created the first time a page opens and reused for
	 * later opens of the same index.
	 */
	private final SparseArray<BasePageController> mControllers = new SparseArray<BasePageController>();
	/**
	 * Set by the first onAppReady: it makes later calls no-ops and holds back notification actions
	 * from onNewIntent until the navigation exists.
	 */
	private boolean mAppLoaded;
	/** The last page asked for; the default page when the web app asks for one */
	private int mRequestedPage = 0;
	/**
	 * Latest background URL asked for; image callbacks compare against it so an older, slower
	 * download cannot replace a newer choice.
	 */
	private String mBackgroundUrl;
	private final ExecutorService mThreadPool = Executors.newCachedThreadPool();
	/**
	 * Single slot for the plugin awaiting an activity result; a second request before the result
	 * arrives replaces the first plugin.
	 */
	private CordovaPlugin mActivityResultPlugin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// the application loads anew: no fragment is restored
		super.onCreate(null);
		setContentView(R.layout.main);

		mHeaderFragment = new HeaderFragment();
		mWebViewFragment = new AppWebViewFragment();
		// the new web view's web app has not booted yet
		AppEngine.getInstance().setWebViewFinishedLoading(false);
		ConfigXmlParser config = new ConfigXmlParser();
		config.parse(this);
		// Set before the fragment is added, so the web view starts on the config's launch URL.
		mWebViewFragment.setArgUrl(config.getLaunchUrl());
		// The web view fragment is added but hidden: it is created and its web app can boot off
		// screen.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.header_container, mHeaderFragment)
				.add(R.id.webview_container, mWebViewFragment)
				.hide(mWebViewFragment)
				.commit();
		// Runs the commit at once so both fragments exist before the listener is set and
		// onAppReady can call applyHeader.
		getSupportFragmentManager().executePendingTransactions();

		AppEngine.getInstance().setAppEngineListener(this);
	}

	@Override
	protected void onDestroy() {
		// Unregisters so the AppEngine singleton keeps no reference to a destroyed activity.
		AppEngine.getInstance().setAppEngineListener(null);
		super.onDestroy();
	}

	@Override
	public void onAppReady() {
		if (mAppLoaded) {
			return;
		}
		mAppLoaded = true;
		// Order matters: colours first, then the navigation layout inside app_content with this
		// activity as listener, then the header, and only then the applicationLoaded notice.
		LayoutApplier.getInstance().applyColors(findViewById(R.id.application_content));
		INavigationProvider navigationProvider = Injector.getInstance().inject(INavigationProvider.class);
		navigationProvider.createNavigationLayout(this, this, R.id.app_content);
		mHeaderFragment.applyHeader();
		navigationProvider.applicationLoaded();
		// The launching intent's push actions run here; later intents go through onNewIntent.
		runNotificationActions(getIntent());
		JSONArray geoFences = AppEngine.getInstance().getGeoFences();
		// Geofencing starts only when the app data holds at least one fence.
		if (geoFences != null && geoFences.length() > 0) {
			GeoFencingManagerImpl.getManager().init(this);
			GeoFenceDataParser.getGeoFenceDataParser().setData(geoFences);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered only while resumed; onPause clears it before calling super.
		NotificationHandler.getInstance().setForegroundActivity(this);
	}

	@Override
	protected void onPause() {
		NotificationHandler.getInstance().setForegroundActivity(null);
		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (mAppLoaded) {
			runNotificationActions(intent);
		}
	}

	/**
	 * Runs the actions of the push message the app was opened from: the push is reported, a named page opens.
	 */
	private void runNotificationActions(Intent intent) {
		ArrayList<Notification.Action> actions = intent.getParcelableArrayListExtra(NotificationHandler.EXTRA_ACTIONS);
		// Removed after reading, so a later pass over the same intent finds no actions to repeat.
		intent.removeExtra(NotificationHandler.EXTRA_ACTIONS);
		// A missing extra leaves actions null, and the loop condition then runs zero times.
		for (int i = 0; actions != null && i < actions.size(); i++) {
			Notification.Action action = actions.get(i);
			// Each action is reported as a received push with the stored message id; JumpToPage
			// actions also open their page.
			Injector.getInstance().inject(IAnalytics.class).addGlobalAnalyticsRecord(new AnalyticsBuilderObject.Builder()
					.category(0)
					.action(IAnalytics.AnalyticsAction.Action_Push_Received)
					.pushMessageId(PreferencesWrapper.getStringValue("messageId", null))
					.pushMessageReferrerType(action.getActionPageChangedReferrerType())
					.build());
			if (action instanceof Notification.Action.JumpToPage) {
				String pageId = ((Notification.Action.JumpToPage) action).getPageId();
				// An index outside the pages makes onPageClicked return false, except -1, which it
				// reads as the last requested page.
				onPageClicked(Injector.getInstance().inject(IAppData.class).getPageIndexWithPageId(pageId));
			}
		}
	}

	@Override
	public void onAppFailed(String error) {
		// The dialog cannot be cancelled: its OK button, which finishes the activity, is the only
		// way out.
		new AlertDialog.Builder(this)
				.setMessage(error)
				.setCancelable(false)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						closeApp();
					}
				})
				.show();
	}

	/**
	 * Opens the page of the app data's pages.
	 * @param position the page index, -1 for the last page asked for
	 * @return true if the page is shown
	 */
	@Override
	public boolean onPageClicked(int position) {
		List<IPageData> pages = Injector.getInstance().inject(IAppData.class).getPages();
		// Example with 5 pages and mRequestedPage 2: -1 opens page 2, 4 opens page 4, and 5
		// returns false with mRequestedPage unchanged.
		if (position == -1) {
			position = mRequestedPage;
		}
		if (position < 0 || position >= pages.size()) {
			return false;
		}
		// Stored before selectPage, so a page that fails to show still becomes the requested page.
		mRequestedPage = position;
		BasePageController controller = mControllers.get(position);
		if (controller == null) {
			controller = PagesRegistery.getInstance().getPageController(pages.get(position));
			mControllers.put(position, controller);
		}
		// Focus moves to the controller before it renders.
		Injector.getInstance().inject(IAppData.class).setCurrentPageControllerInFocus(controller);
		boolean shown = controller.selectPage(this, -1);
		// Only a page that is actually shown notifies the page environment and the navigation.
		if (shown) {
			Injector.getInstance().inject(IPageEnvironment.class).onPageChanged(pages.get(position).getLabel());
			Injector.getInstance().inject(INavigationProvider.class).onPageRendered(position);
		}
		return shown;
	}

	@Override
	public void onNavigationPageDisplay() {
		Injector.getInstance().inject(IPageEnvironment.class).onNavigationPageDisplaying();
	}

	/**
	 * Same range check as onPageClicked, but without the -1 shortcut.
	 */
	public boolean isSelectable(int pageIndex) {
		return pageIndex >= 0 && pageIndex < Injector.getInstance().inject(IAppData.class).getPages().size();
	}

	public AppWebViewFragment getWebViewFrag() {
		return mWebViewFragment;
	}

	/**
	 * Shows the image behind the pages; null for the default background.
	 */
	public void displayCustomBackground(final String backgroundImageUrl) {
		final View content = findViewById(R.id.app_content);
		mBackgroundUrl = backgroundImageUrl;
		// Clears any earlier background at once, so a blank URL leaves the default and a new URL
		// shows nothing until its image arrives.
		content.setBackgroundResource(0);
		if (!Utils.Strings.isBlankString(backgroundImageUrl)) {
			new AQuery(this).ajax(backgroundImageUrl, Bitmap.class, new AjaxCallback<Bitmap>() {
				@Override
				public void callback(String url, Bitmap bitmap, AjaxStatus status) {
					// Drops a failed download, and also any image whose URL is no longer the
					// latest one asked for.
					if (bitmap != null && backgroundImageUrl.equals(mBackgroundUrl)) {
						content.setBackground(new BitmapDrawable(getResources(), bitmap));
					}
				}
			});
		}
	}

	/**
	 * Shows the input box under the pages (in place of the one shown); each send goes to the listener.
	 */
	public void showInputBox(final String placeHolderTxt, final String initialTxt, final String sendBtnTxt,
			final InputBoxFrag.InputBoxListener listener) {
		// Posted to the UI thread so that callers running off it can use this method.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// replace removes any box already shown in the container, so at most one box
				// appears at a time.
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.input_box_container, InputBoxFrag.newInstance(placeHolderTxt, initialTxt, sendBtnTxt, listener),
								INPUT_BOX_TAG)
						.commit();
			}
		});
	}

	public void hideInputBox() {
		// Unlike showInputBox, this runs on the calling thread.
		Fragment inputBox = getSupportFragmentManager().findFragmentByTag(INPUT_BOX_TAG);
		if (inputBox != null) {
			getSupportFragmentManager().beginTransaction().remove(inputBox).commit();
		}
	}

	/**
	 * The back action of the header, the web app and the back key: the page's own back action, then the back
	 * stack, then the navigation's, else the application closes.
	 */
	public void backButtonClicked() {
		IPageEnvironment pageEnvironment = Injector.getInstance().inject(IPageEnvironment.class);
		// A page that handles back itself stops the chain here.
		if (pageEnvironment != null && pageEnvironment.handleBackAction()) {
			return;
		}
		// Fragments pushed on the back stack are popped one per back press before the navigation
		// gets the event.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStack();
			return;
		}
		if (Injector.getInstance().inject(INavigationProvider.class).handleBackPressed(this)) {
			return;
		}
		// Reached only when nothing above handled the back action.
		closeApp();
	}

	@Override
	public void onBackPressed() {
		backButtonClicked();
	}

	public void closeApp() {
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Injector.getInstance().inject(INavigationProvider.class).onConfigurationChange(this, newConfig);
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public ExecutorService getThreadPool() {
		// Cordova plugins run background work on this cached pool, which adds threads as it needs
		// them.
		return mThreadPool;
	}

	@Override
	public Object onMessage(String id, Object data) {
		// No Cordova messages are handled here.
		return null;
	}

	@Override
	public void setActivityResultCallback(CordovaPlugin plugin) {
		mActivityResultPlugin = plugin;
	}

	@Override
	public void startActivityForResult(CordovaPlugin plugin, Intent intent, int requestCode) {
		// Remembered before launching, so onActivityResult can route the result to this plugin.
		mActivityResultPlugin = plugin;
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mActivityResultPlugin != null) {
			CordovaPlugin plugin = mActivityResultPlugin;
			// The slot is cleared before the callback, so a plugin that starts another activity
			// from the callback keeps its new registration.
			mActivityResultPlugin = null;
			plugin.onActivityResult(requestCode, resultCode, data);
		}
	}
}
