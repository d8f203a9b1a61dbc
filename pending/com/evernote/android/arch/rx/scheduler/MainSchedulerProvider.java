package com.evernote.android.arch.rx.scheduler;

import java.util.Objects;

import io.reactivex.Scheduler;

/**
 * A single stateless instance serves all callers, since get() only reads the lazily created main
 * scheduler.
 */
public final class MainSchedulerProvider implements dagger.internal.Factory {
  private static final MainSchedulerProvider INSTANCE = new MainSchedulerProvider();

  public static MainSchedulerProvider getInstance() {
    return INSTANCE;
  }

  @Override
  public Object get() {
    FallbackLooperScheduler.Companion companion = FallbackLooperScheduler.Companion;
    // A null lazy scheduler fails here with NullPointerException rather than being injected.
    return (Scheduler) Objects.requireNonNull(FallbackLooperScheduler.getLazyMainScheduler().getValue(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
