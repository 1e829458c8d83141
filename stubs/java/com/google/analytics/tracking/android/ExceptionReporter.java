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
    private final String packageName;

    public ExceptionReporter(Tracker tracker, GAServiceManager serviceManager,
            Thread.UncaughtExceptionHandler originalHandler, Context context) {
        this.tracker = tracker;
        this.serviceManager = serviceManager;
        this.originalHandler = originalHandler;
        this.packageName = context == null ? null : context.getPackageName();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("&t", "exception");
            hit.put("&exd", describe(thread, throwable));
            hit.put("&exf", "1");
            tracker.send(hit);
            serviceManager.dispatchLocalHits();
        } finally {
            if (originalHandler != null) {
                originalHandler.uncaughtException(thread, throwable);
            }
        }
    }

    /** "ExceptionClass (@Class:method:line) {thread}", preferring the first frame in the app's own package. */
    private String describe(Thread thread, Throwable throwable) {
        Throwable cause = throwable;
        while (cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        StringBuilder text = new StringBuilder(cause.getClass().getSimpleName());
        StackTraceElement frame = pickFrame(cause.getStackTrace());
        if (frame != null) {
            text.append(" (@").append(frame.getClassName()).append(':').append(frame.getMethodName())
                    .append(':').append(frame.getLineNumber()).append(')');
        }
        if (thread != null) {
            text.append(" {").append(thread.getName()).append('}');
        }
        return text.toString();
    }

    private StackTraceElement pickFrame(StackTraceElement[] frames) {
        if (frames == null || frames.length == 0) {
            return null;
        }
        if (packageName != null) {
            for (StackTraceElement frame : frames) {
                if (frame.getClassName().startsWith(packageName)) {
                    return frame;
                }
            }
        }
        return frames[0];
    }
}
