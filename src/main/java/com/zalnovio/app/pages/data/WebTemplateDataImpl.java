/*
 * Page data for the web template page type; buildContentData returns null, so no feed data object
 * is built from the page JSON.
 */
package com.zalnovio.app.pages.data;

import org.json.JSONObject;

public class WebTemplateDataImpl extends PageDataImpl<IWebTemplatePageData.IWebTemplateFeedData> implements IWebTemplatePageData {

    /**********
     * CTOR
     **********/

    public WebTemplateDataImpl(JSONObject pageDataJson) {
        super(pageDataJson);
    }

    @Override
    protected IWebTemplateFeedData buildContentData(JSONObject pageDataJson) {
        return null;
    }

}
