/*
 * Builds a map popup that shows an overlay item's title and an address line, and opens an external
 * map app when its image button is tapped. setData fills the two text views, reverse geocodes the
 * item's point on an AsyncTask when the item has no snippet, and stores the point and address that
 * the tap handler reads later. On tap, a known address is sent as a geo query right away. Without
 * one, a new thread geocodes the point and sends either the address it finds or the raw
 * coordinates.
 */
package com.zalnovio.app.pages.map;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

// Custom popup balloon showing an overlay item's title and address
public class BalloonOverlayView extends FrameLayout {
    
	private static final int SNIPPET_TEXT_SIZE = 16;
	private LinearLayout layout;
	private TextView title; 
	private TextView snippet;
	private GeoPoint mGeoPoint;
	private String mAddress;

	public BalloonOverlayView(Context context, int balloonBottomOffset) {
		super(context);
		// The caller's offset becomes bottom padding, which lifts the balloon content; the sides
		// get a fixed 10 px.
		setPadding(10, 0, 10, balloonBottomOffset);
		layout = new LinearLayout(context);
		layout.setVisibility(VISIBLE);
		
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a parent attaches the balloon_overlay views to layout and returns layout
		// itself, so the lookups below search inside it.
		final View v = inflater.inflate(R.layout.balloon_overlay, layout);
		title = (TextView) v.findViewById(R.id.balloon_item_title);
		snippet = (TextView) v.findViewById(R.id.balloon_item_snippet);
		
		ImageView close = (ImageView)v.findViewById(R.id.close_img_button);
		close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Reads the fields at tap time, so it uses the point and address from the latest
				// setData call or from a finished geocoding task.
				sendNavigationIntent(mGeoPoint, mAddress);				
			}
		});
		
		FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.NO_GRAVITY;
		addView(layout, params);
	}
	
	private void sendNavigationIntent(final GeoPoint point, String address) {
		final Intent navIntent = new Intent(Intent.ACTION_VIEW);
		// A non-blank address is sent as a geo query at once; only without one is geocoding done,
		// and on a separate thread because Geocoder lookups block.
		if(!Utils.Strings.isBlankString(address)) {
			String uriString = "geo: 0,0?q=" + address;
			navIntent.setData(Uri.parse(uriString));
			getContext().startActivity(navIntent);
		} else {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					String adressString = decodeAddress(point);
					String uriString;
					if(adressString == null) {
					    // Without an address, the E6 integers are turned into degrees and sent
					    // with zoom 18; for example, latitudeE6 32085300 becomes 32.0853.
					    uriString = "geo: " + ((double)point.getLatitudeE6() / MapDisplayUtils.MAP_SCALE) + "," + ((double)point.getLongitudeE6() / MapDisplayUtils.MAP_SCALE) + "?z=18";
					} else {
						uriString = "geo: 0,0?q=" + adressString;
					}
					navIntent.setData(Uri.parse(uriString));
					// Starts the activity only when some installed app resolves the intent.
					if(getContext().getPackageManager().queryIntentActivities(navIntent, 0).size() > 0) {
						getContext().startActivity(navIntent);
					}
				}
			}).start();
		}
	}
	
	private String decodeAddress(GeoPoint point) {
		Geocoder geocoder = new Geocoder(getContext(), Locale.getDefault());
		List<Address> addresses;
		String result = null;
		try {
			// Converts the E6 integers to degrees and asks for up to 100 matches, but only the
			// first is used.
			addresses = geocoder.getFromLocation((double)point.getLatitudeE6() / MapDisplayUtils.MAP_SCALE, (double)point.getLongitudeE6() / MapDisplayUtils.MAP_SCALE, 100);
			if(addresses != null && addresses.size() != 0) {
				Address address = addresses.get(0);
				String addressString = "";
				// Appends every address line followed by a comma, so lines "1 Main St" and
				// "Springfield" give "1 Main St,Springfield,". A max index of -1 skips the loop
				// and leaves the result null.
				for(int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
					addressString = addressString + address.getAddressLine(i) + ",";
				}
				if(addressString.length() > 0) {
					// Drops only the final comma.
					result = addressString.substring(0, addressString.length() - 1);
				}
			}
		} catch (IOException e) {
		}			
		// An IOException from the geocoder ends here with null, the same result as no match.
		return result;
	}

	/**
	 * Sets the view data from a given overlay item
	 * @param item - The overlay item containing the relevant view data (title and snippet)
	 */
	public void setData(final OverlayItem item) {
		layout.setVisibility(VISIBLE);
		if (!Utils.Strings.isBlankString(item.getTitle())) {
			title.setVisibility(VISIBLE);
			title.setText(item.getTitle());
		} else {
			title.setVisibility(GONE);
		}
		if (Utils.Strings.isBlankString(item.getSnippet())) {
			// With no snippet, decodeAddress runs in doInBackground, and onPostExecute applies its
			// result to the snippet on the main thread.
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					return decodeAddress(item.getPoint());
				}

				@Override
				protected void onPostExecute(final String result) {
					super.onPostExecute(result);
					if (result != null) {
						snippet.setText(result);
						snippet.setVisibility(VISIBLE);
						snippet.invalidate();
						// When setData is called on the main thread, this runs only after setData
						// returns, so a found address replaces the blank snippet stored at its
						// end.
						mAddress = result;
					} else {
						// A failed lookup hides the snippet, and mAddress keeps the blank value
						// stored below.
						snippet.setVisibility(GONE);
					}
				}
			}.execute();
		} else {
			snippet.setText(item.getSnippet());
			snippet.setVisibility(VISIBLE);
			// Only a snippet taken from the item itself can get the larger size; geocoded snippets
			// keep their current size.
			setSnippetSize();
		}

		mGeoPoint = item.getPoint();
		// Stores the item's snippet even when it is blank; a later onPostExecute may overwrite it
		// with the geocoded address.
		mAddress = item.getSnippet();
	}

	private void setSnippetSize() {
		// Sets the snippet to 16 only when the title is hidden; nothing in this class sets the
		// size back.
		if (title.getVisibility() == GONE) {
			snippet.setTextSize(SNIPPET_TEXT_SIZE);
		}
	}

}
