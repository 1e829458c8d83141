/*
 * Builds the scratch-card screen for the controller's current feed item, inflating an RTL or LTR
 * layout, and reveals the card underneath once the scratch overlay reports enough scratched area.
 * The controller supplies page data and custom translations, receives numbered usage reports, and
 * opens the next screen: card info for a winning card, main for a losing one. Two fields make sure
 * each usage report is sent only once per created view. The arguments bundle carries a scratched
 * flag that onPause writes and onCreateView reads, so a recreated view skips the overlay. Share
 * texts are built on demand by generateSocialInfo.
 */
package com.zalnovio.app.pages.scratch;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnovio.app.ILocalization;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.data.SocialInfo;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.ConduitFragment;
import com.zalnovio.app.pages.scratch.data.IScratchPageData;
import com.zalnovio.app.utils.ImageLoader;
import com.zalnovio.app.views.Particles.ParticleSystem;
import com.zalnovio.app.views.ScratchView;

import java.util.HashMap;

public class ScratchFragment extends ConduitFragment {

	/**
	 * Keys passed to ILocalization.getTranslatedString together with the page's custom translation
	 * JSON.
	 */
	private static final String LMS_SCRATCH_CASHIER_KEY = "{$ScratchCard_ShowToCashier}";
	private static final String LMS_SCRATCH_THANK_YOU_RETURN_HOME_KEY = "{$ScratchCard_ThankYouReturn}";
	private static final String LMS_SCRATCH_SHARE_EMAIL_BODY = "{$ScratchCard_ShareEmailBody}";
	private static final String LMS_SCRATCH_SHARE_FACEBOOK_MESSAGE = "{$ScratchCard_ShareFacebookMessage}";
	private static final String LMS_SCRATCH_SHARE_TWITTER_MESSAGE = "{$ScratchCard_ShareTwitterMessage}";
	private static final String LMS_SCRATCH_TERMS = "{$ScratchCard_TermsOfUse}";

	private IScratchController mController;
	/**
	 * Set on the first scratch callback so usage 1 is sent once per created view; onCreateView
	 * resets it.
	 */
	private boolean mStartScratch;
	/**
	 * Set the first time the overlay is cleared; onPause copies it into the arguments bundle,
	 * which outlives the view.
	 */
	private boolean mScratchFinished;
	private ScratchView mScratchView;
	/**
	 * Each touch event emits this many particles, and each particle lives this many milliseconds.
	 */
	private static final int PARTICLES_MAX_NUMBER = 1;
	private static final int PARTICLES_TIME_TO_LIVE = 1500;
	/**
	 * Arguments key for the scratched flag.
	 */
	private final String USED_KEY = "isFragmentScratched";

