/*
 * Bridges JavaScript calls to the hosting activity's native input box. showInputBox hands three
 * text options and this plugin, as listener, to the activity, and hideInputBox asks the activity
 * to remove the box. The callback context of the latest show call is stored, and every send-button
 * press reports the entered text through it as an OK result that stays open, so one show call can
 * receive many messages.
 */
package com.zalnovio.app.cplugins;

import com.zalnovio.app.ConduitFragAct;
import com.zalnovio.app.pages.inbox.InputBoxFrag;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Inbox extends CordovaPlugin implements InputBoxFrag.InputBoxListener {

	private static final String ACTION_HIDE_INPUT_BOX        = "hideInputBox";
	private static final String ACTION_SHOW_INPUT_BOX        = "showInputBox";

	/**
	 * Holds the callback of the most recent showInputBox call; a later show call replaces it, so
	 * earlier callers stop receiving text.
	 */
	private CallbackContext mShowInputBoxCbCtx;

	/**
	 * Executes the request.
	 *
	 * @param action the action to execute.
	 * @param args the exec() arguments.
	 * @param callbackContext the callback context used when calling back into JavaScript.
	 * @return whether the action was valid.
	 */
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		boolean handled = false;

		if (ACTION_SHOW_INPUT_BOX.equals(action))
		{
			handled = true;
			showInputBox(args.getJSONObject(0), callbackContext);
		} else if (ACTION_HIDE_INPUT_BOX.equals(action))
		{
			handled = true;
			hideInputBox(callbackContext);
		}

		return handled;
	}

	void hideInputBox(CallbackContext callbackContext)
	{
		((ConduitFragAct) cordova.getActivity()).hideInputBox();
		callbackContext.success();
	}

	private void showInputBox(JSONObject args,  CallbackContext callbackContext) throws JSONException
	{
		this.mShowInputBoxCbCtx = callbackContext;
		((ConduitFragAct) cordova.getActivity()).showInputBox(args.getString("placeHolderTxt"), args.getString("initialTxt"), args.getString("sendBtnTxt"), this);
	}

	@Override
	public void sendButtonClicked(String text)
	{
		PluginResult result = new PluginResult(PluginResult.Status.OK, text);
		// Keeping the callback lets the same JavaScript success handler fire again on each later
		// send press.
		result.setKeepCallback(true);
		this.mShowInputBoxCbCtx.sendPluginResult(result);
	}

}
