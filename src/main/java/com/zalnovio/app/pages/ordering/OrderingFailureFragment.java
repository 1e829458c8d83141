/*
 * Builds the page shown when an order fails: a translated apology title, a failure message chosen
 * from the order's error code, the feed's delivery phone number with tap-to-dial, and a button
 * back to the main ordering screen. The constructor fills a fixed map from four card-checkout
 * error codes to translation keys. onCreateView reads the current order's error code once, looks
 * it up in that map, and then clears the code on the order. Each translated text on the page uses
 * the active feed's custom translation object as an override.
 */
package com.zalnovio.app.pages.ordering;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.ConduitFragment;
import com.zalnovio.app.pages.ordering.IOrderingController.FragmentType;
import com.zalnovio.app.pages.ordering.data.Order;

import java.util.HashMap;

import org.json.JSONObject;

public class OrderingFailureFragment extends ConduitFragment{

	/**
	 * Source of the current order, the active feed and navigation; set once in the constructor and
	 * used on every view build and click.
	 */
	private IOrderingController mController;
	
	/**
	 * Maps an order error code to the translation key of its specific message; codes not in the
	 * map fall back to the generic failure message.
	 */
	private final HashMap<String, String> mErrorCodeMap;

	private static final String LMS_BACK_TO_MENU = "{$OrderingBackToMenu}";
	private static final String LMS_SORRY = "{$OrderingSorry}";
	private static final String LMS_FAILURE_MESSAGE = "{$OrderingFailureMessage}";
	
	public OrderingFailureFragment(IOrderingController controller) {
		mController = controller;
		mErrorCodeMap = new HashMap<String, String>();
		mErrorCodeMap.put("CRT_CHECKOUT_STRIPE_INCORRECT_CVC",
				"{$OrderingCheckoutIncorrectCVC}");
		mErrorCodeMap.put("CRT_CHECKOUT_STRIPE_EXPIRED_CARD",
				"{$OrderingCheckoutExpiredCard}");
		mErrorCodeMap.put("CRT_CHECKOUT_STRIPE_INCORRECT_NUMBER",
				"{$OrderingCheckoutIncorrectNumber}");
		mErrorCodeMap.put("CRT_CHECKOUT_STRIPE_CARD_DECLINED",
				"{$OrderingCheckoutCardDeclined}");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.ordering_failure_page, container, false);
		
		TextView title = (TextView)root.findViewById(R.id.title);
		Utils.Strings.setTranslatedString(title, LMS_SORRY, getFeedOverrideTranslation());
		// Starts from the generic key, so a null order, a blank code or an unmapped code all show
		// the generic message; e.g. CRT_CHECKOUT_STRIPE_EXPIRED_CARD swaps in the expired-card key
		// instead.
		String failureMsg = LMS_FAILURE_MESSAGE;
		Order order = mController.getOrder(getActivity());
		if (order != null) {
			String errorCode = order.getErrorCode();
			if (!Utils.Strings.isBlankString(errorCode)
					&& mErrorCodeMap.containsKey(errorCode)) {
				failureMsg = mErrorCodeMap.get(errorCode);
			}
			// Clears the code once it has been read, so a later build of this page without a new
			// failure shows the generic message.
			order.setErrorCode(null);
		}
		TextView failureMessage = (TextView)root.findViewById(R.id.failure_message);
		String message = Utils.Strings.getTranslatedText(failureMsg, getFeedOverrideTranslation(), null);
		if (message != null) {
			// Turns the two-character sequence backslash-n in the translated text into a real line
			// break; when translation yields null, the view keeps the text from its layout.
			message = message.replace("\\n", "\n");
			failureMessage.setText(message);
		}
		TextView phoneNumber = (TextView)root.findViewById(R.id.phone_number);
		ImageView phoneIcon = (ImageView)root.findViewById(R.id.phone_icon);	
		String deliveryPhone = mController.getActiveFeed().getDeliveryPhone();
		Utils.Strings.setTextToTextView(deliveryPhone, phoneNumber);
		OnClickListener onPhoneClickListener = getPhoneClickListener(deliveryPhone);
		phoneNumber.setOnClickListener(onPhoneClickListener);
		phoneIcon.setOnClickListener(onPhoneClickListener);
		
		TextView backToMenuButton = (TextView)root.findViewById(R.id.back_to_menu);
		Utils.Strings.setTranslatedString(backToMenuButton, LMS_BACK_TO_MENU, getFeedOverrideTranslation());
		backToMenuButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mController.openNextFragment(getActivity(), FragmentType.MAIN);
			}
		});
		LayoutApplier.getInstance().applyColors(root);
		return root;
	}
	
	private OnClickListener getPhoneClickListener(final String deliveryPhone) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null phone number makes the tap do nothing; otherwise ACTION_DIAL opens the
				// dialer with the number filled in, without placing the call.
				if (deliveryPhone != null) {
					Intent intent = new Intent(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:" + deliveryPhone));
					try {
						getActivity().startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// Do nothing, no dialing app available
					}
				}
			}
		};
	}
	
	private JSONObject getFeedOverrideTranslation() {
		return mController.getActiveFeed().getCustomTranslation();
	}
}
