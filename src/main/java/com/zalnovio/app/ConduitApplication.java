/*
 * Sets up the whole app when the process starts and then reports usage events as the app moves
 * between foreground and background. onCreate applies the environment, initializes preferences and
 * device settings, runs migration, registers implementations with the Injector, chooses the
 * download folder, stores the app id and finally starts the app engine. The activity callbacks and
 * onTrimMemory share three fields. A trim-memory call that arrives while the last activity
 * callback was STOP marks the app as backgrounded and sends Pause, and the next activity start
 * sends Resume.
 */
package com.zalnovio.app;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.os.Bundle;
import android.os.Environment;

import com.zalnovio.app.Analytics.AnalyticsBuilderObject;
import com.zalnovio.app.Analytics.AnalyticsImpl;
import com.zalnovio.app.Analytics.IAnalytics;
import com.zalnovio.app.Location.ILocation;
import com.zalnovio.app.Location.LocationManagerImpl;
import com.zalnovio.app.core.DownloadTask;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.core.MigrationManager;
import com.zalnovio.app.core.PreferencesWrapper;
import com.zalnovio.app.core.network.cache.ICacheManager;
import com.zalnovio.app.core.network.cache.SharedPreferencesCacheManager;
import com.zalnovio.app.core.services.IServiceMap;
import com.zalnovio.app.core.services.IServices;
import com.zalnovio.app.core.services.ServiceMapImpl;
import com.zalnovio.app.core.services.ServicesImpl;
import com.zalnovio.app.data.AppDataImpl;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.data.INavigationProvider;
import com.zalnovio.app.data.NavigationProviderImpl;
import com.zalnovio.app.data.initialization.AppEngine;

import java.io.File;

public class ConduitApplication extends Application 
implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2
{
	/**
	 * Records which activity callback was seen last; NONE means no callback has arrived yet.
	 */
	private enum lifeCycle
	{
		CREATE,
		START,
		RESUME,
		PAUSE,
		STOP,
		DESTROY,
		NONE
	}

	/**
	 * Shared by all activities, so it holds whichever activity reported last, not the state of any
	 * single activity.
	 */
	public lifeCycle mStateOfLifeCycle  = lifeCycle.NONE;
	/**
	 * Set only in onTrimMemory and cleared by the next create, start or destroy, so Pause and
	 * Resume are each sent at most once per background period.
	 */
	public boolean  mWasInBackground    = false;
	/**
	 * Stays true for the life of the process, so Launch is sent for the first activity only.
	 */
	public boolean  mApplicationCreated = false;

	private Class<?> mAudioResumeActivityClass;

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Makes this object receive every activity's lifecycle callbacks, which drive the usage
		// events below.
		registerActivityLifecycleCallbacks(this);

		//Initialization of EnvironmentSettings must be the first task
		EnvironmentSettings.getInstance().setEnvironment(getResources().getInteger(R.integer.environment));

		//init global applications settings
		PreferencesWrapper.init(this);
		DeviceSettings.init(this);
		MigrationManager.migrate(this, getString(R.string.app_version));

		//init static Utils class
		Utils.init(this);

		//Initialization of ILocalization must be set
		Injector.getInstance().registerInjection(ILocalization.class, LocalizationManager.class, true, null);
		// Loads the cached or bundled translation into the registered localization instance
		// straight after it is registered.
		Injector.getInstance().inject(ILocalization.class).readTranslation(this);

		// Location Injection
		Injector.getInstance().registerInjection(ILocation.class, LocationManagerImpl.class, true, this);
		Injector.getInstance().inject(ILocation.class).getCurrentLocation(); //register to location update

		Injector.getInstance().registerInjection(IAppData.class, AppDataImpl.class, true, this);

		Injector.getInstance().registerInjection(ICacheManager.class, SharedPreferencesCacheManager.class, true, this);

		Injector.getInstance().registerInjection(IServiceMap.class, ServiceMapImpl.class, true, this);
		Injector.getInstance().registerInjection(IServices.class, ServicesImpl.class, true, this);

		Injector.getInstance().registerInjection(INavigationProvider.class, NavigationProviderImpl.class, true, this);

