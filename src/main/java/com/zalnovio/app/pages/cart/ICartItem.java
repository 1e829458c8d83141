/*
 * Declares the read and write contract for a cart line. It pairs getters and setters for ids,
 * variant data, display fields, price, shipping, tax, quantity and option selections. It extends
 * Serializable, so implementations can be written with Java serialization, and the values they
 * hold must be serializable too.
 */
package com.zalnovio.app.pages.cart;

import java.io.Serializable;
import java.util.ArrayList;

public interface ICartItem extends Serializable {

	public void setId(String id); 
	public String getId(); 
	public void setCollectionId(String collectionId);
	public String getCollectionId(); 
	public String getVariantMeta(); 
	public void setVariantMeta(String variantMeta); 
	
	public String getName();
	public void setName(String name);
	
	public double getPrice();
	public void setPrice(double price); 
	
	public String getImageUrl();
	public void setImageUrl(String imageUrl); 
	
	public int getQuantity();
	public void setQuantity(int quantity); 
	
	public String getVariants();
	public void setVariants(String variants); 
	
	public double getShipping();
	public void setShipping(double shipping);
	
	public double getTax();
	public void setTax(double tax);
	
	public void setVariantId(String variantId);
	public String getVariantId();
	
	/**
	 * ArrayList, unlike the List interface, is itself Serializable.
	 */
	public void setOptionSelection(ArrayList<Integer> optionSelection);
	public ArrayList<Integer> getOptionSelection();
}
