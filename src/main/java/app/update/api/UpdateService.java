/*
 * Asks the store's update service what update exists for an app. requestUpdateInfo hands a task to
 * the service holder and returns an unfinished PendingResult at once. The static helpers take the
 * service as an argument: they build the request bundle from the installed package and the asset
 * pack storage, and read an answer bundle back as an error code or an AppUpdateInfo.
 */
package app.update.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import async.PendingResult;
import async.ResultSource;
import internal.Logger;
import internal.ServiceHolder;
import internal.StoreUpdateService;

import static internal.RemoteUpdateService.*;

/**
 * Asks the app store's update service what update there is for an app.
 */
final class UpdateService {
    private static final Logger LOGGER = new Logger("AppUpdateService");

    /**
     * Built with StoreUpdateService::new as its factory; each request in this class is run through
     * this holder.
     */
    final ServiceHolder serviceHolder = new ServiceHolder(StoreUpdateService::new);
    private final Context context;
    private final AssetPackStorage storage;

    UpdateService(Context context, AssetPackStorage storage) {
        this.context = context;
        this.storage = storage;
    }

    PendingResult<AppUpdateInfo> requestUpdateInfo(String packageName) {
        LOGGER.info("requestUpdateInfo(" + packageName + ")");
        // The task receives this source and is the one to set its result or exception, so the
        // PendingResult returned below may still be unfinished when this method returns.
        ResultSource<AppUpdateInfo> source = new ResultSource<>();
        serviceHolder.run(new RequestUpdateInfoTask(this, source, packageName, source));
        return source.getPendingResult();
    }

    static Logger logger() {
        return LOGGER;
    }

    static String getPackageName(UpdateService service) {
        return service.context.getPackageName();
    }

    /**
     * What the service is told of the installed app: its version code and the space its asset
     * packs take.
     */
    static Bundle getRequestBundle(UpdateService service, String packageName) {
        Bundle request = new Bundle();
        try {
            // getPackageInfo throws when the package is not installed; the error is then logged
            // and the bundle goes out without this key.
            request.putLong(KEY_INSTALLED_VERSION_CODE, service.context.getPackageManager().getPackageInfo(packageName, 0).getLongVersionCode());
        } catch (PackageManager.NameNotFoundException e) {
            LOGGER.error(e, "%s is not installed", packageName);
        }
        // Added whether or not the version lookup above succeeded.
        request.putLong(KEY_ASSET_PACKS_SIZE, service.storage.getAssetPacksSize());
        return request;
    }

    static int errorCode(Bundle answer) {
        // Bundle.getInt gives 0 for an absent key, so an answer without an error code reads as 0.
        return answer.getInt(KEY_ERROR_CODE);
    }

    static AppUpdateInfo createAppUpdateInfo(UpdateService service, Bundle answer, String packageName) {
        // When keys are absent, the version code falls back to -1 and the staleness to null,
        // because containsKey is checked first and getInt would otherwise give 0. Other ints and
        // longs fall back to 0, and the intents to null.
        return AppUpdateInfo.create(packageName,
                answer.getInt(KEY_VERSION_CODE, -1),
                answer.getInt(KEY_UPDATE_AVAILABILITY),
                answer.getInt(KEY_INSTALL_STATUS),
                answer.containsKey(KEY_STALENESS_DAYS) ? answer.getInt(KEY_STALENESS_DAYS) : null,
                answer.getInt(KEY_UPDATE_PRIORITY),
                answer.getLong(KEY_BYTES_DOWNLOADED),
                answer.getLong(KEY_TOTAL_BYTES),
                answer.getLong(KEY_AVAILABLE_SINCE),
                answer.getLong(KEY_UPDATE_DEADLINE),
                answer.getParcelable(KEY_IMMEDIATE_INTENT),
                answer.getParcelable(KEY_FLEXIBLE_INTENT),
                answer.getParcelable(KEY_IMMEDIATE_FALLBACK_INTENT),
                answer.getParcelable(KEY_FLEXIBLE_FALLBACK_INTENT));
    }
}
