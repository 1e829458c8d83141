/*
 * Lets staff punch a loyalty card. The screen shows the card title, the next slot's number, a code
 * field and a button. On a tap the code goes to the card's punchNextSlot and the attempt is
 * recorded in analytics. Then either the back stack pops to the previous screen or a wrong-code
 * message appears. Texts come from translation keys, with the active feed's custom translations
 * laid over them.
 */
package com.zalnovio.app.pages.loyaltycards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnovio.app.Analytics.AnalyticsBuilderObject;
import com.zalnovio.app.Analytics.IAnalytics;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.ConduitFragment;
import com.zalnovio.app.pages.loyaltycards.data.ILoyaltyCardsPageData;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The staff punches the card's next slot by entering their code; the new count is kept where the card's
 * details read it, and the details come back.
 */
public class LoyaltyCardsValidationFragment extends ConduitFragment {

	private final ILoyaltyCardsController mController;
	private final ILoyaltyCardsPageData.ILoyaltyCardsFeedItemData mCard;

	public LoyaltyCardsValidationFragment(ILoyaltyCardsController controller, ILoyaltyCardsPageData.ILoyaltyCardsFeedItemData card) {
		mController = controller;
		mCard = card;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.loyalty_cards_validation, container, false);
		// The next slot must be set on the card before this view is made; it is read once here and
		// reused by the click handler for the analytics record.
		final ILoyaltyCardsPageData.ILoyaltyCardsFeedItemSlot slot = mCard.getNextSlotToProcess();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("number", String.valueOf(slot.getSlotIndex()));
		((TextView) root.findViewById(R.id.validationTitleTextView)).setText(mCard.getTitle());
		((TextView) root.findViewById(R.id.validationSlotTextView)).setText(translate("{$HtmlTextLoyaltyCardsValidationSlot}", params));
		final EditText code = (EditText) root.findViewById(R.id.validationCodeEditText);
		code.setHint(translate("{$HtmlTextLoyaltyCardsValidationCodeHint}", null));
		final TextView error = (TextView) root.findViewById(R.id.validationErrorTextView);
		TextView punch = (TextView) root.findViewById(R.id.validationButton);
		punch.setText(translate("{$HtmlTextLoyaltyCardsValidationButton}", null));
		punch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean punched = mCard.punchNextSlot(code.getText().toString());
				// Status 1 marks a successful punch and 2 a refused one; slotIndex is sent
				// 0-based, so slot 3 is reported as 2.
				Injector.getInstance().inject(IAnalytics.class).addGlobalAnalyticsRecord(new AnalyticsBuilderObject.Builder()
						.category(0).action(11).status(punched ? 1 : 2).slotType(slot.getSlotType()).cardId(mCard.getId())
						.slotIndex(slot.getSlotIndex() - 1).slotsCount(mCard.getTotalSlots()).itemId(mCard.getId()).build());
				if (punched) {
					getActivity().getSupportFragmentManager().popBackStack();
				} else {
					// The error stays visible for later attempts until the view is rebuilt, and a
					// later success pops the screen anyway.
					error.setText(translate("{$HtmlTextLoyaltyCardsValidationWrongCode}", null));
					error.setVisibility(View.VISIBLE);
				}
			}
		});
		LayoutApplier.getInstance().applyColors(root);
		return root;
	}

	private String translate(String key, HashMap<String, String> params) {
		// Without an active feed, the key is translated with no overrides.
		JSONObject overrides = mController.getActiveFeed() != null ? mController.getActiveFeed().getCustomTranslation() : null;
		return Utils.Strings.getTranslatedText(key, overrides, params);
	}
}
