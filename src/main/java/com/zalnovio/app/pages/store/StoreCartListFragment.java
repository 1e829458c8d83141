/*
 * Shows the saved shopping cart as a list of swipeable rows with subtotal, shipping, tax and total
 * fields, and runs checkout through an in-app browser. The cart lines are read from a file keyed
 * by the page id in onCreate. The feed handler matches the store feed's items to those lines,
 * copies each line's variant, quantity and options onto them, puts out-of-stock items first and
 * rebuilds mIndexMap from adapter row to feed index. Editing a line through VerificationDialog or
 * deleting it by swipe rewrites the file and reloads the list. The buy button posts the cart to
 * get a token, opens the checkout URL with that token and the return URLs, and registers the
 * fragment with ECommerceManager so that sendInternalMessage receives the purchase result.
 */
package com.zalnovio.app.pages.store;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnovio.app.Analytics.AnalyticsBuilderObject;
import com.zalnovio.app.Analytics.IAnalytics;
import com.zalnovio.app.DeviceSettings;
import com.zalnovio.app.ILocalization;
import com.zalnovio.app.ParseUtils;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.Utils.FileManager;
import com.zalnovio.app.Utils.Strings;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.core.services.CallBack;
import com.zalnovio.app.core.services.IServiceMap;
import com.zalnovio.app.core.services.IServices;
import com.zalnovio.app.core.services.UrlGenerator;
import com.zalnovio.app.data.initialization.AppEngine;
import com.zalnovio.app.e_commerce.ECommerceManager;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.IPageEnvironment;
import com.zalnovio.app.pages.cart.ICartItem;
import com.zalnovio.app.pages.generic.AdapterController;
import com.zalnovio.app.pages.generic.BaseListFragment;
import com.zalnovio.app.pages.store.data.IStorePageData.IStoreBaseFeedItemData;
import com.zalnovio.app.pages.store.data.IStorePageData.IStoreFeedData;
import com.zalnovio.app.pages.store.data.IStorePageData.IStoreFeedItemData;
import com.zalnovio.app.pages.store.data.IStorePageData.IStoreItemVariant;
import com.zalnovio.app.utils.ImageLoader;
import com.zalnovio.app.views.EllipsizingTextView;
import com.zalnovio.app.views.SwipeLayout;

import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ECommerceImplementer so the checkout browser's return URL can be routed back to this
 * instance under the "cart" key while a purchase is pending.
 */
public class StoreCartListFragment extends BaseListFragment<IStoreFeedData, IStoreFeedItemData> implements ECommerceManager.ECommerceImplementer{
    private final static String PROVIDER_ID_KEY = "providerId";
    private final static String PURCHASE_PARAMS_KEY = "purchaseParams";
    private final static String TYPE_KEY = "type";
    private final static String SUCCESS_KEY = "success";
    private final static String SUCCESS_URL_KEY = "successUrl";
    private final static String FAIL_KEY = "fail";
    private final static String FAIL_URL_KEY = "failureUrl";
    /**
     * Key under which this fragment registers with ECommerceManager, also sent as key_name in both
     * return URLs so the result message comes back here.
     */
    private final static String CART_RESPONDER = "cart";
    /**
     * Compared with the provider JSON's type field to choose between the PayPal-styled and the
     * plain buy button.
     */
    private static final int PAYPAL_PROVIDER_TYPE = 0;
    private final static String PROVIDER_KEY = "provider";
	public final static String KEY_GLOBAL_APP_ID = "globalAppId";
	public final static String KEY_APP_VERSION = "appVersion";
	public final static String KEY_TOKEN = "token";
	public final static String KEY_DEVICE_TYPE = "deviceType";
	public final static String KEY_PROVIDER_ID = "providerId";
	public final static String KEY_PROVIDER = "provider";
	public final static String KEY_DATA = "data";
	public final static String KEY_CATALOG_ID = "catalogId";
    public final static String KEY_QUANTITY = "quantity";
    public final static String KEY_ITEMS = "items";
    public final static String KEY_META = "meta";
    public final static String KEY_ID = "id";
    /**
     * Service names: the first is posted to get a checkout token, and the second is looked up in
     * the service map for the URL that is opened with that token.
     */
    public final static String STORE_CHECKOUT_CART_TOKEN_POST = "STORE_CHECKOUT_CART_TOKEN_POST";
	public final static String STORE_CHECKOUT_CART = "STORE_CHECKOUT_CART";
    /**
     * Localization keys, resolved through getFeedOverrideTranslation for titles, the wait dialog,
     * the failure toast and row labels.
     */
    public final static String LMS_KEY_STORE_CART_SUBTOTAL = "{$StoreCartSubtotal}";
    public final static String LMS_KEY_STORE_CART_TAX = "{$StoreCartTax}";
    public final static String LMS_KEY_STORE_CART_SHIPPING = "{$StoreCartShipping}";
    public final static String LMS_KEY_STORE_CART_TOTAL = "{$StoreCartTotal}";
    public final static String LMS_KEY_PLEASE_WAIT = "{$StoreCartCheckoutPleaseWait}";
    public final static String LMS_KEY_STORE_CHECKOUT_FAIL =  "{$StoreCheckoutFail}";
    public final static String LMS_KEY_STORE_QUANTITY = "{$StoreQuantity}";
    public final static String LMS_KEY_STORE_CART_ITEM_OUT_OF_STOCK = "{$StoreCartItemOutOfStock}";
    private final static String LMS_STORE_BUY_NOW_WITH_KEY = "{$StoreBuyNowWith}";
    private final static String LMS_STORE_BUY_NOW_KEY = "{$CollectionsBuyNow}"; 
    /**
     * Tag strings that populateBuyNowButton puts on the button and its text before applyColors
     * runs over the root view.
     */
    private static String TAG_BUY_NOW_PAYPAL = "clr_donation_btn_bg round_edges_4_4_4_4";
    private static String TAG_BUY_NOW = "clr_contTypeA_actBtn_bg round_edges_4_4_4_4";
    private static String TAG_BUY_NOW_PAYPAL_TEXT = "clr_donation_btn_hdlTxt";
    private static String TAG_BUY_NOW_TEXT = "clr_contTypeA_actBtn_hdlTxt";
    
