/*
 * Shows the placeholder screen for a donations page that has nothing to donate to. It inflates the
 * layout, fills three text views from localization keys, loads a bundled image and applies the
 * theme colors. Each text is resolved through the injected localization service. The active feed's
 * custom translation is passed as an override when the controller and its active feed are both
 * available.
 */
package com.zalnovio.app.pages.donations;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnovio.app.DeviceSettings;
import com.zalnovio.app.ILocalization;
import com.zalnovio.app.R;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.ConduitFragment;
import com.zalnovio.app.utils.ImageLoader;

import java.util.HashMap;

import org.json.JSONObject;

//no items layout of donations page
public class DonationEmptyFragment  extends ConduitFragment{

	
	/**
	 * These three keys are looked up without parameters, so any placeholders in the translated
	 * texts get no substituted values.
	 */
	public static final String DONATION_NO_ITEMS_TITLE_KEY = "{$HtmlTextNoTabsTitleUser}"; 
	public static final String DONATION_NO_ITEMS_SUBTITLE_KEY = "{$HtmlTextNoTabsSubTitleUser}"; 
	public static final String DONATION_NO_ITEMS_SUBTITLE2_KEY = "{$HtmlTextNoTabsTextUser}"; 
	private final IDonationsController mController;
	
	public DonationEmptyFragment(IDonationsController controller){
		mController = controller;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		final int layoutId = !DeviceSettings.isTablet() ? R.layout.donations_no_items : R.layout.donations_no_items;
		View parent = inflater.inflate(layoutId, container,false);		
		ImageView image = (ImageView)parent.findViewById(R.id.donation_no_items_image);
		TextView title = (TextView)parent.findViewById(R.id.donation_no_items_title);
		TextView subtitle = (TextView)parent.findViewById(R.id.donation_no_items_subtitle);
		TextView subtitle2 = (TextView)parent.findViewById(R.id.donation_no_items_subtitle2);
		
		title.setText(getFeedTranslatedString(DONATION_NO_ITEMS_TITLE_KEY, null));
		subtitle.setText(getFeedTranslatedString(DONATION_NO_ITEMS_SUBTITLE_KEY, null));
		subtitle2.setText(getFeedTranslatedString(DONATION_NO_ITEMS_SUBTITLE2_KEY, null));		
		
		// The image comes from a raw resource bundled with the app, so nothing is fetched from the
		// feed.
		ImageLoader.getInstance().loadImage(image, R.raw.noitems);
		// Colors are applied after the texts and image are set, so this runs over the fully filled
		// view tree.
		LayoutApplier.getInstance().applyColors(parent);				
		return parent;
	}
	
	/**
	 * Returns null when there is no controller or no active feed, and the lookup then runs with no
	 * override.
	 */
	protected JSONObject getFeedOverrideTranslation()
	{		
		return (mController != null && mController.getActiveFeed() != null) ? mController.getActiveFeed().getCustomTranslation() : null;	
	}

	/**
	 * The override is read again on every call, so it reflects whatever feed is active at that
	 * moment.
	 */
	protected String getFeedTranslatedString(String key, HashMap<String, String> params)
	{
		return Injector.getInstance().inject(ILocalization.class).getTranslatedString(key, getFeedOverrideTranslation(), params);
	}
}
