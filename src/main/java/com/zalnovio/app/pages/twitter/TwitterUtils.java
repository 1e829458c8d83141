/*
 * Turns tweet text with bracket markup into HTML links, then puts those links into TextViews as
 * clickable spans. processDescription rewrites [twit…], [url…] and [trend…] segments into anchors
 * built from the format templates. buildLinkedText reads the anchors back as URL spans and swaps
 * each one for a TwitterLinkedText copy. A click on that copy goes to onLinkPressed, which opens a
 * user or trend feed through the controller for links starting with @ or #, and otherwise opens
 * the in-app browser.
 */
package com.zalnovio.app.pages.twitter;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.zalnovio.app.Utils;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.LinkedText;
import com.zalnovio.app.pages.twitter.data.ITwitterPageData;

import java.util.concurrent.Semaphore;

public class TwitterUtils {
	public static String processDescription(String itemDescription) {
		return processDescription(itemDescription, null);
	}
	
	/**
	 * Runs the user, link and trend passes in that order on the same string, and returns blank or
	 * null input unchanged. A blank style becomes the empty string, so the %3$s slot adds nothing
	 * to the anchor. Any other style is pasted verbatim into the tag after its class attributes.
	 */
	public static String processDescription(String itemDescription, final String hyperlinkStyle) {
		if (!Utils.Strings.isBlankString(itemDescription)) {
			String style = hyperlinkStyle;
			if (Utils.Strings.isBlankString(style)) {
				style = "";
			}
			
			String localDesc = itemDescription;
			try {
				localDesc = replace(localDesc, TWITTER_REPLACEMENT_KEY_USER, TWITTER_REPLACEMENT_USER, style);
				localDesc = replace(localDesc, TWITTER_REPLACEMENT_KEY_LINK, TWITTER_REPLACEMENT_LINK, style);
				localDesc = replace(localDesc, TWITTER_REPLACEMENT_KEY_TREND, TWITTER_REPLACEMENT_TREND, style);
			} catch (Exception ex) {
				// The partly processed text is kept: if the link pass throws, localDesc still
				// holds the result of the user pass.
				Utils.Log.e(LOG_TAG, "processDescription", ex);
			}
			itemDescription = localDesc;
		}
		
		return itemDescription;
	}
	
	/**
	 * Finds each start key and the first end key after it, then replaces that whole span with the
	 * formatted anchor. The search resumes after the inserted text, so anchors are not rescanned.
	 * If a start key has no end key, from moves forward one position per pass until the search
	 * passes that start key, which stays in the text.
	 */
	private static String replace(CharSequence str, String key, String replacement, String style) {
		final String START_KEY = itemStartKey(key);
		final String END_KEY = itemEndKey(key);
		final int END_KEY_LEN = END_KEY.length();
		
		StringBuilder result = new StringBuilder(str);
		
		int from = 0;
		if (!TextUtils.isEmpty(str)) {
			int startIdx, endIdx;
			while ((startIdx = result.indexOf(START_KEY, from)) >= 0) {
				endIdx = result.indexOf(END_KEY, startIdx);
				if (endIdx > 0) {
					endIdx += END_KEY_LEN;
					String replace = result.substring(startIdx, endIdx);
					String replacedBy = processSubLink(replace, replacement, style);
					
					result.replace(startIdx, endIdx, replacedBy);
					from = startIdx + replacedBy.length();
				} else {
					from++;
				}
			}
		}
		
		return result.toString();
	}
	
	/**
	 * For "[twit=jack]Jack[/twit]", the first ']' is at 10, '=' is at 5 and the last '[' is at 15,
	 * so the parameter is "jack" and the value is "Jack". Without an '=' before the first ']', as
	 * in "[url]x[/url]", the parameter is null and the value is "x".
	 */
	private static String processSubLink(CharSequence itemStr, String replacement, String style) {
		String item = itemStr.toString();
		
		String twitterParam = null;
		int startIdx = item.indexOf(ITEM_END);
		int valueEndIdx = item.lastIndexOf(ITEM_START);
		
		int eqIdx = item.indexOf("=");
		if (eqIdx > 0 && eqIdx < startIdx) {
			twitterParam = item.substring(eqIdx + 1, startIdx);
		}
		String itemValue = item.substring(startIdx + 1, valueEndIdx);
		
		return String.format(replacement, new Object[]{twitterParam, itemValue, style});
	}
	
