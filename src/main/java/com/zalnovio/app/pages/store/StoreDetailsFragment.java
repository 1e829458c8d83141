/*
 * Shows one store item from the controller's active feed and lets the user pick a variant and
 * quantity, add it to the cart or share it. onCreateView reads the feed's current item once, fills
 * the views and wires the listeners. The variant picker and the quantity buttons change mVariant
 * and mQuantity, then call update(), which recomputes the price, the stock state and whether
 * add-to-cart is enabled. buildActions adds the cart action and sets its badge, and each
 * add-to-cart press refreshes that badge again.
 */
package com.zalnovio.app.pages.store;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnovio.app.ILocalization;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.ConduitFragment;
import com.zalnovio.app.pages.IPageEnvironment;
import com.zalnovio.app.pages.store.data.IStorePageData.IStoreFeedItemData;
import com.zalnovio.app.pages.store.data.IStorePageData.IStoreItemVariant;
import com.zalnovio.app.utils.ImageLoader;
import com.zalnovio.app.views.VariationLayout;

import org.json.JSONObject;

/**
 * An item of the store: its picture, name, price and details, its variants and a quantity, adding it to the cart
 * (the cart action's badge counts what the cart holds), sharing it and more items of its list.
 */
public class StoreDetailsFragment extends ConduitFragment {

	private static final String LMS_STORE_ADD_TO_CART = "{$StoreAddToCart}";
	private static final String LMS_STORE_SHARE_ITEM = "{$StoreShareItem}";
	private static final String LMS_STORE_MORE_FROM_THE_SAME = "{$StoreMoreFromTheSame}";

	/**
	 * Every listener goes through this controller for the feed, the cart, sharing and related
	 * items.
	 */
	private final IStoreController mController;
	private IStoreFeedItemData mItem;
	/**
	 * Stays null until the user picks in the variation layout, and always stays null for an item
	 * without options.
	 */
	private IStoreItemVariant mVariant;
	/**
	 * Kept at 1 or more, because the minus button clamps it.
	 */
	private int mQuantity = 1;
	private View mRoot;

