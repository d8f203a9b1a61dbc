/*
 * Keeps an Activity bound to MarkupEvernoteAppService while the activity is started. The
 * constructor registers application lifecycle callbacks and binds at once; onActivityStarted binds
 * again when needed, onActivityStopped unbinds and onActivityDestroyed removes the callbacks. On
 * connection the helper picks the local object or a Proxy, passes it to
 * RemoteCallDispatcher.attach and calls start with the activity's local class name. Unbinding
 * first calls stop with the same name. The bound and unbindPending flags order binds and unbinds
 * that arrive while a connection is still being set up.
 */
package com.evernote.markup.appservice;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MarkupEvernoteAppHelper {
    protected final Activity activity;
    /**
     * True from bindService until onServiceConnected, meaning a bind is in flight.
     */
    private boolean bound;
    private MarkupAppInterface service;
    /**
     * Set when an unbind is requested while bound is true; onServiceConnected then unbinds right
     * after start.
     */
    private boolean unbindPending;
    protected final ServiceConnection serviceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            Log.d("MarkupEvernoteAppHelper", "onServiceConnected: Service connected");
            // The bind has completed, so later unbind requests act directly.
            MarkupEvernoteAppHelper.this.bound = false;
            MarkupAppInterface connected;
            if (iBinder == null) {
                connected = null;
            } else {
                // Use the local implementation when in-process, otherwise talk through a proxy.
                IInterface localInterface = iBinder.queryLocalInterface("com.evernote.markup.appservice.IMarkupEvernoteAppService");
                connected = localInterface instanceof MarkupAppInterface
                        ? (MarkupAppInterface) localInterface
                        : new MarkupAppInterface.Stub.Proxy(iBinder);
            }
            MarkupEvernoteAppHelper.this.service = connected;
            RemoteCallDispatcher.attach(MarkupEvernoteAppHelper.this.service);
            try {
                MarkupEvernoteAppHelper.this.service.start(MarkupEvernoteAppHelper.this.activity.getLocalClassName());
            } catch (RemoteException e) {
                Log.e("MarkupEvernoteAppHelper", "onServiceConnected: ", e);
            }
            if (MarkupEvernoteAppHelper.this.unbindPending) {
                // An unbind requested while the connection was being set up is carried out now.
                MarkupEvernoteAppHelper.this.unbindPending = false;
                // Runs with unbindPending cleared, so the else-if branch in unbindFromService
                // sends stop and unbinds.
                MarkupEvernoteAppHelper.this.unbindFromService();
            } else {
                MarkupEvernoteAppHelper.this.getSession();
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            Log.d("MarkupEvernoteAppHelper", "onServiceDisconnected: Service disconnected");
        }
    };
    public MarkupEvernoteAppHelper(@NonNull Activity activity, @Nullable HelperListener helperListener, boolean bind) {
        Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }
            public void onActivityStarted(Activity activity) {
                // Callbacks fire for every activity in the application, so only the helper's own
                // activity is acted on.
                if (activity.equals(MarkupEvernoteAppHelper.this.activity)) {
                    MarkupEvernoteAppHelper.this.bindToService();
                }
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
                if (activity.equals(MarkupEvernoteAppHelper.this.activity)) {
                    MarkupEvernoteAppHelper.this.unbindFromService();
                }
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            public void onActivityDestroyed(Activity activity) {
                if (activity.equals(MarkupEvernoteAppHelper.this.activity)) {
                    // The callbacks are removed only when this activity is destroyed.
                    activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                }
            }
        };
        this.activity = activity;
        Log.d("MarkupEvernoteAppHelper", "MarkupEvernoteAppHelper: Created");
        activity.getApplication().registerActivityLifecycleCallbacks(callbacks);
        // Binds once at creation; the first onActivityStarted then finds bound or service set and
        // does nothing.
        bindToService();
    }

    public RemoteCallDispatcher getSession() {
        return RemoteCallDispatcher.attach(this.service);
    }

    protected void bindToService() {
        // A new bind cancels an unbind that was waiting for the connection.
        this.unbindPending = false;
        if (!this.bound && this.service == null) {
            // The service is found by an action named after MarkupEvernoteAppService, limited to
            // this app's package.
            Intent serviceIntent = new Intent(MarkupEvernoteAppService.class.getName());
            serviceIntent.setPackage(this.activity.getPackageName());
            this.activity.bindService(serviceIntent, this.serviceConnection, Context.BIND_AUTO_CREATE);
            this.bound = true;
            Log.d("MarkupEvernoteAppHelper", "bindService: Service start connection");
        }
    }

    protected void unbindFromService() {
        if (this.bound) {
            // Defers the unbind until onServiceConnected, because no service object exists yet to
            // receive stop.
            this.unbindPending = true;
        } else if (!this.unbindPending && this.service != null) {
            try {
                this.service.stop(this.activity.getLocalClassName());
            } catch (RemoteException e) {
                Log.e("MarkupEvernoteAppHelper", "unbindService: ", e);
            }
            this.activity.unbindService(this.serviceConnection);
            Log.d("MarkupEvernoteAppHelper", "unbindService: Service stop connection");
            // Clearing service lets the next bindToService bind again.
            this.service = null;
            RemoteCallDispatcher.attach(null);
        }
    }

    public interface HelperListener {

    }
}
