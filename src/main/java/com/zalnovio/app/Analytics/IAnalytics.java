/*
 * Defines the shared vocabulary for analytics records: JSON key strings and integer codes for
 * actions, categories, share providers, statuses and related sub-types, grouped into nested
 * interfaces. Many integer codes come with a matching string label or key, so a value can be
 * carried either as a number or as readable text. Every field is implicitly public, static and
 * final because it is declared in an interface. Implementations must provide two methods:
 * addGlobalAnalyticsRecord, which takes an AnalyticsBuilderObject, and setData, which takes a
 * JSONObject.
 */
package com.zalnovio.app.Analytics;

import org.json.JSONObject;

public interface IAnalytics {
    /**
     * Share-type codes run from 0 to 4 but are declared out of numeric order (Facebook 1, Email 2,
     * Twitter 3, Other 4, Unknown 0), each followed by its label; the first three strings are JSON
     * keys, not labels.
     */
    interface AnalyticsSocialProviderType
    {
        public static String Action_Social_Provider_Type_KEY = "socialProviderType";
        public static String Action_Share_Provider_Type_KEY = "shareType";
        public static String Action_Share_Social_ID_KEY = "objectId";
        public static int Action_Share_Type_Other = 4;
        public static String Action_Share_Type_Other_KEY = "Other";
        public static int Action_Share_Type_Email = 2;
        public static String Action_Share_Type_Email_KEY = "Email";
        public static int Action_Share_Type_Twitter = 3;
        public static String Action_Share_Type_Twitter_KEY = "Twitter";
        public static int Action_Share_Type_Facebook = 1;
        public static String Action_Share_Type_Facebook_KEY = "Facebook";
        public static int Action_Share_Type_UnKnown = 0;
        public static String Action_Share_Type_UnKnown_KEY = "Unknown";
    }

    interface AnalyticsAction
    {
        public static interface ActionClientState
        {
            public static int Launch = 0;
            public static int Resume = 1;
            public static int Pause = 2;
        }

        public static interface ActionMapInteractionType
        {
            public static int Unknown = 0;
            public static int GetDirections = 1;
        }

        /**
         * Status holds the same "status" string as the top-level Status_Key, so either name
         * produces the same JSON key.
         */
        public static interface ActionStatus {
            public static String Status = "status";
            public static int Start = 0;
            public static int Success = 1;
            public static int Fail = 2;
        }

        public static interface ActionClick
        {
            public static int FirstPage = 0;
            public static int StartScratch = 1;
            public static int EndScratch = 2;
            public static int UseNow = 3;
            public static int UseNowYesSelection = 4;
            public static int CardInfo = 5;
            public static int Info = 6;
            public static int OrderingOrder = 7;
            public static int OrderingPersonalDetailsNext = 8;
        }

        /**
         * Unlike the neighbouring groups, these item-view types are string values rather than
         * integer codes.
         */
        public static interface ActionItemViewType {
            public static String USER = "user";
            public static String COMMENTS = "comments";
            public static String IMAGE = "image";
            public static String FOLLOWS = "follows";
            public static String FOLLOWED_BY = "followed-by";
            public static String LIKES = "likes";
        }

        public static interface ActionPageChangedReferrerType {
            public static int None = 0;
            public static int PushInApp = 1;
            public static int PushNotificationCenter = 2;
        }

        /**
         * The key "type" here equals the top-level Type_Key; each activity code is paired with its
         * label string.
         */
        public static interface ActionSocialActivityType
        {
            public static String Action_Social_Activity_Type_Key = "type";
            public static int Unknown = 0;
            public static String Action_Unknown_KEY = "Unknown";
            public static int Like = 1;
            public static String Action_Like_KEY = "Like";
            public static int Unlike = 2;
            public static String Action_UnLike_KEY = "UnLike";
            public static int AddComment = 3;
            public static String Action_AddComment_KEY = "Comment";
        }

        /**
         * Although these fields carry no modifiers, the interface still makes them public, static
         * and final like the rest.
         */
        public static interface ProviderError
        {
            int CardNumberInvalid = 0;
            int CardExpirationMonthInvalid = 1;
            int CardExpirationYearInvalid = 2;
            int CardExpirationDateInvalid = 3;
            int CardCVVInvalid = 4;
            int CardDetailsAInvalid = 5;
            int ErrorGettingToken = 6;
        }

        public static interface DialogOpenedType
        {
            public static int VerificationPopup = 0;
            public static int DeliveryAreas = 1;
        }

        /**
         * This numbering starts at 0 (Add 0, Remove 1, Update 2), while ActionCartInteractionType
         * below uses 1 to 3 for the same names, so the two sets of codes are not interchangeable.
         */
        public static interface CartInteractionType
        {
            public static int Add = 0;
            public static int Remove = 1;
            public static int Update = 2;
        }

        public static interface ActionCartInteractionOrigin
        {
            public static int ItemList = 0;
            public static int ItemDetails = 1;
        }

        public static interface ActionCartInteractionType
        {
            public static int Add = 1;
            public static int Remove = 2;
            public static int Update = 3;
        }

        public static interface PaymentType
        {
            public static int Unknown = 0;
            public static int BuyNow = 1;
            public static int Donate = 2;
            public static int Cart = 3;
            public static int OrderingCart = 4;
        }

