/*
 * Models push notification payloads, either in-app messages or notification center entries,
 * together with their buttons and the actions those buttons trigger. A JSON constructor reads each
 * field under its camelCase key and falls back to a snake_case spelling. Before each button is
 * parsed, the subclass's source type is injected into that button's JSON, and the button stamps it
 * onto every action it builds. For parcelling, each object writes its concrete class name first;
 * the CREATOR reads that name and reflectively calls the class's public Parcel constructor, which
 * must read fields in exactly the order writeToParcel wrote them. toJson writes camelCase keys and
 * numeric type codes.
 */
package com.zalnovio.app.gcm;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalnovio.app.Analytics.IAnalytics;
import com.zalnovio.app.ParseUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Notification implements Parcelable {

    private static final String KEY_TITLE = "title";
    private static final String KEY_IMAGE_URL = "imageUrl";
    private static final String KEY_TEXT = "text";
    private static final String KEY_BUTTONS = "buttons";
    private static final String KEY_META = "meta";
    private static final String KEY_DISPLAY = "display";
    private static final String KEY_TYPE = "type";
    private static final String KEY_ACTIONS = "actions";
    private static final String KEY_HTML = "html";
    private static final String KEY_LONG_TEXT = "longText";
    private static final String KEY_ICON_URL = "iconUrl";
    private static final String KEY_DEFAULT_ACTION = "defaultAction";
    private static final String KEY_SOURCE_TYPE = "source_type";

    private String mTitle = null;
    private String mImageUrl = null;
    private String mText = null;
    private List<Button> mButtons = null;

    /**
     * Invoked through CREATOR after the class name has already been consumed, so it starts at the
     * title. mButtons is always null here, so a list is created and stays non-null, possibly
     * empty, after unparcelling.
     */
    public Notification(Parcel in) {
        mTitle = in.readString();
        mImageUrl = in.readString();
        mText = in.readString();
        if (mButtons == null) {
            mButtons = new ArrayList<Button>();
        }
        in.readTypedList(mButtons, Button.CREATOR);
    }

    public Notification(String text) {
        mText = text;
    }

    /**
     * A null object leaves every field null. Array entries that are not JSON objects are skipped,
     * and mButtons stays null when there is no buttons array.
     */
    public Notification(JSONObject o) {
        if (o != null) {
            mTitle = ParseUtils.getStringValueNotNull(o, KEY_TITLE, null);
            mImageUrl = ParseUtils.getStringValueNotNull(o, KEY_IMAGE_URL, null);
            if (mImageUrl == null) {
                mImageUrl = ParseUtils.getStringValueNotNull(o, "image_url", null);
            }
            mText = ParseUtils.getStringValueNotNull(o, KEY_TEXT, null);

            JSONArray buttons = o.optJSONArray(KEY_BUTTONS);
            if (buttons != null) {
                mButtons = new ArrayList<Notification.Button>();
                final int sz = buttons.length();
                for (int i = 0; i < sz; i++) {
                    JSONObject button = buttons.optJSONObject(i);
                    if (button != null) {
                        try {
                            // This mutates the caller's button JSON. It calls the overridable
                            // getSourceType during base construction, before subclass fields are
                            // initialised, so overrides must not depend on subclass state. Button
                            // later reads this key to set each action's referrer type.
                            button.put(KEY_SOURCE_TYPE, getSourceType());
                        } catch (JSONException e) {
                        }
                        mButtons.add(new Button(button));
                    }
                }
            }
        }
    }

    /**
     * Constant per subclass; it is recorded as the referrer type on actions parsed from this
     * notification.
     */
    protected abstract int getSourceType();

    /**
     * Null values are skipped, so absent fields stay absent in the output rather than appearing as
     * JSON null. JSONException is swallowed.
     */
    private static void putToJson(JSONObject o, String key, String value) {
        if (o != null && key != null && value != null) {
            try {
                o.put(key, value);
            } catch (JSONException e) {
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The class name must come first because CREATOR reads it to choose which subclass
        // constructor consumes the rest.
        dest.writeString(this.getClass().getName());
        dest.writeString(mTitle);
        dest.writeString(mImageUrl);
        dest.writeString(mText);
        dest.writeTypedList(mButtons);
    }

    public static final Parcelable.Creator<Notification> CREATOR =
            new Parcelable.Creator<Notification>() {
                @Override
                public Notification createFromParcel(Parcel in) {
                    // Any reflective failure, such as an unknown class or a missing public Parcel
                    // constructor, is swallowed and yields null. Subclasses therefore need a
                    // public constructor taking only a Parcel.
                    Notification notif = null;
                    try {
                        Class<?> clazz = Class.forName(in.readString());
                        Constructor<?> ctor = clazz.getConstructor(Parcel.class);
                        notif = (Notification) ctor.newInstance(in);
                    } catch (ClassNotFoundException e) {
                    } catch (NoSuchMethodException e) {
                    } catch (InvocationTargetException e) {
                    } catch (InstantiationException e) {
                    } catch (IllegalAccessException e) {
                    }
                    return notif;
                }

                @Override
                public Notification[] newArray(int size) {
                    return new Notification[size];
                }
            };

    public String getTitle() {
        return mTitle;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getText() {
        return mText;
    }

    public int getButtonsCount() {
        // A null list counts as zero buttons, so callers never need a null check.
        return mButtons == null ? 0 : mButtons.size();
    }

    public Notification.Button getButton(int index) {
        // Out-of-range or negative indexes return null instead of throwing.
        return mButtons != null && index >= 0 && mButtons.size() > index ? mButtons.get(index)
                : null;
    }

    /**
     * Fills the given object, or a new one when it is null. The buttons array is written only when
     * there is at least one button, so a notification parsed without buttons round-trips without
     * the key.
     */
    public JSONObject toJson(final JSONObject o) {
        JSONObject json = o;
        if (json == null) {
            json = new JSONObject();
        }

        putToJson(json, KEY_TITLE, mTitle);
        putToJson(json, KEY_IMAGE_URL, mImageUrl);
        putToJson(json, KEY_TEXT, mText);
        final int buttonsCount = getButtonsCount();
        if (buttonsCount > 0) {
            JSONArray buttons = new JSONArray();
            for (int i = 0; i < buttonsCount; i++) {
                buttons.put(getButton(i).toJson(null));
            }
            try {
                json.put(KEY_BUTTONS, buttons);
            } catch (JSONException e) {
            }
        }

        return json;
    }

    /**
     * Turns an action JSON object into a concrete Action. The type may be numeric (1 or 2) or a
     * case-insensitive name string.
     */
    private static final class ActionBuilder {

        /**
         * optInt returns -1 when the type is missing or cannot be read as a number, and that
         * triggers the string lookup. getActionTypeForInt maps every unknown code to OPEN_APP, and
         * both enum values are handled, so any non-null input yields an action; null comes back
         * only for null input. For example, {"type":"navigate_to_page","meta":{"page_id":"p"}}
         * resolves to -1, then 2, then a JumpToPage with pageId "p".
         */
        public static Action getAction(JSONObject actionJson) {
            Action action = null;
            if (actionJson != null) {
                int type = actionJson.optInt(KEY_TYPE, -1);
                if (type == -1) {
                    type = getIntType(actionJson);
                }
                final JSONObject metaJson = actionJson.optJSONObject(KEY_META);
                switch (Action.ActionType.getActionTypeForInt(type)) {
                    case OPEN_APP: {
                        action = new Action.OpenApp(metaJson);
                        break;
                    }
                    case NAVIGATE_TO_PAGE: {
                        action = new Action.JumpToPage(metaJson);
                        break;
                    }
                }
            }
            return action;
        }

        /**
         * Returns 2 for "navigate_to_page", 1 for "open_app" (any case), and 0 for a missing or
         * unrecognised string. The caller turns 0 into OPEN_APP.
         */
        private static int getIntType(JSONObject actionJson) {
            int type = 0;
            String typeString = actionJson.optString(KEY_TYPE, null);
            if (typeString != null && !typeString.equalsIgnoreCase("navigate_to_page")) {
                if (typeString.equalsIgnoreCase("open_app")) {
                    type = 1;
                }
            } else if (typeString != null) {
                type = 2;
            }
            return type;
        }
    }

    public static class Button implements Parcelable {
        private String mTitle;
        private String mIconUrl;
        private ArrayList<Action> mActions;

        /**
         * The source_type default is 0 when the key is absent. That happens when a Button is built
         * from JSON that was not prepared by the Notification constructor.
         */
        public Button(JSONObject o) {
            if (o != null) {
                mTitle = ParseUtils.getStringValueNotNull(o, KEY_TITLE, null);
                mIconUrl = ParseUtils.getStringValueNotNull(o, KEY_ICON_URL, null);
                final int sourceType = o.optInt(KEY_SOURCE_TYPE, 0);
                if (mIconUrl == null) {
                    mIconUrl = ParseUtils.getStringValueNotNull(o, "icon_url", null);
                }
                JSONArray actions = o.optJSONArray(KEY_ACTIONS);
                if (actions != null) {
                    mActions = new ArrayList<Action>();
                    final int sz = actions.length();
                    for (int i = 0; i < sz; i++) {
                        JSONObject action = actions.optJSONObject(i);
                        if (action != null) {
                            Action parsedAction = ActionBuilder.getAction(action);
                            if (parsedAction != null) {
                                // Set after construction because the Action constructors only know
                                // the type. Every action on this button inherits the owning
                                // notification's source type.
                                parsedAction.mActionPageChangedReferrerType = sourceType;
                                mActions.add(parsedAction);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Reads title, icon and actions in the same order writeToParcel writes them. The list is
         * always created here, so mActions is non-null after unparcelling.
         */
        public Button(Parcel in) {
            mTitle = in.readString();
            mIconUrl = in.readString();
            if (mActions == null) {
                mActions = new ArrayList<Action>();
            }
            in.readTypedList(mActions, Action.CREATOR);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mTitle);
            dest.writeString(mIconUrl);
            dest.writeTypedList(mActions);
        }

        public static final Parcelable.Creator<Button> CREATOR = new Parcelable.Creator<Button>() {

            @Override
            public Button createFromParcel(Parcel in) {
                return new Notification.Button(in);
            }

            @Override
            public Button[] newArray(int size) {
                return new Notification.Button[size];
            }
        };

        public String getTitle() {
            return mTitle;
        }

        public String getIconUrl() {
            return mIconUrl;
        }

        public ArrayList<Action> getActions() {
            // An empty list is reported as null, so callers treat "no actions" the same whether
            // the list was missing or empty.
            return mActions != null && mActions.size() > 0 ? mActions : null;
        }

        /**
         * Each action's own toJson carries its source_type. The actions key is written only when
         * the list is non-empty.
         */
        public JSONObject toJson(final JSONObject o) {
            JSONObject json = o;
            if (json == null) {
                json = new JSONObject();
            }

            putToJson(json, KEY_TITLE, mTitle);
            putToJson(json, KEY_ICON_URL, mIconUrl);

            if (mActions != null) {
                final int actionsCount = mActions.size();
                if (actionsCount > 0) {
                    JSONArray actionsJson = new JSONArray();
                    for (Action action : mActions) {
                        actionsJson.put(action.toJson(null));
                    }
                    try {
                        json.put(KEY_ACTIONS, actionsJson);
                    } catch (JSONException e) {
                    }
                }
            }
            return json;
        }
    }

    public static abstract class Action implements Parcelable {
        public enum ActionType {
            OPEN_APP,
            NAVIGATE_TO_PAGE;

            /**
             * Numeric codes used in JSON: OPEN_APP is 1 and NAVIGATE_TO_PAGE is 2.
             */
            public static int getIntForActionType(ActionType type) {
                int result = 1;
                switch (type) {
                    case OPEN_APP:
                        result = 1;
                        break;
                    case NAVIGATE_TO_PAGE:
                        result = 2;
                        break;
                }
                return result;
            }

            /**
             * Inverse of getIntForActionType. Any code other than 2, including 0 and -1, falls
             * back to OPEN_APP.
             */
            public static ActionType getActionTypeForInt(int type) {
                ActionType actionType = ActionType.OPEN_APP;
                switch (type) {
                    case 1:
                        actionType = ActionType.OPEN_APP;
                        break;
                    case 2:
                        actionType = ActionType.NAVIGATE_TO_PAGE;
                        break;
                }
                return actionType;
            }
        }

        protected ActionType mType;
        /**
         * Analytics referrer recorded when the action fires. It is None by default and is
         * overwritten by Button or NotificationCenter after parsing.
         */
        protected int mActionPageChangedReferrerType;

        private Action(ActionType type) {
            mType = type;
            mActionPageChangedReferrerType = IAnalytics.AnalyticsAction.ActionPageChangedReferrerType.None;
        }

        /**
         * CREATOR has already read the class name. If the stored type name is not an enum
         * constant, for example the empty string written for a null type, the type becomes null
         * and the referrer reverts to None.
         */
        private Action(Parcel in) {
            try {
                mType = ActionType.valueOf(in.readString());
                mActionPageChangedReferrerType = in.readInt();
            } catch (IllegalArgumentException e) {
                mType = null;
                mActionPageChangedReferrerType = IAnalytics.AnalyticsAction.ActionPageChangedReferrerType.None;
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Layout is class name, type name or "" when the type is null, then referrer.
            // Subclasses append their own fields after calling this.
            dest.writeString(this.getClass().getName());
            dest.writeString(mType == null ? "" : mType.name());
            dest.writeInt(mActionPageChangedReferrerType);
        }

        public static final Parcelable.Creator<Action> CREATOR = new Parcelable.Creator<Action>() {
            @Override
            public Action createFromParcel(Parcel in) {
                Action action = null;
                try {
                    // Same reflective dispatch as Notification.CREATOR. OpenApp and JumpToPage
                    // both expose the required public Parcel constructor, and a failure returns
                    // null.
                    Class<?> clazz = Class.forName(in.readString());
                    Constructor<?> ctor = clazz.getConstructor(Parcel.class);
                    action = (Action) ctor.newInstance(in);
                } catch (ClassNotFoundException e) {
                } catch (InvocationTargetException e) {
                } catch (NoSuchMethodException e) {
                } catch (InstantiationException e) {
                } catch (IllegalAccessException e) {
                }
                return action;
            }

            @Override
            public Action[] newArray(int size) {
                return new Action[size];
            }
        };

        public ActionType getType() {
            return mType;
        }

        public int getActionPageChangedReferrerType() {
            return mActionPageChangedReferrerType;
        }


        /**
         * Writes the numeric type code and the referrer under source_type. Subclasses add their
         * meta block on top of this.
         */
        public JSONObject toJson(final JSONObject o) {
            JSONObject json = o;
            if (json == null) {
                json = new JSONObject();
            }

            try {
                json.put(KEY_TYPE, ActionType.getIntForActionType(mType));
                json.put(KEY_SOURCE_TYPE, mActionPageChangedReferrerType);
            } catch (JSONException e) {
            }
            return json;
        }

        public static class OpenApp extends Action {

            /**
             * Meta is ignored because opening the app needs no parameters. The constructor is
             * private, so instances come from ActionBuilder or getDefaultAction.
             */
            private OpenApp(JSONObject metaJson) {
                super(ActionType.OPEN_APP);
            }

            public OpenApp(Parcel in) {
                super(in);
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                super.writeToParcel(dest, flags);
            }

            @Override
            public JSONObject toJson(final JSONObject o) {
                final JSONObject json = super.toJson(o);
                // no meta block
                return json;
            }
        }

        public static class JumpToPage extends Action {
            private static final String KEY_PAGE_ID = "pageId";
            private static final String KEY_TAB_ID = "tabId";
            private static final String KEY_ITEM_ID = "itemId";

            private String mPageId = null;
            private String mTabId = null;
            private String mItemId = null;

            /**
             * The three ids follow the base fields in the order that writeToParcel appends them.
             */
            public JumpToPage(Parcel in) {
                super(in);
                mPageId = in.readString();
                mTabId = in.readString();
                mItemId = in.readString();
            }

            /**
             * Each id is read from its camelCase key first and then from the snake_case one. A
             * null meta leaves all ids null.
             */
            private JumpToPage(JSONObject o) {
                super(ActionType.NAVIGATE_TO_PAGE);
                if (o != null) {
                    mPageId = ParseUtils.getStringValueNotNull(o, KEY_PAGE_ID, null);
                    if (mPageId == null) {
                        mPageId = ParseUtils.getStringValueNotNull(o, "page_id", null);
                    }
                    mTabId = ParseUtils.getStringValueNotNull(o, KEY_TAB_ID, null);
                    if (mTabId == null) {
                        mTabId = ParseUtils.getStringValueNotNull(o, "tab_id", null);
                    }
                    mItemId = ParseUtils.getStringValueNotNull(o, KEY_ITEM_ID, null);
                    if (mItemId == null) {
                        mItemId = ParseUtils.getStringValueNotNull(o, "item_id", null);
                    }
                }
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                super.writeToParcel(dest, flags);
                dest.writeString(mPageId);
                dest.writeString(mTabId);
                dest.writeString(mItemId);
            }

            /**
             * Always writes a meta object, even an empty one when every id is null.
             */
            @Override
            public JSONObject toJson(final JSONObject o) {
                final JSONObject json = super.toJson(o);
                final JSONObject metaJson = new JSONObject();
                putToJson(metaJson, KEY_PAGE_ID, mPageId);
                putToJson(metaJson, KEY_TAB_ID, mTabId);
                putToJson(metaJson, KEY_ITEM_ID, mItemId);
                try {
                    json.put(KEY_META, metaJson);
                } catch (JSONException e) {
                }
                return json;
            }

            public String getPageId() {
                return mPageId;
            }

            public String getTabId() {
                return mTabId;
            }

            public String getItemId() {
                return mItemId;
            }
        }
    }

    public static class InApp extends Notification {

        /**
         * DIALOG is the default display, and the JSON and Parcel constructors overwrite it.
         */
        private DisplayType mDisplay = DisplayType.DIALOG;
        private String mHtml = null;

        public enum DisplayType {
            DIALOG,
            FULL_SCREEN;

            /**
             * Numeric codes: DIALOG is 1 and FULL_SCREEN is 2.
             */
            public static int getIntForDisplayType(DisplayType type) {
                int result = 1;
                switch (type) {
                    case DIALOG:
                        result = 1;
                        break;
                    case FULL_SCREEN:
                        result = 2;
                        break;
                }
                return result;
            }

            /**
             * Any code other than 2 maps to DIALOG.
             */
            public static DisplayType getDisplayTypeForInt(int type) {
                DisplayType displayType = DisplayType.DIALOG;
                switch (type) {
                    case 1:
                        displayType = DisplayType.DIALOG;
                        break;
                    case 2:
                        displayType = DisplayType.FULL_SCREEN;
                        break;
                }
                return displayType;
            }
        }

        public InApp(String userText) {
            super(userText);
        }

        /**
         * Reads display and html after the base fields. An unreadable display name, such as the
         * empty string written for null, falls back to DIALOG.
         */
        public InApp(Parcel in) {
            super(in);
            try {
                mDisplay = DisplayType.valueOf(in.readString());
            } catch (IllegalArgumentException e) {
                mDisplay = DisplayType.DIALOG;
            }
            mHtml = in.readString();
        }

        /**
         * A null object keeps code 1, which means DIALOG. Display may be numeric or a string:
         * {"display":"full_screen"} gives optInt -1, the string lookup returns 2, and the result
         * is FULL_SCREEN.
         */
        public InApp(JSONObject o) {
            super(o);
            int disp = 1;
            if (o != null) {
                disp = o.optInt(KEY_DISPLAY, -1);
                if (disp == -1) {
                    disp = getDisplayIntType(o);
                }
            }
            mDisplay = DisplayType.getDisplayTypeForInt(disp);
            mHtml = ParseUtils.getStringValueNotNull(o, KEY_HTML, null);
        }

        @Override
        protected int getSourceType() {
            return IAnalytics.AnalyticsAction.ActionPageChangedReferrerType.PushInApp;
        }

        /**
         * Only a case-insensitive "full_screen" selects FULL_SCREEN (2). Anything else, including
         * a missing key, gives DIALOG (1).
         */
        private static int getDisplayIntType(JSONObject o) {
            int disp = DisplayType.getIntForDisplayType(DisplayType.DIALOG);
            String dispStr = o.optString(KEY_DISPLAY, null);
            if (dispStr != null && !dispStr.equalsIgnoreCase("dialog")) {
                if (dispStr.equalsIgnoreCase("full_Screen")) {
                    disp = DisplayType.getIntForDisplayType(DisplayType.FULL_SCREEN);
                }
            }
            return disp;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // Must follow the base fields so that the Parcel constructor reads display and html in
            // this order.
            dest.writeString(mDisplay == null ? "" : mDisplay.name());
            dest.writeString(mHtml);
        }

        public DisplayType getDisplayType() {
            return mDisplay;
        }

        public String getHtml() {
            return mHtml;
        }

        @Override
        public JSONObject toJson(final JSONObject o) {
            final JSONObject json = super.toJson(o);
            putToJson(json, KEY_HTML, mHtml);
            try {
                // Display is written as its numeric code so that the JSON constructor's optInt
                // path reads it back directly.
                json.put(KEY_DISPLAY, DisplayType.getIntForDisplayType(mDisplay));
            } catch (JSONException e) {
            }
            return json;
        }
    }

    public static class NotificationCenter extends Notification {

        private String mLongText = null;
        private String mIconUrl = null;

        /**
         * Holds at most one action after JSON parsing and is kept as a list so it can be parcelled
         * with writeTypedList.
         */
        private ArrayList<Action> mDefaultAction = null;

        /**
         * Reads long text, icon and default action after the base fields, matching writeToParcel.
         * The list is always non-null afterwards.
         */
        public NotificationCenter(Parcel in) {
            super(in);
            mLongText = in.readString();
            mIconUrl = in.readString();
            if (mDefaultAction == null) {
                mDefaultAction = new ArrayList<Notification.Action>();
            }
            in.readTypedList(mDefaultAction, Action.CREATOR);
        }

        public NotificationCenter(String userText) {
            super(userText);
        }

        public NotificationCenter(JSONObject o) {
            super(o);

            mLongText = ParseUtils.getStringValueNotNull(o, KEY_LONG_TEXT, null);
            if (mLongText == null) {
                mLongText = ParseUtils.getStringValueNotNull(o, "long_text", null);
            }
            mIconUrl = ParseUtils.getStringValueNotNull(o, KEY_ICON_URL, null);
            if (mIconUrl == null) {
                mIconUrl = ParseUtils.getStringValueNotNull(o, "icon_url", null);
            }

            // Accepts defaultAction or default_action. The referrer is stamped directly here
            // rather than through injected JSON, because this action does not belong to a button.
            JSONObject defaultActionJson = o.optJSONObject(KEY_DEFAULT_ACTION);
            if (defaultActionJson == null) {
                defaultActionJson = o.optJSONObject("default_action");
            }
            if (defaultActionJson != null) {
                Action defaultAction = ActionBuilder.getAction(defaultActionJson);
                if (defaultAction != null) {
                    defaultAction.mActionPageChangedReferrerType = getSourceType();
                    mDefaultAction = new ArrayList<Notification.Action>();
                    mDefaultAction.add(defaultAction);
                }
            }
        }

        @Override
        protected int getSourceType() {
            return IAnalytics.AnalyticsAction.ActionPageChangedReferrerType.PushNotificationCenter;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(mLongText);
            dest.writeString(mIconUrl);
            dest.writeTypedList(mDefaultAction);
        }

        public String getLongText() {
            return mLongText;
        }

        public String getIconUrl() {
            return mIconUrl;
        }

        /**
         * Never returns an empty list. When no default action was parsed, it returns a fresh
         * single OpenApp whose referrer is None, so callers can always take element 0.
         */
        public ArrayList<Action> getDefaultAction() {
            ArrayList<Action> list;
            if (mDefaultAction != null && !mDefaultAction.isEmpty()) {
                list = mDefaultAction;
            } else {
                list = new ArrayList<Notification.Action>();
                list.add(new Action.OpenApp((JSONObject) null));
            }
            return list;
        }

        @Override
        public JSONObject toJson(final JSONObject o) {
            JSONObject json = super.toJson(o);
            putToJson(json, KEY_LONG_TEXT, mLongText);
            putToJson(json, KEY_ICON_URL, mIconUrl);

            // Only the first default action is written, as an object rather than an array,
            // matching how the JSON constructor reads it.
            if (mDefaultAction != null && mDefaultAction.size() > 0) {
                final Action action = mDefaultAction.get(0);
                try {
                    json.put(KEY_DEFAULT_ACTION, action.toJson(null));
                } catch (JSONException e) {
                }
            }
            return json;
        }
    }
}
