/*
 * Bridges native page navigation and the web layer. The "createApp" action registers this plugin
 * as the PagesManager content getter and keeps its callback open. After that, the ContentGetter
 * methods push JSON messages, built by createMessage from an action type and a request token,
 * through either that kept callback or a per-page callback the caller passes in. Other incoming
 * actions add or remove the refresh and back info-bar buttons, forward back clicks and shares to
 * the activity, and acknowledge item and page results. Most UI changes are posted to the
 * activity's UI thread.
 */
package com.zalnovio.app.cplugins;

import android.content.Intent;
import android.util.Log;

import com.zalnovio.app.ConduitFragAct;
import com.zalnovio.app.PagesManager;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.SocialInfo;
import com.zalnovio.app.data.initialization.AppEngine;
import com.zalnovio.app.pages.IPageEnvironment;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppManager extends CordovaPlugin implements PagesManager.ContentGetter {

    public static final String TAG = AppManager.class.getName();

    /**
     * Set only when "createApp" runs, so getInstance returns null until the web layer has created
     * the app.
     */
    private static AppManager s_instance;

    public static AppManager getInstance() {
        return s_instance;
    }

    /**
     * Every outgoing message names its action type under this key: one of the PAGE_ACTIONS_
     * values, or the caller's own id in genericRequest.
     */
    public static final String KEY_ACTION_TYPE = "actionType";

    /**
     * Actions names
     */
    private static final String ACTION_SET_LOCALIZATION_DATA = "setLocalizationData";
    private static final String ACTION_CREATE_APP = "createApp";
    private static final String ACTION_GET_ITEMS_RESULT = "getItemsResult";
    private static final String ACTION_GET_PAGE_RESULT = "getPageResult";

    private static final String ACTION_ADD_BACK_BUTTON = "addBackButton";
    private static final String ACTION_ADD_REFRESH_BUTTON = "addRefreshButton";
    private static final String ACTION_REMOVE_ALL_BUTTONS = "removeAllInfoBarButtons";
    private static final String ACTION_REMOVE_REFRESH_BUTTON = "removeRefreshButton";
    private static final String ACTION_BACK_BUTTON_CLICKED = "backButtonClicked";
    private static final String ACTION_SHARE = "share";


    /**
     * Page actions message parameters
     */
    private static final String KEY_PAGE_ID = "pageId";

    /**
     * Outgoing messages carry the caller's request token under this key so the web layer can match
     * a message to its request. Incoming results are read with the same key.
     */
    public static final String KEY_REQUEST_TOKEN = "requestId";
    private static final String KEY_TAB_INDEX = "tabIndex";
    private static final String KEY_RESULT_TYPE = "resultType";
    private static final String KEY_DATA = "data";
    private static final String KEY_LINK = "link";

    /**
     * Static so that the static addRefreshButton can rebuild the refresh action with the last
     * callback the web layer registered. The remove actions set it back to null.
     */
    private static CallbackContext mRefreshCallbackCtx;

    /**
     * Page actions
     */
    public static final int PAGE_ACTIONS_SELECT_PAGE = 0;
    /**
     * In createMessage, only SELECT_PAGE and REQUEST_PAGE_DATA carry pageId and tabIndex. The
     * other types send the type, the token and an optional extra field.
     */
    public static final int PAGE_ACTIONS_REQUEST_PAGE_DATA = 1;
    public static final int PAGE_ACTIONS_SEND_USAGE = 2;
    public static final int PAGE_ACTIONS_REFRESH_PAGE = 11;
    public static final int PAGE_ACTIONS_GET_NEXT_ITEMS = 13;
    public static final int PAGE_ACTIONS_GET_SUB_DATA = 14;
    public static final int PAGE_ACTIONS_OPEN_NEW_PAGE = 15;
    public static final int PAGE_ACTIONS_REPORTS_UPLOAD_IMAGE = 20;
    public static final int PAGE_ACTIONS_REPORTS_SUBMIT_FORM = 21;

    /**
     * Getters result types
     */
    public static final int RESULT_TYPE_SUCCESS = 1;

    /**
     * The callback kept open from "createApp". selectPage, requestPageInitialData and reportUsage
     * send through it, so they depend on createApp having run first.
     */
    private CallbackContext mCreateAppCallbackCtx;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Stays false for unrecognized actions, which tells Cordova the action is unknown.
        boolean result = false;

        try {
            if (action.equals(ACTION_CREATE_APP)) {
                s_instance = this;
                mCreateAppCallbackCtx = callbackContext;
                createApp(callbackContext);
                // A NO_RESULT with keepCallback keeps this callback registered, so the later OK
                // messages from the ContentGetter methods can still reach it.
                result = sendNoResult(callbackContext);
            } else if (action.equals(ACTION_GET_ITEMS_RESULT)) {
                // getJSONObject throws if the first argument is missing or is not an object. The
                // catch below turns that into an "Exception" error.
                final JSONObject jsonObject = args.getJSONObject(0);
                getItemsResult(jsonObject, callbackContext);
                result = sendNoResult(callbackContext);
            } else if (action.equals(ACTION_GET_PAGE_RESULT)) {
                getPageResult(args.getJSONObject(0), callbackContext);
                result = sendNoResult(callbackContext);
            } else if (action.equals(ACTION_SET_LOCALIZATION_DATA)) {
                // The action is accepted and counted as handled, but nothing is stored and no
                // result is sent.
                result = true;
            } else if (action.equals(ACTION_ADD_REFRESH_BUTTON)) {
                // Stored before the button is added, so the static addRefreshButton can rebuild
                // the same action later.
                mRefreshCallbackCtx = callbackContext;
                addRefreshButton(callbackContext);
                result = sendNoResult(callbackContext);
            } else if (action.equals(ACTION_REMOVE_REFRESH_BUTTON)) {
                mRefreshCallbackCtx = null;
                removeRefreshButton();
                callbackContext.success();
                result = true;
            } else if (action.equals(ACTION_BACK_BUTTON_CLICKED)) {
                backButtonClicked();
                callbackContext.success();
                result = true;
            } else if (action.equals(ACTION_SHARE)) {
                // share sends its own success or error, so no result is sent from this branch.
                share(callbackContext, args.getJSONObject(0));
                result = true;
            } else if (action.equals(ACTION_ADD_BACK_BUTTON)) {
                // No callback result is sent for this action.
                Injector.getInstance().inject(IPageEnvironment.class).addBackButton();
                result = true;
            } else if (action.equals(ACTION_REMOVE_ALL_BUTTONS)) {
                mRefreshCallbackCtx = null;
                removeRefreshButton();
                Injector.getInstance().inject(IPageEnvironment.class).removeBackButton();
                callbackContext.success();
                result = true;
            }
        } catch (Exception e) {
            Log.e("Conduit", "Exception on " + action + ": " + e.toString());
            Log.e("Conduit", Log.getStackTraceString(e));
            callbackContext.error("Exception");
            result = true;
        }
        return result;
    }

    private void share(CallbackContext callbackContext, JSONObject shareInfo) {
        Intent intent = parseShareData(shareInfo);
        // A null intent means the share data could not be turned into an intent, and the caller
        // gets an error instead.
        if (intent != null) {
            cordova.getActivity().startActivity(intent);
            callbackContext.success();
        } else {
            callbackContext.error("Invalid share data");
        }
    }

    private void backButtonClicked() {
        // The activity's back handling is posted to the UI thread, so execute sends success to
        // JavaScript before that handling has necessarily run.
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((ConduitFragAct) cordova.getActivity()).backButtonClicked();

            }
        });


    }

    /**
     * Clears the fragment's refresh flag and then empties every page action, not only the refresh
     * one.
     */
    private void removeRefreshButton() {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((ConduitFragAct) cordova.getActivity()).getWebViewFrag().setHasRefreshButton(false);
                Injector.getInstance().inject(IPageEnvironment.class).emptyActions();
            }
        });
    }

    /**
     * Rebuilds the refresh action from the stored callback, and does nothing when no refresh
     * callback is registered. Unlike the private overload, it neither posts to the UI thread nor
     * sets the fragment's refresh flag, so it runs on the caller's thread.
     */
    public static void addRefreshButton() {
        if (mRefreshCallbackCtx != null) {
            Injector.getInstance().inject(IPageEnvironment.class).addAction(
                    new IPageEnvironment.Action.Builder().
                            setActionIcon(R.drawable.ic_action_refresh)
                            .setActionTitle("HtmlTextPaginationRefreshButton", null)
                            .setActionPriority(1).setActionId(IPageEnvironment.Action.ACTION_REFRESH).setActionResponder(
                            new IPageEnvironment.Action.ActionResponder() {
                                @Override
                                public void onActionPressed(IPageEnvironment.Action action) {
                                    // An OK result with keepCallback fires the JavaScript refresh
                                    // handler on each press without unregistering the callback.
                                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
                                    pluginResult.setKeepCallback(true);
                                    // The static field is read when the button is pressed, not
                                    // when the action is built, so the most recently stored
                                    // callback receives the press.
                                    mRefreshCallbackCtx.sendPluginResult(pluginResult);
                                }
                            }
                    ).build()
            );
        }
    }

    /**
     * Marks the fragment as having a refresh button and adds the refresh action. Presses go to the
     * callback captured in this call.
     */
    private void addRefreshButton(final CallbackContext callbackContext) {
        cordova.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ((ConduitFragAct) cordova.getActivity()).getWebViewFrag().setHasRefreshButton(true);
                Injector.getInstance().inject(IPageEnvironment.class).addAction(
                        new IPageEnvironment.Action.Builder().
                                setActionIcon(R.drawable.ic_action_refresh)
                                .setActionTitle("HtmlTextPaginationRefreshButton", null)
                                .setActionPriority(1).setActionId(IPageEnvironment.Action.ACTION_REFRESH).setActionResponder(
                                new IPageEnvironment.Action.ActionResponder() {
                                    @Override
                                    public void onActionPressed(IPageEnvironment.Action action) {
                                        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
                                        pluginResult.setKeepCallback(true);
                                        callbackContext.sendPluginResult(pluginResult);
                                    }
                                }
                        ).build()
                );
            }
        });
    }

    /**
     * Reads the data object and the request token. A missing key throws JSONException, which
     * execute reports as an error before any no-result is sent.
     */
    private void getPageResult(JSONObject jsonObject, CallbackContext callbackContext) throws JSONException {
        final JSONObject pageDatajson = jsonObject.getJSONObject(KEY_DATA);
        final int requestedPageToken = jsonObject.getInt(KEY_REQUEST_TOKEN);
    }

    /**
     * Always returns true, so callers can assign its result straight to execute's return value.
     */
    private boolean sendNoResult(CallbackContext callbackContext) {
        PluginResult pr = new PluginResult(PluginResult.Status.NO_RESULT);
        pr.setKeepCallback(true);

        callbackContext.sendPluginResult(pr);
        return true;
    }

    /**
     * The request token is required in every case. The data object is read only when resultType
     * equals RESULT_TYPE_SUCCESS (1). A missing required key throws, and execute reports that as
     * an error.
     */
    private void getItemsResult(JSONObject jsonObject, CallbackContext callbackContext) throws JSONException {
        final int resultType = jsonObject.getInt(KEY_RESULT_TYPE);
        if (resultType == RESULT_TYPE_SUCCESS) {
            final JSONObject jsonPageData = jsonObject.getJSONObject(KEY_DATA);
        }

        final int requestedTabToken = jsonObject.getInt(KEY_REQUEST_TOKEN);
    }

    private void createApp(CallbackContext callbackContext) throws JSONException {
        mCreateAppCallbackCtx = callbackContext;
        // This registration is what routes later PagesManager requests into selectPage,
        // requestPageInitialData and the other ContentGetter methods below.
        PagesManager.getInstance().setContentGetter(this);
        AppEngine.getInstance().setWebViewFinishedLoading(true);
        // The start page is opened only when AppEngine asks for it. The flag is then cleared so
        // that a later createApp does not open it again.
        if (AppEngine.getInstance().getShouldLoadWebView()) {
            final ConduitFragAct fragAct = (ConduitFragAct) cordova.getActivity();
            fragAct.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fragAct.onPageClicked(-1); //Tell conduit to open the default start page
                }
            });
            // Cleared on the calling thread right after the runnable is posted, not after it has
            // run.
            AppEngine.getInstance().setShouldLoadWebView(false);
        }
    }

    /**
     * From JAVA to JS
     */

    @Override
    public void selectPage(String pageId, int tabIndex, int requestToken) {
        // Example: page "p1", tab 2 and token 5 give
        // {"actionType":0,"requestId":5,"pageId":"p1","tabIndex":2}.
        JSONObject jsonObject = createMessage(PAGE_ACTIONS_SELECT_PAGE, requestToken, pageId, tabIndex);
        PluginResult result = new PluginResult(PluginResult.Status.OK, jsonObject);
        result.setKeepCallback(true);
        // Sent through the createApp callback, so this needs createApp to have run.
        mCreateAppCallbackCtx.sendPluginResult(result);
    }

    @Override
    public void requestPageInitialData(String pageId, int tabIndex, int requestToken) {
        JSONObject jsonObject = createMessage(PAGE_ACTIONS_REQUEST_PAGE_DATA, requestToken, pageId, tabIndex);
        PluginResult result = new PluginResult(PluginResult.Status.OK, jsonObject);
        result.setKeepCallback(true);
        mCreateAppCallbackCtx.sendPluginResult(result);
    }

    @Override
    public void refreshPageTab(int requestToken, CallbackContext pageCallBackContext) {
        // Only the type and token are set; token 7 gives {"actionType":11,"requestId":7}.
        JSONObject jsonObject = createMessage(PAGE_ACTIONS_REFRESH_PAGE, requestToken);

        PluginResult result = new PluginResult(PluginResult.Status.OK, jsonObject);
        result.setKeepCallback(true);
        // When no page callback is given, the message is not sent anywhere.
        if (pageCallBackContext != null) {
            pageCallBackContext.sendPluginResult(result);
        }
    }

    @Override
    public void getNextItems(int requestToken, CallbackContext pageCallBackContext) {
        JSONObject jsonObject = createMessage(PAGE_ACTIONS_GET_NEXT_ITEMS, requestToken);
        PluginResult result = new PluginResult(PluginResult.Status.OK, jsonObject);
        result.setKeepCallback(true);
        pageCallBackContext.sendPluginResult(result);
    }


    @Override
    public void openNewPage(int requestToken, CallbackContext pageCallBackContext, String link) {
        JSONObject newPageJsonData = new JSONObject();
        try {
            // putOpt adds nothing for a null value, so a null link leaves newPageData as an empty
            // object.
            newPageJsonData.putOpt(KEY_LINK, link);
        } catch (JSONException e) {

        }
        // createMessage ignores the null pageId and the -1 tabIndex for this action type; the link
        // travels inside "newPageData".
        JSONObject jsonObject = createMessage(PAGE_ACTIONS_OPEN_NEW_PAGE, requestToken, null, -1, "newPageData", newPageJsonData);
        PluginResult result = new PluginResult(PluginResult.Status.OK, jsonObject);
        result.setKeepCallback(true);
        pageCallBackContext.sendPluginResult(result);
    }

    @Override
    public void getPageSubData(int requestToken, CallbackContext pageCallBackContext, String postId) {
        JSONObject subListJsonData = new JSONObject();
        try {
            // A null postId likewise leaves subListData empty.
            subListJsonData.putOpt("postId", postId);
        } catch (JSONException e) {

        }
        JSONObject jsonObject = createMessage(PAGE_ACTIONS_GET_SUB_DATA, requestToken, null, -1, "subListData", subListJsonData);

        PluginResult result = new PluginResult(PluginResult.Status.OK, jsonObject);
        result.setKeepCallback(true);
        pageCallBackContext.sendPluginResult(result);
    }

    @Override
    public void genericRequest(int requestToken, CallbackContext pageCallBackContext, JSONObject jsonobj, int requestId) {

        // The caller's requestId becomes the action type, while requestToken goes under the
        // "requestId" key. For example, requestId 20 and token 3 give
        // {"actionType":20,"requestId":3,"data":{...}}.
        JSONObject jsonObject = createMessage(requestId, requestToken, null, -1, "data", jsonobj);
        PluginResult result = new PluginResult(PluginResult.Status.OK, jsonObject);
        result.setKeepCallback(true);
        pageCallBackContext.sendPluginResult(result);
    }

    /**
     * Builds the outgoing message in a fixed key order: type, token, then the page fields for the
     * two page types, then the optional extra. An exception is logged, and whatever was built so
     * far is returned.
     */
    private JSONObject createMessage(int actionType, int requestToken, String pageId, int tabIndex, String extraKey, JSONObject extraValue) {

        JSONObject message = new JSONObject();

        try {
            message.putOpt(KEY_ACTION_TYPE, actionType);
            message.putOpt(KEY_REQUEST_TOKEN, requestToken);
            if (actionType == PAGE_ACTIONS_SELECT_PAGE || actionType == PAGE_ACTIONS_REQUEST_PAGE_DATA) {
                message.putOpt(KEY_PAGE_ID, pageId);
                message.putOpt(KEY_TAB_INDEX, tabIndex);
            }
            // With a null extraKey no extra field is added; putOpt also skips a null extraValue.
            if (extraKey != null) {
                message.putOpt(extraKey, extraValue);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return message;

    }

    /**
     * Shorthand for messages that carry only a type and a token.
     */
    private JSONObject createMessage(int actionType, int requestToken) {
        return createMessage(actionType, requestToken, null, -1);
    }

    /**
     * Shorthand for messages without an extra field.
     */
    private JSONObject createMessage(int actionType, int requestToken, String pageId, int tabIndex) {
        return createMessage(actionType, requestToken, pageId, tabIndex, null, null);
    }

    /**
     * Converts the share JSON into a SocialInfo and lets Utils build the share intent, passing
     * null as the third argument.
     */
    private Intent parseShareData(JSONObject jsonObject) {
        SocialInfo shareData = SocialInfo.build(jsonObject);
        return Utils.Social.parseShareData(cordova.getActivity(), shareData, null);
    }

    @Override
    public void reportUsage(String pageId, String label) {
        // Built by hand rather than with createMessage, so it carries action type 2, the page id
        // and a usage event type, but no request token.
        JSONObject message = new JSONObject();
        try {
            message.putOpt(KEY_ACTION_TYPE, PAGE_ACTIONS_SEND_USAGE);
            message.putOpt(KEY_PAGE_ID, pageId);
            message.putOpt("usageEventType", 1);//TODO place real value
        } catch (Exception e) {
            e.printStackTrace();
        }
        PluginResult result = new PluginResult(PluginResult.Status.OK, message);
        result.setKeepCallback(true);
        mCreateAppCallbackCtx.sendPluginResult(result);
    }

}
