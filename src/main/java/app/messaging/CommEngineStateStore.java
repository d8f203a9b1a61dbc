/*
 * Stores the messaging engine's state bytes as a Base64 string in a preferences file and reads
 * them back. saveState writes only a non-null array, and only while logged in. getState returns an
 * empty array rather than null when nothing is stored. wipeState clears both the saved state and
 * the saved events entries.
 */
package app.messaging;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.util.Global2;

import java.util.Arrays;

import logging.Logger2;

public class CommEngineStateStore {
    protected static final Logger2 LOG = Logger2.forClass(CommEngineStateStore.class);
    private static final boolean DEBUG = !Evernote.isPublicBuild();

    @Nullable
    public static byte[] getState() {
        String savedState = AppPreferences.getStringValue("CommEngineStateFile", "CommEngineSavedState", null);

        if (TextUtils.isEmpty(savedState)) {
            LOG.warn("getState - no saved state; returning empty byte array", null);
            return new byte[0];
        }

        // Decodes with Base64.DEFAULT, the same flag saveState encodes with.
        return Base64.decode(savedState, Base64.DEFAULT);
    }

    public static void saveState(byte[] state) {
        if (state == null) {
            if (DEBUG) {
                LOG.debug("saveState - called with null byte[] array; aborting", null);
            }

            return;
        }

        if (!Global2.accountManager().isLoggedIn()) {
            LOG.warn("saveState - not logged in; aborting", null);
            return;
        }

        LOG.debug("saveState - called", null);

        AppPreferences.writeString("CommEngineStateFile", "CommEngineSavedState", Base64.encodeToString(state, Base64.DEFAULT));

        if (DEBUG) {
            // In debug builds the stored value is read straight back to confirm the encoding
            // round-trips.
            LOG.debug("saveState - state and restored state are equal = " + Arrays.equals(state, getState()), null);
        }
    }

    public static void wipeState() {
        LOG.debug("wipeCommEngineStatePreferences - called", null);

        // Wipe comm engine state
        AppPreferences.writeString("CommEngineStateFile", "CommEngineSavedState", null);

        // Wipe saved comm engine events
        AppPreferences.writeString("CommEngineStateFile", "CommEngineSavedEvents", null);
    }
}
