/*
 * Builds the About Us page from the controller's first content entry. It has a description pane
 * with image, name, title, about text and a collapsible description, and a features pane listing
 * extended detail items such as text, HTML and opening hours. onCreateView picks a single- or
 * multi-pane layout, then buildDescription and buildFeatures fill it, and the share-link header
 * goes to whichever pane placeActionsOn selects. The multi-pane flag must be set through
 * setMultiPaneDisplay before the view is created, because it drives the layout choice, pane
 * weights, description collapsing and each item's content type. buildActions adds one toolbar
 * action, either general info or a staff-only web entry, depending on app configuration.
 */
package com.zalnovio.app.pages.aboutus;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.zalnovio.app.DeviceSettings;
import com.zalnovio.app.ILocalization;
import com.zalnovio.app.R;
import com.zalnovio.app.StaffOnlyActivity;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.core.PreferencesWrapper;
import com.zalnovio.app.core.services.UrlGenerator;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.data.initialization.AppEngine;
import com.zalnovio.app.fragments.IMultiPaneSupport;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.ConduitFragment;
import com.zalnovio.app.pages.IPageEnvironment;
import com.zalnovio.app.pages.aboutus.data.IAboutUsPageData;
import com.zalnovio.app.utils.DateTime.DateTimeFormatter;
import com.zalnovio.app.utils.ImageLoader;
import com.zalnovio.app.views.EllipsizingTextView;
import com.zalnovio.app.views.OnSizeChangedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the view built in onCreateView in root, so configuration changes and HTML items can look
 * up the panes later.
 */
public class AboutUsFragment extends ConduitFragment implements IMultiPaneSupport {
	
	/**
	 * Placement results from placeActionsOn: the share-link header goes into the description pane
	 * or at the top of the features list.
	 */
	private static final int ACTIONS_ON_DESCRIPTION = 0;
	private static final int ACTIONS_ON_FEATURES = 1;
	
	public static final int FIRST_DAY_OF_WEEK_DEFAULT = 1;

	/**
	 * Read once when the fragment is constructed; it selects RTL or LTR layouts and the text
	 * gravity used for every text view filled here.
	 */
	private boolean mIsRtl = Injector.getInstance().inject(IAppData.class).isRtl();
	private int mGravity = mIsRtl ? Gravity.RIGHT : Gravity.LEFT;
	private View root;
	
	private IAboutUsController mController;
	/**
	 * Set by the host through setMultiPaneDisplay and false by default, which gives the
	 * single-pane layout and contTypeB styling.
	 */
	private boolean mMultiPaneSupport;
	
	public AboutUsFragment(IAboutUsController Controller) {
		mController = Controller;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Single pane uses one layout in both directions; multi-pane picks an RTL or LTR variant.
		int layout = R.layout.about_us_container;
		if (isMultiPaneDisplay()) {
			if (mIsRtl) {
				layout = R.layout.about_us_container_multi_pane_rtl;
			}
			else {
				layout = R.layout.about_us_container_multi_pane_ltr;
			}
		}
		
		root = inflater.inflate(layout, container, false);

		// Only the first content entry is shown; a null entry leaves both panes unfilled, because
		// both builders return early on null.
		IAboutUsPageData mPageData = mController.getIPageData();
		IAboutUsPageData.IAboutUsContent info = mPageData.getContent(0);
		buildDescription(root, info);
		buildFeatures(root, info);

		// Weights are applied after the panes are filled and before colours, using the current
		// orientation; onConfigurationChanged reapplies them later.
		setPaneByConfiguration(getResources().getConfiguration());
		LayoutApplier.getInstance().applyColors(root);
		View divider = root.findViewById(R.id.screen_divider);
		// Passes !mIsRtl, so the divider is set up differently for LTR and RTL.
		LayoutApplier.getInstance().setListDividerForTag(divider, "clr_navSidebar_scrnDiv_bg", !mIsRtl);
		return root;
	}
		
