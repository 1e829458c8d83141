/*
 * Narrows the generic fragment list controller to events page data and the events feed type,
 * nothing more.
 */
package com.zalnovio.app.pages.events;

import com.zalnovio.app.pages.events.data.IEventsPageData;
import com.zalnovio.app.pages.generic.IFragmentListController;

public interface IEventsController extends IFragmentListController<IEventsPageData, IEventsPageData.IEventsFeedData> {
}
