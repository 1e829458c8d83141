/*
 * Chooses which donations fragment a CMS page shows and builds the payload for sharing it.
 * getPageFragment returns the empty screen when there is no first content feed. It returns a
 * loading screen when that feed has no items yet, and otherwise delegates to getDisplayFragment.
 * dataFinishedLoading runs the same display choice on the new feed and swaps the result in. The
 * detail fragment calls executeShare, which resolves the translated share texts with the app name
 * and link as parameters and passes them to the share helper.
 */
package com.zalnovio.app.pages.donations;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.zalnovio.app.ILocalization;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.data.SocialInfo;
import com.zalnovio.app.fragments.IMultiPaneSupport;
import com.zalnovio.app.pages.BaseCmsPageController;
import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.pages.donations.data.IDonationsPageData;
import com.zalnovio.app.pages.generic.ILoadingWait;
import com.zalnovio.app.pages.generic.LoadingFragment;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DonationsController extends BaseCmsPageController<IDonationsPageData, IDonationsPageData.IDonationsFeedData>
								 implements IDonationsController, ILoadingWait {
	
	
	public static final String LMS_SHARE_NORMAL_TITLE = "{$DonationShareText}";
	public static final String LMS_SHARE_NORMAL_EMAIL_TITLE = "{$DonationShareEmailTitle}";	
	public static final String LMS_SHARE_NORMAL_EMAIL_TEXT = "{$DonationShareEmailBody}"; 
	public static final String LMS_PARAM_APP_NAME = "appName";
	public static final String LMS_PARAM_APP_LINK = "appLink";
	public static final String LMS_PARAM_DONATION_SHARE_FACEBOOK = "DonationShareFacebook";
	public static final String LMS_PARAM_DONATION_SHARE_TWITTER = "DonationShareTwitter";

	
	public DonationsController(IPageData pageData) {
		super(pageData);
	}

	@Override
	public Fragment getPageFragment() {

		// mNewPageData is inherited, and only its first content feed is ever considered by this
		// controller.
		if( mNewPageData == null || mNewPageData.getContent(0) == null)
		{
			return new DonationEmptyFragment(this);
		}
		
		// An empty feed counts as still loading, and this controller acts as both the list
		// controller and the loading-wait callback.
		if(mNewPageData.getContent(0).getFeedItemsCount() == 0)
		{
			return new LoadingFragment(this, this);
		}		
		
		return getDisplayFragment(mNewPageData.getContent(0));

	}

	@Override
	public Fragment getPageDetailFragment() {

		return new DonationsDetailsFragment(this);
		
	}
	
	@Override
	public void dataFinishedLoading(FragmentActivity fragmentActivity,
			IPageData.IPageFeedData newFeedData, boolean success) {

		// The success flag is not consulted: a null or unusable feed falls through
		// getDisplayFragment to the empty screen.
		Fragment fragment = getDisplayFragment((IDonationsPageData.IDonationsFeedData)newFeedData);
		if(fragment != null)
		{
			doFragmentTransition(fragmentActivity, fragment);
		}
		
	}
	
	/**
	 * Shows details only when the first item has at least one payment provider and the feed holds
	 * exactly one item. A feed with two items, or a null feed, gets the empty screen instead.
	 */
	private Fragment getDisplayFragment(IDonationsPageData.IDonationsFeedData feedData)
	{
		Fragment fragment;
		
		try {
			// Any exception thrown while reading the first item's payment providers lands in the
			// catch below and yields the empty screen.
			if ((feedData != null) && feedData.getFeedItem(0).getDonationsPayment().getDonationPaymentProviders().size() == 0) {				
				fragment = new DonationEmptyFragment(this);							
			} 
			else if ((feedData != null) && (1 == feedData.getFeedItemsCount()))
			{
					fragment = getPageDetailFragment();
					
					if(fragment == null)
					{
						fragment = null;
					}
					else
					{
						// The multi-pane flag is set only on fragments that implement
						// IMultiPaneSupport; other fragments are returned unchanged.
						if(isMultiPaneDisplay(fragment))
						{
							if(fragment instanceof IMultiPaneSupport)
							{
								((IMultiPaneSupport)fragment).setMultiPaneDisplay(true);
							}
						}
					}
				} 
				else {
					fragment = new DonationEmptyFragment(this);							
				}
		} catch (Exception e) {
			fragment = new DonationEmptyFragment(this);
		}
		
		return fragment;
	}
	
	
	@Override
	public void executeShare(FragmentActivity fragmentActivity) {
		
		IAppData appData = Injector.getInstance().inject(IAppData.class);
		
		// The label and link fill the appName and appLink parameters of every translated share
		// text below.
		String appName = appData.getApplicationLabel();
		String appLink = appData.getApplicationLink();
		
		HashMap<String,String> translationParamMap = new HashMap<String,String>();
		translationParamMap.put(LMS_PARAM_APP_NAME, appName);
		translationParamMap.put(LMS_PARAM_APP_LINK, appLink);
		
		
		JSONObject socialInfoJson = new JSONObject();
		
		ILocalization localization = Injector.getInstance().inject(ILocalization.class);
		// The active feed is dereferenced without a null check, so sharing requires an active
		// feed.
		String title = localization.getTranslatedString(LMS_SHARE_NORMAL_TITLE, getActiveFeed().getCustomTranslation(), translationParamMap); 
		String emailTitle = localization.getTranslatedString(LMS_SHARE_NORMAL_EMAIL_TITLE, getActiveFeed().getCustomTranslation(), translationParamMap);
		String emailBody = localization.getTranslatedString(LMS_SHARE_NORMAL_EMAIL_TEXT, getActiveFeed().getCustomTranslation(), translationParamMap);
		String fb_title = localization.getTranslatedString(LMS_PARAM_DONATION_SHARE_FACEBOOK, getActiveFeed().getCustomTranslation(), translationParamMap);;
		String twitter_title = localization.getTranslatedString(LMS_PARAM_DONATION_SHARE_TWITTER, getActiveFeed().getCustomTranslation(), translationParamMap);;
		
		
		try {
			
			//Put data inside the JSONObject
			socialInfoJson.put("url", appLink);
			socialInfoJson.put("title", title);
			socialInfoJson.put("twitterTitle", twitter_title);
			socialInfoJson.put("fbDesc", fb_title);  
			socialInfoJson.put("emailSubject", emailTitle); 
			socialInfoJson.put("emailBody", emailBody);			
			
		} catch (JSONException e) {
			
		}
		
		// The feed's custom translation and this page's id go along with the social info.
		Utils.UI.openShareIntent(SocialInfo.build(socialInfoJson),
								 null, 
								 fragmentActivity,
								 getActiveFeed().getCustomTranslation(),
								 this.getIPageData().getId());
		
		
	}	
}
