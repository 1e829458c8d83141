/*
 * Runs the screen where the user types a four-character scratch-card unlock code, with four
 * checkable indicator views mirroring how many characters are typed. Each text change re-checks
 * the indicators, and a fourth character triggers validatePassword. validatePassword posts the
 * code as a JSON body to the SCRATCH_CARD_POST service along with the current feed item's id. A
 * valid reply stores the card details on the item and asks the controller to open the scratch
 * screen. A failed check shows a localized error, clears the input, restyles the indicators,
 * vibrates and records analytics, with the controller supplying page data and navigation
 * throughout.
 */
package com.zalnovio.app.pages.scratch;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnovio.app.Analytics.AnalyticsBuilderObject;
import com.zalnovio.app.Analytics.IAnalytics;
import com.zalnovio.app.ILocalization;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.core.services.CallBack;
import com.zalnovio.app.core.services.IServices;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.scratch.data.IScratchPageData;
import com.zalnovio.app.views.CheckableView;

import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ScratchCodeFragment extends Fragment{

    /**
     * Localization keys, resolved through ILocalization.getTranslatedString against the page's
     * custom translations.
     */
    private static final String SCRATCH_CODE_SERVER_FAIL_KEY = "{$ScratchCard_LockServiceFail}";
    private static final String INCORRECT_CODE_DIALOG_TEXT = "{$ScratchCard_LockWrongCode}";
    private static final String SCRATCH_CODE_TITLE_KEY = "{$ScratchCard_LockTitle}";
    private static final String SCRATCH_CODE_SUB_TITLE_KEY = "{$ScratchCard_LockSubTitle}";
    /**
     * The tag is taken from ScratchMainFragment, so this fragment's log lines appear under that
     * class name.
     */
    private static final String TAG = ScratchMainFragment.class.getName();

    /**
     * Service name passed to IServices.executeService when posting the typed code.
     */
    public static final String SCRATCH_CARD_POST_SERVICE = "SCRATCH_CARD_POST";

    /**
     * One indicator per code character; the four slots match the text length that triggers
     * validation.
     */
    private Checkable[] passViewArr;
    private EditText mPassEditText;
    private IScratchController mController;
    private TextView mErrorView;

    /**
     * Captured once in the constructor; it stays null when there is no current content, and
     * validatePassword then sends no request.
     */
    private IScratchPageData.IScratchFeedItemData mItemData = null;

    /**
     * Reads the controller's current feed item at construction, so a later change of current item
     * is not seen by this instance.
     */
    public ScratchCodeFragment(IScratchController controller) {
        super();
        mController  = controller;
        passViewArr = new CheckableView[4];
        mPassEditText = null;
        IScratchPageData.IScratchFeedData feedData = mController.getIPageData().getCurrentContent();
        if(feedData != null) {
            mItemData = feedData.getCurrentFeedItem();
        }
    }

    /**
     * Inflates the layout, wires the close button, sets the localized title and subtitle, then
     * sets up the code box before colours are applied to the whole tree.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.scratch_cards_code_fragment, container, false);

        ImageView closeBtn = (ImageView) root.findViewById(R.id.close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing pops the back stack, returning to whichever screen opened this one.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        TextView titleText = (TextView) root.findViewById(R.id.title);
        mErrorView = (TextView) root.findViewById(R.id.error);
        // Custom translations stay null when there is no current content, and are passed to the
        // lookups as null.
        IScratchPageData.IScratchFeedData itemData= mController.getIPageData().getCurrentContent();
        JSONObject customTranslations = null;
        if(itemData != null){
            customTranslations = itemData.getCustomTranslation();
        }
        String titleStr = Injector.getInstance().inject(ILocalization.class)
                .getTranslatedString(SCRATCH_CODE_TITLE_KEY,customTranslations, null);
        Utils.Strings.setTextToTextView(titleStr, titleText);

        TextView subTitleText = (TextView) root.findViewById(R.id.sub_title);
        String subTitleStr = Injector.getInstance().inject(ILocalization.class)
                .getTranslatedString(SCRATCH_CODE_SUB_TITLE_KEY,customTranslations, null);
        Utils.Strings.setTextToTextView(subTitleStr, subTitleText);

        mPassEditText = (EditText) root.findViewById(R.id.password);
        // Removes the edit text's background drawable.
        mPassEditText.setBackgroundResource(0);
        initializePasswordBox(root);
        mPassEditText.setVisibility(View.VISIBLE);
        LayoutApplier.getInstance().applyColors(root);
        return root;
    }

    /**
     * mPassEditText must already be assigned, because the watcher is attached to it here.
     */
    public void initializePasswordBox(View root){

        InputMethodManager mInputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Toggles the soft keyboard, so a hidden keyboard is brought up for typing the code.
        mInputManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 1);

        // Each slot is filled only if the view exists and is Checkable; otherwise it stays null.
        View passView = root.findViewById(R.id.view_pass_1);
        if (passView != null && passView instanceof Checkable) {
            passViewArr[0] = (Checkable)passView;
        }

        passView = root.findViewById(R.id.view_pass_2);
        if (passView != null && passView instanceof Checkable) {
            passViewArr[1] = (Checkable)passView;
        }

        passView = root.findViewById(R.id.view_pass_3);
        if (passView != null && passView instanceof Checkable) {
            passViewArr[2] = (Checkable)passView;
        }

        passView = root.findViewById(R.id.view_pass_4);
        if (passView != null && passView instanceof Checkable) {
            passViewArr[3] = (Checkable)passView;
        }

        mPassEditText.addTextChangedListener(new TextWatcher() {

            // Kept per watcher, so the "started typing" usage record (status 0) is sent once for
            // each created view.
            private boolean mSendStatusUsage = false;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Resets the indicators to the normal style before every edit, so the first
                // keystroke after an error restores the normal look.
                setPasswordViewsTag(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Example: with "12" typed, the length is 2, so indicators 0 and 1 are checked and
                // indicators 2 and 3 are unchecked.
                int textLength = s.length();
                for (int i = 0; i < passViewArr.length; i++) {
                    passViewArr[i].setChecked(i < textLength);
                }
                // Validation fires only at exactly four characters; clearing after an error
                // reports length 0 and does not re-send.
                if(textLength == 4){
                    validatePassword(s.toString());
                }
                // When handleErrorCode clears the text, the length is 0, so the error stays
                // visible until the user types again.
                if (textLength > 0) {
                   mErrorView.setVisibility(View.INVISIBLE);
                }
                if(!mSendStatusUsage){
                    sendUsage(0);
                    mSendStatusUsage = true;
                }
            }
        });
    }

    /**
     * Builds a JSON body, headers and query parameters; the service is called only when an item is
     * known.
     */
    private void validatePassword(final String code) {

        JSONObject jsonParameters = new JSONObject();
        try {
            jsonParameters.put("code", code);

        }
        catch (JSONException e) {
        }

        // Fallback used if the StringEntity constructor throws, in which case an entity with no
        // content is sent.
        HttpEntity httpEntity = new BasicHttpEntity();

        try {
            httpEntity = new StringEntity(jsonParameters.toString(),
                    "UTF-8");
        }
        catch (UnsupportedCharsetException e) {
        }
        // The request body is handed to the service under the entity key
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("%entity",
                httpEntity);

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");

        // The item id travels separately from the body, as the parameters object given to
        // executeService.
        JSONObject getParametersObject = new JSONObject();
        if(mItemData != null) {
            try {
                getParametersObject.putOpt("itemId", mItemData.getId());
            } catch (JSONException e) {
                handleErrorCode(SCRATCH_CODE_SERVER_FAIL_KEY);
                Utils.Log.e(TAG, "Failed to create params json objects", e);
                return;
            }
            try {
                // FORCE_NETWORK is passed as the exec type, and the callback handles the reply.
                Injector.getInstance().inject(IServices.class)
                        .executeService(SCRATCH_CARD_POST_SERVICE,
                                getParametersObject,
                                new CallBack<JSONObject>() {
                                    @Override
                                    public void success(JSONObject result) {
                                        // Expected shape:
                                        // {"data":{"isSuccess":true,"data":{...}}}; only this
                                        // combination opens the scratch screen.
                                        JSONObject jsonObject = result.optJSONObject("data");
                                        if (jsonObject != null) {
                                            boolean isValid = jsonObject.optBoolean("isSuccess", false);
                                            JSONObject dataJson = jsonObject.optJSONObject("data");
                                            if (isValid && dataJson != null) {
                                                mErrorView.setVisibility(View.INVISIBLE);
                                                hideKeyBoard();
                                                // Card details are stored on the shared item before
                                                // navigating away.
                                                mItemData.setScratchCardDetails(dataJson);
                                                // For SCRATCH, the controller pops this fragment and
                                                // then adds a ScratchFragment.
                                                mController.openNextFragment(getActivity(), IScratchController.ScratchFragmentType.SCRATCH);
                                                sendUsage(1);
                                            }
                                            else {
                                                // An isSuccess of false, or a missing nested data
                                                // object, is treated as a wrong code.
                                                handleErrorCode(INCORRECT_CODE_DIALOG_TEXT);
                                            }
                                        }
                                        else {
                                            handleErrorCode(INCORRECT_CODE_DIALOG_TEXT);
                                        }
                                    }

                                    @Override
                                    public void fail(String errorMessage) {
                                        // Service failures show the server-failure text rather
                                        // than the wrong-code text.
                                        handleErrorCode(SCRATCH_CODE_SERVER_FAIL_KEY);
                                        Utils.Log.e(TAG, errorMessage);
                                    }
                                }, params, IServices.ExecType.FORCE_NETWORK, null, headers);
            } catch (Exception e) {
                // Exceptions thrown while starting the call are only logged, and no error text is
                // shown.
                Utils.Log.e(TAG, "Failed to validate scratch card", e);
            }
        }
    }

    /**
     * Records category 0, action 22 with a status: 0 when typing starts, 1 on a valid code and 2
     * on an error.
     */
    private void sendUsage(int statusType){
        IAnalytics analytics = Injector.getInstance()
                                       .inject(IAnalytics.class);

        AnalyticsBuilderObject analyticsObject = new AnalyticsBuilderObject.Builder()
                                                                .category(0)
                                                                .action(22)
                                                                .status(statusType)
                                                                .build();

        analytics.addGlobalAnalyticsRecord(analyticsObject);
    }



    /**
     * Shared by the wrong-code and server-failure paths; errorCode is a localization key.
     */
    private void handleErrorCode(String errorCode){
        String errorText   = Injector.getInstance()
                                     .inject(ILocalization.class)
                                     .getTranslatedString(errorCode, mController.getIPageData().getCustomTranslation(), null);
        Utils.Strings.setTextToTextView(errorText, mErrorView);
        mErrorView.setVisibility(View.VISIBLE);
        // Clearing fires the watcher: beforeTextChanged sets the normal style and afterTextChanged
        // unchecks all indicators.
        mPassEditText.setText("");
        // Must come after setText, otherwise the watcher's reset to the normal style would
        // override the error style.
        setPasswordViewsTag(true);
        Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrate for 500 milliseconds
        if(v.hasVibrator()) {
            // Vibrates for 500 milliseconds, only on devices that report a vibrator.
            v.vibrate(500);
            Utils.Log.v(TAG, "Vibrate is supported");
        }
        else {
            Utils.Log.v(TAG, "Vibrate is not supported");
        }
        // Status 2 records the failed attempt.
        sendUsage(2);
    }



    /**
     * Sets a style tag on each indicator and re-applies LayoutApplier colours; views already
     * carrying the requested tag are left untouched, so repeated calls are no-ops.
     */
    private void setPasswordViewsTag(boolean error) {
        String tagText = null;
        if(error){
            tagText = "clr_inputLoyaltyError_bg clr_inputLoyaltyError_brdr shape_circle";
        }
        else {
            tagText = "clr_inputLoyalty_bg clr_inputLoyalty_brdr shape_circle";
        }

        for(Checkable imageView : passViewArr) {
            if(!tagText.equals(((View)imageView).getTag())) {
                ((View) imageView).setTag(tagText);
                // Restyled indicators are also unchecked.
                imageView.setChecked(false);
                LayoutApplier.getInstance().applyColors(((View)imageView));
            }
        }
    }

    /**
     * Below Honeycomb, the window's focused view supplies the token. Otherwise the keyboard is
     * hidden only while it accepts text, preferring the code field's token and falling back to the
     * activity's focused view.
     */
    private void hideKeyBoard(){
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            View focusView = getActivity().getWindow().getCurrentFocus();
            if(focusView != null) {
                imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
            }
        }
        else {
            if(imm.isAcceptingText()) {
                View v = mPassEditText;
                if(v == null) {
                    v = getActivity().getCurrentFocus();
                }
                if(v != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
    }

    @Override
    public  void onDestroyView(){
        super.onDestroyView();
        // Keeps the keyboard opened for code entry from staying up after the screen is gone.
        hideKeyBoard();
    }


}
