/*
 * Forwards three kinds of tracking calls (an event, an event with a value, and a screen view) to a
 * MarkupAppInterface, and queues any call it cannot deliver. attach creates the single shared
 * instance on first use and sets its service on every call. The public record methods each pick an
 * action code from 1 to 3 and pass the current service into dispatch. dispatch takes the same
 * class lock as attach. A call is queued when the service is null or when the remote call throws
 * RemoteException.
 */
package com.evernote.markup.appservice;

import android.os.RemoteException;
import android.util.Log;

import app.log2.LogRouter;

import java.util.ArrayList;
import java.util.List;

/**
 * Dispatches stats calls to the App Service.
 *
 */
public final class RemoteCallDispatcher {
    /**
     * Created by the first attach and reused by every later one.
     */
    private static RemoteCallDispatcher instance;

    /**
     * Undelivered calls; they are added under the class lock, and this class only appends to the
     * list.
     */
    private final List<PendingCall> pendingCalls = new ArrayList<>();

    /**
     * Null until attach runs; replaced on each attach, so attaching null makes later calls queue.
     */
    private MarkupAppInterface service;

    private RemoteCallDispatcher() {}

    /**
     * Static synchronized, so it locks the same class object that dispatch uses.
     */
    static synchronized RemoteCallDispatcher attach(MarkupAppInterface service) {
        if (instance == null) {
            instance = new RemoteCallDispatcher();
        }

        instance.service = service;

        return instance;
    }

    /**
     * Returns true only after a remote call succeeds. Action 0 and any code above 3 throw
     * unchecked exceptions, which escape to the caller because only RemoteException is caught, and
     * those calls are not queued.
     */
    private boolean dispatch(
            int action,
            String category,
            String subCategory,
            String objective,
            String screen,
            long value,
            MarkupAppInterface service) {
        synchronized (RemoteCallDispatcher.class) {
            if (service != null) {
                try {
                    switch (action) {
                        case 0:
                            // 0 stands for a missing action
                            throw new NullPointerException();
                        case 1:
                            service.trackEventWithValue(category, subCategory, objective, value);

                            break;
                        case 2:
                            service.trackEvent(category, subCategory, objective);

                            break;
                        case 3:
                            service.trackView(screen);

                            break;
                        default:
                            throw new IllegalStateException("not implemented");
                    }

                    return true;
                } catch (RemoteException e) {
                    // After logging, control falls through to the queueing step below.
                    LogRouter.log(Log.ERROR, null, e, null);
                }
            }

            pendingCalls.add(new PendingCall(action, category, subCategory, objective, screen, value));

            return false;
        }
    }

    public void recordAction(
            String category,
            String subcategory,
            String objective) {
        // Action 2 does not pass the value on, so -1 has no effect here.
        dispatch(2, category, subcategory, objective, null, -1L, service);
    }

    public void recordTimedAction(
            String category,
            String subcategory,
            String objective,
            long time) {
        // The time is sent as the event value through action 1.
        dispatch(1, category, subcategory, objective, null, time, service);
    }

    public void recordMessage(String screen) {
        // Action 3 uses only the screen, so the other arguments are null.
        dispatch(3, null, null, null, screen, -1L, service);
    }

    private static final class PendingCall {
        PendingCall(int action, String category, String subCategory, String objective,
                    String screen, long value) {
        }
    }
}
