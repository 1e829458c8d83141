/*
 * Carries one analytics event as a flat set of optional fields, filled through the nested Builder
 * and then read by analytics providers through getters. Builder creates a single instance up
 * front, and each fluent setter writes straight into its private fields; the outer class never
 * changes them itself. Boxed fields start null, so a provider can tell an unset value from a set
 * one, while the primitive fields fall back to Java defaults or, for origin, to -1. In the Google
 * provider, category and action decide whether a record is used at all, and the immediate-dispatch
 * flag decides whether providers flush right after accepting it.
 */
package com.zalnovio.app.Analytics;

public class AnalyticsBuilderObject
{
	
	/**
	 * Category and action are the two fields the Google provider requires; a record with either
	 * left null is rejected by its processRecord before any other field is read.
	 */
	private Integer category = null;
	private Integer action = null;
	private String pageId = null;
	private String pageLabel = null;
	private String pageType = null;
	private String pageSubType = null;
	/**
	 * Tab index is kept as a String and inserted as-is into labels, so tabIndex "2" with pageType
	 * "news" becomes "Tab2 (news) [InnerTab]" in the Google provider.
	 */
	private String tabIndex = null;
	private String tabId = null;
	
	private String schemeType = null;
	private String data = null;
	
	// Social
	private String socialId = null;
	/**
	 * Social provider and activity types are Integer codes matched against IAnalytics constants;
	 * the Google provider unboxes them in a switch, so social records it handles need them set.
	 */
	private Integer socialProviderType = null;
	private Integer socialActivityType = null;
	private Integer status = null;
	
	// Push Message
	private String pushMessageId = null;
	
	// URL
	private String url = null;
	
	// Home Screen Card Record
	private String slotType = null;
	private String cardId = null;
	private Integer slotIndex = null;
	private Integer slotsCount = null;
	
	// Loading
	private Long loadingTime = null;
	
	// Search
	private String term = null;
	
	private String additionalData = null;
	
	private Integer galleryIndex = null;
	private Integer galleryCount = null;
	
	private Integer pushMessageReferrerType = null;
	/**
	 * Read through shouldDispatch and set through the builder's shouldDispatchImmediate; false by
	 * default, so AnalyticsImpl does not ask providers to dispatch right after a record.
	 */
	private boolean immediateDispatch = false;
	
	private String couponId = null;
	
	private Integer paymentType = null;
	private String itemId = null; 
	
	private Integer providerType = null; 
	private String providerId = null;
	
	private String id = null;
	
	private String formId = null;
	private Integer formType = null;
	private boolean list = false;
	
	private Integer type = null;
	private String itemType = null;
	
	private String link = null;
	private boolean isDataSelected = false;
	
	// WEB TAB
	private String targetUrl = null;
	private String cartId = null;

	private String catalogId = null;

	/**
	 * From here on several fields are primitives that cannot be null: providerError defaults to 0,
	 * paymentSum to 0.0 and first and empty to false, so a reader cannot tell an unset value from
	 * an explicit zero or false; sessionId alone starts null.
	 */
	private String sessionId;
	private int providerError;
	private double paymentSum;
	private boolean first;
	private String prevItemId = null;

	private boolean empty;
	
	/**
	 * Origin starts at -1 rather than 0, so -1 can stand for not set as long as callers never pass
	 * -1 themselves.
	 */
	private int origin = -1;
	
	/**
	 * Private so that instances come only from Builder, which is the only code that writes the
	 * fields.
	 */
	private AnalyticsBuilderObject()
	{
		
	}
	
	/**
	 * Returns null when no loading time was set; the Google provider then sends 0 as the event
	 * value.
	 */
	public Long getLoadingTime()
	{
		return loadingTime;
	}
	
	public String getUrl()
	{
		return url;
	}
	
	public String getPushMessageId()
	{
		return pushMessageId;
	}
	
	public Integer getStatus()
	{
		return status;
	}
	
	public Integer getSocialActivityType()
	{
		return socialActivityType;
	}
	
	public Integer getSocialProviderType()
	{
		return socialProviderType;
	}
	
	public String getSocialId()
	{
		return socialId;
	}
	
	public String getSchemeType()
	{
		return schemeType;
	}
	
	public String getData() 
	{
		return data;
	}
	
	public String getTabId() 
	{
		return tabId;
	}
	
	public String getTabIndex() 
	{
		return tabIndex;
	}
	
	public String getPageType()
	{
		return pageType;
	}
	
	public String getPageSubType()
	{
		return pageSubType;
	}
	
	public String getPageLabel()
	{
		return pageLabel;
	}
	
	public String getPageId()
	{
		return pageId;
	}
	
