/*
 * Builds the order confirmation screen by inflating a layout and filling each label from a
 * translation key, with the active feed's custom translation as the override. The order number
 * comes from the controller's current order. Two actions are wired up: tapping the delivery phone
 * number or its icon opens the dialer, and the back-to-menu label asks the controller to move to
 * the main fragment. The controller given to the constructor supplies the order, the active feed
 * and navigation, so every part of onCreateView depends on it.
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
import com.zalnovio.app.Utils.Strings;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.ConduitFragment;
import com.zalnovio.app.pages.ordering.IOrderingController.FragmentType;
import com.zalnovio.app.pages.ordering.data.Order;

import java.util.HashMap;

import org.json.JSONObject;

public class OrderingSuccessFragment extends ConduitFragment {
	
	/**
	 * Public, unlike the other keys, so other classes can use the same translation key.
	 */
	public static final String LMS_BACK_TO_MENU = "{$OrderingBackToMenu}";
	
	private static final String LMS_SUCCESS = "{$OrderingSuccess}";
	private static final String LMS_YOUR_ORDER_IS_ON_THE_WAY = "{$OrderingYourOrderIsOnTheWay}";
	private static final String LMS_RESERVATION_NUMBER = "{$OrderingReservationNumber}";
	private static final String LMS_SENT_AN_EMAIL = "{$OrderingsSentAnEmail}";
	
	private IOrderingController mController;
	
	public OrderingSuccessFragment(IOrderingController controller) {
		mController = controller;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.ordering_success_page, container, false);
		
		TextView titleView = (TextView) root.findViewById(R.id.title);
		Strings.setTranslatedString(titleView, LMS_SUCCESS, getFeedOverrideTranslation());
		
		TextView onTheWayView = (TextView) root.findViewById(R.id.on_the_way);
		Strings.setTranslatedString(onTheWayView, LMS_YOUR_ORDER_IS_ON_THE_WAY, getFeedOverrideTranslation());

		// The order is read once, when the view is built; its number is passed under the parameter
		// key "number" to the reservation number translation below.
		Order order = mController.getOrder(getActivity());
		
		TextView reservationNumberView = (TextView) root.findViewById(R.id.reservation_number);
		HashMap<String, String> translationParams = new HashMap<String, String>();
		translationParams.put("number", order.getOrderNumber());
		Strings.setTranslatedString(reservationNumberView, LMS_RESERVATION_NUMBER, getFeedOverrideTranslation(), translationParams);
		
		TextView emailView = (TextView) root.findViewById(R.id.email);
		Strings.setTranslatedString(emailView, LMS_SENT_AN_EMAIL, getFeedOverrideTranslation());

		final TextView phoneNumberView = (TextView) root.findViewById(R.id.phone_number);
		ImageView phoneIconView = (ImageView) root.findViewById(R.id.phone_icon);
		// One listener instance is shared by the number text and the icon, so both taps dial the
		// same captured phone string.
		String deliveryPhone = mController.getActiveFeed().getDeliveryPhone();
		Strings.setTextToTextView(deliveryPhone, phoneNumberView);
		View.OnClickListener phoneClickListener = getPhoneClickListener(deliveryPhone);
		phoneNumberView.setOnClickListener(phoneClickListener);
		phoneIconView.setOnClickListener(phoneClickListener);
		
		TextView backToMenuView = (TextView) root.findViewById(R.id.back_to_menu);
		Strings.setTranslatedString(backToMenuView, LMS_BACK_TO_MENU, getFeedOverrideTranslation());
		backToMenuView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openMainMenu();
			}
		});
		
		LayoutApplier.getInstance().applyColors(root);
		return root;
	}
	
	/**
	 * The phone string is captured when the view is built, and a null phone makes taps do nothing.
	 * ACTION_DIAL only opens the dialer with the number filled in; it does not place the call. If
	 * no app handles the intent, ActivityNotFoundException is caught and the tap has no effect.
	 */
	private OnClickListener getPhoneClickListener(final String deliveryPhone){
		return new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (deliveryPhone != null) {
						Intent callIntent = new Intent(Intent.ACTION_DIAL);
						callIntent.setData(Uri.parse("tel:"  + deliveryPhone));
						try {
							getActivity().startActivity(callIntent);
						}
						catch (ActivityNotFoundException e) {
							// Do nothing
						}
					}
				}
			};
	}
	
	private void openMainMenu(){
		// Navigation is left to the controller, which receives the hosting activity and the MAIN
		// fragment type.
		mController.openNextFragment(getActivity(), FragmentType.MAIN);
	}

	/**
	 * The feed is looked up on every call, so each label uses the feed that is active at that
	 * moment. The returned object is handed to the translation helpers as the override.
	 */
	private JSONObject getFeedOverrideTranslation(){
		return mController.getActiveFeed().getCustomTranslation();
	}
}
