/*
 * Shows an app info dialog with the app icon, name and version, a share button, the brand's EULA
 * text in a WebView and an optional clickable brand banner. All content comes from the injected
 * app data and is bound through an AQuery wrapper on the inflated view. Images load asynchronously
 * and are scaled in their callbacks, and colours are applied to the whole view last, once every
 * view including the share stub is in place.
 */
package com.zalnovio.app.pages.aboutus;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.zalnovio.app.ILocalization;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.utils.ImageLoader;

public class AboutUsInfoFragment extends DialogFragment {
	/** {@inheritDoc} */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Dialog dialog = getDialog();
		if (dialog != null) {
			// Removing the title has to happen before the dialog's content is set; when the
			// fragment is embedded there is no dialog, so this step is skipped.
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		
		final IAppData appData = Injector.getInstance().inject(IAppData.class);
		boolean localeRtl = appData.isRtl();
		
		final View v = inflater.inflate(R.layout.about_us_info_wrraper, container, false);
		AQuery binder = new AQuery(v);
		
		ImageLoader.getInstance().loadImage(
				binder.id(R.id.about_us_info_image).getImageView(),
				appData.getApplicationIcon(),
				new ImageLoader.ImageLoaderCallback() {
					@Override
					public void success(String url, ImageView iv, Bitmap bm, int status) {
						// The loaded icon is scaled to a 96 dp square before it is shown.
						final int size = Utils.UI.convertDpToPx(96);
						bm = Utils.Images.scaleImage(bm, size, size, true);
						iv.setImageBitmap(bm);
					}
				},
				null);
		((AQuery)binder.id(R.id.app_name)).text(appData.getApplicationLabel());
		((AQuery)binder.id(R.id.app_version)).text("v" + Utils.getApplicationVersion());
		ViewStub viewStub = (ViewStub)v.findViewById(R.id.share_button_view_stub);
		if (viewStub != null) {
			// The stub is inflated before addShareButton so that the share button exists to bind.
			viewStub.setLayoutResource(localeRtl ? R.layout.button_share_rtl : R.layout.button_share);
			viewStub.inflate();
		}
		Utils.UI.addShareButton(binder,
				getActivity(),
				null,
				Injector.getInstance().inject(ILocalization.class).getTranslatedString("{$HtmlTextShareAppButtonText}", null, null),
				null, null);
		
		WebView eulaWebView = (WebView)v.findViewById(R.id.about_us_eula_webview);
		// The tag is set before applyColors runs at the end.
		eulaWebView.setTag("clr_contTypeB_txt");
		Utils.UI.loadHtmlInWebView(getActivity(), eulaWebView, appData.getApplicationBrand().getEulaText(), false, "body{margin:auto auto;text-align:center;}", null, null, null, null, null);
		// With a brand image URL, the banner stays hidden until its image loads, and tapping it
		// opens the brand's redirect URL.
		if (!Utils.Strings.isBlankString(appData.getApplicationBrand().getImageUrl())) {
			((AQuery) binder.id(R.id.about_us_banner).gone()).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Utils.Navigation.openInternalBrowser(getActivity(), appData.getApplicationBrand().getRedirectUrl(), false, null, null);
				}
			});
			ImageLoader.getInstance().loadImage(binder.id(R.id.about_us_banner).getImageView(), appData.getApplicationBrand().getImageUrl(), new ImageLoader.ImageLoaderCallback() {
				
				@Override
				public void success(String url, ImageView iv, Bitmap bm, int status) {
					if (bm != null) {
						// Scales against the dialog view's measured size. In a taller-than-wide
						// view, a bitmap narrower than the view is scaled to the view width;
						// otherwise a bitmap shorter than 100 dp is scaled to 100 dp high, and
						// larger bitmaps are shown unchanged.
						int width = v.getMeasuredWidth();
						int height = v.getMeasuredHeight();
						if (width < height) {
							if (width > bm.getWidth())
								bm = Utils.Images.scaleImage(bm, width, -1, true);
						}
						else {
							if (Utils.UI.convertDpToPx(100) > bm.getHeight())
								bm = Utils.Images.scaleImage(bm, -1, Utils.UI.convertDpToPx(100), true);
						}
						
						iv.setVisibility(View.VISIBLE);
						iv.setImageBitmap(bm);
					}
					
				}
			}, null);
		}
		else {
			((AQuery)binder.id(R.id.about_us_banner)).gone();
		}
		
		LayoutApplier.getInstance().applyColors(v);
		return v;
	}
}
