/*
 * Runs the header bar above app pages and registers itself with the Injector as the
 * IPageEnvironment when constructed. applyHeader must run once the view exists: it inflates a
 * left-to-right or right-to-left header, picks a controller by the header's display type, and
 * shows a text, image or empty title. The controller-backed methods and both setEnable overloads
 * rely on state that applyHeader sets. Page actions are kept in an ordered list and rebuilt into
 * an ActionsContainer, with a per-device item limit. A refresh statement or a custom view can
 * temporarily replace the header's children. The controllers manage the title, the back or home
 * area, the feed selection popup and extra back levels on top of the fragment manager's back
 * stack.
 */
package com.zalnovio.app.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.data.INavigationProvider;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.IPageEnvironment;
import com.zalnovio.app.utils.ImageLoader;
import com.zalnovio.app.views.ActionsContainer;
import com.zalnovio.app.views.PopupUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * Every UI change goes through the view found under R.id.root inside the fragment's layout.
 */
public class HeaderFragment extends Fragment implements IPageEnvironment {

	private final static String TAG = "HeaderFragment";

	private static final float HEADER_TEXT_SIZE = 20;
    
	private IHeaderController mHeaderController;

	/**
	 * Order matters: re-adding an equal action moves it to the end, and the container is rebuilt
	 * from this order.
	 */
	private final List<Action> mActionBarActions  = new LinkedList<IPageEnvironment.Action>();
	private boolean mIsRtl;
	private ActionsContainer mActionsLayout;
	private boolean mIsEnable = true;
	private View.OnClickListener mHomeClickListener = null;
	/**
	 * A blank or null statement means the refresh text is hidden. Any other value is the statement
	 * currently shown.
	 */
	private String mRefreshStatement = "";
	private BackListener mBackListener = null;
	private ViewGroup mCustomLayout = null;
	/**
	 * True while showCustomView's content occupies the header. showRefreshState then fades only
	 * the custom layout instead of every child.
	 */
	private boolean mCustomLayoutVisible = false;
	
	public HeaderFragment() {
        // Registers this instance so that other code can obtain the header through the Injector.
        Injector.getInstance().registerInjection(IPageEnvironment.class, this);
    }
	
	/**
	 * Applied to the single action found by id. performOnAction ignores the returned value.
	 */
	private interface Visitor<A> {
		boolean perform(A visited);
	}

	/**
	 * Display type 1 selects the page-title controller, and any other value selects the app-header
	 * subclass. Both constructors call getFragmentManager, so this needs an attached fragment.
	 */
	protected IHeaderController getHeaderController(int headerDisplayType) {
		IHeaderController controller;
		switch (headerDisplayType) {
		case 1:
			controller = new HeaderControllerPageTitle();
			break;
		default:
			controller = new HeaderControllerAppHeader();
			break;
		}		
		return controller;
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	return inflater.inflate(R.layout.header_action, container, false);
    }
    
