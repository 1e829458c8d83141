/*
 * Drives the loyalty cards page: a card list fragment, a card details fragment that may show
 * beside it, and a validation screen opened in the details area. Sharing a card passes its share
 * info, its id and the active feed's custom translations to the app's share helper.
 */
package com.zalnovio.app.pages.loyaltycards;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.zalnovio.app.Utils;
import com.zalnovio.app.pages.BaseCmsPageController;
import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.pages.loyaltycards.data.ILoyaltyCardsPageData;

public class LoyaltyCardsController extends BaseCmsPageController<ILoyaltyCardsPageData, ILoyaltyCardsPageData.ILoyaltyCardsFeedData>
		implements ILoyaltyCardsController {

	public LoyaltyCardsController(IPageData pageData) {
		super(pageData);
	}

	@Override
	public Fragment getPageFragment() {
		return new LoyaltyCardsListFragment(this);
	}

	@Override
	public Fragment getPageDetailFragment() {
		return new LoyaltyCardsDetailsFragment(this);
	}

	@Override
	protected boolean supportDualPaneDisplay(Fragment fragment) {
		// Every fragment of this page may use the dual-pane layout.
		return true;
	}

	@Override
	public void openValidationFragment(FragmentActivity activity, ILoyaltyCardsPageData.ILoyaltyCardsFeedItemData card, int validationType) {
		openDetailsFragment(activity, new LoyaltyCardsValidationFragment(this, card), true);
	}

	@Override
	public void executeShare(FragmentActivity activity, ILoyaltyCardsPageData.ILoyaltyCardsFeedItemData card, boolean reward) {
		Utils.UI.openShareIntent(card.getShareInfo(), null, activity, getActiveFeed().getCustomTranslation(), card.getId());
	}
}
