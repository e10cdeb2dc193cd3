package internal;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * The app store's update service, and the keys of the bundles it takes and answers.
 */
public interface RemoteUpdateService {
    String KEY_INSTALLED_VERSION_CODE = "installed.version.code";
    String KEY_ASSET_PACKS_SIZE = "asset.packs.size";
    String KEY_ERROR_CODE = "error.code";
    String KEY_VERSION_CODE = "version.code";
    String KEY_UPDATE_AVAILABILITY = "update.availability";
    String KEY_INSTALL_STATUS = "install.status";
    String KEY_STALENESS_DAYS = "client.version.staleness.days";
    String KEY_UPDATE_PRIORITY = "update.priority";
    String KEY_BYTES_DOWNLOADED = "bytes.downloaded";
    String KEY_TOTAL_BYTES = "total.bytes.to.download";
    String KEY_AVAILABLE_SINCE = "available.since.millis";
    String KEY_UPDATE_DEADLINE = "update.deadline.millis";
    String KEY_IMMEDIATE_INTENT = "immediate.intent";
    String KEY_FLEXIBLE_INTENT = "flexible.intent";
    String KEY_IMMEDIATE_FALLBACK_INTENT = "immediate.fallback.intent";
    String KEY_FLEXIBLE_FALLBACK_INTENT = "flexible.fallback.intent";

    /**
     * Asks what update there is for the app described by request; the answer goes to callback.
     */
    void requestUpdateInfo(String packageName, Bundle request, RemoteCallbackStub callback) throws RemoteException;
}
