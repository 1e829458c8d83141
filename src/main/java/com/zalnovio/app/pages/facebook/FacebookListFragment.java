/*
 * Renders a Facebook feed as a list: one header row with the page picture, title, category and
 * like count, and item rows showing author, message, optional picture, counts, age and like or
 * comment buttons. processNewRowType builds a view holder once per new row view and bindRow fills
 * it for each item. Like, unlike and comment clicks queue a request with FacebookManager and log
 * an analytics record; onCompleteFacebookAction later receives the response, updates the matching
 * feed item, logs the outcome and refreshes the list. Scaled picture heights are cached per post
 * and dropped on configuration changes.
 */
package com.zalnovio.app.pages.facebook;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.zalnovio.app.Analytics.AnalyticsBuilderObject;
import com.zalnovio.app.Analytics.IAnalytics;
import com.zalnovio.app.ILocalization;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.pages.LinkedText;
import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.pages.facebook.data.IFacebookPageData;
import com.zalnovio.app.pages.generic.BaseListFragment;
import com.zalnovio.app.pages.twitter.TwitterUtils;
import com.zalnovio.app.utils.ImageLoader;
import com.zalnovio.app.views.EllipsizingTextView;
import com.facebook.Response;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FacebookListFragment
        extends
        BaseListFragment<IFacebookPageData.IFacebookFeedData, IFacebookPageData.IFacebookFeedItemData>
        implements FacebookManager.IFacebookActionListener {
    
    /**
     * Maps a post's object ID to the height of its last scaled picture, so a recycled row can
     * reserve that height before the image reloads. Filled by the image callback in bindRow and
     * replaced with an empty map in setConfiguration.
     */
    private HashMap<String, Integer> mPostPictureHeight = new HashMap<String, Integer>();

    /**
     * Constructor.
     * 
     * @param controller
     *            The controller of the feeds.
     */
    public FacebookListFragment(IFacebookController controller) {
        super(controller);
    }

    @Override
    public Map<Integer, Pair<Integer, Integer>> getHeaderViewTypesMap() {
        // A single header type, key 0, mapped to a layout and its right-to-left counterpart;
        // getHeaderType always returns this key.
        HashMap<Integer, Pair<Integer, Integer>> result = new HashMap<Integer, Pair<Integer, Integer>>();
        result.put(0, new Pair<Integer, Integer>(R.layout.facebook_list_header,
                R.layout.facebook_list_header_rtl));
        return result;
    }

    @Override
    public int getHeaderType(IFacebookPageData.IFacebookFeedData data) {
        return 0;
    }

    @Override
    public boolean bindHeaderView(View convertView,
            IFacebookPageData.IFacebookFeedData data, int headerType) {
        
        // With no header data the whole header view is set to GONE rather than shown empty.
        final IFacebookPageData.IFacebookHeader facebookHeaderEntry = data.getHeader();
        if(facebookHeaderEntry != null) {
            convertView.setVisibility(View.VISIBLE);
            ImageView picture = (ImageView) convertView.findViewById(R.id.facebook_list_header_picture);
            ImageLoader.getInstance().loadImage(picture, facebookHeaderEntry.getPicture(), null, 0);
            
            setValueIfNotEmpty(convertView.findViewById(R.id.facebook_list_header_title), facebookHeaderEntry.getTitle());
            setValueIfNotEmpty(convertView.findViewById(R.id.facebook_list_header_catagory), facebookHeaderEntry.getCategory());
            // The label text comes from the feed's translation key, and the count is formatted
            // through the injected ILocalization rather than printed raw.
            setValueIfNotEmpty(convertView.findViewById(R.id.facebook_list_header_likes_count_text), 
                    getFeedTranslatedString("{$HtmlTextFacebookPageLikesCount}", null));
            setValueIfNotEmpty(convertView.findViewById(R.id.facebook_list_header_likes_count), 
                    Injector.getInstance().inject(ILocalization.class).formatNumber(facebookHeaderEntry.getLikesCount()));

        } else {
            convertView.setVisibility(View.GONE);
        }
        return false;
    }

    @Override
    public Map<Integer, Pair<Integer, Integer>> getRowViewTypesMap() {
        // Key 0 is the bubble row and key 1 the classic row; each pair holds a layout and its
        // right-to-left counterpart. processNewRowType branches on these same keys.
        HashMap<Integer, Pair<Integer, Integer>> result = new HashMap<Integer, Pair<Integer, Integer>>();
        result.put(0, new Pair<Integer, Integer>(
                R.layout.facebook_page_list_bubble_item,
                R.layout.facebook_page_list_bubble_item_rtl));
        result.put(1, new Pair<Integer, Integer>(R.layout.facebook_page_list_item,
                R.layout.facebook_page_list_item_rtl));
        return result;
    }

    /**
     * Inner class used to hold the data derived from findViewById().
     *
     */
    private static class FacebookViewHolder {
        ImageView fromPicture;
        ImageView picture;
        TextView fromName;
        EllipsizingTextView message;
        TextView link;
        TextView likesCount;
        TextView commentsCount;
        TextView time;
        TextView likeText;
        TextView commentText;
        LinearLayout likeLayout;
        LinearLayout commentLayout;
        View actionsContainer;
        /**
         * AQuery bound to this row, used in bindRow to load the post picture and attach its click
         * handler.
         */
        AQuery mQuery;
    }
    
    @Override
    public void processNewRowType(View convertView, int type) {
        FacebookViewHolder viewHolder = new FacebookViewHolder();
        viewHolder.fromPicture = (ImageView) convertView.findViewById(R.id.facebook_list_item_from_picture);
        viewHolder.picture = (ImageView) convertView.findViewById(R.id.facebook_list_item_photo);
        viewHolder.fromName = (TextView)convertView.findViewById(R.id.facebook_list_item_from_name);
        viewHolder.message = (EllipsizingTextView)convertView.findViewById(R.id.facebook_list_item_message);
        // Messages show up to 9 lines, cut to 3 when the list is shown in multi-pane mode.
        viewHolder.message.setMaxLines(9);
        if (mIsMultiPane) {
            viewHolder.message.setMaxLines(3);
        }
        viewHolder.link = (TextView)convertView.findViewById(R.id.facebook_list_item_name);
        viewHolder.likesCount = (TextView)convertView.findViewById(R.id.facebook_list_item_likes_count);
        viewHolder.commentsCount = (TextView)convertView.findViewById(R.id.facebook_list_item_comment_count);
        viewHolder.time = (TextView)convertView.findViewById(R.id.facebook_list_item_time);
        
        viewHolder.likeText = (TextView)convertView.findViewById(R.id.facebook_list_item_like_text);
        viewHolder.commentText = (TextView)convertView.findViewById(R.id.facebook_list_item_comment_text);
        
        
        viewHolder.likeLayout = (LinearLayout) convertView.findViewById(R.id.facebook_list_item_like_layout);
        viewHolder.commentLayout = (LinearLayout) convertView.findViewById(R.id.facebook_list_item_comment_layout);
        viewHolder.actionsContainer = convertView.findViewById(R.id.actions_container);

        viewHolder.mQuery = new AQuery(convertView);
        // bindRow reads the holder back with the same key and casts it, so every row view must
        // pass through this method before it is bound.
        convertView.setTag(VIEW_HOLDER_TAG, viewHolder);
        
        // The cast assumes the row's root view is a ViewGroup; its first child receives the color
        // tag strings.
        ViewGroup convertViewVg = (ViewGroup) convertView;
        // Type 0 (bubble) gets the contTypeB and socialBtnB replacements plus rounded edges; any
        // other type gets contTypeA and socialBtnA and has its padding cleared. The placeholder
        // names and tag strings are passed to Utils.UI as given.
        if(type == 0) {
            convertViewVg.getChildAt(0).setTag("clr_contTypeB_bubbleItem_bg clr_contTypeB_bubbleItem_brdr");
            Utils.UI.changeContType(convertViewVg, "%contTypeReplace%", "contTypeB");
            Utils.UI.changeContType(convertViewVg, "%socialBtnReplace%", "socialBtnB");
            addRoundEdges(convertViewVg);
        } else {
            convertView.setPadding(0, 0, 0, 0);
            convertViewVg.getChildAt(0).setTag("clr_contTypeA_classicItem_bg clr_contTypeA_classicItem_brdr");
            Utils.UI.changeContType(convertViewVg, "%contTypeReplace%", "contTypeA");
            Utils.UI.changeContType(convertViewVg, "%socialBtnReplace%", "socialBtnA");
        }
    }

    @Override
    public void bindRow(View convertView, int type,
    		final IFacebookPageData.IFacebookFeedItemData object, int position,
            ViewGroup parent) {
        
        // The holder is reused across recycled rows, so visibility, text and listeners below are
        // set on each bind rather than assumed from the previous item.
        FacebookViewHolder viewHolder = (FacebookViewHolder) convertView.getTag(VIEW_HOLDER_TAG);

        ImageLoader.getInstance().loadImage(viewHolder.fromPicture, object.getUser().getImageUrl(), null, 0);

        // Posts without a picture URL hide the picture view entirely.
        if (!Utils.Strings.isBlankString(object.getPicture())) {
            // A height cached from an earlier load of this post is applied before the request, so
            // the row does not change size when the bitmap arrives.
            Integer height = mPostPictureHeight.get(object.getObjectId());
            if(height != null) {
                viewHolder.picture.getLayoutParams().height = height;
            }
            
            // The callback below replaces AQuery's default bitmap handling: it scales the image
            // itself, sets it on the view and records the scaled height.
            viewHolder.mQuery.id(viewHolder.picture).visible().image(
                    object.getPicture(), false, true, 0, 0, new BitmapAjaxCallback() {

                        @Override
                        protected void callback(String url, ImageView iv,
                                Bitmap bm, AjaxStatus status) {
                            // Only HTTP 200 responses are drawn; other statuses leave the view
                            // unchanged and cache no height.
                            if(status.getCode() == HttpURLConnection.HTTP_OK) {
                            	// True when the post has a video URL; passed to Utils.UI.getBitmap
                            	// together with the parent's width and the maximum height
                            	// dimension.
                            	boolean hideButton = !Utils.Strings.isBlankString(object.getVideoUrl()); 
								int maxHeight = (int) getResources().getDimension(R.dimen.facebook_image_max_height);
                            	View parent = (View) iv.getParent();
                            	// The width is read from the picture's parent when the callback
                            	// runs; a parent not yet laid out reports 0.
                            	int containerWidth = parent.getWidth();
                            	
                            	Bitmap scaledBitMap = Utils.UI.getBitmap(bm, containerWidth, maxHeight, hideButton);
                                // Records the scaled height under this post's object ID so the
                                // next bind of the same post can reserve it; for example a bitmap
                                // scaled to 480 px high stores 480 under that ID.
                                mPostPictureHeight.put(object.getObjectId(), scaledBitMap.getHeight());
                                iv.setImageBitmap(scaledBitMap);
                            }
                            
                        }
            }).clicked(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Click order: a video URL opens with ACTION_VIEW, otherwise a post of type
					// link opens its link, otherwise the single picture opens in the gallery with
					// the message and share texts passed as one-element arrays.
					if (!Utils.Strings.isBlankString(object.getVideoUrl())) {
						Intent i = new Intent(Intent.ACTION_VIEW, Uri
								.parse(object.getVideoUrl()));
						startActivity(i);
					} else if (object.getType().equals("link")) {
						Intent i = new Intent(Intent.ACTION_VIEW, Uri
								.parse(object.getLink()));
						startActivity(i);
					} else {
						Utils.Navigation.showGallery(
								getActivity(), 0,
								new String[] { object.getPicture() }, null,
								new String[] { object.getMessage() },
								new String[] { "" },
								new String[] { object.getShareInfo().getTitle() },
								new String[] { object.getShareInfo().getEmailSubject() },
								new String[] { object.getShareInfo().getFbDesc()}, 
								object.getId());
					}
				}
			});
        } else {
            viewHolder.picture.setVisibility(View.GONE);
        }
        
        setValueIfNotEmpty(viewHolder.fromName, object.getUser().getName());
        TwitterUtils.setTextLinks(viewHolder.message, object.getMessage(), new LinkedText(getActivity()),
                convertView);
        
        // The click handler is attached only when setValueIfNotEmpty returns a view; a null result
        // leaves the link field without a new listener.
        View linkField = setValueIfNotEmpty(viewHolder.link, object.getName());
        if (linkField != null) {
            linkField.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(object.getLink()));
                    startActivity(i);
                }
            });
        }

        HashMap<String, String> params = new HashMap<String, String>();
        // The formatted count fills the number parameter of the translated template; when
        // getLikesPlusSign is true a plus sign is prefixed, so a template result of 99 likes shows
        // as +99 likes.
        params.put("number", Injector.getInstance().inject(ILocalization.class).formatNumber(object.getLikesCount()));
        String likesStr = getFeedTranslatedString("{$HtmlTextFacebookPostLikesCount}", params);
        viewHolder.likesCount.setText(object.getLikesPlusSign() ? "+" + likesStr : likesStr);
        
        
        params = new HashMap<String, String>();
        params.put("number", Injector.getInstance().inject(ILocalization.class).formatNumber(object.getCommentsCount()));
        String commentsStr = getFeedTranslatedString("{$HtmlTextFacebookPostCommentsCount}", params);
        // Same pattern as the likes count: formatted number into the template, with a plus sign
        // when getCommentsPlusSign is true.
        viewHolder.commentsCount.setText(object.getCommentsPlusSign() ? "+" + commentsStr : commentsStr);
        
        // Post time is converted from milliseconds to seconds for toTimeAgo, for example 90,000 ms
        // becomes 90; the active feed's custom translation is passed when a controller and an
        // active feed exist, otherwise null.
        viewHolder.time.setText(Utils.DateTime.toTimeAgo(object.getTimeInMilliSeconds()/1000,
                mController != null && mController.getActiveFeed() != null ? mController.getActiveFeed().getCustomTranslation() : null));
        
        viewHolder.commentText.setText(getFeedTranslatedString("{$HtmlTextFacebookAddCommentButton}", null));
        
        // Selected state and button label follow the item's current wasLiked flag, which
        // onCompleteFacebookAction changes after a successful request.
        if (object.wasLiked()) {
            viewHolder.likeLayout.setSelected(true);
            viewHolder.likeText.setText(getFeedTranslatedString("{$HtmlTextFacebookUnikePostButton}", null));
        } else {
            viewHolder.likeLayout.setSelected(false);
            viewHolder.likeText.setText(getFeedTranslatedString("{$HtmlTextFacebookLikePostButton}", null));
        }
        
        // The like button shows only when posting is enabled in FacebookManager and the item is
        // likeable.
        if (FacebookManager.getInstance().isPostEnable()
                && object.getIsLikeable()) {
            viewHolder.likeLayout.setVisibility(View.VISIBLE);
            viewHolder.likeLayout.setOnClickListener(new View.OnClickListener() {
    
                @Override
                public void onClick(View v) {
                    // The request kind is chosen from wasLiked at click time. The unlike path
                    // clears the selection at once; in both paths wasLiked itself changes only
                    // when onCompleteFacebookAction sees a successful response. Each click logs an
                    // analytics record with status 0 and activity type 2 for unlike or 1 for like.
                    if (object.wasLiked()) {
                        v.setSelected(false);
                        // request type 2: unlike
                        FacebookManager.RequestEntry entry = new FacebookManager.RequestEntry(object
                                .getObjectId(),
                                FacebookManager.RequestEntry.TYPE_UNLIKE,
                                FacebookListFragment.this);
                        FacebookManager.getInstance().addFacebookAction(entry);
                        Injector
                                .getInstance()
                                .inject(IAnalytics.class)
                                .addGlobalAnalyticsRecord(
                                        new AnalyticsBuilderObject.Builder()
                                                .category(1)
                                                .action(
                                                        12)
                                                .socialProviderType(
                                                        1)
                                                .socialActivityType(
                                                        2)
                                                .status(0)
                                                .socialId(object.getObjectId())
                                                .itemId(object.getId())
                                                .build());

                    } else {
                        // request type 0: like
                        FacebookManager.RequestEntry entry = new FacebookManager.RequestEntry(object
                                .getObjectId(),
                                FacebookManager.RequestEntry.TYPE_LIKE,
                                FacebookListFragment.this);
                        FacebookManager.getInstance().addFacebookAction(entry);
                        Injector
                                .getInstance()
                                .inject(IAnalytics.class)
                                .addGlobalAnalyticsRecord(
                                        new AnalyticsBuilderObject.Builder()
                                                .category(1)
                                                .action(
                                                        12)
                                                .socialProviderType(
                                                        1)
                                                .socialActivityType(
                                                        1)
                                                .status(0)
                                                .socialId(object.getObjectId())
                                                .itemId(object.getId())
                                                .build());
                    }
    
                }
            });
        } else {
            viewHolder.likeLayout.setVisibility(View.GONE);
        }
 
        // The comment button follows the same rule as like: posting enabled and the item
        // commentable. A click queues a comment request and logs activity type 3 with status 0.
        if (FacebookManager.getInstance().isPostEnable()
                && object.getIsCommentable()) {
            viewHolder.commentLayout.setVisibility(View.VISIBLE);
            viewHolder.commentLayout.setOnClickListener(new View.OnClickListener() {
    
                @Override
                public void onClick(View v) {
                    // request type 1: comment
                    FacebookManager.RequestEntry entry = new FacebookManager.RequestEntry(object.getObjectId(),
                            FacebookManager.RequestEntry.TYPE_COMMENT,
                            FacebookListFragment.this);
    
                    FacebookManager.getInstance().addFacebookAction(entry);
                    Injector
                            .getInstance()
                            .inject(IAnalytics.class)
                            .addGlobalAnalyticsRecord(
                                    new AnalyticsBuilderObject.Builder()
                                            .category(1)
                                            .action(12)
                                            .socialProviderType(
                                                    1)
                                            .socialActivityType(
                                                    3)
                                            .status(0)
                                            .socialId(object.getObjectId())
                                            .itemId(object.getId())
                                            .build());

                }
            });
        } else {
            viewHolder.commentLayout.setVisibility(View.GONE);
        }

        // The separator may be absent from a layout, hence the null check; it and the actions
        // container are shown or hidden by isPostEnable alone, independent of the per-item like
        // and comment flags.
        View sepLine = convertView.findViewById(R.id.textView2);
        int visibility = FacebookManager.getInstance().isPostEnable() ? View.VISIBLE : View.GONE;
        viewHolder.actionsContainer.setVisibility(visibility);
        if (sepLine != null) {
            sepLine.setVisibility(visibility);
        }
    }
    
    @Override
    public void setConfiguration(Configuration config) {
        super.setConfiguration(config);
        // Cached picture heights are dropped because they were scaled to the container width under
        // the old configuration.
        mPostPictureHeight = new HashMap<String, Integer>();
    }

    /**
     * Listener callback for the RequestEntry objects created in bindRow, each of which passes this
     * fragment as its listener.
     */
    @Override
    public void onCompleteFacebookAction(Response response,
            final FacebookManager.RequestEntry reqEntry) {
        boolean success = false;
        if (response != null) {
            try {
                String resRaw = response.getRawResponse();
                Utils.Log.i("FacebookListFragment", "Response: " + response);
                JSONObject jsonObject = new JSONObject(resRaw);
                // A request counts as successful only if the raw response parses as a JSON object
                // with an id or success key; a null response, a parse error or a body with neither
                // key leaves success false.
                if (jsonObject.has("id") || jsonObject.has("success")) {
                    success = true;
                }
            } catch (Exception e) {
                Utils.Log.e("FacebookManager", "failure: ", e);
            }
        }
        
        if (success) {
            IFacebookPageData.IFacebookFeedItemData changedEntry = null;
            IPageData.IPageFeedData feedData = mController.getActiveFeed();
            // Linear search of the active feed for the first item with the request's object ID; if
            // none matches, nothing further happens and no toast is shown.
            for(int i = 0; i < feedData.getFeedItemsCount(); i++) {
                IFacebookPageData.IFacebookFeedItemData entry = (IFacebookPageData.IFacebookFeedItemData) feedData.getFeedItem(i);
                if (entry.getObjectId().equals(reqEntry.getObjectId())) {
                    changedEntry = entry;
                    break;
                }
            }
            
            if(changedEntry != null) {
                // Each successful type updates the item and logs an analytics record with the same
                // activity type as its click record and status 1; any other request type returns
                // without a refresh or a toast.
                switch (reqEntry.getRequestType()) {
                /* Comment complete */
                case FacebookManager.RequestEntry.TYPE_COMMENT:
                    changedEntry.updateComment();
                    Injector
                            .getInstance()
                            .inject(IAnalytics.class)
                            .addGlobalAnalyticsRecord(
                                    new AnalyticsBuilderObject.Builder()
                                            .category(1)
                                            .action(12)
                                            .socialProviderType(
                                                    1)
                                            .socialActivityType(
                                                    3)
                                            .status(1)
                                            .socialId(reqEntry.getObjectId())
                                            .itemId(changedEntry.getId())
                                            .build());

                    break;
                /* Like complete */
                case FacebookManager.RequestEntry.TYPE_LIKE:
                    changedEntry.setWasLiked(true);
                    Injector
                            .getInstance()
                            .inject(IAnalytics.class)
                            .addGlobalAnalyticsRecord(
                                    new AnalyticsBuilderObject.Builder()
                                            .category(1)
                                            .action(12)
                                            .socialProviderType(
                                                    1)
                                            .socialActivityType(
                                                    1)
                                            .status(1)
                                            .socialId(reqEntry.getObjectId())
                                            .itemId(changedEntry.getId())
                                            .build());

                    break;
                /* UnLike complete */
                case FacebookManager.RequestEntry.TYPE_UNLIKE:
                    changedEntry.setWasLiked(false);
                    Injector
                            .getInstance()
                            .inject(IAnalytics.class)
                            .addGlobalAnalyticsRecord(
                                    new AnalyticsBuilderObject.Builder()
                                            .category(1)
                                            .action(12)
                                            .socialProviderType(
                                                    1)
                                            .socialActivityType(
                                                    2)
                                            .status(1)
                                            .socialId(reqEntry.getObjectId())
                                            .itemId(changedEntry.getId())
                                            .build());

                    break;
                default:
                    return;
                }
                
                // Skipped once the fragment has no view. The adapter refresh and toast are posted
                // with runOnUiThread so they run on the main thread whichever thread delivered the
                // response.
                if(getView() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            mFeedNavigation.getAdapterController().getAdapter().notifyDataSetChanged();
                            FacebookManager.getInstance().showResultToast(
                                    getActivity(),
                                    FacebookManager.RequestEntry.POST_ACTIONS_TEXT[reqEntry
                                            .getRequestType()]
                                            + " posted");
                        }
                    });
                }
            }
        } else {
            // UNABLE TO COMPLETE REQUEST
            if(reqEntry != null) {
                // Failures log status 2 with the same activity types as the clicks; these records
                // carry no item ID, since no feed item was looked up. An unknown type returns
                // without a toast.
                switch (reqEntry.getRequestType()) {
                /* Comment failed */
                case FacebookManager.RequestEntry.TYPE_COMMENT:
                    Injector
                            .getInstance()
                            .inject(IAnalytics.class)
                            .addGlobalAnalyticsRecord(
                                    new AnalyticsBuilderObject.Builder()
                                            .category(1)
                                            .action(12)
                                            .socialProviderType(
                                                    1)
                                            .socialActivityType(
                                                    3)
                                            .status(2)
                                            .socialId(reqEntry.getObjectId())
                                            .build());

                    break;
                /* Like failed */
                case FacebookManager.RequestEntry.TYPE_LIKE:
                    Injector
                            .getInstance()
                            .inject(IAnalytics.class)
                            .addGlobalAnalyticsRecord(
                                    new AnalyticsBuilderObject.Builder()
                                            .category(1)
                                            .action(12)
                                            .socialProviderType(
                                                    1)
                                            .socialActivityType(
                                                    1)
                                            .status(2)
                                            .socialId(reqEntry.getObjectId())
                                            .build());

                    break;
                /* UnLike failed */
                case FacebookManager.RequestEntry.TYPE_UNLIKE:
                    Injector
                            .getInstance()
                            .inject(IAnalytics.class)
                            .addGlobalAnalyticsRecord(
                                    new AnalyticsBuilderObject.Builder()
                                            .category(1)
                                            .action(12)
                                            .socialProviderType(
                                                    1)
                                            .socialActivityType(
                                                    2)
                                            .status(2)
                                            .socialId(reqEntry.getObjectId())
                                            .build());

                    break;
                default:
                    return;
                }
            }
            
            // Reached for every failure with a known request type and also when reqEntry is null.
            FacebookManager.getInstance().showResultToast(getActivity(), "unable to post");
        }
    }
}
