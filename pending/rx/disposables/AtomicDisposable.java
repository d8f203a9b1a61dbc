package rx.disposables;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Cancellable;
import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Holds a CancelHandle that runs at most once. A null value means disposed.
 */
public final class AtomicDisposable extends AtomicReference<Cancellable> implements Disposable {
    private static final long serialVersionUID = 5718521705281392066L;

    public AtomicDisposable(Cancellable cancelHandle) {
        super(cancelHandle);
    }

    @Override // io.reactivex.disposables.Disposable
    public void dispose() {
        if (get() != null) {
            // getAndSet lets only one of several concurrent dispose calls obtain the handle and
            // cancel it.
            Cancellable cancelHandle = getAndSet(null);
            if (cancelHandle != null) {
                try {
                    cancelHandle.cancel();
                } catch (Exception e) {
                    Exceptions.throwIfFatal(e);
                    RxJavaPlugins.onError(e);
                }
            }
        }
    }

    @Override // io.reactivex.disposables.Disposable
    public boolean isDisposed() {
        return get() == null;
    }
}
