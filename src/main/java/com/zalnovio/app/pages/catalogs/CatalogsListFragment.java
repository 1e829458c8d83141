/*
 * Lists the items of a catalog feed under a header that holds a search box, an optional header
 * image and the catalog's name and description. Both the search button and the Enter key hide the
 * keyboard and pass the feed and typed text to the controller's openSearchFeed. Header and rows
 * each use one view type, 0, mapped to a left-to-right and a right-to-left layout.
 * processNewRowType caches a row's child views in a holder that bindRow reads back to fill in
 * name, description, price and image. When built for search results, the header image is not
 * shown.
 */
package com.zalnovio.app.pages.catalogs;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnovio.app.ILocalization;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.pages.catalogs.data.ICatalogsPageData;
import com.zalnovio.app.pages.generic.BaseListFragment;
import com.zalnovio.app.utils.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class CatalogsListFragment extends
		BaseListFragment<ICatalogsPageData.ICatalogsFeedData, ICatalogsPageData.ICatalogsFeedItemData> {

	public static final String CATEGORY_SEARCH_KEY = "category";
	public static final String COLLECTIONS_SEARCH_PLACEHOLDER_KEY = "CollectionsSearchPlaceholder";

	/**
	 * True when this list shows search results; set once by the constructor.
	 */
	private boolean mIsSearch = false;

	public CatalogsListFragment(ICatalogsController controller, boolean isSearch) {
		super(controller);
		mIsSearch = isSearch;
	}

	@Override
	public void setConfiguration(Configuration configuration) {
		super.setConfiguration(configuration);
	}

	@Override
	public Map<Integer, Pair<Integer, Integer>> getHeaderViewTypesMap() {
		Map<Integer, Pair<Integer, Integer>> layouts = new HashMap<Integer, Pair<Integer, Integer>>();
		// Key 0 is the only header type, matching getHeaderType; the pair holds the normal and RTL
		// header layouts.
		layouts.put(0, new Pair<Integer, Integer>(R.layout.catalog_page_header_item, R.layout.catalog_page_header_item_rtl));
		return layouts;
	}

	/**
	 * Hides the soft keyboard from whichever view has focus; if nothing is focused, nothing is
	 * hidden.
	 */
	private void closeKeyboard() {
		InputMethodManager inputMgr = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focused = getActivity().getCurrentFocus();
		if (focused != null) {
			inputMgr.hideSoftInputFromWindow(focused.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public int getHeaderType(ICatalogsPageData.ICatalogsFeedData feedData) {
		return 0;
	}

	@Override
	public boolean bindHeaderView(View headerView, final ICatalogsPageData.ICatalogsFeedData catalogsFeedData, int headerType) {
		final EditText searchEditText = (EditText) headerView.findViewById(R.id.catalog_search_text);
		View searchBtn = headerView.findViewById(R.id.catalog_search_btn_layout);
		final ICatalogsPageData.ICatalogHeader header = catalogsFeedData.getHeader();

		HashMap<String, String> searchStringParams = new HashMap<String, String>();
		// The placeholder text receives the catalog name as its "category" parameter.
		searchStringParams.put(CATEGORY_SEARCH_KEY, header.getName());
		String searchHintText = getFeedTranslatedString(COLLECTIONS_SEARCH_PLACEHOLDER_KEY, searchStringParams);

		searchEditText.setHint(searchHintText);

		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeKeyboard();
				((ICatalogsController) mController).openSearchFeed(getActivity(), catalogsFeedData, searchEditText
						.getText().toString());
			}
		});

		searchEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down Enter is handled and consumed; every other key, including
				// Enter's key-up, goes on to the EditText.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					closeKeyboard();
					((ICatalogsController) mController).openSearchFeed(getActivity(), catalogsFeedData, searchEditText
							.getText().toString());
					return true;
				}
				return false;
			}
		});

		// Visibility is only switched on here; otherwise it stays as the header layout sets it.
		if (!mIsSearch && !Utils.Strings.isBlankString(header.getHeaderImage())) {
			headerView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().loadImage((ImageView) headerView.findViewById(R.id.catalog_image),
					header.getHeaderImage(), Utils.UI.PHOTO_PLACEHOLDER_ICON, 0);
		}

		LinearLayout titleLayout = (LinearLayout) headerView.findViewById(R.id.catalog_title_layout);
		// The title block is hidden only when both name and description are blank.
		if (Utils.Strings.isBlankString(header.getName()) && Utils.Strings.isBlankString(header.getDescription())) {
			titleLayout.setVisibility(View.GONE);
		} else {
			titleLayout.setVisibility(View.VISIBLE);
			setValueIfNotEmpty(headerView.findViewById(R.id.catalog_name), header.getName());
			setValueIfNotEmpty(headerView.findViewById(R.id.catalog_description), header.getDescription());
		}

		return false;
	}

	@Override
	public Map<Integer, Pair<Integer, Integer>> getRowViewTypesMap() {
		Map<Integer, Pair<Integer, Integer>> layouts = new HashMap<Integer, Pair<Integer, Integer>>();
		layouts.put(0, new Pair<Integer, Integer>(R.layout.catalog_page_list_item, R.layout.catalog_page_list_item_rtl));
		return layouts;
	}

	@Override
	public void processNewRowType(View rowView, int rowType) {
		// Holder created once per new row view and stored under VIEW_HOLDER_TAG; bindRow casts
		// that tag back, so it needs this call to have run on the view first.
		CatalogItemViewHolder catalogViewHolder = new CatalogItemViewHolder();
		catalogViewHolder.catalogItemName = (TextView) rowView.findViewById(R.id.catalog_item_name);
		catalogViewHolder.catalogItemDescription = (TextView) rowView.findViewById(R.id.catalog_item_description);
		catalogViewHolder.catalogItemImage = (ImageView) rowView.findViewById(R.id.catalog_item_image);
		catalogViewHolder.catalogItemPrice = (TextView) rowView.findViewById(R.id.catalog_item_price);
		catalogViewHolder.catalogItemImageLayout = (LinearLayout) rowView.findViewById(R.id.catalog_item_image_layout);
		rowView.setTag(VIEW_HOLDER_TAG, catalogViewHolder);
	}

	@Override
	public void bindRow(View rowView, int rowType, final ICatalogsPageData.ICatalogsFeedItemData object, int position, ViewGroup viewGroup) {
		CatalogItemViewHolder catalogViewHolder = (CatalogItemViewHolder) rowView.getTag(VIEW_HOLDER_TAG);

		setValueIfNotEmpty(catalogViewHolder.catalogItemName, object.getName());
		setValueIfNotEmpty(catalogViewHolder.catalogItemDescription, object.getDescription());
		// A price is shown only for entries marked as items with a nonzero, non-NaN price; it is
		// the currency sign followed by the float-formatted number.
		if (object.isItem() && object.getPriceValue() != 0 && !Double.isNaN(object.getPriceValue())) {
			String priceStr = object.getCurrencySign()
					+ Injector.getInstance().inject(ILocalization.class).formatNumber((float) object.getPriceValue());
			setValueIfNotEmpty(catalogViewHolder.catalogItemPrice, priceStr);
		} else {
			catalogViewHolder.catalogItemPrice.setVisibility(View.GONE);
		}
		// With no main image the whole image area is removed from the row.
		if (Utils.Strings.isBlankString(object.getMainImage())) {
			catalogViewHolder.catalogItemImageLayout.setVisibility(View.GONE);
		} else {
			ImageLoader.getInstance().loadImage(catalogViewHolder.catalogItemImage, object.getMainImage(),
					Utils.UI.PHOTO_PLACEHOLDER_ICON, 0);
			catalogViewHolder.catalogItemImageLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Cached child views of one catalog row, filled by processNewRowType and read by bindRow.
	 */
	private static class CatalogItemViewHolder {
		TextView catalogItemName;
		TextView catalogItemDescription;
		ImageView catalogItemImage;
		TextView catalogItemPrice;
		LinearLayout catalogItemImageLayout;
	}

	@Override
	public boolean shouldSendItemViewUsage() {
		return false;
	}
}
