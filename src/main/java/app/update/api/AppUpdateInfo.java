/*
 * Holds one update check's result for a package, built through create, plus a single mutable
 * launched flag. getIntent picks the PendingIntent for the requested update type: the primary
 * intent when present, otherwise the fallback intent, but only when the options allow asset pack
 * deletion and availableSinceMillis is not after updateDeadlineMillis. isUpdateAllowed and
 * isUpdateTypeAllowed reduce this to whether an intent exists. The manager uses markLaunched and
 * isLaunched so the same object does not start a flow twice.
 */
package app.update.api;

import android.app.PendingIntent;

public class AppUpdateInfo {
    /**
     * Set by markLaunched and never cleared, so once the manager launches from this object, later
     * launch attempts with it return false.
     */
    private boolean launched = false;
    private final String packageName;
    private final int availableVersionCode;
    private final int updateAvailability;
    private final int installStatus;
    /**
     * Boxed so it can be null.
     */
    private final Integer clientVersionStalenessDays;
    private final int updatePriority;
    private final long bytesDownloaded;
    private final long totalBytesToDownload;
    private final long availableSinceMillis;
    private final long updateDeadlineMillis;
    /**
     * Primary intents are used whenever non-null; the fallback pair at the next lines is only
     * consulted through isWithinAllowedWindow.
     */
    private final PendingIntent updateType1Intent;
    private final PendingIntent updateType0Intent;
    private final PendingIntent updateType1FallbackIntent;
    private final PendingIntent updateType0FallbackIntent;

    private AppUpdateInfo(String packageName, int availableVersionCode, int updateAvailability, int installStatus, Integer clientVersionStalenessDays, int updatePriority, long bytesDownloaded, long totalBytesToDownload, long availableSinceMillis, long updateDeadlineMillis, PendingIntent updateType1Intent, PendingIntent updateType0Intent, PendingIntent updateType1FallbackIntent, PendingIntent updateType0FallbackIntent) {
        this.packageName = packageName;
        this.availableVersionCode = availableVersionCode;
        this.updateAvailability = updateAvailability;
        this.installStatus = installStatus;
        this.clientVersionStalenessDays = clientVersionStalenessDays;
        this.updatePriority = updatePriority;
        this.bytesDownloaded = bytesDownloaded;
        this.totalBytesToDownload = totalBytesToDownload;
        this.availableSinceMillis = availableSinceMillis;
        this.updateDeadlineMillis = updateDeadlineMillis;
        this.updateType1Intent = updateType1Intent;
        this.updateType0Intent = updateType0Intent;
        this.updateType1FallbackIntent = updateType1FallbackIntent;
        this.updateType0FallbackIntent = updateType0FallbackIntent;
    }

    public static AppUpdateInfo create(String packageName, int availableVersionCode, int updateAvailability, int installStatus, Integer clientVersionStalenessDays, int updatePriority, long bytesDownloaded, long totalBytesToDownload, long availableSinceMillis, long updateDeadlineMillis, PendingIntent updateType1Intent, PendingIntent updateType0Intent, PendingIntent updateType1FallbackIntent, PendingIntent updateType0FallbackIntent) {
        return new AppUpdateInfo(packageName, availableVersionCode, updateAvailability, installStatus, clientVersionStalenessDays, updatePriority, bytesDownloaded, totalBytesToDownload, availableSinceMillis, updateDeadlineMillis, updateType1Intent, updateType0Intent, updateType1FallbackIntent, updateType0FallbackIntent);
    }

    /**
     * Both conditions must hold. With deletion disallowed the result is false whatever the
     * timestamps are. With deletion allowed, since=100 and deadline=200 passes, equal values pass
     * because the test is <=, and since=300 fails.
     */
    private final boolean isWithinAllowedWindow(AppUpdateOptions appUpdateOptions) {
        return appUpdateOptions.isAllowAssetPackDeletion() && this.availableSinceMillis <= this.updateDeadlineMillis;
    }

    /**
     * Uses default options, which disallow asset pack deletion, so fallback intents never count
     * here; only the primary intent for type i decides.
     */
    public boolean isUpdateTypeAllowed(int i) {
        return getIntent(AppUpdateOptions.forUpdateType(i)) != null;
    }

    public boolean isUpdateAllowed(AppUpdateOptions appUpdateOptions) {
        return getIntent(appUpdateOptions) != null;
    }

    public int getUpdateAvailability() {
        return this.updateAvailability;
    }

    /**
     * Update types other than 0 and 1 yield null. Example: type 0 with updateType0Intent null,
     * deletion allowed and the window satisfied returns updateType0FallbackIntent, which may
     * itself be null and then makes isUpdateAllowed false.
     */
    final PendingIntent getIntent(AppUpdateOptions appUpdateOptions) {
        if (appUpdateOptions.getUpdateType() == 0) {
            PendingIntent pendingIntent = this.updateType0Intent;
            if (pendingIntent != null) {
                return pendingIntent;
            }
            if (isWithinAllowedWindow(appUpdateOptions)) {
                return this.updateType0FallbackIntent;
            }
            return null;
        }
        if (appUpdateOptions.getUpdateType() == 1) {
            PendingIntent pendingIntent2 = this.updateType1Intent;
            if (pendingIntent2 != null) {
                return pendingIntent2;
            }
            if (isWithinAllowedWindow(appUpdateOptions)) {
                return this.updateType1FallbackIntent;
            }
            return null;
        }
        return null;
    }

    /**
     * Package-private so only the manager in this package sets it, right before launching.
     */
    final void markLaunched() {
        this.launched = true;
    }

    final boolean isLaunched() {
        return this.launched;
    }
}
