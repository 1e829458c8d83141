/*
 * Multi-line text input for a report form: createControl inflates the text area with the caption
 * as its hint, and isValid, getControlResult and clear then work on that same EditText through
 * mViewAq. A failed mandatory check marks the field with an error that disappears on the next
 * edit.
 */
package com.zalnovio.app.pages.reports.controls;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.androidquery.AQuery;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.reports.ReportsFragment;
import com.zalnovio.app.pages.reports.data.IReportsPageData;

import java.util.HashMap;

public class TextAreaControl extends ReportsControl
{

	public TextAreaControl(IReportsPageData.IReportControl controlData, ReportsFragment reportsFragment)
	{
		super(controlData, reportsFragment);
	}

	@Override
	public View createControl(LayoutInflater layoutInflater, ViewGroup parent, boolean isRTL)
	{
		View controlView;
		controlView = layoutInflater.inflate(R.layout.report_page_control_textarea, parent, false);
		mViewAq = new AQuery(controlView);
		mViewAq.getEditText().setHint(mControlData.getCaption());
		// The hint colour comes from the themed form-input watermark colour.
		mViewAq.getEditText().setHintTextColor(LayoutApplier.getInstance().getColorForTag("clr_form_input_txt", "watermark"));
		if (isRTL)
		{
			// RTL forms align typed text to the top-right corner instead of the layout default.
			mViewAq.getEditText().setGravity(Gravity.RIGHT | Gravity.TOP);
		}
		mViewAq.getEditText().addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Any edit clears the error set by isValid, so the icon goes away as soon as the
				// user starts typing.
				mViewAq.getEditText().setError(null);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});

		return mViewAq.getView();
	}

	@Override
	public Object getControlResult()
	{
		return mViewAq.getText();
	}

	@Override
	public boolean isValid()
	{
		EditText editText = mViewAq.getEditText();
		String text = editText.getText().toString();
		boolean valid = false;
		// Only mandatory controls can fail, and only when Utils.Strings.isBlankString reports the
		// typed text as blank.
		if (mControlData.isMandatory() && Utils.Strings.isBlankString(text))
		{
			// Set an error
			HashMap<String, String> controlNameMap = new HashMap<String, String>();
			controlNameMap.put("name", mControlData.getCaption());
			
			Drawable errorDrawable = mViewAq.getContext().getResources().getDrawable(R.drawable.ic_error);
			// setError with a drawable needs the drawable's bounds set first, otherwise the icon
			// is not drawn.
			errorDrawable.setBounds(0, 0, errorDrawable.getIntrinsicWidth(), errorDrawable.getIntrinsicHeight());
			editText.setError(getTranslatedString("ReportsInvalidInputMessage", controlNameMap), errorDrawable);
		}
		else
		{
			valid = true;
		}

		return valid;
	}
	
	@Override
	public void clear()
	{
		// Emptying the text leaves the caption hint showing again.
		mViewAq.text("");
	}
}
