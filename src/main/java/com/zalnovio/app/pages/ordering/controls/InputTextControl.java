/*
 * Text-entry field for ordering forms whose layout and keyboard depend on a SubType set before
 * createControl. EMAIL inflates a separate layout, and PHONE, NUMBER, CREDIT_CARD and CVV change
 * the input type, with CVV limited to 4 characters. isValid rejects a blank mandatory field, or a
 * non-blank EMAIL value that fails Utils.Strings.isValidEmail, and shows a translated error with
 * an icon on the EditText. Editing the text clears any error shown.
 */
package com.zalnovio.app.pages.ordering.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.layout.LayoutApplier;

import java.util.HashMap;

import org.json.JSONObject;

public class InputTextControl extends RelativeLayout implements IControl {

    /**
     * Translation keys resolved through Utils.Strings.getTranslatedText together with the override
     * translation.
     */
    private static final String LMS_INVALID_EMAIL = "{$ReportsInvalidEmail}";
    private static final String LMS_INVALID_INPUT_MESSAGE = "{$ReportsInvalidInputMessage}";

    private JSONObject mOverrideTranslation;
    private EditText mEditText;
    /**
     * A null passed to setSubType is stored as DEFAULT, so the switch in createControl never sees
     * null.
     */
    private SubType mSubType= SubType.DEFAULT;
    private String mCaption = "";
    private boolean mMandatory = true;

    public InputTextControl(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
    }

    public InputTextControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputTextControl(Context context) {
        super(context);
    }

    @Override
    public void setSubType(SubType subType) {
        mSubType = subType == null ? SubType.DEFAULT : subType;
    }

    /**
     * Returns null until createControl has created the EditText.
     */
    public String getSelectedText() {
        if (mEditText != null) {
            Editable editable = mEditText.getText();
            if (editable != null) {
                return editable.toString();
            }
        }
        return null;
    }

    public void setCaption(String caption) {
        mCaption = caption;
    }

    public void createControl(LayoutInflater inflater, boolean isRtl) {

        // The sub type is read only here and in isValid, so setSubType must be called before
        // createControl for the layout and input type to match it.
        int layoutId = SubType.EMAIL.equals(mSubType) ? 
                                                    R.layout.ordering_inputtext_email : R.layout.ordering_inputtext;
        inflater.inflate(layoutId, this);

        // Both layouts must have the EditText as their first child, or this cast fails.
        mEditText = (EditText)getChildAt(0);
        
        mEditText.setHintTextColor(LayoutApplier.getInstance().getColorForTag("clr_form_input_txt", "watermark"));
        // RTL only right-aligns the text; no separate RTL layout is used.
        if (isRtl) {
            mEditText.setGravity(Gravity.RIGHT);
        }

        switch (mSubType) {
            case PHONE:
                mEditText.setInputType(InputType.TYPE_CLASS_PHONE);
                break;

            case NUMBER:
            case CREDIT_CARD:
                mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;

            case CVV:
                mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                // Input longer than 4 characters is cut off by the length filter.
                int maxLength = 4;
                mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
                break;

            default:
                break;
        }

        // Every sub type gets the same error-clearing watcher.
        if (SubType.CREDIT_CARD.equals(mSubType)) {
            mEditText.addTextChangedListener(getTextWatcher());
        } else {
            mEditText.addTextChangedListener(getTextWatcher());
        }
    }

    
    private TextWatcher getTextWatcher() {
        return new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Any edit removes an error shown earlier by isValid or showAsInvalid, so the
                // message never outlives the text it refers to.
                if (mEditText.getError() != null) {
                    mEditText.setError(null);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    public EditText getEditText() {
        return mEditText;
    }

    /**
     * Requires createControl first. Mandatory blank text fails with a message that receives the
     * caption under the key "name". A blank optional field is valid even for EMAIL, because the
     * email check runs only on non-blank text.
     */
    public boolean isValid() {

        boolean isValid = true;

        String text = mEditText.getText().toString();

        if (isMandatory() && Utils.Strings.isBlankString(text)) {
            isValid = false;

            HashMap<String, String> controlNameMap = new HashMap<String, String>();
			controlNameMap.put("name", mCaption);

            String translatedError = Utils.Strings.getTranslatedText(LMS_INVALID_INPUT_MESSAGE, getOverrideTranslation(), controlNameMap);

            markAsInvalid(translatedError);

        } else if (SubType.EMAIL.equals(mSubType) && !Utils.Strings.isBlankString(text) && !Utils.Strings.isValidEmail(text)) {
            isValid = false;

            markAsInvalidEmail();
        }
        return isValid;
    }

    private void markAsInvalidEmail() {
        // TextView.setError with a drawable expects the drawable's bounds to be set already, hence
        // the setBounds to its intrinsic size.
        Drawable errorDrawable = getContext().getResources().getDrawable(R.drawable.ic_error);
        errorDrawable.setBounds(0, 0, errorDrawable.getIntrinsicWidth(), errorDrawable.getIntrinsicHeight());
        
        String translatedError = Utils.Strings.getTranslatedText(LMS_INVALID_EMAIL, getOverrideTranslation(), null);
        
        mEditText.setError(translatedError, errorDrawable);
    }
    
    private void markAsInvalid(String translatedError) {
        Drawable errorDrawable = getContext().getResources().getDrawable(R.drawable.ic_error);
        errorDrawable.setBounds(0, 0, errorDrawable.getIntrinsicWidth(), errorDrawable.getIntrinsicHeight());
        mEditText.setError(translatedError, errorDrawable);
    }

    /**
     * Lets callers show an error message they supply, using the same icon as isValid.
     */
    public void showAsInvalid(String translatedError) {
        markAsInvalid(translatedError);
    }
    
    public void clear() {
        // Setting the text fires the watcher's onTextChanged, so any error shown is cleared as
        // well.
        mEditText.setText("");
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
}
