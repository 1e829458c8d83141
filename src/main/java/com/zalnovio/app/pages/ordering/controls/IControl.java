package com.zalnovio.app.pages.ordering.controls;

import android.view.LayoutInflater;

import org.json.JSONObject;

/**
 * A field of the ordering forms: configured, inflated into itself, then validated and marked when invalid
 */
public interface IControl {

	public void setSubType(SubType subType);

	public void setMandatory(boolean mandatory);

	public void setCaption(String caption);

	public void setOverrideTranslation(JSONObject overrideTranslation);

	public void createControl(LayoutInflater inflater, boolean isRtl);

	public boolean isValid();

	public void showAsInvalid(String translatedError);

	/** What the field takes: its keyboard and, for an email, its layout */
	public enum SubType {
		DEFAULT,
		PHONE,
		EMAIL,
		NUMBER,
		CREDIT_CARD,
		CVV
	}
}
