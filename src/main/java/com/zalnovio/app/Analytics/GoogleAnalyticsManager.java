/*
 * Turns analytics records into Google Analytics events, sending each to a default tracker and,
 * once configured, to a second custom tracker. The constructor sets up the shared GoogleAnalytics
 * instance, a dispatch period and an exception reporter on the default tracker, then stamps app
 * details onto it. processRecord maps the record's integer category and action codes to names,
 * builds a label from the fields that action uses, and sends an event carrying the loading time as
 * its value. setData can later supply the custom tracker id, after which events also go to that
 * tracker.
 */
package com.zalnovio.app.Analytics;

import android.content.Context;

import com.zalnovio.app.ParseUtils;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.data.initialization.AppEngine;
import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;

import org.json.JSONObject;

public class GoogleAnalyticsManager implements IAnalyticsProvider { 
	
	private static final String GA_DEFAULT_ID = "UA-XXXXXXXX-X";
	/**
	 * Passed to setLocalDispatchPeriod, which takes seconds, so queued hits are sent about every
	 * two minutes unless dispatch is called.
	 */
	private static final int GA_DISPATCH_PERIOD = 120;
	private static final String TAG = "GoogleAnalyticsManager";
	
	/**
	 * Null until setData supplies a non-blank id; while it is null or empty, events and page type
	 * fields go only to the default tracker.
	 */
	private String GA_CUSTOM_TRACKER_ID = null;
	
	/**
	 * Static, so every instance shares and reassigns one GoogleAnalytics reference obtained from
	 * GoogleAnalytics.getInstance.
	 */
	private static GoogleAnalytics mGA;

	private GoogleAnalyticsManager(Context context)
	{
		GAInitialize(context, GA_DEFAULT_ID);
	}
	
	private void GAInitialize(Context context, String trackerId)
	{
		mGA = GoogleAnalytics.getInstance(context);
		GAServiceManager.getInstance().setLocalDispatchPeriod(GA_DISPATCH_PERIOD);
		
		initializeTracker(trackerId);
		
		// Wraps whatever default handler exists now, so an uncaught exception is reported through
		// the tracker and then passed on to the previous handler; each new instance adds another
		// wrapper on top.
		Thread.UncaughtExceptionHandler myHandler = new ExceptionReporter(mGA.getTracker(trackerId),
				GAServiceManager.getInstance(), Thread.getDefaultUncaughtExceptionHandler(), context);
		Thread.setDefaultUncaughtExceptionHandler(myHandler);
	}
	
	private void initializeTracker(String trackerId)
	{
		Utils.Log.i(TAG, "initializeTracker: starting a tracker - start");
		
		// These values are set on the tracker rather than on a single hit, so they accompany every
		// later hit from that tracker.
		mGA.getTracker(trackerId).set("&av", AppEngine.getInstance().getAppVersion());
		mGA.getTracker(trackerId).set("&aid", AppEngine.getInstance().getAppId());
		mGA.getTracker(trackerId).set("&aiid", Injector.getInstance().inject(IAppData.class).getAmsVersion());
		mGA.getTracker(trackerId).set("&an", Injector.getInstance().inject(IAppData.class).getApplicationLabel());
		
		Utils.Log.i(TAG, "initializeTracker: starting a tracker - end");
	}
	
