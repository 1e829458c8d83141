/*
 * Declares the read-only views of an events page: feeds of event items, each item with owner,
 * venue and a list of start and end times.
 */
package com.zalnovio.app.pages.events.data;

import com.zalnovio.app.data.SocialInfo;
import com.zalnovio.app.pages.data.IPageData;

import java.util.List;

public interface IEventsPageData extends IPageData<IEventsPageData.IEventsFeedData> {
	
	interface IOwner {
		
		String getId();
		
		String getImageUrl();
		
		String getName();
	}
	
	interface IEventTime {
		
		long getStartTime();
		
		long getEndTime();
		
		EventHour getStartLocal();
		
		EventHour getEndLocal();
		
		/**
		 * In the shown parsing code, the time is a millisecond value already shifted by fixTime,
		 * while the offset is stored as read from the timeZoneOffset field, without conversion.
		 */
		public static class EventHour {
			
			private long mTime;
			private int mOffset;
			
			public EventHour(long time,  int gmtOffset){
				this.mTime = time;
				this.mOffset= gmtOffset;
			}
			
			public long getLocalTime() {
				return mTime;
			}


			public int getTimeZoneOffset() {
				return mOffset;
			}
		}
	}
	
	interface IVenue {
		
		String getCity();

		String getCountry();

		String getState();

		String getStreet();

		double getLat();

		double getLon();
		
		boolean hasGPSMapLocation();
	}
	
	interface IEventsFeedItemData {
	
		String getId();
		
		String getTitle();
		
		String getDescription();
		
		String getDecoratedDescription();
		
		String getImageUrl();
		
		String getTicketUrl();
		
		String getLocation();
		
		/**
		 * The implementation here returns the first time entry's start local time, or 0 when it
		 * has none.
		 */
		long getTime();
		
		boolean isAllDayEvent();
		
		IVenue getVenue();
		
		List<IEventTime> getTimes();
		
		IOwner getOwner();
		
		SocialInfo getSocialInfo();
	}

	interface IEventsFeedData extends IPageFeedData<Void,IEventsFeedItemData> {
		
	}

}
