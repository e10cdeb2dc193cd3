/*
 * Keeps the latest Custom Tabs session through a weak reference, so holding it does not keep the
 * session alive.
 */
package app.bible.db;

import java.lang.ref.WeakReference;

public enum CustomTabSessionHolder {
    INSTANCE;

    private static WeakReference<androidx.browser.customtabs.CustomTabsSession> sessionRef;

    public void setSession(androidx.browser.customtabs.CustomTabsSession session) {
        sessionRef = new WeakReference<>(session);
    }
}
