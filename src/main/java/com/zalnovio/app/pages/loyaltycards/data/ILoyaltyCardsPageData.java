package com.zalnovio.app.pages.loyaltycards.data;

import com.zalnovio.app.data.SocialInfo;
import com.zalnovio.app.pages.data.IPageData;

import java.util.List;

/**
 * Page data of the loyalty cards page: each feed is a list of punch cards.
 */
public interface ILoyaltyCardsPageData extends IPageData<ILoyaltyCardsPageData.ILoyaltyCardsFeedData> {

	public interface ILoyaltyCardsFeedData extends IPageData.IPageFeedData<Object, ILoyaltyCardsFeedItemData> {
	}

	/** A punch card; which of its slots are punched is kept on the device (PreferencesWrapper, by card id) */
	public interface ILoyaltyCardsFeedItemData {
		String getId();
		String getOfferTitle();
		String getTitle();
		/** HTML */
		String getDescription();
		String getHeaderImage();
		String getDisclaimer();
		boolean isExpired();
		/** unix seconds, 0 = none */
		long getValidFrom();
		long getValidUntil();
		SocialInfo getShareInfo();
		/** Marks as punched the first slots, as many as the punches kept for this card */
		void updateLoyaltyCardFeedItemFromCache();
		List<ILoyaltyCardsFeedItemSlot> getSlotsArray();
		int getTotalSlots();
		int getNumberOfSlotsPunched();
		void setNextSlotToProcess(ILoyaltyCardsFeedItemSlot slot);
		ILoyaltyCardsFeedItemSlot getNextSlotToProcess();
		/** Punches the next slot and keeps the new count, when the staff's code is the card's */
		boolean punchNextSlot(String validationCode);
		/** @param key 0 the slot's background, 1 its overlay; null when none */
		String getImageForKey(ILoyaltyCardsFeedItemSlot slot, int key);
	}

	public interface ILoyaltyCardsFeedItemSlot {
		/** "punch" or "reward" */
		String getSlotType();
		boolean isSlotPunched();
		String getPunchText();
		String getAfterPunchText();
		/** 1-based */
		int getSlotIndex();
	}
}
