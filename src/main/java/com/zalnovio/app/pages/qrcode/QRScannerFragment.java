/*
 * Runs the scan screen on top of BarCodeScannerFragment and reports a decoded result to its
 * activity. onCreate registers the result callback. onCreateView takes the superclass view, then
 * sets up the frame, a top header with back and torch actions, and the bottom status text; the
 * frame and the text share one fade animation. When a code is decoded, the frame turns green and a
 * toast shows the text. Two seconds later the text is set as the RESULT_LINK extra with RESULT_OK,
 * followed by a simulated back press.
 */
package com.zalnovio.app.pages.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnovio.app.ILocalization;
import com.zalnovio.app.R;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.IPageEnvironment;
import com.zalnovio.app.pages.map.MapDisplayUtils;
import com.zalnovio.app.pages.qrcode.zxingfragmentlib.BarCodeScannerFragment;
import com.zalnovio.app.views.ActionsContainer;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.List;

public class QRScannerFragment extends BarCodeScannerFragment {

	private Animation fadeInOutAnimation;
	private ImageView smallFrame;
	private TextView scanningForLink;
	/**
	 * Flipped on each torch press before being passed to setTorch, so the first press passes true.
	 */
	private boolean torchState = false;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setCallBack(new IResultCallback() {

			@Override
			public void result(final Result lastResult) {
				setLinkFound();
				Toast.makeText(getActivity(), lastResult.toString(),
						Toast.LENGTH_LONG).show();
				Handler h = new Handler();
				// The result is returned 2000 ms after the found state and toast appear.
				h.postDelayed(new Runnable() {

					@Override
					public void run() {
						// The activity may be gone by the time the delayed task runs; in that case
						// nothing is returned.
						if (getActivity() == null) {
							return;
						}
						Intent returnIntent = new Intent();
						returnIntent.putExtra(QRScannerPreResultsFragment.RESULT_LINK, lastResult.toString());
						getActivity().setResult(Activity.RESULT_OK, returnIntent);
						// A down and then an up back key event are sent so the activity handles
						// them as an ordinary back press after the result is set.
						getActivity().dispatchKeyEvent (new KeyEvent(KeyEvent.ACTION_DOWN,
								KeyEvent.KEYCODE_BACK)); 
						getActivity().dispatchKeyEvent (new KeyEvent(KeyEvent.ACTION_UP,
								KeyEvent.KEYCODE_BACK));
						
					}
				}, 2000);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstance) {
		// Order matters: smallFrame and the animation must be set before setWhiteFadingFrame, and
		// the animation before setBottomHeader, which also assigns the scanningForLink that
		// setLinkFound later needs.
		View view = super.onCreateView(inflater, container, savedInstance);
		smallFrame = (ImageView) view.findViewById(R.id.smallFrame);
		fadeInOutAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.fade_in_out_repetetive);
		setUpperHeader(view);
		setWhiteFadingFrame();
		setBottomHeader(view);
		LayoutApplier.getInstance().applyColors(view);
		return view;
	}

	protected void setLinkFound() {
		stopScan();
		smallFrame.setImageResource(R.drawable.original_frame_green);
		// Both views share the repeating fade animation, so each is cleared before the steady
		// green frame and the found text are shown.
		smallFrame.clearAnimation();
		scanningForLink.clearAnimation();
		String text = Injector.getInstance().inject(ILocalization.class)
				.getTranslatedString("{$HtmlTextQRScanLinkFoundTitle}", null, null);
		scanningForLink.setText(text);
		scanningForLink.setTextColor(Color.parseColor("#9BFD01"));
	}

	protected void setWhiteFadingFrame() {
		smallFrame.setImageResource(R.drawable.original_frame_white);
		// The same Animation object later drives scanningForLink, so the frame and the text fade
		// together.
		smallFrame.startAnimation(fadeInOutAnimation);
	}

	protected void setUpperHeader(View view) {
		MapDisplayUtils.HeaderViewHolder mHeaderHolder = MapDisplayUtils.setHeader((ViewGroup) view
				.findViewById(R.id.upperHeaderContainer), Injector.getInstance()
				.inject(ILocalization.class)
				.getTranslatedString("{$HtmlTextQRScanTitle}", null, null));
		// With no header holder there is no back button and no torch action.
		if (mHeaderHolder != null) {
			mHeaderHolder.setOnBackClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getActivity().dispatchKeyEvent (new KeyEvent(KeyEvent.ACTION_DOWN,
							KeyEvent.KEYCODE_BACK)); 
					getActivity().dispatchKeyEvent (new KeyEvent(KeyEvent.ACTION_UP,
							KeyEvent.KEYCODE_BACK));
				}
			});
			// The actions container is made visible and given a single toggle action for the
			// torch.
			ActionsContainer ac = (ActionsContainer) mHeaderHolder.getRootView()
					.findViewById(R.id.actions_container);
			ac.setVisibility(View.VISIBLE);
			List<IPageEnvironment.Action> actions = new ArrayList<IPageEnvironment.Action>();
			actions.add(new IPageEnvironment.Action.Builder()
					.setActionResponder(
							new IPageEnvironment.Action.ActionResponder() {
								@Override
								public void onActionPressed(
										IPageEnvironment.Action action) {
									setTorch(torchState = !torchState);
								}
							}).setActionIcon(R.drawable.torch_on)
					.setActionToggledIcon(R.drawable.torch_off)
					.setActionId(8)
					.setActionTitle("Torch", null).setActionPriority(1)
					.setActionToggle(false).build());
			ac.buildAction(actions);
		}
	}

	protected void setBottomHeader(View view) {
		String text = Injector.getInstance()
				.inject(ILocalization.class)
				.getTranslatedString(
						"{$HtmlTextQRScanBottomBarScanningTitle}", null, null);
		scanningForLink = (TextView) view
				.findViewById(R.id.scanningForLinkTextView);
		scanningForLink.setText(text);
		scanningForLink.startAnimation(fadeInOutAnimation);

	}

}
