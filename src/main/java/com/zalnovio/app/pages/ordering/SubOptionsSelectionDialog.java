/*
 * Shows one ordering item's image, name and price above its sub-options, and reports the user's
 * choice through ItemActionButtonListener. The constructor chooses an RTL or LTR layout and fills
 * the header through buildUILayout. It then wires the action button, the trash icon (update mode
 * only) and the close button, populates SubOptionsLayout with a callback that recomputes the
 * price, and logs one analytics record. In add mode the action button plays a fold-away animation
 * before OnAddButtonClicked and dismiss run; in update mode it calls OnUpdateButtonClicked and
 * dismisses at once. Call setContainerHeight before the add tap so the animation aims at the
 * container height rather than the screen height.
 */
package com.zalnovio.app.pages.ordering;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalnovio.app.Analytics.AnalyticsBuilderObject;
import com.zalnovio.app.Analytics.IAnalytics;
import com.zalnovio.app.ILocalization;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.animation.TensionInterpolator;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.ordering.data.IOrderingPageData;
import com.zalnovio.app.utils.ImageLoader;
import com.zalnovio.app.views.EllipsizingTextView;

import java.util.ArrayList;

import org.json.JSONObject;

public class SubOptionsSelectionDialog extends Dialog {

    /**
     * Translation keys for the action button label, resolved by Utils.Strings.setTranslatedString
     * together with the overrideTranslation passed to the constructor.
     */
    private static final String LMS_ADD_KEY = "{$OrderingAddOption}";
    private static final String LMS_UPDATE_KEY = "{$OrderingUpdate}";

    private final IOrderingPageData.IOrderingFeedItemData mEntry;
    private ItemActionButtonListener mListener = null; 

    private final SubOptionsLayout mSubOptionsLayout;
    /**
     * Fixed at construction; it decides the button label, whether the trash icon shows, and
     * whether the action tap calls the add or the update callback.
     */
    private final boolean mUpdateMode;
    
    private TextView mItemPriceView;
    
    /**
     * Stays 0 until setContainerHeight is called; a value of 0 or less makes the fold animation
     * use the screen height instead.
     */
    private int mContainerHeight;

    public static interface ItemActionButtonListener {
        void OnAddButtonClicked();
        void OnUpdateButtonClicked();
        void OnDeleteButtonClicked();
    }

