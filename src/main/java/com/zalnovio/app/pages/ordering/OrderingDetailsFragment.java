/*
 * Builds the details screen for a single ordering feed item, covering name, description with a
 * read more/less toggle, price, image pager with counter, related items, sub-options with
 * comments, an add button and an order footer. onCreate stores the result of cloneData() on the
 * controller's current feed item as mEntry. onCreateView binds the views, and updateUI then fills
 * each section from mEntry, doing nothing if mEntry is null. Every translated label uses the
 * active feed's custom translation object through getFeedOverrideTranslation. The add button
 * writes the typed comments into mEntry, passes it to the controller, reports usage and pops the
 * back stack.
 */
package com.zalnovio.app.pages.ordering;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalnovio.app.ILocalization;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.ConduitFragment;
import com.zalnovio.app.pages.IPageEnvironment;
import com.zalnovio.app.pages.ordering.data.IOrderingPageData;
import com.zalnovio.app.pages.ordering.data.Order;
import com.zalnovio.app.views.EllipsizingTextView;
import com.zalnovio.app.views.OnSizeChangedListener;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Lint's ValidFragment check is suppressed because the only constructor takes the controller as an
 * argument.
 */
@SuppressLint("ValidFragment")
public class OrderingDetailsFragment extends ConduitFragment {
	
	/**
	 * Placeholder keys resolved by Utils.Strings.setTranslatedString together with the feed's
	 * custom translation object.
	 */
	private static final String LMS_READ_LESS = "{$OrderingReadLess}";
	private static final String LMS_READ_MORE = "{$OrderingReadMore}";
	private static final String LMS_ADD_KEY = "{$OrderingAddOption}";
	private static final String LMS_MORE_FROM_THE_SAME = "{$OrderingMoreFromTheSame}";
	private static final String LMS_HTML_TEXT_FAVORITES_SHARE_BUTTON = "{$HtmlTextFavoritesShareButton}";
	/**
	 * Counter format. On the second of five images it produces "2/5".
	 */
	private final String INDEX_STRING_FORMAT = "%d/%d";

	private IOrderingController mController;
	private IOrderingPageData.IOrderingFeedItemData mEntry;
	
	private TextView mItemName;
	private TextView mReadMore;
	private TextView mItemDescription;
	private TextView mItemPrice;
	
	private TextView mRelatedItemsHeader;
	private View mRelatedItemsLayout;
	private View mRelatedItemsMainLayout;
	
	private TextView mAddItemView;
	private View mAddItemLayout;
	private SubOptionsLayout mSubOptionsLayout;
	
	private ViewPager mImagesViewPager;
	private TextView mImagesCounterView;
	private View mImagesMainView;
	
	/**
	 * Page currently shown in the pager, kept so that tapping an image opens the full gallery at
	 * the same position.
	 */
	private int mCurrentImageIndex;
	/**
	 * Both lists are rebuilt on every image tap, with one entry per gallery image.
	 */
	private ArrayList<String> mTitleArray = new ArrayList<String>();
	private ArrayList<String> mDescArray = new ArrayList<String>();
	
	public OrderingDetailsFragment(IOrderingController controller) {
		super();
		mController = controller;
	}
	
