package com.zalnovio.app.pages.livealbum;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.utils.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

@SuppressLint("NewApi") 
public class LiveAlbumCameraActivity extends Activity {

	private static final String TAG = "LiveAlbum";

	private String   mImgUri;
	public static String EXTRA_IMG_URI = "ImageUri";
    /**
     * These four extras are parallel arrays read in onCreate; the ids length drives the overlay
     * loop, so thumbnails, names and images need at least as many entries.
     */
    public static final String EXTRA_THUMBNAILS = "THUMBNAILS";
    public static final String EXTRA_NAMES = "NAMES";
    public static final String EXTRA_IMAGES = "IMAGES";
    public static final String EXTRA_IDS = "IDS";
    
    private int mSelectedOverlayIndex;
    /**
     * AQuery bound to the large overlay ImageView; whatever drawable it holds when the picture
     * arrives is drawn onto the photo, and no drawable means no overlay.
     */
    private AQuery mOverlayImage;
    private String[] mImages;

	public static final int REQUEST_TAKE_PICTURE = 2;
    
	public Camera mCamera;
    /**
     * Starts true, so the first surfaceChanged stops the preview that surfaceCreated started
     * before it changes the preview size.
     */
    boolean isPreviewRunning = true;
    private CameraSurfaceView mSurfaceView = null;
	
