/*
 * Shows event feed items as list rows. Each row has date parts, title, venue, an optional time
 * range with its GMT offset, ticket and map icons, and a background image. onCreateView may first
 * swap the shared time pattern for a localized one. processNewRowType stores a holder of the row's
 * child views on each new row, and bindRow reads that holder back to fill the row. So
 * processNewRowType must run on a row before bindRow does.
 */
package com.zalnovio.app.pages.events;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.pages.events.data.IEventsPageData;
import com.zalnovio.app.pages.generic.BaseListFragment;
import com.zalnovio.app.utils.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventsListFragment extends BaseListFragment<IEventsPageData.IEventsFeedData,IEventsPageData.IEventsFeedItemData>{

	/**
	 * Static and not final, so a localized pattern set by one fragment instance is used by every
	 * later bindRow call, in every instance, until it is replaced again.
	 */
	private static String TIME_PATTERN = "HH:mm";
	
	public static final String SHORT_TIME_LOCALIZATION = "_shortTimeUNI";
	
	public EventsListFragment(IEventsController controller_) {
		super(controller_);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final String shortTimePattern = getFeedTranslatedString(SHORT_TIME_LOCALIZATION, null);
		// Only a non-null, non-empty translation replaces the pattern; otherwise the current
		// value, at first "HH:mm", stays.
		if (shortTimePattern != null && shortTimePattern.length() > 0) {
			TIME_PATTERN = shortTimePattern;
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public View getNoItemsView(LayoutInflater inflater_,ViewGroup parent_) {
		return createEmptyView(inflater_,parent_,"HtmlTextEventsNoEventsStr",R.drawable.event_not_events_display);
	}

	@Override
	public Map<Integer,Pair<Integer, Integer>> getRowViewTypesMap() {
		HashMap<Integer,Pair<Integer, Integer>> layouts = new HashMap<Integer,Pair<Integer, Integer>>();
		// A single row type 0, mapped to a pair of layouts: the plain row layout and its "_rtl"
		// variant.
		layouts.put(0, new Pair<Integer, Integer>(R.layout.events_page_list_item, R.layout.events_page_list_item_rtl));
		return layouts;
	}

	@Override
	public void processNewRowType(View rowView_, int rowType_) {		
		EventsViewHolder holder = new EventsViewHolder();
		holder.mBackgroundImage = (ImageView)rowView_.findViewById(R.id.item_image);
		holder.mMonth = (TextView)rowView_.findViewById(R.id.item_month);
		holder.mDay = (TextView)rowView_.findViewById(R.id.item_day);
		holder.mYear = (TextView)rowView_.findViewById(R.id.item_year);
		holder.mTitle = (TextView)rowView_.findViewById(R.id.item_title);
		holder.mVenueName = (TextView)rowView_.findViewById(R.id.item_location);
		holder.mTickets = (ImageView) rowView_.findViewById(R.id.item_ticket_image);
		holder.mLocation = (ImageView) rowView_.findViewById(R.id.item_location_image);
		holder.mDate = (TextView) rowView_.findViewById(R.id.date);
		holder.mQuery = new AQuery(holder.mBackgroundImage);
		
		// bindRow casts this tag back to EventsViewHolder, so the child views are looked up only
		// once per row view.
		rowView_.setTag(BaseListFragment.VIEW_HOLDER_TAG,holder);
	}

	@Override
	public void bindRow(View rowView_, int rowType_, IEventsPageData.IEventsFeedItemData object, int position_, ViewGroup viewGroup_) {
		final EventsViewHolder holder = (EventsViewHolder)rowView_.getTag(BaseListFragment.VIEW_HOLDER_TAG);		
		final Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(object.getTime());
		final int day = cal.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is zero-based, so for March month is 2 and the translation key becomes
		// "_month3s".
		final int month = cal.get(Calendar.MONTH);		
		final int year = cal.get(Calendar.YEAR);		
		
		holder.mDay.setText(Integer.toString(day));	
		holder.mMonth.setText(getFeedTranslatedString("_month" + (month + 1) + "s",null));		
		holder.mYear.setText(Integer.toString(year));

		setValueIfNotEmpty(holder.mTitle, object.getTitle());
		setValueIfNotEmpty(holder.mVenueName, object.getLocation());
		// A new formatter is built on each bind from whatever TIME_PATTERN holds at that moment.
		final SimpleDateFormat dateFormatter = new SimpleDateFormat(TIME_PATTERN);
		 
		// Hidden first, so a reused row never keeps a previous event's time; it is shown again
		// only when a time string is built.
		holder.mDate.setVisibility(View.GONE);
		
		if(!object.isAllDayEvent()){
			List<IEventsPageData.IEventTime> times = object.getTimes();
			if (times != null && times.size() > 0){
				// Only the first time entry is shown. The GMT offset comes from its start alone.
				IEventsPageData.IEventTime eventTime = times.get(0);
				IEventsPageData.IEventTime.EventHour mStartHour = eventTime.getStartLocal();
				int gmtOffset = eventTime.getStartLocal().getTimeZoneOffset();
				StringBuilder time = new StringBuilder(dateFormatter.format(mStartHour.getLocalTime()));
				IEventsPageData.IEventTime.EventHour mEndHour = eventTime.getEndLocal();
				if (mEndHour != null){
					time.append(" - ").append(dateFormatter.format(mEndHour.getLocalTime()));
				}
				time.append(" (GMT");
				if (gmtOffset != 0){
					if (gmtOffset > 0)
						time.append('+');
					// A negative offset prints its own minus sign. Start 19:00, end 21:30 and
					// offset 2 give "19:00 - 21:30 (GMT+2)"; offset 0 gives "(GMT)" and -5 gives
					// "(GMT-5)".
					time.append(gmtOffset);
				}
				time.append(")");
				holder.mDate.setText(time.toString());
				holder.mDate.setVisibility(View.VISIBLE);
			}	
		}
		
		setValueIfNotEmpty(holder.mTickets, object.getTicketUrl());
		// The map icon shows only when a venue exists and reports a GPS map location.
		int mapVisibility = (object.getVenue() !=null && object.getVenue().hasGPSMapLocation()) ? View.VISIBLE : View.GONE;
		 
		holder.mLocation.setVisibility(mapVisibility);
		if (!Utils.Strings.isBlankString(object.getImageUrl())){			
			ImageLoader.getInstance().loadImage(holder.mBackgroundImage, object.getImageUrl(),Utils.UI.PHOTO_PLACEHOLDER_ICON,AQuery.FADE_IN_NETWORK);
		} else {
			// Clearing the drawable stops a reused row from showing the previous event's image.
			holder.mBackgroundImage.setImageDrawable(null);
		}
	}
	
	/**
	 * Holds the row's child views, found once in processNewRowType and reused in every bindRow of
	 * that row.
	 */
	private static class EventsViewHolder
	{
		ImageView mBackgroundImage;
		TextView mMonth;
		TextView mDay;
		TextView mYear;
		TextView mTitle;
		TextView mVenueName;
		ImageView mTickets;
		ImageView mLocation;
		TextView mDate;
		AQuery mQuery;
	}

}
