/*
 * Callback that receives each InstallState2 of an update's install.
 */
package app.update.listener;

public interface InstallStateListener {

    void onStateUpdate(InstallState2 installState2);
}
