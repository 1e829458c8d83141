/*
 * Drives each plugin action through WebBridge the way the page's cordova.js would, on an app
 * started with AndroidHost.launch(). Each test then checks two things: the native effect (a
 * dialog, views, started intents, stored preferences) and the callback string that
 * WebBridge.lastResult rebuilds from the plugin results. A null from exec only means the plugin
 * did not fail at once. What the page gets afterwards is read with lastResult, which idles the
 * main looper first, so results posted by UI work that ran earlier are included.
 */
package com.zalnovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.zalnovio.app.core.PreferencesWrapper;
import com.zalnovio.app.host.AndroidHost;
import com.zalnovio.app.internalbrowser.InternalBrowserActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The plugins' actions called as the web app calls them, with what comes back to the page.
 */
public class WebPluginsTest extends AppTestCase {

	/**
	 * Every part must occur in the last cordova.callbackFromNative call, so a fragment such as
	 * ",true,1," pins ok and status without naming the callback id, whose number grows with each
	 * exec. lastResult keeps the previous result when nothing new arrives, so a part can match an
	 * earlier call's result.
	 */
	private static void assertResult(ConduitFragAct activity, String... parts) {
		String result = WebBridge.lastResult(activity);
		for (String part : parts) {
			assertTrue(result, result.contains(part));
		}
	}

