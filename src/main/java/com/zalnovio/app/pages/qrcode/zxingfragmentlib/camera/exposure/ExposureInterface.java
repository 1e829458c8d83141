package com.zalnovio.app.pages.qrcode.zxingfragmentlib.camera.exposure;

/**
 * Sets the camera's exposure for the light (torch) state.
 */
public interface ExposureInterface {

  void setExposure(android.hardware.Camera.Parameters parameters, boolean lightOn);

}
