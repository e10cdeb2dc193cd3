package app.update.listener;

/**
 * The state of an update's install.
 */
public interface InstallState2 {

    boolean hasFailed();

    boolean isInstalled();

    int getInstallErrorCode();
}
