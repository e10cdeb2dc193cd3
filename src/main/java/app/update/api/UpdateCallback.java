/*
 * Base remote callback that, on either reply, tells the service holder the request for its result
 * source is finished and logs the event. Subclasses extend it to deliver the actual result.
 */
package app.update.api;

import android.os.Bundle;

import async.ResultSource;
import internal.Logger;
import internal.RemoteCallbackStub;

class UpdateCallback extends RemoteCallbackStub {
    final UpdateService updateService;
    final Logger logger;
    final ResultSource callback;

    UpdateCallback(UpdateService updateService, Logger logger, ResultSource callback) {
        this.updateService = updateService;
        this.logger = logger;
        this.callback = callback;
    }

    @Override
    public void onCompleteUpdate(Bundle bundle) {
        this.updateService.serviceHolder.finishRequest(this.callback);
        this.logger.info("onCompleteUpdate");
    }

    /**
     * The bundle is ignored here; RequestInfoCallback calls this first and then sets the result
     * from the bundle.
     */
    @Override
    public void onRequestInfo(Bundle bundle) {
        this.updateService.serviceHolder.finishRequest(this.callback);
        this.logger.info("onRequestInfo");
    }
}
