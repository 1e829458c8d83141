/*
 * Parses the loyalty cards page from JSON: each feed holds LoyaltyCardImpl cards, and each card
 * holds a list of SlotImpl slots. Most card fields are read from the card JSON on each call. The
 * punched state lives on the device. updateLoyaltyCardFeedItemFromCache reads the kept count by
 * card id and marks that many leading slots. punchNextSlot checks the staff code, saves the count
 * plus one and reloads through the same method.
 */
package com.zalnovio.app.pages.loyaltycards.data;

import com.zalnovio.app.ParseUtils;
import com.zalnovio.app.core.PreferencesWrapper;
import com.zalnovio.app.data.SocialInfo;
import com.zalnovio.app.pages.data.PageDataImpl;
import com.zalnovio.app.pages.data.ItemsFeedImpl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoyaltyCardsPageDataImpl extends PageDataImpl<ILoyaltyCardsPageData.ILoyaltyCardsFeedData> implements ILoyaltyCardsPageData {

	/** The punches kept for a card, as MigrationManagerPlugin also writes them */
	private static final String KEY_CURRENT_PUNCHES = "currentPunches";

	public LoyaltyCardsPageDataImpl(JSONObject pageDataJson) {
		super(pageDataJson);
	}

	@Override
	protected ILoyaltyCardsFeedData buildContentData(JSONObject feedJson) {
		return feedJson != null ? new LoyaltyCardsFeedImpl(feedJson) : null;
	}

	private static class SlotImpl implements ILoyaltyCardsFeedItemSlot {

		private final String mType;
		private final String mPunchText;
		private final String mAfterPunchText;
		private final int mIndex;
		/**
		 * Set only by the owning card when it reloads the kept punches.
		 */
		private boolean mPunched;

		SlotImpl(JSONObject slot, int index) {
			// Missing fields fall back: the type to "punch", both texts to "$auto", and the index
			// to the slot's 1-based position in the card's array.
			mType = slot.optString("type", "punch");
			mPunchText = slot.optString("punchText", "$auto");
			mAfterPunchText = slot.optString("afterPunchText", "$auto");
			mIndex = slot.optInt("index", index);
		}

		@Override
		public String getSlotType() {
			return mType;
		}

		@Override
		public boolean isSlotPunched() {
			return mPunched;
		}

		@Override
		public String getPunchText() {
			return mPunchText;
		}

		@Override
		public String getAfterPunchText() {
			return mAfterPunchText;
		}

		@Override
		public int getSlotIndex() {
			return mIndex;
		}
	}

	private static class LoyaltyCardImpl implements ILoyaltyCardsFeedItemData {

		private final JSONObject mCard;
		private final JSONObject mImages;
		private final List<ILoyaltyCardsFeedItemSlot> mSlots = new ArrayList<ILoyaltyCardsFeedItemSlot>();
		/**
		 * Number of punched slots. It stays 0 until updateLoyaltyCardFeedItemFromCache runs, and
		 * after that it is never above the number of slots.
		 */
		private int mPunched;
		private ILoyaltyCardsFeedItemSlot mNextSlot;

		LoyaltyCardImpl(JSONObject card) {
			mCard = card;
			mImages = card.optJSONObject("images");
			JSONArray slots = card.optJSONArray("slots");
			for (int i = 0; slots != null && i < slots.length(); i++) {
				mSlots.add(new SlotImpl(slots.optJSONObject(i), i + 1));
			}
		}

		@Override
		public String getId() {
			return ParseUtils.getStringValueNotNull(mCard, "id");
		}

		@Override
		public String getOfferTitle() {
			return ParseUtils.getStringValueNotNull(mCard, "offerTitle");
		}

		@Override
		public String getTitle() {
			return ParseUtils.getStringValueNotNull(mCard, "title");
		}

		@Override
		public String getDescription() {
			return ParseUtils.getStringValueNotNull(mCard, "description");
		}

		@Override
		public String getHeaderImage() {
			return ParseUtils.getStringValueNotNull(mCard, "headerImage");
		}

		@Override
		public String getDisclaimer() {
			return ParseUtils.getStringValueNotNull(mCard, "disclaimer");
		}

		@Override
		public boolean isExpired() {
			return mCard.optBoolean("expired");
		}

		@Override
		public long getValidFrom() {
			JSONObject validity = mCard.optJSONObject("validity");
			// Gives 0 when the card has no validity object or the field is absent.
			return validity != null ? validity.optLong("validFrom") : 0;
		}

		@Override
		public long getValidUntil() {
			JSONObject validity = mCard.optJSONObject("validity");
			return validity != null ? validity.optLong("validUntil") : 0;
		}

		@Override
		public SocialInfo getShareInfo() {
			return SocialInfo.build(mCard.optJSONObject("socialInfo"));
		}

		@Override
		public void updateLoyaltyCardFeedItemFromCache() {
			// Starting from 0 means a missing or unreadable kept value leaves every slot
			// unpunched.
			mPunched = 0;
			String kept = PreferencesWrapper.getStringValue(getId());
			if (kept != null) {
				try {
					// The count is clamped to the slot count: with 5 slots, a kept count of 7
					// gives 5.
					mPunched = Math.min(new JSONObject(kept).optInt(KEY_CURRENT_PUNCHES), mSlots.size());
				} catch (JSONException e) {
					mPunched = 0;
				}
			}
			// Only leading slots are punched: with a count of 3, the slots at positions 0 to 2 are
			// marked and the rest are cleared.
			for (int i = 0; i < mSlots.size(); i++) {
				((SlotImpl) mSlots.get(i)).mPunched = i < mPunched;
			}
		}

		@Override
		public List<ILoyaltyCardsFeedItemSlot> getSlotsArray() {
			return mSlots;
		}

		@Override
		public int getTotalSlots() {
			return mSlots.size();
		}

		@Override
		public int getNumberOfSlotsPunched() {
			return mPunched;
		}

		@Override
		public void setNextSlotToProcess(ILoyaltyCardsFeedItemSlot slot) {
			mNextSlot = slot;
		}

		@Override
		public ILoyaltyCardsFeedItemSlot getNextSlotToProcess() {
			return mNextSlot;
		}

		@Override
		public boolean punchNextSlot(String validationCode) {
			// Refuses when every slot is already punched or the code differs from the card's
			// validationCode.
			if (mPunched >= mSlots.size() || !mCard.optString("validationCode").equals(validationCode)) {
				return false;
			}
			// The new count builds on mPunched, so the kept count should be loaded first; for
			// example, 2 kept punches are saved as 3.
			JSONObject kept = new JSONObject();
			try {
				kept.put(KEY_CURRENT_PUNCHES, mPunched + 1);
			} catch (JSONException e) {
				return false;
			}
			PreferencesWrapper.saveString(getId(), kept.toString(), true);
			// Reloading from the saved value updates both mPunched and the slots' flags in one
			// place.
			updateLoyaltyCardFeedItemFromCache();
			return true;
		}

		@Override
		public String getImageForKey(ILoyaltyCardsFeedItemSlot slot, int key) {
			JSONObject images = mImages != null ? mImages.optJSONObject(slot.getSlotType()) : null;
			// Key 0 picks "bg" and any other key picks "overlay", inside the images object for the
			// slot's type.
			String url = images != null ? images.optString(key == 0 ? "bg" : "overlay", null) : null;
			// An empty URL is turned into null, the same as a missing one.
			return url == null || url.length() == 0 ? null : url;
		}
	}

	public static class LoyaltyCardsFeedImpl extends ItemsFeedImpl<ILoyaltyCardsFeedItemData> implements ILoyaltyCardsFeedData {

		public LoyaltyCardsFeedImpl(JSONObject feedJson) {
			super(feedJson, "CMS_LOYALTY_CARDS_GET");
		}

		@Override
		protected ILoyaltyCardsFeedItemData buildItem(JSONObject itemJson) {
			return new LoyaltyCardImpl(itemJson);
		}
	}
}
