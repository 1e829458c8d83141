package com.zalnovio.app;

import android.content.Context;
import android.provider.Settings.Secure;

import com.zalnovio.app.core.PreferencesWrapper;

import java.util.UUID;

/**
 * The DeviceSettings provides a getter for device settings 
 * such as the device type
 *
 */
public class DeviceSettings {

	public static final int DEVICE_TYPE_PARAM_TABLET = 0x80; // 128

	/**
	 * This variable has no effect at the moment
	 */
	public static final int DEVICE_VARIANT_PARAM_DEFAULT = 0x00; // 0

	public static final int DEVICE_LAYOUT_PARAM_NARROW = 0x00; // 0

	public static final int DEVICE_VARIANT_PARAM_AMAZON = 0x01; // 1

	public static final int DEVICE_LAYOUT_PARAM_WIDE = 0x01; // 1

	public static final int DEVICE_TYPE_PARAM_ANDROID = 0x02; // 2

	private static int sDeviceType;
	private static int sDeviceVariant;
	private static int sDeviceLayout;

	private DeviceSettings() {
	}

	/**
	 * Must run before any getter. Until then the fields are 0, which reads as the default variant,
	 * a narrow layout and device type 0.
	 */
	public static void init(Context appContext) {
		sDeviceVariant = DEVICE_VARIANT_PARAM_DEFAULT;

		// If the class fails to load for any reason, the variant stays at the default.
		try {
			// Amazon devices ship the Amazon maps library instead of google maps
			Class.forName("com.amazon.geo.maps.MapView");
			sDeviceVariant = DEVICE_VARIANT_PARAM_AMAZON;
		} catch (Exception e) {
		}
		sDeviceLayout = appContext.getResources().getBoolean(R.bool.isMultipane) ? DEVICE_LAYOUT_PARAM_WIDE
				: DEVICE_LAYOUT_PARAM_NARROW;
		sDeviceType = DEVICE_TYPE_PARAM_ANDROID;

		if (sDeviceLayout == DEVICE_LAYOUT_PARAM_WIDE) {
			// The device type combines the two flags by addition: 2 + 128 = 130 on wide layouts,
			// and 2 otherwise.
			sDeviceType = sDeviceType + DEVICE_TYPE_PARAM_TABLET;
		}

		setDeviceID(appContext);
	}

	/**
	 * The method get UDID from the settings
	 */
	private static void setDeviceID(Context appContext) {
		// A stored id is always reused, so ANDROID_ID or a random UUID is read only when no id has
		// been saved yet.
		String myDeviceID = PreferencesWrapper.getStringValue("device_udid", null);
		if (myDeviceID == null) {
			try {
		       myDeviceID = Secure.getString(appContext.getContentResolver(), Secure.ANDROID_ID);

				if (myDeviceID == null) {
					// throw exception instead of returning null
					throw new Exception("Unable to get UDID from the device");
				}
			} catch (Exception e) {
				// Generate UDID if for some reason you weren't able to read UDID from the device 
				myDeviceID = UUID.randomUUID().toString();
			}
			
			// A blank id is not saved, so the next init tries again.
			if (!Utils.Strings.isBlankString(myDeviceID)) {
				PreferencesWrapper.saveString("device_udid", myDeviceID, true);
			}
		}
	}
	
	/**
	 * Always returns the plain Android value; getDeviceType carries the tablet flag.
	 */
	public static int getDevice() {
		return DEVICE_TYPE_PARAM_ANDROID;
	}

	public static int getDeviceType() {
		return sDeviceType;
	}

	/**
	 * @return The device variant DEVICE_VARIANT_PARAM_DEFAULT or
	 *         DEVICE_VARIANT_PARAM_AMAZON
	 */
	public static int getDeviceVariant() {
		return sDeviceVariant;
	}

	public static int getDeviceLayoutType() {
		return sDeviceLayout;
	}

	public static boolean isKindle() {
		return DEVICE_VARIANT_PARAM_AMAZON == sDeviceVariant;
	}

	public static boolean isTablet() {
		return DEVICE_LAYOUT_PARAM_WIDE == sDeviceLayout;
	}
}