    private Camera.PictureCallback mPicture = new Camera.PictureCallback() {
    	private static final int MAX_SIZE = 1024;
    	
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
        	//Create bitmap from recived data
        	BitmapFactory.Options options = new BitmapFactory.Options();
        	// The first pass with inJustDecodeBounds only fills in the image dimensions, without
        	// allocating pixels, so the sample size can be chosen before the real decode.
        	options.inJustDecodeBounds = true;
        	BitmapFactory.decodeByteArray(data, 0, data.length, options);
        	options.inJustDecodeBounds = false;
        	options.inSampleSize = Utils.Images.calculateInSampleSize(options, MAX_SIZE, MAX_SIZE);
        	Bitmap decodedImage = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        	
        	//Rotate the captured image
            Matrix matrix = new Matrix();
            // Rotating by 90 degrees swaps the sides, e.g. a 1600x1200 frame becomes 1200x1600.
            matrix.postRotate(90);
            Bitmap capturedImage = Bitmap.createBitmap(decodedImage, 0, 0, decodedImage.getWidth(), decodedImage.getHeight(), matrix, false);
            decodedImage.recycle();
            
            //Mix captured imaage with overlay
            Drawable overlayDrawable = mOverlayImage.getImageView().getDrawable();
        	if (overlayDrawable != null) {
        		Bitmap overlayImg = ((BitmapDrawable) overlayDrawable).getBitmap();
        		Canvas capturedImgCanvas = new Canvas(capturedImage);
        		Matrix overlayMatrix = new Matrix();
        		int cWidth = capturedImage.getWidth();
        		int cHeight = capturedImage.getHeight();
        		int oWidth = overlayImg.getWidth();
        		int oHeight = overlayImg.getHeight();
        		float scale = 1.0f;
        		float dx = 0;
        		float dy = 0;
        		// Cross-multiplied aspect test: a relatively wider overlay is scaled to the photo
        		// height and centered horizontally, otherwise to the width and centered
        		// vertically, so it covers the photo. E.g. photo 1200x1600 and overlay 1000x1000:
        		// 1000*1600 > 1200*1000, so the scale is 1.6, giving 1600x1600, and dx =
        		// (1200-1600)/2 = -200.
        		if (oWidth * cHeight > cWidth * oHeight) { 
        			scale = (float) cHeight / (float) oHeight; 
        			dx = (cWidth - oWidth * scale) * 0.5f;
        		} else { 
        			scale = (float) cWidth / (float) oWidth; 
        			dy = (cHeight - oHeight * scale) * 0.5f;
        		}
        		overlayMatrix.setScale(scale, scale);
        		overlayMatrix.postTranslate(dx, dy);
        		capturedImgCanvas.drawBitmap(overlayImg, overlayMatrix, null);
            }
        	
            File myImage = new File(mImgUri);
            FileOutputStream fileOutputStream = null;
            try {
            	fileOutputStream = new FileOutputStream(myImage);
            	capturedImage.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            	fileOutputStream.flush(); 
            	fileOutputStream.close();
            }
            catch (FileNotFoundException e) {
                // On a write failure the bitmap is freed and the caller gets RESULT_CANCELED with
                // no data.
                Log.d("In Saving File", "" + e);
                capturedImage.recycle();
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            catch (IOException e) {
                Log.d("In Saving File", "" + e);
                capturedImage.recycle();
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            capturedImage.recycle();
            Intent data2 = new Intent();
        	data2.putExtra(EXTRA_IMG_URI, "file://"+mImgUri);
        	setResult(RESULT_OK, data2);
        	finish();
        }
    };
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		mSurfaceView = new CameraSurfaceView(this);
		setContentView(R.layout.live_album_camera_preview);
		
		FrameLayout rootLayout = (FrameLayout) this.findViewById(R.id.live_album_camera_preview_root);
		// Index 0 puts the preview first in the FrameLayout, so it is drawn beneath the overlay
		// image and the buttons.
		rootLayout.addView(mSurfaceView, 0);

		AQuery aq = new AQuery(this, rootLayout);
		mOverlayImage = aq.id(R.id.live_album_camera_preview_overlay_image);
		Button doneBtn = (Button) findViewById(R.id.live_album_preview_button_done);
		doneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Get an image from the camera
				mCamera.takePicture(null, null, mPicture);
			}
		});
		
		Button cancelBtn = (Button) findViewById(R.id.live_album_preview_button_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		String[] thumbnails = getIntent().getStringArrayExtra(EXTRA_THUMBNAILS);
		String[] names = getIntent().getStringArrayExtra(EXTRA_NAMES);
		mImages = getIntent().getStringArrayExtra(EXTRA_IMAGES);
		int[] ids = getIntent().getIntArrayExtra(EXTRA_IDS);

		mImgUri = getIntent().getStringExtra(EXTRA_IMG_URI);
		
		LinearLayout overlaysContainer = (LinearLayout) findViewById(R.id.live_album_everlays_container);
		LayoutInflater inflater = getLayoutInflater();
		// Each overlay item gets a listener holding its own index i, which later selects
		// mImages[i] as the full-size overlay.
		for (int i = 0; i < ids.length; i++) {
			LinearLayout overlay = (LinearLayout) inflater.inflate(R.layout.live_album_overlay_image, null);
			AQuery overlayAq = new AQuery(this, overlay);
			ImageLoader.getInstance().loadImage(overlayAq.id(R.id.live_album_overlay_thumbnail_img).getImageView(), thumbnails[i]);
			overlayAq.id(R.id.live_album_overlay_thumbnail_txt).text(names[i]);
			overlay.setOnClickListener(new OverlayClickListener(i));
			overlaysContainer.addView(overlay);
		}
		
		LayoutApplier.getInstance().applyColors(rootLayout);
	}

	/**
	 * Loads the full-size image for index i into the overlay view, which the picture callback
	 * later composites onto the photo.
	 */
	private void selectOverlay(int i) {
		mSelectedOverlayIndex = i;
		ImageLoader.getInstance().loadImage(mOverlayImage.getImageView(), mImages[mSelectedOverlayIndex]);
	}
	
	private class OverlayClickListener implements View.OnClickListener {

		private int mIndex;
		
		public OverlayClickListener(int index) {
			mIndex = index;
		}
		
		@Override
		public void onClick(View v) {
			selectOverlay(mIndex);
		}
		
	}
	
	private class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

		private SurfaceHolder mHolder;

		/**
		 * Pixel tolerance for matching a camera size's width to the surface height when no exact
		 * match exists.
		 */
		private static final int MIN_WIDTH_DELTA = 100;
		
		public CameraSurfaceView(Context context) {
			super(context);

			// Install a SurfaceHolder.Callback so we get notified when the
			// underlying surface is created and destroyed.
			mHolder = getHolder();
			mHolder.addCallback(this);
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			if (mCamera == null) {
				return;
			}
			Camera.Size size = getFixedCameraSize(width, height);
			// Camera sizes are landscape, so the chosen size's height and width become the
			// portrait w and h; e.g. 1280x720 gives w=720 and h=1280.
			int w = size.height;
			int h = size.width;
			if (isPreviewRunning) {
				mCamera.stopPreview();
			}

			Camera.Parameters param = mCamera.getParameters();

			WindowManager wm = (WindowManager) LiveAlbumCameraActivity.this.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			// Rotation 0 sets the size in the camera's landscape order (h, w) and turns the
			// display 90 degrees; 270 turns it 180, and 90 and 180 only set the size.
			if (display.getRotation() == Surface.ROTATION_0) {
				param.setPreviewSize(h, w);
				mCamera.setDisplayOrientation(90);
			}

			if (display.getRotation() == Surface.ROTATION_90) {
				param.setPreviewSize(w, h);
			}

			if (display.getRotation() == Surface.ROTATION_180) {
				param.setPreviewSize(h, w);
			}

			if (display.getRotation() == Surface.ROTATION_270) {
				param.setPreviewSize(w, h);
				mCamera.setDisplayOrientation(180);
			}

			mCamera.setParameters(param);
			previewCamera();
		}

		/**
		 * An exact match (camera height equals surface width and camera width equals surface
		 * height) ends the scan. Otherwise the last size with a matching height and a width within
		 * MIN_WIDTH_DELTA is kept, and the first supported size is the fallback. E.g. a 720x1280
		 * surface with sizes 1184x720 and 1280x960 returns 1184x720, since 1280-1184 = 96.
		 */
		private Camera.Size getFixedCameraSize(int width, int height) {
			List<Camera.Size> cameraSizes = mCamera.getParameters().getSupportedPreviewSizes();
			Camera.Size fixedSize = null;
			for (int i = 0; i < cameraSizes.size(); i++) {
				Camera.Size curSize = cameraSizes.get(i);
				if (Math.abs(height - curSize.width) < MIN_WIDTH_DELTA
						&& curSize.height == width) {
					fixedSize = curSize;
				}
				if (curSize.width == height && curSize.height == width) {
					fixedSize = curSize;
					break;
				}				
			}
			if (fixedSize == null) {
				fixedSize = cameraSizes.get(0);
			}
			return fixedSize;
		}

		/**
		 * isPreviewRunning becomes true only if both calls succeed; exceptions are dropped, so a
		 * failed start leaves the flag unchanged.
		 */
		public void previewCamera() {
			try {
				mCamera.setPreviewDisplay(mHolder);
				mCamera.startPreview();
				isPreviewRunning = true;
			} catch (Exception e) {
			}
		}

		public void surfaceCreated(SurfaceHolder holder) {
			try {
				// With no argument, Camera.open() opens the first back-facing camera and throws a
				// RuntimeException when the camera is in use or unavailable, which ends the
				// activity with RESULT_CANCELED.
				mCamera = Camera.open();
				mCamera.setPreviewDisplay(holder);
				mCamera.startPreview();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				Log.e(TAG, "Camera unavailable", e);
				if (mCamera != null) {
					mCamera.release();
					mCamera = null;
				}
				setResult(RESULT_CANCELED);
				finish();
			}
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			// Releasing frees the camera for other apps; setting it to null makes surfaceChanged
			// return early until a new surface opens it again.
			if (mCamera != null) {
				mCamera.stopPreview();
				mCamera.release();
				mCamera = null;
			}
		}
	}
	
}
