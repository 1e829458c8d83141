/*
 * Shows a catalog feed as a list of items beside a detail pane for the selected one. onCreate
 * takes the active feed's current item. onCreateView inflates the base layout; setupView then
 * finds the detail views, binds the item, and wires the thumbnail, gallery and link taps. The data
 * handler fills the list with item entries only and records in mIndexMap how each adapter position
 * maps into the feed. onItemClicked uses that map to make the tapped entry current and rebinds the
 * pane. The three parallel image lists feed the gallery.
 */
package com.zalnovio.app.pages.catalogs;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnovio.app.ILocalization;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.Utils.Strings;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.catalogs.data.ICatalogsPageData.ICatalogsFeedData;
import com.zalnovio.app.pages.catalogs.data.ICatalogsPageData.ICatalogsFeedItemData;
import com.zalnovio.app.pages.generic.AdapterController.AdapterDataSource.OnDataCompletionHandler;
import com.zalnovio.app.pages.generic.BaseListFragment;
import com.zalnovio.app.utils.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CatalogMultiDetailsFragment extends BaseListFragment<ICatalogsFeedData, ICatalogsFeedItemData>{

	/**
	 * Translation key for the buy-now label.
	 */
	public static final String COLLECTIONS_BUY_NOW_KEY = "CollectionsBuyNow";

	/**
	 * Item bound to the detail pane; replaced on each list tap. Click listeners read this field at
	 * click time, so they always act on the item shown now.
	 */
	private ICatalogsFeedItemData mEntry;
	private View root;
	/**
	 * Orientation at creation; setConfiguration compares against it to detect a real rotation.
	 */
	private int mOrientation;
	
	private ImageView mEmailImage;
	private ImageView mLinkImage;
	private TextView mBuyNow;
	private LinearLayout mItemBuyBtn;
	
	private ImageView mItemImage;
	private ImageView mItemMain1Image;
	private ImageView mItemMain2Image;
	private ImageView mItemMain3Image;
	
	/**
	 * Set to 0, 1 or 2 by thumbnail taps and reset to 0 on each bind; passed to the gallery as its
	 * start position.
	 */
	private int mCurrentImageIndex;
	
	/**
	 * Parallel lists with one entry per non-blank main image, in the order main1, main2, main3;
	 * cleared and refilled by bindDetailsData.
	 */
	ArrayList<String> mImageArray = new ArrayList<String>();
	ArrayList<String> mTitleArray = new ArrayList<String>();
	ArrayList<String> mDescArray = new ArrayList<String>();
	private LinearLayout mThumbImagesLayout;
	/**
	 * Maps an adapter position to getItemIndex of the item shown there; the two can differ because
	 * non-item entries never reach the adapter.
	 */
	private HashMap<Integer, Integer> mIndexMap = new HashMap<Integer, Integer>();
	
	public CatalogMultiDetailsFragment(ICatalogsController controller) {
		super(controller);
		// Read back through isMultiPaneDisplay when HTML is loaded into the detail web views.
		setMultiPaneDisplay(true);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreateView binds this item, so it must be read here first.
		mEntry = mController.getActiveFeed().getCurrentFeedItem();
		mOrientation = getResources().getConfiguration().orientation;
	}

	@Override
	protected int getLayoutRes() {
		return mIsRTL ? R.layout.catalog_multi_details_layout_rtl : R.layout.catalog_multi_details_layout;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// root must be set before setupView, since bindDetailsData returns early while root is
		// null.
		root = super.onCreateView(inflater, container, savedInstanceState);
		setupView();
		return root;
	}
	

	private void setupView() {

		mEmailImage = (ImageView)root.findViewById(R.id.catalog_item_details_email);
		mLinkImage = (ImageView)root.findViewById(R.id.catalog_item_details_link);
		mBuyNow = (TextView)root.findViewById(R.id.catalog_item_details_buy_now);
		mItemBuyBtn = (LinearLayout)root.findViewById(R.id.catalog_item_details_btn_layout);
		mItemImage = (ImageView)root.findViewById(R.id.catalog_item_details_image);
		mItemMain1Image = (ImageView)root.findViewById(R.id.catalog_item_details_main1_image);
		mItemMain2Image = (ImageView)root.findViewById(R.id.catalog_item_details_main2_image);
		mItemMain3Image = (ImageView)root.findViewById(R.id.catalog_item_details_main3_image);
		mThumbImagesLayout = (LinearLayout)root.findViewById(R.id.catalog_details_images_thumb_layout);
		
		bindDetailsData();
		populateImages();
		populateLinks();
		
		LayoutApplier.getInstance().applyColors(root);
	}
	
	private void populateLinks() {
		ILocalization localization = Injector.getInstance().inject(ILocalization.class);
		mBuyNow.setText(localization.getTranslatedString(COLLECTIONS_BUY_NOW_KEY, getCustomTranslation(), null));
		// A listener is attached only for a non-empty value. A listener from an earlier item is
		// not removed, but bindDetailsData hides that view when its value is blank.
		if(!mEntry.getStoreLink().equals(""))
		{
			mItemBuyBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Utils.Navigation.openInternalBrowser(v.getContext(), mEntry.getStoreLink(), true, null,mEntry.getId());
					
				}
			});

		}
		if(!mEntry.getEmail().equals(""))
		{
			mEmailImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The mailto: URI goes through the same internal-browser call as the web
					// links.
					String uri = "mailto:" + mEntry.getEmail();
					Utils.Navigation.openInternalBrowser(v.getContext(), uri, true, null,mEntry.getId());
				}
			});

		}
		if(!mEntry.getWebLink().equals(""))
		{
			mLinkImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Utils.Navigation.openInternalBrowser(v.getContext(), mEntry.getWebLink(), true, null,mEntry.getId());
					
				}
			});

		}

	}

	private void populateImages() {

		// Each thumbnail tap shows its image in the large view and records its slot, so a later
		// tap on the large view opens the gallery at that slot.
		mItemMain1Image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mCurrentImageIndex = 0;
				ImageLoader.getInstance().loadImage(mItemImage, mEntry.getMain1Image(), Utils.UI.PHOTO_PLACEHOLDER_ICON, 0);

			}
		});
		mItemMain2Image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mCurrentImageIndex = 1;
				ImageLoader.getInstance().loadImage(mItemImage, mEntry.getMain2Image(), Utils.UI.PHOTO_PLACEHOLDER_ICON, 0);
				
			}
		});
		mItemMain3Image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mCurrentImageIndex = 2;
				ImageLoader.getInstance().loadImage(mItemImage, mEntry.getMain3Image(), Utils.UI.PHOTO_PLACEHOLDER_ICON, 0);

			}
		});
		mItemImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The gallery receives arrays copied from the three parallel lists, in matching
				// order.
				Utils.Navigation.showGallery(CatalogMultiDetailsFragment.this.getActivity(), mCurrentImageIndex, mImageArray.toArray(new String[mImageArray.size()]), null, mTitleArray.toArray(new String[mTitleArray.size()]), mDescArray.toArray(new String[mDescArray.size()]), null, null, null,mEntry.getId());
			}
	
		});
		
		}

	/* (non-Javadoc)
	 * @see com.zalnovio.app.pages.generic.BaseListFragment#getDataHandler()
	 */
	@Override
	public OnDataCompletionHandler<ICatalogsFeedItemData> getDataHandler() {
		// Adds only item entries to the adapter, optionally clearing it first. mIndexMap is
		// cleared and filled in step, so map keys stay equal to adapter positions.
		return new OnDataCompletionHandler<ICatalogsFeedItemData>() {

			@Override
			public void handleData(
					ArrayAdapter<ICatalogsFeedItemData> adapter,
					List<ICatalogsFeedItemData> newData,boolean clearDataBeforeAddingItems) {
				// Stays -1 if the feed's current item is not in this batch; the stored selection
				// is then left unchanged.
				int selectedPosition = -1;
				//Find position of current selected item.
				ICatalogsFeedItemData selectedItem = mController.getIPageData().getCurrentContent().getCurrentFeedItem();
				if(clearDataBeforeAddingItems){
					adapter.clear();
					mIndexMap.clear();
				}
				for (ICatalogsFeedItemData mItem : newData) {
					if(mItem.isItem()){
						adapter.add(mItem);
						// getPosition searches by equals, so it returns the position just added
						// unless an equal item sits earlier in the adapter.
						mIndexMap.put(adapter.getPosition(mItem), mController.getActiveFeed().getItemIndex(mItem));
						if(mItem.equals(selectedItem)){
							selectedPosition = mController.getActiveFeed().getItemIndex(mItem);
						}
					}
				}
                if((mSelectedItemPosition != null) && (-1 != selectedPosition)){
                    // Records the selected feed index under the active feed's index.
                    mSelectedItemPosition[mController.getActiveFeedIndex()] = selectedPosition;
                }
                // Lets the list controller open the first entry when nothing is selected yet.
                mFeedNavigation.getAdapterController().openFirstIfNotSelected();
			}
		};
	}

	@Override
	public void onItemClicked(int feedIndex,AdapterView<?> parent, View view, int position, long id) {
		// A negative position is treated as the first row.
		if(position < 0){
			position = 0; 
		}
		if(mSelectedItemPosition != null){
			mSelectedItemPosition[feedIndex] = position;
		}
		// Converts the adapter position to a feed index through mIndexMap. It then makes that item
		// current and rebinds the detail pane from it.
		int positionToOpen = mIndexMap.get(position);
		mController.getActiveFeed().setCurrentItemIndex(positionToOpen);
		mEntry = mController.getActiveFeed().getCurrentFeedItem();
		bindDetailsData();
	}

	@Override
	public void setConfiguration(Configuration newConfig) {
		super.setConfiguration(newConfig);
		// Only a real orientation change reloads the view. Detaching and reattaching reruns
		// onCreateView, which inflates the layout and rebinds it. commitAllowingStateLoss lets the
		// transaction commit even after state has been saved.
		if(newConfig.orientation != mOrientation){
			mOrientation = newConfig.orientation;
			final FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.detach(this);
			ft.attach(this);
			ft.commitAllowingStateLoss();
		}
	}

	/**
	 * Caches a row's subviews under VIEW_HOLDER_TAG, so bindRow needs no lookups.
	 */
	private static class CatalogItemViewHolder {
		TextView catalogItemName;
		ImageView catalogItemImage;
		TextView catalogItemPrice;
		LinearLayout catalogItemImageLayout;
	}

	@Override
	public Map<Integer, Pair<Integer, Integer>> getRowViewTypesMap() {
		HashMap<Integer, Pair<Integer, Integer>> layouts = new HashMap<Integer, Pair<Integer,Integer>>();
		// There is one row type, key 0, with its left-to-right and right-to-left layouts as a
		// pair.
		layouts.put(0, new Pair<Integer, Integer>(R.layout.catalog_multi_details_list_item, R.layout.catalog_multi_details_list_item_rtl));
		return layouts;
	}

	@Override
	public void processNewRowType(View inflatedView, int rowType) {
		CatalogItemViewHolder catalogViewHolder = new CatalogItemViewHolder();
		catalogViewHolder.catalogItemName = (TextView) inflatedView.findViewById(R.id.catalog_item_name);
		catalogViewHolder.catalogItemImage = (ImageView) inflatedView.findViewById(R.id.catalog_item_image);
		catalogViewHolder.catalogItemPrice = (TextView) inflatedView.findViewById(R.id.catalog_item_price);
		catalogViewHolder.catalogItemImageLayout = (LinearLayout) inflatedView.findViewById(R.id.catalog_item_image_layout);
		inflatedView.setTag(VIEW_HOLDER_TAG,catalogViewHolder);
	}

	@Override
	public void bindRow(View boundView, int rowType, ICatalogsFeedItemData object, int position, ViewGroup parent) {
		CatalogItemViewHolder catalogViewHolder = (CatalogItemViewHolder)boundView.getTag(VIEW_HOLDER_TAG);
		setValueIfNotEmpty(catalogViewHolder.catalogItemName,object.getName());
		// Price shows only for item entries with a non-blank price string. The text is the
		// currency sign followed by the localized value, after a cast to float.
		if(object.isItem() && !Strings.isBlankString(object.getPrice()))
		{
			catalogViewHolder.catalogItemPrice.setVisibility(View.VISIBLE);
			String price = object.getCurrencySign() + Injector.getInstance().inject(ILocalization.class).formatNumber((float) object.getPriceValue());
			setValueIfNotEmpty(catalogViewHolder.catalogItemPrice,price);
		}else{
			catalogViewHolder.catalogItemPrice.setVisibility(View.GONE);
		}
		// A blank image resets to the empty drawable, so a reused row does not keep the previous
		// item's picture.
		if(!Strings.isBlankString(object.getMainImage())){
			ImageLoader.getInstance().loadImage(catalogViewHolder.catalogItemImage, object.getMainImage(),Utils.UI.PHOTO_PLACEHOLDER_ICON, 0);
		}else{
			catalogViewHolder.catalogItemImage.setImageResource(R.drawable.empty_image);
		}

	}
	
	private void bindDetailsData()
	{
		// Skips binding before onCreateView has set root, or when there is no item.
		if(mEntry == null || root == null)
		{
			return;
		}
		// Clearing the lists keeps a rebind after a list tap from appending to the previous item's
		// images.
		mCurrentImageIndex = 0;
		mImageArray.clear();
		mTitleArray.clear();
		mDescArray.clear();
		TextView itemName = ((TextView)root.findViewById(R.id.catalog_item_details_name));
		TextView itemPrice = ((TextView)root.findViewById(R.id.catalog_item_details_price_value));
		TextView itemPriceCents = ((TextView)root.findViewById(R.id.catalog_item_details_price_cents));
		LinearLayout itemPriceLayout = (LinearLayout)root.findViewById(R.id.catalog_item_details_price_layout);
		TextView itemCurrency = ((TextView)root.findViewById(R.id.catalog_item_details_price_currency));
		WebView itemDescriptionWebView =((WebView)root.findViewById(R.id.catalog_item_details_description_webview));
		ImageView emailImage = (ImageView)root.findViewById(R.id.catalog_item_details_email);
		ImageView linkImage = (ImageView)root.findViewById(R.id.catalog_item_details_link);
		LinearLayout itemBuyBtn = (LinearLayout)root.findViewById(R.id.catalog_item_details_btn_layout);
		WebView itemDetailsWebView =((WebView)root.findViewById(R.id.catalog_item_details_details_webview));
		LinearLayout itemPriceBuyNowLayout = (LinearLayout)root.findViewById(R.id.catalog_item_details_price_buy_now_layout);
		// The thumbnail strip is hidden when there is no second image.
		if(Strings.isBlankString(mEntry.getMain2Image()))
		{
			mThumbImagesLayout.setVisibility(View.GONE);
		}
		else
		{
			mThumbImagesLayout.setVisibility(View.VISIBLE);
		}
		if(!Strings.isBlankString(mEntry.getMain1Image())){
			ImageLoader.getInstance().loadImage(mItemImage, mEntry.getMain1Image());
			ImageLoader.getInstance().loadImage(mItemMain1Image, mEntry.getMain1Image());
			mItemMain1Image.setVisibility(View.VISIBLE);
			mImageArray.add(mEntry.getMain1Image());
			mTitleArray.add(mEntry.getName());
			mDescArray.add("");
		}else{
			// INVISIBLE keeps the thumbnail's space, so the other thumbnails do not shift.
			mItemMain1Image.setVisibility(View.INVISIBLE);
			mItemImage.setImageResource(R.drawable.empty_image);
		}
		if(!Strings.isBlankString(mEntry.getMain2Image()))
		{
			ImageLoader.getInstance().loadImage(mItemMain2Image, mEntry.getMain2Image());
			mItemMain2Image.setVisibility(View.VISIBLE);
			mImageArray.add(mEntry.getMain2Image());
			mTitleArray.add(mEntry.getName());
			mDescArray.add("");
		}
		else
		{
			mItemMain2Image.setVisibility(View.INVISIBLE);
		}
		if(!Strings.isBlankString(mEntry.getMain3Image()))
		{
			ImageLoader.getInstance().loadImage(mItemMain3Image, mEntry.getMain3Image());
			mItemMain3Image.setVisibility(View.VISIBLE);
			mImageArray.add(mEntry.getMain3Image());
			mTitleArray.add(mEntry.getName());
			mDescArray.add("");
		}
		else
		{
			mItemMain3Image.setVisibility(View.INVISIBLE);
		}
		itemName.setText(mEntry.getName());
		Utils.UI.loadHtmlInWebView(getActivity(), itemDescriptionWebView, mEntry.getDescription(), isMultiPaneDisplay(), null, null, null, null, null,mEntry.getId());
		if(!Strings.isBlankString(mEntry.getDetails()))
		{
			itemDetailsWebView.setVisibility(View.VISIBLE);
			Utils.UI.loadHtmlInWebView(getActivity(), itemDetailsWebView, mEntry.getDetails(), isMultiPaneDisplay(), null, null, null, null, null, mEntry.getId());
		}
		else
		{
			itemDetailsWebView.setVisibility(View.GONE);
		}
		// The price and buy section hides only when there is no store link and also no usable
		// price, meaning zero or NaN.
		if(Strings.isBlankString(mEntry.getStoreLink()) && (mEntry.getPriceValue() == 0 || Double.isNaN(mEntry.getPriceValue())))
		{
			itemPriceBuyNowLayout.setVisibility(View.GONE);
		}
		else
		{
			itemPriceBuyNowLayout.setVisibility(View.VISIBLE);
		}		
		if(mEntry.getPriceValue() != 0 && !Double.isNaN(mEntry.getPriceValue()))
		{
			itemPriceLayout.setVisibility(View.VISIBLE);
			// The whole part is shown through an int cast, which truncates; cents are shown
			// separately.
			itemPrice.setText(Injector.getInstance().inject(ILocalization.class).formatNumber((int)mEntry.getPriceValue()));
			itemCurrency.setText(mEntry.getCurrencySign()); 
			// Example: 19.99 gives a fraction of about 0.99, so cents are round(99.0) = 99, shown
			// as "99" after "19". A price of 7.0 gives 0 cents and an empty cents label.
			double fraction = mEntry.getPriceValue() % 1;
			int cents = (int) Math.round((100 * fraction));
			if(cents != 0)
			{
				itemPriceCents.setText(String.format("%02d", cents));
			}
			else
			{
				itemPriceCents.setText("");
			}
		}
		else
		{
			itemPriceLayout.setVisibility(View.GONE);
		}
		if(Strings.isBlankString(mEntry.getStoreLink()))
		{
			itemBuyBtn.setVisibility(View.GONE);
		}
		else
		{
			itemBuyBtn.setVisibility(View.VISIBLE);
		}
		if(Strings.isBlankString(mEntry.getEmail()))
		{
			emailImage.setVisibility(View.GONE);
		}
		else
		{
			emailImage.setVisibility(View.VISIBLE);
		}		
		if(Strings.isBlankString(mEntry.getWebLink()))
		{
			linkImage.setVisibility(View.GONE);
		}
		else
		{
			linkImage.setVisibility(View.VISIBLE);
		}
		// Re-runs the link setup so the label and listeners follow the newly bound item.
		populateLinks();
	}

	/**
	 * Feed-level translations used when looking up the buy-now label.
	 */
	private JSONObject getCustomTranslation(){
		return mController.getActiveFeed().getCustomTranslation();
	}
}
