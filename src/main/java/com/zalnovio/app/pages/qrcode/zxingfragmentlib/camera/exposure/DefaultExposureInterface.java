package com.zalnovio.app.pages.qrcode.zxingfragmentlib.camera.exposure;

/**
 * An exposure interface that does nothing.
 * 
 */
public final class DefaultExposureInterface implements ExposureInterface {

  /**
   * Leaves the camera parameters unchanged, whether or not the light is on.
   */
  @Override
  public void setExposure(android.hardware.Camera.Parameters parameters, boolean lightOn) {
    // No exposure manipulation
  }

}