	@Override
	protected void buildActions(IPageEnvironment pageEnvironment) {
		// A null staffEntranceUrl value gives the general-info action, and any non-null value,
		// even an empty one, gives the staff-only action; both use id 8 and priority 1, so each
		// call adds exactly one action.
		if (Injector.getInstance().inject(IAppData.class).getFeature("staffEntranceUrl").getStringValue() == null) {
			pageEnvironment.addAction(
					new IPageEnvironment.Action.Builder().
					setActionResponder(new IPageEnvironment.Action.ActionResponder() {
						@Override
						public void onActionPressed(IPageEnvironment.Action action) {
							openInfoFragment();
						}
					}).
					setActionIcon(R.drawable.ic_action_about).
					setActionId(8).
					setActionTitle("HtmlTextAboutUsItemTitleGeneralInfo", mController.getIPageData().getContent(0).getCustomTranslation()).
					setActionPriority(1).build());
		} else {
			pageEnvironment.addAction(
					new IPageEnvironment.Action.Builder().
					setActionResponder(new IPageEnvironment.Action.ActionResponder() {
						@Override
						public void onActionPressed(IPageEnvironment.Action action) {
							// Query parameters are the app id, device type and app version, plus
							// the saved device UDID only when one exists. A JSONException is
							// swallowed, so the URL is built from whichever keys were added before
							// it.
							JSONObject params = new JSONObject();
							try {
								params.put("appId", AppEngine.getInstance().getAppId());
								params.put("deviceType", DeviceSettings.getDeviceType());
								params.put("appVersion", AppEngine.getInstance().getAppVersion());
								String udid = PreferencesWrapper.getStringValue("device_udid", null);
								if (udid != null)
									params.put("udid", udid);
							} catch (JSONException e) {}
							// The URL is read again when the action is pressed, so it reflects the
							// feature value at that moment.
							String app = Injector.getInstance().inject(IAppData.class).getFeature("staffEntranceUrl").getStringValue();
							String targetUri = UrlGenerator.getInstance().generateUrl(app, params);

							// Opens StaffOnlyActivity with the generated URL as target_uri, then
							// reports that URL to the controller.
							Intent staffOnly = new Intent(getActivity(), StaffOnlyActivity.class);
							staffOnly.putExtra("target_uri", targetUri);
							startActivity(staffOnly);
							mController.sendInfoUsage(targetUri);
						}
					}).
					setActionIcon(R.drawable.ic_nav_logo_como).
					setActionId(8).
					setActionTitle("StaffOnly", null).
					setActionPriority(1).build());
		}
	}
	
	private void openInfoFragment() {
		mController.openInfoFragment(getActivity());
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setPaneByConfiguration(newConfig);
	}
	
	/**
	 * Does anything only in multi-pane mode, and only after onCreateView has set root.
	 */
	private void setPaneByConfiguration(Configuration config) {
		if (isMultiPaneDisplay()) {
			float descWeight, featWeight;
			View descriptionContainer = root.findViewById(R.id.about_us_description_container);
			View featuresContainer = root.findViewById(R.id.about_us_features_container);
			
			// Landscape splits description to features 1:2, giving the description a third of the
			// width. Portrait and any other orientation use 0.45:0.55.
			switch (config.orientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
				descWeight = 1f;
				featWeight = 2f;
				break;

			case Configuration.ORIENTATION_PORTRAIT:
			default:
				descWeight = 0.45f;
				featWeight = 0.55f;
				break;
			}
			
			// The weight sum is set to the pair's total so that the weights act as proportions.
			// Nothing changes unless both containers exist and root is a LinearLayout.
			if (descriptionContainer != null &&
					featuresContainer != null &&
					root instanceof LinearLayout) {
				((LinearLayout)root).setWeightSum(descWeight + featWeight);
				((LinearLayout.LayoutParams)descriptionContainer.getLayoutParams()).weight = descWeight;
				((LinearLayout.LayoutParams)featuresContainer.getLayoutParams()).weight = featWeight;
			}
		}
	}
	
