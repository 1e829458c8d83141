// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android), which no registry serves:
// records an uncaught exception as a fatal exception hit, then hands the crash to the original handler.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

    private final Tracker tracker;
    private final GAServiceManager serviceManager;
    private final Thread.UncaughtExceptionHandler originalHandler;

    public ExceptionReporter(Tracker tracker, GAServiceManager serviceManager,
            Thread.UncaughtExceptionHandler originalHandler, Context context) {
        this.tracker = tracker;
        this.serviceManager = serviceManager;
        this.originalHandler = originalHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("&t", "exception");
            hit.put("&exd", throwable.getClass().getSimpleName() + " {" + thread.getName() + "}");
            hit.put("&exf", "1");
            tracker.send(hit);
            serviceManager.dispatchLocalHits();
        } finally {
            if (originalHandler != null) {
                originalHandler.uncaughtException(thread, throwable);
            }
        }
    }
}
