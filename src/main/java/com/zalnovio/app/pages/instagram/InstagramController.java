/*
 * Controls an Instagram page whose page fragment is the photo grid. openInnerFragment opens the
 * details, likes or comments, a user's grid, or a user's follower or following list on top of it,
 * always adding it to the back stack. User screens get a new controller over cloned page data that
 * holds a user feed. Details, likes and comments share this controller and its active photo.
 */
package com.zalnovio.app.pages.instagram;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.zalnovio.app.pages.BaseCmsPageController;
import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.pages.instagram.data.IInstagramPageData;

public class InstagramController extends BaseCmsPageController<IInstagramPageData, IInstagramPageData.IInstagramFeedData>
		implements IInstagramController {

	public InstagramController(IPageData pageData) {
		super(pageData);
	}

	@Override
	public Fragment getPageFragment() {
		return new InstagramGridFragment(this);
	}

	@Override
	public void openInnerFragment(FragmentActivity activity, InstagramFragmentType type,
			IInstagramPageData.IInstagramFeedData feed, String userNameOrId) {
		Fragment fragment;
		switch (type) {
		case GRID:
		case FOLLOWERS:
		case FOLLOWING:
			// the user's photos or relations, as a page of their own
			IInstagramPageData.IInstagramFeedData userFeed = getIPageData().createFeed(feed);
			// The new feed is built from the given one and set to userNameOrId. FOLLOWERS sets the
			// relation "followed-by" and FOLLOWING sets "follows"; GRID sets none.
			userFeed.setUserName(userNameOrId);
			if (type != InstagramFragmentType.GRID) {
				userFeed.setRelationType(type == InstagramFragmentType.FOLLOWERS ? "followed-by" : "follows");
			}
			InstagramController userController = new InstagramController(getIPageData().cloneData(userFeed));
			fragment = type == InstagramFragmentType.GRID ? new InstagramGridFragment(userController)
					: new InstagramFollowListFragment(userController, type);
			break;
		case DETAILS:
			fragment = new InstagramDetailsFragment(this);
			break;
		default:
			// Likes and comments use the active feed's current photo, not the given feed or user.
			// Its likes or comments are parsed before the list fragment is made.
			IInstagramPageData.IInstagramFeedItemData photo = getActiveFeed().getCurrentFeedItem();
			if (type == InstagramFragmentType.LIKES) {
				photo.parseLikes();
			} else {
				photo.parseComments();
			}
			fragment = new InstagramSocialListFragment(this, type);
			break;
		}
		openDetailsFragment(activity, fragment, true);
	}
}
