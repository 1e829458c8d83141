/*
 * Base class for the home navigation pages. onCreate loads the page list from the injected
 * IAppData, and subclasses build their views over mPages and report clicks through the listener.
 * Each time the page is shown, on resume while not hidden or when it is unhidden, the listener is
 * told. Unhiding also clears and rebuilds the shared page environment's actions, including an info
 * action that opens AboutUsInfoFragment. animate() runs performAnimation at once, or defers it
 * until the view is created.
 */
package com.zalnovio.app.fragments.nav;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zalnovio.app.Analytics.AnalyticsBuilderObject;
import com.zalnovio.app.Analytics.IAnalytics;
import com.zalnovio.app.DeviceSettings;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.pages.ConduitFragment;
import com.zalnovio.app.pages.IPageEnvironment;
import com.zalnovio.app.pages.aboutus.AboutUsInfoFragment;
import com.zalnovio.app.pages.data.IPageData;

import java.util.List;

public abstract class HomePageNavigationFragment extends ConduitFragment {

	protected List<IPageData> mPages;
	protected NavigationListener mNavigationListener;
	private boolean mAnimateOnDisplay;
	private static final String TAG = "HomePageNavigationFragment";

	public HomePageNavigationFragment(NavigationListener navigationListener) {
		mNavigationListener = navigationListener;
	}

	@Override
	public void onResume() {
		
		super.onResume();
		if (!isHidden() && mNavigationListener != null){
			mNavigationListener.onNavigationPageDisplay();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The old actions are emptied first so that actions left by the previously shown page do
		// not stay alongside the rebuilt ones.
		if (!hidden){
			if(mNavigationListener != null){
				mNavigationListener.onNavigationPageDisplay();
			}
			Injector.getInstance().inject(IPageEnvironment.class).emptyActions();
			buildActions(Injector.getInstance().inject(IPageEnvironment.class));
		}
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IAppData appData = Injector.getInstance().inject(IAppData.class);
		mPages = appData.getPages();
	}
	
	@Override
	protected void buildActions(IPageEnvironment pageEnvironment) {
		super.buildActions(pageEnvironment);
		if(shouldHaveInfoButton()){
			pageEnvironment.addAction(
				new IPageEnvironment.Action.Builder()
				.setActionResponder(new IPageEnvironment.Action.ActionResponder() {
					@Override
					public void onActionPressed(IPageEnvironment.Action action) {
						openInfoFragment();
					}})
				.setActionIcon(R.drawable.ic_action_about)
				.setActionId(IPageEnvironment.Action.ACTION_INFO)
				.setActionTitle("HtmlTextAboutUsItemTitleGeneralInfo", null)
				.setActionPriority(1)
				.build());
		}
	}
	
	/**
	 * Subclasses override this to return false and leave out the info action.
	 */
	protected boolean shouldHaveInfoButton() {
		return true;
	}

	/**
	 * On tablets the info page is shown as a dialog. On other devices it replaces app_content on
	 * the back stack, so Back returns here, with the slide directions mirrored for right-to-left
	 * layouts; the environment's actions are then emptied and the page is reported as changed. An
	 * analytics record is added in both cases.
	 */
	private void openInfoFragment() {
	
		AboutUsInfoFragment f = new AboutUsInfoFragment();
		FragmentManager fm = getActivity().getSupportFragmentManager();
		
		if(DeviceSettings.isTablet()){
			f.show(fm, "AboutUsInfo");
		} else {
			
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			fragmentTransaction.addToBackStack(null);
			if(Injector.getInstance().inject(IAppData.class).isRtl()){
				fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
			}else{
				fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
			}
			fragmentTransaction.replace(R.id.app_content, f);
			fragmentTransaction.commit();
			
			Injector.getInstance().inject(IPageEnvironment.class).emptyActions();
			Injector.getInstance().inject(IPageEnvironment.class).onPageChanged(" ");
		}

		AnalyticsBuilderObject.Builder builder = new AnalyticsBuilderObject.Builder()
		.category(0)
		.action(21)
		.schemeType(String.valueOf(6));

		Injector.getInstance().inject(IAnalytics.class).addGlobalAnalyticsRecord(
				builder.build());
	}
	

	/**
	 *Tries to animate the view, if possible. If not, indicates the fragment to animate on viewCreated, if needed
	 */
	public final boolean animate() {
		if (getView() != null) {
			mAnimateOnDisplay = false;
			performAnimation();
		} else {
			mAnimateOnDisplay = true;
		}
		Utils.Log.v(TAG, "animate: "+ mAnimateOnDisplay);
		// The result is false on every path.
		return false;

	}

	@Override
	public void onViewCreated(View view,
			Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Utils.Log.v(TAG, "onViewCreated: "+ mAnimateOnDisplay);
		// The flag is set by animate when no view existed yet. Clearing it makes the deferred
		// animation run only once.
		if(mAnimateOnDisplay){
			performAnimation();
			mAnimateOnDisplay = false;
		}
	}
	
	/**
	 * Performs the display animation of the navigation page, if any
	 */
	public abstract void performAnimation();
}