		Injector.getInstance().registerInjection(IAnalytics.class, AnalyticsImpl.class, true, this);

		//Set download folder
		File downloadFolder;
		// Only the development environment sets this flag, so development builds save to external
		// storage under a folder named after the app_name string.
		if (EnvironmentSettings.getInstance().shouldSaveToStorage()) {
			//External storage (Development)
			String downloadPath = "/" + getString(R.string.app_name);
			File sdcardFolder = Environment.getExternalStorageDirectory();
			downloadFolder = new File(sdcardFolder, downloadPath);
			if (!downloadFolder.exists()) {
				downloadFolder.mkdir();
			}
		}
		else {
			//Cache folder (QA/Production)
			downloadFolder = getCacheDir();
		}
		// Set before initialAppEngine runs at the end of onCreate.
		DownloadTask.setDownloadFolder(downloadFolder);
		
		//set app id
		IAppData appData = Injector.getInstance().inject(IAppData.class);
		// Relies on the IAppData registration made above.
		appData.setAppId(getString(R.string.app_id));

		initialAppEngine();
	}

	/**
	 * Protected, so a subclass can override how the engine starts; it passes the application
	 * context, the app version and the service map URL.
	 */
	protected void initialAppEngine() {
		AppEngine.getInstance().initialAppEngine(getApplicationContext(), getString(R.string.app_version), getString(R.string.servicemap_url));
	}

	public void setAudioResumeActivityClass(Class<?> audioResumeActivityClass) {
		mAudioResumeActivityClass = audioResumeActivityClass;
	}

	public Class<?> getAudioResumeActivityClass() {
		return mAudioResumeActivityClass;
	}

	@Override
	public void onActivityCreated (Activity activity, Bundle savedInstanceState) {
		// Creating an activity means the app is in front, so the background flag is cleared
		// without sending Resume.
		mWasInBackground = false;
		mStateOfLifeCycle = lifeCycle.CREATE;

		//send usage only on the first activity
		if (!mApplicationCreated) {
			sendUsage(IAnalytics.AnalyticsAction.ActionClientState.Launch);
			mApplicationCreated = true;
		}
	}

	@Override
	public void onActivityStarted (Activity activity) {
		mStateOfLifeCycle = lifeCycle.START;

		// Example: the user leaves, onActivityStopped sets STOP, onTrimMemory sets the flag and
		// sends Pause, and when the user returns this sends Resume once.
		if (mWasInBackground) {
			mWasInBackground = false;
			sendUsage(IAnalytics.AnalyticsAction.ActionClientState.Resume);
		}
	}

	@Override
	public void onActivityResumed (Activity activity) {
		mStateOfLifeCycle = lifeCycle.RESUME;
	}

	@Override
	public void onActivityPaused (Activity activity) {
		mStateOfLifeCycle = lifeCycle.PAUSE;
	}

	@Override
	public void onActivityStopped(Activity activity) {
		mStateOfLifeCycle = lifeCycle.STOP;
	}

	@Override
	public void onActivitySaveInstanceState (Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed (Activity activity) {
		// Clears the flag without sending any event.
		if (mWasInBackground) { //only clean this flag
			mWasInBackground = false;
		}

		mStateOfLifeCycle = lifeCycle.DESTROY;
	}

	@Override
	public void onTrimMemory (int level) {
		//We don't know the level or order of the onTrimMemory callback,
		//so we check if we got a trim memory call while our last life cycle was STOP
		if (mStateOfLifeCycle.equals(lifeCycle.STOP) && !mWasInBackground) {
			//create a flag and mark it as true
			mWasInBackground = true;
			sendUsage(IAnalytics.AnalyticsAction.ActionClientState.Pause);
		}

		// The superclass is still called whatever the outcome of the check above.
		super.onTrimMemory(level);
	}

	private void sendUsage(int action) {
		IAnalytics analytics = Injector.getInstance().inject(IAnalytics.class);
		// Each event uses category 0 and the client-state-changed action, and carries the given
		// state as its type.
		analytics.addGlobalAnalyticsRecord(new AnalyticsBuilderObject.Builder().category(0).action(IAnalytics.AnalyticsAction.Action_ClientStateChanged).type(action).build());
	}

}
