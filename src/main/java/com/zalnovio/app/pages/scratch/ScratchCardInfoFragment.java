/*
 * Shows the scratch page's card info screen. It inflates a right-to-left or left-to-right layout
 * to match the app setting, then fills a localized title and the current feed item's info text.
 * The close button pops the back stack.
 */
package com.zalnovio.app.pages.scratch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnovio.app.ILocalization;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.ConduitFragment;
import com.zalnovio.app.pages.scratch.data.IScratchPageData;

import org.json.JSONObject;

public class ScratchCardInfoFragment extends ConduitFragment {
    /**
     * Supplies the page data, which holds the custom translations and the current feed item.
     */
    private final IScratchController mController;
    /**
     * Localization key resolved through ILocalization together with the page's custom translation
     * object.
     */
    private static final String LMS_SCRATCH_CARD_INFO_TITLE_KEY = "{$ScratchCard_CardInfoTitle}";

    public ScratchCardInfoFragment(IScratchController controller) {
        mController = controller;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean rtl = Injector.getInstance().inject(IAppData.class).isRtl();
        View root = inflater.inflate(rtl? R.layout.scratch_card_info_rtl:R.layout.scratch_card_info_ltr,container,false);
        ImageView closeButtonView = (ImageView) root.findViewById(R.id.close);
        closeButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Popping the back stack removes this screen and returns to the previous fragment.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        TextView titleView = (TextView) root.findViewById(R.id.title);
        JSONObject customTranslation = mController.getIPageData().getCustomTranslation();
        String translatedString = Injector.getInstance().inject(ILocalization.class).getTranslatedString(LMS_SCRATCH_CARD_INFO_TITLE_KEY,customTranslation,null);
        Utils.Strings.setTextToTextView(translatedString, titleView);
        // Assumes the current content already has a current feed item, because getInfo is called
        // on it without a null check.
        IScratchPageData.IScratchFeedItemData feedItem = mController.getIPageData().getCurrentContent().getCurrentFeedItem();
        String cardInfo = feedItem.getInfo();
        TextView descriptionView = (TextView) root.findViewById(R.id.description);
        Utils.Strings.setTextToTextView(cardInfo, descriptionView);
        // Runs after the texts are set and applies the layout colors to the whole inflated view
        // tree.
        LayoutApplier.getInstance().applyColors(root);
        return root;
    }
}
