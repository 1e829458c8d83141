/*
 * Lists either the likes or the comments of the controller's current feed item, depending on the
 * fragment type given at construction. onCreateView picks the item list, binds it to an
 * ArrayAdapter, and makes each tap open the GRID fragment for the tapped item's id while recording
 * a "user" usage. Rows show a profile picture and a username, then the display name for LIKES or
 * the comment text for COMMENTS. The row layout is the right-to-left or left-to-right variant,
 * chosen by IAppData.isRtl().
 */
package com.zalnovio.app.pages.instagram;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnovio.app.R;
import com.zalnovio.app.Utils.Strings;
import com.zalnovio.app.Utils.Usages;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.ConduitFragment;
import com.zalnovio.app.pages.instagram.IInstagramController.InstagramFragmentType;
import com.zalnovio.app.pages.instagram.data.IInstagramPageData;
import com.zalnovio.app.pages.instagram.data.IInstagramPageData.IInstagramFeedData;
import com.zalnovio.app.pages.instagram.data.IInstagramPageData.IInstagramFeedItemData;

import java.util.LinkedList;
import java.util.List;

public class InstagramSocialListFragment extends ConduitFragment {
	private final InstagramController mController;
	private final InstagramFragmentType mFragmentType;
	/**
	 * This list is assigned in onCreateView, and the click listener indexes into it by the list
	 * position it receives.
	 */
	LinkedList<IInstagramFeedItemData> mItemsList;

	public InstagramSocialListFragment(InstagramController controller, 
			InstagramFragmentType fragmentType) {
		this.mController = controller;
		this.mFragmentType = fragmentType;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		IAppData data = Injector.getInstance().inject(IAppData.class);
		// The layout chosen here is passed to the adapter as its resource, but getView inflates
		// its own rows with the same choice.
		int layout = getViewLayout(data.isRtl());
		
		View root = inflater.inflate(R.layout.feed_display_list, container, false);
		
		IInstagramPageData pageData = mController.getIPageData();
		// Without page data, the root is returned with colors applied but no adapter or click
		// listener.
		if (pageData != null) {
			IInstagramFeedItemData feedItemData = mController.getActiveFeed().getCurrentFeedItem();
			// Only LIKES and COMMENTS assign a list here.
			switch (mFragmentType) {
			case LIKES:
				mItemsList = feedItemData.getLikesItemsList();
				break;
			case COMMENTS:
				mItemsList = feedItemData.getCommentsItemsList();
				break;
			}
			// The text view id 0 is never used for binding, because getView is overridden and
			// binds every row itself without calling the superclass.
			SocialArrayAdapter arrayAdapter = new SocialArrayAdapter(getActivity(), 
					layout
					, 0, mItemsList);

			ListView listViewContainer = (ListView) root.findViewById(R.id.list_view);
			listViewContainer.setAdapter(arrayAdapter);
			listViewContainer.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The position is looked up in mItemsList, the same list given to the adapter.
					IInstagramFeedItemData feedItemData = mItemsList.get(position);
					String feedItemId = feedItemData.getId();
					// The id of the tapped liker or commenter is paired with the controller's
					// active feed, not with a feed of that user.
					IInstagramFeedData feedData = mController.getActiveFeed();
					mController.openInnerFragment(
							getActivity(), IInstagramController.InstagramFragmentType.GRID, feedData, feedItemId);
					Usages.sendItemViewUsage(feedItemId, true, "user", null);
				}
			});
			
		}
		
		LayoutApplier.getInstance().applyColors(root);
		return root;
	}

	private class SocialArrayAdapter extends ArrayAdapter<IInstagramFeedItemData> {

		public SocialArrayAdapter(Context context, int resource,
				int textViewResourceId, List<IInstagramFeedItemData> objects) {
			super(context, resource, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// New rows are inflated with no parent and get colors applied once. Recycled rows
			// reuse the holder stored under R.id.view_holder and are not recolored.
			if (convertView == null) {
				LayoutInflater li =
						(LayoutInflater)getContext().getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);
				IAppData data = Injector.getInstance().inject(IAppData.class);
				convertView = li.inflate(getViewLayout(data.isRtl()), null);
				viewHolder = new ViewHolder();
				viewHolder.mImageView = (ImageView)convertView.findViewById(R.id.image);
				viewHolder.mUsernameView = (TextView) convertView.findViewById(R.id.username);
				viewHolder.mDisplayNameView = (TextView) convertView.findViewById(R.id.display_name);
				convertView.setTag(R.id.view_holder, viewHolder);			
				LayoutApplier.getInstance().applyColors(convertView);
			} else {
				viewHolder = (ViewHolder)convertView.getTag(R.id.view_holder);
			}

			IInstagramFeedItemData item = getItem(position);

			// A null item leaves the recycled row's old content in place.
			if (item != null) {
				Strings.setImageUrlToImageView(item.getProfilePictureUrl(), viewHolder.mImageView);
				Strings.setTextToTextView(item.getUsername(), viewHolder.mUsernameView);
				// The second text view is filled according to the fragment type: the display name
				// for LIKES and the comment for COMMENTS. Other types leave it unchanged.
				switch (mFragmentType) {
				case LIKES:
					Strings.setTextToTextView(item.getDisplayName(), viewHolder.mDisplayNameView);
					break;
				case COMMENTS:
					Strings.setTextToTextView(item.getComment(), viewHolder.mDisplayNameView);
					break;
				}
			}

			return convertView;
		}
	}
	
	/**
	 * The right-to-left layout is returned when isRtl is true; otherwise the left-to-right one.
	 */
	private int getViewLayout(boolean isRtl) {
		return isRtl ? R.layout.instagram_social_list_rtl : R.layout.instagram_social_list_ltr;
	}
	
	private static class ViewHolder {
		private ImageView mImageView;
		private TextView mUsernameView;
		private TextView mDisplayNameView;
	}
}
