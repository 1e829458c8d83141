/*
 * Fills the report form on the Report page and checks what reaches the stub backend. Sending with
 * the mandatory text empty is refused with a field error. A time, a choice, a checkbox, a
 * location, a star rating and an uploaded photo are then set, and the report arrives with seven
 * fields while the form is cleared. The report count is read first, so the test looks for exactly
 * one new report whatever the backend already kept.
 */
package com.zalnovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnovio.app.host.AndroidHost;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ReportsTest extends AppTestCase {

	@Test
	public void refusesAMissingMandatoryFieldThenSendsTheFilledForm() throws Exception {
		final ConduitFragAct activity = AndroidHost.launch();
		tap(activity, "Report");
		waitForText(activity, "Report a problem");
		int before = received("/kept/reports").length();

		// the mandatory text is missing: refused, nothing is sent
		tap(activity, "Send report");
		EditText text = (EditText) activity.findViewById(R.id.report_controls).findViewWithTag("clr_form_input_bg clr_form_input_txt");
		assertEquals("Please fill in What happened?", String.valueOf(text.getError()));
		text.setText("Spilled coffee on the terrace");

		tap(activity, "When was it?");
		// Runs the queued click so the time picker dialog exists before it is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(9, 5);
		picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screenText(activity).contains("9:05"));

		tap(activity, "Terrace");
		TextView terrace = (TextView) activity.findViewById(R.id.report_controls).findViewWithTag("terrace");
		// Masking with 0xFFFFFF drops the alpha byte, so only the RGB part is formatted as six hex
		// digits.
		assertEquals("the template's text colour", "#212121", String.format("#%06X", terrace.getCurrentTextColor() & 0xFFFFFF));
		tap(activity, "You may call me back");
		tap(activity, "Add my location");
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(50.7989);
		here.setLongitude(-1.1076);
		// The fix is simulated after Add my location is ticked, and its latitude comes back in the
		// location field.
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		View stars = activity.findViewById(R.id.customRatingBar);
		((android.view.ViewGroup) ((android.view.ViewGroup) stars).getChildAt(1)).getChildAt(3).performClick();

		// a photo from the gallery is uploaded
		activity.findViewById(R.id.report_control_photo_img).performClick();
		// A real PNG from the stub backend's data is copied to the cache dir and returned as the
		// picker's result.
		File photo = new File(activity.getCacheDir(), "picked.png");
		Files.copy(Paths.get("stubs/backend/data/images/about.png"), photo.toPath());
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
		// Sending waits for the upload to end, shown by the delete button being visible and the
		// uploading indicator being gone, so that the photos field holds the uploaded URL.
		AndroidHost.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.findViewById(R.id.report_control_photo_img_delete).getVisibility() == View.VISIBLE
						&& activity.findViewById(R.id.report_control_photo_img_uploading).getVisibility() != View.VISIBLE;
			}
		});

		tap(activity, "Send report");
		AndroidHost.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "Thanks! We will look into it.".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		JSONArray reports = received("/kept/reports");
		assertEquals(before + 1, reports.length());
		JSONObject report = reports.getJSONObject(reports.length() - 1);
		assertEquals("rep-visit", report.getString("reportId"));
		JSONArray fields = report.getJSONArray("fields");
		assertEquals(7, fields.length());
		assertEquals("Spilled coffee on the terrace", value(fields, "what"));
		// The picked 9:05 is sent as seconds: 9 * 3600 + 5 * 60 = 32700.
		assertEquals(32700, value(fields, "when"));
		assertEquals("terrace", value(fields, "where"));
		assertEquals(true, value(fields, "contact"));
		assertEquals(50.7989, ((JSONObject) value(fields, "location")).getDouble("latitude"), 1e-6);
		assertEquals(4, value(fields, "stars"));
		String url = ((JSONArray) value(fields, "photos")).getString(0);
		// The upload URL ends in digits and then .png, so it is matched by pattern rather than by
		// an exact name.
		assertTrue(url, url.matches("http://127.0.0.1:8765/uploads/\\d+\\.png"));
		// the form is cleared
		assertEquals("", text.getText().toString());
		assertTrue(screenText(activity).contains("When was it?"));
	}

	/**
	 * Returns the value of the field with the given id, or fails the test if no field has it; with
	 * duplicate ids, the first one wins.
	 */
	private static Object value(JSONArray fields, String id) throws Exception {
		for (int i = 0; i < fields.length(); i++) {
			if (id.equals(fields.getJSONObject(i).getString("id"))) {
				return fields.getJSONObject(i).get("value");
			}
		}
		throw new AssertionError("no field " + id);
	}
}
