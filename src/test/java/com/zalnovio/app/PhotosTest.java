/*
 * Exercises the photos page. It opens an album from the album grid on a phone, and beside that
 * grid on a tablet. It taps a photo to launch the gallery with arrays of URLs, titles and share
 * details. It also re-renders the page under three page layouts. Item positions are computed past
 * any header cells, so that the second photo tapped is reported as selected index 1.
 */
package com.zalnovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zalnovio.app.host.AndroidHost;
import com.zalnovio.app.views.HeaderGridView;
import com.zalnovio.app.views.StaggeredGridView.ObservableStaggeredGridView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

public class PhotosTest extends AppTestCase {

	@Test
	public void opensAnAlbumFromTheAlbumsAndItsPhotoInTheGallery() {
		ConduitFragAct activity = AndroidHost.launch();
		tap(activity, "Photos");
		waitForText(activity, "3 photos");
		assertTrue(screenText(activity).contains("The café"));
		GridView albums = (GridView) activity.findViewById(R.id.albums_grid);
		albums.performItemClick(albums.getChildAt(0), 0, 0);

		AdapterView<?> photos = shownGrid(activity, AdapterView.class, 3);
		assertTrue(screenText(activity).contains("Where the beans are roasted"));
		// The adapter counts the header items plus the three photos, so the difference is the
		// header count, and headers + 1 is the second photo, matching the selected index 1
		// asserted below.
		int headers = photos.getAdapter().getCount() - 3;
		photos.performItemClick(null, headers + 1, 0);
		Intent gallery = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.zalnovio.app.gallery.PhotoGalleryActivity", gallery.getComponent().getClassName());
		assertEquals(1, gallery.getIntExtra("SelectedImageIndex", -1));
		assertEquals(3, gallery.getStringArrayExtra("ImageUrls").length);
		assertEquals("The drum roaster", gallery.getStringArrayExtra("Titles")[0]);
		assertEquals("Photo: The drum roaster", gallery.getStringArrayExtra("ShareInfoTitles")[0]);
		assertEquals("Our roaster", gallery.getStringArrayExtra("ShareInfoSubjects")[0]);
	}

	@Test
	@Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
	public void opensAnAlbumBesideTheAlbumsOnATablet() {
		ConduitFragAct activity = AndroidHost.launch();
		tap(activity, "Photos");
		waitForText(activity, "3 photos");
		tap(activity, "The roastery");
		shownGrid(activity, AdapterView.class, 3);
		assertTrue("the albums stay", activity.findViewById(R.id.albums_grid).isShown());
		assertTrue(screenText(activity).contains("Where the beans are roasted"));
	}

	@Test
	public void showsTheOtherLayoutsAndSwitchesAlbumsByTheirThumbnails() throws Exception {
		ConduitFragAct activity = AndroidHost.launch();
		// Takes the stub backend's page list and keeps the page whose id is p-photos; its meta is
		// then edited in place for each layout.
		JSONArray pages = backendGet("/ams/818b25302a8b4bf9b149743e88a89286").getJSONObject("result").getJSONArray("pages");
		JSONObject page = null;
		for (int i = 0; i < pages.length(); i++) {
			if (pages.getJSONObject(i).getString("id").equals("p-photos")) {
				page = pages.getJSONObject(i);
			}
		}
		// Each layout number is paired with the grid class the page should show for it: 8 and 2
		// give a HeaderGridView, 10 an ObservableStaggeredGridView.
		int[] layouts = {8, 2, 10};
		Class<?>[] views = {HeaderGridView.class, HeaderGridView.class, ObservableStaggeredGridView.class};
		for (int i = 0; i < layouts.length; i++) {
			page.getJSONObject("meta").put("pageLayout", layouts[i]);
			// Page data is rebuilt from the edited JSON on each pass so that the new pageLayout is
			// read.
			PagesRegistery.getInstance().getPageController(PagesRegistery.getInstance().createPageData(page)).selectPage(activity, 0);
			Object grid = shownGrid(activity, views[i], 3);
			if (grid instanceof HeaderGridView) {
				// the 2nd cell after the header row's cells
				HeaderGridView cells = (HeaderGridView) grid;
				// Header views fill whole rows, so they take header count times columns positions;
				// for example, one header in three columns takes positions 0 to 2, and 3 + 1 = 4
				// is the second photo.
				cells.performItemClick(null, cells.getHeaderViewCount() * cells.getNumColumns() + 1, 0);
				assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("SelectedImageIndex", -1));
			}
		}
		// the dynamic layout shows the photos' titles
		assertTrue(screenText(activity).contains("Green beans"));

		// The last layout shown is the staggered one, and its album thumbnails switch albums here.
		tap(activity, "The café");
		shownGrid(activity, ObservableStaggeredGridView.class, 1);
		assertTrue(screenText(activity).contains("The counter"));
	}
}