	/**
	 * Returns the part before the first '@', so "jack@host" gives "jack". Text without '@' is
	 * returned as is, as is blank or null input.
	 */
	public static String parseUserAccountName(String accountName) {
		String name = accountName;
		if (!Utils.Strings.isBlankString(name)) {
			int atIdx = accountName.indexOf('@');
			if (atIdx >= 0) {
				name = name.substring(0, atIdx);
			}
		}
		return name;
	}
	
	/**
	 * Returns the text between the first '(' and the first ')', so "Jack Doe (jdoe)" gives "jdoe".
	 * Text missing either bracket comes back unchanged.
	 */
	public static String parseUserDisplayName(String accountName) {
		String name = accountName;
		if (!Utils.Strings.isBlankString(name)) {
			int openBracketsIdx = accountName.indexOf('(');
			if (openBracketsIdx >= 0) {
				int closeBracketsIdx = accountName.indexOf(')');
				if (closeBracketsIdx >= 0) {
					name = name.substring(openBracketsIdx + 1, closeBracketsIdx);
				}
			}
		}
		
		return name;
	}
	
	public static void onLinkPressed(final FragmentActivity activity, final ITwitterController controller, final String itemLink) {
		onLinkPressed(activity, controller, itemLink, null);
	}

	/** @param item the tweet of the link, null for the controller's current one */
	public static void onLinkPressed(final FragmentActivity activity, final ITwitterController controller, final String itemLink,
			final ITwitterPageData.ITwitterFeedItemData item) {
		//Take care of link
		if (!Utils.Strings.isBlankString(itemLink)) {
			// The browser call and the usage event are tied to the tweet the link came from, or to
			// the active feed's current tweet when none was given.
			ITwitterPageData.ITwitterFeedItemData currentItem = item != null ? item : controller.getActiveFeed().getCurrentFeedItem();
			boolean userAnalytics = true;
			
			//Open user or trend feed
			if (itemLink.startsWith("@") || itemLink.startsWith("#")) {
				// 0 = user feed, 2 = trend feed
				int type = itemLink.startsWith("@") ? 0 : 2;
				// The leading symbol is dropped, so "#android" opens a type 2 feed with parameter
				// "android".
				String param = itemLink.substring(1);
				controller.openNextFeed(activity, type, param);
			} else {
				Utils.Navigation.openInternalBrowser(activity, itemLink, userAnalytics , 
						null, currentItem.getId());
			}
			
			// Sent in both branches, with the raw link including any @ or #.
			Utils.Usages.sendItemViewUsage(currentItem.getId(), true, null, itemLink); 
		}
	}
	
	public static void onFollowPressed(final FragmentActivity activity, final String username) {
		final String twitterUrl = TwitterUtils.TWITTER_PROFILE_URL + username;
		final Intent browse = new Intent(Intent.ACTION_VIEW , Uri.parse(twitterUrl));

		activity.startActivity(browse);
	}
	
