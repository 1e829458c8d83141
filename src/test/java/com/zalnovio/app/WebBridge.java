package com.zalnovio.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.lang.reflect.Method;

import org.json.JSONArray;

/**
 * Calls the web view's plugins as the web app's JavaScript does (cordova.js: _cordovaNative.exec on the bridge's
 * thread) and reads what the plugins send back to the page.
 */
final class WebBridge {

	private static int sNextId = 1;

	private WebBridge() {
	}

	static WebView webView(ConduitFragAct activity) {
		// the fragment's view is the support library's frame around the web view
		return (WebView) ((ViewGroup) activity.getWebViewFrag().getView()).getChildAt(0);
	}

	/**
	 * @return null when the call was made, else the error cordova.js would hand to the call's fail callback
	 */
	static String exec(ConduitFragAct activity, final String service, final String action, Object... args) throws Exception {
		final Object bridge = shadowOf(webView(activity)).getJavascriptInterface("_cordovaNative");
		final Method exec = bridge.getClass().getMethod("exec", String.class, String.class, String.class, String.class);
		exec.setAccessible(true);
		final JSONArray jsonArgs = new JSONArray();
		for (Object arg : args) {
			jsonArgs.put(arg);
		}
		final Object[] error = new Object[1];
		Thread bridgeThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					error[0] = exec.invoke(bridge, service, action, service + sNextId++, jsonArgs.toString());
				} catch (Exception e) {
					error[0] = e.toString();
				}
			}
		});
		bridgeThread.start();
		bridgeThread.join();
		shadowOf(Looper.getMainLooper()).idle();
		return (String) error[0];
	}

	/** The last result sent to the page: cordova.callbackFromNative(id, ok, status, [message], keepCallback) */
	static String lastResult(ConduitFragAct activity) {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(webView(activity)).getLastEvaluatedJavascript();
	}
}
