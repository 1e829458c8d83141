/*
 * Shows one tweet in full: the author's header with follow button and counts, the tweet text with
 * links, its age, a share button and, for a retweet, who retweeted it. The tweet is whatever the
 * controller's active feed reports as its current item, read once in onCreate, so onCreateView and
 * buildActions both depend on that item being set first. Texts come from the localization service
 * with the active feed's custom translation passed as overrides. The fragment also adds share and
 * follow actions to the page environment, and asks for them to be cleared on resume when shown in
 * a single pane.
 */
package com.zalnovio.app.pages.twitter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.zalnovio.app.ILocalization;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.fragments.IMultiPaneSupport;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.ConduitFragment;
import com.zalnovio.app.pages.IPageEnvironment;
import com.zalnovio.app.pages.twitter.data.ITwitterPageData;
import com.zalnovio.app.utils.ImageLoader;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class TwitterDetailsFragment extends ConduitFragment implements IMultiPaneSupport {
    private ITwitterController mController;
    /**
     * Tweet being shown; set by setData in onCreate and null before that.
     */
    private ITwitterPageData.ITwitterFeedItemData mEntry;

    public TwitterDetailsFragment(ITwitterController twitterController) {
        this.mController = twitterController;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Picks the entry before any view is built, because onCreateView reads mEntry without a
        // null check.
        setData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        int layout;
        // Mirrored layout when the app data reports a right-to-left language.
        if (Injector.getInstance().inject(IAppData.class).isRtl()) {
            layout = R.layout.twitter_page_details_view_rtl;
        } else {
            layout = R.layout.twitter_page_details_view;
        }
        View view = inflater.inflate(layout, container, false);
        final AQuery aq = new AQuery(getActivity(), view);



        // Fetched once and reused for the count, time, share and retweet texts; the follow label
        // fetches it again.
        JSONObject overrideTranslation = getCustomTranslation();

        ImageView userImage = (ImageView)view.findViewById(R.id.twitter_list_header_user_image);
        ImageLoader.getInstance().loadImage(userImage,mEntry.getUser().getImageUrl(),null,0);
        aq.id(R.id.twitter_list_header_screen_name).text(mEntry.getUser().getName());
        // The account name is shown with a leading @, added only when absent, so "abc" becomes
        // "@abc" and "@abc" stays as it is.
        String userName = mEntry.getUser().getAccountName();
        if (!userName.startsWith("@"))
            userName = "@" + userName;
        aq.id(R.id.twitter_list_header_user_name).text(userName);

        aq.id(R.id.twitter_list_header_user_follow_btn).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Follow uses the raw account name, not the @-prefixed text shown in the header.
                TwitterUtils.onFollowPressed(getActivity(), mEntry.getUser().getAccountName());
            }
        }).text(Injector.getInstance().inject(ILocalization.class).getTranslatedString("{$HtmlTextTwitterFollowButton}", getCustomTranslation(), null));


        // A negative count means the value is unknown, so both the number and its label are
        // hidden; zero still shows. The followers block below follows the same rule.
        if (mEntry.getUser().getTotalStatuses() < 0) {
            aq.id(R.id.twitter_list_header_tweets_number).gone();
            aq.id(R.id.twitter_list_header_tweets_string).gone();
        } else {
            aq.id(R.id.twitter_list_header_tweets_string).visible().text(Injector.getInstance().inject(ILocalization.class).getTranslatedString("{$HtmlTextTwitterTweets}",overrideTranslation,null));
            aq.id(R.id.twitter_list_header_tweets_number).visible().text(Injector.getInstance().inject(ILocalization.class).formatNumber(mEntry.getUser().getTotalStatuses()));
        }
        if (mEntry.getUser().getTotalFollowers() < 0) {
            aq.id(R.id.twitter_list_header_followers_number).gone();
            aq.id(R.id.twitter_list_header_followers_string).gone();
        } else {
            aq.id(R.id.twitter_list_header_followers_string).visible().text(Injector.getInstance().inject(ILocalization.class).getTranslatedString("{$HtmlTextTwitterFollowers}",overrideTranslation,null));
            aq.id(R.id.twitter_list_header_followers_number).visible().text(Injector.getInstance().inject(ILocalization.class).formatNumber(mEntry.getUser().getTotalFollowers()));
        }

        // Built without a tweet, unlike list rows, which pass the tweet being bound as well.
        TwitterUtils.TwitterLinkedText textOption = new TwitterUtils			
                .TwitterLinkedText(getActivity(), mController);
        TwitterUtils.setTextLinks(aq.id(R.id.twitter_details_page_description).getTextView(), mEntry.getDescription(), textOption, aq.id(R.id.twitter_description_container).getView());

        // The item time is in milliseconds and toTimeAgo takes seconds, so 90,000 ms is passed as
        // 90.
        aq.id(R.id.twitter_details_page_time).text(Utils.DateTime.toTimeAgo(mEntry.getTimeInMiliSeconds() / 1000,overrideTranslation));

        Utils.UI.addShareButton(mEntry.getShareInfo(), aq, getActivity(),overrideTranslation,mEntry.getId());

        final String retweeterName = mEntry.getRetweeterName();
        // The retweet row is made visible only for a non-blank retweeter name; otherwise it keeps
        // whatever visibility the layout gives it.
        if (!Utils.Strings.isBlankString(retweeterName)) {
            aq.id(R.id.twitter_details_retweeter_container).visible();
            aq.id(R.id.twitter_details_retweeter_text).text(Injector.getInstance().inject(ILocalization.class).getTranslatedString("{$HtmlTextTwitterRetweetDetails}",overrideTranslation,null));
            aq.id(R.id.twitter_details_retweeter_name).text(retweeterName).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The retweeter name goes to the link handler with a leading @ always added.
                    TwitterUtils.onLinkPressed(getActivity(), mController, "@"+retweeterName);
                }
            });
        	
        }
        
        // Colors are applied last, after every text and visibility change above.
        LayoutApplier.getInstance().applyColors(view);
        
        return view;
    }


    @Override
    public void onPause() {
        super.onPause();

    }


    private void setData() {
        mEntry = mController.getActiveFeed().getCurrentFeedItem();
    }

    @Override
    protected void buildActions(IPageEnvironment environment) {
        super.buildActions(environment);
        // Without an entry only the base actions are built.
        if (mEntry != null) {
            final List<IPageEnvironment.Action> actions = new LinkedList<IPageEnvironment.Action>();

            // Share appears only when the entry has share info; the follow action below is added
            // for every entry.
            if (mEntry.getShareInfo() != null) {
                actions.add(new IPageEnvironment.Action.Builder().setActionResponder(new IPageEnvironment.Action.ActionResponder() {

                    @Override
                    public void onActionPressed(IPageEnvironment.Action action) {
                        // The translation and share message are read when the action is pressed,
                        // not when it is built.
                        JSONObject overrideTranslation = getCustomTranslation();
                        String message = Injector.getInstance().inject(ILocalization.class).getTranslatedString("{$HtmlTextShareButtonText}", overrideTranslation, null);
                        Utils.UI.openShareIntent(mEntry.getShareInfo(), message, getActivity(),overrideTranslation,mEntry.getId());
                    }
                }).setActionTitle("HtmlTextShareButtonText", getCustomTranslation()).setActionIcon(R.drawable.ic_action_share).setActionId(IPageEnvironment.Action.ACTION_SHARE)
                        .setActionPriority(4).build());
            }


            actions.add(new IPageEnvironment.Action.Builder().setActionResponder(new IPageEnvironment.Action.ActionResponder() {

                @Override
                public void onActionPressed(IPageEnvironment.Action action) {
                    TwitterUtils.onFollowPressed(getActivity(), mEntry.getUser().getAccountName());

                }
            }).setActionTitle("HtmlTextTwitterFollowButton", getCustomTranslation()).setActionId(IPageEnvironment.Action.ACTION_FOLLOW)
                    .setActionPriority(5).build());

            environment.addActions(actions);
        }
    }

    private JSONObject getCustomTranslation() {
        return mController.getActiveFeed().getCustomTranslation();
    }

    @Override
    public void setMultiPaneDisplay(boolean isMultiPane) {
        // In a multi-pane layout the actions are kept on resume; shown alone, they are cleared.
        setClearActionsOnResume(!isMultiPane);
    }

    @Override
    public boolean isMultiPaneDisplay() {
        // Reports false whatever value was passed to setMultiPaneDisplay.
        return false;
    }

}
