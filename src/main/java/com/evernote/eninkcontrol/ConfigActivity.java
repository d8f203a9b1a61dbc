/*
 * Lets the user edit app and developer settings on preference header screens, and copies each
 * changed value into the shared ConfigStore instance so other code sees it without rereading
 * preferences. onCreate registers this activity as a change listener on the store's preferences,
 * and onDestroy unregisters it, so updates flow only while the activity exists. Each fragment
 * points its preference manager at a named preferences file before it inflates its XML.
 */
package com.evernote.eninkcontrol;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.evernote.eninkcontrol.config.ConfigStore;
import com.obnevio.oldEverTask.R;

import java.util.List;

public class ConfigActivity extends PreferenceActivity
  implements SharedPreferences.OnSharedPreferenceChangeListener {
  /**
   * Assigned in onCreate; the change listener and onDestroy both use it, so both rely on onCreate
   * having run first.
   */
  ConfigStore configStore;
  
  @Override
  protected boolean isValidFragment(String fragmentName) {
    // Only these two fragment classes may be loaded from the headers; any other fragment name is
    // rejected.
    return DevPrefsFragment.class.getName().equals(fragmentName) ||
           AppPrefsFragment.class.getName().equals(fragmentName);
  }

  @Override
  public void onBuildHeaders(List<Header> target) {
    loadHeadersFromResource(R.xml.preference_headers, target);
  }

  @Override 
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    // Register preference change listeners 
    configStore = ConfigStore.getInstance(this);
    SharedPreferences sp = configStore.getPreferences();
    sp.registerOnSharedPreferenceChangeListener(this);
  }

  @Override
  protected void onDestroy() {
    configStore.getPreferences().unregisterOnSharedPreferenceChangeListener(this);
    super.onDestroy();
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sp, String name) {
    
    // Handled by its own if, apart from the else-if chain below. The stored string is parsed to 0,
    // 1 or 2, with the current value as the default string, so a missing key keeps the same
    // number. For example " 2 " trims to "2" and yields 2, while "7" yields 0.
    if (name.equals("ShapesReco")) {
        int prev = configStore.shapesReco;
        String sval = sp.getString("ShapesReco", "" + configStore.shapesReco).trim();
        if ("1".equals(sval)) {
          configStore.shapesReco = 1; 
        } else if ("2".equals(sval)) {
          configStore.shapesReco = 2;
        } else configStore.shapesReco = 0;  // "0" or any other value
        int newval = configStore.shapesReco;
    }
    
    // Uses the same three-way parsing as ShapesReco. The remaining keys copy a boolean or int
    // value, with the current field as the fallback, and any key not listed changes nothing.
    if (name.equals("PageScroll")) {
        String sval = sp.getString("PageScroll", "" + configStore.pageScroll).trim();
        if ("1".equals(sval)) {
          configStore.pageScroll = 1; 
        } else if ("2".equals(sval)) {
          configStore.pageScroll = 2;
        } else configStore.pageScroll = 0;  // "0" or any other value
      }
    else if (name.equals("Rated"))
      configStore.rated = sp.getBoolean("Rated", configStore.rated);
    else if (name.equals("LockToPortrait"))
      configStore.lockToPortrait = sp.getBoolean("LockToPortrait", configStore.lockToPortrait);
    else if (name.equals("CreateIosSizedNotebooks"))
      configStore.createIosSizedNotebooks =  sp.getBoolean("CreateIosSizedNotebooks", configStore.createIosSizedNotebooks);
    else if (name.equals("SmallStrokeSize"))
      configStore.smallStrokeSize =  sp.getInt("SmallStrokeSize", configStore.smallStrokeSize);  
    else if (name.equals("LastPenColor"))
      configStore.lastPenColor =  sp.getInt("LastPenColor", configStore.lastPenColor);
    else if (name.equals("LastPenStyle"))
      configStore.lastPenStyle =  sp.getInt("LastPenStyle", configStore.lastPenStyle);
  }

  /**
   * Shows the app preferences.
   */
  public static class AppPrefsFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // Load the preferences from an XML resource
      getPreferenceManager().setSharedPreferencesName("ENInkControl_prefs");
      // The file name must be set before this call so that the inflated preferences read and write
      // that file.
      addPreferencesFromResource(R.xml.preferences_app);
    }
  }

  /**
   * Shows the developer preferences.
   */
  public static class DevPrefsFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // Load the developer preferences from an XML resource
      getPreferenceManager().setSharedPreferencesName("ENInkControl_prefs");
      // Same ordering as the app fragment: set the file name first, then inflate.
      addPreferencesFromResource(R.xml.preferences_dev);
    }
  }

}
