package com.zalnovio.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Calls the web view's plugins as the web app's cordova.js (cordova-android 3.7.2) does: the bridge secret from its
 * prompt at load, _cordovaNative.exec on the bridge's thread, and what comes back to the page, from exec and from
 * _cordovaNative.retrieveJsMessages, handed to cordova.callbackFromNative.
 */
final class WebBridge {

	/**
	 * These fields are static and kept across calls. A new web view gets a new secret, and its
	 * last result starts again from null.
	 */
	private static int sNextId = 1;
	private static WebView sPage;
	private static int sSecret;
	private static String sLastResult;

	private WebBridge() {
	}

	static WebView webView(ConduitFragAct activity) {
		// the fragment's view is the support library's frame around the web view
		return (WebView) ((ViewGroup) activity.getWebViewFrag().getView()).getChildAt(0);
	}

	/**
	 * @return null when the call was made, else the failure sent back to the call at once
	 */
	static String exec(ConduitFragAct activity, String service, String action, Object... args) {
		JSONArray jsonArgs = new JSONArray();
		for (Object arg : args) {
			jsonArgs.put(arg);
		}
		// The callback id is the service name plus a counter that only grows, e.g. "AppManager3",
		// so ids are never reused.
		String callbackId = service + sNextId++;
		String result = process(call(activity, "exec", new Class<?>[] {int.class, String.class, String.class, String.class, String.class},
				service, action, callbackId, jsonArgs.toString()));
		// Plugin work posted to the main looper runs before the result is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The call counts as failed only if a result for this call's own id has "false" right
		// after the id.
		return result != null && result.contains(JSONObject.quote(callbackId) + ",false,") ? result : null;
	}

	/** The last result sent to the page: cordova.callbackFromNative(id, ok, status, [message], keepCallback) */
	static String lastResult(ConduitFragAct activity) {
		shadowOf(Looper.getMainLooper()).idle();
		process(call(activity, "retrieveJsMessages", new Class<?>[] {int.class, boolean.class}, false));
		return sLastResult;
	}

	/** Calls _cordovaNative on the bridge's thread with the secret the page got at load (cordova.js's prompt 'gap_init:'). */
	private static String call(ConduitFragAct activity, final String name, final Class<?>[] types, Object... args) {
		WebView view = webView(activity);
		// A different web view has not been through the 'gap_init:' prompt yet, so its secret is
		// fetched first.
		if (view != sPage) {
			JsPromptResult prompt = new JsPromptResult(new JsResult.ResultReceiver() {
				@Override
				public void onJsResultComplete(JsResult result) {
				}
			});
			// the page's bridge mode: online events tell it to retrieve its messages
			shadowOf(view).getWebChromeClient().onJsPrompt(view, view.getUrl(), "", "gap_init:2", prompt);
			// The prompt's answer must be a number. Anything else throws here.
			sSecret = Integer.parseInt(prompt.getStringResult());
			sPage = view;
			sLastResult = null;
		}
		final Object bridge = shadowOf(view).getJavascriptInterface("_cordovaNative");
		final Object[] secretAndArgs = new Object[args.length + 1];
		secretAndArgs[0] = sSecret;
		System.arraycopy(args, 0, secretAndArgs, 1, args.length);
		final Object[] result = new Object[1];
		// The interface method runs on a thread of its own, joined at once. Any exception is
		// carried back in result[0] and rethrown as IllegalStateException.
		Thread bridgeThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Method method = bridge.getClass().getMethod(name, types);
					method.setAccessible(true);
					result[0] = method.invoke(bridge, secretAndArgs);
				} catch (Exception e) {
					result[0] = e;
				}
			}
		});
		bridgeThread.start();
		try {
			bridgeThread.join();
		} catch (InterruptedException e) {
			result[0] = e;
		}
		if (result[0] instanceof Exception) {
			throw new IllegalStateException((Exception) result[0]);
		}
		return (String) result[0];
	}

	/** cordova.js's processMessages: each "length message" is a plugin result ('S' or 'F', keep, status, id, payload). */
	private static String process(String messages) {
		String last = null;
		// Each message is "<length> <message>". For example, "19 S01 AppManager3 sOK" becomes
		// cordova.callbackFromNative("AppManager3",true,1,["OK"],false);. Messages that start with
		// other than 'S' or 'F' are skipped.
		while (messages != null && messages.indexOf(' ') > 0) {
			int space = messages.indexOf(' ');
			// The length counts Java chars, so the message ends exactly `length` chars after the
			// space.
			int end = space + 1 + Integer.parseInt(messages.substring(0, space));
			String message = messages.substring(space + 1, end);
			messages = messages.substring(end);
			if (message.charAt(0) == 'S' || message.charAt(0) == 'F') {
				int statusEnd = message.indexOf(' ', 2);
				int idEnd = message.indexOf(' ', statusEnd + 1);
				last = "cordova.callbackFromNative(" + JSONObject.quote(message.substring(statusEnd + 1, idEnd)) + ","
						+ (message.charAt(0) == 'S') + "," + message.substring(2, statusEnd) + ",[" + payload(message.substring(idEnd + 1))
						+ "]," + (message.charAt(1) == '1') + ");";
				sLastResult = last;
			}
		}
		return last;
	}

	/** cordova.js's buildPayload, as JSON: a string, null, a number, a boolean, or JSON as it is */
	private static String payload(String message) {
		switch (message.charAt(0)) {
		case 's':
			return JSONObject.quote(message.substring(1));
		case 'N':
			return "null";
		case 'n':
			return message.substring(1);
		case 't':
			return "true";
		case 'f':
			return "false";
		default:
			return message;
		}
	}
}
