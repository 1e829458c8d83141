/*
 * Collects a customer's delivery details before the card step. onCreateView picks an LTR or RTL
 * layout, then wires six mandatory input controls and one optional one to the controller's
 * PersonalDetails; each control is also kept in a list. The footer acts as the next button: it
 * validates every listed control, saves, and opens the credit card fragment. If any control is
 * invalid, it shows an error toast instead. The location icon fills the address, city and state
 * fields from the current address. Details are also saved on pause and on detach, and the footer
 * is hidden while the root view is shorter than its earlier height.
 */
package com.zalnovio.app.pages.ordering;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnovio.app.Location.ILocation;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.ConduitFragment;
import com.zalnovio.app.pages.ordering.controls.IControl;
import com.zalnovio.app.pages.ordering.controls.InputTextControl;
import com.zalnovio.app.pages.ordering.data.PersonalDetails;

import java.util.ArrayList;

import org.json.JSONObject;

public class OrderingDeliveryDetailsFragment extends ConduitFragment {
	/**
	 * Prefix and suffix keys are combined into the header by setHeaderText.
	 */
	private final static String LMS_STEP_ONE_PREFIX = "{$OrderingStepOne}";
	private final static String LMS_STEP_ONE_SUFFIX = "{$OrderingDeliveryDetails}";

	private final static String LMS_FULL_NAME = "{$OrderingFullName}";
	private final static String LMS_PHONE_NUMBER = "{$OrderingPhoneNumber}";
	private final static String LMS_EMAIL = "{$OrderingEmail}";
	private final static String LMS_ADDRESS_LINE_1 = "{$OrderingAddressLine1}";
	private final static String LMS_ADDRESS_LINE_2 = "{$OrderingAddressLine2}";
	private final static String LMS_CITY = "{$OrderingCity}";
	private final static String LMS_STATE = "{$OrderingState}";
	private final static String LMS_DELIVERY_ADDRESS = "{$OrderingDeliveryAddress}";
	private final static String LMS_INVALID_FIELDS = "{$OrderingInvalidFieldsError}";
	
	/**
	 * Each control built by buildInputTextControl is appended here, and validateFields checks the
	 * whole list.
	 */
	private ArrayList<InputTextControl> mInputTextControls = new ArrayList<InputTextControl>();
	
	private final IOrderingController mController;
	private ImageView mLocationView;
	private View mDeliveryAddressLayout;
	private TextView mTitlePrefixView;
	private TextView mTitleSuffixView;
	private OrderingFooterLayout mFooterLayout;
	private ScrollView mScrollView;
	private PersonalDetails mPersonalDetails;
	
	public OrderingDeliveryDetailsFragment(IOrderingController controller)
	{		
		mController = controller;		
	}
	
