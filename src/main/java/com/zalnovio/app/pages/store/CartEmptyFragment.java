/*
 * Shows the store's empty-cart screen. It sets the translated title, hides the description, loads
 * the cart icon and applies the layout colors. Its keep-shopping button returns to the previous
 * screen. Translation overrides come from the controller's active feed.
 */
package com.zalnovio.app.pages.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnovio.app.R;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.ConduitFragment;
import com.zalnovio.app.utils.ImageLoader;

import org.json.JSONObject;

public class CartEmptyFragment extends ConduitFragment {
	/**
	 * Key handed to StoreUtils for the title. The active feed's custom translation can override
	 * its text.
	 */
	public static final String LMS_KEY_STORE_CART_IS_EMPTY = "{$StoreCartIsEmpty}";
	private final IStoreController mController;

	public CartEmptyFragment(IStoreController controller) {
		mController = controller;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.store_no_items, container, false);

		ImageView image = (ImageView) root.findViewById(R.id.no_items_image);
		TextView title = (TextView) root.findViewById(R.id.no_items_title);
		TextView desc = (TextView) root
				.findViewById(R.id.no_items_description);
		FrameLayout keepShoppingLayout = (FrameLayout) root.findViewById(R.id.keep_shopping_layout);
		// The keep-shopping button is forced visible, and a tap pops the fragment back stack.
		keepShoppingLayout.setVisibility(View.VISIBLE);
		keepShoppingLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});

		StoreUtils.setTranslatedString(title, LMS_KEY_STORE_CART_IS_EMPTY, getFeedOverrideTranslation());
		// Only the title text is shown on this screen.
		desc.setVisibility(View.GONE);
		int iconRes = R.drawable.cart_empty;
		ImageLoader.getInstance().loadImage(image, iconRes);
		LayoutApplier.getInstance().applyColors(root);

		return root;
	}

	protected JSONObject getFeedOverrideTranslation() {
		// Yields null when there is no controller or no active feed, so no override object is
		// passed then.
		return mController != null && mController.getActiveFeed() != null ? mController.getActiveFeed().getCustomTranslation() : null;
	}
}
