package internal;

import android.os.Bundle;

/**
 * Receives the update service's answers.
 */
public abstract class RemoteCallbackStub {

    public abstract void onCompleteUpdate(Bundle bundle);

    public abstract void onRequestInfo(Bundle bundle);
}