	public Integer getAction()
	{
		return action;
	}
	
	public Integer getCategory()
	{
		return category;
	}
	
	public Integer getSlotIndex()
	{
		return slotIndex;
	}
	
	public Integer getSlotsCount()
	{
		return slotsCount;
	}
	
	public String getCardId()
	{
		return cardId;
	}
	
	public String getSlotType()
	{
		return slotType;
	}
	
	public String getTerm()
	{
		return term;
	}
	
	public String getAdditionalData()
	{
		return additionalData;
	}
	
	public String getCouponId()
	{
		return couponId;
	}
	
	public Integer getGalleryIndex()
	{
		return this.galleryIndex;
	}
	
	public Integer getGalleryCount()
	{
		return this.galleryCount;
	}
	
	/**
	 * Named differently from its field and setter: reports the flag set by
	 * Builder.shouldDispatchImmediate, which AnalyticsImpl checks after a provider accepts the
	 * record.
	 */
	public boolean shouldDispatch()
	{
		return this.immediateDispatch;
	}
	
	public Integer getPaymentType()
	{
		return paymentType;
	}
	
	public String getItemId()
	{
		return itemId;
	}
	
	public String getFormId()
	{
		return formId;
	}
	
	public Integer getFormType()
	{
		return formType;
	}
	
	public Integer getProviderType()
	{
		return providerType;
	}
	
	public String getProviderId()
	{
		return providerId;
	}
	
	public String getId()
	{
		return id;
	}
	
	public boolean isList()
	{
		return list;
	}
	
	public Integer getType()
	{
		return type;
	}
	
	public String getItemType()
	{
		return itemType;
	}
	
	public String getLink()
	{
		return link;
	}
	
	public boolean getIsDataSelected()
	{
		return isDataSelected;
	}
	
	public Integer getPushMessageReferrerType()
	{
		return pushMessageReferrerType;
	}
	
	public String getTargetUrl()
	{
		return targetUrl;
	}
	
	public String getSessionId()
	{
		return sessionId;
	}
	
	public int getProviderError()
	{
		return providerError;
	}

	public double getPaymentSum(){
		return paymentSum;
	}
	
	public boolean isFirst()
	{
		return first;
	}
	
	public String getCartId()
	{
		return cartId;
	}
	
	public String getCatalogId()
	{
		return catalogId;
	}
	
	public String getPrevItemId()
	{
		return prevItemId;
	}
	
	public boolean isEmpty()
	{
		return this.empty;
	}
	
	/**
	 * Returns -1 unless the builder's origin setter was called.
	 */
	public int getOrigin()
	{
		return origin;
	}
	
	/**
	 * Each setter stores its argument unchanged, nulls included, and returns this so calls chain,
	 * for example new Builder().category(c).action(a).shouldDispatchImmediate(true).build().
	 */
	public static class Builder
	{
		/**
		 * The one object this builder fills; it is created in the constructor and handed out by
		 * build, so the builder never makes a copy.
		 */
		private AnalyticsBuilderObject instance = null;
		
		public Builder()
		{
			instance = new AnalyticsBuilderObject();
		}
		
		/**
		 * Setters apply in call order, so calling the same setter twice keeps the last value.
		 */
		public Builder category(Integer category)
		{
			instance.category = category;
			
			return this;
		}
		
		public Builder action(Integer action)
		{
			instance.action = action;
			
			return this;
		}
		
		public Builder pageId(String pageId)
		{
			instance.pageId = pageId;
			
			return this;
		}
		
		public Builder pageLabel(String pageLabel)
		{
			instance.pageLabel = pageLabel;
			
			return this;
		}
		
		public Builder pageType(String pageType)
		{
			instance.pageType = pageType;
			
			return this;
		}
		
		public Builder pageSubType(String pageSubType)
		{
			instance.pageSubType = pageSubType;
			
			return this;
		}
		
		public Builder tabIndex(String tabIndex)
		{
			instance.tabIndex = tabIndex;
			
			return this;
		}
		
		public Builder tabId(String tabId)
		{
			instance.tabId = tabId;
			
			return this;
		}
		
		public Builder schemeType(String schemeType)
		{
			instance.schemeType = schemeType;
			
			return this;
		}
		
		public Builder data(String data)
		{
			instance.data = data;
			
			return this;
		}
		
		public Builder socialId(String socialId)
		{
			instance.socialId = socialId;
			
			return this;
		}
		
		public Builder socialProviderType(Integer socialProviderType)
		{
			instance.socialProviderType = socialProviderType;
			
			return this;
		}
		
