/*
 * Drives the photo gallery end to end: the web bridge's PhotoGallery.startGallery call launches
 * the gallery activity, which the test builds from that intent, then it checks the opening page,
 * pages back and shares the page shown. The share check depends on the paging, because only the
 * first photo carries shareInfo, so the subject and text asserted come from it.
 */
package com.zalnovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zalnovio.app.gallery.PhotoGalleryActivity;
import com.zalnovio.app.gallery.TouchViewPager;
import com.zalnovio.app.host.AndroidHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PhotoGalleryTest extends AppTestCase {

	@Test
	public void showsTheWebAppsPhotosPagesBetweenThemAndSharesTheShownOne() throws Exception {
		ConduitFragAct activity = AndroidHost.launch();
		JSONArray photos = new JSONArray()
				.put(new JSONObject().put("largeImage", "http://127.0.0.1:8765/images/about.png").put("title", "The roastery")
						.put("shareInfo", new JSONObject().put("title", "Roastery").put("emailSubject", "Our roastery")
								.put("fbDesc", "Where it starts")))
				.put(new JSONObject().put("largeImage", "http://127.0.0.1:8765/images/header.png").put("title", "The bar"));
		// Index 1 asks the gallery to open on the second photo, and the bridge call returns null.
		assertNull(WebBridge.exec(activity, "PhotoGallery", "startGallery", 1, photos));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PhotoGalleryActivity.class.getName(), intent.getComponent().getClassName());

		final PhotoGalleryActivity gallery = Robolectric.buildActivity(PhotoGalleryActivity.class, intent).setup().get();
		final TouchViewPager pager = (TouchViewPager) gallery.findViewById(R.id.pager);
		final View share = gallery.findViewById(R.id.photo_gallery_share_button);
		// Polls until the share button is visible; the checks below assume the gallery has
		// finished setting up its first page.
		AndroidHost.waitUntil(() -> share.getVisibility() == View.VISIBLE);
		assertEquals(1, pager.getCurrentItem());
		assertNotNull(pager.getCurrentImageView().getDrawable());
		assertEquals("The bar", ((TextView) gallery.findViewById(R.id.photo_title)).getText().toString());

		gallery.findViewById(R.id.back_button).performClick();
		// Runs the main looper's pending work so the page change from the back click takes effect
		// before the title is read.
		shadowOf(gallery.getMainLooper()).idle();
		assertEquals("The roastery", ((TextView) gallery.findViewById(R.id.photo_title)).getText().toString());
		// The first photo's image has to be loaded before sharing, because the shared stream is
		// checked to be a PNG file.
		AndroidHost.waitUntil(() -> pager.getCurrentImageView().getDrawable() != null);

		share.performClick();
		AndroidHost.waitUntil(() -> shadowOf(gallery).peekNextStartedActivity() != null);
		// The started intent wraps the send intent under EXTRA_INTENT, as a chooser does; the
		// subject and text come from the first photo's emailSubject and fbDesc.
		Intent send = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", send.getType());
		assertEquals("Our roastery", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Where it starts", send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(".png"));
	}
}
