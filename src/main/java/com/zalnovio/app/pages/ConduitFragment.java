/*
 * Base fragment that, on resume, registers itself with the page environment when its view is
 * visible and its parent container is visible. Page actions are cleared unless subclasses turn
 * that off. The back handler comes from getBackListener, and subclasses add their own actions in
 * buildActions.
 */
package com.zalnovio.app.pages;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewParent;

import com.zalnovio.app.core.Injector;

public abstract class ConduitFragment extends Fragment {
	/**
	 * Subclasses set this to false to keep actions already added by others.
	 */
	private boolean mClearActionsOnResume = true;
	
	@Override
	public void onResume() {
		super.onResume();
		if (isVisible()){
			// isVisible implies the view is attached, so getView is not null here.
			final ViewParent container = getView().getParent();
			boolean handleAction = false;
			if (container instanceof View){
				if (((View)container).getVisibility()==View.VISIBLE){
					handleAction = true;
				}
			}
			if (handleAction){
				final IPageEnvironment pageEnvironment = Injector.getInstance().inject(IPageEnvironment.class);
				if (pageEnvironment!=null){
					if (mClearActionsOnResume)
						pageEnvironment.emptyActions();
					pageEnvironment.setBackHandler(getBackListener());
					buildActions(pageEnvironment);
				}
			}
		}

	}

	protected void setClearActionsOnResume(boolean clearActionsOnResume) {
		this.mClearActionsOnResume = clearActionsOnResume;
	}
	
	protected boolean getClearActionsOnResume() {
		return this.mClearActionsOnResume;
	}

	protected IPageEnvironment.BackListener getBackListener(){
		return null;
	}

	protected void buildActions(IPageEnvironment pageEnvironment){

	}
}
