/*
 * Keeps one shared Facebook session helper for the app. init must be called first, because the
 * stored Activity is what opens the session and asks for permissions. checkUserLoginStatus returns
 * the cached profile at once when a session is already open. Otherwise it opens a session whose
 * statusCallback saves the access token, fetches the current user, caches id, name and link as
 * JSON, and passes that JSON to the callback stored by the last checkUserLoginStatus call.
 * Facebook actions are never posted: isPostEnable is always false and addFacebookAction only
 * notifies the entry's listener.
 */
package com.zalnovio.app.pages.facebook;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.zalnovio.app.Utils;
import com.zalnovio.app.core.PreferencesWrapper;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookManager {
    public static final String TAG = "FacebookManager";
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static FacebookManager mInstance;
    /**
     * Filled only by statusCallback after a successful profile request; while it is null,
     * checkUserLoginStatus opens a session again instead of answering from the cache.
     */
    private JSONObject mFbUserInfo;
    private String mUserId;
    /**
     * Static, so it is shared by every caller; it stays null until init runs, and opening a
     * session needs it.
     */
    private static Activity context;
    private ArrayList<RequestEntry> mRequestActions;
    private userInfoCallback mUserInfoCallback;

    private static final int MAX_LINE_NUMBER = 5;
    private static final int MIN_LINE_NUMBER = 3;

    private static final String[] FACEBOOK_PERMISSIONS = {"publish_actions"};
    /**
     * List form of FACEBOOK_PERMISSIONS, checked against the session's granted permissions in
     * checkPermissions.
     */
    private static final List<String> PERMISSIONS = Arrays.asList(FACEBOOK_PERMISSIONS);

    private FacebookManager() {
        mRequestActions = new ArrayList<RequestEntry>();
    }

    public static void init(Activity _context) {
        context = _context;
    }

    public static FacebookManager getInstance() {
        if (mInstance == null)
            mInstance = new FacebookManager();
        return mInstance;
    }

    /**
     * Hard-wired to false.
     */
    public boolean isPostEnable() {
        return false;
    }

    public void addFacebookAction(RequestEntry requestEntry) {
        // Facebook actions are not posted; the listener is notified right away
        if (requestEntry != null && requestEntry.getListener() != null) {
            // No request is made, so the listener always receives a null Response.
            requestEntry.getListener().onCompleteFacebookAction(null, requestEntry);
        }
    }

    public void checkUserLoginStatus(userInfoCallback callback) {
        // Stored before branching because the session path answers later from statusCallback,
        // which reads this field; on the cached path the callback runs synchronously.
        mUserInfoCallback = callback;
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened() && mFbUserInfo != null) {
            callback.success(mFbUserInfo);
        }else{
        	// The app id comes from stored preferences and is null when none was saved.
        	String amsFacebookAppId = PreferencesWrapper.getStringValue("facebook_app_id", null);
            Settings.setApplicationId(amsFacebookAppId);
            Session.openActiveSession(context, true, Arrays.asList("public_profile"), statusCallback);
        }
    }

    /**
     * Returns true only when every permission in PERMISSIONS is already granted; otherwise it
     * starts a publish-permission request and returns false at once, without waiting for the
     * user's answer. It needs an active session, since getPermissions is called on it directly.
     */
    private boolean checkPermissions() {
        boolean result = false;
        Session s = Session.getActiveSession();
        List<String> permissions = s.getPermissions();
        if (!isSubsetOf(PERMISSIONS, permissions)) {
            result = false;
            Session.NewPermissionsRequest newPermissionsRequest = new Session
                    .NewPermissionsRequest(context, PERMISSIONS);
            s.requestNewPublishPermissions(newPermissionsRequest);
        } else {
            result = true;
        }
        return result;
    }

    /**
     * An empty subset gives true; for example ["publish_actions"] against ["public_profile"] gives
     * false at the first element.
     */
    private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }

    private Session.StatusCallback statusCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            // A session that is not opened never invokes mUserInfoCallback; only a non-null
            // exception is logged.
            if(session != null && state.isOpened() == true){
            	PreferencesWrapper.saveString("access_token", Session.getActiveSession().getAccessToken(), true);
                Request request = Request.newMeRequest(session,new Request.GraphUserCallback() {
                    @Override
                    public void onCompleted(GraphUser user, Response response) {
                        // A null user, for example when the request fails, leaves the cache
                        // unchanged and does not call the callback.
                        if (user != null) {
                            PreferencesWrapper.saveString("facebook_user_id", user.getId(), true);
                            try {
                                mFbUserInfo = new JSONObject();
                                mFbUserInfo.put("userId", user.getId());
                                mFbUserInfo.put("userName", user.getName());
                                mFbUserInfo.put("userProfileUrl", user.getLink());
                                // Runs on the request's completion callback, not inside
                                // checkUserLoginStatus.
                                mUserInfoCallback.success(mFbUserInfo);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                Request.executeBatchAsync(request);
            } else {
                if(exception != null) {
                    Utils.Log.e(TAG, "Exception in request: ", exception);
                }
            }
        }
    };

    /**
     * Describes one action on a Facebook object. The type codes index POST_ACTIONS_TEXT, so
     * TYPE_COMMENT (1) maps to "comment".
     */
    public static class RequestEntry {
        public static final int TYPE_LIKE = 0;
        public static final int TYPE_COMMENT = 1;
        public static final int TYPE_UNLIKE = 2;
        public static String[] POST_ACTIONS_TEXT = new String[]{"like", "comment", "unlike"};

        private final String mObjectId;
        private final int mRequestType;
        /**
         * Not set by the constructor; setComment fills it after construction.
         */
        private String mComment;
        private IFacebookActionListener mListener;

        public RequestEntry(String objectId, int requestType, IFacebookActionListener listener) {
            this.mObjectId = objectId;
            this.mRequestType = requestType;
            this.mListener = listener;
        }

        public String getObjectId() {
            return this.mObjectId;
        }

        public IFacebookActionListener getListener() {
            return this.mListener;
        }

        public int getRequestType() {
            return this.mRequestType;
        }

        public String getComment() {
            return this.mComment;
        }

        public void setComment(String comment) {
            this.mComment = comment;
        }
    }

    public interface userInfoCallback {
        public void success(JSONObject result);
    }

    public interface IFacebookActionListener {
        void onCompleteFacebookAction(Response response, RequestEntry requestEntry);
    }

    /**
     * Any exception thrown while building or showing the toast is swallowed.
     */
    public void showResultToast(FragmentActivity activity, String toastMessage) {
        try {
            Toast.makeText(activity, toastMessage, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }

    }
}
