package com.evernote.messaging;

import android.content.Context;

public final class ContextBoundFactory implements ki.b_2 {
  private final gj.a_2<Context> contextProvider;

  public ContextBoundFactory(gj.a_2<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  /**
   * Each call builds a new ActiveNode; nothing is cached.
   */
  @Override
  public Object get() {
    return new ActiveNode(contextProvider.get());
  }
}
