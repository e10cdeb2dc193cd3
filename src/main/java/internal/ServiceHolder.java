package internal;

import java.util.HashSet;
import java.util.Set;

import async.ResultSource;

/**
 * Connects to the update service when a request needs it, and lets go of it once no request
 * waits for an answer.
 */
public final class ServiceHolder {
    private final InstanceProvider connector;
    private final Set<ResultSource> pending = new HashSet<>();
    private Object service;

    public ServiceHolder(InstanceProvider connector) {
        this.connector = connector;
    }

    public synchronized Object getService() {
        if (service == null) {
            service = connector.get();
        }
        return service;
    }

    public synchronized void run(RemoteTask task) {
        pending.add(task.source);
        task.run();
    }

    public synchronized void finishRequest(ResultSource source) {
        pending.remove(source);
        if (pending.isEmpty()) {
            service = null;
        }
    }
}