	@Override
	protected void buildActions(IPageEnvironment pageEnvironment)
	{
		super.buildActions(pageEnvironment);
		// Adds a share action with priority 1 that passes the edited entry, not the feed's
		// original item, to executeShare.
		pageEnvironment.addAction(new IPageEnvironment.Action.Builder()
		.setActionResponder(new IPageEnvironment.Action.ActionResponder() {
			@Override
			public void onActionPressed(IPageEnvironment.Action action)
			{
				mController.executeShare(getActivity(), mEntry, true);
			}
		})
		.setActionTitle(LMS_HTML_TEXT_FAVORITES_SHARE_BUTTON, getFeedOverrideTranslation())
		.setActionId(IPageEnvironment.Action.ACTION_SHARE)
		.setActionIcon(R.drawable.share)
		.setActionPriority(1)
		.build());
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Runs before onCreateView, so mEntry is already set when updateUI reads it.
		IOrderingPageData.IOrderingFeedItemData currentFeedItem = mController.getActiveFeed().getCurrentFeedItem();
		mEntry = currentFeedItem.cloneData();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The RTL layout variant is picked from IAppData.isRtl().
		View root = inflater.inflate(Injector.getInstance().inject(IAppData.class).isRtl() ? 
				R.layout.ordering_item_details_rtl : R.layout.ordering_item_details, container, false);
		
		mItemName = (TextView) root.findViewById(R.id.title);
		mItemDescription = (TextView)root.findViewById(R.id.description);
		mItemPrice = (TextView)root.findViewById(R.id.price);
		
		mRelatedItemsMainLayout = root.findViewById(R.id.ordering_item_related_items_main_layout);
		mRelatedItemsLayout = root.findViewById(R.id.ordering_item_related_items);
		mRelatedItemsHeader = (TextView)root.findViewById(R.id.ordering_item_details_related_items_title);
		
		mReadMore = (TextView)root.findViewById(R.id.read_more);
		
		mImagesViewPager = (ViewPager) root.findViewById(R.id.ordering_item_details_image_pager);
		mImagesCounterView = (TextView) root.findViewById(R.id.ordering_item_details_image_index);
		
		mSubOptionsLayout = (SubOptionsLayout) root.findViewById(R.id.sub_options_layout);
		mImagesMainView = root.findViewById(R.id.ordering_item_details_image_layout);
		
		mAddItemView = (TextView) root.findViewById(R.id.add_item_text);
		mAddItemLayout = root.findViewById(R.id.add_icon_layout);
		
		// updateUI reads every view field assigned above, so it must run after all of the
		// findViewById calls.
		updateUI(root);
		
		LayoutApplier.getInstance().applyColors(root);
		
		return root;
	}
	
	private void updateUI(View root) { 	
		if (mEntry != null) {
			// Reset so the stored index matches the pager, which starts on its first page, and the
			// counter set later by populateImages.
			mCurrentImageIndex = 0;
			populateDescription();
			// This must follow populateDescription because the line count it checks is measured on
			// the text set there.
			handleDescriptionSize();
			populateRelatedItems();
			populatePrice();
			populateImages();
			populateSubOptions(root);
			handleAddItem();
			displayOrderFooter(root);
		}
	}

