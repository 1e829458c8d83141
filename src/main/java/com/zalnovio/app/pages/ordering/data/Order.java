/*
 * Holds a cart of ordering feed items and the order-level state: tip, comments, currency, session
 * id, order number, provider and error code. Adding an item takes the currency and provider from
 * that call and recomputes the price, and getPrice recomputes it again on each read. clear resets
 * the cart for a new order but keeps the order number, currency, provider and the separately set
 * total price.
 */
package com.zalnovio.app.pages.ordering.data;

import com.zalnovio.app.pages.ordering.data.IOrderingPageData.IOrderingFeedItemData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;

public class Order implements Serializable {

    private ArrayList<IOrderingFeedItemData> mOrderItems = new ArrayList<IOrderingPageData.IOrderingFeedItemData>();
    private double mPrice = 0;
    /**
     * Set from outside through setTotalPrice. calculatePrice never writes it, so it can differ
     * from getPrice.
     */
    private double mTotalPrice;
    private double mTip = 0;
    private String mComments;
    private boolean mNewItemAdded;
	private String mCurrencySign;
	private String mSessionId;
	private String mOrderNumber;
	/**
	 * True until the first item is added, and true again after clear.
	 */
	private boolean mNewOrder = true;
	
	private int mProviderType;
	private String mProviderId;
	private String mErrorCode;
    
    public Order() {
    	mOrderItems = new ArrayList<IOrderingPageData.IOrderingFeedItemData>();
    }

    public ArrayList<IOrderingFeedItemData> getOrderItems() {
        return mOrderItems;
    }

    public double getPrice() {
		// the cart edits lines and the tip after they were added: sum them as they are now
		calculatePrice();
		return mPrice;
	}

	public String getCurrencySign() {
		return mCurrencySign;
	}

	public boolean isEmpty() {
		return mOrderItems == null || mOrderItems.isEmpty();
	}

	/**
	 * A null item changes nothing. Otherwise the currency, provider type and id from the latest
	 * call replace the earlier ones.
	 */
	public void addOrderItem(IOrderingFeedItemData item, int providerType, String providerId) {
		if (item != null) {
	    	mNewItemAdded = true;
	    	mNewOrder = false;
	    	
	    	if (mOrderItems == null) {
	    		mOrderItems = new ArrayList<IOrderingFeedItemData>();
	    	}
	    	
	    	mOrderItems.add(item);
	    	mCurrencySign = item.getCurrencySign();
	    	mProviderType = providerType;
	    	mProviderId = providerId;
	    	
	    	calculatePrice();
		}
    }

	/**
	 * Sums quantity times unit price for each line, then adds the tip. For example, lines of 2 ×
	 * 3.50 and 1 × 4.00 with a tip of 1.00 give 7.00 + 4.00 + 1.00 = 12.00.
	 */
	private void calculatePrice() {
		double price = 0;
		for (IOrderingFeedItemData iOrderingFeedItemData : mOrderItems) {
			int quantity = iOrderingFeedItemData.getQuantity();
			double itemPrice = iOrderingFeedItemData.getPriceValue();
			price += quantity * itemPrice;
		}
		
		mPrice = mTip + price;
	}

    public boolean isNewItemAdded() {
        return mNewItemAdded;
    }

    public void setNewItemAdded(boolean newItemAdded) {
        this.mNewItemAdded = newItemAdded;
    }

	public JSONArray convertOrderToJSONArray() {
		JSONArray jsonArray = new JSONArray();
		if (mOrderItems != null) {
			for (IOrderingFeedItemData orderItem : mOrderItems) {
				jsonArray.put(orderItem.convertSelectedToJSON());
			}
		}
		return jsonArray;
	}

	public void clear() {
		mTip = 0;
		mComments = null;
		mOrderItems.clear();
		mPrice = 0;
		mSessionId = null;
		mNewOrder = true;
		mErrorCode = null;
	}

	public void setOrderNumber(String orderNumber) {
		this.mOrderNumber = orderNumber;
	}
	
	public String getOrderNumber() {
		return mOrderNumber;
	}

	public String getComments() {
		return mComments;
	}

	public double getTip() {
		return mTip;
	}

	public void setTip(double tip) {
		this.mTip = tip;
	}

	public void setComments(String comments) {
		this.mComments = comments;
	}

	public void setTotalPrice(double totalPrice) {
		this.mTotalPrice = totalPrice;
	}
	
	public double getTotalPrice() {
		return mTotalPrice;
	}

	public String getSessionId() {
		// Created lazily on first read, so it stays stable until clear sets it back to null and
		// the next read makes a new UUID.
		if (mSessionId == null) {
			mSessionId = UUID.randomUUID().toString();
		}
		
		return mSessionId;
	}

	public boolean isNewOrder() {
		return mNewOrder;
	}

	public int getProviderType() {
		return mProviderType;
	}

	public String getProviderId() {
		return mProviderId;
	}

	public void setErrorCode(String errorCode) {
		this.mErrorCode = errorCode;
	}
	
	public String getErrorCode() {
		return mErrorCode;
	}
	
}
