package com.zalnovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.zalnovio.app.host.AndroidHost;
import com.zalnovio.app.pages.map.MapsWebViewFragment;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Test;

public class MapTest extends AppTestCase {

	private static MapsWebViewFragment.MapsJavaScriptInterface shownMap(final ConduitFragAct activity) {
		AndroidHost.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				WebView map = (WebView) activity.findViewById(R.id.map_web_view);
				return map != null && map.isShown();
			}
		});
		WebView map = (WebView) activity.findViewById(R.id.map_web_view);
		assertEquals("file:///android_asset/googleMapsJSv3.html", shadowOf(map).getLastLoadedUrl());
		return (MapsWebViewFragment.MapsJavaScriptInterface) shadowOf(map).getJavascriptInterface("AndroidFunction");
	}

	@Test
	public void showsThePlacesAndOpensTheDirectionsToOne() throws Exception {
		ConduitFragAct activity = AndroidHost.launch();
		tap(activity, "Find us");
		MapsWebViewFragment.MapsJavaScriptInterface map = shownMap(activity);
		JSONArray markers = new JSONArray(map.getData());
		assertEquals(2, markers.length());
		assertEquals("Zalnovio Café", markers.getJSONObject(0).getString("title"));
		assertEquals("3 Dock Lane, Portsmouth", markers.getJSONObject(1).getString("address"));

		map.openMap("3 Dock Lane, Portsmouth", "50.8012", "-1.0921");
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
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitForText(activity, "Show on map");
		tap(activity, "Show on map");
		JSONArray markers = new JSONArray(shownMap(activity).getData());
		assertEquals(1, markers.length());
		assertEquals("Roast 30: Ethiopia Yirgacheffe", markers.getJSONObject(0).getString("title"));
		assertEquals(50.7989, markers.getJSONObject(0).getDouble("lat"), 1e-6);
		assertTrue(markers.getJSONObject(0).isNull("address") || markers.getJSONObject(0).optString("address").isEmpty());
	}
}