	/**
	 * Does nothing for a blank URL, leaving the image view as inflated. Otherwise it loads
	 * asynchronously into R.id.image and forces a relayout once the bitmap arrives.
	 */
	private void loadDescriptionImageByConfiguration(final View root, String imageUrl) {
		if (!Utils.Strings.isBlankString(imageUrl)) {
			AQuery binder = new AQuery(root);
			ImageLoader.getInstance().loadImage(binder.id(R.id.image).getImageView(), imageUrl, new ImageLoader.ImageLoaderCallback() {
				@Override
				public void success(String url, ImageView iv, Bitmap bm, int status) {
					iv.setImageBitmap(bm);
					iv.requestLayout();
				}
			}, null);
		}
	}
	
	/**
	 * Example: an entry with 0 extended details returns ACTIONS_ON_DESCRIPTION; with 3 details it
	 * returns ACTIONS_ON_FEATURES, so the share header sits above the feature list.
	 */
	private static int placeActionsOn(IAboutUsPageData.IAboutUsContent info) {
		return (info == null || info.numberOfExtendedDetails() <= 0) ? ACTIONS_ON_DESCRIPTION : ACTIONS_ON_FEATURES;
	}
	
	private void buildDescription(View view, IAboutUsPageData.IAboutUsContent info) {
		if (info != null) {
			// Load Image
			loadDescriptionImageByConfiguration(root, info.getImageUrl());
			
			setTextIfNotEmpty(view, R.id.name, info.getName());
			setTextIfNotEmpty(view, R.id.title, info.getTitle());
			setTextIfNotEmpty(view, R.id.about, info.getAbout());
			
			// Records whether the features pane stays, which decides whether the description is
			// shown in full or collapsed.
			boolean displayingFeatures = true;
			// With no extended details the share header joins the description pane and the
			// features container is removed from the parent view, but only when both the
			// description container and the header exist.
			if (placeActionsOn(info) == ACTIONS_ON_DESCRIPTION) {
				displayingFeatures = false;
				Context context = view.getContext();
				
				ViewGroup descriptionsContainer = (ViewGroup)view.findViewById(R.id.about_us_description);
				View item = buildHeader(context, info);
				if (descriptionsContainer != null && item != null) {
					descriptionsContainer.addView(item);
					
					View actionsContainer = view.findViewById(R.id.about_us_features_container);
					if (actionsContainer != null && view instanceof ViewGroup) {
						((ViewGroup)view).removeView(actionsContainer);
					}
				}
			}
			
			TextView descriptionHeader = (TextView) view.findViewById(R.id.description_title);
			// The description header gets its localized title only when the description text is
			// non-blank; otherwise the header is hidden.
			if (setTextIfNotEmpty(view, R.id.description, info.getDescription())) {
				if (descriptionHeader != null){
					descriptionHeader.setText(Injector.getInstance().inject(ILocalization.class).getTranslatedString("{$HtmlTextAboutUsDescriptionTitle}", info.getCustomTranslation(), null));
					descriptionHeader.setGravity(mGravity);
					descriptionHeader.setVisibility(View.VISIBLE);
				}
				// The cast requires R.id.description to be an EllipsizingTextView in every About
				// Us layout.
				final EllipsizingTextView description = (EllipsizingTextView) view.findViewById(R.id.description);
				
				// In multi-pane mode with features beside it, the description is never collapsed;
				// otherwise it is collapsed to a line limit after its first layout.
				if (isMultiPaneDisplay() && displayingFeatures) {
					description.setMaxLines(Integer.MAX_VALUE);
				}
				else {
					final TextView showMore = (TextView) view.findViewById(R.id.show_more);
					description.setOnSizeChangedListener(new OnSizeChangedListener() {
						
						@Override
						public void onSizeChanged(int w, int h) {
							// Runs on size changes until a text layout exists. Example: with a
							// limit of 5 and 8 laid-out lines, maxLines becomes 5 and the
							// localized read-more link appears; tapping it hides the link and
							// lifts the limit. The listener removes itself after the first check
							// that has a layout, so later resizes never collapse the text again.
							final int maxLinesDisplay = getResources().getInteger(R.integer.description_lines_max);
							if (description.getLayout() != null) {
								int currentLinesNum = description.getLayout().getLineCount();
								if (currentLinesNum > maxLinesDisplay) {
									description.setMaxLines(maxLinesDisplay);
									showMore.setText(Injector.getInstance().inject(ILocalization.class).getTranslatedString("{$HtmlTextAboutUsReadMore}", info.getCustomTranslation(), null));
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
				}
			} else {
				if (descriptionHeader != null)
					descriptionHeader.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Returns true only if the view exists, is a TextView and the text is non-blank; the view is
	 * then shown with the text and the direction gravity. Blank text or a non-TextView hides the
	 * view, and a missing view changes nothing and returns false.
	 */
	private boolean setTextIfNotEmpty(View root, int viewResId, String text) {
		boolean ret = false;
		View view = root.findViewById(viewResId);
		if (view != null) {
			if (!Utils.Strings.isBlankString(text) && view instanceof TextView) {
				view.setVisibility(View.VISIBLE);
				((TextView) view).setText(text);
				((TextView) view).setGravity(mGravity);
				ret = true;
			} else {
				view.setVisibility(View.GONE);
			}
		}
		return ret;
	}
	
	/**
	 * Appends to R.id.about_us_actions: first the share header when placeActionsOn chooses
	 * features, then one row per extended detail in index order. Nothing happens if that list view
	 * is absent.
	 */
	private void buildFeatures(View view, IAboutUsPageData.IAboutUsContent info) {
		if ((view == null) || (info == null))
			return;
		LinearLayout actionsList = (LinearLayout) view.findViewById(R.id.about_us_actions);
		if (actionsList != null) {
			Context context = view.getContext();
			if (placeActionsOn(info) == ACTIONS_ON_FEATURES) {
				View item = buildHeader(context, info);
				if (item != null)
					actionsList.addView(item);
			}
			int detailsCount = info.numberOfExtendedDetails(); 
			if (detailsCount > 0) {
				JSONObject translation = info.getCustomTranslation(); 
				for(int i = 0; i < detailsCount; i++){
					buildListItem(actionsList, context, info.getExtendedDetail(i), translation);
				}
			}
		}
	}
	
	/**
	 * Inflated without a parent, so the caller adds it. Each share button is hidden when its link
	 * is blank; otherwise a click opens the link in the internal browser. The email address gets a
	 * mailto: prefix, and a blank address becomes null, which hides that button.
	 */
	private View buildHeader(Context context, IAboutUsPageData.IAboutUsContent info) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View fl = inflater.inflate(R.layout.about_us_share_actions_flow, null);
		setActionButton(fl, R.id.twitter_button, info.getTwitterActionLink(), null);
		setActionButton(fl, R.id.facebook_button, info.getFacebookActionLink(), null);
		setActionButton(fl, R.id.linkedin_button, info.getLinkedInActionLink(), null);
		setActionButton(fl, R.id.link_button, info.getWebSite(), null);
		setActionButton(fl, R.id.email_button, Utils.Strings.isBlankString(info.getEmailActionLink()) ? null :
				"mailto:" +
				info.getEmailActionLink(),
				null);
		return fl;
	}
	
	/**
	 * A non-null listener would replace the default OpenInternalClick; every call in this class
	 * passes null.
	 */
	private static void setActionButton(View parent, int buttonId, String link, View.OnClickListener l) {
		if (parent != null) {
			View button = parent.findViewById(buttonId);
			if (button != null) {
				if (Utils.Strings.isBlankString(link))
					button.setVisibility(View.GONE);
				else {
					button.setVisibility(View.VISIBLE);
					button.setOnClickListener(l == null ? new OpenInternalClick(link) : l);
				}
			}
		}
	}
	
	/**
	 * Inflates one direction-specific row, sets its content type from the multi-pane flag, and
	 * loads its icon and translated title. It then fills R.id.container by data type, compared
	 * ignoring case. Any other type keeps only the icon and title, and the row is added even when
	 * the container is missing.
	 */
	private void buildListItem(LinearLayout actionsList, Context context, IAboutUsPageData.IDetailItem dataItem, JSONObject translation) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View item = inflater.inflate(mIsRtl ? R.layout.about_us_feature_item_rtl : R.layout.about_us_feature_item_ltr, null);
		
		if (mMultiPaneSupport) {
			Utils.UI.changeContType(item, "%contTypeReplace%", "contTypeA");
		}
		else {
			Utils.UI.changeContType(item, "%contTypeReplace%", "contTypeB");
		}
		
		AQuery aq = new AQuery(item);
		
		ImageLoader.getInstance().loadImage(
				aq.id(R.id.icon).getImageView(),
				Utils.UI.getIconUrl(Utils.ABOUT_US_PLACEMENT, dataItem.getIcon()),
				null,
				0);
		
		aq.id(R.id.title).text(Injector.getInstance().inject(ILocalization.class).getTranslatedString(dataItem.getTitle(), translation, null));
		
		LinearLayout container = (LinearLayout)item.findViewById(R.id.container);
		if (container != null) {
			if (dataItem.getDataType().equalsIgnoreCase("text") ||
				dataItem.getDataType().equalsIgnoreCase("list")) {
				
				String text = dataItem.getText();
				buildTextItem(inflater, container, text);
			} else if (dataItem.getDataType().equalsIgnoreCase("html")) {
				buildHTMLItem(inflater, container, dataItem.getText());
			} else if (dataItem.getDataType().equalsIgnoreCase("hours")) {
				ILocalization localization = Injector.getInstance().inject(ILocalization.class);
				IAboutUsPageData.IAboutUsOpeningDates openingTimes = dataItem.getHours();
				// openingTimes is dereferenced directly, so every hours item must carry hours
				// data.
				if (openingTimes.isAlwaysOpen()) {
					buildTextItem(inflater, container, localization.getTranslatedString("{$HtmlTextAboutUsItemHoursAlwaysOpen}", translation, null));
				} else {
					List<IAboutUsPageData.IAboutUsOpeningHours> openedHours = openingTimes.getOpeningHours();
					if (openedHours != null && openedHours.size() > 0) {
						// Day names come from the translation and are indexed by day % 7 in
						// buildHoursItem.
						String[] daysNames = Utils.DateTime.getDaysNames(translation);
						buildHoursItem(inflater, container, daysNames, openedHours);
					} else {
						buildTextItem(inflater, container, localization.getTranslatedString("HtmlTextAboutUsItemHoursNoHours", translation, null));
					}
				}
			}
		}
		actionsList.addView(item);
	}
	
	/**
	 * Inflated against the container for its layout parameters, but attached only after content
	 * type, gravity and text are set.
	 */
	private void buildTextItem(LayoutInflater inflater, LinearLayout container, CharSequence text) {
		TextView textView = (TextView) inflater.inflate(R.layout.about_us_item_text, container, false);
		
		if (mMultiPaneSupport) {
			Utils.UI.changeContType(textView, "%contTypeReplace%", "contTypeA");
		}
		else {
			Utils.UI.changeContType(textView, "%contTypeReplace%", "contTypeB");
		}
		
		textView.setGravity(mGravity);
		textView.setText(text);
		container.addView(textView);
	}
	
	private void buildHTMLItem(LayoutInflater inflater, LinearLayout container, String html) {
		WebView webView = (WebView) inflater.inflate(R.layout.about_us_item_html, container, false);
		// The HTML is wrapped with app styling and the RTL flag, then loaded as UTF-8 on a
		// transparent background.
		String wrappedHtml = Utils.UI.wrapHTMLWithStyle( getResources(),
														 html, 
														 mIsRtl,
														 null,
														 null,
														 null, 
														 null, 
														 null);
		
		webView.loadData(wrappedHtml, "text/html; charset=UTF-8", "UTF-8");
		webView.setBackgroundColor(0);
		// On Kindle devices with API 11 or higher the WebView renders in software.
		if (DeviceSettings.isKindle() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		container.addView(webView);
		
		// On Kindle, when the layout has no features container, the description container gets its
		// tag here, before onCreateView calls applyColors on root.
		if (DeviceSettings.isKindle() && root.findViewById(R.id.about_us_features_container) == null ) {
			View view = root.findViewById(R.id.about_us_description_container);
			if (view != null)
				view.setTag("clr_contTypeA_bg");
		}
	}
	
	/**
	 * Groups entries by day number, then emits one row per day for seven consecutive days,
	 * starting at the locale's first day of week. A day may be stored as d or as d+7; each lookup
	 * tries the first and falls back to the second.
	 */
	private void buildHoursItem(LayoutInflater inflater, LinearLayout container, String[] daysNames, List<IAboutUsPageData.IAboutUsOpeningHours> openingTimes) {

		int firstDayOfWeek = DateTimeFormatter.getFirstDayOfWeek();
		// An entry listing several days lands in each day's list, and a day can hold several
		// entries, which are shown one per line.
		Map<Integer, List<IAboutUsPageData.IAboutUsOpeningHours>> map = new HashMap<Integer, List<IAboutUsPageData.IAboutUsOpeningHours>>(7); 
		List<IAboutUsPageData.IAboutUsOpeningHours> hours;
		
		for (IAboutUsPageData.IAboutUsOpeningHours openingTime : openingTimes) {
			List<Integer> daysArray = openingTime.getDays();
			for (int day : daysArray) {
				hours = map.get(day);
				if (hours == null) {
					hours = new ArrayList<IAboutUsPageData.IAboutUsOpeningHours>();
					map.put(day, hours);
				}
				hours.add(openingTime);
			}			
		}
		
		int day;
		for (int i = 0; i < 7; i++) {
			// Example with firstDayOfWeek 1: i=0..5 give days 1..6, and i=6 gives (1+6)%7=0, which
			// is below 1 and so becomes 7; if day 7 has no entry, 14 is tried. Labels use day % 7,
			// giving indexes 1..6 and then 0.
			day = (firstDayOfWeek + i) % 7;
			if (day < firstDayOfWeek) {
				day += 7;
			}
			hours = map.get(day);
			if (hours == null) {
				day += 7;
				hours = map.get(day);
			}
			
			if (hours != null && hours.size() > 0) {
				View root = inflater.inflate(mIsRtl ? R.layout.about_us_item_hours_rtl : R.layout.about_us_item_hours_ltr, container, false);
				if (mMultiPaneSupport) {
					Utils.UI.changeContType(root, "%contTypeReplace%", "contTypeA");
				}
				else {
					Utils.UI.changeContType(root, "%contTypeReplace%", "contTypeB");
				}
				TextView daysText = (TextView) root.findViewById(R.id.days_text);
				TextView hoursText = (TextView) root.findViewById(R.id.hours_text);
	        
				StringBuilder sb = new StringBuilder();
				for (IAboutUsPageData.IAboutUsOpeningHours hour : hours) {
					if (sb.length() != 0) sb.append("\n");
					
					sb.append(hour.getStartHour().length() == 5 ? hour.getStartHour() : "0"+hour.getStartHour())
						.append(" - ")
	            		.append(hour.getEndHour().length() == 5 ? hour.getEndHour() : "0"+hour.getEndHour());
				}
				hoursText.setText(sb);
				daysText.setText(daysNames[day % 7]);
				container.addView(root);
			}
		}
		
	}
	
	
	/**
	 * Opens its stored link in the internal browser, using the clicked view's context.
	 */
	static private class OpenInternalClick implements View.OnClickListener {
		private String mLink;

		private OpenInternalClick(String link) {
			mLink = link;
		}

		@Override
		public void onClick(View v) {
			Utils.Navigation.openInternalBrowser(v.getContext(), mLink, true, null, null);
		}
	}

	/**
	 * Must be called before onCreateView to affect the layout and item styling; a later call only
	 * changes what setPaneByConfiguration does on the next configuration change.
	 */
	@Override
	public void setMultiPaneDisplay(boolean state) {
		mMultiPaneSupport = state;
		
	}

	@Override
	public boolean isMultiPaneDisplay() {
		return mMultiPaneSupport;
	}
}
