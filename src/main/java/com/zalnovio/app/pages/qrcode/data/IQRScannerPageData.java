package com.zalnovio.app.pages.qrcode.data;

import com.zalnovio.app.pages.data.IPageData;

/**
 * Page data of the QR scanner page: its contents carry only their titles and custom texts.
 */
public interface IQRScannerPageData extends IPageData<IQRScannerPageData.IQRScannerContent> {

	public interface IQRScannerContent extends IPageData.IPageContent {
	}
}
