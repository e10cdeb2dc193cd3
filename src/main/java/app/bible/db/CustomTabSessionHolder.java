package app.bible.db;

import java.lang.ref.WeakReference;

public enum CustomTabSessionHolder {
    INSTANCE;

    private static WeakReference<androidx.browser.customtabs.i_2> sessionRef;

    public void setSession(androidx.browser.customtabs.i_2 session) {
        sessionRef = new WeakReference<>(session);
    }
}
