package intentguid;

import android.content.Intent;
import android.text.TextUtils;

/**
 * The note an intent points at, as the view-note intents carry it: its guid in "GUID" (or
 * "NOTE_GUID"), and the linked notebook's guid in "LINKED_NB" for a note of a linked notebook.
 */
public class IntentGuidResolver {
    private final String guid;
    private final boolean linked;

    private IntentGuidResolver(String guid, boolean linked) {
        this.guid = guid;
        this.linked = linked;
    }

    public static IntentGuidResolver fromIntent(Intent intent) {
        String guid = intent.getStringExtra("GUID");
        if (guid == null) {
            guid = intent.getStringExtra("NOTE_GUID");
        }
        return new IntentGuidResolver(guid, !TextUtils.isEmpty(intent.getStringExtra("LINKED_NB")));
    }

    /** The note's guid, or null when the intent names none. */
    public String getGuid() {
        return guid;
    }

    public boolean isLinked() {
        return linked;
    }
}
