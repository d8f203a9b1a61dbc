/*
 * Contract for holding disposables; CompositeDisposable's delete is remove plus dispose.
 */
package rx.disposables;

import io.reactivex.disposables.Disposable;

public interface DisposableContainer {
    boolean add(Disposable disposable);

    boolean delete(Disposable disposable);

    boolean remove(Disposable disposable);
}
