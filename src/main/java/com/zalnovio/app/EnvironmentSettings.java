/*
 * Singleton that turns an environment code into four boolean flags: logging, mock, saving to
 * storage and color override. The static initializer selects production, so the getters return
 * valid values before setEnvironment is first called.
 */
package com.zalnovio.app;

/** This is a singleton that provides runtime environment attributes
Singleton usage: <b>EnvironmentSettings.getInstance()</b> */

public final class EnvironmentSettings
{
	public static final int ENVIRONMENT_STATE_DEVELOPMENT = 0;
	public static final int ENVIRONMENT_STATE_QA = 1;
	public static final int ENVIRONMENT_STATE_PRODUCTION = 2;

	private static EnvironmentSettings sInstance = new EnvironmentSettings();
	private EnvironmentAttributes mAttributes;

	static
	{
		// Default until setEnvironment is called with another value.
		sInstance.setEnvironment(ENVIRONMENT_STATE_PRODUCTION);
	}

	private EnvironmentSettings()
	{
	}

	public static EnvironmentSettings getInstance()
	{
		return sInstance;
	}

	public void setEnvironment(int pEnvironment)
	{
		EnvironmentAttributes attributes;
		// Any value other than 0 or 1 falls to default and gets the production flags.
		switch (pEnvironment)
		{
			case ENVIRONMENT_STATE_DEVELOPMENT:
				// Development turns on all four flags.
				attributes = new EnvironmentAttributes(true, true, true, true);
			break;
			case ENVIRONMENT_STATE_QA:
				// QA turns on only logging.
				attributes = new EnvironmentAttributes(true, false, false, false);
			break;
			default:
				attributes = new EnvironmentAttributes(false, false, false, false);
		}
		// Each call replaces all four flags at once.
		this.mAttributes = attributes; 

	}

	public boolean isLoggable()
	{
		return mAttributes.isLoggable();
	}

	public boolean allowMock()
	{
		return mAttributes.allowMock();
	}
	
	public boolean shouldSaveToStorage() {
		return mAttributes.shouldSaveToStorage();
	}
	
	public boolean overrideColors() {
		return mAttributes.overrideColors();
	}

	/**
	 * Constructor argument order: log, mock, save to storage, override colors.
	 */
	private class EnvironmentAttributes
	{
		private boolean shouldLog;
		private boolean shouldAppendMock;
		private boolean shouldSaveToStorage;
		private boolean shouldOverrideColors;

		public EnvironmentAttributes(boolean pLog, boolean pAppendMock, boolean pSaveToStorage, boolean pOverrideColors)
		{
			shouldLog = pLog;
			shouldAppendMock = pAppendMock;
			shouldSaveToStorage = pSaveToStorage;
			shouldOverrideColors = pOverrideColors;
		}

		public boolean isLoggable()
		{
			return shouldLog;
		}

		public boolean allowMock()
		{
			return shouldAppendMock;
		}
		
		public boolean shouldSaveToStorage() {
			return shouldSaveToStorage;
		}
		
		public boolean overrideColors() {
			return shouldOverrideColors;
		}
	}
}