		public Builder socialActivityType(Integer socialActivityType)
		{
			instance.socialActivityType = socialActivityType;
			
			return this;
		}
		
		public Builder status(Integer status)
		{
			instance.status = status;
			
			return this;
		}
		
		public Builder pushMessageId(String pushMessageId)
		{
			instance.pushMessageId = pushMessageId;
			
			return this;
		}
		
		public Builder url(String url)
		{
			instance.url = url;
			
			return this;
		}
		
		public Builder slotIndex(Integer slotIndex)
		{
			instance.slotIndex = slotIndex;
			
			return this;
		}
		
		public Builder slotsCount(Integer slotsCount)
		{
			instance.slotsCount = slotsCount;
			
			return this;
		}
		
		public Builder slotType(String slotType)
		{
			instance.slotType = slotType;
			
			return this;
		}
		
		public Builder cardId(String cardId)
		{
			instance.cardId = cardId;
			
			return this;
		}
		
		public Builder loadingTime(Long loadingTime)
		{
			instance.loadingTime = loadingTime;
			
			return this;
		}
		
		public Builder term(String term)
		{
			instance.term = term;
			
			return this;
		}
		
		public Builder additionalData(String additionalData)
		{
			instance.additionalData = additionalData;
			
			return this;
		}
		
		public Builder couponId(String couponId)
		{
			instance.couponId = couponId;
			
			return this;
		}
		
		public Builder galleryIndex(Integer index)
		{
			instance.galleryIndex = index;
			
			return this;
		}
		
		public Builder galleryCount(Integer count)
		{
			instance.galleryCount = count;
			
			return this;
		}
		
		/**
		 * Sets the field read back through shouldDispatch; true makes AnalyticsImpl call dispatch
		 * on each provider that accepted the record.
		 */
		public Builder shouldDispatchImmediate(boolean immediateDispatch)
		{
			instance.immediateDispatch = immediateDispatch;
			
			return this;
		}
		
		public Builder paymentType(Integer paymentType)
		{
			instance.paymentType = paymentType;
			
			return this;
		}
		
		public Builder itemId(String itemId)
		{
			instance.itemId = itemId;
			
			return this;
		}
		
		public Builder formId(String formId)
		{
			instance.formId = formId;
			
			return this;
		}
		
		public Builder formType(Integer formType)
		{
			instance.formType = formType;
			
			return this;
		}
		
		public Builder providerType(Integer providerType)
		{
			instance.providerType = providerType;
			
			return this;
		}
		
		public Builder providerId(String providerId)
		{
			instance.providerId = providerId;
			
			return this;
		}
		
		public Builder list(boolean list)
		{
			instance.list = list;
			
			return this;
		}
		
		public Builder id(String id)
		{
			instance.id = id;
			
			return this;
		}
		
		public Builder type(Integer type)
		{
			instance.type = type;
			
			return this;
		}
		
		public Builder itemType(String itemType)
		{
			instance.itemType = itemType;
			
			return this;
		}
		
		public Builder link(String link)
		{
			instance.link = link;
			
			return this;
		}
		
		public Builder isDataSelected(boolean isDataSelected)
		{
			instance.isDataSelected = isDataSelected;
			
			return this;
		}
		
		public Builder targetUrl(String targetUrl)
		{
			instance.targetUrl = targetUrl;
			
			return this;
		}
		
		public Builder catalogId(String catalogId)
		{
			instance.catalogId = catalogId;
			
			return this;
		}
		
		public Builder prevItemId(String prevItemId)
		{
			instance.prevItemId = prevItemId;
			
			return this;
		}
		
		public Builder pushMessageReferrerType(Integer pushMessageReferrerType)
		{
			instance.pushMessageReferrerType = pushMessageReferrerType;
			
			return this;
		}
		
		public Builder cartId(String cartId)
		{
			instance.cartId = cartId;
			
			return this;
		}
		
		public Builder sessionId(String sessionId)
		{
			instance.sessionId = sessionId;
			
			return this;
		}
		
		public Builder first(boolean first)
		{
			instance.first = first;
			
			return this;
		}
		
		public Builder empty(boolean empty)
		{
			instance.empty = empty;
			
			return this;
		}
		
		public Builder origin(int origin)
		{
			instance.origin = origin;
			
			return this;
		}
		
		public Builder providerError(int providerError)
		{
			instance.providerError = providerError;

			return this;
		}
		public Builder paymentSum(double paymentSum){
			instance.paymentSum = paymentSum;

			return this;
		}

		/**
		 * Returns the same instance on every call, so setters called after build still change the
		 * returned record, and two build calls share one object.
		 */
		public AnalyticsBuilderObject build()
		{
			return instance;
		}
	}
}
