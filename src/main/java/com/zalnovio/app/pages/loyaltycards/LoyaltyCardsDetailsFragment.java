package com.zalnovio.app.pages.loyaltycards;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalnovio.app.Analytics.AnalyticsBuilderObject;
import com.zalnovio.app.Analytics.IAnalytics;
import com.zalnovio.app.ILocalization;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.fragments.IMultiPaneSupport;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.ConduitFragment;
import com.zalnovio.app.pages.loyaltycards.data.ILoyaltyCardsPageData;
import com.zalnovio.app.utils.ImageLoader;
import com.zalnovio.app.views.CheckedLinearLayout;
import com.zalnovio.app.views.CheckedRelativeLayout;

/**
 * Shows one loyalty card: header image, titles, HTML description, a grid of punch slots, an info
 * section with validity dates and a share button. In multi-pane display the punch grid is rebuilt
 * on configuration changes.
 */
public class LoyaltyCardsDetailsFragment extends ConduitFragment implements IMultiPaneSupport {
	
	/**
	 * Static and overwritten from R.integer.punches_per_row on every populatePunches pass, so all
	 * instances share the latest value. Row count, row indexing and slot lookup all assume it
	 * stays the same during one pass.
	 */
	public static int PUNCHES_PER_ROW_HANDSET = 3;
	private boolean mMultiPane;
	private ILoyaltyCardsController mController;
	private LayoutInflater mInflater;
	private ILoyaltyCardsPageData.ILoyaltyCardsFeedItemData mLoyaltyCardItemData;
	/**
	 * These defaults stay unless the localization returns a non-empty date pattern. The time
	 * pattern is only taken when a date pattern is also set.
	 */
	private String DATE_PATTERN = "dd/MM/yyyy";
	private String TIME_PATTERN = "HH:mm";
	
	public static final String SHORT_DATE_LOCALIZATION = "_shortDateUNI";
	public static final String SHORT_TIME_LOCALIZATION = "_shortTimeUNI";
	
	/**
	 * @param controller - Loyalty controller
	 */
	public LoyaltyCardsDetailsFragment(ILoyaltyCardsController controller)
	{
		mController = controller;
		
		// Requires the controller to already have an active feed, because its custom translation
		// is read here.
		String datePattern = Injector.getInstance().inject(ILocalization.class).getTranslatedString(SHORT_DATE_LOCALIZATION, mController.getActiveFeed().getCustomTranslation(), null);
		String timePattern = Injector.getInstance().inject(ILocalization.class).getTranslatedString(SHORT_TIME_LOCALIZATION, mController.getActiveFeed().getCustomTranslation(), null);
		
		// Localized patterns are used only when a date pattern is defined, otherwise the defaults stay
		if ( (datePattern != null) && (datePattern.length() > 0) )
		{
			if ( (datePattern != null) && (datePattern.length() > 0) )
			{
				DATE_PATTERN = datePattern;
			}
			
			if ( (timePattern != null) && (timePattern.length() > 0) )
			{
				TIME_PATTERN = timePattern;
			}
		}
	}

