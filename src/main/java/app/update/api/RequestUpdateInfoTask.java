package app.update.api;

import android.os.RemoteException;

import async.ResultSource;
import internal.Logger;
import internal.RemoteTask;
import internal.RemoteUpdateService;

final class RequestUpdateInfoTask extends RemoteTask {
    final UpdateService updateService;
    final String packageName;
    final ResultSource callback;

    RequestUpdateInfoTask(UpdateService updateService, ResultSource resultSource, String str, ResultSource callback) {
        super(resultSource);
        this.updateService = updateService;
        this.packageName = str;
        this.callback = callback;
    }

    @Override
    protected final void execute() {
        try {
            UpdateService updateService = this.updateService;
            ((RemoteUpdateService) updateService.serviceHolder.getService()).requestUpdateInfo(UpdateService.getPackageName(updateService), UpdateService.getRequestBundle(updateService, this.packageName), new RequestInfoCallback(this.updateService, this.callback, this.packageName));
        } catch (RemoteException e) {
            Logger logger = UpdateService.logger();
            Object[] objArr = new Object[1];
            objArr[0] = this.packageName;
            logger.error(e, "requestUpdateInfo(%s)", objArr);
            this.callback.setException(new RuntimeException(e));
        }
    }
}
