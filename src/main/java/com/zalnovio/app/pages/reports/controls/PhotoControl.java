/*
 * Manages a row of four photo slots; each slot lets the user pick or capture an image, uploads it,
 * and keeps the returned URL. Clicking an enabled slot records its index in mSelectedImage and
 * opens a chooser offering the gallery plus every camera app. onActivityResult resolves the chosen
 * URI and hands it to that slot. The slot loads a thumbnail, then a background task downsamples
 * the image, writes it as a PNG temp file, and posts it to the "IMAGE_UPLOADER_POST" service. A
 * successful upload stores the URL and enables the next slot. The async callbacks find their slot
 * through the shared mSelectedImage and mCancelUpload fields, not through their own slot.
 */
package com.zalnovio.app.pages.reports.controls;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.core.services.CallBack;
import com.zalnovio.app.core.services.IServices;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.reports.ReportsFragment;
import com.zalnovio.app.pages.reports.data.IReportsPageData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoControl extends ReportsControl {

	/**
	 * Marks that no slot has been selected, both at start and after clear().
	 */
	private static final int NO_PHOTO = -1;
	private static final int CONTROLS_COUNT = 4;
	/**
	 * Longest side, in pixels, passed to the downsampling helper before upload.
	 */
	private static final int MAX_IMAGE_SIZE = 512;
	
	/**
	 * Holds GET_PHOTO_REQUEST_ID only while a chooser is open; otherwise -1, so unrelated activity
	 * results are ignored.
	 */
	private int mGetPhotoRequestId = -1;
	/**
	 * Index of the slot that pending async results are delivered to.
	 */
	private int mSelectedImage = NO_PHOTO;
	private Uri mOutputFileUri; // Camera result URI
	/**
	 * Shared by all slots. A cancel on any slot suppresses the next upload callback, whichever
	 * slot it belongs to.
	 */
	private boolean mCancelUpload = false;
	private SinglePhoto[] mPhotoControls;
	
	private static final int GET_PHOTO_REQUEST_ID = 2;

	public PhotoControl(IReportsPageData.IReportControl controlData, ReportsFragment reportsFragment) {
		super(controlData, reportsFragment);

	}

	@Override
	public View createControl(LayoutInflater inflater, ViewGroup parent, boolean isRtl) {
		mViewAq = new AQuery(inflater.inflate(R.layout.report_page_control_photo, parent,false));
				
		createSubControls(inflater);
		
		return mViewAq.getView();
	}

	private void createSubControls(LayoutInflater inflater) {
		mPhotoControls = new SinglePhoto[CONTROLS_COUNT];
		ViewGroup container = ((ViewGroup)mViewAq.getView());
		for (int i=0 ; i < CONTROLS_COUNT ; ++i) {
			addSinglePhoto(inflater, container, i, false);
		}
		// Only the first slot starts clickable; each later slot is enabled when the one before it
		// finishes uploading.
		mPhotoControls[0].setState(SinglePhoto.STATE_NO_IMAGE_ENABLED);
	}

	private void addSinglePhoto(LayoutInflater inflater, ViewGroup container, int index, boolean applyColors) {
		View singleImage = inflater.inflate(R.layout.report_page_control_photo_img, container,false);
		mPhotoControls[index] = new SinglePhoto(new AQuery(singleImage), index);
		mPhotoControls[index].setState(SinglePhoto.STATE_NO_IMAGE_DISABLED);
		// Colors are applied here only for slots added after the initial build. clear() colors the
		// whole container itself.
		if (applyColors) LayoutApplier.getInstance().applyColors(singleImage);
		container.addView(singleImage);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is matched against the stored id, which is -1 unless a chooser is pending.
		if(resultCode == Activity.RESULT_OK && requestCode == mGetPhotoRequestId) {
			Uri selectedImgUri;
			boolean fromCamera = false;
			// Camera apps writing to EXTRA_OUTPUT may return a null intent or one with no data
			// URI. In those cases the file at mOutputFileUri is used. For example, a gallery pick
			// returns data with a content URI and goes to the else branch.
			if(data == null) {				
				fromCamera = true;
			} else {
				final String action = data.getAction();
				fromCamera = (action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE)) || data.getData() == null;
			}
			if(fromCamera) {
				selectedImgUri = mOutputFileUri;
			} else {
				selectedImgUri = data.getData();
			}
			
			// The URI goes to the slot that opened the chooser, which starts the thumbnail load
			// and the upload.
			if( selectedImgUri != null) mPhotoControls[mSelectedImage].setCapturedImageUri(selectedImgUri);

		} 
		// Reset on every result, including cancelled ones, so a later result with the same code is
		// not taken as this one's.
		mGetPhotoRequestId = -1;
	}
		
	
	@Override
	public Object getControlResult() {
		// Collects the URLs of uploaded slots in slot order, skipping empty ones. With no uploads
		// this is an empty array, not null.
		JSONArray controlData = new JSONArray();
		for (int i=0 ; i< CONTROLS_COUNT ; ++i) {
			String imageUrl = mPhotoControls[i].getImageUrl();
			if (null != imageUrl) {
				controlData.put(imageUrl);
			}
		}
		return controlData;
	}

	private class SinglePhoto {
		
		/**
		 * The slot's view states. setState updates button visibility and click listeners to match
		 * the new state.
		 */
		private static final int STATE_NO_IMAGE_DISABLED = 0;
		private static final int STATE_NO_IMAGE_ENABLED = 1;
		private static final int STATE_UPLOADING = 2;
		private static final int STATE_UPLOAD_FAIL = 3;
		private static final int STATE_UPLOAD_SUCCESS = 4;
		
		private int mState = STATE_NO_IMAGE_DISABLED;
		ImageView mPhotoImage;
		View mControlRoot;
		View mPhotoRetry;
		View mPhotoUploading;
		View mPhotoDelete;
		private int mIndex;
		private File mUploadedFile;
		private String mImageUrl = null;
		private Uri mUploadedFileUri;

		private SinglePhoto(AQuery singlePhotoAq, int index) {
			mControlRoot = singlePhotoAq.getView();
			mPhotoRetry = singlePhotoAq.find(R.id.report_control_photo_retry).getView();
			mPhotoUploading = singlePhotoAq.find(R.id.report_control_photo_img_uploading).getView();
			mPhotoDelete = singlePhotoAq.find(R.id.report_control_photo_img_delete).getView();
			mPhotoImage = singlePhotoAq.find(R.id.report_control_photo_img).getImageView();
			mIndex = index;
		}
		
		private void setState(int newState) {
			switch(newState) {
			case STATE_NO_IMAGE_DISABLED:
				mPhotoRetry.setVisibility(View.INVISIBLE);
				mPhotoImage.setEnabled(false);
				mPhotoUploading.setVisibility(View.INVISIBLE);
				mPhotoDelete.setVisibility(View.INVISIBLE);
				break;				
			case STATE_NO_IMAGE_ENABLED:
				mPhotoRetry.setVisibility(View.INVISIBLE);
				mPhotoImage.setEnabled(true);		
				mPhotoImage.setOnClickListener(new SelectImageListener());
				// Resets the camera placeholder icon and the color tags that LayoutApplier reads
				// to style the button.
				mPhotoImage.setImageResource(R.drawable.report_page_photo_camera);
				mPhotoImage.setTag("clr_contTypeB_actBtn_icn clr_contTypeB_actBtn_bg clr_contTypeB_actBtn_brdr");
				LayoutApplier.getInstance().applyColors(mPhotoImage);
				mPhotoUploading.setVisibility(View.INVISIBLE);
				mPhotoDelete.setVisibility(View.INVISIBLE);	
				break;
			case STATE_UPLOADING:
				mPhotoRetry.setVisibility(View.INVISIBLE);
				mPhotoImage.setOnClickListener(null);
				mPhotoImage.setBackgroundColor(Color.TRANSPARENT);
				mPhotoUploading.setVisibility(View.VISIBLE);
				mPhotoDelete.setVisibility(View.VISIBLE);
				// While uploading, the delete button cancels the upload instead of removing a
				// finished photo.
				mPhotoDelete.setOnClickListener(new CancelButtonListener());
				break;
			case STATE_UPLOAD_FAIL:
				mPhotoRetry.setVisibility(View.VISIBLE);
				mPhotoRetry.setOnClickListener(new RetryListener());
				mPhotoImage.setOnClickListener(null);
				mPhotoUploading.setVisibility(View.INVISIBLE);
				mPhotoDelete.setVisibility(View.VISIBLE);
				mPhotoDelete.setOnClickListener(new CancelButtonListener());
				break;
			case STATE_UPLOAD_SUCCESS:
				mPhotoRetry.setVisibility(View.INVISIBLE);
				mPhotoImage.setOnClickListener(null);
				mPhotoDelete.setVisibility(View.VISIBLE);
				mPhotoDelete.setOnClickListener(new RemoveButtonListener());
				mPhotoUploading.setVisibility(View.INVISIBLE);
				// The sampled temp-file URI is dropped once the upload succeeds.
				mUploadedFileUri = null;
				break;
			}
			mState = newState;
		}		
		
		public void setImageUrl(String imageUrl) {
			mImageUrl = imageUrl;
			setState(STATE_UPLOAD_SUCCESS);
		}

		
		private boolean isUploading() {
			return (STATE_UPLOADING == mState);
		}

		public String getImageUrl() {
			return mImageUrl;
		}

		public void setCapturedImageUri(Uri capturedImageUri) {
			mUploadedFileUri = capturedImageUri;
			setState(STATE_UPLOADING);
			
			GetSelectedFile imgFileGetter = new GetSelectedFile();
			// Thumbnail decoding runs off the UI thread. Its onPostExecute then starts the upload.
			imgFileGetter.execute(new Uri[] {capturedImageUri});
		}

		public void uploadFailed() {
			setState(STATE_UPLOAD_FAIL);
		}


		private void uploadFile() {	
			// Resets the shared cancel flag so a retry or a new upload is not suppressed by an
			// earlier cancel.
			mCancelUpload = false;
			SampleImageAsyncTask sampleImageAsyncTask = new SampleImageAsyncTask();
			sampleImageAsyncTask.execute();
			setState(STATE_UPLOADING);
		}

		private void sampleImage() {
			ContentResolver cr = mReportsFragment.getActivity().getContentResolver();
			// Downsamples from mUploadedFileUri, then repoints that field at the new PNG temp
			// file. This works because uploadFile goes through here on both the first attempt and
			// a retry.
			final Bitmap capturedImageBitmap = Utils.Images.sampleBitmapFromUri(mUploadedFileUri, cr, MAX_IMAGE_SIZE);
			
			OutputStream fOut;
			try {
				mUploadedFile = new File(Utils.FileManager.createTempImgFile(mReportsFragment.getActivity()));
				mUploadedFileUri = Uri.fromFile(mUploadedFile);
				fOut = cr.openOutputStream(mUploadedFileUri);
				// PNG is lossless, so the quality value of 100 has no effect on the output.
				capturedImageBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				fOut.close();
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
		}
		
		private class SampleImageAsyncTask extends AsyncTask<Void, Void, Void> {
			@Override
			protected Void doInBackground(Void... arg0) {
				sampleImage();
				//uploadFile
				try {
					final HashMap<String, Object> postParams = new HashMap<String, Object>();
					// dateTaken is the upload time in epoch milliseconds, not the capture time.
					postParams.put("dateTaken", (new Date()).getTime());
					postParams.put("file", mUploadedFile);
					Injector.getInstance().inject(IServices.class).executeService("IMAGE_UPLOADER_POST", null, new CallBack<JSONObject>() {
						public void success(final JSONObject result) {
							if (!mCancelUpload) {
								mReportsFragment.getActivity().runOnUiThread(new Runnable() {
									public void run() {
										// Takes the first size present in the response's "data"
										// object, in the order Original, Large, Medium, Small. If
										// none is present, url stays null.
										JSONObject drillDown = result.optJSONObject("data");
										String url = null;
										if(drillDown != null) {
											url = drillDown.optString("Original", null);
											if(url == null) {
												url = drillDown.optString("Large", null);
											}
											if(url == null) {
												url = drillDown.optString("Medium", null);
											}
											if(url == null) {
												url = drillDown.optString("Small", null);
											}
										}
										mPhotoControls[mSelectedImage].setImageUrl(url);

										//enable next button
										if(mSelectedImage < CONTROLS_COUNT - 1) {
											mPhotoControls[mSelectedImage+ 1].setState(STATE_NO_IMAGE_ENABLED); 
										}
									}
								});
							}
						}
						
						public void fail(String description) {
							if (!mCancelUpload) {
								mReportsFragment.getActivity().runOnUiThread(new Runnable() {
									public void run() {
										mPhotoControls[mSelectedImage].uploadFailed();
									}
								});
							}
						}
					}, postParams, IServices.ExecType.FORCE_NETWORK, null);
				} catch (Exception e) {
				}
				return null;
			}
			
		}
		

		
		private class GetSelectedFile extends AsyncTask<Uri, Integer, Bitmap> {

			@Override
			protected Bitmap doInBackground(Uri... params) {
				ContentResolver cr = mReportsFragment.getActivity().getContentResolver(); 
				// The thumbnail is sized to the image view's measured height, so it matches the
				// on-screen slot.
				return Utils.Images.sampleBitmapFromUri(params[0], cr, mPhotoImage.getMeasuredHeight());
			}
			
			@Override
			protected void onPostExecute(Bitmap result) {
				mPhotoImage.setImageBitmap(result);
				mPhotoImage.clearColorFilter();
				mPhotoImage.setTag("clr_contTypeB_actBtn_bg clr_contTypeB_actBtn_brdr");
				LayoutApplier.getInstance().applyColors(mPhotoImage);
				uploadFile();
			}
		}
		
		private class SelectImageListener implements View.OnClickListener {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// Clears any error frame that isValid drew on the container.
				mViewAq.getView().setPadding(0, 0, 0, 0);
				mViewAq.background(0);
				mSelectedImage = mIndex;
				
				// The camera writes its photo to a uniquely named file under this external-storage
				// folder, and onActivityResult reads it back through mOutputFileUri.
				File root = new File(Environment.getExternalStorageDirectory() + File.separator + "MyDir" + File.separator);
				root.mkdirs();
			    final String fname = Utils.FileManager.getUniqueImageFilename("reports_");
			    final File sdImageMainDirectory = new File(root, fname);
			    mOutputFileUri = Uri.fromFile(sdImageMainDirectory);

				// Collect all camera intents
				List<Intent> cameraIntents = new ArrayList<Intent>();
				final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				// Each camera app gets its own explicit intent carrying EXTRA_OUTPUT. These are
				// added to the chooser alongside the gallery option.
				final List<ResolveInfo> listCam = v.getContext().getPackageManager().queryIntentActivities(captureIntent, 0);
				for (ResolveInfo res : listCam) {
					final String packageName = res.activityInfo.packageName;
					final Intent intent = new Intent(captureIntent);
					intent.setComponent(new ComponentName(
							res.activityInfo.packageName, res.activityInfo.name));
					intent.setPackage(packageName);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutputFileUri);
					cameraIntents.add(intent);
				}

				// Choose image from gallery
				final Intent galleryIntent = new Intent();
				galleryIntent.setType("image/*");
				galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

				// Chooser of filesystem options.
				final Intent chooserIntent = Intent.createChooser(galleryIntent , "Select Source");

				// Add the camera options.
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[] {}));
								
				mGetPhotoRequestId = GET_PHOTO_REQUEST_ID;
				mReportsFragment.startActivityForResult(chooserIntent, mGetPhotoRequestId);
			}
		}

		private class CancelButtonListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				if (STATE_UPLOADING == mState) {
					// Raising the flag makes the running upload's callbacks do nothing. The slot
					// goes straight back to the empty, clickable state.
					mCancelUpload = true;
				} 
				setState(STATE_NO_IMAGE_ENABLED);
			}
		}
		
		private class RetryListener implements View.OnClickListener {
			public void onClick(View v) {
				// Re-points the shared selection at this slot so the retried upload's callbacks
				// update it.
				mSelectedImage = mIndex;
				uploadFile();
			}
		}
		
		private class RemoveButtonListener implements View.OnClickListener {
			public void onClick(View v) {
				controlRemovePressed(mControlRoot, mIndex);
				mImageUrl = null;
			}
		}
	}

	private void controlRemovePressed(View view, int index) {
		((ViewGroup)mViewAq.getView()).removeView(view);
		
		// shift all controls
		for (int i=index ; i < (CONTROLS_COUNT -1) ; ++i) {
			mPhotoControls[i] = mPhotoControls[i+1];
			mPhotoControls[i].mIndex = i;
		}
		// Keeps mSelectedImage pointing at the same slot object after the shift.
		mSelectedImage--;
		//add new control
		addSinglePhoto(mReportsFragment.getActivity().getLayoutInflater(), ((ViewGroup)mViewAq.getView()), CONTROLS_COUNT - 1, true);
		
		//enable the next control
		if (null != mPhotoControls[CONTROLS_COUNT -2].mImageUrl) {
			mPhotoControls[CONTROLS_COUNT - 1].setState(SinglePhoto.STATE_NO_IMAGE_ENABLED);
		}
	}
	
	@Override
	public boolean isValid() {
		// Checking only slot 0 is enough because filled slots always sit at the front: removal
		// shifts later slots down.
		if (mControlData.isMandatory() && (null == mPhotoControls[0].getImageUrl())) {
			//not valid. show error frame
			final int px = Utils.UI.convertDpToPx(2.0f);
			mViewAq.getView().setPadding(px, px, px, px);
			mViewAq.background(R.drawable.field_error_bg_thick);
			return false;
		} 
		// A submission is also blocked while any slot is still uploading, even when the control is
		// optional.
		for (SinglePhoto photo:mPhotoControls) {
			if (photo.isUploading()) {
				//uploading... can't send yet
				return false;
			}
		}
		return true;
	}

	@Override
	public void clear() {
		mGetPhotoRequestId = -1;
		mSelectedImage = NO_PHOTO;
		ViewGroup container = (ViewGroup)mViewAq.getView();
		// Rebuilds all four slots from scratch, so URLs and states are discarded and only slot 0
		// is enabled again.
		container.removeAllViews();
		createSubControls(mReportsFragment.getActivity().getLayoutInflater());
		LayoutApplier.getInstance().applyColors(container);
	}

}
