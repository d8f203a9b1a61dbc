package intentguid;

import android.content.Intent;
import android.text.TextUtils;

/**
 * The note an intent points at, as the view-note intents carry it: its guid in "GUID" (or
 * "NOTE_GUID"), and the linked notebook's guid in "LINKED_NB" for a note of a linked notebook.
 */
public class IntentGuidResolver {
    /** A new, empty note. */
    public static final int KIND_NEW = 0;
    /** An existing note, named by its guid. */
    public static final int KIND_EXISTING = 1;
    /** A new voice note (the app's or the widget's NEW_VOICE_NOTE action). */
    public static final int KIND_VOICE = 2;
    /** A new note from content another app shares (ACTION_SEND, or a shared stream or text). */
    public static final int KIND_SHARED = 3;

    private final String guid;
    private final boolean linked;
    private final int kind;

    private IntentGuidResolver(String guid, boolean linked, int kind) {
        this.guid = guid;
        this.linked = linked;
        this.kind = kind;
    }

    public static IntentGuidResolver fromIntent(Intent intent) {
        String guid = intent.getStringExtra("GUID");
        if (guid == null) {
            guid = intent.getStringExtra("NOTE_GUID");
        }
        String action = intent.getAction();
        int kind;
        if (guid != null) {
            kind = KIND_EXISTING;
        } else if (action != null && action.endsWith(".action.NEW_VOICE_NOTE")) {
            kind = KIND_VOICE;
        } else if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)
                || intent.hasExtra(Intent.EXTRA_STREAM) || intent.hasExtra(Intent.EXTRA_TEXT)) {
            kind = KIND_SHARED;
        } else {
            kind = KIND_NEW;
        }
        return new IntentGuidResolver(guid, !TextUtils.isEmpty(intent.getStringExtra("LINKED_NB")), kind);
    }

    /** One of the KIND_ constants. */
    public int kind() {
        return kind;
    }

    /** The note's guid, or null when the intent names none. */
    public String getGuid() {
        return guid;
    }

    public boolean isLinked() {
        return linked;
    }
}