	public StoreDetailsFragment(IStoreController controller) {
		mController = controller;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The item is read only here, so every listener and update() work on this same object.
		mItem = mController.getActiveFeed().getCurrentFeedItem();
		JSONObject overrideTranslation = mController.getActiveFeed().getCustomTranslation();
		mRoot = inflater.inflate(R.layout.store_item_details, container, false);
		// Uses the thumbnail when the main image is blank, and if both are blank nothing is
		// loaded.
		String image = Utils.Strings.isBlankString(mItem.getMainImage()) ? mItem.getThumbnailImage() : mItem.getMainImage();
		if (!Utils.Strings.isBlankString(image)) {
			ImageLoader.getInstance().loadImage((ImageView) mRoot.findViewById(R.id.catalog_item_image), image);
		}
		((TextView) mRoot.findViewById(R.id.catalog_name)).setText(mItem.getName());
		TextView details = (TextView) mRoot.findViewById(R.id.store_item_details_text);
		// Details are treated as HTML, reduced to plain trimmed text, and the description is shown
		// instead when they are blank.
		Utils.Strings.setTextToTextView(Utils.Strings.isBlankString(mItem.getDetails()) ? mItem.getDescription()
				: Html.fromHtml(mItem.getDetails()).toString().trim(), details);

		VariationLayout variations = (VariationLayout) mRoot.findViewById(R.id.store_item_variations);
		// Without options the picker is hidden, and update() then counts the item as chosen with
		// no variant.
		if (mItem.getOptions().isEmpty()) {
			variations.setVisibility(View.GONE);
		} else {
			variations.populateVariants(mItem.getOptions(), mItem.getVariants(), getActivity(), overrideTranslation,
					new VariationLayout.VariantSelectedListener() {
						@Override
						public void onVariantSelected(VariationLayout.IVariant variant) {
							mVariant = (IStoreItemVariant) variant;
							update();
						}
					});
		}
		mRoot.findViewById(R.id.store_quantity_minus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// From 1 this gives max(1, 0) = 1, so the quantity never reaches 0.
				mQuantity = Math.max(1, mQuantity - 1);
				update();
			}
		});
		mRoot.findViewById(R.id.store_quantity_plus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mQuantity++;
				update();
			}
		});
		TextView addToCart = (TextView) mRoot.findViewById(R.id.store_add_to_cart_button);
		StoreUtils.setTranslatedString(addToCart, LMS_STORE_ADD_TO_CART, overrideTranslation);
		addToCart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Variant text is built only for a picked variant, otherwise null is saved.
				mController.saveCartItem(mItem, mVariant, mQuantity,
						mVariant == null ? null : mController.buildVariantText(mVariant, mItem), getActivity());
				// Runs after the save, so the badge counts the new entry.
				mController.updateCartBadge(Injector.getInstance().inject(IPageEnvironment.class), getActivity());
			}
		});
		TextView share = (TextView) mRoot.findViewById(R.id.store_share_button);
		StoreUtils.setTranslatedString(share, LMS_STORE_SHARE_ITEM, overrideTranslation);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mController.executeShare(getActivity(), mItem, true);
			}
		});
		StoreUtils.setTranslatedString((TextView) mRoot.findViewById(R.id.store_item_details_related_items_title),
				LMS_STORE_MORE_FROM_THE_SAME, overrideTranslation);
		// The related section is shown only when getRelatedItems returns true after filling the
		// container.
		mRoot.findViewById(R.id.store_item_related_items_main_layout).setVisibility(
				mController.getRelatedItems(mItem, mRoot.findViewById(R.id.store_item_related_items), 4, getActivity())
						? View.VISIBLE : View.GONE);
		// The first update sets the price and quantity and disables add-to-cart while a required
		// variant is still unpicked.
		update();
		LayoutApplier.getInstance().applyColors(mRoot);
		return mRoot;
	}

	/** Shows the price and stock of the chosen variant (the item's when it has none) and the quantity */
	private void update() {
		// A choice counts as made when the item has no options or a variant is picked.
		boolean chosen = mItem.getOptions().isEmpty() || mVariant != null;
		// The selection is written into the item first because isInStock receives only the item.
		mItem.setSelectedVariant(mVariant == null ? null : mVariant.getId());
		mItem.setSelectedQuantity(mQuantity);
		// With no choice made this is false, which disables add-to-cart but keeps the out-of-stock
		// label hidden.
		boolean inStock = chosen && mController.isInStock(mItem);
		// A picked variant's price replaces the item's price.
		double price = mVariant != null ? mVariant.getPriceValue() : mItem.getPriceValue();
		((TextView) mRoot.findViewById(R.id.catalog_item_price)).setText(mItem.getCurrencySign()
				+ Injector.getInstance().inject(ILocalization.class).formatNumber((float) price));
		((TextView) mRoot.findViewById(R.id.store_quantity_value)).setText(String.valueOf(mQuantity));
		TextView outOfStock = (TextView) mRoot.findViewById(R.id.store_item_out_of_stock);
		StoreUtils.setTranslatedString(outOfStock, StoreCartListFragment.LMS_KEY_STORE_CART_ITEM_OUT_OF_STOCK,
				mController.getActiveFeed().getCustomTranslation());
		outOfStock.setVisibility(chosen && !inStock ? View.VISIBLE : View.GONE);
		mRoot.findViewById(R.id.store_add_to_cart_button).setEnabled(inStock);
	}

	@Override
	protected void buildActions(IPageEnvironment pageEnvironment) {
		pageEnvironment.addAction(new IPageEnvironment.Action.Builder()
				.setActionResponder(new IPageEnvironment.Action.ActionResponder() {
					@Override
					public void onActionPressed(IPageEnvironment.Action action) {
						mController.openCartFeed(getActivity());
					}
				})
				.setActionTitle("cart", mController.getActiveFeed().getCustomTranslation())
				.setActionId(IPageEnvironment.Action.ACTION_CART)
				.setActionIcon(R.drawable.cart)
				.setActionPriority(1)
				.build());
		// Sets the badge as soon as the action exists, before any add-to-cart press.
		mController.updateCartBadge(pageEnvironment, getActivity());
	}
}