	protected JSONObject getFeedOverrideTranslation() {
		return mController.getActiveFeed().getCustomTranslation();		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = null;
		
		// The RTL flag chooses a mirrored layout, places the mandatory asterisk, and is passed to
		// each control's createControl.
		boolean isRtl = Injector.getInstance().inject(IAppData.class).isRtl();
		if (isRtl)
		{
			root = inflater.inflate(R.layout.ordering_delivery_details_rtl, container, false);
		}
		else
		{
			root = inflater.inflate(R.layout.ordering_delivery_details, container, false);
		}
		
		// The listener reads mFooterLayout only when a layout change happens, and by then it has
		// been assigned further down.
		addOnSizeChangeListener(root);
		
		// The details object must exist before any control is built, because each control is
		// attached to it right after creation.
		mPersonalDetails = mController.getPersonalDetails(getActivity());
		
		mScrollView = (ScrollView) root.findViewById(R.id.scroll_view);
		mTitlePrefixView = (TextView) root.findViewById(R.id.title_prefix);
		mTitleSuffixView = (TextView) root.findViewById(R.id.title_suffix);		
		setHeaderText(isRtl);
			
		//full name
		TextView fullNameTitle = (TextView)root.findViewById(R.id.full_name_title);
		// The caption for the control is the same translated text shown in the title, including
		// its asterisk.
		String fullNameTitleStr = setMandatoryText(isRtl, fullNameTitle, LMS_FULL_NAME);
		InputTextControl fullNameEditText = buildInputTextControl(true, fullNameTitleStr, inflater, isRtl, root, R.id.full_name_control);
		mPersonalDetails.setFullNameControl(fullNameEditText);		
		
		//phone
		TextView phoneNumberTitle = (TextView)root.findViewById(R.id.phone_number_title);
		String phoneNumberTitleStr = setMandatoryText(isRtl, phoneNumberTitle, LMS_PHONE_NUMBER);
		InputTextControl phoneNumberEditText = buildInputTextControl(true, phoneNumberTitleStr, inflater, isRtl, root, R.id.phone_number_control, IControl.SubType.PHONE);				
		mPersonalDetails.setPhoneNumberControl(phoneNumberEditText);
		
		//email
		TextView emailTitle = (TextView)root.findViewById(R.id.email_title);
		String emailTitleStr = setMandatoryText(isRtl, emailTitle, LMS_EMAIL);
		InputTextControl emailEditText = buildInputTextControl(true, emailTitleStr, inflater, isRtl, root, R.id.email_control, IControl.SubType.EMAIL);
		mPersonalDetails.setEmailControl(emailEditText);
		
		TextView deliveryAddressTitle = (TextView)root.findViewById(R.id.delivery_address);
		Utils.Strings.setTranslatedString(deliveryAddressTitle, LMS_DELIVERY_ADDRESS, getFeedOverrideTranslation());
		
		mLocationView = (ImageView)root.findViewById(R.id.location);
		mDeliveryAddressLayout = root.findViewById(R.id.delivery_address_title_layout);
		
		//address line 1
		TextView address1Title = (TextView)root.findViewById(R.id.address_1_title);
		String address1TitleStr = setMandatoryText(isRtl, address1Title, LMS_ADDRESS_LINE_1);
		InputTextControl address1EditText = buildInputTextControl(true, address1TitleStr, inflater, isRtl, root, R.id.address_1_control);
		mPersonalDetails.setAddress1Control(address1EditText);
		
		//address line 2
		TextView address2Title = (TextView)root.findViewById(R.id.address_2_title);
		String address2TitleStr = setText(address2Title, LMS_ADDRESS_LINE_2);
		InputTextControl address2EditText = buildInputTextControl(false, address2TitleStr, inflater, isRtl, root, R.id.address_2_control);
		mPersonalDetails.setAddress2Control(address2EditText);


		TextView cityTitle = (TextView)root.findViewById(R.id.city_title);
		String cityTitleStr = setMandatoryText(isRtl, cityTitle, LMS_CITY);
		InputTextControl cityEditText = buildInputTextControl(true, cityTitleStr, inflater, isRtl, root, R.id.city_control);
		mPersonalDetails.setCityControl(cityEditText);
		
		TextView stateTitle = (TextView)root.findViewById(R.id.state_title);
		String stateTitleStr = setMandatoryText(isRtl, stateTitle, LMS_STATE);
		InputTextControl stateEditText = buildInputTextControl(true, stateTitleStr, inflater, isRtl, root, R.id.state_control);
		mPersonalDetails.setStateControl(stateEditText);
		
		mFooterLayout = (OrderingFooterLayout)root.findViewById(R.id.ordering_footer_layout);
		// The footer is given the current order, and its fragment type marks this as the
		// delivery-details step.
		mFooterLayout.setOrder(mController.getOrder(getActivity()));
		mFooterLayout.setFragmentType(IOrderingController.FragmentType.DELIVERY_DETAILS);
		
		// The three controls are captured by the location listener so it can write into their edit
		// texts.
		setLocationListener(address1EditText, cityEditText, stateEditText);
		setHelpListener();
		setNextButtonListener();
		
		LayoutApplier.getInstance().applyColors(root);
		return root;
	}
	