	private void handleAddItem() {
		// The button is disabled when the payment provider is unsupported, but its click listener
		// is still attached below.
		mAddItemLayout.setEnabled(mController.isPaymentProviderSupported());
	    Utils.Strings.setTranslatedString(mAddItemView, LMS_ADD_KEY, getFeedOverrideTranslation());
		mAddItemLayout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Comments are read from the sub-options layout only at click time and copied into
				// mEntry before the entry is handed to the controller.
				String comments = mSubOptionsLayout.getComments();
				mEntry.setComments(comments);
				addItemToOrder();
				// After adding, the screen closes at once by popping the back stack.
				getActivity().getSupportFragmentManager().popBackStackImmediate();
			}
			
		});
	}

	private void populateSubOptions(final View root) {	
		mSubOptionsLayout.populateSubOptions(mEntry, getActivity(), getFeedOverrideTranslation(), true, null);
		final EditText commentsEditText = (EditText)root.findViewById(R.id.comments_edit_text);
		commentsEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Wait for the layout to settle before scrolling the comments field into view
					commentsEditText.postDelayed(new Runnable() {

						public void run() {
							ScrollView scrollView = (ScrollView)root.findViewById(R.id.details_scroll_view);
							View optionsLayout = root.findViewById(R.id.sub_options_layout);
							int optionsLayoutBottom = optionsLayout.getBottom();
							int commentsViewBottom = commentsEditText.getBottom();
							// The scroll target is the gap between the two bottoms. If the options
							// layout ends at 800px and the comments field at 650px, the view
							// scrolls to y=150.
							int scrollToY = optionsLayoutBottom - commentsViewBottom;
							scrollView.scrollTo(0, scrollToY);
						}
						
					}, 500);
				}
			}
		});
	}

	private void populateRelatedItems() {
		// getRelatedItems fills mRelatedItemsLayout and reports whether to show the section. When
		// it returns false, the whole section including its header is hidden.
		if (mController.getRelatedItems(mEntry, mRelatedItemsLayout, 4 , getActivity())) {
			mRelatedItemsMainLayout.setVisibility(View.VISIBLE);
			 Utils.Strings.setTranslatedString(mRelatedItemsHeader, LMS_MORE_FROM_THE_SAME, getFeedOverrideTranslation());
		} else {
			mRelatedItemsMainLayout.setVisibility(View.GONE);
		}
	}

	private void populateDescription() {
		String name = mEntry.getName();
		String description = mEntry.getDescription();
		mItemName.setText(name);
		// A blank description leaves the text view with whatever text the layout gave it.
		if (!Utils.Strings.isBlankString(description)) {
			mItemDescription.setText(description);
		}
	}
	
	private void handleDescriptionSize() {
		// The cast requires the layout's description view to be an EllipsizingTextView.
		final EllipsizingTextView descriptionView = (EllipsizingTextView) mItemDescription;
		descriptionView.setOnSizeChangedListener(new OnSizeChangedListener() {
			
			public void onSizeChanged(int width, int height) {
				final int maxLinesDisplay = getResources().getInteger(R.integer.ordering_item_description_lines_max);
				// Before the first layout pass there is no Layout yet. The listener then stays
				// registered and is removed below only once a line count could be read, so the
				// check runs a single time.
				if (mItemDescription.getLayout() != null) {
					int currentLinesNum = mItemDescription.getLayout().getLineCount();
					// If the limit resource is 4 and the text takes 7 lines, the view is clamped
					// to 4 lines and the "read more" link is shown with 14dp vertical padding.
					if (currentLinesNum > maxLinesDisplay) {
						mItemDescription.setMaxLines(maxLinesDisplay);
						Utils.Strings.setTranslatedString(mReadMore, LMS_READ_MORE, getFeedOverrideTranslation());
						mReadMore.setVisibility(View.VISIBLE);
						mReadMore.setPadding(0, Utils.UI.convertDpToPx(14), 0, Utils.UI.convertDpToPx(14));
						mReadMore.setOnClickListener(new View.OnClickListener() {
							
							public void onClick(View v) {
								// The current state is read from maxLines. Equal to the limit
								// means collapsed, so the view expands to Integer.MAX_VALUE lines
								// and the label switches to "read less". Any other value collapses
								// it again.
								if (maxLinesDisplay == mItemDescription.getMaxLines()) {
									Utils.Strings.setTranslatedString(mReadMore, LMS_READ_LESS, getFeedOverrideTranslation());
									mItemDescription.setMaxLines(Integer.MAX_VALUE);
								} else {
									Utils.Strings.setTranslatedString(mReadMore, LMS_READ_MORE, getFeedOverrideTranslation());
									mItemDescription.setMaxLines(maxLinesDisplay);
								}
							}
						});
					} else {
						mReadMore.setVisibility(View.GONE);
					}
					descriptionView.setOnSizeChangedListener(null);
				}
			}
		});
	}
	
	private void populatePrice() {
		String currencySign = mEntry.getCurrencySign();
		// A price of zero or NaN hides the price view completely.
		if (mEntry.getPriceValue() == 0 || Double.isNaN(mEntry.getPriceValue())) {
			mItemPrice.setVisibility(View.GONE);		
		}
		else {
			mItemPrice.setVisibility(View.VISIBLE);
			// The currency sign is put in front of the localized number. The double price is
			// narrowed to float before formatting.
			String priceStr = currencySign + Injector.getInstance().inject(ILocalization.class).formatNumber((float)mEntry.getPriceValue());
			mItemPrice.setText(priceStr);
		}
	}

	private void populateImages() {
		final ArrayList<String> imagesArray = mEntry.getImageGallery();
		// A null or empty gallery hides the whole image section, and no adapter or counter is set
		// up.
		if (imagesArray == null || imagesArray.size() == 0) {
			mImagesMainView.setVisibility(View.GONE);
		} else {
			mImagesMainView.setVisibility(View.VISIBLE);
			final OrderingImageViewPagerAdapter adapter = new OrderingImageViewPagerAdapter(getActivity(), imagesArray.toArray(new String[imagesArray.size()]));
			mImagesViewPager.setAdapter(adapter);
			mImagesViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				public void onPageSelected(int position) {
					// Keeps the index in step with the pager so the gallery opens on the page
					// being viewed.
					mCurrentImageIndex = position;
					setImagesCounterText(position);
				}
				
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}
				
				public void onPageScrollStateChanged(int arg0) {
				}
			});
			adapter.setOnImageViewClickedListener(new OrderingImageViewPagerAdapter.OnImageViewClickedListener() {
				
				public void onImageViewClicked() {
					String name = mEntry.getName();
					String[] imagesUrl = imagesArray.toArray(new String[imagesArray.size()]);
					// The gallery takes parallel arrays, one entry per image: every title is the
					// item name and every description is empty.
					mTitleArray = new ArrayList<String>();
					mDescArray = new ArrayList<String>();
					int imageCount = imagesArray.size();
					for (int i = 0; i < imageCount; i++) {
						mTitleArray.add(name);
						mDescArray.add("");
					}
					String[] titles = mTitleArray.toArray(new String[mTitleArray.size()]);
					String[] descs = mDescArray.toArray(new String[mDescArray.size()]);
					Utils.Navigation.showGallery(getActivity(), mCurrentImageIndex, imagesUrl, null , titles, descs, null,null,null,mEntry.getId());
				}
			});
			// Sets the counter for the first page, because onPageSelected is not called for the
			// initial page.
			setImagesCounterText(0);
		}
	}
	
	private void setImagesCounterText(int index) {
		int count = mImagesViewPager.getAdapter().getCount();
		// With fewer than two images the counter is blank. With three images on page index 1, it
		// reads "2/3".
		if (2 > count) {
			mImagesCounterView.setText("");
		} else {
			mImagesCounterView.setText(String.format(INDEX_STRING_FORMAT, index + 1, count));
		}
	}
	
	private void displayOrderFooter(View root) {
		final OrderingFooterLayout footerLayout = (OrderingFooterLayout) root.findViewById(R.id.ordering_footer_layout);
		footerLayout.setFragmentType(IOrderingController.FragmentType.ITEM_DETAILS);
		int visibility = View.GONE;
		Order order = mController.getOrder(getActivity());
		// The footer appears only for an existing, non-empty order. While it is visible, the root
		// layout's bottom padding is set to 49dp and the other paddings are kept.
		if (order != null && !order.isEmpty()) {
			footerLayout.setOrder(order);
			visibility= View.VISIBLE;
			View rootLayout = root.findViewById(R.id.ordering_details_root_layout);
			rootLayout.setPadding(rootLayout.getPaddingLeft(), rootLayout.getPaddingTop(), rootLayout.getPaddingRight(), Utils.UI.convertDpToPx(49));
			footerLayout.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					footerLayout.sendUsage();
					// Tapping the footer sends its usage event and then moves to the ORDER screen.
					mController.openNextFragment(getActivity(), IOrderingController.FragmentType.ORDER);
				}
			});
		}
		footerLayout.setVisibility(visibility);
	}
	
	/**
	 * Read fresh from the controller's active feed on every call, not cached.
	 */
	private JSONObject getFeedOverrideTranslation() {
		return mController.getActiveFeed().getCustomTranslation();
	}
	
	
	private void addItemToOrder() {
		// The controller reports whether this was the first item in the order, and that flag goes
		// into the usage event. The order is fetched only after the add, so it reflects the new
		// item. Interaction type 1 is used here, while the order screen uses 2 for delete and 3
		// for update.
		boolean firstItemAdded = mController.addItemToOrder(mEntry, getActivity());
		Order order = mController.getOrder(getActivity());
		Utils.Usages.sendCartInteractionUsage(1, order.getSessionId(), mController.getActiveFeed().getParentId(), mEntry.getId(), null, firstItemAdded, false, 1);
	}
}
