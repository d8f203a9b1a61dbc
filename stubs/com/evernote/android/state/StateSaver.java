// Stand-in for the app maker's saved-state helper: finds an object's $$StateSaver and runs it.
package com.evernote.android.state;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The saver of an object is the checked-in class named after the object's class (or its nearest superclass that has
 * one) with {@code $$StateSaver} appended; an object with none saves nothing.
 */
public final class StateSaver {

    private static final Injector.Object<Object> NO_OP = new Injector.Object<Object>() {
        @Override
        public void save(java.lang.Object target, Bundle state) {
        }

        @Override
        public void restore(java.lang.Object target, Bundle state) {
        }
    };
    private static final Map<Class<?>, Injector.Object<Object>> INJECTORS = new HashMap<>();

    private StateSaver() {
    }

    public static <T> void saveInstanceState(@NonNull T target, @Nullable Bundle state) {
        if (state != null) {
            injectorFor(target.getClass()).save(target, state);
        }
    }

    public static <T> void restoreInstanceState(@NonNull T target, @Nullable Bundle state) {
        if (state != null) {
            injectorFor(target.getClass()).restore(target, state);
        }
    }

    /**
     * Saves and restores the state of every activity and of every support fragment in them, as the system saves and
     * recreates them; with {@code enabled} false, stops doing so.
     */
    public static void setEnabledForAllActivitiesAndSupportFragments(@NonNull Application application, boolean enabled) {
        application.unregisterActivityLifecycleCallbacks(AutoSaver.INSTANCE);
        if (enabled) {
            application.registerActivityLifecycleCallbacks(AutoSaver.INSTANCE);
        }
    }

    @SuppressWarnings("unchecked")
    private static synchronized Injector.Object<Object> injectorFor(Class<?> type) {
        Injector.Object<Object> injector = INJECTORS.get(type);
        if (injector != null) {
            return injector;
        }
        injector = NO_OP;
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Class<?> saver = Class.forName(c.getName() + "$$StateSaver", true, c.getClassLoader());
                injector = (Injector.Object<Object>) saver.getDeclaredConstructor().newInstance();
                break;
            } catch (ClassNotFoundException ignored) {
                // try the superclass
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("can't make the state saver of " + c.getName(), e);
            }
        }
        INJECTORS.put(type, injector);
        return injector;
    }

    private static final class AutoSaver extends FragmentManager.FragmentLifecycleCallbacks
            implements Application.ActivityLifecycleCallbacks {
        static final AutoSaver INSTANCE = new AutoSaver();

        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            if (activity instanceof FragmentActivity) {
                ((FragmentActivity) activity).getSupportFragmentManager().registerFragmentLifecycleCallbacks(this, true);
            }
            restoreInstanceState(activity, savedInstanceState);
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            saveInstanceState(activity, outState);
        }

        @Override
        public void onFragmentPreCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle savedInstanceState) {
            restoreInstanceState(f, savedInstanceState);
        }

        @Override
        public void onFragmentSaveInstanceState(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Bundle outState) {
            saveInstanceState(f, outState);
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
        }
    }
}
