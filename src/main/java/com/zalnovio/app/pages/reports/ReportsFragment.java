/*
 * Builds a report form from the controller's current content: header texts and logo, then one view
 * per active control whose type createControl knows, in the content's order. The send button
 * checks every control, collects each control's id and result into a JSON body and posts it
 * through IServices behind a progress dialog; success shows the content's message and clears the
 * controls, failure shows a translated message and keeps the answers. Activity results are passed
 * to every control, and each control receives this fragment when created.
 */
package com.zalnovio.app.pages.reports;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnovio.app.ILocalization;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.core.services.CallBack;
import com.zalnovio.app.core.services.IServices;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.data.initialization.AppEngine;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.ConduitFragment;
import com.zalnovio.app.pages.reports.controls.CheckBoxControl;
import com.zalnovio.app.pages.reports.controls.LocationCheckBoxControl;
import com.zalnovio.app.pages.reports.controls.PhotoControl;
import com.zalnovio.app.pages.reports.controls.RadioButtonsControl;
import com.zalnovio.app.pages.reports.controls.RatingBarControl;
import com.zalnovio.app.pages.reports.controls.ReportsControl;
import com.zalnovio.app.pages.reports.controls.TextAreaControl;
import com.zalnovio.app.pages.reports.controls.TimeControl;
import com.zalnovio.app.pages.reports.data.IReportsPageData;
import com.zalnovio.app.utils.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A report form: one control per active control of the report, and the send button that posts the answers
 * (REPORTS_SUBMIT_POST, body {reportId, reportVersion, fields:[{id, value}]}).
 */
public class ReportsFragment extends ConduitFragment {

	private static final String REPORTS_SUBMIT_POST = "REPORTS_SUBMIT_POST";

	private final IReportsController mController;
	/**
	 * Filled in onCreateView in form order; sendReport and onActivityResult walk it.
	 */
	private final List<ReportsControl> mControls = new ArrayList<ReportsControl>();
	private ProgressDialog mProgressDialog;

