/*
 * Connects a blog page's data to its two screens: the list fragment and the details fragment each
 * get this controller, and dual-pane display is allowed for any list fragment.
 */
package com.zalnovio.app.pages.blog;

import android.support.v4.app.Fragment;

import com.zalnovio.app.pages.BaseCmsPageController;
import com.zalnovio.app.pages.blog.data.IBlogPageData;
import com.zalnovio.app.pages.data.IPageData;

public class BlogController extends BaseCmsPageController<IBlogPageData, IBlogPageData.IBlogFeedData> implements IBlogController {

	public BlogController(IPageData pageData) {
		super(pageData);
	}

	@Override
	public Fragment getPageFragment() {
		return new BlogListFragment(this);
	}

	protected boolean supportDualPaneDisplay(Fragment listFragment) {
		return true;
	}
	
	@Override
	public Fragment getPageDetailFragment() {
		return new BlogDetailsFragment(this);
	}
}