	/**
	 * Inflate the loyalty card details container and populate it with the current card.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// Kept so populatePunches can inflate rows again when called from onConfigurationChanged.
		mInflater = inflater;
		
		// Get the view and populate it
		View root = inflater.inflate(Injector.getInstance().inject(IAppData.class).isRtl() ? R.layout.loyalty_cards_details_container_rtl : R.layout.loyalty_cards_details_container_ltr, container, false);
		
		// Get the current feed item
		mLoyaltyCardItemData = mController.getActiveFeed().getCurrentFeedItem();
		// Get the currently stored state information for this card, if there is any available
		mLoyaltyCardItemData.updateLoyaltyCardFeedItemFromCache();
		
		// Populate the View
		populateView(root);
		
		// Apply the Colors to this container root view
		LayoutApplier.getInstance().applyColors(root);
		
		return root;
	}
	
	private void populateView(View view)
	{
		// Load the card's main image
		ImageLoader.getInstance().loadImage((ImageView) view.findViewById(R.id.headerImage), mLoyaltyCardItemData.getHeaderImage(), R.drawable.loyalty_placeholder);
		
		// Populate card's texts info
		((TextView) view.findViewById(R.id.titleOfferTextView)).setText(mLoyaltyCardItemData.getOfferTitle());
		((TextView) view.findViewById(R.id.titleTextView)).setText(mLoyaltyCardItemData.getTitle());
		
		// Populate description
		String description = mLoyaltyCardItemData.getDescription();
		// A null or empty description hides the web view instead of loading empty HTML.
		WebView descriptionContainer = ((WebView) view.findViewById(R.id.descriptionWebView));
		
		if ( TextUtils.isEmpty(description) )
		{
			descriptionContainer.setVisibility(View.GONE);
		}
		else
		{
			Utils.UI.loadHtmlInWebView(getActivity(), descriptionContainer, description, isMultiPaneDisplay(), null, null, null, null, null, mLoyaltyCardItemData.getId());
		}
		
		// If the card is expired show the expired overlay
		if (mLoyaltyCardItemData.isExpired()) {
			// The overlay is only ever switched on here. That is enough because the root is
			// freshly inflated on each onCreateView.
			view.findViewById(R.id.OverlayContainer).setVisibility(View.VISIBLE);
		}
		
		// Create and populate the punches in this card
		populatePunches(view);
		
		// Configure the bottom part of the view
		populateBottomHeader(view);
		
		// Configure the share button
		implementShareButton(view);
	}
	
	/**
	 * Populate the punches of this card
	 * @param view - card's view 
	 */
	private void populatePunches(View view) {
		
		// Update the number of punches per row according to the device type
		updatePunchesPerRow();
		
		// Calculate how many rows of punches should be created to hold all the punch slots
		int totalNumberOfRows = calculateHowManyRowsOfPunchesNeeded();
		
		// With a null or empty slot list the container is not touched.
		if (totalNumberOfRows > 0) {
			// We should have at least one
			CheckedLinearLayout punchesContainer = (CheckedLinearLayout) view.findViewById(R.id.punchesContainer);
			
			// Clean beforehand
			punchesContainer.removeAllViews();
			
			// All rows are rebuilt from scratch, since the per-row count may have changed after a
			// configuration change.
			for (int currentRowIndex = 0; currentRowIndex < totalNumberOfRows; currentRowIndex++) {
				// Loop through rows
				CheckedLinearLayout loyaltyPunchesContainer = (CheckedLinearLayout) mInflater.inflate(R.layout.loyalty_punches_container, null);
				// For each we'll call the 'update' method which will set all the relevant info per each slot
				updateRowPunches(loyaltyPunchesContainer, currentRowIndex);
				
				punchesContainer.addView(loyaltyPunchesContainer);
			}
		}
	}
	
	/** 
	 * Calculate the appropriate number of rows needed to contain the num of punches/rewards in the card.
	 * @return Number of needed rows of punches
	 */
	private int calculateHowManyRowsOfPunchesNeeded() {
		int totalNumberOfRows = 0;
		
		if (mLoyaltyCardItemData.getSlotsArray() != null) {
			
			float numOfSlots = (float) mLoyaltyCardItemData.getSlotsArray().size();
			
			if (numOfSlots > 0) {
				// Rounds the row count up. For example, 10 slots at 3 per row gives 3.33, so 4
				// rows; 9 slots gives exactly 3 rows; 2 slots gives 0.67, so 1 row.
				float numOfRowsFloat = numOfSlots / PUNCHES_PER_ROW_HANDSET;
				int numOfRowsNearestInt = (int) numOfRowsFloat;
			
				// Round the number of rows up so a partly filled row gets its own row
				if (((numOfRowsFloat - numOfRowsNearestInt) > 0) || (numOfRowsNearestInt == 0)) {
					// If the float point division that we started with yielded non-whole-number
					// Or if there are fewer slots than fit in one row
					totalNumberOfRows = numOfRowsNearestInt + 1;
				} else {
					// If, however, it yielded a whole number
					totalNumberOfRows = numOfRowsNearestInt;
				}
			}
		}
		
		return totalNumberOfRows;
	}
	
