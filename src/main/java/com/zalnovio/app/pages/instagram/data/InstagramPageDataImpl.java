/*
 * Turns page JSON and service responses into Instagram feed data. Each feed built from config JSON
 * records its title, type, user name and extra info, then supplies a service key, request
 * parameters and a response handler. Which of the two modes it uses depends only on whether a
 * relation type has been set. In photo mode the handler builds a profile header and a list of
 * photo items, each holding raw likes and comments arrays that are parsed into nested items only
 * on request. In users mode it returns a plain list of user items with no header.
 */
package com.zalnovio.app.pages.instagram.data;

import android.util.Pair;

import com.zalnovio.app.ParseUtils;
import com.zalnovio.app.Utils;
import com.zalnovio.app.data.SocialInfo;
import com.zalnovio.app.pages.data.PageDataImpl;
import com.zalnovio.app.pages.data.PageFeedImpl;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstagramPageDataImpl extends PageDataImpl<IInstagramPageData.IInstagramFeedData> implements IInstagramPageData {

    private static final String TAG = "InstagramPageDataImpl";

    /**
     * One feed entry. The same class serves as a photo, as a user in a relation list, and as a
     * liker or commenter nested under a photo. Each role fills only some fields and leaves the
     * rest null or zero.
     */
    private static class InstagramFeedItemData implements IInstagramFeedItemData {

        private static final String TEXT_KEY = "text";

        /**
         * Raw arrays from the photo's additionalInfo, kept unparsed until parseComments or
         * parseLikes runs. Each is set to null after parsing so it is converted only once.
         */
        private JSONArray mCommentsObject;
        private JSONArray mLikesObject;
        private LinkedList<IInstagramFeedItemData> mCommentsItemsList;
        private LinkedList<IInstagramFeedItemData> mLikesItemsList;
        private String mUsername;
        private String mDisplayName;
        private String mProfilePictureUrl;
        private long mPhotoTimeInMilliseconds = 0;
        private String mTitle;
        private String mDescription;
        private String mPhotoLargeImage;
        private String mPhotoMediumImage;
        private String mPhotoSmallImage;
        private String mId;
        private int mTotalLikes;
        private int mTotalComments;
        private SocialInfo mSocialInfo;
        private String mComment;

        /**
         * Converts each raw liker into a user-only item. The list exists only after the first call
         * with raw data present, so getLikesItemsList returns null before then, and a photo
         * without a likeUsers array never gets a list. Example: a likeUsers array of 3 objects
         * gives a list of 3 items and clears the raw array, so a second call changes nothing.
         */
        @Override
        public void parseLikes() {
            if (mLikesObject != null) {
                int itemsArrLength = mLikesObject.length();
                mLikesItemsList = new LinkedList<IInstagramFeedItemData>();
                for (int i = 0; i < itemsArrLength; ++i) {
                    JSONObject itemJson = mLikesObject.optJSONObject(i);
                    InstagramFeedItemData newItemData = parseUserItem(itemJson);
                    mLikesItemsList .add(newItemData);
                }
                mLikesObject = null;
            }
        }

        /**
         * Same one-time conversion as parseLikes, but for commenters, with the comment text stored
         * on each resulting item.
         */
        @Override
        public void parseComments() {
            if (mCommentsObject != null) {
                int itemsArrLength = mCommentsObject.length();
                mCommentsItemsList = new LinkedList<IInstagramFeedItemData>();
                for (int i = 0; i < itemsArrLength; ++i) {
                    JSONObject itemJson = mCommentsObject.optJSONObject(i);
                    // Each comment entry nests its author under "user" and its text under "text",
                    // so the user fields and the comment come from different objects.
                    JSONObject commentUser = itemJson.optJSONObject(InstagramFeedDataImpl.USER_KEY);
                    InstagramFeedItemData newItemData = parseUserItem(commentUser);
                    newItemData.mComment = ParseUtils.getStringValueNotNull(itemJson, TEXT_KEY);
                    mCommentsItemsList.add(newItemData);
                }
                mCommentsObject = null;
            }
        }

        /**
         * Copies just the four user fields shared by likers and commenters; counts, images and
         * time stay at their defaults.
         */
        private InstagramFeedItemData parseUserItem(JSONObject itemJson) {
            InstagramFeedItemData newItemData = new InstagramFeedItemData();
            newItemData.mDisplayName = ParseUtils.getStringValueNotNull(itemJson, InstagramFeedDataImpl.DISPLAY_NAME_KEY);
            newItemData.mProfilePictureUrl = ParseUtils.getStringValueNotNull(itemJson, InstagramFeedDataImpl.PROFILE_PICTURE_URL);
            newItemData.mUsername = ParseUtils.getStringValueNotNull(itemJson, InstagramFeedDataImpl.USERNAME_KEY);
            newItemData.mId = ParseUtils.getStringValueNotNull(itemJson, InstagramFeedDataImpl.ID_KEY);
            return newItemData;
        }

        @Override
        public LinkedList<IInstagramFeedItemData> getLikesItemsList() {
            return mLikesItemsList;
        }

        @Override
        public LinkedList<IInstagramFeedItemData> getCommentsItemsList() {
            return mCommentsItemsList;
        }

        @Override
        public String getUsername() {
            return mUsername;
        }

        @Override
        public String getDisplayName() {
            return mDisplayName;
        }

        @Override
        public SocialInfo getSocialInfo() {
            return mSocialInfo;
        }

        @Override
        public String getDescription() {
            return mDescription;
        }

        @Override
        public String getProfilePictureUrl() {
            return mProfilePictureUrl;
        }

        @Override
        public long getTimeInMilliSeconds() {
            return mPhotoTimeInMilliseconds;
        }

        @Override
        public String getTitle() {
            return mTitle;
        }

        @Override
        public String getPhotoLargeImage() {
            return mPhotoLargeImage;
        }

        @Override
        public String getPhotoMediumImage() {
            return mPhotoMediumImage;
        }

        @Override
        public String getPhotoSmallImage() {
            return mPhotoSmallImage;
        }

        @Override
        public String getId() {
            return mId;
        }

        @Override
        public int getTotalLikes() {
            return mTotalLikes;
        }

        @Override
        public int getTotalComments() {
            return mTotalComments;
        }

        @Override
        public String getComment() {
            return mComment;
        }
    }

    /**
     * Profile and album summary for a photo feed. It has no setters, so the photo response handler
     * fills its fields directly.
     */
    private static class InstagramHeaderImpl implements IInstagramHeader {
        private String mDisplayName;

        private String mUsername;
        private String mAlbumName;
        private String mProfilePictureUrl;
        private int mTotalPhotos;
        private int mTotalFollowers;
        private int mTotalFollows;

        @Override
        public String getDisplayName() {
            return mDisplayName;
        }

        @Override
        public String getUsername() {
            return mUsername;
        }

        @Override
        public String getAlbumName() {
            return mAlbumName;
        }

        @Override
        public String getProfilePictureUrl() {
            return mProfilePictureUrl;
        }

        @Override
        public int getTotalPhotos() {
            return mTotalPhotos;
        }

        @Override
        public int getTotalFollowers() {
            return mTotalFollowers;
        }

        @Override
        public int getTotalFollows() {
            return mTotalFollows;
        }
    }

    /**
     * One Instagram feed and its request logic. A non-null relation type selects users mode, which
     * changes the service key, the parameter names and the parser together. setRelationType
     * therefore has to be called before a request is built for users mode to take effect.
     */
    private static class InstagramFeedDataImpl extends PageFeedImpl<IInstagramHeader, IInstagramFeedItemData> implements IInstagramFeedData {

        private static final String TITLE_KEY = "title";
        private static final String TYPE_KEY = "type";
        private static final String USER_KEY = "user";
        private static final String COMMENTS_KEY = "comments";
        private static final String USERNAME_KEY = "username";
        private static final String DISPLAY_NAME_KEY = "displayName";
        private static final String PROFILE_PICTURE_URL = "profilePictureUrl";
        private static final String OWNER_KEY = "owner";
        private static final String META_KEY = "meta";
        private static final String PHOTO_TIME_KEY = "photoTime";
        private static final String DESCRIPTION_KEY = "description";
        private static final String ID_KEY = "id";
        private static final String LARGE_IMAGE_KEY = "largeImage";
        private static final String MEDIUM_IMAGE_KEY = "mediumImage";
        private static final String SMALL_IMAGE_KEY = "smallImage";
        private static final String TOTAL_PHOTOS_KEY = "totalPhotos";
        private static final String ALBUM_NAME_KEY = "albumName";
        /**
         * Reads the same "displayName" key as DISPLAY_NAME_KEY; the header uses this constant for
         * its display name.
         */
        private static final String USER_NAME_KEY = "displayName";
        private static final String TOTAL_FOLLOWERS_KEY = "totalFollowers";
        private static final String TOTAL_FOLLOWS_KEY = "totalFollows";
        private static final String PHOTOS_KEY = "photos";
        private static final String PHOTOS_SERVICE_NAME = "CMS_PHOTOS_GET";
        private static final String USERS_SERVICE_NAME = "CMS_USERS_GET";
        private static final String SOCIAL_INFO_KEY = "socialInfo";
        private static final String VALUE_KEY = "Value";
        private static final String LIKES_KEY = "likes";
        private static final String TOTAL_COMMENTS_KEY = "totalComments";
        private static final String ADDITIONAL_INFO_KEY = "additionalInfo";
        private static final String LIKE_USERS_KEY = "likeUsers";
        /**
         * Feed config spells this key "userName", unlike the "username" key read inside user and
         * owner objects.
         */
        private static final String USERNAME_KEY_OPT = "userName";
        private static final String PARAMS_USERNAME_KEY = "userName";
        private static final String PARAMS_USERID_KEY = "userId";
        private static final String PARAMS_RELATION_TYPE_KEY = "relationType";
        private static final String PARAMS_PROVIDER_KEY = "provider";
        private static final String PARAMS_TYPE_KEY = "type";
        private static final String EXTRA_INFO_KEY = "extraInfo";
        private static final String RELATIONS_KEY = "relations";

        private String mType;
        private String mUserName;
        private String mRelationType;
        private JSONObject mExtraInfo;
        /**
         * Parsers are built once and shared by every feed of this class. Their parse methods read
         * only their arguments and the key constants, so their output does not depend on which
         * feed created them.
         */
        private static IResponseHandler<IInstagramHeader,IInstagramFeedItemData> sParseHandler;
        private static IResponseHandler<IInstagramHeader,IInstagramFeedItemData> sUsersParseHandler;

        /**
         * A missing extraInfo is replaced by an empty object so getParams can serialize it; for
         * example, a config without that key sends extraInfo as "{}". The header starts as an
         * empty object with no values.
         */
        public InstagramFeedDataImpl(JSONObject feedJson) {
            super(feedJson);

            if (feedJson != null) {
                mTitle = ParseUtils.getStringValueNotNull(feedJson, TITLE_KEY);
                mType = ParseUtils.getStringValueNotNull(feedJson, TYPE_KEY);
                mUserName = ParseUtils.getStringValueNotNull(feedJson, USERNAME_KEY_OPT);
                mExtraInfo = feedJson.optJSONObject(EXTRA_INFO_KEY);
                if (mExtraInfo == null) {
                    mExtraInfo = new JSONObject();
                }
            }
            mHeaderData = new InstagramHeaderImpl();
        }

        /**
         * Copies title, type, user name and extra info from another feed. The relation type is not
         * copied, so the new feed starts in photo mode until setRelationType is called.
         */
        public InstagramFeedDataImpl(IInstagramFeedData feedData) {
            super (null);

            mTitle = feedData.getTitle();
            mType = feedData.getType();
            mUserName = feedData.getUserName();
            mExtraInfo = feedData.getExtraInfo();
        }

        @Override
        protected String getServiceMapKey() {
            String serviceKey;
            if (isUsersContent()) {
                serviceKey = USERS_SERVICE_NAME;
            } else {
                serviceKey = PHOTOS_SERVICE_NAME;
            }
            return serviceKey;
        }

        @Override
        protected void getParams(JSONObject params) throws JSONException {
            if(isUsersContent()) {
                params.put(PARAMS_PROVIDER_KEY, mType);
                params.put(PARAMS_USERID_KEY, mUserName);
                params.put(PARAMS_RELATION_TYPE_KEY, mRelationType);
            } else {
                params.put(PARAMS_TYPE_KEY, mType);
                params.put(PARAMS_USERNAME_KEY, mUserName);
            }
            params.put(EXTRA_INFO_KEY, mExtraInfo.toString());
        }

        @Override
        public IResponseHandler<IInstagramHeader, IInstagramFeedItemData> getResponseHandler() {
            // Returns the shared parser for the current mode, creating it on first use. Setting a
            // relation type on a feed changes which parser its next call returns.
            IResponseHandler<IInstagramHeader, IInstagramFeedItemData> responseHandler;
            if(isUsersContent()) {
                if(sUsersParseHandler == null) {
                    sUsersParseHandler = new IResponseHandler<IInstagramHeader,IInstagramFeedItemData>() {
                        @Override
                        protected Pair<IInstagramHeader, List<IInstagramFeedItemData>> parseResult(JSONObject result, IInstagramHeader previousHeader) {

                            List<IInstagramFeedItemData> feedItemsList = null;
                            // Only the first entry of relations is read, and its "Value" array
                            // holds the users. A missing or empty relations array, or a first
                            // entry without Value, leaves the list null.
                            JSONArray relationsArray = result.optJSONArray(RELATIONS_KEY);
                            JSONArray itemsJsonArr = null;
                            if(relationsArray != null && relationsArray.length() > 0) {
                                JSONObject valuesJsonObject = relationsArray.optJSONObject(0);
                                if(valuesJsonObject != null) {
                                    itemsJsonArr = valuesJsonObject.optJSONArray(VALUE_KEY);
                                }
                            }
                            if (itemsJsonArr != null) {
                                int itemsArrLength = itemsJsonArr.length();
                                feedItemsList = new LinkedList<IInstagramFeedItemData>();
                                // An empty Value array yields a list with one blank item, while a
                                // missing array yields null.
                                if (itemsArrLength > 0) {
                                    for (int i = 0; i < itemsArrLength; i++) {
                                        JSONObject itemJson = itemsJsonArr.optJSONObject(i);
                                        IInstagramFeedItemData newItemData = parseItem(itemJson);
                                        feedItemsList.add(newItemData);
                                    }
                                } else {
                                    IInstagramFeedItemData newItemData = new InstagramFeedItemData();
                                    feedItemsList.add(newItemData);
                                }
                            }
                            // Users mode produces no header, and previousHeader is ignored.
                            return new Pair<>(null, feedItemsList);
                        }

                        // Uses the user name as the item title, alongside the picture and id. A
                        // null entry still yields a blank item, so every index of the array adds
                        // one item.
                        private IInstagramFeedItemData parseItem(JSONObject itemJson) {
                            InstagramFeedItemData parsedItem = new InstagramFeedItemData();
                            if (itemJson != null) {
                                parsedItem.mTitle = ParseUtils.getStringValueNotNull(itemJson, USERNAME_KEY);
                                parsedItem.mProfilePictureUrl = ParseUtils.getStringValueNotNull(itemJson, PROFILE_PICTURE_URL);
                                parsedItem.mId = ParseUtils.getStringValueNotNull(itemJson, ID_KEY);
                            }
                            return parsedItem;
                        }
                    };

                }

                responseHandler = sUsersParseHandler;
            } else {
                if (sParseHandler == null) {
                    sParseHandler = new IResponseHandler<IInstagramHeader,IInstagramFeedItemData>() {

                        @Override
                        protected Pair<IInstagramHeader, List<IInstagramFeedItemData>> parseResult(JSONObject result, IInstagramHeader previousHeader) {
                            List<IInstagramFeedItemData> feedItemsList = null;

                            // The header is rebuilt from each response, and previousHeader is not
                            // consulted. Counts read with optInt become 0 when the key is absent,
                            // and the owner fields stay null without an owner object.
                            InstagramHeaderImpl header = new InstagramHeaderImpl();
                            header.mAlbumName = ParseUtils.getStringValueNotNull(result, ALBUM_NAME_KEY);
                            header.mTotalPhotos = result.optInt(TOTAL_PHOTOS_KEY);
                            JSONObject owner = result.optJSONObject(OWNER_KEY);
                            if (owner != null) {
                                header.mProfilePictureUrl = ParseUtils.getStringValueNotNull(owner, PROFILE_PICTURE_URL);
                                header.mDisplayName = ParseUtils.getStringValueNotNull(owner, USER_NAME_KEY);
                                header.mUsername = ParseUtils.getStringValueNotNull(owner, USERNAME_KEY);
                                JSONObject meta = owner.optJSONObject(META_KEY);
                                if (meta != null) {
                                    header.mTotalFollowers = meta.optInt(TOTAL_FOLLOWERS_KEY);
                                    header.mTotalFollows = meta.optInt(TOTAL_FOLLOWS_KEY);
                                }
                            }

                            // A missing photos array gives a null list. An empty one gives a
                            // single blank item. If photos exist but every one is dropped for
                            // lacking images, the list is empty. Example: 3 photos where one has
                            // no image URLs give a list of 2.
                            JSONArray itemsJsonArr = result.optJSONArray(PHOTOS_KEY);
                            if (itemsJsonArr != null) {
                                int itemsArrLength = itemsJsonArr.length();
                                feedItemsList = new LinkedList<IInstagramFeedItemData>();
                                if (itemsArrLength > 0) {

                                    for (int i = 0; i < itemsArrLength; ++i) {
                                        JSONObject itemJson = itemsJsonArr.optJSONObject(i);

                                        IInstagramFeedItemData newItemData = parseItem(itemJson);
                                        if (newItemData != null) {
                                            feedItemsList.add(newItemData);
                                        }
                                    }
                                } else {
                                    IInstagramFeedItemData newItemData = new InstagramFeedItemData();
                                    feedItemsList.add(newItemData);
                                }
                            }


                            return new Pair(header, feedItemsList);
                        }

                        // Returns null when the large, medium and small images are all empty, and
                        // the caller skips that entry. Only photos with at least one image read
                        // time, counts, raw likes and comments, and social info.
                        private IInstagramFeedItemData parseItem(JSONObject itemJson) {
                            InstagramFeedItemData parsedItem = new InstagramFeedItemData();
                            if (itemJson != null) {
                                parsedItem.mId = ParseUtils.getStringValueNotNull(itemJson, ID_KEY);
                                parsedItem.mTitle = ParseUtils.getStringValueNotNull(itemJson, TITLE_KEY);
                                parsedItem.mDescription = ParseUtils.getStringValueNotNull(itemJson, DESCRIPTION_KEY);
                                parsedItem.mPhotoLargeImage = ParseUtils.getStringValueNotNull(itemJson, LARGE_IMAGE_KEY);
                                parsedItem.mPhotoMediumImage = ParseUtils.getStringValueNotNull(itemJson, MEDIUM_IMAGE_KEY);
                                parsedItem.mPhotoSmallImage = ParseUtils.getStringValueNotNull(itemJson, SMALL_IMAGE_KEY);
                                if (parsedItem.mPhotoLargeImage.length() == 0 && parsedItem.mPhotoMediumImage.length() == 0 && parsedItem.mPhotoSmallImage.length() == 0) {
                                    parsedItem = null;
                                } else {
                                    // photoTime defaults to 0 when absent.
                                    parsedItem.mPhotoTimeInMilliseconds = itemJson.optLong(PHOTO_TIME_KEY, 0);
                                    JSONObject additionalInfo = itemJson.optJSONObject(ADDITIONAL_INFO_KEY);
                                    if (additionalInfo != null) {
                                        parsedItem.mCommentsObject = additionalInfo.optJSONArray(COMMENTS_KEY);
                                        parsedItem.mTotalComments = additionalInfo.optInt(TOTAL_COMMENTS_KEY);
                                        // The likes object carries the count under its own "likes"
                                        // key and the users under "likeUsers". Both counts are
                                        // read separately from the arrays, so they can differ from
                                        // the number of parsed users.
                                        JSONObject likes = additionalInfo.optJSONObject(LIKES_KEY);
                                        if (likes != null) {
                                            parsedItem.mTotalLikes = likes.optInt(LIKES_KEY);
                                            parsedItem.mLikesObject = likes.optJSONArray(LIKE_USERS_KEY);
                                        }
                                    }
                                    // A missing or non-object socialInfo makes getJSONObject
                                    // throw. The error is logged and the photo is kept with null
                                    // social info.
                                    try {
                                        parsedItem.mSocialInfo = SocialInfo.build(itemJson.getJSONObject(SOCIAL_INFO_KEY));
                                    } catch (JSONException e) {
                                        Utils.Log.e(TAG, "Failed to build SocialInfo object", e);
                                    }
                                }
                            }
                            return parsedItem;
                        }
                    };
                }
                responseHandler = sParseHandler;
            }

            return responseHandler;
        }

        @Override
        public boolean isMissingData() {
            return false;
        }

        @Override
        public String getType() {
            return mType;
        }

        @Override
        public JSONObject getExtraInfo() {
            return mExtraInfo;
        }

        @Override
        public String getUserName() {
            return mUserName;
        }

        @Override
        public void setRelationType(String relationType) {
            mRelationType = relationType;
        }

        @Override
        public void setUserName(String userName) {
            mUserName = userName;
        }

        /**
         * The relation type is the only mode switch: null means photo mode, any other value means
         * users mode.
         */
        private boolean isUsersContent()
        {
            return mRelationType != null;
        }
    }

    public InstagramPageDataImpl(JSONObject pageDataJson) {
        super(pageDataJson);
    }

    public InstagramPageDataImpl(InstagramPageDataImpl source) {
        super(source);
    }

    /**
     * Null feed JSON yields null instead of a feed.
     */
    @Override
    protected IInstagramFeedData buildContentData(JSONObject feedJson) {
        IInstagramPageData.IInstagramFeedData newInstagramFeed = null;
        if (feedJson != null) {
            newInstagramFeed = new InstagramFeedDataImpl(feedJson);
        }
        return newInstagramFeed;
    }

    /**
     * Rebuilds any feed as this implementation through the copy constructor; null yields null.
     */
    @Override
    public IInstagramPageData.IInstagramFeedData createFeed(IInstagramPageData.IInstagramFeedData feedData) {
        IInstagramPageData.IInstagramFeedData feedDataImpl = null;
        if (feedData != null) {
            feedDataImpl = new InstagramFeedDataImpl(feedData);
        }
        return feedDataImpl;
    }

    /**
     * Copies this page through the copy constructor and adds the feed to the copy, not to this
     * page.
     */
    @Override
    public IInstagramPageData cloneData(IInstagramPageData.IInstagramFeedData feedData) {
        InstagramPageDataImpl instagramPageData = new InstagramPageDataImpl(this);
        instagramPageData.addFeed(feedData);
        return instagramPageData;
    }
}
