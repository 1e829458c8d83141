/*
 * Shows one blog post in full. onCreate takes the active feed's current item from the controller,
 * and onCreateView fills in the title, the relative date and the HTML body, plus optional buttons
 * for the original post, the map and sharing. The same item drives the toolbar actions registered
 * with the page environment. Text is localized against the active feed's custom translation, which
 * may be null.
 */
package com.zalnovio.app.pages.blog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.androidquery.AQuery;
import com.zalnovio.app.ILocalization;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.data.IGeoLocation;
import com.zalnovio.app.fragments.IMultiPaneSupport;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.ConduitFragment;
import com.zalnovio.app.pages.IPageEnvironment;
import com.zalnovio.app.pages.IPageEnvironment.Action;
import com.zalnovio.app.pages.IPageEnvironment.Action.ActionResponder;
import com.zalnovio.app.pages.blog.data.IBlogPageData;
import com.zalnovio.app.pages.map.IMapDisplay;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BlogDetailsFragment extends ConduitFragment implements IMultiPaneSupport {

	private IBlogController mController;
	/**
	 * Null until onCreate runs setData; onCreateView then dereferences it without a check.
	 */
	private IBlogPageData.IBlogFeedItemData mBlogFeedItemData = null;

	public BlogDetailsFragment(IBlogController controller) {
		super();
		mController = controller;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before onCreateView, which reads mBlogFeedItemData while filling every view.
		setData();

	}

	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		boolean isRTL = Injector.getInstance().inject(IAppData.class).isRtl();
		// The RTL flag only swaps the layout resource; the same view ids are queried afterwards in
		// either case.
		View root = inflater.inflate(isRTL? R.layout.blog_page_details_view_rtl : R.layout.blog_page_details_view, container, false);
		AQuery aq = new AQuery(getActivity(), root);
		((AQuery)aq.id(R.id.blog_detail_page_title)).text(mBlogFeedItemData.getTitle());
		((AQuery)aq.id(R.id.blog_detail_page_date)).text(Utils.DateTime.toTimeAgo(mBlogFeedItemData.getDateTime(), getOverrideTranslation()));
		WebView description = aq.id(R.id.blog_detail_page_description).getWebView();
		// JavaScript is enabled before the HTML is loaded, so scripts in the post body can run on
		// first render.
		description.getSettings().setJavaScriptEnabled(true);
		// isMultiPaneDisplay() always returns false here, so the body is always loaded as for a
		// single pane; the post id goes in as the last argument.
		Utils.UI.loadHtmlInWebView(getActivity(),
				description,
				mBlogFeedItemData.getManipulatedHtml(),
				isMultiPaneDisplay(),
				null,
				null,
				null,
				null,
				null,
				mBlogFeedItemData.getId());
		// From Honeycomb on, the whole detail view is drawn in software; setLayerType does not
		// exist below that API level, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			root.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		AQuery showOriginal = aq.id(R.id.blog_detail_page_url_link);
		if (!Utils.Strings.isBlankString(mBlogFeedItemData.getLink()) && URLUtil.isNetworkUrl(mBlogFeedItemData.getLink())) {
			ILocalization localization = Injector.getInstance().inject(ILocalization.class);
			JSONObject overrideTranslation = getOverrideTranslation();
			String viewOriginalStr = localization.getTranslatedString("{$HtmlTextBlogViewOriginalPost}", overrideTranslation, null);
			((AQuery)showOriginal.text(viewOriginalStr))
			.clicked(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openOriginalPost(v.getContext(), mBlogFeedItemData);
				}
			});
		} else {
			showOriginal.gone();
		}

		AQuery showOnMapBtnContainer = aq.id(R.id.show_on_map_button_container);

		IGeoLocation geo = mBlogFeedItemData.getGeo();
		// A location counts only if it exists and is not exactly 0,0: latitude 0 with longitude
		// 12.5 shows the button, while 0,0 hides it.
		if (mBlogFeedItemData.getGeo() != null && (geo.getLatitude() != 0 || geo.getLongitude() != 0)) {
			ILocalization localization = Injector.getInstance().inject(ILocalization.class);
			((AQuery)showOnMapBtnContainer.id(R.id.show_on_map_button_text)).text(
					localization.getTranslatedString("{$HtmlTextShowOnMapButtonStr}", getOverrideTranslation(), null));
			showOnMapBtnContainer.clicked(new View.OnClickListener() {
				
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					// Geo is read again at click time, building a single marker titled with the
					// post title.
					IGeoLocation geo = mBlogFeedItemData.getGeo();
					List<IMapDisplay.MapMarker> markers = new ArrayList<IMapDisplay.MapMarker>();
					markers.add(new IMapDisplay.MapMarker(geo.getLatitude(), geo.getLongitude(), mBlogFeedItemData.getTitle(), null));
					mController.showMap(getActivity(), markers);
				}
			});
		} else {
			showOnMapBtnContainer.gone();
		}

		Utils.UI.addShareButton(mBlogFeedItemData.getShareInfo(), aq, getActivity(), getOverrideTranslation(), mBlogFeedItemData.getId());

		// Actions are registered after the views are filled; buildActions adds nothing of its own
		// if no item was loaded.
		buildActions(Injector.getInstance().inject(IPageEnvironment.class));

		LayoutApplier.getInstance().applyColors(root);
		return root;
	}

	private void setData() {
		mBlogFeedItemData = mController.getActiveFeed().getCurrentFeedItem();
	}

	/**
	 * Returns null when there is no controller or no active feed, and callers pass that null on to
	 * localization and date formatting.
	 */
	protected JSONObject getOverrideTranslation() {
		return (mController != null && mController.getActiveFeed() != null)? mController.getActiveFeed().getCustomTranslation() : null;
	}
	
	@Override
	protected void buildActions(IPageEnvironment pageEnvironment) {
		super.buildActions(pageEnvironment);
		if (mBlogFeedItemData != null) {
			JSONObject overrideTranslation =  getOverrideTranslation();
			List<Action> actions = new ArrayList<Action>();
			if (!Utils.Strings.isBlankString(mBlogFeedItemData.getLink()) && URLUtil.isNetworkUrl(mBlogFeedItemData.getLink())) {
				actions.add(new Action.Builder()
				.setActionResponder(new ActionResponder() {
					
					@Override
					public void onActionPressed(Action action) {
						openOriginalPost(getActivity(), mBlogFeedItemData);
					}
				})
				.setActionTitle("HtmlTextBlogViewOriginalPost", overrideTranslation)
				.setActionId(Action.ACTION_VIEW_ORIGINAL)
				.setActionPriority(1)
				.build());
			}
			if (mBlogFeedItemData.getShareInfo() != null) {
				actions.add(new Action.Builder()
				.setActionResponder(new ActionResponder() {
					
					@Override
					public void onActionPressed(Action action) {
						// Translation and share text are fetched when the action is pressed, not
						// when it is built.
						JSONObject overrideTranslation =  getOverrideTranslation();
						ILocalization localization = Injector.getInstance().inject(ILocalization.class);
						String shareText = localization.getTranslatedString("{$HtmlTextShareButtonText}", overrideTranslation, null);
						Utils.UI.openShareIntent(mBlogFeedItemData.getShareInfo(),
								shareText,
								getActivity(),
								overrideTranslation,
								mBlogFeedItemData.getId());
					}
				})
				.setActionTitle("HtmlTextShareButtonText", overrideTranslation)
				.setActionIcon(R.drawable.ic_action_share)
				.setActionId(Action.ACTION_SHARE)
				.setActionPriority(4)
				.build());
			}
			// The list is empty when the post has neither a network link nor share info.
			pageEnvironment.addActions(actions);
		}
	}

	private void openOriginalPost(Context context, IBlogPageData.IBlogFeedItemData blogFeedItemData) {
		Utils.Navigation.openInternalBrowser(context, blogFeedItemData.getLink(), false, null, blogFeedItemData.getId());
	}

	@Override
	public void setMultiPaneDisplay(boolean active) {
		setClearActionsOnResume(!active);
	}
	
	@Override
	public boolean isMultiPaneDisplay() {
		return false;
	}

}
