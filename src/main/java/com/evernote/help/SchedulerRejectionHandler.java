package com.evernote.help;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * A drain the scheduler's executor has no room for is tried again after the interval; the running
 * flag is cleared so that retry can start.
 */
class SchedulerRejectionHandler implements RejectedExecutionHandler {

    private final ThrottledScheduler<?> scheduler;

    SchedulerRejectionHandler(ThrottledScheduler<?> scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void rejectedExecution(Runnable task, ThreadPoolExecutor executor) {
        ThrottledScheduler.LOGGER.warn("drain rejected; retrying later", null);
        scheduler.running.set(false);
        if (!executor.isShutdown()) {
            scheduler.schedule();
        }
    }
}
