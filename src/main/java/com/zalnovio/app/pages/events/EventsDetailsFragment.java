/*
 * Shows the details of the events feed item that the controller holds as current: title,
 * description, image, rows for date, time, location and venue, and up to four actions (share, show
 * on map, add to calendar, buy ticket). onCreateView first reads the localized date and time
 * patterns, creates the handler and decides whether the event is past, and only then calls
 * populateView. That order matters because getDateTimeList formats with the patterns and the past
 * flag hides the calendar and ticket actions. The actions appear both as inline buttons in a
 * FlowLayout and as page-environment actions, since setActionButtons ends by calling buildActions.
 */
package com.zalnovio.app.pages.events;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract.Events;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.zalnovio.app.DeviceSettings;
import com.zalnovio.app.ILocalization;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.Utils.Strings;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.data.SocialInfo;
import com.zalnovio.app.fragments.IMultiPaneSupport;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.ConduitFragment;
import com.zalnovio.app.pages.IPageEnvironment;
import com.zalnovio.app.pages.LinkedText;
import com.zalnovio.app.pages.events.data.IEventsPageData;
import com.zalnovio.app.pages.map.IMapDisplay;
import com.zalnovio.app.pages.twitter.TwitterUtils;
import com.zalnovio.app.utils.ImageLoader;
import com.zalnovio.app.views.EllipsizingTextView;
import com.zalnovio.app.views.FlowLayout;
import com.zalnovio.app.views.OnSizeChangedListener;
import com.zalnovio.app.views.SizeChangedListenerWebView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

public class EventsDetailsFragment extends ConduitFragment implements IMultiPaneSupport {
	
	/**
	 * Localization keys for the short date and time patterns; a non-empty translation replaces
	 * DATE_PATTERN or TIME_PATTERN when the view is created.
	 */
	public static final String SHORT_DATE_LOCALIZATION = "{$_shortDateUNI}";
	public static final String SHORT_TIME_LOCALIZATION = "{$_shortTimeUNI}";
	
	/**
	 * Two instants count as the same calendar day when the year and the day of the year both
	 * match.
	 */
	private static final int[] DATES_COMPARE_PARAMS = new int[] {
		Calendar.YEAR, Calendar.DAY_OF_YEAR
	};
	
	/**
	 * Adds hour and minute, so an end time is shown only when it differs from the start by at
	 * least a minute.
	 */
	private static final int[] HOURS_COMPARE_PARAMS = new int[] {
		Calendar.YEAR, Calendar.DAY_OF_YEAR,
		Calendar.HOUR_OF_DAY, Calendar.MINUTE
	};

	/**
	 * Default patterns; they are instance fields so that onCreateView can override them with
	 * localized patterns for this fragment only.
	 */
	private String DATE_PATTERN = "dd/MM/yyyy";
	private String TIME_PATTERN = "HH:mm";

	/**
	 * Assigned in onCreateView; buildActions checks it for null because it may run before a view
	 * has been created.
	 */
	private IEventsPageData.IEventsFeedItemData mEventItemData;
	private IEventsController mController;
	/**
	 * Gravity.RIGHT for RTL apps and Gravity.LEFT otherwise; applied to every text set through
	 * setTextIfNotEmpty and to the event image.
	 */
	private int mGravity;
	private boolean mIsRtl;
	private boolean mIsPastEvent;
	/**
	 * Carries a message whose what field is the maximum number of description lines; it is sent by
	 * the HTML description's size listener.
	 */
	private Handler mHandler;

	/**
	 * The RTL flag is read once here, so the gravity and the RTL or LTR layout choices stay fixed
	 * for the fragment's lifetime.
	 */
	public EventsDetailsFragment(IEventsController controller) {
		mController = controller;
		mIsRtl = Injector.getInstance().inject(IAppData.class).isRtl();
		mGravity = mIsRtl ? Gravity.RIGHT : Gravity.LEFT;
	}
	
	/**
	 * Returns true as soon as one listed field differs between start and end, because the loop
	 * stops at the first mismatch. It returns false when end or dateParams is null. Example: 10:00
	 * to 12:00 on one day gives false with DATES_COMPARE_PARAMS but true with
	 * HOURS_COMPARE_PARAMS, because HOUR_OF_DAY differs.
	 */
	private static boolean shouldAppendEnd(Calendar start, Calendar end, int[] dateParams) {
		boolean res = true;
		if (end != null && dateParams != null) {
			for (int i = 0; i < dateParams.length && res; i++) {
				res = start.get(dateParams[i]) == end.get(dateParams[i]);
			}
		}
		return !res;
	}
	
