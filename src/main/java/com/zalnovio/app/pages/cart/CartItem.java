/*
 * Holds one cart line as a mutable serializable bean. It stores product and collection ids, name,
 * image, price, shipping, tax, quantity, variant text, meta and id, and the chosen option indexes.
 * Fields start at null or zero and are filled only through the setters, with no validation. Two
 * lines are equal when they share id and variant meta, so different quantities or prices do not
 * make them unequal.
 */
package com.zalnovio.app.pages.cart;

import java.util.ArrayList;

public class CartItem implements ICartItem{
    
	private String mId;
	private String mCollectionId;
	private String mName;
	private double mPrice;
    private String mImageUrl;
    /**
     * Stays 0 until setQuantity is called.
     */
    private int mQuantity;
    private String mVariantsText;
    private double mShipping;
    private double mTax;
    private String mVariantMeta;
    private String mVariantId;
    /**
     * Holds the caller's list itself, so later changes to that list show through
     * getOptionSelection.
     */
    private ArrayList<Integer> mOptionSelection;
    
    
	@Override
	public String getId() {
		return mId;
	}
	@Override
	public void setId(String id) {
		this.mId = id;
	}
	
	@Override
	public String getVariantMeta() {
		return mVariantMeta;
	}
	@Override
	public void setVariantMeta(String variantMeta) {
		this.mVariantMeta = variantMeta;
	}
	@Override
	public String getName() {
		return mName;
	}
	@Override
	public void setName(String name) {
		this.mName = name;
	}
	@Override
	public double getPrice() {
		return mPrice;
	}
	@Override
	public void setPrice(double price) {
		this.mPrice = price;
	}
	@Override
	public String getImageUrl() {
		return mImageUrl;
	}
	@Override
	public void setImageUrl(String imageUrl) {
		this.mImageUrl = imageUrl;
	}
	@Override
	public int getQuantity() {
		return mQuantity;
	}
	@Override
	public void setQuantity(int quantity) {
		this.mQuantity = quantity;
	}
	@Override
	public String getVariants() {
		return mVariantsText;
	}
	@Override
	public void setVariants(String variants) {
		this.mVariantsText = variants;
	}
	@Override
	public double getShipping() {
		return mShipping;
	}
	@Override
	public void setShipping(double shipping) {
		this.mShipping = shipping;
	}
	@Override
	public double getTax() {
		return mTax;
	}
	@Override
	public void setTax(double tax) {
		this.mTax = tax;
	}
	
	@Override
	public void setVariantId(String variantId) {
		this.mVariantId = variantId;
	}
	@Override
	public String getVariantId() {
		return mVariantId;
	}
	
	/**
	 * Compares only mId and mVariantMeta, and treats two nulls as a match. For example, two items
	 * with id "7" and null meta are equal even if one has quantity 1 and the other quantity 3. The
	 * getClass test means a subclass instance never equals a plain CartItem.
	 */
	@Override
	public boolean equals(Object o) {
		boolean equals = false;
		if (o != null && getClass() == o.getClass()) {
			ICartItem lineItem = (ICartItem) o;
			boolean idEquals = false, variantMetaEquals = false; 
			if (mId == null) {
				idEquals = lineItem.getId() == null;
			} else {
				idEquals = mId.equals(lineItem.getId());
			}
			if (mVariantMeta == null) {
				variantMetaEquals = lineItem.getVariantMeta() == null;
			} else {
				variantMetaEquals = mVariantMeta.equals(lineItem.getVariantMeta());
			}
			if (idEquals && variantMetaEquals) {
				equals = true;
			}
		}
		return equals;
	}
		
	@Override
	public String getCollectionId() {
		return mCollectionId;
	}
	@Override
	public void setCollectionId(String mCollectionId) {
		this.mCollectionId = mCollectionId;
	}
	
	@Override
	public void setOptionSelection(ArrayList<Integer> optionSelection) {
		this.mOptionSelection = optionSelection;
	}
	
	@Override
	public ArrayList<Integer> getOptionSelection() {
		return mOptionSelection;
	}
	
}
