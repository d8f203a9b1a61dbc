package com.evernote.util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import logging.Logger2;

/**
 * Handy class to wait for a connection for a service.
 */
public class ServiceWaiter implements ServiceConnection {
    private static final Logger2 LOG = new Logger2(ServiceWaiter.class.getSimpleName(), null);

    private volatile boolean connected = false;

    private final Object connectionLock = new Object();

    /**
     * Wait ten seconds for connection - call only from background threads as this is blocking
     */
    public void waitForConnection() throws InterruptedException {
        // This is checked again under the lock so that a notify sent before the wait began is not
        // missed.
        if (!connected) {
            synchronized (connectionLock) {
                if (!connected) {
                    // Waits at most 10 seconds and returns without error whether or not a
                    // connection arrived.
                    connectionLock.wait(10 * 1000);
                }
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        synchronized (connectionLock) {
            connectionLock.notifyAll();
            // Setting the flag under the lock keeps a waiter from entering wait after the notify.
            connected = true;
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Later calls to waitForConnection will block again.
        connected = false;
    }
}
