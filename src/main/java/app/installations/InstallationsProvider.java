/*
 * Asynchronous source of an installation id and an installation token, both returned as Play
 * services Tasks.
 */
package app.installations;

import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.InstallationTokenResult;

public interface InstallationsProvider {

    Task<InstallationTokenResult> fetchToken(boolean force);

    Task<String> getId();
}
