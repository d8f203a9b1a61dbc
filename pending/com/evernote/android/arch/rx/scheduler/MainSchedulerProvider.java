package com.evernote.android.arch.rx.scheduler;

import java.util.Objects;

import si.z;

/**
 * A single stateless instance serves all callers, since get() only reads the lazily created main
 * scheduler.
 */
public final class MainSchedulerProvider implements ki.Factory {
  private static final MainSchedulerProvider INSTANCE = new MainSchedulerProvider();

  public static MainSchedulerProvider getInstance() {
    return INSTANCE;
  }

  @Override
  public Object get() {
    FallbackLooperScheduler.Companion companion = FallbackLooperScheduler.Companion;
    // A null lazy scheduler fails here with NullPointerException rather than being injected.
    return (z) Objects.requireNonNull(FallbackLooperScheduler.getLazyMainScheduler().getValue(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
