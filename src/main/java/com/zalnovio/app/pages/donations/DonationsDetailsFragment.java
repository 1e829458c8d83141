/*
 * Shows one donation item and drives the donation payment flow. onCreate takes the active feed's
 * current item from the controller. onCreateView picks a phone or tablet layout in its
 * left-to-right or right-to-left form and fills it from that item, and the buttons start either a
 * payment or a share. Donating registers this fragment with ECommerceManager under the "donation"
 * key. It builds a service URL with item, device, app and first-provider data plus success and
 * failure callback URIs, and opens that URL in the internal browser. sendInternalMessage handles
 * the returned result by switching to the success texts or recording a failure, and then clears
 * the registration.
 */
package com.zalnovio.app.pages.donations;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnovio.app.Analytics.AnalyticsBuilderObject;
import com.zalnovio.app.Analytics.IAnalytics;
import com.zalnovio.app.DeviceSettings;
import com.zalnovio.app.ILocalization;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.core.PreferencesWrapper;
import com.zalnovio.app.core.services.IServiceMap;
import com.zalnovio.app.core.services.UrlGenerator;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.data.initialization.AppEngine;
import com.zalnovio.app.e_commerce.ECommerceManager;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.donations.data.IDonationsPageData;
import com.zalnovio.app.utils.ImageLoader;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DonationsDetailsFragment extends Fragment implements ECommerceManager.ECommerceImplementer {
	
	

	public static final String LMS_PARAM_DONATE_WITH_PAYPAL_TEXT = "{$PaypalDonateNow}";
	public static final String LMS_PARAM_PAYPAL_IMAGE = "paypalImage";
	public static final String LMS_KEY_DONATE_NOW_TEXT = "{$DonateNowNormal}";
	public static final String LMS_PARAM_SHARE_BUTTON_TEXT = "{$DonateShareButtonText}";
	
	/**
	 * Serves both as the ECommerceManager implementer key and as the key_name query value of the
	 * callback URIs, so both must stay equal.
	 */
	private static final String DONATION_RESPONDER = "donation";
	/**
	 * Compared against the type of the first payment provider to choose between the PayPal button
	 * and the generic donate button.
	 */
	public static final int PROVIDER_PAYPAL = 0;	
	
	//JSON Keys values
	private static final String SUCCESS_KEY = "success";
	private static final String FAIL_KEY = "fail";
	private static final String SUCCESS_URL_KEY = "successUrl";
	private static final String FAIL_URL_KEY = "failureUrl";
	private static final String PARAMS_KEY = "params";
	public static final String PROVIDER_KEY = "provider";
	public static final String ID_KEY = "id";
	public static final String GLOBAL_APP_ID_KEY = "globalAppId";
	public static final String DEVICE_TYPE_KEY = "deviceType";
	public static final String APP_VERSION_KEY = "appVersion";
	
	/**
	 * Used as the paypalImage parameter value, so that placeholder in the PayPal button text is
	 * replaced by nothing.
	 */
	public static final String EMPTY_STRING = "";
	
	/**
	 * The service map entry whose URL template is used to build the donation page address.
	 */
	public static final String DONATION_DONATE_NOW = "DONATION_DONATE_NOW";
	
	//Views
	private LinearLayout mDonateWithPaypalLayout;
	private LinearLayout mDonateNowLayout;
	private LinearLayout mShareLayout;
	private TextView mTitle;
	private TextView mDescription;
	private TextView mDonatePaypalText;
	private TextView mShareText;
	private TextView  mDonateNowText;
	
	private ImageView mMainImage;
	
	/**
	 * Set in onCreate and read by the view setup, the donate call and the result handler, so it
	 * must be non-null before the view is created.
	 */
	private IDonationsPageData.IDonationsItemData mEntry;
	
	
	private IDonationsController mController;
	
	public DonationsDetailsFragment(IDonationsController controller) {
		mController = controller;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Requires the controller to already have an active feed with a current item; otherwise
		// this throws during creation.
		mEntry = mController.getActiveFeed().getCurrentFeedItem();
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
				
		// Four layouts are possible. For example, a tablet with RTL gets
		// donations_multi_details_item_rtl, and a phone without RTL gets
		// donations_page_details_item.
		final int layoutId = !DeviceSettings.isTablet() ? Injector.getInstance().inject(IAppData.class).isRtl() ? R.layout.donations_page_details_item_rtl : R.layout.donations_page_details_item  :
			Injector.getInstance().inject(IAppData.class).isRtl() ? R.layout.donations_multi_details_item_rtl : R.layout.donations_multi_details_item;
			
		View layout = inflater.inflate(layoutId, container, false);
		
		mTitle 						  = (TextView)layout.findViewById(R.id.donation_details_title);
		mDescription 	 			  = (TextView)layout.findViewById(R.id.donationd_details_description);	
		mDonateWithPaypalLayout = (LinearLayout)layout.findViewById(R.id.donation_details_donate_with_paypal_button_layout); 
		mDonateNowLayout        = (LinearLayout)layout.findViewById(R.id.donation_details_donate_now_button_layout);
		mShareLayout			= (LinearLayout)layout.findViewById(R.id.donation_details_share_button_layout);
		mDonatePaypalText		= (TextView)layout.findViewById(R.id.donation_details_donate_paypal_text);
		mDonateNowText          = (TextView)layout.findViewById(R.id.donation_details_donate_now_text);
		mShareText              = (TextView)layout.findViewById(R.id.donation_details_share_text);
		mMainImage 				  =  (ImageView)layout.findViewById(R.id.donation_details_main_image);
		
		// Must run after every view lookup above, because it writes to all of these fields.
		updateUIByData();
		
		LayoutApplier.getInstance().applyColors(layout);
		
		return layout;
	}
	
	@Override
	public void onResume() {

		super.onResume();
		ECommerceManager.getInstance().refresh();
	}
	
	private void updateUIByData()
	{		
		// Only the PayPal text takes parameters; the other two texts pass null.
		final HashMap<String, String> translationParamMap = new HashMap<String, String>();
		
		translationParamMap.put(LMS_PARAM_PAYPAL_IMAGE, EMPTY_STRING);
		
		mDonatePaypalText.setText(getFeedTranslatedString(LMS_PARAM_DONATE_WITH_PAYPAL_TEXT, translationParamMap));
		mDonateNowText.setText(getFeedTranslatedString(LMS_KEY_DONATE_NOW_TEXT, null));
		mShareText.setText(getFeedTranslatedString(LMS_PARAM_SHARE_BUTTON_TEXT, null));
		
		//If the first provider is PayPal - show the PayPal button, otherwise the generic donate button
		if (mEntry.getDonationsPayment().getDonationPaymentProviders().get(0).getType() == PROVIDER_PAYPAL) {
			mDonateWithPaypalLayout.setVisibility(View.VISIBLE);
			mDonateNowLayout.setVisibility(View.GONE);
		} else {
			mDonateWithPaypalLayout.setVisibility(View.GONE);
			mDonateNowLayout.setVisibility(View.VISIBLE);
		}
		
		// A blank title hides its view instead of leaving an empty gap, and the description and
		// image below follow the same rule.
		if (Utils.Strings.isBlankString(mEntry.getTitle())) {
			mTitle.setVisibility(View.GONE);
		} else {
			mTitle.setText(mEntry.getTitle());
		}
		
		if (Utils.Strings.isBlankString(mEntry.getDescription())) {
			mDescription.setVisibility(View.GONE);
		} else {
			mDescription.setText(mEntry.getDescription());
		}
		
		if (Utils.Strings.isBlankString(mEntry.getMainImage())) {
			mMainImage.setVisibility(View.GONE);
		} else {			
			// The placeholder icon is passed along with the item's image URL.
			ImageLoader.getInstance().loadImage(mMainImage, mEntry.getMainImage(), Utils.UI.PHOTO_PLACEHOLDER_ICON, 0);
		}
		
		// Both donate buttons lead to the same flow; only one of them is visible at a time.
		mDonateWithPaypalLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v){
				doDonate();				
			}
		});
		
		mDonateNowLayout.setOnClickListener(new View.OnClickListener(){
			
			public void onClick(View v){
				doDonate();				
			}
			
		});
		
		// Sharing is delegated to the controller together with the hosting activity.
		mShareLayout.setOnClickListener(new View.OnClickListener(){
			
			public void onClick(View v){
				mController.executeShare(getActivity());
			}
		});
	}
	
	
	/**
	 * Registration comes first so that the result message from the browser page reaches this
	 * fragment. Any failure is printed, and in that case no page is opened and no analytics record
	 * is added.
	 */
	private void doDonate()
	{
		try
		{
			ECommerceManager.getInstance().setImplementer(DONATION_RESPONDER, this);
			IServiceMap serviceMap = Injector.getInstance().inject(IServiceMap.class);				
			IServiceMap.IServiceMapEntry smEntry = serviceMap.getServiceEntry(DONATION_DONATE_NOW);
			JSONObject params = new JSONObject();
			// For example, params ends up as {id, deviceType, globalAppId, appVersion,
			// provider:{...}, params:{successUrl, failureUrl}}.
			params.put(ID_KEY, mEntry.getId());
			params.put(DEVICE_TYPE_KEY, DeviceSettings.getDeviceType());
			params.put(GLOBAL_APP_ID_KEY, AppEngine.getInstance().getAppId());
			params.put(APP_VERSION_KEY, AppEngine.getInstance().getAppVersion());				
			// The first provider's full JSON is nested under "provider", matching the provider
			// used for button choice and analytics.
			params.put(PROVIDER_KEY, mEntry.getDonationsPayment().getDonationPaymentProviders().get(0).getJsonObject());
			JSONObject serviceParams = new JSONObject();
			addResultParams(serviceParams);
			params.put(PARAMS_KEY, serviceParams);
			// generateUrl combines the service entry's URL with the params object; a missing entry
			// makes smEntry null and throws here.
			String url = UrlGenerator.getInstance().generateUrl(smEntry.getUrl(), params);
			
			Utils.Navigation.openInternalBrowser(this.getActivity(), url, true, null, mEntry.getId());
			
			// status 0: payment page opened
			Injector.getInstance().inject(IAnalytics.class).addGlobalAnalyticsRecord(
					new AnalyticsBuilderObject.Builder()
					.category(0)
					.action(17)
					.status(0)
					.paymentType(2)
					.itemId(mEntry.getId())
					.providerType(mEntry.getDonationsPayment().getDonationPaymentProviders().get(0).getType())
					.providerId(mEntry.getDonationsPayment().getDonationPaymentProviders().get(0).getId())
					.build());
		} catch(Exception e)
		{	
			e.printStackTrace();
		}
	}
	
	private void addResultParams(JSONObject params) {
		try {
			Uri.Builder successUri = new Uri.Builder();
			successUri.scheme("cimp").authority("shouldclose")
				.appendQueryParameter("key_name", DONATION_RESPONDER)
				.appendQueryParameter("result", SUCCESS_KEY);
			Uri.Builder failUri = new Uri.Builder();
			failUri.scheme("cimp").authority("shouldclose")
				.appendQueryParameter("key_name", DONATION_RESPONDER)
				.appendQueryParameter("result", FAIL_KEY);			
			params.put(SUCCESS_URL_KEY, successUri.build().toString());
			params.put(FAIL_URL_KEY, failUri.build().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always reports active, whether or not the view still exists.
	 */
	@Override
	public boolean isActive() {
		return true;
	}

	/**
	 * Only result=success switches the view. Any other value, "fail" included, just logs the
	 * failure status. A URI with no result parameter makes equals throw on null, so the method
	 * returns false.
	 */
	@Override
	public boolean sendInternalMessage(String string) {
		try {
			Uri uri = Uri.parse(string);
			if(uri.getQueryParameter("result").equals(SUCCESS_KEY))
			{
												
				// Both donate buttons are hidden and share is shown, so the user can share but not
				// donate again from this view.
				mDonateWithPaypalLayout.setVisibility(View.GONE);
				mDonateNowLayout.setVisibility(View.GONE);																

				mShareLayout.setVisibility(View.VISIBLE);
							
				
				// The success title and details replace the item's regular texts in place.
				mTitle.setText(mEntry.getSuccessTitle());
				mDescription.setText(mEntry.getSuccessDetails());				
				mDonateWithPaypalLayout.setVisibility(View.GONE);
				
				
				//update shared preference to know that donation been done.
				PreferencesWrapper.saveBoolean(mEntry.getId(), true, true);
				
				// status 1: donation succeeded
				Injector.getInstance().inject(IAnalytics.class).addGlobalAnalyticsRecord(
						new AnalyticsBuilderObject.Builder()
						.category(0)
						.action(17)
						.status(1)
						.paymentType(2)
						.itemId(mEntry.getId())
						.providerType(mEntry.getDonationsPayment().getDonationPaymentProviders().get(0).getType())
						.providerId(mEntry.getDonationsPayment().getDonationPaymentProviders().get(0).getId())
						.build());
				
			}
			else
			{
				// status 2: donation failed
				Injector.getInstance().inject(IAnalytics.class).addGlobalAnalyticsRecord(
						new AnalyticsBuilderObject.Builder()
						.category(0)
						.action(17)
						.status(2)
						.paymentType(2)
						.itemId(mEntry.getId())
						.providerType(mEntry.getDonationsPayment().getDonationPaymentProviders().get(0).getType())
						.providerId(mEntry.getDonationsPayment().getDonationPaymentProviders().get(0).getId())
						.build());
				
			}
		} catch (Exception e) {
			// The finally block still clears the registration when the view update or analytics
			// call throws.
			return false;
		} finally {
			// we always set the implementer as null, because the payment page has been closed
			ECommerceManager.getInstance().setImplementer(DONATION_RESPONDER, null);
		}
		// Reached for both success and failure results once they have been handled.
		return true;
	}
	
	
	
	/**
	 * Uses the same null-guarded override lookup as the empty screen, through this fragment's own
	 * controller reference.
	 */
	protected JSONObject getFeedOverrideTranslation()
	{		
		return (mController != null && mController.getActiveFeed() != null) ? mController.getActiveFeed().getCustomTranslation() : null;	
	}
	
	protected String getFeedTranslatedString(String key, HashMap<String, String> params)
	{
		return Injector.getInstance().inject(ILocalization.class).getTranslatedString(key, getFeedOverrideTranslation(), params);
	}
}
