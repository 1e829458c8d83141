/*
 * Shows an editable text with a hint and a send button, with the hint, starting text and button
 * label set through newInstance. Each tap on send passes the field's current text to the listener
 * and then clears the field.
 */
package com.zalnovio.app.pages.inbox;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.zalnovio.app.R;

/**
 * A text field with a send button under the pages, shown for the web app; each send hands the text to the listener.
 */
public class InputBoxFrag extends Fragment {

	public interface InputBoxListener {
		void sendButtonClicked(String text);
	}

	private String mPlaceHolderTxt;
	private String mInitialTxt;
	private String mSendBtnTxt;
	private InputBoxListener mListener;

	/**
	 * Builds the fragment with its texts and listener held in fields, which onCreateView reads.
	 */
	public static InputBoxFrag newInstance(String placeHolderTxt, String initialTxt, String sendBtnTxt, InputBoxListener listener) {
		InputBoxFrag frag = new InputBoxFrag();
		frag.mPlaceHolderTxt = placeHolderTxt;
		frag.mInitialTxt = initialTxt;
		frag.mSendBtnTxt = sendBtnTxt;
		frag.mListener = listener;
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.input_box, container, false);
		final EditText text = (EditText) root.findViewById(R.id.input_box_text);
		text.setHint(mPlaceHolderTxt);
		text.setText(mInitialTxt);
		Button send = (Button) root.findViewById(R.id.input_box_send);
		send.setText(mSendBtnTxt);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener gets the text before the field is cleared; an empty field sends an
				// empty string.
				mListener.sendButtonClicked(text.getText().toString());
				text.setText("");
			}
		});
		return root;
	}
}
