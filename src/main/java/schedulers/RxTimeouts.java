package schedulers;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.MaybeTransformer;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;

/** Time limits for searches whose results hold resources, such as cursors. */
public final class RxTimeouts {

    private RxTimeouts() {
    }

    /**
     * Fails with a TimeoutException when the source gives no result within the time. The source keeps
     * running, and a result that comes after the timeout goes to {@code onLate} (to close it) instead
     * of being lost.
     */
    public static <T> MaybeTransformer<T, T> maybeTimeout(final long time, final TimeUnit unit,
                                                         final Consumer<? super T> onLate) {
        return new MaybeTransformer<T, T>() {
            @Override
            public MaybeSource<T> apply(Maybe<T> upstream) {
                final Maybe<T> shared = upstream.cache();
                return shared.timeout(time, unit).onErrorResumeNext(new Function<Throwable, MaybeSource<T>>() {
                    @Override
                    public MaybeSource<T> apply(Throwable error) {
                        if (error instanceof TimeoutException) {
                            shared.subscribe(onLate, Functions.emptyConsumer());
                        }
                        return Maybe.error(error);
                    }
                });
            }
        };
    }
}
