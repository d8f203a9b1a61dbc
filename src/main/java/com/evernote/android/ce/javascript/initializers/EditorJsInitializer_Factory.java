package com.evernote.android.ce.javascript.initializers;

import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Factory;

import io.reactivex.Scheduler;

/**
 * Factory for EditorJsInitializer; get() resolves every provider each time, so no instance is
 * reused.
 */
public final class EditorJsInitializer_Factory implements Factory<EditorJsInitializer> {
  private final Provider<Context> contextProvider;

  private final Provider<CommonEditorSetup> setupDataProvider;

  private final Provider<Scheduler> javascriptSchedulerProvider;

  public EditorJsInitializer_Factory(Provider<Context> provider,
      Provider<CommonEditorSetup> provider2, Provider<Scheduler> provider3) {
    this.contextProvider = provider;
    this.setupDataProvider = provider2;
    this.javascriptSchedulerProvider = provider3;
  }

  /**
   * Static creation helper equivalent to calling the constructor directly.
   */
  public static EditorJsInitializer_Factory create(Provider<Context> provider,
      Provider<CommonEditorSetup> provider2, Provider<Scheduler> provider3) {
    return new EditorJsInitializer_Factory(provider, provider2, provider3);
  }

  /**
   * Builds an initializer from already resolved values, skipping the providers.
   */
  public static EditorJsInitializer newEditorJsInitializer(Context context, CommonEditorSetup setupData, Scheduler javascriptScheduler) {
    return new EditorJsInitializer(context, setupData, javascriptScheduler);
  }

  /**
   * Resolves context, setup data and scheduler in parameter order, then constructs the
   * initializer.
   */
  public static EditorJsInitializer provideInstance(Provider<Context> provider,
      Provider<CommonEditorSetup> provider2, Provider<Scheduler> provider3) {
    return new EditorJsInitializer(provider.get(), provider2.get(), provider3.get());
  }

  @Override
  public EditorJsInitializer get() {
    return provideInstance(contextProvider, setupDataProvider, javascriptSchedulerProvider);
  }
}