	/**
	 * The arguments bundle keeps whether the card was already scratched.
	 * 
	 * @param controller
	 *            - the controller of the scratch page flow
	 */
	public ScratchFragment(IScratchController controller) {
		mController = controller;

		// An empty bundle must exist because onCreateView and onPause call getArguments() without
		// a null check.
		setArguments(new Bundle());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		boolean mIsRtl = Injector.getInstance().inject(IAppData.class)
				.isRtl();
		View root;
		if (mIsRtl) {
			root = inflater.inflate(R.layout.scratch_fragment_view_rtl,
					container, false);
		} else {
			root = inflater.inflate(R.layout.scratch_fragment_view_ltr,
					container, false);
		}
		
		// Assumes the page data has a current content and a current feed item; these card details
		// drive every text, the winning branch and the image below.
		final IScratchPageData.IScratchFeedItemData.IScratchCardDetails mCardDetails = mController
				.getIPageData().getCurrentContent().getCurrentFeedItem()
				.getScratchCardDetails();
		// Reset so that a recreated view reports the first scratch and the clearing again.
		mStartScratch = false;
		mScratchFinished = false;

		// Set page title
		final TextView pageTitleView = (TextView) root
				.findViewById(R.id.page_title);
		pageTitleView
				.setText(Injector
						.getInstance()
						.inject(ILocalization.class)
						.getTranslatedString(
								mCardDetails.getInstructions(),
								mController.getIPageData()
										.getCustomTranslation(), null));

		// Get a reference to the view
		mScratchView = (ScratchView) root.findViewById(R.id.scratch_view);

		// Get a reference to the system's vibrator service
		final Vibrator vibrateService = (Vibrator) getActivity()
				.getSystemService(Context.VIBRATOR_SERVICE);

		// False on first show; true only after onPause ran while mScratchFinished was set, in
		// which case the overlay and instructions title are hidden and no scratch or touch
		// listeners are attached.
		boolean alreadyScratched = getArguments().getBoolean(USED_KEY, false);
		if (alreadyScratched) {
			// The card was already scratched before the fragment was paused.
			mScratchView.setVisibility(View.GONE);
			pageTitleView.setVisibility(View.INVISIBLE);
		} else {
			mScratchView.setScratchSurfaceDrawable(getResources().getDrawable(
					R.drawable.scratch_pattern));
			mScratchView.setOnScratchCallback(new ScratchView.OnScratchCallback() {

				@Override
				public void onScratch(float area, float percent) {
					if (!mStartScratch) {
						mController.sendClickUsage(1);
						mStartScratch = true;
					}
					// Check if the device have a vibrator
					if (vibrateService.hasVibrator()) {
						// Vibrator patterns alternate off and on durations in milliseconds: wait
						// 0, buzz 10, pause 20, buzz 30; -1 plays the pattern once without
						// repeating. It runs on every scratch callback.
						long[] pattern = { 0, 10, 20, 30 };
						vibrateService.vibrate(pattern, -1);
					}

					// Check if user scratched the view
					if (!Float.isNaN(area) && area > 0.5f) {
						mScratchView
								.setVisibility(View.GONE);
						pageTitleView
								.setVisibility(View.INVISIBLE);
						if (!mScratchFinished) {
							mController.sendClickUsage(2);
							mScratchFinished = true;
						}
					}
				}
			});
			
			mScratchView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// A new ParticleSystem is created for every touch event, including moves, and
					// emits at the raw screen coordinates.
					ParticleSystem ps = new ParticleSystem(getActivity(), PARTICLES_MAX_NUMBER, R.drawable.scratchpiece, PARTICLES_TIME_TO_LIVE);
			        // Speed range 0.2 to 0.5 and angle range 0 to 90.
			        ps.setSpeedModuleAndAngleRange(0.2f, 0.5f, 0, 90);
					ps.emit((int) event.getRawX(), (int) event.getRawY(), PARTICLES_MAX_NUMBER, PARTICLES_TIME_TO_LIVE);
					
					// Returning false leaves the event unconsumed, so ScratchView still receives
					// it and does the actual scratching.
					return false;
				}
			});
		}

		// Set title
		TextView titleView = (TextView) root.findViewById(R.id.title);
		titleView
				.setText(Injector
						.getInstance()
						.inject(ILocalization.class)
						.getTranslatedString(
								mCardDetails.getTitle(),
								mController.getIPageData()
										.getCustomTranslation(), null));

		// A winning card shows the cashier text, stars, card info and share buttons; a losing card
		// shows only a button back to the main fragment.
		if (mCardDetails.isWinning()) {
			// Set cashier title
			TextView cashierTitle = (TextView) root
					.findViewById(R.id.cashier_title);
			cashierTitle.setVisibility(View.VISIBLE);
			cashierTitle
					.setText(Injector
							.getInstance()
							.inject(ILocalization.class)
							.getTranslatedString(
									LMS_SCRATCH_CASHIER_KEY,
									mController.getIPageData()
											.getCustomTranslation(), null));

			// Set stars icon
			ImageView starsImage = (ImageView) root.findViewById(R.id.stars);
			starsImage.setVisibility(View.VISIBLE);

			// Set card info icon
			ImageView cardInfo = (ImageView) root.findViewById(R.id.card_info);
			cardInfo.setVisibility(View.VISIBLE);
			cardInfo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mController.openNextFragment(getActivity(),
							IScratchController.ScratchFragmentType.CARD_INFO);
					mController.sendClickUsage(5);
				}
			});

			// Set share icon
			ImageView shareButton = (ImageView) root
					.findViewById(R.id.share_button);
			shareButton.setVisibility(View.VISIBLE);
			shareButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Share texts are rebuilt on every tap, and the card id is passed along to the
					// share helper.
					Utils.UI.openShareIntent(generateSocialInfo(), "",
							getActivity(), mController.getIPageData()
									.getCustomTranslation(), mCardDetails.getId());

				}
			});

		} else {
			// Set back button
			TextView button = (TextView) root.findViewById(R.id.back_button);
			button.setVisibility(View.VISIBLE);
			button.setText(Injector
					.getInstance()
					.inject(ILocalization.class)
					.getTranslatedString(
							LMS_SCRATCH_THANK_YOU_RETURN_HOME_KEY,
							mController.getIPageData()
									.getCustomTranslation(), null));
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mController.openNextFragment(getActivity(),
							IScratchController.ScratchFragmentType.MAIN);

				}
			});
		}

		// Set subtitle
		TextView subTitle = (TextView) root.findViewById(R.id.sub_title);
		subTitle.setText(Injector
				.getInstance()
				.inject(ILocalization.class)
				.getTranslatedString(
						mCardDetails.getSubTitle(),
						mController.getIPageData()
								.getCustomTranslation(), null));

		// Set image
		ImageView imageView = (ImageView) root.findViewById(R.id.image);
		ImageLoader.getInstance().loadImage(imageView,
				mCardDetails.getImageUrl());

		// Set terms
		final String cardTermsUrl = mController
				.getIPageData().getCurrentContent().getCurrentFeedItem()
				.getCardTerms();
		// The terms row is made visible only for a non-blank URL, which the text opens in the
		// internal browser.
		if (!Utils.Strings.isBlankString(cardTermsUrl)) {
			LinearLayout cardTermsLayout = (LinearLayout) root
					.findViewById(R.id.terms_layout);
			cardTermsLayout.setVisibility(View.VISIBLE);

			TextView cardTermsTextView = (TextView) root
					.findViewById(R.id.terms_text);
			cardTermsTextView
					.setText(Injector
							.getInstance()
							.inject(ILocalization.class)
							.getTranslatedString(
									LMS_SCRATCH_TERMS,
									mController.getIPageData()
											.getCustomTranslation(), null));
			cardTermsTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Utils.Navigation.openInternalBrowser(getActivity(),
							cardTermsUrl, true, null, null);
				}
			});

		}

		LayoutApplier.getInstance().applyColors(root);

		return root;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Only a cleared card is remembered; a partly scratched card shows a fresh overlay when
		// the view is recreated.
		if (mScratchFinished) {
			getArguments().putBoolean(USED_KEY, true);
		}
	}

	/**
	 * Create the SocialInfo model for the share intent.
	 * 
	 * @return SocialInfo with the relevant texts and translations
	 */
	private SocialInfo generateSocialInfo() {
		IAppData appData = Injector.getInstance().inject(IAppData.class);
		String appName = appData.getApplicationLabel();

		HashMap<String, String> translationParamMap = new HashMap<String, String>();
		// Only non-blank values go into the parameter map that all five lookups below share.
		if (!Utils.Strings.isBlankString(appName)) {
			translationParamMap.put("appName", appName);
		}

		String appLink = appData.getApplicationLink();
		if (!Utils.Strings.isBlankString(appLink)) {
			translationParamMap.put("appLink", appLink);
		}

		SocialInfo socialInfo = new SocialInfo();
		// The URL is set even when it is blank.
		socialInfo.setUrl(appLink);
		// The subject and short description are looked up with no custom translation; the three
		// texts after them use the page's custom translation.
		socialInfo.setTitle(Injector
				.getInstance()
				.inject(ILocalization.class)
				.getTranslatedString("{$ScratchCard_ShareEmailSubject}",
						null, translationParamMap));
		socialInfo.setShortDesc(Injector
				.getInstance()
				.inject(ILocalization.class)
				.getTranslatedString("{$SShareAppMailBody}",
						null, translationParamMap));
		socialInfo.setEmailBody(Injector
				.getInstance()
				.inject(ILocalization.class)
				.getTranslatedString(
						LMS_SCRATCH_SHARE_EMAIL_BODY,
						mController.getIPageData()
								.getCustomTranslation(),
						translationParamMap));
		socialInfo
				.setFbDesc(Injector
						.getInstance()
						.inject(ILocalization.class)
						.getTranslatedString(
								LMS_SCRATCH_SHARE_FACEBOOK_MESSAGE,
								mController.getIPageData()
										.getCustomTranslation(),
								translationParamMap));
		socialInfo.setTwitterTitle(Injector
				.getInstance()
				.inject(ILocalization.class)
				.getTranslatedString(LMS_SCRATCH_SHARE_TWITTER_MESSAGE,
						mController.getIPageData()
								.getCustomTranslation(),
						translationParamMap));

		return socialInfo;
	}
}
