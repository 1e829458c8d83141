/*
 * Parses an about-us page JSON into read-only content objects. AboutUsDataImpl passes each feed
 * object to AboutUsContentImpl. That class reads the image, name, about text, description and the
 * "buttons" links. It then walks the "list" array and builds one detail item per entry by looking
 * up the entry's "dataType" in a static map of class names and calling that class's JSONObject
 * constructor reflectively. Each detail item reads dataType, title and icon in DetailItem, and its
 * subclass reads its own "data" payload: text or html, a list of lines joined into one string, or
 * opening hours. All values are set at construction, and the getters only return fields.
 */
package com.zalnovio.app.pages.aboutus.data;

import com.zalnovio.app.ParseUtils;
import com.zalnovio.app.Utils;
import com.zalnovio.app.pages.data.PageContentImpl;
import com.zalnovio.app.pages.data.PageDataImpl;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AboutUsDataImpl extends PageDataImpl<IAboutUsPageData.IAboutUsContent> implements IAboutUsPageData {

    private static final String TAG = "AboutUsDataImpl";
    private static final String DATA_TYPE_KEY = "dataType";
    private static final String TITLE_KEY = "title";

    public AboutUsDataImpl(JSONObject pageDataJson) {
        super(pageDataJson);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.zalnovio.app.pages.data.PageDataImpl#buildContentData(org.json.JSONObject)
     */
    @Override
    protected IAboutUsContent buildContentData(JSONObject feedJson) {
        // A null feed yields null rather than an AboutUsContentImpl whose fields are all unset.
        AboutUsContentImpl aboutUsContent = null;
        if (feedJson != null) {
            aboutUsContent = new AboutUsContentImpl(feedJson);
        }
        return aboutUsContent;
    }

    /**
     * Holds one opening-hours entry: a list of day numbers plus start and end hour strings, read
     * from a single element of the "hours" array.
     */
    private static class OpeningHoursImpl implements IAboutUsOpeningHours {

        private static final String DAYS_KEY = "days";
        private static final String START_HOUR_KEY = "startHour";
        private static final String END_HOUR_KEY = "endHour";

        /**
         * Stays null when "days" is absent, so a missing array and an empty one can be told apart.
         * Non-numeric entries become 0 through optInt, so [1, "x", 3] gives [1, 0, 3].
         */
        private List<Integer> mDays;
        private String mStartHour;
        private String mEndHour;

        public OpeningHoursImpl(JSONObject jsonObject) {
            JSONArray days = jsonObject.optJSONArray(DAYS_KEY);
            if (days != null) {
                mDays = new LinkedList<Integer>();
                int size = days.length();
                for (int i = 0; i < size; i++) {
                    mDays.add(days.optInt(i));
                }
            }
            // The hour values are kept as strings, with no parsing into times.
            mStartHour = ParseUtils.getStringValueNotNull(jsonObject, START_HOUR_KEY);
            mEndHour = ParseUtils.getStringValueNotNull(jsonObject, END_HOUR_KEY);
        }

        @Override
        public List<Integer> getDays() {
            return mDays;
        }

        @Override
        public String getStartHour() {
            return mStartHour;
        }

        @Override
        public String getEndHour() {
            return mEndHour;
        }
    }

    /**
     * Detail item for the "hours" data type. It is its own IAboutUsOpeningDates, so getHours
     * returns this and getText returns null.
     */
    private static class HoursDetailItem extends DetailItem implements IAboutUsOpeningDates {

        private static final String HOURS_KEY = "hours";
        private static final String ALWAYS_OPEN_KEY = "alwaysOpen";

        /**
         * Defaults to false when "data" or its "alwaysOpen" flag is missing.
         */
        private boolean mAlwaysOpen;
        /**
         * Null when "data" or "hours" is missing; otherwise it holds one OpeningHoursImpl per
         * array element, in array order.
         */
        private List<IAboutUsOpeningHours> mOpeningHours;

        public HoursDetailItem(JSONObject jsonObject) {
            super(jsonObject);
            JSONObject data = jsonObject.optJSONObject(DATA_KEY);
            if (data != null) {
                mAlwaysOpen = data.optBoolean(ALWAYS_OPEN_KEY, false);
                JSONArray items = data.optJSONArray(HOURS_KEY);
                if (items != null) {
                    mOpeningHours = new LinkedList<IAboutUsPageData.IAboutUsOpeningHours>();
                    int itemsCount = items.length();
                    for (int i = 0; i < itemsCount; i++) {
                        mOpeningHours.add(new OpeningHoursImpl(items.optJSONObject(i)));
                    }
                }
            }
        }

        /*
         * (non-Javadoc)
         *
         * @see com.zalnovio.app.pages.aboutus.data.IAboutUsPageData.IDetailItem#getText()
         */
        @Override
        public String getText() {
            // Hours items carry no text; their content is reached through getHours.
            return null;
        }

        /*
         * (non-Javadoc)
         *
         * @see com.zalnovio.app.pages.aboutus.data.IAboutUsPageData.IDetailItem#getHours()
         */
        @Override
        public IAboutUsOpeningDates getHours() {
            // The item itself implements the opening-dates interface, so no separate object is
            // built.
            return this;
        }

        /*
         * (non-Javadoc)
         *
         * @see com.zalnovio.app.pages.aboutus.data.IAboutUsPageData.IAboutUsOpeningDates#isAlwaysOpen()
         */
        @Override
        public boolean isAlwaysOpen() {
            return mAlwaysOpen;
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * com.zalnovio.app.pages.aboutus.data.IAboutUsPageData.IAboutUsOpeningDates#getOpeningHours()
         */
        @Override
        public List<IAboutUsOpeningHours> getOpeningHours() {
            return mOpeningHours;
        }

    }

    /**
     * Detail item for the "list" type; it flattens the "data.list" array into one
     * newline-separated string.
     */
    private static class ListDetailItem extends DetailItem {

        private static final String LIST_KEY = "list";

        private String mText;

        public ListDetailItem(JSONObject jsonObject) {
            super(jsonObject);
            JSONObject data = jsonObject.optJSONObject(DATA_KEY);
            if (data != null) {
                JSONArray items = data.optJSONArray(LIST_KEY);
                if (items != null) {
                    int itemsCount = items.length();
                    StringBuilder completeText = new StringBuilder();
                    for (int i = 0; i < itemsCount; i++) {
                        String line;
                        // JSON null and empty strings both become "" and are dropped below, so
                        // blank rows leave no empty line. Non-string values are taken in their
                        // string form by optString.
                        if (items.isNull(i)) {
                            line = "";
                        } else {
                            line = items.optString(i, "");
                        }
                        // Each kept line gets a trailing newline. For example, ["a", null, "",
                        // "b"] builds "a\nb\n", which becomes "a\nb" after the trim below.
                        if (!"".equals(line)) {
                            completeText.append(line).append("\n");
                        }
                    }
                    // The trim runs only when something was appended, so an array of only blanks
                    // gives "" and no index error.
                    int length = completeText.length();
                    // Remove the last "\n"
                    if (length > 0) {
                        completeText.replace(length - 1, length, "");
                    }
                    // mText stays null when "data" or "list" is absent, but is "" when the array
                    // exists and holds nothing usable.
                    mText = completeText.toString();
                }
            }
        }

        /*
         * (non-Javadoc)
         *
         * @see com.zalnovio.app.pages.aboutus.data.IAboutUsPageData.IDetailItem#getText()
         */
        @Override
        public String getText() {
            return mText;
        }

        /*
         * (non-Javadoc)
         *
         * @see com.zalnovio.app.pages.aboutus.data.IAboutUsPageData.IDetailItem#getHours()
         */
        @Override
        public IAboutUsOpeningDates getHours() {
            // List items have no opening hours.
            return null;
        }

    }

    /**
     * Detail item registered for both the "text" and "html" data types; it reads the same two keys
     * in either case.
     */
    private static class TextDetailItem extends DetailItem {

        private static final String HTML_KEY = "html";
        private static final String TEXT_KEY = "text";

        private String mText;

        public TextDetailItem(JSONObject jsonObject) {
            super(jsonObject);
            JSONObject data = jsonObject.optJSONObject(DATA_KEY);
            if (data != null) {
                // "text" takes precedence, and "html" is read only when "text" yields "", so an
                // item with both uses the plain text. mText stays null if "data" is missing.
                mText = ParseUtils.getStringValueNotNull(data, TEXT_KEY);
                if ("".equals(mText)) {
                    mText = ParseUtils.getStringValueNotNull(data, HTML_KEY);
                }
            }
        }

        /*
         * (non-Javadoc)
         *
         * @see com.zalnovio.app.pages.aboutus.data.IAboutUsPageData.IDetailItem#getHours()
         */
        @Override
        public IAboutUsOpeningDates getHours() {
            // Text items have no opening hours.
            return null;
        }

        /*
         * (non-Javadoc)
         *
         * @see com.zalnovio.app.pages.aboutus.data.IAboutUsPageData.IDetailItem#getText()
         */
        @Override
        public String getText() {
            return mText;
        }

    }

    /**
     * Common base for detail items. It reads dataType, title and icon from the item object itself,
     * while subclasses read their payload from the nested object named by DATA_KEY.
     */
    private static abstract class DetailItem implements IDetailItem {

        private static final String ICON_KEY = "icon";
        /**
         * Protected so every subclass uses the same key for its nested payload.
         */
        protected static final String DATA_KEY = "data";

        private String mDataType;
        private String mTitle;
        private String mIcon;

        public DetailItem(JSONObject jsonObject) {
            mDataType = ParseUtils.getStringValueNotNull(jsonObject, DATA_TYPE_KEY);
            mTitle = ParseUtils.getStringValueNotNull(jsonObject, TITLE_KEY);
            mIcon = ParseUtils.getStringValueNotNull(jsonObject, ICON_KEY);
        }

        /*
         * (non-Javadoc)
         *
         * @see com.zalnovio.app.pages.aboutus.data.IAboutUsPageData.IDetailItem#getIcon()
         */
        @Override
        public String getIcon() {
            return mIcon;
        }

        /*
         * (non-Javadoc)
         *
         * @see com.zalnovio.app.pages.aboutus.data.IAboutUsPageData.IDetailItem#getDataType()
         */
        @Override
        public String getDataType() {
            return mDataType;
        }

        /*
         * (non-Javadoc)
         *
         * @see com.zalnovio.app.pages.aboutus.data.IAboutUsPageData.IDetailItem#getTitle()
         */
        @Override
        public String getTitle() {
            return mTitle;
        }

    }

    /**
     * Holds the content of one about-us feed, built once from the feed JSON and read through
     * getters.
     */
    private static class AboutUsContentImpl extends PageContentImpl implements IAboutUsContent {

        private final static String IMG_URL_KEY = "imgUrl";
        private final static String NAME_KEY = "name";
        private final static String ABOUT_KEY = "about";
        private final static String DESCRIPTION_KEY = "description";
        private final static String LIST_KEY = "list";

        // maps a detail data type to the class that parses it
        private static Map<String, String> factory = new HashMap<String, String>();
        static {
            // Each registered class must implement IDetailItem and have a public constructor
            // taking a single JSONObject, because the list loop finds and calls that constructor
            // reflectively. "text" and "html" share TextDetailItem.
            factory.put("text", TextDetailItem.class.getName());
            factory.put("list", ListDetailItem.class.getName());
            factory.put("html", TextDetailItem.class.getName());
            factory.put("hours", HoursDetailItem.class.getName());
        }

        private String mImgUrl;
        private String mName;
        private String mAbout;
        private String mDescription;

        private final static String BUTTONS_KEY = "buttons";
        private final static String BUTTONS_FACEBOOK = "facebook";
        private final static String BUTTONS_TWITTER = "twitter";
        private final static String BUTTONS_LINKED_IN = "linkedin";
        private final static String BUTTONS_EMAIL = "email";
        private final static String BUTTONS_WEBSITE = "webSite";

        /**
         * These five link fields stay null when the feed has no "buttons" object.
         */
        private String actionButtonFacebook;
        private String actionButtonTwitter;
        private String actionButtonLinkedIn;
        private String actionButtonEmail;
        private String actionButtonWebSite;

        /**
         * Null when the feed has no "list" array; numberOfExtendedDetails reports that case as -1.
         */
        private List<IDetailItem> mExtendedDetails;

        public AboutUsContentImpl(JSONObject feedDataJson) {
            super(feedDataJson);
            Utils.Log.i(TAG, "Init resource");
            // When the feed is null every field stays null, which is the case isMissingData
            // reports.
            if (feedDataJson != null) {
                mImgUrl = ParseUtils.getStringValueNotNull(feedDataJson, IMG_URL_KEY);
                mName = ParseUtils.getStringValueNotNull(feedDataJson, NAME_KEY);
                mAbout = ParseUtils.getStringValueNotNull(feedDataJson, ABOUT_KEY);
                mDescription = ParseUtils.getStringValueNotNull(feedDataJson, DESCRIPTION_KEY);

                JSONObject buttons = feedDataJson.optJSONObject(BUTTONS_KEY);
                if (buttons != null) {
                    this.actionButtonFacebook = ParseUtils.getStringValueNotNull(buttons,
                            BUTTONS_FACEBOOK);
                    this.actionButtonTwitter = ParseUtils.getStringValueNotNull(buttons,
                            BUTTONS_TWITTER);
                    this.actionButtonLinkedIn = ParseUtils.getStringValueNotNull(buttons,
                            BUTTONS_LINKED_IN);
                    this.actionButtonEmail = ParseUtils.getStringValueNotNull(buttons,
                            BUTTONS_EMAIL);
                    this.actionButtonWebSite = ParseUtils.getStringValueNotNull(buttons,
                            BUTTONS_WEBSITE);
                }

                // Details keep the order of the JSON array. Entries that are not objects or have
                // an empty dataType are skipped silently, and an entry that fails to build is
                // logged and skipped, so indexes here may not match indexes in the JSON.
                JSONArray detailsList = feedDataJson.optJSONArray(LIST_KEY);
                if (detailsList != null) {
                    mExtendedDetails = new LinkedList<IDetailItem>();
                    int detailsCount = detailsList.length();
                    for (int i = 0; i < detailsCount; i++) {
                        JSONObject obj = detailsList.optJSONObject(i);
                        if (obj != null) {
                            String type = ParseUtils.getStringValueNotNull(obj, DATA_TYPE_KEY);
                            if (!"".equals(type)) {
                                try {
                                    // An unregistered dataType makes factory.get return null, and
                                    // Class.forName(null) throws NullPointerException; the catch
                                    // below turns that into a logged skip.
                                    Class<?> classType = Class.forName(factory.get(type));
                                    Constructor<?> ctor = classType
                                            .getConstructor(new Class[] {
                                                JSONObject.class
                                            });
                                    // Any exception thrown inside the item's constructor arrives
                                    // here wrapped in InvocationTargetException and is handled by
                                    // the same catch.
                                    IDetailItem detailItem = (IDetailItem)ctor
                                            .newInstance(new Object[] {
                                                obj
                                            });
                                    mExtendedDetails.add(detailItem);
                                } catch (Exception e) {
                                    // Catching Exception keeps one bad entry from aborting the
                                    // whole content object, so the remaining entries are still
                                    // parsed.
                                    Utils.Log.e(TAG, "Error creating detail item: ", e);
                                }
                            }
                        }
                    }
                }
            }
        }

        /*
         * (non-Javadoc)
         *
         * @see com.zalnovio.app.pages.aboutus.data.IAboutUsPageData.IAboutUsContent#getImageUrl()
         */
        @Override
        public String getImageUrl() {
            return mImgUrl;
        }

        /*
         * (non-Javadoc)
         *
         * @see com.zalnovio.app.pages.aboutus.data.IAboutUsPageData.IAboutUsContent#getName()
         */
        @Override
        public String getName() {
            return mName;
        }

        /* (non-Javadoc)
         * @see com.zalnovio.app.pages.data.PageContentImpl#getChannelImageUrl()
         */
        @Override
        protected String getChannelImageUrl() {
            // The channel image is the same imgUrl that getImageUrl returns.
            return mImgUrl;
        }

        /*
         * (non-Javadoc)
         *
         * @see com.zalnovio.app.pages.aboutus.data.IAboutUsPageData.IAboutUsContent#getAbout()
         */
        @Override
        public String getAbout() {
            return mAbout;
        }

        /*
         * (non-Javadoc)
         *
         * @see com.zalnovio.app.pages.aboutus.data.IAboutUsPageData.IAboutUsContent#getDescription()
         */
        @Override
        public String getDescription() {
            return mDescription;
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * com.zalnovio.app.pages.aboutus.data.IAboutUsPageData.IAboutUsContent#getFacebookActionLink
         * ()
         */
        @Override
        public String getFacebookActionLink() {
            return actionButtonFacebook;
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * com.zalnovio.app.pages.aboutus.data.IAboutUsPageData.IAboutUsContent#getTwitterActionLink
         * ()
         */
        @Override
        public String getTwitterActionLink() {
            return actionButtonTwitter;
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * com.zalnovio.app.pages.aboutus.data.IAboutUsPageData.IAboutUsContent#getLinkedInActionLink
         * ()
         */
        @Override
        public String getLinkedInActionLink() {
            return actionButtonLinkedIn;
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * com.zalnovio.app.pages.aboutus.data.IAboutUsPageData.IAboutUsContent#getEmailActionLink()
         */
        @Override
        public String getEmailActionLink() {
            return actionButtonEmail;
        }

        @Override
        public String getWebSite() {
        	return actionButtonWebSite;
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * com.zalnovio.app.pages.aboutus.data.IAboutUsPageData.IAboutUsContent#numberOfExtendedDetails
         * ()
         */
        @Override
        public int numberOfExtendedDetails() {
            // -1 means no "list" array was present, while 0 means an empty or fully skipped one; a
            // loop running while i < count does no work in either case.
            return mExtendedDetails != null ? mExtendedDetails.size() : -1;
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * com.zalnovio.app.pages.aboutus.data.IAboutUsPageData.IAboutUsContent#getExtendedDetail
         * (int)
         */
        @Override
        public IDetailItem getExtendedDetail(int index) {
            IDetailItem detailItem = null;
            // Negative or out-of-range indexes and a missing list all give null instead of
            // throwing. With 2 details, index 2 returns null.
            if (index >= 0 && mExtendedDetails != null && mExtendedDetails.size() > index) {
                detailItem = mExtendedDetails.get(index);
            }
            return detailItem;
        }

        /*
         * (non-Javadoc)
         *
         * @see com.zalnovio.app.pages.data.PageContentImpl#isMissingData()
         */
        @Override
        public boolean isMissingData() {
            // if the basic json data does not exist return true
            return mName == null && mDescription == null && mAbout == null && mImgUrl == null;
        }

    }

}