	@Override
	public void onPause() {
		super.onPause();		
		// Saving on pause keeps typed values even if the user leaves without pressing next.
		persistDetails();			
	}
	
	@Override
	public void onDetach() {
		super.onDetach();		
		persistDetails();			
	}
	
	private void persistDetails() {
		// This is null until onCreateView has run, and then nothing is saved.
		if (mPersonalDetails != null){
			mPersonalDetails.loadDeliveryDetailsDataFromControls();
			mController.savePersonalDetails(getActivity());
		}
	}
	
	private InputTextControl buildInputTextControl(boolean isMandatory, String title, LayoutInflater inflater, boolean isRtl, View root, int viewId){
		// Controls with no special input kind use the DEFAULT subtype.
		return buildInputTextControl(isMandatory, title, inflater, isRtl, root, viewId, IControl.SubType.DEFAULT);
	}
	
	private InputTextControl buildInputTextControl(boolean isMandatory, String title, LayoutInflater inflater, boolean isRtl, View root, int viewId, IControl.SubType subType){
		// The control must already exist in the inflated layout under viewId. All settings are
		// applied before createControl is called with the inflater and direction.
		InputTextControl editText = (InputTextControl)root.findViewById(viewId);
		editText.setSubType(subType);
		editText.setMandatory(isMandatory);
		editText.setCaption(title);
		editText.setOverrideTranslation(getFeedOverrideTranslation());
		editText.createControl(inflater, isRtl);
		mInputTextControls.add(editText);
		return editText;
	}	
			
