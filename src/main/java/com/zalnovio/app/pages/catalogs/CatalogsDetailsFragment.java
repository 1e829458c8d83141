/*
 * Shows one catalog entry in full: its name, price split into whole units and cents, HTML details,
 * images and store, email and web links. The entry is fetched from the controller's active feed in
 * onCreate, but the views are filled only once onCreateView has bound them, because updateUIByData
 * does nothing while mCurrentPrice is still null. Thumbnail clicks swap the large image and record
 * its position in mCurrentImageIndex. A click on the large image opens a gallery over the parallel
 * image, title and description lists at that position.
 */
package com.zalnovio.app.pages.catalogs;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnovio.app.ILocalization;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.ConduitFragment;
import com.zalnovio.app.pages.catalogs.data.ICatalogsPageData;
import com.zalnovio.app.utils.ImageLoader;

import java.util.ArrayList;

import org.json.JSONObject;

public class CatalogsDetailsFragment extends ConduitFragment {

	public static final String COLLECTIONS_BUY_NOW_KEY = "CollectionsBuyNow";
	public static final String COLLECTIONS_CURRENT_PRICE_KEY = "CollectionsCurrentPrice";

	private LinearLayout mItemBuyBtn;
	private LinearLayout mItemImagesLayout;
	private LinearLayout mItemMainImageLayout;
	private RelativeLayout mPriceAndBuyLayout;
	private ImageView mItemImage;
	private ImageView mItemMain1Image;
	private ImageView mItemMain2Image;
	private ImageView mItemMain3Image;
	private LinearLayout mMain3ImageLayout;
	private ImageView mEmailImage;
	private ImageView mLinkImage;
	private LinearLayout mItemPriceLayout;
	/**
	 * Position of the image shown in mItemImage within mImageArray, used as the gallery's starting
	 * index; reset to 0 whenever the views are refilled.
	 */
	private int mCurrentImageIndex;

	private WebView mItemDetailsWebView;
	private TextView mItemName;
	private TextView mItemPrice;
	private TextView mItemPriceCents;
	private TextView mItemCurrency;
	private TextView mCurrentPrice;
	private TextView mBuyNow;

	private ICatalogsController mController;
	private ICatalogsPageData.ICatalogsFeedItemData mEntry;

	/**
	 * Parallel lists with one element per non-blank main image, in main1, main2, main3 order;
	 * rebuilt by populateImages and handed to the gallery.
	 */
	ArrayList<String> mImageArray = new ArrayList<String>();
	ArrayList<String> mTitleArray = new ArrayList<String>();
	ArrayList<String> mDescArray = new ArrayList<String>();

	public CatalogsDetailsFragment(ICatalogsController controller) {
		mController = controller;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only stores mEntry at this point: updateUIByData returns at once because the views are
		// not bound yet.
		setData();
	}

	private void setData() {
		mEntry = mController.getActiveFeed().getCurrentFeedItem();
		updateUIByData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		IAppData appData = Injector.getInstance().inject(IAppData.class);
		// The right-to-left layout is chosen when the app data reports RTL; both layouts must hold
		// every view id looked up below.
		View root = inflater.inflate(
				appData.isRtl() ? R.layout.catalog_page_details_item_rtl : R.layout.catalog_page_details_item,
				container, false);

		mEmailImage = (ImageView) root.findViewById(R.id.catalog_item_details_email);
		mLinkImage = (ImageView) root.findViewById(R.id.catalog_item_details_link);
		mCurrentPrice = (TextView) root.findViewById(R.id.catalog_item_details_current_price);
		mBuyNow = (TextView) root.findViewById(R.id.catalog_item_details_buy_now);
		mItemName = (TextView) root.findViewById(R.id.catalog_item_details_name);
		mItemPrice = (TextView) root.findViewById(R.id.catalog_item_details_price_value);
		mItemPriceCents = (TextView) root.findViewById(R.id.catalog_item_details_price_cents);
		mItemPriceLayout = (LinearLayout) root.findViewById(R.id.catalog_item_details_price_layout);
		mItemCurrency = (TextView) root.findViewById(R.id.catalog_item_details_price_currency);
		mItemDetailsWebView = (WebView) root.findViewById(R.id.catalog_item_details_details_webview);
		mItemBuyBtn = (LinearLayout) root.findViewById(R.id.catalog_item_details_btn_layout);
		mItemImagesLayout = (LinearLayout) root.findViewById(R.id.catalog_item_details_images_layout);
		mItemMainImageLayout = (LinearLayout) root.findViewById(R.id.catalog_item_details_main_image_layout);
		mPriceAndBuyLayout = (RelativeLayout) root.findViewById(R.id.catalog_details_price_and_buy_layout);
		mItemImage = (ImageView) root.findViewById(R.id.catalog_item_details_image);
		mItemMain1Image = (ImageView) root.findViewById(R.id.catalog_item_details_main1_image);
		mItemMain2Image = (ImageView) root.findViewById(R.id.catalog_item_details_main2_image);
		mItemMain3Image = (ImageView) root.findViewById(R.id.catalog_item_details_main3_image);
		mMain3ImageLayout = (LinearLayout) root.findViewById(R.id.catalog_item_details_main3_image_layout);

		// Colors are applied before the data is filled in.
		LayoutApplier.getInstance().applyColors(root);

		// Second call to updateUIByData, the one that actually fills the views now that mEntry and
		// the views are both set.
		updateUIByData();

		return root;
	}

