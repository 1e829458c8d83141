/*
 * Narrows the generic fragment list controller to blog page data and the blog feed type.
 */
package com.zalnovio.app.pages.blog;

import com.zalnovio.app.pages.blog.data.IBlogPageData;
import com.zalnovio.app.pages.generic.IFragmentListController;

public interface IBlogController extends IFragmentListController<IBlogPageData, IBlogPageData.IBlogFeedData> {
}
