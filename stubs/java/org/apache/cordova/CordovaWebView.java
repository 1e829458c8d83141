// Stand-in for cordova-android 3.x (org.apache.cordova), which no registry serves:
// a WebView that exposes the app's plugins to its page. The page's cordova.js calls
// _cordovaNative.exec(service, action, callbackId, argsJson); results come back through
// cordova.callbackFromNative(callbackId, ok, status, [message], keepCallback).
package org.apache.cordova;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CordovaWebView extends WebView {

    private static final String TAG = "CordovaWebView";
    /** The name of the JavaScript interface object cordova.js calls. */
    private static final String JS_INTERFACE_NAME = "_cordovaNative";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, PluginEntry> pluginEntries = new HashMap<String, PluginEntry>();
    private final Map<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();
    private CordovaInterface cordova;
    private boolean backButtonBound;
    private volatile boolean destroyed;

    public CordovaWebView(Context context) {
        super(context);
    }

    public CordovaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the clients, enables JavaScript and adds the plugin bridge. Plugins are created from their
     * entries on their first call.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void init(CordovaInterface cordova, CordovaWebViewClient webViewClient, CordovaChromeClient webChromeClient,
            List<PluginEntry> pluginEntries, Whitelist internalWhitelist, Whitelist externalWhitelist,
            CordovaPreferences preferences) {
        this.cordova = cordova;
        synchronized (plugins) {
            this.pluginEntries.clear();
            this.plugins.clear();
            for (PluginEntry entry : pluginEntries) {
                this.pluginEntries.put(entry.getService(), entry);
            }
        }
        setWebViewClient(webViewClient);
        setWebChromeClient(webChromeClient);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new NativeBridge(), JS_INTERFACE_NAME);
    }

    /** Whether the back key goes to the page (as a "backbutton" document event) instead of the activity. */
    public void bindButton(boolean override) {
        backButtonBound = override;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && backButtonBound) {
            sendJavascript("(function(){var e=document.createEvent('Events');"
                    + "e.initEvent('backbutton',false,false);document.dispatchEvent(e);})();");
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /** Passes the pause on to the plugins created so far. */
    public void handlePause(boolean keepRunning) {
        for (CordovaPlugin plugin : createdPlugins()) {
            plugin.onPause(keepRunning);
        }
    }

    /** Passes the resume on to the plugins created so far; activityResultKeepRunning is not needed here. */
    public void handleResume(boolean keepRunning, boolean activityResultKeepRunning) {
        for (CordovaPlugin plugin : createdPlugins()) {
            plugin.onResume(keepRunning);
        }
    }

    /** Stops loading and destroys the view; results that arrive later are dropped. */
    public void handleDestroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        stopLoading();
        destroy();
    }

    /** Hands a result to cordova.callbackFromNative on the page (from any thread). */
    void sendPluginResult(PluginResult result, String callbackId) {
        boolean ok = result.getStatus() != PluginResult.Status.ERROR;
        sendJavascript("cordova.callbackFromNative(" + JSONObject.quote(callbackId) + "," + ok + ","
                + result.getStatus().ordinal() + ",[" + result.getMessage() + "]," + result.getKeepCallback() + ");");
    }

    private void sendJavascript(final String script) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (Build.VERSION.SDK_INT >= 19) {
                    evaluateJavascript(script, null);
                } else {
                    CordovaWebView.super.loadUrl("javascript:" + script);
                }
            }
        });
    }

    private List<CordovaPlugin> createdPlugins() {
        synchronized (plugins) {
            return new ArrayList<CordovaPlugin>(plugins.values());
        }
    }

    /** The plugin for the service, created and initialized on first use; null if no entry names it. */
    private CordovaPlugin getPlugin(String service) throws ReflectiveOperationException {
        synchronized (plugins) {
            CordovaPlugin plugin = plugins.get(service);
            if (plugin == null) {
                PluginEntry entry = pluginEntries.get(service);
                if (entry == null) {
                    return null;
                }
                Class<? extends CordovaPlugin> pluginClass =
                        Class.forName(entry.getPluginClass()).asSubclass(CordovaPlugin.class);
                plugin = pluginClass.getDeclaredConstructor().newInstance();
                plugin.initialize(cordova, this);
                plugins.put(service, plugin);
            }
            return plugin;
        }
    }

    /** The object the page sees as _cordovaNative. Its calls come on the JavaBridge thread. */
    private final class NativeBridge {

        /** Runs the plugin action; returns null, or an error text when the call could not be made. */
        @JavascriptInterface
        public String exec(String service, String action, String callbackId, String argsJson) {
            if (destroyed) {
                return "The web view is destroyed";
            }
            CordovaPlugin plugin;
            try {
                plugin = getPlugin(service);
            } catch (ReflectiveOperationException | ClassCastException e) {
                Log.e(TAG, "Could not create the plugin for " + service, e);
                return "Could not create the plugin for " + service + ": " + e;
            }
            if (plugin == null) {
                return "No plugin for service " + service;
            }
            try {
                JSONArray args = new JSONArray(argsJson == null ? "[]" : argsJson);
                CallbackContext callbackContext = new CallbackContext(callbackId, CordovaWebView.this);
                if (!plugin.execute(action, args, callbackContext)) {
                    return "Invalid action " + service + "." + action;
                }
                return null;
            } catch (JSONException e) {
                return "JSON error in " + service + "." + action + ": " + e.getMessage();
            } catch (RuntimeException e) {
                Log.e(TAG, "Error in " + service + "." + action, e);
                return "Error in " + service + "." + action + ": " + e;
            }
        }
    }
}
