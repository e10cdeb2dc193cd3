/*
 * Remote task that calls requestUpdateInfo on the bound service. It passes the calling package
 * name, a request bundle for the target package, and a RequestInfoCallback that completes the
 * callback result source.
 */
package app.update.api;

import android.os.RemoteException;

import async.ResultSource;
import internal.RemoteTask;
import internal.RemoteUpdateService;

final class RequestUpdateInfoTask extends RemoteTask {
    final UpdateService updateService;
    final String packageName;
    final ResultSource callback;

    RequestUpdateInfoTask(UpdateService updateService, ResultSource resultSource, String packageName, ResultSource callback) {
        super(resultSource);
        this.updateService = updateService;
        this.packageName = packageName;
        this.callback = callback;
    }

    @Override
    protected final void execute() {
        // The service returned by serviceHolder.getService is cast to RemoteUpdateService; the
        // answer arrives later through the callback, not as a return value.
        try {
            ((RemoteUpdateService) this.updateService.serviceHolder.getService()).requestUpdateInfo(UpdateService.getPackageName(this.updateService), UpdateService.getRequestBundle(this.updateService, this.packageName), new RequestInfoCallback(this.updateService, this.callback, this.packageName));
        } catch (RemoteException e) {
            // A RemoteException is logged with the package name and set on the callback wrapped in
            // a RuntimeException, so the pending result ends in an exception.
            UpdateService.logger().error(e, "requestUpdateInfo(%s)", this.packageName);
            this.callback.setException(new RuntimeException(e));
        }
    }
}
