/*
 * Declares the data model for an Instagram page: each feed carries a profile header and a list of
 * items. Items represent photos or users, and a photo item also holds likers and commenters as
 * nested items. The page can also build a copy of a feed, or a new page that holds one extra feed.
 */
package com.zalnovio.app.pages.instagram.data;

import com.zalnovio.app.data.SocialInfo;
import com.zalnovio.app.pages.data.IPageData;

import java.util.LinkedList;

import org.json.JSONObject;

public interface IInstagramPageData extends IPageData<IInstagramPageData.IInstagramFeedData> {
    public interface IInstagramFeedItemData{
        String getDescription();
        String getPhotoMediumImage();
        String getPhotoLargeImage();
        String getDisplayName();
        String getUsername();
        String getId();
        int getTotalLikes();
        int getTotalComments();
        /**
         * Likers and commenters stay as raw data until these are called; in the implementation the
         * list getters return null before then.
         */
        void parseLikes();
        void parseComments();
        LinkedList<IInstagramPageData.IInstagramFeedItemData> getLikesItemsList();
        LinkedList<IInstagramPageData.IInstagramFeedItemData> getCommentsItemsList();
        SocialInfo getSocialInfo();
        long getTimeInMilliSeconds();
        String getPhotoSmallImage();
        String getTitle();
        String getProfilePictureUrl();
        String getComment();

    }

    public interface IInstagramHeader {
        String getDisplayName();
        String getUsername();
        String getAlbumName();
        String getProfilePictureUrl();
        int getTotalPhotos();
        int getTotalFollowers();
        int getTotalFollows();
    }

    public interface IInstagramFeedData extends IPageData.IPageFeedData<IInstagramHeader, IInstagramFeedItemData> {
        String getType();
        JSONObject getExtraInfo();
        String getUserName();
        /**
         * A non-null relation type switches the feed from fetching photos to fetching related
         * users, changing the service, parameters and parser.
         */
        void setRelationType(String relationType);
        void setUserName(String userName);
    }

    IInstagramPageData.IInstagramFeedData createFeed(IInstagramPageData.IInstagramFeedData feedData);
    IInstagramPageData cloneData(IInstagramPageData.IInstagramFeedData feedData);
}
