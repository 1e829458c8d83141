/*
 * A dialog for editing one cart line. It shows the item's name, option pickers when the item has
 * options, a quantity stepper, and the current price and stock state, then hands the chosen
 * variant and quantity to a listener. update() recomputes the display after every change. To ask
 * the controller about stock it writes the dialog's choice into the item for a moment and then
 * restores the earlier values. Both buttons dismiss the dialog before calling the listener.
 */
package com.zalnovio.app.pages.store;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalnovio.app.ILocalization;
import com.zalnovio.app.R;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.store.data.IStorePageData.IStoreFeedItemData;
import com.zalnovio.app.pages.store.data.IStorePageData.IStoreItemVariant;
import com.zalnovio.app.views.VariationLayout;

import org.json.JSONObject;

/**
 * Asks about a cart line: its variant and quantity (with the price and whether it is in stock); positive keeps the
 * change, negative removes the line.
 */
public class VerificationDialog extends Dialog {

	/**
	 * Translation keys for the positive and negative button captions.
	 */
	private static final String LMS_STORE_CART_UPDATE = "{$StoreCartUpdate}";
	private static final String LMS_STORE_CART_REMOVE = "{$StoreCartRemove}";

	public enum VerificationDialogType {
		CartItem
	}

	public interface VerificationButtonsListener {
		void OnPositiveButtonClicked(IStoreItemVariant variant, int quantity);

		void OnNegativeButtonClicked(IStoreItemVariant variant, int quantity);
	}

	private final IStoreController mController;
	private final IStoreFeedItemData mItem;
	/**
	 * Option value indexes used to preselect the pickers; when null, onCreate skips preselection.
	 */
	private final int[] mOptionSelect;
	private final JSONObject mOverrideTranslation;
	private final String mCurrencySign;
	private final VerificationButtonsListener mListener;
	/**
	 * Null until a variant is picked; for an item without options it stays null and reaches the
	 * listener as null.
	 */
	private IStoreItemVariant mVariant;
	/**
	 * Starts at the caller's quantity; the minus button never takes it below 1.
	 */
	private int mQuantity;
	/**
	 * Assigned in onCreate; update() returns early while it is null, so a variant callback during
	 * setup, before this field is set, does nothing.
	 */
	private TextView mPositive;

	public VerificationDialog(IStoreController controller, Context context, int theme, IStoreFeedItemData item,
			int[] optionSelect, JSONObject overrideTranslation, int quantity, JSONObject paymentProviderJson,
			VerificationDialogType type, String currencySign, VerificationButtonsListener listener) {
		super(context, theme);
		mController = controller;
		mItem = item;
		mOptionSelect = optionSelect;
		mOverrideTranslation = overrideTranslation;
		mQuantity = quantity;
		mCurrencySign = currencySign;
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_verification_dialog);
		((TextView) findViewById(R.id.catalog_name)).setText(mItem.getName());
		VariationLayout variations = (VariationLayout) findViewById(R.id.store_item_variations);
		if (mItem.getOptions().isEmpty()) {
			variations.setVisibility(View.GONE);
		} else {
			variations.populateVariants(mItem.getOptions(), mItem.getVariants(), getContext(), mOverrideTranslation,
					new VariationLayout.VariantSelectedListener() {
						@Override
						public void onVariantSelected(VariationLayout.IVariant variant) {
							mVariant = (IStoreItemVariant) variant;
							update();
						}
					});
			if (mOptionSelect != null) {
				variations.setVariantSelections(mOptionSelect);
			}
		}
		findViewById(R.id.store_quantity_minus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// From 1, a tap on minus keeps the quantity at 1.
				mQuantity = Math.max(1, mQuantity - 1);
				update();
			}
		});
		findViewById(R.id.store_quantity_plus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mQuantity++;
				update();
			}
		});
		mPositive = (TextView) findViewById(R.id.store_dialog_positive);
		StoreUtils.setTranslatedString(mPositive, LMS_STORE_CART_UPDATE, mOverrideTranslation);
		mPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener receives the variant and quantity as they stand at the moment of
				// the tap.
				dismiss();
				mListener.OnPositiveButtonClicked(mVariant, mQuantity);
			}
		});
		TextView negative = (TextView) findViewById(R.id.store_dialog_negative);
		StoreUtils.setTranslatedString(negative, LMS_STORE_CART_REMOVE, mOverrideTranslation);
		negative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				mListener.OnNegativeButtonClicked(mVariant, mQuantity);
			}
		});
		// Runs after mPositive is assigned, so price, quantity and stock show before any
		// interaction.
		update();
		LayoutApplier.getInstance().applyColors(findViewById(R.id.store_verification_root));
	}

	/** Shows the price, the quantity and the stock of the chosen variant (or of the item when it has none) */
	private void update() {
		if (mPositive == null) {
			return;
		}
		// An item without options counts as chosen at once; an item with options needs a picked
		// variant before stock is checked.
		boolean chosen = mItem.getOptions().isEmpty() || mVariant != null;
		// isInStock reads the selection from the item, so the dialog's choice is written in
		// temporarily. The previous variant and quantity are restored straight after, so once
		// update finishes the item holds the same selection it had before.
		String selectedVariant = mItem.getSelectedVariant();
		int selectedQuantity = mItem.getSelectedQuantity();
		mItem.setSelectedVariant(mVariant == null ? null : mVariant.getId());
		mItem.setSelectedQuantity(mQuantity);
		// Short-circuits: with nothing chosen, isInStock is not called and inStock is false.
		boolean inStock = chosen && mController.isInStock(mItem);
		mItem.setSelectedVariant(selectedVariant);
		mItem.setSelectedQuantity(selectedQuantity);
		// Uses the item's price until a variant is chosen.
		double price = mVariant != null ? mVariant.getPriceValue() : mItem.getPriceValue();
		((TextView) findViewById(R.id.catalog_item_price)).setText(mCurrencySign
				+ Injector.getInstance().inject(ILocalization.class).formatNumber((float) price));
		((TextView) findViewById(R.id.store_quantity_value)).setText(String.valueOf(mQuantity));
		TextView outOfStock = (TextView) findViewById(R.id.store_item_out_of_stock);
		StoreUtils.setTranslatedString(outOfStock, StoreCartListFragment.LMS_KEY_STORE_CART_ITEM_OUT_OF_STOCK, mOverrideTranslation);
		// The out-of-stock notice appears only after a choice is made; before that, the positive
		// button is simply disabled.
		outOfStock.setVisibility(chosen && !inStock ? View.VISIBLE : View.GONE);
		mPositive.setEnabled(inStock);
	}
}