	private void setNextButtonListener()
	{
		mFooterLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				validateFields();				
			}
		});
	}
	
	private void validateFields() {
		// The loop never stops early, so isValid is called on every control even after one fails.
		boolean isValidFields = true;
		
		for (InputTextControl editText : mInputTextControls)
		{
			if (!editText.isValid()) {
				isValidFields = false;
			}
		}
		
		if (isValidFields) 
		{
			// On success, control values are loaded into the details and saved. Then the keyboard
			// is hidden, usage is sent, and the credit card step opens.
			mPersonalDetails.loadDeliveryDetailsDataFromControls();
			mController.savePersonalDetails(getActivity());
			
			hideKeyBoard();	
			
			mFooterLayout.sendUsage();
			mController.openNextFragment(getActivity(), IOrderingController.FragmentType.CREDIT_CARD_INFORMATION);
		}
		else 
		{
			// On failure, the user stays here, and a top toast shows the translated invalid-fields
			// message.
			showToast(LMS_INVALID_FIELDS, R.drawable.ic_error);
		}
	}
	
	private void setLocationListener(final InputTextControl address1EditView, final InputTextControl cityEditView, final InputTextControl stateEditView)
	{
		mLocationView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A null address leaves the fields untouched. Otherwise the address, city and
				// state overwrite whatever was typed.
				ILocation.IAddressWrapper address = Injector.getInstance().inject(ILocation.class).getCurrentAddress();
				if (address != null)
				{
					Utils.Strings.setTextToTextView(address.getAddress(), address1EditView.getEditText());
					Utils.Strings.setTextToTextView(address.getCity(), cityEditView.getEditText());
					Utils.Strings.setTextToTextView(address.getState(), stateEditView.getEditText());					
				}
				
			}
		});
	}
	
	private void setHelpListener() {		
		mDeliveryAddressLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mController.displayDeliveryAreasDialog(getActivity(), true);
			}
		});
	}
	
	private void addOnSizeChangeListener(View root) {
		root.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			// Holds the largest bottom seen just before a shrink; it stays -1 until the first
			// shrink.
			public int mOldBottom = -1;
			
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				
				// Example: the bottom drops from 1800 to 1000, so mOldBottom becomes 1800 and the
				// footer hides. If it grows back to exactly 1800, the footer shows again. Growing
				// only to 1400 leaves it hidden.
				if (bottom < oldBottom) {
					if (mOldBottom < oldBottom) {
						mOldBottom = oldBottom;
					}
					mFooterLayout.setVisibility(View.GONE);
				}
				else if (bottom > oldBottom) {
					if (bottom == mOldBottom) {
						mFooterLayout.setVisibility(View.VISIBLE);
					}
				}				
			}
		});
	}

	/**
	 * Fill the 'title_prefix' with the 'Step One' text and the 'title_suffix' with the
	 * 'Delivery Details' text, separated by a space placed according to the text direction.
	 * @param isRtl whether the layout is right-to-left
	 */
	private void setHeaderText(boolean isRtl){
		Utils.Strings.setTranslatedString(mTitlePrefixView, LMS_STEP_ONE_PREFIX, getFeedOverrideTranslation());
		//Place 'Delivery Details' text in the header. 
		String suffixText = Utils.Strings.getTranslatedText(LMS_STEP_ONE_SUFFIX, getFeedOverrideTranslation(), null);		
		// A blank suffix leaves the suffix view as it was. In LTR, a suffix such as "Delivery
		// Details" becomes " Delivery Details"; in RTL it becomes "Delivery Details ".
		if (!Utils.Strings.isBlankString(suffixText)) {
			//add a space before or after the narrative text depending on the RTL/LTR
			if (isRtl) {			
				suffixText = suffixText + " ";
				
			}else {
				suffixText = " " + suffixText;			
			}
			
			mTitleSuffixView.setText(suffixText);
		}
	}
	
	private String setMandatoryText(boolean isRtl, TextView textView, String id) {
		// Example: a translated "City" becomes "City *" in LTR and "* City" in RTL. Blank text is
		// returned unchanged and the view is not touched.
		String text = Utils.Strings.getTranslatedText(id, getFeedOverrideTranslation(), null);
		if (!Utils.Strings.isBlankString(text))
		{
			if (isRtl) {
				text = "* " + text;
			} else {
				text = text + " *";
			}
			
			textView.setText(text);
		}
		return text;
	}
	
	private String setText(TextView textView, String id) {
		// Same as setMandatoryText but with no asterisk; the returned text serves as the control's
		// caption.
		String text = Utils.Strings.getTranslatedText(id, getFeedOverrideTranslation(), null);
		if (!Utils.Strings.isBlankString(text))
		{			
			textView.setText(text);
		}
		return text;
	}
	
	private void showToast(String stringId, int iconId) {
		// The toast uses a custom inflated view instead of Toast.makeText, so it can carry an
		// icon.
		Toast toast = new Toast(getActivity());

		// Inflate a custom layout for toast
		TextView text = (TextView) getActivity().getLayoutInflater().inflate(R.layout.custom_toast_with_image, null);

		String toastText = Utils.Strings.getTranslatedText(stringId, getFeedOverrideTranslation(), null);
		// When the key has no translation, the raw key itself is shown as the message.
		if (Utils.Strings.isBlankString(toastText)) {
			toastText = stringId;
		}

		// Set error message to text view
		text.setText(toastText);
		// Set error icon
		text.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);

		// Set custom view to the toast
		toast.setView(text);
		// Position it at the top
		toast.setGravity(Gravity.TOP, 0, 0);
		// And display it
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
	
	private void hideKeyBoard() {
		InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Before Honeycomb, the token comes from the window's focused view. Later versions act
		// only while the keyboard accepts text, using the activity's focused view if there is one.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			keyboard.hideSoftInputFromWindow(getActivity().getWindow().getCurrentFocus().getWindowToken(), 0); 			
		} 
		else {
			if (keyboard.isAcceptingText()) {
				View focusedView = null;
				if (focusedView == null)
				{
					focusedView = getActivity().getCurrentFocus();
				}
				if (focusedView != null) {
					keyboard.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);				
				}
			} 
		}		
	}
	
}
