/*
 * Shows a QR scan page with two screens in one layout: a prompt with a start button before
 * scanning, and the found link with open, share and copy controls after a scan. onCreateView
 * builds the view in pre-scan mode, and setBottomHeader wires the link controls once. Tapping
 * start launches QRScannerActivity for a result, and onActivityResult stores the returned link,
 * switches to results mode and calls generateView again on the same view. The mode is a static
 * field, so all instances share it, and the back key on the results screen switches it back to the
 * prompt.
 */
package com.zalnovio.app.pages.qrcode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnovio.app.ILocalization;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.data.SocialInfo;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.ConduitFragment;
import com.zalnovio.app.pages.IPageEnvironment;
import com.zalnovio.app.pages.IPageEnvironment.Action;
import com.zalnovio.app.views.ActionsContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the scan prompt before scanning and the found link after a scan.
 */
public class QRScannerPreResultsFragment extends ConduitFragment {
    
    /**
     * Extra key under which the scanner's result Intent carries the scanned link, read in
     * onActivityResult.
     */
    public static final String RESULT_LINK = "resultLink";
    
    private IQRScannerController mController;
    /**
     * The link that the subtitle, open-link, share and copy handlers use; the handlers read it
     * when tapped, so after each successful scan they act on the newest link.
     */
    private String mLinkString;
    /**
     * generateView and buildActions only act on these two values; the initial 0 matches neither
     * until onCreateView sets the pre-scan mode.
     */
    private static final int SCREEN_MODE_PRE = 1;
    private static final int SCREEN_MODE_RESULTS = 2;
    
    // 1 = Pre Results, 2 = Results
    private static int SCREEN_MODE = 0;

    /**
     * Set as the subtitle view's tag, so the tag records which screen last filled that view.
     */
    private static final String TAG_SUBTITLE_PRE_SCREEN = "clr_contTypeB_txt";
    private static final String TAG_SUBTITLE_RESULTS_SCREEN = "clr_contTypeB_lnkTxt";

    /**
     * The controller supplies the page data whose custom translations are used for every text
     * lookup here, and the link may be replaced later by a scan result.
     */
    public QRScannerPreResultsFragment(IQRScannerController controller, String link) {
        mController = controller;
        mLinkString = link;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        // Both layouts must contain every view id looked up in this class, since the code finds
        // views by id without checking for null.
        View view = inflater.inflate(Injector.getInstance().inject(IAppData.class).isRtl() ? R.layout.qr_scanner_pre_results_view_rtl : R.layout.qr_scanner_pre_results_view_ltr, container, false);
        // Resetting here means a newly created view always opens on the scan prompt, even if
        // another instance left the shared mode on results.
        SCREEN_MODE = SCREEN_MODE_PRE;
        generateView(view);
        setBottomHeader(view);
        return view;
    }
    
    

