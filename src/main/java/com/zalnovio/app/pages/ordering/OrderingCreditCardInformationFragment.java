/*
 * Collects credit-card details for an ordering flow and turns them into a placed order.
 * onCreateView fills the form from translated captions and registers each input control. The
 * footer click validates every control, then asks StripeWrapper for a payment token using the
 * active feed's publishable key. Each token callback either reports a field-specific error or
 * passes the token to submitPayment, which posts the order to a checkout service. On the service
 * result the controller opens the success or failure fragment. A progress dialog spans the time
 * from the token request until one of these outcomes dismisses it.
 */
package com.zalnovio.app.pages.ordering;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnovio.app.ParseUtils;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.core.services.CallBack;
import com.zalnovio.app.core.services.IServices;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.data.initialization.AppEngine;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.ConduitFragment;
import com.zalnovio.app.pages.ordering.controls.IControl;
import com.zalnovio.app.pages.ordering.controls.InputTextControl;
import com.zalnovio.app.pages.ordering.controls.NumberPickerControl;
import com.zalnovio.app.pages.ordering.data.IOrderingPageData;
import com.zalnovio.app.pages.ordering.data.Order;
import com.zalnovio.app.pages.ordering.data.PersonalDetails;
import com.zalnovio.app.payment.stripe.IPaymentCallback;
import com.zalnovio.app.payment.stripe.StripeWrapper;
import com.zalnovio.app.payment.stripe.data.CreditCardDetails;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderingCreditCardInformationFragment extends ConduitFragment{

	/**
	 * Placeholder texts that the expiration pickers show before the user picks a number.
	 */
	public static final String 		MONTHS_DEFAULT_SELECTION_TEXT 	= "MM";
    public static final String 		YEARS_DEFAULT_SELECTION_TEXT 	= "YY";
	/**
	 * Service key passed to IServices.executeService to reach the checkout endpoint.
	 */
	private static final String 	ORDERING_CHECKOUT_BUYNOW_POST 	= "ORDERING_CHECKOUT_BUYNOW";
	private static final String 	GLOBAL_APP_ID_KEY 				= "globalAppId";

	/**
	 * Translation codes looked up through Utils.Strings.getTranslatedText, with the active feed's
	 * custom translation taking part in every lookup.
	 */
	private static final String 	LMS_STEP_TWO_PREFIX 			= "{$OrderingStepTwo}";
	private static final String 	LMS_STEP_TWO_SUFFIX 			= "{$OrderingCreditCardInformation}";
	private static final String 	LMS_CREDIT_CARD_FULL_NAME 		= "{$OrderingCreditCardOwnerFullName}";
	private static final String 	LMS_CREDIT_CARD_NUMBER 			= "{$OrderingCreditCardNumber}";
	private static final String 	LMS_CREDIT_CARD_CVV 			= "{$OrderingCreditCardCVV}";
	private static final String 	LMS_CREDIT_CARD_EXPIRATION		= "{$OrderingCreditCardExpiration}";
	private static final String 	LMS_MONTH 						= "{$OrderingMonth}";
	private static final String		LMS_YEAR 						= "{$OrderingYear}";
	private static final String 	LMS_STRIPE_PRIVACY_POLICY 		= "{$OrderingStripePrivacyPolicy}";
	private static final String 	LMS_INVALID_FIELDS  			= "{$OrderingInvalidFieldsError}";
	private static final String 	LMS_PLEASE_WAIT 				= "{$OrderingPleaseWait}";
	private static final String 	LMS_STRIPE_INVALID_EXPIRATION_MONTH = "{$OrderingStripeInvalidExpirationMonth}";
	private static final String 	LMS_STRIPE_INVALID_EXPIRATION_YEAR 	= "{$OrderingStripeInvalidExpirationYear}";
	private static final String 	LMS_STRIPE_INVALID_CARD_DETAILS 	= "{$OrderingStripeInvalidCardDetails}";
	private static final String 	LMS_STRIPE_INVALID_EXPIRATION_DATE  = "{$OrderingStripeInvalidExpirationDate}";
	private static final String 	LMS_STRIPE_INVALID_CARD_NUMBER 		= "{$OrderingStripeInvalidCardNumber}";
	private static final String 	LMS_STRIPE_INVALID_CVV 				= "{$OrderingStripeInvalidCVV}";
	
	private final IOrderingController 			mController;
	private TextView 							mTitlePrefixView;
	private TextView 							mTitleSuffixView;
	/**
	 * Every control built by buildControl lands here, including the two number pickers, and
	 * validateFields walks this list.
	 */
	private ArrayList<IControl> 				mInputTextControls 	= new ArrayList<IControl>();
	/**
	 * Shared with the controller: it holds the personal-detail controls read in submitPayment and
	 * receives the card-owner control built here.
	 */
	private PersonalDetails 					mPersonalDetails;
	private InputTextControl 					mCreditCardNumberControl;
	private InputTextControl 					mCVVControl;
    private NumberPickerControl					mExpirationMonthsControl;
    private NumberPickerControl					mExpirationYearsControl;
	private WebView 							mPrivacyPolicyWebView;
	/**
	 * Null whenever no dialog is showing, because dismissProgressDialog clears it after
	 * dismissing.
	 */
	private ProgressDialog 						mProgressDialog 	= null;
	/**
	 * Hidden and shown by the layout-change listener so it stays out of the way while the form
	 * area shrinks.
	 */
	private View 								mBottomLayout;
	private OrderingFooterLayout 				mFooterLayout;
	
	public OrderingCreditCardInformationFragment(
			final IOrderingController 	controller) {
		this.mController = controller;
	}

	/**
	 * Per-feed translation overrides, passed to each text lookup so a feed can replace the default
	 * wording.
	 */
	protected JSONObject getFeedOverrideTranslation()
	{
		return mController.getActiveFeed().getCustomTranslation();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		final IAppData appData = Injector.getInstance().inject(IAppData.class);
		boolean isRtl = appData.isRtl();
		// The layout variant is chosen by the app-wide RTL flag, and the same flag later decides
		// asterisk placement and title spacing.
		final View layout = inflater.inflate(isRtl ? R.layout.ordering_credit_card_information_rtl : R.layout.ordering_credit_card_information, container, false);
		addOnSizeChangeListener(layout);
		this.mTitlePrefixView = (TextView)layout.findViewById(R.id.title_prefix);
		this.mTitleSuffixView = (TextView)layout.findViewById(R.id.title_suffix);
		
		// Must run after both title views are looked up, since setHeaderText writes into them.
		setHeaderText(isRtl);
		
		mPersonalDetails = mController.getPersonalDetails(getActivity());
		
		TextView textView = (TextView)layout.findViewById(R.id.credit_card_owner_full_name_title);
		// The returned caption is the bare translated text; only the label gets the asterisk.
		String creditCardOwnerFullNameText = setMandatoryText(isRtl, textView, LMS_CREDIT_CARD_FULL_NAME);
		InputTextControl creditCardOwnerFullNameControl = (InputTextControl)buildControl(true, creditCardOwnerFullNameText, inflater, isRtl, layout, R.id.credit_card_owner_full_name_control);
		// Handing the control to PersonalDetails lets onPause and submitPayment read the owner
		// name back from it.
		mPersonalDetails.setCreditCardOwnerFullNameControl(creditCardOwnerFullNameControl);
		
		textView = (TextView)layout.findViewById(R.id.credit_card_number_title);
		String creditCardNumberText = setMandatoryText(isRtl, textView, LMS_CREDIT_CARD_NUMBER);
		mCreditCardNumberControl = (InputTextControl)buildControl(true, creditCardNumberText, inflater, isRtl, layout, R.id.credit_card_number_control, IControl.SubType.CREDIT_CARD);
		
		
		textView = (TextView)layout.findViewById(R.id.cvv_title);
		String cvvText = setMandatoryText(isRtl, textView, LMS_CREDIT_CARD_CVV);
		mCVVControl = (InputTextControl)buildControl(true, cvvText, inflater, isRtl, layout, R.id.cvv_control, IControl.SubType.CVV);
		// Centers the short CVV entry inside its field.
		mCVVControl.getEditText().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		
		textView = (TextView)layout.findViewById(R.id.credit_card_expiration_title);
		setMandatoryText(isRtl, textView, LMS_CREDIT_CARD_EXPIRATION);
		
		String monthText = Utils.Strings.getTranslatedText(LMS_MONTH, getFeedOverrideTranslation(), null);
		// Min and max must be set after buildControl, which already called createControl on this
		// picker.
		mExpirationMonthsControl = (NumberPickerControl)buildControl(true, monthText, inflater, isRtl, layout, R.id.credit_card_expiration_months_control);
		mExpirationMonthsControl.setDefaultSelectionText(MONTHS_DEFAULT_SELECTION_TEXT);
		mExpirationMonthsControl.setMinValue(1);
		mExpirationMonthsControl.setMaxValue(12);
		
		String yearText = Utils.Strings.getTranslatedText(LMS_YEAR, getFeedOverrideTranslation(), null);
		// Same setup as the month picker, with its own placeholder text and year bounds.
		mExpirationYearsControl = (NumberPickerControl)buildControl(true, yearText, inflater, isRtl, layout, R.id.credit_card_expiration_years_control);
		mExpirationYearsControl.setDefaultSelectionText(YEARS_DEFAULT_SELECTION_TEXT);
		mExpirationYearsControl.setMinValue(2015);
		mExpirationYearsControl.setMaxValue(2200);
		
		// The privacy-policy web view is only looked up and loaded when a non-blank translation
		// exists; otherwise mPrivacyPolicyWebView stays null.
		String privacyPolicyText = Utils.Strings.getTranslatedText(LMS_STRIPE_PRIVACY_POLICY, getFeedOverrideTranslation(), null);
		if (!Utils.Strings.isBlankString(privacyPolicyText)) {
			mPrivacyPolicyWebView = (WebView)layout.findViewById(R.id.privacy_policy_webview);
			mPrivacyPolicyWebView.setTag("clr_contTypeB_txt");
			String textSizeResourceId = this.getActivity().getString(R.dimen.text_size_0);
			Utils.UI.loadHtmlInWebView(getActivity(), mPrivacyPolicyWebView, privacyPolicyText, false, "body{text-align:center;}", null, null, null, textSizeResourceId, null);
		}
		
		mBottomLayout = layout.findViewById(R.id.bottom_layout);
		// The footer receives the current order and the fragment type, and it also serves as the
		// next button and sends the usage events.
		mFooterLayout = (OrderingFooterLayout)layout.findViewById(R.id.ordering_footer_layout);
		mFooterLayout.setOrder(mController.getOrder(getActivity()));
		mFooterLayout.setFragmentType(IOrderingController.FragmentType.CREDIT_CARD_INFORMATION);
		setNextButtonListener();
		
		// Applied last so colors reach every view created above, including the controls' inner
		// views.
		LayoutApplier.getInstance().applyColors(layout);
		return layout;
	}

	/**
	 * Shortcut for controls with no special subtype; it passes IControl.SubType.DEFAULT.
	 */
	private IControl buildControl(boolean isMandatory, String caption, LayoutInflater inflater, boolean isRtl, final View layout, final int controlId) {
		return buildControl(isMandatory, caption, inflater, isRtl, layout, controlId, IControl.SubType.DEFAULT);
	}
	
	/**
	 * Looks up an IControl already placed in the layout, sets subtype, mandatory flag, caption and
	 * feed overrides, and only then calls createControl, so the control is built from those
	 * settings. The control is also added to mInputTextControls for validation.
	 */
	private IControl buildControl(boolean isMandatory, String caption, LayoutInflater inflater, boolean isRtl, final View layout, final int controlId, IControl.SubType subType) {

		IControl control = (IControl) layout.findViewById(controlId);
		control.setSubType(subType);
		control.setMandatory(isMandatory);
		control.setCaption(caption);
		control.setOverrideTranslation(getFeedOverrideTranslation());
		control.createControl(inflater, isRtl);
		
		mInputTextControls.add(control);
		return control;
	}

	/**
	 * A click anywhere on the footer layout starts validation; the footer is the form's submit
	 * action.
	 */
	private void setNextButtonListener() {
		
		this.mFooterLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				validateFields();
			}
		});
	}

	/**
	 * Runs only when the footer is clicked. All controls must be valid before a token is
	 * requested; otherwise one generic invalid-fields toast is shown.
	 */
	private void validateFields() {
		boolean isValid = true;
		// The loop does not stop at the first failure, so isValid is called on every control.
		for (IControl control : mInputTextControls)
        	if (!control.isValid()) isValid = false;
		if (isValid) {
			hideKeyBoard();
			// The keyboard is hidden first so it does not cover the progress dialog that
			// generatePaymentToken opens.
			generatePaymentToken();
		} else {
			showToast(LMS_INVALID_FIELDS, R.drawable.ic_error);
		}
	}

	/**
	 * Reads the card fields, builds CreditCardDetails and requests a token with the feed's
	 * publishable key; any exception thrown on the way is only logged.
	 */
	private void generatePaymentToken() {
		try {			
			// The owner name comes from the control stored in PersonalDetails, while the number
			// and CVV are read from the raw EditText contents.
			String ownerFullName = mPersonalDetails.getCreditCardOwnerFullNameControl().getSelectedText();
			String cvv = mCVVControl.getEditText().getText().toString();
			String creditCardNumber = mCreditCardNumberControl.getEditText().getText().toString();
			int expirationMonth = mExpirationMonthsControl.getSelectedNumber();
			int expirationYear = mExpirationYearsControl.getSelectedNumber();
			
			CreditCardDetails creditCardDetails = new CreditCardDetails (creditCardNumber, expirationMonth, expirationYear, cvv, ownerFullName);
			
			IOrderingPageData.IOrderingFeedData activeFeed = mController.getActiveFeed();
			String publishableKey = activeFeed.getPublishableKey();
			// Shown before the request so it covers the whole token-and-submit sequence.
			startProgressDialog();
			// Each failure callback dismisses the dialog, records a usage event with status 2 and
			// its own code (0 card number, 1 month, 2 year, 3 date, 4 CVV, 5 card details, 6 token
			// error), and shows a toast.
			StripeWrapper.getTokenForCreditCard(creditCardDetails, publishableKey, new IPaymentCallback() {
				
				// Does not dismiss the dialog: it stays up through submitPayment, which dismisses
				// it on every outcome it reaches.
				@Override
				public void successGettingToken(final String token) 
				{
					submitPayment(token);
				}
				
				// Both progress hooks only log.
				@Override
				public void startGettingToken() {
					Utils.Log.w(this.getClass().getName(), "startGettingToken");
				}
				
				@Override
				public void finishGettingToken() {
					Utils.Log.w(this.getClass().getName(), "finishGettingToken");
				}
				
				// Card-level failures mark no single field and show the general
				// invalid-card-details message.
				@Override
				public void errorGettingToken(final String error) {
					Utils.Log.w(this.getClass().getName(), "errorGettingToken");
					dismissProgressDialog();
					sendPaymentCheckoutUsage(2, 6);
					showToast(LMS_STRIPE_INVALID_CARD_DETAILS, R.drawable.ic_error);
				}
				
				// Marks the number field with its own translated message and shows the generic
				// invalid-fields toast.
				@Override
				public void cardNumberInvalid() {
					Utils.Log.w(this.getClass().getName(), "cardNumberInvalid");
					dismissProgressDialog();
					String invalidCardNumber = getTranslatedText(LMS_STRIPE_INVALID_CARD_NUMBER);
					mCreditCardNumberControl.showAsInvalid(invalidCardNumber);
					sendPaymentCheckoutUsage(2, 0);
					showToast(LMS_INVALID_FIELDS, R.drawable.ic_error);
				}
				
				// Month, year and date errors pass null to showAsInvalid and carry their specific
				// message in the toast instead.
				@Override
				public void cardExpirationMonthInvalid() {
					dismissProgressDialog();
					Utils.Log.w(this.getClass().getName(), "cardExpirationMonthInvalid");
					mExpirationMonthsControl.showAsInvalid(null);
					sendPaymentCheckoutUsage(2, 1);
					showToast(LMS_STRIPE_INVALID_EXPIRATION_MONTH, R.drawable.ic_error);
				}
				
				@Override
				public void cardExpirationYearInvalid() {
					dismissProgressDialog();
					Utils.Log.w(this.getClass().getName(), "cardExpirationYearInvalid");
					mExpirationYearsControl.showAsInvalid(null);
					sendPaymentCheckoutUsage(2, 2);
					showToast(LMS_STRIPE_INVALID_EXPIRATION_YEAR, R.drawable.ic_error);
				}
				
				// A bad combined date marks both pickers invalid.
				@Override
				public void cardExpirationDateInvalid() {
					dismissProgressDialog();
					Utils.Log.w(this.getClass().getName(), "cardExpirationDateInvalid");
					mExpirationMonthsControl.showAsInvalid(null);
					mExpirationYearsControl.showAsInvalid(null);
					sendPaymentCheckoutUsage(2, 3);
					showToast(LMS_STRIPE_INVALID_EXPIRATION_DATE, R.drawable.ic_error);
				}
				
				@Override
				public void cardCVVInvalid() {
					Utils.Log.w(this.getClass().getName(), "cardCVVInvalid");
					dismissProgressDialog();
					String invalidCVV = getTranslatedText(LMS_STRIPE_INVALID_CVV);
					mCVVControl.showAsInvalid(invalidCVV);
					sendPaymentCheckoutUsage(2, 4);
					showToast(LMS_INVALID_FIELDS, R.drawable.ic_error);
				}
				
				// Handled like errorGettingToken apart from the usage code, 5 instead of 6.
				@Override
				public void cardDetailsAInvalid() {
					Utils.Log.w(this.getClass().getName(), "cardDetailsAInvalid");
					dismissProgressDialog();
					sendPaymentCheckoutUsage(2, 5);
					showToast(LMS_STRIPE_INVALID_CARD_DETAILS, R.drawable.ic_error);
				}
				
			});
				
		} catch (Exception e) {
			// No toast or dialog dismissal happens here; the failure is only logged.
			Utils.Log.e(this.getClass().getName(), "Failed to perform ordering payment", e);
		}
		
	}

	/**
	 * Shortcut for looking up a code with the feed overrides and a null third argument.
	 */
	private String getTranslatedText(String code) {
		return Utils.Strings.getTranslatedText(code, getFeedOverrideTranslation(), null);
	}

	/**
	 * Builds the order JSON with the token and posts it. The success path stores the returned
	 * order number and opens the success fragment; the failure path may store an error code and
	 * opens the failure fragment.
	 */
	private void submitPayment(final String token) {
		
		try {
			final Order order = mController.getOrder(getActivity());
			
			JSONObject jsonEntity = new JSONObject();
			// Items come from the Order, while the personal details are read live from the
			// controls held by PersonalDetails.
			JSONArray jsonArray = order.convertOrderToJSONArray();
			JSONObject personalDetailsJson = new JSONObject();
			// putOpt skips a null value, so a control returning null leaves that key out instead
			// of failing.
			personalDetailsJson.putOpt("fullName", mPersonalDetails.getFullNameControl().getSelectedText());
			personalDetailsJson.putOpt("phoneNumber", mPersonalDetails.getPhoneNumberControl().getSelectedText());
			personalDetailsJson.putOpt("email", mPersonalDetails.getEmailControl().getSelectedText());
			personalDetailsJson.putOpt("address1", mPersonalDetails.getAddress1Control().getSelectedText());
			personalDetailsJson.putOpt("address2", mPersonalDetails.getAddress2Control().getSelectedText());
			personalDetailsJson.putOpt("city", mPersonalDetails.getCityControl().getSelectedText());
			personalDetailsJson.putOpt("state", mPersonalDetails.getStateControl().getSelectedText());
			
			IOrderingPageData.IOrderingFeedData activeFeed = mController.getActiveFeed();
			// Body fields are grouped under "order", for example
			// {"order":{"menuItemId":...,"items":[...],"stripeToken":token,...}}.
			jsonEntity.putOpt("menuItemId", activeFeed.getCollectionId());
			jsonEntity.putOpt("items", jsonArray);
			jsonEntity.putOpt("totalPrice", order.getTotalPrice());
			jsonEntity.putOpt("personalDetails", personalDetailsJson);
			jsonEntity.putOpt("stripeToken", token);
			jsonEntity.putOpt("comments", order.getComments());
			jsonEntity.putOpt("tip", order.getTip());
			
			JSONObject params = new JSONObject();
			params.putOpt("order", jsonEntity);
			// The JSON body travels as a UTF-8 StringEntity under the "%entity" key, matching the
			// JSON content-type header added below.
			StringEntity entity = new StringEntity(params.toString(), HTTP.UTF_8);
			final HashMap<String, Object> postParams = new HashMap<String, Object>();
			postParams.put("%entity", entity);

			final HashMap<String, String> addHeaders = new HashMap<String, String>();
			addHeaders.put("Content-Type", "application/json");
			
			// The app id and the feed's payment-provider JSON travel as the service item separate
			// from the order body.
			final JSONObject itemJsonObject = new JSONObject();
			itemJsonObject.put(GLOBAL_APP_ID_KEY, AppEngine.getInstance().getAppId());
			itemJsonObject.put("provider", activeFeed.getPaymentProviderJson());
			
			// FORCE_NETWORK is passed as the execution type for this checkout call.
			Injector.getInstance().inject(IServices.class).executeService(ORDERING_CHECKOUT_BUYNOW_POST, itemJsonObject, new CallBack<JSONObject>(){
				@Override
				public void success(JSONObject jsonResponse) 
				{
					// The number is read from the response's "data" object;
					// ParseUtils.getStringValueNotNull is the call used so the value is not null.
					String orderNumber = ParseUtils.getStringValueNotNull(jsonResponse.optJSONObject("data"), "orderNumber");
					order.setOrderNumber(orderNumber);
					// The order number is stored before clear() is called, and the success
					// fragment is opened after both.
					order.clear();
					dismissProgressDialog();
					// Status 1 with code -1 marks a successful checkout with no provider error.
					sendPaymentCheckoutUsage(1, -1);
					mController.openNextFragment(getActivity(), IOrderingController.FragmentType.SUCCESS);
				}
	
				// Dismisses the dialog, tries to pull an errorCode from the error message, records
				// status 2 with code -1 and opens the failure fragment.
				@Override
				public void fail(String errMessage) 
				{
					Utils.Log.e(this.getClass().getName(), "Failed to submit payment. " + errMessage );
					dismissProgressDialog();
					// Only a non-blank message is parsed; text that is not JSON leaves the order's
					// error code unset because the JSONException is swallowed.
					if (!Utils.Strings.isBlankString(errMessage)){
						try {
							final JSONObject errMessageJsonObject = new JSONObject(errMessage);
							String errorCode = ParseUtils.getStringValueNotNull(errMessageJsonObject, "errorCode");
							order.setErrorCode(errorCode);
						} catch (JSONException e) { }
					}
					sendPaymentCheckoutUsage(2, -1);
					mController.openNextFragment(getActivity(), IOrderingController.FragmentType.FAILURE);
				}			
			},postParams, IServices.ExecType.FORCE_NETWORK, null, addHeaders, 30 * 1000);

			
		} catch (Exception e) {
			// Reached when building the request fails; the dialog is dismissed but no fragment is
			// opened.
			Utils.Log.e(this.getClass().getName(), "Failed to submit payment. ", e );
			dismissProgressDialog();
		}
	}

	/**
	 * Replaces the mProgressDialog reference with a fresh dialog each time it is called.
	 */
	private void startProgressDialog() {
		this.mProgressDialog = new ProgressDialog(this.getActivity());
		String translatedText = Utils.Strings.getTranslatedText(LMS_PLEASE_WAIT, this.getFeedOverrideTranslation(), null);
		this.mProgressDialog.setMessage(translatedText);
		// Cancelable, so the user can close it with back while the request continues.
		this.mProgressDialog.setCancelable(true);
		this.mProgressDialog.show();
		
	}

	/**
	 * The null check makes repeated calls harmless, since several callbacks may each try to
	 * dismiss.
	 */
	private void dismissProgressDialog() {
		if (this.mProgressDialog != null) {
			this.mProgressDialog.dismiss();
			this.mProgressDialog = null;
		}
	}

	/**
	 * The prefix always goes through setTranslatedString, and the suffix is set only when its
	 * translation is not blank.
	 */
	private void setHeaderText(boolean isRtl) {
		//set the title
		Utils.Strings.setTranslatedString(this.mTitlePrefixView, LMS_STEP_TWO_PREFIX, this.getFeedOverrideTranslation());
		String suffix = Utils.Strings.getTranslatedText(LMS_STEP_TWO_SUFFIX, this.getFeedOverrideTranslation(), null);
		// The space is added on the side that touches the prefix: RTL "text " and LTR " text".
		if (!Utils.Strings.isBlankString(suffix)) {
		
			if (isRtl) {
				suffix += " ";
			}
			else {
				suffix = " " + suffix;
			}
			this.mTitleSuffixView.setText(suffix);
		}
	}

	/**
	 * Shows the translated label with an asterisk, for example "* Name" in RTL and "Name *"
	 * otherwise, and returns the plain text for use as a control caption. A blank translation
	 * leaves the label unchanged and returns that blank text.
	 */
	private String setMandatoryText(boolean isRtl, TextView control, String key) {
		String text = Utils.Strings.getTranslatedText(key, getFeedOverrideTranslation(), null);
		if (!Utils.Strings.isBlankString(text)) {
			if (isRtl) 
				control.setText("* " + text);
			else 
				control.setText(text + " *");
		}
		return text;
	}

	/**
	 * Shows a short toast at the top of the screen built from a custom layout, with a translated
	 * message and an icon.
	 */
	private void showToast(String lmsCode, int iconId) {
        Toast toast = new Toast(getActivity());
        TextView view = (TextView) getActivity().getLayoutInflater().inflate(R.layout.custom_toast_with_image, null);
        String translatedText = Utils.Strings.getTranslatedText(lmsCode, getFeedOverrideTranslation(), null);
        view.setText(translatedText);
        // The icon goes in the left compound-drawable slot, with the other three slots empty.
        view.setCompoundDrawablesWithIntrinsicBounds( iconId, 0, 0, 0);
        toast.setView(view);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
	}
	
	/**
	 * The listener is attached to the fragment's root layout, so its height changes drive the
	 * visibility of mBottomLayout.
	 */
	private void addOnSizeChangeListener(View layout) {
		layout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			  
			  // Largest bottom edge seen just before a shrink, or -1 before any shrink.
			  public int mOldBottom = -1;
			  
			  @Override
			  public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				  
				 // Hide the bottom layout while the layout shrinks (keyboard shown) and restore it once it regains its full height
				 if (bottom < oldBottom) {
					// For example, a shrink from bottom 1800 to 1000 records 1800 here and hides
					// the bottom layout.
					if (mOldBottom < oldBottom) {
						mOldBottom = oldBottom;
					}

					mBottomLayout.setVisibility(View.GONE);
				} else if (bottom > oldBottom) {
					// Growing back to exactly the recorded height shows it again; a partial growth
					// such as 1000 to 1500 keeps it hidden.
					if (bottom == mOldBottom) {
						mBottomLayout.setVisibility(View.VISIBLE);
					}
				}
			  }
		});
	}
	
	/**
	 * Copies the card data from the controls into PersonalDetails before asking the controller to
	 * save, so the saved copy includes the current input.
	 */
	@Override
	public void onPause() {
		super.onPause();
		mPersonalDetails.loadCreditCardDataFromControls();
		mController.savePersonalDetails(getActivity());
	}

	/**
	 * Before HONEYCOMB it hides the keyboard using the window's current focus; from HONEYCOMB on
	 * it acts only when the input method is accepting text and a focused view exists.
	 */
	private void hideKeyBoard()  {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
        {
            imm.hideSoftInputFromWindow(getActivity().getWindow().getCurrentFocus().getWindowToken(), 0);
        }
        else
        {
            if (imm.isAcceptingText())
            { // verify if the soft keyboard is open
                View view = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                {
                    view = getActivity().getCurrentFocus();
                }
                if (view != null)
                {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
    }
	
	/**
	 * Status 1 means success and 2 failure; providerErrorCode is -1 when no provider-side error
	 * applies.
	 */
	private void sendPaymentCheckoutUsage(int status, int providerErrorCode) {
		mFooterLayout.sendPaymentCheckoutUsage(status, providerErrorCode);
	}
}
