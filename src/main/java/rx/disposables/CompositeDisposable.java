/*
 * Thread-safe group of disposables that are disposed together. A volatile flag gives a lock-free
 * early exit, and each change is rechecked under the lock. Once dispose has set the flag no item
 * can join: add then disposes the newcomer at once and returns false. The list is created lazily
 * on the first add.
 */
package rx.disposables;

import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.internal.util.ExceptionHelper;

import io.reactivex.exceptions.Exceptions;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public final class CompositeDisposable implements Disposable, DisposableContainer {
    List<Disposable> disposables;
    volatile boolean disposed;

    @Override // rx.disposables.DisposableContainer
    public boolean delete(Disposable disposable) {
        // Disposes only an item that was actually present. An unknown item, or any item after
        // dispose, returns false without being disposed.
        if (!remove(disposable)) {
            return false;
        }
        disposable.dispose();
        return true;
    }

    @Override // rx.disposables.DisposableContainer
    public boolean add(Disposable disposable) {
        if (!this.disposed) {
            synchronized (this) {
                if (!this.disposed) {
                    List<Disposable> list = this.disposables;
                    if (list == null) {
                        list = new LinkedList();
                        this.disposables = list;
                    }
                    list.add(disposable);
                    return true;
                }
            }
        }
        // Reached only after dispose; the item is disposed immediately instead of being kept.
        disposable.dispose();
        return false;
    }

    @Override // rx.disposables.DisposableContainer
    public boolean remove(Disposable disposable) {
        Objects.requireNonNull(disposable, "Disposable item is null");
        if (this.disposed) {
            return false;
        }
        synchronized (this) {
            if (this.disposed) {
                return false;
            }
            List<Disposable> list = this.disposables;
            // Removal never disposes the item. It returns false if the item was absent or the list
            // was never created.
            return list != null && list.remove(disposable);
        }
    }

    @Override // io.reactivex.disposables.Disposable
    public void dispose() {
        if (this.disposed) {
            return;
        }
        List<Disposable> list = null;
        // The list is detached under the lock but disposed outside it, so item callbacks run
        // without this monitor held.
        synchronized (this) {
            if (!this.disposed) {
                this.disposed = true;
                list = this.disposables;
                this.disposables = null;
            }
        }
        if (list != null) {
            ArrayList errors = null;
            // Every item is disposed even if earlier ones throw. Non-fatal errors are collected: a
            // single one is rethrown alone (wrapped if checked), and several are thrown as a
            // CompositeException.
            for (Disposable disposable : list) {
                try {
                    disposable.dispose();
                } catch (Throwable error) {
                    Exceptions.throwIfFatal(error);
                    if (errors == null) {
                        errors = new ArrayList();
                    }
                    errors.add(error);
                }
            }
            if (errors != null) {
                if (errors.size() == 1) {
                    throw ExceptionHelper.wrapOrThrow((Throwable) errors.get(0));
                }
                throw new CompositeException(errors);
            }
        }
    }

    @Override // io.reactivex.disposables.Disposable
    public boolean isDisposed() {
        return this.disposed;
    }
}
