package com.zalnovio.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.zalnovio.app.backend.StandInBackend;
import com.zalnovio.app.host.AndroidHost;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app started as the start command starts it: the stand-in backend, then the application and its activity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestCase {

	private static final String BACKEND = "http://127.0.0.1:8765";

	@BeforeClass
	public static void startBackend() {
		// Runs once per test class, before any test starts the app.
		StandInBackend.ensureRunning();
	}

	protected static String screenText(ConduitFragAct activity) {
		return AndroidHost.visibleText(activity.getWindow().getDecorView());
	}

	protected static void waitForText(final ConduitFragAct activity, final String text) {
		// waitUntil polls, because pages fill in asynchronously after loading.
		AndroidHost.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screenText(activity).contains(text);
			}
		});
	}

	/** Taps the shown view with that text (its clickable parent, or its row of a list or grid, as a finger would) */
	protected static void tap(ConduitFragAct activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		// Climbs from the text to the first clickable ancestor. Rows of a list or grid are not
		// clickable themselves, so their AdapterView gets an item click instead.
		while (view != null && !view.isClickable()) {
			if (view.getParent() instanceof AdapterView) {
				AdapterView<?> rows = (AdapterView<?>) view.getParent();
				// The position counts header rows, as the adapter view's own click would.
				int position = rows.getPositionForView(view);
				rows.performItemClick(view, position, rows.getItemIdAtPosition(position));
				return;
			}
			view = (View) view.getParent();
		}
		// Fails when no shown view has exactly that text, or when nothing above it is clickable.
		if (view == null) {
			throw new AssertionError("Nothing to tap for " + text);
		}
		view.performClick();
	}

	/** The shown views under the activity's window of that type, in drawing order */
	protected static <T extends View> List<T> shownViews(ConduitFragAct activity, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Matching stops at a match, so a view of the type nested inside another match is not
		// listed.
		for (View view : shown(activity.getWindow().getDecorView(), type::isInstance, new ArrayList<View>())) {
			found.add(type.cast(view));
		}
		return found;
	}

	/** The first shown view of that type, or null */
	protected static <T extends View> T shownView(ConduitFragAct activity, Class<T> type) {
		List<T> found = shownViews(activity, type);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The list of the page now shown */
	protected static ListView shownList(ConduitFragAct activity) {
		return shownView(activity, ListView.class);
	}

	/** Opens the shown list's row (after its header rows) */
	protected static void openRow(ConduitFragAct activity, int index) {
		ListView list = shownList(activity);
		// No row view is passed. The index is shifted past the headers: index 0 with one header
		// row becomes position 1.
		list.performItemClick(null, index + list.getHeaderViewsCount(), 0);
	}

	/** The page's grid or list of that type (its adapter_view) once it is shown with that many items (header rows aside) */
	protected static <T> T shownGrid(final ConduitFragAct activity, final Class<T> type, final int count) {
		final View[] grid = new View[1];
		AndroidHost.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The view is looked up on every poll, since a page change can replace it.
				grid[0] = activity.findViewById(R.id.adapter_view);
				// The count is the wrapped adapter's, so header rows are left out.
				return type.isInstance(grid[0]) && grid[0].isShown()
						&& ((WrapperListAdapter) ((AdapterView<?>) grid[0]).getAdapter()).getWrappedAdapter().getCount() == count;
			}
		});
		return type.cast(grid[0]);
	}

	/** The window as a device draws it while time passes, once the pages' transitions have run */
	protected static Bitmap picture(ConduitFragAct activity) {
		View root = activity.getWindow().getDecorView();
		// The window must already be laid out; a zero width or height makes createBitmap throw.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// Ten steps of 100 ms give one second of main-looper time. Each step ends transitions and
		// redraws, and the last drawing is kept.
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

	/** Asserts that the drawn view holds light and dark inside its bounds (its border aside): it is not one plain area */
	protected static void assertShows(Bitmap picture, View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		int darkest = 255, lightest = 0;
		// Two pixels are skipped on every side to leave the border out: a 100×40 view is scanned
		// over 96×36 pixels.
		for (int x = at[0] + 2; x < at[0] + view.getWidth() - 2; x++) {
			for (int y = at[1] + 2; y < at[1] + view.getHeight() - 2; y++) {
				int pixel = picture.getPixel(x, y);
				// Luminance uses the weights 0.299, 0.587 and 0.114, scaled by 1000. White gives
				// 255, black 0, and pure red (255, 0, 0) gives 76.
				int luminance = (299 * Color.red(pixel) + 587 * Color.green(pixel) + 114 * Color.blue(pixel)) / 1000;
				darkest = Math.min(darkest, luminance);
				lightest = Math.max(lightest, luminance);
			}
		}
		// Passes only when the spread exceeds 64. A view too small to scan keeps 255 and 0 and
		// fails.
		assertTrue(view + " is one plain area: " + darkest + " to " + lightest, lightest - darkest > 64);
	}

	private static View find(View root, String text) {
		// Matches the whole text exactly, not text that merely contains it.
		List<View> found = shown(root, view -> view instanceof TextView && text.contentEquals(((TextView) view).getText()),
				new ArrayList<View>());
		return found.isEmpty() ? null : found.get(0);
	}

	/** Adds the shown views under view that match, in drawing order, to found (a match's children are not looked into) */
	private static List<View> shown(View view, Predicate<View> match, List<View> found) {
		// A view that is not shown hides its whole subtree.
		if (!view.isShown()) {
			return found;
		}
		if (match.test(view)) {
			found.add(view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				shown(((ViewGroup) view).getChildAt(i), match, found);
			}
		}
		return found;
	}

	/** What the stand-in backend answers to a GET */
	protected static JSONObject backendGet(String path) throws Exception {
		return new JSONObject(backendText(path));
	}

	/** What the stand-in backend has received at that path (its "received" list) */
	protected static JSONArray received(String path) throws Exception {
		return backendGet(path).getJSONObject("result").getJSONArray("received");
	}

	/** The text the stand-in backend answers to a GET of that path (or of that whole URL of it) */
	protected static String backendText(String path) throws Exception {
		// A full URL is used as given; a path is put after BACKEND.
		InputStream in = new URL(path.startsWith("http") ? path : BACKEND + path).openStream();
		try {
			// The "\A" delimiter reads the whole body as one token; an empty body makes next()
			// throw.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}

	/** POSTs that body to the stand-in backend; returns the answer's status code */
	protected static int backendPost(String path, String body) throws Exception {
		HttpURLConnection post = (HttpURLConnection) new URL(BACKEND + path).openConnection();
		post.setRequestMethod("POST");
		post.setDoOutput(true);
		OutputStream out = post.getOutputStream();
		try {
			out.write(body.getBytes("UTF-8"));
		} finally {
			out.close();
		}
		// Sends the request and waits for it; error statuses come back as codes, not as
		// exceptions.
		return post.getResponseCode();
	}
}
