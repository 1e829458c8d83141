/*
 * Extends the generic page controller for QR scanner page data with one operation that receives a
 * FragmentActivity.
 */
package com.zalnovio.app.pages.qrcode;

import android.support.v4.app.FragmentActivity;

import com.zalnovio.app.pages.IController;
import com.zalnovio.app.pages.qrcode.data.IQRScannerPageData;

public interface IQRScannerController extends IController<IQRScannerPageData> {
	void scanBarcodeFromImage(FragmentActivity activity);
}
