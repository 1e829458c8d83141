package com.zalnovio.app.pages.loyaltycards;

import android.support.v4.app.FragmentActivity;

import com.zalnovio.app.pages.generic.IFragmentListController;
import com.zalnovio.app.pages.loyaltycards.data.ILoyaltyCardsPageData;

public interface ILoyaltyCardsController extends IFragmentListController<ILoyaltyCardsPageData, ILoyaltyCardsPageData.ILoyaltyCardsFeedData> {

	/** Opens the screen where the staff validates the punch of the card's next slot */
	void openValidationFragment(FragmentActivity activity, ILoyaltyCardsPageData.ILoyaltyCardsFeedItemData card, int validationType);

	void executeShare(FragmentActivity activity, ILoyaltyCardsPageData.ILoyaltyCardsFeedItemData card, boolean reward);
}
