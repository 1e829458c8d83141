/*
 * Fans analytics calls out to a fixed set of providers, each created by reflection from a class
 * name registered in the static block. The constructor tries each name in order, and any provider
 * whose lookup or construction throws is logged and left out, so the list may hold fewer than two
 * providers. Records and configuration data then go to every provider that was built, in
 * registration order.
 */
package com.zalnovio.app.Analytics;

import android.content.Context;

import com.zalnovio.app.Utils;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

import org.json.JSONObject;

public class AnalyticsImpl implements IAnalytics
{
	private ArrayList<IAnalyticsProvider> providersList = new ArrayList<IAnalyticsProvider>();
	private static ArrayList<String> providersClassNameList = new ArrayList<String>();
	
	static
	{
		providersClassNameList.add(GoogleAnalyticsManager.class.getName());
		providersClassNameList.add(UsageAnalyticsManager.class.getName());
	}
	
	@SuppressWarnings({
	        "rawtypes", "unchecked"
    })
    private AnalyticsImpl(Context context)
	{
		for (String className : providersClassNameList)
		{
			try
			{
				Class someAnalyticsClass = Class.forName(className);

				// Looks up a constructor taking a Context and opens it with setAccessible, since
				// the registered provider classes declare that constructor private.
				Constructor ctor = someAnalyticsClass.getDeclaredConstructor(new Class[] {Context.class});
				ctor.setAccessible(true);
				IAnalyticsProvider analyticsProvider = (IAnalyticsProvider)ctor.newInstance(new Object[] {context});

				providersList.add(analyticsProvider);

			}
			catch (Throwable tr)
			{
				Utils.Log.e("AnalyticsImpl", "AnalyticsImpl constructor problem", tr);
			}
		}
	}
	
	@Override
	public void addGlobalAnalyticsRecord(AnalyticsBuilderObject analyticsBuilderObject)
	{
		processRecord(analyticsBuilderObject);
	}
	
	@Override
	public void setData(JSONObject data) 
	{
		if (providersList != null)
		{
			for (IAnalyticsProvider provider : providersList)
			{
				provider.setData(data);
			}
		}
	}
	
	private void processRecord(AnalyticsBuilderObject analyticsBuilderObject)
	{
		if (analyticsBuilderObject != null && providersList != null)
		{
			for (IAnalyticsProvider provider : providersList)
			{
				// Dispatch follows only when this provider accepted the record and the record
				// asked for immediate dispatch.
				if (provider.processRecord(analyticsBuilderObject))
				{
					if (analyticsBuilderObject.shouldDispatch())
					{
						provider.dispatch();
					}
				}
			}
		}
	}
}