        public static String Action_Key = "action_key";
        public static String Action_Url_Key = "url";
        // these are the enumerated values for all allowed actions
        public static int Action_Unknown = 0;
        /**
         * Each action code is the previous one plus one, so PageChanged is 1, OpenLink 2, and so
         * on up to PaymentCheckout at 17; inserting a new entry mid-chain would shift every later
         * code.
         */
        public static int Action_PageChanged = Action_Unknown + 1;
        public static int Action_OpenLink = Action_PageChanged + 1;
        public static int Action_Push_Received = Action_OpenLink + 1;
        public static int Action_SocialLogin = Action_Push_Received + 1;
        public static int Action_SocialShare = Action_SocialLogin + 1;
        public static int Action_TabChanged = Action_SocialShare + 1;
        public static int Action_AdClicked = Action_TabChanged + 1;
        public static int Action_FirstLoad = Action_AdClicked + 1;
        public static int Action_ExternalContentShown = Action_FirstLoad + 1;
        public static int Action_CouponClaimed = Action_ExternalContentShown + 1;
        public static int Action_LoyaltyCards = Action_CouponClaimed + 1;
        public static int Action_SocialActivity = Action_LoyaltyCards + 1;
        public static int Action_Contact = Action_SocialActivity + 1;
        public static int Action_ItemView = Action_Contact + 1;
        public static int Action_OpenPhotosGallery = Action_ItemView + 1;
        public static int Action_Search = Action_OpenPhotosGallery + 1;
        public static int Action_PaymentCheckout = Action_Search + 1;
        // value 18 is not used
        public static int Action_MapInteraction = Action_PaymentCheckout + 2;
        public static int Action_ClientStateChanged = Action_MapInteraction + 1;
        public static int Action_Click = Action_ClientStateChanged + 1;
        public static int Action_CodeEntered = Action_Click + 1;
        public static int Action_FormSent = Action_CodeEntered + 1;
        public static int Action_DialogOpened = Action_FormSent + 1;
        public static int Action_CartInteraction = Action_DialogOpened + 1;

        
        /**
         * These negative codes sit outside the chain, which starts at 0 and only rises, so they
         * can never collide with it.
         */
        public static int Action_Refresh = -1;
        public static int Action_ShowMore = -2;

        // strings values regard to actions above
        public static String Action_PageChanged_KEY = "PageChanged";
        public static String Action_Push_Received_KEY = "push_received";
        public static String Action_OpenLink_pageSubType_Key = "pageSubType";
        public static String Action_TabChanged_KEY = "TabChanged";
        public static String Action_Refresh_KEY = "Refresh";
        public static String Action_ShowMore_KEY = "ShowMore";
        public static String Action_FirstLoad_KEY = "FirstLoad";
        public static String Action_Share_KEY = "Share";

        public static String Action_OpenPhotosGallery_Index_KEY = "index";
        public static String Action_OpenPhotosGallery_Count_KEY = "count";

        public static String Action_AdditionalData_Key = "additionalData";
    }

    interface AnalyticsCategory
    {
        /**
         * Category codes 0 and 1 each have a readable label, mirroring the pattern used for
         * actions.
         */
        public static String Category_Key = "category_key";
        public static int Category_Nav = 0;
        public static String Category_Nav_KEY = "Navigation";
        public static int Category_Social = 1;
        public static String Category_Social_KEY = "Social";
    }



    /**
     * These are the JSON field names for record payloads; several of them repeat strings already
     * defined in the nested groups.
     */
    public static String Type_Key = "type";
    public static String Data_Key = "data";
    public static String Slot_Count_Key = "slotsCount";
    public static String Slot_Type_Key = "slotType";
    public static String Slot_Index_Key = "slotIndex";
    public static String Page_Type_KEY = "pageType";
    public static String Page_Id_KEY = "pageId";
    public static String Page_Sub_Type_KEY = "pageSubType";
    public static String Page_Label_KEY = "label";
    public static String Tab_Index_KEY = "tabIndex";
    public static String Tab_Id_KEY = "viewId";
    public static String Action_Referrer_KEY = "referrerAction";
    public static String SessionId_Key = "sessionId";
    public static String GA_Tracker_ID = "gaTrackerID";
    public static String Link_Key = "link";
    public static String ProviderType_Key = "providerType";
    public static String TargetUrl_Key = "targetUrl";
    public static String Term_Key = "term";
    public static String PaymentSum_Key = "paymentSum";
    public static String ItemId_Key = "itemId";
    public static String List_Key = "list";
	/**
	 * PrevItemId_Key and the lower-case prevItemId_Key further down hold the same string, so
	 * records built with either name use the same field.
	 */
	public static String PrevItemId_Key = "prevItemId";
    public static String Origin_Key = "origin";
    public static String CartId_Key = "cartId";
    public static String Coupon_Id_Key = "couponId";
    public static String FormId_Key = "formId";
    public static String ProviderId_Key = "providerId";
    public static String Card_Id_Key = "cardId";
    public static String ProviderError_Key = "providerError";
    public static String PaymentType_Key = "paymentType";
	
	public static String Push_Message_Id_KEY = "messageId";
    public static String Loading_Time_KEY = "loadingTime";
    public static String Status_Key = "status";
    public static String Id_Key = "id";
    public static String Punch_Time_Key = "punchTime";
    public static String Usage_EventType = "eventType";
    public static String Usage_Meta = "meta";
    public static String Usage_TimeStamp = "timestamp";

    public static String IsDataSelected_Key = "isDataSelected";
    public static String IsEmpty_Key = "isEmpty";
    public static String IsFirst_Key = "isFirst";

    /**
     * Apart from catalogId_Key, these lower-case names duplicate the strings of PrevItemId_Key,
     * CartId_Key, IsEmpty_Key and IsFirst_Key above, so changing only one of a pair would split a
     * field into two keys.
     */
    public static String catalogId_Key = "catalogId";
    public static String prevItemId_Key = "prevItemId";
    public static String cartId_Key = "cartId";
    public static String isEmpty_Key = "isEmpty";
    public static String isFirst_Key = "isFirst";


    void addGlobalAnalyticsRecord(AnalyticsBuilderObject analyticsRecord);
    void setData(JSONObject jsonObject);
}
