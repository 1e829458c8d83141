/*
 * Shows markers on a map drawn by a local HTML page in a WebView instead of the native map view.
 * onCreateView turns the markers into a JSON array and shows a loading dialog. It then loads the
 * right-to-left or left-to-right asset page, depending on IAppData.isRtl. A JavaScript bridge
 * registered as "AndroidFunction" gives the page the marker JSON and the stored API key, forwards
 * log lines and opens driving directions. The WebViewClient closes the dialog when the page
 * finishes and sends link navigations to the app's internal browser.
 */
package com.zalnovio.app.pages.map;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalnovio.app.ILocalization;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.pages.ConduitFragment;
import com.zalnovio.app.pages.map.IMapDisplay.MapMarker;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapsWebViewFragment extends ConduitFragment
{
	/**
	 * These constants are the property names of each marker object in the JSON handed to the page
	 * script.
	 */
	public static final String TITLE = "title";
	public static final String ADDRESS = "address";
	public static final String LNG = "lng";
	public static final String LAT = "lat";

	/**
	 * Translated through ILocalization to produce the loading message shown in the progress
	 * dialog.
	 */
	private static final String LMS_MAP_LOADING = "{$HtmlTextMapLoading}";

	private ProgressDialog mProgressBar;

	private final List<MapMarker> mMarkers;

	private String mApiKey;

	public MapsWebViewFragment(List<MapMarker> markers, String key)
	{
		mMarkers = markers;
		mApiKey = key;
		
		Utils.Log.d(getClass().getName(), "Got a Maps API Key");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.maps_web_view_page, container, false);

		WebView mapWebView = (WebView) v.findViewById(R.id.map_web_view);

		JSONArray markerJsonArray = new JSONArray();
		// Declared outside the loop, so if putOpt throws, the warning is logged and the object
		// built so far is still appended to the array.
		JSONObject obj = null;

		if (mMarkers != null)
		{
			for (MapMarker marker : mMarkers)
			{
				try
				{
					obj = new JSONObject();
					obj.putOpt(LAT, marker.getLatitude());
					obj.putOpt(LNG, marker.getLongitude());
					obj.putOpt(ADDRESS, marker.getAddress());
					obj.putOpt(TITLE, marker.getTitle());
				}
				catch (JSONException e)
				{
					Utils.Log.w(getClass().getName(), "Failed to create json object from marker", e);
				}

				markerJsonArray.put(obj);
			}
		}

		mProgressBar = new ProgressDialog(getActivity());
		String msg = Injector.getInstance().inject(ILocalization.class)
				.getTranslatedString(LMS_MAP_LOADING, null, null);
		mProgressBar.setMessage(msg);
		// Cancelable, so the user can dismiss the dialog before the page finishes loading.
		mProgressBar.setCancelable(true);
		mProgressBar.show();

		WebViewClient client = new WebViewClient()
		{

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Returning true marks the URL as handled by the app, so a non-blank URL opens in
				// the internal browser rather than inside the map page. A null or blank URL
				// returns false and is left to the WebView.
				boolean result = true;

				if (url != null && url.trim().length() > 0)
				{
					Utils.Navigation.openInternalBrowser(getActivity(), url, true, null, null);
				}
				else
				{
					result = false;
				}
				return result;
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				// Dismisses the dialog only while it is still showing, for example when the user
				// has not already cancelled it.
				if (mProgressBar.isShowing())
				{
					mProgressBar.dismiss();
				}
			}
		};

		mapWebView.setWebViewClient(client);

		WebSettings webSettings = mapWebView.getSettings();
		// The asset page and the bridge both depend on JavaScript being enabled.
		webSettings.setJavaScriptEnabled(true);

		MapsJavaScriptInterface jsInterface = new MapsJavaScriptInterface(markerJsonArray);
		// The page script reaches the bridge under this global name; only methods marked
		// @JavascriptInterface are exposed to it.
		mapWebView.addJavascriptInterface(jsInterface, "AndroidFunction");

		boolean isRtl = Injector.getInstance().inject(IAppData.class).isRtl();
		String filepath = isRtl ? "file:///android_asset/googleMapsJSv3RTL.html" : "file:///android_asset/googleMapsJSv3.html";

		mapWebView.loadUrl(filepath);

		return v;
	}

	/**
	 * An inner, non-static class, so its bridge methods can read the fragment's mApiKey and call
	 * the fragment's startActivity.
	 */
	public class MapsJavaScriptInterface
	{
		private final JSONArray mMarkerJsonArray;

		public MapsJavaScriptInterface(JSONArray markerJsonArray)
		{
			mMarkerJsonArray = markerJsonArray;
		}

		@JavascriptInterface
		public String getData()
		{
			// Serializes the marker array again on every call from the page.
			return mMarkerJsonArray.toString();
		}

		@JavascriptInterface
		public String getAPIKey()
		{
			return mApiKey;
		}

		@JavascriptInterface
		public void Log(String msg)
		{
			Utils.Log.d(MapsWebViewFragment.class.getName(), msg);
		}

		@JavascriptInterface
		public void openMap(String address, String latitude, String longitude)
		{
			// Builds a directions URL whose destination (daddr) is the address when it is
			// non-empty, otherwise "latitude,longitude". For example, an empty address with "32.1"
			// and "34.8" yields daddr=32.1,34.8.
			String url = "http://maps.google.com/maps?f=d&daddr=";
			if (address != null && !address.isEmpty())
			{
				url = url + address;
			}
			else
			{
				url = url + latitude + "," + longitude;
			}
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
		 
			// The directions usage event is sent after the view intent has been started.
			Utils.Usages.sendGetDirectionUsage();
		}

	}
}
