/*
 * Parses a reports page from JSON: buildContentData turns a feed object into ReportContentImpl,
 * which reads the report's name, description, version, icon, send button, success message and form
 * controls. Each control becomes a ReportControlImpl, and its selectable items are flattened by
 * iterateItems into one list in which option-group labels and the options inside them are marked
 * by type. Fields absent from the JSON stay null, false or 0, and the getters return them
 * unchanged.
 */
package com.zalnovio.app.pages.reports.data;

import android.text.TextUtils;

import com.zalnovio.app.ParseUtils;
import com.zalnovio.app.pages.data.PageContentImpl;
import com.zalnovio.app.pages.data.PageDataImpl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportsPageDataImpl extends PageDataImpl<IReportsPageData.IReportContent> implements IReportsPageData
{
	public ReportsPageDataImpl(JSONObject pageDataJson)
	{
		super(pageDataJson);
	}

	@Override
	protected IReportContent buildContentData(JSONObject feedJson)
	{
		// A null feed yields null content rather than an empty report.
		IReportContent reportContent = null;

		if (feedJson != null) {
			reportContent = new ReportContentImpl(feedJson);
		}
		
		return reportContent;
	}

	private static class ReportContentImpl extends PageContentImpl implements IReportsPageData.IReportContent
	{
		private static final String							TYPE_KEY			= "type";
		private static final String							FEED_PARAMS_KEY		= "params";
		private int											mType;
		private String										mDescription;
		private String										mVersion;
		private String										mName;
		private String										mLogoImageUrl;
		private IReportsPageData.IReportFeedPostButton		mPostButton;
		private String										mSuccessMessage;
		private List<IReportsPageData.IReportControl>		mControlsList;

		public ReportContentImpl(JSONObject feedJson)
		{
			super(feedJson);

			if (feedJson != null) {
				// The report type lives inside a nested params object and stays 0 when that object
				// or its key is missing.
				JSONObject params = feedJson.optJSONObject(FEED_PARAMS_KEY);
				if (params != null) {
					mType = params.optInt(TYPE_KEY);
				}

				mDescription = ParseUtils.getStringValueNotNull(feedJson, "desc");
				// mId is not declared in this class; it is the inherited id field, filled from
				// reportId.
				mId = ParseUtils.getStringValueNotNull(feedJson, "reportId");
				mVersion = ParseUtils.getStringValueNotNull(feedJson, "reportVersion");
				mName = ParseUtils.getStringValueNotNull(feedJson, "name");

				mLogoImageUrl = ParseUtils.getStringValueNotNull(feedJson, "icon");

				// If an icon was missing, look for logo image url instead
				if (TextUtils.isEmpty(mLogoImageUrl)) {
					mLogoImageUrl = ParseUtils.getStringValueNotNull(feedJson, "logoImgUrl");
				}

				JSONObject sendButtonJson = feedJson.optJSONObject("sendButton");
				if (sendButtonJson != null) {
					// A post button object is created only when sendButton is present; otherwise
					// getPostButton returns null.
					ReportFeedPostButtonImpl sendButtonData = new ReportFeedPostButtonImpl();
					sendButtonData.mCaption = ParseUtils.getStringValueNotNull(sendButtonJson,
							"caption");
					mPostButton = sendButtonData;
				}
				
				JSONObject successJson = feedJson.optJSONObject("success");
				if (successJson != null) {
					// mSuccessMessage stays null when the success object is absent.
					mSuccessMessage = ParseUtils.getStringValueNotNull(successJson, "message",
							null);
				}

				JSONArray controlsListJson = feedJson.optJSONArray("controls");
				// A missing controls array leaves mControlsList null, while an empty array gives
				// an empty list.
				if (controlsListJson != null) {
					int controlsListLength = controlsListJson.length();
					List<IReportsPageData.IReportControl> controlsList = new ArrayList<IReportsPageData.IReportControl>();
					for (int i = 0; i < controlsListLength; i++) {
						JSONObject controlJson = controlsListJson.optJSONObject(i);

						ReportControlImpl reportControl = new ReportControlImpl();
						reportControl.mId = ParseUtils.getStringValueNotNull(controlJson, "id");
						reportControl.mCaption = ParseUtils.getStringValueNotNull(controlJson, "caption");
						reportControl.mType = ParseUtils
								.getStringValueNotNull(controlJson, "type");
						reportControl.mSubType = ParseUtils.getStringValueNotNull(controlJson,
								"subType");
						// All three flags default to false when their key is absent.
						reportControl.mIsMandatory = controlJson.optBoolean("isMandatory", false);
						reportControl.mIsActive = controlJson.optBoolean("isActive", false);
						reportControl.mIsMultiple = controlJson.optBoolean("multiple", false);

						JSONArray itemsJsonArray = controlJson.optJSONArray("items");
						// Controls without an items array keep mItems null.
						if (itemsJsonArray != null) {
							List<IReportsPageData.IReportControl.IReportControlItem> itemsList = new ArrayList<IReportsPageData.IReportControl.IReportControlItem>();
							iterateItems(itemsList, itemsJsonArray, false);
							reportControl.mItems = itemsList;
						}

						controlsList.add(reportControl);
					}

					mControlsList = controlsList;
				}

			}
		}

		/**
		 * Appends every entry of itemsJsonArray to items in order, recursing into each label's
		 * optgroup so that groups end up flattened. For [{label:"A",
		 * optgroup:[{caption:"x",value:"1"}]}, {caption:"y",value:"2"}] the list becomes A as
		 * LABEL, x as IN_GROUP, then y as DEFAULT; labels carry no value.
		 */
		public static void iterateItems(List<IReportsPageData.IReportControl.IReportControlItem> items, JSONArray itemsJsonArray, boolean isInGroup) {
			int itemsArrayLength = itemsJsonArray.length();
			for (int i = 0; i < itemsArrayLength; i++) {
				JSONObject itemJson = itemsJsonArray.optJSONObject(i);

				ReportControlImpl.ReportControlItemImpl item = new ReportControlImpl.ReportControlItemImpl();

				// Whether an entry has a label decides if it becomes a group header or a plain
				// option.
				String label = ParseUtils.getStringValueNotNull(itemJson, "label", null);
				if (label != null) {
					item.mType = ReportControlImpl.ReportControlItemImpl.REPORT_ITEM_LABEL;
					item.mCaption = label;
					// The label is added before its group's items so the header comes before them
					// in the list.
					items.add(item);

					JSONArray labelItems = itemJson.optJSONArray("optgroup");
					if (labelItems != null) {
						// Nested calls pass true, so every option found below a label is typed
						// IN_GROUP.
						iterateItems(items, labelItems, true);
					}
				}
				else
				{
					item.mCaption = ParseUtils.getStringValueNotNull(itemJson, "caption");
					item.mValue = ParseUtils.getStringValueNotNull(itemJson, "value");
					
					// Options outside any group keep the default type from the field initializer.
					if (isInGroup) {
						item.mType = ReportControlImpl.ReportControlItemImpl.REPORT_ITEM_IN_GROUP;
					}
					items.add(item);
				}

			}
		}

		/**
		 * The channel image is the same url as the logo, including the logoImgUrl fallback.
		 */
		@Override
		protected String getChannelImageUrl()
		{
			return mLogoImageUrl;
		}

		@Override
		public String getName()
		{
			return mName;
		}

		@Override
		public String getDescription()
		{
			return mDescription;
		}

		@Override
		public String getLogoImageUrl()
		{
			return mLogoImageUrl;
		}

		@Override
		public String getVersion()
		{
			return mVersion;
		}

		@Override
		public String getSuccessMessage()
		{
			return mSuccessMessage;
		}

		@Override
		public IReportFeedPostButton getPostButton()
		{
			return mPostButton;
		}

		@Override
		public List<IReportControl> getControlsList()
		{
			return mControlsList;
		}

		@Override
		public int getType()
		{
			return mType;
		}

		@Override
		public boolean isMissingData()
		{
			// Report content is never flagged as missing data, whatever the JSON held.
			return false;
		}

		private static class ReportFeedPostButtonImpl implements IReportsPageData.IReportFeedPostButton
		{
			private String	mCaption;

			@Override
			public String getCaption()
			{
				return mCaption;
			}
		}

		private static class ReportControlImpl implements IReportsPageData.IReportControl
		{
			private String							mCaption;
			private String							mType;
			private String							mSubType;
			private String							mId;
			private boolean							mIsMandatory;
			private boolean							mIsActive;
			private List<IReportControlItem>		mItems;
			private boolean							mIsMultiple;

			@Override
			public String getCaption()
			{
				return mCaption;
			}

			@Override
			public String getType()
			{
				return mType;
			}

			@Override
			public String getSubType()
			{
				return mSubType;
			}

			@Override
			public String getId()
			{
				return mId;
			}

			@Override
			public boolean isMandatory()
			{
				return mIsMandatory;
			}

			@Override
			public boolean isActive()
			{
				return mIsActive;
			}

			@Override
			public List<IReportControlItem> getItems()
			{
				return mItems;
			}

			@Override
			public boolean isMultiple()
			{
				return mIsMultiple;
			}

			private static class ReportControlItemImpl implements IReportsPageData.IReportControl.IReportControlItem
			{
				private String		mCaption;
				private String		mValue;
				/**
				 * The type tells a plain option, a group header and an option inside a group
				 * apart; iterateItems sets it.
				 */
				private int			mType						= REPORT_ITEM_DEFAULT;
				protected static final int REPORT_ITEM_DEFAULT	= 0;
				protected static final int REPORT_ITEM_LABEL = 1;
				protected static final int REPORT_ITEM_IN_GROUP = 2;

				@Override
				public String getCaption()
				{
					return mCaption;
				}

				@Override
				public String getValue()
				{
					return mValue;
				}

				@Override
				public int getType()
				{
					return mType;
				}
			}
		}

	}
}