	public SubOptionsSelectionDialog(Context context, int theme, IOrderingPageData.IOrderingFeedItemData entry,
            JSONObject overrideTranslation, boolean updateMode, ItemActionButtonListener listener) {
        super(context, theme);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mEntry = entry;
        mListener = listener;
        mUpdateMode = updateMode;
        // Both layouts must contain every view ID looked up below, since the same findViewById
        // calls follow either choice.
        boolean isRtl = Injector.getInstance().inject(IAppData.class).isRtl();
        setContentView(isRtl ? R.layout.ordering_sub_options_selection_dialog_rtl : R.layout.ordering_sub_options_selection_dialog);
        mSubOptionsLayout = (SubOptionsLayout)findViewById(R.id.sub_options_layout);
        final ScrollView scrollView = (ScrollView)findViewById(R.id.sub_options_scroll_view);

        // Must run after setContentView because it uses findViewById, and before
        // populateSubOptions because it assigns mItemPriceView, which the selection callback's
        // populatePrice dereferences.
        buildUILayout();

        LinearLayout itemActionButtonLayout = (LinearLayout)findViewById(R.id.item_action_button_layout);
        itemActionButtonLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The comments are copied into the entry on every tap, even when no listener is
                // set and nothing else happens.
                String comments = mSubOptionsLayout.getComments();
                mEntry.setComments(comments);
                if (mListener != null) {
                    if (mUpdateMode) {
                        mListener.OnUpdateButtonClicked();
                        dismiss();
                    }
                    else {
                        // A disabled view no longer gets clicks, so a second tap during the fold
                        // animation cannot start another animation and call OnAddButtonClicked
                        // twice.
                        v.setEnabled(false);
                        // Clears the window background so that only the root layout, which is then
                        // shrunk and faded, stays visible while it moves away.
                        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        startFoldingViewAnimation(getContext(), findViewById(R.id.root_layout), new Animator.AnimatorListener() {
                            
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }
                            
                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                            
                            // Only the alpha animator carries this listener, so the add callback
                            // fires when the fade ends, 400 ms delay plus 100 ms, which is also
                            // when the 500 ms move and scale finish.
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mListener.OnAddButtonClicked();
                                dismiss();
                            }
                            
                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }
                        });
                    }
                }
            }
        });

        ImageView trashImage = (ImageView)findViewById(R.id.trash_icon);
        TextView  itemActionView = (TextView)findViewById(R.id.item_action_button);

		if (mUpdateMode) {
			Utils.Strings.setTranslatedString(itemActionView, LMS_UPDATE_KEY, overrideTranslation);
			trashImage.setVisibility(View.VISIBLE);

            // The delete handler is attached only in update mode; in add mode the icon is GONE and
            // has no handler.
            trashImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (mListener != null) {
                        mListener.OnDeleteButtonClicked();
                        dismiss();
                    }
                }
            });
		}
		else {
			Utils.Strings.setTranslatedString(itemActionView, LMS_ADD_KEY, overrideTranslation);
			trashImage.setVisibility(View.GONE);
		}

        ImageView closeButton = (ImageView)findViewById(R.id.dismiss_image);

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ArrayList<IOrderingPageData.ISubOption> subOptions = mEntry.getSubOptions();
        // With two or more sub-options the scroll area is capped at 295dp so the list scrolls;
        // with zero or one it keeps the height given in the layout.
        if (subOptions.size() > 1) {
            scrollView.getLayoutParams().height = Utils.UI.convertDpToPx(295);
        }
        
        // Posted rather than called directly so that the scroll to the top runs after the
        // constructor returns and after the sub-option views added below exist.
        scrollView.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_UP);
            }
        }, 10);
        // Each selection change re-runs populatePrice, so the shown total follows the entry's
        // current quantity.
        mSubOptionsLayout.populateSubOptions(mEntry, context, overrideTranslation, true, new SubOptionsLayout.IQuantityChangeListener() {
            
            @Override
            public void onSelectionChanged() {
                populatePrice();
                
            }
        });
        // Runs after populateSubOptions so that the sub-option views already exist when colors are
        // applied under root_layout.
        LayoutApplier.getInstance().applyColors(findViewById(R.id.root_layout));
        
        // Logged once each time a dialog is built; isDataSelected is true when a sub-option on the
        // entry already has a selection, as can happen when an existing item is opened.
        Injector.getInstance().inject(IAnalytics.class).addGlobalAnalyticsRecord(new AnalyticsBuilderObject.Builder()
                .category(0)
                .action(24)
                .itemId(mEntry.getId())
                .type(0)
                .isDataSelected(isAnyOptionSelected())
                .build());
    }
    
    private void buildUILayout() {

        // The name view in both layouts must be an EllipsizingTextView, or this cast throws.
        TextView itemNameView = (EllipsizingTextView) findViewById(R.id.name);
        mItemPriceView = (TextView) findViewById(R.id.price);

        Utils.Strings.setTextToTextView(mEntry.getName(), itemNameView);

        ImageView itemImage = (ImageView) findViewById(R.id.image);
        ImageView itemDefaultImage = (ImageView) findViewById(R.id.default_image);

        // A blank thumbnail URL shows the default image; otherwise ImageLoader fills the real
        // image view and the default one is hidden.
        if (Utils.Strings.isBlankString(mEntry.getThumbnailImage())) {
            itemDefaultImage.setVisibility(View.VISIBLE);
            itemImage.setVisibility(View.GONE);
        } else {
            ImageLoader.getInstance().loadImage(itemImage, mEntry.getThumbnailImage());
            itemDefaultImage.setVisibility(View.GONE);
            itemImage.setVisibility(View.VISIBLE);
        }
        populatePrice();
    }
    
    /**
     * Shows unit price times quantity, prefixed with the currency sign and formatted by
     * ILocalization as a float; for example 4.5 with quantity 3 formats 13.5. A price of 0 or NaN
     * hides the view instead.
     */
    private void populatePrice() {

        int quantity = mEntry.getQuantity();

        String currencySign = mEntry.getCurrencySign();
        double priceValue = mEntry.getPriceValue();

        if ((priceValue != 0) && !Double.isNaN(priceValue)) {
            priceValue = priceValue * quantity;
            mItemPriceView.setVisibility(View.VISIBLE);
            String priceStr = currencySign + Injector.getInstance().inject(ILocalization.class).formatNumber((float)priceValue);
            mItemPriceView.setText(priceStr);
        } else {
            mItemPriceView.setVisibility(View.GONE);
        }
    }

    /**
     * Stops at the first sub-option whose selection is not empty; an entry with no sub-options
     * returns false.
     */
    public boolean isAnyOptionSelected() {

        boolean selected = false;

        ArrayList<IOrderingPageData.ISubOption> subOptions = mEntry.getSubOptions();
        for (IOrderingPageData.ISubOption subOption : subOptions) {
            if (!subOption.isEmptySelection()) {
                selected = true;
                break;
            }
        }
        return selected;
    }
    
    public void setContainerHeight(int height) {
        mContainerHeight = height;
    }
    
    /**
     * The pivot is set to the top-left corner, so scaling to 0 shrinks the view toward that corner
     * while it moves right by half the screen width plus 30dp and down by the container or screen
     * height minus 40dp. For example, on a 1080px-wide screen where 30dp is 90px, deltaX is 540 +
     * 90 = 630.
     */
    private void startFoldingViewAnimation(Context context, View view, Animator.AnimatorListener animationListener) {

        // Init animation
        ObjectAnimator objectAnimator = null;
        view.setPivotX(0);
        view.setPivotY(0);
        
        Point screenDimensions = Utils.UI.getScreenDimensions(context, null, null);
        float deltaX = (screenDimensions.x / 2) + Utils.UI.convertDpToPx(30);
        float deltaY = (mContainerHeight > 0 ? mContainerHeight : screenDimensions.y) - Utils.UI.convertDpToPx(40);
        float scaleWidth = 0;
        float scaleHeight = 0;
        
        // This ViewPropertyAnimator starts by itself and has no listener, so completion is
        // detected only through the alpha animator below.
        view.animate()
        .setDuration(500)
        .setInterpolator(new TensionInterpolator())
        .translationX(deltaX).translationY(deltaY)
        .scaleX(scaleWidth).scaleY(scaleHeight);
        
        // The fade runs from 400 ms to 500 ms, so it ends together with the 500 ms move and scale,
        // and its end triggers animationListener.
        objectAnimator = ObjectAnimator.ofFloat(view, "alpha", 0f);
        objectAnimator.setDuration(100).setStartDelay(400);
        objectAnimator.setInterpolator(new AccelerateInterpolator());
        objectAnimator.addListener(animationListener);
        objectAnimator.start();
    }
}
