package lifecycle;

import net.grandcentrix.thirtyinch.TiPresenter;

import io.reactivex.CompletableTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.SingleTransformer;

/**
 * Ends a stream when the presenter that it feeds is destroyed, so no result reaches a presenter
 * that is gone: an Observable or a Completable ends quietly, a Single that has not answered yet
 * fails with a CancellationException.
 */
public final class PresenterLifecycle {

    private PresenterLifecycle() {
    }

    public static <T> SingleTransformer<T, T> bindSingle(TiPresenter<?> presenter) {
        return upstream -> upstream.takeUntil(destroyed(presenter).firstOrError());
    }

    public static CompletableTransformer bindCompletable(TiPresenter<?> presenter) {
        return upstream -> upstream.ambWith(destroyed(presenter).take(1).ignoreElements());
    }

    public static <T> ObservableTransformer<T, T> bindObservable(TiPresenter<?> presenter) {
        return upstream -> upstream.takeUntil(destroyed(presenter).take(1));
    }

    /** Emits once when the presenter is destroyed, at once if it already is. */
    private static Observable<TiPresenter.State> destroyed(TiPresenter<?> presenter) {
        return Observable.create(emitter -> {
            if (presenter.isDestroyed()) {
                emitter.onNext(TiPresenter.State.DESTROYED);
                return;
            }
            emitter.setCancellable(presenter.addLifecycleObserver((state, hookCalled) -> {
                if (state == TiPresenter.State.DESTROYED && hookCalled) {
                    emitter.onNext(state);
                }
            })::remove);
        });
    }
}
