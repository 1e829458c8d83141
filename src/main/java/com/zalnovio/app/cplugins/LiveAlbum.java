/*
 * Serves two JavaScript actions for a photo feature. takePicture launches a camera activity with a
 * list of overlay items and a temporary image URI, then returns the URI that activity sends back.
 * uploadImageDialog shows a full-screen dialog where the user filters an existing image, adds a
 * message, and then sends or cancels. Sending writes the chosen bitmap to a numbered file in a
 * cache directory and returns its path and the message. The takePicture callback is held in a
 * field from the launch until onActivityResult, which matches it by request code 2.
 */
package com.zalnovio.app.cplugins;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.pages.livealbum.LiveAlbumCameraActivity;
import com.zalnovio.app.pages.livealbum.LiveAlbumPicker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveAlbum extends CordovaPlugin {
	private static final String ACTION_TAKE_PICTURE       = "takePicture";
	private static final String UPLOAD_IMAGE_DIALOG       = "uploadImageDialog";
	/**
	 * Counter behind capture file names; it starts at 0, so the first file is Pic1.png, and each
	 * send raises it by one.
	 */
	private int mCapturedImageIndex = 0;
	/**
	 * Callback of the latest takePicture call; a second call before the camera returns overwrites
	 * it, so only the newer caller gets a result.
	 */
	private CallbackContext mTakePicCbContext;

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		boolean handled = false;
		if (action.equals(UPLOAD_IMAGE_DIALOG) )
		{
			uploadImageDialog(callbackContext, args.getJSONObject(0));
		
		} else if( ACTION_TAKE_PICTURE.equals(action) )
		{
			takePicture(callbackContext, args.getJSONObject(0));
		} else
		{
			// Unknown actions return false so Cordova reports them as invalid.
			return handled;
		}
		
		return true;
	}
	
	private void takePicture(CallbackContext callbackContext, JSONObject args) throws JSONException {
	    boolean isCamera = checkCameraHardware();
	    // Without a camera feature nothing is stored, nothing is launched and no callback result
	    // is sent.
	    if (isCamera) {
	        mTakePicCbContext = callbackContext;
	        JSONObject extraOptions = args.getJSONObject("extraOptions");
			// extraOptions.augmentedReality is required, and each entry needs thumbImageUrl, name,
			// imageUrl and an integer id, or a JSONException ends the call before the camera
			// starts.
			JSONArray augmentedRealityArr = extraOptions.getJSONArray("augmentedReality"); 
			int overlaysArrLen = augmentedRealityArr.length();
			
			// Parallel arrays: overlay i's id, name, image and thumbnail all sit at index i in the
			// intent extras.
			String[] thumbnails = new String[overlaysArrLen];
			String[] names      = new String[overlaysArrLen];
			String[] images     = new String[overlaysArrLen];
			int[] ids			= new int[overlaysArrLen];
			
			for (int i = 0 ; i < overlaysArrLen ; i++){
				JSONObject curOverlayObj = augmentedRealityArr.getJSONObject(i);
				thumbnails[i] = curOverlayObj.getString("thumbImageUrl");
				names[i]      = curOverlayObj.getString("name");
				images[i]     = curOverlayObj.getString("imageUrl");
				ids[i]        = curOverlayObj.getInt("id");
			}
			
			
			
			String imgUri = Utils.FileManager.createTempImgFile(cordova.getActivity());
			Intent intent = new Intent(cordova.getActivity(),LiveAlbumCameraActivity.class);
			
			intent.putExtra("IDS", ids);
			intent.putExtra("NAMES", names);
			intent.putExtra("IMAGES", images);
			intent.putExtra("THUMBNAILS", thumbnails);
			// onActivityResult reads the result back from the returned intent under this same
			// EXTRA_IMG_URI key.
			intent.putExtra(LiveAlbumCameraActivity.EXTRA_IMG_URI, imgUri);
	
			// Request code 2 must match the check in onActivityResult.
			cordova.startActivityForResult(this, intent, 2);
			
}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 2) {
			// resultCode is not checked; only a null intent counts as cancellation and is reported
			// with an empty error message.
			if (intent == null) { // the camera was cancelled
				mTakePicCbContext.error("");
				return;
			}
			String imageUri = intent.getStringExtra(LiveAlbumCameraActivity.EXTRA_IMG_URI);
			mTakePicCbContext.success(imageUri);
		} 
       
    }
	private boolean checkCameraHardware() {
	    return cordova.getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	private void uploadImageDialog(final CallbackContext callbackContext,
			final JSONObject options) throws JSONException {

		// extraOptions and imageURI are required and read on the calling thread, so a missing one
		// throws out of execute; the other options use opt methods and fall back to empty strings
		// or null.
		final JSONObject extraOptions = options.getJSONObject("extraOptions");
		final String inputPlaceholder = extraOptions.optString("inputPlaceholder");
		final String imageUriStr = options.getString("imageURI");
		final LiveAlbumPicker.ImageWaterMark waterMark = LiveAlbumPicker.parseWaterMark(extraOptions.optJSONObject("watermark"));
		
		cordova.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				final ArrayList<LiveAlbumPicker.FilterData> filters;
				
				JSONArray filtersJsonArray = extraOptions.optJSONArray("filters");
				if(filtersJsonArray != null){
					filters = new ArrayList<LiveAlbumPicker.FilterData>();
					for(int i = 0; i < filtersJsonArray.length(); i++){
						filters.add(LiveAlbumPicker.parseFilter(filtersJsonArray.optJSONObject(i)));	
					}
				} else {
					// When no filters array is given the picker receives null rather than an empty
					// list.
					filters = null;
				}
				
				final String okTitle = extraOptions.optString("okTitle");
				final String cancelTitle = extraOptions.optString("cancelTitle");
				
				LayoutInflater li = cordova.getActivity().getLayoutInflater();
				View view = li.inflate(R.layout.live_album_post_picture, null);
				final LiveAlbumPicker liveAlbumPicker = (LiveAlbumPicker) view.findViewById(R.id.live_album_picker);
				Bitmap bitmap = null;
				// If the image cannot be read, bitmap stays null and is passed to the picker as it
				// is.
				try {
					bitmap = MediaStore.Images.Media.getBitmap(cordova.getActivity().getContentResolver(), Uri.parse(imageUriStr));
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				}
				liveAlbumPicker.setLiveAlbumImage(bitmap, filters, waterMark);
				
				
				final EditText postMessage = (EditText)liveAlbumPicker.findViewById(R.id.live_album_message);
				postMessage.setHint(inputPlaceholder);
				
				// Created before the button listeners so both can dismiss it; the theme gives a
				// full-screen dialog without a title bar.
				final Dialog dialog =
				        new Dialog(liveAlbumPicker.getContext(), android.R.style.Theme_Black_NoTitleBar);
				
				
				Button sendImageButton = (Button)liveAlbumPicker.findViewById(R.id.live_album_send_image);
				sendImageButton.setText(okTitle);
				sendImageButton.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		            	try
		            	{
		            		Bitmap bitmap = liveAlbumPicker.getSelectedBitmap();
		            		File file = createCaptureFile();
							OutputStream os = new FileOutputStream(file);
							// quality is read only at send time; a missing quality or any write
							// failure lands in the catch, which reports an empty error and still
							// closes the dialog.
							bitmap.compress(Bitmap.CompressFormat.JPEG, options.getInt("quality"), os);
							os.close();
							// Recycling frees the bitmap's pixels right after they are written to
							// the file.
							bitmap.recycle();
							JSONObject obj = new JSONObject();
							obj.put("imageURI", file.getPath());
							obj.put("textMessage", postMessage.getText().toString());
							callbackContext.success(obj);
			        		dialog.dismiss();
						} catch (Exception e) {
							callbackContext.error("");
							dialog.dismiss();
						}
		            }
		        });
				
				Button cancelButton = (Button)liveAlbumPicker.findViewById(R.id.live_album_send_cancel);
				cancelButton.setText(cancelTitle);
				cancelButton.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		            	callbackContext.error("");
		            	// Cancelling reports an empty error and stops any filter still being
		            	// applied before the dialog closes.
		            	liveAlbumPicker.cancelCurrentFilterApplier();  
		            	dialog.dismiss();
		            }
		        });
				
				
				dialog.setContentView(view);
				dialog.show();
			}
		});
	}
	
    /**
     * Deletes the file of the current index, if any, then returns the next name without creating
     * it; with the index at 2 it deletes Pic2.png and returns Pic3.png.
     */
    private File createCaptureFile() {
        if (this.mCapturedImageIndex  > 0) {
            File f = new File(getTempDirectoryPath(), "Pic" + this.mCapturedImageIndex + ".png");
            if (f.exists()) {
                f.delete();
            }
        }
        this.mCapturedImageIndex++;
        return new File(getTempDirectoryPath(), "Pic" + this.mCapturedImageIndex + ".png");
    }
	
    /**
     * Uses the app's folder under external storage when that storage is mounted, otherwise the
     * internal cache directory, and creates the directory when it is absent.
     */
    protected String getTempDirectoryPath() {
        File cache = null;

        // SD Card Mounted
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cache = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" +
                    this.cordova.getActivity().getPackageName() + "/cache/");
        }
        // Use internal storage
        else {
            cache = this.cordova.getActivity().getCacheDir();
        }

        // Create the cache directory if it doesn't exist
        if (!cache.exists()) {
            cache.mkdirs();
        }

        return cache.getAbsolutePath();
    }
}
