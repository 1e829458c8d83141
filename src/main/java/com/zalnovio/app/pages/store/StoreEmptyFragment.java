/*
 * Shows the store's no-items screen: a placeholder image, two translated messages and a hidden
 * keep-shopping button. The texts can be overridden by the custom translation of the controller's
 * active feed.
 */
package com.zalnovio.app.pages.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnovio.app.R;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.ConduitFragment;
import com.zalnovio.app.utils.ImageLoader;

import org.json.JSONObject;

public class StoreEmptyFragment extends ConduitFragment {

    private final IStoreController mController;
    private static final String LMS_STORE_ERROR_NOTHING_TO_BUY_YET = "{$StoreErrorNothingToBuyYet}";
    private static final String LMS_STORE_ERROR_COME_BACK_SOON = "{$StoreErrorComeBackSoon}";

    public StoreEmptyFragment(IStoreController mController) {
        this.mController = mController;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout includes a keep-shopping button, which this screen hides.
        View v = inflater.inflate(R.layout.store_no_items, container, false);
        ImageView image = (ImageView)v.findViewById(R.id.no_items_image);
        TextView title = (TextView)v.findViewById(R.id.no_items_title);
        TextView desc = (TextView)v.findViewById(R.id.no_items_description);
        FrameLayout keepShoppingFL = (FrameLayout)v.findViewById(R.id.keep_shopping_layout);

        //hide 'keep shopping' button
        keepShoppingFL.setVisibility(View.GONE);

        // A custom translation from the feed, when present, overrides the default text for these
        // keys.
        StoreUtils.setTranslatedString(title, LMS_STORE_ERROR_NOTHING_TO_BUY_YET, getFeedOverrideTranslation());
        StoreUtils.setTranslatedString(desc, LMS_STORE_ERROR_COME_BACK_SOON, getFeedOverrideTranslation());

        int emptyId = R.raw.noitems;
        ImageLoader.getInstance().loadImage(image, emptyId);
        LayoutApplier.getInstance().applyColors(v);
        return v;
    }

    /**
     * Returns null when there is no controller or no active feed, so StoreUtils gets no override.
     */
    protected JSONObject getFeedOverrideTranslation() {
        return (mController != null && mController.getActiveFeed() != null) ?
                mController.getActiveFeed().getCustomTranslation() : null;
    }
}
