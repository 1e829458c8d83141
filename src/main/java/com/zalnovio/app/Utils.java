package com.zalnovio.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.text.format.DateUtils;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.zalnovio.app.Analytics.AnalyticsBuilderObject;
import com.zalnovio.app.Analytics.IAnalytics;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.core.PreferencesWrapper;
import com.zalnovio.app.core.services.IServiceMap;
import com.zalnovio.app.core.services.UrlGenerator;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.data.INavigationProvider;
import com.zalnovio.app.data.SocialInfo;
import com.zalnovio.app.gallery.PhotoGalleryActivity;
import com.zalnovio.app.gallery.PhotoGalleryFragment;
import com.zalnovio.app.internalbrowser.InternalBrowserActivity;
import com.zalnovio.app.layout.LayoutApplier;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers shared by the whole application.
 */
public final class Utils {

	/** Where an icon is displayed; passed to {@link UI#getIconUrl} */
	public static final int TAB_PLACEMENT = 2;
	public static final int ABOUT_US_PLACEMENT = 3;
	public static final int LIST_PLACEMENT = 0;
	public static final int GRID_PLACEMENT = 1;

	private static Context sAppContext;
	private static String sApplicationVersion;

	private Utils() {
	}

	public static void init(Context context) {
		sAppContext = context.getApplicationContext();
	}

	public static String getApplicationVersion() {
		return sApplicationVersion;
	}

	/** The device's id (DeviceSettings keeps it) */
	public static String getDeviceUDID() {
		return PreferencesWrapper.getStringValue("device_udid", null);
	}

	public static void setApplicationVersion(String applicationVersion) {
		sApplicationVersion = applicationVersion;
	}

	private static ILocalization localization() {
		return Injector.getInstance().inject(ILocalization.class);
	}

	/**
	 * android.util.Log, written only when the environment allows logging.
	 */
	public static final class Log {

		public static boolean isLoggable() {
			return EnvironmentSettings.getInstance().isLoggable();
		}

		public static void v(String tag, String msg) {
			if (isLoggable()) android.util.Log.v(tag, msg);
		}

		public static void i(String tag, String msg) {
			if (isLoggable()) android.util.Log.i(tag, msg);
		}

		public static void i(String tag, String msg, Throwable tr) {
			if (isLoggable()) android.util.Log.i(tag, msg, tr);
		}

		public static void d(String tag, String msg) {
			if (isLoggable()) android.util.Log.d(tag, msg);
		}

		public static void w(String tag, String msg) {
			if (isLoggable()) android.util.Log.w(tag, msg);
		}

		public static void w(String tag, String msg, Throwable tr) {
			if (isLoggable()) android.util.Log.w(tag, msg, tr);
		}

		public static void e(String tag, String msg) {
			if (isLoggable()) android.util.Log.e(tag, String.valueOf(msg));
		}

		public static void e(String tag, String msg, Throwable tr) {
			if (isLoggable()) android.util.Log.e(tag, String.valueOf(msg), tr);
		}
	}

	public static final class Strings {

		public static boolean isBlankString(String str) {
			return str == null || str.trim().length() == 0;
		}

		/** Shows the text in the view, or the fallback when it is blank */
		public static void setTextToTextView(String text, TextView textView, String fallback) {
			if (textView != null) {
				textView.setText(isBlankString(text) ? fallback : text);
			}
		}

		public static void setImageUrlToImageView(String url, ImageView imageView) {
			if (imageView != null && !isBlankString(url)) {
				com.zalnovio.app.utils.ImageLoader.getInstance().loadImage(imageView, url);
			}
		}

		/**
		 * @return the translation of the key ({$Key}), the override's text winning, with {name} params filled in
		 */
		public static String getTranslatedText(String key, JSONObject overrideTranslation, HashMap<String, String> params) {
			return localization().getTranslatedString(key, overrideTranslation, params);
		}

		public static void setTranslatedString(TextView textView, String key, JSONObject overrideTranslation) {
			setTranslatedString(textView, key, overrideTranslation, null);
		}

		public static void setTranslatedString(TextView textView, String key, JSONObject overrideTranslation,
				HashMap<String, String> params) {
			if (textView != null) {
				textView.setText(getTranslatedText(key, overrideTranslation, params));
			}
		}

