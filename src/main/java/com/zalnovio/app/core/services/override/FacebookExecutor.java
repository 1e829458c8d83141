/*
 * Fetches Facebook Graph API data for three service names and reshapes it into the app's result
 * JSON: either a page header with its post feed, the comments on one post, or the like total for
 * one post. For the feed, executeService starts two asynchronous requests, page info and posts.
 * Both write into the shared resultJson, which sits inside finalJson under "result". dataFinished
 * and headerFinished use two flags so that the request that finishes second calls success.
 * Comments and likes each make one request, and getCacheKey rebuilds the matching request URL for
 * caching.
 */
package com.zalnovio.app.core.services.override;

import android.content.Context;
import android.net.Uri;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.zalnovio.app.ParseUtils;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.PreferencesWrapper;
import com.zalnovio.app.core.services.CallBack;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookExecutor extends ServiceExecutor{

	/**
	 * Graph API base that every request URL and picture URL is built on.
	 */
	private static final String FACEBOOK_GRAPH_PREFIX = "https://graph.facebook.com/v2.2/";
	/**
	 * Pattern passed to Utils.DateTime.dateToLong to turn created_time strings into long
	 * timestamps.
	 */
	private final static String DATE_FORMAT =  "yyyy-MM-dd'T'HH:mm:ssZ";
	
	private Context context;
	private JSONObject finalJson;
	private JSONObject resultJson;
	/**
	 * Read at construction so getCacheKey has a token even before executeService runs;
	 * executeService reads the preferences again.
	 */
	private String accessToken = PreferencesWrapper.getStringValue("access_token", null);
	private String userId = PreferencesWrapper.getStringValue("facebook_user_id", null);
	private String mServiceName;
	/**
	 * Set by the feed request only if it finishes before the header request; see dataFinished and
	 * headerFinished.
	 */
	private boolean dataFlag;
	private boolean headerFlag;
	private CallBack<JSONObject> resultCallback;
	private String mPostSource;
	private String mPostId;
	private String facebookProfileName;
	/**
	 * Page size sent as the limit parameter; it defaults to 25 when getParams has no "take".
	 */
	private int mTake;
	
	public FacebookExecutor(Context _context, String serviceName,
	        JSONObject getParams, Map<String, Object> postParams,
	        String overrideUrl, Map<String, String> headers, Integer timeout) {
		super(_context, serviceName, getParams, postParams, overrideUrl, headers, timeout);
		
		facebookProfileName = ParseUtils.getStringValueNotNull(getParams, "pageName");
		mPostId = ParseUtils.getStringValueNotNull(getParams, "postId");
		mTake = getParams.optInt("take", 25);
		mServiceName = serviceName;
		context = _context;
		
		finalJson = new JSONObject();
		resultJson = new JSONObject();
		
		try {
			String extraInfoString = ParseUtils.getStringValueNotNull(getParams,"extraInfo");
			if (!Utils.Strings.isBlankString(extraInfoString)) {
				// extraInfo is itself a JSON string, and its "type" chooses posts or feed in
				// getPostsData and forms part of the feed cache key.
				mPostSource = ParseUtils.getStringValueNotNull(new JSONObject(ParseUtils.getStringValueNotNull(getParams,"extraInfo")),"type");
			}
			// resultJson is stored by reference, so fields the callbacks later write to resultJson
			// appear under finalJson's "result".
			finalJson.putOpt("result", resultJson);
						
		} catch (JSONException e) {
			e.printStackTrace();
		}
		dataFlag = false;
		headerFlag = false;
		
	}
	
	/**
	 * Builds the Graph picture endpoint for any object id, e.g. id 123 gives the prefix followed
	 * by 123/picture?access_token= and the token.
	 */
	private static String getPictureUrl(String objectId,String accessToken) {
		return FACEBOOK_GRAPH_PREFIX + objectId + "/picture?access_token="+ accessToken;
		}

	/**
	 * Dispatches on the service name; a name other than the three handled ones returns without
	 * calling resultCb.
	 */
	@Override
	public void executeService(CallBack<JSONObject> resultCb) {
		// Re-read on each call so a token stored after construction is used for the request.
		accessToken = PreferencesWrapper.getStringValue("access_token", null);
		userId = PreferencesWrapper.getStringValue("facebook_user_id", null);
		
		//executing appropriate service
		if (mServiceName.equals("CMS_FACEBOOK_DATA_GET"))
		{
			// Both feed callbacks report through this field, so it is set before either request
			// starts.
			resultCallback = resultCb;
			// The two requests run concurrently and may complete in either order.
			getUserInfo();
			getPostsData();
		}
		else if (mServiceName.equals("CMS_FACEBOOK_COMMENTS_GET"))
		{
			getComments(resultCb);
		}
		else if (mServiceName.equals("CMS_FACEBOOK_LIKES_GET")) 
		{
			getLikes(resultCb);
		}
	}

	private void getPostsData() {
		
		String url = mOverrideUrl;
		// Only a blank override URL builds the Graph URL; otherwise the override is requested
		// unchanged. The else pairs with the inner if: an extraInfo type of "posts" asks for
		// /posts, and anything else, including no extraInfo, asks for /feed, e.g. page foo with
		// take 25 gives foo/feed?access_token=...&limit=25.
		if(Utils.Strings.isBlankString(url))
			if("posts".equals(mPostSource))
				url = FACEBOOK_GRAPH_PREFIX+facebookProfileName+"/posts?access_token="+accessToken+"&limit="+mTake;
			else
				url = FACEBOOK_GRAPH_PREFIX+facebookProfileName+"/feed?access_token="+accessToken+"&limit="+mTake;
			
		AQuery aq = new AQuery(context);		
		
		aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				if(json!=null){
					try {
						JSONArray data = new JSONArray();
						
						JSONArray jsonArray = json.optJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject post = jsonArray.getJSONObject(i);
							JSONObject resultPost = new JSONObject();
							
							resultPost.putOpt("icon", ParseUtils.getStringValueNotNull(post,"icon"));
							// Every post is marked likeable and commentable whatever the response
							// contains.
							resultPost.putOpt("likeable", true);
							resultPost.putOpt("commentable", true);
							resultPost.putOpt("time", Utils.DateTime.dateToLong(DATE_FORMAT, ParseUtils.getStringValueNotNull(post,"created_time")));
							resultPost.putOpt("videoUrl", ParseUtils.getStringValueNotNull(post,"source"));
							resultPost.putOpt("link", ParseUtils.getStringValueNotNull(post,"link"));
							resultPost.putOpt("name", ParseUtils.getStringValueNotNull(post,"name"));
							
							JSONObject likes = post.optJSONObject("likes");
							if(likes!=null)
							{
								// A count field is used directly; otherwise the count is the
								// number of like entries in this page of the response.
								if (likes.has("count")) 
									resultPost.putOpt("likesCount", likes.optInt("count"));
								else
								{
									//get if user already liked.
									JSONArray likesArray = likes.optJSONArray("data");
									if (likesArray != null)
									{
										if (likesArray.length() > 0)
										{
											JSONObject firstLike = likesArray.getJSONObject(0);
											// Only the first like entry is compared with the
											// stored user id, so wasLiked is set only when that
											// entry matches; otherwise the key is absent.
											if (ParseUtils.getStringValueNotNull(firstLike,"id").equals(userId))
												resultPost.putOpt("wasLiked", true);
										}
										resultPost.putOpt("likesCount", likesArray.length());
									}
									else 
										resultPost.putOpt("likesCount", 0);
									
									// likesPlusSign is true when likes paging has a next link,
									// meaning more likes exist beyond those counted.
									JSONObject paging = likes.optJSONObject("paging");
									if (paging != null)
										if (paging.has("next"))
											resultPost.putOpt("likesPlusSign", true);
										else
											resultPost.putOpt("likesPlusSign", false);
									else
										resultPost.putOpt("likesPlusSign", false);
								
								}
							}
							JSONObject comments = post.optJSONObject("comments");
							if(comments!=null)
							{
								JSONArray commentsArray = comments.optJSONArray("data");
								// commentCount counts only the comments embedded in this response
								// page; commentsPlusSign marks that more follow.
								resultPost.putOpt("commentCount",commentsArray.length());
								JSONObject paging = comments.optJSONObject("paging");
								if (paging != null && paging.has("next"))
									resultPost.putOpt("commentsPlusSign", true);
								else
									resultPost.putOpt("commentsPlusSign", false);
							}
							
							String type = ParseUtils.getStringValueNotNull(post,"type");
							resultPost.putOpt("type", type);
							
							// Photos get a picture endpoint URL built from object_id. Links and
							// videos take their image from the "url" query parameter of their
							// picture URL, and only when that parameter is non-blank.
							if(type.equals("photo")){
								String picture = getPictureUrl(ParseUtils.getStringValueNotNull(post,"object_id"),accessToken);
								resultPost.putOpt("largeImage", picture);
							}
							else if(type.equals("link") || type.equals("video")){
								Uri largeImageUri = Uri.parse(ParseUtils.getStringValueNotNull(post,"picture"));
								String pictureUrl = largeImageUri.getQueryParameter("url");
								if (!Utils.Strings.isBlankString(pictureUrl))
										resultPost.putOpt("largeImage", pictureUrl);
							}
							else{
								// putOpt with a null value stores nothing, so largeImage is absent
								// for other types; the same holds for selected and shareInfo below
								// and for error in the callbacks.
								resultPost.putOpt("largeImage", null);
							}

							JSONObject socialInfo = new JSONObject();
							// Read with a null default so an absent message stays null. For types
							// other than video, photo and link that carry status_type, the story
							// text is used instead.
							String message = ParseUtils.getStringValueNotNull(post,"message",null);
							if(message==null&&post.has("status_type")&&!type.equalsIgnoreCase("video")&&!type.equalsIgnoreCase("photo")&&!type.equalsIgnoreCase("link"))
								message= ParseUtils.getStringValueNotNull(post,"story");
							socialInfo.putOpt("shortDesc", message);
							// Prefixes the post id, e.g. post id 1_2 gives "Facebook:1_2".
							socialInfo.putOpt("socialId", "Facebook:"+ParseUtils.getStringValueNotNull(post,"id"));
							socialInfo.putOpt("imageUrl", ParseUtils.getStringValueNotNull(post,"picture"));
							socialInfo.putOpt("url", ParseUtils.getStringValueNotNull(post,"link"));
							resultPost.putOpt("socialInfo",socialInfo);
							resultPost.putOpt("message",message);
							resultPost.putOpt("image", ParseUtils.getStringValueNotNull(post,"picture"));
							resultPost.putOpt("id", ParseUtils.getStringValueNotNull(post,"id"));
							resultPost.putOpt("selected",null);
							resultPost.putOpt("items",new JSONArray());
							resultPost.putOpt("shareInfo", null);

							// A post without from gets no fromName, fromPicture or from keys.
							JSONObject fromOrigin = post.optJSONObject("from");
							if(fromOrigin!=null)
							{
								resultPost.putOpt("fromName", ParseUtils.getStringValueNotNull(fromOrigin,"name"));
								resultPost.putOpt("fromPicture", getPictureUrl(ParseUtils.getStringValueNotNull(fromOrigin,"id"), accessToken));
								JSONObject from = new JSONObject();
								from.putOpt("id", ParseUtils.getStringValueNotNull(fromOrigin,"id"));
								from.putOpt("category", ParseUtils.getStringValueNotNull(fromOrigin,"category"));
								from.putOpt("name", ParseUtils.getStringValueNotNull(fromOrigin,"name"));
								resultPost.putOpt("from", from);
							}
						
							// A post is left out when its message is still null and its type is
							// not video, photo or link.
							if(message!=null || type.equalsIgnoreCase("video") || type.equalsIgnoreCase("photo") || type.equalsIgnoreCase("link"))
								data.put(resultPost);
						} 
						
						JSONObject pagingObject =  json.optJSONObject("paging");
						// The response paging is passed through unchanged; a missing paging object
						// stores nothing.
						resultJson.putOpt("paging", pagingObject);
						
						resultJson.putOpt("data", data);
						
						// Reports feed completion; success is called here only if the header
						// request has already finished.
						dataFinished();
					} catch (JSONException e) {
						e.printStackTrace();
						Utils.Log.v(getClass().getName(), "JSON Error in execute service CMS_FACEBOOK_DATA_GET ");
						// Any JSONException while reshaping posts fails the whole request rather
						// than returning partial data.
						resultCallback.fail("Error when trying to retrieve feed data");
					}
					
				}else{
					Utils.Log.v(getClass().getName(), "Error when trying to retrieve feed data");
					resultCallback.fail("Error when trying to retrieve feed data");
				}
			}	
		});
	}

	private void getUserInfo() {
		
		// Requests the page object itself by name, which supplies id, category, likes and name.
		String url = FACEBOOK_GRAPH_PREFIX+facebookProfileName+"?access_token="+accessToken;
		
		AQuery aq = new AQuery(context);		
		
		aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				if(json!=null){
					try {
						// For the feed, the success envelope fields are written here by the header
						// callback.
						finalJson.putOpt("error", null);
						finalJson.putOpt("maxAge", 900);
						finalJson.putOpt("success", true);
						
						String facebookPageId = ParseUtils.getStringValueNotNull(json, "id");	
						resultJson.putOpt("id", facebookPageId);
						resultJson.putOpt("category", ParseUtils.getStringValueNotNull(json, "category"));
						// likes defaults to 0 when absent.
						resultJson.putOpt("likes", json.optInt("likes", 0));
						resultJson.putOpt("name", ParseUtils.getStringValueNotNull(json, "name"));
						// The page picture is built from the returned id, not from the page name.
						String picture = getPictureUrl(
								facebookPageId,
								accessToken);
						resultJson.putOpt("picture", picture);
						
						headerFinished();
					} catch (JSONException e) {
						e.printStackTrace();
						Utils.Log.v(getClass().getName(), "JSON Error in execute service CMS_FACEBOOK_USER_GET ");
					}
					
				}else{
					Utils.Log.v(getClass().getName(), "Error when trying to retrieve user data");
					resultCallback.fail("Error when trying to retrieve user data");
				}					
			}
		});
	}
	
	/**
	 * Synchronized together with headerFinished so that checking one flag and setting the other is
	 * atomic. The first request to finish only sets its flag, and the second sees that flag and
	 * calls success.
	 */
	private synchronized void dataFinished()
	{
		if (headerFlag)
			resultCallback.success(finalJson);
		else
			dataFlag = true;
	}
	private synchronized void headerFinished()
	{
		if (dataFlag)
			resultCallback.success(finalJson);
		else
			headerFlag = true;	
	}
	
	private void getComments(CallBack<JSONObject> resultCb) {
		resultCallback = resultCb;
		
		String s;		
		// Uses the same override rule as the feed. summary=true asks for a summary object, from
		// which total_count is read below.
		if (Utils.Strings.isBlankString(mOverrideUrl))
			s = FACEBOOK_GRAPH_PREFIX + mPostId + "/comments?access_token=" + accessToken + "&limit=" + mTake +"&summary=true";
		else
			s = mOverrideUrl;
		AQuery aq = new AQuery(context);		
		
		aq.ajax(s, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				
				if (json != null){
					try {
						JSONArray data = new JSONArray();	
						JSONArray jsonArray = json.optJSONArray("data");
						for(int i=0;i<jsonArray.length();i++)
						{
							JSONObject comment = jsonArray.getJSONObject(i);
							JSONObject resultcomment = new JSONObject();
							
							// getJSONObject throws when a comment has no from object, which fails
							// the whole request.
							JSONObject from = comment.getJSONObject("from");
							resultcomment.putOpt("fromName", ParseUtils.getStringValueNotNull(from, "name"));
							String fromId = ParseUtils.getStringValueNotNull(from, "id");
							String picture = getPictureUrl(
									fromId,
									accessToken); 
							resultcomment.putOpt("profilePicture",picture);
							resultcomment.putOpt("message", ParseUtils.getStringValueNotNull(comment, "message"));
							resultcomment.putOpt("objectId", ParseUtils.getStringValueNotNull(comment, "id"));
							// Converts created_time with the same DATE_FORMAT as posts.
							resultcomment.putOpt("time", Utils.DateTime.dateToLong(DATE_FORMAT, ParseUtils.getStringValueNotNull(comment, "created_time")));
							
							data.put(resultcomment);
						}
							
						JSONObject pagingObject =  json.optJSONObject("paging");
						resultJson.putOpt("paging", pagingObject);
						
						resultJson.putOpt("data", data);
						
						JSONObject summaryObject =  json.optJSONObject("summary");
						// total_comments_count comes from the summary total, not from the number
						// of comments in data.
						resultJson.putOpt("total_comments_count", summaryObject.optInt("total_count"));
						
						finalJson.putOpt("error", null);
						finalJson.putOpt("maxAge", 900);
						finalJson.putOpt("success", true);
						
						resultCallback.success(finalJson);
					} catch (JSONException e) {
						e.printStackTrace();
						resultCallback.fail("Error when trying to retrieve comments data");
					}
					
				} else {
					Utils.Log.v(getClass().getName(), "Error when trying to retrieve comments data");
					resultCallback.fail("Error when trying to retrieve comments data");
				}					
			}
		});
	}
	
	private void getLikes(CallBack<JSONObject> resultCb) {
		resultCallback = resultCb;
		// Ignores the override URL and sends no limit; only the summary total_count is read, so no
		// individual likes are returned.
		String url = FACEBOOK_GRAPH_PREFIX + mPostId +"/likes?access_token="+accessToken+"&summary=true";
	
		AQuery aq = new AQuery(context);		
		
		aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				if (json != null) {
					try {
						JSONObject summaryObject = json.optJSONObject("summary");
						// The result holds only total_likes_count, next to the success envelope.
						resultJson.putOpt("total_likes_count", summaryObject.optInt("total_count"));

						finalJson.putOpt("error", null);
						finalJson.putOpt("maxAge", 900);
						finalJson.putOpt("success", true);
						
						resultCallback.success(finalJson);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				else {
					Utils.Log.v(getClass().getName(), "Error when trying to retrieve comments data");
					resultCallback.fail("Error when trying to retrieve comments data");
				}
			}
		});

	}

	@Override
	public String getCacheKey() {
		String result = "";
		// Mirrors the request URLs, so a different page, post id, source, page size or token gives
		// a different key. For example, the feed key uses mPostSource as its path, so posts and
		// feed get separate keys. A service name that matches none of the three gives "".
		if (mServiceName.equals("CMS_FACEBOOK_DATA_GET"))
		    result = FACEBOOK_GRAPH_PREFIX+facebookProfileName+"/"+mPostSource+"?access_token="+accessToken+"&limit="+mTake;
		else if (mServiceName.equals("CMS_FACEBOOK_COMMENTS_GET")) 
			result = FACEBOOK_GRAPH_PREFIX + mPostId + "/comments?access_token=" + accessToken + "&limit=" + mTake;
		else if (mServiceName.equals("CMS_FACEBOOK_LIKES_GET")) 
			result = FACEBOOK_GRAPH_PREFIX + mPostId +"/likes?access_token="+accessToken+"&limit="+mTake;
		// A non-blank override URL replaces the key only for feed and comments, the two requests
		// that use it.
		if (!Utils.Strings.isBlankString(mOverrideUrl) && (mServiceName.equals("CMS_FACEBOOK_DATA_GET") || mServiceName.equals("CMS_FACEBOOK_COMMENTS_GET")))
			result = mOverrideUrl;
		return result;
	}

}
