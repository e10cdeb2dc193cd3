package internal;

import async.ResultSource;

/**
 * A call to the update service; what it throws fails its result.
 */
public abstract class RemoteTask implements Runnable {
    final ResultSource source;

    protected RemoteTask(ResultSource source) {
        this.source = source;
    }

    protected abstract void execute();

    @Override
    public final void run() {
        try {
            execute();
        } catch (RuntimeException e) {
            source.setException(e);
        }
    }
}
