/*
 * Builds a radio group from the control's item list and reports the value of the checked item.
 * Each button's view id is its position in the list, and its tag holds the item's value.
 * getControlResult and isValid read the group's checked id, where -1 means nothing is checked. A
 * mandatory control with nothing checked shows an error frame, which clears on the next check
 * change.
 */
package com.zalnovio.app.pages.reports.controls;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.androidquery.AQuery;
import com.zalnovio.app.R;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.reports.ReportsFragment;
import com.zalnovio.app.pages.reports.data.IReportsPageData;

import java.util.List;

public class RadioButtonsControl extends ReportsControl {

	public RadioButtonsControl(IReportsPageData.IReportControl controlData, ReportsFragment reportsFragment) {
		super(controlData, reportsFragment);
	}

	public View createControl(LayoutInflater inflater, ViewGroup parent, boolean isRtl) {
		
		// RTL and LTR use separate layouts for both the group and each button.
		final int groupLayoutId = isRtl ? R.layout.report_page_control_radio_group_rtl : R.layout.report_page_control_radio_group;
		final View root = inflater.inflate(groupLayoutId, parent,false);
		
		final RadioGroup radioGroup = (RadioGroup)root.findViewById(R.id.report_control_radio_group);
		
		List<IReportsPageData.IReportControl.IReportControlItem> radioBtnList = mControlData.getItems();
		int layoutId = isRtl ? R.layout.report_page_control_radio_single_btn_rtl : R.layout.report_page_control_radio_single_btn;
		for (int i=0 ; i < radioBtnList.size() ; ++i) {
			final RadioButton radioButton = (RadioButton)inflater.inflate(layoutId, radioGroup,false);
			radioButton.setText(radioBtnList.get(i).getCaption());
			LayoutApplier.getInstance().applyColors(radioButton);
			radioButton.setTag(radioBtnList.get(i).getValue());
			// View ids 0..n-1 stay unique within the group, and the checked id maps back to the
			// button that holds the value tag.
			radioButton.setId(i);
			radioGroup.addView(radioButton);
		}

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				//remove error frame if needed
				mViewAq.background(0);
				mViewAq.find(R.id.report_control_radio_error_img).invisible();
			}
		});

		mViewAq = new AQuery(root);
		
		return root;
	}

	public Object getControlResult() {
		RadioGroup radioGroup = (RadioGroup)mViewAq.find(R.id.report_control_radio_group).getView();
		int selectedRadioId = radioGroup.getCheckedRadioButtonId();
		final Object result;
		// -1 is the group's "nothing checked" value. Otherwise the item's value, not its caption,
		// is returned.
		if (selectedRadioId == -1) {
			result = null;//no selection
		} else {
			View selectedRadionButton = radioGroup.findViewById(selectedRadioId);
			result = selectedRadionButton.getTag();
		}
		return result;
	}

	public boolean isValid() {
		RadioGroup radioGroup = (RadioGroup)mViewAq.find(R.id.report_control_radio_group).getView();
		int selectedRadioId = radioGroup.getCheckedRadioButtonId();
		// An optional control is always valid; a mandatory one needs a checked button.
		if (mControlData.isMandatory() && (selectedRadioId == -1)) {
			//show error frame
			mViewAq.background(R.drawable.field_error_bg_thin);
			mViewAq.find(R.id.report_control_radio_error_img).visible();
			return false;
		} 
		return true;
	}

	public void clear() {
		RadioGroup radioGroup = (RadioGroup)mViewAq.find(R.id.report_control_radio_group).getView();
		radioGroup.clearCheck();
	}
}