	/**
	 * Set the relevant properties of all the slots in a certain row
	 * @param loyaltyPunchesContainer - The layout for this row
	 * @param rowIndex - Row's index
	 */
	private void updateRowPunches(CheckedLinearLayout loyaltyPunchesContainer, int rowIndex) {
				
		// Loop through punches
		for (int punchIndex = 1; punchIndex <= PUNCHES_PER_ROW_HANDSET; punchIndex++) {
			
			// Children missing from the row layout are skipped through the null check below.
			CheckedRelativeLayout punchView = (CheckedRelativeLayout) loyaltyPunchesContainer.getChildAt(punchIndex - 1);
			
			if (punchView != null){
				// Calculate the absolute punch index --> position of this punch within the whole card
				// First multiply by row index
				int absolutePunchIndex = PUNCHES_PER_ROW_HANDSET * rowIndex;
				// Then add the index within the row
				absolutePunchIndex += punchIndex;
				
				// Is this punch within range?
				if (absolutePunchIndex <= mLoyaltyCardItemData.getTotalSlots()) {
					// The id is the 1-based slot number across the whole card. With 3 per row, row
					// index 1 and punch 3 give 3 * 1 + 3 = 6. Slots past getTotalSlots keep the
					// layout's default visibility. updateSlot reads this id back.
					punchView.setId(absolutePunchIndex);
					punchView.setVisibility(View.VISIBLE);
					updateSlot(punchView);
				}
			}
		}
	}
	
