/*
 * Contracts for a branches page and its feeds, branches, images, map position and layout items;
 * BranchesPageDataImpl implements them, and parsed opening hours are exposed as OpeningTime.
 */
package com.zalnovio.app.pages.branches.data;

import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.utils.businesshours.OpeningTime;

import java.util.ArrayList;
import java.util.List;

public interface IBranchesPageData extends IPageData<IBranchesPageData.IBranchesFeedData> {
	/**
	 * Besides items, a feed reports how many branches have coordinates, can refresh their
	 * distances, keeps a sorted flag and accepts a replacement item list.
	 */
	public interface IBranchesFeedData extends IPageFeedData<Void, IBranchesFeedItemData>
	{
		int getNumberOfItemsWithKnownLocation();
		void calculateDistanceOfItemsFromMe();
		boolean isDataSorted();
		void setDataSorted(boolean dataSorted);
		/**
		 * Passing null restores the first saved order, if there is one.
		 */
		void setFeedsItemList(List<IBranchesFeedItemData> mItems);
		String getListId();
	}
	
	public interface IBranchesFeedItemData
	{
		String getId();
		String getName();
		String getAlias();
		String getDefaultImage();
		IBranchesFeedItemImagesData getImages();
		IBranchesFeedItemMapData getMap();
		OpeningTime getBranchesOpeningTime();
		ArrayList<IBranchesFeedLayoutItemData> getLayoutItemsArray();
		ArrayList<IBranchesFeedLayoutItemData> getBottomButtonsArray();
	}
	
	public interface IBranchesFeedItemImagesData
	{
		String getMainImageUrl();
		String getThumbnailUrl();
		ArrayList<String> getGalleryArray();
	}
	
	public interface IBranchesFeedItemOpeningHoursData
	{
		boolean getAlwaysOpen();
		Double getTimezoneOffset();
		ArrayList<IBranchesFeedItemOpeningHoursDayData> getOpeningHoursDays();
		
		public interface IBranchesFeedItemOpeningHoursDayData
		{
			Integer getDay();
			ArrayList<IBranchesFeedItemOpeningHoursHoursData> getDayHours();
			
			public interface IBranchesFeedItemOpeningHoursHoursData
			{
				long getStartTime();
				long getEndTime();
			}
		}
	}
	
	/**
	 * Latitude and longitude are null when the JSON had no number; the distance is set from
	 * outside and is null until then.
	 */
	public interface IBranchesFeedItemMapData
	{
		Double getLat();
		Double getLong();
		String getAddress();
		void setDistanceFromMe(Float distanceFromMe);
		Float getDistanceFromMe();
		String getTitle();
	}
	
	public interface IBranchesFeedLayoutItemData {
		
		public static final String 
		TEXT = "text",
		URL = "url",
		MAP = "map",
		HOURS = "hours";
		
		String getIcon();
		String getTitle();
		/**
		 * Raw "type" string from the item's JSON, returned as parsed.
		 */
		String getType();
		IBranchesFeedLayoutItemDataInner getData();
		
		public interface IBranchesFeedLayoutItemDataInner {
			String getUrl();
			String getUsageData();
		}
		
	}
}
