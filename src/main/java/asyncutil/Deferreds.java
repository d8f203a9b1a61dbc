package asyncutil;

import async.Deferred;

import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Starts work in the background at once and hands back a Deferred that waits for its result.
 */
public final class Deferreds {

    private Deferreds() {
    }

    public static <T> Deferred<T> fromCallable(Callable<T> callable) {
        FutureTask<T> task = new FutureTask<>(callable);
        Schedulers.io().scheduleDirect(task);
        return () -> {
            try {
                return task.get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            } catch (ExecutionException e) {
                throw new IllegalStateException(e.getCause());
            }
        };
    }
}
