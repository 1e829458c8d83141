/*
 * Controller for the QR scanner page: it hands page data to BasePageController and, on each
 * request for the page fragment, builds a new QRScannerPreResultsFragment given this controller
 * and null.
 */
package com.zalnovio.app.pages.qrcode;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.zalnovio.app.pages.BasePageController;
import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.pages.qrcode.data.IQRScannerPageData;

public class QRScannerController extends BasePageController<IQRScannerPageData> implements IQRScannerController {

	public QRScannerController(IPageData pageData) {
		super(pageData);
	}

	@Override
	public Fragment getPageFragment() {
		return new QRScannerPreResultsFragment(this, null);
	}

	@Override
	public void scanBarcodeFromImage(FragmentActivity activity) {
	}

}
