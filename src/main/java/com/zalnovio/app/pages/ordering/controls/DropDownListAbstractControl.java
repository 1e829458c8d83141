/*
 * Base for ordering form controls that show the current choice in a text view and open a picker
 * when that area is tapped. A subclass supplies the picker through getOnClickListener, which
 * createControl attaches after inflating an RTL or LTR layout. Subclasses set mItemSelected when a
 * value is chosen, and clear resets it along with the text. Controls are mandatory unless
 * setMandatory(false) is called.
 */
package com.zalnovio.app.pages.ordering.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnovio.app.R;
import com.zalnovio.app.layout.LayoutApplier;

import org.json.JSONObject;

public abstract class DropDownListAbstractControl extends RelativeLayout implements IControl {
    
    public static final String LMS_BUTTON_OK = "{$ButtonOk}";

    /**
     * Set by subclasses when the user picks a value and reset by clear; isItemSelected reports it
     * for validation.
     */
    protected boolean mItemSelected;
    protected String mCaption = "";
    protected String mDefaultSelectionText = "";
    protected JSONObject mOverrideTranslation;
    protected TextView mSelectionTextView;
    protected RelativeLayout mSubOptionSelectionLayout;
    private boolean mMandatory = true;

    public DropDownListAbstractControl(Context context, AttributeSet attrs,
                                       int defStyle) {
        super(context, attrs, defStyle);
    }

    public DropDownListAbstractControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DropDownListAbstractControl(Context context) {
        super(context);
    }

    protected abstract View.OnClickListener getOnClickListener();

    /**
     * Drop-down controls ignore the sub type.
     */
    @Override
    public void setSubType(SubType subType) {
    }

    /**
     * Works before or after createControl: before it, the text is only stored and applied when the
     * layout is inflated.
     */
    public void setDefaultSelectionText(String defaultSelectionText) {
        mDefaultSelectionText = defaultSelectionText;
        if (mSelectionTextView != null) {
            mSelectionTextView.setText(mDefaultSelectionText);
        }
    }

    public void setCaption(String caption) {
        mCaption = caption;
    }

    /**
     * Must run before clear, which uses mSelectionTextView without a null check.
     */
    public void createControl(LayoutInflater inflater, boolean isRtl) {
        inflater.inflate(isRtl ? R.layout.ordering_drop_down_list_rtl : R.layout.ordering_drop_down_list, this);
        mSubOptionSelectionLayout = (RelativeLayout)findViewById(R.id.selection_layout);
        mSelectionTextView = (TextView)findViewById(R.id.selection);
        mSelectionTextView.setText(mDefaultSelectionText);
        // getOnClickListener is called once here, so the subclass's listener is fixed for the life
        // of the control.
        mSubOptionSelectionLayout.setOnClickListener(getOnClickListener());
        mSelectionTextView.setHintTextColor(LayoutApplier.getInstance().getColorForTag("clr_form_input_txt", "watermark"));
    }

    public void clear() {
        mSelectionTextView.setText(mDefaultSelectionText);
        mItemSelected = false;
    }

    public void setOverrideTranslation(JSONObject overrideTranslation) {
        mOverrideTranslation = overrideTranslation;
    }

    public JSONObject getOverrideTranslation() {
        return mOverrideTranslation;
    }

    public boolean isMandatory() {
        return mMandatory;
    }

    public void setMandatory(boolean mandatory) {
        mMandatory = mandatory;
    }

    public boolean isItemSelected() {
        return mItemSelected;
    }
}
