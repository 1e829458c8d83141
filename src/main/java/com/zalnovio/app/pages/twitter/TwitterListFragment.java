/*
 * Renders a Twitter feed as a list through the base list fragment's callbacks: header and row
 * layout maps keyed by type, each holding a left-to-right and a right-to-left layout, a header
 * binder, and row view-holder setup and binding. The header's own type picks the header branch:
 * type 0 is a user profile with follow button and counts and also gets a Follow action; type 1
 * hides the header; other types show a # query line. Both row types share one layout pair;
 * processNewRowType builds a view holder once for each new row view and bindRow fills it for each
 * tweet. mIsMultiPane and mLayoutType come from the base fragment and change only how new row
 * views are set up.
 */
package com.zalnovio.app.pages.twitter;

import android.app.Activity;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.zalnovio.app.ILocalization;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.pages.IPageEnvironment;
import com.zalnovio.app.pages.generic.BaseListFragment;
import com.zalnovio.app.pages.twitter.data.ITwitterPageData;
import com.zalnovio.app.utils.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class TwitterListFragment extends BaseListFragment<ITwitterPageData.ITwitterFeedData, ITwitterPageData.ITwitterFeedItemData> {

    public TwitterListFragment(ITwitterController ctr) {
        super(ctr);
    }

    @Override
    protected void buildActions(IPageEnvironment environment, final ITwitterPageData.ITwitterFeedData feedData) {
        super.buildActions(environment, feedData);
        // Only a user feed, header type 0, gets a Follow action, for the header account; other
        // types add nothing beyond the base actions. The header is read without a null check.
        if (feedData != null) {

            final ITwitterPageData.ITwitterFeedHeader twitterFeedData = feedData.getHeader();
            switch (twitterFeedData.getType()) {
                case 0:
                    environment.addAction(new IPageEnvironment.Action.Builder().setActionResponder(new IPageEnvironment.Action.ActionResponder() {
                        @Override
                        public void onActionPressed(IPageEnvironment.Action action) {
                            TwitterUtils.onFollowPressed(getActivity(), twitterFeedData.getUser().getAccountName());
                        }
                    }).setActionTitle("HtmlTextTwitterFollowButton", getFeedOverrideTranslation()).setActionId(IPageEnvironment.Action.ACTION_FOLLOW)
                            .setActionPriority(5).build());
                    break;
                default:
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }


    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Map<Integer, Pair<Integer, Integer>> getHeaderViewTypesMap() {
        HashMap<Integer, Pair<Integer, Integer>> layouts = new HashMap<Integer, Pair<Integer, Integer>>();
        layouts.put(0,new Pair<Integer, Integer>(R.layout.twitter_user_list_header,R.layout.twitter_user_list_header_rtl));
        layouts.put(1,new Pair<Integer, Integer>(R.layout.twitter_query_list_header,R.layout.twitter_query_list_header));
        layouts.put(2,new Pair<Integer, Integer>(R.layout.twitter_query_list_header,R.layout.twitter_query_list_header));
        return layouts;
    }

    @Override
    public int getHeaderType(ITwitterPageData.ITwitterFeedData feedData) {
        // Returns the header's own type, which is a key of the header map for 0, 1 and 2.
        return feedData.getHeader().getType();
    }

    @Override
    public boolean bindHeaderView(View headerView, final ITwitterPageData.ITwitterFeedData feedData, int type) {
        // Reports whether the header had all its data; it turns false only for a user header with
        // a follower or tweet count of -1 or below.
        boolean fullyLoaded = true;
        AQuery aq = new AQuery(headerView);
        final ITwitterPageData.ITwitterFeedHeader twitterFeedData = feedData.getHeader();
        switch (type) {
            case 0:
                aq.id(R.id.twitter_list_header_user_follow_btn).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TwitterUtils.onFollowPressed(getActivity(), twitterFeedData.getUser().getAccountName());
                    }
                }).text(getFeedTranslatedString("HtmlTextTwitterFollowButton", null));
                String imageUrl = twitterFeedData.getUser().getImageUrl();
                ImageLoader.getInstance().loadImage(aq.id(R.id.twitter_list_header_user_image).getImageView(),imageUrl,null,0);
                aq.id(R.id.twitter_list_header_screen_name).text(twitterFeedData.getUser().getName());
                // Same @ rule as the details page: "abc" becomes "@abc", while "@abc" is kept.
                String userName = twitterFeedData.getUser().getAccountName();
                if (!userName.startsWith("@")) {
                    userName = "@" + userName;
                }
                aq.id(R.id.twitter_list_header_user_name).text(userName);
                int totalFollowers = twitterFeedData.getUser().getTotalFollowers();
                // -1 < n accepts zero and above, so 0 followers shows "0" while -1 hides both the
                // number and its label and marks the header incomplete.
                if (-1 < totalFollowers) {
                    aq.id(R.id.twitter_list_header_followers_string).visible().text(getFeedTranslatedString("{$HtmlTextTwitterFollowers}", null));
                    aq.id(R.id.twitter_list_header_followers_number).visible().text(Injector.getInstance().inject(ILocalization.class).formatNumber(totalFollowers));
                } else {
                    aq.id(R.id.twitter_list_header_followers_string).gone();
                    aq.id(R.id.twitter_list_header_followers_number).gone();
                    fullyLoaded = false;
                }
                int totalTweets = twitterFeedData.getUser().getTotalStatuses();
                if (-1 < totalTweets) {
                    aq.id(R.id.twitter_list_header_tweets_string).visible().text(getFeedTranslatedString("{$HtmlTextTwitterTweets}", null));
                    aq.id(R.id.twitter_list_header_tweets_number).visible().text(Injector.getInstance().inject(ILocalization.class).formatNumber(totalTweets));
                } else {
                    aq.id(R.id.twitter_list_header_tweets_string).gone();
                    aq.id(R.id.twitter_list_header_tweets_number).gone();
                    fullyLoaded = false;
                }
                break;
            case 1:
                // Type 1 hides the whole header view even though the map gives it a layout;
                // fullyLoaded stays true.
                headerView.setVisibility(View.GONE);
                break;
            default:
                // Any other type, such as 2, shows the account name as a hashtag, so "news"
                // becomes "#news"; a null name leaves the layout's text unchanged.
                if(twitterFeedData.getUser().getAccountName() != null)	
                	aq.id(R.id.twitter_list_header_query).text("#" + twitterFeedData.getUser().getAccountName());
                break;
        }
        return fullyLoaded;
    }

    @Override
    public Map<Integer, Pair<Integer, Integer>> getRowViewTypesMap() {
        HashMap<Integer, Pair<Integer, Integer>> layouts = new HashMap<Integer, Pair<Integer, Integer>>();
        // Both row types map to the same layout pair, so they differ only in what the base
        // fragment does with the type.
        layouts.put(0, new Pair<Integer, Integer>(R.layout.twitter_page_list_item,R.layout.twitter_page_list_item_rtl));
        layouts.put(1, new Pair<Integer, Integer>(R.layout.twitter_page_list_item,R.layout.twitter_page_list_item_rtl));
        return layouts;
    }

    @Override
    public void processNewRowType(View rowView, int rowType) {

        // The holder is built once per new row view and stored under VIEW_HOLDER_TAG, so bindRow
        // can reuse the looked-up views on every later bind.
        TwitterViewHolder twitterViewHolder = new TwitterViewHolder();
        twitterViewHolder.tweetImage = (ImageView) rowView.findViewById(R.id.twitter_list_item_icon);
        twitterViewHolder.screenName = (TextView) rowView.findViewById(R.id.twitter_list_item_screen_name);
        twitterViewHolder.userName = (TextView) rowView.findViewById(R.id.twitter_list_item_user_name);
        twitterViewHolder.description = (TextView) rowView.findViewById(R.id.twitter_list_item_description);
        // In multi-pane mode descriptions are capped at three lines; the setting stays for the
        // life of that row view.
        if (mIsMultiPane)
            twitterViewHolder.description.setMaxLines(3);
        twitterViewHolder.time = (TextView) rowView.findViewById(R.id.twitter_list_item_time);
        twitterViewHolder.retweeterName = (TextView) rowView.findViewById(R.id.retweeter_name);
        twitterViewHolder.retweeterNameContainer = (LinearLayout) rowView.findViewById(R.id.retweeter_name_container);

       	rowView.setTag(VIEW_HOLDER_TAG, twitterViewHolder);
       	ViewGroup convertViewVg = (ViewGroup) rowView;
       	// Layout type 0 sets bubble color tags on the first child, replaces the %contTypeReplace%
       	// placeholder with contTypeB and rounds the edges; type 1 drops the row padding and uses
       	// contTypeA with no rounding; any other value leaves the row as inflated.
       	if (mLayoutType == 0) {
        	View contTypeChild = convertViewVg.getChildAt(0);
        	contTypeChild.setTag("clr_contTypeB_bubbleItem_bg clr_contTypeB_bubbleItem_brdr");
        	Utils.UI.changeContType(convertViewVg, "%contTypeReplace%", "contTypeB");
	        addRoundEdges(convertViewVg);
        } else if (mLayoutType == 1) {
	        rowView.setPadding(0, 0, 0, 0);
        	View contTypeChild = convertViewVg.getChildAt(0);
        	contTypeChild.setTag("clr_contTypeA_bg clr_contTypeA_brdr");
        	Utils.UI.changeContType(convertViewVg, "%contTypeReplace%", "contTypeA");
        }

    }

    @Override
    public void bindRow(View convertView, int rowType, ITwitterPageData.ITwitterFeedItemData tweet, int position,
                        ViewGroup parent) {
        // The holder is assumed present because processNewRowType stored it when the row view was
        // created.
        TwitterViewHolder twitterViewHolder = (TwitterViewHolder) convertView.getTag(VIEW_HOLDER_TAG);
        twitterViewHolder.screenName.setText(tweet.getUser().getName());

        // A fresh link helper is built for each bind, carrying the tweet being shown.
        TwitterUtils.setTextLinks(twitterViewHolder.description, tweet.getDescription(),
                new TwitterUtils.TwitterLinkedText(getActivity(),(ITwitterController) mController, tweet), convertView);
        String userName = tweet.getUser().getAccountName();
        // Unlike the headers, a blank account name gets no @ and hides the user name view, so ""
        // stays hidden while "abc" shows "@abc".
        if (!Utils.Strings.isBlankString(userName) && !userName.startsWith("@")) {
            userName = "@" + userName;
        }
        if (Utils.Strings.isBlankString(userName)) {
            twitterViewHolder.userName.setVisibility(View.GONE);
        } else {
            twitterViewHolder.userName.setText(userName);
            // Visibility is set both ways on every bind because a reused row view may have been
            // hidden by an earlier tweet.
            twitterViewHolder.userName.setVisibility(View.VISIBLE);
        }
        // Milliseconds are divided by 1000 into the seconds toTimeAgo takes, e.g. 90,000 becomes
        // 90.
        twitterViewHolder.time.setText(Utils.DateTime.toTimeAgo(tweet.getTimeInMiliSeconds() / 1000, getFeedOverrideTranslation()));

        String imageUrl = tweet.getUser().getImageUrl();
        ImageLoader.getInstance().loadImage(twitterViewHolder.tweetImage, imageUrl, null, 0);


        String retweeterName = tweet.getRetweeterName();
        // The retweet container is shown or hidden on every bind for the same reuse reason as the
        // user name.
        if (!Utils.Strings.isBlankString(retweeterName)) {
            twitterViewHolder.retweeterName.setText(retweeterName);
            twitterViewHolder.retweeterNameContainer.setVisibility(View.VISIBLE);
        } else {
            twitterViewHolder.retweeterNameContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Views of one row, looked up once when the row view is created and reused by bindRow.
     */
    private static class TwitterViewHolder {
        ImageView tweetImage;
        TextView screenName;
        TextView userName;
        TextView description;
        TextView time;
        TextView retweeterName;
        LinearLayout retweeterNameContainer;
    }

}
