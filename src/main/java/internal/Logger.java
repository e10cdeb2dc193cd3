/*
 * Thin wrapper over android.util.Log that fixes the tag.
 */
package internal;

import android.util.Log;

import java.util.Locale;

/**
 * Writes to the Android log under one tag.
 */
public final class Logger {
    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public void info(String message) {
        Log.i(tag, message);
    }

    public void error(Throwable thrown, String format, Object... args) {
        // Formatting with Locale.US keeps numbers the same on any device locale.
        Log.e(tag, String.format(Locale.US, format, args), thrown);
    }
}
