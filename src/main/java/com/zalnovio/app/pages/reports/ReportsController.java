package com.zalnovio.app.pages.reports;

import android.support.v4.app.Fragment;

import com.zalnovio.app.pages.BasePageController;
import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.pages.reports.data.IReportsPageData;

/**
 * Controller for the reports page, typed to reports page data.
 */
public class ReportsController extends BasePageController<IReportsPageData> implements IReportsController {

    /**
     * Creates a new instance
     * @param pageData - the data which is specific for that page and contains all the necessary components for the page work
     */
    public ReportsController(IPageData pageData) {
        super(pageData);
    }
    
    @Override
    public Fragment getPageFragment() {
        // A new fragment is built on each call, bound to this controller.
        return new ReportsFragment(this);
    }
}
