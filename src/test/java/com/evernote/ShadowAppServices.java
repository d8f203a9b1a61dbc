package com.evernote;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test host: on a device the system runs the app's own services. A started one is created and its onStartCommand
 * called; a bound one is created and its binder handed to the connection; one that is neither started (until
 * stopService) nor bound any more is destroyed; all of it on the main looper, after the caller's call returned.
 * Robolectric only records these calls (and a service's stopSelf) and hands every connection a null binder. This
 * shadow of the contexts does the system's part for the services of the app's package, except where a test gave
 * Robolectric the binder to hand on ({@code setComponentNameAndServiceForBindService}). AppTestRunner drops the
 * services before each test.
 */
@Implements(className = "android.app.ContextImpl")
public class ShadowAppServices extends ShadowContextImpl {

    private static final class Running {
        Service service;
        boolean started;
        int startId;
        Intent bindIntent;
        IBinder binder;
        final Set<ServiceConnection> connections = new HashSet<>();
    }

    /** On the main looper only. */
    private static final Map<ComponentName, Running> running = new HashMap<>();
    /** The service that each connection was bound to, as the callers' threads bound and unbound them. */
    private static final Map<ServiceConnection, ComponentName> bindings = Collections.synchronizedMap(new HashMap<>());

    /** The service of the app's package that the intent names, or null. */
    private static ComponentName appService(Intent intent) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        return info == null || !RuntimeEnvironment.getApplication().getPackageName().equals(info.serviceInfo.packageName)
                ? null : new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
    }

    private static void onMainLooper(Runnable work) {
        new Handler(Looper.getMainLooper()).post(work);
    }

    /** The running service, created (onCreate as the system calls it) if it isn't running. */
    private static Running create(ComponentName component) {
        Running service = running.get(component);
        if (service == null) {
            service = new Running();
            try {
                service.service = Robolectric.buildService(Class.forName(component.getClassName()).asSubclass(Service.class)).get();
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(e);
            }
            running.put(component, service);
            service.service.onCreate();
        }
        return service;
    }

    private static void destroyIfUnused(ComponentName component, Running service) {
        if (!service.started && service.connections.isEmpty() && running.remove(component) != null) {
            service.service.onDestroy();
        }
    }

    @Implementation
    @Override
    protected ComponentName startService(Intent intent) {
        ComponentName component = appService(intent);
        ComponentName recorded = super.startService(intent);
        if (component == null) {
            return recorded;
        }
        Intent work = new Intent(intent);
        onMainLooper(() -> {
            Running service = create(component);
            service.started = true;
            service.service.onStartCommand(work, 0, ++service.startId);
        });
        return component;
    }

    @Implementation
    @Override
    protected boolean stopService(Intent intent) {
        ComponentName component = appService(intent);
        if (component != null) {
            onMainLooper(() -> {
                Running service = running.get(component);
                if (service != null) {
                    service.started = false;
                    destroyIfUnused(component, service);
                }
            });
        }
        return super.stopService(intent);
    }

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        ComponentName component = appService(intent);
        Object given = ReflectionHelpers.callInstanceMethod(Shadow.extract(ShadowInstrumentation.getInstrumentation()),
                "getServiceConnectionDataWrapper", ReflectionHelpers.ClassParameter.from(Intent.class, intent));
        if (component == null || ReflectionHelpers.getField(given, "binderForBindService") != null) {
            return super.bindService(intent, connection, flags);
        }
        Intent bind = new Intent(intent);
        bindings.put(connection, component);
        onMainLooper(() -> {
            Running service = running.get(component);
            if (bindings.get(connection) != component || service == null && (flags & Context.BIND_AUTO_CREATE) == 0) {
                return;
            }
            service = create(component);
            service.connections.add(connection);
            if (service.bindIntent == null) {
                service.bindIntent = bind;
                service.binder = service.service.onBind(bind);
            }
            if (service.binder != null) {
                connection.onServiceConnected(component, service.binder);
            } else {
                connection.onNullBinding(component);
            }
        });
        return true;
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection connection) {
        ComponentName component = bindings.remove(connection);
        if (component == null) {
            super.unbindService(connection);
            return;
        }
        onMainLooper(() -> {
            Running service = running.get(component);
            if (service != null && service.connections.remove(connection)) {
                if (service.connections.isEmpty()) {
                    service.service.onUnbind(service.bindIntent);
                }
                destroyIfUnused(component, service);
            }
        });
    }

    /** The services that ran for the previous Application end with its process. */
    public static void reset() {
        running.clear();
        bindings.clear();
    }
}
