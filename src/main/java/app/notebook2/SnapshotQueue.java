/*
 * Queues snapshot requests for one worker thread started in the constructor. enqueueRequest adds
 * to a shared list under the list's lock, then wakes the worker through the worker's own monitor;
 * the worker takes the first non-null request or waits.
 */
package app.notebook2;

import com.evernote.eninkcontrol.config.ConfigStore;
import com.evernote.messaging.PageRenderer;

import drawing.DrawingRenderer;
import logging.Logger2;
import ink.pagerender.OfflinePageRenderer;

import java.util.ArrayList;
import java.util.Objects;

public class SnapshotQueue {
    public class SnapshotRequest {
    }

    class SnapshotWorker extends Thread {
        PageRenderer renderer;

        SnapshotWorker() {
        }

        public void run() {
            renderer = new DrawingRenderer(host.getContext().getApplicationContext());

            renderer = new OfflinePageRenderer(host);
            while (true) {
                try {
                    SnapshotRequest request = null;
                    synchronized (requests) {
                        while (!requests.isEmpty()) {
                            request = requests.remove(0);
                            if (request != null)
                                break;
                        }
                    }
                    // Taking a non-null request ends the loop, and with it the thread.
                    if (request != null)
                        break;
                    synchronized (this) {
                        wait();
                    }
                } catch (InterruptedException e) {
                    Logger2.warn("============= run(): interrupted");
                    return;
                }
            }
        }
    }

    com.evernote.eninkcontrol.InkControl host = null;
    ArrayList<SnapshotRequest> requests = new ArrayList<SnapshotRequest>();
    private SnapshotWorker worker = null;

    public SnapshotQueue(com.evernote.eninkcontrol.InkControl inkControl) {
        host = inkControl;
        // Throws if the configuration store for the host's context is null, before any worker
        // exists.
        Objects.requireNonNull(ConfigStore.getInstance(inkControl.getContext()));
        worker = new SnapshotWorker();
        worker.start();
    }

    public void enqueueRequest() {
        SnapshotRequest request = new SnapshotRequest();
        synchronized (this.requests) {
            this.requests.add(request);
        }
        synchronized (this.worker) {
            this.worker.notify();
        }
    }
}
