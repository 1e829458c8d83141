/*
 * Describes a coupons page as read-only data. Its feeds are coupon lists with a list id and a
 * coupon type and no header. Each item is one coupon with its validity times, opening hours, price
 * and discount, and share info.
 */
package com.zalnovio.app.pages.coupons.data;

import com.zalnovio.app.data.SocialInfo;
import com.zalnovio.app.pages.data.IPageData;

import java.util.List;

public interface ICouponsPageData extends IPageData<ICouponsPageData.ICouponsFeedData> {

	/**
	 * One set of opening hours: the days it covers, with start and end hours kept as strings.
	 */
	interface ICouponsOpeningHours {
		List<Integer> getDays();
		String getStartHour();
		String getEndHour();
	}

	/**
	 * When a coupon can be used: either always, or during the listed opening hours.
	 */
	interface ICouponsOpeningDates {
		boolean isAlwaysOpen();
		List<ICouponsOpeningHours> getOpeningHours();
	}

	interface ICouponsFeedItemData {
		String getId();
		String getTitle();
		String getCouponImage();
		String getCouponDescription();
		String getCouponDisclaimer();
		/** In seconds since the epoch, as are the other validity times */
		int getValidFrom();
		int getValidUntil();
		int getValidUntilActual();
		ICouponsOpeningDates getOpeningDates();
		String getDealDetails();
		String getUrl();
		/** 0 none, 1 product discount, 2 special offer, 3 custom offer title */
		int getType();
		boolean getClaim();
		boolean getIsExpired();
		boolean getIsComingSoon();
		SocialInfo getShareInfo();
		String getOfferTitle();
		int getDiscountOfferType();
		/**
		 * Price and discount are plain doubles; getDiscountType tells whether the discount is a
		 * percent or an amount.
		 */
		double getPrice();
		double getDiscount();
		String getIconImage();
		String getCurrencySymbol();
		String getCurrency();
		/** 0 percent, 1 amount */
		int getDiscountType();
	}

	/**
	 * A coupon list: its header type is Void, so the feed carries no header, and its items are
	 * coupons.
	 */
	interface ICouponsFeedData extends IPageFeedData<Void, ICouponsFeedItemData> {
		String getListId();
		String getCouponType();
	}
}
