/*
 * Dagger factory for EditorJsInitializer with three ways to build one: get() on an instance made
 * by create() or the constructor, the static provideInstance() from providers, or
 * newEditorJsInitializer() from values already in hand. get() and provideInstance() resolve the
 * context, setup data and JavaScript scheduler providers again on every call, and nothing is
 * cached here.
 */
package com.evernote.android.ce.javascript.initializers;

import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Factory;

import io.reactivex.Scheduler;

public final class EditorJsInitializer_Factory implements Factory<EditorJsInitializer> {
  private final Provider<Context> contextProvider;

  private final Provider<CommonEditorSetup> setupDataProvider;

  private final Provider<Scheduler> javascriptSchedulerProvider;

  public EditorJsInitializer_Factory(Provider<Context> contextProvider,
      Provider<CommonEditorSetup> setupDataProvider, Provider<Scheduler> javascriptSchedulerProvider) {
    this.contextProvider = contextProvider;
    this.setupDataProvider = setupDataProvider;
    this.javascriptSchedulerProvider = javascriptSchedulerProvider;
  }

  /**
   * Only stores the providers; nothing is resolved until get() or provideInstance() runs.
   */
  public static EditorJsInitializer_Factory create(Provider<Context> contextProvider,
      Provider<CommonEditorSetup> setupDataProvider, Provider<Scheduler> javascriptSchedulerProvider) {
    return new EditorJsInitializer_Factory(contextProvider, setupDataProvider, javascriptSchedulerProvider);
  }

  /**
   * For callers that already hold the three values and do not need provider lookup.
   */
  public static EditorJsInitializer newEditorJsInitializer(Context context, CommonEditorSetup setupData, Scheduler javascriptScheduler) {
    return new EditorJsInitializer(context, setupData, javascriptScheduler);
  }

  public static EditorJsInitializer provideInstance(Provider<Context> contextProvider,
      Provider<CommonEditorSetup> setupDataProvider, Provider<Scheduler> javascriptSchedulerProvider) {
    return new EditorJsInitializer(contextProvider.get(), setupDataProvider.get(), javascriptSchedulerProvider.get());
  }

  @Override
  public EditorJsInitializer get() {
    // Delegates to the static path, so instances built through get() and through provideInstance()
    // are made the same way.
    return provideInstance(contextProvider, setupDataProvider, javascriptSchedulerProvider);
  }
}