    /**
     * Caches a row's subviews; one is created per new row view in processNewRowType and read back
     * in bindRow under VIEW_HOLDER_TAG.
     */
    private static class CartViewHolder {
        private EllipsizingTextView itemName;
        private ImageView itemImage;
        private ImageView itemDefaultImage;
        private TextView itemPrice;
        private TextView quantity;
        private TextView cartVariants;
        private LinearLayout outOfStockLayout;
        private TextView outOfStockText;
    }

	private IStoreController mController;
	private final String mCollectionId;
	private final JSONObject mPaymentProviderJson;
	/**
	 * Maps an adapter row position to the item's index in the active feed, rebuilt in handleData
	 * after the reordering; the same mapped index is also used to address mCartArray when editing
	 * or deleting.
	 */
	private HashMap<Integer, Integer> mIndexMap;
	private TextView mItemsTotal;
	private TextView mItemsShipping;
	private TextView mItemsTax;
	private TextView mTotal;
	private String mCurrencySign;
	private ProgressDialog mProgressDialog;
	private final Context mContext;
	/**
	 * Running sums that populateTotals resets to zero and rebuilds on every call.
	 */
	private double mItemsTotalValue;
	private double mShippingValue;
	private double mTaxValue;
	private LinearLayout mFooter;
	private boolean mTaxable = true;
	/**
	 * Saved cart lines, loaded in onCreate and written back to the same file after each change;
	 * handleData drops lines that the feed no longer returns.
	 */
	private ArrayList<ICartItem> mCartArray;
	/**
	 * A success message that arrives while the fragment is not resumed sets this flag, and the
	 * success screen is then opened on the next onResume.
	 */
	private boolean mNeedToOpenSuccessFragment = false;
	/**
	 * True only between onResume and onPause.
	 */
	private boolean mResumed = false;
	private ImageView mPaypalImage;
	private TextView mBuyNowText;
	private LinearLayout mBuyButton;
	private View mBuyNowPadding;
	private String mPageId;
	
    /**
     * Totals start at zero and the index map empty; the cart lines are not loaded until onCreate,
     * and the view and data callbacks read them from there on.
     */
    public StoreCartListFragment(StoreController controller, String id, FragmentActivity context, String collectionId, JSONObject paymentProviderJson, String currencySign, boolean isTaxable) {
    	super(controller);
    	mController = controller;
    	mPageId = id;
    	mItemsTotalValue = 0;
    	mShippingValue = 0;
    	mTaxValue = 0;
		mContext = context;
		mCollectionId = collectionId;
		mPaymentProviderJson = paymentProviderJson;
		mCurrencySign = currencySign;
		mIndexMap = new HashMap<Integer, Integer>();
		mTaxable = isTaxable;
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        // The cart is stored as a serialized object under the page id, the same key used by every
        // save and by the delete when the cart becomes empty.
        mCartArray = (ArrayList<ICartItem>) FileManager.getObjectFromFile(mPageId, mContext);        
    }

	@Override
	protected void buildActions(IPageEnvironment pageEnvironment) {
	}

	@Override
	protected int getStubId() {
		return (mIsRTL) ? R.layout.cart_feed_display_list_rtl : R.layout.cart_feed_display_list;
	}
	
