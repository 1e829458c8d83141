// Stand-in for the Android host (a device starting the app): under Robolectric, which has already created the
// application (ConduitApplication) from the manifest, it starts the launcher activity through its lifecycle, lets
// the main looper and the background work run until the first screen shows, and reads the screen.
package com.zalnovio.app.host;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnovio.app.ConduitFragAct;
import com.zalnovio.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

public final class AndroidHost {

	private static final long TIMEOUT_MS = 20000;

	private AndroidHost() {
	}

	/**
	 * Starts the launcher activity and waits until its first page is shown.
	 */
	public static ConduitFragAct launch() {
		final ConduitFragAct activity = Robolectric.buildActivity(ConduitFragAct.class).setup().get();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				View page = activity.findViewById(R.id.app_content);
				return page instanceof ViewGroup && ((ViewGroup) page).getChildCount() > 0;
			}
		});
		return activity;
	}

	/**
	 * Runs the main looper, letting background work (network, tasks) go on, until the condition holds.
	 */
	public static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new IllegalStateException("The app did not get there in time");
				}
				Thread.sleep(20);
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return the text of the shown text views, one per line, indented by depth
	 */
	public static String visibleText(View root) {
		StringBuilder out = new StringBuilder();
		appendVisibleText(root, 0, out);
		return out.toString();
	}

	private static void appendVisibleText(View view, int depth, StringBuilder out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			for (int i = 0; i < depth; i++) {
				out.append("  ");
			}
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				appendVisibleText(group.getChildAt(i), depth + 1, out);
			}
		}
	}

	public static void writePng(View root, File file) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