	/**
	 * The offset is printed as a plain int, so 2 gives " (GMT+2)", -5 gives " (GMT-5)" through the
	 * int's own minus sign, and 0 gives " (GMT)".
	 */
	private static void appendGMT(StringBuilder sb, int gmtOffset) {
		if (sb != null) {
			sb.append(" (GMT");
			if (gmtOffset != 0) {
				if (gmtOffset > 0) {
					sb.append('+');
				}
				
				sb.append(gmtOffset);
			}
			sb.append(")");
		}
	}
	
	@Override
	public void setMultiPaneDisplay(boolean isMultiPane) {
		// In single-pane mode the page actions are cleared on resume; in multi-pane mode they are
		// kept.
		setClearActionsOnResume(!isMultiPane);
	}

	/**
	 * Joins non-blank parts with ", ". Example: "Main St", a blank city, then "Ohio" gives "Main
	 * St, Ohio" with no empty slot.
	 */
	private static void appendIfNotEmpty(StringBuilder sb, String str) {
		if (sb != null && !Strings.isBlankString(str)) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			
			sb.append(str);
		}
	}
	
	@Override
	public boolean isMultiPaneDisplay() {
		// Always reports false, whatever value setMultiPaneDisplay received.
		return false;
	}
	
	/**
	 * Converts the event's local time for the calendar intent. It adds the device zone's offset at
	 * that instant and subtracts the event's offset, taken as hours times 3,600,000 ms. Example:
	 * with a device at offset 0 and an event at +2, 7,200,000 ms are subtracted. A value of zero
	 * or less is stored unchanged, and a null eventTime adds no extra.
	 */
	private static void addHour(IEventsPageData.IEventTime.EventHour eventTime, Intent intent, String key) {
		if (eventTime != null) {
			long gmt = eventTime.getLocalTime();
			if (gmt > 0) {
				gmt += TimeZone.getDefault().getOffset(gmt);
				gmt -= eventTime.getTimeZoneOffset() * 1000l * 60l * 60l;
			}
			
			intent.putExtra(key, gmt);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		
		// Both lookups use the active feed's custom translation; an empty or null result keeps the
		// default pattern.
		String datePattern = Injector.getInstance().inject(ILocalization.class).getTranslatedString(SHORT_DATE_LOCALIZATION, mController.getActiveFeed().getCustomTranslation(), null);
		String timePattern = Injector.getInstance().inject(ILocalization.class).getTranslatedString(SHORT_TIME_LOCALIZATION, mController.getActiveFeed().getCustomTranslation(), null);

		if(datePattern!=null && datePattern.length() > 0) {
			DATE_PATTERN = datePattern;
		}
		
		if(timePattern != null && timePattern.length() > 0) {
			TIME_PATTERN = timePattern;
		}
		
		// When a message arrives, the handler shows the "read more" view and caps the plain
		// description to msg.what lines, but only when that view is not GONE. In the HTML branch
		// it is GONE, so only the visibility change applies there.
		mHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				// getView can be null if the view was torn down before the message was handled, so
				// the handler does nothing in that case.
				View ve = getView();
				if (ve != null) {
					final TextView showMore = (TextView) ve.findViewById(R.id.show_more);
					showMore.setVisibility(View.VISIBLE);

					final View descriptionHTML = ve.findViewById(R.id.description);
					if (descriptionHTML != null &&
							descriptionHTML.getVisibility() != View.GONE) {
						((TextView)descriptionHTML).setMaxLines(msg.what);
					}
				}
				return false;
			}
			});

		
		View rootView = inflater.inflate(R.layout.events_container, container, false);
		// The item is taken once, at view creation; the buttons and actions built afterwards all
		// refer to this same item.
		mEventItemData = mController.getActiveFeed().getCurrentFeedItem();


		// getTime is compared with the current time in milliseconds; this must happen before
		// populateView, whose buttons depend on it.
		mIsPastEvent = mEventItemData.getTime() < System.currentTimeMillis();
		
		
		populateView(rootView, mEventItemData);						
		
		// Colors are applied after populateView so the detail rows and buttons it inflated are
		// styled too.
		LayoutApplier.getInstance().applyColors(rootView);
		
		return rootView;
	}

	/**
	 * Chooses one of three description modes: plain text when getDescription is non-blank, a
	 * WebView when only the decorated HTML is non-blank, otherwise both are hidden. It then loads
	 * the image, builds the buttons and adds the detail rows.
	 */
	private void populateView(final View container, final IEventsPageData.IEventsFeedItemData itemData) {
		
		// setTextIfNotEmpty hides the title view when the title is blank and then returns null, so
		// line spacing is only set on a shown title.
		View titleTV = setTextIfNotEmpty(container, R.id.title, itemData.getTitle());
		if ( titleTV != null ) {
			((TextView)titleTV).setLineSpacing(0, 1.0f);
		}
		final String descriptionString = itemData.getDescription();
		final TextView showMore = (TextView) container.findViewById(R.id.show_more);
		// This is null when the plain description is blank; the other branches therefore look the
		// view up again before hiding it.
		final EllipsizingTextView description = (EllipsizingTextView) setTextIfNotEmpty(container, R.id.description, descriptionString);
		final SizeChangedListenerWebView descriptionHtml = (SizeChangedListenerWebView) container.findViewById(R.id.descriptionHTML);
		if ( !Strings.isBlankString(descriptionString) ) {
			descriptionHtml.setVisibility(View.GONE);
			description.setVisibility(View.VISIBLE);
			// Makes the links in the text clickable, with EventsLinkedText handling each click.
			TwitterUtils.setTextLinks(description, descriptionString, new EventsLinkedText(),container);
			
			// The line count is only known after layout, so the check waits for a size change that
			// has a Layout. If the text has more lines than description_lines_max, it is collapsed
			// and "read more" expands it to Integer.MAX_VALUE lines. The listener is removed after
			// the first measured pass, so a later resize from expanding does not collapse it
			// again; while getLayout is null the listener stays.
			description.setOnSizeChangedListener(new OnSizeChangedListener() {
				
				@Override
				public void onSizeChanged(int w, int h) {
					final int maxLinesDisplay = getResources().getInteger(R.integer.description_lines_max);
					
					if ( description.getLayout() != null ) {
						final int currentLinesNum = description.getLayout().getLineCount();
						
						if ( currentLinesNum > maxLinesDisplay ) {
							description.setMaxLines(maxLinesDisplay);
							
							showMore.setText(Injector.getInstance().inject(ILocalization.class).getTranslatedString("{$HtmlTextAboutUsReadMore}", getCustomTranslation(), null));
							showMore.setVisibility(View.VISIBLE);
							
							showMore.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									showMore.setVisibility(View.GONE);
									description.setMaxLines(Integer.MAX_VALUE);
								}
							});
						}
						
						description.setOnSizeChangedListener(null);
					}
				}
			});
		} else if ( !Strings.isBlankString(itemData.getDecoratedDescription()) ){
			final View viewDescription = (null != description) ? description : container.findViewById(R.id.description);
			if ( null != viewDescription ) {
				viewDescription.setVisibility(View.GONE);
			}
			
			descriptionHtml.setVisibility(View.VISIBLE);
			
			// iframe tags are removed before the HTML is wrapped with the app's style and RTL
			// direction.
			final String descrDecorated = clearTags(itemData.getDecoratedDescription());
		
			final String wrappedDescription = Utils.UI.wrapHTMLWithStyle(getResources(), descrDecorated, mIsRtl,null,null,null,null,null);
			
			descriptionHtml.loadData(wrappedDescription, "text/html; charset=UTF-8", "UTF-8");
			// A background color of 0 is transparent, so the page background shows through.
			descriptionHtml.setBackgroundColor(0);			
			
			// Kindle devices get a software layer for this WebView.
			if(DeviceSettings.isKindle())
			{
				descriptionHtml.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
			descriptionHtml.setHorizontalScrollBarEnabled(false);
			
			// Every link is intercepted and true is returned, so the WebView itself never
			// navigates. Links starting with "tel:", in any letter case, open the dialer; all
			// others open the internal browser tagged with the item id.
			descriptionHtml.setWebViewClient(new WebViewClient(){

				@Override
				public boolean shouldOverrideUrlLoading(WebView view,
						String url) {
					if(url.toLowerCase().startsWith("tel:")){
					    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					    startActivity(intent);
					}
					else{
						Utils.Navigation.openInternalBrowser(getActivity(), url, true, null, itemData.getId());
					}
					
					return true;
				}
				
			});
			
			// The height cap estimates 24dp per line. Example: a maximum of 5 lines gives 120dp in
			// pixels. Content taller than the cap is clamped and given a "read more" action that
			// restores WRAP_CONTENT and requests layout. The "read more" view is made visible
			// through mHandler, not here. When the height stays under the cap, the listener stays
			// attached.
			descriptionHtml.setOnSizeChangedListener(new OnSizeChangedListener() {
				
				@Override
				public void onSizeChanged(int w, int h) {
					final int maxLinesDisplay = getResources().getInteger(R.integer.description_lines_max);
					final int MAX_HEIGHT = maxLinesDisplay * Utils.UI.convertDpToPx(24);
					
					if ( h > MAX_HEIGHT ) {
						descriptionHtml.getLayoutParams().height = MAX_HEIGHT;
						
						showMore.setText(Injector.getInstance().inject(ILocalization.class).getTranslatedString("{$HtmlTextAboutUsReadMore}", getCustomTranslation(), null));
						
						showMore.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								showMore.setVisibility(View.GONE);
								descriptionHtml.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
								descriptionHtml.requestLayout();
							}
						});
						
						descriptionHtml.setOnSizeChangedListener(null);
						
						mHandler.sendEmptyMessage(maxLinesDisplay);
					}
				}
			});
			
		} else {
			// With neither description the plain view is looked up and hidden, and so is the
			// WebView.
			final View viewDescription = (null != description) ? description : container.findViewById(R.id.description);
			if ( null != viewDescription ) {
				viewDescription.setVisibility(View.GONE);
			}
			
			if ( null != descriptionHtml ) {
				descriptionHtml.setVisibility(View.GONE);
			}
		}
		
		AQuery aq = new AQuery(container);
		View imageView = aq.id(R.id.image).getImageView();
		// On success the bitmap is scaled to fit the shorter screen side minus the container
		// padding on both sides, and the maximum image height. Using the shorter side keeps it
		// fitting in either orientation. Example: 1080x1920 with 16px padding gives a maximum
		// width of 1048.
		ImageLoader.getInstance().loadImage((ImageView) imageView, itemData.getImageUrl(), new ImageLoader.ImageLoaderCallback() {

			@Override
			public void success(String url, ImageView iv, Bitmap bm, int loadedFrom) {
				final Resources res = getResources();
				final Point screenDimensions = Utils.UI.getScreenDimensions(getActivity(), null, null);
				final int screenWidth = (screenDimensions.x < screenDimensions.y) ? screenDimensions.x : screenDimensions.y;
				final int maxWidth = screenWidth - res.getDimensionPixelSize(R.dimen.events_details_container_padding) * 2;
				final int maxHeight = res.getDimensionPixelSize(R.dimen.events_details_image_max_height);
				
				iv.setImageBitmap(Utils.UI.getBitmap(bm, maxWidth, maxHeight, false));
			}
		}, Utils.UI.PHOTO_PLACEHOLDER_ICON);
		
		// Aligns the image by mGravity; this assumes the image's parent is a LinearLayout.
		if ( null != imageView ) {
			((LinearLayout.LayoutParams)imageView.getLayoutParams()).gravity = mGravity;
		}
		
		// setActionButtons also calls buildActions, so the page actions are registered during view
		// creation.
		setActionButtons(container.findViewById(R.id.buttons_layout), itemData);		
		addDetails(container.findViewById(R.id.container), itemData);
	}

	/**
	 * Strips iframe elements from the decorated HTML before it is shown.
	 */
	private String clearTags(final String descrDecorated) {

		return Utils.Strings.removeTag(descrDecorated, "iframe");
	}

	/**
	 * Adds up to four rows in a fixed order: dates (calendar icon), times (clock), location (venue
	 * icon) and the venue address (map icon). RTL or LTR layouts are used accordingly. A row is
	 * skipped when its list is null or empty; dateTime[1] is only filled for single-day events
	 * with an end, so the clock row appears only then.
	 */
	private void addDetails(View view, IEventsPageData.IEventsFeedItemData itemData) {
		if ( null != view && view instanceof ViewGroup ) {
			final int detailsResId = mIsRtl ? R.layout.event_feature_item_rtl : R.layout.event_feature_item_ltr;
			final int eventItemResId = mIsRtl ? R.layout.event_item_hours_rtl : R.layout.event_item_hours_ltr;
			final ViewGroup container = (ViewGroup)view;
			final LayoutInflater inflater = LayoutInflater.from(view.getContext());
			
			List<TitleDesc>[] dateTime = getDateTimeList(itemData);
			List<TitleDesc> data = dateTime[0];
			View row = createDetailView(data, R.drawable.events_calendar, inflater, detailsResId, eventItemResId);
			if ( null != row ) {
				container.addView(row);
			}
			data = dateTime[1];
			row = createDetailView(data, R.drawable.events_clock, inflater, detailsResId, eventItemResId);
			if ( null != row ) {
				container.addView(row);
			}
			data = getLocationString(itemData);
			row = createDetailView(data, R.drawable.events_venue, inflater, detailsResId, eventItemResId);
			if ( null != row ) {
				container.addView(row);
			}
			data = getVenueString(itemData);
			row = createDetailView(data, R.drawable.events_map, inflater, detailsResId, eventItemResId);
			if ( null != row ) {
				container.addView(row);
			}			
		}
	}
	
	/**
	 * Returns null for a null or empty list. Otherwise it inflates one row with the icon and adds
	 * one child per TitleDesc, with the title in days_text and the description in hours_text;
	 * blank parts are hidden.
	 */
	private View createDetailView(List<TitleDesc> data, int imageRes, LayoutInflater inflater, int containerResId, int contentResId) {
		View container = null;
		if ( null != data && data.size() > 0 ) {
			container = inflater.inflate(containerResId, null);
			((ImageView)container.findViewById(R.id.icon)).setImageResource(imageRes);
			final ViewGroup content = (ViewGroup)container.findViewById(R.id.container);
			
			View pairDisplay = null;
			for(TitleDesc pair : data) {
				pairDisplay = inflater.inflate(contentResId, null);
				pairDisplay.setPadding(0, 0, 0, 0);
				setTextIfNotEmpty(pairDisplay, R.id.days_text, pair.mTitle);
				setTextIfNotEmpty(pairDisplay, R.id.hours_text, pair.mDesc);
				content.addView(pairDisplay);
			}
		}
		
		return container;
	}
	
	/**
	 * Index 0 holds the date rows and index 1 the time row; only the first entry of getTimes is
	 * used. Start and end are read as device-zone Calendars from getLocalTime. Any exception is
	 * logged, and the array is returned as filled so far.
	 */
	private List<TitleDesc>[] getDateTimeList(IEventsPageData.IEventsFeedItemData itemData) {
		
		List<TitleDesc>[] dateTimeArray = null;
		try {
			dateTimeArray = new List[2];
			if ( null != itemData && null != itemData.getTimes() && itemData.getTimes().size() > 0 ) {
				final IEventsPageData.IEventTime eventTime = itemData.getTimes().get(0); //Currently we are using only first time. In order to use all times,
				//this method should be changed, since its declared to return 2 lists (or arrays, or whatever)
				if ( null != eventTime && null != eventTime.getStartLocal() ) {
					final Calendar start = Calendar.getInstance();
					start.setTimeInMillis(eventTime.getStartLocal().getLocalTime());
					Calendar end = null;
					if ( null != eventTime.getEndLocal() ) {
						end = Calendar.getInstance();
						end.setTimeInMillis(eventTime.getEndLocal().getLocalTime());
					}
					
					// A single formatter is reused; applyPattern switches it between DATE_PATTERN
					// and TIME_PATTERN, so each format call depends on the pattern applied last.
					final SimpleDateFormat dateFormatter = new SimpleDateFormat(DATE_PATTERN);
					// An all-day event shows "start date - end date", or only the start date when
					// both fall on one day or there is no end; no time row is produced.
					if ( itemData.isAllDayEvent() ) { //checks if day is full day
						final StringBuilder date = new StringBuilder(dateFormatter.format(start.getTime()));
						
						if ( end != null && shouldAppendEnd(start, end, DATES_COMPARE_PARAMS) ) {
							date.append(" - ").append(dateFormatter.format(end.getTime()));
						}
						
						TitleDesc td = new TitleDesc();
						td.mTitle = date.toString();
						
						List<TitleDesc> dateList = new LinkedList<EventsDetailsFragment.TitleDesc>();
						dateList.add(td);
						dateTimeArray[0] = dateList;
					} else if ( end == null ) { //if no end date is specified, we display only start date.
						TitleDesc td = new TitleDesc();
						td.mTitle = dateFormatter.format(start.getTime());
						
						dateFormatter.applyPattern(TIME_PATTERN);
						final StringBuilder time = new StringBuilder(dateFormatter.format(start.getTime()));
						
						appendGMT(time, eventTime.getStartLocal().getTimeZoneOffset());
						
						td.mDesc = time.toString();
						
						List<TitleDesc> dateList = new LinkedList<EventsDetailsFragment.TitleDesc>();
						dateList.add(td);
						dateTimeArray[0] = dateList;
					} else { //here we know, that both dates are given, now we need to know is it on one day or multiple?
						// Same-day event: the date goes in index 0 and the time in index 1.
						// Example with HH:mm: 10:00 to 12:30 at offset 2 gives "10:00 - 12:30
						// (GMT+2)", while identical start and end minutes give "10:00 (GMT+2)".
						if ( !shouldAppendEnd(start, end, DATES_COMPARE_PARAMS) ) { //single day event
							TitleDesc td = new TitleDesc();
							td.mTitle = dateFormatter.format(start.getTime());
							
							List<TitleDesc> dateList = new LinkedList<EventsDetailsFragment.TitleDesc>();
							dateList.add(td);
							dateTimeArray[0] = dateList;
							
							dateFormatter.applyPattern(TIME_PATTERN);
							final StringBuilder time = new StringBuilder(dateFormatter.format(start.getTime()));
							
							if ( shouldAppendEnd(start, end, HOURS_COMPARE_PARAMS) ) {
								//first check if days and hours range is the same. If it is - display one hour
								time.append(" - ").append(dateFormatter.format(end.getTime()));
							}
							
							appendGMT(time, eventTime.getStartLocal().getTimeZoneOffset());
							
							TitleDesc td1 = new TitleDesc();
							td1.mTitle = time.toString();
							List<TitleDesc> timeList = new LinkedList<EventsDetailsFragment.TitleDesc>();
							timeList.add(td1);
							dateTimeArray[1] = timeList;
						} else { //two separate dates for start and end
							// Multi-day event: three rows in index 0. These are the start date
							// with the start time and its GMT offset, a localized "valid until"
							// label, and the end date with the end time and the end's own GMT
							// offset.
							final List<TitleDesc> dateList = new LinkedList<EventsDetailsFragment.TitleDesc>();
							
							TitleDesc td = new TitleDesc();
							td.mTitle = dateFormatter.format(start.getTime());
							dateFormatter.applyPattern(TIME_PATTERN);
							final StringBuilder time = new StringBuilder(dateFormatter.format(start.getTime()));
							
							appendGMT(time, eventTime.getStartLocal().getTimeZoneOffset());
							td.mDesc = time.toString();
							dateList.add(td);
							
							td = new TitleDesc();
							td.mTitle =  Injector.getInstance().inject(ILocalization.class).getTranslatedString("{$HtmlTextCouponsValidUntil}", mController.getActiveFeed().getCustomTranslation(), null);
							dateList.add(td);
							
							// The pattern must be set back to the date pattern here, since the
							// formatter still holds TIME_PATTERN from formatting the start time.
							dateFormatter.applyPattern(DATE_PATTERN);
							
							td = new TitleDesc();
							td.mTitle = dateFormatter.format(end.getTime());
							dateFormatter.applyPattern(TIME_PATTERN);
							final StringBuilder time1 = new StringBuilder(dateFormatter.format(end.getTime()));
							
							appendGMT(time1, eventTime.getEndLocal().getTimeZoneOffset());
							
							td.mDesc = time1.toString();
							dateList.add(td);
							
							dateTimeArray[0] = dateList;
						}
					}
				}
			}
		} catch (Exception e) {
			Utils.Log.e("EventsDetailsFragment", "Date Exception", e);
		}
		
		return dateTimeArray;
	}
	
	/**
	 * One row with the location text, or null when the location is blank.
	 */
	private List<TitleDesc> getLocationString(IEventsPageData.IEventsFeedItemData itemData) {
		List<TitleDesc> location = null;
		if ( null != itemData && !Strings.isBlankString(itemData.getLocation()) ) {
			TitleDesc td = new TitleDesc();
			td.mTitle = itemData.getLocation();
			location = new LinkedList<EventsDetailsFragment.TitleDesc>();
			location.add(td);
		}
		return location;
	}
	
	/**
	 * The venue's street, city, state and country are joined with ", ", skipping blank parts; the
	 * result is null when there is no venue or every part is blank.
	 */
	private List<TitleDesc> getVenueString(IEventsPageData.IEventsFeedItemData itemData) {
		List<TitleDesc> venue = null;
		if ( null != itemData && null != itemData.getVenue() ) {
			final StringBuilder sb = new StringBuilder();
			
			appendIfNotEmpty(sb, itemData.getVenue().getStreet());
			appendIfNotEmpty(sb, itemData.getVenue().getCity());
			appendIfNotEmpty(sb, itemData.getVenue().getState());
			appendIfNotEmpty(sb, itemData.getVenue().getCountry());
			
			if ( sb.length() > 0 ) {
				TitleDesc td = new TitleDesc();
				td.mTitle = sb.toString();
				venue = new LinkedList<EventsDetailsFragment.TitleDesc>();
				venue.add(td);
			}
		}
		
		return venue;
	}

	/**
	 * Uses the same conditions as setActionButtons and registers share (priority 4), ticket (3),
	 * map (2) and add to calendar (1). The calendar action needs getTimes to be non-null, even if
	 * the list is empty, and the event to be not past. The ticket action needs a non-blank URL and
	 * the event to be not past.
	 */
	@Override
	protected void buildActions(IPageEnvironment pageEnvironment) {
		super.buildActions(pageEnvironment);
		
		if (mEventItemData != null) {
			final List<IPageEnvironment.Action> actions = new LinkedList<IPageEnvironment.Action>();
			final SocialInfo info = mEventItemData.getSocialInfo();
			if (info != null) {
				actions.add(new IPageEnvironment.Action.Builder().setActionResponder(new IPageEnvironment.Action.ActionResponder() {
					
					@Override
					public void onActionPressed(IPageEnvironment.Action action) {
						Utils.UI.openShareIntent(info, null, getActivity(), getCustomTranslation(), mEventItemData.getId());
					}
				}).setActionTitle("HtmlTextShareButtonText", getCustomTranslation()).setActionIcon(R.drawable.ic_action_share).setActionId(IPageEnvironment.Action.ACTION_SHARE).setActionPriority(4).build());
			}
			
			final IEventsPageData.IVenue venue = mEventItemData.getVenue();
			if(venue!=null && venue.hasGPSMapLocation())
			{
				actions.add(new IPageEnvironment.Action.Builder().setActionResponder(new IPageEnvironment.Action.ActionResponder() {
					
					@Override
					public void onActionPressed(IPageEnvironment.Action action) {
						openVenue(venue, mEventItemData);						
					}
				}).setActionTitle("HtmlTextShowOnMapButtonStr", getCustomTranslation()).setActionId(IPageEnvironment.Action.ACTION_MAP).setActionPriority(2).build());
			}

			List<IEventsPageData.IEventTime> times = mEventItemData.getTimes();
			if (times != null && !mIsPastEvent) {
				actions.add(new IPageEnvironment.Action.Builder().setActionResponder(new IPageEnvironment.Action.ActionResponder() {
					
					@Override
					public void onActionPressed(IPageEnvironment.Action action) {
						addToCalendar(mEventItemData);
					}
				}).setActionTitle("HtmlTextEventsAdd2CalStr", getCustomTranslation()).setActionId(IPageEnvironment.Action.ACTION_ADD_TO_CALENDAR).setActionPriority(1).build());
			}			
			
			final String ticketUrl = mEventItemData.getTicketUrl();			
			if ( !Strings.isBlankString(ticketUrl) && !mIsPastEvent ) {
				actions.add(new IPageEnvironment.Action.Builder().setActionResponder(new IPageEnvironment.Action.ActionResponder() {
					
					@Override
					public void onActionPressed(IPageEnvironment.Action action) {
						Utils.Navigation.openInternalBrowser(getActivity(), ticketUrl, true, null, mEventItemData.getId());
					}
				}).setActionTitle("HtmlTextEventsTicketStr", getCustomTranslation()).setActionId(IPageEnvironment.Action.ACTION_BUY_TICKET).setActionPriority(3).build());
			}
			
			pageEnvironment.addActions(actions);
		}
	}
	
	/**
	 * Works only when the container is a FlowLayout. It removes the existing buttons and then adds
	 * share, map, calendar and ticket buttons in that order, under the same conditions as
	 * buildActions. Finally it registers the matching page actions with the injected page
	 * environment.
	 */
	private void setActionButtons(final View buttonsContainer, final IEventsPageData.IEventsFeedItemData itemData) {
		if ( null != itemData && null != buttonsContainer && buttonsContainer instanceof FlowLayout ) {
			((FlowLayout)buttonsContainer).removeAllViews();
			final LayoutInflater inflater = LayoutInflater.from(buttonsContainer.getContext());
			final SocialInfo info = itemData.getSocialInfo();
			if (info != null) {
				final View shareButton = createActionButton(inflater, R.drawable.share, "HtmlTextShareButtonText");
				
				shareButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Utils.UI.openShareIntent(info, null, getActivity(), getCustomTranslation(), mEventItemData.getId());						
					}
				});
				((FlowLayout)buttonsContainer).addView(shareButton);
			}
			
			final IEventsPageData.IVenue venue = itemData.getVenue();
			if(venue != null && venue.hasGPSMapLocation()) {
				final View showOnMapButton = createActionButton(inflater, R.drawable.show_on_map, "HtmlTextShowOnMapButtonStr");
				showOnMapButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						openVenue(venue, itemData);	
					}
				});
				((FlowLayout)buttonsContainer).addView(showOnMapButton);
			}
			
			final List<IEventsPageData.IEventTime> times = itemData.getTimes();
			if (times != null && !mIsPastEvent) {
				final View add2CalButton = createActionButton(inflater, R.drawable.events_add2cal, "HtmlTextEventsAdd2CalStr");
				add2CalButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						addToCalendar(itemData);					
					}
				});
				((FlowLayout)buttonsContainer).addView(add2CalButton);
			}
			
			final String ticketUrl = itemData.getTicketUrl();
			if ( !Strings.isBlankString(ticketUrl) && !mIsPastEvent ) {
				final View ticketButton = createActionButton(inflater, R.drawable.events_ticket_small, "HtmlTextEventsTicketStr");
				ticketButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Utils.Navigation.openInternalBrowser(getActivity(), ticketUrl, true, null, mEventItemData.getId());						
					}
				});
				((FlowLayout)buttonsContainer).addView(ticketButton);
			}
			
			buildActions(Injector.getInstance().inject(IPageEnvironment.class));
		}
	}

	/**
	 * The active feed's custom translation JSON, passed to the localization lookups for action
	 * titles and labels.
	 */
	protected JSONObject getCustomTranslation() {
		return mController.getActiveFeed().getCustomTranslation();
	}
	
	/**
	 * Builds one map marker at the venue's coordinates, titled with the event title. Its address
	 * is "street, city", or just the street or just the city when the other is blank. The
	 * controller then shows the map.
	 */
	private void openVenue(IEventsPageData.IVenue venue, IEventsPageData.IEventsFeedItemData itemData) {
		if(venue==null || itemData == null)
			return;

		// Prepare IMapDisplay.MapMarker list and open the map.
		String address = venue.getStreet();
		if(!Strings.isBlankString(venue.getCity()))
		{
			if(!Strings.isBlankString(address))
				address += ", " + venue.getCity();
			else
				address = venue.getCity();
		}
		
		List<IMapDisplay.MapMarker> marker = new ArrayList<IMapDisplay.MapMarker>();
		marker.add(new IMapDisplay.MapMarker(venue.getLat(), venue.getLon(), itemData.getTitle(), address));
		this.mController.showMap(getActivity(), marker);		
	}
	
	/**
	 * Inflates the RTL or LTR button layout and sets its icon and its label translated from
	 * keyText.
	 */
	private View createActionButton(LayoutInflater inflater, final int iconId, final String keyText) {
		View button = inflater.inflate(mIsRtl ? R.layout.button_share_rtl : R.layout.button_share, null);
		((ImageView)button.findViewById(R.id.share_button_icon)).setImageResource(iconId);
		((TextView)button.findViewById(R.id.share_button_text)).setText(Injector.getInstance().inject(ILocalization.class).getTranslatedString(keyText, mController.getActiveFeed().getCustomTranslation(), null));
		
		return button;
	}

	/**
	 * Returns the TextView only when the text was shown. A blank text or a view that is not a
	 * TextView makes the view GONE and returns null; a missing view also returns null.
	 */
	private TextView setTextIfNotEmpty(View root, int viewId, String text) {
		View view = root.findViewById(viewId);
		if ( view != null ) {
			if ( !Strings.isBlankString(text) && view instanceof TextView ) {
				view.setVisibility(View.VISIBLE);
				((TextView) view).setText(text);
				((TextView) view).setGravity(mGravity);
				return (TextView)view;
			} else {
				view.setVisibility(View.GONE);
			}
		}
		
		return null;
	}

	/**
	 * Opens the calendar's edit screen for a new event. The description falls back to the
	 * decorated HTML with its tags stripped when the plain text is empty. Begin and end extras
	 * come only from the first time entry, after addHour's offset conversion, and are omitted when
	 * there are no times. The device time zone ID and the all-day flag are passed as well.
	 */
	private void addToCalendar(IEventsPageData.IEventsFeedItemData itemData) {
		// Creates a new intent to insert a calendar event in the calendar
		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setType("vnd.android.cursor.item/event");
	
		intent.putExtra(Events.TITLE, itemData.getTitle());
		CharSequence s = itemData.getDescription();
		if(TextUtils.isEmpty(s))
			s = Strings.stripHTMLTags(itemData.getDecoratedDescription());
		
		intent.putExtra(Events.DESCRIPTION, s);
		intent.putExtra(Events.EVENT_LOCATION, itemData.getLocation());
	
		List<IEventsPageData.IEventTime> times = itemData.getTimes();
		if(times!=null && times.size() > 0) {
			IEventsPageData.IEventTime e = times.get(0);
			addHour(e.getStartLocal(), intent, "beginTime");
			addHour(e.getEndLocal(), intent, "endTime");
		}
		
		intent.putExtra(Events.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
		
		intent.putExtra(Events.ALL_DAY, itemData.isAllDayEvent());
	
		getActivity().startActivity(intent);		
	}	
	
	/**
	 * Link spans in the plain description open the internal browser. The item id is read from the
	 * controller at click time, not from mEventItemData; newInstance gives each link its own span
	 * object.
	 */
	private class EventsLinkedText extends LinkedText{

		@Override
		public void onClick(View widget) {
			Utils.Navigation.openInternalBrowser(getActivity(), mLink, true, null, mController.getActiveFeed().getCurrentFeedItem().getId());			
		}

		@Override
		public LinkedText newInstance() {
			
			return new EventsLinkedText();
		}
		
		
	}
	
	/**
	 * One display line: mTitle goes to days_text and mDesc, which is optional, to hours_text.
	 */
	private static class TitleDesc {
		private String mTitle;
		private String mDesc;
	}
}