		/** Shows the text in the view; a blank text hides the view */
		public static void setTextToTextView(String text, TextView textView) {
			if (textView != null) {
				textView.setText(text);
				textView.setVisibility(isBlankString(text) ? View.GONE : View.VISIBLE);
			}
		}

		public static boolean isValidEmail(String email) {
			return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
		}

		/**
		 * @return the HTML without the elements of that tag (with their content)
		 */
		public static String removeTag(String html, String tag) {
			return html == null ? null : html.replaceAll("(?is)<" + tag + "\\b[^>]*?(/>|>.*?</" + tag + "\\s*>)", "");
		}

		/**
		 * @return the text of the HTML, without its tags
		 */
		public static String stripHTMLTags(String html) {
			return html == null ? null : html.replaceAll("<[^>]*>", "");
		}

		/** The value with leading zeros up to minDigits digits */
		public static String intToString(int value, int minDigits) {
			return String.format(Locale.US, "%0" + minDigits + "d", value);
		}
	}

	public static final class UI {

		/** The image shown until a photo loads (null: the image loader's own placeholder) */
		public static Bitmap PHOTO_PLACEHOLDER_ICON;

		/** The image shown until a video's thumbnail loads (null: the image loader's own placeholder) */
		public static Bitmap VIDEO_PLACEHOLDER_ICON;

		/**
		 * @param isVideo whether the image is a video's (the same scaling either way)
		 * @return the bitmap scaled to the width (when it is known) and cut to the height, about its middle
		 */
		public static Bitmap getBitmap(Bitmap bitmap, int maxWidth, int maxHeight, boolean isVideo) {
			Bitmap scaled = Images.scaleImage(bitmap, maxWidth > 0 ? maxWidth : -1, -1, true);
			if (scaled == null || maxHeight <= 0 || scaled.getHeight() <= maxHeight) {
				return scaled;
			}
			return Bitmap.createBitmap(scaled, 0, (scaled.getHeight() - maxHeight) / 2, scaled.getWidth(), maxHeight);
		}

		public static int convertDpToPx(float dp) {
			Resources res = sAppContext != null ? sAppContext.getResources() : Resources.getSystem();
			return Math.round(dp * res.getDisplayMetrics().density);
		}

		/** A size in density-independent pixels, in pixels */
		public static int scaleFromDensity(int dp) {
			return convertDpToPx(dp);
		}

		/**
		 * @param display the display to measure, null for the default one
		 * @param outMetrics filled with the display metrics when not null
		 */
		public static Point getScreenDimensions(Context context, Display display, DisplayMetrics outMetrics) {
			if (display == null) {
				display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			}
			DisplayMetrics metrics = outMetrics != null ? outMetrics : new DisplayMetrics();
			display.getMetrics(metrics);
			return new Point(metrics.widthPixels, metrics.heightPixels);
		}

		/**
		 * Replaces the placeholder in the String tags of the view tree, before the tags are coloured.
		 */
		public static void changeContType(View root, String placeholder, String value) {
			if (root.getTag() instanceof String) {
				root.setTag(((String) root.getTag()).replace(placeholder, value));
			}
			if (root instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) root;
				for (int i = 0; i < group.getChildCount(); i++) {
					changeContType(group.getChildAt(i), placeholder, value);
				}
			}
		}

		/**
		 * @return the icon itself when it is a URL, else the URL of the named icon from the service map
		 */
		public static String getIconUrl(int placement, String icon) {
			if (Strings.isBlankString(icon) || icon.contains("://")) {
				return icon;
			}
			IServiceMap.IServiceMapEntry entry = Injector.getInstance().inject(IServiceMap.class).getServiceEntry("CMS_ICON_GET");
			if (entry == null) {
				return null;
			}
			JSONObject params = new JSONObject();
			try {
				params.put("icon", icon);
				params.put("placement", placement);
			} catch (JSONException e) {
			}
			return UrlGenerator.getInstance().generateUrl(entry.getUrl(), params);
		}

		/**
		 * Page transitions follow the navigation's animation method: 1 slide, 2 fade, else none.
		 */
		public static void setTransactionAnimByNav(FragmentTransaction transaction) {
			switch (Injector.getInstance().inject(INavigationProvider.class).getAnimationMethod()) {
			case 1:
				if (Injector.getInstance().inject(IAppData.class).isRtl()) {
					transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
				} else {
					transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
				}
				break;
			case 2:
				transaction.setCustomAnimations(R.anim.fade_in, 0);
				break;
			}
		}