    private void generateView(View view) {
        if (SCREEN_MODE == SCREEN_MODE_PRE) {
            ILocalization localization = Injector.getInstance().inject(ILocalization.class);
            View startScanButton = view.findViewById(R.id.button_with_image_container);
            ImageView image = (ImageView) view.findViewById(R.id.error_page_image);
            image.setImageResource(R.drawable.qr_icn);
            
            // Keys in the "{$...}" form are resolved against the page's custom translations.
            String titleText = localization.getTranslatedString("{$HtmlTextQRScanTitle}", mController.getIPageData().getCustomTranslation(), null);
            TextView mTitleTextView = (TextView) view.findViewById(R.id.error_page_title);
            mTitleTextView.setText(titleText);

            String subText = Injector.getInstance().inject(ILocalization.class).getTranslatedString("{$HtmlTextQRScanSubTitle}", mController.getIPageData().getCustomTranslation(), null);
            TextView mLinkTextView = ((TextView) view.findViewById(R.id.error_page_subtitle));
            mLinkTextView.setTag(TAG_SUBTITLE_PRE_SCREEN);
            mLinkTextView.setText(subText);
            
            
            
            // Removes any link-opening listener left by the results screen, so after a back press
            // the subtitle no longer opens the old link.
            view.findViewById(R.id.error_page_subtitle).setOnClickListener(null);
            
            String startScanText = Injector.getInstance().inject(ILocalization.class).getTranslatedString("{$HtmlTextQRScanBeforeScanningButtonTitle}", mController.getIPageData().getCustomTranslation(), null);
            
            ((TextView) startScanButton.findViewById(R.id.scan_button_text)).setText(startScanText);
            startScanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openQRScanActivity();
                }
            });
            
            // Show proper view
            view.findViewById(R.id.button_with_image_container).setVisibility(View.VISIBLE);
            // The bottom header holds the open-link control, which has nothing to act on before a
            // scan.
            view.findViewById(R.id.bottomHeaderContainer).setVisibility(View.GONE);// Hide Bottom Header
        } else if (SCREEN_MODE == SCREEN_MODE_RESULTS) {
            // Results mode swaps visibility the other way: the open-link header is shown and the
            // start button is hidden.
            view.findViewById(R.id.bottomHeaderContainer).setVisibility(View.VISIBLE);
            view.findViewById(R.id.button_with_image_container).setVisibility(View.GONE);
            
            ImageView image = (ImageView) view.findViewById(R.id.error_page_image);
            image.setImageResource(R.drawable.qr_icn);
            
            String linkFoundText = Injector.getInstance().inject(ILocalization.class).getTranslatedString("{$HtmlTextQRScanLinkFoundTitle}", mController.getIPageData().getCustomTranslation(), null);
            TextView mTitleTextView = (TextView) view.findViewById(R.id.error_page_title);
            mTitleTextView.setText(linkFoundText);
            TextView mLinkTextView = ((TextView) view.findViewById(R.id.error_page_subtitle));
            mLinkTextView.setText(mLinkString);
            mLinkTextView.setTag(TAG_SUBTITLE_RESULTS_SCREEN);
            // Set again on each switch to results, replacing the listener that the pre-scan branch
            // cleared.
            mLinkTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Utils.Navigation.openInternalBrowser(getActivity(), mLinkString, true, null, null);
                }
            });
            
        }
        
        // Runs after every rebuild, so the page actions follow the current mode: a scan action on
        // results, an empty set before scanning.
        buildActions(Injector.getInstance().inject(IPageEnvironment.class));
        // Colors are applied after all texts and visibility are set, on the whole rebuilt view.
        LayoutApplier.getInstance().applyColors(view);
        
        
        //Back press on the results screen returns to the pre-scan screen
        view.setFocusableInTouchMode(true);
        // The root view must hold focus to receive key events through the listener set below.
        view.requestFocus();
        // Each generateView call installs a new listener that replaces the earlier one, so only
        // one is active at a time.
        view.setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                boolean retVal = true;
                // Back on the results screen is consumed and rebuilds the prompt; in any other
                // case false is returned, so normal back handling goes on, for example leaving the
                // page from the prompt.
                if( keyCode == KeyEvent.KEYCODE_BACK && SCREEN_MODE == SCREEN_MODE_RESULTS) {
                    SCREEN_MODE = SCREEN_MODE_PRE;
                    // v is the root view the listener is set on, so the rebuild reuses the same
                    // view tree.
                    generateView(v);
                } else {
                    retVal = false;
                }

               return retVal;
            }
        });

    }
    
    private void openQRScanActivity() {
        Intent intent = new Intent(getActivity(), QRScannerActivity.class);
        // The request code 12345 must match the check in onActivityResult, or the result is
        // ignored.
        startActivityForResult(intent, 12345);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled scan or any other request leaves the current screen and link as they are.
        if (requestCode == 12345 && resultCode == Activity.RESULT_OK) {
            mLinkString = data.getStringExtra(RESULT_LINK);
            SCREEN_MODE = SCREEN_MODE_RESULTS;
            // getView returns the root view made in onCreateView, so the switch to results updates
            // the screen already on display.
            generateView(getView());
        }
    }
    
    /**
     * Sets the Bottom Header.
     * @param mView
     */
    protected void setBottomHeader(View mView) {
        
        // Runs once from onCreateView; the header stays hidden until the results branch makes it
        // visible.
        TextView headerTextView = (TextView) mView.findViewById(R.id.bottomHeaderTextView);
        headerTextView.setText(Injector.getInstance().inject(ILocalization.class).getTranslatedString("{$HtmlTextQRScanFoundLinkButtonTitle}", mController.getIPageData().getCustomTranslation(), null));
        
        //Set onclick Listener for the Open Link Button. 
        mView.findViewById(R.id.openLinkLinearLayout).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Utils.Navigation.openInternalBrowser(getActivity(), mLinkString, true, null, null);
            }
        });
        
        // Render needed action items
        ActionsContainer ac = (ActionsContainer) mView.getRootView().findViewById(R.id.actions_container);
        // Share is given priority 1 and copy priority 2, and both use action id 8.
        List<Action> actions = new ArrayList<Action>();

        // share
        actions.add(new Action.Builder()
                .setActionResponder(new Action.ActionResponder() {
                    @Override
                    public void onActionPressed(Action action) {
                        // Shares the current link, with the page's custom translations passed
                        // through.
                        Utils.UI.openShareIntent(new SocialInfo(mLinkString), mLinkString, getActivity(), mController.getIPageData().getCustomTranslation(), null);
                    }
                })
                .setActionIcon(R.drawable.share)
                .setActionId(8)
                .setActionTitle("share", null)
                .setActionPriority(1)
                .setActionToggle(false)
                .build()
        );
        
        //Copy
        actions.add(new Action.Builder()
                .setActionResponder(new Action.ActionResponder() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onActionPressed(Action action) {
                        
                        // Before Honeycomb only the older text ClipboardManager exists; on newer
                        // versions the link is stored as a plain-text ClipData clip.
                        if( android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB ){
                            //Add mLinkString to Clipboard so user can paste it later
                            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE); 
                            clipboard.setText(mLinkString);
                        }
                        else{
                            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE); 
                            android.content.ClipData clip = android.content.ClipData.newPlainText("Text", mLinkString);
                            clipboard.setPrimaryClip(clip);
                         }
                        
                        // Confirms the copy with a translated long toast.
                        Toast.makeText(
                                getActivity(),
                                Injector.getInstance().inject(ILocalization.class).getTranslatedString("{$HtmlTextQRScanCopyToastMessage}", mController.getIPageData().getCustomTranslation(), null),Toast.LENGTH_LONG).show();
                    }
                })
                .setActionIcon(R.drawable.ic_menu_copy_holo_dark)
                .setActionId(8)
                .setActionTitle("copy", null)
                .setActionPriority(2)
                .setActionToggle(false)
                .build()
        );

        // The container is found from the root view, so it can lie outside this fragment's own
        // layout.
        ac.buildAction(actions);
        ac.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the fragment actions
     * @param pageEnvironment
     */
    @Override
    protected void buildActions(final IPageEnvironment pageEnvironment) {
        // In results mode a scan action is added that relaunches the scanner; in pre-scan mode the
        // actions are cleared. Any other mode value adds nothing and clears nothing.
        if (SCREEN_MODE == SCREEN_MODE_RESULTS ) {
            Injector.getInstance().inject(IPageEnvironment.class).addAction(new Action.Builder()
                    .setActionResponder(new Action.ActionResponder() {

                        @Override
                        public void onActionPressed(Action action) {
                            openQRScanActivity();
                        }
                    }).setActionIcon(R.drawable.scan).setActionId(8).setActionTitle("scan", null).setActionPriority(1).setActionToggle(false).build());
            
        } else if(SCREEN_MODE == SCREEN_MODE_PRE) {
            pageEnvironment.emptyActions();
        }
        // The base class runs after the mode-specific changes, so it sees the actions that were
        // just added or cleared.
        super.buildActions(pageEnvironment);
    }
}