	public ReportsFragment(IReportsController controller) {
		mController = controller;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		boolean rtl = Injector.getInstance().inject(IAppData.class).isRtl();
		View root = inflater.inflate(R.layout.reports_page, container, false);
		final IReportsPageData.IReportContent report = mController.getIPageData().getCurrentContent();
		Utils.Strings.setTextToTextView(report.getName(), (TextView) root.findViewById(R.id.report_name));
		Utils.Strings.setTextToTextView(report.getDescription(), (TextView) root.findViewById(R.id.report_description));
		ImageView logo = (ImageView) root.findViewById(R.id.report_logo);
		// A blank logo URL hides the image view instead of leaving an empty slot.
		if (Utils.Strings.isBlankString(report.getLogoImageUrl())) {
			logo.setVisibility(View.GONE);
		} else {
			ImageLoader.getInstance().loadImage(logo, report.getLogoImageUrl());
		}

		ViewGroup controlsLayout = (ViewGroup) root.findViewById(R.id.report_controls);
		// onCreateView can run again when the view is recreated; clearing keeps controls of the
		// old views out of validation and sending.
		mControls.clear();
		if (report.getControlsList() != null) {
			for (IReportsPageData.IReportControl controlData : report.getControlsList()) {
				// Inactive controls and types createControl does not know (null) are left out of
				// the form.
				ReportsControl control = controlData.isActive() ? createControl(controlData) : null;
				if (control != null) {
					mControls.add(control);
					controlsLayout.addView(control.createControl(inflater, controlsLayout, rtl));
				}
			}
		}

		TextView send = (TextView) root.findViewById(R.id.report_send_button);
		// Without a post button the layout's own caption stays.
		if (report.getPostButton() != null) {
			send.setText(report.getPostButton().getCaption());
		}
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendReport(report);
			}
		});
		LayoutApplier.getInstance().applyColors(root);
		return root;
	}

	/** The control for a control type: textarea, time, radio, checkbox (subType location: my location), rating, photo */
	private ReportsControl createControl(IReportsPageData.IReportControl controlData) {
		String type = controlData.getType();
		if ("textarea".equals(type)) {
			return new TextAreaControl(controlData, this);
		} else if ("time".equals(type)) {
			return new TimeControl(controlData, this);
		} else if ("radio".equals(type)) {
			return new RadioButtonsControl(controlData, this);
		} else if ("checkbox".equals(type)) {
			// A checkbox with subType location gets LocationCheckBoxControl; any other subType
			// gets a plain checkbox.
			return "location".equals(controlData.getSubType()) ? new LocationCheckBoxControl(controlData, this)
					: new CheckBoxControl(controlData, this);
		} else if ("rating".equals(type)) {
			return new RatingBarControl(controlData, this);
		} else if ("photo".equals(type)) {
			return new PhotoControl(controlData, this);
		}
		// Unknown types are logged and return null, which the caller skips.
		Utils.Log.w("ReportsFragment", "unknown control type " + type);
		return null;
	}

	private void sendReport(final IReportsPageData.IReportContent report) {
		boolean valid = true;
		for (ReportsControl control : mControls) {
			// &= does not short-circuit, so every control runs isValid even after one fails, and
			// each can mark itself invalid.
			valid &= control.isValid();
		}
		if (!valid) {
			return;
		}
		try {
			JSONArray fields = new JSONArray();
			for (ReportsControl control : mControls) {
				Object value = control.getControlResult();
				fields.put(new JSONObject().put("id", control.getControlId())
						.put("value", value instanceof CharSequence ? value.toString() : value == null ? JSONObject.NULL : value));
			}
			JSONObject body = new JSONObject().put("reportId", report.getId()).put("reportVersion", report.getVersion())
					.put("fields", fields);
			HashMap<String, Object> postParams = new HashMap<String, Object>();
			// The JSON body travels as a UTF-8 StringEntity under the %entity key with the JSON
			// content type header, while params carries the app and report ids for the service.
			postParams.put("%entity", new StringEntity(body.toString(), "UTF-8"));
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/json");
			JSONObject params = new JSONObject().put("globalAppId", AppEngine.getInstance().getAppId())
					.put("reportId", report.getId()).put("version", report.getVersion());
			// Indeterminate and shown before the call; both callbacks dismiss it.
			mProgressDialog = ProgressDialog.show(getActivity(), null, null, true);
			Injector.getInstance().inject(IServices.class).executeService(REPORTS_SUBMIT_POST, params, new CallBack<JSONObject>() {
				@Override
				public void success(JSONObject result) {
					mProgressDialog.dismiss();
					Toast.makeText(getActivity(), report.getSuccessMessage(), Toast.LENGTH_LONG).show();
					// Controls are cleared only on success, so a failed send keeps the answers for
					// another try.
					for (ReportsControl control : mControls) {
						control.clear();
					}
				}

				@Override
				public void fail(String error) {
					mProgressDialog.dismiss();
					Utils.Log.e("ReportsFragment", "sending the report failed: " + error);
					// The failure text is this key translated with the content's custom
					// translations.
					Toast.makeText(getActivity(), getFeedTranslationOverride("{$ReportsFailureMessage}", null), Toast.LENGTH_LONG).show();
				}
			}, postParams, IServices.ExecType.FORCE_NETWORK, null, headers);
		} catch (Exception e) {
			Utils.Log.e("ReportsFragment", "sendReport", e);
		}
	}

	public String getFeedTranslationOverride(String key, HashMap<String, String> params) {
		// Translates key with the current content's custom translations; params may be null, as
		// the failure toast passes it.
		return Injector.getInstance().inject(ILocalization.class).getTranslatedString(key,
				mController.getIPageData().getCurrentContent().getCustomTranslation(), params);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for (ReportsControl control : mControls) {
			// Each control receives every result, whatever its request code.
			control.onActivityResult(requestCode, resultCode, data);
		}
	}
}
