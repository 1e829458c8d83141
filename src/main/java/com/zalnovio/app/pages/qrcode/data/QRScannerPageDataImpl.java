/*
 * Builds the QR scanner page's data from the server JSON, turning the feed part into a content
 * object, and reports that no data is ever missing.
 */
package com.zalnovio.app.pages.qrcode.data;

import com.zalnovio.app.pages.data.PageContentImpl;
import com.zalnovio.app.pages.data.PageDataImpl;

import org.json.JSONObject;

/**
 * Page data for the QR scanner page.
 * 
 */
public class QRScannerPageDataImpl extends PageDataImpl<IQRScannerPageData.IQRScannerContent> implements IQRScannerPageData {

    /**
     * Creates a new instance
     * @param data - raw data received by the server 
     */
    public QRScannerPageDataImpl(JSONObject data) {
        super(data);
    }
    
    @Override
    protected IQRScannerContent buildContentData(JSONObject feedJson) {
    	// A null feed gives null content, without an error.
    	IQRScannerContent mContent = null;
        if(feedJson != null) {
            mContent = new QRScannerContentImpl(feedJson);
        }
        
        return mContent;
        
    }

    @Override
    public boolean isMissingData() {
        // Returns false, as does the content class below, so this page is never flagged as missing
        // data.
        return false;
    }

    public static class QRScannerContentImpl extends PageContentImpl implements IQRScannerContent{

		public QRScannerContentImpl(JSONObject data) {
			super(data);
		}

		@Override
		public boolean isMissingData() {
	        return false;
		}
    	
    }
}
