package com.zalnovio.app.pages.scratch.data;

import com.zalnovio.app.pages.data.IPageData;

import org.json.JSONObject;

public interface IScratchPageData extends
		IPageData<IScratchPageData.IScratchFeedData> {
	public interface IScratchFeedData
			extends
			IPageFeedData<Void, IScratchPageData.IScratchFeedItemData> {
	}

	public interface IScratchFeedItemData {
		/**
		 * @return Id of the current scratch card (that can be obtained by the
		 *         current scratch entry) entry.
		 */
		public String getId();

		public String getTitle();

		public String getMotivation();

		public int getLockType();

		public String getInstructions();

		public String getInfo();

		public String getCardTerms();

		void setScratchCardDetails(JSONObject jsonObject);

		public IScratchCardDetails getScratchCardDetails();

		public interface IScratchCardDetails {
			/**
			 * @return Identifier of the scratch card entry (that can be
			 *         obtained by the current scratch entry).
			 */
			public String getId();

			public String getTitle();

			public String getInstructions();

			/**
			 * @return Url for image of the scratch card (that can be obtained
			 *         by the current scratch card details).
			 */
			public String getImageUrl();

			public String getSubTitle();

			public boolean isWinning();

			public String getInfo();

			public String getShareText();
		}
	}

}