	public static void setTextLinks(TextView textView, String text, LinkedText linkedText, View chTextLayout) {
		if (Utils.Strings.isBlankString(text)) {
			textView.setVisibility(View.GONE);
		} else {
			SpannableString spany = buildLinkedText(text, linkedText, chTextLayout);
			textView.setText(spany);
			// the links take their taps; the rest of the text leaves them to the row
			textView.setMovementMethod(LinkMovementMethod.getInstance());
			textView.setFocusable(false);
			textView.setClickable(false);
			textView.setLongClickable(false);
			textView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Parses the anchors made by processDescription with Html.fromHtml. Only when that gives no
	 * URL spans does it fall back to the raw text with Linkify web-URL detection. The link color
	 * is looked up under the same tag the templates put in their class attribute.
	 */
	private static SpannableString buildLinkedText(String text, final LinkedText linkedText, View layout) {
		final int bgColor = LayoutApplier.getInstance().getDefaultBgColorForView(layout);
		final int linkColor = LayoutApplier.getInstance().getDefaultBgColorForTag("clr_contTypeB_lnkTxt");
		
		SpannableString spany = new SpannableString(Html.fromHtml(text));
		
		URLSpan[] urlspans = spany.getSpans(0, spany.length(), URLSpan.class);
		if (urlspans.length == 0) {
			spany = new SpannableString(text);
			Linkify.addLinks(spany, Linkify.WEB_URLS);
			urlspans = spany.getSpans(0, spany.length(), URLSpan.class);
		}
		
		for (final URLSpan span : urlspans) {
			
			final int spanStart = spany.getSpanStart(span);
			final int spanEnd = spany.getSpanEnd(span);
			
			// The original span is removed before the new ones are set, so LinkMovementMethod
			// sends taps to the LinkedText copy rather than to the plain URL span.
			spany.removeSpan(span);
			
			// The copy keeps the prototype's activity, controller and tweet, so every link in one
			// text reports the same tweet.
			LinkedText ct = linkedText.newInstance();
			ct.setLink(span.getURL());
			
			spany.setSpan(ct, spanStart, spanEnd, Spanned.SPAN_POINT_MARK);
			spany.setSpan(new ForegroundColorSpan(linkColor), spanStart, spanEnd, Spanned.SPAN_POINT_MARK);
			spany.setSpan(new BackgroundColorSpan(bgColor), spanStart, spanEnd, Spanned.SPAN_POINT_MARK);
		}
		
		return spany;
	}
	
	
	public static class TwitterLinkedText extends LinkedText {
		private static final int TIME_TO_PASS_CLICK = 300;
		
		/**
		 * Static, so a single tap time and a single permit are shared by every link. A click
		 * within 300 ms of the last handled click on any link is ignored.
		 */
		private static long mItemClickTimeStamp = 0;
		private static Semaphore mItemClickSemaphore = new Semaphore(1);
		
		private FragmentActivity mActivity;
		private ITwitterController mController;
		private ITwitterPageData.ITwitterFeedItemData mItem;
		
		public TwitterLinkedText(FragmentActivity activity, ITwitterController controller) {
			mActivity = activity;
			mController = controller;
		}

		public TwitterLinkedText(FragmentActivity activity, ITwitterController controller, ITwitterPageData.ITwitterFeedItemData item) {
			this(activity, controller);
			mItem = item;
		}
		
		@Override
		public void onClick(View widget) {
			try {
				// The single permit makes the read and update of the timestamp happen one caller
				// at a time. If the wait is interrupted, the click is dropped.
				mItemClickSemaphore.acquire();
				final long time = System.currentTimeMillis();
				if (time - mItemClickTimeStamp > TIME_TO_PASS_CLICK) {
					TwitterUtils.onLinkPressed(mActivity, mController, mLink, mItem);
					// Only handled clicks update the stamp, so ignored taps do not extend the 300
					// ms window.
					mItemClickTimeStamp = time;
				}
				mItemClickSemaphore.release();
			} catch (InterruptedException e) {
			}
			
		}
		
		@Override
		public LinkedText newInstance() {
			// Copies context and tweet but not the link; buildLinkedText sets the link on each
			// copy.
			return new TwitterLinkedText(mActivity, mController, mItem);
		}
	};

	private static final String LOG_TAG = "TwitterUtils";
	
	private static final String ITEM_START = "[";
	private static final String ITEM_END = "]";
	
	private static final String TWITTER_PROFILE_URL = "http://twitter.com/";
	
	private static final String TWITTER_REPLACEMENT_KEY_USER = "twit";
	private static final String TWITTER_REPLACEMENT_KEY_LINK = "url";
	private static final String TWITTER_REPLACEMENT_KEY_TREND = "trend";
	
	/**
	 * Slots: %1$s is the parameter after '=', %2$s the tagged value, %3$s the style. The trend
	 * href begins with '#', which onLinkPressed opens as a trend feed.
	 */
	private static final String TWITTER_REPLACEMENT_USER = "<a href=\"%2$s\" class=\"clr_contTypeB_lnkTxt\" urlSrc=\"http://twitter.com/%1$s\" class=\"LinkURL slide\"%3$s>%2$s</a>";
	private static final String TWITTER_REPLACEMENT_LINK = "<a href=\"%2$s\" class=\"clr_contTypeB_lnkTxt\" urlSrc=\"%2$s\" class=\"LinkURL slide\"%3$s>%2$s</a>";
	private static final String TWITTER_REPLACEMENT_TREND = "<a href=\"#%1$s\" class=\"clr_contTypeB_lnkTxt\" urlSrc=\"http://mobile.twitter.com/searches?q=#%1$s\" class=\"LinkURL slide\"%3$s>#%1$s</a>";
	
	/**
	 * Has no closing bracket, so it matches both "[trend]" and "[trend=…]".
	 */
	private static String itemStartKey(String itemName) {
		return new StringBuilder(ITEM_START).append(itemName).toString();
	}
	
	private static String itemEndKey(String itemName) {
		return new StringBuilder(ITEM_START).append("/").append(itemName).append(ITEM_END).toString();
	}
}
