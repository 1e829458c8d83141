/*
 * Converts distances between kilometres and miles by a metric or imperial choice that is resolved
 * anew on every call. The choice comes from the translated "{$_isMetricSystem}" value, 0 meaning
 * imperial and 1 metric. The device locale's country decides instead when the
 * use_device_locale_metric_imperial_unit preference is true or the value is anything else; US, LR
 * and MM count as imperial. Two shared instances carry the flag.
 */
package com.zalnovio.app.utils;

import android.text.TextUtils;

import com.zalnovio.app.ILocalization;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.core.PreferencesWrapper;

import java.util.Locale;

public final class UnitLocale {

	private final static double MILE_TO_KM = 1.6093440006146922;
	private final static double KM_TO_MILE = 0.621371192;
	
	private final static UnitLocale Imperial = new UnitLocale(false);
	private final static UnitLocale Metric = new UnitLocale(true);

	private final boolean mMetric;

	private UnitLocale(boolean metric){
		mMetric = metric;
	}

	private static UnitLocale getDefault(){
		UnitLocale unitLocale = null;
		// Defaults to false, so the translation is consulted unless the preference is set.
		boolean useDeviceLocaleUnitValue = PreferencesWrapper.getBooleanValue("use_device_locale_metric_imperial_unit", false);
		if (!useDeviceLocaleUnitValue){
			ILocalization localization = Injector.getInstance().inject(ILocalization.class);
			String metricSystem = localization.getTranslatedString("{$_isMetricSystem}", null, null);
			// isDigitsOnly rejects values like "-1" or "1.0"; a digit string such as "2" passes
			// but matches neither branch, so the locale decides.
			if (!TextUtils.isEmpty(metricSystem) && TextUtils.isDigitsOnly(metricSystem)){
				int metricValue = Integer.parseInt(metricSystem);
				if (metricValue == 0){
					unitLocale = Imperial;
				}
				else if (1 == metricValue){
					unitLocale = Metric;
				}
			}
		}
		if (unitLocale == null){
			unitLocale = getFrom(Locale.getDefault());
		}
		
		return unitLocale;
	}
	
	private static UnitLocale getFrom(Locale l){
		UnitLocale unitLocale = null;
		String isoCountryCode = l.getCountry();
		if ("US".equalsIgnoreCase(isoCountryCode) || 	//USA
				"LR".equalsIgnoreCase(isoCountryCode) || 	//Liberia
				"MM".equalsIgnoreCase(isoCountryCode)){		//Myanmar
			unitLocale = Imperial;
		}
		else{
			unitLocale = Metric;
		}
		return unitLocale;
	}
	
	public static boolean isMetric(){
		return getDefault().mMetric;
	}

	public static double getDistanceFromKM(double km){
		return getDefault().getDistanceKM(km);
	}
    
    public static double getDistanceFromMile(double mile){
		return getDefault().getDistanceMile(mile);
	}
    
	private double getDistanceKM(double km){
		// The result is in the locale's unit: 10 km stays 10 when metric and becomes about 6.21
		// when imperial.
		return mMetric ? km : km * KM_TO_MILE;
	}

	private double getDistanceMile(double mile){
		// For example, 10 miles becomes about 16.09 km when metric and stays 10 when imperial.
		return mMetric ? mile * MILE_TO_KM : mile;
	}
}
