// Stand-in for cordova-android 3.x (org.apache.cordova), which no registry serves:
// what plugins get from their host (the activity or fragment embedding the web view).
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.ExecutorService;

public interface CordovaInterface {

    Activity getActivity();

    ExecutorService getThreadPool();

    Object onMessage(String id, Object data);

    void setActivityResultCallback(CordovaPlugin plugin);

    void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);
}
