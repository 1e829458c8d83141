/*
 * Tests the Live Album page: browsing albums, taking a picture through its camera activity with an
 * overlay, and posting a filtered picture with a message. Two shadows make the camera and media
 * store act as a device would. PhotoCamera hands over a 40x30 JPEG when a picture is taken, and
 * Gallery reads the bitmap from the file a Uri points to. The camera and upload tests call the
 * page through WebBridge.exec and read what the web app is told through WebBridge.lastResult. The
 * camera activity's result is fed back into the launching activity by hand.
 */
package com.zalnovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalnovio.app.host.AndroidHost;
import com.zalnovio.app.pages.livealbum.LiveAlbumCameraActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

/**
 * Installs both shadows for every test in the class, so any Camera.takePicture or
 * MediaStore.Images.Media.getBitmap call during these tests runs the versions below.
 */
@Config(shadows = {LiveAlbumTest.PhotoCamera.class, LiveAlbumTest.Gallery.class})
public class LiveAlbumTest extends AppTestCase {

	/** Robolectric's camera, taking a photo (a 40x30 JPEG) when asked to */
	@Implements(Camera.class)
	public static class PhotoCamera extends ShadowCamera {
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			// The bitmap is blank; only its size matters, since the test later checks that the
			// saved picture comes back as 30x40.
			ByteArrayOutputStream photo = new ByteArrayOutputStream();
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
			// Only the jpeg callback is invoked, with a null camera; the shutter and raw callbacks
			// are never called.
			jpeg.onPictureTaken(photo.toByteArray(), null);
		}
	}

	/** The device's media store, reading the picture at a file's address (Robolectric's answers a blank one) */
	@Implements(MediaStore.Images.Media.class)
	public static class Gallery {
		@Implementation
		protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws Exception {
			// Treats the Uri's path as a local file path, so only file Uris decode to the stored
			// picture.
			return decode(uri.getPath());
		}
	}

	private static Bitmap decode(String path) throws Exception {
		// Reads the whole file into memory and decodes it; decodeByteArray gives null for bytes
		// that are not an image, and callers would then fail on first use.
		byte[] bytes = java.nio.file.Files.readAllBytes(new File(path).toPath());
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	@Test
	public void showsTheAlbumsThenAnAlbumsPhotos() {
		ConduitFragAct activity = AndroidHost.launch();
		tap(activity, "Photo Wall");
		waitForText(activity, "On the terrace");
		tap(activity, "Opening night");
		waitForText(activity, "The first espresso of the night");
		String screen = screenText(activity);
		// The opened album's photos are shown and a photo from another album is not.
		assertTrue(screen, screen.contains("The band on the terrace") && !screen.contains("Sunset over the harbour"));
	}

	@Test
	public void takesAPictureWithAnOverlayThroughTheCamera() throws Exception {
		ConduitFragAct activity = AndroidHost.launch();
		// Declares a camera feature on the package manager before the page is asked to take a
		// picture.
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		// One overlay is listed, whose name must show on the camera screen and whose image must
		// load into the preview's overlay view.
		JSONObject options = new JSONObject("{\"extraOptions\":{\"augmentedReality\":[{\"id\":1,\"name\":\"Harbour frame\","
				+ "\"imageUrl\":\"http://127.0.0.1:8765/images/about.png\",\"thumbImageUrl\":\"http://127.0.0.1:8765/images/icon.png\"}]}}");

		// cancelled: the web app hears of it
		assertNull(WebBridge.exec(activity, "LiveAlbum", "takePicture", options));
		// The page only issues an intent; the test builds the camera activity from that same
		// intent, because Robolectric does not start it.
		Intent camera = shadowOf(activity).getNextStartedActivity();
		LiveAlbumCameraActivity cancelled = Robolectric.buildActivity(LiveAlbumCameraActivity.class, camera).setup().get();
		cancelled.findViewById(R.id.live_album_preview_button_cancel).performClick();
		assertTrue(cancelled.isFinishing());
		// Hands the cancelled activity's result back to the launcher by hand, which must tell the
		// web app false.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_CANCELED, shadowOf(cancelled).getResultIntent());
		assertTrue(WebBridge.lastResult(activity), WebBridge.lastResult(activity).contains(",false,"));

		WebBridge.exec(activity, "LiveAlbum", "takePicture", options);
		camera = shadowOf(activity).getNextStartedActivity();
		final LiveAlbumCameraActivity preview = Robolectric.buildActivity(LiveAlbumCameraActivity.class, camera).setup().get();
		assertTrue(AndroidHost.visibleText(preview.getWindow().getDecorView()).contains("Harbour frame"));
		ViewGroup root = (ViewGroup) preview.findViewById(R.id.live_album_camera_preview_root);
		SurfaceView surface = (SurfaceView) root.getChildAt(0);
		// Robolectric's surface holder never calls its callbacks itself, so each one is told
		// surfaceCreated, as a real surface would trigger.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		((ViewGroup) preview.findViewById(R.id.live_album_everlays_container)).getChildAt(0).performClick();
		// Clicking the first overlay thumbnail loads its image asynchronously; this waits until
		// the overlay view holds a bitmap.
		AndroidHost.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ImageView) preview.findViewById(R.id.live_album_camera_preview_overlay_image)).getDrawable() instanceof BitmapDrawable;
			}
		});
		// Done takes the picture through PhotoCamera and finishes with the saved file's Uri in
		// EXTRA_IMG_URI.
		preview.findViewById(R.id.live_album_preview_button_done).performClick();
		assertTrue(preview.isFinishing());
		assertFalse("the overlay's bitmap stays the view's", ((BitmapDrawable) ((ImageView) preview.findViewById(
				R.id.live_album_camera_preview_overlay_image)).getDrawable()).getBitmap().isRecycled());
		String picture = shadowOf(preview).getResultIntent().getStringExtra(LiveAlbumCameraActivity.EXTRA_IMG_URI);
		Bitmap taken = decode(picture.substring("file://".length()));
		// The 40x30 camera picture must have been saved 30 wide and 40 tall.
		assertEquals(30, taken.getWidth()); // turned upright
		assertEquals(40, taken.getHeight());

		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
		// The success answer carries true, the picture count 1 and an array holding the quoted
		// Uri.
		assertTrue(WebBridge.lastResult(activity).contains(",true,1,[" + JSONObject.quote(picture) + "]"));
	}

	@Test
	public void postsAFilteredPictureWithItsMessage() throws Exception {
		ConduitFragAct activity = AndroidHost.launch();
		// A 16x16 solid reddish PNG in the cache directory serves as the picture to upload.
		File picture = new File(activity.getCacheDir(), "taken.png");
		Bitmap red = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.rgb(200, 40, 40));
		FileOutputStream out = new FileOutputStream(picture);
		red.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		// The options set the dialog's placeholder, its button titles and two filters; the second
		// filter button, Mono, is clicked next.
		WebBridge.exec(activity, "LiveAlbum", "uploadImageDialog", new JSONObject("{\"imageURI\":\"file://" + picture + "\","
				+ "\"quality\":90,\"extraOptions\":{\"inputPlaceholder\":\"Say something\",\"okTitle\":\"Post\",\"cancelTitle\":\"Cancel\","
				+ "\"filters\":[{\"id\":0,\"name\":\"Original\"},{\"id\":4,\"name\":\"Mono\"}]}}"));
		final Dialog dialog = ShadowDialog.getLatestDialog();
		String shown = AndroidHost.visibleText(dialog.getWindow().getDecorView());
		assertTrue(shown, shown.contains("Post") && shown.contains("Mono") && shown.contains("Original"));

		((ViewGroup) dialog.findViewById(R.id.live_album_filters)).getChildAt(1).performClick();
		// Polls the preview's centre pixel until red equals green, as in a grey pixel, showing the
		// Mono filter has reached the preview.
		AndroidHost.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				int c = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.live_album_image)).getDrawable()).getBitmap().getPixel(8, 8);
				return Color.red(c) == Color.green(c);
			}
		});
		((EditText) dialog.findViewById(R.id.live_album_message)).setText("Our table");
		dialog.findViewById(R.id.live_album_send_image).performClick();

		String result = WebBridge.lastResult(activity);
		assertTrue(result, result.contains("\"textMessage\":\"Our table\""));
		// Cuts the first object out of the "[{...}]" array in the result text and reads its
		// imageURI; this relies on the first "}]" closing that object.
		String posted = new JSONObject(result.substring(result.indexOf("[{") + 1, result.indexOf("}]") + 1)).getString("imageURI");
		// decode reads imageURI directly, so the posted value must be a plain file path without a
		// scheme.
		int c = decode(posted).getPixel(8, 8);
		// The posted file must be grey too: red within 8 of green and within 8 of 88. The pixel in
		// hex is the failure message.
		assertTrue(Integer.toHexString(c), Math.abs(Color.red(c) - Color.green(c)) < 8 && Math.abs(Color.red(c) - 88) < 8);
	}
}
