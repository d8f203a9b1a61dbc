package com.evernote.note.composer.richtext;

import com.evernote.android.ce.event.CeJavascriptEventParser;
import com.evernote.android.firebase.PlayServicesChecker;

import ce.dispatch.EditorManager;
import app.account.provider.EditorSettings;

/**
 * Field injectors that assign each dependency directly to the composer's package-visible fields.
 */
public final class RichTextComposerCeInjector implements dagger.MembersInjector<RichTextComposerCe> {
  public static void injectEditorManager(RichTextComposerCe instance, EditorManager editorManager) {
    instance.editorManager = editorManager;
  }

  public static void injectJavascriptEventParser(RichTextComposerCe instance, CeJavascriptEventParser javascriptEventParser) {
    instance.eventParser = javascriptEventParser;
  }

  public static void injectFirebaseTracker(RichTextComposerCe instance, PlayServicesChecker firebaseTracker) {
    instance.firebaseHelper = firebaseTracker;
  }

  public static void injectEditorSettings(RichTextComposerCe instance, EditorSettings editorSettings) {
    instance.editorSettings = editorSettings;
  }

}
