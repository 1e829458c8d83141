/*
 * Turns a branches page's JSON into typed feed data: each feed is built from its own JSON,
 * requests the branches service with a list id from its "params", and parses each response item
 * into a branch with images, map position, opening hours, layout items and buttons. The response
 * handler is created lazily per feed and, while parsing, counts the items that have both
 * coordinates and asks the injected ILocation service for their distance. Callers can later
 * recompute those distances, swap in a reordered item list while the first order is kept as a
 * snapshot, and record whether the list is sorted.
 */
package com.zalnovio.app.pages.branches.data;

import android.util.Pair;

import com.zalnovio.app.Location.ILocation;
import com.zalnovio.app.ParseUtils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.pages.data.PageDataImpl;
import com.zalnovio.app.pages.data.PageFeedImpl;
import com.zalnovio.app.utils.businesshours.OpeningDay;
import com.zalnovio.app.utils.businesshours.OpeningHours;
import com.zalnovio.app.utils.businesshours.OpeningTime;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BranchesPageDataImpl extends PageDataImpl<IBranchesPageData.IBranchesFeedData> implements IBranchesPageData
{
	public static String TAG = "BranchesPageDataImpl";
	
	/**
	 * Feed for one branches list; the count of located items, the sort flag and the saved original
	 * order are per-instance state shared by parsing, distance recalculation and list replacement.
	 */
	public static class BranchesFeedDataImpl extends PageFeedImpl<Void, IBranchesFeedItemData> implements IBranchesFeedData
	{
		private static final String PARAMS_KEY = "params";
		private static final String LIST_ID_KEY = "listId";
		private static final String TYPE_KEY = "type";
		private static final String BRANCHES_SERVICE_NAME = "CMS_BRANCHES_GET";
		
		private JSONObject mParams;
		private String mType;
		/**
		 * Reset and refilled on each parse and on each calculateDistanceOfItemsFromMe call; only
		 * items with both latitude and longitude are counted.
		 */
		private int mNumberOfItemsWithKnownLocation = 0;
		private IResponseHandler<Void, IBranchesFeedItemData> sParseHandler = null;
		/**
		 * Snapshot of the item order taken on the first non-null setFeedsItemList; null until
		 * then, and the shown code never clears it afterwards.
		 */
		private List<IBranchesFeedItemData> mOriginal = null;
		private boolean mDataSorted = false;
		private String mListId = null;
		
		/**
		 * Orders branches nearest first; an item with no map or no distance counts as
		 * Float.MAX_VALUE, so distances 3.2, null and 1.5 sort as 1.5, 3.2, null, and two unknown
		 * items compare as equal.
		 */
		public static class DistanceComparator implements Comparator<IBranchesFeedItemData> {
			@Override
			public int compare(IBranchesFeedItemData lhs, IBranchesFeedItemData rhs) {
				Float leftDistance =  lhs.getMap() == null ? Float.MAX_VALUE : (lhs.getMap().getDistanceFromMe() == null ? Float.MAX_VALUE : lhs.getMap().getDistanceFromMe());
				Float rightDistance = rhs.getMap() == null || rhs.getMap().getDistanceFromMe() == null ? Float.MAX_VALUE : rhs.getMap().getDistanceFromMe();
				return leftDistance.compareTo(rightDistance);
			}
		}
		
		/**
		 * Only the list id is taken from the feed JSON here; without a "params" object, mListId
		 * stays null.
		 */
		public BranchesFeedDataImpl(JSONObject data) {
			super(data);
			
			if (data != null)
			{
				JSONObject params = data.optJSONObject(PARAMS_KEY);
				if (params != null)
				{
					// mListId is still null at this point, so null is what is passed as the
					// fallback argument.
					mListId = ParseUtils.getStringValueNotNull(params, LIST_ID_KEY, mListId);
				}
			}
		}

		@Override
		protected String getServiceMapKey() {
			return BRANCHES_SERVICE_NAME;
		}
		
		/**
		 * With a null list id, org.json's put removes the "listId" key rather than storing a null
		 * value.
		 */
		@Override
		protected void getParams(JSONObject params) throws JSONException {
			params.put(LIST_ID_KEY, mListId);
		}
		
		/**
		 * The handler is built on the first call and then reused; as an anonymous inner class it
		 * writes into this feed's location count.
		 */
		@Override
		public IResponseHandler<Void, IBranchesFeedItemData> getResponseHandler() {
			if (sParseHandler == null)
			{
				sParseHandler = new IResponseHandler<Void, IBranchesFeedItemData>() {

					@Override
					protected Pair<Void, List<IBranchesFeedItemData>> parseResult(
							JSONObject result, Void previousHeader) {
						List<IBranchesFeedItemData> feedItems = null;
						// When the response has no "items" array, the returned list is null rather
						// than empty.
						JSONArray itemsJsonArr = result.optJSONArray("items");
						if (itemsJsonArr != null)
						{
							int itemsArrLen = itemsJsonArr.length();
							feedItems = new LinkedList<IBranchesFeedItemData>();
							JSONObject newParsedItemJson;
							IBranchesFeedItemData newItemData;
							
							// The count is reset before the loop because parseItem increments it
							// for each item with coordinates.
							mNumberOfItemsWithKnownLocation = 0;
							for (int i = 0; i < itemsArrLen; i++)
							{
								// A non-object entry yields null here; parseItem then returns an
								// item with every field null, and that item is still added, so
								// positions stay aligned with the JSON array.
								newParsedItemJson = itemsJsonArr.optJSONObject(i);
								newItemData = parseItem(newParsedItemJson, ParseUtils.getStringValueNotNull(result, "title"));
								feedItems.add(newItemData);
							}
						}
						return new Pair<Void, List<IBranchesFeedItemData>>(null, feedItems);
					}
				};
			}
			return sParseHandler;
		}
		
		/**
		 * Builds one branch item by filling its private fields section by section; each section is
		 * left null when its JSON key is absent. The feedTitle argument is not read.
		 */
		private IBranchesFeedItemData parseItem(JSONObject itemJson, String feedTitle)
		{
			BranchesFeedItemDataImpl branchesFeedItem = new BranchesFeedItemDataImpl();
			if (itemJson != null)
			{
				branchesFeedItem.mId = ParseUtils.getStringValueNotNull(itemJson, "id");
				branchesFeedItem.mName = ParseUtils.getStringValueNotNull(itemJson, "name");
				branchesFeedItem.mAlias = ParseUtils.getStringValueNotNull(itemJson, "alias");
				branchesFeedItem.mDefaultImage = ParseUtils.getStringValueNotNull(itemJson,"defaultImage");

				//gallery thumbnail & main images
				JSONObject imagesJson = itemJson.optJSONObject("images");
				if (imagesJson != null)
				{
					BranchesFeedItemDataImpl.BranchesFeedItemImagesDataImpl branchesFeedItemImagesData = new BranchesFeedItemDataImpl.BranchesFeedItemImagesDataImpl();
					
					//images gallery
					JSONArray galleryJsonArray = imagesJson.optJSONArray("gallery");
					if (galleryJsonArray != null)
					{
						branchesFeedItemImagesData.mGalleryArray = new ArrayList<String>();
						for (int i = 0; i < galleryJsonArray.length(); i++) 
						{
							try 
							{
								// getJSONObject throws for a non-object entry; the catch skips
								// just that entry, and entries with an empty url are skipped too.
								JSONObject galleryItemJson = galleryJsonArray.getJSONObject(i);
								String url = ParseUtils.getStringValueNotNull(galleryItemJson, "url");
								if (url != null && url.length() > 0) {
									branchesFeedItemImagesData.mGalleryArray.add(url);
								}
							} catch (JSONException e) {}
						}
					}

					//images thumbnail
					JSONObject thumbnailJson = imagesJson.optJSONObject("thumbnail");
					if (thumbnailJson != null)
						branchesFeedItemImagesData.mThumbnailUrl = ParseUtils.getStringValueNotNull(thumbnailJson, "url");
					
					//images main
					JSONObject mainImageJson = imagesJson.optJSONObject("main");
					if (mainImageJson != null)
						branchesFeedItemImagesData.mMainImageUrl = ParseUtils.getStringValueNotNull(mainImageJson, "url");
					
					branchesFeedItem.mImages = branchesFeedItemImagesData;
				}
				
				//map data
				JSONObject mapJson = itemJson.optJSONObject("map");
				if (mapJson != null)
				{
					BranchesFeedItemDataImpl.BranchesFeedItemMapDataImpl branchesFeedItemMapData = new BranchesFeedItemDataImpl.BranchesFeedItemMapDataImpl();
					branchesFeedItemMapData.mAddress = ParseUtils.getStringValueNotNull(mapJson, "address");
					branchesFeedItemMapData.mTitle = ParseUtils.getStringValueNotNull(mapJson, "title");
					// optDouble returns NaN for a missing or non-numeric value; the NaN is turned
					// into null below, so an item with only "lat" gets no distance and is not
					// counted.
					Double lat = mapJson.optDouble("lat");
					Double lon = mapJson.optDouble("long");
					
					if (Double.isNaN(lat)) {
						lat = null;
					}
					if (Double.isNaN(lon)) {
						lon = null;
					}
					
					branchesFeedItemMapData.mLat = lat;
					branchesFeedItemMapData.mLong = lon;
					
					if (branchesFeedItemMapData.mLat != null && branchesFeedItemMapData.mLong != null)
					{
						mNumberOfItemsWithKnownLocation++;
						ILocation services = Injector.getInstance().inject(ILocation.class);
						// The service takes longitude first, then latitude.
						Float distFromMe = services.getDistanceFromMyLocation(branchesFeedItemMapData.mLong, branchesFeedItemMapData.mLat);
						branchesFeedItemMapData.mDistanceFromMe = distFromMe;
					}
					
					branchesFeedItem.mMap = branchesFeedItemMapData;
				}
				JSONObject openingHoursJson = itemJson.optJSONObject("openingHours");
				if (openingHoursJson != null)
				{
					OpeningTime openingTime = new OpeningTime();
					openingTime.setAlwaysOpen(openingHoursJson.optBoolean("alwaysOpen", false));
					// A missing "timezoneOffset" passes NaN through unchanged, unlike lat/long,
					// which are converted to null.
					openingTime.setTimezoneOffset(openingHoursJson.optDouble("timezoneOffset"));
					JSONArray daysJsonArray = openingHoursJson.optJSONArray("days");
					if (daysJsonArray != null)
					{
						JSONObject dayJson;
						for (int i = 0; i < daysJsonArray.length(); i++)
						{
							dayJson = daysJsonArray.optJSONObject(i);
							if(dayJson != null)
							{
								OpeningDay openingDay = new OpeningDay();
								// A missing "day" becomes 0, and missing "start" or "end" values
								// below also become 0.
								openingDay.setDay(dayJson.optInt("day"));

								JSONArray hoursJsonArray = dayJson.optJSONArray("hours");
								// A day without an "hours" array still reaches setOpeningDay, but
								// no hours list is set on it.
								if (hoursJsonArray != null)
								{
									ArrayList<OpeningHours> openingHoursList = new ArrayList<OpeningHours>();
									openingDay.setDayHours(openingHoursList);
									JSONObject hoursJson;
									for (int j = 0; j < hoursJsonArray.length(); j++)
									{
										hoursJson = hoursJsonArray.optJSONObject(j);
										if (hoursJson != null) 
										{
											OpeningHours openingHours = new OpeningHours(); 
											openingHours.setStartTime(hoursJson.optInt("start"));
											openingHours.setEndTime(hoursJson.optInt("end"));
											openingHoursList.add(openingHours);
										}
									}
								}
								// Called once per valid day entry, in array order.
								openingTime.setOpeningDay(openingDay);
							}
						}
					}
					branchesFeedItem.mOpeningTime = openingTime;
				}

				JSONArray layoutItemsJson = itemJson.optJSONArray("layoutItems");
				if (layoutItemsJson != null) {
					branchesFeedItem.mLayoutItemsArray = new ArrayList<IBranchesFeedLayoutItemData>();

					for (int i = 0; i < layoutItemsJson.length(); i++)
					{
						try 
						{
							// getJSONObject throws for a non-object entry, so the catch drops it
							// and the loop continues with the next index.
							JSONObject layoutItemJson = layoutItemsJson.getJSONObject(i);
							if (layoutItemJson != null)
							{

								BranchesFeedItemDataImpl.BranchesFeedLayoutItemDataImpl branchesFeedLayoutItemData = new BranchesFeedItemDataImpl.BranchesFeedLayoutItemDataImpl();
								JSONObject iconJson = layoutItemJson.optJSONObject("icon");
								if (iconJson != null)
								{
									branchesFeedLayoutItemData.mIcon = ParseUtils.getStringValueNotNull(iconJson, "url");
								}
								JSONObject dataJson = layoutItemJson.optJSONObject("data");
								if (dataJson != null)
								{
									BranchesFeedItemDataImpl.BranchesFeedLayoutItemDataImpl.BranchesFeedLayoutItemDataInnerImpl branchesFeedLayoutItemDataInner =
											new BranchesFeedItemDataImpl.BranchesFeedLayoutItemDataImpl.BranchesFeedLayoutItemDataInnerImpl();
									branchesFeedLayoutItemDataInner.mUrl = ParseUtils.getStringValueNotNull(dataJson, "url");
									// The whole "usageData" object is kept as its JSON text.
									branchesFeedLayoutItemDataInner.mUsageData = dataJson.optJSONObject("usageData") != null ? 
											dataJson.optJSONObject("usageData").toString() : null;
									branchesFeedLayoutItemData.mData = branchesFeedLayoutItemDataInner;
								}
								branchesFeedLayoutItemData.mTitle = ParseUtils.getStringValueNotNull(layoutItemJson, "title");
								branchesFeedLayoutItemData.mType = ParseUtils.getStringValueNotNull(layoutItemJson, "type");
								
								branchesFeedItem.mLayoutItemsArray.add(branchesFeedLayoutItemData);
							}
						} catch (JSONException e) {}
					}
				}
				
				// Buttons use the same JSON shape and the same layout-item class as "layoutItems",
				// but are stored in their own list.
				JSONArray buttonsItemsJson = itemJson.optJSONArray("buttons");
				if (buttonsItemsJson != null) {
					branchesFeedItem.mBottomButtonsArray = new ArrayList<IBranchesFeedLayoutItemData>();

					for (int i = 0; i < buttonsItemsJson.length(); i++)
					{
						try 
						{
							JSONObject buttonItemJson = buttonsItemsJson.getJSONObject(i);
							if (buttonItemJson != null)
							{

								BranchesFeedItemDataImpl.BranchesFeedLayoutItemDataImpl branchesFeedButtonItemData = new BranchesFeedItemDataImpl.BranchesFeedLayoutItemDataImpl();
								JSONObject iconJson = buttonItemJson.optJSONObject("icon");
								if (iconJson != null)
								{
									branchesFeedButtonItemData.mIcon = ParseUtils.getStringValueNotNull(iconJson, "url");
								}
								JSONObject dataJson = buttonItemJson.optJSONObject("data");
								if (dataJson != null)
								{
									BranchesFeedItemDataImpl.BranchesFeedLayoutItemDataImpl.BranchesFeedLayoutItemDataInnerImpl branchesFeedLayoutItemDataInner =
											new BranchesFeedItemDataImpl.BranchesFeedLayoutItemDataImpl.BranchesFeedLayoutItemDataInnerImpl();
									branchesFeedLayoutItemDataInner.mUrl = ParseUtils.getStringValueNotNull(dataJson, "url");
									branchesFeedLayoutItemDataInner.mUsageData = dataJson.optJSONObject("usageData") != null ? 
											dataJson.optJSONObject("usageData").toString() : null;
									branchesFeedButtonItemData.mData = branchesFeedLayoutItemDataInner;
								}
								branchesFeedButtonItemData.mTitle = ParseUtils.getStringValueNotNull(buttonItemJson, "title");
								branchesFeedButtonItemData.mType = ParseUtils.getStringValueNotNull(buttonItemJson, "type");
								
								branchesFeedItem.mBottomButtonsArray.add(branchesFeedButtonItemData);
							}
						} catch (JSONException e) {}
					}
				}
			}
			
			return branchesFeedItem;
		}
		
		@Override
		public int getNumberOfItemsWithKnownLocation() {
			return mNumberOfItemsWithKnownLocation;
		}
		
		/**
		 * Recomputes distances for the items currently in the feed, for example after the device
		 * location changes, and recounts the located items. Items without both coordinates keep
		 * whatever distance they already had, null after parsing. The backward loop has no effect
		 * on the result, because each item is handled on its own.
		 */
		@Override
		public void calculateDistanceOfItemsFromMe() {
			mNumberOfItemsWithKnownLocation = 0;
			int size = getFeedItemsCount();
			IBranchesFeedItemData item;
			for (int i = size - 1; i >= 0; i--) {
				item = getFeedItem(i);
				if (item.getMap() != null && item.getMap().getLat() != null && item.getMap().getLong() != null)
				{
					mNumberOfItemsWithKnownLocation++;
					ILocation services = Injector.getInstance().inject(ILocation.class);
					item.getMap().setDistanceFromMe(services.getDistanceFromMyLocation(item.getMap().getLong(), item.getMap().getLat()));
				}
			}
		}
		
		/**
		 * Only a flag for callers; this class never sorts the items itself.
		 */
		@Override
		public void setDataSorted(boolean sorted) {
			mDataSorted = sorted;
		}
		
		@Override
		public boolean isDataSorted() {
			return mDataSorted;
		}
		
		/**
		 * A non-null list replaces the items after the current order is saved, but only on the
		 * first replacement. For example, for items [A,B,C], setting [C,A,B] saves [A,B,C],
		 * setting [B,C,A] later keeps that snapshot, and null restores [A,B,C]. Null before any
		 * replacement does nothing.
		 */
		@Override
		public void setFeedsItemList(List<IBranchesFeedItemData> mItems) {
			if (mItems != null) {
				saveOriginal();
				replaceFeedItems(mItems);
			} else {
				if (mOriginal != null) {
					//return to original
					replaceFeedItems(mOriginal);
				}
			}
		}
		
		@Override
		public String getListId() {
			return mListId;
		}
		
		/**
		 * Copies item references, not items, so distance updates made later are also seen through
		 * the snapshot.
		 */
		private void saveOriginal() {
			if (mOriginal == null) {
				mOriginal = new LinkedList<IBranchesPageData.IBranchesFeedItemData>();
				int size = getFeedItemsCount();
				for (int i = 0; i < size; i++) {
					mOriginal.add(getFeedItem(i));
				}
			}
		}
		
		/**
		 * Plain holder filled directly by parseItem through its private fields; getters return the
		 * stored objects and lists themselves, so callers share them.
		 */
		private static class BranchesFeedItemDataImpl implements IBranchesFeedItemData
		{
			private String mId;
			private String mName;
			private String mAlias;
			private String mDefaultImage;
			private IBranchesFeedItemImagesData mImages;
			private OpeningTime mOpeningTime;
			private IBranchesFeedItemMapData mMap;
			private ArrayList<IBranchesFeedLayoutItemData> mLayoutItemsArray;
			private ArrayList<IBranchesFeedLayoutItemData> mBottomButtonsArray;
			
			@Override
			public String getId() {
				return mId;
			}
			
			@Override
			public String getName() {
				return mName;
			}

			@Override
			public String getAlias() {
				return mAlias;
			}

			@Override
			public String getDefaultImage() {
				return mDefaultImage;
			}

			@Override
			public IBranchesFeedItemImagesData getImages() {
				return mImages;
			}

			@Override
			public OpeningTime getBranchesOpeningTime() {
				return mOpeningTime;
			}

			@Override
			public ArrayList<IBranchesFeedLayoutItemData> getLayoutItemsArray() {
				return mLayoutItemsArray;
			}
			
			@Override
			public ArrayList<IBranchesFeedLayoutItemData> getBottomButtonsArray() {
				return mBottomButtonsArray;
			}

			@Override
			public IBranchesFeedItemMapData getMap() {
				return mMap;
			}
			
			private static class BranchesFeedLayoutItemDataImpl implements IBranchesFeedLayoutItemData {
				
				private String mIcon;
				private String mTitle;
				private String mType;
				private IBranchesFeedLayoutItemDataInner mData;

				@Override
				public String getIcon() {
					return mIcon;
				}

				@Override
				public String getTitle() {
					return mTitle;
				}

				@Override
				public String getType() {
					return mType;
				}

				@Override
				public IBranchesFeedLayoutItemDataInner getData() {
					return mData;
				}
				
				/**
				 * Target of an item's "data" object: its url and the "usageData" JSON text, null
				 * when absent.
				 */
				private static class BranchesFeedLayoutItemDataInnerImpl implements IBranchesFeedLayoutItemDataInner {

					private String mUrl;
					private String mUsageData;

					@Override
					public String getUrl() {
						return mUrl;
					}

					@Override
					public String getUsageData() {
						return mUsageData;
					}
					
				}
			}
			
			/**
			 * Coordinates are null unless the JSON gave a number; the distance stays null until
			 * ILocation is asked, which happens only when both coordinates are present.
			 */
			private static class BranchesFeedItemMapDataImpl implements IBranchesFeedItemMapData {
				
				private String mAddress;
				private Double mLat;
				private Double mLong;
				private Float mDistanceFromMe;
				private String mTitle;
				
				@Override
				public String getAddress() {
					return mAddress;
				}

				@Override
				public Double getLat() {
					return mLat;
				}

				@Override
				public Double getLong() {
					return mLong;
				}

				@Override
				public void setDistanceFromMe(Float distanceFromMe) {
					mDistanceFromMe = distanceFromMe;
				}

				@Override
				public Float getDistanceFromMe() {
					return mDistanceFromMe;
				}

				@Override
				public String getTitle() {
					return mTitle;
				}
				
			}
			
			private static class BranchesFeedItemImagesDataImpl implements IBranchesFeedItemImagesData {

				private ArrayList<String> mGalleryArray;
				private String mMainImageUrl;
				private String mThumbnailUrl;
				
				@Override
				public String getMainImageUrl() {
					return mMainImageUrl;
				}

				@Override
				public String getThumbnailUrl() {
					return mThumbnailUrl;
				}

				@Override
				public ArrayList<String> getGalleryArray() {
					return mGalleryArray;
				}
				
			}
		}
	}
	
	/**
	 * A null feed JSON gives a null feed instead of an empty one.
	 */
	@Override
	protected IBranchesFeedData buildContentData(JSONObject feedJson) {
		IBranchesFeedData ret = null;
		if (feedJson != null) {
			ret = new BranchesFeedDataImpl(feedJson);
		}
		
		return ret;
	}
	
	public BranchesPageDataImpl(JSONObject pageDataJson) {
		super(pageDataJson);
	}
}
