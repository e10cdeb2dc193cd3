package app.update.listener;

/**
 * Told of every install state.
 */
interface UpdateListener {

    void onUpdate(InstallState2 installState2);
}