	@Test
	public void activityPluginShowsAndDismissesTheProgressDialog() throws Exception {
		ConduitFragAct activity = AndroidHost.launch();
		assertNull(WebBridge.exec(activity, "ActivityPlugin", "activityStart", "Brewing…"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(AndroidHost.visibleText(dialog.getWindow().getDecorView()).contains("Brewing…"));
		assertResult(activity, ",true,1,");
		assertNull(WebBridge.exec(activity, "ActivityPlugin", "activityStop"));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void appDataPluginSendsTheAppDataTranslationAndTemplate() throws Exception {
		ConduitFragAct activity = AndroidHost.launch();
		// Each assertResult follows its own exec because lastResult holds only the latest
		// callback. The texts checked here are the app's label and page id, a translation and the
		// style template's tabBar.
		WebBridge.exec(activity, "AppDataPlugin", "onAmsChange");
		assertResult(activity, "\"label\":\"Zalnovio Café\"", "p-club");
		WebBridge.exec(activity, "AppDataPlugin", "onLocalizationChange");
		assertResult(activity, "About the café");
		WebBridge.exec(activity, "AppDataPlugin", "onStyleTemplateChange");
		assertResult(activity, "\"tabBar\":{");
	}

	@Test
	public void appManagerRefreshBackAndShare() throws Exception {
		ConduitFragAct activity = AndroidHost.launch();
		assertNull(WebBridge.exec(activity, "AppManager", "createApp"));
		assertNull(WebBridge.lastResult(activity)); // cordova-android sends no NO_RESULT that keeps the callback

		// the web app's back button does the native back: out of the app info
		ViewGroup actions = (ViewGroup) activity.findViewById(R.id.actions_container);
		// The first action button opens the app info page, which shows v1.0; waitForText lets that
		// page settle before the web app's back is sent.
		actions.getChildAt(0).performClick();
		waitForText(activity, "v1.0");
		WebBridge.exec(activity, "AppManager", "backButtonClicked");
		waitForText(activity, "Opening hours");
		assertFalse(screenText(activity).contains("v1.0"));
		WebBridge.exec(activity, "AppManager", "addBackButton");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.back_icon).getVisibility());

		// The refresh button is added after the buttons already shown, so its index is the old
		// count.
		int shown = actions.getChildCount();
		WebBridge.exec(activity, "AppManager", "addRefreshButton");
		assertEquals(shown + 1, actions.getChildCount());
		// The tap answers the page with OK and keepCallback true, so the same callback can fire on
		// every later tap.
		actions.getChildAt(shown).performClick();
		assertResult(activity, "AppManager", ",true,1,[\"OK\"],true)");
		// The container is expected to be empty afterwards, so the earlier buttons are gone as
		// well, not just the refresh one.
		WebBridge.exec(activity, "AppManager", "removeRefreshButton");
		assertEquals(0, actions.getChildCount());

		// share starts a chooser, so the send intent is the chooser's EXTRA_INTENT; its text is
		// the title and the url joined by a space.
		WebBridge.exec(activity, "AppManager", "share", new JSONObject().put("title", "Flat white").put("url", "https://zalnovio.example/fw"));
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Flat white https://zalnovio.example/fw", send.getStringExtra(Intent.EXTRA_TEXT));
		// Unlike refresh, this result is one-shot: keepCallback is false.
		assertResult(activity, ",true,1,[\"OK\"],false)");
		// An empty object gives a failure result: ok is false, status is 9, with the message
		// shown.
		WebBridge.exec(activity, "AppManager", "share", new JSONObject());
		assertResult(activity, ",false,9,[\"Invalid share data\"]");
	}

	@Test
	public void conduitAppPluginClosesTheApp() throws Exception {
		ConduitFragAct activity = AndroidHost.launch();
		// isFinishing shows that finish() was called, whether or not the activity has been
		// destroyed yet.
		assertNull(WebBridge.exec(activity, "ConduitAppPlugin", "closeApp"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void configurationAndDeviceInfo() throws Exception {
		ConduitFragAct activity = AndroidHost.launch();
		WebBridge.exec(activity, "Configuration", "getConfiguration");
		// The expected text matches the JSON as sent, with each slash of the URL escaped as \/.
		assertResult(activity, "\"APP_ID\":\"818b25302a8b4bf9b149743e88a89286\"", "\"SERVICEMAP_URL\":\"http:\\/\\/127.0.0.1:8765",
				"\"PLATFORM\":1", "\"OS_VERSION\":35");
		assertNull(WebBridge.exec(activity, "DeviceInfoEx", "getExtendedDeviceInfo"));
		assertResult(activity, "\"language\":\"eng\"", "\"osVersion\":35");
	}

	@Test
	public void eventsAddsToTheCalendar() throws Exception {
		ConduitFragAct activity = AndroidHost.launch();
		// startTime is given in epoch seconds. The intent carries milliseconds, so 1700000000
		// becomes 1700000000000. No endTime is given, so no end extra is set.
		WebBridge.exec(activity, "Events", "addToCalendar", new JSONObject().put("title", "Cupping").put("startTime", 1700000000L));
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		assertEquals("Cupping", edit.getStringExtra(CalendarContract.Events.TITLE));
		assertEquals(1700000000000L, edit.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		assertFalse(edit.hasExtra(CalendarContract.EXTRA_EVENT_END_TIME));
	}

	@Test
	public void inboxInputBoxSendsEachTextToThePage() throws Exception {
		ConduitFragAct activity = AndroidHost.launch();
		WebBridge.exec(activity, "Inbox", "showInputBox",
				new JSONObject().put("placeHolderTxt", "Your message").put("initialTxt", "Hi").put("sendBtnTxt", "Send"));
		EditText text = (EditText) activity.findViewById(R.id.input_box_text);
		assertEquals("Your message", text.getHint().toString());
		assertEquals("Hi", text.getText().toString());
		text.setText("Two flat whites");
		// The typed text comes back with keepCallback true, so each later send reaches the same
		// callback.
		tap(activity, "Send");
		assertResult(activity, "[\"Two flat whites\"],true)");
		WebBridge.exec(activity, "Inbox", "hideInputBox");
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.input_box_container)).getChildCount());

		// a native page does not keep the web app's input box
		WebBridge.exec(activity, "Inbox", "showInputBox",
				new JSONObject().put("placeHolderTxt", "").put("initialTxt", "").put("sendBtnTxt", "Send"));
		tap(activity, "Call Us");
		// Idling first lets anything the tap queued on the main looper run before the container is
		// checked.
		shadowOf(activity.getMainLooper()).idle();
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.input_box_container)).getChildCount());
	}

	@Test
	public void internalBrowserPluginOpensLinksAndItsMessagesReachThePage() throws Exception {
		ConduitFragAct activity = AndroidHost.launch();
		// With useExternalBrowser the link leaves the app as an ACTION_VIEW intent, with the url
		// as its data.
		WebBridge.exec(activity, "InternalBrowserPlugin", "openLink", new JSONObject().put("url", "https://zalnovio.example/a")
				.put("useExternalBrowser", true));
		Intent external = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, external.getAction());
		assertEquals("https://zalnovio.example/a", external.getDataString());

		assertNull(WebBridge.exec(activity, "InternalMessagingPlugin", "startListening"));
		WebBridge.exec(activity, "InternalBrowserPlugin", "openLink", new JSONObject().put("url", "https://zalnovio.example/pay"));
		Intent internal = shadowOf(activity).getNextStartedActivity();
		// Without the flag the link opens InternalBrowserActivity, with the url in its URL extra.
		assertEquals("https://zalnovio.example/pay", internal.getStringExtra(InternalBrowserActivity.URL));
		// the browser covers the app: the message waits until the app is back
		new Instrumentation().callActivityOnPause(activity);
		// The browser is built from that same started intent, so it loads the same url.
		InternalBrowserActivity browser = Robolectric.buildActivity(InternalBrowserActivity.class, internal).setup().get();
		WebView page = (WebView) browser.findViewById(R.id.internal_browser_webView);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "cimp://shouldclose?key_name=cart&result=success");
		assertTrue(browser.isFinishing());
		// The app is paused, so lastResult must not contain the message yet.
		assertFalse(WebBridge.lastResult(activity).contains("shouldclose"));
		new Instrumentation().callActivityOnResume(activity);
		// On resume the queued message arrives, with keepCallback true so later messages can
		// follow.
		assertResult(activity, "shouldclose?key_name=cart&result=success\"],true)");
	}

	@Test
	public void migrationManagerKeepsTheWebLoyaltyCardsOnce() throws Exception {
		ConduitFragAct activity = AndroidHost.launch();
		// Only the card_c7 key is checked: it is stored under c7, its value unchanged.
		JSONObject storage = new JSONObject().put("card_c7", "{\"currentPunches\":3}").put("other", "x");
		WebBridge.exec(activity, "MigrationManagerPlugin", "processMigrationData", new JSONObject().put("localStorage", storage));
		assertEquals("{\"currentPunches\":3}", PreferencesWrapper.getStringValue("c7"));
		// The second migration carries 5 punches, but the stored value must stay at 3, because the
		// cards are taken only once.
		storage.put("card_c7", "{\"currentPunches\":5}");
		WebBridge.exec(activity, "MigrationManagerPlugin", "processMigrationData", new JSONObject().put("localStorage", storage));
		assertEquals("{\"currentPunches\":3}", PreferencesWrapper.getStringValue("c7"));
	}

	@Test
	public void servicesPluginReloadsTheServiceMap() throws Exception {
		ConduitFragAct activity = AndroidHost.launch();
		assertNull(WebBridge.exec(activity, "ServicesPlugin", "onServiceMapChange"));
		// The service map result comes later, not from exec, so the test waits for a
		// ServicesPlugin callback before checking it.
		AndroidHost.waitUntil(() -> WebBridge.lastResult(activity) != null && WebBridge.lastResult(activity).contains("ServicesPlugin"));
		assertResult(activity, "\"name\":\"AMS_APP_GET\"", ",true,1,");
	}
}
