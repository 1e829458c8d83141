package com.zalnovio.app;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalnovio.app.host.AndroidHost;
import com.zalnovio.app.views.TwoWayGridView.TwoWayGridView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * The stand-in art shows: each image, placeholder and mark tells itself apart from what is around it.
 */
public class StandInArtTest extends AppTestCase {

	/** The window as a device draws it, once the pages' transitions have run */
	private static Bitmap picture(ConduitFragAct activity) {
		View root = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			endTransitions(root);
			root.draw(new Canvas(picture));
		}
		return picture;
	}

	private static void endTransitions(View view) {
		if (view instanceof ViewGroup) {
			((ViewGroup) view).clearDisappearingChildren();
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				endTransitions(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/** The shown list's row (after its header rows) */
	private static View shownRow(ConduitFragAct activity, int index) {
		ListView list = shownList(activity);
		return list.getChildAt(list.getHeaderViewsCount() + index);
	}

	/** Asserts that the drawn view holds light and dark inside its bounds (its border aside): it is not one plain area */
	private static void assertShows(Bitmap picture, View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		int darkest = 255, lightest = 0;
		for (int x = at[0] + 2; x < at[0] + view.getWidth() - 2; x++) {
			for (int y = at[1] + 2; y < at[1] + view.getHeight() - 2; y++) {
				int pixel = picture.getPixel(x, y);
				int luminance = (299 * Color.red(pixel) + 587 * Color.green(pixel) + 114 * Color.blue(pixel)) / 1000;
				darkest = Math.min(darkest, luminance);
				lightest = Math.max(lightest, luminance);
			}
		}
		assertTrue(view + " is one plain area: " + darkest + " to " + lightest, lightest - darkest > 64);
	}

	@Test
	public void placeholdersShowForMissingPicturesAndLoadedOnesThatFail() {
		ConduitFragAct activity = AndroidHost.launch();
		tap(activity, "Shop");
		waitForText(activity, "Gift card");
		AndroidHost.waitUntil(() -> shownRow(activity, 1).findViewById(R.id.catalog_item_default_image).isShown());
		Bitmap picture = picture(activity);
		assertShows(picture, shownRow(activity, 1).findViewById(R.id.catalog_item_default_image));

		// the loader decodes its fallback as a bitmap: the expired card has no header image
		tap(activity, "Loyalty");
		waitForText(activity, "Smoothie summer");
		AndroidHost.waitUntil(() -> ((ImageView) shownRow(activity, 1).findViewById(R.id.headerImage)).getDrawable() != null);
	}

	@Test
	public void couponSharesAndTheRedeemedMarkShow() {
		ConduitFragAct activity = AndroidHost.launch();
		tap(activity, "Offers");
		waitForText(activity, "Latte Tuesdays");
		openRow(activity, 0);
		waitForText(activity, "Redeem");
		tap(activity, "Redeem");
		activity.onBackPressed();
		waitForText(activity, "Redeemed");
		Bitmap picture = picture(activity);
		View row = shownRow(activity, 0);
		assertShows(picture, row.findViewById(R.id.shareImageView));
		ImageView redeemed = (ImageView) row.findViewById(R.id.veeImageView);
		assertTrue(redeemed.isShown());
		assertNotNull(redeemed.getDrawable());
	}

	@Test
	public void anItemsMailAndLinkButtonsShow() {
		ConduitFragAct activity = AndroidHost.launch();
		tap(activity, "Bakery");
		waitForText(activity, "Baked every morning");
		openRow(activity, 0);
		waitForText(activity, "Cortado");
		openRow(activity, 0);
		waitForText(activity, "Buy now");
		Bitmap picture = picture(activity);
		assertShows(picture, activity.findViewById(R.id.catalog_item_details_email));
		assertShows(picture, activity.findViewById(R.id.catalog_item_details_link));
	}

	@Test
	public void aWonScratchCardsInfoAndShareButtonsShow() {
		ConduitFragAct activity = AndroidHost.launch();
		tap(activity, "Scratch");
		waitForText(activity, "Ask the barista for today's code, then scratch for a treat.");
		tap(activity, "Scratch & win");
		waitForText(activity, "Enter the code");
		((EditText) activity.findViewById(R.id.password)).setText("2468");
		waitForText(activity, "A free cardamom bun");
		View card = activity.findViewById(R.id.scratch_view);
		long now = SystemClock.uptimeMillis();
		card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		card.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, card.getWidth(), card.getHeight(), 0));
		Bitmap picture = picture(activity);
		assertShows(picture, activity.findViewById(R.id.card_info));
		assertShows(picture, activity.findViewById(R.id.share_button));
	}

	@Test
	public void feedThumbnailsAreFramedAndTheFrameDarkensWhilePressed() {
		ConduitFragAct activity = AndroidHost.launch();
		tap(activity, "Tweets");
		waitForText(activity, "#espresso");
		View frame = activity.findViewById(R.id.imageFrame);
		int[] at = new int[2];
		frame.getLocationInWindow(at);
		int shown = picture(activity).getPixel(at[0], at[1]);
		long now = SystemClock.uptimeMillis();
		((View) frame.getParent().getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 4, 4, 0));
		assertNotEquals(shown, picture(activity).getPixel(at[0], at[1]));
	}

	@Test
	@Config(application = NavigationStylesTest.DynamicGridApp.class)
	public void dynamicGridIconsShowOnTheirTiles() {
		ConduitFragAct activity = AndroidHost.launch();
		waitForText(activity, "Call Us");
		TwoWayGridView grid = (TwoWayGridView) activity.findViewById(R.id.grid_view);
		AndroidHost.waitUntil(() -> grid.getChildCount() > 1
				&& ((ImageView) grid.getChildAt(1).findViewById(R.id.icon)).getDrawable() != null);
		Bitmap picture = picture(activity);
		assertShows(picture, grid.getChildAt(1).findViewById(R.id.icon));
	}
}