    /**
     * Returns early when the view, R.id.root or the stub is missing. An inflated ViewStub is
     * replaced in the hierarchy, so the stub lookup finds nothing on a later call. The controller
     * is still swapped before these checks.
     */
    public void applyHeader() {
    	final View root = getView();
    	mIsRtl = Injector.getInstance().inject(IAppData.class).isRtl();
    	final IAppData.IHeader appHeader = Injector.getInstance().inject(IAppData.class).getApplicationHeader();
    	mHeaderController = getHeaderController(appHeader.getDisplay());
    	
    	View localRoot = root;
    	if (localRoot != null) {
    		localRoot = localRoot.findViewById(R.id.root);
    	}
    	
    	if (localRoot == null) {
    		return;
    	}
    	
    	final ViewStub stub = (ViewStub) localRoot.findViewById(R.id.stub);
    	if (stub == null) {
    		return;
    	}
    	
    	// The right-to-left and left-to-right layouts are expected to carry the same ids used
    	// below.
    	stub.setLayoutResource(mIsRtl ? R.layout.header_action_rtl : R.layout.header_action_ltr);
        stub.inflate();
        
        AQuery aq = new AQuery(getActivity(), localRoot);

    	final AQuery headerLabel = aq.find(R.id.header_text);
    	final AQuery headerImage = aq.find(R.id.header_img);
    	// Both setEnable methods dereference this field, so they need this method to have
    	// completed.
    	mActionsLayout = (ActionsContainer) localRoot.findViewById(R.id.actions_container);
    	mActionsLayout.setIsRtl(mIsRtl);
    	

    	View titleView = null;
    	
    	// Type 0 shows the text label, type 1 shows the image, and any other type hides both while
    	// still giving the controller the hidden label.
    	switch (appHeader.getType()) {
		case 0: {
    		headerImage.gone();
    		headerLabel.visible().text(appHeader.getContent()).textSize(HEADER_TEXT_SIZE);

    		titleView = headerLabel.getView();
    		break;
    	}
    	
    	case 1: {
    		headerLabel.gone();
    		headerImage.visible();
    		titleView = headerImage.getView();
    		break;
    	}
    	default: {
    		headerImage.gone();
    		titleView = headerLabel.gone().getView();
    		break;
    	}
    	}
    	
    	// Runs after inflation because the controller looks up the back area, title and feed views
    	// inside this layout.
    	mHeaderController.setLayout(localRoot, titleView);
    	
    	// A non-null placeholder makes the following null call take the hide branch: it sets the
    	// statement to null, hides the refresh text and shows the other children. With a null
    	// value it would return early.
    	mRefreshStatement = "a";
    	showRefreshState(null);
    	
    	// Colors and height are applied after the controller has adjusted visibilities and layout.
    	LayoutApplier.getInstance().applyColors(localRoot);
		
		configureHeaderHeight(localRoot, getResources().getConfiguration());
    	
    	ImageView headerIv = headerImage.getImageView();
		
		// The image is requested for every header type. For types other than 1 its view simply
		// stays gone.
		ImageLoader.getInstance().loadImage(headerIv, appHeader.getImageUrl(), new ImageLoader.ImageLoaderCallback() {
			
			@Override
			public void success(String url, ImageView iv, Bitmap bm, int status) {	
				// scale the header image to the portrait header height
				Resources res = getResources();
				int maxWidth = -1;
				int maxHeight = res.getDimensionPixelSize(R.dimen.action_bar_height_portrait);
				boolean preserveAspectRatio = true;
				
				Bitmap scaledImage = Utils.Images.scaleImage(bm, maxWidth, maxHeight, preserveAspectRatio);
				iv.setImageBitmap(scaledImage);
			}
		}, null);

    }

	@Override
	public void setHomeClickListener(View.OnClickListener homeClickListener) {
		this.mHomeClickListener = homeClickListener;
	}

	@Override
	public void onNavigationPageDisplaying() {
		// Any refresh statement is cleared before the controller switches to the navigation page.
		showRefreshState(null);
		mHeaderController.onNavigationPageDisplaying();
	}
	
	@Override
	public void onPageChanged(final String pageName) {
		showRefreshState(null);
		mHeaderController.onPageChanged(pageName);
	}
	
	@Override
	public void setFeedsNavigation(List<String> feedsTitles,
			OnFeedChangeListener listener) {
		mHeaderController.setFeedsNavigation(feedsTitles, listener);
	}

	@Override
	public void displayFeed(final int feedIndex) {
		mHeaderController.setCurrentFeed(feedIndex);
	}

	@Override
	public void emptyActions() {
		// Clears the stored list and the views alike. The views are only removed if applyHeader
		// has created the container.
		mActionBarActions.clear();
		if (mActionsLayout != null) {
			mActionsLayout.removeAllViews();
		}
	}

	@Override
	public void addAction(Action action) {
		if (action != null) {
			final int actIndex = mActionBarActions.indexOf(action);
			if (actIndex >= 0) {
				mActionBarActions.remove(actIndex);
			}
			mActionBarActions.add(action);
			rebuildActionsLayout();
		}
	}

	@Override
	public void addActions(List<Action> actions) {
		if (actions != null) {
			boolean modified = false;
			for (Action act : actions) {
				final int actIndex = mActionBarActions.indexOf(act);
				if (actIndex >= 0) {
					mActionBarActions.remove(actIndex);
				}
				mActionBarActions.add(act);
				modified = true;
			}
			if (modified) {
				rebuildActionsLayout();
			}
		}
	}

