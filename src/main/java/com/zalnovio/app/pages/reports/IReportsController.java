/*
 * Controller type for report pages, tied to report page data.
 */
package com.zalnovio.app.pages.reports;

import com.zalnovio.app.pages.IController;
import com.zalnovio.app.pages.reports.data.IReportsPageData;

public interface IReportsController extends IController<IReportsPageData> {
}
