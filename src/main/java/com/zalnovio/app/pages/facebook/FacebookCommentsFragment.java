/*
 * Shows the controller's active post with its author picture and name, message, and likes and
 * comments counts. It then fetches the comments and the live likes and comments totals from two
 * network services. The counts are first drawn from the post's stored numbers through setCount;
 * load calls setCount again with each service's total when its answer arrives. The comments fill
 * the list's CommentsAdapter, which draws each raw JSON comment into a row. With no active post,
 * only the layout colors are applied.
 */
package com.zalnovio.app.pages.facebook;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnovio.app.ILocalization;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.core.services.CallBack;
import com.zalnovio.app.core.services.IServices;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.ConduitFragment;
import com.zalnovio.app.pages.facebook.data.IFacebookPageData;
import com.zalnovio.app.utils.ImageLoader;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A Facebook post with its likes and comments counts and its comments.
 */
public class FacebookCommentsFragment extends ConduitFragment {

	private static final String TAG = "FacebookCommentsFragment";
	/**
	 * How many comments the comments request asks for, sent as its "take" param.
	 */
	private static final int COMMENTS_TAKE = 25;

	private final IFacebookController.IFacebookCommentsController mController;

	public FacebookCommentsFragment(IFacebookController.IFacebookCommentsController controller) {
		mController = controller;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.facebook_comments_view, container, false);
		// Lays the view out right to left when the app data says so.
		boolean rtl = Injector.getInstance().inject(IAppData.class).isRtl();
		root.setLayoutDirection(rtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
		// The post comes from the controller; when it is null, nothing is bound and no request is
		// sent.
		IFacebookPageData.IFacebookFeedItemData post = mController.getActiveFeed();
		if (post != null) {
			ImageLoader.getInstance().loadImage((ImageView) root.findViewById(R.id.facebook_comments_from_picture),
					post.getUser().getImageUrl(), null, 0);
			Utils.Strings.setTextToTextView(post.getUser().getName(), (TextView) root.findViewById(R.id.facebook_comments_from_name));
			Utils.Strings.setTextToTextView(post.getMessage(), (TextView) root.findViewById(R.id.facebook_comments_message));
			TextView likes = (TextView) root.findViewById(R.id.facebook_comments_likes_count);
			TextView comments = (TextView) root.findViewById(R.id.facebook_comments_count);
			// Counts come from the post first, so numbers show before either service answers.
			setCount(likes, "{$HtmlTextFacebookPostLikesCount}", post.getLikesCount());
			setCount(comments, "{$HtmlTextFacebookPostCommentsCount}", post.getCommentsCount());

			// Both requests share these params: the post id and the comments take.
			JSONObject params = new JSONObject();
			try {
				params.put("postId", post.getId());
				params.put("take", COMMENTS_TAKE);
			} catch (Exception ignored) {
			}
			ListView list = (ListView) root.findViewById(R.id.facebook_comments_list);
			// The adapter must be set before load runs, since the comments callback casts
			// list.getAdapter() to CommentsAdapter.
			list.setAdapter(new CommentsAdapter(inflater));
			load("CMS_FACEBOOK_COMMENTS_GET", params, "total_comments_count", comments, "{$HtmlTextFacebookPostCommentsCount}", list);
			// No list is passed, so this answer only updates the likes count.
			load("CMS_FACEBOOK_LIKES_GET", params, "total_likes_count", likes, "{$HtmlTextFacebookPostLikesCount}", null);
		}
		LayoutApplier.getInstance().applyColors(root);
		return root;
	}

	/**
	 * Formats count through the localization and puts it into the translated string for key as its
	 * "number" param. It uses the page's custom translation when the controller has page data, or
	 * null otherwise.
	 */
	private void setCount(TextView view, String key, int count) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("number", Injector.getInstance().inject(ILocalization.class).formatNumber(count));
		view.setText(Injector.getInstance().inject(ILocalization.class).getTranslatedString(key,
				mController.getIPageData() != null ? mController.getIPageData().getCustomTranslation() : null, params));
	}

	/** Runs the service; shows its total in the count view and its comments (if any) in the list */
	private void load(String service, JSONObject params, final String totalKey, final TextView countView, final String countKey,
			final ListView list) {
		try {
			// The result comes back through the callback; an exception thrown while starting the
			// call is only logged.
			Injector.getInstance().inject(IServices.class).executeService(service, params, new CallBack<JSONObject>() {
				@Override
				public void success(JSONObject response) {
					// The answer's "data" object holds the total and, for comments, a nested
					// "data" array. The callback stops when that object is missing or the fragment
					// has no activity, so a screen that is gone is not touched.
					JSONObject result = response.optJSONObject("data");
					if (result == null || getActivity() == null) {
						return;
					}
					// When the answer has no total, the count from the post stays.
					if (result.has(totalKey)) {
						setCount(countView, countKey, result.optInt(totalKey));
					}
					JSONArray comments = result.optJSONArray("data");
					if (list != null && comments != null) {
						// Clearing first makes a repeated answer replace the comments rather than
						// add them twice.
						CommentsAdapter adapter = (CommentsAdapter) list.getAdapter();
						adapter.clear();
						for (int i = 0; i < comments.length(); i++) {
							adapter.add(comments.optJSONObject(i));
						}
					}
				}

				@Override
				public void fail(String errorMsg) {
					// On failure the counts from the post stay and the list is left as it was.
					Utils.Log.w(TAG, "failed to load: " + errorMsg);
				}
			}, null, IServices.ExecType.FORCE_NETWORK, null);
		} catch (Exception e) {
			Utils.Log.e(TAG, "failed to load", e);
		}
	}

	/** A comment: its author's picture and name, the message and when it was written */
	private class CommentsAdapter extends ArrayAdapter<JSONObject> {

		private final LayoutInflater mInflater;

		CommentsAdapter(LayoutInflater inflater) {
			// The base class gets layout id 0 because getView is overridden and inflates
			// facebook_comment_item itself.
			super(inflater.getContext(), 0);
			mInflater = inflater;
		}

		@Override
		public View getView(int position, View row, ViewGroup parent) {
			// Recycled rows are reused as they are; colors are applied only when a row is first
			// inflated.
			if (row == null) {
				row = mInflater.inflate(R.layout.facebook_comment_item, parent, false);
				LayoutApplier.getInstance().applyColors(row);
			}
			JSONObject comment = getItem(position);
			ImageLoader.getInstance().loadImage((ImageView) row.findViewById(R.id.facebook_comment_picture),
					comment.optString("profilePicture"), null, 0);
			Utils.Strings.setTextToTextView(comment.optString("fromName"), (TextView) row.findViewById(R.id.facebook_comment_name));
			Utils.Strings.setTextToTextView(comment.optString("message"), (TextView) row.findViewById(R.id.facebook_comment_message));
			// The comment's "time" is read as milliseconds and divided by 1000 before toTimeAgo,
			// so 1500000000000 becomes 1500000000; a missing time gives 0.
			Utils.Strings.setTextToTextView(Utils.DateTime.toTimeAgo(comment.optLong("time") / 1000,
					mController.getIPageData() != null ? mController.getIPageData().getCustomTranslation() : null),
					(TextView) row.findViewById(R.id.facebook_comment_time));
			return row;
		}
	}
}
