/*
 * Shows a dialog described by a JSON object. The factory puts the JSON in the fragment arguments
 * as a string and keeps the listener in a field. onCreateView then inflates the layout, and
 * parseArguments uses it to set the button titles, click handlers and input hint. The listener is
 * not in the arguments, so a fragment re-created by the system has none.
 */
package com.zalnovio.app.pages.livealbum;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.zalnovio.app.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveAlbumFiltersDialogFragment extends DialogFragment {

	public static interface ButtonsListener {
		void onDoneClicked(String comment);

		void onCancelClicked();
	}

	private ButtonsListener mButtonsListener;

	private static final String DATA_KEY = "data";
	private AQuery mAq;

	public static LiveAlbumFiltersDialogFragment createInstance(JSONObject data, ButtonsListener buttonsListener) {
		LiveAlbumFiltersDialogFragment fragment = new LiveAlbumFiltersDialogFragment();
		fragment.mButtonsListener = buttonsListener;

		Bundle args = new Bundle();
		// A Bundle cannot hold a JSONObject, so the JSON is stored as text and parsed again in
		// parseArguments.
		args.putString(DATA_KEY, data.toString());
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		View dialogView = layoutInflater.inflate(R.layout.live_album_filters_dialog, container, false);

		// mAq must be bound to the inflated view before parseArguments, which finds every view
		// through it.
		mAq = new AQuery(getActivity(), dialogView);
		parseArguments();
		setImages();

		return dialogView;
	}

	private void setImages() {

	}

	private void parseArguments() {
		try {
			JSONObject data = new JSONObject(getArguments().getString(DATA_KEY));
			// getJSONObject and getString throw when their key is absent, which skips the
			// remaining button and hint setup.
			JSONObject extraOptions = data.getJSONObject("extraOptions");
			extraOptions.optJSONArray("filters");
			data.getString("imageURI");
			((AQuery)mAq.find(R.id.live_album_filters_dialog_done_btn).text(extraOptions.optString("okTitle")))
			.clicked(new DoneButtonClickListener());
			((AQuery)mAq.find(R.id.live_album_filters_dialog_cancel_btn).text(extraOptions.optString("cancelTitle")))
			.clicked(new CancelButtonClickListener());  
			mAq.find(R.id.live_album_filters_dialog_comment_et).getEditText().setHint(extraOptions.optString("inputPlaceholder"));
		} catch (JSONException e) {
		}
	}

	private class DoneButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
		}
	}

	private class CancelButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (mButtonsListener == null) {
				// re-created by the system, without the listener
				dismiss();
				return;
			}
			mButtonsListener.onCancelClicked();
		}
	}
}
