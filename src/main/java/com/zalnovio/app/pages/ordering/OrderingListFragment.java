/*
 * Lists the entries of an ordering feed, where each row is either an orderable item or a category,
 * and lets the user add items to the current order. The base list fragment drives the rows.
 * getRowType picks the row kind, getRowViewTypesMap gives the two layouts for each kind,
 * processNewRowType caches a row's child views in a holder, and bindRow fills them. Tapping an
 * item's add icon opens a sub-options dialog on a copy of the item; confirming adds it through the
 * controller, records cart usage and refreshes the footer. The footer with the order total shows
 * under the list only while the order has items, and an empty feed gets a message page that
 * depends on whether the feed is a sub-collection.
 */
package com.zalnovio.app.pages.ordering;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnovio.app.ILocalization;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.IPageEnvironment;
import com.zalnovio.app.pages.generic.BaseListFragment;
import com.zalnovio.app.pages.ordering.IOrderingController.FragmentType;
import com.zalnovio.app.pages.ordering.SubOptionsSelectionDialog.ItemActionButtonListener;
import com.zalnovio.app.pages.ordering.data.IOrderingPageData;
import com.zalnovio.app.pages.ordering.data.Order;
import com.zalnovio.app.utils.ImageLoader;
import com.zalnovio.app.views.EllipsizingTextView;

import java.util.HashMap;
import java.util.Map;