    @Override
    public boolean processRecord(AnalyticsBuilderObject analyticsBuilderObject)
    {
		// Records without both codes are rejected before anything else, which also keeps the
		// switches below from unboxing null.
		if (analyticsBuilderObject.getCategory() == null || analyticsBuilderObject.getAction() == null)
		{
			return false;
		}
		
		Utils.Log.i(TAG, "processRecord: processing a analytic record - start");
		
		Integer iCategory = analyticsBuilderObject.getCategory();
		Integer iAction = analyticsBuilderObject.getAction();
		
		String label = "";
		
		String category = "";
 		String action	= "";
 		
 		// Stays 0 when no loading time was set, so every event carries a numeric value.
 		long loadingTime = 0;
 		
 		if (analyticsBuilderObject.getLoadingTime() != null)
 		{
 			loadingTime = analyticsBuilderObject.getLoadingTime();
 		}
		
		// Unknown category codes leave category empty; the event may still be sent if the action
		// is known.
		switch (iCategory)
		{
			case IAnalytics.AnalyticsCategory.Category_Nav:
				category = "Navigation";
				break;
			case IAnalytics.AnalyticsCategory.Category_Social:
				category = "Social";
				break;
			default:
				break;
		}
		
		switch (iAction)
		{
			case IAnalytics.AnalyticsAction.Action_PageChanged:
				action = "PageChanged";
				
				// For example pageLabel "Home" and pageId "12" give the label "Home (12) [Page]";
				// without both, the label stays empty.
				if (analyticsBuilderObject.getPageLabel() != null && analyticsBuilderObject.getPageId() != null)
				{
					label = String.format("%s (%s) [Page]", analyticsBuilderObject.getPageLabel(), analyticsBuilderObject.getPageId());
					
					if (analyticsBuilderObject.getPageType() != null)
					{
						// Sets &cd on the tracker itself, not on this event, so the page type
						// string stays on later hits until another PageChanged with a page type
						// replaces it.
						mGA.getTracker(GA_DEFAULT_ID).set("&cd", String.format("%s (%s) [PageType]", analyticsBuilderObject.getPageLabel(), analyticsBuilderObject.getPageType()));
						
						if (GA_CUSTOM_TRACKER_ID != null && GA_CUSTOM_TRACKER_ID.length() > 0)
						{
							mGA.getTracker(GA_CUSTOM_TRACKER_ID).set("&cd", String.format("%s (%s) [PageType]", analyticsBuilderObject.getPageLabel(), analyticsBuilderObject.getPageType()));
						}
					}
				}
		
				break;
			case IAnalytics.AnalyticsAction.Action_TabChanged:
				action = "TabChanged";
				
				if (analyticsBuilderObject.getTabIndex() != null && analyticsBuilderObject.getPageType() != null)
				{
					label = String.format("Tab%s (%s) [InnerTab]", analyticsBuilderObject.getTabIndex(), analyticsBuilderObject.getPageType());
				}
				
				break;
			case IAnalytics.AnalyticsAction.Action_Refresh:
				action = "Refresh";
				
				if (analyticsBuilderObject.getTabIndex() != null && analyticsBuilderObject.getPageType() != null)
				{
					label = String.format("Tab%s (%s) [InnerTab]", analyticsBuilderObject.getTabIndex(), analyticsBuilderObject.getPageType());
				}
					
				break;
			case IAnalytics.AnalyticsAction.Action_ShowMore:
				action = "ShowMore";
				
				if (analyticsBuilderObject.getTabIndex() != null && analyticsBuilderObject.getPageType() != null)
				{
					label = String.format("Tab%s (%s) [InnerTab]", analyticsBuilderObject.getTabIndex(), analyticsBuilderObject.getPageType());
				}
					
				break;
			case IAnalytics.AnalyticsAction.Action_SocialShare:
				action = "Share";
				
				// Share, like, unlike and comment labels all read "<provider name> (<social id>)
				// [...]"; a null social id appears as the text null through String.format.
				Integer socialProviderType = analyticsBuilderObject.getSocialProviderType();
				String socialId = analyticsBuilderObject.getSocialId();
				String shareName = getSocialProviderTypeName(socialProviderType);
				label = String.format("%s (%s) [Share]", shareName, socialId);
					
				break;
			case IAnalytics.AnalyticsAction.Action_FirstLoad:
				action = "FirstLoad";
					
				break;
			case IAnalytics.AnalyticsAction.Action_SocialActivity:
				Integer socialActionType = analyticsBuilderObject.getSocialActivityType();
				// Unboxes the activity type, so a null one throws NullPointerException here; an
				// unmatched code leaves action and label empty.
				switch (socialActionType)
				{
					case IAnalytics.AnalyticsAction.ActionSocialActivityType.Like:
						action = "Like";
						
						socialProviderType = analyticsBuilderObject.getSocialProviderType();
						socialId = analyticsBuilderObject.getSocialId();
						shareName = getSocialProviderTypeName(socialProviderType);
						label = String.format("%s (%s) [Like]", shareName, socialId);
						
						break;
					case IAnalytics.AnalyticsAction.ActionSocialActivityType.Unlike:
						action = "UnLike";
						
						socialProviderType = analyticsBuilderObject.getSocialProviderType();
						socialId = analyticsBuilderObject.getSocialId();
						shareName = getSocialProviderTypeName(socialProviderType);
						label = String.format("%s (%s) [UnLike]", shareName, socialId);
						
						break;
					case IAnalytics.AnalyticsAction.ActionSocialActivityType.AddComment:
						action = "Comment";
						
						socialProviderType = analyticsBuilderObject.getSocialProviderType();
						socialId = analyticsBuilderObject.getSocialId();
						shareName = getSocialProviderTypeName(socialProviderType);
						label = String.format("%s (%s) [Comment]", shareName, socialId);
						
						break;
				}
						
				break;
				default:
					break;
		}
		
		// Sends when either name is non-blank, so Nav with an unknown action sends category
		// "Navigation" and an empty action; when neither matched, nothing is sent and false tells
		// AnalyticsImpl not to dispatch.
		if (!Utils.Strings.isBlankString(action) || !Utils.Strings.isBlankString(category))
		{
			mGA.getTracker(GA_DEFAULT_ID).send(MapBuilder.createEvent(category, action, label, loadingTime).build());
			
			if (GA_CUSTOM_TRACKER_ID != null && GA_CUSTOM_TRACKER_ID.length() > 0)
			{
				mGA.getTracker(GA_CUSTOM_TRACKER_ID).send(MapBuilder.createEvent(category, action, label, loadingTime).build());
			}
		
			// Returns before the end log line, so that line appears only for records that were not
			// sent.
			return true;
		}
		
		Utils.Log.i(TAG, "processRecord: processing a analytic record - end");
		
		return false;
    }
    
