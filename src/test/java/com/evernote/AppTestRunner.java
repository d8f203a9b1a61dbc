package com.evernote;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Robolectric's runner for the app's tests. Each test stands for a process of its own with a new Application, but
 * Robolectric keeps the classes loaded between tests: before each test this drops what the app keeps for the
 * process (the application component that AppServices looks up once, the job scheduler with its requests, the
 * background work's running flag, the queue of syncs) and the services that the job shadow started for the previous
 * Application, and AppCompat's list of live activities with its night mode; the app's context is null again, as at
 * a process's start.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        ClassLoader loader = sandbox.getRobolectricClassLoader();
        loader.loadClass(Evernote.class.getName()).getMethod("setAppContext", loader.loadClass("android.content.Context"))
                .invoke(null, (Object) null);
        loader.loadClass("com.evernote.util.AppServices").getMethod("resetComponent").invoke(null);
        loader.loadClass(ShadowJobIntentService.class.getName()).getMethod("reset").invoke(null);
        Class<?> appCompatDelegate = loader.loadClass("androidx.appcompat.app.AppCompatDelegate");
        Field activityDelegates = appCompatDelegate.getDeclaredField("sActivityDelegates");
        activityDelegates.setAccessible(true);
        ((Collection<?>) activityDelegates.get(null)).clear();
        Field defaultNightMode = appCompatDelegate.getDeclaredField("sDefaultNightMode");
        defaultNightMode.setAccessible(true);
        defaultNightMode.setInt(null, appCompatDelegate.getField("MODE_NIGHT_UNSPECIFIED").getInt(null));
        // the job scheduler, the background work's flag and the sync queue live as long as the process
        Field jobManager = loader.loadClass("com.evernote.android.job.JobManager").getDeclaredField("instance");
        jobManager.setAccessible(true);
        jobManager.set(null, null);
        loader.loadClass("com.evernote.client.BackgroundTaskService").getMethod("markStopped").invoke(null);
        for (String queue : new String[]{"pendingAccounts", "runningAccounts"}) {
            Field accounts = loader.loadClass("com.evernote.client.SyncService").getDeclaredField(queue);
            accounts.setAccessible(true);
            ((Collection<?>) accounts.get(null)).clear();
        }
        // the process name and the lookups that its start receivers added (the test that starts the process sets them)
        Field process = loader.loadClass("com.evernote.android.arch.appstart.AppProcess").getDeclaredField("current");
        process.setAccessible(true);
        process.set(null, null);
        for (String providers : new String[]{"applicationProviders", "activityProviders", "fragmentProviders"}) {
            Field list = loader.loadClass("component.ComponentLocator").getDeclaredField(providers);
            list.setAccessible(true);
            ((Collection<?>) list.get(null)).clear();
        }
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
