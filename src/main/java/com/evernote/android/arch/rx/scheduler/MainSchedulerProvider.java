/*
 * Singleton Dagger factory that hands out the lazily created main scheduler held by
 * FallbackLooperScheduler's companion. If that lazy value is null, requireNonNull throws
 * NullPointerException with the given message, so get() never returns null.
 */
package com.evernote.android.arch.rx.scheduler;

import java.util.Objects;

import dagger.internal.Factory;
import io.reactivex.Scheduler;

public final class MainSchedulerProvider implements Factory<Scheduler> {
  private static final MainSchedulerProvider INSTANCE = new MainSchedulerProvider();

  public static MainSchedulerProvider getInstance() {
    return INSTANCE;
  }

  @Override
  public Scheduler get() {
    FallbackLooperScheduler.Companion companion = FallbackLooperScheduler.Companion;
    return (Scheduler) Objects.requireNonNull(companion.getLazyMainScheduler().getValue(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
