// Stand-in for the app store's in-app update service, which can't be had here: no update is ever available.
package internal;

import android.os.Bundle;

public final class StoreUpdateService implements RemoteUpdateService {
    /** The update availability that tells the app no update is available. */
    static final int UPDATE_NOT_AVAILABLE = 1;

    @Override
    public void requestUpdateInfo(String packageName, Bundle request, RemoteCallbackStub callback) {
        Bundle answer = new Bundle();
        answer.putInt(KEY_UPDATE_AVAILABILITY, UPDATE_NOT_AVAILABLE);
        callback.onRequestInfo(answer);
    }
}
