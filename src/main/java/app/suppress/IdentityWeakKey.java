/*
 * Weak reference to a Throwable that serves as a map key compared by object identity, not equals.
 * The identity hash is stored at construction, so the key keeps the same hash after its referent
 * is cleared.
 */
package app.suppress;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Objects;

final class IdentityWeakKey extends WeakReference<Throwable> {

  private final int identityHash;

  public IdentityWeakKey(Throwable exception, ReferenceQueue<Throwable> refQueue) {
    super(exception, refQueue);
    Objects.requireNonNull(exception,"The referent cannot be null");

    identityHash = System.identityHashCode(exception);
  }

  @Override
  public final boolean equals(Object obj) {
    if (obj == null || obj.getClass() != IdentityWeakKey.class) {
      return false;
    }

    if (this == obj) {
      return true;
    }

    IdentityWeakKey other = (IdentityWeakKey) obj;
    // The stored hashes act as a cheap filter, and the referents must then be the very same
    // object.
    return this.identityHash == other.identityHash && get() == other.get() ? true : false;
  }

  @Override
  public final int hashCode() {
    return identityHash;
  }

}
