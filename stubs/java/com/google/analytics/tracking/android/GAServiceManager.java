// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android), which no registry serves:
// holds the local queue of hits. Nothing can reach Google's servers, so a dispatch empties the queue
// and logs how many hits it dropped.
package com.google.analytics.tracking.android;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GAServiceManager {

    private static final String TAG = "GAServiceManager";
    private static GAServiceManager instance;

    private final List<Map<String, String>> localHits = new ArrayList<Map<String, String>>();
    private final Runnable periodicDispatch = new Runnable() {
        @Override
        public void run() {
            dispatchLocalHits();
            schedule();
        }
    };
    private Handler handler;
    private int dispatchPeriodSeconds;

    private GAServiceManager() {
    }

    public static synchronized GAServiceManager getInstance() {
        if (instance == null) {
            instance = new GAServiceManager();
        }
        return instance;
    }

    /** Dispatches the local queue every given number of seconds; 0 or less stops the periodic dispatch. */
    public synchronized void setLocalDispatchPeriod(int seconds) {
        dispatchPeriodSeconds = seconds;
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.removeCallbacks(periodicDispatch);
        schedule();
    }

    /** Empties the local queue: the hits have nowhere to go. */
    public void dispatchLocalHits() {
        int count;
        synchronized (localHits) {
            count = localHits.size();
            localHits.clear();
        }
        Log.d(TAG, "dispatchLocalHits: " + count + " hit(s) dropped (stand-in, nothing is sent)");
    }

    void queueHit(Map<String, String> hit) {
        synchronized (localHits) {
            localHits.add(hit);
        }
    }

    private synchronized void schedule() {
        if (handler != null && dispatchPeriodSeconds > 0) {
            handler.postDelayed(periodicDispatch, dispatchPeriodSeconds * 1000L);
        }
    }
}
