package app.update.api;

import android.app.PendingIntent;

public class AppUpdateInfo {
    private boolean launched = false;
    private final String packageName;
    private final int availableVersionCode;
    private final int updateAvailability;
    private final int installStatus;
    private final Integer clientVersionStalenessDays;
    private final int updatePriority;
    private final long bytesDownloaded;
    private final long totalBytesToDownload;
    private final long availableSinceMillis;
    private final long updateDeadlineMillis;
    private final PendingIntent updateType1Intent;
    private final PendingIntent updateType0Intent;
    private final PendingIntent updateType1FallbackIntent;
    private final PendingIntent updateType0FallbackIntent;

    private AppUpdateInfo(String str, int i, int i2, int i3, Integer num, int i4, long j, long j2, long j3, long j4, PendingIntent pendingIntent, PendingIntent pendingIntent2, PendingIntent pendingIntent3, PendingIntent pendingIntent4) {
        this.packageName = str;
        this.availableVersionCode = i;
        this.updateAvailability = i2;
        this.installStatus = i3;
        this.clientVersionStalenessDays = num;
        this.updatePriority = i4;
        this.bytesDownloaded = j;
        this.totalBytesToDownload = j2;
        this.availableSinceMillis = j3;
        this.updateDeadlineMillis = j4;
        this.updateType1Intent = pendingIntent;
        this.updateType0Intent = pendingIntent2;
        this.updateType1FallbackIntent = pendingIntent3;
        this.updateType0FallbackIntent = pendingIntent4;
    }

    public static AppUpdateInfo create(String str, int i, int i2, int i3, Integer num, int i4, long j, long j2, long j3, long j4, PendingIntent pendingIntent, PendingIntent pendingIntent2, PendingIntent pendingIntent3, PendingIntent pendingIntent4) {
        return new AppUpdateInfo(str, i, i2, i3, num, i4, j, j2, j3, j4, pendingIntent, pendingIntent2, pendingIntent3, pendingIntent4);
    }

    private final boolean isWithinAllowedWindow(AppUpdateOptions appUpdateOptions) {
        return appUpdateOptions.isAllowAssetPackDeletion() && this.availableSinceMillis <= this.updateDeadlineMillis;
    }

    public boolean isUpdateTypeAllowed(int i) {
        return getIntent(AppUpdateOptions.forUpdateType(i)) != null;
    }

    public boolean isUpdateAllowed(AppUpdateOptions appUpdateOptions) {
        return getIntent(appUpdateOptions) != null;
    }

    public int getUpdateAvailability() {
        return this.updateAvailability;
    }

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

    final void markLaunched() {
        this.launched = true;
    }

    final boolean isLaunched() {
        return this.launched;
    }
}
