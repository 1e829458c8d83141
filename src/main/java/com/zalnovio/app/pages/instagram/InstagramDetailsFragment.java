/*
 * Shows the active feed's current photo, its owner from the feed header, its description, how long
 * ago it was posted, and its likes and comments counts. bindCount writes each count into a
 * translated string. A tap on a count calls the controller's openInnerFragment with LIKES or
 * COMMENTS, which opens that list for the same photo. With no active feed or photo, only the
 * colors are applied.
 */
package com.zalnovio.app.pages.instagram;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnovio.app.ILocalization;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.Utils.Strings;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.ConduitFragment;
import com.zalnovio.app.pages.instagram.IInstagramController.InstagramFragmentType;
import com.zalnovio.app.pages.instagram.data.IInstagramPageData.IInstagramFeedData;
import com.zalnovio.app.pages.instagram.data.IInstagramPageData.IInstagramFeedItemData;
import com.zalnovio.app.pages.instagram.data.IInstagramPageData.IInstagramHeader;

import java.util.HashMap;

/**
 * An Instagram photo: its owner, the photo, its text and time, and its likes and comments (each opens its list).
 */
public class InstagramDetailsFragment extends ConduitFragment {

	private final InstagramController mController;

	public InstagramDetailsFragment(InstagramController controller) {
		mController = controller;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.instagram_details_view, container, false);
		boolean rtl = Injector.getInstance().inject(IAppData.class).isRtl();
		root.setLayoutDirection(rtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
		final IInstagramFeedData feed = mController.getActiveFeed();
		// No feed means no photo, so nothing is bound.
		IInstagramFeedItemData photo = feed != null ? feed.getCurrentFeedItem() : null;
		if (photo != null) {
			IInstagramHeader owner = feed.getHeader();
			// The owner's picture and name are skipped when the feed has no header.
			if (owner != null) {
				Strings.setImageUrlToImageView(owner.getProfilePictureUrl(), (ImageView) root.findViewById(R.id.image));
				Strings.setTextToTextView(owner.getDisplayName(), (TextView) root.findViewById(R.id.title), owner.getUsername());
			}
			Strings.setImageUrlToImageView(photo.getPhotoLargeImage(), (ImageView) root.findViewById(R.id.photo));
			Strings.setTextToTextView(photo.getDescription(), (TextView) root.findViewById(R.id.description));
			// A time of 0 or less leaves the time view unset; otherwise milliseconds are divided
			// by 1000, so 1500000000000 becomes 1500000000.
			if (photo.getTimeInMilliSeconds() > 0) {
				Strings.setTextToTextView(Utils.DateTime.toTimeAgo(photo.getTimeInMilliSeconds() / 1000, feed.getCustomTranslation()),
						(TextView) root.findViewById(R.id.time_ago));
			}
			bindCount(root.findViewById(R.id.likes), "{$HtmlTextInstagramLikesCount}", photo.getTotalLikes(), feed,
					InstagramFragmentType.LIKES);
			bindCount(root.findViewById(R.id.comments), "{$HtmlTextInstagramCommentsCount}", photo.getTotalComments(), feed,
					InstagramFragmentType.COMMENTS);
		}
		LayoutApplier.getInstance().applyColors(root);
		return root;
	}

	/** Shows the count; a tap opens the list of the likers or commenters */
	private void bindCount(View view, String key, int count, final IInstagramFeedData feed, final InstagramFragmentType type) {
		// The count is formatted through the localization and put into the translated string as
		// its "number" param, using the feed's custom translation.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("number", Injector.getInstance().inject(ILocalization.class).formatNumber(count));
		((TextView) view).setText(Injector.getInstance().inject(ILocalization.class).getTranslatedString(key,
				feed.getCustomTranslation(), params));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the feed's user name; for LIKES and COMMENTS the controller uses its
				// active photo and does not use this name.
				mController.openInnerFragment(getActivity(), type, feed, feed.getUserName());
			}
		});
	}
}
