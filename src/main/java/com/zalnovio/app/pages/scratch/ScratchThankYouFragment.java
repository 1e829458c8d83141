package com.zalnovio.app.pages.scratch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnovio.app.ILocalization;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.ConduitFragment;

import org.json.JSONObject;

/**
 * Closing page of the flow, with return-home and share actions. All its texts are translated with
 * the page's custom translation.
 */
public class ScratchThankYouFragment extends ConduitFragment {
	
	private static final String LMS_SCRATCH_THANK_YOU_TITLE_KEY = "{$ScratchCard_ThankYouTitle}";
	private static final String LMS_SCRATCH_THANK_YOU_SUB_TITLE_KEY = "{$ScratchCard_ThankYouSubTitle}";
	private static final String LMS_SCRATCH_THANK_YOU_RETURN_HOME_KEY = "{$ScratchCard_ThankYouReturn}";
	private static final String LMS_SCRATCH_THANK_YOU_SHARE_KEY = "{$ScratchCard_ShareButtonText}";
	
	private IScratchController mController;
	
	public ScratchThankYouFragment(IScratchController controller) {
		mController = controller;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The layout follows the app's RTL setting rather than the device locale.
		boolean isRtl = Injector.getInstance().inject(IAppData.class).isRtl();
		View view;
		if (isRtl) {
			view = inflater.inflate(R.layout.scratch_thankyou_page_rtl, container, false);
		}
		else {
			view = inflater.inflate(R.layout.scratch_thankyou_page_ltr, container, false);
		}
		
		TextView titleView = (TextView) view.findViewById(R.id.thank_you_title);
		// Declared final so the share listener below can use the same object.
		final JSONObject customTranslation = mController.getIPageData().getCustomTranslation();
		String translatedString = Injector.getInstance().inject(ILocalization.class).getTranslatedString(LMS_SCRATCH_THANK_YOU_TITLE_KEY, customTranslation, null);
		Utils.Strings.setTextToTextView(translatedString, titleView);
		
		TextView subTitleView = (TextView) view.findViewById(R.id.thank_you_sub_title);
		String subTitle = Injector.getInstance().inject(ILocalization.class).getTranslatedString(LMS_SCRATCH_THANK_YOU_SUB_TITLE_KEY, customTranslation, null);
		Utils.Strings.setTextToTextView(subTitle, subTitleView);
		
		TextView returnHomeView = (TextView) view.findViewById(R.id.return_home);
		String returnHome = Injector.getInstance().inject(ILocalization.class).getTranslatedString(LMS_SCRATCH_THANK_YOU_RETURN_HOME_KEY, customTranslation, null);
		Utils.Strings.setTextToTextView(returnHome, returnHomeView);
		// Goes back to the main page of the flow rather than leaving it.
		returnHomeView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				mController.openNextFragment(getActivity(), IScratchController.ScratchFragmentType.MAIN);
			}
		});
		
		// The whole container takes the click. The text view inside only carries the label.
		View shareButtonContainer = view.findViewById(R.id.share_button_container);
		shareButtonContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shares the app's generic share info under the page id, not the card id that the
				// card page's share uses.
				Utils.UI.openShareIntent(Utils.UI.generateShareInfo(),
						"", getActivity(), customTranslation, mController.getIPageData().getId());
			}

		});
		TextView shareButtonTextView = (TextView) view.findViewById(R.id.share_button_text);
		String shareButtonText = Injector.getInstance().inject(ILocalization.class).
			getTranslatedString(LMS_SCRATCH_THANK_YOU_SHARE_KEY,customTranslation, null);
		Utils.Strings.setTextToTextView(shareButtonText, shareButtonTextView);
		
		LayoutApplier.getInstance().applyColors(view);
		
		return view;
	}
	
}
