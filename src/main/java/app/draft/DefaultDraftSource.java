/*
 * Base DraftSource whose methods return fixed defaults: editable, rank 3, no tags, resources or
 * content, and empty bodies for the save, update and error callbacks. getSourceUris wraps getUri
 * as the primary URI with no secondary, so a subclass that overrides getUri changes the reported
 * source without touching getSourceUris.
 */
package app.draft;

import android.net.Uri;

import app.account.Note;

import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.NoteMetaInfo;
import com.obnevio.mindmap.generate.NoteBookDirDraftCallback;

import java.io.IOException;
import java.util.List;

public class DefaultDraftSource implements DraftSource {
    @Override
    public boolean canEdit() {
        return true;
    }

    @Override
    public UriPair getSourceUris() throws IOException {
        return new UriPair(getUri(), null);
    }

    @Override
    public List<String> getTagNames() {
        return null;
    }

    @Override
    public int getRank(Note note) {
        return 3;
    }

    @Override
    public List<DraftResource> getResources2() {
        return null;
    }

    @Override
    public boolean isEditable() {
        // canEdit is true for every instance, but this turns false when the runtime object is a
        // NoteBookDirDraftCallback, so the two answers can differ.
        return !(this instanceof NoteBookDirDraftCallback);
    }

    @Override
    public void addResource(NoteMetaInfo resource) {
    }

    @Override
    public void removeResource(NoteMetaInfo resource) {
    }

    /**
     * Returns null here, and getSourceUris puts that value straight into the pair's primary slot.
     */
    public Uri getUri() throws IOException {
        return null;
    }

    @Override
    public String getContentText() throws IOException {
        return null;
    }

    @Override
    public void reset() {
    }

    @Override
    public void save() {
    }

    @Override
    public void setDirty(boolean dirty) {
    }

    @Override
    public void update(String key, String value, boolean trueToEmpty) {
    }

    @Override
    public void onSaveFinished(String error, String guid, boolean done) {
    }

    @Override
    public void reportError(String error, String guid, boolean fatal) {
    }
}
