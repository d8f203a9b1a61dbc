/*
 * Country lookup and note location helpers backed by shared preferences, the locale and an
 * account's database. getCountry resolves a country code from several sources. setConfirmedCountry
 * stores the preference that getCountry reads first among them. updateNoteLocation writes a
 * position and an address to one note row.
 */
package app.location;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.client.Account;
import com.evernote.location.Address;
import com.evernote.location.Position;
import com.evernote.util.LocaleHelper;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MetricsConstants {
  public static final int FLAG_NONE = 0;

  protected static final logging.Logger2 LOG = logging.Logger2.forClass(MetricsConstants.class);

  /**
   * Two minutes, which is 120000 ms.
   */
  public static final long TIMEOUT_MS = TimeUnit.MINUTES.toMillis(2L);

  public static String getCountry(Context context) {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    // Sources are tried in order: preferred locale, user-confirmed preference, guessed preference,
    // default locale, then US. A non-null preferred locale wins even when its country part is
    // empty.
    Locale locale = LocaleHelper.getPreferredLocale();
    if (locale != null)
      return locale.getCountry();
    String country = sharedPreferences.getString("CountryUserConfirmed", null);
    if (!TextUtils.isEmpty(country))
      return country;
    String result = sharedPreferences.getString("CountryGuessed", null);
    if (!TextUtils.isEmpty(result))
      return result;
    try {
      country = Locale.getDefault().getCountry();
    } catch (Exception exception) {
      LOG.error("Error getting country from locale", exception);
      country = null;
    }
    result = country;
    if (TextUtils.isEmpty(country))
      result = Locale.US.getCountry();
    return result;
  }

  public static String getCountryName(String countryCode) {
    // Scans every ISO country code and compares case-insensitively. It returns the display name in
    // the default locale for the first match, or null if none match. A null code throws inside the
    // try on each pass, so it is logged and null is returned.
    for (String isoCountry : Locale.getISOCountries()) {
      try {
        Locale locale = new Locale("", isoCountry);
        if (countryCode.equalsIgnoreCase(locale.getCountry()))
          return locale.getDisplayCountry(Locale.getDefault());
      } catch (Exception exception) {
        LOG.debug("Error getting country from country code: " + isoCountry, null);
      }
    }
    return null;
  }

  public static void setConfirmedCountry(Context context, String country) {
    // apply updates the in-memory preferences at once and writes to disk in the background.
    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("CountryUserConfirmed", country).apply();
  }

  public static void updateNoteLocation(Account account, String noteGuid, boolean isLinked, @NonNull Position position, @NonNull Address address) {
    try {
      ContentValues contentValues = new ContentValues();
      position.writeToValues(contentValues, isLinked);
      contentValues.put("city", address.city);
      contentValues.put("state", address.state);
      contentValues.put("country", address.country);
      contentValues.put("dirty", Boolean.valueOf(true));
      SQLiteDatabase database = account.getDatabaseHelperInstance().getWritableDatabase();
      // Linked notes are updated in linked_notes and the rest in notes. An unknown guid updates no
      // rows. Any Throwable is logged and not rethrown.
      if (!isLinked) {
        database.update("notes", contentValues, "guid=?", new String[]{noteGuid});
      } else {
        database.update("linked_notes", contentValues, "guid=?", new String[]{noteGuid});
      }
    } catch (Throwable throwable) {
      LOG.error("updateNoteLocation()", throwable);
    }
  }
}
