// Stand-in for Traceur (not served): while logging is on, an error that reaches an Rx chain carries, as its cause's
// last link, where that chain was assembled.
package com.tspoon.traceur;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;

public final class Traceur {

    private Traceur() {
    }

    public static void enableLogging() {
        RxJavaPlugins.setOnObservableAssembly(new Function<Observable, Observable>() {
            @Override
            public Observable apply(Observable source) {
                return new TracedObservable<>(source);
            }
        });
        RxJavaPlugins.setOnSingleAssembly(new Function<Single, Single>() {
            @Override
            public Single apply(Single source) {
                return new TracedSingle<>(source);
            }
        });
        RxJavaPlugins.setOnCompletableAssembly(new Function<Completable, Completable>() {
            @Override
            public Completable apply(Completable source) {
                return new TracedCompletable(source);
            }
        });
    }

    public static void disableLogging() {
        RxJavaPlugins.setOnObservableAssembly(null);
        RxJavaPlugins.setOnSingleAssembly(null);
        RxJavaPlugins.setOnCompletableAssembly(null);
    }

    /** The stack where a chain was built. */
    static final class AssemblyStack extends Throwable {
        AssemblyStack() {
            super("assembled at");
        }
    }

    static Throwable traced(Throwable error, AssemblyStack stack) {
        Throwable last = error;
        while (true) {
            if (last instanceof AssemblyStack) {
                return error;
            }
            Throwable cause = last.getCause();
            if (cause == null || cause == last) {
                break;
            }
            last = cause;
        }
        try {
            last.initCause(stack);
        } catch (IllegalStateException | IllegalArgumentException e) {
            error.addSuppressed(stack);
        }
        return error;
    }

    static final class TracedObservable<T> extends Observable<T> {
        private final Observable<T> source;
        private final AssemblyStack stack = new AssemblyStack();

        TracedObservable(Observable<T> source) {
            this.source = source;
        }

        @Override
        protected void subscribeActual(final Observer<? super T> observer) {
            source.subscribe(new Observer<T>() {
                @Override
                public void onSubscribe(Disposable d) {
                    observer.onSubscribe(d);
                }

                @Override
                public void onNext(T t) {
                    observer.onNext(t);
                }

                @Override
                public void onError(Throwable e) {
                    observer.onError(traced(e, stack));
                }

                @Override
                public void onComplete() {
                    observer.onComplete();
                }
            });
        }
    }

    static final class TracedSingle<T> extends Single<T> {
        private final Single<T> source;
        private final AssemblyStack stack = new AssemblyStack();

        TracedSingle(Single<T> source) {
            this.source = source;
        }

        @Override
        protected void subscribeActual(final SingleObserver<? super T> observer) {
            source.subscribe(new SingleObserver<T>() {
                @Override
                public void onSubscribe(Disposable d) {
                    observer.onSubscribe(d);
                }

                @Override
                public void onSuccess(T t) {
                    observer.onSuccess(t);
                }

                @Override
                public void onError(Throwable e) {
                    observer.onError(traced(e, stack));
                }
            });
        }
    }

    static final class TracedCompletable extends Completable {
        private final Completable source;
        private final AssemblyStack stack = new AssemblyStack();

        TracedCompletable(Completable source) {
            this.source = source;
        }

        @Override
        protected void subscribeActual(final CompletableObserver observer) {
            source.subscribe(new CompletableObserver() {
                @Override
                public void onSubscribe(Disposable d) {
                    observer.onSubscribe(d);
                }

                @Override
                public void onComplete() {
                    observer.onComplete();
                }

                @Override
                public void onError(Throwable e) {
                    observer.onError(traced(e, stack));
                }
            });
        }
    }
}
