/*
 * Maps each exception, by identity, to a Vector of its suppressed exceptions through weak keys. On
 * each lookup, entries whose exception has been collected are removed first, then the list is
 * returned or created.
 */
package app.suppress;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Cache of suppressed exceptions, keyed weakly by the identity of the exception they belong to.
 */
final class SuppressedCache {

  private final ConcurrentHashMap<IdentityWeakKey, List<Throwable>> suppressedMap =
      new ConcurrentHashMap<IdentityWeakKey, List<Throwable>>(16, 0.75f, 10);

  private final ReferenceQueue<Throwable> queue = new ReferenceQueue<Throwable>();

  public final List getSuppressed(Throwable exception) {
    // Get rid of entries that are not reachable.
    Reference<? extends Throwable> referenceFromQueue;
    while ((referenceFromQueue = queue.poll()) != null) {
      // A polled reference is the stored key instance itself, so it matches through this == obj
      // and its cached hash.
      suppressedMap.remove(referenceFromQueue);
    }

    // This probe key has no queue, so it is never enqueued; only stored keys are registered.
    IdentityWeakKey key = new IdentityWeakKey(exception, null);
    List<Throwable> suppressedForException = suppressedMap.get(key);
    if (suppressedForException != null) {
      return suppressedForException;
    } else {

      suppressedForException = new Vector<Throwable>(2);
      IdentityWeakKey actualKey = new IdentityWeakKey(exception, queue);
      // If another thread stored a list first, putIfAbsent returns that list and the new one is
      // dropped.
      List<Throwable> existingSuppressedForException =
          suppressedMap.putIfAbsent(actualKey, suppressedForException);
      return existingSuppressedForException != null ? existingSuppressedForException :
          suppressedForException;
    }
  }

}
