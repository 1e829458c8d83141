/*
 * Declares the read-only shape of a reports page, whose content entries are reports. Each report
 * has a name, description, logo URL, version, success message and post button, plus a list of
 * controls. Each control has an id, caption, type and subtype, mandatory, active and multiple
 * flags, and its own list of items.
 */
package com.zalnovio.app.pages.reports.data;

import com.zalnovio.app.pages.data.IPageData;

import java.util.List;

public interface IReportsPageData extends IPageData<IReportsPageData.IReportContent> {

	interface IReportFeedPostButton {
		String getCaption();
	}

	interface IReportControl {

		interface IReportControlItem {
			String getCaption();
			String getValue();
			/** 0 a plain item, 1 a group's label, 2 an item inside a group */
			int getType();
		}

		String getId();
		String getCaption();
		String getType();
		String getSubType();
		boolean isMandatory();
		boolean isActive();
		boolean isMultiple();
		List<IReportControlItem> getItems();
	}

	interface IReportContent extends IPageContent {
		String getName();
		String getDescription();
		String getLogoImageUrl();
		String getVersion();
		String getSuccessMessage();
		IReportFeedPostButton getPostButton();
		List<IReportControl> getControlsList();
		int getType();
	}
}
