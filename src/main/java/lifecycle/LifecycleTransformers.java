/*
 * Builds transformers that cut a stream short when its owner goes away. Each bind method picks a
 * signal that emits when the owner is destroyed: for an activity through application callbacks,
 * for a fragment through its androidx Lifecycle, for a presenter through its state stream. It then
 * wraps that signal in Bound, which applies it to an Observable or a Single. The aliases only
 * forward, so every activity binding behaves the same.
 */
package lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import app.lifecycle.LifecycleStates;
import presenter.Bootstrap;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Ends a stream when the activity, fragment or presenter that it feeds is destroyed, so no value
 * reaches a screen that is gone.
 */
public final class LifecycleTransformers {

    private LifecycleTransformers() {
    }

    public static <T> Bound<T> bindToActivity(Activity activity) {
        return until(activityDestroyed(activity));
    }

    public static <T> Bound<T> bindToLifecycle(Activity activity) {
        return bindToActivity(activity);
    }

    public static <T> Bound<T> bindTo(Activity activity) {
        return bindToActivity(activity);
    }

    public static <T> Bound<T> bindToFragment(Fragment fragment) {
        return until(lifecycleDestroyed(fragment));
    }

    public static <T> Bound<T> bindToLifecycle(Bootstrap presenter) {
        // Only DESTROYED ends the stream; every other state from the presenter's lifecycle stream
        // is dropped.
        return until(LifecycleStates.observeLifecycle(presenter).filter(state -> state == Bootstrap.State.DESTROYED));
    }

    public static <T> Bound<T> bindTo(Bootstrap presenter) {
        return bindToLifecycle(presenter);
    }

    private static <T> Bound<T> until(Observable<?> destroyed) {
        return new Bound<>(destroyed);
    }

    /**
     * Ends an Observable quietly when the owner is destroyed; a Single that has not yet answered
     * then fails with a CancellationException.
     */
    public static final class Bound<T> implements ObservableTransformer<T, T>, SingleTransformer<T, T> {
        /**
         * Any emission counts as destruction; its value is ignored.
         */
        private final Observable<?> destroyed;

        Bound(Observable<?> destroyed) {
            this.destroyed = destroyed;
        }

        @Override
        public ObservableSource<T> apply(Observable<T> upstream) {
            // Only the first destroy signal counts, and the upstream then completes rather than
            // fails.
            return upstream.takeUntil(destroyed.take(1));
        }

        @Override
        public SingleSource<T> apply(Single<T> upstream) {
            // If the destroy signal completes without emitting, firstOrError fails and that
            // failure is passed to the Single.
            return upstream.takeUntil(destroyed.firstOrError());
        }
    }

    /**
     * Emits once when the activity is destroyed, at once when it already is.
     */
    private static Observable<Object> activityDestroyed(Activity activity) {
        return Observable.create(emitter -> {
            // Covers a subscription made after the activity is gone, when no destroy callback
            // would come again.
            if (activity.isDestroyed()) {
                emitter.onNext(activity);
                emitter.onComplete();
                return;
            }
            Application application = activity.getApplication();
            Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityDestroyed(Activity destroyed) {
                    // Callbacks fire for every activity of the application, so only this instance
                    // ends the stream.
                    if (destroyed == activity) {
                        emitter.onNext(destroyed);
                        emitter.onComplete();
                    }
                }

                @Override
                public void onActivityCreated(Activity a, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity a) {
                }

                @Override
                public void onActivityResumed(Activity a) {
                }

                @Override
                public void onActivityPaused(Activity a) {
                }

                @Override
                public void onActivityStopped(Activity a) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity a, Bundle outState) {
                }
            };
            application.registerActivityLifecycleCallbacks(callbacks);
            // Runs on dispose and also after onComplete, so the callbacks are unregistered once
            // the activity is destroyed.
            emitter.setCancellable(() -> application.unregisterActivityLifecycleCallbacks(callbacks));
        });
    }

    /**
     * Emits once when the owner's lifecycle reaches ON_DESTROY. Lifecycle observers are added and
     * removed on the main thread.
     */
    private static Observable<Object> lifecycleDestroyed(LifecycleOwner owner) {
        return Observable.create(emitter -> {
            Lifecycle lifecycle = owner.getLifecycle();
            // An owner already destroyed gets no further ON_DESTROY event, so it is answered at
            // once.
            if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
                emitter.onNext(owner);
                emitter.onComplete();
                return;
            }
            LifecycleEventObserver observer = (source, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    emitter.onNext(owner);
                    emitter.onComplete();
                }
            };
            lifecycle.addObserver(observer);
            // Removal happens on the main thread through unsubscribeOn, as the addObserver call
            // does through subscribeOn.
            emitter.setCancellable(() -> lifecycle.removeObserver(observer));
        }).subscribeOn(AndroidSchedulers.mainThread()).unsubscribeOn(AndroidSchedulers.mainThread());
    }
}
