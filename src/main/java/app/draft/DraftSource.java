package app.draft;

import app.account.Note;

import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.NoteMetaInfo;

import java.io.IOException;
import java.util.List;

/**
 * Backing source of a draft: its URIs, text, tags, resources and edit state. DefaultDraftSource
 * supplies do-nothing defaults.
 */
public interface DraftSource {
    boolean canEdit();

    int getRank(Note note);

    UriPair getSourceUris() throws IOException;

    List<String> getTagNames();

    void reset();

    void setDirty(boolean dirty);

    void update(String key, String value, boolean trueToEmpty);

    String getContentText() throws IOException;

    List<DraftResource> getResources2();

    boolean isEditable();

    void save();

    void addResource(NoteMetaInfo noteMetaInfo);

    void removeResource(NoteMetaInfo noteMetaInfo);

    /** Told once a save ends: error message (null on success), the note's guid, and whether the draft is done. */
    void onSaveFinished(String error, String guid, boolean done);

    /** Told of a save problem, such as content that failed validation. */
    void reportError(String error, String guid, boolean fatal);
}
