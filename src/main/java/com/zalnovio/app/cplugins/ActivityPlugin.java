/*
 * Shows and hides a single indeterminate, cancelable progress spinner for the web layer through
 * the "activityStart" and "activityStop" actions. While execute dispatches an action it holds a
 * one-permit semaphore. The UI-thread runnable that builds the dialog takes the same permit, so
 * building the dialog and running a dispatch do not overlap. The current dialog is kept in
 * spinnerDialog, which the start path, the stop path and the cancel listener all read and clear.
 */
package com.zalnovio.app.cplugins;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import java.util.concurrent.Semaphore;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ActivityPlugin extends CordovaPlugin {
	public ProgressDialog spinnerDialog = null;
	private static final String ACTIVITY_START = "activityStart";
	private static final String ACTIVITY_STOP = "activityStop";
	private static final int MESSAGE = 0;
	/**
	 * One permit, so only one holder at a time, either execute or the dialog-building runnable.
	 */
	private Semaphore mSemaphore = new Semaphore(1);
	
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		try {
			mSemaphore.acquire();
			if (action.equals(ACTIVITY_START)) {
				this.activityStart(args.getString(MESSAGE));
			} else if (action.equals(ACTIVITY_STOP)) {
				this.activityStop();
			} else {
				// An unknown action gives the permit back before returning false, which tells
				// Cordova the action is not handled here.
				mSemaphore.release();
				return false;
			}
		} catch (InterruptedException e) {
			// do nothing
		} catch (JSONException e) {
			// A missing message argument throws from getString; the permit is released before the
			// exception is rethrown.
			mSemaphore.release();
			throw e;
		}
		mSemaphore.release();
		callbackContext.success();
		return true;
	}
	
	public synchronized void activityStart(String message) {
		
		// A dialog that is already showing is dismissed first, so two start calls in a row leave
		// only one spinner.
		if (this.spinnerDialog != null) {
			this.spinnerDialog.dismiss();
			this.spinnerDialog = null;
		}
		final String _message = message;
		final CordovaInterface cordova = this.cordova;
		Runnable runnable = new Runnable() {
			public void run() {

				try {
					mSemaphore.acquire();
					// Skipped while the activity is finishing, since a dialog cannot be attached
					// to a closing window.
					if (!cordova.getActivity().isFinishing()) {
						spinnerDialog = ProgressDialog.show(	cordova.getActivity(),
																null,
																_message,
																true,
																true,
																new DialogInterface.OnCancelListener() {
																	public void onCancel(	DialogInterface dialog) {
																		// Clearing the field when the user cancels keeps a
																		// later stop call from dismissing a dialog that is
																		// already gone.
																		spinnerDialog = null;
																	}
																}	);
					}
					mSemaphore.release();
				} catch (InterruptedException e) {
					// do nothing
				}
			}
		};
		this.cordova.getActivity().runOnUiThread(runnable);
	}

	public synchronized void activityStop() {
		this.cordova.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (spinnerDialog != null) {
					spinnerDialog.dismiss();
					spinnerDialog = null;
				}
			}
		});
	}
}