		/**
		 * Wraps an HTML fragment in a page with the given style; null values are left to the web view's defaults.
		 */
		public static String wrapHTMLWithStyle(Resources res, String html, boolean rtl, String css, String textColor,
				String linkColor, String backgroundColor, String textSize) {
			StringBuilder style = new StringBuilder("body{margin:0;padding:0;word-wrap:break-word;");
			if (textColor != null) style.append("color:").append(textColor).append(';');
			if (backgroundColor != null) style.append("background-color:").append(backgroundColor).append(';');
			if (textSize != null) style.append("font-size:").append(textSize).append(';');
			style.append("} img{max-width:100%;height:auto;}");
			if (linkColor != null) style.append(" a{color:").append(linkColor).append(";}");
			if (css != null) style.append(' ').append(css);
			return "<html dir=\"" + (rtl ? "rtl" : "ltr") + "\"><head>"
					+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/>"
					+ "<style>" + style + "</style></head><body>" + (html == null ? "" : html) + "</body></html>";
		}

		/**
		 * Shows the HTML in the web view, in the text colour of the web view's tag unless one is given; links
		 * open in the internal browser.
		 */
		public static void loadHtmlInWebView(final Activity activity, WebView webView, String html, boolean multiPane,
				String css, String textColor, String linkColor, String backgroundColor, String textSize, final String itemId) {
			if (textColor == null) {
				int color = LayoutApplier.getInstance().getDefaultTextColorForView(webView);
				if (color != 0) {
					textColor = String.format("#%06X", color & 0xFFFFFF);
				}
			}
			boolean rtl = Injector.getInstance().inject(IAppData.class).isRtl();
			String page = wrapHTMLWithStyle(activity.getResources(), html, rtl, css, textColor, linkColor, backgroundColor, textSize);
			webView.setBackgroundColor(0);
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (!Navigation.handleActionUri(url, view, null)) {
						Navigation.openInternalBrowser(activity, url, true, null, itemId);
					}
					return true;
				}
			});
			webView.loadDataWithBaseURL(null, page, "text/html", "UTF-8", null);
		}

		/**
		 * Wires the share button (R.id.share_button, with its text in R.id.share_button_text); without share info
		 * the button shares the application itself.
		 */
		public static void addShareButton(AQuery aq, final Activity activity, SocialInfo socialInfo, String buttonText,
				JSONObject overrideTranslation, String itemId) {
			final SocialInfo info = socialInfo != null ? socialInfo : generateShareInfo();
			View button = aq.id(R.id.share_button).getView();
			if (button == null) {
				return;
			}
			TextView text = (TextView) button.findViewById(R.id.share_button_text);
			if (text != null) {
				text.setText(buttonText);
			}
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent share = Social.parseShareData(activity, info, null);
					if (share != null) {
						activity.startActivity(share);
					}
				}
			});
		}

		/**
		 * Wires the share button to share the item; without share info the button is hidden.
		 */
		public static void addShareButton(final SocialInfo socialInfo, AQuery aq, final Activity activity,
				final JSONObject overrideTranslation, final String itemId) {
			View button = aq.id(R.id.share_button).getView();
			if (button == null) {
				return;
			}
			if (socialInfo == null) {
				button.setVisibility(View.GONE);
				return;
			}
			final String shareText = localization().getTranslatedString("{$HtmlTextShareButtonText}", overrideTranslation, null);
			TextView text = (TextView) button.findViewById(R.id.share_button_text);
			if (text != null) {
				text.setText(shareText);
			}
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openShareIntent(socialInfo, shareText, activity, overrideTranslation, itemId);
				}
			});
		}

		/**
		 * Opens the share chooser for the item and records the share.
		 */
		public static void openShareIntent(SocialInfo socialInfo, String shareText, Activity activity,
				JSONObject overrideTranslation, String itemId) {
			Intent share = Social.parseShareData(activity, socialInfo, null);
			if (share != null) {
				activity.startActivity(share);
				Injector.getInstance().inject(IAnalytics.class).addGlobalAnalyticsRecord(
						new AnalyticsBuilderObject.Builder().category(0).action(IAnalytics.AnalyticsAction.Action_SocialShare).socialProviderType(0)
								.socialId(itemId).itemId(itemId).build());
			}
		}

		public static void setProgressBarProgressColor(ProgressBar progressBar, int color) {
			if (progressBar != null) {
				progressBar.setProgressTintList(ColorStateList.valueOf(color));
				progressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
			}
		}

		/**
		 * @return the share info of the application: its name and link
		 */
		public static SocialInfo generateShareInfo() {
			IAppData appData = Injector.getInstance().inject(IAppData.class);
			SocialInfo info = new SocialInfo();
			info.setTitle(appData.getApplicationLabel());
			info.setUrl(appData.getApplicationLink());
			return info;
		}
	}

	public static final class Images {

		/**
		 * @return the largest power of two to divide the image's sides by that keeps them at least the size asked for
		 */
		public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
			int inSampleSize = 1;
			while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
				inSampleSize *= 2;
			}
			return inSampleSize;
		}

		/**
		 * Scales the bitmap down or up to fit the box; -1 leaves that side unbounded.
		 */
		public static Bitmap scaleImage(Bitmap bitmap, int maxWidth, int maxHeight, boolean keepAspectRatio) {
			if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
				return bitmap;
			}
			float scaleX = maxWidth > 0 ? (float) maxWidth / bitmap.getWidth() : -1;
			float scaleY = maxHeight > 0 ? (float) maxHeight / bitmap.getHeight() : -1;
			if (scaleX < 0 && scaleY < 0) {
				return bitmap;
			}
			if (keepAspectRatio || scaleX < 0 || scaleY < 0) {
				float scale = scaleX < 0 ? scaleY : scaleY < 0 ? scaleX : Math.min(scaleX, scaleY);
				scaleX = scale;
				scaleY = scale;
			}
			int width = Math.max(1, Math.round(bitmap.getWidth() * scaleX));
			int height = Math.max(1, Math.round(bitmap.getHeight() * scaleY));
			return Bitmap.createScaledBitmap(bitmap, width, height, true);
		}

		/** The image at the uri, sampled down so that its longer side is at most maxSize; null when it can't be read */
		public static Bitmap sampleBitmapFromUri(Uri uri, ContentResolver resolver, int maxSize) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				InputStream in = resolver.openInputStream(uri);
				BitmapFactory.decodeStream(in, null, options);
				in.close();
				options.inSampleSize = maxSize > 0 ? calculateInSampleSize(options, maxSize, maxSize) : 1;
				options.inJustDecodeBounds = false;
				in = resolver.openInputStream(uri);
				Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
				in.close();
				return maxSize > 0 ? scaleImage(bitmap, maxSize, maxSize, true) : bitmap;
			} catch (IOException e) {
				Log.e("Utils", "sampleBitmapFromUri: " + uri, e);
				return null;
			}
		}
	}

	/** Objects kept in the app's private files, by name */
	public static final class FileManager {

		public static Object getObjectFromFile(String name, Context context) {
			File file = new File(context.getFilesDir(), name);
			if (!file.exists()) {
				return null;
			}
			try {
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
				try {
					return in.readObject();
				} finally {
					in.close();
				}
			} catch (Exception e) {
				Log.e("Utils", "getObjectFromFile: " + name, e);
				return null;
			}
		}

		public static void saveObjectToFile(String name, Object object, Context context) {
			try {
				ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), name)));
				try {
					out.writeObject(object);
				} finally {
					out.close();
				}
			} catch (IOException e) {
				Log.e("Utils", "saveObjectToFile: " + name, e);
			}
		}

		public static void deleteObjectFile(String name, Context context) {
			new File(context.getFilesDir(), name).delete();
		}

		/** @return the path of a new image file (not yet written) in the app's cache folder */
		public static String createTempImgFile(Context context) {
			return new File(context.getCacheDir(), "img_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
		}

		public static String getUniqueImageFilename(String prefix) {
			return prefix + System.currentTimeMillis() + ".jpg";
		}
	}

	public static final class Navigation {

		public static void openInternalBrowser(Context context, String url, boolean reportUsage, String usageData, String itemId) {
			Intent intent = new Intent(context, InternalBrowserActivity.class);
			intent.putExtra(InternalBrowserActivity.URL, url);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			if (!handleActionUri(url, context)) {
				context.startActivity(intent);
			}
			if (reportUsage) {
				Injector.getInstance().inject(IAnalytics.class).addGlobalAnalyticsRecord(new AnalyticsBuilderObject.Builder()
						.category(0).action(IAnalytics.AnalyticsAction.Action_OpenLink).url(url).itemId(itemId).additionalData(usageData).build());
			}
		}

		/**
		 * Opens the full-screen gallery of the images at the index; tempUrls (cached previews) and the share arrays
		 * may be null.
		 */
		public static void showGallery(Context context, int index, String[] urls, String[] tempUrls, String[] titles,
				String[] times, String[] shareTitles, String[] shareSubjects, String[] shareTexts, String itemId) {
			Intent intent = new Intent(context, PhotoGalleryActivity.class);
			intent.putExtra(PhotoGalleryFragment.KEY_SELECTED_IMAGE_INDEX, index);
			intent.putExtra(PhotoGalleryFragment.KEY_IMAGE_URLS, urls);
			intent.putExtra(PhotoGalleryFragment.KEY_IMAGE_TEMP_URLS, tempUrls);
			intent.putExtra(PhotoGalleryFragment.KEY_TITLES_ARR, titles);
			intent.putExtra(PhotoGalleryFragment.KEY_TIMES_ARR, times);
			intent.putExtra(PhotoGalleryFragment.KEY_SHARE_INFO_TITLES, shareTitles);
			intent.putExtra(PhotoGalleryFragment.KEY_SHARE_INFO_SUBJECTS, shareSubjects);
			intent.putExtra(PhotoGalleryFragment.KEY_SHARE_INFO_TEXTS, shareTexts);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
			Injector.getInstance().inject(IAnalytics.class).addGlobalAnalyticsRecord(new AnalyticsBuilderObject.Builder()
					.category(0).action(IAnalytics.AnalyticsAction.Action_OpenPhotosGallery).itemId(itemId).galleryIndex(index).galleryCount(urls.length).build());
		}

		/**
		 * Opens the URIs that web views do not show themselves (phone, mail, text message, map and store links)
		 * with the device's apps.
		 * @return true if the URI was handled here
		 */
		public static boolean handleActionUri(String url, WebView webView, Fragment host) {
			return handleActionUri(url, host != null && host.getActivity() != null ? host.getActivity() : webView.getContext());
		}

		public static boolean handleActionUri(String url, Context context) {
			if (url == null) {
				return false;
			}
			Uri uri = Uri.parse(url);
			String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.US);
			Intent intent;
			if (scheme.equals("tel")) {
				intent = new Intent(Intent.ACTION_DIAL, uri);
			} else if (scheme.equals("mailto") || scheme.equals("sms") || scheme.equals("smsto")
					|| scheme.equals("geo") || scheme.equals("market")) {
				intent = new Intent(scheme.equals("mailto") ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW, uri);
			} else {
				return false;
			}
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Log.w("Utils", "No application for " + url);
			}
			return true;
		}
	}

	public static final class DateTime {

		private static final String[] DAY_KEYS = {"{$HtmlTextDaySunday}", "{$HtmlTextDayMonday}", "{$HtmlTextDayTuesday}",
				"{$HtmlTextDayWednesday}", "{$HtmlTextDayThursday}", "{$HtmlTextDayFriday}", "{$HtmlTextDaySaturday}"};

		/**
		 * @return the date in milliseconds, 0 when it cannot be parsed
		 */
		public static long dateToLong(String format, String date) {
			try {
				return new SimpleDateFormat(format, Locale.US).parse(date).getTime();
			} catch (Exception e) {
				Log.w("Utils", "dateToLong: " + date, e);
				return 0;
			}
		}

		/**
		 * @return how long ago the time was, e.g. "5 minutes ago"
		 */
		public static String toTimeAgo(long unixSeconds, JSONObject overrideTranslation) {
			return DateUtils.getRelativeTimeSpanString(unixSeconds * 1000, System.currentTimeMillis(),
					DateUtils.MINUTE_IN_MILLIS).toString();
		}

		/**
		 * @return the time in that format, "" when there is no time
		 */
		public static String dateStringFromUNIXWithFormat(String format, long unixSeconds) {
			if (unixSeconds <= 0 || Strings.isBlankString(format)) {
				return "";
			}
			return new SimpleDateFormat(format, Locale.getDefault()).format(new java.util.Date(unixSeconds * 1000));
		}

		/**
		 * @return the translated day names, index 0 being Sunday
		 */
		public static String[] getDaysNames(JSONObject overrideTranslation) {
			String[] names = new String[DAY_KEYS.length];
			for (int i = 0; i < DAY_KEYS.length; i++) {
				names[i] = localization().getTranslatedString(DAY_KEYS[i], overrideTranslation, null);
			}
			return names;
		}
	}

	public static final class Usages {

		/**
		 * Records a change of a cart: type 1 add, 2 remove, 3 update
		 */
		public static void sendCartInteractionUsage(int type, String cartId, String catalogId, String itemId,
				String prevItemId, boolean first, boolean empty, int origin) {
			Injector.getInstance().inject(IAnalytics.class).addGlobalAnalyticsRecord(new AnalyticsBuilderObject.Builder()
					.category(0).action(IAnalytics.AnalyticsAction.Action_CartInteraction).type(type).cartId(cartId).catalogId(catalogId).itemId(itemId)
					.prevItemId(prevItemId).first(first).empty(empty).origin(origin).build());
		}

		/**
		 * Records that the user asked for the directions to a place
		 */
		public static void sendGetDirectionUsage() {
			Injector.getInstance().inject(IAnalytics.class).addGlobalAnalyticsRecord(new AnalyticsBuilderObject.Builder()
					.category(0).action(IAnalytics.AnalyticsAction.Action_MapInteraction)
					.type(IAnalytics.AnalyticsAction.ActionMapInteractionType.GetDirections).build());
		}

		/**
		 * Records that the user viewed the feed item (its id, when it has one)
		 */
		public static void sendFeedItemViewUsage(Object feedItem) {
			if (feedItem == null) {
				return;
			}
			String itemId = null;
			try {
				java.lang.reflect.Method getId = feedItem.getClass().getMethod("getId");
				getId.setAccessible(true); // the item classes are private
				Object id = getId.invoke(feedItem);
				itemId = id != null ? id.toString() : null;
			} catch (Exception e) {
				Log.w("Utils", "sendFeedItemViewUsage: the item has no id", e);
			}
			Injector.getInstance().inject(IAnalytics.class).addGlobalAnalyticsRecord(
					new AnalyticsBuilderObject.Builder().category(0).action(IAnalytics.AnalyticsAction.Action_ItemView).itemId(itemId).build());
		}

		/**
		 * Records that the user viewed an item (from a list or not): its type and the link followed, if any
		 */
		public static void sendItemViewUsage(String itemId, boolean list, String itemType, String link) {
			Injector.getInstance().inject(IAnalytics.class).addGlobalAnalyticsRecord(
					new AnalyticsBuilderObject.Builder().category(0).action(IAnalytics.AnalyticsAction.Action_ItemView).itemId(itemId).list(list)
							.itemType(itemType).link(link).build());
		}
	}

	public static final class Social {

		/**
		 * @return a chooser for sending the share info as text, or null when it holds nothing to share
		 */
		public static Intent parseShareData(Context context, SocialInfo info, String text) {
			if (info == null) {
				return null;
			}
			String subject = !Strings.isBlankString(info.getEmailSubject()) ? info.getEmailSubject() : info.getTitle();
			if (Strings.isBlankString(text)) {
				text = info.getEmailBody();
			}
			if (Strings.isBlankString(text)) {
				text = !Strings.isBlankString(info.getShortDesc()) ? info.getShortDesc() : info.getTitle();
				if (!Strings.isBlankString(info.getUrl())) {
					text = Strings.isBlankString(text) ? info.getUrl() : text + " " + info.getUrl();
				}
			}
			if (Strings.isBlankString(subject) && Strings.isBlankString(text)) {
				return null;
			}
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_SUBJECT, subject);
			send.putExtra(Intent.EXTRA_TEXT, text);
			return Intent.createChooser(send, localization().getTranslatedString("{$TitleShareVia}", null, null));
		}
	}
}