	private void updateUIByData() {
		// Requires both the entry and the bound views; mCurrentPrice serves as the marker that
		// onCreateView has run.
		if (mEntry != null && mCurrentPrice != null) {
			mCurrentImageIndex = 0;
			ILocalization localization = Injector.getInstance().inject(ILocalization.class);
			mCurrentPrice.setText(localization.getTranslatedString(COLLECTIONS_CURRENT_PRICE_KEY, getCustomTranslation(), null));
			mBuyNow.setText(localization.getTranslatedString(COLLECTIONS_BUY_NOW_KEY, getCustomTranslation(), null));

			mItemName.setText(mEntry.getName());

			// Zero and NaN both count as no price.
			if (mEntry.getPriceValue() != 0 && !Double.isNaN(mEntry.getPriceValue())) {
				mItemPrice.setText(localization.formatNumber((int) mEntry.getPriceValue()));
				mItemCurrency.setText(mEntry.getCurrencySign());
				// Cents come from the fractional part, e.g. 12.5 gives whole part 12 and round(0.5
				// * 100) = 50, shown as "50"; 3.07 gives round(6.99…) = 7, shown as "07".
				int cents = (int) Math.round((mEntry.getPriceValue() % 1) * 100.0);
				if (cents != 0) {
					mItemPriceCents.setText(String.format("%02d", cents));
				} else {
					mItemPriceCents.setText("");
				}
			} else {
				// INVISIBLE keeps the price's space in the row; the whole price-and-buy row is
				// removed only when there is also no store link to buy from.
				mItemPriceLayout.setVisibility(View.INVISIBLE);
				if (Utils.Strings.isBlankString(mEntry.getStoreLink())) {
					mPriceAndBuyLayout.setVisibility(View.GONE);
				}
			}
			Utils.UI.loadHtmlInWebView(getActivity(), mItemDetailsWebView, mEntry.getDetails(), false, null, null, null, null, null,
					mEntry.getId());

			populateImages();
			populateLinks();
		}
	}

