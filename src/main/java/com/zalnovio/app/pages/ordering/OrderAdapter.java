/*
 * Shows an order as a list of item rows followed by one footer row, and keeps the footer's price
 * breakdown in step with what the user types. setOrder stores the Order and redraws the list.
 * getItemCount, getItemViewType and onCreateViewHolder give one row per order item plus a trailing
 * footer, and each gets a left-to-right or right-to-left layout. onBindViewHolder fills item rows
 * from the order's items and fills the footer from translated labels and computed prices. The
 * footer's comment and tip fields write straight back into the shared Order, and tip changes
 * recompute the total and report it through the click listener. setOrder must be called before the
 * list asks for counts or binds rows.
 */
package com.zalnovio.app.pages.ordering;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnovio.app.ILocalization;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils.Log;
import com.zalnovio.app.Utils.Strings;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.ordering.data.IOrderingPageData.IOrderingFeedItemData;
import com.zalnovio.app.pages.ordering.data.IOrderingPageData.ISubOption;
import com.zalnovio.app.pages.ordering.data.Order;
import com.zalnovio.app.views.EllipsizingTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderViewHolder> {
	/**
	 * Placeholder keys passed with mCustomTranslation to the Strings translation helpers to get
	 * the footer labels, the hint and the quantity prefix.
	 */
	private static final String LMS_ORDER_COMMENTS_HINT = "{$OrderingCommentsHint}";
	private static final String LMS_COMMENTS = "{$OrderingComments}";
	private static final String LMS_QUANTITY = "{$OrderingQuantity}";
	private static final String LMS_SUBTOTAL = "{$OrderingSubTotal}";
	private static final String LMS_TAX = "{$OrderingTax}";
	private static final String LMS_DELIVERY_FEE = "{$OrderingDeliveryFee}";
	private static final String LMS_TIP = "{$OrderingTip}";
	private IOrderingController mController;
	private Order mOrder = null;
	private OrderViewHolder.OnOrderClickListener mClickListener;
	private String mCurrencySign;
	private JSONObject mCustomTranslation;
	/**
	 * Read only while binding the footer, so a change takes effect on the next bind; false
	 * disables the comments and tip fields.
	 */
	private boolean mEnabled = true;

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public boolean isEnabled() {
		return mEnabled;
	}
	/**
	 * The position equal to the item count is the footer. For example, with 3 items, positions 0
	 * to 2 are Normal and position 3 is Footer.
	 */
	@Override
	public int getItemViewType(int position) {
		int viewType;
		ArrayList<IOrderingFeedItemData> items = mOrder.getOrderItems();

		if (items.size() == position) {
			viewType = VIEW_TYPES.Footer;
		}
		else {
			viewType = VIEW_TYPES.Normal;
		}
		return viewType;
	}

	/**
	 * getItemViewType returns only Normal and Footer, and onCreateViewHolder and OrderViewHolder
	 * treat every non-Footer type as an item row.
	 */
	private class VIEW_TYPES {
		public static final int Header = 1;
		public static final int Normal = 2;
		public static final int Footer = 3;
	}

	/**
	 * The controller's active feed supplies the shipping price and the general tax settings used
	 * in calculateTotalPrice.
	 */
	public OrderAdapter(IOrderingController control, OrderViewHolder.OnOrderClickListener listener, String currencySign, JSONObject customTranslation) {
		mClickListener = listener;
		mCurrencySign = currencySign;
		mCustomTranslation = customTranslation;
		mController = control;
	}

	public void setOrder(Order order) {
		mOrder = order;
		notifyDataSetChanged();
	}

	@Override
	public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view;
		Context context = parent.getContext();
		switch (viewType){
			case VIEW_TYPES.Footer:
				int resId;
				// The RTL choice is read from IAppData each time a view is inflated, not cached in
				// the adapter.
				if (Injector.getInstance().inject(IAppData.class).isRtl()){
					resId = R.layout.ordering_order_list_footer_rtl;
				}
				else{
					resId = R.layout.ordering_order_list_footer;
				}
				view = LayoutInflater.from(context).inflate(resId, parent ,false);
				break;
			default:
				if (Injector.getInstance().inject(IAppData.class).isRtl()){
					resId = R.layout.ordering_order_list_item_rtl;
				}
				else{
					resId = R.layout.ordering_order_list_item;
				}
				view = LayoutInflater.from(context).inflate(resId, parent ,false);
		}
		// The holder gets the current Order so an item click can look up the item by its row
		// position.
		return new OrderViewHolder(view, mClickListener, viewType, mOrder);
	}

	@Override
	public void onBindViewHolder(final OrderViewHolder holder, int position) {
		// Footer branch: the last position, right after the final order item.
		if (position == mOrder.getOrderItems().size()) {
			Strings.setTranslatedString(holder.mCommentsTitle,LMS_COMMENTS,mCustomTranslation);
			String hintString = Strings.getTranslatedText(LMS_ORDER_COMMENTS_HINT,mCustomTranslation,null);
			holder.mCommentsEditText.setHint(hintString);
			holder.mCommentsEditText.setText(mOrder.getComments());
			// Each edit to the comments field is copied into the Order, so the comments live in
			// the model rather than in the view.
			holder.mCommentsEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				}

				@Override
				public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

				}

				@Override
				public void afterTextChanged(Editable editable) {
					mOrder.setComments(editable.toString());
				}
			});
			Strings.setTranslatedString(holder.mSubTotalTitle,LMS_SUBTOTAL,mCustomTranslation);
			Strings.setTranslatedString(holder.mItemsTaxTitle,LMS_TAX,mCustomTranslation);
			Strings.setTranslatedString(holder.mItemsShippingTitle,LMS_DELIVERY_FEE,mCustomTranslation);
			Strings.setTranslatedString(holder.mItemsTipTitle,LMS_TIP,mCustomTranslation);
			holder.mItemsTipCurrencySign.setText(mCurrencySign);
			holder.mItemsTip.setHintTextColor(
					LayoutApplier.getInstance().getColorForTag("clr_form_input_txt","watermark"));
			// The watermark "0" shows when the tip field is empty, matching the empty-is-zero rule
			// in the watcher below.
			holder.mItemsTip.setHint("0");
			// Caps the tip at MAX_TIP_LENGTH digits and dots, ignoring any other characters that
			// formatting adds.
			holder.mItemsTip.setFilters(new InputFilter[]{ new MyLengthFilter(MAX_TIP_LENGTH) });
			holder.mItemsTip.addTextChangedListener(new TextWatcher() {
				// Last text this watcher wrote. The setText below fires onTextChanged again, and
				// comparing against current stops that second call from reformatting in a loop.
				private String current = "";
				@Override
				public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if(!s.toString().equals(current)){
						String temp = s.toString();
						// Clearing the field reformats it as zero: "" becomes "0", parses to 0 and
						// is shown via formatNumber.
						if (temp.equals("")) {
							temp = "0";
						}
						float parsed;
						try {
							// Only digits and '.' are kept before parsing, so characters added by
							// formatNumber or typed by the user do not break the parse, e.g.
							// "1,2a3" parses as 123.
							parsed = Float.parseFloat(removeInvalidCharacters(temp));
						} catch (NumberFormatException e) {
							// incomplete input such as "." is left as typed
							return;
						}
						current = Injector.getInstance().inject(ILocalization.class).formatNumber(parsed);

						holder.mItemsTip.setText(current);
						// Replacing the text would otherwise leave the cursor away from the end of
						// the reformatted number.
						holder.mItemsTip.setSelection(current.length());
					}
				}

				@Override
				public void afterTextChanged(Editable editable) {
					String text;
					// An empty field counts as a zero tip. The total is recomputed only when the
					// parsed value differs from the Order's tip, and it is computed with
					// setTipValue false so the field the user is typing in is not overwritten.
					if (editable.length()==0){
						text = "0";
					}
					else{
						text = editable.toString();
					}
					try {
						double tip = Double.parseDouble(removeInvalidCharacters(text));
						double originalTip = mOrder.getTip();
						if (tip!=originalTip) {
							mOrder.setTip(tip);
							calculateTotalPrice(holder,false);
						}
					} catch (NumberFormatException e) {
						Log.e(getClass().getName(),"failed to parse tip to double",e);
					}
				}
			});
			// setTipValue true writes the Order's stored tip into the field on bind, which also
			// runs the watcher's formatting above.
			calculateTotalPrice(holder,true);
			if (!isEnabled()) {
				holder.mCommentsEditText.setEnabled(false);
				holder.mItemsTip.setEnabled(false);
			}
			// Colors are applied after every footer view has its content.
			LayoutApplier.getInstance().applyColors(holder.mFooterRoot);

		}
		else{
			IOrderingFeedItemData item = mOrder.getOrderItems().get(position);
			holder.mTitle.setText(item.getName());
			double price = item.getPriceValue();
			// Shows the unit price, not price times quantity; the multiplied amount only enters
			// the subtotal.
			holder.mItemPrice.setText(mCurrencySign+ Injector.getInstance().inject(ILocalization.class).formatNumber((float)price));
			String quantity_text =  Strings.getTranslatedText(LMS_QUANTITY,mCustomTranslation,null);
			holder.mQuantity.setText(quantity_text+": " +String.valueOf(item.getQuantity()));

			// join the selected sub option names into a description
			ArrayList<ISubOption> subOptions = item.getSubOptions();
			StringBuilder sb = new StringBuilder();

			// A separator is added only when text already exists and the next name is not blank.
			// For example, "Large", "" and "Cheese" give "Large, Cheese".
			for(ISubOption subOption : subOptions){
				String name = subOption.getSelectedItemNames();
				if(sb.length() > 0 && !Strings.isBlankString(name)){
					sb.append(", ");
				}
				sb.append(name);
			}

			String optionsText = sb.toString();
			// No selected sub options means the description line is removed from the row's layout
			// entirely.
			if(optionsText.isEmpty()){
				holder.mSubOptionDescription.setVisibility(View.GONE);
			}
			else{
				holder.mSubOptionDescription.setVisibility(View.VISIBLE);
				holder.mSubOptionDescription.setText(optionsText);
			}
			LayoutApplier.getInstance().applyColors(holder.mRoot);
		}
	}

	/**
	 * Length limit that counts only digits and '.'. keep is the room left once the range being
	 * replaced is discounted. For example, with max 10 and dest "1,234" (4 counted characters,
	 * nothing replaced), keep is 6, so typing "12345678" is cut to "123456". Returning null
	 * accepts the input unchanged, and "" rejects all of it.
	 */
	private static class MyLengthFilter implements InputFilter {
		private final int mMax;

		public MyLengthFilter(int max) {
			mMax = max;
		}

		@Override
		public CharSequence filter(CharSequence src, int start, int end,
								   Spanned dest, int dstart, int dend) {
			int keep = mMax - (removeInvalidCharacters(dest.toString()).length() -
					removeInvalidCharacters(dest.subSequence(dstart, dend).toString()).length());
			if (keep <= 0) {
				return "";
			} else if (keep >= end - start) {
				return null; // keep original
			} else {
				keep += start;
				// Avoids cutting a surrogate pair in half; if only the high surrogate would fit,
				// nothing is inserted.
				if (Character.isHighSurrogate(src.charAt(keep - 1))) {
					--keep;
					if (keep == start) {
						return "";
					}
				}
				return src.subSequence(start, keep);
			}
		}
	}

	/**
	 * Maximum number of digits and dots the tip field accepts.
	 */
	private static final int MAX_TIP_LENGTH = 10;

	/**
	 * Returns null for null input. Otherwise it keeps only ASCII digits and '.', so "-5" becomes
	 * "5" and "1,5" becomes "15".
	 */
	private static String removeInvalidCharacters(String orig){
		String res = null;
		if (null!=orig) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0, len = orig.length(); i < len; i++) {
				char originalCharacter = orig.charAt(i);
				if ((originalCharacter <= '9' && originalCharacter >= '0') ||
						originalCharacter == '.') {
					sb.append(originalCharacter);
				}
			}
			res = sb.toString();
		}
		return res;
	}

	/**
	 * Total for callers outside the list; with a null holder no views are touched and
	 * onPriceUpdate is not called.
	 */
	public float calculateTotalPrice(){
		return calculateTotalPrice(null, false);
	}

	/**
	 * Total = sum of quantity*price + feed shipping + tax + tip. For example, two items at 5.00
	 * with a 10% non-fixed tax, shipping 3 and tip 1 give 10 + 3 + 1 + 1 = 15. A non-null holder
	 * also gets the subtotal, shipping and tax texts, and the listener gets the total.
	 */
	private float calculateTotalPrice(OrderViewHolder holder, boolean setTipValue){
		double subTotal = 0, shipping, totalTax = 0, generalPrice, tip;
		shipping = mController.getActiveFeed().getShippingPrice();
		boolean generalTaxFixed = mController.getActiveFeed().isTaxPriceFixed();
		generalPrice = mController.getActiveFeed().getTaxPrice();
		ArrayList<IOrderingFeedItemData> feedItemData = mOrder.getOrderItems();


		for (IOrderingFeedItemData food : feedItemData) {
			int quantity = food.getQuantity();
			double price = food.getPriceValue();
			subTotal += quantity*price;


			boolean isFixedPrice = food.isTaxPriceFixed();
			double individualPrice = food.getTaxPrice();
			totalTax += calculateTax(individualPrice, isFixedPrice, generalPrice, generalTaxFixed, quantity, price);
		}

		tip = mOrder.getTip();

		// The sum is built in double and narrowed to float only at the end.
		float totalPrice = (float)(subTotal + shipping + totalTax + tip);
		if (null!= holder) {
			ILocalization locale = Injector.getInstance().inject(ILocalization.class);
			holder.mSubTotal.setText(mCurrencySign + locale.formatNumber((float)subTotal));
			holder.mItemsShipping.setText(mCurrencySign + locale.formatNumber((float) shipping));
			holder.mItemsTax.setText(mCurrencySign + locale.formatNumber((float)totalTax));
			if (setTipValue) {
				holder.mItemsTip.setText(locale.formatNumber((float) tip));
			}
			mClickListener.onPriceUpdate(totalPrice);
		}
		return totalPrice;
	}

	/**
	 * The item's own tax wins when it is above zero; otherwise the feed's general tax applies when
	 * above zero; otherwise the tax is 0.
	 */
	private double calculateTax(double individualPrice, boolean isFixedPrice, double generalPrice, boolean generalTaxFixed, int quantity, double price){
		double totalTax = 0;
		if (individualPrice > 0) {
			totalTax = calculateTax(individualPrice, isFixedPrice, quantity, price);
		} else if (generalPrice > 0) {
			totalTax = calculateTax(generalPrice, generalTaxFixed, quantity, price);
		}
		return totalTax;
	}

	/**
	 * A fixed tax is an amount per unit; otherwise it is a percentage, e.g. 8/100*12.50*2 = 2.0.
	 */
	private double calculateTax(double individualPrice, boolean isFixedPrice, int quantity, double price) {
		double totalTax;
		if (isFixedPrice) {
			totalTax = individualPrice*quantity;
		}
		else {
			totalTax = individualPrice/100*price*quantity;
		}
		return totalTax;
	}

	@Override
	public int getItemCount() {
		// Adds one for the footer row; when the items list is null the count is 0, so even the
		// footer is not shown.
		return (mOrder.getOrderItems()==null) ? 0 : mOrder.getOrderItems().size()+1 ;
	}

	/**
	 *
	 * View holder which holds references to the views of an order item row or of the order footer.
	 *
	 */
	public static class OrderViewHolder extends RecyclerView.ViewHolder {
		/**
		 * order item click and price update listener
		 */
		public interface OnOrderClickListener {
			void onOrderItemSelected(IOrderingFeedItemData foodItem, int position);
			void onPriceUpdate(float price);
		}

		/**
		 * the click listener reference
		 */
		private WeakReference<OnOrderClickListener> mListenerWeakReference = null;

		/**
		 * Item-row fields are set only for non-Footer holders and footer fields only for Footer
		 * holders; the rest stay null, so binding code must match the holder's type.
		 */
		private TextView mTitle;
		private TextView mSubOptionDescription;
		private TextView mItemPrice;
		private TextView mQuantity;
		private View mRoot;
		private TextView mCommentsTitle;
		private EditText mCommentsEditText;
		private View mFooterRoot;

		// footer
		private TextView mSubTotalTitle;
		private TextView mSubTotal;
		private TextView mItemsTaxTitle;
		private TextView mItemsTax;
		private TextView mItemsShippingTitle;
		private TextView mItemsShipping;
		private TextView mItemsTipTitle;
		private TextView mItemsTipCurrencySign;
		private EditText mItemsTip;

		/**
		 * Looks up only the views for its own viewType; the click handler is attached to item rows
		 * only.
		 */
		public OrderViewHolder(View itemView, OnOrderClickListener listener, int viewType, final Order order) {
			super(itemView);
			switch(viewType){
				case VIEW_TYPES.Footer:
					mCommentsTitle = (TextView)itemView.findViewById(R.id.comments_title);
					mCommentsEditText = (EditText)itemView.findViewById(R.id.comments_edit_text);
					mSubTotalTitle = (TextView)itemView.findViewById(R.id.sub_total_title);
					mSubTotal = (TextView)itemView.findViewById(R.id.sub_total_value);
					mItemsTaxTitle = (TextView)itemView.findViewById(R.id.order_items_tax_title);
					mItemsTax = (TextView)itemView.findViewById(R.id.order_items_tax_value);
					mItemsShippingTitle = (TextView)itemView.findViewById(R.id.order_items_shipping_title);
					mItemsShipping = (TextView)itemView.findViewById(R.id.order_items_shipping_value);
					mItemsTipTitle = (TextView)itemView.findViewById(R.id.order_items_tip_title);
					mItemsTipCurrencySign = (TextView)itemView.findViewById(R.id.order_items_tip_currency_sign);
					mItemsTip = (EditText)itemView.findViewById(R.id.order_items_tip_value);
					mFooterRoot = itemView;
					break;
				default:
					// The item layouts must use EllipsizingTextView for these two ids, or the
					// casts fail.
					mTitle = (EllipsizingTextView)itemView.findViewById(R.id.title);
					mSubOptionDescription = (EllipsizingTextView)itemView.findViewById(R.id.sub_options_description);
					mItemPrice = (TextView)itemView.findViewById(R.id.price);
					mQuantity = (TextView)itemView.findViewById(R.id.quantity);
					mRoot = itemView;
					// The weak reference does not keep the listener from being garbage collected;
					// clicks are ignored once it is gone.
					mListenerWeakReference = new WeakReference<>(listener);
					itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// get the current selected index
							if(mListenerWeakReference != null && mListenerWeakReference.get() != null){
								// The bounds check skips any position that is not an index into
								// the Order's item list.
								int index = getPosition();
								// get the order item by index
								ArrayList<IOrderingFeedItemData> items = order.getOrderItems();
								if(items != null && items.size() > index){
									mListenerWeakReference.get().onOrderItemSelected(items.get(index), index);
								}
							}
						}
					});
					break;
			}
		}
	}
}