public class OrderingListFragment
		extends
		BaseListFragment<IOrderingPageData.IOrderingFeedData, IOrderingPageData.IOrderingFeedItemData> {

	/**
	 * Translation keys for the empty-feed page; the two public keys are the title and description
	 * used when the feed is not a sub-collection.
	 */
	private static final String LMS_ERROR_CATEGORY_EMPTY = "{$OrderingErrorCategoryEmpty}";
	public static final String LMS_ERROR_COME_BACK_SOON = "{$OrderingErrorComeBackSoon}";
	public static final String LMS_ERROR_NOTHING_TO_ORDER_YET = "{$OrderingErrorNothingToOrderYet}";
	private static final String LMS_ERROR_KEEP_ORDERING = "{$OrderingErrorKeepOrdering}";

	private static final String LMS_ERROR_SORRY_NO_PRODUCTS_HERE = "{$OrderingErrorSorryNoProductsHere}"; // no
																											// products
																											// available
																											// for
																											// specific
																											// category
	private IOrderingController mController;
	
	public OrderingListFragment(IOrderingController controller) {
		super(controller);
		mController = controller;
	}
	
	@Override
	public void setConfiguration(Configuration config) {
		super.setConfiguration(config);
	}

	@Override
	public boolean shouldSendItemViewUsage() {
		return false;
	}

	@Override
	protected void buildActions(IPageEnvironment env) {
		// nothing at this level
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.ordering_page_list_view;
	}

	@Override
	protected int getStubId() {
		return R.layout.ordering_feed_display_list;
	}

	/**
	 * Child views of one row, stored on the row under VIEW_HOLDER_TAG so bindRow skips repeated
	 * lookups; the price, description and add-icon fields stay null in category rows.
	 */
	private static class ItemViewHolder {
		public TextView mName;
		public ImageView mImage;
		public ImageView mDefaultImage;

		public TextView mPrice;
		public TextView mDescription;
		public ImageView mAddIcon;
	}

	private static final int LAYOUT_TYPE_ITEM = 0;
	private static final int LAYOUT_TYPE_CATEGORY = 1;

	/**
	 * Header type string that marks a root feed; getHeaderType treats a null header type as root
	 * too.
	 */
	private static final String TYPE_ROOT = "1";
	private static final int LAYOUT_TYPE_ROOT = 1;

	@Override
	public int getRowType(IOrderingPageData.IOrderingFeedItemData object,
			int position) {
		// Items and categories map to the two layout pairs in getRowViewTypesMap; in each pair the
		// second layout is the _rtl one.
		return object.isItem() ? LAYOUT_TYPE_ITEM : LAYOUT_TYPE_CATEGORY;
	}

	@Override
	public Map<Integer, Pair<Integer, Integer>> getRowViewTypesMap() {
		HashMap<Integer, Pair<Integer, Integer>> layouts = new HashMap<Integer, Pair<Integer, Integer>>();
		layouts.put(LAYOUT_TYPE_CATEGORY, new Pair<Integer, Integer>(
				R.layout.ordering_page_list_category, R.layout.ordering_page_list_category_rtl));
		layouts.put(LAYOUT_TYPE_ITEM, new Pair<Integer, Integer>(
				R.layout.ordering_page_list_item, R.layout.ordering_page_list_item_rtl));
		return layouts;
	}

	@Override
	public void processNewRowType(View row, final int type) {
		ItemViewHolder holder = new ItemViewHolder();
		// The name view is cast to EllipsizingTextView, so both row layouts must use that class
		// for R.id.name or the cast throws.
		holder.mName = (EllipsizingTextView) row.findViewById(R.id.name);
		holder.mImage = (ImageView) row.findViewById(R.id.image);
		holder.mDefaultImage = (ImageView) row
				.findViewById(R.id.default_image);

		// Only item rows look up the price, description and add icon, and bindRow reads those
		// fields only for items.
		if (type == LAYOUT_TYPE_ITEM) {
			holder.mPrice = (TextView) row
					.findViewById(R.id.price);
			holder.mDescription = (TextView) row
					.findViewById(R.id.description);
			holder.mAddIcon = (ImageView) row
					.findViewById(R.id.add_icon);
		}
		row.setTag(VIEW_HOLDER_TAG, holder);
	}

	@Override
	public void bindRow(View row, final int type,
			final IOrderingPageData.IOrderingFeedItemData feedItemData, int index,
			ViewGroup parent) {
		ItemViewHolder holder = (ItemViewHolder) row
				.getTag(VIEW_HOLDER_TAG);
		setValueIfNotEmpty(holder.mName, feedItemData.getName());
		if (feedItemData.isItem()) {
			// Hides the price for a zero or NaN value; otherwise the currency sign is prefixed to
			// the locale-formatted number. Visibility is set in both branches, so a row bound
			// again never keeps an earlier item's state.
			if (feedItemData.getPriceValue() == 0
					|| Double.isNaN(feedItemData.getPriceValue())) {
				holder.mPrice.setVisibility(View.GONE);
			} else {
				holder.mPrice.setVisibility(View.VISIBLE);
				String priceValue = feedItemData.getCurrencySign()
						+ Injector
								.getInstance()
								.inject(ILocalization.class)
								.formatNumber((float) feedItemData.getPriceValue());
				setValueIfNotEmpty(holder.mPrice, priceValue);
			}

			// Hidden first and shown only for non-blank text, so a row bound again never keeps an
			// old description.
			holder.mDescription.setVisibility(View.GONE);
			String description = feedItemData.getDescription();
			if (!Utils.Strings.isBlankString(description)) {
				holder.mDescription.setText(description);
				holder.mDescription.setVisibility(View.VISIBLE);
			}

			// The icon is shown on every item row but is enabled only when the controller reports
			// the payment provider as supported.
			holder.mAddIcon.setEnabled(mController
					.isPaymentProviderSupported());
			holder.mAddIcon.setVisibility(View.VISIBLE);
			holder.mAddIcon.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Works on a clone, so choices made in the dialog do not change the list's
					// feed item; the clone is what gets added to the order.
					final IOrderingPageData.IOrderingFeedItemData orderItem = feedItemData.cloneData();
					SubOptionsSelectionDialog dialog = new SubOptionsSelectionDialog(
							getActivity(), R.style.verificationDialogStyle, orderItem,
							getFeedOverrideTranslation(), false, new ItemActionButtonListener() {
						
						@Override
						public void OnAddButtonClicked() {
							// Adds to the order, then rebuilds the footer so it appears after the
							// first item and shows the new total.
							addItemToOrder(orderItem);
							displayOrderFooter(getView());
						}
						
						@Override
						public void OnDeleteButtonClicked() {
							//Nothing to do...
						}
						
						@Override
						public void OnUpdateButtonClicked() {
							//Nothing to do...
						}
					});
					// Passes the fragment view's current height to the dialog before showing it.
					int height = getView().getHeight();
					dialog.setContainerHeight(height);
					dialog.show();
				}
			});
		}
		// A blank thumbnail shows the default image instead; both image views get explicit
		// visibility in each branch, for the same reason as the price.
		if (!Utils.Strings.isBlankString(feedItemData
				.getThumbnailImage())) {
			ImageLoader.getInstance().loadImage(
					holder.mImage,
					feedItemData.getThumbnailImage());
			holder.mImage.setVisibility(View.VISIBLE);
			holder.mDefaultImage.setVisibility(View.GONE);
		} else {
			holder.mImage.setVisibility(View.GONE);
			holder.mDefaultImage.setVisibility(View.VISIBLE);
		}
		
		// Display the delivery areas dialog on page display
		mController.displayDeliveryAreasDialog(getActivity(), false);
	}

	private void addItemToOrder(
			IOrderingPageData.IOrderingFeedItemData orderItem) {
		// The controller reports whether this was the order's first item; that flag goes into the
		// cart usage record along with the order's session id, the feed's parent id and the item
		// id.
		boolean isFirstItem = mController.addItemToOrder(orderItem, getActivity());

		Utils.Usages.sendCartInteractionUsage(
				1,
				mController
						.getOrder(
								getActivity())
						.getSessionId(),
				mController
						.getActiveFeed()
						.getParentId(),
				orderItem.getId(),
				null, isFirstItem,
				false, 0);
	}

	private static final int HEADER_TYPE_ROOT = 1;
	private static final int HEADER_TYPE_NORMAL = 0;

	@Override
	public Map<Integer, Pair<Integer, Integer>> getHeaderViewTypesMap() {
		HashMap<Integer, Pair<Integer, Integer>> layouts = new HashMap<Integer, Pair<Integer, Integer>>();
		// Root and normal headers share the same layouts and differ only in binding, where root
		// headers are hidden.
		layouts.put(HEADER_TYPE_NORMAL, new Pair<Integer, Integer>(
				R.layout.ordering_list_header, R.layout.ordering_list_header_rtl));
		layouts.put(HEADER_TYPE_ROOT, new Pair<Integer, Integer>(
				R.layout.ordering_list_header, R.layout.ordering_list_header_rtl));
		return layouts;
	}

	@Override
	public int getHeaderType(IOrderingPageData.IOrderingFeedData feedData) {
		// A null header type or type "1" gives the root header; any other type, e.g. "2", gives
		// the normal header.
		return feedData.getHeader().getType() == null
				|| feedData.getHeader().getType().equals(TYPE_ROOT) ? HEADER_TYPE_ROOT
				: HEADER_TYPE_NORMAL;
	}

	@Override
	public boolean bindHeaderView(View view,
			IOrderingPageData.IOrderingFeedData feedData,
			int headerType) {
		// Root headers are hidden; a normal header shows only when its description is non-blank.
		// The method returns false in every case.
		if (HEADER_TYPE_ROOT == headerType) {
			view.setVisibility(View.GONE);
		} else {
			IOrderingPageData.IOrderingHeader header = feedData.getHeader();
			TextView desc = (TextView) view
					.findViewById(R.id.description);
			if (Utils.Strings.isBlankString(header.getDescription())) {
				view.setVisibility(View.GONE);
			} else {
				view.setVisibility(View.VISIBLE);
				desc.setText(header.getDescription());
			}
			LayoutApplier.getInstance().applyColors(view);
		}

		return false;
	}

	/**
	 * Description view of the most recently built empty-feed page, set in getNoItemsView.
	 */
	private TextView mErrorPageDesc;

	@Override
	public View getNoItemsView(LayoutInflater inflater, ViewGroup parent) {
		View view = inflater.inflate(R.layout.ordering_no_items, parent, false);
		ImageView image = (ImageView) view.findViewById(R.id.no_items_image);
		TextView titleView = (TextView) view.findViewById(R.id.no_items_title);
		mErrorPageDesc = (TextView) view
				.findViewById(R.id.no_items_description);

		TextView keepShoppingText = (TextView) view
				.findViewById(R.id.keep_ordering_text);
		Utils.Strings.setTranslatedString(keepShoppingText, LMS_ERROR_KEEP_ORDERING,
				getFeedOverrideTranslation());
		
		FrameLayout keepOrderingLayout = (FrameLayout) view
				.findViewById(R.id.keep_ordering_layout);
		// The keep-ordering button starts hidden and is shown only for sub-collections; tapping it
		// pops the fragment back stack to return to the previous list.
		keepOrderingLayout.setVisibility(View.GONE);
		keepOrderingLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});

		IOrderingPageData.IOrderingFeedData activeFeed = mController
				.getActiveFeed();
		// The same raw image is used for both empty-feed cases.
		int drawableRes = R.raw.noitems;

		// A null active feed takes the else branch, as does a feed whose collection id equals its
		// parent id.
		if (activeFeed != null
				&& !activeFeed.getCollectionId().equals(
						activeFeed.getParentId())) {
			/*
			 * The active feed is a sub-collection of its parent and has no
			 * products, so offer to go back and keep ordering.
			 */
			
			keepOrderingLayout.setVisibility(View.VISIBLE);
			Utils.Strings.setTranslatedString(titleView, LMS_ERROR_SORRY_NO_PRODUCTS_HERE,
					getFeedOverrideTranslation());
			Utils.Strings.setTranslatedString(mErrorPageDesc, LMS_ERROR_CATEGORY_EMPTY,
					getFeedOverrideTranslation());
		} else {
			Utils.Strings.setTranslatedString(titleView, LMS_ERROR_NOTHING_TO_ORDER_YET,
					getFeedOverrideTranslation());
			Utils.Strings.setTranslatedString(mErrorPageDesc, LMS_ERROR_COME_BACK_SOON,
					getFeedOverrideTranslation());
		}
		ImageLoader.getInstance().loadImage(image, drawableRes);
		LayoutApplier.getInstance().applyColors(view);
		return view;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base class builds the list, and the footer is then set up on the returned root.
		View root = super.onCreateView(inflater, container, savedInstanceState);
		displayOrderFooter(root);
		return root;
	}
	
	private void displayOrderFooter(View root) {
		final OrderingFooterLayout footerLayout = (OrderingFooterLayout) root.findViewById(R.id.ordering_footer_layout);
		footerLayout.setFragmentType(FragmentType.MAIN);
		// The footer stays hidden for a null or empty order; its type is reset to MAIN on every
		// call, so it always carries the order-total label here.
		int orderItemsVisibility = View.GONE;
		Order order = mController.getOrder(getActivity());
		if (order != null && !order.isEmpty()) {
			footerLayout.setOrder(order);
			orderItemsVisibility = View.VISIBLE;
			
			// Leave room at the bottom of the list for the footer
			View listAdapterViewContainer = root.findViewById(R.id.adapter_view);			
			// Only the bottom padding changes, to 49dp converted to pixels; the left, top and
			// right values are kept.
			listAdapterViewContainer.setPadding(listAdapterViewContainer.getPaddingLeft(), listAdapterViewContainer.getPaddingTop(),
					listAdapterViewContainer.getPaddingRight(), Utils.UI.convertDpToPx(49.0F));
			
			// Tapping the footer first sends the MAIN click usage, then opens the order screen.
			footerLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					footerLayout.sendUsage();
					mController.openNextFragment(getActivity(), FragmentType.ORDER);
				}
			});
		}
		footerLayout.setVisibility(orderItemsVisibility);
		LayoutApplier.getInstance().applyColors(footerLayout);
	}
}
