/*
 * Reads and writes string values, either in the app's default shared preferences or in a named
 * private preferences file.
 */
package com.evernote.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evernote.Evernote;

public class PreferenceStore {
  public static String getString2(Context context, String key ) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
    // A missing key returns the empty default, never null.
    return prefs.getString( key ,"");
  }

  /**
   * The value comes before the key in this signature. commit() writes synchronously, unlike the
   * apply() used in setSharedPreferenceKeyValues.
   */
  public static void putString( Context context, String value, String key) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString( key, value );
    editor.commit();
  }

  /**
   * Writes every key and value of the map into the named preferences file.
   */
  public static void setSharedPreferenceKeyValues(Context context, String preferenceName, java.util.Map<String, String> values) {
    SharedPreferences.Editor editor = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE).edit();
    for (java.util.Map.Entry<String, String> entry : values.entrySet()) {
      editor.putString(entry.getKey(), entry.getValue());
    }
    editor.apply();
  }

  public static void trackUpgradeToPremium( String strURL ) {
    // Stores the URL under a fixed key in the default preferences of the app context, replacing
    // any earlier value.
    putString(Evernote.getAppContext(), strURL, "action.tracker.upgrade_to_premium");
  }
}
