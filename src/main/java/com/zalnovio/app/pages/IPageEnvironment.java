/*
 * Declares the page chrome that a page can drive: its actions, the back button and back handling,
 * home clicks, a custom view, the enabled state, feed navigation, badges and a refresh message.
 * Action instances come only from Action.Builder. Each builder fills one private instance and
 * hands it over on build. An action shows its toggled title or icon only while it is toggled and
 * that toggled value was set. Titles are stored already translated by the injected localization
 * service.
 */
package com.zalnovio.app.pages;

import android.view.View;

import com.zalnovio.app.ILocalization;
import com.zalnovio.app.core.Injector;

import java.util.List;

import org.json.JSONObject;

public interface IPageEnvironment
{
	public void emptyActions ();
	public void addAction (Action action);
	public void addActions (List<Action> actions);
	public void removeAction (int actionId);
	
	public void addBackButton ();
	public void removeBackButton ();
	
	public boolean handleBackAction ();
	public void setBackHandler (BackListener listener);
	
	public void setHomeClickListener (View.OnClickListener listener);
	
	public void showCustomView (View customView);
	public void removeCustomView ();
	
	public boolean isEnable ();
	public void setEnable (boolean enable);
	public void setEnable (float targetAlpha);
	
	public void onNavigationPageDisplaying ();
	
	public interface OnFeedChangeListener
	{
		public void onFeedChanged (int feedIndex);
	}

	public interface BackListener
	{
		public boolean hasBackAction ();
		public boolean handleBackPressed ();
	}

	public void setFeedsNavigation (List<String> feeds, OnFeedChangeListener listener);
	public void displayFeed (int feedIndex);

	public boolean setBadge (int whichAction, String text);
	public boolean clearBadge (int whichAction);

	public void showRefreshState (String text);

	public void onPageChanged(String pageName);

	public class Action
	{
		public static final int ACTION_MORE = 1;
		public static final int ACTION_REFRESH = 2;  
		public static final int ACTION_SHARE = 3;
		public static final int ACTION_LIKE = 4;
		public static final int ACTION_COMMENT = 5; 
		public static final int ACTION_FOLLOW = 6;
		public static final int ACTION_ADD_PHOTO = 7;
		public static final int ACTION_INFO = 8 ;
		public static final int ACTION_VIEW_ORIGINAL = 9 ;
		 public static final int ACTION_SEARCH = 10;
		 public static final int ACTION_BUY_TICKET = 11;
		 public static final int ACTION_MAP = 12 ;
		 public static final int ACTION_ADD_TO_CALENDAR = 13;
		 public static final int ACTION_CART = 14;
	
				
		
		/**
		 * Identity of the action; equals compares only this, so two actions with the same id are
		 * equal whatever their titles or icons.
		 */
		private int mId;
		private String mTitle = null;
		private int mIconRes = 0;
		private int mToggledIconRes;
		private String mToggledTitle;
		private boolean mIsToggled = false;
		private String mBadge = null;
		private ActionResponder mResponder;
		private int mPriority;
		
		/**
		 * Private, so the only way to get an Action is through Builder.
		 */
		private Action ()
		{}
		
		public int getId ()
		{
			return mId;
		}
		
		public String getTitle ()
		{
			// The toggled title wins only when one was set and the action is toggled; an action
			// that is toggled but has no toggled title still returns mTitle.
			return (mToggledTitle != null && mIsToggled ? mToggledTitle : mTitle);
		}
		
		public int getIconRes ()
		{
			// Zero means no toggled icon, so a toggled action without one keeps returning
			// mIconRes.
			return (mToggledIconRes != 0 && mIsToggled ? mToggledIconRes : mIconRes);
		}
		
		public void toggle ()
		{
			mIsToggled = !mIsToggled;
		}
		
		public boolean isToggled ()
		{
			return mIsToggled;
		}
		
		public int getPriority ()
		{
			return mPriority;
		}
		
		public void setBadge (String text)
		{
			mBadge = text;
		}
		
		public String getBadge ()
		{
			return mBadge;
		}
		
		@Override
		public String toString()
		{
			return getTitle();
		}
		
		@Override
		public boolean equals(Object o)
		{
			// Objects that are not Actions fall back to Object's identity comparison.
			if(o instanceof Action)
				return ((Action)o).getId() == mId;
			else
				return super.equals(o);
		}
		
		public ActionResponder getResponder()
		{
			return (mResponder == null ? null : mResponder);
		}
		
		/**
		 * Each Builder fills exactly one Action. Its setters write the action's private fields
		 * directly and return the builder for chaining.
		 */
		public static class Builder
		{
			private Action mAction;
			
			public Builder ()
			{
				mAction = new Action();
			}
			
			public Builder setActionId (int id)
			{
				mAction.mId = id;
				return this;
			}
			
			public Builder setActionTitle (String title, JSONObject overrides)
			{
				// Stores the translated string rather than the key, with the overrides object
				// passed to the localization lookup.
				mAction.mTitle = Injector.getInstance().inject(ILocalization.class).getTranslatedString(title, overrides, null);
				return this;
			}
			
			public Builder setActionToggledTitle (String title, JSONObject overrides)
			{
				mAction.mToggledTitle = Injector.getInstance().inject(ILocalization.class).getTranslatedString(title, overrides, null);
				return this;
			}
			
			public Builder setActionIcon (int resId)
			{
				mAction.mIconRes = resId;
				return this;
			}
			
			public Builder setActionToggledIcon (int resId)
			{
				mAction.mToggledIconRes = resId;
				return this;
			}
			
			public Builder setActionPriority (int priority)
			{
				mAction.mPriority = priority;
				return this;
			}
	
			public Builder setActionResponder (ActionResponder responder)
			{
				mAction.mResponder = responder;
				return this;
			}
	
			public Builder setActionToggle (boolean toggle)
			{
				mAction.mIsToggled = toggle;
				return this;
			}
			
			public Action build ()
			{
				Action ret = mAction;
				// The builder drops its reference here, so a second build returns null and any
				// later setter throws NullPointerException.
				mAction = null;
				return ret;
			}
			
			
		}
		
		public static interface ActionResponder
		{
			public void onActionPressed (Action action);
		}
		
	}

}
