package com.evernote.task.event;

/**
 * Posted on the bus when a task sync ends; success is false when the exchange with the service
 * failed.
 */
public class SyncCompleteEvent {

    public final boolean success;

    public SyncCompleteEvent(boolean success) {
        this.success = success;
    }
}