	@Override
	public void onItemClicked(int feedIndex, AdapterView<?> parent, View view,
			int position, final long id) {
		// The list id is the adapter row; mIndexMap turns it into the feed index, because
		// handleData may have moved out-of-stock items to the front.
		final IStoreFeedItemData realObject = mController.getActiveFeed().getFeedItem(mIndexMap.get((int)id).intValue());
		int[] optionSelect = null;
		IStoreItemVariant selectedVariant = mController.getSelectedVariant(realObject);
		// Options are preselected in the dialog only when the item, or its selected variant if it
		// has one, has inventory status 0 and a stock count other than 0; otherwise optionSelect
		// stays null.
		if(selectedVariant == null) {
			if(realObject.getOptionSelection() != null && realObject.getInventoryStatus() == 0 && realObject.getInventoryStock() != 0) {
				optionSelect = getOptionSelect(realObject.getOptionSelection());
			}
		}
		else {
			if(realObject.getOptionSelection() != null && selectedVariant.getInventoryStatus() == 0 && selectedVariant.getInventoryStock() != 0) {
				optionSelect = getOptionSelect(realObject.getOptionSelection());
			}
		}
		// The dialog opens at the item's current quantity; its positive button updates the cart
		// line and its negative button deletes it.
		final VerificationDialog dialog = new VerificationDialog(mController, getActivity(), 
				R.style.verificationDialogStyle, realObject, 
				optionSelect, getFeedOverrideTranslation(), realObject.getSelectedQuantity(), mPaymentProviderJson, VerificationDialog.VerificationDialogType.CartItem, mCurrencySign, new VerificationDialog.VerificationButtonsListener() {

				@Override
				public void OnPositiveButtonClicked(IStoreItemVariant variant, int quantity) {
					// The same mapped index addresses mCartArray, so this relies on the cart lines
					// and the feed items sharing positions.
					ICartItem cartItem = mCartArray.get(mIndexMap.get((int)id));
					cartItem.setQuantity(quantity);
					// Without a variant both ids stay the item id and only the quantity changes.
					String oldItemId = realObject.getId();
					String newItemId = realObject.getId();
					if (variant != null){
						oldItemId = cartItem.getId();
						newItemId = variant.getId();
						boolean variantAlreadyExists = false;
						// If the chosen variant differs from the current one and another line
						// already holds it, that line gets this line's quantity added and this
						// line is removed, so each variant stays on a single line. Example: line A
						// at quantity 2, switched to a variant that line B holds at 3, leaves B at
						// 5.
						if (!realObject.getSelectedVariant().equals(variant.getId())) {
							for (ICartItem item : mCartArray){
								if (!Utils.Strings.isBlankString(item.getVariantId())) {
									if (item.getVariantId().equals(variant.getId())) {
										item.setQuantity(item.getQuantity() + cartItem.getQuantity());
										mCartArray.remove(cartItem);
										variantAlreadyExists = true;
										break;
									}
								}
							}
						}

						// Otherwise this line takes the variant's id, text, meta, name, options
						// and price, and falls back to the item's thumbnail when the variant has
						// none.
						if (!variantAlreadyExists) {
						    String itemVariants = mController.buildVariantText(variant, realObject);
	                        cartItem.setVariantId(variant.getId());
	                        cartItem.setVariants(itemVariants);
	                        cartItem.setVariantMeta(variant.getMeta().toString());
	                        cartItem.setName(variant.getName());
	                        cartItem.setOptionSelection(variant.getOptionSelect());
	                        if (!Utils.Strings.isBlankString(variant.getThumbnailImage())) {
	                            cartItem.setImageUrl(variant.getThumbnailImage());
	                        } else {
	                            cartItem.setImageUrl(realObject.getThumbnailImage());
	                        }
	                        cartItem.setPrice(variant.getPriceValue());
	                        // Shipping and tax are either fixed amounts or percentages of the
	                        // variant price; for example a 10 percent tax on a price of 25.00
	                        // stores 2.50.
	                        if (variant.isShippingPriceFixed()) {
	                            cartItem.setShipping(variant.getShippingPrice());
	                        } else {
	                            cartItem.setShipping(variant.getShippingPrice() * variant.getPriceValue() / 100.0);
	                        }
	                        if (variant.isTaxPriceFixed()) {
	                            cartItem.setTax(variant.getTaxPrice());
	                        } else {
	                            cartItem.setTax(variant.getTaxPrice() * variant.getPriceValue() / 100.0);
	                        }
						}
	
						// A variant change can alter stock, so the buy button is enabled or
						// disabled again based on the whole cart.
						if (!mController.hasStockItems(mCartArray)) {
							mBuyButton.setEnabled(false);
						} else {
							mBuyButton
							.setEnabled(true);
						}
					}

					// The file is rewritten on every edit so the cart persists beyond this
					// fragment; refreshData(false) then reloads the rows.
					FileManager.saveObjectToFile(mPageId, mCartArray, getActivity());

					refreshData(false);
					Utils.Usages.sendCartInteractionUsage(3, mController.getCartId(mPageId), mPageId, newItemId, oldItemId, false, false, 1);

				}

				@Override
				public void OnNegativeButtonClicked(IStoreItemVariant variant, int quantity) {
					deleteCartItem((int)id);
				}       		
        });

		dialog.show();
	}

    /**
     * Removes the cart line at the row's mapped index. If it was the last line, the cart file is
     * deleted and the empty-cart screen opens instead of a refresh; otherwise the shorter list is
     * saved and reloaded. The usage report carries the removed id and whether the cart is now
     * empty.
     */
    private void deleteCartItem(int id) {
	    //remove from array 
	    //refresh adapter 
	    //send delete usage
        String oldItemId = mCartArray.get(mIndexMap.get(id)).getId();
	    // intValue() makes this a removal by index; passing the Integer itself would select
	    // remove(Object) and match no cart line.
	    mCartArray.remove(mIndexMap.get(id).intValue());
	    if (mCartArray.size() == 0) {
	        FileManager.deleteObjectFile(mPageId, mContext);
	        mController.openEmptyCartFragment(getActivity());
	    }
	    else {
	        FileManager.saveObjectToFile(mPageId, mCartArray, getActivity());
	        refreshData(false);
	    } 

        Utils.Usages.sendCartInteractionUsage(2, mController.getCartId(mPageId), mPageId, oldItemId, null, false, mCartArray.isEmpty(), 1);

    }

