package com.zalnovio.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalnovio.app.backend.StandInBackend;
import com.zalnovio.app.host.AndroidHost;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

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

	@BeforeClass
	public static void startBackend() {
		StandInBackend.ensureRunning();
	}

	protected static String screenText(ConduitFragAct activity) {
		return AndroidHost.visibleText(activity.getWindow().getDecorView());
	}

	protected static void waitForText(final ConduitFragAct activity, final String text) {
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
		while (view != null && !view.isClickable()) {
			if (view.getParent() instanceof AdapterView) {
				AdapterView<?> rows = (AdapterView<?>) view.getParent();
				int position = rows.getPositionForView(view);
				rows.performItemClick(view, position, rows.getItemIdAtPosition(position));
				return;
			}
			view = (View) view.getParent();
		}
		if (view == null) {
			throw new AssertionError("Nothing to tap for " + text);
		}
		view.performClick();
	}

	private static View find(View view, String text) {
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** What the stand-in backend answers to a GET */
	protected static JSONObject backendGet(String path) throws Exception {
		InputStream in = new URL("http://127.0.0.1:8765" + path).openStream();
		try {
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		} finally {
			in.close();
		}
	}
}
