/*
 * Drop-down control whose picker is a NumberPicker inside an AlertDialog, bounded by the min and
 * max values set on it. Confirming with the positive button stores the number, shows it in the
 * selection text and removes the error background. isValid marks a mandatory control with no
 * selection by giving the selection area an error background.
 */
package com.zalnovio.app.pages.ordering.controls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;

import com.zalnovio.app.R;
import com.zalnovio.app.Utils;

public class NumberPickerControl extends DropDownListAbstractControl {

    /**
     * Both bounds default to 0 and must be set before the first tap; NumberPicker rejects negative
     * bounds with an IllegalArgumentException.
     */
    private int maxValue;
    private int minValue;
    private int mSelectedNumber;

    public NumberPickerControl(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
    }

    public NumberPickerControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberPickerControl(Context context) {
        super(context);
    }
    
    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }
    
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }
    
    /**
     * The number also becomes the default selection text, so a later clear shows this number again
     * while marking the control as not selected.
     */
    public void setSelectedNumber(int selectedNumber) {
        mSelectedNumber = selectedNumber;
        mItemSelected = true;
        setDefaultSelectionText(String.valueOf(selectedNumber));
    }
    
    public int getSelectedNumber() {
        return mSelectedNumber;
    }
    
    @Override
    public boolean isValid() {
        boolean isValid = true;

        if (isMandatory() && !isItemSelected()) {
            isValid = false;

            markAsInvalid();
        }
        return isValid;
    } 
        
    private void markAsInvalid() {
        mSubOptionSelectionLayout.setBackgroundResource(R.drawable.field_error_bg_thick);
    }
    
    @Override
    public void showAsInvalid(String translatedError) {
        markAsInvalid();
    }

    @Override
    protected View.OnClickListener getOnClickListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final NumberPicker numberPicker = new NumberPicker(getContext());
                numberPicker.setMinValue(minValue);
                numberPicker.setMaxValue(maxValue);
                numberPicker.setWrapSelectorWheel(false);

                // Without a prior selection the picker starts at minValue; with wrapping off, a
                // stored number outside the bounds is clamped by NumberPicker.
                if (mItemSelected) {
                    numberPicker.setValue(mSelectedNumber);
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(mCaption);
                builder.setView(numberPicker);
                AlertDialog alertDialog = builder.create();
                // Only a positive button is added, so closing the dialog any other way leaves the
                // previous selection unchanged.
                String okText = Utils.Strings.getTranslatedText(LMS_BUTTON_OK, mOverrideTranslation, null);
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        mSelectedNumber = numberPicker.getValue();
                        mSelectionTextView.setText(String.valueOf(mSelectedNumber));
                        mSelectionTextView.setError(null);
                        mItemSelected = true;
                        // Resource 0 removes the background entirely, which takes away the error
                        // background set by markAsInvalid.
                        mSubOptionSelectionLayout.setBackgroundResource(0);
                    }
                });
                alertDialog.show();
            }
        };
    }
}