	/**
	 * Unboxes the option list into an int array of the same length for VerificationDialog; an
	 * empty list gives an empty array.
	 */
	private int[] getOptionSelect(ArrayList<Integer> ets) {
		int[] retVal = new int[ets.size()];
		for(int i=0;i<ets.size();i++) {
			retVal[i] = ets.get(i);
		}

		return retVal;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// super builds the list; the footer, total fields and buy button views are then looked up
		// in the same root.
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		mItemsTotal = (TextView) rootView.findViewById(R.id.cart_items_total);
		mItemsShipping = (TextView) rootView.findViewById(R.id.cart_items_shipping);
		mFooter = (LinearLayout) rootView.findViewById(R.id.cart_list_footer_layout);
		mItemsTax = (TextView) rootView.findViewById(R.id.cart_items_tax);
		mTotal = (TextView) rootView.findViewById(R.id.cart_total);
		TextView cartTotalTitle = (TextView) rootView.findViewById(R.id.cart_total_title);
		TextView itemTotalTitle = (TextView) rootView.findViewById(R.id.item_total_title);
		TextView taxTitle = (TextView) rootView.findViewById(R.id.item_tax_title);
		TextView shippingTitle = (TextView) rootView.findViewById(R.id.item_shipping_title);
		View totalPadding = rootView.findViewById(R.id.total_padding);
		View totalBorder = rootView.findViewById(R.id.total_border);
		// A non-taxable cart hides the whole totals footer and shows the padding view in place of
		// the border.
		if (!mTaxable) {
			mFooter.setVisibility(View.GONE);
			totalPadding.setVisibility(View.VISIBLE);
			totalBorder.setVisibility(View.GONE);
		}
		Strings.setTranslatedString(cartTotalTitle, LMS_KEY_STORE_CART_TOTAL, getFeedOverrideTranslation());
		Strings.setTranslatedString(itemTotalTitle, LMS_KEY_STORE_CART_SUBTOTAL, getFeedOverrideTranslation());
		Strings.setTranslatedString(taxTitle, LMS_KEY_STORE_CART_TAX, getFeedOverrideTranslation());
		Strings.setTranslatedString(shippingTitle, LMS_KEY_STORE_CART_SHIPPING, getFeedOverrideTranslation());
		mPaypalImage = (ImageView) rootView.findViewById(R.id.store_item_details_paypal_icon);
		mBuyNowText = (TextView) rootView.findViewById(R.id.store_item_details_buynow_text);
		mBuyButton = (LinearLayout) rootView.findViewById(R.id.buy_button_layout);
		mBuyNowPadding = rootView.findViewById(R.id.buy_now_padding);
		// Disabled at once when nothing in the loaded cart is in stock; handleData evaluates this
		// again after each load.
		if (!mController.hasStockItems(mCartArray)) {
			mBuyButton.setEnabled(false);
		}
		// Checkout has two steps: post the cart to the token service, with app id, version and
		// device type as params and the cart JSON as body, and on a non-blank token start the
		// browser purchase. A blank token or a failed call shows the checkout-failure toast.
		mBuyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					startProgressDialog();
					HashMap<String,String> httpHeaders = new HashMap<String, String>();
		            // The body built by postParams is JSON text, so the request declares that
		            // content type.
		            httpHeaders.put("Content-Type", "application/json");
					Injector.getInstance().inject(IServices.class)
							.executeService(
									STORE_CHECKOUT_CART_TOKEN_POST,
									getParams(),
									new CallBack<JSONObject>() {

										@Override
										public void success(JSONObject dataRet) {
										    // The wait dialog is closed first in both callbacks,
										    // before any other UI is shown.
										    dismissProgressDialog();
											// tokenStr stays empty when the response has no data
											// object, which leads to the failure branch below.
											String tokenStr = "";
											JSONObject dataJson = dataRet
													.optJSONObject(KEY_DATA);
											if (dataJson != null) {
												tokenStr = ParseUtils.getStringValueNotNull(
														dataJson, KEY_TOKEN,
														null);
											}

											if (!Utils.Strings.isBlankString(tokenStr)) {
												startBuyProcess(tokenStr);
											} else {
												String msg = Utils.Strings.getTranslatedText(LMS_KEY_STORE_CHECKOUT_FAIL, getFeedOverrideTranslation(), null);
												Toast.makeText(mContext, msg , Toast.LENGTH_LONG).show();
												Utils.Log.e(this.getClass()
														.getSimpleName(),
														"onCreateView - onClick - success - token is empty");
											}
										}

										@Override
										public void fail(String error) {
										    dismissProgressDialog();
										    String msg = Utils.Strings.getTranslatedText(LMS_KEY_STORE_CHECKOUT_FAIL, getFeedOverrideTranslation(), null);
										    Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
											Utils.Log.e(this.getClass()
													.getSimpleName(),
													"onCreateView - onClick - fail - "
															+ error);
										}
									}, postParams(), IServices.ExecType.FORCE_NETWORK, null, httpHeaders);
				} catch (Exception e) {
				}
			}
		});

		// Totals and buy button styling are set from the current data before colors are applied
		// below.
		populateTotals();
		populateBuyNowButton();


		// The footer consumes every touch, so touches on it stop there instead of passing to views
		// underneath.
		mFooter.setOnClickListener(null);
		mFooter.setOnTouchListener(new View.OnTouchListener() {


			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// Colors are applied after the buy button tags are set, then applied to the footer as
		// well.
		LayoutApplier.getInstance().applyColors(rootView);
		LayoutApplier.getInstance().applyColors(mFooter);
		return rootView;

	}

	
	/**
	 * With no provider JSON the buy button is hidden and padding is shown in its place. Provider
	 * type 0 gets the "buy now with" text, a visible PayPal icon and the PayPal tags; any other
	 * type gets the plain buy-now text and tags, with the icon hidden. optInt returns 0 when type
	 * is missing, so a provider without a type gets the PayPal styling.
	 */
	private void populateBuyNowButton() {
	    if (mPaymentProviderJson == null) {
	        mBuyButton.setVisibility(View.GONE);
	        mBuyNowPadding.setVisibility(View.VISIBLE);
        } else if (mPaymentProviderJson.optInt(TYPE_KEY) == PAYPAL_PROVIDER_TYPE) {
            StoreUtils.
            setTranslatedString(mBuyNowText, StoreCartListFragment.LMS_STORE_BUY_NOW_WITH_KEY, getFeedOverrideTranslation());
            mBuyNowText.setTag(TAG_BUY_NOW_PAYPAL_TEXT);
            mPaypalImage.setVisibility(View.VISIBLE);
            mBuyButton.setTag(TAG_BUY_NOW_PAYPAL);
        } else {
            StoreUtils.
            setTranslatedString(mBuyNowText, StoreCartListFragment.LMS_STORE_BUY_NOW_KEY, getFeedOverrideTranslation());
            mBuyNowText.setTag(TAG_BUY_NOW_TEXT);
            mPaypalImage.setVisibility(View.GONE);
            mBuyButton.setTag(TAG_BUY_NOW);
        }
	}
	
	@Override
	protected int getLayoutRes() {
		return (mIsRTL) ? R.layout.cart_list_view_rtl : R.layout.cart_list_view;
	}

	/**
	 * There is only one layout pair, left-to-right and right-to-left, so getRowType always returns
	 * 0.
	 */
	@Override
	public Map<Integer, Pair<Integer, Integer>> getRowViewTypesMap() {
		HashMap<Integer, Pair<Integer, Integer>> layouts = new HashMap<Integer, Pair<Integer, Integer>>();
		layouts.put(0, new Pair<Integer, Integer>(R.layout.store_cart_item, R.layout.store_cart_item_rtl));
		return layouts;
	}

	@Override
	public int getRowType(IStoreFeedItemData object, int position) {
		return 0;
	}

	/**
	 * Runs once per new row view; bindRow reads the holder back by VIEW_HOLDER_TAG.
	 */
	@Override
	public void processNewRowType(View convertView, int rowType) {
		CartViewHolder viewHolder = new CartViewHolder();
		viewHolder.itemName = (EllipsizingTextView) convertView.findViewById(R.id.catalog_name);
		viewHolder.itemImage = (ImageView) convertView.findViewById(R.id.catalog_item_image);
		viewHolder.itemDefaultImage = (ImageView) convertView.findViewById(R.id.catalog_item_default_image);
		viewHolder.itemPrice = (TextView) convertView.findViewById(R.id.catalog_item_price);
		viewHolder.quantity = (TextView) convertView.findViewById(R.id.catalog_item_qty);
		viewHolder.cartVariants = (TextView) convertView.findViewById(R.id.catalog_item_variants);
		viewHolder.outOfStockLayout = (LinearLayout)convertView.findViewById(R.id.cart_item_out_of_stock_layout);
		viewHolder.outOfStockText = (TextView)convertView.findViewById(R.id.cart_item_out_of_stock_text);
		convertView.setTag(VIEW_HOLDER_TAG, viewHolder);
	}

	@Override
	public void bindRow(View convertView, int rowType, IStoreFeedItemData object, final int pos, ViewGroup parent) {
		CartViewHolder viewHolder = (CartViewHolder) convertView.getTag(VIEW_HOLDER_TAG);
		// The row's data comes from the feed item at the mapped index, not from the object passed
		// in.
		final IStoreFeedItemData realObject = mController.getActiveFeed().getFeedItem(mIndexMap.get(pos).intValue());
		final ViewGroup itemRootLayout = (ViewGroup)convertView.findViewById(R.id.cart_item_root_layout);
		final SwipeLayout swipeLayout = (SwipeLayout)convertView.findViewById(R.id.cart_item_swipe_layout);
		// The delete panel is dragged in from the left edge, or from the right edge in
		// right-to-left layouts.
		swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
		if (mIsRTL) {
		    swipeLayout.setLeftSwipeEnabled(true);
		    swipeLayout.addDrag(SwipeLayout.DragEdge.Right, convertView.findViewById(R.id.bottom_wrapper));
		} else {
		    swipeLayout.setRightSwipeEnabled(true);
		    swipeLayout.addDrag(SwipeLayout.DragEdge.Left, convertView.findViewById(R.id.bottom_wrapper));
		}
		
		// While the row is swiped open, its root layout consumes all touches; closing it removes
		// that listener.
		swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {

			@Override
			public void onClose(SwipeLayout layout) {
		    	itemRootLayout.setOnTouchListener(null);
			}

			@Override
			public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
				//Called when the SwipeLayout's surface is being scrolled.
			}

			@Override
			public void onStartOpen(SwipeLayout layout) {
			}

			@Override
			public void onOpen(SwipeLayout layout) {
		    	itemRootLayout.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
			}

			@Override
			public void onStartClose(SwipeLayout layout) {
				//While SwipeLayout is closing (scrolling from right to left), the method will be called.
			}

			@Override
			public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
			}
		});

		ViewGroup deleteLayout = (ViewGroup)convertView.findViewById(R.id.bottom_wrapper);
		// Tapping the revealed panel deletes by the same row position that editing uses.
		deleteLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteCartItem(pos);
			}
		});
		
        // Variant fields take priority when present: a blank variant name, a zero variant price or
        // a blank variant thumbnail falls back to the item's value. Stock defaults to -1, which
        // the check below treats as unlimited.
        IStoreItemVariant variant = mController.getSelectedVariant(realObject);
        String catalogItemName = null;
        double catalogItemPrice = 0.0;
        String catalogItemImage = null;
        String catalogItemOptions = null;
        int catalogItemTrackStatus = 0;
        int catalogItemStock = -1;
        if(realObject != null) {
            if(variant != null) {
                if(Utils.Strings.isBlankString(variant.getName())) {
                    catalogItemName = realObject.getName();
                }
                else {
                    catalogItemName = variant.getName();
                }
                if(variant.getPriceValue() != 0.0) {
                    catalogItemPrice = variant.getPriceValue();
                }
                else {
                    catalogItemPrice = realObject.getPriceValue();
                }
                if(Utils.Strings.isBlankString(variant.getThumbnailImage())) {
                    catalogItemImage = realObject.getThumbnailImage();
                }
                else {
                    catalogItemImage = variant.getThumbnailImage();
                }
                catalogItemOptions = mController.buildVariantText(variant, realObject);
                catalogItemTrackStatus = variant.getInventoryStatus();
                catalogItemStock = variant.getInventoryStock();
            }
            else {
                catalogItemName = realObject.getName();
                catalogItemPrice = realObject.getPriceValue();
                catalogItemImage = realObject.getThumbnailImage();
                catalogItemTrackStatus = realObject.getInventoryStatus();
                catalogItemStock = realObject.getInventoryStock();
            }
            viewHolder.itemName.setText(catalogItemName);
            viewHolder.itemPrice.setText(mCurrencySign + Injector.getInstance().inject(ILocalization.class).formatNumber((float)catalogItemPrice));

               // A blank image URL shows the placeholder and skips loading.
               if (Strings.isBlankString(catalogItemImage)) {
                   viewHolder.itemDefaultImage.setVisibility(View.VISIBLE);
                   viewHolder.itemImage.setVisibility(View.GONE);
               } else {
                   viewHolder.itemDefaultImage.setVisibility(View.GONE);
                   viewHolder.itemImage.setVisibility(View.VISIBLE);
                   ImageLoader.getInstance()
                            .loadImage((ImageView) convertView.findViewById(R.id.catalog_item_image),
                                        catalogItemImage, new ImageLoader.ImageLoaderCallback() {
                                            @Override
                                            public void success(String url, ImageView imgView,
                                                    Bitmap loadedImage,
                                                    int availableWidthDp) {
                                                imgView.setImageBitmap(loadedImage);
                                            }
                                        }, null);
               }
    
            viewHolder.itemName.setText(catalogItemName);
            viewHolder.quantity.setText(Strings.getTranslatedText(LMS_KEY_STORE_QUANTITY, getFeedOverrideTranslation(), null) + " " + String.valueOf(realObject.getSelectedQuantity()));
            if(Strings.isBlankString(catalogItemOptions)) {
                viewHolder.cartVariants.setVisibility(View.GONE);
            }
            else {
                viewHolder.cartVariants.setVisibility(View.VISIBLE);
                viewHolder.cartVariants.setText(catalogItemOptions);
            }
            // The row counts as in stock when tracking status is 0 and stock is negative or covers
            // the selected quantity. Example: stock 3 with quantity 4 dims the image to half
            // alpha, shows the out-of-stock label and hides the price.
            if((catalogItemTrackStatus == 0) && ((catalogItemStock < 0) || (catalogItemStock >= realObject.getSelectedQuantity()))) {
                viewHolder.itemImage.setAlpha(1.0f);
                viewHolder.outOfStockLayout.setVisibility(View.GONE);
                viewHolder.itemPrice.setVisibility(View.VISIBLE);
            }
            else {
                viewHolder.itemImage.setAlpha(0.5f);
                viewHolder.outOfStockLayout.setVisibility(View.VISIBLE);
                Strings.setTranslatedString(viewHolder.outOfStockText, LMS_KEY_STORE_CART_ITEM_OUT_OF_STOCK, getFeedOverrideTranslation());
                viewHolder.itemPrice.setVisibility(View.GONE);
            }
            LayoutApplier.getInstance().applyColors(convertView);
        }
	}

	/**
	 * Rebuilds subtotal, shipping and tax over the feed items that isInStock accepts, using the
	 * selected variant's prices when one is set. Per-unit shipping and tax are fixed or a
	 * percentage of price, then multiplied by the selected quantity. Example: price 20, quantity
	 * 2, fixed shipping 5 and 10 percent tax give subtotal 40, shipping 10, tax 4, total 54. Each
	 * field is set only if it has been found, so a call before onCreateView just updates the sums.
	 */
	private void populateTotals() {
		mItemsTotalValue = 0;
		mShippingValue = 0;
		mTaxValue = 0;
	 	for(int i = 0; i < mController.getActiveFeed().getFeedItemsCount(); i++) {
	 		IStoreFeedItemData feedItem = mController.getActiveFeed().getFeedItem(i);
			IStoreItemVariant variant = mController.getSelectedVariant(feedItem);
			// baseFeedItem supplies the prices, while the quantity always comes from the feed
			// item.
			IStoreBaseFeedItemData baseFeedItem = (variant != null)? variant : feedItem;
			if (mController.isInStock(feedItem)) {
		 		double itemShipping = 0.0;
		 		if (baseFeedItem.isShippingPriceFixed()) {
	    			itemShipping = baseFeedItem.getShippingPrice();
	    		} else {
	    			itemShipping = (baseFeedItem.getShippingPrice() * baseFeedItem.getPriceValue())/100;
	    		}
	    		
	    		double itemTax = 0.0;
	    		if (baseFeedItem.isTaxPriceFixed()) {
	    			itemTax = baseFeedItem.getTaxPrice();
	    		} else {
	    			itemTax = (baseFeedItem.getTaxPrice() * baseFeedItem.getPriceValue())/100;
	    		}
	    		mItemsTotalValue += baseFeedItem.getPriceValue() * feedItem.getSelectedQuantity();
	    		mShippingValue += feedItem.getSelectedQuantity() * itemShipping;
	    		mTaxValue += feedItem.getSelectedQuantity() * itemTax;
			}
		}
	 	
	 	// Two decimal places with thousands grouping; the values pass through float before
	 	// formatting.
	 	String format = "###,###,###,###,##0.00";
	 	if (mItemsTotal != null) {
	 		mItemsTotal.setText(mCurrencySign + Injector.getInstance().inject(ILocalization.class).formatNumber((float)mItemsTotalValue, format));
	 	}
	 	if (mItemsShipping != null) {
	 		mItemsShipping.setText(mCurrencySign + Injector.getInstance().inject(ILocalization.class).formatNumber((float)mShippingValue, format));
	 	}
	 	if (mItemsTax != null) {
	 		mItemsTax.setText(mCurrencySign + Injector.getInstance().inject(ILocalization.class).formatNumber((float)mTaxValue, format));
	 	}
	 	if (mTotal != null) {
	 		mTotal.setText(mCurrencySign + Injector.getInstance().inject(ILocalization.class).formatNumber((float)(mItemsTotalValue + mShippingValue + mTaxValue), format));
	 	}
	}

	/**
	 * Builds the token request body: one entry per in-stock cart line, holding id, quantity and
	 * meta when set, plus the provider JSON and catalog id, wrapped as a UTF-8 StringEntity under
	 * the "%entity" key. Cart line i is paired with feed item i for the stock check. If building
	 * the JSON throws, the map is returned without the entity.
	 */
	private Map<String, Object> postParams() {
		Map<String, Object> postParams = new HashMap<String, Object>();
		JSONObject postJson = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		try {
			for (int i = 0; i<mCartArray.size(); i++) {
				ICartItem cartItem = mCartArray.get(i);
				IStoreFeedItemData feedItem = mController.getActiveFeed().getFeedItem(i);
				if(mController.isInStock(feedItem)) {
				    JSONObject object = new JSONObject();
				    object.put(KEY_ID, cartItem.getId());
				    if (cartItem.getVariantMeta() != null) {
				        object.put(KEY_META, cartItem.getVariantMeta());
				    }
				    object.put(KEY_QUANTITY, cartItem.getQuantity());
				    jsonArray.put(object);
				}
			}
			postJson.put(KEY_ITEMS, jsonArray);
			postJson.put(PROVIDER_KEY, mPaymentProviderJson);
			postJson.put(KEY_CATALOG_ID, mCollectionId);

			// The empty BasicHttpEntity is replaced by the string entity unless the UTF-8 charset
			// is rejected.
			HttpEntity bodyEntity = new BasicHttpEntity();
			try {
				bodyEntity = new StringEntity(postJson.toString(),
						"UTF-8");
			} catch (UnsupportedCharsetException e) {

			}
			postParams.put("%entity", bodyEntity);
		} catch (JSONException e) {
			Utils.Log.e("StoreCartListFragment", "postParams", e);
		}
		return postParams;
	}

	/**
	 * Query parameters for the token call: app id, app version and device type.
	 */
	private JSONObject getParams() {
		JSONObject params = new JSONObject();
		try {
			params.put(KEY_GLOBAL_APP_ID, AppEngine.getInstance().getAppId());
			params.put(KEY_APP_VERSION, AppEngine.getInstance()
					.getAppVersion());
			params.put(KEY_DEVICE_TYPE, DeviceSettings.getDeviceType());
		} catch (JSONException e) {
			Utils.Log.e("StoreCartListFragment", "getParams", e);
		}
		return params;
	}

	@Override
	public boolean isActive() {
		return true;
	}
	
	/**
	 * Registers this fragment under CART_RESPONDER first, so the browser's return URL can reach
	 * sendInternalMessage. It then builds the checkout URL from the service map entry with the
	 * token, the provider and the return URLs, opens it in the internal browser with the cart id,
	 * and adds an analytics record with status 0. Any exception is only logged.
	 */
	private void startBuyProcess(String tokenStr) {
		try {
			ECommerceManager.getInstance().setImplementer(CART_RESPONDER,
					this);
			IServiceMap.IServiceMapEntry smEntry = Injector.getInstance()
					.inject(IServiceMap.class)
					.getServiceEntry(STORE_CHECKOUT_CART);
			JSONObject params = new JSONObject();
			params.put(KEY_TOKEN, tokenStr);
			params.put(PROVIDER_KEY, mPaymentProviderJson);
			JSONObject purchaseParams = new JSONObject();
			addResultParams(purchaseParams);
			params.put(PURCHASE_PARAMS_KEY, purchaseParams);
			String url = UrlGenerator.getInstance().generateUrl(
					smEntry.getUrl(), params);
			Utils.Navigation.openInternalBrowser(getActivity(), url, true, null, mController.getCartId(mPageId));
			Injector.getInstance()
                    .inject(IAnalytics.class)
                    .addGlobalAnalyticsRecord(
                                    new AnalyticsBuilderObject.Builder()
                                            .category(0)
                                            .action(17)
                                            .status(0)
                                            .paymentType(3)
                                            .itemId(mController.getCartId(mPageId))
                                            .providerType(mPaymentProviderJson.optInt(TYPE_KEY))
                                            .providerId(mPaymentProviderJson.optString(PROVIDER_ID_KEY))
                                            .build());
		} catch (Exception e) {
			Utils.Log.e("StoreCartListFragment", "startBuyProcess", e);
		}
	}

    /**
     * Both return URLs use scheme cimp and authority shouldclose, with key_name set to
     * CART_RESPONDER; they differ only in the result value, success or fail, which
     * sendInternalMessage reads back.
     */
    private void addResultParams(JSONObject purchaseParams) {
        try {
            Uri.Builder successSchemeBuilder = new Uri.Builder();
            successSchemeBuilder.scheme("cimp").authority("shouldclose")
                    .appendQueryParameter("key_name", CART_RESPONDER)
                    .appendQueryParameter("result", SUCCESS_KEY);
            Uri.Builder failSchemeBuilder = new Uri.Builder();
            failSchemeBuilder.scheme("cimp").authority("shouldclose")
                    .appendQueryParameter("key_name", CART_RESPONDER)
                    .appendQueryParameter("result", FAIL_KEY);
            purchaseParams.put(SUCCESS_URL_KEY, successSchemeBuilder.build()
                    .toString());
            purchaseParams.put(FAIL_URL_KEY, failSchemeBuilder.build()
                    .toString());
        } catch (JSONException e) {
            Utils.Log.e("StoreCartListFragment", "addResultParams", e);
        }
    }

	
	/**
	 * Reads the result parameter of the returned URL. On success it opens the success screen now
	 * if resumed, or flags it for onResume, then empties the cart, logs status 1 and generates a
	 * new cart id for the page; any other result logs status 2. The finally block unregisters the
	 * fragment on every path, and an exception returns false.
	 */
	@Override
	public boolean sendInternalMessage(String message) {
        try {
            Uri uri = Uri.parse(message);
            String successStr = uri.getQueryParameter("result");
            // A URL without a result parameter gives null here; the call then throws and ends in
            // the catch.
            if (successStr.equals(SUCCESS_KEY)) {
            	if(mResumed){
            	    mController.openCartSuccessFragment(mController.getActiveFeed().getFeedItem(0), getActivity());
            	}
            	else {
            		mNeedToOpenSuccessFragment = true;
            	}
            	mController.emptyCart(mPageId, mContext);
            	Injector.getInstance()
    					.inject(IAnalytics.class)
    					.addGlobalAnalyticsRecord(
    							new AnalyticsBuilderObject.Builder()
    									.category(0)
    									.action(17)
    									.status(1)
    									.paymentType(3)
    									.itemId(mController.getCartId(mPageId))
    									.providerType(mPaymentProviderJson.optInt(TYPE_KEY))
    									.providerId(mPaymentProviderJson.optString(PROVIDER_ID_KEY))
    									.build());
            	// The new cart id is generated only after the success record, which still carries
            	// the old id.
            	mController.generateCartId(mPageId);
            } else {
            	Injector.getInstance()
				.inject(IAnalytics.class)
				.addGlobalAnalyticsRecord(
						new AnalyticsBuilderObject.Builder()
								.category(0)
								.action(17)
								.status(2)
						        .paymentType(3)
						        .itemId(mController.getCartId(mPageId))
						        .providerType(mPaymentProviderJson.optInt(TYPE_KEY))
						        .providerId(mPaymentProviderJson.optString(PROVIDER_ID_KEY))
								.build());
            }

        } catch (Exception e) {
            Utils.Log.e("StoreCartListFragment", "sendInternalMessage", e);
            return false;
        } finally {
        	ECommerceManager.getInstance().setImplementer(CART_RESPONDER,
					null);
        }
        return true;
	}
	
    @Override
    public void onResume() {
        super.onResume();
        // ECommerceManager.refresh runs on every resume.
        ECommerceManager.getInstance().refresh();
        if(mNeedToOpenSuccessFragment) {
            // The deferred path copies the first cart line's collection id onto the first feed
            // item before opening the success screen.
            mController.getActiveFeed().getFeedItem(0).setCollectionId(mCartArray.get(0).getCollectionId());
            mController.openCartSuccessFragment(mController.getActiveFeed().getFeedItem(0), getActivity());
            mNeedToOpenSuccessFragment = false;
        }
        // Set after the deferred check, so sendInternalMessage opens the screen directly only
        // while the fragment is resumed.
        mResumed = true;
    }
    
    @Override
    public void onPause() {
        super.onPause();
        mResumed = false;
    }

	@Override
	public AdapterController.AdapterDataSource.OnDataCompletionHandler<IStoreFeedItemData> getDataHandler() {
		// With replace set, the adapter and index map are cleared first. Each feed item then gets
		// its variant, quantity and options from the matching cart line, found by scanning
		// forward. The items are added with out-of-stock ones inserted at the front, totals are
		// rebuilt, the row-to-feed map is rebuilt from adapter order, cart lines whose id is
		// missing from the result are dropped, and the cart is saved and the buy button updated.
		return new AdapterController.AdapterDataSource.OnDataCompletionHandler<IStoreFeedItemData>() {

			@Override
			public void handleData(ArrayAdapter<IStoreFeedItemData> adapter, List<IStoreFeedItemData> result, boolean replace) {
		        if(replace) {
		            adapter.clear();
		            mIndexMap.clear();
		        }

				// line only moves forward, so the feed and the cart must list their shared ids in
				// the same order; i indexes the active feed here, not result.
				for (int i = 0, line = 0; i<result.size(); i++, line++) {
					IStoreFeedItemData item = mController.getActiveFeed().getFeedItem(i);
					// the feed leaves out the cart's lines that the shop no longer has
					while (!mCartArray.get(line).getId().equals(item.getId())) {
						line++;
					}
					item.setSelectedVariant(mCartArray.get(line).getVariantId());
					item.setSelectedQuantity(mCartArray.get(line).getQuantity());
					item.setOptionSelection(mCartArray.get(line).getOptionSelection());
				}
				for(int i=0;i<result.size();i++) {
				    IStoreFeedItemData item = result.get(i);
				    if (mController.isInStock(item)) {
				        adapter.add(result.get(i));
				    } else {
				        // Inserting at 0 puts each later out-of-stock item above the earlier ones.
				        // Example: results A (out), B (in), C (out) give rows C, A, B.
				        adapter.insert(item, 0);
				    }
				}
				populateTotals();

				for(int i=0;i<adapter.getCount();i++) {
					IStoreFeedItemData feedItem = adapter.getItem(i);
					// Row i maps to the item's feed index, which onItemClicked, bindRow and
					// deleteCartItem look up.
					mIndexMap.put(i, mController.getActiveFeed().getItemIndex(feedItem));
				}	
				// The Iterator allows lines to be removed during the loop.
				Iterator<ICartItem> itr = mCartArray.iterator();
				while (itr.hasNext()) {
					boolean found = false;
					ICartItem cartItem = itr.next();
					for (int j = 0; j<result.size(); j++) {
						IStoreFeedItemData item = result.get(j);
						if (item.getId().equals(cartItem.getId())) {
							found = true;
							break;
						}
					}
					if (!found) {
						itr.remove();
					}
				}
			    FileManager.saveObjectToFile(mPageId, mCartArray, getActivity());
				// mBuyButton is null if this runs before onCreateView has found it.
				if (mBuyButton != null) {
					if (!mController.hasStockItems(mCartArray)) {
						mBuyButton.setEnabled(false);
					} else {
						mBuyButton.setEnabled(true);
					}
				}
			}
		};
	}	
	

	/**
	 * Shows a cancelable wait dialog during the token request; the field is kept so that either
	 * callback can dismiss it.
	 */
	private void startProgressDialog() {
		mProgressDialog = new ProgressDialog(getActivity());
		String loadingCollectionsTxt = Utils.Strings.getTranslatedText(LMS_KEY_PLEASE_WAIT, getFeedOverrideTranslation(), null);
		mProgressDialog.setMessage(loadingCollectionsTxt);
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
	}
	
	/**
	 * The null check and reset make a second dismiss do nothing.
	 */
	private void dismissProgressDialog() {
		if(mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	

}