	/**
	 * Populate the relevant info into a loyalty card punch
	 * @param punchView - The punch to be updated
	 */
	private void updateSlot(CheckedRelativeLayout punchView) {
		// Get the punch's subviews
		ImageView punchBgImage = (ImageView) punchView.findViewById(R.id.punchBgImageView);
		ImageView punchOverlay = (ImageView) punchView.findViewById(R.id.punchImageView);
		TextView punchText = (TextView) punchView.findViewById(R.id.punchTextView);
		
		// Retreive the relevant punch object, remember that getSlotsArray is zero-based while punch id is 1-based
		int punchIndex = punchView.getId() - 1;
		// Requires getTotalSlots not to exceed the size of the slots array, since the id goes up
		// to getTotalSlots.
		ILoyaltyCardsPageData.ILoyaltyCardsFeedItemSlot punchObject = mLoyaltyCardItemData.getSlotsArray().get(punchIndex);
		
		if (punchObject != null) {
			
			// Image key 0 fills the background view, and key 1 below fills the overlay.
			String url = mLoyaltyCardItemData.getImageForKey(punchObject, 0);
			ImageLoader.getInstance().loadImage(punchBgImage, url);
			
			url = mLoyaltyCardItemData.getImageForKey(punchObject, 1);
			// Slots of type "punch" (any case) always show text, even when an overlay image
			// exists.
			if ((url != null) && ! (punchObject.getSlotType().equalsIgnoreCase("punch"))) {
				
				ImageLoader.getInstance().loadImage(punchOverlay, url);
			
			} else {
				// If there's no overlay image, show the punch text instead
				String punchTextContent;
				if (punchObject.isSlotPunched()) {
					punchTextContent = punchObject.getAfterPunchText();
				} else {
					punchTextContent = punchObject.getPunchText();
				}
				
				// "$auto" is replaced by the slot's 1-based number. Both punch texts must be
				// non-null for this comparison.
				if (punchTextContent.equalsIgnoreCase("$auto")) {
					// We can change the punch's number---> set text to its id.
					punchTextContent = "" + punchView.getId();
				}
				
				punchText.setText(punchTextContent);
			}
			
			// These tags pick the punched or unpunched color set. Colors are applied only after
			// the punches are built, both in onCreateView and in onConfigurationChanged.
			if (punchObject.isSlotPunched()) {
				
				punchText.setTag("clr_punch_slot_punch_txt");
				punchBgImage.setTag("clr_punch_slot_punch_bg");
				punchOverlay.setTag("clr_punch_slot_punch_overlay");
			} else {
				
				punchText.setTag("clr_punch_slot_whole_txt");
				punchBgImage.setTag("clr_punch_slot_whole_bg");
				punchOverlay.setTag("clr_punch_slot_whole_overlay");
			}
		}
		
		// If card isn't expired add onClick punch listener 
		if (!mLoyaltyCardItemData.isExpired()) {
			// Tapping any slot processes the next unpunched slot, not the tapped one. With 4 slots
			// punched, index 4 (the fifth slot) is used.
			punchView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A full card ignores taps, which keeps the get below within range.
					if (mLoyaltyCardItemData.getNumberOfSlotsPunched() >= mLoyaltyCardItemData.getTotalSlots()) {
						return;
					}
					// Store the active slot object
					ILoyaltyCardsPageData.ILoyaltyCardsFeedItemSlot slot = mLoyaltyCardItemData.getSlotsArray().get(mLoyaltyCardItemData.getNumberOfSlotsPunched());
					mLoyaltyCardItemData.setNextSlotToProcess(slot);
					
					// Pass the analytics data
					Injector.getInstance().inject(IAnalytics.class).addGlobalAnalyticsRecord(
							
							new AnalyticsBuilderObject.Builder()
							.category(0)
							.action(11)
							.status(0)
							.slotType(slot.getSlotType())
							.cardId(mLoyaltyCardItemData.getId())
							.slotIndex(slot.getSlotIndex() - 1)
							.slotsCount(mLoyaltyCardItemData.getTotalSlots())
							.itemId(mLoyaltyCardItemData.getId())
							.build()
							);
					
					// Open the proper validation screen
					mController.openValidationFragment(getActivity(), mLoyaltyCardItemData, 0);
				}
			});
		}
	}
	
	/**
	 * Configure the share button
	 * @param view - Share button's root view
	 */
	private void implementShareButton(View view) {
		
		// The label is set even on expired cards, but only cards that are not expired get a click
		// listener.
		View shareButtonContainer = view.findViewById(R.id.share_button_container);
		
		((TextView) shareButtonContainer.findViewById(R.id.share_button_text)).setText(Injector.getInstance().inject(ILocalization.class).getTranslatedString("{$HtmlTextShareButtonText}", mController.getActiveFeed().getCustomTranslation(), null));
		
		// If card isn't expired add onClick share listener 
		if (!mLoyaltyCardItemData.isExpired()) {
			// Set Share Button Callback
			shareButtonContainer.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mController.executeShare(getActivity(), mLoyaltyCardItemData, false);
				}
			});
		}
	}

	/**
	 * Populate the card's info section: the info toggle, disclaimer, validity dates and product disclaimer
	 */
	private void populateBottomHeader(View view)
	{		
		String pageTitle = Injector.getInstance().inject(ILocalization.class).getTranslatedString("{$HtmlTextLoyaltyCardsInfoTitle}", mController.getActiveFeed().getCustomTranslation(), null);
		((TextView) view.findViewById(R.id.cardInfoTextView)).setText(pageTitle);
		
		view.findViewById(R.id.infoClickingContainer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				View infoContainer = view.findViewById(R.id.infoContainer);
				
				if ( infoContainer.getVisibility() == View.GONE ) {
					
					infoContainer.setVisibility(View.VISIBLE);
					((ImageView) view.findViewById(R.id.infoImage)).setImageResource(R.drawable.loyalty_open_info);
					// scroll card so all info is visible
					final ScrollView sv = (ScrollView) view.findViewById(R.id.scrollView);
					// Posted so the scroll runs after the layout pass. Only then does the newly
					// visible info count toward the scroll height.
					sv.post(new Runnable() {
					    @Override
					    public void run() {
					        sv.fullScroll(ScrollView.FOCUS_DOWN);
					    }
					});
					
				} else {
					
					infoContainer.setVisibility(View.GONE);
					((ImageView) view.findViewById(R.id.infoImage)).setImageResource(R.drawable.loyalty_closed_info);
				}
			}
		});
    	
    	// The disclaimer stays hidden when it is blank.
    	if (!Utils.Strings.isBlankString(mLoyaltyCardItemData.getDisclaimer())){
    		view.findViewById(R.id.disclaimerContainer).setVisibility(View.VISIBLE);
    		((TextView) view.findViewById(R.id.disclaimerTextView)).setText(mLoyaltyCardItemData.getDisclaimer());
    	}
    	
		// Validity dates are UNIX times, and values of 0 or less are not shown. Either date alone
		// makes the shared container visible. Both dates are formatted with DATE_PATTERN.
		if (mLoyaltyCardItemData.getValidFrom() > 0) {
			
			view.findViewById(R.id.validityContainer).setVisibility(View.VISIBLE);
			
			String offerText = Injector.getInstance().inject(ILocalization.class).getTranslatedString("{$HtmlTextCouponsValidFrom}", mController.getActiveFeed().getCustomTranslation(), null);
			((TextView) view.findViewById(R.id.validFromTextView)).setText(offerText + " " + Utils.DateTime.dateStringFromUNIXWithFormat(DATE_PATTERN, mLoyaltyCardItemData.getValidFrom()));
			view.findViewById(R.id.validFromTextView).setVisibility(View.VISIBLE);
		}
		
		if (mLoyaltyCardItemData.getValidUntil() > 0) {
			
			view.findViewById(R.id.validityContainer).setVisibility(View.VISIBLE);
			
			String offerText = Injector.getInstance().inject(ILocalization.class).getTranslatedString("{$HtmlTextCouponsValidUntil}", mController.getActiveFeed().getCustomTranslation(), null);
			((TextView) view.findViewById(R.id.validUntilTextView)).setText(offerText + " " + Utils.DateTime.dateStringFromUNIXWithFormat(DATE_PATTERN, mLoyaltyCardItemData.getValidUntil()));
        	view.findViewById(R.id.validUntilTextView).setVisibility(View.VISIBLE);
		}
		
		String productDisclaimer = Injector.getInstance().inject(ILocalization.class).getTranslatedString("{$HtmlTextLoyaltyCardsProductDisclaimer}", mController.getActiveFeed().getCustomTranslation(), null);
		// The product disclaimer is a localized string, not card data. It is shown only when it is
		// not blank.
		if (! Utils.Strings.isBlankString(productDisclaimer)) {
			
			view.findViewById(R.id.productDesclimerTextView).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.productDesclimerTextView)).setText(productDisclaimer);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// This is called when screen is rotated or when keyboard is opened/closed; punches are rebuilt only in multi-pane display
		super.onConfigurationChanged(newConfig);
		
		if (mMultiPane) {
			// Is it multi-pane?
			View view = getView();
			
			// getView is null before onCreateView or after the view has been destroyed. In that
			// case nothing is rebuilt.
			if (view != null) {
				// Is materialized?
				// Recalculate and populate punches --> number of punches per row might change according to new layout, 
				// according to that, we need to change number of rows of punches, and punches per row.
				populatePunches(view);
				
				// Re-apply colors, because punches have been recreated, and we want all colors to propagate in!
				LayoutApplier.getInstance().applyColors(view.findViewById(R.id.punchesContainer));
				
			}
		}
	}

	
	// Updates punches per row according to the current resource configuration
	private void updatePunchesPerRow() {
		// Load the number of punches per row
		PUNCHES_PER_ROW_HANDSET = getActivity().getResources().getInteger(R.integer.punches_per_row);
	}

	@Override
	public void setMultiPaneDisplay(boolean multiPane) {
		mMultiPane  = multiPane;
	}

	@Override
	public boolean isMultiPaneDisplay() {
		return mMultiPane;
	}
}
