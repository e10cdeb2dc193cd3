package install;

import app.update.listener.InstallStateListener;

/**
 * Told of each change in the state of an update's install.
 */
public interface UpdateStateListener extends InstallStateListener {
}