	/**
	 * Each link control is shown only when its field is non-blank, and each click reads mEntry at
	 * click time and opens it in the in-app browser tagged with the entry id.
	 */
	private void populateLinks() {
		if (Utils.Strings.isBlankString(mEntry.getStoreLink())) {
			// INVISIBLE rather than GONE, so the row keeps its layout when only the price is
			// shown.
			mItemBuyBtn.setVisibility(View.INVISIBLE);
		} else {
			mItemBuyBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.Navigation.openInternalBrowser(v.getContext(), mEntry.getStoreLink(), true, null, mEntry.getId());
				}
			});
		}

		if (Utils.Strings.isBlankString(mEntry.getEmail())) {
			mEmailImage.setVisibility(View.GONE);
		} else {
			mEmailImage.setVisibility(View.VISIBLE);
			mEmailImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The address is turned into a mailto URI so the same in-app browser call can
					// handle it.
					String mailto = "mailto:" + mEntry.getEmail();
					Utils.Navigation.openInternalBrowser(v.getContext(), mailto, true, null, mEntry.getId());
				}
			});
		}

		if (Utils.Strings.isBlankString(mEntry.getWebLink())) {
			mLinkImage.setVisibility(View.GONE);
		} else {
			mLinkImage.setVisibility(View.VISIBLE);
			mLinkImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.Navigation.openInternalBrowser(v.getContext(), mEntry.getWebLink(), true, null, mEntry.getId());
				}
			});
		}
	}

	/**
	 * The thumbnail strip appears only when both main1 and main2 exist; main3 adds an optional
	 * third thumbnail. With no main1 the whole main image area is removed.
	 */
	private void populateImages() {
		if (Utils.Strings.isBlankString(mEntry.getMain1Image())) {
			mItemMainImageLayout.setVisibility(View.GONE);
		} else {
			if (Utils.Strings.isBlankString(mEntry.getMain2Image())) {
				mItemImagesLayout.setVisibility(View.GONE);
			} else {
				mItemImagesLayout.setVisibility(View.VISIBLE);
				ImageLoader.getInstance()
						.loadImage(mItemMain1Image, mEntry.getMain1Image(), Utils.UI.PHOTO_PLACEHOLDER_ICON, 0);
				mItemMain1Image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Thumbnail positions 0, 1 and 2 match the list indexes below, since a
						// later thumbnail is shown only when the earlier images are present.
						mCurrentImageIndex = 0;
						ImageLoader.getInstance().loadImage(mItemImage, mEntry.getMain1Image(),
								Utils.UI.PHOTO_PLACEHOLDER_ICON, 0);
					}
				});
				ImageLoader.getInstance()
						.loadImage(mItemMain2Image, mEntry.getMain2Image(), Utils.UI.PHOTO_PLACEHOLDER_ICON, 0);
				mItemMain2Image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mCurrentImageIndex = 1;
						ImageLoader.getInstance().loadImage(mItemImage, mEntry.getMain2Image(),
								Utils.UI.PHOTO_PLACEHOLDER_ICON, 0);
					}
				});

				if (Utils.Strings.isBlankString(mEntry.getMain3Image())) {
					mMain3ImageLayout.setVisibility(View.GONE);
				} else {
					mMain3ImageLayout.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().loadImage(mItemMain3Image, mEntry.getMain3Image(),
							Utils.UI.PHOTO_PLACEHOLDER_ICON, 0);
					mItemMain3Image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mCurrentImageIndex = 2;
							ImageLoader.getInstance().loadImage(mItemImage, mEntry.getMain3Image(),
									Utils.UI.PHOTO_PLACEHOLDER_ICON, 0);
						}
					});
				}
			}
		}
		// Cleared first so that refilling the views does not append the same images twice.
		mImageArray.clear();
		mTitleArray.clear();
		mDescArray.clear();
		if (!Utils.Strings.isBlankString(mEntry.getMain1Image())) {
			ImageLoader.getInstance().loadImage(mItemMain1Image, mEntry.getMain1Image(),
					Utils.UI.PHOTO_PLACEHOLDER_ICON, 0);
			mImageArray.add(mEntry.getMain1Image());
			// Each image's gallery title is the entry name, and its description is empty.
			mTitleArray.add(mEntry.getName());
			mDescArray.add("");
		}
		if (!Utils.Strings.isBlankString(mEntry.getMain2Image())) {
			ImageLoader.getInstance()
					.loadImage(mItemMain2Image, mEntry.getMain2Image(), Utils.UI.PHOTO_PLACEHOLDER_ICON, 0);
			mImageArray.add(mEntry.getMain2Image());
			mTitleArray.add(mEntry.getName());
			mDescArray.add("");
		}
		if (!Utils.Strings.isBlankString(mEntry.getMain3Image())) {
			ImageLoader.getInstance()
					.loadImage(mItemMain3Image, mEntry.getMain3Image(), Utils.UI.PHOTO_PLACEHOLDER_ICON, 0);
			mImageArray.add(mEntry.getMain3Image());
			mTitleArray.add(mEntry.getName());
			mDescArray.add("");
		}

		// The large image starts on main1, matching mCurrentImageIndex being reset to 0.
		ImageLoader.getInstance().loadImage(mItemImage, mEntry.getMain1Image(), Utils.UI.PHOTO_PLACEHOLDER_ICON, 0);
		mItemImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The lists are copied at click time, so the gallery sees their contents as of the
				// latest refill.
				String[] imagesUrl = mImageArray.toArray(new String[mImageArray.size()]);
				String[] titles = mTitleArray.toArray(new String[mTitleArray.size()]);
				String[] descs = mDescArray.toArray(new String[mDescArray.size()]);
				Utils.Navigation.showGallery(getActivity(), mCurrentImageIndex, imagesUrl, null, titles, descs, null,
						null, null, mEntry.getId());
			}
		});
	}

	/**
	 * Feed-level translation overrides passed to the localization lookups for the labels.
	 */
	private JSONObject getCustomTranslation() {
		return mController.getActiveFeed().getCustomTranslation();
	}
}
