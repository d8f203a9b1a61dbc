/*
 * Untyped Dagger factory that, on each get(), wraps the FormDialogRequest from its provider in a
 * new FormDialogRequestViewModel and returns it as Object.
 */
package com.evernote.android.ce.formdialogrequest;

import com.evernote.android.ce.event.FormDialogRequest;

import javax.inject.Provider;

public final class FormDialogRequestViewModelProvider implements dagger.internal.Factory {
  private final Provider<FormDialogRequest> requestProvider;

  public FormDialogRequestViewModelProvider(Provider<FormDialogRequest> provider) {
    this.requestProvider = provider;
  }

  @Override
  public Object get() {
    return new FormDialogRequestViewModel(requestProvider.get());
  }
}
