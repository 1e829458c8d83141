/*
 * Builds a drawer-style page menu at runtime and wires it to the navigation listener.
 * createNavigationLayout wraps the activity's application_content view in a ComoDrawerLayout, adds
 * a list of the app's pages as the drawer, and takes the drawer side from the RTL flag. The later
 * callbacks act only once mSlidingMenu is set, and most of them expect the drawer container to be
 * child 1 of the drawer layout, so createNavigationLayout must run first. The class also listens
 * to its own drawer, fading or disabling the page environment as the drawer opens.
 */
package com.zalnovio.app.data.navigations;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.zalnovio.app.DeviceSettings;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.data.NavigationProviderImpl;
import com.zalnovio.app.fragments.nav.NavigationListener;
import com.zalnovio.app.fragments.nav.SlidingMenuAdapter;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.IPageEnvironment;
import com.zalnovio.app.views.ComoDrawerLayout;

import org.json.JSONObject;

public class NavigationImplementationSlidingMenu extends NavigationProviderImpl.NavigationImplementationBase
		implements DrawerLayout.DrawerListener {

	/**
	 * Index of the page checked and opened once the application has loaded; the click listener
	 * also uses it as its starting previous selection, reading it when createNavigationLayout
	 * runs.
	 */
	public static int INIT_PAGE_INDEX = 0;
	private static final String TAG = "NavigationImplementationSlidingMenu";

	private DrawerLayout mSlidingMenu;
	/**
	 * Gravity.LEFT for left-to-right apps and Gravity.RIGHT for RTL ones; every open, close and
	 * isDrawerOpen call passes it so that they all act on the same drawer.
	 */
	private int mDrawerGravity;
	private Handler mHandler;
	private NavigationListener mListener;

	public NavigationImplementationSlidingMenu(int navigationType, JSONObject meta) {
		super(navigationType, meta);
		// Starts with exit method 2, the value for which handleBackPressed opens the drawer
		// instead of deferring to the base class.
		setExitMethod(2);
	}

	@Override
	public int getDefaultHeaderDisplayType() {
		return 1;
	}

	@Override
	public void createNavigationLayout(FragmentActivity activity, NavigationListener listener, int layoutResourceId) {
		mListener = listener;
		boolean rtl = Injector.getInstance().inject(IAppData.class).isRtl();
		mDrawerGravity = rtl ? Gravity.RIGHT : Gravity.LEFT;
		mSlidingMenu = new ComoDrawerLayout(activity);
		mSlidingMenu.setDrawerListener(this);
		View mainContent = activity.findViewById(R.id.application_content);
		ViewParent parent = mainContent.getParent();
		// The drawer is appended to the content's parent, and the content is then moved into it as
		// child 0, the slot DrawerLayout treats as main content; if the parent is not a ViewGroup,
		// nothing is moved and the drawer stays unattached.
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).addView(mSlidingMenu);
			((ViewGroup) parent).removeView(mainContent);
			mSlidingMenu.addView(mainContent, 0);
		}

		int listItemResource = rtl ? R.layout.sliding_menu_list_item_view_rtl
				: R.layout.sliding_menu_list_item_view_ltr;
		LayoutInflater inflater = activity.getLayoutInflater();
		// Inflating against mSlidingMenu without attaching gives the container
		// DrawerLayout.LayoutParams, which the cast further down relies on.
		View slidingMenuContainer = inflater.inflate(R.layout.sliding_menu_list_layout, mSlidingMenu, false);
		SlidingMenuAdapter adapter = new SlidingMenuAdapter(activity, listItemResource, R.id.list_item_text,
				Injector.getInstance().inject(IAppData.class).getPages(), Utils.LIST_PLACEMENT);

		setSlidingMenuHeader(slidingMenuContainer);

		ListView slidingMenu = (ListView) slidingMenuContainer.findViewById(android.R.id.list);

		slidingMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Last position the listener accepted; it starts at INIT_PAGE_INDEX to match the item
			// checked in applicationLoaded.
			int mPrevPage = INIT_PAGE_INDEX;

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// We need to know that the newPage is clicked
				if (mListener.onPageClicked(position)) {
					// remember the last click
					mPrevPage = position;
				} else {
					// Something isn't available, reset the previous click
					((ListView) parent).setItemChecked(mPrevPage, true);
				}
				// Always close the drawer on click
				mSlidingMenu.closeDrawer(mDrawerGravity);
			}
		});
		slidingMenu.setAdapter(adapter);
		LayoutApplier.getInstance().applyColors(slidingMenuContainer);
		// Added as child 1, after the content, so this container is the view that getChildAt(1)
		// finds in applicationLoaded and onConfigurationChange.
		mSlidingMenu.addView(slidingMenuContainer, 1);
		DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) slidingMenuContainer.getLayoutParams();
		params.gravity = mDrawerGravity;
		// Gravity places the container on the drawer side; onConfigurationChange recomputes the
		// same width when the screen changes.
		params.width = getSlidingMenuWidth(activity);
		slidingMenuContainer.setLayoutParams(params);
		// Bound to the looper of the thread that builds the layout; message 0 lets
		// applicationLoaded open the initial page on a later pass of that queue rather than inside
		// its own call.
		mHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 0: // Open the initial page
					mListener.onPageClicked(INIT_PAGE_INDEX);
					break;
				}
				return true;
			}
		});
	}

	@Override
	public void handleBackIcon(ImageView backIcon, int backStackCount) {
		// The drawer icon for the text direction replaces the back icon only when the back stack
		// is empty, with horizontal padding zeroed and top and bottom padding kept; otherwise the
		// icon is left as it was.
		if (backStackCount == 0) {
			//	There is no back stack (no title in the header)
			int paddingBottom = backIcon.getPaddingBottom();
			int paddingTop = backIcon.getPaddingTop();

			// Set the resource
			int resId = Injector.getInstance().inject(IAppData.class).isRtl() ? R.drawable.ic_drawer_rtl
					: R.drawable.ic_drawer_ltr;
			backIcon.setImageResource(resId);
			backIcon.setPadding(0, paddingTop, 0, paddingBottom);
		}
	}

	@Override
	public void setExitMethod(int navigationExit) {
		// Only 0, 1 and 2 are stored; any other value leaves mExitMethod unchanged.
		switch (navigationExit) {
		case 0:
		case 1:
		case 2:
			mExitMethod = navigationExit;
			break;
		}
	}

	@Override
	public void onConfigurationChange(FragmentActivity activity, Configuration newConfig) {
		super.onConfigurationChange(activity, newConfig);
		// Before createNavigationLayout has run there is no drawer to resize.
		if (mSlidingMenu != null) {
			// Set the new width on config change
			mSlidingMenu.getChildAt(1).getLayoutParams().width = getSlidingMenuWidth(activity);
		}
	}

	@Override
	public int getDefaultAnimationMethod() {
		return 2;
	}

	@Override
	public void applicationLoaded() {
		super.applicationLoaded();
		// Skipped when createNavigationLayout has not built the drawer, which also means mHandler
		// is still unset.
		if (mSlidingMenu != null) {
			// Show the init page
			ListView listView = (ListView) mSlidingMenu.getChildAt(1).findViewById(android.R.id.list);
			listView.setItemChecked(INIT_PAGE_INDEX, true);
			// The header's home button then opens the drawer when it is closed and closes it when
			// it is open.
			Injector.getInstance().inject(IPageEnvironment.class).setHomeClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					toggleMenu();
				}
			});

			// Any throwable from posting the message is logged as a warning instead of reaching
			// the caller.
			try {
				mHandler.sendEmptyMessage(0);
			} catch (Throwable t) {
				Utils.Log.w(TAG, "applicationLoaded", t);
			}
		}
	}

	private void toggleMenu() {
		if (mSlidingMenu.isDrawerOpen(mDrawerGravity)) {
			mSlidingMenu.closeDrawer(mDrawerGravity);
		} else {
			mSlidingMenu.openDrawer(mDrawerGravity);
		}
	}

	@Override
	public boolean performNavigationAnimation() {
		if (mSlidingMenu != null) {
			// Runs on the looper behind the drawer view's own handler: the drawer opens at once
			// and closes 1400 ms later. The method returns true whether or not a drawer exists.
			Handler handler = new Handler(mSlidingMenu.getHandler().getLooper(), new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					switch (msg.what) {
					case 0:
						mSlidingMenu.openDrawer(mDrawerGravity);
						break;
					case 1:
						mSlidingMenu.closeDrawer(mDrawerGravity);
						break;
					}
					return true;
				}
			});

			handler.sendEmptyMessage(0);
			handler.sendEmptyMessageDelayed(1, 1400);
		}
		return true;
	}

	private void setSlidingMenuHeader(View slidingMenuContainer) {

		IAppData.IHeader applicationHeader = Injector.getInstance().inject(IAppData.class).getApplicationHeader();
		AQuery aq = new AQuery(slidingMenuContainer);
		AQuery aQueryText = aq.find(R.id.header_text);
		AQuery aQueryImage = aq.find(R.id.header_img);
		// Type 1 shows the header image, type 0 shows the header text, and any other type leaves
		// both views as inflated.
		switch (applicationHeader.getType()) {
		case 1:
			aQueryText.gone();
			aQueryImage.visible();
			// AQuery sets the downloaded bitmap in super.callback; this callback then replaces it
			// with a copy scaled by Utils.Images.scaleImage against the portrait action-bar
			// height.
			aQueryImage.image(applicationHeader.getImageUrl(), false, true, 400, 0, new BitmapAjaxCallback() {
				@Override
				protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
					super.callback(url, iv, bm, status);
					if (iv != null) {
						Resources res = iv.getResources();
						int headerHeight = res.getDimensionPixelSize(R.dimen.action_bar_height_portrait);
						Bitmap image = Utils.Images.scaleImage(bm, -1, headerHeight, true);
						iv.setImageBitmap(image);
					}
				}
			});
			break;
		case 0:
			aQueryImage.gone();
			aQueryText.visible().text(
					applicationHeader.getContent());
			break;
		}
	}

	/**
	 * Calculates the sliding menu width by device
	 * 
	 * @param activity
	 * @return the sliding menu width in pixels
	 */
	private int getSlidingMenuWidth(FragmentActivity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		Point dimensions = Utils.UI.getScreenDimensions(activity, null, dm);
		// For example, a tablet with an xdpi of 160 gets 400 px, while a 720 by 1280 phone uses
		// its shorter side of 720 and gets 576 px.
		if (DeviceSettings.isTablet()) {
			// 2.5 inches sliding menu
			return (int) (dm.xdpi * 2.5);
		} else {
			// use 80% of the screen
			int smallestDimension = dimensions.x < dimensions.y ? dimensions.x : dimensions.y;
			return (int) (smallestDimension * 0.8f);
		}
	}

	@Override
	public boolean handleBackPressed(Context activityContext) {
		boolean handled = false;
		// With exit method 2, back first opens a closed drawer and counts as handled; if the
		// drawer is already open or the exit method differs, the base class decides.
		if (mSlidingMenu != null && mExitMethod == 2) {
			if (!mSlidingMenu.isDrawerOpen(mDrawerGravity)) {
				mSlidingMenu.openDrawer(mDrawerGravity);
				handled = true;
			}
		}
		if (!handled) {
			handled = super.handleBackPressed(activityContext);
		}
		return handled;
	}

	@Override
	public int getDefaultExitMethod() {
		return 2;
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
		// From Honeycomb on, the page environment gets 1 minus the slide offset, so a half-open
		// drawer gives 0.5 and a fully open one 0; older versions instead switch it off and on in
		// onDrawerOpened and onDrawerClosed.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			IPageEnvironment pageEnv = Injector.getInstance().inject(IPageEnvironment.class);
			float alpha = 1 - slideOffset;
			pageEnv.setEnable(alpha);
		}
	}

	@Override
	public void onDrawerStateChanged(int newState) {
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			IPageEnvironment pageEnv = Injector.getInstance().inject(IPageEnvironment.class);
			pageEnv.setEnable(false);
		}
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			IPageEnvironment pageEnv = Injector.getInstance().inject(IPageEnvironment.class);
			pageEnv.setEnable(true);
		}
	}
}
