/*
 * Tests the map page through its JavaScript bridge object instead of the web page. shownMap waits
 * for the map WebView, checks that it loaded the bundled map page, and returns the object
 * registered as "AndroidFunction". call invokes a bridge method by name the way the page's script
 * can. The tests check the markers for the places page and for a single blog post, the API key,
 * and the directions intent.
 */
package com.zalnovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ListView;

import com.zalnovio.app.host.AndroidHost;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Test;

public class MapTest extends AppTestCase {

	/** The map page's bridge (AndroidFunction) once the page is shown */
	private static Object shownMap(final ConduitFragAct activity) {
		// The view can appear after the tap, so this polls until the WebView exists and is shown.
		AndroidHost.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				WebView map = (WebView) activity.findViewById(R.id.map_web_view);
				return map != null && map.isShown();
			}
		});
		WebView map = (WebView) activity.findViewById(R.id.map_web_view);
		assertEquals("file:///android_asset/googleMapsJSv3.html", shadowOf(map).getLastLoadedUrl());
		return shadowOf(map).getJavascriptInterface("AndroidFunction");
	}

	/** Calls the bridge as the page's script does: from Android 4.2 (targetSdk 17) only its @JavascriptInterface methods */
	private static Object call(Object bridge, String name, Object... args) throws Exception {
		// getMethods lists public methods, inherited ones included. The first one with the name
		// and the annotation is invoked, so overloads are not told apart by their arguments.
		for (Method method : bridge.getClass().getMethods()) {
			if (method.getName().equals(name) && method.isAnnotationPresent(JavascriptInterface.class)) {
				return method.invoke(bridge, args);
			}
		}
		// Reached when no annotated method has that name, matching a page that would find no such
		// function.
		throw new AssertionError("The page can't call " + name);
	}

	@Test
	public void showsThePlacesAndOpensTheDirectionsToOne() throws Exception {
		ConduitFragAct activity = AndroidHost.launch();
		tap(activity, "Find us");
		Object map = shownMap(activity);
		JSONArray markers = new JSONArray((String) call(map, "getData"));
		assertEquals(2, markers.length());
		assertEquals("Zalnovio Café", markers.getJSONObject(0).getString("title"));
		assertEquals("3 Dock Lane, Portsmouth", markers.getJSONObject(1).getString("address"));
		// The key the page asks for must be the app's google_maps_api_key string resource.
		assertEquals(activity.getString(R.string.google_maps_api_key), call(map, "getAPIKey"));
		// Its return value is not checked; the call only shows that the page can reach Log.
		call(map, "Log", "markers: 2");
		// MapsFragment's marker icon: Maps' BitmapDescriptorFactory.fromResource decodes it as a bitmap
		assertNotNull(BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_location));

		// The arguments are the address, then latitude and longitude as strings; the expected URL
		// below holds only the address as the destination.
		call(map, "openMap", "3 Dock Lane, Portsmouth", "50.8012", "-1.0921");
		Intent directions = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, directions.getAction());
		assertEquals("http://maps.google.com/maps?f=d&daddr=3 Dock Lane, Portsmouth", directions.getDataString());
	}

	@Test
	public void showsABlogPostsPlace() throws Exception {
		ConduitFragAct activity = AndroidHost.launch();
		tap(activity, "News");
		waitForText(activity, "Roast 30: Ethiopia Yirgacheffe");
		ListView list = shownList(activity);
		// Opens the first post, whose detail screen offers the map.
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitForText(activity, "Show on map");
		tap(activity, "Show on map");
		JSONArray markers = new JSONArray((String) call(shownMap(activity), "getData"));
		assertEquals(1, markers.length());
		assertEquals("Roast 30: Ethiopia Yirgacheffe", markers.getJSONObject(0).getString("title"));
		// Compares the double latitude within 1e-6. The post's marker carries no address, either
		// null or empty.
		assertEquals(50.7989, markers.getJSONObject(0).getDouble("lat"), 1e-6);
		assertTrue(markers.getJSONObject(0).isNull("address") || markers.getJSONObject(0).optString("address").isEmpty());
	}
}
