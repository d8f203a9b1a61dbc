package app.lifecycle2;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.util.Util;

/**
 * Keeps weak references to targets and forwards lifecycle events to them.
 */
public final class TargetTracker implements LifecycleListener {
  /**
   * Weak keys let a target that nothing else references drop out without removeTarget. As a set,
   * adding the same target twice tracks it once. The set is not synchronized.
   */
  private final Set<Target<?>> targets =
      Collections.newSetFromMap(new WeakHashMap<Target<?>, Boolean>());

  /**
   * Starts tracking the given target.
   */
  public void addTarget(@NonNull Target<?> target) {
    targets.add(target);
  }

  /**
   * Stops tracking the given target.
   */
  public void removeTarget(@NonNull Target<?> target) {
    targets.remove(target);
  }

  /**
   * Returns a copy of the list of currently tracked targets.
   */
  @NonNull
  public List<Target<?>> getTargets() {
    return Util.getSnapshot(targets);
  }

  /**
   * Stops tracking all targets without sending them onDestroy.
   */
  public void clear() {
    targets.clear();
  }

  /**
   * Forwards onDestroy to every tracked target.
   */
  @SuppressWarnings("rawtypes")
  @Override
  public void onDestroy() {
    // Changing the live weak set while iterating it can throw ConcurrentModificationException, so
    // a callback that adds or removes targets relies on this loop going over Util.getSnapshot.
    for (Target target : Util.getSnapshot(targets)) {
      target.onDestroy();
    }
  }

  /**
   * Forwards onStop to every tracked target.
   */
  @SuppressWarnings("rawtypes")
  @Override
  public void onStop() {
    for (Target target : Util.getSnapshot(targets)) {
      target.onStop();
    }
  }

  /**
   * Forwards onStart to every tracked target.
   */
  @SuppressWarnings("rawtypes")
  @Override
  public void onStart() {
    for (Target target : Util.getSnapshot(targets)) {
      target.onStart();
    }
  }
}
