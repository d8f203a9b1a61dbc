package com.evernote;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;

/**
 * Test host: on a device the system's job scheduler starts a JobIntentService and hands it each enqueued work
 * item; Robolectric's scheduler only records the job. This shadow does the system's part: it creates the
 * service once on the main thread and runs its work items one after another on a worker thread. AppTestRunner
 * drops the services before each test.
 */
@Implements(JobIntentService.class)
public class ShadowJobIntentService {

    private static final Map<String, JobIntentService> services = new HashMap<>();
    private static final Map<String, ExecutorService> workers = new HashMap<>();

    @Implementation
    protected static void enqueueWork(Context context, ComponentName component, int jobId, Intent work) {
        Runnable deliver = () -> {
            String name = component.getClassName();
            JobIntentService service = services.get(name);
            if (service == null) {
                service = create(name);
            }
            JobIntentService created = service;
            workers.computeIfAbsent(name, n -> Executors.newSingleThreadExecutor()).execute(() -> handle(created, work));
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver.run();
        } else {
            new Handler(Looper.getMainLooper()).post(deliver);
        }
    }

    /** Kept before its onCreate runs, which may enqueue work of its own. */
    private static JobIntentService create(String className) {
        try {
            ServiceController<? extends JobIntentService> controller =
                    Robolectric.buildService(Class.forName(className).asSubclass(JobIntentService.class));
            services.put(className, controller.get());
            // onCreate as the system calls it: the controller's create() would run the main looper here, inside the
            // caller (a receiver's onReceive would get its next broadcast before its first is finished)
            controller.get().onCreate();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static void handle(JobIntentService service, Intent work) {
        try {
            Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
            onHandleWork.setAccessible(true);
            onHandleWork.invoke(service, work);
        } catch (InvocationTargetException e) {
            e.getCause().printStackTrace();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the work that is running end, so that none of it reaches the next test's Application. */
    public static void reset() throws InterruptedException {
        for (ExecutorService worker : workers.values()) {
            worker.shutdownNow();
            worker.awaitTermination(10, TimeUnit.SECONDS);
        }
        workers.clear();
        services.clear();
    }
}
