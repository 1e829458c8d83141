/*
 * Hooks the events page into the CMS page framework: it hands out an events list fragment and an
 * events details fragment, both built around this controller, and allows dual-pane display for any
 * fragment.
 */
package com.zalnovio.app.pages.events;

import android.support.v4.app.Fragment;

import com.zalnovio.app.pages.BaseCmsPageController;
import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.pages.events.data.IEventsPageData;

public class EventsController extends BaseCmsPageController<IEventsPageData, IEventsPageData.IEventsFeedData> implements IEventsController{

	public EventsController(IPageData pagedata) {
		super(pagedata);
	}

	@Override
	public Fragment getPageFragment() {
		return new EventsListFragment(this);
	}
	
	@Override
	protected boolean supportDualPaneDisplay(Fragment fragment){
		return true;
	}

	@Override
	public Fragment getPageDetailFragment() {
		// Each call builds a new fragment rather than reusing an earlier one.
		return new EventsDetailsFragment(this);
	}

}
