/*
 * Keeps a customer's delivery details and the card owner's name, linking each value to the input
 * control that edits it. The string and int fields serialize, but the control references are
 * transient, so after deserialization the values remain and the controls must be set again. Each
 * setXxxControl stores its control and writes the saved value into it, and the load methods read
 * the values back from the controls.
 */
package com.zalnovio.app.pages.ordering.data;

import android.widget.EditText;

import com.zalnovio.app.Utils;
import com.zalnovio.app.pages.ordering.controls.InputTextControl;
import com.zalnovio.app.pages.ordering.controls.NumberPickerControl;
import com.zalnovio.app.pages.ordering.controls.SingleSelectionControl;

import java.io.Serializable;

public class PersonalDetails implements Serializable {
    private String mFullName;
    private transient InputTextControl mFullNameControl;
    private String mPhoneNumber;
    private transient InputTextControl mPhoneNumberControl;
    private String mEmail;
    private transient InputTextControl mEmailControl;
    private String mAddress1;
    private transient InputTextControl mAddress1Control;
    private String mAddress2;
    private transient InputTextControl mAddress2Control;
    private String mCity;
    private transient InputTextControl mCityControl;
    private String mState;
    private transient InputTextControl mStateControl;
    private String mCreditCardOwnerFullName;
    private transient InputTextControl mCreditCardOwnerFullNameControl;
    /**
     * -1 means no month or year has been set; the number picker overload skips values below 0.
     */
    private int mExpirationMonth = -1;
    private int mExpirationYear = -1;
	private transient SingleSelectionControl mCreditCardTypeControl;
	
	/**
	 * Blank values are skipped, so the control's current text stays instead of being cleared.
	 */
	private void setValueToControl(InputTextControl inputControl, String value) {
		EditText editText = inputControl.getEditText();
		if (!Utils.Strings.isBlankString(value)) {
			editText.setText(value);
		}
	}
	
	/**
	 * Only values of 0 or more reach the picker, which keeps the -1 marker from being set as a
	 * number.
	 */
	private void setValueToControl(NumberPickerControl pickerControl, int value) {
		if (value > -1) {
			pickerControl.setSelectedNumber(value);
		}
	}
	
	/**
	 * Blank values are skipped. A non-blank value only changes the list if it matches an item,
	 * following SingleSelectionControl.setSelectedValue.
	 */
	private void setValueToControl(SingleSelectionControl listControl, String value) {
		if (!Utils.Strings.isBlankString(value)) {
			listControl.setSelectedValue(value);
		}
	}
	
	public void setFullNameControl(InputTextControl fullNameControl) {
		this.mFullNameControl = fullNameControl;
		setValueToControl(mFullNameControl, mFullName);
	}
	
	public void setPhoneNumberControl(InputTextControl phoneNumberControl) {
		this.mPhoneNumberControl = phoneNumberControl;
		setValueToControl(mPhoneNumberControl, mPhoneNumber);
	}
	
	public void setEmailControl(InputTextControl emailControl) {
		this.mEmailControl = emailControl;
		setValueToControl(mEmailControl, mEmail);
	}
	
	public void setAddress1Control(InputTextControl address1Control) {
		this.mAddress1Control = address1Control;
		setValueToControl(mAddress1Control, mAddress1);
	}
	
	public void setAddress2Control(InputTextControl address2Control) {
		this.mAddress2Control = address2Control;
		setValueToControl(mAddress2Control, mAddress2);
	}
	
	public void setCityControl(InputTextControl cityControl) {
		this.mCityControl = cityControl;
		setValueToControl(mCityControl, mCity);
	}
	
	public void setStateControl(InputTextControl stateControl) {
		this.mStateControl = stateControl;
		setValueToControl(mStateControl, mState);
	}
	public void setCreditCardOwnerFullNameControl(InputTextControl creditCardOwnerFullNameControl) {
		this.mCreditCardOwnerFullNameControl = creditCardOwnerFullNameControl;
		// A blank owner name is first filled from the full name, so the card form starts with the
		// delivery name. For example, with mFullName set and no owner name saved, both controls
		// show the same text, and the copy stays in the field.
		if (Utils.Strings.isBlankString(mCreditCardOwnerFullName)) {
			mCreditCardOwnerFullName = mFullName;
		}
		setValueToControl(mCreditCardOwnerFullNameControl, mCreditCardOwnerFullName);
	}

	
	public InputTextControl getCreditCardOwnerFullNameControl() {
		return mCreditCardOwnerFullNameControl;
	}
	
	public InputTextControl getFullNameControl() {
		return mFullNameControl;
	}
	
	public InputTextControl getPhoneNumberControl() {
		return mPhoneNumberControl;
	}
	
	public InputTextControl getEmailControl() {
		return mEmailControl;
	}
	
	public InputTextControl getAddress1Control() {
		return mAddress1Control;
	}

	public InputTextControl getAddress2Control() {
		return mAddress2Control;
	}
	
	public InputTextControl getCityControl() {
		return mCityControl;
	}

	public InputTextControl getStateControl() {
		return mStateControl;
	}

	/**
	 * Reads all seven delivery controls, so each of their setters must have run since the last
	 * deserialization; a control left null throws NullPointerException.
	 */
	public void loadDeliveryDetailsDataFromControls() {
		mFullName = mFullNameControl.getSelectedText();
		mPhoneNumber = mPhoneNumberControl.getSelectedText();
		mEmail = mEmailControl.getSelectedText();
		mAddress1 = mAddress1Control.getSelectedText();
		mAddress2 = mAddress2Control.getSelectedText();
		mCity = mCityControl.getSelectedText();
		mState = mStateControl.getSelectedText();
	}
	
	/**
	 * Only the owner name is read back, and this needs setCreditCardOwnerFullNameControl to have
	 * run first.
	 */
	public void loadCreditCardDataFromControls() {
		mCreditCardOwnerFullName = mCreditCardOwnerFullNameControl.getSelectedText();
	}
}
