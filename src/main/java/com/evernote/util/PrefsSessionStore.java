/*
 * SessionTracker.SessionStore backed by a named SharedPreferences file. The file is per user
 * (userId + "_PREF_SESSION_DATA") or, through the deprecated constructor, one shared file. Writes
 * accumulate in one lazily created editor until commit applies them and drops it. Reads always go
 * to the preferences, so a put is not visible to getInt or getLong until commit.
 */
package com.evernote.util;

import android.content.SharedPreferences;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.client.Account;

public class PrefsSessionStore implements SessionTracker.SessionStore {

  private SharedPreferences prefs;
  /**
   * Non-null only while uncommitted changes exist. commit resets it so the next write starts a new
   * batch.
   */
  private SharedPreferences.Editor editor = null;

  @Deprecated
  public PrefsSessionStore() {
    prefs = openPrefs("PREF_SESSION_DATA");
  }

  public PrefsSessionStore(Account account) {
    prefs = openPrefs(account.getUserId() + "_PREF_SESSION_DATA");
  }

  private SharedPreferences openPrefs(String fileName) {
    return AppPreferences.getNamedPreferences(Evernote.getAppContext(), fileName);
  }

  private void ensureEditor() {
    if (editor == null) {
      editor = prefs.edit();
    }
  }

  public void commit() {
    if (editor != null) {
      // apply writes to disk asynchronously and does not report failure.
      editor.apply();
      editor = null;
    }
  }

  public SessionTracker.SessionStore clear() {
    ensureEditor();
    editor.clear();
    return this;
  }

  public int getInt(String key, int defValue) {
    return prefs.getInt(key, defValue);
  }

  public long getLong(String key, long defValue) {
    return prefs.getLong(key, defValue);
  }

  public SessionTracker.SessionStore putInt(String key, int value) {
    ensureEditor();
    editor.putInt(key, value);
    return this;
  }

  public SessionTracker.SessionStore putLong(String key, long value) {
    ensureEditor();
    editor.putLong(key, value);
    return this;
  }

  public SessionTracker.SessionStore remove(String key) {
    ensureEditor();
    editor.remove(key);
    return this;
  }

  /**
   * Values from the legacy shared file are restored into this store's file directly, bypassing the
   * pending editor.
   */
  void migrateLegacy() {
    // copies the values of the shared legacy file into the current one
    SharedPreferences oldPrefs = openPrefs("PREF_SESSION_DATA");
    oldPrefs.getAll();
    AppUpgrader.restorePreferences(prefs, oldPrefs.getAll());
  }
}
