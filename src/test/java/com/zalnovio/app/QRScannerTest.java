/*
 * Walks the QR scanner flow. From the Scan page the host launches the scanner activity, and the
 * test feeds the scanner's fragment synthetic camera frames. The found link goes back to the host
 * as an activity result, and the page then lets the user open, share, copy and rescan it. A second
 * test destroys the scanner just after a find and then lets its delayed work run.
 */
package com.zalnovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zalnovio.app.host.AndroidHost;
import com.zalnovio.app.internalbrowser.InternalBrowserActivity;
import com.zalnovio.app.pages.qrcode.QRScannerActivity;
import com.zalnovio.app.pages.qrcode.zxingfragmentlib.BarCodeScannerFragment;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class QRScannerTest extends AppTestCase {

	private static final String LINK = "https://zalnovio.example/menu";
	private static final int WIDTH = 640, HEIGHT = 480; // Robolectric's camera's preview size

	@Test
	public void scansACodeThenOpensSharesCopiesAndRescansItsLink() throws Exception {
		ConduitFragAct activity = AndroidHost.launch();
		tap(activity, "Scan");
		waitForText(activity, "Start scanning");
		assertTrue(screenText(activity).contains("Scan a QR code to open its link"));
		tap(activity, "Start scanning");
		Intent scan = shadowOf(activity).getNextStartedActivity();
		assertEquals(QRScannerActivity.class.getName(), scan.getComponent().getClassName());

		// the scanner: a frame holding a blank, then one holding the code, as the camera hands them on
		final QRScannerActivity scanner = Robolectric.buildActivity(QRScannerActivity.class, scan).setup().get();
		BarCodeScannerFragment camera = (BarCodeScannerFragment) scanner.getSupportFragmentManager().findFragmentById(R.id.root);
		assertTrue(AndroidHost.visibleText(scanner.getWindow().getDecorView()).contains("Scanning for a link..."));
		// A blank frame comes first, so the scanner is shown to keep going past a frame with no
		// code before the one that has it.
		camera.onPreviewFrame(frame(null), null);
		camera.onPreviewFrame(frame(LINK), null);
		AndroidHost.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return AndroidHost.visibleText(scanner.getWindow().getDecorView()).contains("Link found");
			}
		});
		assertEquals(LINK, ShadowToast.getTextOfLatestToast());
		// Advances the main looper's clock by two seconds so that work the scanner posts with a
		// delay runs; by then it has set RESULT_OK and is finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(scanner.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());

		// Hands the scanner's result intent back to the host as the reply to the request that
		// launched it.
		shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
		waitForText(activity, "Open link");
		assertTrue(screenText(activity).contains("Link found"));
		assertTrue(screenText(activity).contains(LINK));
		tap(activity, "Open link");
		assertEquals(LINK, shadowOf(activity).getNextStartedActivity().getStringExtra(InternalBrowserActivity.URL));

		// the bottom bar's actions: copy, then share
		ViewGroup actions = (ViewGroup) activity.findViewById(R.id.app_content).findViewById(R.id.actions_container);
		// In the content's action bar, child 1 shares and child 0 copies; the share intent is
		// wrapped under EXTRA_INTENT, as a chooser wraps it.
		actions.getChildAt(1).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(LINK, share.getStringExtra(Intent.EXTRA_TEXT));
		actions.getChildAt(0).performClick();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(LINK, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("Link copied", ShadowToast.getTextOfLatestToast());

		// The header's first action starts the scanner again.
		View rescan = ((ViewGroup) activity.findViewById(R.id.header_container).findViewById(R.id.actions_container)).getChildAt(0);
		rescan.performClick();
		assertEquals(QRScannerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void leavingTheScannerRightAfterAFindEndsIt() throws Exception {
		ConduitFragAct activity = AndroidHost.launch();
		tap(activity, "Scan");
		waitForText(activity, "Start scanning");
		tap(activity, "Start scanning");
		ActivityController<QRScannerActivity> controller = Robolectric.buildActivity(QRScannerActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup();
		final QRScannerActivity scanner = controller.get();
		((BarCodeScannerFragment) scanner.getSupportFragmentManager().findFragmentById(R.id.root)).onPreviewFrame(frame(LINK), null);
		AndroidHost.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return AndroidHost.visibleText(scanner.getWindow().getDecorView()).contains("Link found");
			}
		});
		// Tears the scanner down right after the find, before its two-second delay has passed,
		// then idles past that delay; the test passes only if the delayed work runs without
		// throwing against the destroyed activity.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(scanner.isDestroyed());
	}

	/** A camera preview frame (NV21) of a white scene, with the QR code of that text in it */
	private static byte[] frame(String text) throws Exception {
		// NV21 holds a WIDTH*HEIGHT luminance plane followed by a half-size interleaved chroma
		// plane, so 640*480*3/2 = 460800 bytes; filling every byte with 255 makes the luminance
		// white.
		byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		if (text != null) {
			// Encodes the text as a 240x240 matrix, which is drawn only into the luminance plane.
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
			for (int y = 0; y < code.getHeight(); y++) {
				for (int x = 0; x < code.getWidth(); x++) {
					if (code.get(x, y)) {
						// Offsets 200 and 120 centre the code, since (640 - 240) / 2 = 200 across
						// and (480 - 240) / 2 = 120 down; each set module becomes a black
						// luminance byte at row y + 120, column x + 200.
						frame[(y + 120) * WIDTH + x + 200] = 0;
					}
				}
			}
		}
		return frame;
	}
}
