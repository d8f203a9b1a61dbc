/*
 * Adds or removes one string in a string set stored in the app preferences under the key type plus
 * "_category", writing back only when the set changed.
 */
package app.util.format;

import android.content.SharedPreferences;

import com.evernote.AppPreferences;
import com.evernote.Evernote;

import java.util.HashSet;
import java.util.Set;

public class CategoryPrefs {
    public static void updateCategory(String type, String item, boolean remove) {
        SharedPreferences prefs = AppPreferences.getAppPreferences(Evernote.getAppContext());

        Set<String> categories;
        boolean saveNeeded;

        // When no preferences are available the call does nothing.
        if (prefs != null) {
            String key = type + "_category";

            categories = prefs.getStringSet(key, null);
            if (categories == null) {
                categories = new HashSet<String>();
            } else {
                // the set returned by SharedPreferences must not be modified in place
                categories = new HashSet<String>(categories);
            }

            if (remove) {
                // add and remove report whether the set changed, so adding an item already present
                // or removing one that is absent writes nothing.
                saveNeeded = categories.remove(item);
            } else {
                saveNeeded = categories.add(item);
            }

            if (saveNeeded) {
                SharedPreferences.Editor edit = prefs.edit();

                edit.putStringSet(key, categories).apply();
            }
        }
    }
}
