/*
 * Member injector for the CE composer. It holds one provider for each of four dependencies, and on
 * injectMembers it takes one value from each and assigns it to the matching field of the instance.
 * The static setters let each field be set on its own.
 */
package com.evernote.note.composer.richtext;

import com.evernote.android.ce.event.CeJavascriptEventParser;
import com.evernote.android.firebase.PlayServicesChecker;

import ce.dispatch.EditorManager;
import app.account.provider.EditorSettings;

public final class RichTextComposerCeInjector implements dagger.MembersInjector<RichTextComposerCe> {
  private final javax.inject.Provider<EditorManager> editorManagerProvider;
  private final javax.inject.Provider<CeJavascriptEventParser> javascriptEventParserProvider;
  private final javax.inject.Provider<PlayServicesChecker> firebaseTrackerProvider;
  private final javax.inject.Provider<EditorSettings> editorSettingsProvider;

  public RichTextComposerCeInjector(javax.inject.Provider<EditorManager> editorManagerProvider, javax.inject.Provider<CeJavascriptEventParser> javascriptEventParserProvider, javax.inject.Provider<PlayServicesChecker> firebaseTrackerProvider, javax.inject.Provider<EditorSettings> editorSettingsProvider) {
    this.editorManagerProvider = editorManagerProvider;
    this.javascriptEventParserProvider = javascriptEventParserProvider;
    this.firebaseTrackerProvider = firebaseTrackerProvider;
    this.editorSettingsProvider = editorSettingsProvider;
  }

  @Override
  public void injectMembers(RichTextComposerCe instance) {
    // Each call takes a value from every provider, in this order; whether the values are new or
    // shared depends on how each provider is bound.
    injectEditorManager(instance, editorManagerProvider.get());
    injectJavascriptEventParser(instance, javascriptEventParserProvider.get());
    injectFirebaseTracker(instance, firebaseTrackerProvider.get());
    injectEditorSettings(instance, editorSettingsProvider.get());
  }

  /**
   * Assigns the field directly, so the field must be reachable from this package.
   */
  public static void injectEditorManager(RichTextComposerCe instance, EditorManager editorManager) {
    instance.editorManager = editorManager;
  }

  public static void injectJavascriptEventParser(RichTextComposerCe instance, CeJavascriptEventParser javascriptEventParser) {
    instance.eventParser = javascriptEventParser;
  }

  /**
   * The PlayServicesChecker passed as firebaseTracker is stored in the firebaseHelper field.
   */
  public static void injectFirebaseTracker(RichTextComposerCe instance, PlayServicesChecker firebaseTracker) {
    instance.firebaseHelper = firebaseTracker;
  }

  public static void injectEditorSettings(RichTextComposerCe instance, EditorSettings editorSettings) {
    instance.editorSettings = editorSettings;
  }

}
