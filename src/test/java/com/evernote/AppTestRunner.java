package com.evernote;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Stream;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Robolectric's runner for the app's tests. Each test stands for a process of its own with a new Application, but
 * Robolectric keeps the classes loaded between tests: before each test this drops what the app keeps for the
 * process (the application component that AppServices looks up once, the job scheduler with its requests, the
 * background work's running flag, the queue of syncs) and the services that the job and service shadows started for
 * the previous Application, and AppCompat's list of live activities with its night mode; the app's context is null
 * again, as at a process's start. Then the system's part of a process's start: the main process's name provider is made, which
 * runs the process-start receivers.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /** The host's part for the app's own services (see ShadowAppServices) and for an ordered broadcast (ShadowOrderedReceiver). */
    @Override
    protected Class<?>[] getExtraShadows(FrameworkMethod method) {
        return Stream.concat(Arrays.stream(super.getExtraShadows(method)), Stream.of(ShadowAppServices.class, ShadowOrderedReceiver.class)).toArray(Class<?>[]::new);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        ClassLoader loader = sandbox.getRobolectricClassLoader();
        loader.loadClass(Evernote.class.getName()).getMethod("setAppContext", loader.loadClass("android.content.Context"))
                .invoke(null, (Object) null);
        loader.loadClass("com.evernote.util.AppServices").getMethod("resetComponent").invoke(null);
        loader.loadClass(ShadowJobIntentService.class.getName()).getMethod("reset").invoke(null);
        loader.loadClass(ShadowAppServices.class.getName()).getMethod("reset").invoke(null);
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
        // the process's name and what its start receivers registered are set again when the main process starts
        Field process = loader.loadClass("com.evernote.android.arch.appstart.AppProcess").getDeclaredField("current");
        process.setAccessible(true);
        process.set(null, null);
        // the holder of the configuration center's settings reads them again
        Field settings = loader.loadClass("config.ConfigurationManager").getDeclaredField("instance");
        settings.setAccessible(true);
        settings.set(null, null);
        for (String providers : new String[]{"applicationProviders", "activityProviders", "fragmentProviders"}) {
            Field list = loader.loadClass("component.ComponentLocator").getDeclaredField(providers);
            list.setAccessible(true);
            ((Collection<?>) list.get(null)).clear();
        }
        super.beforeTest(sandbox, method, bootstrappedMethod);
        // An embedded activity's launch (LocalActivityManager) asks the package manager for the SDK sandbox's package,
        // which Robolectric's doesn't answer: the app's activities are no sandbox's, as a device's answer tells.
        Field featureFlags = loader.loadClass("com.android.sdksandbox.flags.Flags").getDeclaredField("FEATURE_FLAGS");
        featureFlags.setAccessible(true);
        Class<?> flags = loader.loadClass("com.android.sdksandbox.flags.FakeFeatureFlagsImpl");
        Object sandboxFlags = flags.getConstructor(featureFlags.getType()).newInstance(featureFlags.get(null));
        flags.getMethod("setFlag", String.class, boolean.class).invoke(sandboxFlags,
                "com.android.sdksandbox.flags.sandbox_activity_sdk_based_context", false);
        featureFlags.set(null, sandboxFlags);
        // the system creates the main process's name provider, which runs the process-start receivers
        loader.loadClass("org.robolectric.Robolectric").getMethod("setupContentProvider", Class.class)
                .invoke(null, loader.loadClass("com.evernote.android.arch.appstart.MainProcessNameProvider"));
        // the app's log stays silent in tests: the log trees that the start planted are dropped
        Class<?> logRouter = loader.loadClass("app.log2.LogRouter");
        Field trees = logRouter.getDeclaredField("trees");
        trees.setAccessible(true);
        ((Collection<?>) trees.get(null)).clear();
        Field treeArray = logRouter.getDeclaredField("treeArray");
        treeArray.setAccessible(true);
        treeArray.set(null, java.lang.reflect.Array.newInstance(loader.loadClass("app.log2.LogTree"), 0));
    }

    /**
     * A process ends once its work is done: what the test's broadcasts left on SyncNotification's thread is handled
     * while the test's Application stands, and doesn't run on into the next test's start, whose context is null.
     */
    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        try {
            ClassLoader loader = bootstrappedMethod.getDeclaringClass().getClassLoader();
            Field handler = loader.loadClass("com.evernote.ui.helper.SyncNotification").getDeclaredField("handler");
            handler.setAccessible(true);
            Object looper = loader.loadClass("android.os.Handler").getMethod("getLooper").invoke(handler.get(null));
            Object shadow = loader.loadClass("org.robolectric.Shadows").getMethod("shadowOf", loader.loadClass("android.os.Looper"))
                    .invoke(null, looper);
            shadow.getClass().getMethod("idle").invoke(shadow);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.afterTest(method, bootstrappedMethod);
    }
}
