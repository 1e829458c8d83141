/*
 * Shows the empty-order screen: an image, an "order is empty" title, a come-back-soon description
 * and a back-to-menu link, with the keep-ordering block hidden. Tapping the link asks the
 * controller to open the main ordering fragment. Every text is looked up with the active feed's
 * custom translation as an override. That override is null when there is no controller or no
 * active feed.
 */
package com.zalnovio.app.pages.ordering;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.ConduitFragment;
import com.zalnovio.app.utils.ImageLoader;

import org.json.JSONObject;

public class OrderingDeletedOrderFragment extends ConduitFragment{
	
	/**
	 * Translation key for the title, filled through setTranslatedString with the feed override.
	 */
	private static final String LMS_ORDER_IS_EMPTY = "{$OrderingOrderIsEmpty}";
	
	private final IOrderingController mController;	
	
	public OrderingDeletedOrderFragment(IOrderingController controller)
	{		
		mController = controller;		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View root = inflater.inflate(R.layout.ordering_no_items, container, false);
		ImageView imageView = (ImageView)root.findViewById(R.id.no_items_image);
		TextView title = (TextView)root.findViewById(R.id.no_items_title);
		TextView description = (TextView)root.findViewById(R.id.no_items_description);
		
		FrameLayout keepOrdering = (FrameLayout)root.findViewById(R.id.keep_ordering_layout);			
		// The keep-ordering block is hidden, so back-to-menu is the only action offered on this
		// screen.
		keepOrdering.setVisibility(View.GONE);
		
		Utils.Strings.setTranslatedString(title, LMS_ORDER_IS_EMPTY, getFeedOverrideTranslation());
		Utils.Strings.setTranslatedString(description, "{$OrderingErrorComeBackSoon}", getFeedOverrideTranslation());
		
		TextView returnToMenu = (TextView)root.findViewById(R.id.back_to_menu);
		Utils.Strings.setTranslatedString(returnToMenu, "{$OrderingBackToMenu}", getFeedOverrideTranslation());
		// Visibility is set in code so the link shows whatever its default in the layout is.
		returnToMenu.setVisibility(View.VISIBLE);
		returnToMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openMainMenu();
				
			}
		});
		
		int iconRId = R.raw.noitems;
		ImageLoader.getInstance().loadImage(imageView, iconRId);
		
		// Colors are applied after all texts and the image are set, so the theme reaches every
		// view built above.
		LayoutApplier.getInstance().applyColors(root);
		return root;
	}
	
	private void openMainMenu()
	{
		mController.openNextFragment(getActivity(), IOrderingController.FragmentType.MAIN);
	}
	
	protected JSONObject getFeedOverrideTranslation() {
		// Yields null when the controller or its active feed is missing, and otherwise that feed's
		// custom translation; getActiveFeed is called twice.
		return mController != null && mController.getActiveFeed() != null ? mController.getActiveFeed().getCustomTranslation() : null;
	}
}