	@Override
	public void removeAction(int actionId) {
		// An unknown id changes nothing and triggers no rebuild.
		performOnAction(actionId, new Visitor<Action>() {

			@Override
			public boolean perform(Action visited) {
				synchronized (mActionBarActions) {
					mActionBarActions.remove(visited);
					return true;
				}
			}
		});
	}

	/**
	 * Finds the first action whose id matches, runs the visitor on it and rebuilds the layout.
	 * Returns false, with no rebuild, when no id matches.
	 */
	private boolean performOnAction(int actionId, Visitor<Action> visitor) {
		Action toRemove = null;
		for (Action act : mActionBarActions) {
			if (act.getId() == actionId) {
				toRemove = act;
				break;
			}
		}
		boolean found = false;
		if (toRemove != null) {
			found = true;
			if (visitor != null) {
				visitor.perform(toRemove);
			}
			rebuildActionsLayout();
		}

		return found;
	}

	@Override
	public boolean isEnable() {
		return mIsEnable;
	}
	
	@Override
	public void setEnable(float targetAlpha) {
		// Only a near-full alpha counts as enabled. For example, 0.5 leaves the actions half
		// visible but disabled, while 1.0 enables them. Alpha is only applied on API 11 and later.
		mIsEnable = targetAlpha > 0.9999;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mActionsLayout.setAlpha(targetAlpha);
		}
		mActionsLayout.setEnabled(mIsEnable);
	}

	@Override
	public void setEnable(boolean enabled) {
		this.mIsEnable = enabled;
		Utils.Log.i(TAG, "isEnable: " + mIsEnable);
		// Unlike the alpha overload, this one hides or shows the actions instead of fading them.
		mActionsLayout.setVisibility(mIsEnable ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public void showRefreshState(final String statement) {
		if (getActivity() == null)
			return;
		
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				View root = getView();
				if (root != null) {
					root = root.findViewById(R.id.root);
				}
				
				final boolean display = !Utils.Strings.isBlankString(statement);
				if (display) {
					if (statement.equalsIgnoreCase(mRefreshStatement)) {
						return;
					} else {
						mRefreshStatement = statement;
					}
				} else {
					if (mRefreshStatement == null) {
						return;
					} else {
						mRefreshStatement = null;
					}
				}
				
				if (root != null && root instanceof ViewGroup) {
					ViewGroup group = (ViewGroup) root;
					final View refreshView = root.findViewById(R.id.pull_to_refresh_text_view);
					if (refreshView != null) {
						// Animates only when the visibility actually flips. The text below is
						// still updated, so a new statement while already shown just changes the
						// words.
						boolean changeVisibility = (refreshView.getVisibility() == View.VISIBLE) != display;
						if (changeVisibility) {
							if (display) {
								// While a custom view is shown, the other children are already
								// gone, so only the custom layout is faded out.
								if (mCustomLayoutVisible) {
									AlphaAnimation aa = new AlphaAnimation(1, 0);					
									aa.setDuration(300);
									mCustomLayout.startAnimation(aa);
									mCustomLayout.setVisibility(View.GONE);
								} else {
									int count = group.getChildCount();
									for (int i = 0; i < count; i++) {
										View temp = group.getChildAt(i);
										if (temp != refreshView) {
											AlphaAnimation aa = new AlphaAnimation(1, 0);					
											aa.setDuration(300);
											temp.startAnimation(aa);
											temp.setVisibility(View.GONE);
										}
									}
								}
								AlphaAnimation aa = new AlphaAnimation(0, 1);					
								aa.setDuration(300);
								refreshView.startAnimation(aa);
								refreshView.setVisibility(View.VISIBLE);
							} else {
								if (mCustomLayoutVisible) {
									AlphaAnimation aa = new AlphaAnimation(0, 1);					
									aa.setDuration(300);
									mCustomLayout.startAnimation(aa);
									mCustomLayout.setVisibility(View.VISIBLE);
								} else {
									int count = group.getChildCount();
									for (int i = 0; i < count; i++) {
										View temp = group.getChildAt(i);
										// The custom layout is skipped here because it is only
										// restored through its own branch.
										if (temp != refreshView && temp != mCustomLayout) {
											AlphaAnimation aa = new AlphaAnimation(0, 1);					
											aa.setDuration(300);
											temp.startAnimation(aa);
											temp.setVisibility(View.VISIBLE);
										}
									}
								}
								AlphaAnimation aa = new AlphaAnimation(1, 0);					
								aa.setDuration(300);
								refreshView.startAnimation(aa);
								refreshView.setVisibility(View.GONE);
							}
						}
						
						TextView tv = (TextView) refreshView;
						// On the hide path this sets the blank or null statement, leaving no stale
						// text behind the gone view.
						tv.setText(statement);
					}
				}
			}
		});
	}
	
	@Override
	public void addBackButton() {
		mHeaderController.addBackRecord();
	}
	
	@Override
	public void removeBackButton() {
		mHeaderController.resetBackStack();
	}
	
	@Override
	public void setBackHandler(BackListener backListener) {
		mBackListener = backListener;
	}
	
	@Override
	public boolean handleBackAction() {
		// Returns false when no listener is set or when the listener declines.
		return mBackListener != null && mBackListener.handleBackPressed();
	}

	@Override
	public boolean setBadge(int actionId, final String badge) {
		// Returns whether the id exists. The rebuild inside performOnAction makes the new badge
		// visible.
		return performOnAction(actionId, new Visitor<Action>() {

			@Override
			public boolean perform(Action visited) {
				visited.setBadge(badge);
				return true;
			}
		});
	}

	@Override
	public boolean clearBadge(int actionId) {
		// A null badge clears it through the same path as setBadge.
		return setBadge(actionId, null);
	}

	@Override
	public void showCustomView(View customView) {
		View root = getView();
		if (root != null) {
			root = root.findViewById(R.id.root);
			if (root != null) {
				mCustomLayout = (ViewGroup) root.findViewById(R.id.custom_layout);
				mCustomLayout.removeAllViews();
				mCustomLayout.addView(customView);
				mCustomLayout.setVisibility(View.VISIBLE);
				mCustomLayoutVisible = true;
				if (root instanceof ViewGroup) {
					ViewGroup group = (ViewGroup) root;
					int count = group.getChildCount();
					for (int i = 0; i < count; i++) {
						View temp = group.getChildAt(i);
						if (temp != mCustomLayout) {	
							temp.setVisibility(View.GONE);
						}
					}
				}
				LayoutApplier.getInstance().applyColors(root);
			}
		}
	}

	@Override
	public void removeCustomView() {
		if (mCustomLayoutVisible) {
			View root = getView();
			if (root != null) {
				root = root.findViewById(R.id.root);
				if (mCustomLayout != null && root != null) {
					View refreshView = root.findViewById(R.id.pull_to_refresh_text_view);
					mCustomLayout.setVisibility(View.GONE);
					mCustomLayout.removeAllViews();
					if (root instanceof ViewGroup) {
						ViewGroup group = (ViewGroup) root;
						int count = group.getChildCount();
						for (int i = 0; i < count; i++) {
							View temp = group.getChildAt(i);
							if (temp != mCustomLayout && temp != refreshView) {	
								temp.setVisibility(View.VISIBLE);
							}
						}
					}
					mCustomLayoutVisible = false;
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilt because the action limit depends on orientation.
		rebuildActionsLayout();
		
		final View rootView = getView();
		
		// Here the fragment's own view is resized, whereas applyHeader passes the inner R.id.root.
		configureHeaderHeight(rootView, newConfig);
		
		if (rootView != null) {
			rootView.invalidate();
		}
	}
	
	/**
	 * Limits the visible actions: tablets (isMultipane) show 5 in landscape and 4 in portrait, and
	 * phones show 3 and 1. A phone with an image header (type 1) and the app-header controller
	 * shows 0. For example, a portrait phone with a page-title controller shows 1.
	 */
	private void rebuildActionsLayout() {
		if (mActionsLayout != null) {
			Resources res = getResources();
			boolean isTablet = res.getBoolean(R.bool.isMultipane);
			boolean isLandScape = Configuration.ORIENTATION_LANDSCAPE == res.getConfiguration().orientation;

			int maxItemsCount;
			if (isTablet) {
				maxItemsCount = isLandScape ? 5 : 4;
			} else {
				maxItemsCount = isLandScape ? 3 : 1;
				if (Injector.getInstance().inject(IAppData.class).getApplicationHeader().getType() == 1 && 
						(mHeaderController != null && mHeaderController instanceof HeaderControllerAppHeader)) {
					maxItemsCount = 0;
				}
			}

			mActionsLayout.setActionDisplayLimit(maxItemsCount);
			mActionsLayout.buildAction(mActionBarActions);
		}
    }
	

	/**
	 * Picks the landscape or portrait bar height in pixels and writes it into the view's existing
	 * layout params. The view may be null, but the configuration is still forwarded to the
	 * controller.
	 */
	private void configureHeaderHeight(View view, Configuration config) {
		int height = Configuration.ORIENTATION_LANDSCAPE == config.orientation ? 
				getResources().getDimensionPixelSize(R.dimen.action_bar_height_landscape) : 
					getResources().getDimensionPixelSize(R.dimen.action_bar_height_portrait);
		
		if (view != null) {
			view.getLayoutParams().height = height;
		}
		
		if (mHeaderController != null) {
			mHeaderController.onConfigurationChanged(config);
		}
	}
	
	/**
	 * Controllers also listen to the fragment manager's back stack so the back icon follows
	 * navigation.
	 */
	private interface IHeaderController extends FragmentManager.OnBackStackChangedListener {

		void setLayout(View layout, View titleView);

		void onNavigationPageDisplaying();

		void onPageChanged(final String pageName);

		void setFeedsNavigation(List<String> feedsTitles, OnFeedChangeListener listener);

		void setCurrentFeed(int feedIndex);

		void onConfigurationChanged(Configuration configuration);

		void addBackRecord();

		void resetBackStack();
		
		View getCustomView();

	}
	
	/**
	 * Shows either the header title view or the app icon plus a page title. The back area acts as
	 * back when any back level exists, and as home otherwise. A popup lets the user switch feeds.
	 */
	private class HeaderControllerPageTitle implements IHeaderController {

		protected TextView mPageTitle;
		protected ImageView mBackIcon;
		protected View mBackArea;
		protected View mTitleView;
		protected View mAppIcon;
		protected OnFeedChangeListener mFeedChangeListener;
		protected TextView mFeedSpinnerTitle;
		protected PopupWindow mFeedWindow;
		protected ImageView mFeedSpinnerIcon;
		protected View mFeedSelectionView;
		/**
		 * Extra back levels added through addBackRecord, counted on top of the fragment manager's
		 * entries.
		 */
		protected int mBackStackSize = 0;

		public HeaderControllerPageTitle() {
			getFragmentManager().addOnBackStackChangedListener(this);
		}

		@Override
		public void setLayout(final View layout, View titleView) {
			this.mTitleView = titleView;

			mBackArea = layout.findViewById(R.id.back_area);
			mPageTitle = (TextView) layout.findViewById(R.id.title);
			mBackIcon = (ImageView) mBackArea.findViewById(R.id.back_icon);
			mAppIcon = mBackArea.findViewById(R.id.icon);
			String iconUrl = Injector.getInstance().inject(IAppData.class).getApplicationIcon();

			//show default icon
			int fallbackId = getResources().getIdentifier("icon", "drawable",
					getActivity().getPackageName());
			if (fallbackId != 0) {
				((ImageView) mAppIcon).setImageResource(fallbackId);
			}


			ImageLoader.getInstance().loadImage((ImageView) mAppIcon, iconUrl,
					new ImageLoader.ImageLoaderCallback() {

						@Override
						public void success(String url, ImageView iv, Bitmap bm,
								int status) {
							if (bm != null) {
								iv.setImageBitmap(bm);
							}
						}
					}, null);
			
			mBackArea.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Counts fragment entries, extra records and a back listener's action, so any
					// of these turns a click into back navigation.
					int backStackSize = getBackStackSize();

					// The keyboard is hidden before navigating so it does not stay over the next
					// page.
					InputMethodManager inputMgr = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					View focused = getActivity().getCurrentFocus();
					if(focused != null) {
						inputMgr.hideSoftInputFromWindow(focused.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
					
					if (backStackSize > 0) {
						// Sends a full down and up back key pair so the activity runs its normal
						// back handling.
						getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
						getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
						return;
					} else {
				        //Handle home action!
				        if (mHomeClickListener != null) {
				        	mHomeClickListener.onClick(view);
				        }
					}
				}
			});
			
			mFeedSpinnerTitle = (TextView) layout.findViewById(R.id.description);			
			mFeedSpinnerIcon = (ImageView) layout.findViewById(R.id.spinner_icon);
			mFeedSelectionView = layout.findViewById(R.id.feed_selection_area);
			mFeedSelectionView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					PopupUtils.handlePopupWindowDisplaying(mFeedWindow,
							view, layout);
				}
			});
			// Feed selection stays off until setFeedsNavigation receives more than one title.
			mFeedSelectionView.setClickable(false);
			mFeedSpinnerTitle.setVisibility(View.GONE);
			mFeedSpinnerIcon.setVisibility(View.GONE);
			
			// Brings the back icon, padding and title mode in line with the current stack as soon
			// as the views exist.
			onBackStackChanged();
		}
		
		/**
		 * true shows the header title view and hides the app icon and page title, and false does
		 * the reverse. The feed spinner views are always hidden here.
		 */
		protected void setTitleVisible(boolean isVisible) {
			int pageTitleVisibility = isVisible ? View.GONE : View.VISIBLE;
			mTitleView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
			mAppIcon.setVisibility(pageTitleVisibility);
			mPageTitle.setVisibility(pageTitleVisibility);

			mFeedSpinnerTitle.setVisibility(View.GONE);
			mFeedSpinnerIcon.setVisibility(View.GONE);
		}

		@Override
		public void onNavigationPageDisplaying() {
			// Hides the feed area and lets an image title use the full screen width. Without a
			// home listener the back area is made unclickable.
			setTitleVisible(true);		
			mFeedSelectionView.setClickable(false);
			((View) mFeedSelectionView.getParent()).setVisibility(View.GONE);
			
			if (mTitleView instanceof ImageView) {
				DisplayMetrics displayMetric = getResources().getDisplayMetrics();
				int maxWidth = Utils.UI.getScreenDimensions(getActivity(), null, displayMetric).x;
				((ImageView) mTitleView).setMaxWidth(maxWidth);
			}
			
			if (mHomeClickListener == null) {
				mBackArea.setClickable(false);
			}
		}

		@Override
		public void onPageChanged(final String pageName) {
			setPageTitle(pageName, true);
		}

		/**
		 * A null pageName keeps the current text, which onBackStackChanged relies on. An image
		 * title is limited to half the screen width to leave room for the page title.
		 */
		protected void setPageTitle(String pageName, boolean shouldResetBackStack) {
			if (shouldResetBackStack) {
				resetBackStack();
			}
			setTitleVisible(false);
			if (pageName != null) {
				mPageTitle.setText(pageName);
			}
			mFeedChangeListener = null;
			mFeedSelectionView.setClickable(false);			
			((View) mFeedSelectionView.getParent()).setVisibility(View.VISIBLE);
			mActionsLayout.setVisibility(View.VISIBLE);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mPageTitle.getLayoutParams();
			params.gravity = (mIsRtl ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL;
			mBackArea.setClickable(true);
			
			if (mTitleView instanceof ImageView) {
				DisplayMetrics displayMetric = getResources().getDisplayMetrics();
				int maxWidth = Utils.UI.getScreenDimensions(getActivity(), null, displayMetric).x / 2;
				((ImageView) mTitleView).setMaxWidth(maxWidth);
			}
		}

		@Override
		public void setFeedsNavigation(
				List<String> feedsTitles,
				final OnFeedChangeListener listener) {
			// Null titles keep any previous popup and listener.
			if (feedsTitles == null) {
				return;
			}
			mFeedChangeListener = listener;
			mFeedWindow = PopupUtils.getPopupWindow(
					mFeedSelectionView.getContext(), feedsTitles,
					mIsRtl, new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> adapterView,
								View view, int position, long id) {
							// The listener is told first, then the spinner text is set to the
							// chosen item's string.
							mFeedChangeListener.onFeedChanged(position);
							Object item = adapterView.getAdapter().getItem(
									position);
							mFeedSpinnerTitle.setText(item.toString());
						}
					});

			// With a single feed the spinner stays hidden and the area stays unclickable, though
			// the popup is still built.
			if (feedsTitles.size() > 1) {
				mFeedSpinnerTitle.setVisibility(View.VISIBLE);
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mPageTitle.getLayoutParams();
				params.gravity = (mIsRtl ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP;
				mFeedSelectionView.setClickable(true);
				mFeedSpinnerIcon.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void setCurrentFeed(final int feedIndex) {
			// Needs mFeedWindow from setFeedsNavigation. Indexes outside the adapter's range are
			// ignored.
			ListView lv = (ListView) mFeedWindow.getContentView().findViewById(
					android.R.id.list);
			Adapter adapter = lv.getAdapter();
			if (feedIndex >= 0 && feedIndex < adapter.getCount()) {
				Object item = adapter.getItem(feedIndex);
				mFeedSpinnerTitle.setText(item.toString());
			}
		}

		@Override
		public void onConfigurationChanged(Configuration configuration) {
			Resources res = getResources();
			int containerHeight = res.getDimensionPixelSize(R.dimen.action_bar_feed_selection_height);

			float valuePageTitle = res.getDimensionPixelSize(R.dimen.action_bar_page_title_font_size);
			float valueFeedTitle = res.getDimensionPixelSize(R.dimen.action_bar_feed_title_font_size);
			
			// The feed title is bold only on phones in landscape.
			boolean isFeedTitleBold = !res.getBoolean(R.bool.isMultipane) && 
					configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
			
			mPageTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, valuePageTitle);
			mFeedSpinnerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueFeedTitle);
			mFeedSpinnerTitle.setTypeface(null, isFeedTitleBold ? Typeface.BOLD : Typeface.NORMAL);
			mFeedSelectionView.getLayoutParams().height = containerHeight;
		}

		/**
		 * Extra padding for the back icon's inner side. It is 0 here and is overridden by the
		 * app-header controller.
		 */
		protected int getAdditionalPadding() {
			return 0;
		}

		@Override
		public void onBackStackChanged() {
			mBackIcon.setImageResource(mIsRtl ? R.drawable.ic_action_back_rtl : R.drawable.ic_action_back_ltr);
			int pBottom = mBackIcon.getPaddingBottom();
			int pTop = mBackIcon.getPaddingTop();
			int sidesPadding = getResources().getDimensionPixelSize(R.dimen.action_bar_back_icon_padding); 
			// The extra padding goes on the left in right-to-left layouts and on the right
			// otherwise, keeping the top and bottom padding.
			mBackIcon.setPadding(
					sidesPadding + (mIsRtl ? getAdditionalPadding() : 0),
					pTop, 
					sidesPadding + (!mIsRtl ? getAdditionalPadding() : 0),
					pBottom);
			
			int stackSize = getBackStackSize();
			// The navigation provider decides how the icon looks for this stack size.
			Injector.getInstance().inject(INavigationProvider.class).handleBackIcon(mBackIcon, stackSize);
			handleBackStackChanged(stackSize);

			// Any back level switches to page-title mode without resetting the stack or changing
			// the text.
			if (stackSize > 0) {
				setPageTitle(null, false);
			}
		}

		private int getBackStackSize() {
			int stackSize = getFragmentManager().getBackStackEntryCount();
			stackSize += mBackStackSize;
			
			if (mBackListener != null && mBackListener.hasBackAction()) {
				//we should have an extra button if back is set.
				stackSize++;
			}
			return stackSize;
		}

		/**
		 * Only text titles are padded: 5dp on the leading side when there is a back level, 18dp
		 * when there is none.
		 */
		protected void handleBackStackChanged(int stackSize) {
			if (mTitleView instanceof TextView) {
				int rightPadding = 0;
				int leftPadding = 0;
				if (mIsRtl) {
					rightPadding = Utils.UI.convertDpToPx(stackSize != 0 ? 5 : 18);
				} else {
					leftPadding = Utils.UI.convertDpToPx(stackSize != 0 ? 5 : 18);
				}
				
				mTitleView.setPadding(leftPadding, 0, rightPadding, 0);
			}
			

		}

		@Override
		public void addBackRecord() {
			// The counter changes at once, while the icon refresh is posted to the UI thread.
			mBackStackSize++;
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					onBackStackChanged();
				}
			});
		}

		@Override
		public void resetBackStack() {
			// Posts a refresh only when there were extra records to drop.
			if (mBackStackSize != 0) {
				mBackStackSize = 0;
				getActivity().runOnUiThread(new Runnable() {
				
					@Override
					public void run() {
						onBackStackChanged();
					}
				});
			}
		}

		@Override
		public View getCustomView() {
			View root = getView();
			return root != null ? root.findViewById(R.id.custom_layout) : null;
		}
	}

	/**
	 * Keeps the header title view visible at all times and hides the app icon. The page title
	 * stays vertically centered, and the spinner icon's container follows feed navigation.
	 */
	private class HeaderControllerAppHeader extends HeaderControllerPageTitle {

		private HeaderControllerAppHeader() {
		}

		@Override
		public void setLayout(View layout, View titleView) {
			super.setLayout(layout, titleView);
			mAppIcon.setVisibility(View.GONE);
			// Adds 8dp to the bottom margins on every call, because the values are incremented
			// rather than set.
			int additionalMargin = Utils.UI.convertDpToPx(8);
			((FrameLayout.LayoutParams)mFeedSpinnerTitle.getLayoutParams()).bottomMargin += additionalMargin;
			((RelativeLayout.LayoutParams)mFeedSpinnerIcon.getLayoutParams()).bottomMargin += additionalMargin;
		}
		
		@Override
		protected void setTitleVisible(boolean isVisible) {
			int pageTitleVisibility = isVisible ? View.GONE : View.VISIBLE;
			// Unlike the base class, the title view stays visible in both modes.
			mTitleView.setVisibility(View.VISIBLE);
			mAppIcon.setVisibility(View.GONE);
			mPageTitle.setVisibility(pageTitleVisibility);

			mFeedSpinnerTitle.setVisibility(View.GONE);
			mFeedSpinnerIcon.setVisibility(View.GONE);
		}
		
		@Override
		public void onPageChanged(String pageName) {
			// The page name is ignored. Only the back stack is reset and page-title mode applied.
			setPageTitle(null, true);
		}
		
		@Override
		protected void setPageTitle(String pageName, boolean shouldResetBackStack) {
			super.setPageTitle(pageName, shouldResetBackStack);
			FrameLayout.LayoutParams  params = (FrameLayout.LayoutParams) mPageTitle.getLayoutParams();
			// Replaces the gravity that the base class set, and hides the spinner icon's
			// container.
			params.gravity = (mIsRtl ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL;
			((View)(mFeedSpinnerIcon.getParent())).setVisibility(View.GONE);
		}
		
		@Override
		public void setFeedsNavigation(List<String> feedsTitles,
				OnFeedChangeListener listener) {
			super.setFeedsNavigation(feedsTitles, listener);
			FrameLayout.LayoutParams  params = (FrameLayout.LayoutParams) mPageTitle.getLayoutParams();
			// Stays centered even with several feeds, where the base class moves the title to the
			// top.
			params.gravity = (mIsRtl ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL;
			((View)(mFeedSpinnerIcon.getParent())).setVisibility(View.VISIBLE);
		}
		
		@Override
		protected int getAdditionalPadding() {
			int padding = 0;
			if (mTitleView instanceof ImageView) {
				// A 40dp gap on the back icon's inner side when the title is an image.
				padding = Utils.UI.convertDpToPx(40);
			} else {
				padding = super.getAdditionalPadding();
			}
			return padding;
		}
	}
}
