/*
 * Dagger factory for TemplateGalleryJsInitializer, shaped like the editor initializer's factory
 * but with a fourth dependency, the EditorUrlBuilder. An instance from create() or the constructor
 * only holds the four providers. get() passes them to provideInstance(), which resolves all four
 * and builds a new initializer on every call. newTemplateGalleryJsInitializer() skips providers
 * entirely for callers that already hold the values.
 */
package com.evernote.android.ce.javascript.initializers;

import android.content.Context;

import com.evernote.android.ce.javascript.bridge.EditorUrlBuilder;

import javax.inject.Provider;

import dagger.internal.Factory;

import io.reactivex.Scheduler;

public final class TemplateGalleryJsInitializer_Factory implements Factory<TemplateGalleryJsInitializer> {
  private final Provider<Context> contextProvider;

  private final Provider<CommonEditorSetup> setupDataProvider;

  private final Provider<Scheduler> javascriptSchedulerProvider;

  private final Provider<EditorUrlBuilder> infoProvider;

  public TemplateGalleryJsInitializer_Factory(Provider<Context> contextProvider,
      Provider<CommonEditorSetup> setupDataProvider, Provider<Scheduler> javascriptSchedulerProvider,
      Provider<EditorUrlBuilder> infoProvider) {
    this.contextProvider = contextProvider;
    this.setupDataProvider = setupDataProvider;
    this.javascriptSchedulerProvider = javascriptSchedulerProvider;
    this.infoProvider = infoProvider;
  }

  public static TemplateGalleryJsInitializer_Factory create(Provider<Context> contextProvider,
      Provider<CommonEditorSetup> setupDataProvider, Provider<Scheduler> javascriptSchedulerProvider,
      Provider<EditorUrlBuilder> infoProvider) {
    // Returns a new factory each time, so two create() calls with the same providers give distinct
    // factories.
    return new TemplateGalleryJsInitializer_Factory(contextProvider, setupDataProvider, javascriptSchedulerProvider, infoProvider);
  }

  public static TemplateGalleryJsInitializer newTemplateGalleryJsInitializer(Context context,
      CommonEditorSetup setupData, Scheduler javascriptScheduler,
      EditorUrlBuilder info) {
    // The info argument is the EditorUrlBuilder, passed last as the constructor expects.
    return new TemplateGalleryJsInitializer(context, setupData, javascriptScheduler, info);
  }

  public static TemplateGalleryJsInitializer provideInstance(Provider<Context> contextProvider,
      Provider<CommonEditorSetup> setupDataProvider, Provider<Scheduler> javascriptSchedulerProvider,
      Provider<EditorUrlBuilder> infoProvider) {
    // Providers are resolved in constructor order: context, setup data, scheduler, then URL
    // builder. Each call asks every provider again, so shared values come only from how the
    // providers are scoped.
    return new TemplateGalleryJsInitializer(contextProvider.get(), setupDataProvider.get(), javascriptSchedulerProvider.get(), infoProvider.get());
  }

  @Override
  public TemplateGalleryJsInitializer get() {
    // Going through provideInstance keeps a single place where the constructor arguments are
    // ordered.
    return provideInstance(contextProvider, setupDataProvider, javascriptSchedulerProvider, infoProvider);
  }
}
