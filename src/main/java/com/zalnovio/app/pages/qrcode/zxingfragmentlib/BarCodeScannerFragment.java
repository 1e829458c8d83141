/*
 * Opens the camera on resume and releases it on pause; the preview starts once both the camera and
 * the SurfaceView's surface exist, whichever comes last. Frames are fetched one at a time with a
 * one-shot preview callback and decoded on an AsyncTask; a frame with no code asks for the next
 * one, so the shared reader handles one frame at a time. A found code goes to the callback and
 * ends the loop; stopScan ends it too and drops any result still being decoded.
 */
package com.zalnovio.app.pages.qrcode.zxingfragmentlib;

import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.pages.qrcode.zxingfragmentlib.camera.exposure.DefaultExposureInterface;
import com.zalnovio.app.pages.qrcode.zxingfragmentlib.camera.exposure.ExposureInterface;

import java.io.IOException;

/**
 * Shows the camera's preview and decodes its frames (one at a time, off the main thread) with ZXing
 * until a code is found; the result goes to the callback on the main thread.
 */
public class BarCodeScannerFragment extends Fragment implements SurfaceHolder.Callback, Camera.PreviewCallback {

	public interface IResultCallback {
		void result(Result result);
	}

	private static final String TAG = "BarCodeScanner";

	/**
	 * Shared by every DecodeTask and reset after each decode; the one-frame-at-a-time chain keeps
	 * decodes from overlapping.
	 */
	private final MultiFormatReader mReader = new MultiFormatReader();
	private final ExposureInterface mExposure = new DefaultExposureInterface();
	private IResultCallback mCallBack;
	private SurfaceHolder mHolder;
	private boolean mHasSurface;
	/**
	 * Only stopScan clears this; nothing sets it back.
	 */
	private boolean mScanning = true;
	private Camera mCamera;
	private Camera.Size mPreviewSize;

	public void setCallBack(IResultCallback callBack) {
		mCallBack = callBack;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bar_code_scanner, container, false);
		mHolder = ((SurfaceView) view.findViewById(R.id.preview_view)).getHolder();
		mHolder.addCallback(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			Utils.Log.w(TAG, "The camera could not be opened", e);
		}
		if (mCamera != null) {
			// Cached so DecodeTask knows the frame's width and height.
			mPreviewSize = mCamera.getParameters().getPreviewSize();
			if (mHasSurface) {
				startPreview();
			}
		}
	}

	@Override
	public void onPause() {
		if (mCamera != null) {
			// The callback is cleared before release so no frame arrives for a released camera.
			mCamera.setOneShotPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHasSurface = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
	}

	private void startPreview() {
		if (mCamera == null) {
			return;
		}
		try {
			mCamera.setPreviewDisplay(mHolder);
		} catch (IOException e) {
			Utils.Log.w(TAG, "No preview display", e);
			return;
		}
		// Rotates only the shown preview; the frame bytes keep the sensor's orientation.
		mCamera.setDisplayOrientation(90);
		mCamera.startPreview();
		requestFrame();
	}

	private void requestFrame() {
		if (mCamera != null && mScanning) {
			mCamera.setOneShotPreviewCallback(this);
		}
	}

	/** A preview frame (NV21): decoded in the background; the next frame is asked for when it holds no code */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		new DecodeTask(mPreviewSize.width, mPreviewSize.height).execute(data);
	}

	public void stopScan() {
		mScanning = false;
	}

	public void setTorch(boolean on) {
		if (mCamera != null) {
			Camera.Parameters parameters = mCamera.getParameters();
			parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
			// Exposure is adjusted for the torch state before the parameters are applied.
			mExposure.setExposure(parameters, on);
			mCamera.setParameters(parameters);
		}
	}

	private class DecodeTask extends AsyncTask<byte[], Void, Result> {

		private final int mWidth;
		private final int mHeight;

		DecodeTask(int width, int height) {
			mWidth = width;
			mHeight = height;
		}

		@Override
		protected Result doInBackground(byte[]... frame) {
			// The crop covers the whole frame, unmirrored.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame[0], mWidth, mHeight, 0, 0, mWidth, mHeight, false);
			try {
				return mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			} catch (ReaderException e) {
				// No code in this frame; null makes onPostExecute ask for another.
				return null;
			} finally {
				mReader.reset();
			}
		}

		@Override
		protected void onPostExecute(Result result) {
			if (!mScanning) {
				return;
			}
			// A found code with no callback set is treated like no code, and scanning goes on.
			if (result != null && mCallBack != null) {
				mCallBack.result(result);
			} else {
				requestFrame();
			}
		}
	}
}
