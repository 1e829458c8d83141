/*
 * Placeholder fragment shown while a page's first content loads. When content 0 is a feed, it
 * shows an empty view and requests the feed's initial items. The result is handed to the listener
 * only while the fragment is still attached to an activity. Any other page data gets a no-results
 * view with a translated title.
 */
package com.zalnovio.app.pages.generic;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.zalnovio.app.ILocalization;
import com.zalnovio.app.R;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.ConduitFragment;
import com.zalnovio.app.pages.IController;
import com.zalnovio.app.pages.data.IPageData;

import java.util.List;

import org.json.JSONObject;

public class LoadingFragment extends ConduitFragment {

    private final IController mController;
    private final ILoadingWait mListener;
    /**
     * Set in onAttach and cleared in onDetach, so a load that completes after the fragment has
     * detached is dropped.
     */
    boolean isAttached = false;

    public LoadingFragment(IController controller, ILoadingWait listener) {
        mController = controller;
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Each call to onCreateView starts a fresh request.
        IPageData pageData = mController.getIPageData();
        return loadCMSData(pageData, inflater, container);
    }

    private View loadCMSData(IPageData pageData,
                             LayoutInflater inflater,
                             ViewGroup container) {
        View retVal = null;
        IPageData.IPageContent content;
        JSONObject customTranslation = null;
        if (pageData != null) {
            // Only the first content entry decides whether a load starts.
            content = pageData.getContent(0);
            customTranslation = pageData.getCustomTranslation();
            if (content != null &&
                    content instanceof IPageData.IPageFeedData) {
                final IPageData.IPageFeedData feed = (IPageData.IPageFeedData) content;
                customTranslation = content.getCustomTranslation();
                retVal = inflater.inflate(R.layout.page_empty_view, container, false);
                feed.getFeedInitialItems(new IPageData.IPageFeedData.IPageFeedCallback() {
                    @Override
                    public void getFeedItemsResult(Object pageFeedHeaderData, List feedItems, boolean hasMoreFeedItems, final boolean success) {
                        FragmentActivity activity = getActivity();
                        // If the fragment has detached or has no activity, the listener is never
                        // told that loading ended.
                        if ( isAttached && activity != null ) {
                            activity.getSupportFragmentManager().beginTransaction().remove(LoadingFragment.this);
                            mListener.dataFinishedLoading(activity, feed, success);
                        }
                    }
                });
            }
        }
        // Reached when the page data is null, or when content 0 is missing or is not a feed.
        if (retVal == null) {
            retVal = inflater.inflate(R.layout.event_no_results, container, false);
            AQuery aq = new AQuery(retVal);
            aq.
                    id(R.id.title).
                    text(
                            Injector.getInstance().inject(ILocalization.class).getTranslatedString("{$HtmlTextNoItemsTitle}",
                                    customTranslation,
                                    null));
            aq.id(R.id.icon).gone();
        }
        // Colors are applied to whichever view was inflated.
        LayoutApplier.getInstance().applyColors(retVal);
        return retVal;
    }


    @Override
    public void onAttach(Activity activity) {
        // The flag is set before the framework attach runs.
        isAttached = true;
        super.onAttach(activity);
    }


    @Override
    public void onDetach() {
        isAttached = false;
        super.onDetach();
    }
}