    private String getSocialProviderTypeName(Integer socialProviderType)
    {
		String shareName = "";
		
    	// Unboxes its argument, so a null provider type throws; an unmatched code yields an empty
    	// name and a label such as " (42) [Share]" for social id 42.
    	switch (socialProviderType)
    	{
    		case IAnalytics.AnalyticsSocialProviderType.Action_Share_Type_UnKnown:
    			shareName = "Unknown"; 
    			break;
    		
	    	case IAnalytics.AnalyticsSocialProviderType.Action_Share_Type_Facebook:
	    		shareName = "Facebook";
	    		break;
	    		
	    	case IAnalytics.AnalyticsSocialProviderType.Action_Share_Type_Email:
	    		shareName = "Email";
	    		break;
	    		
	    	case IAnalytics.AnalyticsSocialProviderType.Action_Share_Type_Twitter:
	    		shareName = "Twitter";
	    		break;
	    		
	    	case IAnalytics.AnalyticsSocialProviderType.Action_Share_Type_Other:
	    		shareName = "Other";
	    		break;
    	}
		
    	return shareName;
    }

    @Override
    public void dispatch()
    {
    	// Asks the shared GAServiceManager to send queued hits now instead of waiting for the
    	// two-minute period.
    	GAServiceManager.getInstance().dispatchLocalHits();
    }

	@Override
    public void setData(JSONObject data)
    {
		if (data != null)
		{
			// Expects a "ga" object holding a "trckId" string; a missing object or a blank id
			// leaves the current custom tracker unchanged.
			JSONObject gaJsonObject = data.optJSONObject("ga");
			if (gaJsonObject != null)
			{
				String trackerId = ParseUtils.getStringValueNotNull(gaJsonObject, "trckId");
				
				if (!Utils.Strings.isBlankString(trackerId))
				{
					// A later call with another id replaces the custom tracker used for events,
					// and the new tracker gets the same app fields as the default one but no
					// exception reporter.
					GA_CUSTOM_TRACKER_ID = trackerId;
					initializeTracker(trackerId);
				}
			}
		}
    }
}
