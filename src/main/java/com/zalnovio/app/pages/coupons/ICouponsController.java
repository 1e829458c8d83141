/*
 * Contract for the coupons page controller: list handling from IFragmentListController plus
 * sharing one coupon from an activity.
 */
package com.zalnovio.app.pages.coupons;

import android.support.v4.app.FragmentActivity;

import com.zalnovio.app.pages.coupons.data.ICouponsPageData;
import com.zalnovio.app.pages.generic.IFragmentListController;

public interface ICouponsController extends IFragmentListController<ICouponsPageData, ICouponsPageData.ICouponsFeedData> {
    void shareAction(ICouponsPageData.ICouponsFeedItemData mCouponFeedItemData, FragmentActivity activity);
}
