package com.zalnovio.app.pages.aboutus.data;

import com.zalnovio.app.pages.data.IPageData;

import java.util.List;

public interface IAboutUsPageData extends IPageData<IAboutUsPageData.IAboutUsContent> {

	interface IAboutUsContent extends IPageData.IPageContent {

		String getImageUrl();

		String getName();

		String getAbout();

		String getDescription();

		String getFacebookActionLink();

		String getTwitterActionLink();

		String getLinkedInActionLink();

		String getEmailActionLink();

		String getWebSite();

		/** @return the number of detail items, -1 when there is no list */
		int numberOfExtendedDetails();

		IDetailItem getExtendedDetail(int index);
	}

	interface IDetailItem {

		String getIcon();

		String getTitle();

		/** "text", "list", "html" or "hours" */
		String getDataType();

		String getText();

		IAboutUsOpeningDates getHours();
	}

	interface IAboutUsOpeningDates {

		boolean isAlwaysOpen();

		List<IAboutUsOpeningHours> getOpeningHours();
	}

	interface IAboutUsOpeningHours {

		/** Days of the week, 1 Monday to 7 Sunday */
		List<Integer> getDays();

		String getStartHour();

		String getEndHour();
	}
}
