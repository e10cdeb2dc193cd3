/*
 * Handles the remote reply to an update info request. After the base class finishes the request,
 * it either fails the result with the bundle's error code or completes it with an AppUpdateInfo
 * built for the requested package.
 */
package app.update.api;

import android.os.Bundle;

import async.ResultSource;
import install.UpdateFailedException;
import internal.Logger;

final class RequestInfoCallback extends UpdateCallback {
    final UpdateService updateService2;
    private final String packageName;

    RequestInfoCallback(UpdateService updateService, ResultSource resultSource, String packageName) {
        super(updateService, new Logger("OnRequestInstallCallback"), resultSource);
        this.updateService2 = updateService;
        this.packageName = packageName;
    }

    @Override
    public final void onRequestInfo(Bundle bundle) {
        // The base call runs first, so the request is finished and logged whether the reply
        // succeeds or fails.
        super.onRequestInfo(bundle);
        if (UpdateService.errorCode(bundle) != 0) {
            this.callback.setException(new UpdateFailedException(UpdateService.errorCode(bundle)));
        } else {
            this.callback.setResult(UpdateService.createAppUpdateInfo(this.updateService2, bundle, this.packageName));
        }
    }
}
