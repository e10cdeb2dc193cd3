package app.update.listener;

/**
 * Told the error code of each state that is neither failed nor installed.
 */
interface FilteredUpdateListener {

    void onUpdate(int installErrorCode);
}
